/*
 * Drives attachment uploads for one Record and reports each upload's progress to an IAttachment
 * listener. There are two ways in: gcdRequest copies an already stored file through RecordModel,
 * and request uploads a local file in chunks through the shared FileUploader. Each upload is keyed
 * by an upid, with its AttachmentVo in attsvo and its listener in attLsnMap. The uploader
 * callbacks init, start, process, success and error look both up by that key. Server replies
 * arrive in onFetch and are matched back by the vo's random. While the record has no id, finished
 * vos are kept in attsvoSucc for getSuccAttList.
 */
package com.zentevio.mobile.crm.record;

import android.util.Log;
import android.view.ViewGroup;

import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.domain.AttachmentVo;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.RecordAttachment;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AttLayout implements OnFetchListener {

	private ViewGroup vgroup;

	// Pair<upid, att-vo>
	private final Map<String, AttachmentVo> attsvo;
	/**
	 * Holds finished attachments keyed by server file id. It is only filled while record.getId()
	 * is null, and remove and removeSuccAttList take entries back out by the same file id.
	 */
	private final Map<Long, AttachmentVo> attsvoSucc;
	private OnFetchListener onFetch;

	// Pair<att-lsn-id, IAttchment>
	private final Map<String, IAttachment> attLsnMap;

	final FileUploader fileUploader = FileUploader.getInstance();
	final Map<Long, UploadParam> uploadParams;
	/**
	 * Gives companyId and random for each storage path, and its id decides whether a finished
	 * upload is cached locally or handed to RecordModel first.
	 */
	private Record record;

	public AttLayout(Record task, OnFetchListener onFetch) {
		this.record = task;
		this.attsvo = new HashMap<String, AttachmentVo>();
		this.attsvoSucc = new ConcurrentHashMap<Long, AttachmentVo>();
		this.attLsnMap = new HashMap<String, IAttachment>();
		this.uploadParams = new ConcurrentHashMap<Long, UploadParam>();
		this.onFetch = onFetch;
	}

	/**
	 * Handles two reply shapes. For UPLOAD_ATT_GCD and UPLOAD_ATT the object is a
	 * RecordAttachment, matched to a pending vo by random. Any other post type must pass an
	 * AttachmentVo, which is converted into a RecordAttachment for its listener.
	 */
	@Override
	public void onFetch(int posttype, Object obj) {
		if (PostType.UPLOAD_ATT_GCD == PostType.valueOf(posttype)
				|| PostType.UPLOAD_ATT == PostType.valueOf(posttype)) {
			if (obj != null && obj instanceof RecordAttachment) {
				RecordAttachment at = (RecordAttachment) obj;
				// The map is keyed by upid, but the reply carries only the random, so each vo is
				// checked in turn and the first match wins.
				for (AttachmentVo vo : this.attsvo.values()) {
					if (vo.random.equals(at.getRandom())) {
						vo.fid = at.getFileId();
						vo.fileId = at.getFileId();
						vo.filePid = at.getFilePid();
						vo.fpid = at.getFilePid();
						vo.recordRandom = record.getRandom();
						vo.type = String
								.valueOf(CrmConstants.PIC_TYPE_UPLOAD_ATT);
						// The vo is cached only for a record without an id; once the record has an
						// id, getSuccAttList will not list it.
						if (record.getId() == null) {
							attsvoSucc.put(vo.fileId, vo);
						}

						IAttachment iat = attLsnMap.get(vo.upid);
						iat.success(at);
						break;
					}
				}
			}
		} else {
			AttachmentVo vo = (AttachmentVo) obj;
			if (record.getId() == null) {
				attsvoSucc.put(vo.fileId, vo);
			}
			RecordAttachment attachment = new RecordAttachment();
			attachment.setFileName(vo.name);
			attachment.setFileSize(vo.size);
			attachment.setFileSuffix(vo.ext);
			attachment.setFileId(vo.fileId);
			attachment.setFilePid(vo.fpid);
			attachment.setRandom(vo.random);
			attachment.setType(CrmConstants.PIC_TYPE_UPLOAD_ATT);
			IAttachment iat = attLsnMap.get(vo.upid);
			iat.success(attachment);
		}
	}

	/**
	 * Copies the values into a new list, so changing the result leaves the map untouched; the
	 * order follows ConcurrentHashMap iteration.
	 */
	public List<AttachmentVo> getSuccAttList() {
		List<AttachmentVo> attLst = new ArrayList<AttachmentVo>();
		attLst.addAll(attsvoSucc.values());
		return attLst;
	}

	/**
	 * attsvoSucc is keyed by file id, not upid, so that entry is removed through getFileId.
	 */
	public void remove(AttachmentVo attachmentVo) {
		this.attsvo.remove(attachmentVo.upid);
		this.attLsnMap.remove(attachmentVo.upid);
		this.attsvoSucc.remove(attachmentVo.getFileId());
	}

	public void removeSuccAttList(RecordAttachment at) {
		this.attsvoSucc.remove(at.getFileId());
	}

	/**
	 * Later uploads use the new record's companyId and random in their paths, and later callbacks
	 * check its id.
	 */
	public void setTask(Record t) {
		this.record = t;
	}

	/**
	 * Copies an already stored file instead of uploading bytes. A fresh UUID upid registers the vo
	 * and the listener, and the listener is initialised and shown the not-started text. The copy
	 * request then goes to RecordModel, whose reply comes back through onFetch or ohterErr,
	 * matched by the random.
	 */
	public void gcdRequest(UploadDlg.GcdFile file, IAttachment iattachment) {
		// rnd lies between 0 and 1000000000. For example, Math.random() giving 0.25 makes rnd
		// 250000000 and the path companyId/att/recordRandom/250000000.
		Long rnd = Math.abs(Math.round(Math.random() * 1000000000));
		String path = record.getCompanyId() + "/att/" + record.getRandom() + "/"
				+ rnd;
		HashMap<String, Object> dt = new HashMap<String, Object>();
		dt.put("fid", file.id);
		dt.put("type", iattachment.getType());
		dt.put("recordRandom", record.getRandom());
		dt.put("random", rnd);
		dt.put("size", file.size);
		dt.put("name", file.name);
		dt.put("path", path);
		dt.put("ext", file.ext);

		AttachmentVo vo = new AttachmentVo();
		// Values are read back through toString, so file.id and file.size must print as whole
		// numbers or parseLong throws NumberFormatException.
		vo.fid = Long.parseLong(dt.get("fid").toString());
		vo.name = dt.get("name").toString();
		vo.size = Long.parseLong(dt.get("size").toString());
		vo.ext = dt.get("ext").toString();
		vo.random = Long.parseLong(dt.get("random").toString());
		vo.recordRandom = Long.parseLong(dt.get("recordRandom").toString());
		vo.upid = UUID.randomUUID().toString();
		vo.path = dt.get("path").toString();
		vo.type = dt.get("type").toString();
		this.attsvo.put(vo.upid, vo);
		this.attLsnMap.put(vo.upid, iattachment);
		iattachment.init(vo);
		iattachment.update("未开始");
		RecordModel.getInstance().copyFromGcdAttachment(dt, this);
	}

	/**
	 * A missing "fullPath" makes optString return "", so the File points at an empty path. Both
	 * action URLs get two random rand query values, so each one differs per call.
	 */
	public void request(JSONObject file, IAttachment iattachment) {

		UploadParam param = new UploadParam();
		java.io.File f = new java.io.File(file.optString("fullPath"));
		param.file = f;

		param.breakUploadAction = CrmConstants.BreakPointUploadAction + "?rand="
				+ Math.random() + "&rand=" + Math.random();// 分段上传
		param.breakUploadInitAction = CrmConstants.BreakPointUploadInitAction
				+ "?rand=" + Math.random() + "&rand=" + Math.random();// 分段上传初始化

		// The listener is registered under the upid the uploader assigned, before init() runs,
		// because init() reads it back from attLsnMap.
		param.InitCb = new InitCb() {
			@Override
			public void run(InitCb.InitCbParam upParam,
					Map<String, Object> breakUploadInitData, Object token) {
				attLsnMap.put(upParam.upid, iattachment);
				AttLayout.this.init(upParam, breakUploadInitData);
			}
		};

		param.startCb = new StartCb() {
			@Override
			public void run(StartCb.StartCbParam upParam,
					Map<String, Object> breakUploadData, Object token) {
				AttLayout.this.start(upParam, breakUploadData);
			}
		};
		param.processCb = new ProcessCb() {
			@Override
			public void run(ProcessCb.ProcessCbParam upParam, Object token) {
				AttLayout.this.process(upParam);
			}
		};

		param.successCb = new SuccessCb() {
			@Override
			public void run(SuccessCb.SuccessCbParam upParam, Object token) {
				AttLayout.this.success(upParam);
			}
		};

		param.errorCb = new ErrorCb() {
			@Override
			public void run(ErrorCb.ErrorCbParam upParam, Object token) {
				AttLayout.this.error(upParam);
			}
		};

		this.fileUploader.upload(param);
	}

	/**
	 * Builds the vo with a random path, as gcdRequest does, and writes appName, path and a null
	 * hash into breakUploadData. It expects InitCb to have stored the listener first.
	 */
	public void init(InitCb.InitCbParam upparam, Map<String, Object> breakUploadData) {

		Log.i("CRM_GFRAGMENT:", "fileuploader init callback");

		AttachmentVo vo = new AttachmentVo();
		Long rnd = Math.abs(Math.round(Math.random() * 1000000000));
		String path = record.getCompanyId() + "/att/" + record.getRandom()
				+ "/" + rnd;
		vo.fid = null;
		vo.name = upparam.name;
		vo.upid = upparam.upid;
		vo.size = upparam.size;
		vo.path = path;
		vo.random = rnd;
		vo.recordRandom = record.getRandom();
		vo.progress = 0;
		vo.isCancel = false;
		vo.fpid = null;
		vo.ext = upparam.ext;
		IAttachment iattachment = attLsnMap.get(vo.upid);
		vo.type = iattachment.getType() + "";
		this.attsvo.put(vo.upid, vo);
		breakUploadData.put("appName", "1555");
		breakUploadData.put("path", path);
		breakUploadData.put("hash", null);
		iattachment.init(vo);

	}

	/**
	 * A null u.dt ends the upload: the listener is dropped and told fail. Otherwise the file id,
	 * name and size come from data.file, fid goes into breakUploadData, and doUpload starts the
	 * chunk transfer.
	 */
	public void start(StartCb.StartCbParam u, Map<String, Object> breakUploadData) {
		Log.i("CRM_GFRAGMENT:", "fileuploader start callback");

		AttachmentVo vo = this.attsvo.get(u.upid);
		IAttachment iat = this.attLsnMap.get(u.upid);
		if (u.dt == null) {
			this.attLsnMap.remove(u.upid);
			iat.fail();
			return;
		}
		vo.fid = u.dt.optJSONObject("data").optJSONObject("file")
				.optLong("id");
		vo.fileId = u.dt.optJSONObject("data").optJSONObject("file")
				.optLong("id");
		vo.name = u.dt.optJSONObject("data").optJSONObject("file")
				.optString("name");
		vo.upid = u.upid;
		vo.size = u.dt.optJSONObject("data").optJSONObject("file")
				.optLong("size");
		vo.progress = 0;
		vo.isCancel = false;
		breakUploadData.put("fid", vo.fid);
		fileUploader.doUpload(u.upid);

	}

	/**
	 * An unknown upid is ignored. A cancelled vo is cancelled in the uploader and dropped without
	 * notifying its listener.
	 */
	public void process(ProcessCb.ProcessCbParam up) {
		Log.i("CRM_GFRAGMENT:", "fileuploader process callback");
		AttachmentVo vo = this.attsvo.get(up.upid);
		if (vo != null) {
			if (vo.isCancel) {
				fileUploader.cancel(vo.upid);
				this.attsvo.remove(vo.upid);
				this.attLsnMap.remove(vo.upid);
			} else {
				// Whole-number percent rounded down and capped at 100; for example, loaded 1536 of
				// size 2048 gives 153600 / 2048 = 75.
				vo.progress = up.loaded * 100L / up.size;
				if (vo.progress > 100) {
					vo.progress = 100;
				}
				IAttachment iat = this.attLsnMap.get(vo.upid);
				iat.update(vo.progress);
			}
		}
	}

	/**
	 * Ids come from data.file. When the record has an id, the listener hears nothing here and
	 * waits for RecordModel's reply in onFetch. Otherwise it is told success at once and
	 * RecordModel is still called.
	 */
	public void success(SuccessCb.SuccessCbParam u) {
		Log.i("CRM_GFRAGMENT:", "fileuploader success callback");
		AttachmentVo vo = this.attsvo.get(u.upid);
		vo.fileId = u.dt.optJSONObject("data").optJSONObject("file")
				.optLong("id");
		vo.filePid = u.dt.optJSONObject("data").optJSONObject("file")
				.optLong("pid");
		vo.fid = vo.fileId;
		vo.fpid = vo.filePid;
		if (record.getId() != null) {
			RecordModel.getInstance().uploadSuccessAttachment(record, vo, this);
		} else {
			RecordAttachment attachment = new RecordAttachment();
			attachment.setFileName(vo.name);
			attachment.setFileSize(vo.size);
			attachment.setFileSuffix(vo.ext);
			attachment.setFileId(vo.fileId);
			attachment.setFilePid(vo.fpid);
			attachment.setRandom(vo.random);
			IAttachment iat = this.attLsnMap.get(vo.upid);
			iat.success(attachment);
			RecordModel.getInstance().uploadSuccessAttachment(record, vo, this);
		}

	}

	public void error(ErrorCb.ErrorCbParam u) {

		Log.i("CRM_GFRAGMENT:", "fileuploader error callback");
		AttachmentVo vo = this.attsvo.get(u.upid);
		this.attsvo.remove(u.upid);
		IAttachment iat = this.attLsnMap.get(vo.upid);
		this.attLsnMap.remove(vo.upid);
		iat.fail();
	}

	/**
	 * Only the uploader is told. attsvo and attLsnMap keep the entry.
	 */
	public void cancel(String upid) {
		fileUploader.cancel(upid);
	}

	/**
	 * A failed copy or upload-success request names its upload by random, as onFetch matches it.
	 * That upload is dropped and its listener told fail, as in error().
	 */
	@Override
	public void ohterErr(int httpCode, Exception e) {
		// The break straight after removing keeps the loop from stepping on after the HashMap has
		// changed.
		for (AttachmentVo vo : this.attsvo.values()) {
			if (String.valueOf(vo.random).equals(e.getMessage())) {
				this.attsvo.remove(vo.upid);
				this.attLsnMap.remove(vo.upid).fail();
				break;
			}
		}
	}

	/**
	 * A status-code error leaves every pending upload and listener as it is.
	 */
	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {

	}
}
