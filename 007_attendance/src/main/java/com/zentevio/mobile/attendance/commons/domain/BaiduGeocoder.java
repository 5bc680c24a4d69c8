/*
 * An empty class with no fields or methods of its own.
 */
package com.zentevio.mobile.attendance.commons.domain;

public class BaiduGeocoder {
}
