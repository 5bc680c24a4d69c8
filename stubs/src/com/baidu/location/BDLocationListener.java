package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK's BDLocationListener (pre-7.2 API): receives the fixes a
 * {@link LocationClient} reports.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
