/*
 * Hosts the screen for creating or editing a milestone and holds its inputs. It reads the project,
 * the milestone and the modify flag as JSON from the incoming message, shows a NewMsFrag, and
 * serves those values through getProject, getMilestone and isModify. The title reads as an edit
 * when modify is true, as MileStoneListFrag sends for a tapped row.
 */
package com.zentevio.mobile.epms.milestone;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.IMilestone;
import com.zentevio.mobile.epms.IProject;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.domain.Milestone;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.util.MobileJsonUtil;

import org.json.JSONObject;

public class NewMsActivity extends BaseActivity implements IProject,View.OnClickListener,IMilestone{
    private Project project;
    private NewMsFrag newmsFrag;
    private ImageButton headerLeftBtn;
    private Milestone milestone;
    private Boolean modify;

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String evtId, JSONObject msgBody) {
        String projectJson = msgBody.optString("projectJson");
        project = MobileJsonUtil.getGson().fromJson(projectJson,Project.class);

        String milestoneJson = msgBody.optString("milestoneJson");
        milestone = MobileJsonUtil.getGson().fromJson(milestoneJson,Milestone.class);

        // optBoolean gives false when modify is missing, so a message without it gets the
        // new-milestone title.
        modify = msgBody.optBoolean("modify");

        // The layout must be set before the title and back button are looked up below.
        setContentView(R.layout.l_epms_newms);

        newmsFrag = new NewMsFrag();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentLayout, newmsFrag, newmsFrag.getLogTag());
        ft.commit();
        TextView title = gapiFindTextView(R.id.title,null);
        if(modify !=null && modify){
            title.setText(getString(R.string.milestone_modify));
        }else{
            title.setText(getString(R.string.milestone_new));
        }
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
        if (v.getId() == R.id.headerLeftBtn) {
            gapiProcClose();
        }
    }

    @Override
    public Milestone getMilestone() {
        return milestone;
    }

    @Override
    public boolean isModify(){
        // Treats a null flag as false, so callers get a plain boolean.
        return modify == null ? false : modify;
    }


}
