/*
 * Base fragment that skips its gapi lifecycle hooks when its activity is finishing or the fragment
 * is being restored from saved state. onCreateView detects that case, removes the fragment, and
 * records the outcome in checkSuc, which then gates gapiOnDestroyView and gapiOnDestroy;
 * onActivityCreated repeats the same test. The fragment also caches the activity it attaches to,
 * and stamps itself as fragmentStarter on proc messages before forwarding them to that activity.
 */
package com.zentevio.mobileapp.framework;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GFragment extends Fragment {

	protected String getLogTag() {
		return "zentevio" + ":" + getClass().getSimpleName();
	}

	/**
	 * Follows getParentFragment up to the top. The cast is unchecked, so every ancestor must be a
	 * GFragment.
	 */
	@SuppressWarnings("unchecked")
	public <T extends GFragment> T getRootFrag() {

		T rootFrag = (T) this;
		while (rootFrag.getParentFragment() != null) {
			rootFrag = (T) rootFrag.getParentFragment();
		}
		return rootFrag;
	}

	/**
	 * Kept from onAttach so that getGActivityCached still has an activity when getActivity returns
	 * null after detach.
	 */
	private Activity activityCache;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activityCache = activity;
	}

	/**
	 * Unchecked cast, so the caller's T chooses the activity type; the attached activity must be a
	 * GActivity for the gapi calls to work.
	 */
	@SuppressWarnings("unchecked")
	public <T extends GActivity> T getGActivityCached() {
		return this.activityCache != null ? (T) this.activityCache
				: (T) getActivity();
	}

	private View viewCache;

	/**
	 * Filled by onCreateView, or read lazily from getView.
	 */
	protected View getViewCache() {
		if (viewCache == null) {
			viewCache = (ViewGroup) this.getView();
		}
		return viewCache;
	}

	// ////////////////////
	// gApi
	// ////////////////////
	public final void gapiSendMsgToProc(IGcontext.ProcParam aProcParam) {
		// Records this fragment as the message's starter before handing the message to the
		// activity.
		aProcParam.fragmentStarter = this;
		GActivity gActivity = getGActivityCached();
		gActivity.gapiSendMsgToProc(aProcParam);
	}

	public final void gapiSendMsgToProcPop(IGcontext.ProcParam aProcParam) {
		aProcParam.fragmentStarter = this;
		GActivity gActivity = getGActivityCached();
		gActivity.gapiSendMsgToProcPop(aProcParam);
	}

	public final void gapiSendMsgToProcFade(IGcontext.ProcParam aProcParam) {
		aProcParam.fragmentStarter = this;
		GActivity gActivity = getGActivityCached();
		gActivity.gapiSendMsgToProcFade(aProcParam);
	}

	public final void gapiSendMsgToProcFall(IGcontext.ProcParam aProcParam) {
		aProcParam.fragmentStarter = this;
		GActivity gActivity = getGActivityCached();
		gActivity.gapiSendMsgToProcFall(aProcParam);
	}

	public final void gapiSendMsgToProcNotAnim(IGcontext.ProcParam aProcParam) {
		aProcParam.fragmentStarter = this;
		GActivity gActivity = getGActivityCached();
		gActivity.gapiSendMsgToProcNotAnim(aProcParam);
	}

	// //////////////////
	// abstract gApi
	// //////////////////

	/* WARNING：具有幂等性原则，onCreate onActivityCreated  onDestroyView onDestroy只管一次性就可以了！ */
	private boolean checkSuc = false;

	/**
	 * When the activity is finishing or saved state exists, the fragment removes itself in a
	 * transaction, ignores any failure, sets checkSuc false and returns the default view.
	 * Otherwise checkSuc becomes true and the hook's view is cached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (getGActivityCached().isFinishing() || savedInstanceState != null) {
			checkSuc = false;
			try {
				FragmentTransaction tx = getGActivityCached().getSupportFragmentManager()
						.beginTransaction();
				tx.remove(this);
				tx.commit();
			} catch (Exception e) {
			}
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		checkSuc = true;

		viewCache = gapiOnCreateView(inflater, container, savedInstanceState);

		return viewCache;
	}

	public View gapiOnCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Uses the same test as onCreateView, so gapiOnActivityCreated runs only on a fresh
		// creation.
		if (getGActivityCached().isFinishing() || savedInstanceState != null) {
			return;
		}
		gapiOnActivityCreated(savedInstanceState);
	}

	public void gapiOnActivityCreated(Bundle savedInstanceState) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Teardown hooks run only when the creation hooks ran, keeping them one-shot and paired.
		if (!checkSuc) {
			return;
		}
		gapiOnDestroyView();
	}

	public void gapiOnDestroyView() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (!checkSuc) {
			return;
		}
		gapiOnDestroy();
	}

	public void gapiOnDestroy() {

	}

	public final boolean gapiIsFragCheckSuc() {
		return this.checkSuc;
	}
}
