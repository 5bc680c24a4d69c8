/*
 * Shows the milestone list by putting a new MileStoneListFrag into the ui_content container of its
 * layout.
 */
package com.zentevio.mobile.epms.milestone;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.R;

import org.json.JSONObject;

@Deprecated
public class MileStoneActivity extends BaseActivity {

    private MileStoneListFrag mileStoneLstFrag;

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String evtId, JSONObject msgBody) {
        setContentView(R.layout.l_epmss_project_list);

        mileStoneLstFrag = new MileStoneListFrag();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace drops any fragment already in ui_content, and the fragment's log tag becomes its
        // tag for later lookup.
        ft.replace(R.id.ui_content, mileStoneLstFrag, mileStoneLstFrag.getLogTag());
        ft.commit();
    }
}
