/*
 * Reports the device position to the attendance server in the background through one shared Baidu
 * LocationClient. getInstance builds the client once, with GPS on, GCJ-02 coordinates, full
 * addresses and one scan each POST_INTERVAL. runJob and stopJob start and stop the client, and
 * destroy stops it and clears the instance. Each accepted fix is posted asynchronously with
 * longitude, latitude, an optional address and the coordinate type code; a failed post is only
 * logged. The static start and stop methods only send intents, so the job's real state follows
 * what the receiving service does with them.
 */
package com.zentevio.mobile.location;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.zentevio.mobile.ZentevioConstants;
import com.zentevio.mobile.platform.IntentUtil;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobileapp.framework.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Background position reporting of the attendance app ("后台上传定位"). The job runs inside
 * HeartBeatService: startByService/stopByService send it the start/stop command, and the service
 * calls runJob/stopJob. While running, every fix of a Baidu LocationClient (one each
 * POST_INTERVAL) is posted to /attendance/position/recordPosition.json.
 */
public class PostLocationSingleton {
    private static final String TAG = "zentevio:PostLocationSingleton";
    /** 每5分钟上报一次位置 */
    private static final int POST_INTERVAL = 5 * 60 * 1000;
    /** KqConstants.COOR_TYPE_GCJ02 */
    private static final byte COOR_TYPE_GCJ02 = 0x02;

    /**
     * Guarded by the class lock in getInstance and destroy. Only the first caller's context is
     * used, and only its application context is kept.
     */
    private static PostLocationSingleton instance;

    private final LocationClient mLocationClient;

    /**
     * Registered once in the constructor and final, so this same listener serves every start and
     * stop cycle of the client.
     */
    private final BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Type 61 (GPS) and 161 (network) are real fixes; the others carry no position.
            if (location == null || (location.getLocType() != 61 && location.getLocType() != 161)) {
                return;
            }
            postPosition(location);
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    };

    private PostLocationSingleton(Context context) {
        // The application context keeps the client from holding an Activity beyond that Activity's
        // life.
        mLocationClient = new LocationClient(context.getApplicationContext());
        mLocationClient.setAK(ZentevioConstants.BAIDU_MOBILE_MAP_KEY);
        mLocationClient.registerLocationListener(mListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("gcj02");
        // 5 × 60 × 1000 = 300000 ms, so a running client delivers about one fix every five
        // minutes.
        option.setScanSpan(POST_INTERVAL);
        option.disableCache(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * Synchronized so two first calls cannot build two clients; a later call with another context
     * still returns the existing instance.
     */
    public static synchronized PostLocationSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new PostLocationSingleton(context);
        }
        return instance;
    }

    /** Asks HeartBeatService to start the job. */
    public static void startByService() {
        BaseApplication app = BaseApplication.getApp();
        // Only sends the start intent; whether and when runJob runs is up to the service that
        // receives it.
        app.startService(IntentUtil.genHeartBeatStartKqJobIntent(app));
    }

    /** Asks HeartBeatService to stop the job. */
    public static void stopByService() {
        BaseApplication app = BaseApplication.getApp();
        app.startService(IntentUtil.genHeartBeatStopKqJobIntent(app));
    }

    /** Stops the job and drops the instance. */
    public static synchronized void destroy() {
        if (instance != null) {
            // Stops the client before dropping the reference, because the static field is the only
            // handle in this class that could stop it later.
            instance.stopJob();
            instance = null;
        }
    }

    public void runJob() {
        // The isStarted check makes a repeated runJob a no-op instead of a second start.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    public void stopJob() {
        // Likewise, stopJob on a client that is not running does nothing, so destroy can call it
        // in any state.
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    private void postPosition(BDLocation location) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("lng", location.getLongitude());
        data.put("lat", location.getLatitude());
        // The address is sent only when it is non-empty, so the server gets no "address" key
        // rather than a blank one.
        if (location.getAddrStr() != null && !location.getAddrStr().equals("")) {
            data.put("address", location.getAddrStr());
        }
        // A byte equal to 2, matching the "gcj02" coordinate type set on the client option.
        data.put("coorType", COOR_TYPE_GCJ02);
        // postAsyn returns at once and the result arrives in one of the three callbacks below;
        // none of them retries.
        HcFactory.getGlobalHc().postAsyn(ZentevioConstants.URL_ATTENDANCE_RECORD_POSITION, data,
                new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
                }, new HcAsyncTaskPostExe<Map<String, Object>>() {
                    @Override
                    protected void ok(Map<String, Object> ret) {
                        // Success is only logged; the returned map is not read.
                        Log.i(TAG, "position posted");
                    }

                    @Override
                    protected void ohterErr(int httpCode, Exception e) {
                        // A background job shows no tip; the next fix tries again.
                        Log.e(TAG, "post position failed: " + httpCode, e);
                    }

                    @Override
                    protected void statusCodeErr(ZentevioRestapiRes<Map<String, Object>> ret) {
                        Log.e(TAG, "post position refused: " + ret.getDescription());
                    }
                });
    }
}
