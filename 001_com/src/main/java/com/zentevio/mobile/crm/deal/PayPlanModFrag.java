/*
 * Edits or creates one deal payment plan. In MODITY mode init loads the payment from DealModel and
 * construct runs when onFetch receives it, while any other mode builds at once from the activity's
 * payment. construct fills the five widgets, keeps their values in fieldInfoMap and asks the
 * activity to re-check its save button. save validates into a throwaway payment, copies the widget
 * values into payment through gather, and sends a create or update. An UPDATE_DEAL_PAYMENT reply
 * fires refresh events and then calls gapiProcClose.
 */
package com.zentevio.mobile.crm.deal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.FieldType;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.component.ClientAttr;
import com.zentevio.mobile.crm.component.ComponentUtil;
import com.zentevio.mobile.crm.component.DateTime;
import com.zentevio.mobile.crm.component.Menu;
import com.zentevio.mobile.crm.component.Price;
import com.zentevio.mobile.crm.component.TextArea;
import com.zentevio.mobile.crm.component.UserAttr;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.CusInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.DealCustomFieldInfo;
import com.zentevio.mobile.crm.domain.DealPayment;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class PayPlanModFrag extends BaseFragment implements OnFetchListener,ISave{
	protected LinearLayout list;
	protected Client client;
	protected LayoutInflater inflater;
	private IPayment ipay;
	protected ViewGroup layout;
	protected PayPlanModFrag _this;
	protected DealPayment payment;
	private Menu period;
	private Price amount;
	private DateTime time;
	private UserAttr principal;
	private TextArea summary;
	/**
	 * Shared by construct, beforeSave and gather; keys come from the absolute hash of "term" or
	 * "summary", and each lookup must use the same expression or it returns null.
	 */
	private  Map<Long, CustomFieldInfo> fieldInfoMap;
	/**
	 * The host activity, so construct can make it re-evaluate its save button.
	 */
	protected ISave isave;
	private IModeType imode;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_payplan_detail_edit,
				null);
		list = (LinearLayout) layout.findViewById(R.id.list);
		
		ipay = (IPayment) this.getBaseActivity();
		isave = (ISave) this.getBaseActivity();
		// All three casts require the host activity to implement these interfaces, or a
		// ClassCastException is thrown.
		imode = (IModeType) this.getBaseActivity();
		init();
		return layout;
	}

	protected void init() {
		_this = this;
		period = (Menu) layout.findViewById(R.id.period);
		principal = (UserAttr) layout.findViewById(R.id.principal);
		amount = (Price) layout.findViewById(R.id.amount);
		time =  (DateTime) layout.findViewById(R.id.time);
		summary = (TextArea) layout.findViewById(R.id.summary);

		// NORMAL falls into the else branch too, so only MODITY fetches the payment from the
		// server.
		if ( imode.getModeType(this.getId()) == ModeType.MODITY) {
			DealModel.getInstance().loadPayment(ipay.getDealPayment().getId(),
					_this);
		} else {
			payment = ipay.getDealPayment();
			construct();
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LOAD_DEAL_PAYMENT) {
			ListPayment listPayment = (ListPayment) obj;
			payment = listPayment.dealPayment;
			construct();
		} else if (posttype == PostType.UPDATE_DEAL_PAYMENT) {
			// The toast is shown before the mode check, so a create reply and a modify reply both
			// report success.
			Toast t = Toast.makeText(this.getBaseActivity(), this.getString(R.string.SAVED), Toast.LENGTH_LONG);
			t.show();
			
			ListPayment listPayment = (ListPayment) obj;

			// In CREATE mode the deal is refreshed, and a message for PayPlanActivity carries the
			// deal and the returned payment with the PAYMENT request code.
			if (imode.getModeType(this.getId()) == ModeType.CREATE) {
				// A JSON failure is only logged, so the message for PayPlanActivity below is still
				// sent.
				try {
					JSONObject rmsg = new JSONObject();
					rmsg.put("dealId", listPayment.dealPayment.getDealId());
					this.getBaseActivity().gapiFireGlobalEvt(
							"ET_DEAL_REFRESH:", rmsg);
				} catch (Exception e) {
					Log.e(this.getLogTag(), e.toString());
				}

				Intent data = new Intent();
				data.putExtra("deal", ipay.getDeal());
				data.putExtra("payment", listPayment.dealPayment);
				IGcontext.ProcParam p = new IGcontext.ProcParam(
						PayPlanActivity.class.getName(), data,
						null, null);
				p.requestCode = MenuType.PAYMENT.ordinal();
				this.getBaseActivity().gapiSendMsgToProcFall(p);
			} else if (imode.getModeType(this.getId()) == ModeType.MODITY) {
				// Both events share one payload with the deal and payment ids; if an exception
				// occurs, the remaining event is skipped and the error is only logged.
				try {
					JSONObject rmsg = new JSONObject();
					rmsg.put("dealId", listPayment.dealPayment.getDealId());
					rmsg.put("payId", listPayment.dealPayment.getId());
					this.getBaseActivity().gapiFireGlobalEvt(
							"ET_DEAL_REFRESH:", rmsg);
					this.getBaseActivity().gapiFireGlobalEvt(
							"ET_PAYPLAN_REFRESH:", rmsg);
				} catch (Exception e) {
					Log.e(this.getLogTag(), e.toString());
				}

			}
			// Reached after any update reply, in every mode.
			this.getBaseActivity().gapiProcClose();
		} 
	}

	protected void construct() {
		
		fieldInfoMap = new HashMap<Long, CustomFieldInfo>();
		DealCustomFieldInfo fieldInfo = new DealCustomFieldInfo();
		// Seeds the period value as the stored term plus the suffix, which gather later parses
		// back into a number.
		fieldInfo.setFieldOptionValues(payment.getTerm()+"期");
		fieldInfoMap.put(
				Long.parseLong(String.valueOf(Math.abs("term".hashCode()))),
				fieldInfo);
		
		DealCustomFieldInfo fieldInfo1 = new DealCustomFieldInfo();
		fieldInfo1.setTxtValue(payment.getSummary());
		fieldInfoMap.put(
				Long.parseLong(String.valueOf(Math.abs("summary".hashCode()))),
				fieldInfo1);
		
		CustomField field = new CustomField();
		field.setName("期次");
		field.setIsRequseted(new Byte((byte) 1));
		field.setId(Long.parseLong(String.valueOf(Math.abs("term".hashCode()))));
		field.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		period.setTag(field);
		
		// Twelve term options, 1 to 12, each the number plus a one-character suffix; save and
		// gather remove exactly one trailing character to get the number back.
		for (int i = 1; i <= 12; i++) {
			CustomFieldValue fieldValue = new CustomFieldValue();
			fieldValue.setName(i+"期");
			period.add(fieldValue, fieldInfoMap.get(field.getId()));
		}
		
		// The term can be chosen only for a new payment; an existing one keeps its term.
		if (imode.getModeType(this.getId()) == ModeType.CREATE) {
			period.setEditable(true);
		} else {
			period.setEditable(false);
		}
		
		CustomField field1 = new CustomField();
		field1.setName("计划回款金额");
		field1.setIsRequseted(new Byte((byte) 1));
		field1.setNameId("_price_wrap");
		field1.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		amount.setTag(field1);
		
		amount.construct(payment);
		amount.setEditable(true);
		
		TextView amountName = (TextView) amount.findViewById(R.id.name);
		ViewGroup.LayoutParams lp = amountName.getLayoutParams();
		lp.width = (int) (180f);
		amountName.setLayoutParams(lp);
		
		CustomField field2 = new CustomField();
		field2.setName("计划回款时间");
		field2.setNameId("p_date_wrap");
		field2.setIsRequseted(new Byte((byte) 1));
		field2.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		time.setTag(field2);
		time.setTimeFormat("yyyy-MM-dd");
		// The date is passed as it is, null included.
		time.construct(payment.getPayDate());
		time.setEditable(true);
		
		TextView timeName = (TextView) time.findViewById(R.id.name);
		lp = timeName.getLayoutParams();
		lp.width = 180;
		timeName.setLayoutParams(lp);
		
		CustomField field3 = new CustomField();
		field3.setName("负责人");
		field3.setIsRequseted(new Byte((byte) 1));
		field3.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		principal.setTag(field3);
		
		// The principal shown by default is the payment's creator, and it is filled only if a
		// contact exists for that uid; save later reads the responsible uid from the payment after
		// gather.
		UserInfo info = CrmModel.getInstance().getContact( payment.getCreateUid());
		if ( info != null) {
			Client client = new Client();
			client.setBelongUid(payment.getCreateUid());
			principal.construct(client);
		}
		principal.setEditable(true);
		
		CustomField field4 = new CustomField();
		field4.setName("描 述");
		field4.setIsRequseted(new Byte((byte) 0));
		field4.setId(Long.parseLong(String.valueOf(Math.abs("summary".hashCode()))));
		field4.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		summary.setTag(field4);
		if(StringUtils.isNotEmpty(payment.getSummary())){
			summary.construct(fieldInfoMap.get(field4.getId()));
		}
		summary.setEditable(true);
		
		// Runs after every widget is built, so the activity's save button reflects the values just
		// loaded.
		isave.beforeSave();
	}
	
	@Override
	public void ohterErr(int httpCode, Exception e) {
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}

	@Override
	public void save() {
		// Clears the shared error list first, so messages from an earlier attempt are not shown
		// again.
		CrmConstants.errorlst.set(new ArrayList<String>());
		// On failure the messages collected during validation are joined with no separator and
		// shown; an empty list falls back to a fixed message, and nothing is sent.
		if (!this.beforeSave()) {
			String error = "";
			if (CrmConstants.errorlst.get() == null
					|| CrmConstants.errorlst.get().size() == 0) {
				error = "组件不能为空";
			} else {
				for (String err : CrmConstants.errorlst.get()) {
					error += err;
				}
			}
			Toast t = Toast.makeText(this.getBaseActivity(), error,
					Toast.LENGTH_LONG);
			t.show();
			return;
		}
		// gather copies the widget values into payment, so the parameters below read the edited
		// values.
		gather();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id",payment.getId() );
		params.put("deal_id", ipay.getDeal().getId());
		params.put("type", 0);
		params.put("price", payment.getPrice());
		params.put("summary", payment.getSummary());
		params.put("pay_date", payment.getPayDate());
		params.put("response_uid", payment.getResponseUid());
		// Requires CrmModel to have a contact for the responsible uid; its name is sent alongside
		// the id.
		params.put("response_uname",CrmModel.getInstance().getContact(payment.getResponseUid()).getName());
		// Takes the first selected term and drops its last character, so 3 plus the suffix becomes
		// "3"; at least one term must be selected.
		String termStr = period.getselected().get(0);
		params.put("term", termStr.substring(0,termStr.length()-1));
		if (this.imode.getModeType(this.getId()) == ModeType.CREATE) {
			DealModel.getInstance().createPayment(params, _this);
		} else {
			DealModel.getInstance().updatePayment(params, _this);
		}
	}

	@Override
	public boolean beforeSave() {
		// Validates into a fresh DealPayment, so a failed check leaves payment unchanged; the
		// result drives both save and the activity's button.
		return ComponentUtil.build(list, new DealPayment(),
				Collections.EMPTY_LIST,
				Collections.EMPTY_LIST,
				fieldInfoMap, new ArrayList<CusInfo>());
	}
	
	protected boolean gather() {
		boolean result = ComponentUtil.build(list, payment,
				Collections.EMPTY_LIST,
				Collections.EMPTY_LIST,
				fieldInfoMap, new ArrayList<CusInfo>());
		// The term value is parsed by removing its last character: 12 plus the suffix has length 3
		// and yields 12. A value of length 1 or less is skipped, and a parse failure is only
		// logged, so payment keeps its previous term in both cases.
		CustomFieldInfo fieldInfo = fieldInfoMap.get(Long.parseLong(String.valueOf(Math.abs("term".hashCode()))));
		String option = fieldInfo.getFieldOptionValues();
		if (option.length() > 1) {
			try {
				int term = Integer.parseInt(option.substring(0,option.length() -  1));
				payment.setTerm(term);
			} catch (Exception e) {
				Log.e(getLogTag(), e.toString());
			}
		}
		CustomFieldInfo fieldInfo1 = fieldInfoMap.get(Long.parseLong(String.valueOf(Math.abs("summary".hashCode()))));
		// The summary is copied as it is, null or empty included.
		payment.setSummary(fieldInfo1.getTxtValue());
		// Returns the build result, although save relies on beforeSave for validation.
		return result;
	}
	
	/**
	 * Applies a picker result to the matching widget: only direct children of list are checked,
	 * and a child matches when its uuid equals the "uuid" extra.
	 */
	public void callback(Intent data) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i);
			if (view instanceof IMenu) {
				IMenu imenu = (IMenu) view;
				String uuid = data.getStringExtra("uuid");
				if (imenu.uuid().equals(uuid)) {
					@SuppressWarnings("unchecked")
					List<String> selected = (List<String>) data
							.getSerializableExtra("selected");
					imenu.select(selected);
				}
			} else if (view instanceof ClientAttr) {
				ClientAttr attr = (ClientAttr) view;
				String uuid = data.getStringExtra("uuid");
				if (attr.uuid().equals(uuid)) {
					@SuppressWarnings("unchecked")
					List<Client> clients = (List<Client>) data
							.getSerializableExtra("selected");
					// For a client picker only the first chosen client is used, and an empty or
					// missing list leaves the widget unchanged; when this fragment's client is
					// set, it also takes the chosen company.
					if (clients != null && clients.size() > 0) {
						Client cli = clients.get(0);
						if (client != null) {
							client.setBelongCompanyId(cli.getBelongCompanyId());
							client.setBelongCompanyName(cli.getBelongCompanyName());
						}
						attr.construct(cli);
					}
				}

			} 
		}
	}
}
