/*
 * Builds an editable client-detail form. On view creation it requests the client's details; when
 * they arrive it sorts the field definitions by show order, fills lookup maps, adds default
 * extra-info entries and inflates one editor view per field into a vertical list. Saving first
 * validates the list through ComponentUtil.build against a throwaway Client, then rebuilds the
 * real client, extra-info, deleted-id and custom-value collections from the same views and posts
 * them as an update. A successful update shows a saved message, fires client refresh events and
 * closes the screen, while picker results come back through callback and are routed by uuid.
 */
package com.zentevio.mobile.crm.client;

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
import com.zentevio.mobile.crm.ISaveBtn;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.component.Address;
import com.zentevio.mobile.crm.component.Attribute;
import com.zentevio.mobile.crm.component.Check;
import com.zentevio.mobile.crm.component.ClientAttr;
import com.zentevio.mobile.crm.component.ClientChk;
import com.zentevio.mobile.crm.component.Component;
import com.zentevio.mobile.crm.component.ComponentUtil;
import com.zentevio.mobile.crm.component.DateTime;
import com.zentevio.mobile.crm.component.DateTimeSeg;
import com.zentevio.mobile.crm.component.Mail;
import com.zentevio.mobile.crm.component.Menu;
import com.zentevio.mobile.crm.component.Phone;
import com.zentevio.mobile.crm.component.Radio;
import com.zentevio.mobile.crm.component.TextArea;
import com.zentevio.mobile.crm.component.TextField;
import com.zentevio.mobile.crm.component.UserAttr;
import com.zentevio.mobile.crm.contact.IClient;
import com.zentevio.mobile.crm.contact.ListClientDetail;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientCustomFieldInfo;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CusInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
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

public class ClientModFrag extends BaseFragment implements OnFetchListener,ISave{
	protected LayoutInflater inflater;
	protected ViewGroup layout;
	protected LinearLayout list;
	
	/**
	 * Both this and isaveBtn are the hosting activity cast to an interface, so that activity must
	 * implement ISave and ISaveBtn or the casts in onCreateView throw ClassCastException.
	 */
	protected ISave isave;
    protected ISaveBtn isaveBtn;
	
	protected Client client;
	protected List<ClientExtraInfo> exInfoList;
	/**
	 * Filled by ComponentUtil.build and sent as a comma-joined string in save.
	 */
	protected List<Long> deleteExIds;
	protected List<CustomField> customFieldList;
	protected Map<Long,CustomField> customFieldMap;
	/**
	 * Keyed by custom field id and holding the client's value for each custom field; construct
	 * adds an entry for any field the server returned no value for.
	 */
	protected Map<Long,ClientCustomFieldInfo> customFieldInfoMap;
	protected List<CustomFieldValue> valueList;
	protected List<CusInfo> cusInfoList;

	/**
	 * Only collect adds to this set, so duplicate component views are stored once.
	 */
	protected Set<Component> components;
	/**
	 * Same object as this; it is handed to ClientModel as the fetch listener.
	 */
	protected ClientModFrag _this;
	

