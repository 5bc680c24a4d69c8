/*
 * Shows one report's detail as pages in a ViewPager, one page per report period of the report's
 * temple. rptOnCreate reads the Options from the intent, binds the header views and calls
 * loadData; when the detail arrives, commonDoAfterLoad stores the temple and owner, builds the
 * pager through initVp and draws the header. Page changes and fragment loads both go through
 * refreshHeader, which rebinds the header buttons to the page now shown. The rewrite button copies
 * that page's data into a draft and opens RepEditActivity; its result makes the current page's
 * fragment reload.
 */
package com.zentevio.mobile.report.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.RepBaseActivity;
import com.zentevio.mobile.report.RepUtil;
import com.zentevio.mobile.report.domain.Attachment;
import com.zentevio.mobile.report.domain.CompValue;
import com.zentevio.mobile.report.domain.Report;
import com.zentevio.mobile.report.domain.Temple;
import com.zentevio.mobile.report.edit.RepEditActivity;
import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RepDetailActivity extends RepBaseActivity {

	/**
	 * Request code given to the edit screen, so onActivityResult can tell its result apart.
	 */
	private static final int requestCodeReEdit = 20;
	
	static class ViewHolder {
		ImageButton headerRet;
		ImageButton headerPrev;
		ImageButton headerNext;
		Button headerReWrite;
		TextView headerTitle, headerSubTitle;
		ViewPager vp;
	}
	
	private ViewHolder vh = new ViewHolder();
	
	private Temple temple;
	/**
	 * Uid of the loaded report's author. It is null until commonDoAfterLoad runs, so refreshHeader
	 * must not be called before the first load completes.
	 */
	private Long owner;
	
	/**
	 * In history mode the pager has a single page and the header hides the prev, next and rewrite
	 * buttons.
	 */
	private boolean history;

	/**
	 * Sent under the extra "options", or as Gson JSON under "optionsJson" when no serialized
	 * object is passed.
	 */
	public static class Options implements Serializable {
		private static final long serialVersionUID = 2332819026100198759L;
		public Long rid;
		public boolean history;
	}
	
	@Override protected void rptOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.l_rep_detail);
		Options options = (Options) getIntent().getSerializableExtra("options");
		if(options == null) {
			// 没有序列化的options时从JSON解析
			String optionsJson = getIntent().getStringExtra("optionsJson");
			options = MobileJsonUtil.getGson().fromJson(optionsJson, Options.class);
		}
		
		vh.headerRet = (ImageButton) findViewById(R.id.repHeaderLeft);
		vh.headerReWrite = (Button) findViewById(R.id.repHeaderRight);
		vh.headerTitle = (TextView) findViewById(R.id.repHeaderTitle);
		vh.headerSubTitle = (TextView) findViewById(R.id.repHeaderSubTitle);
		vh.headerNext = (ImageButton) findViewById(R.id.repHeaderNext);
		vh.headerPrev = (ImageButton) findViewById(R.id.repHeaderPrev);
		vh.vp = (ViewPager) findViewById(R.id.repDetailVp);
		
		// Must be set before loadData, because initVp and refreshHeader both read it through
		// isRepDetailHistory.
		history = options.history;
		
		loadData(options);
	}

	/**
	 * 数据加载完成后的公共处理
	 */
	private void commonDoAfterLoad(final Options options, RepModel.LoadReportDetailRet data) {
		temple = data.temple;
		owner = data.report.getUid();
		
		initVp(data, options);
		
		// haveData is true here because the loaded detail is attached to the initial page. The
		// position is read after initVp has moved the pager to that page.
		refreshHeader(true, RepUtil.period2intrinsic(data.report.getPeriodParsed()), temple, vh.vp.getCurrentItem());
	}
	
	private void loadData(final Options options) {
		RepModel.getInstance()
			.loadReportDetail(options.rid, null, null, null, Integer.MAX_VALUE, new HcAsyncTaskPostExe<RepModel.LoadReportDetailRet>() {
				@Override protected void ok(RepModel.LoadReportDetailRet data) {
					commonDoAfterLoad(options, data);
				}
			});
	}
	
	private void initVp(RepModel.LoadReportDetailRet data, Options options) {
		
		Date[] initIntrinsics = RepUtil.period2intrinsic(data.report.getPeriodParsed());
		
		Integer initpos;
		List<Date[]> all;
		// History mode shows only the loaded period. Otherwise initpos is taken before
		// addIntrinsicTillToday grows the list, so it points at the last entry
		// getAllIntrinsicPeriod returned. For example, if five periods come back, initpos is 4.
		if(isRepDetailHistory()) {
			all = new ArrayList<Date[]>();
			all.add(initIntrinsics);
			initpos = 0;
		} else {
			all = RepUtil.getAllIntrinsicPeriod(initIntrinsics, temple);
			initpos = all.size() - 1;
			
			RepUtil.addIntrinsicTillToday(temple, all, 20);
		}
		
		List<RepDetailPagerAdapter.VpItem> vpItems = new ArrayList<RepDetailPagerAdapter.VpItem>();
		for(Date[] p : all) {
			RepDetailPagerAdapter.VpItem vpitem = new RepDetailPagerAdapter.VpItem();
			vpitem.tid = temple.getId();
			vpitem.intrinsicPeriods = p;
			vpitem.owner = data.report.getUid();
			vpItems.add(vpitem);
		}
		
		// Only the starting page reuses the data already fetched. Every other page keeps a null
		// detailRet until its fragment reports back through notifyDetailDataLoaded.
		vpItems.get(initpos).detailRet = data;
		
		vh.vp.setOffscreenPageLimit(1);
		RepDetailPagerAdapter adapter = new RepDetailPagerAdapter(this, temple, vpItems);
		vh.vp.setAdapter(adapter);
		vh.vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				RepDetailPagerAdapter.VpItem vpItem = ((RepDetailPagerAdapter)vh.vp.getAdapter()).getVpItems().get(position);
				// A page whose data has not arrived yet gets haveData false, which keeps the
				// rewrite button hidden.
				refreshHeader(vpItem.detailRet != null, vpItem.intrinsicPeriods, temple, position);
			}
			@Override public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
			@Override public void onPageScrollStateChanged(int state) {}
		});
		vh.vp.setCurrentItem(initpos, false);
	}
	
	/**
	 * The click listeners are rebuilt on each call and capture position. Prev, next and rewrite
	 * therefore always act on the page the header was last refreshed for.
	 */
	private void refreshHeader(boolean haveData, Date[] intrinsicPeriod, Temple temple, final int position) {
		
		if(isRepDetailHistory()) {
			vh.headerNext.setVisibility(View.INVISIBLE);
			vh.headerPrev.setVisibility(View.INVISIBLE);
			vh.headerReWrite.setVisibility(View.INVISIBLE);
		} else {
			vh.headerNext.setVisibility(View.VISIBLE);
			vh.headerPrev.setVisibility(View.VISIBLE);
			
			// Rewrite is offered only to the report's author, only once the page's data is loaded,
			// and only while the temple status byte equals 1.
			if(owner.equals(BaseApplication.getApp().getLoginUserInfo().getUserId()) 
				&& haveData && temple.getStatus().byteValue() == 1)
			{
				vh.headerReWrite.setVisibility(View.VISIBLE);
			} else {
				vh.headerReWrite.setVisibility(View.INVISIBLE);
			}
		}
		
		vh.headerTitle.setText(temple.getName());
		RepUtil.IntrinsicPeroidDesc desc = RepUtil.getIntrinsicPeroidDesc(temple);
		vh.headerSubTitle.setText(RepUtil.formatPeriodShow(intrinsicPeriod, desc.calendarField));
		
		// Disables prev on the first page and next on the last, so the captured position plus or
		// minus one stays inside the adapter's range.
		if(position == 0) vh.headerPrev.setEnabled(false);
		else vh.headerPrev.setEnabled(true);
		
		if(position == vh.vp.getAdapter().getCount()-1) vh.headerNext.setEnabled(false);
		else vh.headerNext.setEnabled(true);
		
		vh.headerRet.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				gapiProcClose();
			}
		});
		vh.headerReWrite.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				gapiShowLoadingAlert("TAG_ALERT");
				// detailRet is non-null here, since the button is visible only when haveData was
				// true.
				final RepDetailPagerAdapter.VpItem vpitem = ((RepDetailPagerAdapter)vh.vp.getAdapter()).getVpItems().get(position);
				
				final RepEditActivity.Options opts = new RepEditActivity.Options();
				// The draft is a fresh LoadReportDetailRet. Values are copied into new CompValue
				// objects, and the new Report gets only the company, period, tid and uid.
				// componentList and temple are the same references as in the page data, and
				// allVersions starts empty.
				opts.darftDetailRet = new RepModel.LoadReportDetailRet();
				opts.darftDetailRet.allVersions = new ArrayList<Report>();
				opts.darftDetailRet.componentList = vpitem.detailRet.componentList;
				opts.darftDetailRet.compValueList = new ArrayList<CompValue>();
				if(vpitem.detailRet.compValueList != null) {
					for(CompValue cv : vpitem.detailRet.compValueList) {
						CompValue newcv = new CompValue();
						newcv.setCompanyId(cv.getCompanyId());
						newcv.setCompId(cv.getCompId());
						newcv.setValue(cv.getValue());
						opts.darftDetailRet.compValueList.add(newcv);
					}
				}
				opts.darftDetailRet.report = new Report();
				opts.darftDetailRet.report.setCompanyId(vpitem.detailRet.report.getCompanyId());
				opts.darftDetailRet.report.setPeriod(vpitem.detailRet.report.getPeriod());
				opts.darftDetailRet.report.setTid(vpitem.detailRet.report.getTid());
				opts.darftDetailRet.report.setUid(vpitem.detailRet.report.getUid());
				opts.darftDetailRet.senderName = vpitem.detailRet.senderName;
				opts.darftDetailRet.temple = vpitem.detailRet.temple;
				 
				final Intent intent = new Intent();
				
				// When the report has attachments, they are first copied by id through
				// copy2AppAttachment. The edit screen is then opened, and the loading alert
				// hidden, inside that callback.
				if(vpitem.detailRet.attachments != null && vpitem.detailRet.attachments.size() > 0) {
					List<Long> fileIds = new ArrayList<Long>();
					for(Attachment atta : vpitem.detailRet.attachments) {
						fileIds.add(atta.getId());
					}
					
					RepModel.getInstance().copy2AppAttachment(null, fileIds, new HcAsyncTaskPostExe<RepModel.Copy2AppAttachmentRet>() {
						@Override protected void ok(RepModel.Copy2AppAttachmentRet data) {
							
							opts.darftDetailRet.attachments = new ArrayList<Attachment>();
							// The draft's attachment list follows the key iteration order of the
							// returned map.
							for(String key : data.attachments.keySet()) {
								opts.darftDetailRet.attachments.add(data.attachments.get(key));
							}
							
							intent.putExtra("options", opts);
							
							IGcontext.ProcParam param = new IGcontext.ProcParam(RepEditActivity.class.getName(), intent, null, null);
							param.requestCode = requestCodeReEdit;
							gapiSendMsgToProcPop(param);
							
							gapiHideLoadingAlert("TAG_ALERT");
						}
					});
				} else {
					intent.putExtra("options", opts);
					
					IGcontext.ProcParam param = new IGcontext.ProcParam(RepEditActivity.class.getName(), intent, null, null);
					param.requestCode = requestCodeReEdit;
					gapiSendMsgToProcPop(param);
					gapiHideLoadingAlert("TAG_ALERT");
				}
			}
		});
		
		vh.headerPrev.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				vh.vp.setCurrentItem(position-1, true);
			}
		});
		vh.headerNext.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				vh.vp.setCurrentItem(position+1, true);
			}
		});
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		// Any resultCode from the edit screen triggers a reload of the fragment bound to the page
		// currently shown.
		case requestCodeReEdit :
			RepDetailPagerAdapter adapter = (RepDetailPagerAdapter) vh.vp.getAdapter();
			RepDetailFrag binded = adapter.getVpItems().get(vh.vp.getCurrentItem()).getBindedFrag();
			binded.refreshSelf();
			
			break;
		}
	}
	
	/**
	 * Called by a page fragment when its data has loaded. The data is stored in the VpItem at that
	 * fragment's adapter position, and the header is redrawn only when that page is the one on
	 * screen.
	 */
	public void notifyDetailDataLoaded(RepDetailFrag repDetailFrag) {
		RepDetailPagerAdapter adapter = (RepDetailPagerAdapter) vh.vp.getAdapter();
		int dataLoadedPos = adapter.getItemPosition(repDetailFrag);
		adapter.getVpItems().get(dataLoadedPos).detailRet = repDetailFrag.getReportDetailRet();
		if(dataLoadedPos == vh.vp.getCurrentItem()) {
			RepDetailPagerAdapter.VpItem vpItem = adapter.getVpItems().get(dataLoadedPos);
			refreshHeader(vpItem.detailRet != null, vpItem.intrinsicPeriods, temple, dataLoadedPos);
		}
	}

	public boolean isRepDetailHistory() {
		return history;
	}
}
