/*
 * Email variant of the code-verification fragment. It asks the model to send a code, shows the
 * bound email address in the first hint, and validates the typed code through the model. It reads
 * the secure settings from the "options" argument that the host activity set.
 */
package com.zentevio.mobile.home.activity.local;

import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.io.Serializable;
import java.util.Map;

public class OsFsMailFrag extends OsFsCodeBaseFrag {


	static class Options implements Serializable {
		private static final long serialVersionUID = -7578525333354561229L;
		public OsModel.SecureSetting secureSetting;
	}

	private Options getOptions() {
		return (Options) this.getArguments().getSerializable("options");
	}
	
	@Override
	protected void codeSend(final AsyncTaskPostExe<Void> ok) {
		OsModel.getInstance().emailCodeSend(new HcAsyncTaskPostExe<Map<String, Object>>() {

			@Override
			protected void ok(Map<String, Object> data) {
				// A successful send runs the caller's callback with no value; other outcomes fall
				// to HcAsyncTaskPostExe's default handling.
				ok.runExecute(null);
			}
		});
	}

	@Override
	protected String codeHint1() {
		return this.getResources().getString(R.string.os_fsMailCodeHint1) + this.getOptions().secureSetting.email;
	}

	@Override
	protected String codeHint2() {
		return this.getResources().getString(R.string.os_fsMailCodeHint2);
	}

	@Override
	protected void codeValicate(String codeInput,  final AsyncTaskPostExe<Void> ok) {
		// The loading alert is hidden below only on errors; on success it is not hidden here.
		this.getLocalActivity().gapiShowLoadingAlert(OsFsActivity.TAG_LOAD);
		OsModel.getInstance().emailCodeValidate(codeInput, new HcAsyncTaskPostExe<Map<String, Object>>() {
			@Override
			protected void ok(Map<String, Object> data) {
				ok.runExecute(null);
			}
			
			@Override
			protected void statusCodeErr(ZentevioRestapiRes<Map<String, Object>> ret) {
				Toast.makeText(OsFsMailFrag.this.getLocalActivity(), ret.getDescription(), Toast.LENGTH_SHORT).show();
				OsFsMailFrag.this.getLocalActivity().gapiHideLoadingAlert(OsFsActivity.TAG_LOAD);
			}
			
			@Override
			protected void ohterErr(int httpCode, Exception e) {
				super.ohterErr(httpCode, e);
				OsFsMailFrag.this.getLocalActivity().gapiHideLoadingAlert(OsFsActivity.TAG_LOAD);
			}
		});
	}
	
}
