/*
 * Shows the work items of type DRAFT in the all-works layout, with a drawer menu and a header that
 * has a display-type switch. doOnCreate sets the inherited title, and initComponents wires the
 * drawer to this activity and commits the menu, header and body fragments in one transaction. Back
 * presses are left to BaseActivity because this class does not override onBackPressed.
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
import com.zentevio.mobile.bpm.fragment.BpmWorkBodyFragment;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.WorkListAble;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONObject;

public class BpmDraftActivity extends BaseActivity implements WorkListAble {

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        DebugUtil.logInfo(getLogTag(), "doOnCreate() | eventId: " + eventId + " | messageBody: " + messageBody);
        title = getResources().getString(R.string.titleOfDraft);
        
        this.initComponents();
    }

    private void initComponents() {
        // 设置布局
        this.setContentView(R.layout.l_bpm_list_all_works);
        getWindow().setBackgroundDrawable(null);
        
        // 设置组件
        menuDrawerBtn = (Button) findViewById(R.id.bpmDrawerMenuBtn);
        // The activity itself listens for clicks on the drawer button and for drawer state
        // changes.
        menuDrawerBtn.setOnClickListener(this);
        menuDrawer = (MenuDrawer) findViewById(R.id.drawer);
        menuDrawer.setDropShadowSize(0);
        menuDrawer.setOnDrawerStateChangeListener(this);

        Resources res = getResources();

        // A new drawer menu fragment is made on each call.
        Fragment drawerMenuFrag = new BpmDrawerMenuFrag();

        Bundle headerParam = new Bundle();
        headerParam.putString("title", res.getString(R.string.titleOfDraft));
        headerParam.putBoolean("hideRtnBtn", true);
        headerParam.putBoolean("hideCancelBtn", true);
        headerParam.putBoolean("hideBrowseOriginalFormBtn", true);
        // The header hides the return, cancel and original-form buttons and shows the display-type
        // switch.
        headerParam.putBoolean("showSwitchDisplayTypeBtn", true);
        Fragment headerFrag = new BpmHeaderFragment();
        headerFrag.setArguments(headerParam);

        // 主内容区域
        Bundle bodyParam = new Bundle();
        // "DRAFT" tells the body fragment to load draft works.
        bodyParam.putString("type", "DRAFT");
        Fragment bodyFrag = new BpmWorkBodyFragment();
        bodyFrag.setArguments(bodyParam);

        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMgr.beginTransaction();

        // 向Fragment事务中添加menu
        fragTransaction.replace(R.id.mdMenu, drawerMenuFrag, "BpmDrawerMenuFrag");

        // 向Fragment事务中添加header
        fragTransaction.replace(R.id.bpmComponentHeaderFrag, headerFrag, "BpmHeaderFragment");

        // 向Fragment事务中添加主内容区域, 并提交
        fragTransaction.replace(R.id.bpmWorkListFrag, bodyFrag, "BpmWorkBodyFragment");
        // One commit attaches all three fragments together.
        fragTransaction.commit();
    }
}
