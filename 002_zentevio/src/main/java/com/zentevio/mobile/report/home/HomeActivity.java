/*
 * Hosts a drawer-based home screen made of a left menu fragment, a menu button fragment that
 * toggles the drawer, and a content fragment that can be swapped. On create it sets the layout and
 * loads the left menu and then the drafts, one after the other. However those calls end, it builds
 * the left menu and the menu button, passing nulls when a call fails. The ctGo2 methods replace
 * the content area, and the back key closes an open drawer before leaving the activity.
 */
package com.zentevio.mobile.report.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.RepBaseActivity;
import com.zentevio.mobile.report.domain.Temple;
import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.LeftDrawer;
import net.simonvt.menudrawer.MenuDrawer;

public class HomeActivity extends RepBaseActivity{
	/**
	 * Set only when both the menu call and the draft call succeed; getAvaTemples reads it, so it
	 * stays null before loading finishes or after a failure.
	 */
	private RepModel.GetLeftMenuRet leftMenuRet;
	
	private LeftFrag leftFrag;
	private BaseListFrag contentFrag;
	
	private ViewHolder vh= new ViewHolder();
	static class ViewHolder{
		ViewGroup menuBtnVg;
		LeftDrawer leftDrawer;
	}
	
	protected void rptOnCreate(Bundle savedInstanceState){
		setContentView(R.layout.l_rep_home);
		
		vh.menuBtnVg = (ViewGroup)findViewById(R.id.repMenuBtnVg);
		vh.leftDrawer = (LeftDrawer)findViewById(R.id.drawer);

		loadData();
	}
	
	private void loadData(){
		RepModel.getInstance().getLeftMenu(new HcAsyncTaskPostExe<RepModel.GetLeftMenuRet>(){

			@Override
			protected void ok(final RepModel.GetLeftMenuRet getLeftMenuRet) {
				// Drafts are requested only after the menu call succeeds, so both results can be
				// handed to initLeftMenu together.
				RepModel.getInstance().loadDraftReport(0l, 100, new HcAsyncTaskPostExe<RepModel.LoadDraftReportRet>(){
					@Override
					protected void ok(RepModel.LoadDraftReportRet loadDraftReportRet) {
						leftMenuRet = getLeftMenuRet;
						
						initLeftMenu(getLeftMenuRet, loadDraftReportRet);
						initMenuBtn();
					}
					
					@Override
					protected void statusCodeErr(ZentevioRestapiRes<RepModel.LoadDraftReportRet> ret){
						// The menu result that was already fetched is dropped here, and the menu
						// is built from nulls just as on a menu failure.
						initLeftMenu(null, null);
						initMenuBtn();
					}
				});
			}
			
			@Override
			protected void statusCodeErr(ZentevioRestapiRes<RepModel.GetLeftMenuRet> ret){
				initLeftMenu(null, null);
				initMenuBtn();
			}
		});
	}
	
	private void initMenuBtn(){
		final MenuBtnFrag frag = new MenuBtnFrag();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.repMenuBtnVg, frag);
		// These callbacks can arrive after the activity has saved its state, when a plain commit
		// would throw IllegalStateException; this variant commits anyway, and the change may be
		// lost if the state is restored.
		transaction.commitAllowingStateLoss();
		
		frag.setMenuDisplayListener(new MenuBtnFrag.MenuDisplayListener() {
			
			@Override
			public void toggle() {
				vh.leftDrawer.toggleMenu();
			}
		});
		
		vh.leftDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// Only drawer states 8 and 0 update the button; any other state leaves it as it
				// is.
				if(newState == 8){
					frag.setOpenState();
				}else if(newState == 0){
					frag.setCloseState();
				}
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
		});
	}
	
	private void initLeftMenu(RepModel.GetLeftMenuRet getLeftMenuRet, RepModel.LoadDraftReportRet loadDraftReportRet){
		leftFrag = new LeftFrag();
		
		Bundle menuArgs = new Bundle();
		LeftFrag.Options menuOpts = new LeftFrag.Options();
		menuOpts.getLeftMenuRet = getLeftMenuRet;
		menuOpts.loadDraftReportRet = loadDraftReportRet;
		menuArgs.putSerializable("options", menuOpts);
		leftFrag.setArguments(menuArgs);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.mdMenu, leftFrag, "leftFrag");
		ft.commitAllowingStateLoss();
	}
	
	public void ctGo2NullTemple(){
		MyListFrag.Options opts = new MyListFrag.Options();
		opts.temple = null;
		Bundle args = new Bundle();
		args.putSerializable("options", opts);
		contentFrag = new MyListFrag();
		contentFrag.setArguments(args);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.mdContent, contentFrag, "contentFrag");
		// A plain commit throws once the activity state is saved, so the ctGo2 methods must run
		// while the activity is active, such as from a menu tap. Unlike the other three, this one
		// leaves the drawer as it is.
		ft.commit();
	}
	
	public void ctGo2MyList(Temple t){
		MyListFrag.Options options = new MyListFrag.Options();
		options.temple = t;
		Bundle args = new Bundle();
		args.putSerializable("options", options);
		contentFrag = new MyListFrag();
		contentFrag.setArguments(args);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.mdContent, contentFrag, "contentFrag");
		ft.commit();
		vh.leftDrawer.closeMenu(false);
	}
	
	public void ctGo2MyDrafts(){
		
		// The drafts list gets no options bundle, unlike the other content fragments.
		contentFrag = new MyDraftListFrag();
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.mdContent, contentFrag, "contentFrag");
		ft.commit();
		vh.leftDrawer.closeMenu(false);
	}
	
	public void ctGo2MyAuth(Temple t){
		MyAuthFrag.Options options = new MyAuthFrag.Options();
		options.temple = t;
		Bundle args = new Bundle();
		args.putSerializable("options", options);
		contentFrag = new MyAuthFrag();
		contentFrag.setArguments(args);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.mdContent, contentFrag, "contentFrag");
		ft.commit();
		vh.leftDrawer.closeMenu(false);
	}
	
	public void onBackPressed() {
		if(vh.leftDrawer != null){
			int drawerState = vh.leftDrawer.getDrawerState();
			// An open or still-opening drawer consumes the back press by closing; otherwise normal
			// back handling runs.
			if(MenuDrawer.STATE_OPEN == drawerState || MenuDrawer.STATE_OPENING == drawerState){
				vh.leftDrawer.closeMenu();
				return;
			}
		}

        super.onBackPressed();
	}
	
	public void notifyMenuSize(int menuSize){
		vh.leftDrawer.setMenuSize(menuSize);
	}
	
	/**
	 * Returns a new list on each call, empty until a successful load, holding only those temples
	 * whose status byte equals 1.
	 */
	public List<Temple> getAvaTemples(){
		List<Temple> ret = new ArrayList<Temple>();
		if(leftMenuRet != null && leftMenuRet.myTempleList != null){
			for(Temple tem : leftMenuRet.myTempleList){
				if(tem.getStatus().byteValue() == 1){
					ret.add(tem);
				}
			}
		}
		return ret;
	}
}
