package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Baidu Map SDK's MapView: a plain view that draws no map (a flat light colour
 * shows where the map would be) and holds a {@link BaiduMap} recording what the screen sets.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
    }

    public void showZoomControls(boolean show) {
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
