/*
 * Top-level screen for the files the user has shared. It builds a header, embeds a file list
 * fragment for the my-share kind, and switches edit mode by adding or removing the edit option
 * footer as a child fragment. That footer finds this fragment as its parent and calls back through
 * the listener methods. Each of those methods forwards to the current file list fragment, so
 * selection state and bulk actions are handled by the list.
 */
package com.zentevio.mobile.gcd2.components.myShare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.BaseGcdMainFragment;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

import java.util.List;
import java.util.Set;

public class GcdMyShareMainFrag extends BaseGcdMainFragment implements GcdMyShareEditOptFrag.onEditOptSelectedListener {
	public static final String	TAG	= GcdMyShareMainFrag.class.getSimpleName();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kind must be set here because initComponents later passes it to the file list in its
		// arguments.
		this.kind = GcdConstants.FileKind.MY_SHARE;
		this.title = getString(R.string.gcd2TitleMyShare);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		return initComponents();
	}

	public void onStart() {
		super.onStart();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void unShareFiles() {
		getCurrentFileListFrag().doUnshareFiles();
	}

	@Override
	public void downloadFiles() {
		getCurrentFileListFrag().doDownloadFiles();
	}

	@Override
	public void recycleFiles() {
		getCurrentFileListFrag().doRecycleFile();
	}

	@Override
	public List<Long> getSelectedFileIdList() {
		return getCurrentFileListFrag().getSelectedFileIdList();
	}

	@Override
	public Set<File> getSelectedFiles() {
		return getCurrentFileListFrag().getSelectedFiles();
	}

	@Override
	protected void enterEditMode() {
		// Edit mode swaps the edit button for cancel, hides the host activity's main footer and
		// puts the options footer into the gcd2Footer container under its TAG, which exitEditMode
		// uses to find it again.
		editButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		isEditMode = true;
		toggleReturnBtn();
		getCurrentFileListFrag().enterEditMode();
		((OsMainActivity) getLocalActivity()).hideMainFooter();

		// The footer is added through the child fragment manager so that its getParentFragment
		// returns this fragment, whose listener methods it then uses.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.gcd2Footer, new GcdMyShareEditOptFrag(), GcdMyShareEditOptFrag.TAG);
		ft.commit();
	}

	@Override
	protected void exitEditMode() {
		cancelButton.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		isEditMode = false;
		toggleReturnBtn();

		// 获取当前的文件列表，调用此文件列表的退出编辑模式的方法
		getCurrentFileListFrag().exitEditMode();

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		// 移除选项Fragment
		ft.remove(getChildFragmentManager().findFragmentByTag(GcdMyShareEditOptFrag.TAG));
		// Committing with state loss allowed lets the footer be removed even after the state has
		// been saved.
		ft.commitAllowingStateLoss();

		((OsMainActivity) getLocalActivity()).showMainFooter();
	}

	private View initComponents() {
		FrameLayout parentLayout = (FrameLayout) inflater.inflate(R.layout.l_gcd2_my_share, null);
		retView = parentLayout.findViewById(R.id.gcd2ComponentHeaderRtn);
		headTitle = (TextView) parentLayout.findViewById(R.id.gcd2ComponentHeaderTitle);
		titleArrow = (ImageView) parentLayout.findViewById(R.id.gcd2ComponentHeaderArrow);
		cancelButton = (Button) parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnCancel);
		transferButton = parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnTransfer);
		editButton = parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnEdit);

		// Each header view is checked for null, so a layout lacking one of them still works; the
		// return and transfer views are hidden on this screen.
		if (retView != null) {
			retView.setVisibility(View.GONE);
			retView.setOnClickListener(this);
		}
		if (headTitle != null) {
			headTitle.setText(this.title);
			headTitle.setOnClickListener(this);
		}
		if (titleArrow != null) {
			titleArrow.setVisibility(View.VISIBLE);
			titleArrow.setOnClickListener(this);
		}
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}
		if (transferButton != null) {
			transferButton.setVisibility(View.GONE);
		}
		if (editButton != null) {
			editButton.setOnClickListener(this);
		}

		// 加载当前类型的文件列表
		Fragment listFrag = new GcdFileListFrag();
		// The list fragment receives the kind through its arguments and replaces whatever sits in
		// gcd2FileListFrag.
		Bundle bundle = new Bundle();
		bundle.putInt("kind", kind);
		listFrag.setArguments(bundle);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.gcd2FileListFrag, listFrag, GcdFileListFrag.TAG);
		ft.commit();
		return parentLayout;
	}

}
