/*
 * Shows the opportunities linked to the host activity's client in a list with a running total.
 * onCreateView inflates the layout, takes the client source from the base activity, wires the add
 * button and adapter, and then calls refresh. refresh asks OppModel for the client's opportunities
 * with this fragment as listener. onFetch replaces the shared opps list that DealAdapter reads.
 * Tapping a row opens OppActivity, and the add button opens OppAddActivity.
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
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.list.ListOpp;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.opp.OppActivity;
import com.zentevio.mobile.crm.opp.OppAddActivity;
import com.zentevio.mobile.crm.opp.OppModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.apache.commons.lang.StringUtils;

public class ClientOppFrag extends BaseFragment implements View.OnClickListener, OnFetchListener, IRefresh {

	private ViewGroup layout;
	private ListView list;
	private BaseAdapter adapter;
	private IClient iclient;
	private TextView add;
	private TextView total;
	private ClientOppFrag _this;
	private LayoutInflater inflater;
	/**
	 * Shared between onFetch, which refills it, and DealAdapter, which renders it.
	 */
	private List<Opportunity> opps = new ArrayList<Opportunity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_this = this;
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_client_opp, null);
		list = (ListView) layout.findViewById(R.id.list);
		// The host activity must implement IClient, or this cast throws.
		iclient = (IClient) this.getBaseActivity();

		add = (TextView) layout.findViewById(R.id.add);
		add.setOnClickListener(this);
		total = (TextView) layout.findViewById(R.id.total);

		adapter = new DealAdapter();
		list.setAdapter(adapter);

		refresh();
		return layout;
	}

	@Override
	public void refresh() {
		// Depends on iclient, so it works only after onCreateView has run; the result arrives in
		// onFetch.
		OppModel.getInstance().listOpportunityByClient(this.iclient.getClient().getId(), this, 0, Integer.MAX_VALUE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mail) {
			// A mail view that is not a TextView fails the assertion; empty text does not start
			// mail.
			Assert.assertTrue(v instanceof TextView);
			TextView mail = (TextView) v;
			if (!StringUtils.isEmpty(mail.getText().toString())) {
				CrmConstants.mail(getBaseActivity(), mail.getText().toString());
			}

		} else if (v.getId() == R.id.add) {
			Intent data = new Intent();
			data.putExtra("client", iclient.getClient());
			IGcontext.ProcParam p = new IGcontext.ProcParam(OppAddActivity.class.getName(), data, null, null);
			// Using the OPP_ADD ordinal as the request code lets the returned result be matched to
			// this launch.
			p.requestCode = MenuType.OPP_ADD.ordinal();
			this.getBaseActivity().gapiSendMsgToProcFall(p);
		} else if (v.getId() == R.id.name) {

		}

	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		// Responses for any post type other than LIST_OPP are ignored.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LIST_OPP) {
			// Clearing first keeps repeated refreshes from duplicating rows. The total label
			// shows the count on every response; for example, 3 opportunities show "共3个".
			this.opps.clear();
			ListOpp listOpp = (ListOpp) obj;
			// A null or empty list leaves opps cleared, so the total shows zero.
			if (listOpp.list != null && listOpp.list.size() > 0) {
				opps.addAll(listOpp.list);
			}
			this.total.setText("共" + opps.size() + "个");

			this.adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void ohterErr(int httpCode, Exception e) {

	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {

	}

	class DealAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return opps.size();
		}

		@Override
		public Object getItem(int position) {
			return opps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return opps.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Opportunity opp = opps.get(position);
			ViewHolder holder = null;
			// New rows inflate a layout and keep their holder in the tag; recycled rows reuse that
			// holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.l_crmm_opp_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag area is hidden on every bind, including on recycled rows.
			holder.tagWrap.setVisibility(View.GONE);
			holder.opp.setText(opp.getName());
			// A fresh listener on each bind captures this row's opp, so a recycled view opens the
			// current opportunity.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					try {
						intent.putExtra("opp", opp);
					} catch (Exception e) {
						Log.e(ClientOppFrag.this.getLogTag(), e.getMessage());
					}
					IGcontext.ProcParam p = new IGcontext.ProcParam(OppActivity.class.getName(), intent, null, null);
					getBaseActivity().gapiSendMsgToProc(p);
				}
			});
			return convertView;
		}
	}

	private final class ViewHolder {

		TextView opp;
		ViewGroup tagWrap;

		public ViewHolder(View v) {
			this.tagWrap = (ViewGroup) v.findViewById(R.id.tagWrap);
			this.opp = (TextView) v.findViewById(R.id.opp);
		}
	}
}
