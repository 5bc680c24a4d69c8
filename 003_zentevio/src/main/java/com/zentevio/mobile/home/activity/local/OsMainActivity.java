/*
 * Hosts the main screen, with a footer fragment in one pane and one visible content fragment at a
 * time in another. Content fragments are created by class on first use, cached in fragMap and
 * switched by hiding the current one and then adding or showing the target, so hidden ones keep
 * their state. Back presses and self messages are forwarded to the content fragments, each cast to
 * IOsMainCtFrag.
 */
package com.zentevio.mobile.home.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.FrameLayout;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.activity.BaseLocalTopActivity;
import com.zentevio.mobile.gcd2.components.GcdMainFrag;
import com.zentevio.mobile.gcd2.components.share.GcdShareMainFrag;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMainFrag;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OsMainActivity extends BaseLocalTopActivity {

	private ViewHolder vh = new ViewHolder();

	static class ViewHolder {
		FrameLayout ctPane;
		FrameLayout footerPane;
	}

	/**
	 * The fragment shown in the content pane, set by every changeFrag call; null until the first
	 * one.
	 */
	private BaseFragment curFrag = null;
	/**
	 * Holds one instance per fragment class; an entry is replaced only through forceRecreate.
	 */
	private Map<Class, BaseFragment> fragMap = new HashMap<Class, BaseFragment>();

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		setContentView(R.layout.l_os_main);
		vh.ctPane = (FrameLayout) findViewById(R.id.osCtPane);
		vh.footerPane = (FrameLayout) findViewById(R.id.osFooterPane);
		
	    OsMainFooterFrag msgCenterFooter = new OsMainFooterFrag();
		
	    FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		ft.add(R.id.osFooterPane, msgCenterFooter, "msgCenterFooter");
		ft.commit();
		// The message-center fragment is the first content shown.
		this.goToFlag(MsgCenterMainFrag.class);
		
	}

	/**
	 * With isNew the target is added under its class string as tag; otherwise an instance added
	 * earlier is shown. The previous fragment is only hidden, never removed.
	 */
	private void changeFrag(BaseFragment target, boolean isNew) {
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		if (curFrag != null) {
			ft.hide(curFrag);
		}
		if (isNew) {
			ft.add(R.id.osCtPane, target, target.getClass().toString());
		} else {
			ft.show(target);
		}
		ft.commit();
		curFrag = target;
	}

	public void showMainFooter() {
		this.gapiFireGlobalEvt(GlobalEvtConstants.TopPageFooterNav.UI_TOP_PAGE_FOOTER_SHOW, null);
	}

	public void hideMainFooter() {
		this.gapiFireGlobalEvt(GlobalEvtConstants.TopPageFooterNav.UI_TOP_PAGE_FOOTER_HIDE, null);
	}

	public void goToFlag(Class frag, Bundle newArgs, boolean forceRecreate) {
		boolean contain = fragMap.containsKey(frag);
		// forceRecreate drops the cached instance from both the manager and the map, so a fresh
		// one carrying newArgs is built below.
		if (forceRecreate && contain) {
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			BaseFragment target = fragMap.get(frag);
			ft.remove(target);
			ft.commit();
			fragMap.remove(frag);
			contain = false;
		}
		if (!contain) {
			try {
				// Needs a no-arg constructor, and any failure is logged and rethrown unchecked.
				// newArgs reach only new instances; a cached fragment keeps its old arguments.
				BaseFragment fragment = (BaseFragment) frag.newInstance();
				if(newArgs!=null){
					fragment.setArguments(newArgs);
				}
				fragMap.put(frag, fragment);
			} catch (Exception e) {
				Log.e(getLogTag(), "", e);
				throw new RuntimeException("", e);
			}
		} 
		// !contain means the instance was just built and must be added rather than shown.
		this.changeFrag(fragMap.get(frag), !contain);
	}

	public void goToFlag(Class frag, Bundle newArgs) {
		this.goToFlag(frag, newArgs, false);
	}

	public void goToFlag(Class frag) {
		this.goToFlag(frag, null, false);
	}

	public <T> T getFrag(Class<T> frag) {
		// The cast is unchecked, and the result is null when that class has not been opened yet.
		return (T) fragMap.get(frag);
	}

	@Override
	protected void onSelfMsg(Intent intent) {
		// Every cached fragment gets the intent, hidden ones included.
		for (Map.Entry<Class, BaseFragment> e : fragMap.entrySet()) {
			BaseFragment f = e.getValue();
			((IOsMainCtFrag) f).onSelfMsg(intent);
		}
	}
	
	

	/** The disk tab on the files shared with the user: built on its share view, or switched to it. */
	public void goToGcdShare() {
		// An existing disk fragment is switched to its share view directly, because the args below
		// only reach a newly created one.
		GcdMainFrag gcd = getFrag(GcdMainFrag.class);
		if (gcd != null) {
			gcd.replaceWrapperFrag(GcdShareMainFrag.TAG);
		}
		Bundle args = new Bundle();
		args.putString(GcdMainFrag.ARG_FRAG_NAME, GcdShareMainFrag.TAG);
		goToFlag(GcdMainFrag.class, args);
	}

	@Override
	public void onBackPressed() {
		// The current fragment sees the back press first, and the activity handles it only when
		// that fragment returns false or none is shown.
		if (curFrag != null) {
			if (!((IOsMainCtFrag) curFrag).onBackPressed()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
}
