/*
 * Renders pages of the user's attendance sheets as rows grouped by sign date, and opens a sign-in
 * or sign-out photo on a second tap of its address bar. loadData receives each page and, for each
 * sheet, reuses or inflates the row whose id createRowId derives from the date. It then appends a
 * segment with sign-in and sign-out times, statuses, addresses and overtime, while the overtime
 * filter instead fills one compact row per date. After the rows are built, rows added in this call
 * may lose an empty sign-out address bar, and the loading flag is cleared. Touches on address bars
 * go through openPic, which keeps its pending-tap state in inherited fields and hands the image
 * URL to goToDownload.
 */
package com.zentevio.mobile.attendance.fragments;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.common.CommonFunc;
import com.zentevio.mobile.attendance.commons.domain.SimpleSheet;
import com.zentevio.mobile.attendance.interfaces.IAsyncTask;
import com.zentevio.mobile.attendance.task.QueryMyAttendanceAsyncTask;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 考勤-我的考勤
 * 
 */
public class AttendanceMyAttBodyFragment extends AttendanceBodyFragment
{
  /**
   * Called with one page of sheets; mPage and totalCount decide the no-data view and the last-page
   * flag, and rows accumulate across pages in mRowsLayout.
   */
  @Override
  public void loadData(final List<SimpleSheet> simpleSheetList, final int totalCount)
  {
    // Only an empty first page shows the no-data view; an empty later page keeps the rows already
    // shown.
    if (mPage == 1 && totalCount == 0)
    {
      mContentLayout.addView(mNoDataView);
      mScrollView.setVisibility(View.GONE);
      mActivity.showHeaderAndFooter();
    }
    else
    {
      mContentLayout.removeView(mNoDataView);
      mScrollView.setVisibility(View.VISIBLE);
    }

    // Assumes PAGE_SIZE sheets per page. For example, page 2 with 30 in total gives 30 >= 30, so
    // this is the last page.
    if (mPage * KqConstants.PAGE_SIZE >= totalCount)
    {
      setLastPage(true);
    }

    // Remembers where this call's new rows start, so the clean-up loop after the sheet loop
    // touches only rows added now.
    int oldRowsCount = mRowsLayout.getChildCount();

    boolean isFirstSeg = true;

    for (final SimpleSheet sheet : simpleSheetList)
    {
      Object[] idAndWeek = createRowId(sheet.getSignDate());
      int rowId = (Integer)idAndWeek[0];
      String signDateStr = idAndWeek[1].toString();

      // Rows are looked up by the date-based id, so sheets sharing a date, even across pages, land
      // in the same row.
      LinearLayout rowLayout = (LinearLayout)mActivity.findViewById(rowId);

      // The overtime filter (ATTENDANCE_FILTERTYPE_OVERTIME) uses compact packed rows without
      // sign-in or sign-out segments.
      if (mFilterType != KqConstants.ATTENDANCE_FILTERTYPE_OVERTIME)
      {
        if (rowLayout == null)
        {
          rowLayout = (LinearLayout)mActivity.getLayoutInflater().inflate(R.layout.l_attendance_row_expanded, mRowsLayout, false);
          rowLayout.setId(rowId);
          mRowsLayout.addView(rowLayout);
          isFirstSeg = true;
        }
        TextView dateTV = (TextView)rowLayout.getChildAt(0);
        dateTV.setText(signDateStr);

        // Each sheet adds one segment to the row body, so a date with two sheets shows two stacked
        // segments.
        LinearLayout rowBodyLayout = (LinearLayout)rowLayout.findViewById(R.id.attRowBody);
        LinearLayout segLayout = (LinearLayout)mActivity.getLayoutInflater().inflate(R.layout.l_attendance_row_expanded_seg, null);
        rowBodyLayout.addView(segLayout);

        final RelativeLayout statusLayout = (RelativeLayout)segLayout.findViewById(R.id.signInStatus);
        final RelativeLayout signInAddrLayout = (RelativeLayout)segLayout.findViewById(R.id.signInAddrBar);
        TextView addressTV = (TextView)segLayout.findViewById(R.id.signInAddr);
        final TextView addressTVFi = addressTV;
        // Time and status views are found by child position inside the status layout, so these
        // casts depend on that layout's child order.
        TextView timeTV = (TextView)statusLayout.getChildAt(1);
        TextView statusTV = (TextView)statusLayout.getChildAt(2);

        final RelativeLayout statusLayout2 = (RelativeLayout)segLayout.findViewById(R.id.signOutStatus);
        final RelativeLayout signOutAddrLayout = (RelativeLayout)segLayout.findViewById(R.id.signOutAddrBar);
        TextView addressTV2 = (TextView)segLayout.findViewById(R.id.signOutAddr);
        final TextView addressTVFi2 = addressTV2;
        TextView timeTV2 = (TextView)statusLayout2.getChildAt(1);
        TextView statusTV2 = (TextView)statusLayout2.getChildAt(2);

        // The listeners read the address text at touch time, which is why final copies of the text
        // views are kept for the anonymous classes.
        signInAddrLayout.setOnTouchListener(new View.OnTouchListener() {

          @Override
          public boolean onTouch(View v, MotionEvent event)
          {
            return openPic(event, signInAddrLayout, sheet.getSignInImgId(), addressTVFi.getText().toString());
          }
        });
        signOutAddrLayout.setOnTouchListener(new View.OnTouchListener() {

          @Override
          public boolean onTouch(View v, MotionEvent event)
          {
            return openPic(event, signOutAddrLayout, sheet.getSignOutImgId(), addressTVFi2.getText().toString());
          }
        });

        timeTV.setText(sheet.getSignInTimeDesc());
        timeTV2.setText(sheet.getSignOutTimeDesc());

        if (sheet.getSignInThumbnailId() != null ) {
            ImageView signInImage = (ImageView)segLayout.findViewById(R.id.signInThumbnail);
            signInImage.setVisibility(View.VISIBLE);
        }

        // A null or empty address shrinks the view to 2 pixels instead of hiding it; its text
        // stays empty, so a first tap on that bar does not start openPic's two-tap sequence.
        if (sheet.getSignInAddress() != null && !sheet.getSignInAddress().equals("")) {
            addressTV.setText(sheet.getSignInAddress());
        } else {
            addressTV.setHeight(2);
        }

        if (sheet.getSignOutThumbnailId() != null) {
            ImageView signOutImage = (ImageView)segLayout.findViewById(R.id.signOutThumbnail);
            signOutImage.setVisibility(View.VISIBLE);
        }
        if (sheet.getSignOutAddress() != null && !sheet.getSignOutAddress().equals("")) {
            addressTV2.setText(sheet.getSignOutAddress());
        } else {
            addressTV2.setHeight(2);
        }

        statusTV.setText(sheet.getSignInStatusDesc());
        statusTV2.setText(sheet.getSignOutStatusDesc());

        // Only a positive overtime adds an extra view, appended to the row itself rather than to
        // the row body.
        if (sheet.getOvertime() != null && sheet.getOvertime() > 0)
        {
          View overTimeView = mActivity.getLayoutInflater().inflate(R.layout.l_attendance_row_expanded_overtime, null);
          rowLayout.addView(overTimeView);
          TextView tv = (TextView)overTimeView;
          tv.setText(CommonFunc.getOvertime(sheet.getOvertime()));
        }
      }
      else
      {
        if (rowLayout == null)
        {
          rowLayout = (LinearLayout)mActivity.getLayoutInflater().inflate(R.layout.l_attendance_row_packed, null);
          rowLayout.setId(rowId);
          mRowsLayout.addView(rowLayout);
          isFirstSeg = true;
        }

        TextView packDateTV = (TextView)rowLayout.getChildAt(1);
        TextView packStatusTV = (TextView)rowLayout.getChildAt(2);

        // The date and overtime text are written only while isFirstSeg is true, which holds at the
        // start of the loop and right after a new packed row is created; a following sheet that
        // reuses that row leaves the text as written.
        if (isFirstSeg == true)
        {
          packDateTV.setText(signDateStr);
          packStatusTV.setText(CommonFunc.getOvertime(sheet.getOvertime()));
          isFirstSeg = false;
        }
      }
    }

    // For rows created in this call only: a row without the overtime text view loses its last
    // segment's sign-out address bar when that address is empty, while rows that have the view
    // keep the bar.
    if (mFilterType != KqConstants.ATTENDANCE_FILTERTYPE_OVERTIME)
    {
      int rowsCount = mRowsLayout.getChildCount();
      for (int i = oldRowsCount; i < rowsCount; i++)
      {
        View expandRow = mRowsLayout.getChildAt(i);
        if (expandRow.findViewById(R.id.attExpandRowOvertime_textView) == null)
        {
          LinearLayout rowBody = (LinearLayout)expandRow.findViewById(R.id.attRowBody);
          LinearLayout segLayout = (LinearLayout)rowBody.getChildAt(rowBody.getChildCount() - 1);
          if (((TextView)segLayout.findViewById(R.id.signOutAddr)).getText().equals("")) {
            segLayout.removeView(segLayout.findViewById(R.id.signOutAddrBar));
          }
        }
      }
    }

    // Clears the loading state once every row of this page has been built.
    setLoading(false);
  }
  
