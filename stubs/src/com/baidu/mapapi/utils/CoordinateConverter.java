package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.stub.StubLocation;

/**
 * Stand-in for the Baidu Map SDK's CoordinateConverter: turns a GCJ-02 (COMMON) point into the
 * map's BD-09 coordinates; GPS points are taken as GCJ-02 here.
 */
public class CoordinateConverter {
    public enum CoordType {
        GPS, COMMON
    }

    private LatLng source;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        this.source = point;
        return this;
    }

    public LatLng convert() {
        if (source == null) {
            return null;
        }
        double[] bd = StubLocation.gcjToBd09(source.latitude, source.longitude);
        return new LatLng(bd[0], bd[1]);
    }
}
