/*
 * Shows a header titled with the publish string over a BpmCateBodyFragment list, with no drawer.
 * Both fragments are attached in one transaction. Back pops the fragment back stack when it has
 * entries and otherwise calls gapiProcClose.
 */
package com.zentevio.mobile.bpm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.fragment.BpmCateBodyFragment;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.util.DebugUtil;

import org.json.JSONObject;

public class BpmCateActivity extends BaseActivity {

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        DebugUtil.logInfo(getLogTag(), "doOnCreate() | eventId: " + eventId + " | messageBody: " + messageBody);
        this.initComponents();
    }

    @Override
    public void onBackPressed() {
        // 验证Fragment的返回栈中是否有Activity应该响应的请求
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            // Pops synchronously, so one back press removes exactly one back-stack entry.
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            // Fragment返回栈中已经没有应该Activity相应的请求, Activity可以完整Finish
            if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                // This branch runs only when the count is below 1, so the inner check always holds
                // here and gapiProcClose runs.
                gapiProcClose();
            }
        }
    }

    private void initComponents() {
        // 设置布局
        this.setContentView(R.layout.l_bpm_cate);
        getWindow().setBackgroundDrawable(null);

        // 设置组件
        Fragment headerFrag = new BpmHeaderFragment();
        Fragment bodyFrag = new BpmCateBodyFragment();

        Bundle param = new Bundle();
        // Header flags hide the add button, original-form button, cancel button and arrow, and
        // turn off title clicks.
        param.putBoolean("hideAddBtn", true);
        param.putBoolean("cancelTitleClick", true);
        param.putBoolean("hideBrowseOriginalFormBtn", true);
        param.putBoolean("hideCancelBtn", true);
        param.putBoolean("hideArrow", true);
        param.putString("title", getResources().getString(R.string.titleOfPublish));
        headerFrag.setArguments(param);

        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMgr.beginTransaction();
        fragTransaction.replace(R.id.bpmComponentHeaderFrag, headerFrag, "BpmHeaderFragment");
        fragTransaction.replace(R.id.bpmCateListFrag, bodyFrag, "BpmCateBodyFragment");
        // Header and body are committed together, so they attach in the same transaction.
        fragTransaction.commit();
    }
}
