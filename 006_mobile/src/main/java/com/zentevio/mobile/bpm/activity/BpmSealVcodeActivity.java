/*
 * Collects and submits the SMS verification code needed to apply a seal to a work component. The
 * seal, work, component and secure setting arrive as a Serializable Options extra. preInit builds
 * the header and binds the views. init starts a 60-second countdown that keeps the resend link
 * disabled until it ends. Resending restarts the countdown on success. Submitting calls applySeal
 * and, on success, fires a global event keyed by the component index with the applyId, then
 * closes. The single Timer field is replaced on each restart and cancelled in onDestroy.
 */
package com.zentevio.mobile.bpm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.custom.BpmComSeal;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.domain.SealDocument;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 印章验证码
 * 
 * 
 */
public class BpmSealVcodeActivity extends BaseActivity {


	/**
	 * Serializable so it can travel as the intent extra "options". The seal id, component index
	 * and name, the work's random and name, and secureSetting.mobile are all read from it.
	 */
	public static class Options implements Serializable {

		private static final long serialVersionUID = 2238722323593135981L;

		public Component component;
		
		public Work work;
		public SealDocument seal;

		/**
		 * 安全设置，mobile: 可获取验证码手机号码
		 */
		public BpmModel.SecureSetting secureSetting;

	}

	/**
	 * Filled in preInit, so preInit must run before any other method touches the views.
	 */
	private ViewHolder vh = new ViewHolder();
	private Options options;