  /**
   * Returns a two-element array: the Integer view id built from the date, and the display text of
   * the formatted date followed by the weekday name.
   */
  public static Object[] createRowId(String signDateStr)
  {
    Object[] idAndWeek = new Object[2];
    
    Date signDate = null;
    try
    {
      // A parse failure is swallowed and leaves signDate null.
      signDate = KqConstants.DATE_FORMAT.parse(signDateStr);
    }
    catch (ParseException e)
    {
    }
    
    Calendar signCalendar = Calendar.getInstance();
    signCalendar.setTime(signDate);
    int year = signCalendar.get(Calendar.YEAR);
    // Calendar months are zero-based, hence the +1. The id packs the date as decimal digits: month
    // 3, day 5 adds 3*100+5 = 305 to year*10000, so each calendar day gets its own id.
    int month = signCalendar.get(Calendar.MONTH) + 1;
    int day = signCalendar.get(Calendar.DATE);
    idAndWeek[0] = year * 10000 + month * 100 + day;
    
    // The weekday suffix comes from CommonFunc.getWeek applied to Calendar.DAY_OF_WEEK.
    String signWeekStr = KqConstants.DATE_FORMAT2.format(signDate) + CommonFunc.getWeek(signCalendar.get(Calendar.DAY_OF_WEEK));
    idAndWeek[1] = signWeekStr;
    
    return idAndWeek;
  }

