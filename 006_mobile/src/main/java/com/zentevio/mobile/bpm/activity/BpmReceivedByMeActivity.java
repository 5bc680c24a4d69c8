/*
 * Hosts the "my handling" screen: a drawer menu, a header, and a two-tab work list for pending and
 * handled works. initComponents builds all three fragments and commits them together, tagging each
 * so it can be found later. Tab specs travel to the tab fragment as a Gson JSON string. When the
 * body fragment reports a pending count through notify, the count is written into the first tab's
 * label.
 */
package com.zentevio.mobile.bpm.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.fragment.BpmDrawerMenuFrag;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.fragment.BpmTabFragment;
import com.zentevio.mobile.bpm.fragment.BpmWorkBodyFragment;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.WorkListAble;
import com.zentevio.mobile.util.MobileJsonUtil;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONObject;

/**
 * @function 待审批窗口，已审批窗口
 * 
 */
public class BpmReceivedByMeActivity extends BaseActivity implements WorkListAble,
															BpmWorkBodyFragment.WaitForMeOfHandlingCountNotifier {
	/**
	 * Writes the pending count into tab index 0, the PENDING tab. Does nothing if the tab fragment
	 * is not attached yet.
	 */
	@Override
	public void notify(int totalCount) {	
		BpmTabFragment tabFrag = (BpmTabFragment)getSupportFragmentManager().findFragmentByTag("BpmTabFragment");
		if (tabFrag != null) {
			tabFrag.setTabWidgetStr(0, String.valueOf(totalCount));
		}
	}

	/**
	 * The title is set before initComponents, which builds the header.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String methodName, JSONObject argMsgBody) {
		DebugUtil.logInfo(getLogTag(), "doOnCreate() | eventId: " + methodName + " | messageBody: " + argMsgBody);
		//设置小标题
		title = getResources().getString(R.string.titleOfMyHandling);
		//初始化组件
		initComponents();
	}
	
	/**
	 * 初始化界面组件
	 */
	private void initComponents() {
		//设置布局文件
		setContentView(R.layout.l_bpm_sent_by_me);
		//去除窗口背景
		getWindow().setBackgroundDrawable(null);
		//初始化侧边按钮
		menuDrawerBtn = (Button) findViewById(R.id.bpmDrawerMenuBtn);
		// The activity itself handles clicks on the drawer button.
		menuDrawerBtn.setOnClickListener(this);
	        
		//初始化侧面菜单的Drawer菜单       
        menuDrawer = (MenuDrawer)findViewById(R.id.drawer);
        menuDrawer.setDropShadowSize(0); // 为了去除侧拉菜单的阴影设为0
        menuDrawer.setOnDrawerStateChangeListener(this);
	        
		// The drawer menu fragment goes into the mdMenu container within the same transaction as
		// the header and tabs.
		Fragment drawerMenuFrag = new BpmDrawerMenuFrag();
		//设置相关参数
        Resources r = getResources();
        //设置标题参数
        Bundle headerFragParam = new Bundle();
        headerFragParam.putString("title", r.getString(R.string.titleOfMyHandling));//小标题
        headerFragParam.putBoolean("hideRtnBtn", true);//隐藏返回按钮
        headerFragParam.putBoolean("hideCancelBtn", true); //隐藏取消按钮
        headerFragParam.putBoolean("hideBrowseOriginalFormBtn", true); //隐藏右部的查看原表单按钮
        headerFragParam.putBoolean("showSwitchDisplayTypeBtn", true); //切换按钮
        Fragment headerFrag = new BpmHeaderFragment();
        headerFrag.setArguments(headerFragParam);
      //初始化tabBar  
        List<BpmTabFragment.TabSpec> tabSpecList = new ArrayList<BpmTabFragment.TabSpec>(2);
        // Two empty specs are created and then filled by index. Index 0 must stay PENDING, because
        // notify writes into tab 0.
        for(int i=0;i < 2;i++) { tabSpecList.add(new BpmTabFragment.TabSpec()); }
        tabSpecList.get(0).title = r.getString(R.string.typeOfWaitforMe);
        tabSpecList.get(0).workType = "PENDING";
        // Both tabs set disableDrawer to true.
        tabSpecList.get(0).disableDrawer = true;
        
        tabSpecList.get(1).title = r.getString(R.string.typeOfHandledByMe);
        tabSpecList.get(1).workType = "HDLD";
        tabSpecList.get(1).disableDrawer = true;
        
        Bundle tabFragParam = new Bundle();
        // The spec list is passed to the tab fragment as one JSON string under "tabSpecs".
        tabFragParam.putString("tabSpecs", MobileJsonUtil.getGson().toJson(tabSpecList));
        Fragment tabFrag = new BpmTabFragment();
        tabFrag.setArguments(tabFragParam);
        
        // One transaction adds all three fragments. The tags given here are the ones notify and
        // other lookups use.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.replace(R.id.mdMenu, drawerMenuFrag, "BpmDrawerMenuFrag");
		tx.replace(R.id.bpmComponentHeaderFrag, headerFrag, "BpmHeaderFragment");	
		tx.replace(R.id.bpmTabFrag, tabFrag, "BpmTabFragment");
		tx.commit();
	}
}
