/*
 * Shows the works the current user has sent, as a three-tab screen with a side drawer menu. On
 * create it stores the title and builds the layout. It then installs a header, the tab fragment
 * and the drawer menu fragment in one transaction. The tabs are described as TabSpec objects and
 * handed to BpmTabFragment as a JSON string.
 */
package com.zentevio.mobile.bpm.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.fragment.BpmDrawerMenuFrag;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.fragment.BpmTabFragment;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.WorkListAble;
import com.zentevio.mobile.util.MobileJsonUtil;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONObject;

public class BpmSentByMeActivity extends BaseActivity implements WorkListAble {

    @Override
    protected void doOnCreate(final Bundle savedInstanceState, final String eventId, final JSONObject messageBody) {
        DebugUtil.logInfo(this.getLogTag(), "doOnCreate() | eventId: " + eventId + " | messageBody: " + messageBody);
        // The inherited title field is set before the layout is built; the header below reads the
        // same string resource directly.
        this.title = this.getResources().getString(R.string.titleOfMyPublishing);
        initComponents();
    }

    private void initComponents() {
        {
            // set this content view
            this.setContentView(R.layout.l_bpm_sent_by_me);

            // remove window background
            this.getWindow().setBackgroundDrawable(null);
            // menu btn
            menuDrawerBtn = (Button) findViewById(R.id.bpmDrawerMenuBtn);
            // Passing the activity here requires it to implement View.OnClickListener, so drawer
            // button clicks reach the activity itself.
            menuDrawerBtn.setOnClickListener(this);

            // MenuDrawer
            menuDrawer = (MenuDrawer) findViewById(R.id.drawer);
            menuDrawer.setDropShadowSize(0);
            // Drawer open and close changes are also reported to the activity.
            menuDrawer.setOnDrawerStateChangeListener(this);

            Resources res = this.getResources();

            Fragment drawerMenuFrag = new BpmDrawerMenuFrag();
            Fragment headerFrag;
            BpmTabFragment tabFrag;
            {
                // header frag
                Bundle param = new Bundle();
                param.putString("title", res.getString(R.string.titleOfMyPublishing));
                param.putBoolean("hideRtnBtn", true);
                param.putBoolean("hideCancelBtn", true);
                param.putBoolean("hideBrowseOriginalFormBtn", true);
                // Unlike the starred screen, this header shows the display-type switch button,
                // while the return, cancel and original-form buttons stay hidden.
                param.putBoolean("showSwitchDisplayTypeBtn", true);

                headerFrag = new BpmHeaderFragment();
                headerFrag.setArguments(param);
            }
            {
                // tabs
                List<BpmTabFragment.TabSpec> tabSpecList = new ArrayList<BpmTabFragment.TabSpec>(3);
                for (int i = 0; i < 3; i++) {
                    tabSpecList.add(new BpmTabFragment.TabSpec());
                }
                tabSpecList.get(0).title = res.getString(R.string.typeOfHandling);
                tabSpecList.get(0).workType = "HDL";
                tabSpecList.get(0).disableDrawer = true;
                tabSpecList.get(1).title = res.getString(R.string.typeOfFinished);
                tabSpecList.get(1).workType = "TERMINAL";
                tabSpecList.get(1).disableDrawer = true;
                tabSpecList.get(2).title = res.getString(R.string.typeOfBack);
                tabSpecList.get(2).workType = "BACK";
                tabSpecList.get(2).disableDrawer = true;

                Bundle tabFragParam = new Bundle();
                // The list reaches the fragment as a JSON string under "tabSpecs", so
                // BpmTabFragment has to parse it back with matching field names.
                tabFragParam.putString("tabSpecs", MobileJsonUtil.getGson().toJson(tabSpecList));

                tabFrag = new BpmTabFragment();
                tabFrag.setArguments(tabFragParam);
            }

            // All three fragments are placed into their containers in a single commit.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.bpmComponentHeaderFrag, headerFrag, "BpmHeaderFragment");
            ft.replace(R.id.bpmTabFrag, tabFrag, "BpmTabFragment");
            ft.replace(R.id.mdMenu, drawerMenuFrag, "BpmDrawerMenuFrag");
            ft.commit();
        }
    }
}
