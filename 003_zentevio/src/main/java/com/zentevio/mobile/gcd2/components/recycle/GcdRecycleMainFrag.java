/*
 * Builds the recycle-bin screen: a header, a GcdFileListFrag child created with the RECYCLE kind,
 * and an edit mode. Entering edit mode swaps the edit and cancel buttons and switches the list
 * into edit mode. It also hides the activity's main footer and adds a GcdRecycleEditOptFrag into
 * gcd2Footer. Exiting edit mode reverses each of these steps. As that footer's listener, this
 * fragment passes every restore or delete request on to the current file list fragment. The header
 * views and the isEditMode flag are fields shared with BaseGcdMainFragment.
 */
package com.zentevio.mobile.gcd2.components.recycle;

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
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

/**
 * 回收站首页. 布局文件l_gcd2_recycle.xml<br>
 */
public class GcdRecycleMainFrag  extends BaseGcdMainFragment implements GcdRecycleEditOptFrag.onEditOptSelectedListener {

	
	public static final String TAG = GcdRecycleMainFrag.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 回收站的kind
		kind = GcdConstants.FileKind.RECYCLE;
		// kind must be set before onCreateView, because initComponents writes it into the list
		// fragment's arguments under "kind".
		title = getString(R.string.gcd2TitleRecycle);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// initComponents has no parameter and reads this field to inflate the layout.
		this.inflater = inflater;
		
		return initComponents ();
	}
	
	/**
	 * 处理来自选项area的点击事件
	 */
	@Override
	public void restoreFiles () {
		// Each of the four callbacks hands the action to the list currently returned by
		// getCurrentFileListFrag, which holds the selection.
		getCurrentFileListFrag().doRestoreFiles();
	}
	@Override
	public void deleteFiles () {
		getCurrentFileListFrag().doDeleteFiles();
	}
	@Override
	public void restoreAllFiles () {
		getCurrentFileListFrag().doRestoreAllFiles();
	}
	@Override
	public void deleteAllFiles () {
		getCurrentFileListFrag().doDeleteAllFiles();
	}
	
	/**
	 * Returns true after leaving edit mode, meaning the press was used up. Outside edit mode it
	 * returns false and does nothing else.
	 */
	@Override
	public boolean onBackPressed() {
		boolean ifPropagation = true;
		if (true == isEditMode) {
			exitEditMode();
		} else {
			ifPropagation = false;
		}
		return ifPropagation;
	}
	
	/**
	 * 进入编辑态.
	 */
	@Override
	protected void enterEditMode () {
		// The header changes, the flag and the list's edit mode move together here and in
		// exitEditMode, so both methods must stay in step.
		editButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		isEditMode = true;
		
		// The cast assumes the hosting activity is an OsMainActivity. The main footer is hidden so
		// that the option fragment added below can take its place.
		getCurrentFileListFrag().enterEditMode();
		//隐藏主界面页非Header和Content部分.
		((OsMainActivity)getLocalActivity()).hideMainFooter();

		//添加选项区域.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// The fragment is added under its TAG so that exitEditMode can find and remove this same
		// instance.
		ft.add(R.id.gcd2Footer, new GcdRecycleEditOptFrag(), GcdRecycleEditOptFrag.TAG);
		ft.commit();
	}
	
	/**
	 * 退出编辑态.
	 */
	@Override
	protected void exitEditMode () {
		cancelButton.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		isEditMode = false;

		// The list leaves edit mode before the option footer is removed. This mirrors the order
		// used in enterEditMode.
		getCurrentFileListFrag().exitEditMode();
		
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// findFragmentByTag locates the footer added in enterEditMode. Committing with state loss
		// allowed lets the removal go through even after state has been saved.
		ft.remove(getChildFragmentManager().findFragmentByTag(GcdRecycleEditOptFrag.TAG));
		ft.commitAllowingStateLoss();
		//显示主界面页非Header和Content部分.
		((OsMainActivity)getLocalActivity()).showMainFooter();
	}
	
	/**
	 * 初始化控件.
	 * @return View
	 */
	private View initComponents () {
		// Each header view is null-checked below, because the layout may not contain all of them.
		FrameLayout parentLayout = (FrameLayout) inflater.inflate(R.layout.l_gcd2_recycle, null);
		retView = parentLayout.findViewById(R.id.gcd2ComponentHeaderRtn);
		headTitle = (TextView) parentLayout.findViewById(R.id.gcd2ComponentHeaderTitle);
		titleArrow = (ImageView) parentLayout.findViewById(R.id.gcd2ComponentHeaderArrow);
		cancelButton = (Button) parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnCancel);
		transferButton = parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnTransfer);
		editButton = parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnEdit);

		if (retView != null) {
			retView.setVisibility(View.GONE);//其div暂无用
		}

		if (headTitle != null) {
			headTitle.setText(title);
			// The title, its arrow, and the cancel and edit buttons all use this fragment as their
			// click listener, so their clicks are handled by the shared onClick.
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
			transferButton.setVisibility(View.GONE);//其div暂无用
		}

		if (editButton != null) {
			editButton.setOnClickListener(this);
		}
		
		//添加GcdFileListFrag.
		Fragment fileFrag = new GcdFileListFrag();
		// The list fragment reads its kind from the arguments, here RECYCLE, to decide what to
		// load and show.
		Bundle bundle = new Bundle();
		bundle.putInt("kind", kind);
		fileFrag.setArguments(bundle);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// replace, rather than add, leaves only one list fragment under gcd2FileListFrag when the
		// view is rebuilt.
		ft.replace(R.id.gcd2FileListFrag, fileFrag, GcdFileListFrag.TAG);
		ft.commit();
		
		return parentLayout;
	}

}
