/*
 * Project detail screen with three tabs (tasks, milestones and members), each a fragment declared
 * in the layout and shown or hidden in one transaction. The project arrives as JSON in the message
 * body and is exposed through getProject to the fragments that cast this activity to IProject. On
 * create the task tab is shown and a permission request is sent. When the LOAD_PROJECT_UPR result
 * arrives, isGranted is set and the checked tab's click handling runs again, so the header add
 * button's visibility matches the permission. The add button opens the new-task or new-milestone
 * process depending on the checked tab.
 */
package com.zentevio.mobile.epms.projectdetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.IProject;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.milestone.NewMsActivity;
import com.zentevio.mobile.epms.newtask.NewTaskActivity;
import com.zentevio.mobile.epms.project.LoadUserLeftMenuProject;
import com.zentevio.mobile.epms.project.ProjectModel;
import com.zentevio.mobile.library.component.openmenu.OpenPopupMenu;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;

/** 项目详情 */
public class ProjectDetailActivity extends BaseActivity implements IProject,
		View.OnClickListener, OnFetchListener {

	ImageButton headerLeftBtn;// 头部左按钮
	ImageButton headerRightBtn;// 头部右按钮
	RadioButton taskBtn;// 任务radio按钮
	RadioButton memberBtn;// 成员radio按钮
	RadioButton milestoneBtn;// 里程碑radio按钮
	private Fragment mMilestoneFrag;// 任务Fragment
	private Fragment milestoneLstFrag;// 里程碑Fragment
	private Fragment memberFrag;// 成员Fragment
	TextView title;
	private Project project;
	/**
	 * Until the permission result arrives, the add button stays hidden on every tab.
	 */
	boolean isGranted  = false;// 默认不允许操作

	/** 生命周期(入口) */
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		String projectJson = messageBody.optString("projectJson");
		if (projectJson == null) {
			gapiProcClose();
		}
		project = MobileJsonUtil.getGson().fromJson(projectJson, Project.class);
		setContentView(R.layout.l_epms_projectdetail);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The fragments come from the inflated layout rather than being created here, so these
		// lookups must follow setContentView.
		mMilestoneFrag = getSupportFragmentManager().findFragmentById(R.id.taskFrag);
		milestoneLstFrag = getSupportFragmentManager().findFragmentById(R.id.milestoneFrag);
		memberFrag = getSupportFragmentManager().findFragmentById(R.id.memberFrag);
		ft.hide(memberFrag);
		ft.hide(milestoneLstFrag);
		ft.show(mMilestoneFrag);
		ft.commit();
		headerLeftBtn = this.gapiFindImageButton(R.id.headerLeftBtn, null);
		headerLeftBtn.setOnClickListener(this);
		headerRightBtn = this.gapiFindImageButton(R.id.headerRightBtn, null);
		// Hidden on create; only the tab handlers below show it, and only when isGranted is true.
		headerRightBtn.setVisibility(View.GONE);
		headerRightBtn.setOnClickListener(this);
		View openMenuLayout = findViewById(R.id.openMenuLayout);
		OpenPopupMenu openMenu = new OpenPopupMenu(this, openMenuLayout, EpmsConstants.appId, project.getId());
		openMenu.setOaParams("epmsProject");
		openMenu.setOff(10, 8);
		title = this.gapiFindTextView(R.id.title, null);
		title.setText("项目详情");
		taskBtn = (RadioButton) this.findViewById(R.id.task);
		taskBtn.setOnClickListener(this);
		memberBtn = (RadioButton) this.findViewById(R.id.member);
		memberBtn.setOnClickListener(this);
		milestoneBtn = (RadioButton) this.findViewById(R.id.milestone);
		milestoneBtn.setOnClickListener(this);
		// The result is delivered to onFetch as LOAD_PROJECT_UPR.
		ProjectModel.getInstance().listUpr(this);
	}
	
	// 点击事件[header右按钮（+）/header左按钮（返回键）/头部radio按钮（任务/里程碑/成员）]
	public void onClick(View view) {
		// The task tab opens NewTaskActivity with projectJson and modify set to false; the
		// milestone tab opens NewMsActivity with projectJson only; the member tab does nothing.
		if (view.getId() == R.id.headerRightBtn) {
			if (taskBtn.isChecked()) {
				JSONObject messageBody = new JSONObject();
				try {
					String projectJson = MobileJsonUtil.getGson().toJson(project);
					messageBody.put("projectJson", projectJson);
					messageBody.put("modify", false);
				} catch (Exception e) {
					// A JSON failure is only logged, and the process is still launched with
					// whatever body was built.
					Log.e(getLogTag(), String.valueOf(e.getMessage()));
				}
				IGcontext.ProcParam p = new IGcontext.ProcParam(NewTaskActivity.class.getName(), "",
						messageBody, null, null);
				this.gapiSendMsgToProcFall(p);
			} else if(milestoneBtn.isChecked()){
				JSONObject messageBody = new JSONObject();
				try {
					String projectJson = MobileJsonUtil.getGson().toJson(project);
					messageBody.put("projectJson", projectJson);
				} catch (Exception e) {
					Log.e(getLogTag(), String.valueOf(e.getMessage()));
				}
				IGcontext.ProcParam p = new IGcontext.ProcParam(NewMsActivity.class.getName(), "",
						messageBody, null, null);
				this.gapiSendMsgToProcFall(p);
			}
		}
		
		if (view.getId() == R.id.headerLeftBtn) {
			this.gapiProcClose();
		}

		// Each tab branch sets the header buttons, the title, the tab colors and the fragment
		// visibility together, so running the branch again (as onFetch does) fully restores that
		// tab's state.
		if (view.getId() == R.id.task) {
			headerLeftBtn.setVisibility(View.VISIBLE);
			if(isGranted){
				headerRightBtn.setVisibility(View.VISIBLE);
			}else{
				headerRightBtn.setVisibility(View.GONE);
			}
			// The task and milestone tabs use different add icons on the same button.
			headerRightBtn.setImageResource(R.drawable.ico_bar_add);
			title.setText(getString(R.string.project_detail));
			taskBtn.setTextColor(this.getResources().getColor(R.color.blue));
			memberBtn.setTextColor(this.getResources().getColor(R.color.c666));
			milestoneBtn.setTextColor(this.getResources().getColor(R.color.c666));
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.hide(memberFrag);
			ft.hide(milestoneLstFrag);
			ft.show(mMilestoneFrag);
			ft.commit();
		}
		if (view.getId() == R.id.member) {
			// The member tab hides both header buttons whatever the permission.
			headerLeftBtn.setVisibility(View.GONE);
			headerRightBtn.setVisibility(View.GONE);
			title.setText(getString(R.string.member));
			memberBtn.setTextColor(this.getResources().getColor(R.color.blue));
			taskBtn.setTextColor(this.getResources().getColor(R.color.c666));
			milestoneBtn.setTextColor(this.getResources().getColor(R.color.c666));
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.hide(mMilestoneFrag);
			ft.hide(milestoneLstFrag);
			ft.show(memberFrag);
			ft.commit();
		}
		if (view.getId() == R.id.milestone) {
			headerLeftBtn.setVisibility(View.GONE);
			if(isGranted){
				headerRightBtn.setVisibility(View.VISIBLE);
			}else{
				headerRightBtn.setVisibility(View.GONE);
			}
			headerRightBtn.setImageResource(R.drawable.ico_add);
			title.setText(getString(R.string.milestone));
			memberBtn.setTextColor(this.getResources().getColor(R.color.c666));
			taskBtn.setTextColor(this.getResources().getColor(R.color.c666));
			milestoneBtn.setTextColor(this.getResources().getColor(R.color.blue));
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.hide(memberFrag);
			ft.hide(mMilestoneFrag);
			ft.show(milestoneLstFrag);
			ft.commit();
		}

	}
	
	/** 返回当前项目的对象*/
	@Override
	public Project getProject() {
		return project;
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if(PostType.LOAD_PROJECT_UPR == posttype){
			LoadUserLeftMenuProject umproject = (LoadUserLeftMenuProject) obj;
			// The grant is checked for this project and the current user's uid from EpmsModel.
			if(umproject.isGranted(project.getId(), EpmsModel.getInstance().getUid())){
				isGranted = true;//允许操作
			}else{
				isGranted = false;
			}
			//重新加载当前被选中的视图
			if(taskBtn.isChecked()){
				taskBtn.performClick();
			}
			if(memberBtn.isChecked()){
				memberBtn.performClick();
			}
			if(milestoneBtn.isChecked()){
				milestoneBtn.performClick();
			}			
		}
		
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		
		
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		
	}

}
