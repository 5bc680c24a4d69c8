/*
 * Lists the planned payments of the current deal, shows how many there are, and opens screens to
 * add a plan entry or view one. onCreateView wires the views and calls refresh, which asks
 * DealModel for entries of type 0 for the deal of the host activity. onFetch refills the shared
 * payments list and notifies the adapter, whose rows read from it. All clicks go to onClick, which
 * starts PayPlanModActivity or PayPlanActivity with the deal, and the tapped entry, in the intent.
 */
package com.zentevio.mobile.crm.deal;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.IRefresh;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.DealPayment;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

import org.apache.commons.lang.StringUtils;

public class DealPayPlanFrag extends BaseFragment implements View.OnClickListener,
		OnFetchListener, IRefresh {

	/**
	 * Lets the inner adapter pass the fragment, not itself, as the click listener of each row.
	 */
	private DealPayPlanFrag _this;
	private IDeal ideal;
	private ViewGroup layout;

	private ListView list;
	private TextView add;
	private TextView total;
	private LayoutInflater inflater;
	private BaseAdapter adapter;

	/**
	 * Shared by the adapter and onClick; its contents are replaced only in onFetch.
	 */
	private List<DealPayment> payments = new ArrayList<DealPayment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_this = this;

		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_deal_payplan,
				null);

		list = (ListView) layout.findViewById(R.id.list);

		// Throws ClassCastException unless the host activity implements IDeal.
		ideal = (IDeal) getBaseActivity();

		add = (TextView) layout.findViewById(R.id.add);
		add.setOnClickListener(this);
		total = (TextView) layout.findViewById(R.id.total);

		adapter = new PaymentAdapter();
		list.setAdapter(adapter);

		// Called after total and adapter are assigned, because the fetch result writes to both.
		refresh();

		return layout;
	}

	@Override
	public void refresh() {
		int type = 0; // plan
		// The result arrives through onFetch of this fragment, which is passed as the listener.
		DealModel.getInstance().listDealPayment(ideal.getDeal().getId(), type,
				0, this);
	}

	@Override
	public void onClick(View v) {
		// A view with the mail id is handled first, then the add button, and any other view only
		// if it is a row tagged with a ViewHolder.
		if (v.getId() == R.id.mail) {
			Assert.assertTrue(v instanceof TextView);
			TextView mail = (TextView) v;
			if (!StringUtils.isEmpty(mail.getText().toString())) {
				CrmConstants.mail(getBaseActivity(), mail.getText().toString());
			}
		} else if (v.getId() == R.id.add) {
			Intent data = new Intent();
			data.putExtra("deal", ideal.getDeal());
			IGcontext.ProcParam p = new IGcontext.ProcParam(
					PayPlanModActivity.class.getName(), data, null, null);
			// Adding uses the PAYMENT_ADD ordinal as its request code, and opening an entry uses
			// PAYMENT.
			p.requestCode = MenuType.PAYMENT_ADD.ordinal();
			getBaseActivity().gapiSendMsgToProcFall(p);
		} else if (v.getTag() instanceof ViewHolder) {
			// Turns the clicked row into its index in payments; the first row gives 0.
			int position = list.getPositionForView(v);
			if (payments.get(position) != null) {
				DealPayment payment = payments.get(position);
				Intent data = new Intent();
				data.putExtra("deal", ideal.getDeal());
				data.putExtra("payment", payment);
				IGcontext.ProcParam p = new IGcontext.ProcParam(
						PayPlanActivity.class.getName(), data, null, null);
				p.requestCode = MenuType.PAYMENT.ordinal();
				getBaseActivity().gapiSendMsgToProcFall(p);
			}
		}
	}

	/**
	 * Has no list of its own; getCount and getView read payments directly.
	 */
	class PaymentAdapter extends BaseAdapter {

		public int getCount() {
			return payments.size();
		}

		public Object getItem(int position) {
			return payments.get(position);
		}

		public long getItemId(int position) {
			// Uses the payment id as the stable row id.
			return payments.get(position).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			DealPayment payment = payments.get(position);

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.l_crmm_payment_list_item, null);

				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset on each bind, since a recycled row keeps whatever its holder last showed.
			holder.tagWrap.setVisibility(View.GONE);
			// Prints the price as Locale.CHINA currency, independent of the device locale.
			NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
			holder.amount.setText(nf.format(payment.getPrice()));
			holder.time.setText(DateFormat.format("yyyy-MM-dd",
					payment.getPayDate()));

			// Row clicks reach onClick, which recognises rows by their ViewHolder tag.
			convertView.setOnClickListener(_this);
			return convertView;
		}
	}

	/**
	 * Keeps the row's child views, so recycled rows skip the lookups.
	 */
	private final class ViewHolder {
		ViewGroup tagWrap;
		TextView amount;
		TextView time;

		public ViewHolder(View v) {
			tagWrap = (ViewGroup) v.findViewById(R.id.tagWrap);
			amount = (TextView) v.findViewById(R.id.amount);
			time = (TextView) v.findViewById(R.id.time);
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);

		if (posttype == PostType.LIST_DEAL_PAYMENT) {
			// Emptied before copying, so a refresh never adds duplicates; if the response list is
			// null or empty, the list stays empty and the total reads zero.
			payments.clear();
			ListDealPayment listRet = (ListDealPayment) obj;
			if (listRet.list != null && listRet.list.size() > 0) {
				payments.addAll(listRet.list);
			}
			// The total is built from literal text around the size of the copied list, not from a
			// string resource.
			total.setText("共" + payments.size() + "个");
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Errors are ignored, so the list and total keep their last values.
	 */
	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}

	@Override
	public void ohterErr(int httpCode, Exception exp) {
	}
}
