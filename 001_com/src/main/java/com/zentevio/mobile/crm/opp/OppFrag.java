/*
 * Shows a read-only detail page for one opportunity and lets the user change its stage in place.
 * refresh clears the cached maps and views and asks OppModel for the detail, with this fragment as
 * listener. onFetch with LOAD_OPP stores the response, sorts the fields by show order, indexes
 * them by id and calls construct, which inflates one component per field into the list. A stage
 * pick comes back through callback, which sends changeStage and gets a CHANGE_STAGE reply shown as
 * a saved toast, while the edit button hands the loaded data to OppModActivity.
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
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.FieldType;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.IRefresh;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientModel;
import com.zentevio.mobile.crm.component.Attribute;
import com.zentevio.mobile.crm.component.Check;
import com.zentevio.mobile.crm.component.ClientAttr;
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
import com.zentevio.mobile.crm.domain.ClientCustomFieldInfo;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.OpportunityCustomFieldInfo;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.menu.StringIntegerBean;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OppFrag extends BaseFragment implements OnFetchListener, View.OnClickListener, IRefresh {

	protected Opportunity opp;
	/**
	 * Per-field values of this opportunity keyed by custom field id; construct adds synthesized
	 * entries for fields that have none.
	 */
	protected Map<Long, OpportunityCustomFieldInfo> customFieldInfoMap;
	/**
	 * Every loaded custom field keyed by its id, rebuilt on each load.
	 */
	protected Map<Long, CustomField> customFieldMap;
	protected Map<Long, ClientCustomFieldInfo> customValueMap;

	protected List<ClientExtraInfo> exList;
	protected List<CustomFieldValue> valueList;
	protected List<CustomField> customFieldList;
	protected Client client;
	private LinearLayout mListView;
	private ViewGroup layout;
	private OppFrag _this;
	private LayoutInflater inflater;
	private IOpp iopp;
	/**
	 * Stage component from the latest construct, used to link it with the price and to detect
	 * stage picks in callback.
	 */
	private Stage mstage;
	/**
	 * Kept so that price and stage can be linked whichever of them is built first.
	 */
	private Price price;
	private View edit;
	private IModeType imodetype;

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		_this = this;
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_client_detail, null);
		mListView = (LinearLayout) layout.findViewById(R.id.list);
		customFieldInfoMap = new HashMap<Long, OpportunityCustomFieldInfo>();
		exList = new ArrayList<ClientExtraInfo>();
		customFieldMap = new HashMap<Long, CustomField>();
		// The host activity must implement both IOpp and IModeType, otherwise these casts throw
		// ClassCastException.
		iopp = (IOpp) getBaseActivity();
		imodetype = (IModeType) getBaseActivity();
		edit = layout.findViewById(R.id.edit);
		edit.setOnClickListener(OppFrag.this);

		// Loading starts on every view creation, so recreating the view fetches the detail again.
		refresh();
		return layout;
	};

	@Override
	public void refresh() {
		// Clearing first keeps a reload from mixing old entries and duplicated components with the
		// new ones; the new data arrives later in onFetch.
		customFieldInfoMap.clear();
		exList.clear();
		customFieldMap.clear();
		mListView.removeAllViews();
		// Needs the host to already hold an opportunity with an id.
		OppModel.getInstance().listOppDetail(iopp.getOpp().getId(), this);
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LOAD_OPP) {
			final ListOppDetail listOppDetail = (ListOppDetail) obj;
			// A response without an opportunity shows an error toast and closes the screen instead
			// of building anything.
			if (listOppDetail.opportunity == null) {
				Toast.makeText(getBaseActivity(), "商机不存在", Toast.LENGTH_LONG).show();
				getBaseActivity().gapiProcClose();
			} else {
				//generate edit menu
				boolean editable = ClientModel.getInstance().checkEditClientAuth(listOppDetail.client);
				// Edit rights are checked against the opportunity's client, not against the
				// opportunity itself.
				if (editable) {
					edit.setVisibility(View.VISIBLE);
				} else {
					edit.setVisibility(View.GONE);
				}

				// Sorts by ascending show order, with ties counted as equal. Collections.sort is
				// stable, so orders 3, 1a, 1b become 1a, 1b, 3 and the two 1s keep their server
				// order.
				Collections.sort(listOppDetail.customFieldList, new Comparator<CustomField>() {

					@Override
					public int compare(CustomField lhs, CustomField rhs) {
						return lhs.getShowOrder() > rhs.getShowOrder() ? 1
								: (lhs.getShowOrder() < rhs.getShowOrder() ? -1 : 0);
					}
				});
				this.opp = listOppDetail.opportunity;
				this.exList = listOppDetail.exList;
				this.customFieldList = listOppDetail.customFieldList;
				this.valueList = listOppDetail.valueList;
				this.client = listOppDetail.client;
				// Passes the loaded client up to the host activity.
				iopp.setClient(client);
				// If two entries share a custom field id, the later one overwrites the earlier.
				for (OpportunityCustomFieldInfo info : listOppDetail.customList) {
					customFieldInfoMap.put(info.getCustomFieldId(), info);
				}
				for (CustomField field : customFieldList) {
					customFieldMap.put(field.getId(), field);
				}
				construct();
			}
		} else if (posttype == PostType.CHANGE_STAGE) {
			Toast.makeText(getBaseActivity(), getString(R.string.SAVED), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fields with no nameId are user-defined and are chosen by their type. Fields with a nameId
	 * are built-in and matched by name, and a nameId that matches no branch gets no component.
	 * Components are appended in sorted field order, except the stage, and every component except
	 * the stage is read-only.
	 */
	private void construct() {
		for (CustomField field : customFieldList) {
			if (field.getNameId() == null) {
				OpportunityCustomFieldInfo fieldInfo = customFieldInfoMap.get(field.getId());
				Log.e(getLogTag(), "field info is null");
				// A field without a stored value gets one built from the field and its options. It
				// is tied to this opportunity and cached, so later steps see the same object.
				if (fieldInfo == null) {
					fieldInfo = OpportunityCustomFieldInfo.valueOf(field, valueList);
					fieldInfo.setOpportunityId(opp.getId());
					customFieldInfoMap.put(field.getId(), fieldInfo);
				}
				ViewGroup viewGroup = null;
				// A type id that matches none of the branches leaves viewGroup null, so the field
				// is skipped below.
				if (FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.RADIO) {
					Radio radioLayout = (Radio) inflater
							.inflate(R.layout.l_crmm_attr_radio_wrap, mListView, false);
					radioLayout.setTag(field);
					viewGroup = radioLayout;
					// Only options whose custom field id equals this field's id are offered.
					for (CustomFieldValue value : valueList) {
						if (value.getCustomFieldId().equals(field.getId())) {
							radioLayout.add(value, fieldInfo);
						}
					}
					radioLayout.setEditable(false);
				} else if (FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.CHECKBOX) {
					Check check = (Check) inflater.inflate(R.layout.l_crmm_attr_checkbox_wrap, mListView,
							false);
					check.setTag(field);
					viewGroup = check;
					for (CustomFieldValue value : valueList) {
						if (value.getCustomFieldId().equals(field.getId())) {
							check.add(value, fieldInfo);
						}
					}
					check.setEditable(false);
				} else if (FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.MENU) {
					Menu menu = (Menu) inflater.inflate(R.layout.l_crmm_attr_menu_wrap, mListView, false);
					menu.setTag(field);
					viewGroup = menu;
					for (CustomFieldValue value : valueList) {
						if (value.getCustomFieldId().equals(field.getId())) {
							menu.add(value, fieldInfo);
						}
					}
					menu.setEditable(false);
				} else if (FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.DATE) {
					// The literal is cast to byte so it boxes to a Byte. When the flag is a Byte
					// of 1, the segmented date component is chosen.
					if (field.getIsTimeSeg().equals((byte) 1)) {
						DateTimeSeg datetime = (DateTimeSeg) inflater.inflate(
								R.layout.l_crmm_attr_datetimeseg_wrap, mListView, false);
						datetime.setTag(field);
						datetime.construct(fieldInfo);
						viewGroup = datetime;
						datetime.setEditable(false);
					} else {
						DateTime datetime = (DateTime) inflater.inflate(R.layout.l_crmm_attr_datetime_wrap,
								mListView, false);
						datetime.setTag(field);
						datetime.construct(fieldInfo);
						viewGroup = datetime;
						datetime.setEditable(false);
					}
				} else if (FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.TEXTFIELD) {
					TextField textfield = (TextField) inflater.inflate(R.layout.l_crmm_attr_textfield_wrap,
							mListView, false);
					textfield.setTag(field);
					textfield.construct(fieldInfo);
					viewGroup = textfield;
					textfield.setEditable(false);
				} else if (FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.TEXTAREA) {
					TextArea textarea = (TextArea) inflater
							.inflate(R.layout.l_crmm_attr_textarea_wrap, mListView, false);
					textarea.setTag(field);
					textarea.construct(fieldInfo);
					viewGroup = textarea;
					textarea.setEditable(false);
				}
				if (viewGroup != null) {
					mListView.addView(viewGroup);
				}
			} else if ("o_belong_uid_wrap".equals(field.getNameId())) {
				UserAttr attribute = (UserAttr) inflater.inflate(R.layout.l_crmm_attr_user_wrap, mListView,
						false);
				attribute.setTag(field);
				attribute.construct(opp);

				attribute.setEditable(false);

				mListView.addView(attribute);
			} else if ("o_client_wrap".equals(field.getNameId())) {
				ClientAttr attribute = (ClientAttr) inflater.inflate(R.layout.l_crmm_attr_client_wrap,
						mListView, false);
				attribute.setTag(field);
				// Needs client to be set, which onFetch does before calling construct.
				attribute.construct(client.getId(), client.getName());

				attribute.setEditable(false);
				attribute.setClientClickable(true);

				mListView.addView(attribute);
			} else if ("o_name_wrap".equals(field.getNameId())) {
				Attribute attribute = (Attribute) inflater.inflate(R.layout.l_crmm_attr_wrap, mListView,
						false);
				attribute.setTag(field);
				attribute.construct(opp);

				attribute.setEditable(false);

				mListView.addView(attribute);
			} else if ("o_price_wrap".equals(field.getNameId())) {
				price = (Price) inflater.inflate(R.layout.l_crmm_attr_price_wrap, mListView, false);
				price.setTag(field);
				price.construct(opp);

				price.setEditable(false);

				mListView.addView(price);
				// Whichever of price and stage is built later links them: here the already-built
				// stage gets the price, and the stage branch does the reverse.
				if (mstage != null) {
					mstage.setPrice(price.getPrice());
				}
			} else if ("stage_select_wrap".equals(field.getNameId())) {
				Stage stage = (Stage) inflater.inflate(R.layout.l_crmm_attr_stage_wrap, mListView, false);
				stage.setTag(field);
				// Same synthesize-and-cache step as for user-defined fields. The info is also
				// attached to the view under R.string.fieldinfo so that callback can read it back.
				OpportunityCustomFieldInfo fieldInfo = customFieldInfoMap.get(field.getId());
				if (fieldInfo == null) {
					fieldInfo = OpportunityCustomFieldInfo.valueOf(field, valueList);
					fieldInfo.setOpportunityId(opp.getId());
					customFieldInfoMap.put(field.getId(), fieldInfo);
				}
				stage.setTag(R.string.fieldinfo, fieldInfo);
				for (CustomFieldValue value : valueList) {
					if (value.getCustomFieldId().equals(field.getId())) {
						stage.add(value, fieldInfo);
					}
				}
				// The stage is the only editable component on this page.
				stage.setEditable(true);
				if (price != null) {
					stage.setPrice(price.getPrice());
				}

				// Inserted at index 0, so the stage always appears at the top whatever its show
				// order.
				mListView.addView(stage, 0);
				mstage = stage;
			} else if ("o_deal_date_wrap".equals(field.getNameId())) {
				DateTime datetime = (DateTime) inflater.inflate(R.layout.l_crmm_attr_datetime_wrap,
						mListView, false);
				datetime.setTag(field);
				// The deal date shows only the date part, in year-month-day form.
				datetime.setTimeFormat("yyyy-MM-dd");
				datetime.construct(opp.getDealDate());
				datetime.setEditable(false);

				mListView.addView(datetime);
			}
		}

	}

	@Override
	public void ohterErr(int httpCode, Exception e) {

	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		// Only a business-level error from loading the opportunity closes the screen; other
		// posttypes and other exceptions are ignored.
		if (ret.getException() instanceof BusinessLevelException) {
			BusinessLevelException exception = (BusinessLevelException) ret.getException();
			switch (exception.getPosttype()) {
			case LOAD_OPP:
				getBaseActivity().gapiProcClose();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edit) {
			Intent data = new Intent();
			// The lists are cast to Serializable so they can be put as extras; the cast holds only
			// when the runtime list class implements it.
			data.putExtra("opp", opp);
			data.putExtra("client", client);
			data.putExtra("customFieldList", (Serializable) customFieldList);
			data.putExtra("exList", (Serializable) exList);
			data.putExtra("valueList", (Serializable) valueList);
			// The editor opens in modify mode, with the request code of MenuType.OPP_ADD.
			data.putExtra("mode", ModeType.MODITY);
			IGcontext.ProcParam procParam = new IGcontext.ProcParam(OppModActivity.class.getName(), data, null, null);
			procParam.requestCode = MenuType.OPP_ADD.ordinal();
			getBaseActivity().gapiSendMsgToProc(procParam);
		}
	}

	/**
	 * Handles a menu selection result: it finds the child whose IMenu uuid equals the "uuid" extra
	 * and applies the "selected" list to it. When that child has the same view id as the stage
	 * component, the new stage is also sent with changeStage, using the field info stored on the
	 * stage view. In that case selected must hold at least one entry, and only the first is sent.
	 */
	public void callback(Intent data) {
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View view = mListView.getChildAt(i);
			if (view instanceof IMenu) {
				IMenu imenu = (IMenu) view;
				String uuid = data.getStringExtra("uuid");
				if (imenu.uuid().equals(uuid)) {
					List<StringIntegerBean> selected = (List<StringIntegerBean>) data
							.getSerializableExtra("selected");
					imenu.select(selected);
					// Matched by view id, not by instance.
					if (mstage.getId() == view.getId()) {
						CustomFieldInfo info = (CustomFieldInfo) mstage.getTag(R.string.fieldinfo);
						StringIntegerBean bean = selected.get(0);
						OppModel.getInstance().changeStage(info.getId(), info.getCustomFieldId(),
								opp.getId(), bean.key, bean.value, info.getFieldOptionNames(), _this);
					}
				}
			}
		}

	};
}
