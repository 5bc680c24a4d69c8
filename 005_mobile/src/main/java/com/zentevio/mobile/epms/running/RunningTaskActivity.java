/*
 * Hosts the running-task screen and keeps one fragment slot visible while hiding the others.
 * Creation reads the launch message to decide whether to open on the message list or on today's
 * tasks. onStart asks the OS app for a login check whose callback feeds doLogin. Login results and
 * later fetches come back through onFetch, which stores the viewed uid, updates the unread badge
 * and, for a manager role, enables picking a colleague. The self flag and uid set there decide
 * which of the today and week fragments the tab clicks show.
 */
package com.zentevio.mobile.epms.running;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.UserInfo;
import com.zentevio.mobile.epms.msg.MsgModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with three top tabs: recent, project and messages. Recent is split into today and this
 * week. A selected colleague is shown in the same today and week fragments, which reload for the
 * uid sent with EPMS_ET_VIEW_OTHER. Every switch hides all fragments but one in a single
 * transaction.
 */
@Deprecated
public class RunningTaskActivity extends BaseActivity implements
		View.OnClickListener, OnFetchListener {
	/**
	 * Set on the first onStart, so the login check is sent only once per activity instance.
	 */
	private boolean versioned = false;
	/**
	 * True when the launch message carries a centerMsgBody object; it opens the message tab and
	 * skips the unread count load after login.
	 */
	private boolean fromOsMsg = false;
	/**
	 * Fifteen minutes in milliseconds: 1000 * 60 * 15 = 900000.
	 */
	private long timeoutPeriod = 1000 * 60 * 15;
	/**
	 * Time of the last LOGIN result; it stays 0 until then, so the first doLogin always passes the
	 * timeout test.
	 */
	private long lastLogin = 0;
	private Fragment weekFrag;
	private Fragment dayFrag;
	private Fragment msgLstFrag;
	private Fragment otherWeekFrag;
	private Fragment otherDayFrag;
	private Fragment projectLstFrag;
	RadioGroup radioGroup;
	RadioButton recentRBtn;// 第一行的最近按钮
	RadioButton projectRBtn;// 第一行的项目按钮
	RadioButton msgRBtn;// 第一行的消息按钮
	RadioButton fRadio;// 第二行左边按钮
	RadioButton sRadio;// 第二行中间按钮
	RadioGroup radios;
	TextView msgcnt;
	TextView title;
	ViewGroup headerLeftBtn;
	/**
	 * Unread message count from the last LOAD_NUM_MSG result, set back to 0 when the message tab
	 * takes it.
	 */
	private int messagesNum;
	/**
	 * Outer reference handed to the colleague picker from inside anonymous listeners.
	 */
	private RunningTaskActivity _this;
	boolean self;// 登录用户是否和浏览事件的用户一样，true = 一样，false = 用户切到其他同事
	private Long uid;// 当前浏览的用户的uid
	TextView viewother;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String arg1,
			JSONObject messageBody) {
		setContentView(R.layout.l_epms_running);
		_this = this;
		// 项目 的 进行中的 和 消息 列表
		if (null != messageBody) {
			if (messageBody.optJSONObject("centerMsgBody") != null) {
				fromOsMsg = true;
			} else {
				fromOsMsg = false;
			}
		} else {
			fromOsMsg = false;
		}
		// 今/本周进行任务的radio 按钮
		fRadio = (RadioButton) findViewById(R.id.fRadio);
		fRadio.setText("今天进行");
		fRadio.setOnClickListener(this);
		sRadio = (RadioButton) findViewById(R.id.sRadio);
		sRadio.setText("本周进行");
		sRadio.setOnClickListener(this);
		// 其他按钮
		recentRBtn = (RadioButton) findViewById(R.id.recentRBtn);
		msgRBtn = (RadioButton) findViewById(R.id.msgRBtn);
		projectRBtn = (RadioButton) findViewById(R.id.projectRBtn);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		recentRBtn.setOnClickListener(this);
		msgRBtn.setOnClickListener(this);
		projectRBtn.setOnClickListener(this);

		radios = (RadioGroup) findViewById(R.id.radios);
		title = gapiFindTextView(R.id.title, null);
		msgcnt = gapiFindTextView(R.id.msgcnt, null);
		msgcnt.setVisibility(View.INVISIBLE);
		viewother = gapiFindTextView(R.id.viewother, null);

		headerLeftBtn = (ViewGroup) this.findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		dayFrag = getSupportFragmentManager().findFragmentById(R.id.dayFrag);
		weekFrag = getSupportFragmentManager().findFragmentById(R.id.weekFrag);
		msgLstFrag = getSupportFragmentManager().findFragmentById(
				R.id.msgLstFrag);

		projectLstFrag = getSupportFragmentManager().findFragmentById(
				R.id.projectLstFrag);
		// The colleague fragments are the same objects as the own ones, so each hide and show pair
		// below acts on one fragment, and the call made last in a transaction decides whether that
		// fragment ends up visible.
		otherDayFrag = dayFrag;
		otherWeekFrag = weekFrag;
		self = true;

		// Opening from an OS message shows the message list at once, zeroes and hides the badge
		// and sends the same request the message tab sends.
		if (fromOsMsg) {
			ft.hide(weekFrag);
			ft.hide(projectLstFrag);
			ft.hide(otherDayFrag);
			ft.hide(otherWeekFrag);
			ft.hide(dayFrag);
			ft.show(msgLstFrag);
			ft.commit();
			recentRBtn.setTextColor(getResources().getColor(R.color.c666));
			msgRBtn.setTextColor(getResources().getColor(R.color.blue));
			projectRBtn.setTextColor(getResources().getColor(R.color.c666));
			messagesNum = 0;
			msgcnt.setVisibility(View.INVISIBLE);
			msgcnt.setText(String.valueOf(messagesNum));
			radios.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			title.setText("消息");
			appclear();
		} else {// 我正在进行任务
			ft.hide(weekFrag);

			ft.hide(msgLstFrag);
			ft.hide(projectLstFrag);

			ft.hide(otherDayFrag);
			ft.hide(otherWeekFrag);
			ft.show(dayFrag);
			ft.commit();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// The login check goes to the OS app with a JSON callback under cb; its reply reaches
		// doLogin, which decides whether a new EPMS login is needed.
		if (!versioned) {
			gapiShowLoadingAlert(getLogTag());
			versioned = true;
			JSONObject messageBody = new JSONObject();
			try {
				messageBody
						.put(
								"client_id",
								"YOUR_CLIENT_ID");
				IGcontext.AppParam param = new IGcontext.AppParam(IGcontext.AppParam.NAME_OS,
						"userLoginAppCheck", messageBody);
				gapiSetFuncToJson(messageBody, "cb", new IGcontext.JsonFunc() {
					@Override
					public void exe(JSONObject messageBody) {
						doLogin(messageBody);
						Log.i(getLogTag(), messageBody.toString());
					}
				});
				gapiSendMsgToApp(param);
			} catch (JSONException e) {
				Log.e(getLogTag(), "", e);
			}

		}

	}

	@Override
	public void onClick(View v) {
		FragmentTransaction ft;

		if (v.getId() == R.id.fRadio) {
			ft = getSupportFragmentManager().beginTransaction();
			ft.hide(weekFrag);
			ft.hide(otherWeekFrag);
			ft.hide(msgLstFrag);
			ft.hide(projectLstFrag);
			// self chooses the own slot or the colleague slot; because both name one fragment,
			// hiding first and showing second keeps it visible either way.
			if (self) {
				ft.hide(otherDayFrag);
				ft.show(dayFrag);
			} else {
				ft.hide(dayFrag);
				ft.show(otherDayFrag);
			}
			ft.commit();
			radios.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		}
		if (v.getId() == R.id.sRadio) {
			ft = getSupportFragmentManager().beginTransaction();
			ft.hide(dayFrag);
			ft.hide(otherDayFrag);
			ft.hide(msgLstFrag);
			ft.hide(projectLstFrag);
			if (self) {
				ft.hide(otherWeekFrag);
				ft.show(weekFrag);
			} else {
				ft.hide(weekFrag);
				ft.show(otherWeekFrag);
			}
			ft.commit();
			radios.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		}
		if (v.getId() == R.id.recentRBtn) {
			this.triggerRecentRBtn();
		}
		if (v.getId() == R.id.projectRBtn) {
			recentRBtn.setTextColor(getResources().getColor(R.color.c666));
			msgRBtn.setTextColor(getResources().getColor(R.color.c666));
			projectRBtn.setTextColor(getResources().getColor(R.color.blue));
			projectRBtn.setChecked(true);
			msgRBtn.setChecked(false);
			FragmentTransaction ft1 = getSupportFragmentManager()
					.beginTransaction();
			ft1.hide(dayFrag);
			ft1.hide(otherDayFrag);
			ft1.hide(msgLstFrag);
			ft1.hide(weekFrag);
			ft1.hide(otherWeekFrag);
			ft1.show(projectLstFrag);
			ft1.commit();
			radios.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			title.setText("项目");
		}
		if (v.getId() == R.id.msgRBtn) {
			recentRBtn.setTextColor(getResources().getColor(R.color.c666));
			msgRBtn.setTextColor(getResources().getColor(R.color.blue));
			projectRBtn.setTextColor(getResources().getColor(R.color.c666));
			radioGroup.clearCheck();
			// Only a nonzero badge forces a reload of the message model and a direct onResume on
			// the list fragment before the count is cleared.
			if (messagesNum > 0) {
				MsgModel.getInstance().requestReload();
				msgLstFrag.onResume();
				messagesNum = 0;
				msgcnt.setVisibility(View.INVISIBLE);
				msgcnt.setText(String.valueOf(messagesNum));
			}
			FragmentTransaction ft1 = getSupportFragmentManager()
					.beginTransaction();
			ft1.hide(dayFrag);
			ft1.hide(otherDayFrag);
			ft1.hide(projectLstFrag);
			ft1.hide(weekFrag);
			ft1.hide(otherWeekFrag);
			ft1.show(msgLstFrag);
			ft1.commit();
			radios.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			title.setText("消息");
			appclear();
		}
		if (v.getId() == R.id.headerLeftBtn) {
			gapiProcClose();
		}

	}

	/**
	 * Quietly sends an intent to the message center activity carrying this app's name and an event
	 * id string; both paths that show the message list call it.
	 */
	private void appclear() {
		Intent msgClearIntent = new Intent();
		msgClearIntent.putExtra("app", EpmsConstants.appName);
		msgClearIntent.putExtra("eventId",
				"Constants.command.os.message.appremove");
		gapiSendMsgQuitely(
				"com.zentevio.mobile.msgcenter.activity.local.MsgCenterMain",
				msgClearIntent);
	}

	/**
	 * Shows the today slot when fRadio is checked and the week slot otherwise.
	 * commitAllowingStateLoss lets this run from the colleague picker callback even after the
	 * activity state has been saved, where commit would throw.
	 */
	public void triggerRecentRBtn() {
		recentRBtn.setTextColor(getResources().getColor(R.color.blue));
		msgRBtn.setTextColor(getResources().getColor(R.color.c666));
		projectRBtn.setTextColor(getResources().getColor(R.color.c666));
		msgRBtn.setChecked(false);
		recentRBtn.setChecked(true);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(msgLstFrag);
		ft.hide(projectLstFrag);
		if (fRadio.isChecked()) {
			ft.hide(weekFrag);
			ft.hide(otherWeekFrag);
			if (self) {
				ft.hide(otherDayFrag);
				ft.show(dayFrag);
			} else {
				ft.hide(dayFrag);
				ft.show(otherDayFrag);
			}

		} else {
			ft.hide(dayFrag);
			ft.hide(otherDayFrag);
			if (self) {
				ft.hide(otherWeekFrag);
				ft.show(weekFrag);
			} else {
				ft.hide(weekFrag);
				ft.show(otherWeekFrag);
			}
		}
		ft.commitAllowingStateLoss();
		radios.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
	}

	public void doLogin(JSONObject messageBody) {
		long currentLogin = System.currentTimeMillis();

		// Logs in again when more than 900000 ms have passed since the last LOGIN result or no uid
		// is known yet; a check arriving 5 minutes after a login, with uid set, does nothing.
		if (currentLogin - lastLogin > timeoutPeriod || null == uid) {// 用户距离上次登录超过x秒，或uid为空，则授权登录
			EpmsModel.getInstance().login(
					messageBody.optString("method_invoke_key"), this);
		}

	}

	@Override
	public void onFetch(int posttypeOrdinal, Object outs) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LOGIN) {
			lastLogin = System.currentTimeMillis();
			// The uid arrives as a map value of unknown numeric type; going through its string and
			// BigDecimal turns, for example, 1024.0 into 1024.
			BigDecimal dec = new BigDecimal(((Map<?, ?>) outs).get("uid")
					.toString());
			uid = dec.longValue();
			EpmsModel.getInstance().loginSuccess(dec.longValue());
			// After login the screen loads contacts to label the viewed user and registers for
			// message notices. It loads the unread count unless it was opened from an OS message,
			// and it asks for the user's big-project role.
			this.getContact(this);
			gapiHideLoadingAlert(getLogTag());
			MsgModel.getInstance().registerMsgListener(this);
			if (!fromOsMsg) {
				MsgModel.getInstance().loadNumMessage(this);
			}
			EpmsModel.getInstance().listRoleBigproject(this);
		}
		if (PostType.MSG_NOFITY == posttype) {
			MsgModel.getInstance().loadNumMessage(this);
		}
		if (PostType.LOAD_NUM_MSG == posttype) {
			@SuppressWarnings("unchecked")
			Map<String, Object> result = (Map<String, Object>) outs;
			BigDecimal decimal = new BigDecimal(
					result.get("messagesNum").toString());
			messagesNum = decimal.intValue();
			if (messagesNum > 0) {
				msgcnt.setVisibility(View.VISIBLE);
				msgcnt.setText(String.valueOf(messagesNum));
			} else {
				msgcnt.setVisibility(View.INVISIBLE);
			}
		}
		if (PostType.LIST_BIGPROJECT_ROLE == posttype) {
			// Only the manager role makes the colleague label clickable; other roles leave it
			// without a listener.
			if ("manager".equals(((Map<?, ?>) outs).get("role"))) {
				viewother.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IGcontext.JsonFunc func = new IGcontext.JsonFunc() {
							@Override
							public void exe(JSONObject messageBody) {
								JSONArray ja = messageBody
										.optJSONArray("userIds");
								JSONArray jn = messageBody
										.optJSONArray("userNames");
								// 只取第一个选中的同事
								if (ja.length() > 0) {
									uid = ja.optLong(0);
									RunningTaskActivity.this.viewother.setText(jn
											.optString(0));
									// Picking oneself sets self true and returns to the own
									// fragments; picking anyone else sets self false, broadcasts
									// the uid with EPMS_ET_VIEW_OTHER, then redraws the recent
									// tab.
									if (uid.equals(EpmsModel.getInstance()
											.getUid())) {
										self = true;
										triggerRecentRBtn();
									} else {
										self = false;
										try {
											JSONObject body = new JSONObject();
											body.put("uid", uid);
											// 广播EPMS_ET_VIEW_OTHER，发送参数uid
											gapiFireGlobalEvt(
													"EPMS_ET_VIEW_OTHER",
													body);
											triggerRecentRBtn();
										} catch (JSONException je) {
											Log.e(getLogTag(), je.getMessage());
										}
									}
								}
							}
						};
						EpmsConstants.selectColleague(_this, func);

					}
				});
				this.getContact(this);
			}

		}
		if (PostType.OS_CONTACT == posttype) {

			@SuppressWarnings("unchecked")
			Map<Long, UserInfo> users = (Map<Long, UserInfo>) outs;// 联系人

			// Copies the contact map values and shows the name of the first contact whose id
			// equals the viewed uid; with no match the label keeps its previous text and
			// visibility.
			List<UserInfo> list = new ArrayList<UserInfo>();
			list.addAll(users.values());
			for (UserInfo user : list) {
				if (user.getUserId().equals(uid)) {
					this.viewother.setText(user.getName());
					this.viewother.setVisibility(View.VISIBLE);
					break;
				}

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
