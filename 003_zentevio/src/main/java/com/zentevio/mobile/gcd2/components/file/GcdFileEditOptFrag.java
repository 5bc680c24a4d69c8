/*
 * A fragment that shows four action buttons (download, move, share, recycle) for the current file
 * selection. Each click is forwarded to a listener, which is the host activity if it implements
 * the interface, otherwise the parent fragment. onAttach and then onCreate resolve that listener.
 * onCreateView inflates the buttons, sets their enabled state from the listener's selection and
 * wires the clicks. The owner can call doSelectedRefresh again whenever the selection changes.
 */
package com.zentevio.mobile.gcd2.components.file;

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
import com.zentevio.mobile.gcd2.domain.File;

import java.util.List;
import java.util.Set;

public class GcdFileEditOptFrag extends BaseFragment {
	public static final String TAG = GcdFileEditOptFrag.class.getSimpleName();
	/**
	 * Set in onAttach from the activity, or else in onCreate from the parent fragment.
	 * initComponent and every click handler call it without a null check, so one of the two must
	 * implement the interface.
	 */
	protected onEditOptSelectedListener parentContainer = null;

	private LinearLayout layout = null;
	private Button downloadBtn = null;
	private Button moveBtn = null;
	private Button shareBtn = null;
	private Button recycleBtn = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities that do not implement the listener are skipped here, which leaves the parent
		// fragment to be tried in onCreate.
		if (activity instanceof onEditOptSelectedListener) {
			try {
				parentContainer = (onEditOptSelectedListener) activity;
			} catch (ClassCastException e) {
				Log.e(getLogTag(), activity.toString() + " must implement onEditOptSelectedListener");
				throw new ClassCastException(activity.toString() + " must implement onEditOptSelectedListener");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs after onAttach, so the parent fragment is tried only when the activity
		// supplied nothing. A parent fragment that does not implement the interface causes a
		// logged and rethrown ClassCastException.
		if (parentContainer == null && getParentFragment() != null) {
			try {
				parentContainer = (onEditOptSelectedListener) getParentFragment();
			} catch (ClassCastException e) {
				Log.e(getLogTag(), getParentFragment().toString() + " must implement onEditOptSelectedListener");
				throw new ClassCastException(getParentFragment().toString() + " must implement onEditOptSelectedListener");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = initComponent(inflater);
		// Must follow initComponent, because the buttons are assigned there.
		configEvent();
		return v;
	}

	/**
	 * Share depends on the id list's size and download on the file set. For example, ids [5, 9]
	 * disable share, and a set containing any normal directory disables download. An empty
	 * selection leaves both enabled.
	 */
	public void doSelectedRefresh(List<Long> selectedFileIdList, Set<File> selectedFiles) {
		if (1 < selectedFileIdList.size()) {
			shareBtn.setEnabled(false);
		} else {
			shareBtn.setEnabled(true);
		}
		downloadBtn.setEnabled(true);
		for (File file : selectedFiles) {
			if (File.NORMAL_DIRECTORY == file.getType().byteValue()) {
				downloadBtn.setEnabled(false);
				break;
			}
		}
	}

	private View initComponent(LayoutInflater inflater) {
		layout = (LinearLayout) inflater.inflate(R.layout.l_gcd2_edit_option, null);
		downloadBtn = (Button) layout.findViewById(R.id.gcd2BtnDownload);
		moveBtn = (Button) layout.findViewById(R.id.gcd2BtnMove);
		shareBtn = (Button) layout.findViewById(R.id.gcd2BtnShare);
		recycleBtn = (Button) layout.findViewById(R.id.gcd2BtnRecycle);
		// Runs only after all four buttons are found, and pulls the current selection from the
		// listener.
		doSelectedRefresh(parentContainer.getSelectedFileIdList(), parentContainer.getSelectedFiles());
		return layout;
	}

	private void configEvent() {
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentContainer.downloadFile();
			}
		});
		moveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentContainer.moveFile();
			}

		});
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share is forwarded only when the activity's gapiLockAndChkBtn check on the
				// clicked button returns true. The other three buttons forward their clicks
				// directly.
				if (getLocalActivity().gapiLockAndChkBtn(v)) {
					parentContainer.shareFile();
				}
			}
		});
		recycleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentContainer.recycleFile();
			}

		});
	}

	/**
	 * Implemented by the host activity or the parent fragment. The two getters supply the
	 * selection that sets the initial button state.
	 */
	public interface onEditOptSelectedListener {
		void downloadFile();

		void moveFile();

		void shareFile();

		void recycleFile();

		List<Long> getSelectedFileIdList();

		Set<File> getSelectedFiles();
	}
}
