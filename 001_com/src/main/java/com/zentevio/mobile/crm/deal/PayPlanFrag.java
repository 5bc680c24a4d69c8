/*
 * Shows one deal payment plan in read-only form. onCreateView inflates the layout and takes the
 * host activity as IPayment. init looks up the five field widgets and asks DealModel to load the
 * payment whose id that activity supplies. The loaded result is delivered to onFetch, which keeps
 * it in payment and calls construct to fill each widget and lock it against editing. refresh
 * repeats init, so it starts a fresh load and a rebuild, while the two error callbacks do nothing
 * and leave the widgets as inflated.
 */
package com.zentevio.mobile.crm.deal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.FieldType;
import com.zentevio.mobile.crm.IRefresh;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.component.DateTime;
import com.zentevio.mobile.crm.component.Menu;
import com.zentevio.mobile.crm.component.Price;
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
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PayPlanFrag extends BaseFragment implements OnFetchListener,IRefresh{
	protected LinearLayout list;
	protected Client client;
	protected LayoutInflater inflater;
	private IPayment ipay;
	protected ViewGroup layout;
	protected PayPlanFrag _this;
	protected DealPayment payment;
	private Menu period;
	private Price amount;
	private DateTime time;
	private UserAttr principal;
	private TextArea summary;
	/**
	 * Value holders keyed by ids taken from the absolute hash of a fixed string; construct builds
	 * the same key for the widget tag and the map entry, so the period and summary widgets find
	 * their values.
	 */
	private Map<Long, CustomFieldInfo> fieldInfoMap;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_payplan_detail,
				null);
		list = (LinearLayout) layout.findViewById(R.id.list);
		
		// The host activity must implement IPayment; any other activity fails here with a
		// ClassCastException.
		ipay = (IPayment) this.getBaseActivity();
		init();
		return layout;
	}

	protected void init() {
		_this = this;
		period  = (Menu) layout.findViewById(R.id.period);
		principal = (UserAttr) layout.findViewById(R.id.principal);
		amount = (Price) layout.findViewById(R.id.amount);
		time =  (DateTime) layout.findViewById(R.id.time);
		summary = (TextArea) layout.findViewById(R.id.summary);
		// The fragment is passed as the listener, so the payment comes back through onFetch rather
		// than as a return value.
		DealModel.getInstance().loadPayment( ipay.getDealPayment().getId(),
				_this);
	}

	@Override
	public void refresh() {
		init();

	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		// Other post types are ignored, so only a payment load rebuilds the view.
		if (posttype == PostType.LOAD_DEAL_PAYMENT) {
			ListPayment listPayment = (ListPayment) obj;
			payment = listPayment.dealPayment;
			construct();
		} 
	}

	protected void construct() {
		
		  fieldInfoMap = new HashMap<Long, CustomFieldInfo>();
			DealCustomFieldInfo fieldInfo = new DealCustomFieldInfo();
			// The period value is the stored term followed by the same suffix the menu options
			// use, so it has the same form as one of the twelve entries added below.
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
			period.init();
			period.setTag(field);
			
			// Offers exactly twelve terms, 1 through 12, each named as the number plus the suffix,
			// so 3 gives "3" followed by the suffix; each option is added together with the term
			// value holder built above.
			for (int i = 1; i <= 12; i++) {
				CustomFieldValue fieldValue = new CustomFieldValue();
				fieldValue.setName(i + "期");
				period.add(fieldValue, fieldInfoMap.get(field.getId()));
			}
			
			period.setEditable(false);
			
			CustomField field1 = new CustomField();
			field1.setName("计划回款金额");
			field1.setIsRequseted(new Byte((byte) 1));
			field1.setNameId("_price_wrap");
			field1.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
			amount.setTag(field1);
			
			amount.construct(payment);
			amount.setEditable(false);
			
			TextView amountName = (TextView) amount.findViewById(R.id.name);
			ViewGroup.LayoutParams lp = amountName.getLayoutParams();
			// Sets the label to a fixed 180 pixels, since LayoutParams width is in pixels; the
			// time label below gets the same width.
			lp.width = 180;
			amountName.setLayoutParams(lp);
			
			CustomField field2 = new CustomField();
			field2.setName("计划回款时间");
			field2.setNameId("p_date_wrap");
			field2.setIsRequseted(new Byte((byte) 1));
			field2.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
			time.setTag(field2);
			time.setTimeFormat("yyyy-MM-dd");
			// The date is passed only when present, so a payment without a pay date leaves the
			// widget blank.
			if (payment.getPayDate() != null) {
				time.construct(payment.getPayDate());
			}
			time.setEditable(false);
			
			TextView timeName = (TextView) time.findViewById(R.id.name);
			lp = timeName.getLayoutParams();
			lp.width = 180;
			timeName.setLayoutParams(lp);
			
			CustomField field3 = new CustomField();
			field3.setName("负责人");
			field3.setIsRequseted(new Byte((byte) 1));
			field3.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
			principal.setTag(field3);
			
			// The principal is filled only when a contact is found for the responsible uid. Otherwise
			// the widget stays empty.
			UserInfo info = CrmModel.getInstance().getContact( payment.getResponseUid());
			if ( info != null) {
				Client client = new Client();
				client.setBelongUid(payment.getResponseUid());
				principal.construct(client);
			}
			principal.setEditable(false);
			
			CustomField field4 = new CustomField();
			field4.setName("描述");
			field4.setIsRequseted(new Byte((byte) 0));
			field4.setId(Long.parseLong(String.valueOf(Math.abs("summary".hashCode()))));
			field4.setCustomFieldTypeId(FieldType.EMPTY.ordinal());
			summary.setTag(field4);
			// isNotEmpty is false for both null and the empty string, so a missing summary leaves
			// the text area unfilled.
			if(StringUtils.isNotEmpty(payment.getSummary())){
				summary.construct(fieldInfoMap.get(field4.getId()));
			}
			summary.setEditable(false);
	}

	/**
	 * Both error callbacks are empty: a transport or status error shows nothing and leaves the
	 * view as it was.
	 */
	@Override
	public void ohterErr(int httpCode, Exception e) {
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}

}
