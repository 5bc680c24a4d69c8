/*
 * A footer of bulk actions for selected files. It looks for a listener in the host activity on
 * attach, or else in the parent fragment on create, reads that listener's current selection when
 * its view is built, and forwards each button press back to it. The listener must be in place
 * before onCreateView, since the view setup calls it at once.
 */
package com.zentevio.mobile.gcd2.components.myShare;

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

public class GcdMyShareEditOptFrag extends BaseFragment {

	public static final String		TAG				= GcdMyShareEditOptFrag.class.getSimpleName();

	/**
	 * 父容器，所属Activity或Fragment需实现本Fragment所提供的监听接口
	 */
	protected onEditOptSelectedListener	parentContainer	= null;

	private LinearLayout				layout			= null;

	private Button						unShareBtn		= null;
	private Button						downloadBtn		= null;
	private Button						recycleBtn		= null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that does not implement the listener is not an error here; onCreate then
		// falls back to the parent fragment.
		if (activity instanceof onEditOptSelectedListener) {
			try {
				this.parentContainer = (onEditOptSelectedListener) activity;
			} catch (ClassCastException e) {
				Log.e(getLogTag(), activity.toString() + " must implement onEditOptSelectedListener");
				throw new ClassCastException(activity.toString() + " must implement onEditOptSelectedListener");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this is hosted as a child fragment, the parent must implement the listener;
		// otherwise the cast fails and is rethrown with a clearer message.
		if (null == this.parentContainer && getParentFragment() != null) {
			try {
				this.parentContainer = (onEditOptSelectedListener) getParentFragment();
			} catch (ClassCastException e) {
				Log.e(getLogTag(), getParentFragment().toString() + " must implement onEditOptSelectedListener");
				throw new ClassCastException(getParentFragment().toString() + " must implement onEditOptSelectedListener");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = initComponents(inflater);
		configEvent();
		return v;
	}

	/**
	 * 当用户进行文件多选或全选操作时需调用本方法，以便针对特殊情况禁用部分功能按钮
	 */
	public void doSelectedRefresh(List<Long> selectedFileIdList, Set<File> selectedFiles) {
		// Download is re-enabled first so that a previous directory selection does not keep it
		// disabled. Any normal directory among the selection then disables it, and an empty set
		// leaves it enabled.
		this.downloadBtn.setEnabled(true);
		for (File file : selectedFiles) {
			if (File.NORMAL_DIRECTORY == file.getType().byteValue()) {
				this.downloadBtn.setEnabled(false);
				break;
			}
		}
	}

	private View initComponents(LayoutInflater inflater) {
		layout = (LinearLayout) inflater.inflate(R.layout.l_gcd2_my_share_edit_option, null);
		unShareBtn = (Button) layout.findViewById(R.id.gcd2MyShareBtnUnShare);
		downloadBtn = (Button) layout.findViewById(R.id.gcd2MyShareBtnDownLoad);
		recycleBtn = (Button) layout.findViewById(R.id.gcd2MyShareBtnRecycle);
		// The buttons take their initial state from the selection that exists when the footer
		// appears.
		doSelectedRefresh(parentContainer.getSelectedFileIdList(), parentContainer.getSelectedFiles());
		return layout;
	}

	private void configEvent() {
		// Each button only delegates to the listener, and the actual work is done by the host.
		unShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentContainer.unShareFiles();
			}
		});

		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentContainer.downloadFiles();
			}
		});

		recycleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentContainer.recycleFiles();
			}
		});
	}

	/**
	 * 本Fragment所需父容器须实现的监听接口
	 */
	public interface onEditOptSelectedListener {
		public void unShareFiles();

		public void downloadFiles();

		public void recycleFiles();

		public List<Long> getSelectedFileIdList();

		public Set<File> getSelectedFiles();
	}
}
