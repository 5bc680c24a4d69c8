/*
 * Shows one submitted work in detail mode and lets the user open the original form in a separate
 * process. `doOnCreate` reads the work id from the message body and builds a header fragment and a
 * template fragment. The template fragment receives that id. `browseOriginalForm` is the
 * header-fragment callback. It reads the template content from the fragment now in
 * `R.id.bpmTmplFrag` and sends it as "formContent" to `BpmBrowseOriginalFormActivity`.
 */
package com.zentevio.mobile.bpm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.fragment.BpmTmplFragment;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * to display the detail of a work.<br/>
 * it is mainly about displaying the filled form.
 */
public class BpmWorkDetailActivity extends BaseActivity implements BpmHeaderFragment.onHeaderFragmentListener{
	
	/**
	 * Key under which the message body carries the work id.
	 */
	public static final String ARG_WORK_ID = "workId";
	
	/**
	 * Null means no usable id was received; a missing id and an id of 0 both leave it null.
	 */
	private Long workId = null;
	

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		DebugUtil.logInfo(getLogTag(), "doOnCreate() | eventId: " + eventId + " | messageBody: " + messageBody);
		if(null != messageBody){
			if(0L != messageBody.optLong(ARG_WORK_ID)){
				this.workId = messageBody.optLong(ARG_WORK_ID);
			}
		}
		initComponents();
	}
	
	@Override
	public void browseOriginalForm(){
		// Works only once the commit in `initComponents` has placed a `BpmTmplFragment` in that
		// container.
		BpmTmplFragment tmplFragment = (BpmTmplFragment) getSupportFragmentManager().findFragmentById(R.id.bpmTmplFrag);
		String formContent = tmplFragment.getTmpl().getContent();
		JSONObject messageBody = new JSONObject();
		try {
			messageBody.put("formContent", formContent);
		} catch (JSONException e) {
			DebugUtil.logError(getLogTag(), "browseOriginalForm() error : " + e.getMessage());
			return;
		}
		// The target is named by class name, and the form content travels in the JSON message
		// body.
		IGcontext.ProcParam param = new IGcontext.ProcParam(BpmBrowseOriginalFormActivity.class.getName(), "", messageBody, null, null);
		gapiSendMsgToProc(param);
	}
	
	private void initComponents(){
		setContentView(R.layout.l_bpm_publish_work);
		getWindow().setBackgroundDrawable(null);
		
		// The header shows a fixed title. Its add, cancel and arrow elements are hidden, and title
		// clicks are switched off.
		Bundle headerParam = new Bundle();
		headerParam.putString("title", this.getResources().getString(R.string.detailOfWork));
		headerParam.putBoolean("hideAddBtn", true);
		headerParam.putBoolean("cancelTitleClick", true);
		headerParam.putBoolean("hideCancelBtn", true);
		headerParam.putBoolean("hideArrow", true);
		Fragment headerFragment = new BpmHeaderFragment();
		headerFragment.setArguments(headerParam);
		
		Bundle tmplParam = new Bundle();
		// Without a work id, the template fragment gets no "workId" argument.
		if(null != this.workId){
			tmplParam.putLong("workId", this.workId);
		}
		// 1: detail mode
		tmplParam.putInt("mode", 1);
		Fragment tmplFragment = new BpmTmplFragment();
		tmplFragment.setArguments(tmplParam);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.bpmComponentHeaderFrag, headerFragment, "BpmHeaderFragment");
		ft.replace(R.id.bpmTmplFrag, tmplFragment, "BpmTmplFragment");
		ft.commit();
	}
}
