package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu Map SDK's GeoCodeResult (address to point); the stand-in never makes one.
 */
public class GeoCodeResult extends SearchResult {
}
