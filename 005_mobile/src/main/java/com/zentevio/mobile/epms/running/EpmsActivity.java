/*
 * Hosts the day, week, message and project fragments and logs the user in. On start it asks the OS
 * app for a login check; the callback calls EpmsModel.login. The LOGIN reply stores the uid and
 * requests contacts, the message count and roles. When the contacts arrive, the header shows the
 * user's name and EpmsModel.loginSuccess is called. The radio buttons switch between the day and
 * week fragments by hiding the others.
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
import com.zentevio.mobile.epms.menu.MenuEntry;
import com.zentevio.mobile.epms.msg.MsgModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EpmsActivity extends BaseActivity implements View.OnClickListener, OnFetchListener{

	RadioButton fRadio;
	RadioButton sRadio;
	TextView title;
	TextView viewother;
	RadioGroup radioGroup;
	RadioGroup radios;
	ViewGroup headerLeftBtn;
	boolean self;
	private Fragment dayFrag;
	private Fragment weekFrag;
	private Fragment msgLstFrag;
	private Fragment projectLstFrag;
	private MenuEntry mMenuEntry;
	private boolean versioned = false;
	private boolean mFromOsMsg = false;
	private Long uid;
	/**
	 * A new login is made only after this gap since the last LOGIN reply.
	 */
	private long timeoutPeriod = 15*60*1000; //15min
	private long lastLogin = 0l;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		setContentView(R.layout.l_epms_running);
		
		mMenuEntry = new MenuEntry(this);

		// Opening from an OS center message is detected by a centerMsgBody object in the start
		// message.
		if(null != messageBody){
			if(messageBody.optJSONObject("centerMsgBody") != null){
				mFromOsMsg = true;
			}else{
				mFromOsMsg = false;
			}
		}else{
			mFromOsMsg = false;
		}

		fRadio = (RadioButton) findViewById(R.id.fRadio);
		fRadio.setText(getString(R.string.carriedOut_today));
		fRadio.setOnClickListener(this);
		sRadio = (RadioButton) findViewById(R.id.sRadio);
		sRadio.setText(getString(R.string.carriedOut_thisWeek));
		sRadio.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radios = (RadioGroup) findViewById(R.id.radios);
		title = gapiFindTextView(R.id.title, null);
		viewother = gapiFindTextView(R.id.viewother, null);
		headerLeftBtn = (ViewGroup) findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		dayFrag = getSupportFragmentManager(). findFragmentById(R.id.dayFrag);
		weekFrag =getSupportFragmentManager(). findFragmentById(R.id.weekFrag);
		msgLstFrag = getSupportFragmentManager(). findFragmentById(R.id.msgLstFrag);
		projectLstFrag = getSupportFragmentManager().findFragmentById(R.id.projectLstFrag);
		// The radio handlers show the day or week fragment only while self is true.
		self = true;
		// From a center message the message list is shown, the menu is set to messages, and
		// appremove is sent to the message center.
		if(mFromOsMsg){
			ft.show(msgLstFrag);
			ft.hide(weekFrag);
			ft.hide(projectLstFrag);
			ft.hide(dayFrag);
			ft.commit();
			mMenuEntry.setMsgState();	
			appclear();
		}else{
			ft.hide(weekFrag);
			ft.hide(msgLstFrag);
			ft.hide(projectLstFrag);
			ft.show(dayFrag);
			ft.commit();
		}
	}

	@Override
	protected void onStart(){
		super.onStart();
		// The versioned flag makes the login check run once per activity instance, even though
		// onStart runs on every return to the foreground.
		if(!versioned){
			gapiShowLoadingAlert(getLogTag());
			versioned = true;
			JSONObject messageBody = new JSONObject();
			try {
				messageBody.put("client_id", "YOUR_CLIENT_ID");
				IGcontext.AppParam param = new IGcontext.AppParam(
						IGcontext.AppParam.NAME_OS, "userLoginAppCheck", messageBody);
				// The OS app answers through this callback, and its method_invoke_key is used to
				// log in.
				gapiSetFuncToJson(messageBody, "cb", new IGcontext.JsonFunc(){
					@Override
					public void exe(JSONObject o) {
						doLogin(o); 
						Log.i(getLogTag(), o.toString());
					}
				});
				gapiSendMsgToApp(param);
			} catch (JSONException e) {
				Log.e(getLogTag(), "", e);
			}
		}
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each radio click hides the message and project lists and the other period fragment, then
		// shows the header radios in place of the title.
		if (v.getId() == R.id.fRadio) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(weekFrag);
			ft.hide(msgLstFrag);
			ft.hide(projectLstFrag);
			if(self){
				ft.show(dayFrag);
			}else{
				ft.hide(dayFrag);
			}
			ft.commit();
			radios.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		}

		if (v.getId() == R.id.sRadio) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(dayFrag);
			ft.hide(msgLstFrag);
			ft.hide(projectLstFrag);
			if(self){
				ft.show(weekFrag);
			}else{
				ft.hide(weekFrag);
			}
			ft.commit();
			radios.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		}

		if(v.getId() == R.id.headerLeftBtn){
			gapiProcClose();
		}
	}

	/**
	 * Sends the appremove command for app appName to MsgCenterMain.
	 */
	public void appclear(){
		Intent msgClearIntent = new Intent();
		msgClearIntent.putExtra("app", EpmsConstants.appName);
		msgClearIntent.putExtra("eventId", "Constants.command.os.message.appremove");
		this.gapiSendMsgQuitely("com.zentevio.mobile.msgcenter.activity.local.MsgCenterMain", msgClearIntent);
	}
	
	/**
	 * Shows the day or week fragment again, chosen by which radio is checked.
	 */
	public void triggerRecentRBtn()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(msgLstFrag);
		ft.hide(projectLstFrag);
		if(fRadio.isChecked())
		{
			ft.hide(weekFrag);
			
			if(self){
				ft.show(dayFrag);
			}else{
				ft.hide(dayFrag);
			}

		}
		else
		{
			ft.hide(dayFrag);
			if(self){
				ft.show(weekFrag);
			}else{
				ft.hide(weekFrag);
			}
		}
		// Commits even if the activity state has already been saved.
		ft.commitAllowingStateLoss();
		radios.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
	}
	
	public void doLogin(JSONObject messageBody) {
		long currentLogin = System.currentTimeMillis();
		// The first call always logs in, because lastLogin starts at 0 and uid at null. After
		// that, a call 10 minutes after the last LOGIN reply is skipped, and one after 16 minutes
		// logs in again.
		if((currentLogin - lastLogin > timeoutPeriod) || (this.uid == null)){
			EpmsModel.getInstance().login(messageBody.optString("method_invoke_key"), this);
		}
	}
	
	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if(PostType.LOGIN == posttype){
			lastLogin = System.currentTimeMillis();
			// Parsing the uid through BigDecimal accepts forms such as "123.0"; longValue then
			// drops any fraction.
			BigDecimal dec = new BigDecimal(((Map<String, Object>)obj).get("uid").toString());
			this.uid = dec.longValue();
			// The loading alert stays up until the contacts reply below.
			getContact(this);
			if(!mFromOsMsg){
				MsgModel.getInstance().loadNumMessage(this);
			}
			EpmsModel.getInstance().listRoleBigproject(this);
		}
		
		if(PostType.LIST_BIGPROJECT_ROLE == posttype)
		{
			boolean isAdmin,isSuper;
			Map<String, Object> bigproject = (Map<String, Object>)obj;
			isAdmin = Boolean.parseBoolean(bigproject.get("isAdmin").toString());
			isSuper = Boolean.parseBoolean(bigproject.get("isSuper").toString());
			// Only admins and super users keep the viewother label.
			if(isAdmin || isSuper)
			{
				
			}
			else
			{
				viewother.setVisibility(View.GONE);
			}
		}
		
		// Finds the logged-in user among the contacts and shows their name; loginSuccess and
		// hiding the alert happen even if no contact matches.
		if(PostType.OS_CONTACT == posttype){

			List<UserInfo> users = new ArrayList<UserInfo>();
			users.addAll(((Map<Long, UserInfo>)obj).values());
			for(UserInfo user : users){
				if(user.getUserId().equals(uid)){
					viewother.setText(user.getName());
					viewother.setVisibility(View.VISIBLE);
					break;
				}
			}
			EpmsModel.getInstance().loginSuccess(uid);
			gapiHideLoadingAlert(getLogTag());
		}
		}

	@Override
	public void ohterErr(int httpCode, Exception e) {
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	}
}
