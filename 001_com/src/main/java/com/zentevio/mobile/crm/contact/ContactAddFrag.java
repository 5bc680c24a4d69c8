/*
 * Builds the form for creating a contact. It loads the custom field definitions, orders them by
 * show order and constructs the form for the host's Client. On save it validates the form, posts
 * the gathered values, and on success announces the new client, opens its detail screen and closes
 * the form. The host activity must implement both ISave and IClient, which ContactAddActivity
 * does. Results come back through onFetch, which tells the load and create responses apart by
 * PostType.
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

import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.component.ClientAttr;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class ContactAddFrag extends ContactModFrag implements OnFetchListener {
	private IClient iclient;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_contact_detail, null);
		list = (LinearLayout) layout.findViewById(R.id.list);
		// Both casts throw if the host activity lacks ISave or IClient.
		isave = (ISave) getBaseActivity();
		iclient=(IClient) getBaseActivity();
		init();
		return layout;
	}

	@Override
	protected void init() {
		// Resets all working collections, so a new view never inherits entries from a previous
		// one, then adds the fixed extra-info entries before the custom fields are requested.
		_this = this;
		customFieldInfoMap = new HashMap<>();
		exInfoList = new ArrayList<>();
		components = new HashSet<>();
		deleteExIds = new ArrayList<>();
		cusInfoList = new ArrayList<>();
		fixExtInfo(exInfoList);
		// Asynchronous: the answer arrives in onFetch as LOAD_CUSTOM, and the form is only
		// constructed then.
		ContactModel.getInstance().listCustom(0, this);

	}
	@Override
	public ViewGroup getClientView(CustomField field) {
		// Builds the client attribute row in editable form, tagged with its field definition so
		// the row can be matched back to it.
		ClientAttr attribute = (ClientAttr) inflater.inflate(R.layout.l_crmm_attr_client_wrap, list, false);
		attribute.setTag(field);
		attribute.construct(client);
		attribute.setEditable(true);
		return attribute;
	}
	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LOAD_CUSTOM) {
			ListCustom listCustom = (ListCustom) obj;
			// Sorts ascending by show order. A field with a null show order makes compareTo throw.
			Collections.sort(listCustom.list, new Comparator<CustomField>() {
				@Override
				public int compare(CustomField lhs, CustomField rhs) {
					return lhs.getShowOrder().compareTo(rhs.getShowOrder());
				}
			});
			// The client is taken from the host only now, and its owner is set to the current
			// user, so a Client passed in with another owner is overwritten.
			client=iclient.getClient();
			client.setBelongUid(CrmModel.getInstance().getUid());
			customFieldList = listCustom.list;
			valueList = listCustom.valueList;
			// client, customFieldList and valueList are all assigned before construct() is called.
			construct();

		} else if (posttype == PostType.CREATE_CLIENT) {
			Toast t = Toast.makeText(getBaseActivity(), getString(R.string.SAVED), Toast.LENGTH_LONG);
			t.show();
			ListClientDetail listClientDetail = (ListClientDetail) obj;
			// Both refresh events carry the new client's id so that open list and client screens
			// reload. A failure in the outer block is only logged.
			try {
				JSONObject rmsg = new JSONObject();
				rmsg.put("clientId", listClientDetail.client.getId());
				getBaseActivity().gapiFireGlobalEvt("ET_CLIENT_REFRESH:", rmsg);
				getBaseActivity().gapiFireGlobalEvt("ET_CONTACTLIST_REFRESH:", rmsg);
				Intent intent = new Intent();
				// If attaching the client fails, it is logged and the detail screen is still
				// opened without it.
				try {
					intent.putExtra("client", listClientDetail.client);
				} catch (Exception e) {
					Log.e(getLogTag(), e.getMessage());
				}
				IGcontext.ProcParam p = new IGcontext.ProcParam(ContactActivity.class.getName(), intent, null, null);
				getBaseActivity().gapiSendMsgToProc(p);
			} catch (Exception e) {
			  Log.e(getLogTag(),e.toString());
			}
			// Outside the try, so the form closes even if the events or the navigation failed.
			getBaseActivity().gapiProcClose();
		}
	}
	@Override
	public void save() {
		if (!beforeSave()) {
			String error = "";
			// With no collected errors, a generic not-null message is shown. Otherwise the
			// messages are joined with no separator, e.g. ["A", "B"] shows "AB".
			if (CrmConstants.errorlst.get() == null || CrmConstants.errorlst.get().size() == 0) {
				error = getString(R.string.component_not_null);
			} else {
				for (String err : CrmConstants.errorlst.get()) {
					error = error + err;
				}
			}
			Toast t = Toast.makeText(getBaseActivity(), error, Toast.LENGTH_LONG);
			t.show();
		} else {
				// gather runs only after validation passes, and fills exInfoList and cusInfoList
				// before they are serialized below.
				gather();
			Map<String, Object> params = new HashMap<String, Object>();
			// has_attachment, type and src are fixed. The two lists are sent as JSON strings made
			// by Gson, not as nested maps.
			params.put("has_attachment", 0);
			params.put("type", 0);
			params.put("belong_uid", client.getBelongUid());
			params.put("name",client.getName());
			params.put("position", client.getPosition());
			params.put("belong_company_name", client.getBelongCompanyName());
			params.put("belong_company_id", client.getBelongCompanyId());
			params.put("src", "clientList");
			params.put("exInfoList", MobileJsonUtil.getGson().toJson(exInfoList));
			params.put("cusInfoList", MobileJsonUtil.getGson().toJson(cusInfoList));
			// The reply arrives in onFetch as CREATE_CLIENT.
			ContactModel.getInstance().createClient(params, this);
		}
	}
}
