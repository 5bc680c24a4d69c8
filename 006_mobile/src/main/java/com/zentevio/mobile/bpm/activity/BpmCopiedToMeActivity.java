/*
 * Shows the work items of type COPY in a header-and-list layout with no drawer wiring. doOnCreate
 * sets the inherited title, and initComponents commits the header and a BpmWorkBodyFragment set to
 * "COPY" in one transaction.
 */
package com.zentevio.mobile.bpm.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.fragment.BpmWorkBodyFragment;
import com.zentevio.mobile.bpm.util.DebugUtil;

import org.json.JSONObject;

public class BpmCopiedToMeActivity extends BaseActivity {

    public static final String TITLE = "抄送给我的";

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        DebugUtil.logInfo(getLogTag(), "doOnCreate() | eventId: " + eventId + " | messageBody: " + messageBody);
        // The inherited title and the header's "title" argument read the same string resource.
        title = getResources().getString(R.string.titleOfCopiedToMe);
        
        this.initComponents();
    }

    private void initComponents() {
        // 设置布局
        setContentView(R.layout.l_bpm_list_all_works);
        getWindow().setBackgroundDrawable(null);
        
        // 设置组件
        Resources res = getResources();
        // 头部
        Bundle headerParam = new Bundle();
        headerParam.putString("title", res.getString(R.string.titleOfCopiedToMe));
        // The header hides the return, cancel and original-form buttons.
        headerParam.putBoolean("hideRtnBtn", true);
        headerParam.putBoolean("hideCancelBtn", true);
        headerParam.putBoolean("hideBrowseOriginalFormBtn", true);
        Fragment headerFrag = new BpmHeaderFragment();
        headerFrag.setArguments(headerParam);

        // 主内容区域
        Bundle bodyParam = new Bundle();
        // "type" tells the body fragment which work list to load; this screen passes "COPY" and
        // the draft screen passes "DRAFT".
        bodyParam.putString("type", "COPY");
        Fragment bodyFrag = new BpmWorkBodyFragment();
        bodyFrag.setArguments(bodyParam);

        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMgr.beginTransaction();
        fragTransaction.replace(R.id.bpmComponentHeaderFrag, headerFrag, "BpmHeaderFragment");
        fragTransaction.replace(R.id.bpmWorkListFrag, bodyFrag, "BpmWorkBodyFragment");
        // Commits header and body in one transaction.
        fragTransaction.commit();
    }
}
