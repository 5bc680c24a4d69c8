/*
 * Lists attendance records, one row per sign date, filled page by page through appendData.
 * initData resets the shared "AttendanceDetail" preferences to their defaults: department 0, no
 * keyword, a begin/end date range, the all filter and page 0. Each appendData call bumps the
 * stored page, toggles the no-data view, flags the last page, and adds or reuses a row for each
 * sheet's date. A row switches by touch between a packed summary and an expanded view. The
 * expanded view gets one in/out segment per sheet.
 */
package com.zentevio.mobile.attendance.activity.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.common.CommonFunc;
import com.zentevio.mobile.attendance.commons.domain.SimpleSheet;
import com.zentevio.mobile.attendance.custom.CustomScrollView;
import com.zentevio.mobile.attendance.fragments.AttendanceMyAttBodyFragment;

import java.util.List;

public class AttendanceDetailActivity extends AttendanceBaseActivity {

	private TextView noDataView;
	private LinearLayout loadingLayout;
	private SharedPreferences sharedPreferences;
	private LinearLayout rowsLayout;
	private CustomScrollView scrollView;
	private LinearLayout bodyLayout;
	private boolean isLastPage = false;
	/**
	 * Used with the stored page number to detect the last page.
	 */
	private Integer pageSize = KqConstants.PAGE_SIZE;

	@Override
	protected void init() {

		// Must come before initComponents, whose findViewById calls search this layout.
		setContentView(R.layout.l_attendance_detail);

		initComponents();

		initData();

	}

	@Override
	protected String setTitle() {
		return getString(R.string.attendance_detail);
	}

	@Override
	protected String setRightBtnText() {
		return "";
	}

