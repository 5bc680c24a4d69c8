/*
 * Runs the full work-list screen, which has a drawer menu, a header and a work-list body fragment.
 * doOnCreate sets the inherited title and then builds the views and fragments in initComponents.
 * The drawer button and the drawer itself take this activity as their click and state listener.
 * The body fragment reports its unread count through notify, which shows or hides the badge on the
 * drawer button. Back first closes an open or opening drawer, then pops the fragment back stack,
 * and only when both are empty resets BpmModel and sends the local FINISH broadcast.
 */
package com.zentevio.mobile.bpm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.fragment.BpmDrawerMenuFrag;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.fragment.BpmWorkBodyFragment;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.WorkListAble;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONObject;

public class BpmAllWorksActivity extends BaseActivity implements WorkListAble, BpmWorkBodyFragment.UnReadCountNotifier {

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        DebugUtil.logInfo(getLogTag(), "doOnCreate() | eventId: " + eventId + " | messageBody: " + messageBody);
        title = getResources().getString(R.string.titleOfAll);
        initComponents();
    }

    @Override
    public void onBackPressed() {
        // 判断抽屉菜单的状态, 给予正确的响应 (8: 已打开, 4: 正在打开)
        if (menuDrawer != null) {
            int state = menuDrawer.getDrawerState();
            // Closing the drawer uses up this back press; the return keeps the same press from
            // also popping a fragment.
            if (MenuDrawer.STATE_OPEN == state || MenuDrawer.STATE_OPENING == state) {
                menuDrawer.closeMenu();
                return;
            }
        }

        // 验证Fragment的返回栈中是否有Activity应该响应的请求
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            // popBackStackImmediate pops synchronously, so the fragment below is showing before
            // this method returns.
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            // Fragment返回栈中已经没有应该Activity相应的请求, Activity可以完整Finish
            BpmModel.getInstance().clearStateOfHttpClient();
            // Marks the shared model singleton as not initialised, right after its HTTP client
            // state is cleared.
            BpmModel.getInstance().setInitDone(false);

            // 发送本地广播, 通知所有Activity结束
            Intent broadcastFinish = new Intent("com.zentevio.mobile.bpm.action.FINISH");
            // There is no finish() call here; the screen closes only through receivers registered
            // for this action with the local broadcast manager.
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastFinish);
            DebugUtil.logInfo(getLogTag(), "send broadcast to finish all activity");
        }
    }

    @Override
    public void notify(int unReadCount) {
        // Zero or a negative count hides the badge; for example, 3 shows "3" and 0 hides it.
        if (unReadCount > 0) {
            menuDrawerBtnNum.setVisibility(View.VISIBLE);
            // Appending "" turns the int into its decimal text.
            menuDrawerBtnNum.setText(unReadCount + "");
        } else {
            menuDrawerBtnNum.setVisibility(View.GONE);
        }
    }

    private void initComponents() {
        // 设置布局
        this.setContentView(R.layout.l_bpm_list_all_works);
        getWindow().setBackgroundDrawable(null);

        // 设置组件
        // 菜单抽屉
        menuDrawerBtn = (Button) findViewById(R.id.bpmDrawerMenuBtn);
        // The activity itself listens for clicks on the drawer button and, two lines down, for
        // drawer state changes.
        menuDrawerBtn.setOnClickListener(this);
        menuDrawer = (MenuDrawer) findViewById(R.id.drawer);
        menuDrawer.setDropShadowSize(0);
        menuDrawer.setOnDrawerStateChangeListener(this);
        // Badge over the drawer button, which notify updates.
        menuDrawerBtnNum = (TextView) findViewById(R.id.bpmDrawerMenuBtnNum);

        Fragment drawerMenuFrag = new BpmDrawerMenuFrag();
        Fragment headerFrag = new BpmHeaderFragment();

        Bundle param = new Bundle();
        // These header flags hide the original-form and cancel buttons and show the display-type
        // switch.
        param.putBoolean("hideBrowseOriginalFormBtn", true);
        param.putBoolean("hideCancelBtn", true);
        param.putBoolean("showSwitchDisplayTypeBtn", true);
        headerFrag.setArguments(param);

        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTransactionTemp = fragMgr.beginTransaction();
        fragTransactionTemp.replace(R.id.mdMenu, drawerMenuFrag, "BpmDrawerMenuFrag");
        fragTransactionTemp.replace(R.id.bpmComponentHeaderFrag, headerFrag, "BpmHeaderFragment");
        // commit() runs later, not at once, so the tag lookup below finds only a body fragment
        // that is already in the manager, such as one restored after the activity was recreated.
        fragTransactionTemp.commit();

        // 主内容区域(工作列表)
        if (getCurrentBodyFragment() != null) {
            // An existing body fragment is kept and only reloads its data, so it is not replaced.
            getCurrentBodyFragment().reloadData();
        } else {
            // The headerFrag variable is reused to hold the new body fragment; the header was
            // already committed in the earlier transaction.
            headerFrag = new BpmWorkBodyFragment();
            fragTransactionTemp = fragMgr.beginTransaction();
            fragTransactionTemp.replace(R.id.bpmWorkListFrag, headerFrag, "BpmWorkBodyFragment");
            fragTransactionTemp.commit();
        }
    }

    private BpmWorkBodyFragment getCurrentBodyFragment() {
        // Returns null when no fragment has this tag; the cast assumes the tag is used only for a
        // BpmWorkBodyFragment.
        return (BpmWorkBodyFragment) getSupportFragmentManager().findFragmentByTag("BpmWorkBodyFragment");
    }
}
