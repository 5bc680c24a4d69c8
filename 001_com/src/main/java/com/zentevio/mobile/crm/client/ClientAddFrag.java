/*
 * Builds and submits the new-client form. init resets the working collections and asks for the
 * custom field definitions; the LOAD_CUSTOM reply sorts them, creates a blank Client and builds
 * the form through construct(). save validates, gathers the inputs into client and the two info
 * lists and posts them. The CREATE_CLIENT reply announces the new client, opens its detail screen
 * and closes this one.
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

import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ISaveBtn;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.contact.ListClientDetail;
import com.zentevio.mobile.crm.contact.ListCustom;
import com.zentevio.mobile.crm.domain.Client;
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

public class ClientAddFrag extends ClientModFrag implements OnFetchListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;

		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_contact_detail,
				null);

		list = (LinearLayout) layout.findViewById(R.id.list);

		// Both casts require the hosting activity to implement ISave and ISaveBtn, as
		// ClientAddActivity does.
		isave = (ISave) getBaseActivity();
		isaveBtn = (ISaveBtn) getBaseActivity();

		init();

		return layout;
	}

	/*
	 * all init
	 */
	@Override
	protected void init() {

		_this = this;
		// New collections on every init, so nothing from an earlier form carries over; fixExtInfo
		// then works on the empty extra-info list.
		customFieldInfoMap = new HashMap<>();
		exInfoList = new ArrayList<>();
		components = new HashSet<>();
		deleteExIds = new ArrayList<>();
		cusInfoList = new ArrayList<>();
		this.fixExtInfo(exInfoList);

		ClientModel.getInstance().listCustom(2, this);

	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {

		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LOAD_CUSTOM) {

			ListCustom listCustom = (ListCustom) obj;

			// Ascending by show order, e.g. 3, 1, 2 becomes 1, 2, 3; comparing the longs directly
			// avoids the overflow a subtraction could cause, and Collections.sort keeps ties in
			// their received order.
			Collections.sort(listCustom.list, new Comparator<CustomField>() {

				@Override
				public int compare(CustomField lhs, CustomField rhs) {
					long l = lhs.getShowOrder().longValue();
					long r = rhs.getShowOrder().longValue();
					return l > r ? 1 : (l < r ? -1 : 0);

				}

			});
			// The Client starts empty apart from its owner uid, taken from CrmModel.
			client = new Client();
			client.setBelongUid(CrmModel.getInstance().getUid());

			customFieldList = listCustom.list;
			valueList = listCustom.valueList;

			construct();

		} else if (posttype == PostType.CREATE_CLIENT) {

			Toast t = Toast.makeText(getBaseActivity(),
					getString(R.string.SAVED),
					Toast.LENGTH_LONG);
			t.show();

			ListClientDetail listClientDetail = (ListClientDetail) obj;

			try {
				JSONObject rmsg = new JSONObject();
				rmsg.put("clientId", listClientDetail.client.getId());
				// Both global events carry the same message holding only the new id, and
				// afterwards the detail screen is sent the whole client.
				getBaseActivity().gapiFireGlobalEvt(
						"ET_CLIENT_REFRESH:", rmsg);
				getBaseActivity().gapiFireGlobalEvt(
						"ET_CONTACTLIST_REFRESH:", rmsg);

				Intent intent = new Intent();
				try {
					intent.putExtra("client", listClientDetail.client);
				} catch (Exception e) {
					Log.e(getLogTag(), e.getMessage());
				}
				IGcontext.ProcParam p = new IGcontext.ProcParam(
						ClientActivity.class.getName(), intent, null, null);
				getBaseActivity().gapiSendMsgToProc(p);
			} catch (Exception e) {
				Log.e(getLogTag(), e.toString());

			}

			// Outside the try, so this screen closes even when announcing or opening the new
			// client failed.
			getBaseActivity().gapiProcClose();
		}

	}


	@Override
	public void save() {

		
		// Cleared first so that, after beforeSave, the list holds only this attempt's messages.
		CrmConstants.errorlst.set(new ArrayList<String>());
		if (!this.beforeSave()) {
		
			String error = "";
			// With no collected message the component_not_null string is shown; otherwise the
			// messages are joined with no separator, so "A" and "B" give "AB".
			if (CrmConstants.errorlst.get() == null || CrmConstants.errorlst.get().size() == 0) {
				error = getString(R.string.component_not_null);
			}
			else
			{
				for (String err: CrmConstants.errorlst.get()) {
					error = error +err;
				}
			}
			
			// The activity disabled the button on tap, so it has to be enabled here or the user
			// could not try again.
			isaveBtn.enableSaveBtn();
			Toast t = Toast.makeText(getBaseActivity(), error,
					Toast.LENGTH_LONG);
			t.show();
			return;
		}

		// The map below reads client and the two lists, so gather runs first.
		this.gather();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("has_attachment", 0);
		params.put("type", 1);
		params.put("belong_uid", client.getBelongUid());
		params.put("name", client.getName());
		params.put("staff_number", client.getStaffNumber());
		params.put("position", client.getPosition());
		params.put("belong_company_name", client.getBelongCompanyName());
		params.put("belong_company_id", client.getBelongCompanyId());
		params.put("src", "clientList");
		// Both lists are sent as JSON strings made by Gson, not as nested objects.
		params.put("exInfoList", MobileJsonUtil.getGson().toJson(exInfoList));
		params.put("cusInfoList", MobileJsonUtil.getGson().toJson(cusInfoList));
		
		// The reply comes back through onFetch as CREATE_CLIENT.
		ClientModel.getInstance().createClient(params, this);

	}


}
