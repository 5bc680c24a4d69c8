/*
 * Tracks file attachments for one task while they upload, and shows each one as a row in a given
 * ViewGroup. Local files go through request(), which hands FileUploader an UploadParam. Its
 * callbacks reach init, start, process, success and error; init creates the AttachmentVo entry in
 * attsvo keyed by upid and adds its row, and the later callbacks look it up by that upid. Files
 * picked in UploadDlg go through gcdRequest(), which registers an entry and asks TaskModel to copy
 * the file, with this object as the listener. Finished uploads end in onFetch(), which retags the
 * row with an Attachment and passes it to the outer listener; for a task with no id the result is
 * also kept in attsvoSucc.
 */
package com.zentevio.mobile.epms;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.epms.domain.Attachment;
import com.zentevio.mobile.epms.domain.AttachmentVo;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.task.TaskModel;
import com.zentevio.mobile.library.component.UploadDlg;
import com.zentevio.mobile.library.fileupload.ErrorCb;
import com.zentevio.mobile.library.fileupload.FileUploader;
import com.zentevio.mobile.library.fileupload.InitCb;
import com.zentevio.mobile.library.fileupload.ProcessCb;
import com.zentevio.mobile.library.fileupload.StartCb;
import com.zentevio.mobile.library.fileupload.SuccessCb;
import com.zentevio.mobile.library.fileupload.UploadParam;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AttLayoutAdapter implements IAttachment,OnFetchListener{
	private Context context;
	private Task task;
	private ViewGroup mAttachsView;
	/**
	 * In-flight entries keyed by upid. They are added by init() and gcdRequest() and removed by
	 * error() and the cancel paths; success() leaves its entry in place.
	 */
	private final Map<String,AttachmentVo> attsvo;
	/**
	 * Finished attachments of a task that has no id yet, keyed by fileId.
	 */
	private final Map<Long,AttachmentVo> attsvoSucc;
	/**
	 * Outer listener that receives each finished upload as an Attachment under
	 * PostType.UPLOAD_ATT.
	 */
	private OnFetchListener onFetch;
	//保存后台正在上传的task_id
	private List<Long> mBackgroupUploadingTask = new ArrayList<Long>();
	
	final Map<Long, UploadParam> uploadParams;
	final FileUploader fileUploader = FileUploader.getInstance();
	
	public AttLayoutAdapter(Context context, Task task, ViewGroup vgroup,
			OnFetchListener onFetch) {
		this.context = context;
		this.mAttachsView = vgroup;
		this.task = task;
		this.attsvo = new HashMap<String, AttachmentVo>();
		this.attsvoSucc = new ConcurrentHashMap<Long, AttachmentVo>();
		this.uploadParams = new ConcurrentHashMap<Long, UploadParam>();
		this.onFetch = onFetch;
	}

	/**
	 * Handles UPLOAD_ATT results and ignores every other post type. An Attachment is matched to
	 * its entry by the random number recorded for that entry, and only the first match takes the
	 * server file ids. An AttachmentVo, as sent by success(), already holds its ids, so an
	 * Attachment is built from it instead.
	 */
	public void onFetch(int posttype, Object obj) { 
		if (PostType.UPLOAD_ATT == PostType.valueOf(posttype)) {
			if (obj != null && obj instanceof Attachment) {
				Attachment attachment = (Attachment) obj;
				for (AttachmentVo attvo : attsvo.values()) {
					if (attvo.random.equals(attachment.getRandom())) {
						// fid and fileId, and fpid and filePid, are kept equal, as success() also
						// does.
						attvo.fid = attachment.getFileId();
						attvo.fileId = attachment.getFileId();
						attvo.filePid = attachment.getFilePid();
						attvo.fpid = attachment.getFilePid();
						attvo.tRandom = task.gettAttRandom();
						// A task that already has an id is not collected in attsvoSucc.
						if(task.getId()==null){
							attsvoSucc.put(attvo.fileId, attvo);
						}
						TableRow row = (TableRow) mAttachsView
								.findViewWithTag(attvo);
						// From here the row's tag is an Attachment, not the AttachmentVo. A caller
						// that redrew the table meanwhile took the row away.
						if (row != null)
							row.setTag(attachment);
						// If no entry carries the Attachment's random, nothing is forwarded.
						onFetch.onFetch(PostType.UPLOAD_ATT.ordinal(), attachment);
						break;
					}
				}
			} else if (obj != null && obj instanceof AttachmentVo) {
				AttachmentVo attvo = (AttachmentVo) obj;
				if(task.getId()==null){
					attsvoSucc.put(attvo.fileId, attvo);
				}
				// Only these six fields are set on the Attachment passed on.
				Attachment attachment = new Attachment();
				attachment.setName(attvo.name);
				attachment.setFileSize(attvo.size);
				attachment.setFileSuffix(attvo.ext);
				attachment.setFileId(attvo.fileId);
				attachment.setpId(attvo.pId);
				attachment.setRandom(attvo.random);

				TableRow row = (TableRow) mAttachsView
						.findViewWithTag(attvo);
				if (row != null)
					row.setTag(attachment);
				onFetch.onFetch(PostType.UPLOAD_ATT.ordinal(), attachment);
			}
		}
	}

	/**
	 * Returns a new list, so the caller can change it without touching attsvoSucc. Its order
	 * follows the map, not the upload order.
	 */
	public List<AttachmentVo> getSuccAttList(){
		List<AttachmentVo> attLst = new ArrayList<AttachmentVo>();
		attLst.addAll(attsvoSucc.values());
		return attLst;
	}
	
	
	/**
	 * The key is the file id; an id that was never stored leaves the map unchanged.
	 */
	public void removeSuccAttList(Attachment attachment){
		attsvoSucc.remove(attachment.getFileId());
	}
	
	
	/**
	 * Callbacks read the task when they run, so paths, attType and the saved/unsaved branch follow
	 * the task set here.
	 */
	public void setTask(Task task){
		this.task=task;
	}
	public void gcdRequest( UploadDlg.GcdFile file ){
		// Random number in 0..1,000,000,000 (Math.random() below 1, times 1e9, rounded). It names
		// the storage folder and is what onFetch matches on. Example: pId 7, tAttRandom 3 and
		// random 4821 give path "7/3/4821".
		Long random = Math.abs(Math.round(Math.random() * 10000000 * 100));
		String path = task.getpId() + "/" + task.gettAttRandom() + "/"
				+ random;
		HashMap<String, Object> parameters = new HashMap<String, Object>();
 		parameters.put("tId", task.gettAttRandom());
		parameters.put("taskId", task.getId());
		parameters.put("fid", file.id);
		parameters.put("name", file.name);
		parameters.put("path", path);
		parameters.put("size", file.size);
		parameters.put("ext", file.ext);
		parameters.put("pCreatorUid", task.getpCreatorUid());
		parameters.put("pId", task.getpId());
		parameters.put("random", random);
		if (task.getId() == null) {
			parameters.put("attType", "newTask");
		} else {
			parameters.put("attType", "taskDetail");
		}
		
		// Every numeric value is read back from its string with parseLong. A null pId, tAttRandom
		// or pCreatorUid, or a null file id or size, therefore throws here, before anything is
		// registered.
		AttachmentVo attvo = new AttachmentVo();
		attvo.fid = Long.parseLong(parameters.get("fid").toString());
		attvo.pId = Long.parseLong(parameters.get("pId").toString());
		attvo.tId = Long.parseLong(parameters.get("tId").toString());
		attvo.pCreatorUid = Long.parseLong(parameters.get("pCreatorUid")
				.toString());
		attvo.name = parameters.get("name").toString();
		attvo.size = Long.parseLong(parameters.get("size").toString());
		attvo.ext = parameters.get("ext").toString();
		attvo.random = Long.parseLong(parameters.get("random").toString());
		// No FileUploader upload exists for this file, so the upid is a fresh UUID; it keys attsvo
		// and finds the row.
		attvo.upid = UUID.randomUUID().toString();
		attvo.path = parameters.get("path").toString();
		attvo.attType = parameters.get("attType").toString();
		attsvo.put(attvo.upid, attvo);
		// This adapter is the listener, so the copy result comes back through onFetch.
		TaskModel.getInstance().copyFromGcdAttachment(parameters,
				AttLayoutAdapter.this);
		addAttachmentVo(attvo);
		
	}
	public void request(JSONObject file){
		final UploadParam uploadParam = new UploadParam();
		 File toUpload = new File(file.optString("fullPath"));
		uploadParam.file = toUpload;
		// Each action URL gets two rand query parameters with fresh random values, so every
		// request uses a different URL.
		uploadParam.breakUploadAction = EpmsConstants.BreakPointUploadAction
				+ "?rand=" + Math.random() + "&rand=" + Math.random();
		uploadParam.breakUploadInitAction = EpmsConstants.BreakPointUploadInitAction
				+ "?rand=" + Math.random() + "&rand=" + Math.random();
		// Each callback ignores its token and forwards to the method of the same name on this
		// adapter.
		uploadParam.InitCb = new InitCb() {
			public void run(InitCb.InitCbParam p, Map<String, Object> breakUploadInitData,
					Object token) {
				AttLayoutAdapter.this.init(p, breakUploadInitData);
			}
		};
		uploadParam.startCb = new StartCb() {
			public void run(StartCb.StartCbParam p, Map<String, Object> breakUploadData,
					Object token) {
				AttLayoutAdapter.this.start(p, breakUploadData);
			}
		};
		uploadParam.processCb = new ProcessCb() {
			public void run(ProcessCb.ProcessCbParam p, Object token) {
				AttLayoutAdapter.this.process(p);
			}
		};
		uploadParam.successCb = new SuccessCb() {
			public void run(SuccessCb.SuccessCbParam p, Object token) {
				AttLayoutAdapter.this.success(p);
			}
		};
		uploadParam.errorCb = new ErrorCb() {
			public void run(ErrorCb.ErrorCbParam p, Object token) {
				AttLayoutAdapter.this.error(p);
			}
		};
		fileUploader.upload(uploadParam);
		
	}
	/**
	 * Builds a detached row for an attachment and does not add it to the view group. Only image
	 * extensions get the image icon, and the progress text is hidden; the caller places the row.
	 */
	public ViewGroup getAtt(AttachmentVo attachmentVo) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow row = (TableRow) inflater.inflate(
				R.layout.l_epms_newtask_att, null);

		ImageView atts = (ImageView) row.findViewById(R.id.attchImg);
		if (EpmsConstants.isImg(attachmentVo.ext)) {
			atts.setImageDrawable(this.context.getResources().getDrawable(
					R.drawable.cd_big_img_1));
		}
		TextView name = (TextView) row.findViewById(R.id.attchName);
		name.setText(attachmentVo.name);
		TextView size = (TextView) row.findViewById(R.id.attchSize);
		size.setText(EpmsConstants.computeAttachmentSize(attachmentVo.size));
		TextView progress = (TextView) row.findViewById(R.id.progress);
		progress.setVisibility(View.INVISIBLE);
		row.setTag(attachmentVo);
		return row;

	}

	/**
	 * Puts the row at the top of the list with progress at 0%, and shows the view group in case it
	 * was hidden. Inflating against mAttachsView with attach set to false gives the row the
	 * parent's layout params without adding it twice.
	 */
	public void addAttachmentVo(final AttachmentVo attachmentVo) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow row = (TableRow) inflater.inflate(
				R.layout.l_epms_newtask_att, mAttachsView, false);

		ImageView atts = (ImageView) row.findViewById(R.id.attchImg);
		atts.setImageDrawable(this.context.getResources().getDrawable(
				EpmsConstants.getImgIcon(attachmentVo.ext)));
		TextView name = (TextView) row.findViewById(R.id.attchName);
		name.setText(attachmentVo.name);
		TextView size = (TextView) row.findViewById(R.id.attchSize);
		size.setText(EpmsConstants.computeAttachmentSize(attachmentVo.size));
		TextView progress = (TextView) row.findViewById(R.id.attchProgress);
		progress.setText("0%");
		progress.setVisibility(View.VISIBLE);
		ImageButton attchDel = (ImageButton) row.findViewById(R.id.attchDel);
		
		// the upload is cancelled and its entry and row removed at once
		attchDel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				  attachmentVo.isCancel = true;
				  fileUploader.cancel(attachmentVo.upid);
				  attsvo.remove(attachmentVo.upid);
				  removeAttachmentVo(attachmentVo);
			}
		});
		row.setTag(attachmentVo);
		mAttachsView.addView(row,0);
		mAttachsView.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the first row whose id is R.id.att and whose AttachmentVo tag has the same upid.
	 * Rows that onFetch has retagged with an Attachment no longer match and stay. A row that is
	 * not found leaves the view unchanged.
	 */
	public void removeAttachmentVo(final AttachmentVo attachmentVo) {
		for (int i = 0; i < mAttachsView.getChildCount(); i++) {
			View view = mAttachsView.getChildAt(i);
			if (view.getId() == R.id.att && view.getTag() instanceof AttachmentVo) {
				AttachmentVo attvo = (AttachmentVo) view.getTag();
				if (attvo.upid.equals(attachmentVo.upid)) {
					mAttachsView.removeViewAt(i);
					return;
				}
			}
		}

	}

	/**
	 * Finds the row the same way as removeAttachmentVo. At exactly 100 the progress text is hidden
	 * rather than shown as 100%.
	 */
	public void updateAttachmentVo(final AttachmentVo attachmentVo) {
		Log.i("EPMS_GFRAGMENT:", attachmentVo.toString());
		for (int i = 0; i < mAttachsView.getChildCount(); i++) {
			View view = mAttachsView.getChildAt(i);
			if (view.getId() == R.id.att && view.getTag() instanceof AttachmentVo) {
				AttachmentVo attvo = (AttachmentVo) view.getTag();
				if (attvo.upid.equals(attachmentVo.upid)) {
					TextView progress = (TextView) view
							.findViewById(R.id.attchProgress);

					if(attachmentVo.progress == 100){
						progress.setVisibility(View.GONE);
					} else{
						progress.setText(String.valueOf(attachmentVo.progress)
								+ "%");	
					}
					return;
				}
			}
		}

	}

	/**
	 * First upload callback. It registers the entry under the uploader's upid, fills
	 * breakUploadInitData with appName, path and a null hash, then adds the row. It must run
	 * before start, process, success or error for that upid, since those look the entry up in
	 * attsvo.
	 */
	public void init(InitCb.InitCbParam initCbParam,
			Map<String, Object> breakUploadInitData) {
		Log.i("EPMS_GFRAGMENT:", "fileuploader init callback");
		AttachmentVo attachmentVo = new AttachmentVo();
		// Same 0..1e9 random and pId/tAttRandom/random path as in gcdRequest.
		Long random = Math.abs(Math.round(Math.random() * 10000000 * 100));
		String path = task.getpId() + "/" + task.gettAttRandom() + "/"
				+ random;
		attachmentVo.fid = null;
		attachmentVo.name = initCbParam.name;
		attachmentVo.upid = initCbParam.upid;
		attachmentVo.size = initCbParam.size;
		attachmentVo.path = path;
		attachmentVo.random = random;
		attachmentVo.tRandom = task.gettAttRandom();
		attachmentVo.progress = 0;
		attachmentVo.isCancel = false;
		attachmentVo.pId = task.getpId();
		attachmentVo.pCreatorUid = task.getpCreatorUid();
		attachmentVo.ext = initCbParam.ext;
		if (task.getId() == null) {
			attachmentVo.attType = "newTask";
		} else {
			attachmentVo.attType = "taskDetail";
		}
		attachmentVo.tId = task.gettAttRandom();
		attsvo.put(attachmentVo.upid, attachmentVo);

		breakUploadInitData.put("appName", EpmsConstants.appName);
		breakUploadInitData.put("path", path);
		breakUploadInitData.put("hash", null);
		addAttachmentVo(attachmentVo);
	}
	
	/**
	 * With no init result (dt is null) only a failure toast is shown and doUpload is not called,
	 * so the row stays at 0%. Otherwise the server's file id, name and size replace the local
	 * values, and the fid goes into breakUploadData before doUpload starts the transfer.
	 */
	public void start(StartCb.StartCbParam startCbParam,
			Map<String, Object> breakUploadData) {
		Log.i("EPMS_GFRAGMENT:", "fileuploader start callback");
		if (startCbParam.dt == null) {
			Toast t = Toast.makeText(context,EpmsConstants.getString(R.string.file_uploadInit_fail), Toast.LENGTH_LONG);
			t.show();
		} else {
			AttachmentVo attachmentVo = attsvo.get(startCbParam.upid);
			
			attachmentVo.fid = startCbParam.dt.optJSONObject("file").optLong(
					"id");
			attachmentVo.name = startCbParam.dt.optJSONObject("file").optString(
					"name");
			attachmentVo.upid = startCbParam.upid;
			attachmentVo.size =startCbParam.dt.optJSONObject("file").optLong(
			"size");
			attachmentVo.progress = 0;
			attachmentVo.isCancel = false;
			breakUploadData.put("fid", attachmentVo.fid);
			fileUploader.doUpload(startCbParam.upid);
		}

	}

	/**
	 * Runs for each progress report of an upload.
	 */
	public void process(ProcessCb.ProcessCbParam processCbParam) {
		Log.i("EPMS_GFRAGMENT:", "fileuploader process callback");
		AttachmentVo attachmentVo = attsvo.get(processCbParam.upid);
		// A cancel flag set on an entry still in attsvo takes effect here. It stops the upload,
		// drops the attsvo entry and removes the row.
		if (attachmentVo.isCancel) {
			fileUploader.cancel(attachmentVo.upid);
			attsvo.remove(attachmentVo.upid);
			removeAttachmentVo(attachmentVo);
		} else {
			// Uses long arithmetic and is capped at 100 below. For loaded 512 of size 2048 the
			// result is 25, shown as "25%".
			attachmentVo.progress = processCbParam.loaded * 100L / processCbParam.size;
			if (attachmentVo.progress > 100)
				attachmentVo.progress = 100;
			updateAttachmentVo(attachmentVo);
		}
	}

	/**
	 * Stores the server file id and pid from dt.file, and sets progress to 100, which hides the
	 * progress text. A saved task reports the attachment through TaskModel, fires ET_ATTS_REFLRESH
	 * with its id when the context is a BaseActivity, and leaves mBackgroupUploadingTask. An
	 * unsaved task goes through onFetch, so the result lands in attsvoSucc.
	 */
	public void success(SuccessCb.SuccessCbParam successCbParam) {
		Log.i("EPMS_GFRAGMENT:", "fileuploader success callback");
		AttachmentVo attachmentVo =  attsvo.get(successCbParam.upid);
		
		attachmentVo.fileId = successCbParam.dt.optJSONObject("file").optLong("id");
		attachmentVo.filePid = successCbParam.dt.optJSONObject("file").optLong("pid");
		
		attachmentVo.fid = attachmentVo.fileId;
		attachmentVo.fpid = attachmentVo.filePid;
			
		attachmentVo.progress = 100;
		updateAttachmentVo(attachmentVo);
		if(task.getId() != null){
		TaskModel.getInstance().uploadSuccessAttachment(task, attachmentVo,
				AttLayoutAdapter.this);	
		if(context instanceof BaseActivity){
			JSONObject json = new JSONObject();
			try {
				json.put("taskId", task.getId());
				((BaseActivity)context).gapiFireGlobalEvt("ET_ATTS_REFLRESH", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
			// remove gets a Long here, so it removes one element equal to the id, not the element
			// at that index.
			mBackgroupUploadingTask.remove(task.getId());	
		}else{
			onFetch(PostType.UPLOAD_ATT.ordinal(), attachmentVo);	
		}
	}

	/**
	 * Each call adds one occurrence, and each success for that task removes one.
	 */
	public void setBackgroupUploading(Long taskId){
		mBackgroupUploadingTask.add(taskId);
	}
	/**
	 * Drops the entry and its row, then tells the user the upload failed.
	 */
	public void error(ErrorCb.ErrorCbParam p) {
		Log.i("EPMS_GFRAGMENT:", "fileuploader error callback");
		AttachmentVo attachmentVo = attsvo.get(p.upid);
		attsvo.remove(p.upid);
		removeAttachmentVo(attachmentVo);
		Toast toast = Toast.makeText(context, EpmsConstants.getString(R.string.file_upload_fail), Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Left empty: errors delivered here change no state.
	 */
	public void statusCodeErr(ZentevioRestapiRes ret) {
		
	}


	public void ohterErr(int httpCode, Exception e) {
		
	}
}
