/*
 * Shows one deal's details as a list of field views, all read-only except the sales-status view.
 * onCreateView wires up the layout and calls refresh, which asks DealModel for the detail of the
 * deal the host activity reports. The result arrives in onFetch, which sorts the fields, builds
 * lookup maps by id and calls construct to add one view per field. The edit button opens
 * DealModActivity with the deal. callback applies a menu selection returned from a picker and, for
 * the status view, sends the new status to DealModel. That call's reply comes back through onFetch
 * as UPDATE_DEAL_STATUS.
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
import com.zentevio.mobile.crm.component.Status;
import com.zentevio.mobile.crm.component.TextArea;
import com.zentevio.mobile.crm.component.TextField;
import com.zentevio.mobile.crm.component.UserAttr;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientCustomFieldInfo;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.DealCustomFieldInfo;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealFrag extends BaseFragment implements OnFetchListener,View.OnClickListener,IRefresh {
    protected List<CustomField> customFieldList;
    protected List<ClientExtraInfo> exList;
    protected List<DealCustomFieldInfo> customList;
    protected List<CustomFieldValue> valueList;
    private ViewGroup layout;
    private LayoutInflater inflater;
    private LinearLayout list;
    protected Deal deal;
    protected Client client;
    /**
     * Keyed by CustomField id. customFieldInfoMap holds the stored value info for each custom
     * field and is filled by onFetch and construct.
     */
    protected Map<Long, CustomField> customFieldMap;
    protected Map<Long,DealCustomFieldInfo> customFieldInfoMap;
    protected Map<Long,ClientCustomFieldInfo> customValueMap;
    private IDeal ideal;
    private View edit;
    private IModeType imodetype;
    /**
     * Holds this fragment so it can be passed as the fetch listener to changeDealStatus inside
     * callback.
     */
    private DealFrag listener;
    /**
     * Set by construct only when a field has nameId "deal_status_wrap". callback compares view ids
     * against it to find the status view.
     */
    private Status mstatus;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listener = this;
        this.inflater = inflater;
        // Inflated without a parent and returned from onCreateView; the fragment machinery
        // attaches it.
        layout=(ViewGroup) inflater.inflate(R.layout.l_crmm_client_detail, null);
        list = (LinearLayout)layout.findViewById(R.id.list);
        customFieldInfoMap = new HashMap<Long,DealCustomFieldInfo>();
        exList=new ArrayList<ClientExtraInfo>();
        customFieldMap = new HashMap<Long,CustomField>();
        // Both casts throw ClassCastException unless the host activity implements IDeal and
        // IModeType.
        ideal = (IDeal)getBaseActivity();
        imodetype = (IModeType)getBaseActivity();
        edit = layout.findViewById(R.id.edit);
        edit.setOnClickListener(this);
        // Runs last because refresh clears list and needs ideal, so both must already be assigned.
        refresh();
        return layout;
    }
    @Override
    public void refresh(){
        // Fresh maps and an emptied list keep a reload from mixing old entries or appending a
        // second copy of every field view. The fetch is asynchronous, and its result reaches
        // onFetch with this fragment as the listener.
        customFieldInfoMap = new HashMap<Long,DealCustomFieldInfo>();
        exList=new ArrayList<ClientExtraInfo>();
        customFieldMap = new HashMap<Long,CustomField>();
        list.removeAllViews();
        DealModel.getInstance().listDealDetail(this.ideal.getDeal().getId(),this);
    }
    @Override
    public void onFetch(int posttypeOrdinal, Object obj) {
        // The callback carries the PostType as an ordinal, so it is mapped back to the enum before
        // branching.
        PostType posttype = PostType.valueOf(posttypeOrdinal);
        if(posttype == PostType.LOAD_DEAL){
            final ListDealDetail listDealDetail = (ListDealDetail)obj;
            // A null deal in the result means the deal no longer exists. The user sees a message
            // and the screen is closed instead of being built.
            if(listDealDetail.deal==null){
                Toast.makeText(getBaseActivity(),getString(R.string.deal_isnot_exist), Toast.LENGTH_LONG).show();
                getBaseActivity().gapiProcClose();
            }else{
                // Edit rights are checked against the deal's client, not the deal itself.
                boolean editable = ClientModel.getInstance().checkEditClientAuth(listDealDetail.client);
                if(editable)
                    edit.setVisibility(View.VISIBLE);
                else
                    edit.setVisibility(View.GONE);
                // Sorts ascending by show order. Equal orders return 0, and Collections.sort is
                // stable, so ties keep the server's order; show orders 5, 2, 5 become 2, 5, 5 with
                // the two 5s unchanged in order.
                Collections.sort(listDealDetail.customFieldList, new Comparator<CustomField>() {
                    @Override
                    public int compare(CustomField lhs, CustomField rhs) {
                        if(lhs.getShowOrder()>rhs.getShowOrder())
                            return 1;
                        if(lhs.getShowOrder()<rhs.getShowOrder())
                            return -1;
                        return 0;
                    }
                });
                this.deal = listDealDetail.deal;
                this.exList = listDealDetail.exList;
                this.customFieldList = listDealDetail.customFieldList;
                this.customList = listDealDetail.customList;
                this.valueList = listDealDetail.valueList;
                this.client = listDealDetail.client;
                // If several info entries share a custom field id, the last one wins.
                for(DealCustomFieldInfo info:customList){
                    customFieldInfoMap.put(info.getCustomFieldId(),info);
                }
                for(CustomField field : customFieldList){
                    customFieldMap.put(field.getId(), field);
                }
                // Must run after both maps are filled, because construct reads customFieldInfoMap.
                construct();
            }
        }else if(posttype == PostType.UPDATE_DEAL_STATUS){
            Toast.makeText(getBaseActivity(), getString(R.string.SAVED), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Fields with a null nameId are custom fields and are drawn by their type. Fields with a
     * nameId are built-in deal attributes matched by exact string. An unmatched nameId or an
     * unlisted type adds no view. Views are added in the sorted show order.
     */
    private void construct(){
        for(CustomField field:customFieldList){
            if(field.getNameId()==null){
                View view = null;
                DealCustomFieldInfo info = customFieldInfoMap.get(field.getId());
                Log.e(getLogTag(),"field info is null");
                // A custom field with no stored info gets one built from its definition and
                // valueList. That info is stamped with the deal id and cached, so getStatusView
                // later finds it.
                if(info==null){
                	info = DealCustomFieldInfo.valueOf(field,valueList);
                    info.setDealId(deal.getId());
                    customFieldInfoMap.put(field.getId(), info);
                }
                // Choice types (radio, checkbox, menu) receive every option value whose
                // customFieldId equals the field id, each paired with the field's info.
                if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.RADIO){
                    Radio radio = (Radio)inflater.inflate(R.layout.l_crmm_attr_radio_wrap,list,false);
                    radio.setTag(field);
                    view = radio;
                    for(CustomFieldValue value:valueList)
                        if(value.getCustomFieldId().equals(field.getId()))
                            radio.add(value,info);
                    radio.setEditable(false);
                }else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.CHECKBOX){
                    Check check = (Check)inflater.inflate(R.layout.l_crmm_attr_checkbox_wrap,list,false);
                    check.setTag(field);
                    view = check;
                    for(CustomFieldValue value:valueList)
                        if(value.getCustomFieldId().equals(field.getId()))
                         check.add(value,info);
                    check.setEditable(false);
                }else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.MENU){
                    Menu menu = (Menu) inflater.inflate(R.layout.l_crmm_attr_menu_wrap,list,false);
                    menu.setTag(field);
                    view = menu;
                    for(CustomFieldValue value:valueList)
                        if(value.getCustomFieldId().equals(field.getId()))
                            menu.add(value,info);
                    menu.setEditable(false);
                }else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.DATE){
                    // Only a stored value equal to Byte 1 selects the segmented DateTimeSeg view;
                    // any other value gets a plain DateTime.
                    if(field.getIsTimeSeg().equals(new Byte((byte)1))){
                        DateTimeSeg datetime = (DateTimeSeg) inflater.inflate(R.layout.l_crmm_attr_datetimeseg_wrap,list,false);
                        datetime.setTag(field);
                        datetime.construct(info);
                        view = datetime;
                        datetime.setEditable(false);
                    }else{
                        DateTime datetime = (DateTime) inflater.inflate(R.layout.l_crmm_attr_datetime_wrap,list,false);
                        datetime.setTag(field);
                        datetime.construct(info);
                        view = datetime;
                        datetime.setEditable(false);
                    }
                }else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.TEXTFIELD){
                    TextField text = (TextField)inflater.inflate(R.layout.l_crmm_attr_textfield_wrap,list,false);
                    text.setTag(field);
                    text.construct(info);
                    view = text;
                    text.setEditable(false);
                }else if(FieldType.valueOf(field.getCustomFieldTypeId().intValue()) == FieldType.TEXTAREA){
                    TextArea textarea = (TextArea)inflater.inflate(R.layout.l_crmm_attr_textarea_wrap,list,false);
                    textarea.setTag(field);
                    textarea.construct(info);
                    view = textarea;
                    textarea.setEditable(false);
                }
                // view stays null for types not handled above, so those fields are skipped.
                if(view!=null)
                    list.addView(view);
            }else{
                if("d_belong_uid_wrap".equals(field.getNameId())){
                    UserAttr attr = (UserAttr)inflater.inflate(R.layout.l_crmm_attr_user_wrap,list,false);
                    attr.setTag(field);
                    attr.construct(deal);
                    attr.setEditable(false);
                    list.addView(attr);
                }else if("d_client_wrap".equals(field.getNameId())){
                    ClientAttr attr = (ClientAttr)inflater.inflate(R.layout.l_crmm_attr_client_wrap,list,false);
                    attr.setTag(field);
                    // Uses the client fetched alongside the deal, so a "d_client_wrap" field needs
                    // listDealDetail.client to be non-null. This view alone is made clickable.
                    attr.construct(this.client.getId(),client.getName());
                    attr.setEditable(false);
                    attr.setClientClickable(true);
                    list.addView(attr);
                }else if("d_name_wrap".equals(field.getNameId())){
                    Attribute attr = (Attribute)inflater.inflate(R.layout.l_crmm_attr_wrap,list,false);
                    attr.setTag(field);
                    attr.construct(deal);
                    attr.setEditable(false);
                    list.addView(attr);
                }else if("d_price_wrap".equals(field.getNameId())){
                    Price price = (Price)inflater.inflate(R.layout.l_crmm_attr_price_wrap,list,false);
                    price.setTag(field);
                    price.construct(deal);
                    price.setEditable(false);
                    list.addView(price);
                }else if("deal_status_wrap".equals(field.getNameId())){
                    // The status view is remembered so callback can tell it apart from other menu
                    // views.
                    Status status =  getStatusView(field,valueList);
                    list.addView(status);
                    mstatus = status;
                }else if("d_sign_date_wrap".equals(field.getNameId())){
                    DateTime signdate = (DateTime)inflater.inflate(R.layout.l_crmm_attr_datetime_wrap,list,false);
                    signdate.setTag(field);
                    // Date-only format for sign, start and end dates, unlike the custom DATE
                    // fields, which keep the component's own format.
                    signdate.setTimeFormat("yyyy-MM-dd");
                    signdate.construct(deal.getSignDate());
                    signdate.setEditable(false);
                    list.addView(signdate);
                }else if("d_start_date_wrap".equals(field.getNameId())){
                    DateTime startdate = (DateTime)inflater.inflate(R.layout.l_crmm_attr_datetime_wrap,list,false);
                    startdate.setTimeFormat("yyyy-MM-dd");
                    startdate.setTag(field);
                    startdate.construct(deal.getStartDate());
                    startdate.setEditable(false);
                    list.addView(startdate);
                }else if("d_end_date_wrap".equals(field.getNameId())){
                    DateTime enddate = (DateTime)inflater.inflate(R.layout.l_crmm_attr_datetime_wrap,list,false);
                    enddate.setTimeFormat("yyyy-MM-dd");
                    enddate.setTag(field);
                    enddate.construct(deal.getEndDate());
                    enddate.setEditable(false);
                    list.addView(enddate);
                }
            }
        }

    }
    /**
     * Looks up the field's info. If none is found, it builds a default from valueList, then
     * replaces it with the last customList entry whose customFieldId matches, if any. The info is
     * stored under the tag key R.string.fieldinfo, because callback reads it back to send the
     * status change. Unlike every other view built here, it is editable, so the stage can be
     * changed from the detail screen.
     */
    public Status getStatusView(CustomField field,List<CustomFieldValue> valueList){
         Status tstatus = (Status)inflater.inflate(R.layout.l_crmm_attr_status_wrap,list,false);
         tstatus.setTag(field);
         CustomFieldInfo info = customFieldInfoMap.get(field.getId());
         if(info==null){
             info = DealCustomFieldInfo.valueOf(field, valueList);
             for(CustomFieldInfo info0:this.customList)
            	 if(info0.getCustomFieldId().equals(field.getId()))
                     info = info0;
         }
         tstatus.setTag(R.string.fieldinfo, info);
         for(CustomFieldValue value:valueList)
             if(value.getCustomFieldId().equals(field.getId()))
                 tstatus.add(value,info);
         tstatus.setEditable(true);
         return tstatus;
     }

    @Override
    public void ohterErr(int httpCode, Exception e) {
        // Shows the exception's string form, or "null" when e is null.
        Toast.makeText(getBaseActivity(), String.valueOf(e), Toast.LENGTH_LONG).show();
    }

    @Override
    public void statusCodeErr(ZentevioRestapiRes ret) {
        // Only business-level errors are acted on. A failed LOAD_DEAL closes the screen; every
        // other post type is ignored silently.
        if (ret.getException() instanceof BusinessLevelException) {
            BusinessLevelException bex = (BusinessLevelException)ret.getException();
            switch (bex.getPosttype()){
            case LOAD_DEAL:
                getBaseActivity().gapiProcClose();
                break;
            default:
                break;
            }
        }
    }
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.edit)
		{
			// DealModActivity reads "deal" back with getSerializableExtra, so Deal must be
			// serializable. No "client" extra is sent.
			Intent data=new Intent();
			data.putExtra("deal",deal);
			data.putExtra("mode", ModeType.MODITY);
			IGcontext.ProcParam p=new IGcontext.ProcParam(DealModActivity.class.getName(), data, null, null);
			// The DEAL_MOD ordinal is used as the request code so the returning result can be told
			// apart.
			p.requestCode=MenuType.DEAL_MOD.ordinal();
			getBaseActivity().gapiSendMsgToProc(p);
		}
	}
	/**
	 * Scans the list for the IMenu view whose uuid matches the "uuid" extra and applies the
	 * "selected" list to it. If that view has the same id as the status view, the first selected
	 * option is sent to changeDealStatus with the info's ids, the deal id and the option names.
	 * This requires mstatus to be set and selected to be non-empty. The reply arrives in onFetch
	 * as UPDATE_DEAL_STATUS and shows the saved message.
	 */
	public void callback(Intent data) {
		for(int i=0;i<list.getChildCount();i++){
    		View view = list.getChildAt(i);
    		if(view instanceof IMenu){
    			IMenu<String> imenu = (IMenu)view;
    			String uuid = data.getStringExtra("uuid");
    			if(imenu.uuid().equals(uuid)){
    				 List<String> selected = (List)data.getSerializableExtra("selected");
    				 imenu.select(selected);
    				 if(mstatus.getId()==view.getId()){  //判断是否是销售阶段
    					 CustomFieldInfo info = (CustomFieldInfo)mstatus.getTag(R.string.fieldinfo);
    					 String select = selected.get(0);
    					 DealModel.getInstance().changeDealStatus(info.getId(), info.getCustomFieldId(), deal.getId(), select,info.getFieldOptionNames(),listener);
    				 }
    			}
    		}
    	}		
	}
}
