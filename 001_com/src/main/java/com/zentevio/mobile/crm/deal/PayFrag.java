/*
 * Shows one deal payment read-only. On view creation it binds the layout's widgets, builds
 * code-to-label tables for payment method and invoice status, and asks DealModel to load the
 * payment whose id comes from the hosting activity, which must implement IPayment. The load reply
 * arrives in onFetch, which stores the payment and calls construct to fill each widget and lock it
 * against edits. An update reply instead shows a saved toast and calls gapiProcClose on the
 * activity. refresh repeats init, so it loads the payment again.
 */
package com.zentevio.mobile.crm.deal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.FieldType;
import com.zentevio.mobile.crm.IRefresh;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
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
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PayFrag extends BaseFragment implements OnFetchListener,IRefresh{
	protected PayFrag _this;
	/**
	 * Maps the payment's bill-status code to the invoice label shown; it also supplies the invoice
	 * widget's choices.
	 */
	private Map<Byte,String>    invoiceMap;
	/**
	 * Maps payment-method codes 0 to 5 to their labels; it also supplies the option list for the
	 * payway menu.
	 */
	private Map<Integer,String> paywayMap;
	/**
	 * Holds the current value for each choice widget, keyed by the same derived id that is given
	 * to that widget's CustomField; a new map is made on each construct call.
	 */
	private Map<Long,CustomFieldInfo> fieldInfoMap;
	private Menu     period;
	private UserAttr principal;
	private Price    amount;
	private DateTime time;
	private Menu     payway;
	private Radio    invoice;
	private TextArea summary;
	
	
	protected ViewGroup layout;
	protected LinearLayout list;
	/**
	 * The hosting activity, cast when the view is created; it supplies the id of the payment to
	 * load.
	 */
	private IPayment ipay;
	protected LayoutInflater inflater;
	protected Client client;
	protected DealPayment payment;
	protected ISave isave;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		this.inflater=inflater;
		layout=(ViewGroup)inflater.inflate(R.layout.l_crmm_pay_detail,null);
		list=(LinearLayout)layout.findViewById(R.id.list);
		// Throws ClassCastException if the hosting activity does not implement IPayment.
		ipay=(IPayment)getBaseActivity();
		// init must run after layout is set because it looks every widget up inside it.
		init();
		return layout;
	}
	
	protected void init() {
		_this=this;
		period=(Menu)layout.findViewById(R.id.period);
		principal=(UserAttr)layout.findViewById(R.id.principal);
		amount=(Price)layout.findViewById(R.id.amount);
		time=(DateTime)layout.findViewById(R.id.time);
		payway=(Menu)layout.findViewById(R.id.payway);
		invoice=(Radio)layout.findViewById(R.id.invoice);
		summary=(TextArea)layout.findViewById(R.id.summary);
		// The tables are rebuilt on each init, so a refresh starts from fresh maps.
		paywayMap=new HashMap<Integer, String>();
		paywayMap.put(0, "支票");
		paywayMap.put(1, "现金");
		paywayMap.put(2, "邮政汇款");
		paywayMap.put(3, "电汇");
		paywayMap.put(4, "网络转账");
		paywayMap.put(5, "其他");
		invoiceMap=new HashMap<Byte, String>();
		invoiceMap.put(new Byte((byte)0),"未开票");
		invoiceMap.put(new Byte((byte)1),"已开票");
		invoiceMap.put(new Byte((byte)2),"不需开票");
		// The load runs asynchronously and replies through onFetch with LOAD_DEAL_PAYMENT, so
		// construct runs only after the payment has arrived.
		DealModel.getInstance().loadPayment(ipay.getDealPayment().getId(), this);
	}
	@Override
	public void refresh() {
		// This rebinds the widgets and loads the payment again instead of redrawing from the
		// payment field.
		init();
	}
	
	@Override
	public void ohterErr(int httpCode, Exception e) {
	}
	
	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}
	
	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		// Turns the ordinal back into the request type to tell a load reply from an update reply.
		PostType posttype=PostType.valueOf(posttypeOrdinal);
		if(posttype==PostType.LOAD_DEAL_PAYMENT ){
			// The payment field must be set before construct, which reads it throughout.
			ListPayment listPayment=(ListPayment)obj;
			this.payment=listPayment.dealPayment;
			construct();
        }else if(posttype==PostType.UPDATE_DEAL_PAYMENT){
        	Toast t=Toast.makeText(getBaseActivity(), getString(R.string.SAVED), Toast.LENGTH_LONG);
    	    t.show();
        	getBaseActivity().gapiProcClose();
        }
	}
	
	protected void construct() {
		fieldInfoMap=new HashMap<Long, CustomFieldInfo>();
		DealCustomFieldInfo fieldInfo=new DealCustomFieldInfo();
		// This uses the same suffix as the twelve period options built below, so a term from 1 to
		// 12 gives text equal to one option name; for example, term 3 matches the third option.
		fieldInfo.setFieldOptionValues(payment.getTerm()+"期");
		// The key is the absolute String hash of a fixed name, converted to long. The same
		// expression later sets each CustomField id, so fieldInfoMap.get(field.getId()) finds the
		// value built here. The round trip through String gives the same number as a plain
		// widening.
		fieldInfoMap.put(Long.parseLong(String.valueOf(Math.abs("term".hashCode()))), fieldInfo);
		
		fieldInfo=new DealCustomFieldInfo();
		fieldInfo.setTxtValue(payment.getSummary());
		fieldInfoMap.put(Long.parseLong(String.valueOf(Math.abs("summary".hashCode()))), fieldInfo);

		fieldInfo=new DealCustomFieldInfo();
		// A payway code outside 0 to 5 has no entry, which leaves a null option value.
		fieldInfo.setFieldOptionValues(paywayMap.get(payment.getPayWay()));
		fieldInfoMap.put(Long.parseLong(String.valueOf(Math.abs("payway".hashCode()))), fieldInfo);

		fieldInfo=new DealCustomFieldInfo();
		// The lookup goes through the Byte-keyed map; a status with no entry leaves a null option
		// value.
		fieldInfo.setFieldOptionValues(invoiceMap.get(payment.getBillStatus()));
		fieldInfoMap.put(Long.parseLong(String.valueOf(Math.abs("invoice".hashCode()))), fieldInfo);

		
		CustomField field=new CustomField();
		field.setName("期次");
		field.setIsRequseted((byte)1);
		field.setId(Long.parseLong(String.valueOf(Math.abs("term".hashCode()))));
		field.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		this.period.init();
		this.period.setTag(field);
		// Adds twelve options, 1 through 12 with the term suffix, each paired with the payment's
		// current term info.
		for(int i=1;i<=12;i++){
			CustomFieldValue fieldValue=new CustomFieldValue();
			fieldValue.setName(i+"期");
			this.period.add(fieldValue,fieldInfoMap.get(field.getId()));
		}
		// Each widget is made read-only right after it is filled.
		this.period.setEditable(false);	
		
		field=new CustomField();
		field.setName("回款金额");
		field.setIsRequseted((byte)1);
		// The amount and time widgets are tagged with a nameId instead of a hashed id, and they
		// take their values straight from the payment rather than from fieldInfoMap.
		field.setNameId("_price_wrap");
		field.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		this.amount.setTag(field);
		this.amount.construct(payment);
		this.amount.setEditable(false);
		
		field=new CustomField();
		field.setName("回款时间");
		field.setNameId("p_date_wrap");
		field.setIsRequseted((byte)1);
		field.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		this.time.setTag(field);
		// A date-only pattern for the pay date.
		this.time.setTimeFormat("yyyy-MM-dd");
		this.time.construct(payment.getPayDate());
		this.time.setEditable(false);
		
		field=new CustomField();
		field.setName("负责人");
		field.setIsRequseted((byte)1);
		field.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		this.principal.setTag(field);
		UserInfo user=CrmModel.getInstance().getContact(payment.getResponseUid());
		// The principal stays empty when no cached contact exists for the responsible uid.
		if(user!=null){
			// This local Client shadows the client field; only its owner uid is set, and that is
			// what principal.construct receives.
			Client client=new Client();
			client.setBelongUid(payment.getResponseUid());
			principal.construct(client);
		}
		this.principal.setEditable(false);

		field=new CustomField();
		field.setName("支付方式");
		field.setIsRequseted((byte)1);
		field.setId(Long.parseLong(String.valueOf(Math.abs("payway".hashCode()))));
		field.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		payway.init();
		payway.setTag(field);
		// The option order follows HashMap value iteration, not the numeric order of the codes.
		Iterator<String> iterator=paywayMap.values().iterator();
		while(iterator.hasNext()){
			String paywayStr=iterator.next();
			CustomFieldValue fieldValue=new CustomFieldValue();
			fieldValue.setName(paywayStr);
			this.payway.add(fieldValue, fieldInfoMap.get(field.getId()));
		}
		this.payway.setEditable(false);

		field=new CustomField();
		field.setName("发票");
		field.setIsRequseted((byte)1);
		field.setId(Long.parseLong(String.valueOf(Math.abs("invoice".hashCode()))));
		field.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		invoice.init();
		invoice.setTag(field);
		iterator=invoiceMap.values().iterator();
		while(iterator.hasNext()){
			String invoiceStr=iterator.next();
			CustomFieldValue fieldValue=new CustomFieldValue();
			fieldValue.setName(invoiceStr);
			this.invoice.add(fieldValue, fieldInfoMap.get(field.getId()));
		}
		this.invoice.setEditable(false);


		field=new CustomField();
		field.setName("描述");
		field.setIsRequseted((byte)0);
		field.setId(Long.parseLong(String.valueOf(Math.abs("summary".hashCode()))));
		field.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
		this.summary.setTag(field);
		// The summary widget is left unconstructed when the text is null or empty;
		// StringUtils.isNotEmpty returns false for null.
		if(StringUtils.isNotEmpty(payment.getSummary())){
			this.summary.construct(fieldInfoMap.get(field.getId()));
		}
		this.summary.setEditable(false);
	}
}
