/*
 * Lists the activity log entries for one record. onActivityCreated reads Options from the
 * arguments, and loadData asks the model for the log count and then for that many entries. init
 * then inflates one row per entry and notifies the root fragment's ConcurrentInitHelper. Each row
 * shows a time formatted by getLogTime, and the user name joined to the detail text rendered as
 * HTML.
 */
package com.zentevio.mobile.wb2.detail.oa;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentevio.mobile.R;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.BaseWbFragment;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.domain.oa.OaLogInfo;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

//协同动态区
public class OaLogListView extends BaseWbFragment {
	private String oaType;
	private Long oaId;
	private String openType;

	private WbDetailActivity activity;
	private ViewGroup fragView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Empties the container so the log layout is its only content.
		container.removeAllViews();
		fragView = (ViewGroup) inflater.inflate(R.layout.l_wb_detail_oa_log, container, false);
		return fragView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 界面初始化配置参数
		Options options = (Options) getArguments().getSerializable("options");
		loadData(options);
	}

	/**
	 * Two requests: the count first, then every log from offset 0 with the count as the limit.
	 * With a count of 0, init runs with no logs, so this fragment still sends its init notice
	 * and the view is left empty.
	 */
	private void loadData(final Options options) {
		WbOaModel.getInstance().oaLogCountGet(options.oaId, options.oaType, options.openType, new HcAsyncTaskPostExe<Long>() {
			@Override
			protected void ok(Long data) {
				final Long total = data;
				if (total > 0) {
					WbOaModel.getInstance().oaLogGet(options.oaId, options.oaType, options.openType, 0, total.intValue(), new HcAsyncTaskPostExe<List<OaLogInfo>>() {
						@Override
						protected void ok(List<OaLogInfo> data) {
							init(options, data);
						}
					});
				} else {
					init(options, null);
				}
			}
		});
	}

	// 整个界面初始化，完全根据options
	private void init(final Options options, List<OaLogInfo> logs) {
		// 环境变量初始化
		activity = (WbDetailActivity) getLocalActivity();
		// These fields are set only when the data arrives, inside the model callback, not when the
		// fragment is created.
		oaType = options.oaType;
		oaId = options.oaId;
		// --------------------------------
		fragView.removeAllViews();
		if (logs != null && logs.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			for (OaLogInfo log : logs) {
				ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.l_wb_detail_oa_log_item, fragView, false);
				activity.gapiFindTextView(R.id.wbDetailOaLogTime, itemView).setText(getLogTime(log.getCreateTime()));
				// Name and detail are joined with no separator before trimming, and Html.fromHtml
				// renders any markup. For example, name A with detail " approved <b>x</b>" shows
				// "A approved x" with x in bold.
				String tofilter = StringUtils.trimToEmpty(log.getUserName() + log.getDetail());
				activity.gapiFindTextView(R.id.wbDetailOaLogDetail, itemView).setText(Html.fromHtml(tofilter));
				fragView.addView(itemView);
			}
		}
		// Sent whether or not any rows were added, so the shared helper is never left waiting on
		// this fragment once data arrives.
		activity.getCurRootFrag().getConcurrentInitHelper().notifySomeCompomentInited(getClass().getName());
	}

	/**
	 * Uses the full yyyy-MM-dd HH:mm:ss form when the entry's calendar year differs from the
	 * current one. Otherwise it uses month-day without leading zeros; for example, the fifth of
	 * March at 09:07 this year gives 3-5 09:07:00.
	 */
	private String getLogTime(Date logDate) {
		String s;
		Calendar calNow = Calendar.getInstance();
		Calendar calLog = Calendar.getInstance();
		calLog.setTime(logDate);
		if (calNow.get(Calendar.YEAR) != calLog.get(Calendar.YEAR)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			s = sdf.format(logDate);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("M-d HH:mm:ss", Locale.CHINA);
			s = sdf.format(logDate);
		}
		return s;
	}

	/**
	 * Public fields, so callers outside the package can fill it before putting it in the arguments
	 * under "options".
	 */
	public static class Options implements Serializable {
		private static final long serialVersionUID = 1L;
		public String oaType;
		public Long oaId;
		public String openType;
	}

}