  @Override
  protected AttendanceSearchDropdownFragment createDropdownFragment()
  {
    return new AttendanceMyAttDropdownFragment();
  }

  @Override
  protected IAsyncTask createAsyncTask()
  {
    QueryMyAttendanceAsyncTask queryMyAttendanceAsyncTask = new QueryMyAttendanceAsyncTask();
    // Gives the query task a reference back to this fragment through setDataLoading.
    queryMyAttendanceAsyncTask.setDataLoading(this);
    return queryMyAttendanceAsyncTask;
  }

  /**
   * Packs name, size, url and an optional gcdFid into a file object, attaches the callback under
   * the key save2GcdCb, and sends the message to the download activity named by its class; any
   * exception is only logged, so the caller is not told of a failure.
   */
  public void goToDownload(String fileName, String fileSize, String url, Long gcdFid, IGcontext.JsonFunc save2GcdCb) {
      try
      {
          JSONObject messageBody = new JSONObject();
          JSONObject fileJ = new JSONObject();
          fileJ.put("name", fileName);
          fileJ.put("size", fileSize);
          fileJ.put("url", url);
          if (gcdFid != null)
              fileJ.put("gcdFid", gcdFid);
          messageBody.put("file", fileJ);
          mActivity.gapiSetFuncToJson(messageBody, "save2GcdCb", save2GcdCb);
          IGcontext.ProcParam procParam = new IGcontext.ProcParam("com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity", null, messageBody, null, null);
          mActivity.gapiSendMsgToProc(procParam);
      }
      catch (Exception e)
      {
          e.printStackTrace();
          Log.d("attendance", e.toString());
      }
  }

  /**
   * Two-tap handler shared by both address bars. The first ACTION_DOWN on a bar with a non-empty
   * address records the event and view and returns false. The next ACTION_DOWN while that flag is
   * set, on either bar, clears the state, opens the image and returns true to consume it. All
   * other events return false.
   */
  private boolean openPic(MotionEvent event, View view, final Long imgId, final String addressText) {
        if (!mIsClickedItem && event.getAction() == MotionEvent.ACTION_DOWN && !addressText.equals("")) {
            mEvent = MotionEvent.obtain(event);
            mIsClickedItem = true;
            mClickedItem = view;
        } else if (mIsClickedItem && event.getAction() == MotionEvent.ACTION_DOWN){
            mIsClickedItem = false;
            mEvent = null;
            mClickedItem = null;
            // The image URL carries the image id and the current GSESSIONID cookie value from the
            // global HTTP client.
            String url = KqConstants.URL_ATTENDANCE_LOADIMG + imgId +
                    "&GSESSIONID=" + HcFactory.getGlobalHc().findCookie(HcFactory.getGlobalHc().getCookies(), "GSESSIONID").getValue();
            // The callback, run from the download activity, posts the image id to the copy
            // endpoint and shows a success toast when the request succeeds.
            goToDownload(null, null, url, null, new IGcontext.JsonFunc(){

                @Override
                public void exe(JSONObject json)
                {
                    //保存到Gcd
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("id", imgId);
                    HcFactory.getGlobalHc().postAsyn(KqConstants.URL_ATTENDANCE_COPYFILETOGCD, param,
                            new TypeToken<ZentevioRestapiRes<Map<String, Object>>>(){}, new HcAsyncTaskPostExe<Map<String, Object>>(){

                        @Override
                        public void ok(Map<String, Object> res)
                        {
                            Toast.makeText(mActivity, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                        }       
                    });
                }
            });
            return true;
        }
        return false;
  }
}
