/*
 * Feeds a ViewPager with one report-detail fragment per VpItem and keeps its own copy of the items
 * list. getItem builds each fragment from an item's fields and stores them as serialized options
 * in the fragment's arguments. instantiateItem and destroyItem keep each item's bound fragment in
 * step with what the pager currently holds, so callers can reach the live fragment through
 * getBindedFrag. getItemPosition matches a fragment back to an item by comparing the period dates
 * stored in its options.
 */
package com.zentevio.mobile.report.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zentevio.mobile.report.domain.Temple;
import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobileapp.framework.GActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RepDetailPagerAdapter extends FragmentPagerAdapter{
	private GActivity activity;
	private Temple temple;
	
	private List<VpItem> vpItems = new ArrayList<VpItem>();
	
	/**
	 * 次对象必须保证位置不再改变
	 */
	public List<VpItem> getVpItems(){
		return vpItems;
	}
	
	public RepDetailPagerAdapter(GActivity act 
			, Temple tmp
			,List<VpItem> items) {
		super(act.getSupportFragmentManager());
		activity = act;
		temple = tmp;
		// The items are copied, so later changes to the caller's list do not alter the pager's
		// count or positions.
		vpItems.addAll(items);
	}
	
	@Override
	public Fragment getItem(int position) {
		VpItem item = vpItems.get(position);
		
		RepDetailFrag.Options opts = new RepDetailFrag.Options();
		opts.intrinsicPeriod = item.intrinsicPeriods;
		opts.tid = item.tid;
		opts.owner = item.owner;
		opts.reportDetailRet = item.detailRet;
		
		RepDetailFrag frag = new RepDetailFrag();
		Bundle args = new Bundle();
		args.putSerializable("options", opts);
		frag.setArguments(args);
		item.setBindedFrag(frag);
		
		return frag;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object obj = super.instantiateItem(container, position);
		// Binding here as well matters because super.instantiateItem can return a fragment the
		// manager already holds without calling getItem, and the item must point at that instance.
		vpItems.get(position).setBindedFrag((RepDetailFrag) obj);
		return obj;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		VpItem item = vpItems.get(position);
		item.setBindedFrag(null);
		super.destroyItem(container, position, object);
	}
	
	/**
	 * True only when both arrays have the same length and every pair of dates at the same index is
	 * equal; two empty arrays compare equal.
	 */
	private boolean periodCompare(Date[] l, Date[] r){
		boolean ret = true;
		ret = ret && l.length == r.length; 
		
		if(ret){
			for(int i=0; i<l.length; i++){
				ret = ret && l[i].equals(r[i]);
			}
		}
		return ret;
	}
	
	@Override
	public int getItemPosition(Object object) {
		RepDetailFrag frag = (RepDetailFrag)object;
		RepDetailFrag.Options fragopts =  (RepDetailFrag.Options) frag.getArguments().getSerializable("options");
		
		for(int i=0; i<vpItems.size(); i++){
			VpItem item = vpItems.get(i);
			// The first matching item wins, so when several items share the same periods the
			// lowest index is returned.
			if (periodCompare(fragopts.intrinsicPeriod ,item.intrinsicPeriods)){
				return i;
			}
		}
		
		return POSITION_UNCHANGED;
	}
	
	@Override
	public int getCount() {
		return vpItems.size();
	}
	
	public static class VpItem{
		public Long tid;
		public Long owner;
		public Date[] intrinsicPeriods;
		public RepModel.LoadReportDetailRet detailRet;
		
		private RepDetailFrag bindedFrag;
		public RepDetailFrag getBindedFrag(){
			return bindedFrag;
		}
		protected void setBindedFrag(RepDetailFrag frag){
			bindedFrag = frag;
		}
	}
	
}