	protected void initComponents() {
		final Button headerBtn = ((Button) findViewById(R.id.attHeaderRightBtn));
		// Hidden because setRightBtnText returns an empty string.
		headerBtn.setVisibility(View.GONE);

		bodyLayout = (LinearLayout) findViewById(R.id.attDetailBody);

		// Both views are inflated without a parent. appendData only changes noDataView's
		// visibility.
		noDataView = (TextView) getLayoutInflater().inflate(R.layout.l_attendance_no_data, null);
		loadingLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.l_attendance_loading, null);

	}

	private void initData() {
		// The same preference file that pageInc reads and writes, so the page counter lives in
		// preferences rather than in a field.
		sharedPreferences = getSharedPreferences("AttendanceDetail", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		String[] dates = CommonFunc.getBeginEndDates();
		editor.putLong("deptId", 0L);
		// Putting null removes the keyword key.
		editor.putString("keyword", null);
		editor.putString("beginDate", dates[0]);
		editor.putInt("filterType", KqConstants.ATTENDANCE_FILTERTYPE_ALL);
		editor.putString("endDate", dates[1]);
		// Starting at 0 makes the first appendData call see page 1, which is the only page that
		// can show the no-data view.
		editor.putInt("page", 0);
		// commit writes synchronously, so the fresh read in pageInc sees these values.
		editor.commit();
	}

	private void loadNewData() {

	}

	public void appendData(List<SimpleSheet> list, int total) {

		// The increment happens before the read. Example with a page size of 20 and a total of 45:
		// the calls see pages 1, 2 and 3, and only the third meets 60 >= 45.
		pageInc();
		int page = sharedPreferences.getInt("page", 0);
		// show "no data" view if searching results is empty
		if (page == 1 && total == 0) {
			noDataView.setVisibility(View.VISIBLE);
		} else {
			if (noDataView.isShown()) {
				noDataView.setVisibility(View.GONE);
			}
		}

		// Once set, isLastPage stays true. Nothing in this class resets it.
		if (pageSize * page >= total) {
			isLastPage = true;
		}

		for (final SimpleSheet sheet : list) {
			// Element 0 is the row id and element 1 is the date label. Looking the id up lets a
			// later sheet that yields the same id reuse the existing row.
			Object[] rowIdAndWeek = AttendanceMyAttBodyFragment.createRowId(sheet.getSignDate());
			int rowId = (Integer) rowIdAndWeek[0];
			String signDate = rowIdAndWeek[1].toString();
			View rowView = findViewById(rowId);
			LinearLayout newRowHolder = null;
			boolean newAdded = false;
			if (rowView == null) {
				newRowHolder = (LinearLayout) getLayoutInflater().inflate(R.layout.l_attendance_row, null);
				newRowHolder.setId(rowId);
				rowsLayout.addView(newRowHolder);
				newAdded = true;
			} else {
				newRowHolder = (LinearLayout) rowView;
			}

			// These child indexes must match l_attendance_row. Child 0 is the packed summary and
			// child 1 is the expanded view.
			final LinearLayout packLayout = (LinearLayout) newRowHolder.getChildAt(0);
			final LinearLayout expandLayout = (LinearLayout) newRowHolder.getChildAt(1);
			final TextView dateTV = (TextView) expandLayout.getChildAt(0);
			TextView packDateTV = (TextView) packLayout.getChildAt(1);
			TextView packStatusTV = (TextView) packLayout.getChildAt(2);
			// Labels and listeners are set only on a new row. A reused row keeps what its first
			// sheet set.
			if (newAdded) {
				packDateTV.setText(signDate);
				packLayout.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// DOWN passes the touch's absolute screen Y (the view's top on screen plus
						// the Y inside it) to the scroll view. UP expands the row. Returning true
						// consumes every event.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							int[] location = new int[2];
							packLayout.getLocationOnScreen(location);
							float absoluteY = location[1] + event.getY();
							scrollView.setAbsoluteOldY(absoluteY);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							expandLayout.setVisibility(View.VISIBLE);
							packLayout.setVisibility(View.GONE);
						}
						return true;
					}
				});
				String packStatusDesc = sheet.getStatisticsStatusDesc();
				packStatusTV.setText(packStatusDesc);

				dateTV.setText(signDate);
				dateTV.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							int[] location = new int[2];
							dateTV.getLocationOnScreen(location);
							float absoluteY = location[1] + event.getY();
							scrollView.setAbsoluteOldY(absoluteY);

						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							packLayout.setVisibility(View.VISIBLE);
							expandLayout.setVisibility(View.GONE);
						}
						return true;
					}
				});
				// Overtime rows stay packed and show the overtime text. Their touch listener is
				// removed so they cannot expand, and continue skips the segment.
				if (sheet.getOvertime() != null && sheet.getOvertime() > 0) {
					expandLayout.setVisibility(View.GONE);
					packStatusTV.setText(CommonFunc.getOvertime(sheet.getOvertime()));
					packLayout.setOnTouchListener(null);
					continue;
				}
				// Every other new row starts expanded.
				packLayout.setVisibility(View.GONE);
			}

			// isShown is false while the expanded view or any ancestor is hidden, so a row the
			// user has packed gets no segment.
			if (expandLayout.isShown()) {
				// Each sheet adds its own segment, so several sheets that share a row stack inside
				// it.
				LinearLayout expandBodyLayout = (LinearLayout) getLayoutInflater().inflate(
						R.layout.l_attendance_row_expanded_seg, null);
				expandLayout.addView(expandBodyLayout);

				// Segment children in order: in row, in address, out row, out address.
				RelativeLayout inLayout = (RelativeLayout) expandBodyLayout.getChildAt(0);
				TextView inaddressTV = (TextView) expandBodyLayout.getChildAt(1);
				TextView intimeTV = (TextView) inLayout.getChildAt(1);
				TextView instatusTV = (TextView) inLayout.getChildAt(2);
				RelativeLayout outLayout = (RelativeLayout) expandBodyLayout.getChildAt(2);
				TextView outaddressTV = (TextView) expandBodyLayout.getChildAt(3);
				TextView outtimeTV = (TextView) outLayout.getChildAt(1);
				TextView outstatusTV = (TextView) outLayout.getChildAt(2);

				intimeTV.setText(sheet.getSignInTimeDesc());
				outtimeTV.setText(sheet.getSignOutTimeDesc());
				// A null or empty address hides its line instead of showing blank text.
				if (sheet.getSignInAddress() != null && !sheet.getSignInAddress().equals("")) {
					inaddressTV.setText(sheet.getSignInAddress());
				} else {
					inaddressTV.setVisibility(View.GONE);
				}
				if (sheet.getSignOutAddress() != null && !sheet.getSignOutAddress().equals("")) {
					outaddressTV.setText(sheet.getSignOutAddress());
				} else {
					outaddressTV.setVisibility(View.GONE);
				}
				instatusTV.setText(sheet.getSignInStatusDesc());
				outstatusTV.setText(sheet.getSignOutStatusDesc());
			}

		}
	}

	private void pageInc() {
		// Read, increment, commit. For example 0 becomes 1 on the first call.
		SharedPreferences sharedPreferences = getSharedPreferences("AttendanceDetail", Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		int page = sharedPreferences.getInt("page", 0);
		page++;
		edit.putInt("page", page);
		edit.commit();
	}

	public Integer getPageSize() {
		return pageSize;
	}

	@Override
	public View getBodyView() {
		return bodyLayout;
	}

}
