/*
 * Concrete web-container activity whose root layout id is 0.
 */
package com.zentevio.mobile.activity;

public class ExTwo1Activity extends BasePhoneGapActivity {
    @Override
    protected int getRootLayoutId() {
        return 0;
    }
}
