/*
 * Builds the personal-file screen: it inflates the layout, hooks the header and search-bar widgets
 * up to this fragment as their click listener, and hosts a GcdFileListFrag child that is given the
 * kind in its arguments. Entering edit mode swaps the header buttons and hides the activity's main
 * footer. It also adds a GcdFileEditOptFrag child in the footer slot. That child calls back
 * through the listener methods here, and each one forwards to the current list fragment. onCreate
 * must run before onCreateView, because initComponents reads the kind and title set there.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.BaseGcdMainFragment;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

import java.util.List;
import java.util.Set;

public class GcdFileMainFrag extends BaseGcdMainFragment implements GcdFileEditOptFrag.onEditOptSelectedListener{

	public static final String TAG = GcdFileMainFrag.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, before any view exists, because initComponents passes kind to the list
		// fragment and shows title in the header.
		this.kind = GcdConstants.FileKind.PERSONAL;
		this.title = getString(R.string.gcd2TitleFile);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Kept in a field because initComponents inflates through the field, not a parameter.
		this.inflater = inflater;

		return initComponents();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * GcdFileEditOptFrag.onEditOptSelectedListener
	 */
	@Override
	public void downloadFile() {
		// Like the other listener callbacks below, this only forwards to the list fragment from
		// getCurrentFileListFrag, so the edit options act on that list's current selection.
		getCurrentFileListFrag().doDownloadFiles();
	}

	/**
	 * GcdFileEditOptFrag.onEditOptSelectedListener
	 */
	@Override
	public void moveFile() {
		getCurrentFileListFrag().doMoveFile();
	}

	/**
	 * GcdFileEditOptFrag.onEditOptSelectedListener
	 */
	@Override
	public void shareFile() {
		getCurrentFileListFrag().doShareFile();
	}

	/**
	 * GcdFileEditOptFrag.onEditOptSelectedListener
	 */
	@Override
	public void recycleFile() {
		getCurrentFileListFrag().doRecycleFile();
	}

	/**
	 * GcdFileEditOptFrag.onEditOptSelectedListener
	 */
	@Override
	public List<Long> getSelectedFileIdList() {
		return getCurrentFileListFrag().getSelectedFileIdList();
	}

	/**
	 * GcdFileEditOptFrag.onEditOptSelectedListener
	 */
	@Override
	public Set<File> getSelectedFiles() {
		return getCurrentFileListFrag().getSelectedFiles();
	}

	@Override
	protected void enterEditMode(){
		transferButton.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		
		this.isEditMode = true;
		toggleReturnBtn();
		getCurrentFileListFrag().enterEditMode();
		((OsMainActivity) getLocalActivity()).hideMainFooter();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// The tag is what exitEditMode uses to find this fragment again and remove it from the
		// footer slot.
		ft.add(R.id.gcd2Footer, new GcdFileEditOptFrag(), GcdFileEditOptFrag.TAG);
		ft.commit();
	}

	@Override
	protected void exitEditMode(){
		cancelButton.setVisibility(View.GONE);
		transferButton.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.VISIBLE);
		
		this.isEditMode = false;
		toggleReturnBtn();
		getCurrentFileListFrag().exitEditMode();
		FragmentTransaction removeFt = getChildFragmentManager().beginTransaction();
		removeFt.remove(getChildFragmentManager().findFragmentByTag(GcdFileEditOptFrag.TAG));
		// Unlike commit, commitAllowingStateLoss does not throw IllegalStateException after the
		// activity has saved its state. The removal may then be missing after a restore.
		removeFt.commitAllowingStateLoss();
		((OsMainActivity) getLocalActivity()).showMainFooter();
	}

	private View initComponents(){

		// With a null root the layout's own root params are ignored. The framework attaches the
		// returned view itself.
		FrameLayout parentLayout = (FrameLayout) inflater.inflate(R.layout.l_gcd2_file, null);

		// 初始化组件布局的部件。
		// header 继承于 BaseGcdMainFragment。
		retView					= parentLayout.findViewById(R.id.gcd2ComponentHeaderRtn);
		headTitle				= (TextView) parentLayout.findViewById(R.id.gcd2ComponentHeaderTitle);
		titleArrow				= (ImageView) parentLayout.findViewById(R.id.gcd2ComponentHeaderArrow);
		cancelButton				= (Button) parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnCancel);
		transferButton			= parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnTransfer);
		editButton				= parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnEdit);

		searchBar				= parentLayout.findViewById(R.id.gcd2ComponentSearchBar);
		searchBarUpload			= (ImageButton) parentLayout.findViewById(R.id.gcd2ComponentSearchBarUpload);
		searchBarCreateFolder	= (ImageButton) parentLayout.findViewById(R.id.gcd2ComponentSearchBarFolder);
		searchEdit			 	= parentLayout.findViewById(R.id.gcd2SearchEdit);

		// 处理componets
		// componets中的点击事件由 BaseGcdMainFragment 处理。

		// 加载头部
		if(retView != null){
			retView.setVisibility(View.GONE);
			retView.setOnClickListener(this);
		}
		if (headTitle != null) {
			headTitle.setText(title);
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
			transferButton.setOnClickListener(this);
		}
		if (editButton != null) {
			
			editButton.setOnClickListener(this);
		}

		// 加载搜索框
		if(searchBarUpload != null){
			searchBarUpload.setOnClickListener(this);
		}
		if(searchBarCreateFolder != null){
			searchBarCreateFolder.setOnClickListener(this);
		}
		if(searchEdit != null){
			searchEdit.setOnClickListener(this);
			((EditText) searchEdit).setInputType(InputType.TYPE_NULL);
		}

		// 加载页面内容
		Fragment fileListFrag = new GcdFileListFrag();
		Bundle bundle = new Bundle();

		// Sent under the key "kind", with the value chosen in onCreate (PERSONAL here).
		bundle.putInt("kind", this.kind);
		fileListFrag.setArguments(bundle);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Replace removes any fragment already in the container, so a recreated view does not
		// stack a second list fragment.
		ft.replace(R.id.gcd2FileListFrag, fileListFrag, GcdFileListFrag.TAG);
		ft.commit();

		return parentLayout;
	}
}
