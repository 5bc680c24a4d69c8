/*
 * Receives Baidu location fixes, keeps the latest longitude, latitude and address, and reports
 * them through the nested LocationListener callback. When a fix arrives without an address, a
 * reverse geocode request goes out on the shared GeoCoder, and the callback fires later from
 * onGetReverseGeoCodeResult instead of during the fix. Callers can also read the stored fields
 * through the getters, so code such as the sign task sees whatever the most recent fix or geocode
 * left behind. setLocationListener must be called before fixes arrive, because without a listener
 * coordinates are not stored and nothing is reported.
 */
package com.zentevio.mobile.attendance.listener;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GLocationListener implements BDLocationListener {
    private String address = "";
    /**
     * Boxed so they stay null until the first fix that arrives while a listener is set;
     * SignAsyncTask checks them for null before sending.
     */
    private Double lat;
    private Double lng;
    private LocationListener locationListener;
    /**
     * One geocoder per listener, reused for every reverse lookup; the constructor attaches its
     * result handler.
     */
    private GeoCoder mSearch = GeoCoder.newInstance();
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Log.e("GLocationListener", result == null ? "null result" : String.valueOf(result.error));
            } else {
                // The callback gets lng and lat as they are in the fields when this result
                // arrives, so a newer fix received while the lookup was pending is paired with
                // this older address.
                address = result.getAddress();
                locationListener.onLocation(lng, lat, address);
            }
        }
    };

    public interface LocationListener {
        void onLocation(double lng, double lat, String address);
    }

    public GLocationListener(Context context) {
        SDKInitializer.initialize(context);
        mSearch.setOnGetGeoCodeResultListener(listener);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            if (location != null && locationListener != null) {
                lng = location.getLongitude();
                lat = location.getLatitude();
                address = location.getAddrStr();
                // Null and empty addresses both lead to a reverse geocode, so in that case the
                // listener is notified asynchronously rather than inside this call.
                if (address != null && !address.equals("")) {
                    locationListener.onLocation(lng, lat, address);
                } else {
                    LatLng point = new LatLng(lat, lng);
                    // 用定位结果来初始化
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(point));
                }
            } else {
                address = "";
                if (locationListener != null) {
                    locationListener.onLocation(0.0, 0.0, address);
                }

            }
            // The logging below runs for every non-null fix, even when no listener is set and
            // nothing was stored.
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String now = sdf.format(date);
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                Log.i("考勤打卡定位:" + now, "gps定位");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                Log.i("考勤打卡定位:" + now, "扫描整合定位依据失败。此时定位结果无效");
            } else if (location.getLocType() == 63) {
                Log.i("考勤打卡定位:" + now, "网络异常，没有成功向服务器发起请求。此时定位结果无效");
            } else if (location.getLocType() == 65) {
                Log.i("考勤打卡定位:" + now, "定位缓存的结果");
            } else if (location.getLocType() == 66) {
                Log.i("考勤打卡定位:" + now, "离线定位结果");
            } else if (location.getLocType() == 67) {
                Log.i("考勤打卡定位:" + now, "离线定位失败");
            } else if (location.getLocType() == 68) {
                Log.i("考勤打卡定位:" + now, "网络连接失败时，查找本地离线定位时对应的返回结果");
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                Log.i("考勤打卡定位:" + now, "网络定位");
            } else if (location.getLocType() >= 162
                    && location.getLocType() <= 167) {
                Log.i("考勤打卡定位:" + now, "服务端定位失败");
            } else if (location.getLocType() == 502) {
                Log.i("考勤打卡定位:" + now, "key参数错误");
            } else if (location.getLocType() == 505) {
                Log.i("考勤打卡定位:" + now, "key不存在或者非法");
            } else if (location.getLocType() == 601) {
                Log.i("考勤打卡定位:" + now, "key服务被开发者自己禁用");
            } else if (location.getLocType() == 602) {
                Log.i("考勤打卡定位:" + now, "key mcode不匹配");
            } else if (location.getLocType() >= 501
                    && location.getLocType() <= 700) {
                Log.i("考勤打卡定位:" + now, "key验证失败");
            }
        }

    }

    @Override
    public void onReceivePoi(BDLocation poiLocation) {

    }

    /**
     * Replaces any earlier listener; passing null stops onReceiveLocation from storing or
     * reporting fixes.
     */
    public void setLocationListener(LocationListener providedLocationListener) {
        this.locationListener = providedLocationListener;
    }

    public Double getLng() {
        return lng;
    }

    public Double getLat() {
        return lat;
    }

    /**
     * Empty at start, and null after a fix whose address string is null until a reverse geocode
     * succeeds.
     */
    public String getAddress() {
        return address;
    }
}
