/*
 * Shows the recycle bin's edit footer, which has four buttons: restore, delete permanently,
 * restore all and delete all. Each click is forwarded to one method of onEditOptSelectedListener.
 * The listener is the host activity if it implements the interface, checked in onAttach. Otherwise
 * onCreate falls back to the parent fragment, and a parent that does not implement the interface
 * raises ClassCastException. onCreateView inflates the layout before configEvent attaches the
 * click handlers, because the handlers need the button fields.
 */
package com.zentevio.mobile.gcd2.components.recycle;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;

public class GcdRecycleEditOptFrag  extends BaseFragment {

	public static final String TAG = GcdRecycleEditOptFrag.class.getSimpleName();
	/**
	 * Set by onAttach or onCreate. The click handlers call it without a null check, so a host with
	 * neither an implementing activity nor a parent fragment leaves it null.
	 */
	protected onEditOptSelectedListener parentContainer = null;
	private LinearLayout layout = null;
	private Button restoreBtn = null;
	private Button deleteBtn = null;
	private Button restoreAllBtn = null;
	private Button deleteAllBtn = null;

	/**
	 * 响应父Activity的点击事件接口
	 */
	public interface onEditOptSelectedListener   {
		void restoreFiles ();
		void deleteFiles ();
		void restoreAllFiles ();
		void deleteAllFiles ();
	}
	
	/**
	 * Only an activity that passes the instanceof test is stored. Any other activity is skipped
	 * here, so onCreate can try the parent fragment instead.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof onEditOptSelectedListener) {
			try {
				parentContainer = (onEditOptSelectedListener) activity;
			} catch (ClassCastException cce) {
				Log.e (getLogTag(), activity.toString () + " must implement onEditOptSelectedListener");
				throw new ClassCastException(activity.toString() + " must implement onEditOptSelectedListener");
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity from onAttach takes precedence. The parent fragment is cast only when no
		// listener was found and a parent exists.
		if(parentContainer== null && this.getParentFragment()!=null) {
			try {
				parentContainer = (onEditOptSelectedListener) this.getParentFragment();
			} catch (ClassCastException e) {
				Log.e (getLogTag(), this.getParentFragment().toString () + " must implement onEditOptSelectedListener");
				throw new ClassCastException(this.getParentFragment().toString() + " must implement onEditOptSelectedListener");
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = initComponents (inflater);
		configEvent ();

		return v;
	}
	
	/**
	 * 初始化控件.
	 */
	private View initComponents (LayoutInflater inflater) {
		// Inflated with a null root, so the container's layout params are not applied here. The
		// fields are filled in for configEvent to use.
		layout = (LinearLayout)inflater.inflate(R.layout.l_gcd2_recycle_edit_option, null);
		restoreBtn = (Button) layout.findViewById(R.id.gcd2RecycleBtnRestore);
		deleteBtn = (Button) layout.findViewById(R.id.gcd2RecycleBtnDeletePermanently);
		restoreAllBtn = (Button) layout.findViewById(R.id.gcd2RecycleBtnRestoreAll);
		deleteAllBtn = (Button) layout.findViewById(R.id.gcd2RecycleBtnDeleteAll);

		return layout;
	}

	private void configEvent () {
		restoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each handler is a one-line pass-through. All restore and delete logic lives in
				// the listener.
				parentContainer.restoreFiles();
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentContainer.deleteFiles();
			}
		});

		restoreAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentContainer.restoreAllFiles();
			}
		});

		deleteAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentContainer.deleteAllFiles();
			}
		});
	}
}
