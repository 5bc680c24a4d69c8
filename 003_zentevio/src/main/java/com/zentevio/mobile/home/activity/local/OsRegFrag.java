/*
 * Runs a registration screen with two forms, one for an individual user and one for a company, and
 * a radio group picks which form is shown. onCreateView keeps the root view, then
 * onActivityCreated calls init to find views, set password visibility, wire listeners and start
 * async loads, and it also fetches a location code into a field that regUser later sends. A submit
 * checks for blank fields, then applies per-form format rules, then posts the form with the
 * password encrypted under a session key. On success it logs in on a pool thread and returns to
 * the UI thread to open the main screen or show a failure. A loading alert under TAG_LOAD is shown
 * before each post and hidden in each shown failure callback and in onDestroy.
 */
package com.zentevio.mobile.home.activity.local;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.contact.model.CityModel;
import com.zentevio.mobile.contact.model.CodeConfig;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.platform.SessionKeyMaganer;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.XXTEA;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class OsRegFrag extends BaseFragment {
	/**
	 * Tag passed both to show and to hide the loading alert, so both calls refer to the same
	 * alert.
	 */
	private static String TAG_LOAD = "loading";

	/**
	 * Assigned in init and used by every later handler; it is null until onActivityCreated has
	 * run.
	 */
	private OsRegActivity activity;
	/**
	 * root is set in onCreateView and the other fields in init, so init must run after the view
	 * exists.
	 */
	private ViewHolder vh = new ViewHolder();
	private Integer selProvId;
	private Integer selCityId;
	private String selProvTxt;
	private String selCityTxt;

	/**
	 * Stays null until the location-code callback from onActivityCreated runs; regUser reads
	 * whatever value it holds when the user submits.
	 */
	private String locationCode;

	private String scale;

	private String trade;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself;
		// the cast below needs the layout root to be a ViewGroup.
		View ret = inflater.inflate(R.layout.l_os_reg_root, container, false);
		vh.root = (ViewGroup) ret;
		return ret;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs first because it needs vh.root from onCreateView; the location request only
		// writes a field and needs no views.
		init();
		CityModel.getInstance().getLocationCode(
				new AsyncTaskPostExe<String>() {
					@Override
					protected void onPostExecute(String t) {
						locationCode = t;
					}
				});
	}

	private void init() {
		// The cast requires the host activity to be an OsRegActivity, otherwise it throws
		// ClassCastException.
		this.activity = (OsRegActivity) getLocalActivity();
		// 1. 找控件
		this.vh.loginBtn = activity.gapiFindButton(
				R.id.compomentHeaderLeftBtnText, vh.root);
		this.vh.regTypeSelGrp = (RadioGroup) vh.root
				.findViewById(R.id.osRegTypeSelGrp);
		this.vh.regUserForm = activity.gapiFindViewGroup(
				R.id.osRegRegUserForm, vh.root);
		this.vh.regCompanyForm = activity.gapiFindViewGroup(
				R.id.osRegRegCompanyForm, vh.root);
		// 2. 可见性设置
		vh.loginBtn.setVisibility(View.VISIBLE);
		vh.loginBtn.setText(R.string.os_login);
		// If no radio button is checked, neither branch runs and both forms keep the visibility
		// set in the layout.
		refreshRegTypeShow();
		((CheckBox) vh.regUserForm.findViewById(R.id.osRegShowPsd))
				.setChecked(true);
		((CheckBox) vh.regCompanyForm.findViewById(R.id.osRegShowPsd))
				.setChecked(true);
		// The checkboxes are ticked before their listeners are set in the init*FormEvent methods,
		// so nothing reacts to the change, and refreshPassword is called here to make both
		// password fields start as visible text.
		refreshPassword();
		// 3. 绑定事件
		initEvent();

		// Both forms get their listeners now, even the hidden one, so switching forms needs no
		// further setup.
		initUserFormEvent();
		initCompanyFormEvent();
		// 4. 加载数据
		loadDataCity();
		// Both loads are async and their results arrive through callbacks after init has returned.
		loadDataConfig();
	}

	private void initEvent() {
		// Opens the login screen with a fade and closes this one, so the two screens don't stack.
		vh.loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.gapiSendMsgToProcFade(new IGcontext.ProcParam(
						OsLoginActivity.class.getName(), null, null, null, null));
				activity.gapiProcClose();
			}
		});
		// Only the company form's agreement link is wired here; the user form's link is set in
		// initUserFormEvent.
		vh.regCompanyForm.findViewById(R.id.osRegShowAgreement)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						gapiSendMsgToProc(new IGcontext.ProcParam(
								OsAgreementActivity.class.getName(), null,
								null, null, null));
					}
				});
		vh.regTypeSelGrp
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						refreshRegTypeShow();
					}
				});
	}

	/**
	 * Both forms use the same view id for their account field, so the lookup has to be scoped to
	 * the visible form to focus the right one.
	 */
	private void refreshRegTypeShow() {
		int selId = vh.regTypeSelGrp.getCheckedRadioButtonId();
		if (selId == R.id.osRegRegUserBtn) {
			vh.regUserForm.setVisibility(View.VISIBLE);
			vh.regCompanyForm.setVisibility(View.GONE);
			vh.regUserForm.findViewById(R.id.osRegAccount).requestFocus();
		} else if (selId == R.id.osRegRegCompanyBtn) {
			vh.regUserForm.setVisibility(View.GONE);
			vh.regCompanyForm.setVisibility(View.VISIBLE);
			vh.regCompanyForm.findViewById(R.id.osRegAccount).requestFocus();
		}
	}

	/**
	 * Walks the view tree depth-first in child order, so EditTexts inside nested groups are
	 * collected as well; a form with none gives an empty list.
	 */
	private List<EditText> findAllEditText(ViewGroup form) {
		List<EditText> ret = new ArrayList<EditText>();
		for (int i = 0; i < form.getChildCount(); i++) {
			if (form.getChildAt(i) instanceof EditText) {
				ret.add((EditText) form.getChildAt(i));
			} else if (form.getChildAt(i) instanceof ViewGroup) {
				ret.addAll(findAllEditText((ViewGroup) form.getChildAt(i)));
			}
		}
		return ret;
	}

	/**
	 * StringUtils.isBlank counts empty and whitespace-only text as missing, so "   " fails; a
	 * field tagged "accountTail" gets the account-styled error background instead of the plain
	 * one.
	 */
	private boolean fieldRequired(EditText field) {
		boolean result = true;
		String val = field.getText().toString();
		if (StringUtils.isBlank(val)) {
			if ("accountTail".equals(field.getTag())) {
				field.setBackgroundResource(R.drawable.reg_account_error);
			} else {
				field.setBackgroundResource(R.drawable.reg_input_error);
			}
			result = false;
		}
		return result;
	}

	/**
	 * The loop never stops early, so every blank field is marked red in one pass, and the result
	 * is false if any field failed; an empty list returns true.
	 */
	private boolean validateField(ViewGroup form) {
		boolean valid = true;
		List<EditText> arr = findAllEditText(form);
		int len = arr.size();
		for (int i = 0; i < len; i++) {
			if (fieldRequired(arr.get(i)) && valid) {
				valid = true;
			} else {
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Each form's password input type follows that form's own checkbox, so the two forms can
	 * differ.
	 */
	private void refreshPassword() {
		if (((CheckBox) vh.regUserForm.findViewById(R.id.osRegShowPsd))
				.isChecked()) {
			((EditText) vh.regUserForm.findViewById(R.id.osRegPassword))
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			((EditText) vh.regUserForm.findViewById(R.id.osRegPassword))
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		if (((CheckBox) vh.regCompanyForm.findViewById(R.id.osRegShowPsd))
				.isChecked()) {
			((EditText) vh.regCompanyForm.findViewById(R.id.osRegPassword))
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			((EditText) vh.regCompanyForm.findViewById(R.id.osRegPassword))
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		((EditText) vh.regUserForm.findViewById(R.id.osRegPassword))
				.setTypeface(Typeface.DEFAULT);
		((EditText) vh.regCompanyForm.findViewById(R.id.osRegPassword))
				.setTypeface(Typeface.DEFAULT);
	}

	private boolean validateAccountUserForm() {
		boolean result = true;
		EditText account = ((EditText) vh.regUserForm
				.findViewById(R.id.osRegAccount));
		String value = account.getText().toString();
		// Accepts a letter followed by any mix of letters, digits and underscores: "a_1" matches,
		// while "1abc" and "ab-c" don't.
		String pattern = "^[a-zA-Z]{1}([a-zA-Z0-9]|[_])*$";
		int minlength = 4;
		boolean patternValid = Pattern.matches(pattern, value);
		if (!patternValid) {
			Toast.makeText(activity, R.string.os_regAccountFailTip,
					Toast.LENGTH_SHORT).show();
			account.setBackgroundResource(R.drawable.reg_input_error);
			result = false;
		} else {
			if (value.length() < minlength) {
				// Number of characters still needed, formatted into the tip: "abc" gives 4 - 3 =
				// 1.
				int left = minlength - value.length();

				Toast.makeText(
						activity,
						getResources().getString(
								R.string.os_regAccountLengthLessFailTmpl, left),
						Toast.LENGTH_SHORT).show();
				account.setBackgroundResource(R.drawable.reg_input_error);
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	private boolean validatePasswordUserForm() {
		boolean result = true;
		EditText password = ((EditText) vh.regUserForm
				.findViewById(R.id.osRegPassword));
		String value = password.getText().toString();
		// Six characters is the minimum: "abc12" fails and tells the user 1 more is needed.
		int minlength = 6;
		if (value.length() < minlength) {
			int left = minlength - value.length();

			Toast.makeText(
					activity,
					getResources().getString(
							R.string.os_regPsdLengthLessFailTmpl, left),
					Toast.LENGTH_SHORT).show();
			password.setBackgroundResource(R.drawable.reg_input_error);
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * birth, birthdayType and gender are fixed values and are not read from the form.
	 */
	private void regUser() {
		final EditText accountcom = ((EditText) vh.regUserForm
				.findViewById(R.id.osRegAccount));
		final EditText passwordcom = ((EditText) vh.regUserForm
				.findViewById(R.id.osRegPassword));
		final EditText namecom = ((EditText) vh.regUserForm
				.findViewById(R.id.osRegName));
		final String account = StringUtils
				.trim(accountcom.getText().toString());
		final String password = StringUtils
				.trim(passwordcom.getText().toString());
		String name = StringUtils.trim(namecom.getText().toString());
		String birth = "";
		int birthdayType = 1;
		String location = locationCode;

		String gender = "1";
		// The keyboard is hidden and the loading alert shown before the request, so the user can't
		// submit twice while it runs.
		activity.hideInputMethod(null);
		activity.gapiShowLoadingAlert(TAG_LOAD);
		Map<String, Object> formData = new HashMap<String, Object>();
		formData.put("username", account);
		// keyAgree is called before getKey reads the key, and the password is sent as XXTEA hex
		// under that key while the username is sent as typed after trimming.
		SessionKeyMaganer.getInstance().keyAgree();
		formData.put("password", XXTEA.encryptToHex(password,
				SessionKeyMaganer.getInstance().getKey()));
		formData.put("name", name);
		formData.put("birthday", birth);
		formData.put("gender", gender);
		formData.put("birthdayType", birthdayType);

		// verifyCode is always sent as an empty string.
		formData.put("verifyCode", "");
		formData.put("location", location);
		formData.put("clientType", "mobile");

		String individualRegisterUrl = BaseApplication.httpCommonHost()
				+ "/ucenter/user/register.json";
		// The anonymous TypeToken subclass keeps the generic type ZentevioRestapiRes<JsonElement>
		// available for Gson when it parses the response.
		HcFactory.getGlobalHc().postAsyn(individualRegisterUrl, formData,
				new TypeToken<ZentevioRestapiRes<JsonElement>>() {
				}, new HcAsyncTaskPostExe<JsonElement>() {
					// The response body is ignored; LoginManager.login returns its result
					// directly, so it is run on the pool thread rather than the UI thread.
					protected void ok(JsonElement data) {
						HcFactory.getGlobalHc().THREADPOOL_EXECUTOR
								.execute(new BaseRunnalble() {
									public void doRun() {
										// Logs in with the trimmed plain password captured above,
										// not the encrypted copy sent in the form.
										final JSONObject loginRet = LoginManager
												.getInstance().login(account,
														password);
										// Toasts, navigation and the alert touch views, so the
										// result is handled back on the UI thread.
										activity.runOnUiThread(new BaseRunnalble() {
											public void doRun() {
												int status = loginRet
														.optInt("status");
												// On status 0 the alert is not hidden here; the
												// screen closes and onDestroy hides it.
												if (status == 0) {
													activity.gapiSendMsgToProcFade(new IGcontext.ProcParam(
															OsMainActivity.class
																	.getName(),
															null, null, null, null));
													activity.gapiProcClose();
												} else {
													Toast.makeText(
															activity,
															R.string.os_regLoginFail,
															Toast.LENGTH_SHORT)
															.show();
													activity.gapiHideLoadingAlert(TAG_LOAD);
												}

											}
										});
									}
								});
					}

					// Status 10 shows the server's description and marks the account field, status
					// 30 only marks the name field, and any other status shows a generic failure;
					// each path then hides the alert.
					protected void statusCodeErr(
							ZentevioRestapiRes<JsonElement> ret) {
						if (ret.getStatus() == 10) {
							Toast.makeText(activity,
									ret.getDescription(),
									Toast.LENGTH_SHORT).show();
							accountcom
									.setBackgroundResource(R.drawable.reg_input_error);
						} else if (ret.getStatus() == 30) {
							namecom.setBackgroundResource(R.drawable.reg_input_error);
						} else {
							Toast.makeText(activity,
									R.string.os_regRegFail, Toast.LENGTH_SHORT)
									.show();
						}
						activity.gapiHideLoadingAlert(TAG_LOAD);
					}
				});
	}

	/**
	 * Order is blank check, then account, then password; && stops at the first failure, so only
	 * one format tip is shown at a time.
	 */
	private void initUserFormEvent() {
		vh.regUserForm.findViewById(R.id.osRegAgreeBtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						boolean valid = validateField(vh.regUserForm);
						if (!valid) {
							Toast.makeText(activity, R.string.os_regRedInputNullFailTip, Toast.LENGTH_SHORT)
							.show();
						} else {
							if (validateAccountUserForm()
									&& validatePasswordUserForm()) {
								regUser();
							}
						}
					}
				});
		((CheckBox) vh.regUserForm.findViewById(R.id.osRegShowPsd))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						refreshPassword();
					}

				});
		// Focusing or tapping a field resets it to the normal background, which clears any error
		// marking left by validation.
		List<EditText> edits = findAllEditText(vh.regUserForm);
		for (EditText e : edits) {
			e.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						v.setBackgroundResource(R.drawable.reg_input_normal);
					}					
				}
			});
			e.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setBackgroundResource(R.drawable.reg_input_normal);
				}
			});
		}
		vh.regUserForm.findViewById(R.id.osRegShowAgreement)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						gapiSendMsgToProc(new IGcontext.ProcParam(
								OsAgreementActivity.class.getName(), null,
								null, null, null));
					}
				});
	}

	/**
	 * Company checks run in order code, password, phone, and && stops at the first one that fails.
	 */
	private void initCompanyFormEvent() {
		vh.regCompanyForm.findViewById(R.id.osRegAgreeBtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						boolean valid = validateField(vh.regCompanyForm);
						if (!valid) {
							Toast.makeText(activity, R.string.os_regRedInputNullFailTip, Toast.LENGTH_SHORT)
							.show();
						} else {
							if (validateCompanyCode()
									&& validatePasswordCompany()
									&& validatePhone()) {
								regCompany();
							}
						}
					}
				});
		((CheckBox) vh.regCompanyForm.findViewById(R.id.osRegShowPsd))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						refreshPassword();
					}

				});
		// A field tagged "accountTail" goes back to the account-styled normal background to match
		// the error style it got.
		List<EditText> edits = findAllEditText(vh.regCompanyForm);
		for (EditText e : edits) {
			e.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if ("accountTail".equals(v.getTag())) {
							v.setBackgroundResource(R.drawable.reg_account_normal);
						} else {
							v.setBackgroundResource(R.drawable.reg_input_normal);
						}
					}					
				}
			});
			e.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("accountTail".equals(v.getTag())) {
						v.setBackgroundResource(R.drawable.reg_account_normal);
					} else {
						v.setBackgroundResource(R.drawable.reg_input_normal);
					}
				}
			});
		}
	}

	private boolean validatePhone() {
		boolean result = true;
		EditText phoneNamecom = activity.gapiFindEditText(
				R.id.osRegPhone, vh.regCompanyForm);
		String vaule = phoneNamecom.getText().toString();
		// mobile takes 11 digits starting 13, 14, 15 or 18, such as "13812345678"; tel takes 3–4
		// digits, an optional hyphen, then 7–9 digits, such as "010-12345678".
		String mobile = "^(((13[0-9]{1})|(15[0-9]{1})|(14[0-9]{1})|(18[0-9]{1}))\\d{8})$";
		String tel = "^\\d{3,4}-?\\d{7,9}$";
		boolean patternValid;
		// The input is valid if either pattern matches.
		if (Pattern.matches(mobile, vaule) || Pattern.matches(tel, vaule)) {
			patternValid = true;
		} else {
			patternValid = false;
		}
		if (!patternValid) {
			Toast.makeText(activity, R.string.os_regPhoneFormatWrongTip,
					Toast.LENGTH_SHORT).show();
			phoneNamecom.setBackgroundResource(R.drawable.reg_input_error);
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	private boolean validatePasswordCompany() {
		boolean result = true;
		EditText password = ((EditText) vh.regCompanyForm
				.findViewById(R.id.osRegPassword));
		String value = password.getText().toString();
		int minlength = 6;
		if (value.length() < minlength) {
			int left = minlength - value.length();

			Toast.makeText(
					activity,
					getResources().getString(
							R.string.os_regPsdLengthLessFailTmpl, left),
					Toast.LENGTH_SHORT).show();
			password.setBackgroundResource(R.drawable.reg_input_error);
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Same pattern and four-character minimum as the user account, but it uses the company tip
	 * strings and the account-styled error background.
	 */
	private boolean validateCompanyCode() {
		boolean result = true;
		EditText accountcom = activity.gapiFindEditText(
				R.id.osRegAccount, vh.regCompanyForm);
		String value = accountcom.getText().toString();
		String pattern = "^[a-zA-Z]{1}([a-zA-Z0-9]|[_])*$";
		int minlength = 4;
		boolean patternValid = Pattern.matches(pattern, value);
		if (!patternValid) {
			Toast.makeText(activity, R.string.os_regAccountTailFormatFailTip,
					Toast.LENGTH_SHORT).show();
			accountcom.setBackgroundResource(R.drawable.reg_account_error);
			result = false;
		} else {
			if (value.length() < minlength) {
				int left = minlength - value.length();

				Toast.makeText(
						activity,
						getResources().getString(
								R.string.os_regAccountTailLengthLessFailTmpl,
								left), Toast.LENGTH_SHORT).show();
				accountcom.setBackgroundResource(R.drawable.reg_account_error);
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Company counterpart of regUser: same loading, encryption and callback flow with different
	 * fields and URL.
	 */
	private void regCompany() {
		final EditText accountcom = activity.gapiFindEditText(
				R.id.osRegAccount, vh.regCompanyForm);
		final EditText passwordcom = activity.gapiFindEditText(
				R.id.osRegPassword, vh.regCompanyForm);
		final EditText namecom = activity.gapiFindEditText(
				R.id.osRegName, vh.regCompanyForm);
		final EditText contactNamecom = activity.gapiFindEditText(
				R.id.osRegContactName, vh.regCompanyForm);
		final EditText phoneNamecom = activity.gapiFindEditText(
				R.id.osRegPhone, vh.regCompanyForm);

		final String domain = StringUtils
				.trim(accountcom.getText().toString());
		final String password = StringUtils.trim(passwordcom.getText()
				.toString());
		String name = StringUtils.trim(namecom.getText().toString());
		// location is built from the two selection ids joined by a space.
		String location = selProvId + " " + selCityId;
		final String contactName = StringUtils
				.trim(contactNamecom.getText().toString());
		final String phone = StringUtils.trim(phoneNamecom.getText()
				.toString());

		activity.hideInputMethod(null);
		activity.gapiShowLoadingAlert(TAG_LOAD);
		Map<String, Object> formData = new HashMap<String, Object>();
		// The account field's text is sent as regCode and reused below to build the login name.
		formData.put("regCode", domain);
		SessionKeyMaganer.getInstance().keyAgree();
		formData.put("password", XXTEA.encryptToHex(password,
				SessionKeyMaganer.getInstance().getKey()));
		formData.put("name", name);
		formData.put("contactName", contactName);
		formData.put("contactPhone", phone);

		formData.put("verifyCode", "");
		formData.put("location", location);
		formData.put("clientType", "mobile");

		String enterpriseRegisterUrl = BaseApplication.httpCommonHost()
				+ "/ucenter/company/register.json";
		HcFactory.getGlobalHc().postAsyn(enterpriseRegisterUrl, formData,
				new TypeToken<ZentevioRestapiRes<JsonElement>>() {
				}, new HcAsyncTaskPostExe<JsonElement>() {
					protected void ok(JsonElement data) {
						HcFactory.getGlobalHc().THREADPOOL_EXECUTOR
								.execute(new BaseRunnalble() {
									public void doRun() {
										// Logs in as "admin@" plus the code: code "shop1" becomes
										// "admin@shop1".
										final JSONObject loginRet = LoginManager
												.getInstance().login(
														"admin@" + domain,
														password);
										activity.runOnUiThread(new BaseRunnalble() {
											public void doRun() {
												int status = loginRet
														.optInt("status");
												if (status == 0) {
													activity.gapiSendMsgToProcFade(new IGcontext.ProcParam(
															OsMainActivity.class
																	.getName(),
															null, null, null, null));
													activity.gapiProcClose();
												} else {
													Toast.makeText(
															activity,
															R.string.os_regLoginFail,
															Toast.LENGTH_SHORT)
															.show();
													activity.gapiHideLoadingAlert(TAG_LOAD);
												}

											}
										});
									}
								});
					}

					protected void statusCodeErr(
							ZentevioRestapiRes<JsonElement> ret) {
						// Same status handling as regUser, except that the account field gets the
						// account-styled error background.
						if (ret.getStatus() == 10) {
							Toast.makeText(activity,
									ret.getDescription(),
									Toast.LENGTH_SHORT).show();
							accountcom
									.setBackgroundResource(R.drawable.reg_account_error);
						} else if (ret.getStatus() == 30) {
							namecom.setBackgroundResource(R.drawable.reg_input_error);
						} else {
							Toast.makeText(activity,
									R.string.os_regRegFail, Toast.LENGTH_SHORT)
									.show();
						}
						activity.gapiHideLoadingAlert(TAG_LOAD);
					}
				});
	}

	/***
	 * 加载行业数据
	 */
	private void loadDataConfig() {
		// The loaded code map is passed on to initIndustryScale when the request succeeds.
		CodeConfig.getInstance().loadCodesMap(
				new HcAsyncTaskPostExe<Map>() {
					protected void ok(Map data) {
						initIndustryScale(data);
					}
				});
	}

	/***
	 * 初始化行业
	 */
	private void initIndustryScale(Map data) {

	}

	/***
	 * 加载地区信息数据
	 */
	private void loadDataCity() {
		// Two chained requests: address data first, then the current location; a location status
		// error passes "" so initProvCity runs either way.
		CityModel.getInstance().getAddress(
				new HcAsyncTaskPostExe<CityModel.GetAddressRet>() {
					protected void ok(final CityModel.GetAddressRet getAddressRet) {
						CityModel.getInstance().getLocation(
								new HcAsyncTaskPostExe<Map<String, String>>() {
									protected void ok(Map<String, String> data) {
										// trimToEmpty turns a missing "location" key (null) into
										// "" and strips spaces.
										String location = StringUtils
												.trimToEmpty(data.get("location"));
										initProvCity(getAddressRet, location);
									}

									protected void statusCodeErr(
											ZentevioRestapiRes<Map<String, String>> ret) {
										initProvCity(getAddressRet, "");
									}
								});
					}
				});
	}

	/**
	 * Forwards both the address data and the location text to refreshCity.
	 */
	private void initProvCity(CityModel.GetAddressRet getAddressRet, String address) {
		refreshCity(getAddressRet, address);
	}

	private void refreshCity(CityModel.GetAddressRet getAddressRet, String curAddress) {

	}

	public void onDestroy() {
		try {
			// Guarded because activity is null if the fragment is destroyed before
			// onActivityCreated; any error is logged, and super.onDestroy still runs.
			activity.gapiHideLoadingAlert(TAG_LOAD);
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
		super.onDestroy();
	}

	/**
	 * Caches the views the fragment uses: root from onCreateView, the rest from init.
	 */
	static class ViewHolder {
		ViewGroup root;
		Button loginBtn;
		RadioGroup regTypeSelGrp;
		ViewGroup regUserForm;
		ViewGroup regCompanyForm;
	}

}
