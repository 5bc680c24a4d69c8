/*
 * Security-question variant of the secure-login screen. It shows three questions from the secure
 * settings passed in the "options" argument, collects three answers, and sends them with the
 * questions to the model for validation. Unlike the code fragments, nothing is sent when it opens;
 * views are bound and filled once the activity is created. On success it calls the host activity's
 * valicateSuc, so the host must implement OsFsFragNotify. On errors the default handling runs and
 * the loading alert is hidden.
 */
package com.zentevio.mobile.home.activity.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OsFsQusetionFrag extends OsFsBaseFrag {

	/**
	 * References to the inflated views: root is set in onCreateView and the rest in refresh.
	 */
	static class ViewHolder {
		public ViewGroup root;
		public Button login;
		public TextView q1;
		public TextView q2;
		public TextView q3;
		public EditText a1;
		public EditText a2;
		public EditText a3;
	}

	static class Options implements Serializable {
		private static final long serialVersionUID = -7578525333354561229L;
		public OsModel.SecureSetting secureSetting;
	}

	private ViewHolder vh = new ViewHolder();

	/**
	 * Needs the root from onCreateView, and expects questions to hold entries 0, 1 and 2.
	 */
	private void refresh() {
		this.vh.q1 = (TextView)this.vh.root.findViewById(R.id.osFsQuestion1);
		this.vh.q2 = (TextView)this.vh.root.findViewById(R.id.osFsQuestion2);
		this.vh.q3 = (TextView)this.vh.root.findViewById(R.id.osFsQuestion3);
		this.vh.a1 = (EditText)this.vh.root.findViewById(R.id.osFsAnswer1);
		this.vh.a2 = (EditText)this.vh.root.findViewById(R.id.osFsAnswer2);
		this.vh.a3 = (EditText)this.vh.root.findViewById(R.id.osFsAnswer3);
		this.vh.login = (Button)this.vh.root.findViewById(R.id.osFsQuestionLogin);
		this.vh.q1.setText(this.getOptions().secureSetting.questions.get(0));
		this.vh.q2.setText(this.getOptions().secureSetting.questions.get(1));
		this.vh.q3.setText(this.getOptions().secureSetting.questions.get(2));
		
		this.vh.login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Answers are trimmed, so an answer of only spaces counts as empty, and the
				// trimmed text is what is sent.
				String a1 = StringUtils.trimToEmpty(OsFsQusetionFrag.this.vh.a1.getText().toString());
				String a2 = StringUtils.trimToEmpty(OsFsQusetionFrag.this.vh.a2.getText().toString());
				String a3 = StringUtils.trimToEmpty(OsFsQusetionFrag.this.vh.a3.getText().toString());
				// All three answers are required; if any is blank, a toast appears and no request
				// is made.
				if (StringUtils.isBlank(a1) || StringUtils.isBlank(a2) || StringUtils.isBlank(a3)) {
					Toast.makeText(OsFsQusetionFrag.this.getLocalActivity(), R.string.os_EmptyAnswerTip, Toast.LENGTH_SHORT).show();
				} else {
					OsFsQusetionFrag.this.getLocalActivity().gapiShowLoadingAlert(OsFsActivity.TAG_LOAD);
					// Questions are sent in the order they are displayed, each paired with the
					// answer at the same position.
					OsModel.getInstance().securityQuestionValidate(
						OsFsQusetionFrag.this.getOptions().secureSetting.questions.get(0),
						OsFsQusetionFrag.this.getOptions().secureSetting.questions.get(1),
						OsFsQusetionFrag.this.getOptions().secureSetting.questions.get(2), a1, a2, a3, new HcAsyncTaskPostExe<Map<String, Object>>() {
							@Override
							protected void ok(Map<String, Object> data) {
								((OsFsFragNotify)OsFsQusetionFrag.this.getLocalActivity()).valicateSuc();
							}
							
							@Override
							protected void statusCodeErr(ZentevioRestapiRes<Map<String, Object>> ret) {
								// The default error handling runs first, then the loading alert
								// shown before the request is hidden.
								super.statusCodeErr(ret);
								OsFsQusetionFrag.this.getLocalActivity().gapiHideLoadingAlert(OsFsActivity.TAG_LOAD);
							}
							
							@Override
							protected void ohterErr(int httpCode, Exception e) {
								super.ohterErr(httpCode, e);
								OsFsQusetionFrag.this.getLocalActivity().gapiHideLoadingAlert(OsFsActivity.TAG_LOAD);
							}
						});
				}
			}
		});
	}
	
	private Options getOptions() {
		return (Options) this.getArguments().getSerializable("options");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.l_os_fs_question_frag, container, false);
		this.vh.root = (ViewGroup)view;
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getView is set only after onCreateView returns, so header setup and view binding happen
		// here.
		this.commonInitHeader();
		this.refresh();
	}
}
