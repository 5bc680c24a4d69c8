/*
 * Shows the starred works as a list next to a drawer menu. On create it sets the title and builds
 * the layout, wiring the drawer button and the drawer state listener to the activity. It then
 * installs the drawer menu, header and work body fragments in one transaction.
 */
package com.zentevio.mobile.bpm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.fragment.BpmDrawerMenuFrag;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.fragment.BpmWorkBodyFragment;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.WorkListAble;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONObject;

public class BpmStarActivity extends BaseActivity implements WorkListAble {
    @Override
    protected void doOnCreate(final Bundle savedInstanceState, final String eventId, final JSONObject messageBody) {
        DebugUtil.logInfo(this.getLogTag(), "doOnCreate() | eventId: " + eventId + " | messageBody: " + messageBody);
        // title is assigned before initComponents because the header arguments read it.
        this.title = this.getResources().getString(R.string.titleOfStar);
        initComponents();
    }

    private void initComponents() {
        {
            {
                // set this content view
                this.setContentView(R.layout.l_bpm_list_all_works);

                // remove window background
                this.getWindow().setBackgroundDrawable(null);
                // menu btn
                this.menuDrawerBtn = (Button) findViewById(R.id.bpmDrawerMenuBtn);
                this.menuDrawerBtn.setOnClickListener(this);

                // MenuDrawer
                this.menuDrawer = (MenuDrawer) findViewById(R.id.drawer);
                this.menuDrawer.setDropShadowSize(0);
                this.menuDrawer.setOnDrawerStateChangeListener(this);

                Fragment drawerMenuFrag = new BpmDrawerMenuFrag();
                Fragment headerFrag;
                {
                    // The header hides its return, cancel and original-form buttons and, unlike
                    // the sent-by-me screen, passes no showSwitchDisplayTypeBtn flag.
                    Bundle param = new Bundle();
                    param.putString("title", title);
                    param.putBoolean("hideRtnBtn", true);
                    param.putBoolean("hideCancelBtn", true);
                    param.putBoolean("hideBrowseOriginalFormBtn", true);
                    headerFrag = new BpmHeaderFragment();
                    headerFrag.setArguments(param);
                }
                Fragment bodyFrag;
                {
                    Bundle param = new Bundle();
                    // The body fragment is asked for works of type STATUS and told to show them in
                    // LIST form.
                    param.putString("type", "STATUS");
                    param.putString("appointedDisplayType", "LIST");
                    bodyFrag = new BpmWorkBodyFragment();
                    bodyFrag.setArguments(param);
                }

                // The drawer menu, header and body are committed together in one transaction.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.mdMenu, drawerMenuFrag, "BpmDrawerMenuFrag");
                ft.replace(R.id.bpmComponentHeaderFrag, headerFrag, "BpmHeaderFragment");
                ft.replace(R.id.bpmWorkListFrag, bodyFrag, "BpmWorkBodyFragment");
                ft.commit();
            }
        }
    }
}
