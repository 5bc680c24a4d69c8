/*
 * A form for creating a new opportunity. init() clears the form state and asks CustomModel for the
 * custom field list; the LOAD_CUSTOM reply in onFetch sorts the fields, builds a blank Opportunity
 * and Client, and calls construct(). getClientView and getStageView build the client and stage
 * widgets for that form. save() checks the input, gathers it into request parameters and calls
 * OppModel.createOpp. The CREATE_OPP reply shows a toast, fires refresh events, opens OppActivity
 * with the new opportunity and closes this process.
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

import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.component.ClientAttr;
import com.zentevio.mobile.crm.component.Stage;
import com.zentevio.mobile.crm.contact.ListCustom;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.OpportunityCustomFieldInfo;
import com.zentevio.mobile.crm.menu.StringIntegerBean;
import com.zentevio.mobile.crm.model.CustomModel;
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

public class OppAddFrag extends OppModFrag implements OnFetchListener {
	/**
	 * The host activity viewed as IOpp; onFetch reads its client to preset the new opportunity.
	 */
	private IOpp iopp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mLayout = (ViewGroup) inflater.inflate(R.layout.l_crmm_contact_detail,
				null);
		mLinearLayout = (LinearLayout) mLayout.findViewById(R.id.list);

		// Both casts need the host activity to implement ISave and IOpp; if it does not, the cast
		// throws ClassCastException here.
		isave = (ISave) getBaseActivity();
		iopp = (IOpp) getBaseActivity();

		// init() runs after the inflater, layout and iopp are set, because the custom-field reply
		// reads them.
		init();

		return mLayout;
	}

	@Override
	protected void init() {
		_this = this;
		// These collections are replaced on every init(), so a recreated view starts from empty
		// state.
		mCustomFieldInfoMap = new HashMap<>();
		components = new HashSet<>();
		mCusInfoList = new ArrayList<>();
		// 加载机会的自定义字段
		CustomModel.getInstance().listCustom(4, this);
	}

	/**
	 * 实现基类方法，加载机会的默认客户
	 */
	@Override
	public ViewGroup getClientView(CustomField field) {
		ClientAttr attribute = (ClientAttr) mInflater.inflate(
				R.layout.l_crmm_attr_client_wrap, mLinearLayout, false);
		attribute.setTag(field);
		// mClient is created in onFetch just before construct(), and this method reads it without
		// a null check.
		attribute.construct(mClient.getId(), mClient.getName());
		// The client is locked only when both id and name are set, which happens only when the
		// host supplied a client. A blank Client, or a host client with a null name, leaves the
		// field editable.
		if (mClient.getId() != null && mClient.getName() != null) {
			attribute.setEditable(false);
		} else {
			attribute.setEditable(true);
		}
		return attribute;
	}

	/**
	 * 实现基类方法，添加机会的默认阶段
	 * 
	 * @param field
	 * @param valueList
	 */
	@Override
	public Stage getStageView(CustomField field, List<CustomFieldValue> valueList) {
		Stage tstage = (Stage) mInflater.inflate(
				R.layout.l_crmm_attr_stage_wrap, mLinearLayout, false);
		tstage.setTag(field);
		OpportunityCustomFieldInfo fieldInfo = mCustomFieldInfoMap.get(field
				.getId());
		CustomFieldValue dvalue = null;

		List<StringIntegerBean> dmenus = new ArrayList<StringIntegerBean>();
		// Only values whose custom field id matches this field are added, in list order, and the
		// first match becomes the default. For example, values for fields 7, 3, 3 on field 3 add
		// both field-3 entries and preselect the first one.
		for (CustomFieldValue fieldValue : valueList) {
			if (fieldValue.getCustomFieldId().equals(field.getId())) {
				tstage.add(fieldValue, fieldInfo);
				if (dvalue == null) {
					dvalue = fieldValue;
				}
			}
		}
		tstage.setEditable(true);
		tstage.setPrice(mOprice);
		if (dvalue != null) {
			StringIntegerBean bean = new StringIntegerBean();
			bean.key = dvalue.getName();
			bean.value = dvalue.getValue();
			dmenus.add(bean);
		}
		// dmenus holds either one bean or none, and it is passed to select even when empty.
		tstage.select(dmenus);
		return tstage;
	}

	/**
	 * 客户信息初始化完毕，开始解析自定义字段
	 */
	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LOAD_CUSTOM) {
			ListCustom listCustom = (ListCustom) obj;

			// Sorts ascending by show order. Collections.sort is stable, so fields with equal
			// orders keep their received order: orders 5, 1, 5 become 1, 5, 5.
			Collections.sort(listCustom.list, new Comparator<CustomField>() {
				@Override
				public int compare(CustomField lhs, CustomField rhs) {
					if (lhs.getShowOrder() > rhs.getShowOrder()) {
						return 1;
					} else if (lhs.getShowOrder() < rhs.getShowOrder()) {
						return -1;
					} else {
						return 0;
					}
				}
			});

			// Each load starts a fresh Opportunity owned by the current user.
			mOpp = new Opportunity();
			mOpp.setBelongUid(CrmModel.getInstance().getUid());
			mClient = new Client();
			if (iopp.getClient() != null) {
				mOpp.setClientId(iopp.getClient().getId());
				mClient.setId(mOpp.getClientId());
				mClient.setName(iopp.getClient().getName());
			}
			// The field and value lists are stored before construct() is called.
			mCustomFieldList = listCustom.list;
			mValueList = listCustom.valueList;
			construct();
		} else if (posttype == PostType.CREATE_OPP) {
			// The toast is shown before any step that can throw, so it appears even if the steps
			// after it fail.
			Toast t = Toast.makeText(getBaseActivity(),
					getString(R.string.SAVED), Toast.LENGTH_LONG);
			t.show();

			ListOppDetail listOppDetail = (ListOppDetail) obj;
			try {
				JSONObject rmsg = new JSONObject();
				rmsg.put("clientId",
						listOppDetail.opportunity.getClientId());

				getBaseActivity().gapiFireGlobalEvt(
						"ET_CLIENT_REFRESH:", rmsg);
				getBaseActivity().gapiFireGlobalEvt(
						"ET_OPPLIST_REFRESH:", rmsg);

				Intent intent = new Intent();
				// If attaching the opportunity fails, the error is logged and the intent is still
				// sent without it.
				try {
					intent.putExtra("opp", listOppDetail.opportunity);
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
				}
				IGcontext.ProcParam p = new IGcontext.ProcParam(OppActivity.class.getName(),
						intent, null, null);
				getBaseActivity().gapiSendMsgToProc(p);
			} catch (Exception e) {
				Log.e(getLogTag(), e.toString());
			}
			// The process is closed whether or not the events and launch above succeeded.
			getBaseActivity().gapiProcClose();
		}
	}

	/**
	 * 保存机会
	 */
	@Override
	public void save() {
		boolean flag = false;
		flag = beforeSave();
		if (!flag) {
			String error = "";
			// With no recorded errors a fixed message is shown. Otherwise the errors are joined
			// with no separator, so ["A","B"] becomes "AB".
			if (CrmConstants.errorlst.get() == null
					|| CrmConstants.errorlst.get().size() == 0) {
				error = "组件不能为空";
			} else {
				List<String> list = CrmConstants.errorlst.get();
				for (String err : list) {
					error += err;
				}
			}
			Toast t = Toast.makeText(getBaseActivity(), error,
					Toast.LENGTH_LONG);
			t.show();
			return;
		}

		// gather() runs only after validation passes. The parameters below read mOpp, mPrice,
		// mStage and mCusInfoList.
		gather();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("belong_uid", mOpp.getBelongUid());
		params.put("name", mOpp.getName());
		params.put("price", mPrice.getPrice());
		params.put("deal_date", mOpp.getDealDate());
		params.put("client_name", mClient.getBelongCompanyName());
		params.put("client_id", mClient.getBelongCompanyId());
		params.put("stage_name", mStage.getStageName());
		params.put("stage_value", mStage.getStageValue());
		params.put("stage_custom_field_id", mStage.getCustomFieldId());
		params.put("stage_field_option_names", mStage.getOptionNames());

		params.put("src", "opportunityList");
		// The custom field entries are sent as one JSON string built with Gson.
		params.put("cusInfoList", MobileJsonUtil.getGson().toJson(mCusInfoList));

		// This fragment is the listener, so a reply of type CREATE_OPP is handled in onFetch.
		OppModel.getInstance().createOpp(params, this);
	}

}
