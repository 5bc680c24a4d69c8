/*
 * Base for the BPM activities: on first creation it fills the shared BpmModel with the login user
 * and starts loading contacts, then hands control to the subclass's three-argument doOnCreate with
 * the initial event id and message body. It registers local-broadcast receivers so that any live
 * instance closes on ACTION_FINISH_SELF, and so that work-list subclasses mark themselves for
 * refresh on ACTION_REFRESH_LIST. onDestroy unregisters those receivers and dismisses any open
 * dialog. It also drives the optional side drawer and the back key, restarts BpmService on every
 * resume, and offers loading and timed alert dialogs. getContact sends staff, company and
 * department requests and merges the replies into BpmModel's maps.
 */
package com.zentevio.mobile.bpm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zentevio.mobile.bpm.domain.Department;
import com.zentevio.mobile.bpm.domain.UserInfo;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.service.BpmService;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.OnCallbackListener;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.bpm.util.SyncSymbal;
import com.zentevio.mobile.bpm.util.WorkListAble;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseActivity extends GActivity implements View.OnClickListener, MenuDrawer.OnDrawerStateChangeListener{
	
	/**
	 * Sent by local broadcast; every live instance that registered in doOnCreate closes itself
	 * through gapiProcClose when it arrives.
	 */
	protected static final String ACTION_FINISH_SELF = "com.zentevio.mobile.bpm.action.FINISH";
	/**
	 * Public so other code can broadcast it; only WorkListAble subclasses listen, and they just
	 * set needRefresh rather than reloading at once.
	 */
	public static final String ACTION_REFRESH_LIST = "com.zentevio.mobile.bpm.action.REFRESH";
	
	private static IntentFilter finishSelfIntentFilter = new IntentFilter(
			ACTION_FINISH_SELF);
	private static IntentFilter refreshListIntentFilter = new IntentFilter(
			ACTION_REFRESH_LIST);
	/**
	 * Static, so all activities share one SyncSymbal for contact loading; getContact locks it on
	 * the staff and company keys, and each of those two callbacks adds its key before calling
	 * check().
	 */
	private static SyncSymbal contactsync = new SyncSymbal();
	/**
	 * Static and shared by all instances: set true when getContact sends its requests, and false
	 * only when check() passes in the staff or company callback.
	 */
	private static boolean isContactLoading = false;
	
	/**
	 * The drawer fields stay null unless a subclass assigns them; onStop and onBackPressed test
	 * menuDrawer for null, but onClick and onDrawerStateChange assume it and menuDrawerBtn are
	 * set.
	 */
	protected MenuDrawer menuDrawer = null;
	protected Button menuDrawerBtn = null;
    protected TextView menuDrawerBtnNum = null;
    public String title = null;
    
    /**
     * Set by the refresh receiver; subclasses read it through isRefreshNeeded and clear it with
     * setNeedRefresh, since nothing in this class resets it.
     */
    private boolean needRefresh = false;
    /**
     * Holds the dialog most recently created by showAlert or showDelayedAlert; onDestroy dismisses
     * it so its window does not outlive the activity.
     */
    private AlertDialog alertDialog = null;
    
	private BroadcastReceiver finishSelfReceiver = null;
	private BroadcastReceiver refreshListReceiver = null;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Runs only while BpmModel's init flag is unset; setInitDone(true) below makes later
		// activities go straight to the subclass hook. getContact is started before the uid is
		// stored.
		if(!BpmModel.getInstance().isInitDone()){
			getContact(null);
			BpmModel.getInstance().setUid(BaseApplication.getApp().getLoginUserInfo().getUserId());
			BpmModel.getInstance().setUserName(BaseApplication.getApp().getLoginUserInfo().getName());
			BpmModel.getInstance().setLogined(true);
			BpmModel.getInstance().setInitDone(true);
			doOnCreate(savedInstanceState, gapiGetInitEventId(), gapiGetInitMessageBody());
		}else{
			doOnCreate(savedInstanceState, gapiGetInitEventId(), gapiGetInitMessageBody());
		}
		
		// Registered only after the subclass hook returns, so a finish broadcast sent during that
		// hook is not seen by this activity.
		finishSelfReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if (ACTION_FINISH_SELF.equals(intent.getAction())){
					DebugUtil.logInfo(getLogTag(), "receive broadcast with action: ACTION_FINISH_SELF");
					gapiProcClose();
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(finishSelfReceiver, finishSelfIntentFilter);
		
		// Only work-list screens get the refresh receiver; for any other activity
		// refreshListReceiver stays null and onDestroy skips it.
		if (this instanceof WorkListAble) {
			refreshListReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
						DebugUtil.logInfo(getLogTag(),
								"receive broadcast with action: ACTION_REFRESH_LIST");
						needRefresh = true;
					}
				}
			};
			LocalBroadcastManager.getInstance(this).registerReceiver(
					refreshListReceiver, refreshListIntentFilter);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Closing the drawer on stop means the activity comes back with it shut.
		if (menuDrawer != null) {
			menuDrawer.closeMenu();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume; if the service is already running, Android delivers another
		// start command to it instead of creating a second instance.
		Intent intent = new Intent(this, BpmService.class);
		startService(intent);
	}
	
	@Override
	protected void onDestroy() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		if (finishSelfReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					finishSelfReceiver);
		}
		if (refreshListReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					refreshListReceiver);
		}
		super.onDestroy();
	}
	
    @Override
    public void onBackPressed() {
        // Back first closes an open or opening drawer; otherwise it pops one fragment from the
        // back stack, and only when the stack is empty does it close the activity through
        // gapiProcClose.
        if (menuDrawer != null) {
            final int drawerState = menuDrawer.getDrawerState();
            // 8: open, 4: opening
            if (MenuDrawer.STATE_OPEN == drawerState || MenuDrawer.STATE_OPENING == drawerState) {
                menuDrawer.closeMenu();
                return;
            }
        }
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1){
        	getSupportFragmentManager().popBackStackImmediate();
        }else{
        	gapiProcClose();
        }
    }
    
	@Override
	public void onClick(View v) {
		// Only the drawer button is handled; any other view using this listener falls through to
		// the empty default.
		switch (v.getId()) {
        case R.id.bpmDrawerMenuBtn:
            menuDrawer.toggleMenu();
            break;
        default:
            break;
        }
	}
	
	@Override
	public void onDrawerStateChange(int oldState, int newState) {
		// 8: open, 0: closed
		if (MenuDrawer.STATE_OPEN == newState) {
			// The opening and closing states leave the icon as it is, so it changes only once the
			// drawer has fully opened or fully closed.
			menuDrawerBtn.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ui_sider_expender_close, 0, 0, 0);
		} else if (newState == MenuDrawer.STATE_CLOSED) {
			menuDrawerBtn.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ui_sider_expender, 0, 0, 0);
		}
	}

	@Override
	public void onDrawerSlide(float openRatio, int offsetPixels) {
	}
	
	@SuppressWarnings("unchecked")
	public void getContact(final OnFetchListener onFetch){
		// Three cases: with no users cached it locks on staff and company and loads; with users
		// cached and a listener it returns them at once with no request; with users cached and no
		// listener it still sends all three requests without locking.
		if(BpmModel.getInstance().getUsers().size() < 1){
			contactsync.lock(PostType.OS_LOADSTAFFS, PostType.OS_LOADCOMPANY);
		}
		else if(onFetch != null){// 内存中有联系人
			onFetch.onFetch(PostType.OS_CONTACT.ordinal(), BpmModel.getInstance().getUsers());
			return;
		}
		isContactLoading = true;
		JSONObject staffMessageBody = new JSONObject();
		// Each request body carries its own callback under "cb"; the three bodies are sent at the
		// end in the order staffs, company, departments.
		gapiSetFuncToJson(staffMessageBody, "cb", new IGcontext.JsonFunc(){
			@Override
			public void exe(JSONObject resp) {
				// Marks the staff half done before parsing; users are keyed by userId, so a
				// repeated id overwrites the earlier entry.
				contactsync.add(PostType.OS_LOADSTAFFS);
				JSONArray ja = resp.optJSONArray("staffs");
				for (int i = 0, l = ja.length(); i < l; i ++) {
					JSONObject jo = ja.optJSONObject(i);
					UserInfo user = MobileJsonUtil.getGson().fromJson(jo.toString(), UserInfo.class);
					BpmModel.getInstance().getUsers().put(user.getUserId(), user);
				}
				// The listener is called only from a staff or company callback whose check()
				// passes, and it receives the whole user map under the OS_CONTACT ordinal.
				if(contactsync.check()){
					isContactLoading = false;
					if (onFetch != null) {
						onFetch.onFetch(PostType.OS_CONTACT.ordinal(), BpmModel
								.getInstance().getUsers());
					}
				}
			}
		});
		JSONObject companyMessageBody = new JSONObject();
		gapiSetFuncToJson(companyMessageBody, "cb", new IGcontext.JsonFunc(){
			@Override
			public void exe(JSONObject resp) {
				contactsync.add(PostType.OS_LOADCOMPANY);
				// The company reply is parsed as a single UserInfo and stored in the same users
				// map as the staff, keyed by its userId.
				UserInfo user = MobileJsonUtil.getGson().fromJson(resp.opt("company").toString(), UserInfo.class);
				BpmModel.getInstance().getUsers().put(user.getUserId(), user);
				if(contactsync.check()){
					isContactLoading = false;
					if (onFetch != null) {
						onFetch.onFetch(PostType.OS_CONTACT.ordinal(), BpmModel
								.getInstance().getUsers());
					}
				}
			}
		});
		
		JSONObject departmentMessageBody = new JSONObject();
		gapiSetFuncToJson(departmentMessageBody, "cb", new IGcontext.JsonFunc(){
			@Override
			public void exe(JSONObject resp) {
				// Departments go into a separate map keyed by id and are not part of the sync
				// check, so the listener can run before they are stored.
				JSONArray ja = resp.optJSONArray("departments");
				for (int i = 0, l = ja.length(); i < l; i++) {
					JSONObject jo = ja.optJSONObject(i);
					Department department = MobileJsonUtil.getGson().fromJson(
							jo.toString(),Department.class);
					BpmModel.getInstance().getDepartments()
							.put(department.getId(), department);
				}
			}
		});
		gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS, "os.loadStaffs", staffMessageBody));
		gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS, "os.loadCompany", companyMessageBody));
		gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS, "os.loadDepartmentList", departmentMessageBody));
	}
	
	public boolean isContactLoading(){
		return isContactLoading;
	}
	
	public boolean isRefreshNeeded() {
		return needRefresh;
	}
	
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}
	
	/**
	 * Returns null when no fragment was added with the tag "BpmHeaderFragment".
	 */
	public BpmHeaderFragment getCurrentHeaderFragment() {
		return (BpmHeaderFragment) getSupportFragmentManager()
				.findFragmentByTag("BpmHeaderFragment");
	}
	
	/**
	 * 
	 * @param alertView
	 * @param onCancelListener
	 *            为null点击屏幕不会dismiss
	 */
	public void showAlert(View alertView,DialogInterface.OnCancelListener onCancelListener){
		// A null view shows nothing and leaves any current dialog open; otherwise the previous
		// dialog is dismissed before the reference is replaced, so only one stays on screen.
		if(alertView != null){
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			alertDialog = (new AlertDialog.Builder(
					new ContextThemeWrapper(this,
							R.style.AlertDialogCustom))).create();
			Window alertWindow = alertDialog.getWindow();
			alertDialog.show();
			// The content is set after show(), once the dialog has installed its own layout, so
			// alertView replaces that layout.
			alertWindow.setContentView(alertView);
			// With a listener, back still cancels the dialog and calls the listener, but touches
			// outside do not; with null, neither back nor touch closes it, so the caller must
			// dismiss it.
			if(onCancelListener != null){
				alertDialog.setCanceledOnTouchOutside(false);
				if(onCancelListener != null){
					alertDialog.setOnCancelListener(onCancelListener);					
				}
			}else{
				alertDialog.setCancelable(false);
			}
		}
	}
	
	public void showAlert(DialogInterface.OnCancelListener onCancelListener) {
		// Inflates the loading layout with no parent and shows it through showAlert, so the same
		// cancel rules apply.
		View loadingAlertView = LayoutInflater.from(this).inflate(
				R.layout.l_loading_alert, null);
		showAlert(loadingAlertView, onCancelListener);
	}
	
	public void showDelayedAlert(View alertView,int delay,
			final OnCallbackListener onCallbackListener) {
		if (alertView != null) {
			alertDialog = (new AlertDialog.Builder(
					new ContextThemeWrapper(BaseActivity.this,
							R.style.AlertDialogCustom))).create();
			Window alertWindow = alertDialog.getWindow();
			alertDialog.show();
			alertWindow.setContentView(alertView);
			alertDialog.setCancelable(false);
			// A delay of zero or less becomes 1000 ms; for example, delay 0 keeps the view up for
			// one second, while 500 keeps it up for 500 ms.
			if(delay <= 0){
				delay = 1000;
			}
			// Captured in a final local so the runnable dismisses this dialog even if alertDialog
			// is replaced before the delay ends; the callback runs after the dismiss, on the
			// view's UI thread.
			final AlertDialog delayedDialog = alertDialog;
			alertView.postDelayed(new Runnable() {
				@Override
				public void run() {
					delayedDialog.dismiss();
					if (onCallbackListener != null) {
						onCallbackListener.onCallback();						
					}
				}
			}, delay);
		}
	}
	
	/**
	 * Subclass hook, called from doOnCreate(Bundle) on every creation, after the first-time init
	 * when that runs, with the values from gapiGetInitEventId and gapiGetInitMessageBody.
	 */
	protected abstract void doOnCreate(Bundle savedInstanceState,String eventId,JSONObject messageBody);
	
}
