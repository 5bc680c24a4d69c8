/*
 * Builds and runs an editable contact form inside a fragment. When its view is created it asks
 * ContactModel for the client's details. The LOAD_CLIENT reply fills the field maps, adds any
 * missing extra-info slots and lays out one input widget per field in show order. save() first
 * checks the widgets against a scratch Client, then gathers them into the real client and lists
 * and posts them through updateClient. The UPDATE_CLIENT reply fires refresh events and closes the
 * screen, while callback routes picker results back to the widget whose uuid matches.
 */
package com.zentevio.mobile.crm.contact;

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
import com.zentevio.mobile.crm.component.Address;
import com.zentevio.mobile.crm.component.Attribute;
import com.zentevio.mobile.crm.component.Check;
import com.zentevio.mobile.crm.component.ClientAttr;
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

/**
 * Acts as its own fetch listener, so both the load and the update replies come back through
 * onFetch and are told apart by PostType.
 */
public class ContactModFrag extends BaseFragment implements OnFetchListener, ISave {
	
	/**
	 * Keyed by custom field id; holds the saved entries sent by the server, and construct adds a
	 * fresh entry for any custom field that has none, so each shown custom widget has an entry to
	 * bind to.
	 */
	protected Map<Long, ClientCustomFieldInfo> customFieldInfoMap;
	protected Client client;
	/**
	 * Replaced by the server list on load, then padded by fixExtInfo; gather empties and refills
	 * it from the widgets before each update.
	 */
	protected List<ClientExtraInfo> exInfoList;
	protected List<CustomFieldValue> valueList;
	protected List<CustomField> customFieldList;
	protected ViewGroup layout;
	protected LayoutInflater inflater;
	/**
	 * A set, so collect can run more than once without adding the same component twice.
	 */
	protected Set<Component> components;
	protected LinearLayout list;
	protected Map<Long, CustomField> customFieldMap;
	/**
	 * Filled by ComponentUtil.build with the ids of extra-info rows to remove; save sends them as
	 * one comma-separated string.
	 */
	protected List<Long> deleteExIds;
	protected List<CusInfo> cusInfoList;
	/**
	 * Both interfaces are taken from the host activity in onCreateView, so the activity must
	 * implement IClient and ISave or the casts throw ClassCastException.
	 */
	private IClient iclient;
	protected ISave isave;
	protected ContactModFrag _this;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.inflater = inflater;
		// Inflated with no parent, so the fragment container decides the layout parameters once
		// this view is returned.
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_contact_detail, null);
		list = (LinearLayout) layout.findViewById(R.id.list);
		
		iclient = (IClient) getBaseActivity();
		isave = (ISave) getBaseActivity();
		// init sends the detail request, so iclient must already be set by the line above.
		this.init();
		return layout;
	}
	
	/**
	 * Resets all working collections before the fetch, so the reply always fills empty maps and
	 * lists.
	 */
	protected void init() {
		_this = this;
		customFieldInfoMap = new HashMap<Long, ClientCustomFieldInfo>();
		exInfoList = new ArrayList<ClientExtraInfo>();
		customFieldMap = new HashMap<Long, CustomField>();
		components = new HashSet<Component>();
		deleteExIds = new ArrayList<Long>();
		cusInfoList = new ArrayList<CusInfo>();
		
		// Runs asynchronously; the widgets are only built when onFetch receives LOAD_CLIENT.
		ContactModel.getInstance().listClientDetail(iclient.getClient().getId(), this);
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LOAD_CLIENT) {
			ListClientDetail listClientDetail = (ListClientDetail) obj;
			
			// Sorts the custom fields by ascending show order so construct adds widgets in display
			// order; for example orders 3, 1, 2 become 1, 2, 3, and equal orders keep the server
			// order because the sort is stable.
			Collections.sort(listClientDetail.customFieldList, new Comparator<CustomField>() {
				@Override
				public int compare(CustomField lhs, CustomField rhs) {
					// Compares the long values instead of subtracting them, so large orders cannot
					// overflow into the wrong sign.
					return lhs.getShowOrder().longValue()>rhs.getShowOrder().longValue()?1:(lhs.getShowOrder().longValue()<rhs.getShowOrder().longValue()?-1:0);
				}
			});
			
			client = listClientDetail.client;
			exInfoList = listClientDetail.exInfoList;			
			
			customFieldList = listClientDetail.customFieldList;
			valueList = listClientDetail.valueList;
			
			// Must run before construct, because the address, phone and mail widgets only bind to
			// entries of type 2, 1 and 0 that already exist in the list.
			fixExtInfo(exInfoList);
			
			// Saved values are indexed by custom field id so construct can find a field's existing
			// entry without searching.
			for (ClientCustomFieldInfo fieldInfo : listClientDetail.customList) {
				customFieldInfoMap.put(fieldInfo.getCustomFieldId(), fieldInfo);
			}
			for (CustomField field : customFieldList) {
				customFieldMap.put(field.getId(), field);
			}
			
			construct();
		} else if (posttype == PostType.UPDATE_CLIENT) {
			Toast t = Toast.makeText(getBaseActivity(), getString(R.string.SAVED), Toast.LENGTH_LONG);
			t.show();

			// The update reply carries a ListClientDetail, and its client id goes into the refresh
			// events for the contact and the contact list.
			ListClientDetail listClientDetail = (ListClientDetail) obj;
			try {
				JSONObject rmsg = new JSONObject();
				rmsg.put("clientId", listClientDetail.client.getId());
				getBaseActivity().gapiFireGlobalEvt("ET_CONTACT_REFRESH:", rmsg);
				getBaseActivity().gapiFireGlobalEvt("ET_CONTACTLIST_REFRESH:", rmsg);
			} catch (Exception e) {
				Log.e(getLogTag(), e.toString());
			}
			
			// Closes the screen only after the toast and both events have been sent.
			this.getBaseActivity().gapiProcClose();
		} 
	}
	
	
	/**
	 * Adds an empty placeholder for each of type 2, 1 and 0 that the server list lacks, so each of
	 * those widgets has an entry to edit even for a new contact.
	 */
	protected void fixExtInfo(List<ClientExtraInfo> exInfoList) {
		List<Integer> etypes = new ArrayList<Integer>();
		for(ClientExtraInfo extInfo: exInfoList) {
			etypes.add(extInfo.getType());
		}
		
		if(!etypes.contains(2)) {
			ClientExtraInfo extInfo = new ClientExtraInfo();
			extInfo.setType(2);
			extInfo.setName(getString(R.string.ADDRESS));
			exInfoList.add(extInfo);
		}
		if(!etypes.contains(1)) {
			ClientExtraInfo extInfo = new ClientExtraInfo();
			extInfo.setType(1);
			extInfo.setName(getString(R.string.WORK));
			exInfoList.add(extInfo);
		}
		if(!etypes.contains(0)) {
			ClientExtraInfo extInfo = new ClientExtraInfo();
			extInfo.setType(0);
			extInfo.setName(getString(R.string.WORK));
			exInfoList.add(extInfo);
		}
	}

	/**
	 * Walks the sorted fields once; fields with no name id are custom fields and get a widget
	 * chosen by their type id, while named fields map to the built-in contact attributes.
	 */
	protected void construct() {
		
		for(CustomField field: customFieldList) {
			if(field.getNameId() == null) {
				ClientCustomFieldInfo fieldInfo = customFieldInfoMap.get(field.getId());
				
				// A custom field with no saved value gets a new entry built from its option values
				// and tied to this client, so the widget has an entry to bind to.
				if(fieldInfo == null) {
					fieldInfo = ClientCustomFieldInfo.valueOf(field, valueList);
					fieldInfo.setClientId(client.getId());
					customFieldInfoMap.put(field.getId(), fieldInfo);
				}
				
				ViewGroup group = null;
				// Radio, checkbox and menu widgets are given only the option values whose custom
				// field id matches this field.
				if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.RADIO) {
					Radio radioLayout = (Radio) inflater.inflate(R.layout.l_crmm_attr_radio_wrap, list, false);
					radioLayout.setTag(field);
					group = radioLayout;
					
					for(CustomFieldValue fieldValue: valueList) {
						if(fieldValue.getCustomFieldId().equals(field.getId())) {
							radioLayout.add(fieldValue, fieldInfo);
						}
					}
					radioLayout.setEditable(true);
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.CHECKBOX) {
					Check check = (Check) inflater.inflate(R.layout.l_crmm_attr_checkbox_wrap, list, false);
					check.setTag(field);
					group = check;
					
					for(CustomFieldValue fieldValue: valueList) {
						if(fieldValue.getCustomFieldId().equals(field.getId())) {
							check.add(fieldValue, fieldInfo);
						}
					}
					check.setEditable(true);
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.MENU) {
					Menu menu = (Menu) inflater.inflate(R.layout.l_crmm_attr_menu_wrap, list, false);
					menu.setTag(field);
					group = menu;
					
					for(CustomFieldValue fieldValue: valueList) {
						if(fieldValue.getCustomFieldId().equals(field.getId())) {
							menu.add(fieldValue, fieldInfo);
						}
					}
					menu.setEditable(true);
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.DATE) {
					// A time-segment flag of 0x01 picks the segmented date widget; any other value
					// gets the plain date-time widget.
					if(field.getIsTimeSeg().equals((byte) 0x01)) {
						DateTimeSeg datetime = (DateTimeSeg) inflater.inflate(R.layout.l_crmm_attr_datetimeseg_wrap, list, false);
						datetime.setTag(field);
						datetime.construct(fieldInfo);
						group = datetime;
						datetime.setEditable(true);
					} else {
						DateTime datetime = (DateTime) inflater.inflate(R.layout.l_crmm_attr_datetime_wrap, list, false);
						datetime.setTag(field);
						datetime.construct(fieldInfo);
						group = datetime;
						datetime.setEditable(true);
					}
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.TEXTFIELD) {
					TextField textfield = (TextField) inflater.inflate(R.layout.l_crmm_attr_textfield_wrap, list, false);
					textfield.setTag(field);
					textfield.construct(fieldInfo);
					group = textfield;
					textfield.setEditable(true);
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.TEXTAREA) {
					TextArea textarea = (TextArea) inflater.inflate(R.layout.l_crmm_attr_textarea_wrap, list, false);
					textarea.setTag(field);
					textarea.construct(fieldInfo);
					group = textarea;
					textarea.setEditable(true);
				}
				// A type id with no matching branch leaves group null, so that field is skipped
				// and no widget is added.
				if(group != null) {
					list.addView(group);
				}
			} else {
				if("p_belong_uid_wrap".equals(field.getNameId())) {
					UserAttr attribute = (UserAttr) inflater.inflate(R.layout.l_crmm_attr_user_wrap, list, false);
					attribute.setTag(field);
					attribute.construct(client);
					attribute.setEditable(true);
					list.addView(attribute);
				} else if("p_name_wrap".equals(field.getNameId())) {
					Attribute attribute = (Attribute) inflater.inflate(R.layout.l_crmm_attr_wrap, list, false);
					attribute.setTag(field);
					attribute.construct(client);
					attribute.setEditable(true);
					list.addView(attribute);
				} else if("p_position_wrap".equals(field.getNameId())) {
					Attribute attribute = (Attribute) inflater.inflate(R.layout.l_crmm_attr_wrap, list, false);
					attribute.setTag(field);
					attribute.construct(client);
					attribute.setEditable(true);
					list.addView(attribute);
				} else if("p_client_wrap".equals(field.getNameId())) {
					// The company field comes from getClientView, which makes it read-only here;
					// it is only changed through callback.
					ViewGroup attribute = getClientView(field);
					list.addView(attribute);
					
				} else if("p_address_wrap".equals(field.getNameId())) {
					Address group = (Address) inflater.inflate(R.layout.l_crmm_attr_address_wrap, list, false);
					group.setTag(field);
					list.addView(group);
					
					// Only the first type 2 entry is bound, so a contact keeps a single address
					// widget row.
					for(ClientExtraInfo extInfo: exInfoList) {
						if(extInfo.getType() == 2) {
							group.add(2, extInfo);
							break;
						}
					}
					
					group.setEditable(true);
				} else if("p_phone_wrap".equals(field.getNameId())) {
					Phone phone = (Phone) inflater.inflate(R.layout.l_crmm_attr_phone_wrap, list, false);
					phone.setTag(field);
					// Unlike the address, every type 1 entry is added, so one phone widget shows
					// several numbers; the mail branch below does the same with type 0.
					for(ClientExtraInfo extInfo: exInfoList) {
						if(extInfo.getType() == 1) {
							phone.add(0, extInfo);
						}
					}
					phone.setEditable(true);
					list.addView(phone);
				} else if("p_mail_wrap".equals(field.getNameId())) {
					Mail mail = (Mail) inflater.inflate(R.layout.l_crmm_attr_mail_wrap, list, false);
					mail.setTag(field);
					for(ClientExtraInfo extInfo: exInfoList) {
						if(extInfo.getType() == 0) {
							mail.add(0, extInfo);
						}
					}
					mail.setEditable(true);
					list.addView(mail);
				}
			}
		}
		
		// Calls the host activity's beforeSave, not this fragment's, once all widgets are in the
		// list.
		isave.beforeSave();
	}
	
	public ViewGroup getClientView(CustomField field) {
		ClientAttr attribute = (ClientAttr) inflater.inflate(R.layout.l_crmm_attr_client_wrap, list, false);
		attribute.setTag(field);
		attribute.construct(client);
		// Not editable, so the user changes the company only through the picker result handled in
		// callback.
		attribute.setEditable(false);
		return attribute;
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		
	}
	
	@Override
	public void save() {
		if (!beforeSave()) {
			String error = "";
			// Errors collected by the widgets during validation are joined with no separator; if
			// none were recorded, a generic required-field message is shown.
			if (CrmConstants.errorlst.get() != null && CrmConstants.errorlst.get().size() != 0) {
				for (String err : CrmConstants.errorlst.get()) {
					error += err;
				}
			} else {
				error = getString(R.string.component_not_null);
			}
			Toast t = Toast.makeText(getBaseActivity(), error, Toast.LENGTH_LONG);
			t.show();
		} else {
			// Runs only after validation passes, so the real client and lists are overwritten only
			// with input that passed validation.
			gather();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("type", 0);
			params.put("id", client.getId());
			params.put("belong_uid", client.getBelongUid());
			params.put("name", client.getName());
			params.put("position", client.getPosition());
			params.put("belong_company_name", client.getBelongCompanyName());
			params.put("belong_company_id", client.getBelongCompanyId());
			
			// Joins ids with commas, adding a comma only before the second id and later ones; for
			// example ids 5 and 9 give "5,9", and no ids give an empty string.
			StringBuilder deleteExIdsSb = new StringBuilder();
			for(Long exId: deleteExIds) {
				if(deleteExIdsSb.length() > 0) {
					deleteExIdsSb.append(",");
				}
				deleteExIdsSb.append(exId);
			}
			params.put("deleteExIds", deleteExIdsSb.toString());
			
			// The extra-info and custom value lists are sent as JSON strings built by the shared
			// Gson instance.
			params.put("exInfoList", MobileJsonUtil.getGson().toJson(exInfoList));
			params.put("cusInfoList", MobileJsonUtil.getGson().toJson(cusInfoList));
			
			// The reply comes back to onFetch as UPDATE_CLIENT.
			ContactModel.getInstance().updateClient(params, this);
		}
	}

	@Override
	public boolean beforeSave() {
		// Clears the shared error list first, so only this pass's messages are shown.
		CrmConstants.errorlst.set(new ArrayList<String>());
		// Builds into a throwaway Client so validation never changes the real client; the shared
		// lists are still passed in.
		return ComponentUtil.build(list, new Client(), exInfoList, deleteExIds, customFieldInfoMap, cusInfoList);
	}
	
	/**
	 * The lists are emptied first because build appends to them, and the client is rebuilt from
	 * the current widget values.
	 */
	protected boolean gather() {
		deleteExIds.clear();
		exInfoList.clear();
		cusInfoList.clear();
		return ComponentUtil.build(list, client, exInfoList, deleteExIds, customFieldInfoMap, cusInfoList);
	}
	
	/**
	 * Only direct children of the list are checked, so components nested deeper are not collected.
	 */
	protected void collect() {
		for (int i=0; i<list.getChildCount(); i++) {
			View view = list.getChildAt(i);
			if(view instanceof Component) {
				Component component = (Component)view;
				components.add(component);
			}
		}
	}
	
	/**
	 * Each result is matched to a widget through the uuid extra; a widget whose uuid differs from
	 * it, or a missing extra, leaves that widget unchanged.
	 */
	public void callback(Intent data) {
		
		for (int i=0; i<list.getChildCount(); i++) {
			View view = list.getChildAt(i);
			if(view instanceof IMenu) {
				IMenu imenu = (IMenu) view;
				String uuid = data.getStringExtra("uuid");
				
				if(((IMenu) view).uuid().equals(uuid)) {
					@SuppressWarnings("unchecked")
					List<String> selected = (List<String>) data.getSerializableExtra("selected");
					imenu.select(selected);
				}
				
			} else if(view instanceof ClientAttr) {
				ClientAttr attr = (ClientAttr) view;
				String uuid = data.getStringExtra("uuid");
				if(((ClientAttr) view).uuid().equals(uuid)) {
					@SuppressWarnings("unchecked")
					List<Client> clients = (List<Client>) data.getSerializableExtra("selected");
					// An empty or missing selection leaves the company unchanged; otherwise the
					// first client chosen becomes the owning company, and the widget is rebuilt to
					// show it.
					if(clients != null && clients.size() > 0) {
						Client cli = clients.get(0);
						client.setBelongCompanyId(cli.getId());
						client.setBelongCompanyName(cli.getName());
						
						attr.construct(client);
					}
				}
			}
		}
	}
}
