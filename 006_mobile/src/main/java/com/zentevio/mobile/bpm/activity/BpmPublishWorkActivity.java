/*
 * Opens a form for publishing a new work, built from an optional template id passed in the launch
 * message body. initComponents puts a header fragment and a template form fragment into the layout
 * in one transaction. It then runs the message body's "cb" callback. The back key asks whether to
 * keep a draft when the form has content. The header's "browse original form" action forwards the
 * template's raw content to BpmBrowseOriginalFormActivity.
 */
package com.zentevio.mobile.bpm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.fragment.BpmTmplFragment;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.library.component.OperateDlg;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONException;
import org.json.JSONObject;

public class BpmPublishWorkActivity extends BaseActivity implements
		BpmHeaderFragment.onHeaderFragmentListener {
	
	// 参数变量定义
	public static final String ARG_TMPL_ID = "tmplId";
	/**
	 * Stays null unless the message body has a non-zero tmplId. A missing key also reads as 0
	 * through optLong, so 0 means no template is given.
	 */
	private Long tmplId = null;
	
	/**
	 * Kept so initComponents can fire the body's "cb" callback after the fragments are set up.
	 */
	private JSONObject messageBody = null;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String methodName,
			JSONObject argMsgBody) {
		DebugUtil.logInfo(getLogTag(), "doOnCreate() | eventId: " + methodName
				+ " | messageBody: " + argMsgBody);
		
		// With a null body, no template id is set and no callback fires.
		if(argMsgBody != null){
			this.messageBody = argMsgBody;
			
			if(0!=argMsgBody.optLong(ARG_TMPL_ID)){
				tmplId = argMsgBody.optLong(ARG_TMPL_ID);
			}
			
		}
		
		initComponents();
	}
	
	/**
	 * The form fragment is found by its container id, so it must already be attached. "Not keep
	 * draft" closes the process. "Keep draft" only dismisses the dialog and asks the fragment to
	 * save.
	 */
	@Override
	public void onBackPressed(){
		//表单非空时询问是否保存草稿
		final BpmTmplFragment tmplFrag = (BpmTmplFragment)getSupportFragmentManager().findFragmentById(R.id.bpmTmplFrag);
		if(!tmplFrag.isFormBlank()){
			final OperateDlg operateDlg = OperateDlg.create(this);
			operateDlg.addBtn(getString(R.string.notKeepDraft), new View.OnClickListener() {
				public void onClick(View v) {
					operateDlg.dismiss();
					gapiProcClose();
				}
			});
			
			operateDlg.addBtn(getString(R.string.keepDraft), new View.OnClickListener() {
				public void onClick(View v) {
					operateDlg.dismiss();
					tmplFrag.doSaveToDraft();
				}
			});
			operateDlg.show();
		}else{
			gapiProcClose();
		}
	}
	
	
	/**
	 * Header callback. It wraps the current template content as "formContent" and sends it to the
	 * original-form viewer. If building the JSON fails, it logs and returns without navigating.
	 */
	@Override
	public void browseOriginalForm() {
		BpmTmplFragment tmplFragment = (BpmTmplFragment)getSupportFragmentManager().findFragmentById(R.id.bpmTmplFrag);
		//处理参数并传参跳转
		String formContent = tmplFragment.getTmpl().getContent();
		JSONObject containerMsgBody = new JSONObject();
		try {
			containerMsgBody.put("formContent", formContent);
		}catch(JSONException e){
			DebugUtil.logError(getLogTag(), "browseOriginalForm() error : " + e.getMessage());
			return ;
		}
		final IGcontext.ProcParam procParam = new IGcontext.ProcParam(BpmBrowseOriginalFormActivity.class.getName(), 
				"", containerMsgBody, null, null);
		gapiSendMsgToProc(procParam);
	}

	/**
	 *@function 初始化
	 */
	private void initComponents(){
		//设置主布局
		setContentView(R.layout.l_bpm_publish_work);
		getWindow().setBackgroundDrawable(null);
		
		// Header arguments: the publish title, with the add, return and arrow buttons hidden.
		Bundle headerBd = new Bundle();
		//标题
		headerBd.putString("title", getResources().getString(R.string.titleOfPublish));
		//隐藏添加、和返回、箭头按钮
		headerBd.putBoolean("hideAddBtn", true);
		headerBd.putBoolean("hideRtnBtn", true);
		headerBd.putBoolean("hideArrow", true);
		//初始化标题Fragment
		Fragment headerFrag = new BpmHeaderFragment();
		headerFrag.setArguments(headerBd);
		//赋予参数
		Bundle tmplbd = new Bundle();
		//模板ID
		if (tmplId != null) {
			// The key "tmplId" equals ARG_TMPL_ID. Without an id the fragment gets no tmplId at
			// all.
			tmplbd.putLong("tmplId", tmplId);
		}
		//设置模板显示的模式
		tmplbd.putInt("mode", 0);
		// Mode 0 is set for the form fragment's display.
		Fragment tmplFrag = new BpmTmplFragment();
		tmplFrag.setArguments(tmplbd);
		//初始化
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		// Both fragments go into one transaction, so they are attached together.
		tx.replace(R.id.bpmComponentHeaderFrag, headerFrag, "BpmHeaderFragment");
		tx.replace(R.id.bpmTmplFrag, tmplFrag, "BpmTmplFragment");
		tx.commit();
		// commit() only schedules the transaction, so this callback can run before the fragments
		// are attached.
		if(messageBody != null)
		//触发监听，执行回调
		gapiExeJsonFunc(messageBody, "cb", null);
	}
	
	

}
