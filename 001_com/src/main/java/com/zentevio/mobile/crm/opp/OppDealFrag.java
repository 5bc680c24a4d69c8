/*
 * Lists the deals linked to the host activity's opportunity. One adapter is attached when the view
 * is created and reads the deals list directly. refresh() runs on creation and through IRefresh,
 * and asks OppModel for the deals of the opportunity id. The LIST_DEAL reply refills that list and
 * notifies the adapter. Tapping a row opens that deal's details, and the add button starts the
 * deal-add screen with the current opportunity and client.
 */
package com.zentevio.mobile.crm.opp;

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
import com.zentevio.mobile.crm.deal.DealActivity;
import com.zentevio.mobile.crm.deal.DealAddActivity;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.apache.commons.lang.StringUtils;

/**
 * 机会相关联的合同列表
 */
public class OppDealFrag extends BaseFragment implements View.OnClickListener,
		OnFetchListener, IRefresh {

	private OppDealFrag _this;
	private ViewGroup layout;
	private TextView add;
	private TextView total;
	private ListView list;
	/**
	 * The adapter reads this same list object, so it is only cleared and refilled, never replaced.
	 */
	private List<Deal> deals = new ArrayList<Deal>();
	private BaseAdapter adapter;
	private LayoutInflater inflater;
	private IOpp iopp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_this = this;
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_opp_deal, null);
		list = (ListView) layout.findViewById(R.id.list);

		iopp = (IOpp) getBaseActivity();

		add = (TextView) layout.findViewById(R.id.add);
		add.setOnClickListener(this);
		total = (TextView) layout.findViewById(R.id.total);

		// 初始化adapter
		adapter = new DealAdapter();
		// The adapter is attached before refresh(), so a reply only needs to notify it.
		list.setAdapter(adapter);

		// 刷新数据
		refresh();

		return layout;
	}

	/**
	 * 刷新
	 */
	@Override
	public void refresh() {
		// Needs iopp.getOpp() to be non-null; its id selects which deals are fetched.
		OppModel.getInstance().searchDealByOpportunityId(iopp.getOpp().getId(),
				this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.mail) {
			// 点击邮箱，弹出填写邮箱窗口
			Assert.assertTrue(view instanceof TextView);
			TextView mail = (TextView) view;
			if (!StringUtils.isEmpty(mail.getText().toString())) {
				CrmConstants.mail(getBaseActivity(), mail.getText().toString());
			}

		} else if (view.getId() == R.id.add) {
			// 点击添加合同
			Intent data = new Intent();
			// Both the opportunity and its client are passed to the deal-add screen.
			data.putExtra("opp", iopp.getOpp());
			data.putExtra("client", iopp.getClient());
			IGcontext.ProcParam p = new IGcontext.ProcParam(DealAddActivity.class.getName(), data,
					null, null);
			// The request code is the ordinal of MenuType.DEAL_ADD.
			p.requestCode = MenuType.DEAL_ADD.ordinal();
			getBaseActivity().gapiSendMsgToProcFall(p);
		} else if (view.getId() == R.id.name) {
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LIST_DEAL) {
			// The list is cleared before the check, so an empty result empties it. The count label
			// then shows the new number of deals.
			deals.clear();
			ListOppDeal listPersonal = (ListOppDeal) obj;
			if (listPersonal.list != null && listPersonal.list.size() > 0) {
				deals.addAll(listPersonal.list);
			}
			total.setText("共" + deals.size() + "个");
			// The same adapter is notified because it reads the deals field that was just
			// refilled.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}

	private final class ViewHolder {
		TextView deal;
		ViewGroup tagWrap;

		public ViewHolder(View v) {
			// Reuses the opportunity list-item layout: the view with id opp shows the deal name,
			// and the tag area is hidden.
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
			// This unboxes the deal id, so each listed deal needs a non-null id here.
			return deals.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final Deal deal = deals.get(position);
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.l_crmm_opp_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag area is hidden on every bind, so recycled rows stay hidden as well.
			holder.tagWrap.setVisibility(View.GONE);
			holder.deal.setText(deal.getName());

			// 点击合同，打开合同详情
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// If attaching the deal fails, the error is logged and DealActivity is still
					// opened.
					try {
						intent.putExtra("deal", deal);
					} catch (Exception e) {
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
