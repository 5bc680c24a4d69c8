/*
 * Empty abstract layer over the web-container base that adds no behavior.
 */
package com.zentevio.mobile.activity;

public abstract class BaseTopActivity extends BasePhoneGapActivity {
}
