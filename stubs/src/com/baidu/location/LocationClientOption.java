package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK's LocationClientOption (pre-7.2 API).
 */
public class LocationClientOption {
    boolean openGps;
    String addrType = "";
    String coorType = "gcj02";
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** "all" asks for the address with each fix. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    /** "gcj02" (default) or "bd09ll". */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Below 1000 ms the client locates once per request; from 1000 ms on it repeats. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void disableCache(boolean disable) {
    }
}
