/*
 * Shows an editable form for one sales opportunity, then validates it and sends the changes back
 * to the server. onCreateView calls init, which requests the opportunity detail with this fragment
 * as the listener. The LOAD_OPP reply sorts the fields, fills the lookup maps and calls construct,
 * which inflates one component per field into mLinearLayout. save validates through beforeSave,
 * copies the component values into mClient and mOpp through gather, and posts them. The UPDATE_OPP
 * reply then fires refresh events and closes the screen, while callback passes picker results back
 * to the matching menu or client view by uuid.
 */
package com.zentevio.mobile.crm.opp;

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
import com.zentevio.mobile.crm.component.Stage;
import com.zentevio.mobile.crm.component.TextArea;
import com.zentevio.mobile.crm.component.TextField;
import com.zentevio.mobile.crm.component.UserAttr;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.CusInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.OpportunityCustomFieldInfo;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class OppModFrag extends BaseFragment implements OnFetchListener, ISave {

	protected ViewGroup mLayout;
	protected LinearLayout mLinearLayout;
	protected LayoutInflater mInflater;
	protected OppModFrag _this;

	/**
	 * Keyed by custom field id. It is filled from the server's customList, and construct adds an
	 * entry for any unnamed field the server left out.
	 */
	protected Map<Long, OpportunityCustomFieldInfo> mCustomFieldInfoMap;
	protected Map<Long, CustomField> mCustomFieldMap;
	protected Set<Component> components;
	/**
	 * Reused buffer that ComponentUtil.build fills with custom values. It is cleared before every
	 * build, so it only holds the entries from the latest pass.
	 */
	protected List<CusInfo> mCusInfoList;

	protected List<CustomField> mCustomFieldList;
	protected List<CustomFieldValue> mValueList;
	protected Opportunity mOpp;
	protected Client mClient;

	private IOpp iopp;
	protected ISave isave;
	/**
	 * mStage and mPrice are set only when construct meets their named fields, and save
	 * dereferences both of them.
	 */
	protected Stage mStage;
	protected Price mPrice;
	/**
	 * The opportunity price as a double. It stays 0.0 until the price field is built with a
	 * non-null price, and it is passed on to the stage view.
	 */
	protected double mOprice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.mInflater = inflater;
		// The view is inflated with a null root, so the layout's root params are not taken from
		// container.
		mLayout = (ViewGroup) inflater.inflate(
				R.layout.l_crmm_contact_detail, null);
		mLinearLayout = (LinearLayout) mLayout
				.findViewById(R.id.list);

		// The hosting activity must implement both IOpp and ISave, or these casts throw
		// ClassCastException.
		iopp = (IOpp) getBaseActivity();
		isave = (ISave) getBaseActivity();

		init();
		return mLayout;
	}

	protected void init() {
		_this = this;
		mCustomFieldInfoMap = new HashMap<Long, OpportunityCustomFieldInfo>();
		mCustomFieldMap = new HashMap<Long, CustomField>();
		components = new HashSet<Component>();
		mCusInfoList = new ArrayList<CusInfo>();
		// The load runs asynchronously, and its result comes back through onFetch with
		// PostType.LOAD_OPP.
		OppModel.getInstance().listOppDetail(iopp.getOpp().getId(),
				(OnFetchListener) this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onFetch(int posttypeOrdinal, Object obj) {
		// The ordinal passed by the model is turned back into a PostType to pick the branch.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LOAD_OPP) {
			ListOppDetail listOppDetail = (ListOppDetail) obj;

			// Sorts ascending by showOrder so construct appends views in display order, for
			// example orders 3, 1, 2 become 1, 2, 3. The explicit comparisons avoid the int
			// overflow that subtracting two longs could cause. showOrder must not be null, because
			// it is unboxed here.
			Collections.sort(listOppDetail.customFieldList,
					new Comparator<CustomField>() {

						@Override
						public int compare(CustomField lhs,
								CustomField rhs) {
							long l = lhs.getShowOrder().longValue();
							long r = rhs.getShowOrder().longValue();
							return l > r ? 1 : (l < r ? -1 : 0);
						}
					});

			this.mOpp = listOppDetail.opportunity;
			this.mCustomFieldList = listOppDetail.customFieldList;
			this.mValueList = listOppDetail.valueList;
			this.mClient = listOppDetail.client;

			// Indexes field info by custom field id. If an id appears twice, the later entry
			// replaces the earlier one.
			Iterator<OpportunityCustomFieldInfo> iterator = listOppDetail.customList
					.iterator();
			while (iterator.hasNext()) {
				OpportunityCustomFieldInfo cusomField = iterator.next();
				mCustomFieldInfoMap.put(cusomField.getCustomFieldId(),
						cusomField);
			}

			Iterator<CustomField> fieldIterator = mCustomFieldList.iterator();
			while (fieldIterator.hasNext()) {
				CustomField customField = fieldIterator.next();
				mCustomFieldMap.put(customField.getId(), customField);
			}

			// This must run after both maps are filled, because construct reads them.
			construct();
		} else if (posttype == PostType.UPDATE_OPP) {
			// The update reply confirms the save to the user before other screens are notified.
			Toast t = Toast.makeText(getBaseActivity(), getString(R.string.SAVED),
					Toast.LENGTH_LONG);
			t.show();

			ListOppDetail listOppDetail = (ListOppDetail) obj;

			try {
				// The event payload carries the saved opportunity's id and client id, taken from
				// the server response.
				JSONObject rmsg = new JSONObject();
				rmsg.put("oppId", listOppDetail.opportunity.getId());
				rmsg.put("clientId", listOppDetail.opportunity.getClientId());

				// Three refresh events are fired so the client, opportunity and opportunity list
				// screens reload the saved data.
				getBaseActivity().gapiFireGlobalEvt(
						"ET_CLIENT_REFRESH:", rmsg);
				getBaseActivity().gapiFireGlobalEvt(
						"ET_OPP_REFRESH:", rmsg);
				getBaseActivity().gapiFireGlobalEvt(
						"ET_OPPLIST_REFRESH:", rmsg);
			} catch (Exception e) {
				// A failure while building the payload is only logged, and the screen is still
				// closed below.
				Log.e(getLogTag(), e.toString());
			}

			getBaseActivity().gapiProcClose();
		}
	}

	protected void construct() {
		Iterator<CustomField> iterator = mCustomFieldList.iterator();
		while (iterator.hasNext()) {
			CustomField field = iterator.next();
			// Fields without a nameId are user-defined custom fields, built by type. Fields with a
			// nameId are built-in fields, matched by fixed names in the else branch.
			if (field.getNameId() == null) {
				ViewGroup viewGroup = null;
				TextField textfield = null;
				TextArea textarea = null;
				Radio radio = null;
				Check checkbox = null;
				Menu menu = null;
				DateTime datetime = null;
				DateTimeSeg datetimeSeg = null;

				OpportunityCustomFieldInfo customFieldInfo = mCustomFieldInfoMap
						.get(field.getId());
				// When the server sent no info for this field, one is derived from the field and
				// the value list and tied to this opportunity. It is stored so later builds and
				// getStageView can find it.
				if (customFieldInfo == null) {
					customFieldInfo = OpportunityCustomFieldInfo.valueOf(field,
							mValueList);
					customFieldInfo.setOpportunityId(mOpp.getId());
					mCustomFieldInfoMap.put(field.getId(), customFieldInfo);
				}

				if (FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.RADIO) {
					radio = (Radio) mInflater.inflate(
							R.layout.l_crmm_attr_radio_wrap, mLinearLayout,
							false);
					radio.setTag(field);
					viewGroup = radio;

					// Each CustomFieldValue whose customFieldId matches this field becomes an
					// option. The check and menu branches below do the same.
					Iterator<CustomFieldValue> iter1 = mValueList.iterator();
					while (iter1.hasNext()) {
						CustomFieldValue value = iter1.next();
						if (value.getCustomFieldId().equals(field.getId())) {
							radio.add(value, customFieldInfo);
						}
					}

					radio.setEditable(true);
				} else if (FieldType.valueOf(field.getCustomFieldTypeId()
						.intValue()) == FieldType.CHECKBOX) {
					checkbox = (Check) mInflater.inflate(
							R.layout.l_crmm_attr_checkbox_wrap, mLinearLayout,
							false);
					checkbox.setTag(field);
					viewGroup = checkbox;

					Iterator<CustomFieldValue> iter1 = mValueList.iterator();
					while (iter1.hasNext()) {
						CustomFieldValue value = iter1.next();
						if (value.getCustomFieldId().equals(field.getId())) {
							checkbox.add(value, customFieldInfo);
						}
					}

					checkbox.setEditable(true);
				} else if (FieldType.valueOf(field.getCustomFieldTypeId()
						.intValue()) == FieldType.MENU) {
					menu = (Menu) mInflater.inflate(
							R.layout.l_crmm_attr_menu_wrap, mLinearLayout,
							false);
					menu.setTag(field);
					viewGroup = menu;

					Iterator<CustomFieldValue> iter1 = mValueList.iterator();
					while (iter1.hasNext()) {
						CustomFieldValue value = iter1.next();
						if (value.getCustomFieldId().equals(field.getId())) {
							menu.add(value, customFieldInfo);
						}
					}

					menu.setEditable(true);
				} else if (FieldType.valueOf(field.getCustomFieldTypeId()
						.intValue()) == FieldType.DATE) {
					// An isTimeSeg of 1 selects the segmented date-time view, and any other value
					// selects the plain one.
					if (field.getIsTimeSeg().equals(new Byte((byte) 1))) {
						datetimeSeg = (DateTimeSeg) mInflater.inflate(
								R.layout.l_crmm_attr_datetimeseg_wrap,
								mLinearLayout, false);
						datetimeSeg.setTag(field);
						datetimeSeg.construct(customFieldInfo);
						viewGroup = datetimeSeg;
						datetimeSeg.setEditable(true);
					} else {
						datetime = (DateTime) mInflater.inflate(
								R.layout.l_crmm_attr_datetime_wrap,
								mLinearLayout, false);
						datetime.setTag(field);
						datetime.construct(customFieldInfo);
						viewGroup = datetime;
						datetime.setEditable(true);
					}
				} else if (FieldType.valueOf(field.getCustomFieldTypeId()
						.intValue()) == FieldType.TEXTFIELD) {
					textfield = (TextField) mInflater.inflate(
							R.layout.l_crmm_attr_textfield_wrap,
							mLinearLayout, false);
					textfield.setTag(field);
					textfield.construct(customFieldInfo);
					viewGroup = textfield;
					textfield.setEditable(true);
				} else if (FieldType.valueOf(field.getCustomFieldTypeId()
						.intValue()) == FieldType.TEXTAREA) {
					textarea = (TextArea) mInflater.inflate(
							R.layout.l_crmm_attr_textarea_wrap,
							mLinearLayout, false);
					textarea.setTag(field);
					textarea.construct(customFieldInfo);
					viewGroup = textarea;
					textarea.setEditable(true);
				}

				// A type that is none of the six handled above leaves viewGroup null, so no view
				// is added for that field.
				if (viewGroup != null)
					mLinearLayout.addView(viewGroup);

			} else {
				if ("o_belong_uid_wrap".equals(field.getNameId())) {
					UserAttr attribute = (UserAttr) mInflater.inflate(
							R.layout.l_crmm_attr_user_wrap, mLinearLayout,
							false);
					attribute.setTag(field);
					attribute.construct(mOpp);
					attribute.setEditable(true);
					mLinearLayout.addView(attribute);
				} else if ("o_client_wrap".equals(field.getNameId())) {
					// The client is shown read-only, as getClientView sets it non-editable.
					ViewGroup attribute = getClientView(field);
					mLinearLayout.addView(attribute);
				} else if ("o_name_wrap".equals(field.getNameId())) {
					Attribute attribute = (Attribute) mInflater.inflate(
							R.layout.l_crmm_attr_wrap, mLinearLayout, false);
					attribute.setTag(field);
					attribute.construct(mOpp);
					attribute.setEditable(true);
					mLinearLayout.addView(attribute);
				} else if ("o_price_wrap".equals(field.getNameId())) {
					// Kept in a field because beforeSave and save read the current price from this
					// component.
					mPrice = (Price) mInflater.inflate(
							R.layout.l_crmm_attr_price_wrap, mLinearLayout,
							false);
					mPrice.setTag(field);
					mPrice.construct(mOpp);
					mPrice.setEditable(true);
					mLinearLayout.addView(mPrice);
					// A null price leaves mOprice unchanged, which is 0.0 on the first build.
					if (mOpp.getPrice() != null)
						mOprice = mOpp.getPrice().doubleValue();

					// Stage and price can come in either order. If the stage was built first, it
					// gets the price here. Otherwise getStageView reads mOprice when the stage is
					// built.
					if (mStage != null)
						mStage.setPrice(mOprice);
				} else if ("stage_select_wrap".equals(field.getNameId())) {					
					mStage = getStageView(field, mValueList);
					// The stage is inserted at index 0, so it always shows first whatever its
					// showOrder.
					mLinearLayout.addView(mStage,0);
				} else if ("o_deal_date_wrap".equals(field.getNameId())) {
					DateTime datetime = (DateTime) mInflater.inflate(
							R.layout.l_crmm_attr_datetime_wrap,
							mLinearLayout, false);
					datetime.setTag(field);
					// The deal date is shown as a date only, for example 2020-01-31, with no time
					// part.
					datetime.setTimeFormat("yyyy-MM-dd");
					datetime.construct(mOpp.getDealDate());
					datetime.setEditable(true);
					mLinearLayout.addView(datetime);
				}
			}
		}
		
		// Runs one validation pass through the activity's ISave once the form is built. This can
		// fill the shared error list and re-sync the stage price.
		isave.beforeSave();
	}

	public ViewGroup getClientView(CustomField field) {
		ClientChk attribute = (ClientChk) mInflater.inflate(
				R.layout.l_crmm_attr_clientchk_wrap, mLinearLayout, false);
		attribute.setTag(field);

		attribute.construct(mClient);
		// The client cannot be changed from this form.
		attribute.setEditable(false);

		return attribute;
	}

	public Stage getStageView(CustomField field,
			List<CustomFieldValue> valueList) {
		Stage tstage = (Stage) mInflater.inflate(
				R.layout.l_crmm_attr_stage_wrap, mLinearLayout, false);
		tstage.setTag(field);
		// This is only non-null if the server's customList had an entry, because construct does
		// not create info for named fields.
		OpportunityCustomFieldInfo customFieldInfo = mCustomFieldInfoMap
				.get(field.getId());

		Iterator<CustomFieldValue> iter1 = valueList.iterator();
		while (iter1.hasNext()) {
			CustomFieldValue value = iter1.next();
			if (value.getCustomFieldId().equals(field.getId())) {
				tstage.add(value, customFieldInfo);
			}
		}

		tstage.setEditable(true);
		// Uses whatever price is known so far. construct updates it later if the price field comes
		// after the stage.
		tstage.setPrice(mOprice);

		return tstage;
	}

	/**
	 * Request failures are ignored, and the form stays as it is with no message shown.
	 */
	@Override
	public void ohterErr(int httpCode, Exception e) {
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}

	@Override
	public void save() {			
		// The shared error list is reset so only messages from this validation are shown.
		CrmConstants.errorlst.set(new ArrayList<String>());	
		if (!beforeSave()) {
			String error = "";
			// Messages are joined with no separator, so "A" and "B" are shown as "AB".
			if(CrmConstants.errorlst.get() != null && CrmConstants.errorlst.get().size() != 0){				
				for(String err : CrmConstants.errorlst.get()){
					error += err;
				}
			}else{
				// Fixed fallback text shown when validation fails without recording any message.
				error = "组件不能为空";
			}				
			Toast t = Toast.makeText(getBaseActivity(),
					error,
					Toast.LENGTH_LONG);
			t.show();
		} else {
			// Writes the component values into mClient and mOpp before params reads them.
			gather();

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", mOpp.getId());
			params.put("belong_uid", mOpp.getBelongUid());
			params.put("name", mOpp.getName());
			// The price is read from the price component, not from mOpp.
			params.put("price", mPrice.getPrice());
			params.put("deal_date", mOpp.getDealDate());
			params.put("client_name", mClient.getName());
			params.put("client_id", mClient.getId());

			// The form must contain both a stage field and a price field, or mStage or mPrice is
			// null here.
			params.put("stage_id", mStage.getStageId());
			params.put("stage_name", mStage.getStageName());
			params.put("stage_value", mStage.getStageValue());
			params.put("stage_custom_field_id", mStage.getCustomFieldId());
			params.put("stage_field_option_names", mStage.getOptionNames());

			// The custom values left by gather's opportunity pass are sent as one JSON string,
			// serialized with Gson.
			params.put("cusInfoList",
					MobileJsonUtil.getGson().toJson(mCusInfoList));

			// The reply comes back through onFetch as PostType.UPDATE_OPP.
			OppModel.getInstance().updateOpp(params, this);
		}
	}

	// Validates the components by building into throwaway domain objects.
	@Override
	public  boolean beforeSave() {
		// The stage is synced with the price currently typed before it is validated.
		if(mStage != null && mPrice != null)
			mStage.setPrice(mPrice.getPrice());
		mCusInfoList.clear();
		CrmConstants.errorlst.set(new ArrayList<String>());
		// The first pass, against a fresh Client, has its result discarded and only adds to the
		// error list. The second pass, against a fresh Opportunity, gives the return value.
		ComponentUtil.build(mLinearLayout, new Client(),
				Collections.EMPTY_LIST, Collections.EMPTY_LIST,
				mCustomFieldInfoMap, mCusInfoList);
		
		mCusInfoList.clear();
		return ComponentUtil.build(mLinearLayout, new Opportunity(),
				Collections.EMPTY_LIST, Collections.EMPTY_LIST,
				mCustomFieldInfoMap, mCusInfoList);
	}

	/**
	 * Runs the same two passes as beforeSave, but writes into the real mClient and mOpp.
	 * mCusInfoList ends up holding the opportunity pass entries, and the result is that pass's
	 * success.
	 */
	protected boolean gather() {
		mCusInfoList.clear();
		ComponentUtil.build(mLinearLayout, mClient,
				Collections.EMPTY_LIST, Collections.EMPTY_LIST,
				mCustomFieldInfoMap, mCusInfoList);
		
		mCusInfoList.clear();
		return ComponentUtil.build(mLinearLayout, mOpp,
				Collections.EMPTY_LIST, Collections.EMPTY_LIST,
				mCustomFieldInfoMap, mCusInfoList);
	}

	/**
	 * Adds each direct child view that is a Component to the set. Since it is a set, calling this
	 * again adds no duplicates.
	 */
	protected void collect() {
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			View view = mLinearLayout.getChildAt(i);
			if (view instanceof Component) {
				Component component = (Component) view;
				components.add(component);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void callback(Intent data) {
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			View view = mLinearLayout.getChildAt(i);

			if (view instanceof IMenu) {
				IMenu imenu = (IMenu) view;
				String uuid = data.getStringExtra("uuid");
				if (imenu.uuid().equals(uuid)) {
					List<String> selected = (List<String>) data
							.getSerializableExtra("selected");
					imenu.select(selected);
				}
			} else if (view instanceof ClientAttr) {
				ClientAttr attr = (ClientAttr) view;
				String uuid = data.getStringExtra("uuid");
				if (attr.uuid().equals(uuid)) {
					List<Client> clients = (List<Client>) data
							.getSerializableExtra("selected");
					// Only the first selected client is used, and it becomes mClient's belonging
					// company before the view is redrawn. A missing or empty selection is ignored.
					if (clients != null && clients.size() > 0) {
						Client cli = clients.get(0);
						mClient.setBelongCompanyId(cli.getId());
						mClient.setBelongCompanyName(cli.getName());
						attr.construct(mClient);
					}
				}
			}
		}
	}
}
