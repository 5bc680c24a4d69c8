/*
 * Lists the deals of the hosting activity's client. onCreateView binds one adapter to deals and
 * calls refresh, whose LIST_DEAL reply refills deals, updates the total and redraws the list.
 * Tapping a row opens that deal, and add opens the deal form for this client.
 */
package com.zentevio.mobile.crm.client;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.zentevio.mobile.crm.contact.IClient;
import com.zentevio.mobile.crm.deal.DealActivity;
import com.zentevio.mobile.crm.deal.DealAddActivity;
import com.zentevio.mobile.crm.deal.DealModel;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.list.ListDeal;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.apache.commons.lang.StringUtils;

public class ClientDealFrag extends BaseFragment implements
		View.OnClickListener, OnFetchListener, IRefresh {

	private ClientDealFrag _this;
	private TextView add;
	private TextView total;
	private ViewGroup layout;
	private LayoutInflater inflater;
	private IClient iclient;
	private ListView list;
	/**
	 * Changed in place and never replaced, so the adapter bound to it once keeps seeing the
	 * current list.
	 */
	private List<Deal> deals = new ArrayList<Deal>();
	private BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_this = this;
		this.inflater = inflater;

		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_client_deal, null);

		list = (ListView) layout.findViewById(R.id.list);

		iclient = (IClient) getBaseActivity();

		add = (TextView) layout.findViewById(R.id.add);
		add.setOnClickListener(this);

		total = (TextView) layout.findViewById(R.id.total);

		// The adapter is set before refresh so onFetch always has an adapter to notify.
		adapter = new DealAdapter();
		list.setAdapter(adapter);

		refresh();

		return layout;
	}

	@Override
	public void refresh() {
		// Searches by the current client's id with 0 and Integer.MAX_VALUE as the last two
		// arguments; each reply replaces the whole list.
		DealModel.getInstance().searchDealByClient(iclient.getClient().getId(),
				this, 0, Integer.MAX_VALUE);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.mail) {
			Assert.assertTrue(view instanceof TextView);

			TextView mail = (TextView) view;
			if (!StringUtils.isEmpty(mail.getText().toString()))
				CrmConstants.mail(getBaseActivity(), mail.getText().toString());

		} else if (view.getId() == R.id.add) {
			Intent data = new Intent();
			// The current client object goes into the intent for the deal form, and the request
			// code lets its result be matched as DEAL_ADD.
			data.putExtra("client", iclient.getClient());

			IGcontext.ProcParam p = new IGcontext.ProcParam(DealAddActivity.class.getName(), data,
					null, null);
			p.requestCode = MenuType.DEAL_ADD.ordinal();
			getBaseActivity().gapiSendMsgToProcFall(p);

		} else if (view.getId() == R.id.name) {
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);

		if (posttype == PostType.LIST_DEAL) {
			// The list is cleared before the null check, so an empty response empties it. The
			// total text is set on every response, so it always matches the list.
			deals.clear();
			ListDeal listDeal = (ListDeal) obj;

			if (listDeal.list != null && listDeal.list.size() > 0) {
				deals.addAll(listDeal.list);
			}
			// The count is passed as the format argument of the total string, so three deals pass
			// 3.
			total.setText(getString(R.string.total, deals.size()));
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Errors are ignored; the list keeps its last contents.
	 */
	@Override
	public void ohterErr(int httpCode, Exception e) {
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}

	/**
	 * Caches the row's tag container and name view so a recycled row skips findViewById.
	 */
	private final class ViewHolder {
		ViewGroup tagWrap;
		TextView deal;

		public ViewHolder(View v) {
			tagWrap = (ViewGroup) v.findViewById(R.id.tagWrap);
			deal = (TextView) v.findViewById(R.id.opp);
		}
	}

	class DealAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return deals.size();
		}

		@Override
		public Object getItem(int position) {
			return deals.get(position);
		}

		@Override
		public long getItemId(int position) {
			return deals.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Deal deal = deals.get(position);

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.l_crmm_opp_list_item,
						null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Tags are hidden on every row, whether new or recycled.
			holder.tagWrap.setVisibility(View.GONE);
			
			holder.deal.setText(deal.getName());
			// A new listener on every bind captures this position's final deal, so a recycled row
			// opens the deal it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					try {
						intent.putExtra("deal", deal);
					} catch (Exception e) {
						// If the deal cannot be put into the intent, the failure is logged and
						// DealActivity still opens without it.
						Log.e(getLogTag(), e.getMessage());
					}
					IGcontext.ProcParam p = new IGcontext.ProcParam(DealActivity.class.getName(),
							intent, null, null);
					getBaseActivity().gapiSendMsgToProc(p);
				}
			});

			return convertView;
		}

	}

}
