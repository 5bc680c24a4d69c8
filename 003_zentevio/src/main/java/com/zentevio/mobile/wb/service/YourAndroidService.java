/*
 * Empty class with no fields or methods.
 */
package com.zentevio.mobile.wb.service;

public class YourAndroidService {
}
