/*
 * Shows a file's history as a paged, scrolling list that mixes comment messages and file versions,
 * fetched through FileCabinetModel and drawn by an inner adapter over the shared messageList.
 * loadData appends one page at a time, using the list's current size as the offset. onScroll asks
 * for the next page until a short page sets no_more_data. An upload-success event for the same
 * file clears the list and reloads it from the start. Version rows offer an open or preview
 * action, which fetches either a copy of that version or the current file and hands it to the
 * parent activity.
 */
package com.zentevio.mobile.gcd2.components.fileRecord;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.contact.activity.local.CardInfoActivity;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.gcd2.activity.GcdFileRecordActivity;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.model.FileCabinetModel;
import com.zentevio.mobile.gcd2.model.FileModel;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.gcd2.model.rt.FileMessageRT;
import com.zentevio.mobile.gcd2.model.rt.FileRT;
import com.zentevio.mobile.gcd2.model.rt.FileVersionAndMessageRT;
import com.zentevio.mobile.gcd2.util.DateUtil;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GcdFileRecordListFrag extends BaseFragment implements AbsListView.OnScrollListener{

	public static final String TAG = GcdFileRecordListFrag.class.getSimpleName();
	
	/**
	 * A page shorter than this size ends paging.
	 */
	private static final Long PAGE_SIZE = 30l;
	/**
	 * Joined with a version id to name the temporary copy target used for previews.
	 */
	private static final String PATH = "/fileversion/temp/";

	/**
	 * Once set, onScroll stops requesting pages; it is reset only by the upload event.
	 */
	private boolean no_more_data = false;
	private boolean canbeOpen = false;
	/**
	 * Lets only the first version row whose hash matches the current hash get the current-version
	 * label.
	 */
	private boolean isFirst = true;

	private Long fid = null;
	private String hash = null; 
	private String appName = "gcd"; 
	private String fileName = null;
	private GcdFileRecordActivity parentActivity;
	private LayoutInflater inflater;
	private ListView listView;
	private ListAdapter mAdapter;
	/**
	 * Replaced by each loaded page rather than accumulated.
	 */
	private List<JsonObject> fileRecords = new ArrayList<JsonObject>();
	/**
	 * The same list instance is handed to ListAdapter, so changes here need only
	 * notifyDataSetChanged.
	 */
	private List<MessageRecordHolder> messageList = new ArrayList<MessageRecordHolder>();
	private ArrayList<String> messageIds = new ArrayList<String>();
	/**
	 * Replaced on every loadData call, so ok ignores responses from earlier calls.
	 */
	private Object requestToken;
	private int fileVersionAuth;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a GcdFileRecordActivity, or this cast throws
		// ClassCastException.
		parentActivity = (GcdFileRecordActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		// Bundle.getLong yields 0 when the key is absent.
		fid = bundle.getLong("fid");
		fileName = bundle.getString("fileName");
		// Computed once from the file name; it fixes the action labels, the link colour and
		// whether clicks do anything.
		canbeOpen = FileUtil.isCanbeOpen(parentActivity, fileName);
		hash = bundle.getString("hash");
		if(fid!=null)
			loadData(fid);
		
		// Fires on every upload success, but only an upload of this same file id restarts the
		// list.
		getLocalActivity().gapiAddGlobalEvtListener("gcd_transfer_uploadSuccess", new IGcontext.GlobalEvtListener(){
			@Override
			public void exe(String eventName, JSONObject messageBody) {
					if(messageBody != null && messageBody.optJSONObject("file") != null){
						JSONObject fileJo = messageBody.optJSONObject("file");
						File file = MobileJsonUtil.getGson().fromJson(fileJo.toString(), new TypeToken<File>(){}.getType());
						if(file.getId().equals(fid)){
							// The new hash moves the current-version label to the uploaded
							// version.
							hash = file.getHash();
							getLocalActivity().gapiShowLoadingAlert(TAG);
							// Clearing first makes the next offset 0, and resetting isFirst lets
							// the label be applied again.
							messageList.clear();
							isFirst = true;
							no_more_data = false;
							mAdapter.notifyDataSetChanged();
							loadData(fid);
						}
					}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		this.inflater = inflater;
		
		return initComponent();
	}

	private View initComponent() {
		View v = inflater.inflate(R.layout.l_gcd2_file_record_list_frag, null, false);
		
		listView = (ListView) v.findViewById(R.id.gcd2FileRecordListFragListView);
		mAdapter = new ListAdapter(messageList);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(this);
		
		return v;
	}
	
	/**
	 * The offset is messageList.size(), so with 30 rows already shown the request starts at 30.
	 */
	private void loadData(Long fid) {{
		requestToken = new Object();
		FileCabinetModel.getInstance().getFileVersionAndMessage(fid, (long) messageList.size(),PAGE_SIZE,
				new HcAsyncTaskPostExe<FileVersionAndMessageRT>(requestToken){
					@Override
					protected void ok(FileVersionAndMessageRT data, Object token) {
						// Only the newest request's reply is used; replies to superseded calls are
						// dropped.
						if(requestToken == token){
							fileVersionAuth = data.getFileVersionAuth();
							fileRecords = data.fileRecords;
							// For example, a page of 12 records is under 30, so paging stops; a
							// full page of 30 leaves it on, and the next request may come back
							// empty.
							if(fileRecords.size()<PAGE_SIZE)
								no_more_data = true;
							// Holds only this page's message ids, which are sent on to the message
							// center.
							messageIds.clear();
							for(int i=0;i<fileRecords.size();i++){
								messageList.add(getMessageFromRecord(fileRecords.get(i)));
								String uuid = getMessageIdFromRecord(fileRecords.get(i));
								if(uuid!=null)
									messageIds.add(uuid);
							}
							notifiyMessageCenter();
							mAdapter.notifyDataSetChanged();
							getLocalActivity().gapiHideLoadingAlert(TAG);
						}
					}
					
					@Override
					protected void ohterErr(int httpCode, Exception e, Object token) {
						getLocalActivity().gapiHideLoadingAlert(TAG);
						Toast.makeText(parentActivity, R.string.gcd2_fileRecord_unkown_error,Toast.LENGTH_SHORT).show();
					}
					
					@Override
					protected void statusCodeErr(ZentevioRestapiRes<FileVersionAndMessageRT> ret, Object token) {
						getLocalActivity().gapiHideLoadingAlert(TAG);
						Log.d(getLogTag(), "msg:"+ret.getMsg());
						Log.d(getLogTag(),"status:"+ret.getStatus().toString());
						switch (ret.getStatus()) {
						case 11:
							// file no longer exists: show a notice, then close after a short delay
							Toast.makeText(parentActivity, R.string.gcd2_fileRecord_file_not_found,Toast.LENGTH_SHORT).show();
							// The one-second sleep runs on a background thread so the UI stays
							// responsive, and onPostExecute closes the screen on the UI thread.
							new AsyncTask<Void, Void, Void>() {
		
								@Override
								protected Void doInBackground(Void... params) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									return null;
								}
		
								@Override
								protected void onPostExecute(Void result) {
									parentActivity.gapiProcClose();
									super.onPostExecute(result);
								}
							}.execute();
							break;
						default:
							break;
						}
					}
		});
	}}
	
	/**
	 * Does nothing, and never calls the callback, when fid is null; on success the new message is
	 * put at index 0 and the list scrolls to the top.
	 */
	public void addCommentNewMessage(String newMessage,String atArray, final GcdFileRecordActivity.PostExeCallBack postExeCallBack) {
		if(fid!=null){
			FileCabinetModel.getInstance().saveFileMessageAction(fid, newMessage, 
				new HcAsyncTaskPostExe<FileMessageRT>(){
					@Override
					protected void ok(FileMessageRT data) {
						JsonObject message = data.fileMessage;
						messageList.add(0,getMessageFromRecord(message));
						mAdapter.notifyDataSetChanged();
						listView.setSelection(0);
						postExeCallBack.ok();
					}
					@Override
					protected void ohterErr(int httpCode, Exception e) {
						Toast.makeText(parentActivity, "Save File Message Fail!",Toast.LENGTH_SHORT).show();
						postExeCallBack.other();
					}
					@Override
					protected void statusCodeErr(ZentevioRestapiRes<FileMessageRT> ret) {
						switch (ret.getStatus()) {
						// Status 999 gets its own toast; every other status gets the generic
						// save-failure toast.
						case 999:   
							Toast.makeText(parentActivity, R.string.gcd2_fileRecordCannotSendFace, Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(parentActivity, R.string.gcd2_fileRecordSaveMessageFail,Toast.LENGTH_SHORT).show();
							break;
						}
						// Runs after whichever toast was shown.
						postExeCallBack.statusCodeErr();
					}
				});
		}
	}
	
	/**
	 * A record counts as a message if its message, sender and createTime fields all read; a
	 * missing field throws and sends the record down the version branch, which reads updatorId,
	 * id, updateTime, createTime and hash without any guard.
	 */
	private MessageRecordHolder getMessageFromRecord(JsonObject jsonObject){
		if(jsonObject == null)
			return null;
		MessageRecordHolder holder = new MessageRecordHolder();
		try{
			String message = jsonObject.get("message").getAsString();
			holder.id = jsonObject.get("sender").getAsLong();
			holder.time =  jsonObject.get("createTime").getAsString();
			holder.message = message;
			holder.versionDescription = "";
			holder.type = MessageRecordHolder.MESSAGE;
		}catch(Exception e){
			holder.type = MessageRecordHolder.VERSION;
			holder.id = jsonObject.get("updatorId").getAsLong();
			holder.fileVersionId = jsonObject.get("id").getAsLong();
			holder.time = jsonObject.get("updateTime").getAsString();
			String createTime = jsonObject.get("createTime").getAsString();
			String fileHash = jsonObject.get("hash").getAsString();
			
			// Equal update and create times mean the version was never modified, so it is labelled
			// as a new file.
			if(holder.time.equals(createTime))
				holder.message = getResources().getString(R.string.gcd2_fileRecordNewFile);
			else
				holder.message = getResources().getString(R.string.gcd2_fileRecordModifiedFile);
			
			// Only the first matching version gets the current label and the Open action, or
			// OpenInPC when the file cannot be opened; every other version gets Preview or
			// OpenInPC.
			if(isFirst && hash.equals(fileHash)){
				isFirst = false;
				holder.versionDescription = getResources().getString(R.string.gcd2_fileRecordCurrentVersion);
				if(canbeOpen)
					holder.action = getResources().getString(R.string.gcd2_fileRecordOpen);
				else
					holder.action = getResources().getString(R.string.gcd2_fileRecordOpenInPC);
			}else{
				holder.versionDescription = null;
				if(canbeOpen)
					holder.action = getResources().getString(R.string.gcd2_fileRecordPreview);
				else
					holder.action = getResources().getString(R.string.gcd2_fileRecordOpenInPC);
			}
		}
		return holder;
	}
	
	/**
	 * Returns the record id as text only for message records; reading message throws for version
	 * records, leaving the result null.
	 */
	private String getMessageIdFromRecord(JsonObject jsonObject){
		if(jsonObject == null)
			return null;
		String messageId =null;
		try{
			// throws for version records, which carry no message
			jsonObject.get("message").getAsString();
			Long id = jsonObject.get("id").getAsLong();
			messageId = id.toString();
		}catch(Exception e){
			 
		}
		return messageId;
	}
	
	/**
	 * Reads straight from the fragment's messageList, so rows follow any change made there.
	 */
	private final class ListAdapter extends BaseAdapter{
		
		protected List<MessageRecordHolder> messages;

		public ListAdapter(List<MessageRecordHolder> messages) {
			super();
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return this.messages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MessageRecordHolder messageRecord = this.messages.get(position);
			FileRecordItemViewHolder viewHolder ;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.l_gcd2_file_record_list_item, parent, false);
				viewHolder = new FileRecordItemViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (FileRecordItemViewHolder)convertView.getTag();
			}

			// A fresh token per bind means a recycled row ignores a contact lookup that was
			// started for the item it showed before.
			Object token = new Object();
			convertView.setTag(R.id.gcd2TagListItemViewToken, token);
			
			final View finalConverview = convertView;
			final FileRecordItemViewHolder finalViewHolder = viewHolder;
			ContactModel.getInstance().getContactCache(null, messageRecord.id, null,
					new AsyncTaskPostExe<Contact>(token) {
				@Override
				protected void onPostExecute(Contact contact, Object token) {
					// Applies the avatar and name only if the view still carries this bind's
					// token.
					if (finalConverview.getTag(R.id.gcd2TagListItemViewToken) == token && contact != null) {
						parentActivity.gapiSetThumbnail(contact.getAvatarBig(), finalViewHolder.imageAvatar);
						finalViewHolder.name.setText(contact.getName());
					}
				}
			});
			
			// Message text is rendered as HTML; version labels are set as plain text.
			if(messageRecord.type == MessageRecordHolder.MESSAGE){
				viewHolder.message.setText(Html.fromHtml(messageRecord.message));
			}else{
				viewHolder.message.setText(messageRecord.message);
			}
			
			viewHolder.time.setText(
					DateUtil.convertDateToMessageString(DateUtil.convertString2Date(messageRecord.time)));
			
			if(messageRecord.versionDescription==null){
				viewHolder.subText.setVisibility(View.GONE); 
			}else{
				viewHolder.subText.setVisibility(View.VISIBLE); 
				viewHolder.subText.setText(messageRecord.versionDescription);
			}

			if(canbeOpen){
				viewHolder.openOrPreview.setTextColor(parentActivity.getResources().getColor(R.color.blue));
			}
			
			viewHolder.openOrPreview.setText(messageRecord.action);
			viewHolder.openOrPreview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button's displayed label decides the route taken in
					// getFileVersionAndOpen.
					if(canbeOpen){
						String action = ((TextView)v).getText().toString();
						getFileVersionAndOpen(fid,messageRecord.fileVersionId,action);
					}
				}
			});
			
			// Sends the row's user id to the contact card screen; any JSON or send failure is
			// swallowed.
			viewHolder.imageAvatar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					JSONObject messageBody ;
					try{ 
						messageBody = new JSONObject();
						messageBody.put("userId", messageRecord.id);
						IGcontext.ProcParam procParam = new IGcontext.ProcParam (CardInfoActivity.class.getName(), "",  messageBody, null, null);
						parentActivity.gapiSendMsgToProc(procParam);
					}catch(Exception e){
						
					}
				} 
			});

			return convertView;
		}
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with first 20, visible 10 and total 30, 20 + 10 >= 30 triggers a load;
		// repeated triggers before a reply arrives each replace the token, so only the last reply
		// is used.
		if(firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0 && !no_more_data){
			Log.d(getLogTag(),"onScroll load data");
			loadData(fid);
		}
	}
	
	/**
	 * Hands the current page's message ids to the main activity, so the message center can drop
	 * those entries.
	 */
	private void notifiyMessageCenter() {
		Intent intent = new Intent();
		intent.putExtra("app", "一盘");
		intent.putExtra("eventId", "Constants.command.os.message.appremove");
		intent.putStringArrayListExtra("uuids", messageIds);
		parentActivity.gapiSendMsgQuitely(OsMainActivity.class.getName(), intent);
	}

	/**
	 * The Preview label copies that version under PATH plus its id and opens the copy; any other
	 * label fetches the current file by fid. Either way, the fileVersionAuth from the latest page
	 * is passed along.
	 */
	public void getFileVersionAndOpen(final Long fid,final Long fileVersionId,final String action){
		if(action.equals(getResources().getString(R.string.gcd2_fileRecordPreview))){
			FileModel.getInstance().copyFileFromFileVersion(appName, PATH+fileVersionId.toString(), fileName, fid, 
					fileVersionId, new HcAsyncTaskPostExe<FileRT>(){
						@Override
						protected void ok(FileRT data) {
							parentActivity.openFile(data.file, action,fileVersionAuth);
						}
						@Override
						protected void ohterErr(int httpCode, Exception e) {
							super.ohterErr(httpCode, e);
						}
						@Override
						protected void statusCodeErr(ZentevioRestapiRes<FileRT> ret) {
							super.statusCodeErr(ret);
						}
			});
		}else{
			FileShareModel.getInstance().getFileAsyn(fid, new HcAsyncTaskPostExe<FileRT>(){
				@Override
				protected void ok(FileRT data) {
					parentActivity.openFile(data.getFile(), action,fileVersionAuth);
				}
				@Override
				protected void ohterErr(int httpCode, Exception e) {
					super.ohterErr(httpCode, e);
				}
				@Override
				protected void statusCodeErr(ZentevioRestapiRes<FileRT> ret) {
					super.statusCodeErr(ret);
				}
			});
		}
	}
	
	
}
