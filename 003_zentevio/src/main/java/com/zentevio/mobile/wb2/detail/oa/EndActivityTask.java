/*
 * Runs when a request to end an activity-type record succeeds. It shows a short tip toast through
 * the fragment reached via the cancel listener, then refreshes the detail page.
 */
package com.zentevio.mobile.wb2.detail.oa;

import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.google.gson.JsonElement;

class EndActivityTask extends HcAsyncTaskPostExe<JsonElement>{

    /**
     * Used here only to reach the detail fragment and its activity; the listener's dialog is not
     * touched.
     */
    final EndOaCancelListener listener;
    
    EndActivityTask(EndOaCancelListener listener){
        this.listener = listener;
    }
    
    @Override
    protected void ok(JsonElement data) {
        Toast.makeText(listener.frag.activity, listener.frag.getResources().getString(R.string.wb_oa_activityEndTip), Toast.LENGTH_SHORT).show();
        listener.frag.activity.wbDetailRefreshPage();
    }
}
