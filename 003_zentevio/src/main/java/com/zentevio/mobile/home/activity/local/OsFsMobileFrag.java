/*
 * SMS variant of the code-verification fragment. It tracks how many SMS sends the server says
 * remain, and stops requesting codes once that count reaches zero. The hints show the bound mobile
 * number, and validation works like the email variant, with the loading alert hidden on errors.
 */
package com.zentevio.mobile.home.activity.local;

import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.util.ObjectMapTool;

import java.io.Serializable;
import java.util.Map;

public class OsFsMobileFrag extends OsFsCodeBaseFrag {

	static class Options implements Serializable {
		private static final long serialVersionUID = -7578525333354561229L;
		public OsModel.SecureSetting secureSetting;
	}

	private Options getOptions() {
		return (Options) this.getArguments().getSerializable("options");
	}

	/**
	 * Remaining SMS sends reported by the last send response; it stays null until the first
	 * response, which lets the first send through.
	 */
	private Integer availableNum = null;

	@Override
	protected void codeSend(final AsyncTaskPostExe<Void> ok) {
		// Example: after a response with availableNum 0, the next resend only shows a no-SMS-left
		// toast.
		if (this.availableNum == null || this.availableNum > 0) {
			OsModel.getInstance().mobileCodeSend(new HcAsyncTaskPostExe<Map<String, Object>>() {
				@Override
				protected void ok(Map<String, Object> data) {
					boolean sended = ObjectMapTool.getBoolean(data, "sended");
					// The caller's callback, and so the countdown, runs only when the server
					// reports that the code was sent; the count is updated either way.
					if (sended) {
						ok.runExecute(null);
					}
					// availableNum is read as a Float and truncated to an int; when it is absent,
					// the previous count is kept.
					Float f = ObjectMapTool.getFloat(data, "availableNum");
					if (f != null) {
						OsFsMobileFrag.this.availableNum = f.intValue();
					} else {
						f = 0F;
					}
				}
			});
		} else {
			Toast.makeText(this.getLocalActivity(), R.string.os_0smsAvaTip, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected String codeHint1() {
		return this.getResources().getString(R.string.os_fsMobileCodeHint1) + this.getOptions().secureSetting.mobile;
	}

	@Override
	protected String codeHint2() {
		return this.getResources().getString(R.string.os_fsMobileCodeHint2);
	}

	@Override
	protected void codeValicate(String codeInput, final AsyncTaskPostExe<Void> ok) {
		this.getLocalActivity().gapiShowLoadingAlert(OsFsActivity.TAG_LOAD);
		OsModel.getInstance().mobileCodeValidate(codeInput, new HcAsyncTaskPostExe<Map<String, Object>>() {
			@Override
			protected void ok(Map<String, Object> data) {
				ok.runExecute(null);
			}			
			
			@Override
			protected void statusCodeErr(ZentevioRestapiRes<Map<String, Object>> ret) {
				Toast.makeText(OsFsMobileFrag.this.getLocalActivity(), ret.getDescription(), Toast.LENGTH_SHORT).show();
				OsFsMobileFrag.this.getLocalActivity().gapiHideLoadingAlert(OsFsActivity.TAG_LOAD);
			}
			
			@Override
			protected void ohterErr(int httpCode, Exception e) {
				super.ohterErr(httpCode, e);
				OsFsMobileFrag.this.getLocalActivity().gapiHideLoadingAlert(OsFsActivity.TAG_LOAD);
			}
		});
	}

}
