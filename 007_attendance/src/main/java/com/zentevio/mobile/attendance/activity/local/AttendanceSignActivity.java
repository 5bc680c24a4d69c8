/*
 * Runs the attendance sign screen: it shows the user's position on a map, loads today's attendance
 * sheets, and picks which row may be signed in or out now, and whether that needs a photo or a
 * location. Startup is chained: the host app's replies supply login cookies and an SSO key, and
 * only a successful SSO post starts the data load and a 2-second refresh against a
 * server-corrected clock. A sign happens in two steps: the button either opens the photo fragment,
 * or sets mSigning and requests a fix. The location callback then submits the row and direction
 * that updateStatus chose.
 */
package com.zentevio.mobile.attendance.activity.local;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.common.CommonFunc;
import com.zentevio.mobile.attendance.commons.domain.SimpleSheet;
import com.zentevio.mobile.attendance.fragments.PhotoFragment;
import com.zentevio.mobile.attendance.interfaces.ISignData;
import com.zentevio.mobile.attendance.listener.GLocationListener;
import com.zentevio.mobile.attendance.model.SheetModel;
import com.zentevio.mobile.attendance.task.QueryServerTimeAsyncTask;
import com.zentevio.mobile.attendance.task.SignAsyncTask;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.time.StopWatch;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceSignActivity extends AttendanceBaseActivity implements ISignData {

    private BaiduMap mBaiduMap;              //地图对象
    private MapView mMapView;                //地图View
    /**
     * Registered with mLocationClient in initComponents. Its callback drives both the map and a
     * pending sign, and it is passed along with each sign submission.
     */
    public GLocationListener mLocationListener;
    public LocationClient mLocationClient;

    /**
     * Reused for both stages timed in requestSheets, so it is reset before each stage.
     */
    private StopWatch mStopWatch = new StopWatch(); // 秒表
    /**
     * Posts a refresh tick every 2 seconds once initData runs. It is cancelled when all rows are
     * finished, when there are no rows, or in onDestroy.
     */
    private Timer mTimer = new Timer();
    /**
     * Created while the activity is constructed on the UI thread, so messages posted from the
     * timer thread are handled on the UI thread.
     */
    private Handler mHandle = new MyHandler(this);
    private View mBodyView;
    /**
     * True from the start of a sign until setUnSignState or resetData clears it. The location
     * callback submits only while it is set, and updateStatus keeps the button disabled meanwhile.
     */
    private boolean mSigning = false;
    /**
     * Stops a second updateStatus pass from starting while one is still running.
     */
    private boolean mRefreshing = false;
    /**
     * KqConstants.SIGN_IN or KqConstants.SIGN_OUT.
     */
    private int mInOrOut = KqConstants.SIGN_IN;
    /**
     * 0 means no row is signable at the moment. Otherwise it holds the row chosen by the latest
     * updateStatus pass.
     */
    private long mSignRowId = 0L; // 当前签到签退的对象
    /**
     * In milliseconds, and added to the device time whenever sign windows are checked.
     */
    private long mDifftime = 0L; // 本地和服务器的时间差
    private PhotoFragment mPhotoFrag;
    private List<SimpleSheet> mSheets;
    private Button mSignBtn;
    private ProgressDialog progress;
    /**
     * Parses a sheet's date joined with a segment time. "HH" is the 24-hour clock, and the fixed
     * locale keeps parsing independent of the device language.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    /**
     * Describes the row chosen by the last updateStatus pass. sign() reads mNeedPhoto, and the
     * location callback reads mNeedLocation.
     */
    private boolean mNeedPhoto = false;
    private boolean mNeedLocation = false;

    @Override
    protected void init() {
        JSONObject nameOsBody = new JSONObject();
        // Copies the two session cookies from the host app's reply into the shared HTTP client.
        // The leading dot on the domain lets them reach subdomains too, and any exception inside
        // is swallowed.
        gapiSetFuncToJson(nameOsBody, "cb", new IGcontext.JsonFunc() {
            @Override
            public void exe(JSONObject o) {
                try {
                    // 先通过“os.authGet”取到登录cookie
                    HcFactory.getGlobalHc().addCookie("GSESSIONID", o.optString("GSESSIONID"),
                                                      "." + BaseApplication.getDomain());
                    HcFactory.getGlobalHc().addCookie("loginTicket", o.optString("loginTicket"),
                                                      "." + BaseApplication.getDomain());
                }
                catch (Exception e) {
                }
            }
        });
        // The reply comes back through the cb function attached to nameOsBody above.
        gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS, "os.authGet", nameOsBody));


        // The map SDK is initialized with the application context before setContentView inflates
        // the layout that holds the MapView.
        SDKInitializer.initialize(getApplicationContext());
        mLocationListener = new GLocationListener(getApplicationContext());

        setContentView(R.layout.l_attendance_sign);
        mBodyView = findViewById(R.id.attSignContent);
        // Attached but hidden. sign() gives it the row and direction when a photo is required, and
        // onBackPressed hides it again.
        mPhotoFrag = new PhotoFragment();
        FragmentTransaction action = getSupportFragmentManager().beginTransaction();
        action.replace(R.id.photoFragContainer, mPhotoFrag);
        action.hide(mPhotoFrag);
        action.commit();

        // Runs after setContentView because it looks up views in that layout. It also starts
        // location updates.
        initComponents();

        JSONObject messageBody = new JSONObject();
        try {
            messageBody.put("client_id", "YOUR_CLIENT_ID");

            // The reply carries method_invoke_key, which is sent as a query parameter to the SSO
            // endpoint with an empty parameter map. initData runs only when that post succeeds, so
            // the server time, the sheets and the refresh timer all wait for SSO.
            final IGcontext.AppParam param = new IGcontext.AppParam(IGcontext.AppParam.NAME_OS, "userLoginAppCheck", messageBody);
            gapiSetFuncToJson(messageBody, "cb", new IGcontext.JsonFunc() {
                @Override
                public void exe(JSONObject o) {
                    try {
                        Object aa = o.get("method_invoke_key");
                        String method_invoke_key = (String)aa;
                        Map<String, Object> params = new HashMap<String, Object>();
                        TypeToken<ZentevioRestapiRes<Map<String, Object>>> type = new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
                        };
                        HcFactory.getGlobalHc()
                                .postAsyn(BaseApplication.httpCommonHost() +
                                                  "/attendance/ssoAction.json?mobile=1&" +
                                                  "method_invoke_key=" +
                                                  method_invoke_key,
                                          params,
                                          type,
                                          new HcAsyncTaskPostExe<Map<String, Object>>() {
                                              @Override
                                              public void ok(Map<String, Object> data) {
                                                  initData();
                                              }
                                          });
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            gapiSendMsgToApp(param);
        }
        catch (JSONException e) {
            Log.e(getLogTag(), "", e);
            System.out.println(e);
        }
    }

    @Override
    protected String setTitle() {
        return getString(R.string.sign);
    }

    @Override
    protected String setRightBtnText() {
        return getString(R.string.location);
    }

    /**
     * Sets the map to zoom 18 and starts a location client with gcj02 coordinates, a 100 ms scan
     * interval and caching disabled. It also installs the location callback, which both draws the
     * position and completes a pending sign. The sign button starts disabled; only updateStatus
     * enables it, once it finds a signable row.
     */
    private void initComponents() {
        mMapView = (MapView)findViewById(R.id.attBDSignMapView);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                                                                         true,
                                                                         null));

        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18f));

        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mLocationClient.setAK("YOUR_BAIDU_AK");
        mLocationClient.registerLocationListener(mLocationListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setAddrType("all"); // 需要详细地址//"all"表示需要位置详细信息
        option.setCoorType("gcj02");
        option.setScanSpan(100); // 设置扫描间隔
        option.disableCache(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();

        // 第一次默认触发一次地理位置定位
        if (mLocationClient != null && mLocationClient.isStarted() && checkNetWork(this)) {
            // Asks for one fix at once so the map shows a position before any tap. With no
            // connection, checkNetWork shows its dialog instead.
            mLocationClient.requestLocation();
        }
        // 位置信息的监听器
        mLocationListener.setLocationListener(new GLocationListener.LocationListener() {
            @Override
            public void onLocation(double longitude, double latitude, String address) {
                // The fix is converted from common coordinates into the map's own system before
                // centering, so the marker and popup line up with the map tiles.
                try {
                    LatLng sourcePoint = new LatLng(latitude, longitude);
                    CoordinateConverter cc = new CoordinateConverter();
                    cc.from(CoordinateConverter.CoordType.COMMON);
                    cc.coord(sourcePoint);
                    LatLng point = cc.convert();
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));

                    View popupView = getLayoutInflater().inflate(R.layout.l_attendance_sign_popup, null);
                    TextView popupTextView = (TextView)popupView.findViewById(R.id.attPopUp_textView);
                    popupTextView.setText(address);
                    System.out.println("当前位置：" + address);

                    // 显示信息窗口
                    InfoWindow mInfoWindow = new InfoWindow(popupView,
                                                            point,
                                                            -CommonFunc.dip2px(AttendanceSignActivity.this, 22));
                    // The popup was built with a negative y-offset of 22 dp, which lifts it above
                    // the location point instead of covering it.
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    MyLocationData locData = new MyLocationData.Builder().accuracy(CommonFunc.dip2px(AttendanceSignActivity.this,
                                                                                                     20))
                                                                          .direction(0)
                                                                          .latitude(point.latitude)
                                                                          .longitude(point.longitude)
                                                                          .build();
                    mBaiduMap.setMyLocationData(locData);

                    // A fix leads to a submission only while a sign is pending. An empty address
                    // means no usable location. If the row requires location, the user is pointed
                    // to location settings; otherwise they may sign anyway. Both paths first call
                    // setUnSignState so the button works again.
                    if (mSigning && mNeedLocation && address.equals("")) {
                        setUnSignState();
                        showLocationConfigDialog();
                    }
                    else if (mSigning && !mNeedLocation && address.equals("")) {
                        setUnSignState();
                        showLocationSignDialog();
                    }
                    else if (mSigning) {
                        SignAsyncTask sat = new SignAsyncTask(AttendanceSignActivity.this);
                        sat.postAsync(mInOrOut, mSignRowId, mLocationListener);
                    }

                }
                catch (Exception e) {
                    Log.e("attendance", "获取经纬度出错", e);
                }
            }
        });

        mSignBtn = (Button)findViewById(R.id.attSignBtn);
        mSignBtn.setEnabled(false);
        mSignBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no network, a tap only shows checkNetWork's dialog, and the button stays
                // enabled.
                if (checkNetWork(AttendanceSignActivity.this)) {
                    sign();
                }
            }
        });
        mBodyView.requestLayout();
    }

    /**
     * Runs once SSO succeeds. It starts the server-time query and the sheet request, then
     * schedules ticks every 2000 ms starting at once; each tick posts message 1 to mHandle. The
     * timer thread never touches views: the handler runs updateStatus on the UI thread. A tick
     * that comes before the sheets arrive returns at once, because mSheets is still null.
     */
    private void initData() {
        QueryServerTimeAsyncTask serverTimeTask = new QueryServerTimeAsyncTask(this);
        serverTimeTask.postAasync();
        requestSheets();
        mTimer.schedule(new TimerTask() {
            public void run() {
                mHandle.sendEmptyMessage(1);
            }
        }, 0, 2000);
    }

    @Override
    public View getBodyView() {
        return mBodyView;
    }

    /**
     * Requests a fix only to refresh the map and address. While mSigning is false, that fix does
     * not submit a sign.
     */
    @Override
    public void onClickHeaderRightBtn() {
        if (checkNetWork(this)) {
            mLocationClient.requestLocation();// 点击加载本地显示
        }
    }

    /**
     * Times two stages: the sheet query itself, then applying the rows through setSheets and
     * updateStatus. If either stage takes more than 2000 ms, an error report is sent on the HTTP
     * client's thread pool, so the report does not run inside the callback. The reset between
     * stages keeps the query time out of the second figure.
     */
    public void requestSheets() {
        mStopWatch.reset();
        mStopWatch.start();
        SheetModel.getInstance().queryTodaySheets(new HcAsyncTaskPostExe<Map<String, List<SimpleSheet>>>(1, AttendanceSignActivity.this) {
            @Override
            public void ok(Map<String, List<SimpleSheet>> data) {
                mStopWatch.split();
                final long queryTime = mStopWatch.getSplitTime();
                if (mStopWatch.getSplitTime() > 2000) {
                    HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new BaseRunnalble() {
                        @Override
                        public void doRun() {
                            BaseApplication.getApp().synSendErrEmail("安卓错误报告-kq-queryTodaySheets222:" +
                                                                             queryTime,
                                                                     "",
                                                                     null);
                        }
                    });
                }
                mStopWatch.reset();
                mStopWatch.start();
                // The reply keeps today's rows under "rows". setSheets runs before updateStatus so
                // the pass sees the new list.
                List<SimpleSheet> list = data.get("rows");
                setSheets(list);
                updateStatus();
                mStopWatch.split();
                final long showTime = mStopWatch.getSplitTime();
                if (mStopWatch.getSplitTime() > 2000) {
                    HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new BaseRunnalble() {
                        @Override
                        public void doRun() {
                            BaseApplication.getApp().synSendErrEmail("安卓错误报告-kq-btnShow222:" +
                                                                             showTime,
                                                                     "",
                                                                     null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Walks today's rows in order and stops at the first row that is signable now or soon, leaving
     * mSignRowId and mInOrOut pointing at it. If no row qualifies, mSignRowId stays 0 and the
     * button shows the state of the last row examined. mNeedPhoto and mNeedLocation are
     * overwritten for each row, so after a break they describe the chosen row.
     */
    public void updateStatus() {
        // Returns early if a pass is already running or there are no rows yet. An empty list is
        // handled by setSheets instead.
        if (mRefreshing || mSheets == null || mSheets.isEmpty()) { return; }
        mRefreshing = true;
        mSignRowId = 0L;
        mInOrOut = KqConstants.SIGN_IN;
        try {
            int sheetsNum = mSheets.size();
            int finishedNum = 0;
            for (int i = 0; i < sheetsNum; i++) {
                SimpleSheet row = mSheets.get(i);
                Long rowId = row.getId();
                String signDate = row.getSignDate();
                String signInTime = row.getSignInTime();
                String signOutTime = row.getSignOutTime();
                String segSignInTime = row.getSegSignInTime();
                Integer segSignInBeforeLimit = row.getSegSignInBeforeLimit(); // 上班提前签到
                Integer segSignOutAfterLimit = row.getSegSignOutAfterLimit(); // 下班延迟签退
                String segSignOutTime = row.getSegSignOutTime();
                // Current time on the server clock: local time plus the offset from setDiffTime,
                // so device clock drift does not shift the windows.
                Date currentTime = new Date(new Date().getTime() + mDifftime);
                // Limits are in minutes. For example, a segment sign-out at 18:00 with a limit of
                // 30 gives a latest sign-out of 18:30. That time also closes the sign-in window
                // below.
                Date segSignOutTimeDt = sdf.parse(signDate + " " + segSignOutTime);
                // 最迟签退时间
                Date maxSignOutTimeDt = new Date(segSignOutTimeDt.getTime() + segSignOutAfterLimit * 60 * 1000);

                // The row is not signed in yet. The forbidden-by-mobile and automatic branches do
                // not break, so the loop goes on. A row with automatic sign-in then falls into the
                // sign-out check below in the same pass.
                if (signInTime == null) {
                    mNeedPhoto = Integer.valueOf(1).equals(row.getSegSignInConditionPhoto());
                    mNeedLocation = Integer.valueOf(1).equals(row.getSegSignInConditionLocation());
                    if (row.getSegSignInTypeMobile() == 0) {
                        mSignBtn.setText(getString(R.string.sign_in_forbid_byMobile));
                        mSignBtn.setEnabled(false);
                    }
                    else if (row.getSegSignInAuto() == 1) {
                        mSignBtn.setText(getString(R.string.sign_in_auto));
                        mSignBtn.setEnabled(false);
                    }
                    else {
                        Date segSignInTimeDt = sdf.parse(signDate + " " + segSignInTime);
                        // For example, a segment sign-in at 09:00 with 60 minutes of early
                        // allowance opens at 08:00. At 06:35 the wait is 85 minutes, which is over
                        // 60, so the text gets 1 and 25. A wait of exactly 60 uses the
                        // minutes-only text, and the integer division drops leftover seconds.
                        Date minSignInTimeDt = new Date(segSignInTimeDt.getTime() - segSignInBeforeLimit * 60 * 1000);
                        if (currentTime.before(minSignInTimeDt)) {
                            long disTime = (minSignInTimeDt.getTime() - currentTime.getTime()) / 1000 / 60;
                            String txt;
                            if (disTime > 60) {
                                txt = getString(R.string.sign_in_hhmm, disTime / 60, disTime % 60);
                            }
                            else {
                                txt = getString(R.string.sign_in_mm, disTime);
                            }
                            mSignBtn.setText(txt);
                            mSignBtn.setEnabled(false);
                            // Breaking here keeps later rows from overwriting the countdown. Each
                            // 2-second tick recomputes the countdown.
                            break;
                        }
                        else if (currentTime.after(minSignInTimeDt) && currentTime.before(maxSignOutTimeDt)) {
                            mSignBtn.setText(getString(R.string.sign_in));
                            mSignBtn.setEnabled(!mSigning);
                            mSignRowId = rowId;
                            mInOrOut = KqConstants.SIGN_IN;
                            break;
                        }
                        else {
                            // This row can no longer be signed in, so the loop moves on to the
                            // next row.
                            mSignBtn.setText(getString(R.string.sign_out_timeout));
                            mSignBtn.setEnabled(false);
                        }
                    }
                }

                // Sign-out is due when the row is signed in, by hand or automatically, and not yet
                // signed out. Unlike sign-in, there is no earliest time here, only the latest one
                // computed above.
                if (signOutTime == null && (signInTime != null || row.getSegSignInAuto() == 1)) {
                    mNeedPhoto = row.getSegSignOutConditionPhoto() == 1;
                    mNeedLocation = row.getSegSignOutConditionLocation() == 1;
                    if (row.getSegSignOutTypeMobile() == 0) {
                        mSignBtn.setText(getString(R.string.sign_in_forbid_byMobile));
                        mSignBtn.setEnabled(false);
                    }
                    else if (row.getSegSignOutAuto() == 1) {
                        mSignBtn.setText(getString(R.string.sign_out_auto));
                        mSignBtn.setEnabled(false);
                    }
                    else if (currentTime.after(maxSignOutTimeDt)) {
                        mSignBtn.setText(getString(R.string.sign_out_timeout));
                        mSignBtn.setEnabled(false);
                    }
                    else {
                        mSignBtn.setText(getString(R.string.sign_out));
                        mSignBtn.setEnabled(!mSigning);
                        mSignRowId = rowId;
                        mInOrOut = KqConstants.SIGN_OUT;
                        break;
                    }
                }
                // A row counts as finished when each side is either recorded or automatic. Any
                // break skips this count, so finishedNum stays below sheetsNum and the timer keeps
                // running.
                if ((signInTime != null || row.getSegSignInAuto() == 1) &&
                        (signOutTime != null || row.getSegSignOutAuto() == 1)) {
                    mSignBtn.setText(getString(R.string.sign_finished));
                    mSignBtn.setEnabled(false);
                    finishedNum++;
                }
            }
            // java.util.Timer cannot be rescheduled once cancelled, so the 2 s refresh stops
            // only when every row is finished.
            if (finishedNum == sheetsNum) {
                mTimer.cancel();
            }
        }
        catch (ParseException e) {
            // A sheet whose date or time strings do not match sdf ends the pass early. mRefreshing
            // is still cleared below, so the next tick tries again.
            e.printStackTrace();
        }
        mRefreshing = false;
    }

    public void showProgress(String title, String content) {
        // progress keeps only the latest dialog, and closeProgress dismisses that one.
        progress = ProgressDialog.show(this, title, content, true);
    }

    public void closeProgress(String content) {
        progress.dismiss();
    }

    /**
     * Clears the pending sign and the chosen row, empties the current list, and fetches today's
     * rows again, so the button follows what the server now records.
     */
    @Override
    public void resetData() {
        mSigning = false;
        mInOrOut = KqConstants.SIGN_IN;
        mSignRowId = 0L;
        mSheets.clear();
        requestSheets();
    }

    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    public void showAlert(String title, String content) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(title).setMessage(content).setPositiveButton("确定", null).show();
    }

    /**
     * Holds the activity weakly so timer messages waiting in the handler do not keep a destroyed
     * activity in memory.
     */
    static class MyHandler extends Handler {
        WeakReference<AttendanceSignActivity> mActivityRefrence;

        public MyHandler(AttendanceSignActivity activity) {
            mActivityRefrence = new WeakReference<AttendanceSignActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                mActivityRefrence.get().updateStatus();
            }
        }
    }

    /**
     * Cancelling the timer stops the refresh ticks. Unregistering the listener and stopping the
     * client ends location callbacks that would otherwise still touch the map.
     */
    @Override
    protected void onDestroy() {
        System.out.println("mapView destory");
        try {
            mMapView.onDestroy();
        }
        catch (Exception e) {
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        System.out.println("onPause");
        // The MapView must be told about onPause and onResume so it can pause and resume its own
        // rendering.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        System.out.println("onResume");
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // While the photo fragment is visible, Back hides it and stays on the sign screen.
        if (!mPhotoFrag.isHidden()) {
            CommonFunc.hideFragment(mPhotoFrag);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Shown when the row requires location but none was obtained. The settings button opens the
     * system location source settings, and the sign is not retried on return.
     */
    private void showLocationConfigDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.location_openMyLocation))
               .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                   }
               })
               .setNegativeButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown when location is optional and none was obtained. Continuing disables the button, marks
     * the sign as pending, and submits it for the current row and direction without waiting for
     * another fix.
     */
    private void showLocationSignDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.location_openMyLocation))
               .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                   }
               })
               .setNeutralButton(getString(R.string.sign_in_continue),
                                 new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog, int id) {
                                         mSignBtn.setEnabled(false);
                                         mSigning = true;
                                         SignAsyncTask sat = new SignAsyncTask(AttendanceSignActivity.this);
                                         sat.postAsync(mInOrOut, mSignRowId, mLocationListener);
                                     }
                                 });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true as soon as any network reports CONNECTED. Otherwise it shows a dialog offering
     * wireless settings and returns false, so callers only need to test the result. The context
     * must be able to host a dialog, such as an activity.
     */
    public static boolean checkNetWork(final Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) { return true; }
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(KqConstants.getString(R.string.network_confirmOpen))
               .setTitle(KqConstants.getString(R.string.link_error))
               .setPositiveButton(KqConstants.getString(R.string.cancel),
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int id) {
                                          dialog.dismiss();
                                      }
                                  })
               .setNegativeButton(KqConstants.getString(R.string.setting),
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int id) {
                                          context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                      }
                                  });
        AlertDialog alert = builder.create();
        alert.show();
        return false;
    }

    /**
     * Disables the button first so a second tap cannot start another sign. If a photo is required,
     * the photo fragment gets the row and direction and takes over. Otherwise the sign completes
     * in the location callback when the requested fix arrives with mSigning set.
     */
    private void sign() {
        mSignBtn.setEnabled(false);
        if (mNeedPhoto) {
            mPhotoFrag.setSheetId(mSignRowId);
            mPhotoFrag.setSignType(mInOrOut);
            mPhotoFrag.gotoCamera();
        }
        else {
            showToast(mInOrOut == KqConstants.SIGN_IN ? getString(R.string.sign_in_byLocation)
                                    : getString(R.string.sign_out_byLocation));
            mSigning = true;
            mLocationClient.requestLocation();
        }
    }

    /**
     * Clears the pending flag and re-enables the button, even if updateStatus had disabled it. The
     * next timer tick may set it again from the current rows.
     */
    @Override
    public void setUnSignState() {
        mSigning = false;
        mSignBtn.setEnabled(true);
    }

    /**
     * SIGN_OUT gives the sign-out text, any other value gives sign-in.
     */
    public static String getInOrOutStr(int inOrOut) {
        String sign = KqConstants.getString(R.string.sign_in);
        if (inOrOut == KqConstants.SIGN_OUT) {
            sign = KqConstants.getString(R.string.sign_out);
        }
        return sign;
    }

    /**
     * Uses the device clock, not the server offset. Fields are not zero-padded, so 9:05:07 comes
     * out as "9:5:7", followed by the localized success text with the address.
     */
    public static String getSignedStr(String address, int inOrOut) {
        Calendar c = Calendar.getInstance();
        String content;
        if (inOrOut == KqConstants.SIGN_OUT) {
            content = c.get(Calendar.HOUR_OF_DAY)
                    + ":"
                    + c.get(Calendar.MINUTE)
                    + ":"
                    + c.get(Calendar.SECOND)
                    + " "
                    + KqConstants.getString(R.string.sign_out_byAddress_success,
                                            address);
        }
        else {
            content = c.get(Calendar.HOUR_OF_DAY)
                    + ":"
                    + c.get(Calendar.MINUTE)
                    + ":"
                    + c.get(Calendar.SECOND)
                    + " "
                    + KqConstants.getString(R.string.sign_in_byAddress_success,
                                            address);
        }
        return content;
    }

    /**
     * A positive value means the server is ahead of the device. updateStatus adds it to the local
     * time.
     */
    public void setDiffTime(long diff) {
        mDifftime = diff;
    }

    /**
     * An empty list cancels the timer and shows the no-record text. The button stays disabled,
     * because updateStatus returns early on an empty list.
     */
    public void setSheets(List<SimpleSheet> sheets) {
        this.mSheets = sheets;
        if (sheets.isEmpty()) {
            mTimer.cancel();
            mSignBtn.setText(getString(R.string.sign_norecord));
        }
    }

    /**
     * 主动发送日志
     */
    public void sendLog() {
        // Posted to the button's handler, so it runs on the UI thread 20 seconds later and sends
        // whatever the shared log holds at that moment.
        mSignBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseApplication.getApp().synSendErrEmail("安卓错误报告-kq",
                                                         AttendanceSignActivity.getLogStr(),
                                                         null);
            }
        }, 20000);
    }

    /**
     * Shared by all instances. appendLog and getLogStr are static synchronized, so callers on any
     * thread use the class lock.
     */
    private static StringBuilder logsbInner = new StringBuilder();

    public static synchronized void appendLog(String str) {
        logsbInner.append(str);
    }

    public static synchronized String getLogStr() {
        return logsbInner.toString();
    }

    /**
     * Holds the direction set by the latest updateStatus pass or by resetData; getSignRowId
     * follows the same rule for the row.
     */
    public int getSignType() {
        return mInOrOut;
    }

    public long getSignRowId() {
        return mSignRowId;
    }

}
