/*
 * Contract with two callbacks: a back-press handler that returns a boolean, and a receiver for an
 * Intent.
 */
package com.zentevio.mobile.home.activity.local;

import android.content.Intent;

public interface IOsMainCtFrag {
	public boolean onBackPressed();
	public void onSelfMsg(Intent intent);
}
