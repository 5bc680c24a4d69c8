/*
 * Fills the activity's content area with an AlbumBrowserFrag, added under android.R.id.content and
 * tagged with that fragment's TAG.
 */
package com.zentevio.mobile.commons.activity.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.commons.fragments.AlbumBrowserFrag;

import org.json.JSONObject;

public class AlbumBrowserLocalActivity extends BaseLocalActivity{

	@Override
    protected void doOnCreate(Bundle savedInstanceState,String eventId ,final  JSONObject messageBody) {
		FragmentManager fm=this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = new AlbumBrowserFrag();
		ft.add(android.R.id.content, fragment, AlbumBrowserFrag.TAG);
		// commit only schedules the transaction, so the fragment attaches after doOnCreate
		// returns.
		ft.commit();
    }



}
