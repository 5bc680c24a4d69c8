/*
 * Edits an existing deal inside a fragment. It asks DealModel for the deal's detail, lays out one
 * editable row per field, and sends the edited values back. The host activity must implement both
 * IDeal, which supplies the deal id, and ISave. init starts the load, and the LOAD_DEAL reply
 * arrives in onFetch, which sorts the fields, fills the lookup maps and calls construct to build
 * the rows. save validates the rows with beforeSave, copies them into the loaded deal and client
 * with gather, and posts an update whose UPDATE_DEAL reply shows a toast, broadcasts refresh
 * events and closes the screen.
 */
package com.zentevio.mobile.crm.deal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.FieldType;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.component.Attribute;
import com.zentevio.mobile.crm.component.Check;
import com.zentevio.mobile.crm.component.ClientAttr;
import com.zentevio.mobile.crm.component.ClientChk;
import com.zentevio.mobile.crm.component.Component;
import com.zentevio.mobile.crm.component.ComponentUtil;
import com.zentevio.mobile.crm.component.DateTime;
import com.zentevio.mobile.crm.component.DateTimeSeg;
import com.zentevio.mobile.crm.component.Menu;
import com.zentevio.mobile.crm.component.Price;
import com.zentevio.mobile.crm.component.Radio;
import com.zentevio.mobile.crm.component.Status;
import com.zentevio.mobile.crm.component.TextArea;
import com.zentevio.mobile.crm.component.TextField;
import com.zentevio.mobile.crm.component.UserAttr;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.CusInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.DealCustomFieldInfo;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Acts as its own fetch listener, so the DealModel replies for loading, updating and status change
 * all come back through onFetch.
 */
