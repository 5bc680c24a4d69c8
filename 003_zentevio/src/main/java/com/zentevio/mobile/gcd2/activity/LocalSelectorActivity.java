/*
 * Lets the user pick local files and returns them, together with a destination folder, to whoever
 * opened this screen. The launch message supplies the selection type, folder, add-on flag, filter
 * type and kind. initComponents passes these as arguments to header, footer and list fragments,
 * each placed under a tag. The fragments call back through the three listener interfaces.
 * Selection changes update the header and footer counts, and entering a directory shows the
 * header's return button. The SD card options swap in a new list fragment, and confirming packs
 * the selected files into JSON for the initial message's "select" callback before closing.
 */
package com.zentevio.mobile.gcd2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.gcd2.components.localSelector.LocalSelectorFooterFrag;
import com.zentevio.mobile.gcd2.components.localSelector.LocalSelectorHeaderFrag;
import com.zentevio.mobile.gcd2.components.localSelector.LocalSelectorListFrag;
import com.zentevio.mobile.gcd2.domain.LocalFile;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地文件上传选择
 * 可以选择上传到那个文件夹中
 *
 */
public class LocalSelectorActivity extends BaseLocalActivity
			implements 
			LocalSelectorHeaderFrag.onLocalSelectorHeaderOptSelectedListener,
			LocalSelectorListFrag.onLocalSelectorFileSelectedListener,
			LocalSelectorFooterFrag.onLocalSelectorFooterOptSelectedListener
			{
	
	/**
	 * 是否选择文件作为插件
	 * */
	public static final String ARG_CHOOSE_FILE_AS_ADD_ON = "chooseAsAddOn";
	
	/**
	 * Its value is a JSON object for the destination folder; the footer receives it as a string
	 * under "folderStr".
	 */
	public static final String ARG_FOLDER_IN_JSONOBJECT = "folderJO";
	
	public static final String ARG_SEL_TYPE = "selType";
	
	/**
	 * 过滤的文件类型，符合条件的文件展示出来
	 * */
	public static final String ARG_FILTER_TYPE = "filterType";
	
	/**
	 * 功能表示
	 * */
	public static final String ARG_KIND = "kind";
	

	/**
	 * Accepted selType values. ALL is used whenever the message gives none.
	 */
	public static final class SelType {
		public static final String ALL = "all";
		
		public static final String DOC = "doc";
	}

	private String selType = SelType.ALL;
	
	/**
	 * 是否选择文件作为插件
	 * 默认不作为插件
	 * */
	private boolean chooseAsAddOn = false;
	/**
	 * 上传到的文件夹
	 * */
	private JSONObject folderJO = null;
	
	/**
	 * 文件过滤类型
	 * */
	private String filterType = "";
	
	/**
	 * Passed unchanged to the footer fragment.
	 */
	private String kind = "";
	
	/**
	 * Tracks whether the header shows its return button. enterDir sets it true, and a back press
	 * with one back-stack entry sets it false.
	 */
	private boolean isShowBack = false;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		if (messageBody != null) {
			// A missing or empty selType keeps ALL.
			if (!TextUtils.isEmpty(messageBody.optString(ARG_SEL_TYPE))) {
				selType = messageBody.optString(ARG_SEL_TYPE);
			}
			if (messageBody.optJSONObject(ARG_FOLDER_IN_JSONOBJECT) != null) {
				folderJO = messageBody.optJSONObject(ARG_FOLDER_IN_JSONOBJECT);
			}
			// Missing keys yield false for the add-on flag and empty strings for filterType and
			// kind.
			chooseAsAddOn = messageBody.optBoolean(ARG_CHOOSE_FILE_AS_ADD_ON);
			filterType = messageBody.optString(ARG_FILTER_TYPE);
			kind = messageBody.optString(ARG_KIND);
		}
		initComponents();
	}

	@Override
	public void onBackPressed() {
		//回退栈只剩一层时不再显示返回按钮
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			isShowBack = false;
		}
		getCurrentHeaderFrag().refreshRtn(isShowBack);
		getCurrentHeaderFrag().doBack();
	}

	@Override
	public void doShowSdCardDir() {
		// Replaces only the list. Reusing the same tag keeps getCurrentListFrag pointing at the
		// new fragment. selType is forced to ALL whatever the launch asked for. This method
		// differs from doShowSdCardExtDir only in sdCardType 1 versus 2.
		Fragment fragment = new LocalSelectorListFrag();
		
		Bundle arguments = new Bundle();
		arguments.putString("selType", SelType.ALL);
		arguments.putByte("sdCardType", (byte) 1);
		arguments.putString(LocalSelectorActivity.ARG_FILTER_TYPE, filterType);
		fragment.setArguments(arguments);
		//set fragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.gcd2FileListFrag, fragment, LocalSelectorListFrag.TAG);
		ft.commit();
	}
	
	@Override
	public void doShowSdCardExtDir() {
		Fragment fragment = new LocalSelectorListFrag();
		
		Bundle arguments = new Bundle();
		arguments.putString("selType", SelType.ALL);
		arguments.putByte("sdCardType", (byte) 2);
		arguments.putString(LocalSelectorActivity.ARG_FILTER_TYPE, filterType);
		fragment.setArguments(arguments);
		//set fragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.gcd2FileListFrag, fragment, LocalSelectorListFrag.TAG);
		ft.commit();
	}
	
	@Override
	public void doSelectAll() {
		// The adapter refresh is needed so the rows redraw with the new selection.
		getCurrentListFrag().setAllSelected();
		getCurrentListFrag().refreshListAdater();
	}
	
	@Override
	public void doCancelAll() {
		getCurrentListFrag().clearSelected();
		getCurrentListFrag().refreshListAdater();
	}
	
	@Override
	public void doSelectedRefresh(int selectedSize, int totalSize) {
		//refresh header
		getCurrentHeaderFrag().refresh(selectedSize, totalSize);
		getCurrentFooterFrag().refresh(selectedSize);
	}
	
	@Override
	public void enterDir() {
		isShowBack = true;
		getCurrentHeaderFrag().refreshRtn(isShowBack);
	}

	@Override
	public void doUploadConfirm() {
		//为空
		if (getCurrentListFrag().getSelectedNum() <= 0) {
			Toast.makeText(this, getString(R.string.gcd2_localSelector_choose_file), Toast.LENGTH_SHORT).show();
		}
		else {
			List<LocalFile> selectedFileList = getCurrentListFrag().getSelectedFiles();
			// If the count is positive but the list returned is empty, nothing is sent and the
			// screen stays open.
			if (selectedFileList.size() > 0) {
				//传递到的Folder 和 选择的文件列表
				//传递方式是JSONObject、其里面一个JSONArray
				JSONObject messageBody = new JSONObject();
				try {
					//folder
					if (null != getCurrentFooterFrag().getFolder()) {
						// The folder comes from the footer at confirm time and is omitted when the
						// footer has none.
						messageBody.put("folder", getCurrentFooterFrag().getFolder().toJSONObject());
					}
					//file
					JSONArray array = new JSONArray();
					for (LocalFile f : selectedFileList) {
						array.put(f.toJSONObject());
					}
					// The same array is stored under both "files" and "selectedFiles".
					messageBody.put("files", array);
					messageBody.put("selectedFiles", array);
				}
				catch (JSONException e) {
					// A JSON error is only logged, and the callback still runs with whatever was
					// filled in.
					Log.e(getLogTag(), "doUploadConfirm() | Exception: " + e.getMessage());
				}
				//execute callback function, return data
				gapiExeJsonFunc(gapiGetInitMessageBody(), "select", messageBody);
				//return -- close this activity
				gapiProcClose();
			}
		}
	}
	
	@Override
	public void doChooseConfirm() {
		//选择的文件按上传的方式回传
		doUploadConfirm();
	}
	
	@Override
	public int getNumOfFile() {
		return getCurrentListFrag().getNumOfFile();
	}

	@Override
	public int getSelectedNum() {
		return getCurrentListFrag().getSelectedNum();
	}
	
	/**
	 * All three fragments go in one transaction. folderJO travels as a string because a Bundle
	 * cannot hold a JSONObject.
	 */
	private void initComponents() {
		setContentView(R.layout.l_gcd2_local_selector);
		getWindow().setBackgroundDrawable(null);
		
		//header
		Bundle headerFragArgs = new Bundle();
		headerFragArgs.putString("selType", selType);
		Fragment selectorHeaderFrag = new LocalSelectorHeaderFrag();
		selectorHeaderFrag.setArguments(headerFragArgs);
		//list
		Bundle listFragArgs = new Bundle();
		listFragArgs.putString("selType", selType);
		listFragArgs.putString(LocalSelectorActivity.ARG_FILTER_TYPE, filterType);
		Fragment localSelectorListFrag = new LocalSelectorListFrag();
		localSelectorListFrag.setArguments(listFragArgs);
		//footer
		Bundle footerFragArgs = new Bundle();
		if (folderJO != null) {
			footerFragArgs.putString("folderStr", folderJO.toString());
		}
		footerFragArgs.putString(LocalSelectorActivity.ARG_KIND, kind);
		footerFragArgs.putBoolean(LocalSelectorActivity.ARG_CHOOSE_FILE_AS_ADD_ON, chooseAsAddOn);
		Fragment selectorFooterFrag = new LocalSelectorFooterFrag();
		selectorFooterFrag.setArguments(footerFragArgs);
		
		//set fragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.gcd2LocalSelectorHeader, selectorHeaderFrag, LocalSelectorHeaderFrag.TAG);
		ft.replace(R.id.gcd2LocalSelectorFooter, selectorFooterFrag, LocalSelectorFooterFrag.TAG);
		ft.replace(R.id.gcd2FileListFrag, localSelectorListFrag, LocalSelectorListFrag.TAG);
		ft.commit();
	}
	
	/**
	 * Every callback above depends on this lookup, so the fragments must be committed before the
	 * listeners fire.
	 */
	private LocalSelectorListFrag getCurrentListFrag() {
		return (LocalSelectorListFrag)getSupportFragmentManager()
				.findFragmentByTag(LocalSelectorListFrag.TAG);
	}
	
	private LocalSelectorHeaderFrag getCurrentHeaderFrag() {
		return (LocalSelectorHeaderFrag)getSupportFragmentManager()
				.findFragmentByTag(LocalSelectorHeaderFrag.TAG);
	}
	
	private LocalSelectorFooterFrag getCurrentFooterFrag() {
		return (LocalSelectorFooterFrag)getSupportFragmentManager()
				.findFragmentByTag(LocalSelectorFooterFrag.TAG);
	}
	
}
