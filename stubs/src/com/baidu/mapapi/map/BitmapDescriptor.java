package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK's BitmapDescriptor (a marker image); callers pass null.
 */
public final class BitmapDescriptor {
    private BitmapDescriptor() {
    }
}
