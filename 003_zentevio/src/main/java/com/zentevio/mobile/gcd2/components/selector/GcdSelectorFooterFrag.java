/*
 * Provides the footer for the attachment, archive-folder and upload-folder pickers. Arguments set
 * the picker type, the move-button prefix, the mode and the current folder as JSON. onCreateView
 * inflates the layout and reads the arguments, attaches the click handlers, then calls refresh.
 * refresh shows choose and cancel for the FILE type, or only the move button for the FOLDER type.
 * The host activity must implement OnSelectorFooterOptSelectedListener, or onAttach throws. Later,
 * doFileListRefresh and doSelectedRefresh update button text and moveBtnEnable as the user browses
 * or selects items.
 */
package com.zentevio.mobile.gcd2.components.selector;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.google.gson.reflect.TypeToken;

/**
 * 选择附件页、选择归档文件夹页、选择上传文件夹页的界面footer.
 */
public class GcdSelectorFooterFrag extends BaseFragment {
	
	public static final String TAG = GcdSelectorFooterFrag.class.getSimpleName();
	public static final String ARG_SELECTOR_TYPE = "selectorType";
	public static final String ARG_MOVE_BUTTON_PREFIX = "buttonPrefixText";
	public static final String ARG_MODE = "mode";
	public static final String ARG_FOLDER_IN_JSONOBJECT = "folderStr";
	
	private Bundle param = null;
	/**
	 * Kept unless the arguments carry a non-empty selectorType. Any value other than FILE or
	 * FOLDER leaves the buttons as the layout declares them.
	 */
	private String selectorType = GcdFileListFrag.SelectorType.FILE.getType(); //默认selectorType为文件列表.
	/**文件夹列表选择模式下: "移动到(xx文件夹)"按钮的文字前缀部分.*/
	private String buttonPrefixText = null;
	/** "move"-移动文件模式.<p>
	 * "select"-多选模式*/
	private String mode = "move";
	/**传过来的当前文件夹(JSON)，其名字显示在移动到按钮上*/
	private String folderStr = null;
	
	/**
	 * Every button click goes to this listener, which is assigned unconditionally in onAttach.
	 */
	protected OnSelectorFooterOptSelectedListener parentActivity = null;
	
	private LinearLayout layout = null;
	private Button chooseBtn = null;
	private Button moveBtn = null;
	private Button cancelBtn = null;

	/** 判定"移动到"(select)按钮是否可点击*/
	private boolean moveBtnEnable = true;

	/**
	 * 响应主类的点击事件接口
	 */
	public interface OnSelectorFooterOptSelectedListener {
		abstract void doCancel();  //取消操作.
		abstract void doChooseConfirm(); //选择确认操作.
		abstract void doMoveConfirm(); //移动操作.
		abstract void doSelectConfirm(); //点击"选择"按钮(选择一个文件夹作为最终移动的文件夹).
	}
	
	/**
	 * Unlike the recycle footer, there is no parent-fragment fallback here. An activity that does
	 * not implement the interface makes attach fail with ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			parentActivity = (OnSelectorFooterOptSelectedListener) activity;
		} catch (ClassCastException cce) {
			Log.e (getLogTag(), activity.toString () + " must implement onSelectorFooterOptSelectedListener");
			throw new ClassCastException(activity.toString() + " must implement onSelectorFooterOptSelectedListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = initComponents (inflater);
		configEvent ();
		
		// Runs after initComponents, so the type, prefix and folder read from the arguments decide
		// which buttons are shown.
		refresh ();
		
		return v;
	}

	/**多选模式会刷新此.*/
	public void doFileListRefresh (String folderName) {
		// A null folderName means there is no valid target. moveBtnEnable is cleared, so a click
		// in select mode shows the "not valid" toast instead of confirming. A non-null name turns
		// it back on.
		if (folderName != null) {
			moveBtnEnable = true;

			// The text is only changed while the button is on screen, so in FILE mode, where the
			// button is hidden, only the flag changes.
			if (moveBtn != null && moveBtn.isShown()) {
				moveBtn.setText(buttonPrefixText + folderName);
			}
		} else {
			moveBtnEnable = false;

			if (moveBtn != null && moveBtn.isShown()) {
				moveBtn.setText(buttonPrefixText);
			}
		}
	}
	