	private IClient iclient; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		layout=(ViewGroup) inflater.inflate(R.layout.l_crmm_contact_detail,null);
		list=(LinearLayout) layout.findViewById(R.id.list);
		// The activity also has to implement IClient, because init reads the client id from it.
		iclient=(IClient)getBaseActivity();
		isave=(ISave)getBaseActivity();
		isaveBtn = (ISaveBtn) this.getBaseActivity();
		// init runs after the three casts because it reads iclient; the list view must exist
		// before any response reaches construct.
		init();
		return layout;
	}
	
	
	
	protected void init(){
		// Set first so the listener passed below is not null.
		_this=this;		
		// The maps and lists are created before the request goes out, because onFetch fills them
		// instead of creating them.
		customFieldInfoMap = new HashMap<Long, ClientCustomFieldInfo>();
		exInfoList = new ArrayList<ClientExtraInfo>();
		customFieldMap = new HashMap<Long, CustomField>();
		components = new HashSet<Component>();
		deleteExIds = new ArrayList<Long>();
		cusInfoList = new ArrayList<CusInfo>();
		ClientModel.getInstance().listClientDetail(iclient.getClient().getId(), _this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onFetch(final int posttypeOrdinal,final Object obj) {
		final PostType posttype=PostType.valueOf(posttypeOrdinal);
		if(posttype==PostType.LOAD_CLIENT){
			ListClientDetail listClientDetail=(ListClientDetail)obj;
			// Sorts ascending by show order so views are added in that order; for example, orders
			// 3, 1, 2 become 1, 2, 3. Ties compare as 0, and Collections.sort is stable, so tied
			// fields keep their server order.
			Collections.sort(listClientDetail.customFieldList,new Comparator<CustomField>(){

				@Override
				public int compare(CustomField lhs, CustomField rhs) {
					return lhs.getShowOrder()>rhs.getShowOrder() ? 1 : (lhs.getShowOrder()<rhs.getShowOrder() ? -1 : 0);
				}
				
			});				
			this.client=listClientDetail.client;
			this.exInfoList=listClientDetail.exInfoList;	
			this.customFieldList=listClientDetail.customFieldList;
			this.valueList=listClientDetail.valueList;
			// Runs on the loaded list itself, so the default entries it appends are the ones
			// construct and save later see.
			fixExtInfo(exInfoList);
			// If two entries share a custom field id, the later one replaces the earlier.
			for (ClientCustomFieldInfo clientCustomFieldInfo:listClientDetail.customList) {
				customFieldInfoMap.put(clientCustomFieldInfo.getCustomFieldId(), clientCustomFieldInfo);
			}
			for (CustomField customField:customFieldList) {
				customFieldMap.put(customField.getId(), customField);
			}
			// construct needs both maps filled, so it must come after these loops.
			construct();
		}else if(posttype==PostType.UPDATE_CLIENT){
			final Toast t = Toast.makeText(getBaseActivity(), getString(R.string.SAVED), Toast.LENGTH_LONG);
			t.show();	
			final ListClientDetail listClientDetail=(ListClientDetail)obj;
			// A failure while building or firing the refresh events is only logged; the screen
			// still closes below.
			try {
				JSONObject rmsg = new JSONObject();
				rmsg.put("clientId", listClientDetail.client.getId());
				getBaseActivity().gapiFireGlobalEvt("ET_CLIENT_REFRESH:", rmsg);
				getBaseActivity().gapiFireGlobalEvt("ET_CLIENTLIST_REFRESH:", rmsg);
			} catch (Exception e) {
				Log.e(getLogTag(), e.toString());
			} 
			getBaseActivity().gapiProcClose();
		}
	}
	/**
	 * Makes sure the list has at least one entry of each type 2, 1 and 0, which construct hands to
	 * the address, phone and mail editors. For example, a list holding only type 1 gets a type-2
	 * entry and a type-0 entry appended, each with an empty id and a default name.
	 */
	protected void fixExtInfo(List<ClientExtraInfo> exInfoList){
		List<Integer> etypes = new ArrayList<Integer>();
		for(ClientExtraInfo extInfo : exInfoList){
			etypes.add(extInfo.getType());
		}
		if(!etypes.contains(2)){
			ClientExtraInfo extInfo = new ClientExtraInfo();
			extInfo.setType(2);
			extInfo.setName(getString(R.string.ADDRESS));
			exInfoList.add(extInfo);
		}
		if(!etypes.contains(1)){
			ClientExtraInfo extInfo = new ClientExtraInfo();
			extInfo.setType(1);
			extInfo.setName(getString(R.string.WORK));
			exInfoList.add(extInfo);
		}
		if(!etypes.contains(0)){
			ClientExtraInfo extInfo = new ClientExtraInfo();
			extInfo.setType(0);
			extInfo.setName(getString(R.string.WORK));
			exInfoList.add(extInfo);
		}
	}
	/**
	 * Fields with a null nameId are user-defined custom fields keyed by type; the rest are
	 * built-in fields matched by nameId, and a nameId that matches no branch gets no view.
	 */
	protected void construct(){
		for(CustomField customField : customFieldList){
			if(customField.getNameId()==null){
				View customVw=null;
				ClientCustomFieldInfo clientCustomFieldInfo = customFieldInfoMap.get(customField.getId());
				// A field with no stored value gets a fresh info object built from its definition
				// and options, stamped with the client id and stored so that save sends it too.
				if(clientCustomFieldInfo==null){
					clientCustomFieldInfo=ClientCustomFieldInfo.valueOf(customField,valueList);
					clientCustomFieldInfo.setClientId(client.getId());
					customFieldInfoMap.put(customField.getId(), clientCustomFieldInfo);
				}
				if(FieldType.valueOf(customField.getCustomFieldTypeId().intValue()) == FieldType.RADIO){
					Radio wrap = (Radio)inflater.inflate(R.layout.l_crmm_attr_radio_wrap, list, false);
					wrap.setTag(customField);
					customVw=wrap;
					// Only options whose customFieldId equals this field's id are added to the
					// editor.
					for (CustomFieldValue customFieldValue : valueList) {
						if (customFieldValue.getCustomFieldId().equals(customField.getId())) {
							wrap.add(customFieldValue, clientCustomFieldInfo);
						}	
					}
					wrap.setEditable(true);
				}else if(FieldType.valueOf(customField.getCustomFieldTypeId().intValue()) == FieldType.CHECKBOX){
					Check wrap = (Check)inflater.inflate(R.layout.l_crmm_attr_checkbox_wrap, list, false);
					wrap.setTag(customField);
					customVw=wrap;
					for (CustomFieldValue customFieldValue : valueList) {
						if (customFieldValue.getCustomFieldId().equals(customField.getId())) {
							wrap.add(customFieldValue, clientCustomFieldInfo);
						}	
					}
					wrap.setEditable(true);
				}else if(FieldType.valueOf(customField.getCustomFieldTypeId().intValue()) == FieldType.MENU){
					Menu wrap=(Menu)inflater.inflate(R.layout.l_crmm_attr_menu_wrap, list, false);
					wrap.setTag(customField);
					customVw=wrap;
					for (CustomFieldValue customFieldValue : valueList) {
						if (customFieldValue.getCustomFieldId().equals(customField.getId())) {
							wrap.add(customFieldValue, clientCustomFieldInfo);
						}
					}
					wrap.setEditable(true);
				}else if(FieldType.valueOf(customField.getCustomFieldTypeId().intValue()) == FieldType.DATE){
					// A time-segment flag of 1 picks the segmented date editor; any other value
					// picks the plain date-time editor.
					if(customField.getIsTimeSeg().equals(new Byte((byte)1))){
						DateTimeSeg wrap=(DateTimeSeg)inflater.inflate(R.layout.l_crmm_attr_datetimeseg_wrap, list, false);
						wrap.setTag(customField);
						wrap.construct(clientCustomFieldInfo);
						customVw=wrap;
						wrap.setEditable(true);
					}else{
						DateTime wrap=(DateTime)inflater.inflate(R.layout.l_crmm_attr_datetime_wrap, list, false);
						wrap.setTag(customField);
						wrap.construct(clientCustomFieldInfo);
						customVw=wrap;
						wrap.setEditable(true);
					}
				}else if(FieldType.valueOf(customField.getCustomFieldTypeId().intValue()) == FieldType.TEXTFIELD){
					TextField wrap=(TextField)inflater.inflate(R.layout.l_crmm_attr_textfield_wrap, list, false);
					wrap.setTag(customField);
					wrap.construct(clientCustomFieldInfo);
					customVw=wrap;
					wrap.setEditable(true);
				}else if(FieldType.valueOf(customField.getCustomFieldTypeId().intValue()) == FieldType.TEXTAREA){
					TextArea wrap=(TextArea)inflater.inflate(R.layout.l_crmm_attr_textarea_wrap, list, false);
					wrap.setTag(customField);
					wrap.construct(clientCustomFieldInfo);
					customVw=wrap;
					wrap.setEditable(true);
				}
				// Field types other than the six above leave customVw null, so nothing is added
				// for them.
				if(customVw!=null){
					list.addView(customVw);
				}
			}else if("c_belong_uid_wrap".equals(customField.getNameId())){
				UserAttr attr = (UserAttr)inflater.inflate(R.layout.l_crmm_attr_user_wrap, list, false);
				attr.setTag(customField);
				attr.construct(client);
				attr.setEditable(true);
				list.addView(attr);
			}else if("c_name_wrap".equals(customField.getNameId())){
				ClientChk attr = (ClientChk)inflater.inflate(R.layout.l_crmm_attr_clientchk_wrap, list, false);
				attr.setTag(customField);
				attr.construct(client);
				attr.setEditable(true);
				list.addView(attr);
			}else if("c_staff_num_wrap".equals(customField.getNameId())){
				Attribute attr = (Attribute)inflater.inflate(R.layout.l_crmm_attr_wrap, list, false);
				attr.setTag(customField);
				attr.construct(client);
				attr.setEditable(true);
				list.addView(attr);
			}else if("c_position_wrap".equals(customField.getNameId())){
				Attribute attr = (Attribute)inflater.inflate(R.layout.l_crmm_attr_wrap, list, false);
				attr.setTag(customField);
				attr.construct(client);
				attr.setEditable(true);
				list.addView(attr);
			}else if("c_client_wrap".equals(customField.getNameId())){
				ClientChk attr = (ClientChk)inflater.inflate(R.layout.l_crmm_attr_clientchk_wrap, list, false);
				attr.setTag(customField);
				attr.construct(client);
				attr.setEditable(true);
				list.addView(attr);
			}else if("c_address_wrap".equals(customField.getNameId())){
				Address addr = (Address)inflater.inflate(R.layout.l_crmm_attr_address_wrap, list, false);
				addr.setTag(customField);
				list.addView(addr);
				// Only the first type-2 entry goes to the address editor because of the break; the
				// phone and mail editors below take every matching entry.
				for (ClientExtraInfo exInfo : exInfoList) {
					if (exInfo.getType()==2) {
						addr.add(2, exInfo);
						break;
					}
				}
				addr.setEditable(true);
			}else if("c_phone_wrap".equals(customField.getNameId())){
				Phone phone = (Phone)inflater.inflate(R.layout.l_crmm_attr_phone_wrap, list, false);
				phone.setTag(customField);
				for (ClientExtraInfo exInfo : exInfoList) {
					if (exInfo.getType()==1) {
						phone.add(0, exInfo);
					} 
				}
				phone.setEditable(true);
				list.addView(phone);
			}else if("c_mail_wrap".equals(customField.getNameId())){
				Mail mail = (Mail)inflater.inflate(R.layout.l_crmm_attr_mail_wrap, list, false);
				mail.setTag(customField);
				for (ClientExtraInfo exInfo : exInfoList) {
					if (exInfo.getType()==0) {
						mail.add(0, exInfo);
					}
				}
				mail.setEditable(true);
				list.addView(mail);
			}
		}
		// Calls beforeSave on the activity once all views are in place.
		isave.beforeSave();
	}
	
	
	@Override
	public void ohterErr(int httpCode, Exception e) {
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}
	
	@Override
	public void save() {
		// Cleared so that messages from an earlier attempt are not shown again.
		CrmConstants.errorlst.set(new ArrayList<String>());
   		if (!beforeSave()) {
			String error = "";
			// With no collected messages a generic required-field text is shown; otherwise the
			// messages are joined with no separator, so "A" and "B" become "AB".
			if (CrmConstants.errorlst.get() == null || CrmConstants.errorlst.get().size() == 0) {
				error = getString(R.string.component_not_null);
    		} else {
				for (String err : CrmConstants.errorlst.get()) {
					error += err;
				}
    		}
            // Re-enabled on failure so the user can correct the form and try again.
            isaveBtn.enableSaveBtn();
			final Toast t = Toast.makeText(getBaseActivity(), error, Toast.LENGTH_LONG);
			t.show();				
		} else {
			
			// The boolean result is not checked here; the call refills the real client and the
			// shared collections from the views before they are read below.
			gather();
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("type", 1);
			params.put("id", client.getId());
			params.put("belong_uid", client.getBelongUid());
			params.put("name", client.getName());
			params.put("staff_number", client.getStaffNumber());
			params.put("position", client.getPosition());
			params.put("belong_company_name", client.getBelongCompanyName());
			params.put("belong_company_id", client.getBelongCompanyId());
			// Joins the ids with commas; ids 5 and 9 give "5,9", and an empty list gives "".
			StringBuilder deleteExIdsSb = new StringBuilder();
			for(Long exId:deleteExIds){
				if(deleteExIdsSb.length()>0){deleteExIdsSb.append(",");}
				deleteExIdsSb.append(exId);
			}
			
			params.put("deleteExIds", deleteExIdsSb.toString());
			// Both lists are sent as JSON strings produced by Gson rather than as nested maps.
			params.put("exInfoList", MobileJsonUtil.getGson().toJson(exInfoList));
			params.put("cusInfoList", MobileJsonUtil.getGson().toJson(cusInfoList));
			ClientModel.getInstance().updateClient(params, _this);
		}

	}
	@Override
	public boolean beforeSave() {

		CrmConstants.errorlst.set(new ArrayList<String>());
		// A new Client receives the field values, so validation leaves the loaded client
		// untouched. The shared lists are still appended to, which is why gather clears them
		// first.
		return ComponentUtil.build(list, new Client(), exInfoList, deleteExIds, customFieldInfoMap, cusInfoList);
	}
	/**
	 * customFieldInfoMap is not cleared, so build updates the existing entries in place.
	 */
	protected boolean gather(){
		deleteExIds.clear();
		exInfoList.clear();
		cusInfoList.clear();
		return ComponentUtil.build(list,client, exInfoList, deleteExIds, customFieldInfoMap, cusInfoList);
	}
	protected void collect(){
		for(int i=0; i < list.getChildCount(); i++){
			View view = list.getChildAt(i);
			if(view instanceof Component){
				Component component =(Component)view;
				components.add(component);
			}
		}
	}
	/**
	 * Each picker result carries a uuid; only the child view whose uuid matches it is updated. A
	 * view that implements both IMenu and ClientAttr is handled as a menu, because that branch is
	 * checked first.
	 */
	public void callback(Intent data){
		for(int i=0; i < list.getChildCount(); i++){
			View view = list.getChildAt(i);
			if(view instanceof IMenu){
				IMenu imenu = (IMenu)view;
				String uuid = data.getStringExtra("uuid");
				if(imenu.uuid().equals(uuid)){
					List<String> selected = (List<String>)data.getSerializableExtra("selected");
					imenu.select(selected);
				}
			}else if(view instanceof ClientAttr){
				ClientAttr attr = (ClientAttr)view;
				String uuid = data.getStringExtra("uuid");
				if(attr.uuid().equals(uuid)){
					List<Client> clients = (List<Client>)data.getSerializableExtra("selected");
					// A null or empty selection is ignored. Otherwise the first chosen client's
					// company id and name are copied into the edited client before its editor is
					// rebuilt.
					if(clients!=null && clients.size()>0){
						Client cli = clients.get(0);
						this.client.setBelongCompanyId(cli.getBelongCompanyId());
						this.client.setBelongCompanyName(cli.getBelongCompanyName());
						attr.construct(cli);
					}
				}
			}
		}
	}
}
