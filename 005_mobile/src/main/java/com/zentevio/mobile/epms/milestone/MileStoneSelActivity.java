/*
 * Lets the user pick one milestone of a project and hands the choice back to the caller. It reads
 * the project and a preselected milestone id from the incoming message, gives the id to a
 * MileStoneSelFrag, and serves the project to that fragment through getProject. Confirm sends the
 * fragment's chosen milestone as JSON to the caller's select function and closes; the back button
 * closes without a result.
 */
package com.zentevio.mobile.epms.milestone;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.IProject;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.util.MobileJsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择里程碑
 */
public class MileStoneSelActivity extends BaseActivity implements IProject,View.OnClickListener {

    private Project project;
    private MileStoneSelFrag mileStoneSelFrag;
    private ImageButton headerLeftBtn;

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String evtId, JSONObject msgBody) {
        setContentView(R.layout.l_epms_milestonesel);

        String projectJson = msgBody.optString("projectJson");
        project = MobileJsonUtil.getGson().fromJson(projectJson, Project.class);

        // optLong yields 0 when msid is missing, so the fragment never receives null here.
        Long msid = msgBody.optLong("msid");
        
        mileStoneSelFrag = new MileStoneSelFrag();
        // Set before commit, so the adapter can check the matching row when the list first
        // appears.
        mileStoneSelFrag.msid = msid;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentLayout, mileStoneSelFrag, mileStoneSelFrag.getLogTag());
        ft.commit();

        TextView confirm = gapiFindTextView(R.id.confirm, null);
        confirm.setOnClickListener(this);
        // 获取btn对象
        headerLeftBtn = gapiFindImageButton(R.id.headerLeftBtn, null);
        headerLeftBtn.setOnClickListener(this);
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            // milestone is only set when the user taps a row, so a preselected msid alone still
            // leads to the toast.
            if(mileStoneSelFrag.milestone != null) {
                try {
                    JSONObject msgBody = new JSONObject();
                    String milestoneJson = MobileJsonUtil.getGson().toJson(mileStoneSelFrag.milestone);
                    msgBody.put("milestoneJson", milestoneJson);
                    // The result goes to the select function of the message that started this
                    // screen, before the screen closes.
                    gapiExeJsonFunc(gapiGetInitMessageBody(), "select", msgBody);
                    gapiProcClose();
                } catch (JSONException je) {
                    Log.e(getLogTag(), je.getMessage());
                }
            } else {
                //提示 请务必选择一个里程碑
                Toast toast = Toast.makeText(getBaseContext(), getString(R.string.milestone_select), Toast.LENGTH_LONG);
                toast.show();
            }
        }
        if (v.getId() == R.id.headerLeftBtn) {
            gapiProcClose();
        }
    }
}
