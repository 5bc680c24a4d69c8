/*
 * Adapts a list of Report rows to the mylist item layout; every row shows the same temple name and
 * a period format derived from that temple. Callers fill the list returned by getReports and then
 * call notifyDataSetChanged. getView reuses row views and tags each one with its holder and with
 * the report it shows, so a row is rebound only when its report changes. Tapping a row sends a
 * message that opens RepDetailActivity for that report's id.
 */
package com.zentevio.mobile.report.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.RepUtil;
import com.zentevio.mobile.report.detail.RepDetailActivity;
import com.zentevio.mobile.report.domain.Report;
import com.zentevio.mobile.report.domain.Temple;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

public class MyListAdapter extends BaseListAdapter{

	public static interface DataProvider {
		public Temple getTemple();
	}
	
	/**
	 * getReports returns this list itself, so callers change it in place; getItemId is simply the
	 * position in it.
	 */
	private List<Report> reports = new ArrayList<Report>();
	private GActivity gActivity;
	private DataProvider dataProvider;
	private RepUtil.IntrinsicPeroidDesc intrinsicPeroidDesc;
	
	public MyListAdapter(GActivity gActivity, DataProvider dataProvider){
		this.gActivity = gActivity;
		this.dataProvider = dataProvider;
		// Computed once from the temple given at construction; it is not recomputed if the
		// provider later returns a different temple.
		intrinsicPeroidDesc = RepUtil.getIntrinsicPeroidDesc(dataProvider.getTemple());
	}
	
	public List<Report> getReports(){
		return reports;
	}
	@Override
	public int getCount() {
		return reports.size();
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = gActivity.getLayoutInflater().inflate(R.layout.l_rep_home_list_item_mylist, parent, false);
			ViewHolderItemBase vh = new ViewHolderItemBase();
			vh.name = (TextView)convertView.findViewById(R.id.repItemName);
			vh.time = (TextView)convertView.findViewById(R.id.repItemTime);
			vh.period = (TextView)convertView.findViewById(R.id.repItemPeriod);
			convertView.setTag(R.id.repAdapterTagVh, vh);
		}
		// Null on a freshly inflated view, so the first bind always runs; the identity check skips
		// rebinding when a recycled view already shows this same Report object.
		final Report tagObj = (Report)convertView.getTag(R.id.repAdapterTagItem);
		final Report curRep = (Report)getItem(position);
		ViewHolderItemBase vh = (ViewHolderItemBase)convertView.getTag(R.id.repAdapterTagVh);
		if(tagObj != curRep ){
			vh.name.setText(dataProvider.getTemple().getName());
			vh.period.setText(formatPeriodShow(curRep,intrinsicPeroidDesc.calendarField));
			vh.time.setText(RepUtil.formatRepTimeShow(curRep.getCreateTime()));	
			convertView.setTag(R.id.repAdapterTagItem, curRep);	
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RepDetailActivity.Options options = new RepDetailActivity.Options();
					// The options travel to the detail screen as a serializable extra under the
					// key options.
					options.history = false;
					options.rid = curRep.getId();
					Intent intent = new Intent();
					intent.putExtra("options", options);
					IGcontext.ProcParam param = new IGcontext.ProcParam(RepDetailActivity.class.getName(), intent, null, null);
					gActivity.gapiSendMsgToProc(param);
				}
			});
		}

		return convertView;
	}
}
