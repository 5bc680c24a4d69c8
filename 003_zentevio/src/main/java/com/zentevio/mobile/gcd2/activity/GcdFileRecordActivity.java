/*
 * Shows the comment record screen for one file, with an @-mention editor for new comments.
 * doOnCreate parses the options (fid, pid, appName), builds the views and looks the file up by
 * fid. When the lookup succeeds, it hosts a GcdFileRecordListFrag that is given the file's id,
 * name and hash. onResume runs after creation and fetches the users who can be mentioned into
 * atUserIds: cabinet users by pid when appName is "Cabinet", otherwise the users the file is
 * shared with by fid. The @ button opens a contact picker limited to those users, and the publish
 * button hands the editor's HTML and mentioned uids to the fragment.
 */
package com.zentevio.mobile.gcd2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.contact.activity.local.CardFilterUtil;
import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobile.gcd2.components.fileRecord.GcdFileRecordListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.model.FileCabinetModel;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.gcd2.model.rt.CabinetUserIdsRT;
import com.zentevio.mobile.gcd2.model.rt.FileRT;
import com.zentevio.mobile.gcd2.model.rt.ShareFileAllUsersRT;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.gcd2.util.ImageUtil;
import com.zentevio.mobile.gcd2.util.LocalOpenUtil;
import com.zentevio.mobile.library.component.gedittext.GEditText;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcSyncTaskPostExe;
import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class GcdFileRecordActivity extends BaseLocalActivity {
	/**
	 * Stays null until getFilesByFids succeeds, and until then the publish button does nothing.
	 */
	private GcdFileRecordListFrag listFrag = null;
	/**
	 * Filled asynchronously by the request that onResume starts on every resume, so it is
	 * refreshed each time. While it is null the @ button only logs an error.
	 */
	private List<Long> atUserIds = null;
	/**
	 * Parsed request options: fid drives the file lookup and the shared-user request, pid drives
	 * the cabinet-user request, and appName picks which of the two runs.
	 */
	private Options oreal = null;
	/**
	 * The first file returned by the fid lookup.
	 */
	private File file = null;
	
	// 以下定义的组件对象
	private RelativeLayout rlHeaderReturn;
	private TextView tvHeaderTitle;
	private ImageButton ibMessageAt;
	private GEditText getMessageEdit;
	private Button btMessagePublish;
	
	@Override
	@SuppressWarnings("unchecked")
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		// This alert is hidden here only when the file lookup in getFilesByFids fails or returns no file.
		gapiShowLoadingAlert(GcdFileRecordListFrag.TAG);
		JSONObject options = messageBody.optJSONObject("options");
		// Gson maps the options JSON onto the public fields of Options. A null result shows a
		// toast and closes the screen before any view is built.
		oreal = MobileJsonUtil.getGson().fromJson(options.toString(), Options.class);
		if(oreal == null) {
			try {
				Toast.makeText(BaseApplication.getApp(), R.string.gcd2_fileRecordLoadMessageFail, Toast.LENGTH_SHORT).show();
				gapiProcClose();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initComponents();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The "Cabinet" match is exact and case-sensitive. A null appName fetches no users, which
		// leaves the @ button inert.
		if(oreal.appName!=null){
			if(oreal.appName.equals("Cabinet")){
				getCabinetUserIds();
			}else{
				getShareFileAllUsers();
			}
		}
	}
	
	private void initComponents() {
		Log.d(getLogTag(), "initComponents");
		setContentView(R.layout.l_gcd2_file_record);
		
		// 以下为各个组件JAVA对象的初始化
		rlHeaderReturn = (RelativeLayout)findViewById(R.id.gcd2FileRecordHeaderRtn);
		tvHeaderTitle = (TextView)findViewById(R.id.gcd2FileRecordHeaderTitle);
		ibMessageAt = (ImageButton)findViewById(R.id.company_net_disk_message_at);
		getMessageEdit = (GEditText)findViewById(R.id.company_net_disk_message_edit);
		btMessagePublish = (Button)findViewById(R.id.company_net_disk_message_publish);
		
		// 以下为各个组件的初始化和一些逻辑控制代码实现。
		
		tvHeaderTitle.setText(R.string.gcd2_fileRecordTitle);
		
		// The editor starts unfocused with the soft keyboard hidden.
		getMessageEdit.clearFocus();
		hideInputMethod(getMessageEdit);
		
		/**
		 * 返回：关闭当前页面
		 */
		rlHeaderReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gapiProcClose();
			}
		});
		
		ibMessageAt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(gapiLockAndChkBtn(v)){
					if(atUserIds!=null){
						// The ids go to strings here and back to Long at the scope step, so scope
						// ends up holding the same numbers, e.g. 12 becomes "12" and then 12
						// again.
						List<String> cabinetUsers = new ArrayList<String>();
						for (Long user : atUserIds) {
							cabinetUsers.add(user.toString());
						}
						JSONObject messageBody = new JSONObject();
						
						// The picker returns parallel userIds and userNames arrays. Each pair
						// fills AT_TMPL with the name HTML-escaped, e.g. uid 42 and name A&B
						// become uname="A&amp;B" with the visible text @A&amp;B, and the result is
						// inserted as a mention.
						gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
							@Override
							public void exe (JSONObject o) {
								JSONArray ja = o.optJSONArray("userIds");
								JSONArray jn = o.optJSONArray("userNames");
								for(int i = 0; i < ja.length(); i++) {
									long uid = ja.optLong(i);
									String name = jn.optString(i);
									String sat = String.format(AT_TMPL, uid, TextUtils.htmlEncode(name));
									getMessageEdit.gapiInsertAt(sat);
								}
							}
						});
						
						// Asks the contact list to open in select mode, filtered to the scope ids,
						// with an empty select array.
						try {
							messageBody.put("title", getResources().getString(R.string.gcd2_fileRecordContactListTitle));
							messageBody.put("mode", "select");
							messageBody.put("type", CardFilterUtil.SCOPE_FILTER);
							JSONArray ja = new JSONArray();
							for (String uid : cabinetUsers) {
								ja.put(Long.valueOf(uid));
							}
							messageBody.put("scope", ja);
							JSONArray ja1 = new JSONArray();
							messageBody.put("select", ja1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						IGcontext.ProcParam p = new IGcontext.ProcParam(ContactListActivity.class.getName(),"", messageBody, null, null);
						gapiSendMsgToProcFall(p);
					}else{
						Log.e(getLogTag(), "cabinetUserIds is null!");
					}
				}
			}
		});
		
		btMessagePublish.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Needs the fragment to exist and the editor to be non-empty. The button stays
				// disabled during the request, and each callback re-enables it, but only ok clears
				// the editor, so a failed message stays for another try.
				if (listFrag != null && getMessageEdit.getText().toString().length() > 0) {
					btMessagePublish.setEnabled(false);
					String newMessage = getMessageEdit.gapiGetContentHtml();
					// Mentioned uids are comma-joined, e.g. [3, 7] becomes "3,7".
					listFrag.addCommentNewMessage(newMessage, StringUtil.join(getMessageEdit.gapiGetContentUids(), ","),
							new PostExeCallBack(){
								@Override
								public void statusCodeErr() {
									btMessagePublish.setEnabled(true);
								}
								@Override
								public void other() {
									btMessagePublish.setEnabled(true);
								}
								@Override
								public void ok() {
									getMessageEdit.gapiInitContent("");
									btMessagePublish.setEnabled(true);
								}
							});
					getMessageEdit.clearFocus();
					hideInputMethod(getMessageEdit);
				}
			}
		});	
		
		// The lookup starts only after every listener is attached; fid is sent as its decimal
		// string.
		getFilesByFids(oreal.fid.toString());	
		
	}
	
	//获取企业云盘用户ID
	private void getCabinetUserIds(){
		// Errors show a toast and leave atUserIds unchanged.
		FileCabinetModel.getInstance().getCabinetUserIdsAction(oreal.pid, new HcAsyncTaskPostExe<CabinetUserIdsRT>(){
			@Override
			protected void ok(CabinetUserIdsRT data) {
				atUserIds = data.userIds;
			}
			@Override
			protected void ohterErr(int httpCode, Exception e) {
				makeToast("getCabinetUserIds fail!");
			}
			@Override
			protected void statusCodeErr(ZentevioRestapiRes<CabinetUserIdsRT> ret) {
				makeToast("getCabinetUserIds fail!");
			}
		});
	}
	
	
	//获取文件共享用户IDs
	private void getShareFileAllUsers(){
		// Status errors here only log the message and status, with no toast.
		FileShareModel.getInstance().getShareFileAllUsers(oreal.fid, new HcSyncTaskPostExe<ShareFileAllUsersRT>(){
			@Override
			protected void ok(ShareFileAllUsersRT data) {
				atUserIds = data.users;
			}
			@Override
			protected void ohterErr(int httpCode, Exception e) {
				makeToast("getShareFileAllUsers fail!");
			}
			@Override
			protected void statusCodeErr(ZentevioRestapiRes<ShareFileAllUsersRT> ret) {
				Log.d(getLogTag(),"msg:" + ret.getMsg());
				Log.d(getLogTag(),"status:" + ret.getStatus().toString());
			}
		});
	}
	
	
	private void getFilesByFids(String fids){
		FileShareModel.getInstance().getFilesByFids(fids, new HcAsyncTaskPostExe<FileRT>(){
			@Override
			protected void ok(FileRT data) {
				// Only the first returned file is used. A null or empty result just hides the
				// loading alert, so no list is shown and publish stays inert.
				if(data != null && data.getFiles() != null && data.getFiles().size() > 0){
					file = data.getFiles().get(0);
					listFrag = new GcdFileRecordListFrag();
					Bundle bundle = new Bundle();
					bundle.putLong("fid", file.getId());
					bundle.putString("fileName", file.getName());
					bundle.putString("hash",file.getHash());
					listFrag.setArguments(bundle);
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					// Replaces anything already in the list container, under the fragment's TAG.
					ft.replace(R.id.gcd2FileRecordList, listFrag, GcdFileRecordListFrag.TAG);
					ft.commit();
				} else {
					gapiHideLoadingAlert(GcdFileRecordListFrag.TAG);
				}
			}
			@Override
			protected void ohterErr(int httpCode, Exception e) {
				super.ohterErr(httpCode, e);
				gapiHideLoadingAlert(GcdFileRecordListFrag.TAG);
			}
			@Override
			protected void statusCodeErr(ZentevioRestapiRes<FileRT> ret) {
				super.statusCodeErr(ret);
				gapiHideLoadingAlert(GcdFileRecordListFrag.TAG);
			}
		});
	}
	
	private void makeToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Result hooks for addCommentNewMessage. The publish button implements all three so that it
	 * always re-enables itself.
	 */
	public static interface PostExeCallBack {
		public void statusCodeErr();
		public void other();
		public void ok();
	}
	
	/**
	 * Filled by Gson from the options JSON, so every field may be null when its key is absent.
	 */
	public static class Options extends JSONObjectAble {
		public Long fid;
		public Long pid;
		public String appName;
	}
	
	/**
	 * %1$s takes the uid, and %2$s takes the name twice: once in the uname attribute and once in
	 * the visible @ text.
	 */
	public static final String AT_TMPL = "<a href=\"javascript:;\" contenteditable=\"false\" uid=\"%1$s\" uname=\"%2$s\" data_ue_src=\"javascript:;\">@%2$s</a>";
	/**
	 * @desc open a picture in the picture viewer, other files locally
	 * @param file
	 * @param action
	 * @param fileVersionAuth
	 */
	public void openFile(File file, String action, int fileVersionAuth) {
		// Images are chosen by the extension of the file name. They go to the picture viewer with
		// name, size and a URL made of the download prefix plus the file id.
		if (ImageUtil.isImage(FileUtil.getExt(file.getName()))) {
			JSONObject messageBody = new JSONObject();
			try {
				JSONObject tempJO = new JSONObject();
				tempJO.put("name", file.getName());
				tempJO.put("size", file.getSize());
				tempJO.put("url", GcdConstants.URL.URL_GCD_DOWNLOAD_FILE + file.getId());
				messageBody.put("file", tempJO);
			} catch (JSONException e) {
				Log.e(getLogTag(), "jsonObject put error");
			}
			IGcontext.ProcParam p = new IGcontext.ProcParam(PicDownloadLocalActivity.class.getName(), null, messageBody, null, null);
            gapiSendMsgToProc(p);
		} else {
			try {
				String sourceType = ("gcd");
				// Open-and-upload is used only when action is the open label and fileVersionAuth
				// is EDITABLE. Every other case gets a plain local open.
				if(action.equals(getResources().getString(R.string.gcd2_fileRecordOpen)) &&  fileVersionAuth == GcdConstants.FileVersionAuth.EDITABLE){
					// Passes the file's pid and appName along, so the edited copy can be uploaded
					// back.
					LocalOpenUtil.doLocalOpenAndUpload(this, sourceType, String.valueOf(file.getId()), 
							LocalOpenUtil.genUrlForGcdFile(file.getId(), true),
							file.getPid(), file.getAppName(), true);
				}else{
					LocalOpenUtil.doLocalOpen(this, sourceType, String.valueOf(file.getId()),
							LocalOpenUtil.genUrlForGcdFile(file.getId(), true));
				}
			} catch (JSONException e) {
				// A JSONException from either open call shows the download-failure toast.
				Toast.makeText(this, getString(R.string.gcd2_download_fail), Toast.LENGTH_SHORT).show();
			}
		}
	} 
	

}
