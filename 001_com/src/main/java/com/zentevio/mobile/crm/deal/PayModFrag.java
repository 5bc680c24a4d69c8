/*
 * Edits one deal payment: it fills a form of custom components from a DealPayment, checks the
 * input and sends it back to the server. The hosting activity supplies the deal, the payment and
 * the create-or-modify mode, and receives the beforeSave hook. In modify mode the payment is
 * fetched first, and the form is only built when onFetch delivers it. Term, payment way, invoice
 * state and summary are handed to the components through fieldInfoMap, keyed by the absolute hash
 * code of a fixed name that the matching CustomField also uses as its id. save validates, gathers,
 * maps labels back to codes and posts create or update; the reply arrives in onFetch.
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
import com.zentevio.mobile.crm.component.Radio;
import com.zentevio.mobile.crm.component.TextArea;
import com.zentevio.mobile.crm.component.UserAttr;
import com.zentevio.mobile.crm.domain.Client;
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

public class PayModFrag extends BaseFragment  implements OnFetchListener, ISave{
	
	
	
	protected PayModFrag _this;
	protected LayoutInflater inflater;
	protected ViewGroup layout;
	protected LinearLayout list;
	protected Client client;
	protected DealPayment payment;
	
	private Menu period;
	private UserAttr principal;
	private Price amount;
	private DateTime time;
	private Menu payway;
	private Radio invoice;
	private TextArea summary;
	
	protected ISave isave;
	private IModeType imode;
	private IPayment ipay;
	/**
	 * Payment-way codes 0 to 5 mapped to the labels shown in the menu; save reverses this lookup,
	 * so labels must stay unique.
	 */
	private Map<Integer, String> paywayMap;
	private Map<Byte, String> invoiceMap;
	/**
	 * Preset values for the components, keyed like the CustomField ids set in construct, for
	 * example Math.abs("term".hashCode()) widened to long.
	 */
	private Map<Long, CustomFieldInfo> fieldInfoMap;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_pay_detail, null);
		list = (LinearLayout) layout.findViewById(R.id.list);
		
		// The hosting activity must implement IPayment, ISave and IModeType, or these casts throw
		// ClassCastException.
		ipay = (IPayment) getBaseActivity();
		isave = (ISave) getBaseActivity();
		imode = (IModeType) getBaseActivity();
		
		init();
		return layout;
	}

	protected void init(){
		_this = this;
		
		period = (Menu) layout.findViewById(R.id.period);
		principal = (UserAttr) layout.findViewById(R.id.principal);
		amount = (Price) layout.findViewById(R.id.amount);
		time = (DateTime) layout.findViewById(R.id.time);
		payway = (Menu) layout.findViewById(R.id.payway);
		invoice = (Radio) layout.findViewById(R.id.invoice);
		summary =(TextArea) layout.findViewById(R.id.summary);
		
		paywayMap = new HashMap<Integer, String>();
		paywayMap.put(0, "支票");
		paywayMap.put(1, "现金");
		paywayMap.put(2, "邮政汇款");
		paywayMap.put(3, "电汇");
		paywayMap.put(4, "网络转账");
		paywayMap.put(5, "其他");
		
		invoiceMap = new HashMap<Byte, String>();
		invoiceMap.put(new Byte((byte)0), "未开票");
		invoiceMap.put(new Byte((byte)1), "已开票");
		invoiceMap.put(new Byte((byte)2), "不需开票");
		
		// Modify mode reloads the payment by id and defers construct to onFetch. Any other mode
		// builds at once from the activity's payment.
		if(imode.getModeType(getId()) == ModeType.MODITY){
			DealModel.getInstance().loadPayment(ipay.getDealPayment().getId(), _this);
		}else{
			this.payment = ipay.getDealPayment();
			construct();
		}
	}
	

	@Override
	public void onFetch(int posttype, Object te) {
		PostType type = PostType.valueOf(posttype);
		// The loaded payment replaces the field before construct runs, because construct reads
		// every value from it.
		if (PostType.LOAD_DEAL_PAYMENT == type){
			ListPayment list = (ListPayment) te;
			this.payment = list.dealPayment;
			construct();
		}else if(PostType.UPDATE_DEAL_PAYMENT == type){
			Toast t = Toast.makeText(getBaseActivity(), getString(R.string.SAVED), Toast.LENGTH_LONG);
			t.show();
			ListPayment lp = (ListPayment) te;
			// After a create, listeners refresh the deal, and a payment screen opens with the deal
			// and the saved payment, using PAYMENT's ordinal as the request code.
			if(imode.getModeType(getId()) == ModeType.CREATE){
				try {
					JSONObject rmsg = new JSONObject();
					rmsg.put("dealId", lp.dealPayment.getDealId());
					getBaseActivity().gapiFireGlobalEvt("ET_DEAL_REFRESH:", rmsg);
				} catch (Exception e) {
					Log.e(getLogTag(), e.toString());
				}

				Intent data = new Intent();
				data.putExtra("deal", ipay.getDeal());
				data.putExtra("payment", lp.dealPayment);
				IGcontext.ProcParam procParam = new IGcontext.ProcParam(PayActivity.class.getName(), data, null, null);
				procParam.requestCode = MenuType.PAYMENT.ordinal();
				getBaseActivity().gapiSendMsgToProcFall(procParam);
			}else if(imode.getModeType(getId()) == ModeType.MODITY){
				try {
					JSONObject rmsg = new JSONObject();
					rmsg.put("dealId", lp.dealPayment.getDealId());
					rmsg.put("payId", lp.dealPayment.getId());
					getBaseActivity().gapiFireGlobalEvt("ET_DEAL_REFRESH:", rmsg);
					getBaseActivity().gapiFireGlobalEvt("ET_PAY_REFRESH:", rmsg);
				} catch (Exception e) {
					Log.e(getLogTag(), e.toString());
				}
			}
			getBaseActivity().gapiProcClose();
		}
	}

	/**
	 * Server or transport failures are only logged and shown as a generic failure toast; the form
	 * stays open for another try.
	 */
	@Override
	public void statusCodeErr(ZentevioRestapiRes gr) {
		Log.e(getLogTag(), String.valueOf(gr));
		Toast.makeText(getBaseActivity(), "操作失败", Toast.LENGTH_LONG).show();
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		Log.e(getLogTag(), String.valueOf(e));
		Toast.makeText(getBaseActivity(), "操作失败", Toast.LENGTH_LONG).show();
	}

	
	protected void construct(){
		fieldInfoMap = new HashMap<Long, CustomFieldInfo>();
		DealCustomFieldInfo termInfo = new DealCustomFieldInfo();
		termInfo.setFieldOptionValues(payment.getTerm() + "期");
		// The term preset is the stored term plus the one-character suffix used by the menu
		// options, so term 3 matches option "3" plus suffix.
		fieldInfoMap.put(Long.parseLong(String.valueOf(Math.abs("term".hashCode()))), termInfo);
		
		DealCustomFieldInfo sumry = new DealCustomFieldInfo();
		sumry.setTxtValue(payment.getSummary());
		fieldInfoMap.put(Long.parseLong(String.valueOf(Math.abs("summary".hashCode()))), sumry);
		
		DealCustomFieldInfo payWayInfo =  new DealCustomFieldInfo();
		// A payWay code outside 0 to 5 yields a null preset label.
		payWayInfo.setFieldOptionValues(paywayMap.get(payment.getPayWay()));
		fieldInfoMap.put(Long.parseLong(String.valueOf(Math.abs("payway".hashCode()))), payWayInfo);
		
		DealCustomFieldInfo iv = new DealCustomFieldInfo();
		iv.setFieldOptionValues(invoiceMap.get(payment.getBillStatus()));
		fieldInfoMap.put(Long.parseLong(String.valueOf(Math.abs("invoice".hashCode()))), iv); 
		
		CustomField termField = new CustomField();
		termField.setName("期次");
		termField.setIsRequseted((byte)1);
		termField.setId(Long.parseLong(String.valueOf(Math.abs("term".hashCode()))));
		termField.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		period.setTag(termField);
		// Term options run from 1 to 12, each with the same preset info, so the stored term can be
		// preselected.
		for(int i = 1; i <= 12; i++){
			CustomFieldValue value = new CustomFieldValue();
			value.setName(i + "期");
			period.add(value, fieldInfoMap.get(termField.getId()));
		}
		// The term can only be chosen while creating; in modify mode it stays as loaded.
		if(imode.getModeType(getId()) == ModeType.CREATE)
			period.setEditable(true);
		else
			period.setEditable(false);
		
		CustomField amountField= new CustomField();
		amountField.setName("回款金额");
		amountField.setIsRequseted((byte)1);
		amountField.setNameId("_price_wrap");
		amountField.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		amount.setTag(amountField);
		// Amount and date are read straight from the payment rather than through fieldInfoMap.
		amount.construct(payment);
		amount.setEditable(true);
		
		CustomField customField01 = new CustomField();
		customField01.setName("回款时间");
		customField01.setNameId("p_date_wrap");
		customField01.setIsRequseted((byte) 1);
		customField01.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		time.setTag(customField01);
		time.setTimeFormat("yyyy-MM-dd");
		time.construct(payment.getPayDate());
		time.setEditable(true);
		
		CustomField customField1 = new CustomField();
		customField1.setName("负责人");
		customField1.setIsRequseted((byte) 1);
		customField1.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		principal.setTag(customField1);
		// The lookup and the principal both use the responsible user's uid. If no contact is
		// found for that user, the principal is left empty.
		UserInfo un = CrmModel.getInstance().getContact(payment.getResponseUid());
		// The principal is filled only when a contact exists for the responsible uid; otherwise it
		// starts empty.
		if(un != null){
			Client clt = new Client();
			clt.setBelongUid(payment.getResponseUid());
			principal.construct(clt);
		}
		principal.setEditable(true);
		
		CustomField customField = new CustomField();
		customField.setName("支付方式");
		customField.setIsRequseted((byte) 1);
		customField.setId(Long.parseLong(String.valueOf(Math.abs("payway".hashCode()))));
		customField.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		payway.setTag(customField);
		for(String p : paywayMap.values()){
			CustomFieldValue value = new CustomFieldValue();
			value.setName(p);
			payway.add(value, fieldInfoMap.get(customField.getId()));
		}
		payway.setEditable(true);
		
		CustomField customField2 = new CustomField();
		customField2.setName("发票");
		customField2.setIsRequseted((byte) 1);
		customField2.setId(Long.parseLong(String.valueOf(Math.abs("invoice".hashCode()))));
		customField2.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		invoice.setTag(customField2);
		for(String i : invoiceMap.values()){
			CustomFieldValue value = new CustomFieldValue();
			value.setName(i);
			invoice.add(value, fieldInfoMap.get(customField2.getId()));
		}
		invoice.setEditable(true);
		
		CustomField customField3 = new CustomField();
		customField3.setName("描述");
		customField3.setIsRequseted((byte) 0);
		customField3.setId(Long.parseLong(String.valueOf(Math.abs("summary".hashCode()))));
		customField3.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		summary.setTag(customField3);
		// An empty or null summary leaves the text area unfilled.
		if(StringUtils.isNotEmpty(payment.getSummary())){
			summary.construct(fieldInfoMap.get(customField3.getId()));
		}
		summary.setEditable(true);
		// Calls the activity's beforeSave, not this fragment's, once every component is set up.
		isave.beforeSave();
	}
	
	public void save(){
		// Clears the shared error list so only messages from this validation run are shown.
		CrmConstants.errorlst.set(new ArrayList<String>());
		// beforeSave validates into a throwaway DealPayment; only if that passes does gather write
		// into the real payment.
		if(beforeSave()){
			gather();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", payment.getId());
			params.put("deal_id", ipay.getDeal().getId());
			params.put("type", 1);
			params.put("price", payment.getPrice());
			params.put("summary", payment.getSummary());
			params.put("pay_date", payment.getPayDate());
			params.put("response_uid", payment.getResponseUid());
			UserInfo responseUser = CrmModel.getInstance().getContact(payment.getResponseUid());
			params.put("response_uname",  responseUser != null ? responseUser.getName() : "");
			
			// Each menu is assumed to have at least one selection. The term suffix is cut off, so
			// "12" plus suffix is sent as "12".
			String term = period.getselected().get(0);
			params.put("term", term.substring(0, term.length() - 1));
			
			String way = payway.getselected().get(0);
			// Reverse lookup from label to code. If nothing matches, the payment keeps its
			// previous payWay. Invoice state is mapped the same way below.
			for(Integer key : paywayMap.keySet()){
				String info = paywayMap.get(key);
				if(info.equals(way)){
					payment.setPayWay(key);
					break;
				}
			}
			params.put("pay_way", payment.getPayWay());
			
			String bill = invoice.getselected().get(0);
			for(Byte key : invoiceMap.keySet()){
				String info = invoiceMap.get(key);
				if(info.equals(bill)){
					payment.setBillStatus(key);
					break;
				}
			}
			params.put("bill_status", payment.getBillStatus());
			
			// Create mode posts a new payment; otherwise the existing id is updated. In both cases
			// the result comes back through onFetch.
			if(imode.getModeType(getId()) == ModeType.CREATE){
				DealModel.getInstance().createPayment(params, this);
			}else{
				DealModel.getInstance().updatePayment(params, this);
			}
			
		}else{
			// Collected error messages are joined with no separator. If validation failed without
			// any message, a fixed fallback text is shown instead.
			String msg = "";
			if(CrmConstants.errorlst.get() != null && CrmConstants.errorlst.get().size() != 0){
				for(String s : CrmConstants.errorlst.get()){
					msg += s;
				}
			}else{
				msg = "组件不能为空";
			}
			Toast t = Toast.makeText(getBaseActivity(), msg, Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	@Override
	public boolean beforeSave(){
		// Only checks the components, using a fresh DealPayment so that failed input never touches
		// the payment being edited.
		return ComponentUtil.build(list, new DealPayment(), Collections.EMPTY_LIST, Collections.EMPTY_LIST, fieldInfoMap, new ArrayList<>());
	}
	
	protected boolean gather(){
		// Writes component values into payment and fieldInfoMap. The term and summary then have to
		// be copied from their infos by hand.
		boolean ret = ComponentUtil.build(list, payment, Collections.EMPTY_LIST, Collections.EMPTY_LIST, fieldInfoMap, new ArrayList<>());
		CustomFieldInfo termInfo = fieldInfoMap.get(Long.parseLong(String.valueOf(Math.abs("term".hashCode()))));
		String termValue = termInfo.getFieldOptionValues();
		// Strips the suffix and parses, so "3" plus suffix gives term 3. A value of one character
		// or less leaves the term unchanged, and a parse error is only logged.
		if(termValue.length() > 1){
			try {
				int f = Integer.parseInt(termValue.substring(0, termValue.length() - 1));
				payment.setTerm(f);
			} catch (Exception e) {
				Log.e(getLogTag(), e.toString());
			}
		}
		CustomFieldInfo summary = fieldInfoMap.get(Long.parseLong(String.valueOf(Math.abs("summary".hashCode()))));
		String sur_val = summary.getTxtValue();
		payment.setSummary(sur_val);
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public void callback(Intent data) {
		// Routes a picker result to the child whose uuid matches the "uuid" extra. Menus get the
		// selected label list, and a client attribute takes the first returned client.
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i);
			if (view instanceof IMenu) {
				IMenu imenu = (IMenu) view;
				String uuid = data.getStringExtra("uuid");
				if (imenu.uuid().equals(uuid)) {
					List<String> selected = (List<String>) data.getSerializableExtra("selected");
					imenu.select(selected);
				}
			}else if(view instanceof ClientAttr){
				ClientAttr addModifyClientAttr = (ClientAttr) view;
				String uuid = data.getStringExtra("uuid");
				if(addModifyClientAttr.uuid().equals(uuid)){
					List<Client> clients = (List<Client>) data.getSerializableExtra("selected");
					if(clients != null && clients.size() > 0){
						Client crt = clients.get(0);
						client.setBelongCompanyId(crt.getBelongCompanyId());
						client.setBelongCompanyName(crt.getBelongCompanyName());
						addModifyClientAttr.construct(crt);
					}
				}
			}
		}
	}
	
}