public class DealModFrag extends BaseFragment implements OnFetchListener, ISave{
	/**
	 * Self reference handed to DealModel when the status change is requested from onFetch.
	 */
	protected DealModFrag _this;
	private IDeal ideal;
	protected ISave isave;
	protected ViewGroup layout;
	protected LayoutInflater inflater;
	protected LinearLayout list;
	protected Deal deal ;
	protected List<CustomField> customFieldList;
	/**
	 * Per-deal custom field values from the server, copied into customFieldInfoMap by custom field
	 * id.
	 */
	protected List<DealCustomFieldInfo> customList;
	protected List<CustomFieldValue> valueList;
	/**
	 * Keyed by custom field id; filled from customList on load, and construct adds a derived entry
	 * for any shown custom field that has none.
	 */
	protected Map<Long, DealCustomFieldInfo> customFieldInfoMap;
	protected Map<Long, CustomField> customFieldMap;
	protected Set<Component> components;
	protected List<CusInfo> cusInfoList;
	protected Client client;
	protected Price price;
	/**
	 * Status name as first built, kept to compare with the status chosen at save time.
	 */
	protected String ostatus;
	protected Status status;
	protected double oprice;
	/**
	 * When true, a successful UPDATE_DEAL reply sends a second request changing the deal status
	 * instead of closing; the flag is reset first so a later UPDATE_DEAL reply closes normally.
	 */
	protected boolean needChangeStatus = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_contact_detail, null);
		list = (LinearLayout) layout.findViewById(R.id.list);
		// Both casts throw ClassCastException unless the host activity implements IDeal and ISave.
		ideal = (IDeal) getBaseActivity();
		isave = (ISave) getBaseActivity();
		// init must follow the casts, since it reads the deal id from ideal.
		init();
		return layout;
	}
	

	protected void init(){
		_this = this;
		// Recreated on every onCreateView, so a rebuilt view starts with empty maps and lists.
		customFieldInfoMap = new HashMap<Long,DealCustomFieldInfo>();
		customFieldMap = new HashMap<Long, CustomField>();
		components = new HashSet<Component>();
		cusInfoList = new ArrayList<CusInfo>();
		// Asynchronous: the reply comes back through onFetch with PostType.LOAD_DEAL, and no row
		// is built until then.
		DealModel.getInstance().listDealDetail(ideal.getDeal().getId(), this);
	}


	@Override
	public void onFetch(final int posttypeOrdinal, Object obj) {
		// The reply type arrives as an ordinal and is mapped back to PostType.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if(posttype == PostType.LOAD_DEAL){
			ListDealDetail listDealDetail = (ListDealDetail) obj;
			// Ascending by show order, so rows appear in that order; for example orders 3, 1, 2
			// become 1, 2, 3, and Collections.sort keeps equal orders in server order.
			Collections.sort(listDealDetail.customFieldList, new Comparator<CustomField>(){
				@Override
				public int compare(CustomField lhs, CustomField rhs) {
					return lhs.getShowOrder() > rhs.getShowOrder() ? 1 : (lhs.getShowOrder() < rhs.getShowOrder() ? -1 : 0);
				}
			});
			
			this.deal = listDealDetail.deal;
			
			this.customFieldList = listDealDetail.customFieldList;
			this.customList = listDealDetail.customList;
			this.valueList = listDealDetail.valueList;
			this.client = listDealDetail.client;
			// A later entry with the same custom field id replaces an earlier one.
			for (DealCustomFieldInfo fieldInfo : customList) {
				customFieldInfoMap.put(fieldInfo.getCustomFieldId(), fieldInfo);
			}
			for (CustomField field : customFieldList) {
				customFieldMap.put(field.getId(), field);
			}
			
			// construct needs the maps filled first, since it looks up each field's info by id.
			construct();
		}
		else if(posttype == PostType.UPDATE_DEAL){
			// The update succeeded and a status change is still pending, so the screen stays open
			// until the UPDATE_DEAL_STATUS reply arrives.
			if(needChangeStatus){
				needChangeStatus = false;
				DealModel.getInstance().changeDealStatus(status.getStatusId(), status.getCustomFieldId(), 
						deal.getId(), status.getStatusName(), status.getOptionNames(), _this);
			}else{
				Toast t = Toast.makeText(this.getBaseActivity(), getString(R.string.SAVED), Toast.LENGTH_LONG);
				t.show();
				// The update reply is expected to carry a ListDealDetail; its deal supplies the
				// ids for the refresh events.
				ListDealDetail listDealDetail = (ListDealDetail) obj;
				try {
					JSONObject rmsg = new JSONObject();
					rmsg.put("clientId", listDealDetail.deal.getClientId());
					rmsg.put("oppId", listDealDetail.deal.getOpportunityId());
					rmsg.put("dealId", listDealDetail.deal.getId());
					// Four refresh events share one payload so client, opportunity, deal and deal
					// list screens can reload; any exception while building or firing them is only
					// logged.
					this.getBaseActivity().gapiFireGlobalEvt("ET_CLIENT_REFRESH:", rmsg);
					this.getBaseActivity().gapiFireGlobalEvt("ET_OPP_REFRESH:", rmsg);
					this.getBaseActivity().gapiFireGlobalEvt("ET_DEAL_REFRESH:", rmsg);
					this.getBaseActivity().gapiFireGlobalEvt("ET_DEALLIST_REFRESH:", rmsg);
				} catch (Exception e) {
					Log.e(this.getLogTag(), e.toString());
				}
				// Runs after the try block, so the screen closes even when an event fails.
				this.getBaseActivity().gapiProcClose();
			}
		}
		else if(posttype == PostType.UPDATE_DEAL_STATUS){
			Toast t = Toast.makeText(this.getBaseActivity(), getString(R.string.SAVED), Toast.LENGTH_LONG);
			t.show();
			this.getBaseActivity().gapiProcClose();
		}
	}
	
	/**
	 * Builds one row per field in show order. Fields with no name id are user custom fields,
	 * picked by type id; fields with a name id are built-in deal fields, picked by that id. A type
	 * or name id not listed here produces no row.
	 */
	protected void construct() {
		for (CustomField field : this.customFieldList) {
			if (field.getNameId() == null) {
				ViewGroup group = null;
				DealCustomFieldInfo fieldInfo = customFieldInfoMap.get(field
						.getId());
				if (fieldInfo == null) {
					// No stored value for this deal: derive an info object from the field and its
					// options, tie it to the deal, and cache it so later lookups see the same
					// object.
					fieldInfo = DealCustomFieldInfo.valueOf(field, valueList);
					fieldInfo.setDealId(deal.getId());
					customFieldInfoMap.put(field.getId(), fieldInfo);
				}

				if (FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.RADIO) {
					Radio radioLayout = (Radio) inflater.inflate(
							R.layout.l_crmm_attr_radio_wrap, list, false);
					radioLayout.setTag(field);
					group = radioLayout;
					/**
					 * 添加每个选项
					 */
					for (CustomFieldValue fieldValue : this.valueList) {
						if (fieldValue.getCustomFieldId().equals(field.getId())) {
							radioLayout.add(fieldValue, fieldInfo);
						}
					}
					radioLayout.setEditable(true);
				} else if (FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.CHECKBOX) {
					Check check = (Check) inflater.inflate(
							R.layout.l_crmm_attr_checkbox_wrap, list, false);
					check.setTag(field);
					group = check;
					for (CustomFieldValue fieldValue : this.valueList) {
						if (fieldValue.getCustomFieldId().equals(field.getId())) {
							check.add(fieldValue, fieldInfo);
						}
					}
					check.setEditable(true);
				} else if (FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.MENU) {
					Menu menu = (Menu) inflater.inflate(
							R.layout.l_crmm_attr_menu_wrap, list, false);
					menu.setTag(field);
					group = menu;
					for (CustomFieldValue fieldValue : this.valueList) {
						if (fieldValue.getCustomFieldId().equals(field.getId())) {
							menu.add(fieldValue, fieldInfo);
						}
					}
					menu.setEditable(true);
				} else if (FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.DATE) {
					// A time-segment flag of 1 picks DateTimeSeg; any other value picks a single
					// DateTime.
					if (field.getIsTimeSeg().equals(new Byte((byte) 1))) {
						DateTimeSeg datetime = (DateTimeSeg) inflater
								.inflate(R.layout.l_crmm_attr_datetimeseg_wrap,
										list,false);
						datetime.setTag(field);
						datetime.construct(fieldInfo);
						group = datetime;
						datetime.setEditable(true);
					} else {
						DateTime datetime = (DateTime) inflater.inflate(
								R.layout.l_crmm_attr_datetime_wrap, list, false);
						datetime.setTag(field);
						datetime.construct(fieldInfo);
						group = datetime;
						datetime.setEditable(true);
					}
				} else if (FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.TEXTFIELD) {
					TextField textfield = (TextField) inflater.inflate(
							R.layout.l_crmm_attr_textfield_wrap, list, false);
					textfield.setTag(field);
					textfield.construct(fieldInfo);
					group = textfield;
					textfield.setEditable(true);
				} else if (FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.TEXTAREA) {
					TextArea textarea = (TextArea) inflater.inflate(
							R.layout.l_crmm_attr_textarea_wrap, list, false);
					textarea.setTag(field);
					textarea.construct(fieldInfo);
					group = textarea;
					textarea.setEditable(true);
				} 
				// Stays null for a custom type not handled above, so such fields are skipped.
				if(group!=null){
					list.addView(group);
				}
			} else {
				if ("d_belong_uid_wrap".equals(field.getNameId())) {
					UserAttr attribute = (UserAttr) inflater.inflate(
							R.layout.l_crmm_attr_user_wrap, list, false);
					attribute.setTag(field);
					attribute.construct(this.deal);
					attribute.setEditable(true);
					list.addView(attribute);
				} else if ("d_client_wrap".equals(field.getNameId())) {
					ViewGroup attribute = getClientView(field);
					list.addView(attribute);
				} else if ("d_name_wrap".equals(field.getNameId())) {
					Attribute attribute = (Attribute) inflater.inflate(
							R.layout.l_crmm_attr_wrap, list, false);
					attribute.setTag(field);
					attribute.construct(this.deal);
					attribute.setEditable(true);
					list.addView(attribute);
				} else if ("deal_status_wrap".equals(field.getNameId())){
					// Kept in a field because save reads the selected status and its field info
					// from this view.
					status = getStatusView(field, valueList);
					list.addView(status);
					ostatus = status.getStatusName();
				} else if ("d_price_wrap".equals(field.getNameId())) {
					// Kept because save takes the price from this view, not from deal.
					price = (Price) inflater.inflate(
							R.layout.l_crmm_attr_price_wrap, list, false);
					price.setTag(field);
					price.construct(this.deal);
					price.setEditable(true);
					list.addView(price);
				} else if ("d_sign_date_wrap".equals(field.getNameId())) {
					DateTime datetime = (DateTime) inflater.inflate(
							R.layout.l_crmm_attr_datetime_wrap, list, false);
					datetime.setTag(field);
					// The three built-in dates use a date-only pattern, while custom date rows
					// keep the component's own format.
					datetime.setTimeFormat("yyyy-MM-dd");
					datetime.construct(this.deal.getSignDate());
					datetime.setEditable(true);
					list.addView(datetime);
				} else if ("d_start_date_wrap".equals(field.getNameId())) {
					DateTime datetime = (DateTime) inflater.inflate(
							R.layout.l_crmm_attr_datetime_wrap, list, false);
					datetime.setTag(field);
					datetime.setTimeFormat("yyyy-MM-dd");
					datetime.construct(this.deal.getStartDate());
					datetime.setEditable(true);
					list.addView(datetime);
				} else if ("d_end_date_wrap".equals(field.getNameId())) {
					DateTime datetime = (DateTime) inflater.inflate(
							R.layout.l_crmm_attr_datetime_wrap, list, false);
					datetime.setTag(field);
					datetime.setTimeFormat("yyyy-MM-dd");
					datetime.construct(this.deal.getEndDate());
					datetime.setEditable(true);
					list.addView(datetime);
				} 
			}
		}

		// Calls the host activity's beforeSave, not this fragment's, once all rows exist.
		isave.beforeSave();
	}
	
	/**
	 * The client row is shown read-only and cannot be edited here.
	 */
	public ViewGroup getClientView(CustomField field){
		ClientChk attribute = (ClientChk) inflater.inflate(
				R.layout.l_crmm_attr_clientchk_wrap, list, false);
		attribute.setTag(field);
		attribute.construct(this.client);
		attribute.setEditable(false);
		return attribute;
	}
	
	public Status getStatusView(CustomField field, List<CustomFieldValue> valueList){
		Status tstatus = (Status) inflater.inflate(R.layout.l_crmm_attr_status_wrap, list, false);
		tstatus.setTag(field);
		
		// Uses stored status info when present; otherwise a derived object is used and then
		// replaced by the last customList entry with the same field id. Unlike construct, the
		// result is not cached in customFieldInfoMap.
		CustomFieldInfo fieldInfo = customFieldInfoMap.get(field.getId());
		if(fieldInfo == null){
			fieldInfo = DealCustomFieldInfo.valueOf(field, valueList);
			for(DealCustomFieldInfo info : this.customList){
				if(info.getCustomFieldId().equals(field.getId())){
					fieldInfo = info;
				}
			}
		}
		
		// Stored under the fieldinfo key so save can read the status field's id and custom field
		// id back from the view.
		tstatus.setTag(R.string.fieldinfo, fieldInfo);
		for(CustomFieldValue fieldValue : valueList){
			if(fieldValue.getCustomFieldId().equals(field.getId())){
				tstatus.add(fieldValue, fieldInfo);
			}
		}
		tstatus.setEditable(true);
		return tstatus;
	}
	
	/**
	 * Both error callbacks are empty, so a failed request shows nothing and leaves the screen
	 * open.
	 */
	@Override
	public void ohterErr(final int httpCode, final Exception e) {}

	@Override
	public void statusCodeErr(final ZentevioRestapiRes ret) {}
	
	@Override
	public void save(){
		// Error list reset so messages from an earlier attempt are not shown again.
		CrmConstants.errorlst.set(new ArrayList<String>());
		// Validation runs first, into throwaway objects; only if it passes are values copied into
		// the loaded deal and client.
		if(beforeSave()){
			// gather's result is not checked; cusInfoList now holds the entries from its deal pass
			// and is sent below.
			gather();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", deal.getId());
			params.put("belong_uid", deal.getBelongUid());
			params.put("name", deal.getName());
			// Price comes from the Price row built in construct; save needs construct to have run,
			// since price, status and client are read without null checks.
			params.put("price", price.getPrice());
			params.put("sign_date", deal.getSignDate());
			params.put("start_date", deal.getStartDate());
			params.put("end_date", deal.getEndDate());
			params.put("client_name", client.getName());
			params.put("client_id", client.getId());
			params.put("has_attachment", 0);
			params.put("opportunity_id", deal.getOpportunityId());
			CustomFieldInfo statusInfo = (CustomFieldInfo)status.getTag(R.string.fieldinfo); 
			params.put("status_id", statusInfo.getId());
			params.put("status_custom_field_id", statusInfo.getCustomFieldId());
			// The status name sent is the first selected option of the status row.
			params.put("status_name", status.getselected().get(0));
			params.put("status_field_option_names", status.getOptionNames());
			params.put("cusInfoList", MobileJsonUtil.getGson().toJson(cusInfoList));
			// The reply arrives in onFetch as UPDATE_DEAL.
			DealModel.getInstance().updateDeal(params, this);
			if(!ostatus.equals(status.getStatusName())){
				needChangeStatus = false;	
			}
		}else{
			// Messages are joined with no separator; with none collected, a generic required-field
			// message is shown.
			String error = "";
			if(CrmConstants.errorlst.get()==null || CrmConstants.errorlst.get().size()==0){
				error = getString(R.string.component_not_null);
			}else{
				for(String err : CrmConstants.errorlst.get()){
					error += err;
				}
			}
			Toast t = Toast.makeText(this.getBaseActivity(), error, Toast.LENGTH_LONG);
			t.show();
		}
	}

	/**
	 * Validates by running ComponentUtil.build over the rows twice, first into a new Client and
	 * then into a new Deal, so the loaded objects stay unchanged. Only the deal pass decides the
	 * result; the client pass's return is dropped and its cusInfoList entries are cleared before
	 * the deal pass.
	 */
	@Override
	public boolean beforeSave() {
		boolean verify = true;
		cusInfoList.clear();
		CrmConstants.errorlst.set(new ArrayList<String>());
		ComponentUtil.build(list, new Client(), Collections.emptyList(), Collections.emptyList(),
				customFieldInfoMap, cusInfoList);
		cusInfoList.clear();
		verify = ComponentUtil.build(list, new Deal(), Collections.emptyList(), Collections.emptyList(),
				customFieldInfoMap, cusInfoList);
		return verify;
	}

	/**
	 * Same two passes as beforeSave, but writing into the loaded client and deal; the list is
	 * cleared between them, so cusInfoList ends holding only the deal pass entries.
	 */
	protected boolean gather() {
		boolean verify = true;
		cusInfoList.clear();
		ComponentUtil.build(list, client, Collections.emptyList(), Collections.emptyList(),
				customFieldInfoMap, cusInfoList);
		
		cusInfoList.clear();
		verify = ComponentUtil.build(list, deal, Collections.emptyList(), Collections.emptyList(),
				customFieldInfoMap, cusInfoList);
		return verify;
	}

	/**
	 * Adds each child that is a Component to components; other children are skipped.
	 */
	protected void collect() {
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i);
			if (view instanceof Component) {
				Component component = (Component) view;
				components.add(component);
			}
		}
	}
	
	/**
	 * Handles a picker result: the intent's uuid names the row it belongs to, and only the row
	 * with the same uuid takes the selection. A view that is both IMenu and ClientAttr is handled
	 * only as IMenu.
	 */
	public void callback(Intent data){
		for(int i=0; i < list.getChildCount(); i++){
			View view = list.getChildAt(i);
			if(view instanceof IMenu){
				IMenu imenu = (IMenu)view;
				String uuid = data.getStringExtra("uuid");
				if(imenu.uuid().equals(uuid)){
					// Unchecked cast: the picker is expected to put a list of strings under
					// selected.
					List<String> selected = (List<String>)data.getSerializableExtra("selected");
					imenu.select(selected);
				}
			}
			else if(view instanceof ClientAttr){
				ClientAttr attr = (ClientAttr) view;
				String uuid = data.getStringExtra("uuid");
				if(attr.uuid().equals(uuid)){
					List<Client> clients = (List<Client>)data.getSerializableExtra("selected");
					// Only the first picked client is used; a null or empty list changes nothing.
					if(clients!=null && clients.size() > 0){
						Client cli = clients.get(0);
						// The picked client becomes the loaded client's belonging company, then
						// the row is rebuilt to show it.
						client.setBelongCompanyId(cli.getId());
						client.setBelongCompanyName(cli.getName());
						attr.construct(client);
					}
				}
			}
		}
	}

}
