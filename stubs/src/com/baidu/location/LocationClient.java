package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.stub.StubLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Location SDK's LocationClient (pre-7.2 API). It reports the position set
 * in {@link StubLocation} on the main thread: once on start(), once per requestLocation(), and
 * every scanSpan ms while started when the span is 1000 ms or more. With the position unset
 * (located=false) a fix has type 62 and no coordinates or address, as the SDK gives.
 */
public class LocationClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (started) {
                deliver();
                if (option.scanSpan >= 1000) {
                    MAIN.postDelayed(this, option.scanSpan);
                }
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setAK(String ak) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption locOption) {
        this.option = locOption;
    }

    public void start() {
        if (!started) {
            started = true;
            MAIN.post(scan);
        }
    }

    public void stop() {
        started = false;
        MAIN.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    /** 0 when a fix is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    deliver();
                }
            }
        });
        return 0;
    }

    private void deliver() {
        BDLocation loc;
        if (StubLocation.located()) {
            double lat = StubLocation.lat();
            double lng = StubLocation.lng();
            String addr = "all".equals(option.addrType) ? StubLocation.addressAt(lat, lng) : null;
            if ("bd09ll".equals(option.coorType)) {
                double[] bd = StubLocation.gcjToBd09(lat, lng);
                lat = bd[0];
                lng = bd[1];
            }
            loc = new BDLocation(option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
                    lat, lng, addr);
        } else {
            loc = new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE, null);
        }
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(loc);
        }
    }
}
