/*
 * Runs the countersign screen: a drawer menu, a header, and a two-tab fragment whose tab specs
 * travel as JSON in its arguments. Tab 0 holds the "SIGN" works and tab 1 the "SIGNED" ones.
 * Through notify, the activity receives the count of works waiting for this user's countersign and
 * writes it onto tab 0. initComponents must commit the tab fragment under the tag "BpmTabFragment"
 * for notify to find it.
 */
package com.zentevio.mobile.bpm.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.fragment.BpmDrawerMenuFrag;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.fragment.BpmTabFragment;
import com.zentevio.mobile.bpm.fragment.BpmWorkBodyFragment;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.WorkListAble;
import com.zentevio.mobile.util.MobileJsonUtil;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONObject;

public class BpmCountersignActivity extends BaseActivity implements WorkListAble,
        BpmWorkBodyFragment.WaitForMeOfCountersignCountNotifier {

    @Override
    public void notify(int totalCount) {
        // Looked up by tag on every call, so it is null before the transaction has run or after
        // the fragment is removed, and the count is then dropped.
        Fragment tabFrag = getSupportFragmentManager().findFragmentByTag("BpmTabFragment");

        // Index 0 is the "SIGN" tab built in initComponents; for example, a count of 5 sets that
        // tab's text to "5".
        if (tabFrag != null) {
            ((BpmTabFragment) tabFrag).setTabWidgetStr(0, String.valueOf(totalCount));
        }
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        DebugUtil.logInfo(getLogTag(), "doOnCreate() | eventId: " + eventId + " | messageBody: " + messageBody);
        title = getResources().getString(R.string.titleOfMyCountersign);

        this.initComponents();
    }

    private void initComponents() {
        // 设置布局
        setContentView(R.layout.l_bpm_sent_by_me);
        getWindow().setBackgroundDrawable(null);

        // 设置组件
        menuDrawerBtn = (Button) findViewById(R.id.bpmDrawerMenuBtn);
        menuDrawerBtn.setOnClickListener(this);
        menuDrawer = (MenuDrawer) findViewById(R.id.drawer);
        menuDrawer.setDropShadowSize(0);
        // The drawer button and the drawer report clicks and state changes to this activity.
        menuDrawer.setOnDrawerStateChangeListener(this);
        // Fragment/Activity相关
        Resources res = getResources();

        Fragment drawerMenuFrag = new BpmDrawerMenuFrag();

        Bundle headerParam = new Bundle();
        headerParam.putString("title", res.getString(R.string.titleOfMyCountersign));
        headerParam.putBoolean("hideRtnBtn", true);
        headerParam.putBoolean("hideCancelBtn", true);
        headerParam.putBoolean("hideBrowseOriginalFormBtn", true);
        headerParam.putBoolean("showSwitchDisplayTypeBtn", true);
        Fragment headerFrag = new BpmHeaderFragment();
        headerFrag.setArguments(headerParam);

        // 设置TabFragment
        List<BpmTabFragment.TabSpec> tabSpecList = new ArrayList<BpmTabFragment.TabSpec>(2);
        // Exactly two tabs are made, and their list positions are the tab indexes that notify
        // uses.
        for (int i = 0; i < 2; i++) {
            tabSpecList.add(new BpmTabFragment.TabSpec());
        }

        tabSpecList.get(0).title = res.getString(R.string.typeOfWaitForMeOfCountersign);
        tabSpecList.get(0).workType = "SIGN";
        tabSpecList.get(0).disableDrawer = true;
        // Tab 1 lists the works of type "SIGNED"; both tabs set disableDrawer.
        tabSpecList.get(1).title = res.getString(R.string.typeOfHandleByMeOfCountersign);
        tabSpecList.get(1).workType = "SIGNED";
        tabSpecList.get(1).disableDrawer = true;

        Bundle tabFragParam = new Bundle();
        // The list is sent as one Gson JSON string under "tabSpecs", so the tab fragment must read
        // that key and parse the same TabSpec shape.
        tabFragParam.putString("tabSpecs", MobileJsonUtil.getGson().toJson(tabSpecList));
        BpmTabFragment tabFrag = new BpmTabFragment();
        tabFrag.setArguments(tabFragParam);

        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMgr.beginTransaction();

        // The drawer menu, header and tabs all go into this single transaction.
        fragTransaction.replace(R.id.mdMenu, drawerMenuFrag, "BpmDrawerMenuFrag");

        // 向Fragment事务中添加header, 并提交
        fragTransaction.replace(R.id.bpmComponentHeaderFrag, headerFrag, "BpmHeaderFragment");

        fragTransaction.replace(R.id.bpmTabFrag, tabFrag, "BpmTabFragment");
        // The tab fragment is attached only when this commit runs, so notify calls made before
        // then find no tab to update.
        fragTransaction.commit();
    }
}
