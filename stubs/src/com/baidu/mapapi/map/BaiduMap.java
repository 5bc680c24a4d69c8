package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK's BaiduMap: keeps the last settings, location data and info
 * window it is given; nothing is drawn.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private InfoWindow infoWindow;
    private MapStatusUpdate mapStatus;

    public void setMapType(int type) {
        this.mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        this.mapStatus = update;
    }

    public void showInfoWindow(InfoWindow window) {
        this.infoWindow = window;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }
}
