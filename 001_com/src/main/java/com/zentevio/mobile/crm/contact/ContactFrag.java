/*
 * Shows a contact's details read-only. refresh() asks ContactModel for the client's detail, and
 * onFetch() receives the LOAD_CLIENT result. It stores the client, extra infos, custom fields and
 * option values, indexes them into two maps and calls construct() to build one row view per field
 * in the list. Fields are laid out in ascending showOrder: custom fields are chosen by their field
 * type and built-in ones by their name id. The edit button, shown only when ClientModel allows
 * editing this client, passes the loaded data to ContactModActivity, and callback() routes a menu
 * selection result back to the matching row.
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
import com.zentevio.mobile.crm.FieldType;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.IRefresh;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientModel;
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

public class ContactFrag extends BaseFragment implements OnFetchListener ,View.OnClickListener, IRefresh {
	private View edit;
	
	private LayoutInflater inflater;
	private ViewGroup layout;
	private LinearLayout list;
	
	protected Client client;
	protected List<ClientExtraInfo> exInfoList; //各种详细信息
	protected List<CustomField> customFieldList; //自定义字段
	protected List<CustomFieldValue> valueList;
	/**
	 * Keyed by custom field id; filled from the server's per-client entries and topped up by
	 * construct() with entries built from the field definition when none came back.
	 */
	protected Map<Long,ClientCustomFieldInfo> customFieldInfoMap;
	/**
	 * Keyed by field id and rebuilt on each LOAD_CLIENT result.
	 */
	protected Map<Long, CustomField> customFieldMap; //CustomField
	
	private ContactFrag _this;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		_this = this;
		this.inflater = inflater;
		
		// Inflated without a parent; the returned view becomes the fragment's root.
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_contact_detail, null);
		list = (LinearLayout) layout.findViewById(R.id.list);
		
		// Only these three collections are created here; customFieldList and valueList stay null
		// until the first LOAD_CLIENT result arrives.
		customFieldInfoMap = new HashMap<Long, ClientCustomFieldInfo>();
		exInfoList = new ArrayList<ClientExtraInfo>();
		customFieldMap = new HashMap<Long, CustomField>();
		
		// The host activity must implement both IClient and IModeType, otherwise these casts throw
		// ClassCastException.
		iclient = (IClient) getBaseActivity();
		imodetype = (IModeType) getBaseActivity();

		edit = layout.findViewById(R.id.edit);
		edit.setOnClickListener(this);

		// Starts the first load; the rows appear only after onFetch() gets the result.
		refresh();
		
		return layout;
	}
	
	/**
	 * Clears the maps and the rows so a reload keeps no entries or views from the previous result;
	 * the list stays empty until onFetch() calls construct() again.
	 */
	@Override
	public void refresh() {
		customFieldInfoMap.clear();
		exInfoList.clear();
		customFieldMap.clear();
		
		// The client id comes from the host activity, so iclient must be set before the first
		// call.
		ContactModel.getInstance().listClientDetail(iclient.getClient().getId(),this);
		
		list.removeAllViews();
	}
	
	private IClient iclient;
	private IModeType imodetype;
	
	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		// Only LOAD_CLIENT results are handled; any other post type is ignored.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if(posttype == PostType.LOAD_CLIENT){
			ListClientDetail listClientDetail = (ListClientDetail) obj;
			
			// A missing client closes this screen after a toast, leaving the current views
			// untouched.
			if(listClientDetail.client == null){
				Toast.makeText(getBaseActivity(), getString(R.string.contact_isnot_exist), Toast.LENGTH_LONG).show();
				getBaseActivity().gapiProcClose();
				return;
			}
			
			boolean editable = ClientModel.getInstance().checkEditClientAuth(listClientDetail.client);
			// Editability is checked against the freshly loaded client, so the button's state
			// follows each reload.
			if(editable){
				edit.setVisibility(View.VISIBLE);
			} else {
				edit.setVisibility(View.GONE);
			}
			
			//Sort CustomField List
			Collections.sort(listClientDetail.customFieldList, new Comparator<CustomField>(){
				@Override
				public int compare(CustomField lhs,CustomField rhs) {
					// Orders ascending by showOrder using comparisons rather than subtraction, so
					// large long values cannot overflow; e.g. orders 3, 1, 2 become 1, 2, 3, and
					// ties keep their relative order because Collections.sort is stable.
					long l = lhs.getShowOrder().longValue();
					long r = rhs.getShowOrder().longValue();
					return l > r ? 1 : (l < r ? -1 : 0);
				}
			});
			
			// The sort above reorders listClientDetail.customFieldList in place, so
			// customFieldList receives the sorted list.
			client = listClientDetail.client;
			exInfoList = listClientDetail.exInfoList;
			customFieldList = listClientDetail.customFieldList;
			valueList = listClientDetail.valueList;
			
			// If two entries share a custom field id, the later one wins.
			for(ClientCustomFieldInfo fieldInfo : listClientDetail.customList){
				customFieldInfoMap.put(fieldInfo.getCustomFieldId(), fieldInfo);
			}
			
			for(CustomField field : customFieldList){
				customFieldMap.put(field.getId(), field);
			}
			// Called once per result; refresh() has already emptied the list, so rows are not
			// duplicated.
			this.construct();
		}
	}
	
	/**
	 * Walks customFieldList in show order and adds one read-only row per recognised field to list.
	 * Custom fields go into vw and are added at the end of the loop, while built-in fields add
	 * their own view directly and leave vw null, so each row is added once. A field with an
	 * unknown type or name id gets no row.
	 */
	private void construct(){
		for(CustomField field : customFieldList) {
			ViewGroup vw = null;
			// A null name id marks a user-defined field; a non-null one names a built-in contact
			// attribute.
			if(field.getNameId() == null){
				ClientCustomFieldInfo fieldInfo = customFieldInfoMap.get(field.getId());
				Log.e(getLogTag(), "field info is null");
				// No stored value came back for this field, so one is built from the field and the
				// option values and cached for later lookups.
				if(fieldInfo == null){
					fieldInfo = ClientCustomFieldInfo.valueOf(field, valueList);
					fieldInfo.setClientId(this.client.getId());
					customFieldInfoMap.put(field.getId(), fieldInfo);
				}
				
				if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.RADIO){
					// Inflated against list with attachToRoot false so it gets list's layout
					// params but is added only once, below.
					Radio radio = (Radio) inflater.inflate(R.layout.l_crmm_attr_radio_wrap, list, false);
					radio.setTag(field);
					vw = radio;
					
					// Only options whose customFieldId matches this field are offered; the
					// checkbox and menu branches filter the same way.
					for(CustomFieldValue cfv : valueList){
						if(cfv.getCustomFieldId().equals(field.getId())){
							radio.add(cfv,fieldInfo);
						}
					}
					radio.setEditable(false);
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.CHECKBOX){
					Check cbox = (Check) inflater.inflate(R.layout.l_crmm_attr_checkbox_wrap, list, false);
					cbox.setTag(field);
					vw = cbox;

					for(CustomFieldValue cfv : valueList){
						if(cfv.getCustomFieldId().equals(field.getId())){
							cbox.add(cfv, fieldInfo);
						}
					}
					cbox.setEditable(false);
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.MENU){
					Menu menu = (Menu) inflater.inflate(R.layout.l_crmm_attr_menu_wrap, list, false);
					menu.setTag(field);
					vw = menu;
					
					for(CustomFieldValue cfv : valueList){
						if(cfv.getCustomFieldId().equals(field.getId())){
							menu.add(cfv, fieldInfo);
						}
					}
					menu.setEditable(false);
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.DATE){
					// An isTimeSeg of 1 selects the date range widget; any other value gets a
					// single date-time.
					if(field.getIsTimeSeg().equals(new Byte((byte)1))){
						DateTimeSeg dts = (DateTimeSeg) inflater.inflate(R.layout.l_crmm_attr_datetimeseg_wrap, list, false);
						dts.setTag(field); vw = dts;
						dts.construct(fieldInfo);
						dts.setEditable(false);
					} else {
						DateTime dt = (DateTime) inflater.inflate(R.layout.l_crmm_attr_datetime_wrap,list, false);
						dt.setTag(field); vw = dt;
						dt.construct(fieldInfo);
						dt.setEditable(false);
					}
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.TEXTFIELD){
					TextField tf = (TextField) inflater.inflate(R.layout.l_crmm_attr_textfield_wrap, list, false);
					tf.setTag(field);
					vw = tf;
					tf.construct(fieldInfo);
					tf.setEditable(false);
				} else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.TEXTAREA){
					TextArea ta = (TextArea) inflater.inflate(R.layout.l_crmm_attr_textarea_wrap, list, false);
					ta.setTag(field);
					vw = ta;
					ta.construct(fieldInfo);
					ta.setEditable(false);
				}
			} else {
				// Built-in rows are filled from the client object itself rather than from a
				// ClientCustomFieldInfo.
				if("p_belong_uid_wrap".equals(field.getNameId())){
					UserAttr ua = (UserAttr) inflater.inflate(R.layout.l_crmm_attr_user_wrap, list, false);
					ua.setTag(field);
					ua.construct(this.client);
					ua.setEditable(false);
					list.addView(ua);
				} else if("p_name_wrap".equals(field.getNameId())){
					Attribute attr = (Attribute) inflater.inflate(R.layout.l_crmm_attr_wrap, list, false);
					attr.setTag(field);
					attr.construct(this.client);
					attr.setEditable(false);
					list.addView(attr);
				} else if("p_position_wrap".equals(field.getNameId())){
					Attribute attr = (Attribute) inflater.inflate(R.layout.l_crmm_attr_wrap, list, false);
					attr.setTag(field);
					attr.construct(this.client);
					attr.setEditable(false);
					list.addView(attr);
				} else if("p_client_wrap".equals(field.getNameId())){
					ClientAttr attr = (ClientAttr) inflater.inflate(R.layout.l_crmm_attr_client_wrap, list, false);
					attr.setTag(field);
					attr.construct(this.client);
					attr.setEditable(false);
					attr.setClientClickable(true);
					list.addView(attr);
				} else if("p_address_wrap".equals(field.getNameId())){
					Address address = (Address) inflater.inflate(R.layout.l_crmm_attr_address_wrap, list, false);
					address.setTag(field);
					// Only the first extra info of type 2 is shown.
					for(ClientExtraInfo ei : exInfoList){
						if(ei.getType().intValue() == 2){
							address.add(2, ei);
							break;//暂时只能处理一个address
						}
					}
					address.setEditable(false);
					list.addView(address);
				} else if("p_phone_wrap".equals(field.getNameId())){
					Phone phone = (Phone) inflater.inflate(R.layout.l_crmm_attr_phone_wrap, list, false);
					// Every extra info of type 1 is added to the phone row, and every one of type
					// 0 to the mail row below.
					for(ClientExtraInfo ei : exInfoList){
						if(ei.getType().intValue() == 1){
							phone.add(0, ei);
						}
					}
					phone.setEditable(false);
					list.addView(phone);
				} else if("p_mail_wrap".equals(field.getNameId())){
					Mail mail = (Mail) inflater.inflate(R.layout.l_crmm_attr_mail_wrap, list, false);
					for(ClientExtraInfo ei : exInfoList){
						if(ei.getType().intValue() == 0){
							mail.add(0, ei);
						}
					}
					mail.setEditable(false);
					list.addView(mail);
				}
			}
			
			// Only the custom-field branches set vw.
			if(vw != null){
				list.addView(vw);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Packs the loaded data into the intent and opens ContactModActivity in modify mode; the
		// lists are cast to Serializable, so their runtime types must implement it.
		if(v.getId() == R.id.edit){
			Intent data = new Intent();
			data.putExtra("client", client);
			data.putExtra("customFieldList",(Serializable) customFieldList);
			data.putExtra("exInfoList",(Serializable) exInfoList);
			data.putExtra("valueList",(Serializable) valueList);
			data.putExtra("mode", ModeType.MODITY);

			IGcontext.ProcParam p = new IGcontext.ProcParam(ContactModActivity.class.getName(), data, null, null);
			p.requestCode = MenuType.CONTACT_ADD.ordinal();
			getBaseActivity().gapiSendMsgToProc(p);
		}
	}
	
	/**
	 * Both error callbacks do nothing, so after a failed load the list stays empty from refresh()
	 * and no message is shown.
	 */
	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {	}
	
	@Override
	public void ohterErr(int httpCode,Exception exception){	}

	/**
	 * Hands a menu selection result to each row that implements IMenu and whose uuid() equals the
	 * intent's "uuid" extra; several matching rows would each receive it.
	 */
	public void callback(final Intent data){
		for(int i = 0; i < list.getChildCount(); i++){
			View vw = list.getChildAt(i);
			if(vw instanceof IMenu){
				IMenu imenu = (IMenu) vw;
				String m_uuid = data.getStringExtra("uuid");
				if(imenu.uuid().equals(m_uuid)){
					// The "selected" extra is read as a list of strings and passed unchanged to
					// select().
					@SuppressWarnings("unchecked")
					List<String> selected = (List<String>) data.getSerializableExtra("selected");
					imenu.select(selected);
				}
			}
		}
	}
}
