/*
 * Builds the form for creating a new deal. Creating the view requests the deal custom-field
 * definitions with listCustom(1, this). When they arrive as LOAD_CUSTOM in onFetch, the fields are
 * sorted by show order, a Deal and Client are seeded from the host activity's opportunity and
 * client, and construct() builds the form, calling back into getClientView and getStatusView for
 * those two widgets. save() validates, gathers the inputs and posts them with createDeal. The
 * CREATE_DEAL reply fires refresh events, hands the saved deal to the DealActivity process and
 * closes this one.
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

import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.component.ClientAttr;
import com.zentevio.mobile.crm.component.Status;
import com.zentevio.mobile.crm.contact.ListCustom;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.DealCustomFieldInfo;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DealAddFrag extends DealModFrag implements OnFetchListener
{
    /**
     * Sent as the "src" parameter of every create request from this form.
     */
    private static String SRC = "dealList";

    /**
     * Host activity seen as IDeal; its optional opportunity and client prefill the new deal in
     * onFetch.
     */
    private IDeal ideal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        // The form rows are added into the "list" container found inside this inflated layout.
        layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_contact_detail, null);
        list = (LinearLayout) layout.findViewById(R.id.list);
        // Both casts throw ClassCastException unless the host activity implements ISave and IDeal.
        isave = (ISave) getBaseActivity();
        ideal = (IDeal) getBaseActivity();
        init();
        return layout;
    }

    /**
     * Resets the per-form state before the fetch. customFieldInfoMap starts empty here, so
     * getStatusView builds its field info with DealCustomFieldInfo.valueOf.
     */
    @Override
    protected void init()
    {
        _this = this;
        customFieldInfoMap = new HashMap<Long, DealCustomFieldInfo>();
        components = new HashSet<>();
        cusInfoList = new ArrayList<>();
        // Asynchronous; the field list comes back through onFetch as PostType.LOAD_CUSTOM.
        DealModel.getInstance().listCustom(1, this);
    }

    @Override
    public ViewGroup getClientView(CustomField field)
    {
        ClientAttr attribute = (ClientAttr) inflater.inflate(R.layout.l_crmm_attr_client_wrap, list, false);
        attribute.setTag(field);
        attribute.construct(client.getId(), client.getName());
        // The client is locked only when both id and name are known, as after prefilling from
        // ideal.getClient(); otherwise the user must pick one.
        if (client.getId() != null && client.getName() != null)
        {
            attribute.setEditable(false);
        }
        else
        {
            attribute.setEditable(true);
        }
        return attribute;
    }

    @Override
    public void onFetch(int posttypeOrdinal, Object obj)
    {
        // The ordinal is mapped back to a PostType so one callback can serve both the field load
        // and the create reply.
        PostType posttype = PostType.valueOf(posttypeOrdinal);
        if (posttype == PostType.LOAD_CUSTOM)
        {
            ListCustom listCustom = (ListCustom) obj;
            Collections.sort(listCustom.list, new Comparator<CustomField>()
            {
                @Override
                public int compare(CustomField lhs, CustomField rhs)
                {
                    // Ascending by show order, so orders 3, 1, 2 become 1, 2, 3. Collections.sort
                    // is stable, so equal orders keep their received order.
                    return lhs.getShowOrder() > rhs.getShowOrder() ? 1 : (lhs.getShowOrder() < rhs.getShowOrder() ? -1 : 0);
                }
            });
            // The new deal belongs to the signed-in user.
            deal = new Deal();
            deal.setBelongUid(CrmModel.getInstance().getUid());
            client = new Client();
            // Coming from an opportunity prefills the deal's opportunity id, name and price.
            if(ideal.getOpp() != null)
            {
                deal.setOpportunityId(ideal.getOpp().getId());
                deal.setName(ideal.getOpp().getName());
                deal.setPrice(ideal.getOpp().getPrice());
            }
            if(ideal.getClient() != null)
            {
                // The deal and the client widget share the same client id.
                deal.setClientId(ideal.getClient().getId());
                client.setId(deal.getClientId());
                client.setName(ideal.getClient().getName());
            }
            customFieldList = listCustom.list;
            valueList = listCustom.valueList;

            // Runs last, once deal, client and both field lists are assigned.
            construct();
        }
        else if (posttype == PostType.CREATE_DEAL)
        {
            Toast t = Toast.makeText(getBaseActivity(), getString(R.string.SAVED), Toast.LENGTH_LONG);
            t.show();
            // The reply carries the created deal, whose client and opportunity ids go into the
            // refresh payload.
            ListDealDetail listDealDetail = (ListDealDetail) obj;
            try
            {
                JSONObject rmsg = new JSONObject();
                rmsg.put("clientId", listDealDetail.deal.getClientId());
                rmsg.put("oppId", listDealDetail.deal.getOpportunityId());
                // Client, opportunity and deal-list screens get the same payload, so each can
                // refresh the records tied to the new deal.
                getBaseActivity().gapiFireGlobalEvt("ET_CLIENT_REFRESH:", rmsg);
                getBaseActivity().gapiFireGlobalEvt("ET_OPP_REFRESH:", rmsg);
                getBaseActivity().gapiFireGlobalEvt("ET_DEALLIST_REFRESH:", rmsg);
                Intent intent = new Intent();
                try
                {
                    intent.putExtra("deal", listDealDetail.deal);
                }
                catch (Exception e)
                {
                    Log.e(getLogTag(), e.getMessage());
                }
                // Targets the DealActivity process with the intent that carries the new deal.
                IGcontext.ProcParam p = new IGcontext.ProcParam(DealActivity.class.getName(), intent, null, null);
                getBaseActivity().gapiSendMsgToProc(p);
            }
            catch (Exception e)
            {
                Log.e(getLogTag(), e.toString());
            }
            // Runs even when the event or message step threw, so the form closes after any
            // successful save.
            getBaseActivity().gapiProcClose();
        }
    }

    @Override
    public Status getStatusView(CustomField field, List<CustomFieldValue> valueList)
    {
        Status tstatus = (Status) inflater.inflate(R.layout.l_crmm_attr_status_wrap, list, false);
        tstatus.setTag(field);
        // A cached info entry is preferred; otherwise one is built from the field and its options.
        CustomFieldInfo fieldInfo = customFieldInfoMap.get(field.getId());
        if (fieldInfo == null)
        {
            fieldInfo = DealCustomFieldInfo.valueOf(field, valueList);
        }
        tstatus.setTag(R.string.fieldinfo, fieldInfo);
        String dvalue = null;
        List<String> dmenus = new ArrayList<String>();// 默认值
        // Every option of this field is added to the widget. The first match becomes the default,
        // so options A and B give both entries with A selected.
        for (CustomFieldValue fieldValue : valueList)
        {
            if (fieldValue.getCustomFieldId().equals(field.getId()))
            {
                tstatus.add(fieldValue, fieldInfo);
                if (dvalue == null)
                {
                    dvalue = fieldValue.getName();
                }
            }
        }

        tstatus.setEditable(true);
        if (dvalue != null)
        {
            dmenus.add(dvalue);
        }
        // With no matching options the list is empty and nothing is preselected.
        tstatus.select(dmenus);
        return tstatus;
    }

    @Override
    public void save()
    {
        if (!beforeSave())
        {
            String error = "";
            // A missing or empty error list gives the generic "component not null" message.
            // Otherwise messages are joined with no separator, so "A" and "B" show as "AB".
            if (CrmConstants.errorlst.get() == null || CrmConstants.errorlst.get().size() == 0)
            {
                error = getString(R.string.component_not_null);
            }
            else
            {
                for (String err : CrmConstants.errorlst.get())
                {
                    error += err;
                }
            }
            Toast t = Toast.makeText(getBaseActivity(), error, Toast.LENGTH_LONG);
            t.show();
        }
        else
        {
            // Copies the widget values into deal, client and cusInfoList before they are read
            // below.
            gather();
            // save
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("belong_uid", deal.getBelongUid());
            params.put("name", deal.getName());
            // Price is read from the price widget, not from the deal.
            params.put("price", price.getPrice());
            params.put("sign_date", deal.getSignDate());
            params.put("start_date", deal.getStartDate());
            params.put("end_date", deal.getEndDate());
            // The client name and id sent are the client's belong-company fields.
            params.put("client_name", client.getBelongCompanyName());
            params.put("client_id", client.getBelongCompanyId());
            params.put("src", SRC);
            params.put("has_attachment", 0);
            params.put("opportunity_id", deal.getOpportunityId());
            // The status field id comes from the field info tagged on the widget in getStatusView.
            params.put("status_custom_field_id", ((CustomFieldInfo) status.getTag(R.string.fieldinfo)).getCustomFieldId());
            // Only the first selected status name is sent.
            params.put("status_name", status.getselected().get(0));
            params.put("status_field_option_names", status.getOptionNames());
            // Custom field values are sent as one JSON string built by Gson.
            params.put("cusInfoList", MobileJsonUtil.getGson().toJson(cusInfoList));
            // The outcome returns to onFetch as PostType.CREATE_DEAL.
            DealModel.getInstance().createDeal(params, this);
        }
    }
}
