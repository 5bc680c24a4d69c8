/*
 * Builds the login form for a login activity. It reads a serialized Options argument, pre-fills
 * account and password from the current-login file, and sets the auto-login and show-password
 * boxes from the stored files. A tap on the login button checks both fields for blank text, then
 * passes them to OsLoginUtil.doLoginAsyn along with the heartbeat status the screen was opened
 * with. The register button starts the registration process. Views are looked up in init, which
 * needs the root that onCreateView stored, and the host must be an OsLoginActivity.
 */
package com.zentevio.mobile.home.activity.local;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.platform.CurrentLoginPersist;
import com.zentevio.mobile.platform.LoginInfoPersist;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.mobileapp.framework.PrivateOrderUtil;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class OsLoginFrag extends BaseFragment {

	/**
	 * Set in init by casting the host, then used for toasts, the persisted files and view lookup.
	 */
	private OsLoginActivity activity;
	/**
	 * root is filled in onCreateView and every other field in init, so init must run after
	 * inflation.
	 */
	private ViewHolder vh = new ViewHolder();

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View ret = inflater.inflate(R.layout.l_os_login_root, container, false);
		vh.root = (ViewGroup) ret;
		return ret;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must hold an Options under the key "options", because init reads
		// options.heartBeatStatus without a check.
		Options options = (Options) this.getArguments().getSerializable(
				"options");
		init(options);
	}

	private void init(final Options options) {
		activity = (OsLoginActivity) this.getLocalActivity();
		vh.account = activity.gapiFindEditText(R.id.osLoginAccount, vh.root);
		vh.psd = activity.gapiFindEditText(R.id.osLoginPsd, vh.root);
		vh.showPsd = (CheckBox) vh.root.findViewById(R.id.osLoginShowPsd);
		vh.autoLogin = (CheckBox) vh.root.findViewById(R.id.osLoginAutoLogin);
		vh.loginBtn = activity.gapiFindButton(R.id.osLoginLoginBtn, vh.root);
		// The shared header's left text button is reused as the register button, while the
		// header's own back button is hidden.
		vh.reg = activity.gapiFindButton(
				R.id.compomentHeaderLeftBtnText, vh.root);
		vh.reg.setText(R.string.osLogin_reg);
		vh.reg.setVisibility(View.VISIBLE);
		vh.root.findViewById(R.id.compomentHeaderLeftBtn).setVisibility(
				View.GONE);
		activity.gapiFindTextView(R.id.compomentHeaderTitle, vh.root).setText(
				R.string.os_titleUserLogin);
		if (PrivateOrderUtil.isPrivateOrder(activity)) {
			// INVISIBLE rather than GONE keeps the button's space in the header.
			vh.reg.setVisibility(View.INVISIBLE);
		}
		// Statuses 1, 3 and 4 show the logout tip and 2 shows the repeat-login tip; any other
		// value, such as 0, shows nothing.
		if (options.heartBeatStatus == 1) {
			Toast.makeText(activity, R.string.osLogin_heartBeatTipLogout,
					Toast.LENGTH_SHORT).show();
		} else if (options.heartBeatStatus == 2) {// 在其它地方重复登陆
			Toast.makeText(activity,
					R.string.osLogin_heartBeatTipRepeatLogin,
					Toast.LENGTH_SHORT).show();
		}else if (options.heartBeatStatus == 3) {
			Toast.makeText(activity, R.string.osLogin_heartBeatTipLogout,Toast.LENGTH_SHORT).show();
		}else if (options.heartBeatStatus==4){
			Toast.makeText(activity, R.string.osLogin_heartBeatTipLogout,Toast.LENGTH_SHORT).show();
		}
		CurrentLoginPersist currentLoginPersist = CurrentLoginPersist
				.readFromFile(activity);
		LoginInfoPersist loginInfoPersist = LoginInfoPersist
				.readFromFile(activity);
		// Either file may be absent and read as null; trimToEmpty turns a null account or password
		// into an empty field.
		if (currentLoginPersist != null) {
			vh.account.setText(StringUtils.trimToEmpty(currentLoginPersist
					.getAccount()));
			vh.psd.setText(StringUtils.trimToEmpty(currentLoginPersist.getPsd()));
		}
		// Auto-login is ticked only when a login-info file exists, which is the file doLoginAsyn
		// writes or clears according to this box.
		if (loginInfoPersist != null) {
			vh.autoLogin.setChecked(true);
		}
		// Show-password starts ticked so an empty field shows typed text, and it is unticked when
		// a password was pre-filled so that password stays masked.
		vh.showPsd.setChecked(true);
		if (StringUtils.isNotEmpty(vh.psd.getText().toString())) {
			vh.showPsd.setChecked(false);
		}
		// Called directly because the checked-change listener is only registered in initEvent, so
		// the setChecked calls above do not reach it.
		refreshPsdEdit();
		initEvent(options);
	}

	private void initEvent(final Options options) {
		vh.loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String psd = vh.psd.getText().toString();
				String account = vh.account.getText().toString();
				boolean autoLogin = vh.autoLogin.isChecked();
				if (StringUtils.isBlank(account)) {
					Toast.makeText(activity, R.string.osLogin_pleaEnterAccount,
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(psd)) {
					Toast.makeText(activity, R.string.osLogin_pleaEnterPsd,
							Toast.LENGTH_SHORT).show();
				} else {
					// fsExpect is true only for accounts OsModel has not yet marked with
					// isAlreadyFs. The final true asks doLoginAsyn to mark the account after a
					// successful login.
					boolean fsExpect = false;
					if (!OsModel.getInstance().isAlreadyFs(account)) {
						fsExpect = true;
					}
					// The first true makes doLoginAsyn show and hide the loading alert around the
					// request.
					OsLoginUtil.doLoginAsyn(true, activity,
							options.heartBeatStatus, account, psd, autoLogin,
							fsExpect, true);
				}
			}
		});
		vh.showPsd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						refreshPsdEdit();
					}
				});
		vh.reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject msgBody = new JSONObject();
				// Attaches an empty function under the key "regSucBb" to the body sent to the
				// registration process.
				activity.gapiSetFuncToJson(msgBody, "regSucBb",
						new IGcontext.JsonFunc() {
							@Override
							public void exe(JSONObject msgBody) {
							}
						});
				activity.gapiSendMsgToProcFade(new IGcontext.ProcParam(
						OsRegActivity.class.getName(), null, msgBody,
						null, null));
				activity.gapiProcClose();
			}
		});

	}

	private void refreshPsdEdit() {
		boolean checked = vh.showPsd.isChecked();
		if (checked) {
			// The visible-password variation shows the text as typed, and the password variation
			// masks it.
			vh.psd
					.setInputType(EditorInfo.TYPE_CLASS_TEXT
							| EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			vh.psd.setInputType(EditorInfo.TYPE_CLASS_TEXT
					| EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Reset after each input-type change because a password input type can switch the field to
		// a monospace typeface.
		vh.psd.setTypeface(Typeface.DEFAULT);
		vh.psd.invalidate();
	}

	/**
	 * Read back in onActivityCreated. heartBeatStatus picks the tip in init and is passed on to
	 * doLoginAsyn, where 2 changes the navigation after success.
	 */
	static class Options implements Serializable {
		private static final long serialVersionUID = 1L;
		public int heartBeatStatus;
	}

	static class ViewHolder {
		public EditText account;
		public EditText psd;
		public CheckBox showPsd;
		public CheckBox autoLogin;
		public Button loginBtn;
		public ViewGroup root;
		public Button reg;
	}

}
