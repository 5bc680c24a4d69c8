/*
 * Shows one client's details as a read-only list of field widgets, with an edit button that opens
 * ClientModActivity on the loaded data. onCreateView builds the layout and calls refresh, which
 * clears the cached collections, empties the list container and asks ClientModel for the detail of
 * the client held by the hosting IClient activity. The LOAD_CLIENT result comes back through
 * onFetch, which sorts the custom fields by show order, stores client, extra info, fields and
 * values, indexes them by id and calls construct to add a widget for each field it recognises.
 * onClick forwards those same stored objects to the edit screen, and callback routes a menu
 * selection result to the matching menu widget.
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
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.FieldType;
import com.zentevio.mobile.crm.IRefresh;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.component.Address;
import com.zentevio.mobile.crm.component.Attribute;
import com.zentevio.mobile.crm.component.Check;
import com.zentevio.mobile.crm.component.ClientAttr;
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
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.crm.menu.MenuType;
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

public class ClientFrag extends BaseFragment implements OnFetchListener, View.OnClickListener, IRefresh {
	
	/**
	 * Edit button; onFetch shows it only when the loaded client passes ClientModel's
	 * edit-permission check.
	 */
	private View edit;
	private LinearLayout mLinearLayout;
	private IClient mIClient;
	/**
	 * Custom field info keyed by custom field id, filled from the fetched list in onFetch and
	 * completed in construct for fields that have no entry.
	 */
	protected Map<Long, ClientCustomFieldInfo> customFieldInfoMap;
	protected List<ClientExtraInfo> exInfoList;
	protected List<CustomFieldValue> valueList;
	protected Map<Long, CustomField> customFieldMap;
	protected List<CustomField> customFieldList;
	protected Map<Long, ClientCustomFieldInfo> customValueMap;
	/**
	 * Client from the last LOAD_CLIENT result; null until then, and sent as the "client" extra by
	 * onClick.
	 */
	protected Client mClient;
	private LayoutInflater mInflater;
	private ViewGroup layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mInflater = inflater;
		layout = (ViewGroup)inflater.inflate(R.layout.l_crmm_client_detail, null);
		mLinearLayout = (LinearLayout) layout.findViewById(R.id.list);
		// These collections must exist before refresh() below, because it clears them.
		customFieldInfoMap = new HashMap<Long, ClientCustomFieldInfo>();
		exInfoList = new ArrayList<ClientExtraInfo>();
		customFieldMap = new HashMap<Long, CustomField>();
		// The hosting activity must implement IClient, otherwise this cast throws
		// ClassCastException.
		mIClient = (IClient) this.getBaseActivity();
		edit = layout.findViewById(R.id.edit);
		edit.setOnClickListener(this);
		refresh();
		return layout;
	}
	
	@Override
	public void refresh() {
		// Clearing the caches and the container keeps a repeated refresh from stacking duplicate
		// widgets; new ones are added when onFetch receives the result.
		customFieldInfoMap.clear();
		exInfoList.clear();
		customFieldMap.clear();
		// This fragment is the listener, so the result arrives in onFetch and business errors in
		// statusCodeErr.
		ClientModel.getInstance().listClientDetail(mIClient.getClient().getId(), this);
		mLinearLayout.removeAllViews();
	}

	
	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		// Only LOAD_CLIENT is handled; any other post type is ignored.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if(posttype == PostType.LOAD_CLIENT) {
			ListClientDetail listClientDetail = (ListClientDetail)obj;
			// A null result or one without a client is treated as a client that no longer exists:
			// a toast is shown and the process is closed.
			if(listClientDetail!=null && listClientDetail.client!=null) {
				
				boolean editable = ClientModel.getInstance().checkEditClientAuth(listClientDetail.client);
				if(editable) {
					edit.setVisibility(View.VISIBLE);
				} else {
					edit.setVisibility(View.GONE);
				}
				
				// Ascending by show order, e.g. orders 3, 1, 2 become 1, 2, 3; equal orders
				// compare as 0 and Collections.sort is stable, so ties keep their fetched order.
				// construct appends widgets in this order.
				Collections.sort(listClientDetail.customFieldList, new Comparator<CustomField>() {
					@Override
					public int compare(CustomField lhs, CustomField rhs) {
						if(lhs.getShowOrder()>rhs.getShowOrder())
							return 1;
						else if(lhs.getShowOrder()<rhs.getShowOrder())
							return -1;
						else 
							return 0;
					}
				});
				
				mClient = listClientDetail.client;
				// These fields now point at the fetched lists, so the next refresh clears those
				// lists in place.
				exInfoList = listClientDetail.exInfoList;
				customFieldList = listClientDetail.customFieldList;
				valueList = listClientDetail.valueList;
				
				// If two entries share a custom field id, the later one wins.
				for(ClientCustomFieldInfo info : listClientDetail.customList) {
					customFieldInfoMap.put(info.getCustomFieldId(), info);
				}
				for(CustomField field : customFieldList) {
					customFieldMap.put(field.getId(), field);
				}
				construct();
			} else {
				Toast.makeText(getBaseActivity(), getString(R.string.client_isnot_exist), Toast.LENGTH_LONG).show();
				getBaseActivity().gapiProcClose();
			}
		} 
		
	}

	/**
	 * Fields with a null name id are custom fields and get a widget chosen by their type; the rest
	 * are built-in fields matched by name id. Every widget is made non-editable, and a type or
	 * name id that matches no branch adds nothing.
	 */
	private void construct() {
		for(CustomField field : customFieldList) {
			if(field.getNameId()==null) {
				ViewGroup item = null;
				ClientCustomFieldInfo fieldInfo = customFieldInfoMap.get(field.getId());
				Log.e(getLogTag(), "field info is null");
				// A field with no stored info gets one built from the field and valueList, tied to
				// this client's id and cached in the map.
				if(fieldInfo==null) {
					fieldInfo = ClientCustomFieldInfo.valueOf(field, valueList);
					fieldInfo.setClientId(mClient.getId());
					customFieldInfoMap.put(field.getId(), fieldInfo);
				}
				
				// The type id is unboxed with intValue, so it must not be null.
				if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.RADIO) {
					Radio radio = (Radio)mInflater.inflate(R.layout.l_crmm_attr_radio_wrap, mLinearLayout, false);
					item = (ViewGroup)radio;
					radio.setTag(field);
					
					// Each value whose custom field id equals this field's id becomes an option,
					// passed along with the field's info.
					for(CustomFieldValue value : valueList) {
						if(value.getCustomFieldId().equals(field.getId())) {
							radio.add(value, fieldInfo);
						}
					}
					radio.setEditable(false);
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.CHECKBOX) {
					Check check = (Check)mInflater.inflate(R.layout.l_crmm_attr_checkbox_wrap, mLinearLayout, false);
					item = (ViewGroup)check;
					check.setTag(field);

					for(CustomFieldValue value : valueList) {
						if(value.getCustomFieldId().equals(field.getId())) {
							check.add(value, fieldInfo);
						}
					}
					check.setEditable(false);
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.MENU) {

					Menu menu = (Menu)mInflater.inflate(R.layout.l_crmm_attr_menu_wrap, mLinearLayout, false);
					item = (ViewGroup)menu;
					menu.setTag(field);

					for(CustomFieldValue value : valueList) {
						if(value.getCustomFieldId().equals(field.getId())) {
							menu.add(value, fieldInfo);
						}
					}
					menu.setEditable(false);
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.DATE) {
					
					// A time-segment flag equal to 1 selects the DateTimeSeg widget; any other
					// non-null value selects DateTime.
					if(field.getIsTimeSeg().equals(Byte.valueOf((byte) 1))) {
						DateTimeSeg datetime = (DateTimeSeg)mInflater.inflate(R.layout.l_crmm_attr_datetimeseg_wrap, mLinearLayout, false);
						item = (ViewGroup)datetime;
						datetime.setTag(field);
						datetime.construct(fieldInfo);
						datetime.setEditable(false);
					} else {
						DateTime datetime = (DateTime)mInflater.inflate(R.layout.l_crmm_attr_datetime_wrap, mLinearLayout, false);
						item = (ViewGroup)datetime;
						datetime.setTag(field);
						datetime.construct(fieldInfo);
						datetime.setEditable(false);
					}
					
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.TEXTFIELD) {
					TextField textfield = (TextField)mInflater.inflate(R.layout.l_crmm_attr_textfield_wrap, mLinearLayout, false);
					item = (ViewGroup)textfield;
					textfield.setTag(field);
					textfield.construct(fieldInfo);
					textfield.setEditable(false);
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.TEXTAREA) {
					TextArea textarea = (TextArea)mInflater.inflate(R.layout.l_crmm_attr_textarea_wrap, mLinearLayout, false);
					item = (ViewGroup)textarea;
					textarea.setTag(field);
					textarea.construct(fieldInfo);
					textarea.setEditable(false);
				}
				// item stays null for an unmatched field type, so that field is skipped.
				if(item!=null) {
					mLinearLayout.addView(item);
				}
			} else {
				
				// The user, name, staff number, position and client fields are each built from the
				// whole Client object; the three Attribute cases share one layout and differ only
				// in the field tag.
				if("c_belong_uid_wrap".equals(field.getNameId())) {
					UserAttr attr = (UserAttr)mInflater.inflate(R.layout.l_crmm_attr_user_wrap, mLinearLayout, false);
					attr.setTag(field);
					attr.construct(this.mClient);
					attr.setEditable(false);
					mLinearLayout.addView((View)attr);
				} else if("c_name_wrap".equals(field.getNameId())) {
					Attribute attr = (Attribute)mInflater.inflate(R.layout.l_crmm_attr_wrap, mLinearLayout, false);
					attr.setTag(field);
					attr.construct(this.mClient);
					attr.setEditable(false);
					mLinearLayout.addView((View)attr);
				} else if("c_staff_num_wrap".equals(field.getNameId())) {
					Attribute attr = (Attribute)mInflater.inflate(R.layout.l_crmm_attr_wrap, mLinearLayout, false);
					attr.setTag(field);
					attr.construct(this.mClient);
					attr.setEditable(false);
					mLinearLayout.addView((View)attr); 
				} else if("c_position_wrap".equals(field.getNameId())) {
					Attribute attr = (Attribute)mInflater.inflate(R.layout.l_crmm_attr_wrap, mLinearLayout, false);
					attr.setTag(field);
					attr.construct(this.mClient);
					attr.setEditable(false);
					mLinearLayout.addView((View)attr);
				} else if("c_client_wrap".equals(field.getNameId())) {
					ClientAttr attr = (ClientAttr)mInflater.inflate(R.layout.l_crmm_attr_client_wrap, mLinearLayout, false);
					attr.setTag(field);
					attr.construct(this.mClient);
					attr.setEditable(false);
					mLinearLayout.addView((View)attr);
				} else if("c_address_wrap".equals(field.getNameId())) {
					
					Address addressAttr = (Address)mInflater.inflate(R.layout.l_crmm_attr_address_wrap, mLinearLayout, false);
					addressAttr.setTag(field);
					// Only the first extra info of type 2 goes to the address widget, whereas
					// phone (type 1) and mail (type 0) below receive every matching entry and get
					// no field tag.
					for(ClientExtraInfo extInfo : exInfoList) {
						if(extInfo.getType() == 2) {
							addressAttr.add(2, extInfo);
							break;
						}
					}
					addressAttr.setEditable(false);
					mLinearLayout.addView((View)addressAttr);
					
				} else if("c_phone_wrap".equals(field.getNameId())) {
					Phone phoneAttr = (Phone)mInflater.inflate(R.layout.l_crmm_attr_phone_wrap, mLinearLayout, false);
					for(ClientExtraInfo extInfo : exInfoList) {
						if(extInfo.getType() == 1) {
							phoneAttr.add(0, extInfo);
						}
					}
					phoneAttr.setEditable(false);
					mLinearLayout.addView((View)phoneAttr);
				} else if("c_mail_wrap".equals(field.getNameId())) {
					Mail mailAttr = (Mail)mInflater.inflate(R.layout.l_crmm_attr_mail_wrap, mLinearLayout, false);
					for(ClientExtraInfo extInfo : exInfoList) {
						if(extInfo.getType() == 0) {
							mailAttr.add(0,extInfo);
						}
					}
					mailAttr.setEditable(false);
					mLinearLayout.addView((View)mailAttr);
				}
			}
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		// Only a business-level error on LOAD_CLIENT closes the process; other failures are left
		// alone here.
		if(ret.getException() instanceof BusinessLevelException) {
			BusinessLevelException bizException = (BusinessLevelException)ret.getException();
			switch(bizException.getPosttype()) {
			case LOAD_CLIENT:
				getBaseActivity().gapiProcClose();
				break;
			}
		}
	}


	@Override
	public void onClick(View view) {
		// The extras carry the last loaded detail to ClientModActivity in MODITY mode; the lists
		// are cast to Serializable so putExtra accepts them.
		if(view.getId() == R.id.edit) {
			Intent data = new Intent();
			data.putExtra("client", mClient);
			data.putExtra("customFieldList", (Serializable)customFieldList);
			data.putExtra("exInfoList", (Serializable)exInfoList);
			data.putExtra("valueList", (Serializable)valueList);
			data.putExtra("mode", ModeType.MODITY);
			IGcontext.ProcParam p = new IGcontext.ProcParam(ClientModActivity.class.getName(), data, null, null);
			// The request code is the ordinal of MenuType.CLIENT_ADD.
			p.requestCode = MenuType.CLIENT_ADD.ordinal();
			getBaseActivity().gapiSendMsgToProc(p);
		}
	}
	
	/**
	 * Every child that is an IMenu and whose uuid equals the "uuid" extra receives the "selected"
	 * string list from the intent.
	 */
	public void callback(Intent data) {
		for(int i=0; i<mLinearLayout.getChildCount(); i++) {
			View view = mLinearLayout.getChildAt(i);
			if(view instanceof IMenu) {
				IMenu imenu = (IMenu)view;
				String uuid = data.getStringExtra("uuid");
				if(imenu.uuid().equals(uuid)) {
					@SuppressWarnings("unchecked")
					List<String> selected = (List<String>)data.getSerializableExtra("selected");
					imenu.select(selected);
				}
			}
		}
	}

}
