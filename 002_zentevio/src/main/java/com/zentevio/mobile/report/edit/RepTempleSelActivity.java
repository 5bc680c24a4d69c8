/*
 * Shows the temples passed in the launching intent as a single-choice list and reports the chosen
 * one back to the caller. rptOnCreate reads the Options extra, inflates one row per drop-list item
 * and marks the row whose temple id matches selectedTempleId. Tapping a row moves the mark to it,
 * returns an ActivityRet under the activityRet extra with RESULT_OK and closes the screen. The
 * header back button closes without setting a result.
 */
package com.zentevio.mobile.report.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.RepBaseActivity;
import com.zentevio.mobile.report.model.RepModel;

import java.io.Serializable;
import java.util.List;

public class RepTempleSelActivity extends RepBaseActivity{
	private RepModel.TempleDropListItem selectedTempleItem;
	
	/**
	 * Assumes every child of templesvg is an inflated item row that contains repTempleSel, and
	 * hides each mark so that only one is visible after a tap.
	 */
	private void clearSel(ViewGroup templesvg){
		for(int i=0; i<templesvg.getChildCount(); i++){
			ViewGroup itemvg = (ViewGroup)templesvg.getChildAt(i);
			ImageView sel = (ImageView)itemvg.findViewById(R.id.repTempleSel);
			
			sel.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void rptOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.l_rep_edit_templesel);
		
		ImageButton ret = (ImageButton)findViewById(R.id.repHeaderLeft);
		final ViewGroup templesVg = (ViewGroup)findViewById(R.id.repTemplesVg);
		final Options options = (Options)getIntent().getSerializableExtra("options");
		
		for(final RepModel.TempleDropListItem item:options.templeDropList){
			final ViewGroup templev = (ViewGroup)getLayoutInflater().inflate(R.layout.l_rep_edit_templesel_item, templesVg, false);
			templesVg.addView(templev);
			
			TextView tv = (TextView)templev.findViewById(R.id.repTempleName);
			final ImageView sel = (ImageView)templev.findViewById(R.id.repTempleSel);
			tv.setText(item.temple.getName());
			// Because equals is called on the item's id, a null selectedTempleId marks no row; if
			// several items match, all of them are marked and the last one becomes
			// selectedTempleItem.
			if(item.temple.getId().equals(options.selectedTempleId)){
				sel.setVisibility(View.VISIBLE);
				selectedTempleItem = item;
			}else{
				sel.setVisibility(View.INVISIBLE);
			}
			
			templev.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clearSel(templesVg);
					selectedTempleItem = item;
					sel.setVisibility(View.VISIBLE);

					Intent data = new Intent();
					ActivityRet ret = new ActivityRet();
					ret.selectedTempleItem = item;
					data.putExtra("activityRet", ret);
					setResult(RESULT_OK, data);
					gapiProcClose();
				}
			});
		}
		
		ret.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setResult is not called here, so the caller receives Android's default
				// RESULT_CANCELED with no data.
				gapiProcClose();
			}
		});
		
	}
	
	public static class Options implements Serializable{
		private static final long serialVersionUID = -5187637513901217146L;
		
		public Long selectedTempleId;
		public List<RepModel.TempleDropListItem> templeDropList;
	}
	
	public static class ActivityRet implements Serializable{
		private static final long serialVersionUID = 7784538675712908005L;
		
		public RepModel.TempleDropListItem selectedTempleItem;
	}

}
