/*
 * Shows the works that belong to one template as a list, under a header titled with the template
 * name. The template id, name and page type come from the message body that `doOnCreate` receives.
 * `initComponents` then puts a drawer menu, a header fragment and a work-body fragment into the
 * layout in one fragment transaction, passing the values on as bundle arguments.
 */
package com.zentevio.mobile.bpm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.fragment.BpmDrawerMenuFrag;
import com.zentevio.mobile.bpm.fragment.BpmHeaderFragment;
import com.zentevio.mobile.bpm.fragment.BpmWorkBodyFragment;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONObject;

/**
 * 展示有关模板下所有工作的页面
 */
public class BpmTmplWorkListActivity extends BaseActivity {
	
	/**
	 * 模板id，存放在bundle中传递用的KEY
	 */
	public static final String ARG_TMPL_ID = "tmplId";
	
	/**
	 * 模板名称，存放在bundle中传递用的KEY
	 */
	public static final String ARG_TMPL_NAME = "tmplName";
	
	/**
	 * page显示的类型，存放在bundle中传递用的KEY
	 */
	public static final String ARG_PAGER_TYPE = "pagerType";
	
	/**
	 * Stays null unless the message body carries a non-zero id; when it is null the body fragment
	 * gets no "tmplId" argument.
	 */
	private Long tmplId = null;
	
	private String tmplName = "";
	
	/**
	 * Page type passed to the body fragment as its "type" argument.
	 */
	private String pagerType = "ALL";

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		// With no message body, the field defaults stay: no template id, an empty title and "ALL".
		if(null != messageBody){
			// `optLong` returns 0 for a missing or non-numeric key, so 0 is read as "no template".
			if(0L != messageBody.optLong(ARG_TMPL_ID)){
				tmplId = messageBody.optLong(ARG_TMPL_ID);
			}
			// When a body is present but lacks these keys, `optString` yields empty strings, and
			// those replace the defaults.
			this.tmplName = messageBody.optString(ARG_TMPL_NAME);
			this.pagerType = messageBody.optString(ARG_PAGER_TYPE);
		}
		// Runs after the fields are read, because the fragment arguments are built from them.
		initComponents();
	}
	
	private void initComponents(){
		setContentView(R.layout.l_bpm_list_all_works);
		// Drops the window background; the inflated layout is what gets drawn.
		getWindow().setBackgroundDrawable(null);
		
		menuDrawerBtn = (Button) findViewById(R.id.bpmDrawerMenuBtn);
		menuDrawerBtn.setOnClickListener(this);
		
		menuDrawer = (MenuDrawer) findViewById(R.id.drawer);
		menuDrawer.setDropShadowSize(0);
		menuDrawer.setOnDrawerStateChangeListener(this);
		
		Fragment drawerMenuFrag = new BpmDrawerMenuFrag();
		
		// The header shows only the template name; its cancel, browse-original-form and add
		// buttons are hidden.
		Bundle headerParam = new Bundle();
		headerParam.putString("title", this.tmplName);
		headerParam.putBoolean("hideCancelBtn", true);
		headerParam.putBoolean("hideBrowseOriginalFormBtn", true);
		headerParam.putBoolean("hideAddBtn", true);
		Fragment headerFrag = new BpmHeaderFragment();
		headerFrag.setArguments(headerParam);
		
		// The body is forced into list display, and its own drawer is turned off through
		// "disableDrawer".
		Bundle bodyParam = new Bundle();
		bodyParam.putString("type", this.pagerType);
		bodyParam.putString("appointedDisplayType", "LIST");
		if(null != tmplId){
			bodyParam.putLong("tmplId", tmplId);
		}
		bodyParam.putBoolean("disableDrawer", true);
		Fragment bodyFrag = new BpmWorkBodyFragment();
		bodyFrag.setArguments(bodyParam);
		
		// All three containers are filled in one commit. `replace` also swaps out any fragment
		// already in a container.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.mdMenu, drawerMenuFrag, "BpmDrawerMenuFrag");
		ft.replace(R.id.bpmComponentHeaderFrag, headerFrag, "BpmHeaderFragment");
		ft.replace(R.id.bpmWorkListFrag, bodyFrag, "BpmWorkBodyFragment");
		ft.commit();
	}
}
