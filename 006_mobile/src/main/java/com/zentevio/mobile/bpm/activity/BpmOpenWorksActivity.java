/*
 * Shows the list of delegated (open) works inside a side-drawer layout whose menu button bar is
 * hidden. On create it sets the title, then builds a header fragment and, unless one already
 * exists, a work-list body fragment that receives the appid, openid and opentype from the launch
 * message body. The back key closes an open drawer first, then pops the fragment back stack. When
 * the stack is empty it resets the shared BpmModel HTTP state and broadcasts a finish action
 * instead of finishing only this activity.
 */
package com.zentevio.mobile.bpm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.fragment.BpmWorkBodyFragment;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.WorkListAble;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONObject;

/**
 * @function 委托工作列表窗口
 *
 */
public class BpmOpenWorksActivity extends BaseActivity implements
									WorkListAble, BpmWorkBodyFragment.UnReadCountNotifier {
	
	/**
	 * 委托工作appid
	 */
	public static final String ARG_OPENWORK_APPID = "ARG_OPENWORK_APPID";
	/**
	 * 委托工作openid
	 */
	public static final String ARG_OPENWORK_OPENID = "ARG_OPENWORK_OPENID";
	/**
	 * 委托工作opentype
	 */
	public static final String ARG_OPENWORK_OPENTYPE = "ARG_OPENWORK_OPENTYPE";
	
	/**
	 * The title must be set before initComponents, because the header fragment's arguments copy
	 * it.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String methodName, JSONObject argMsgBody) {
		DebugUtil.logInfo(getLogTag(), "doOnCreate() | eventId: " + methodName + " | messageBody: " + argMsgBody);
		//设置小标题
		title = getResources().getString(R.string.bpmOpenWorkListTitle);
		//初始化组件
		initComponents();
	}
	
	/**
	 * The checks run in a fixed order: close the drawer, then pop a fragment, then shut down the
	 * whole flow. Each step returns without going on to the next.
	 */
	@Override
	public void onBackPressed() {
		if(menuDrawer != null) {
			int drawState = menuDrawer.getDrawerState();
			// 侧拉菜单已打开或正在打开时先关闭菜单
			if(MenuDrawer.STATE_OPEN == drawState || MenuDrawer.STATE_OPENING == drawState) {
				menuDrawer.closeMenu();
				return;
			}
		}
		
		// The immediate pop runs synchronously, so the previous fragment is back on screen before
		// this method returns.
		if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
			getSupportFragmentManager().popBackStackImmediate();
		} else {
			// 清空HttpClient状态
			BpmModel.getInstance().clearStateOfHttpClient();
			//重新初始化为false
			BpmModel.getInstance().setInitDone(false);
			// 发送消息给所有Activity，通知结束
			final Intent intent = new Intent("com.zentevio.mobile.bpm.action.FINISH");
			// A local broadcast reaches only receivers registered through LocalBroadcastManager in
			// this process. Activities listening for this action close themselves, rather than
			// relying on a plain finish().
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			
			DebugUtil.logInfo(getLogTag(), "send broadcast to finish all activity");
		}
	}
	
	/**
	 * The unread count reported by the body fragment is deliberately ignored here; this screen
	 * shows no badge.
	 */
	@Override
	public void notify(int unReadCount) {
	}
	
	/**
	 * 初始化界面组件
	 */
	private void initComponents() {
		//设置布局
		setContentView(R.layout.l_bpm_list_all_works);
		// Drops the window background, since the layout covers the whole window.
		getWindow().setBackgroundDrawable(null);
		
		//隐藏侧拉菜单按钮所在的栏
		View parent = (View) findViewById(R.id.bpmDrawerMenuBtn).getParent();
		// Hides the bar holding the drawer button, so users cannot open the drawer from a button.
		// The layout must contain bpmDrawerMenuBtn, or getParent() is called on null.
		parent.setVisibility(View.GONE);
		
		//初始化侧面菜单的Drawer菜单       
        menuDrawer = (MenuDrawer)findViewById(R.id.drawer);
        // A shadow size of 0 removes the drawer's drop shadow.
        menuDrawer.setDropShadowSize(0); // 为了去除侧拉菜单的阴影设为0
        // The activity itself receives drawer state changes, which onBackPressed later reads
        // through getDrawerState.
        menuDrawer.setOnDrawerStateChangeListener(this);
	        
        //标题栏
        Fragment headerFrag = new BpmHeaderFragment();
        Bundle headerFragParam = new Bundle();
        headerFragParam.putString("title", title);  //显示界面标题
        headerFragParam.putBoolean("hideBrowseOriginalFormBtn", true); //隐藏查看原表单按钮
        headerFragParam.putBoolean("hideCancelBtn", true);   //隐藏取消按钮
        headerFragParam.putBoolean("showSwitchDisplayTypeBtn", true); //显示切换按钮
        headerFrag.setArguments(headerFragParam);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.replace(R.id.bpmComponentHeaderFrag, headerFrag, "BpmHeaderFragment");
		tx.commit();
        
		// If a body fragment with this tag already exists, for example one restored by the
		// fragment manager, its data is reloaded instead of adding a second copy.
		if(getCurrentBodyFragment() != null) {
			//如果存在就重新刷新数据
			getCurrentBodyFragment().reloadData();
		}else {
			//不存在重新设置参数
			Bundle bodyFragParam = new Bundle();
			bodyFragParam.putString("type", "OPENWORK");  //委托工作任务类型
			// optLong yields 0 when the key is missing or not numeric, so an absent id reaches the
			// fragment as 0 rather than throwing. The keys are the literal values of the
			// ARG_OPENWORK_* constants.
			bodyFragParam.putLong("ARG_OPENWORK_APPID", gapiGetInitMessageBody().optLong("ARG_OPENWORK_APPID")); //设置appid
			bodyFragParam.putLong("ARG_OPENWORK_OPENID", gapiGetInitMessageBody().optLong("ARG_OPENWORK_OPENID")); //设置openid
			bodyFragParam.putString("ARG_OPENWORK_OPENTYPE", gapiGetInitMessageBody().optString("ARG_OPENWORK_OPENTYPE")); //设置opentype
			
			Fragment bodyFrag = new BpmWorkBodyFragment();
			bodyFrag.setArguments(bodyFragParam);
			
		    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.bpmWorkListFrag, bodyFrag, "BpmWorkBodyFragment");
			ft.commit();
		}
		
	}
	
	/**
	 * 获取当前WorkBody Fragment
	 */
	private BpmWorkBodyFragment getCurrentBodyFragment() {
		// Returns null when no fragment carries this tag. The tag must match the one used in the
		// replace call of initComponents.
		return (BpmWorkBodyFragment) getSupportFragmentManager()
				.findFragmentByTag("BpmWorkBodyFragment");
	}
}
