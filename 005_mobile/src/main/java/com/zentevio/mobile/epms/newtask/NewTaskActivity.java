/*
 * Hosts a single task form fragment used to create a task, add a subtask or edit an existing task,
 * according to the message body the activity is started with. The project and task arrive as JSON
 * strings, are parsed once in doOnCreate and are then read by the fragment through the ITask
 * getters. The header's right button asks the fragment to save and the left one closes the
 * activity. The title is chosen from whether a task was passed, the modify flag and whether the
 * task has a parent.
 */
package com.zentevio.mobile.epms.newtask;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.ITask;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.util.MobileJsonUtil;

import org.json.JSONObject;

public class NewTaskActivity extends BaseActivity implements ITask, View.OnClickListener {
    private Task task;
    private Project project;
    private boolean modify;

    private NewTaskFrag taskFrag;

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        // A missing "modify" key yields false, so the screen edits only when the caller sets it
        // explicitly.
        modify = messageBody.optBoolean("modify");
        String projectJson = messageBody.optString("projectJson");
        project = MobileJsonUtil.getGson().fromJson(projectJson, Project.class);
        String taskJson = messageBody.optString("taskJson");
        task = MobileJsonUtil.getGson().fromJson(taskJson, Task.class);

        setContentView(R.layout.l_epmss_task_main);

        // The fragment is created before the header listeners are wired, so a header click always
        // finds taskFrag set.
        taskFrag = new NewTaskFrag();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        getSupportFragmentManager().findFragmentById(R.id.task);
        ft.replace(R.id.contentLayout, taskFrag, taskFrag.getLogTag());
        ft.commit();

        ImageButton headerRightBtn = gapiFindImageButton(R.id.headerRightBtn, null);
        headerRightBtn.setOnClickListener(this);
        Button headerLeftBtn = gapiFindButton(R.id.headerLeftBtn, null);
        headerLeftBtn.setOnClickListener(this);

        TextView title = gapiFindTextView(R.id.title, null);
        // Title cases: no task gives the new-task title; modify with a parent id gives
        // modify-subtask; modify without a parent gives modify-task; a task passed without modify
        // gives the add-subtask title.
        if (this.getTask() == null) {
            title.setText(getString(R.string.task_new));
        } else if (modify) {
            if (this.getTask() != null) {
                if (this.getTask().gettParentId() != null) {
                    title.setText(getString(R.string.task_sub_modify));
                } else {
                    title.setText(getString(R.string.task_modify));
                }
            }
        } else {
            title.setText(getString(R.string.task_sub_add));
        }
    }

    @Override
    public Task getTask() {
        return task;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public boolean isModify() {
        return modify;
    }

    @Override
    public void onClick(View view) {
        // Two separate ifs rather than else-if; the ids differ, so at most one branch runs per
        // click.
        if (view.getId() == R.id.headerRightBtn) {
            taskFrag.saveTask();
        }
        if (view.getId() == R.id.headerLeftBtn) {
            gapiProcClose();
        }
    }

}