	/**
	 * At most one countdown runs at a time, because each restart cancels the timer held here
	 * before creating a new one.
	 */
	private Timer timer = null;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject argMsgBody) {
		setContentView(R.layout.l_bpm_seal_vcode);
		// The extra must be present: preInit reads options.secureSetting.mobile right away.
		this.options = (Options) getIntent().getSerializableExtra("options");
		preInit();
		init();
	}

	// 视图初始化
	private void preInit() {
		Fragment frag = new BpmHeaderFragment();
		Bundle arg = new Bundle();
		arg.putBoolean("hideAddBtn", true);		//隐藏添加按钮
		arg.putBoolean("cancelTitleClick", true); //取消标题点击
		arg.putBoolean("hideBrowseOriginalFormBtn", true); //隐藏查看原表单
		arg.putBoolean("hideCancelBtn", true); 
		arg.putBoolean("hideArrow", true); //隐藏箭头
		//设置标题
		arg.putString("title", getResources().getString(R.string.titleOfFillVcode));
		frag.setArguments(arg);

		// 更换fragment
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.replace(R.id.bpmComponentHeaderFrag, frag, "BpmHeaderFragment");
		tx.commit();
		vh.sendedTip = (TextView) findViewById(R.id.bpmSealSmsSendedTip);
		vh.vcodeEdit = (EditText) findViewById(R.id.bmpSealVcodeEdit);
		vh.wrongCodeTip = (TextView) findViewById(R.id.bmpSealWrongCodeTip);
		vh.reSendSmsTip = (TextView) findViewById(R.id.bpmSealReSendSmsTip);
		vh.submit = (Button) findViewById(R.id.bpmSealVcodeSubmit);
		// The tip shows the mobile number the code was sent to.
		vh.sendedTip.setText(getString(R.string.bpmSealTipSmsSendedTmpl, options.secureSetting.mobile));
	}

	private void init() {
		refreshAfterCodeSendSuc();
	}

	/**
	 * Resets the screen for a freshly sent code: clears the input, hides the wrong-code tip,
	 * restarts the countdown and rebinds the click handlers.
	 */
	private void refreshAfterCodeSendSuc() {
		vh.vcodeEdit.setText("");
		vh.wrongCodeTip.setVisibility(View.INVISIBLE);
		// Cancels any earlier countdown, so two tasks never update the resend link at once.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		timer = new Timer();
		// The task runs on the Timer's background thread with no delay and then every 1000 ms.
		// View changes are therefore posted to the UI thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			// Starts at 60. The first tick runs at once and shows 59; the 60th tick reaches 0,
			// which re-enables resend and stops the timer.
			private int show = 60;
			@Override
			public void run() {
				show--;
				// A final copy is needed because show keeps changing after the runnable is posted.
				final int secs = show;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// secs holds the value taken when this runnable was posted.
						refreshResendBtn(secs);
					}
				});
				// Stops the timer from inside the task after the tick that reaches 0.
				if (show <= 0) {
					timer.cancel();
					timer.purge();
				}
			}
		}, 0, 1000);

		// Shows 60 right away. The first tick, posted to the UI thread, soon replaces it with 59.
		refreshResendBtn(60);
		// setOnClickListener replaces any earlier listener, so calling this on each restart does
		// not stack handlers.
		configEvent();
	}

	/**
	 * The remaining seconds are stored as a view tag. A positive value shows the countdown text in
	 * the disabled color and disables clicks. Null or 0 shows the resend text, enables it, and
	 * clears the tag.
	 */
	private void refreshResendBtn(Integer secs) {
		vh.reSendSmsTip.setTag(R.id.bpmTagResendBtnSecs, secs);
		if (secs != null && secs > 0) {
			vh.reSendSmsTip.setText(getString(R.string.bpmSealTipReSendAfterSecTmpl, secs));
			vh.reSendSmsTip.setTextColor(getResources().getColor(R.color.bmpSealResendDisable));
			vh.reSendSmsTip.setEnabled(false);
		} else {
			vh.reSendSmsTip.setText(getString(R.string.bpmSealTipReSendCode));
			vh.reSendSmsTip.setTextColor(getResources().getColor(R.color.bmpSealResendEnable));
			vh.reSendSmsTip.setEnabled(true);
			vh.reSendSmsTip.setTag(R.id.bpmTagResendBtnSecs, null);
		}
	}

	private void configEvent() {
		vh.reSendSmsTip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The loading alert is keyed "reSendSmsTip". Every callback path below hides it
				// with the same key.
				gapiShowLoadingAlert("reSendSmsTip");
				BpmModel.getInstance().smsSeal(options.seal.getSealId(), options.component.getIdx(), options.work.getRandom(), options.work.getName(), options.component.getName(), new HcAsyncTaskPostExe<JsonObject>() {
					protected void ok(JsonObject data) {
						// On success the countdown restarts from 60 and the input is cleared.
						refreshAfterCodeSendSuc();
						gapiHideLoadingAlert("reSendSmsTip");
					}
					
					@Override
					protected void statusCodeErr(ZentevioRestapiRes<JsonObject> ret) {
						super.statusCodeErr(ret);
						gapiHideLoadingAlert("reSendSmsTip");
					}
					
					@Override
					protected void ohterErr(int httpCode, Exception e) {
						super.ohterErr(httpCode, e);
						gapiHideLoadingAlert("reSendSmsTip");
					}
				});
			}
		});

		vh.submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View sender) {
				String vcode = vh.vcodeEdit.getText().toString();
				// An empty code only shows a toast; no request is sent.
				if (StringUtils.isEmpty(vcode)) {
					Toast.makeText(BpmSealVcodeActivity.this, R.string.bpmSealTipCantBeEmpty, Toast.LENGTH_SHORT).show();
				} else {
					gapiShowLoadingAlert("submit");
					BpmModel.getInstance().applySeal(options.seal.getSealId(), options.component.getIdx(), options.work.getRandom(), vcode, new HcAsyncTaskPostExe<BpmModel.ApplySealRt>() {
						@Override
						protected void ok(BpmModel.ApplySealRt data) {
							//隐藏弹框
							gapiHideLoadingAlert("submit");
							
							JSONObject evtBody = new JSONObject();
							try {
								// A JSONException is swallowed, so evtBody can reach the event
								// without applyId.
								evtBody.put("applyId", data.applyId);
							}catch(JSONException e) {
							}
							
							//回调主界面
							gapiFireGlobalEvt(BpmComSeal.genEventApplySealSucCb(options.component.getIdx()), evtBody);
							
							//关闭当前窗口
							gapiProcClose();
						}
						
						@Override
						protected void statusCodeErr(ZentevioRestapiRes<BpmModel.ApplySealRt> ret) {
							// 661: 验证码错误
							if (ret.getStatus().intValue() == 661) {
								vh.wrongCodeTip.setVisibility(View.VISIBLE);
							} else {
								super.statusCodeErr(ret);
							}
							
							gapiHideLoadingAlert("submit");
						}
						
						@Override
						protected void ohterErr(int httpCode, Exception e) {
							super.ohterErr(httpCode, e);
							
							gapiHideLoadingAlert("submit");
						}
					});
				}
			}
		});

	}

	/**
	 * Holds the views bound in preInit, so handlers need not look them up again.
	 */
	static class ViewHolder {
		TextView sendedTip;
		EditText vcodeEdit;
		TextView wrongCodeTip;
		TextView reSendSmsTip;
		Button submit;
	}

	/**
	 * Cancels the countdown so no tick posts UI updates after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if(timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		super.onDestroy();
	}
}