	/**
	 * 选择附件多选模式选中附件刷新.
	 * @param selectedCount 已选择附件数量
	 */
	public void doSelectedRefresh (int selectedCount) {
		if (chooseBtn != null && chooseBtn.isShown()) {
			// A count of 0 or less shows the plain confirm label. For example, 3 is formatted into
			// the selected-attachment string.
			if (selectedCount <= 0) {
				chooseBtn.setText(getString(R.string.gcd2_selector_confirm));
			} else {
				chooseBtn.setText(String.format(getString(R.string.gcd2_selector_confirm_selected_attachment), selectedCount));
			}
		}
	}
	
	/**
	 * 初始化控件.
	 */
	private View initComponents (LayoutInflater inflater) {
		layout = (LinearLayout)inflater.inflate(R.layout.l_gcd2_selector_footer, null);
		
		chooseBtn = (Button) layout.findViewById(R.id.gcd2SelectorFooterBtnChoose);
		moveBtn = (Button) layout.findViewById(R.id.gcd2SelectorFooterBtnMove);
		cancelBtn = (Button) layout.findViewById(R.id.gcd2SelectorFooterBtnCancel);
		
		// Without arguments, the defaults stay: the FILE type, "move" mode and no folder.
		// buttonPrefixText stays null.
		if (this.getArguments() != null) {
			param = this.getArguments();
			if (!TextUtils.isEmpty(param.getString(ARG_SELECTOR_TYPE))) {
				selectorType = param.getString(ARG_SELECTOR_TYPE);
			}
			if (!TextUtils.isEmpty(param.getString(ARG_MOVE_BUTTON_PREFIX))) {
				buttonPrefixText = param.getString(ARG_MOVE_BUTTON_PREFIX);
			} else {
				// An empty or missing prefix falls back to the string resource
				// gcd2_selector_choose.
				buttonPrefixText = getString(R.string.gcd2_selector_choose);
			}
			if (!TextUtils.isEmpty(param.getString(ARG_MODE))) {
				mode = param.getString(ARG_MODE);
			}
			// This is read without an emptiness check. refresh treats only null as "no folder".
			folderStr = param.getString(ARG_FOLDER_IN_JSONOBJECT);
		}
		
		return layout;
	}
	
	/**
	 * 配置事件.
	 */
	private void configEvent () {
		moveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "move" confirms at once. "select" confirms only while moveBtnEnable is true.
				// With any other mode, the click does nothing.
				if ("move".equals(GcdSelectorFooterFrag.this.mode)) {
					parentActivity.doMoveConfirm();
				} else if ("select".equals(GcdSelectorFooterFrag.this.mode)) {
					if (moveBtnEnable) {
						parentActivity.doSelectConfirm();
					} else {
						Toast.makeText(getActivity(), R.string.gcd2_currentFolderNotValid, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		chooseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentActivity.doChooseConfirm();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentActivity.doCancel();
			}
		});
	}
	
	/**
	 * 按照当前selectorType(文件或文件夹)刷新按钮.
	 */
	private void refresh () {
		// In the FILE type, choose and cancel are visible and the move button is hidden, and the
		// choose label starts with no selection count.
		if (GcdFileListFrag.SelectorType.FILE.getType().equals(selectorType)) {
			chooseBtn.setVisibility(View.VISIBLE);
			chooseBtn.setText(getString(R.string.gcd2_selector_confirm));
			cancelBtn.setVisibility(View.VISIBLE);
			
			moveBtn.setVisibility(View.GONE);
		} else if (GcdFileListFrag.SelectorType.FOLDER.getType().equals(selectorType)) {
			// In the FOLDER type, only the move button stays, and its text is the prefix plus the
			// folder's name.
			chooseBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			moveBtn.setVisibility(View.VISIBLE);
			
			if (folderStr != null) {
				// Gson turns the JSON back into a File, and only its name is used, appended
				// directly after the prefix.
				File folder = MobileJsonUtil.getGson().fromJson(folderStr, new TypeToken<File>(){}.getType());
				moveBtn.setText(buttonPrefixText + folder.getName());
			} else {
				moveBtn.setText(buttonPrefixText);
			}
		}
	}
	
}
