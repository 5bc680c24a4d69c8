/*
 * Builds an attachment panel inside a host view group: it inflates a layout, shows a finished row
 * for each file passed in, and lets the user add more through an UploadDlg. The camera, document,
 * local and picture choices each start an upload through LocalUploadManager, while the GcdFile
 * choice sends ids to WbDataModel.gcdToStorage instead. Each add first passes a combined size
 * check against every row already shown. Each row view is tagged with a FileCtx and an
 * FjViewHolder, which later callbacks read back. Progress stops at 99% until the caller's
 * uploadedOneCb runs the readyCb it was handed, and deleting a row aborts, defers or forwards to
 * delCb depending on the upload phase.
 */
package com.zentevio.mobile.wb2.coms.wbupload;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.gcd2.util.ImageUtil;
import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.library.component.UploadDlg;
import com.zentevio.mobile.library.component.UploadDlg.GcdFile;
import com.zentevio.mobile.library.component.UploadDlg.LocalFile;
import com.zentevio.mobile.library.component.UploadDlg.UploadGcdCb;
import com.zentevio.mobile.library.component.UploadDlg.UploadLocalCb;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.coms.wbupload.LocalUploadManager.LocalUploadCb;
import com.zentevio.mobile.wb2.coms.wbupload.LocalUploadManager.LocalUploadCtx;
import com.zentevio.mobile.wb2.coms.wbupload.LocalUploadManager.UploadInfo;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobileapp.framework.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class WbUpload {

	/**
	 * Holds the panel's row container and add button, looked up in init after the layout is
	 * inflated.
	 */
	static class ViewHolder {
		ViewGroup filePane;
		Button add;
	}

	/**
	 * Passed to uploadedOneCb once a file has a server id; the receiver runs readyCb to let the
	 * row show completion.
	 */
	public static class UploadedOneCbParam {
		public WbUploadFile file;
		public AsyncTaskPostExe<Void> readyCb;
	}

	/**
	 * Construction inputs; appendTo must be non-null because the layout is inflated into it and
	 * views are found through it, and files must be non-null because initFilesView iterates it.
	 */
	public static class Options {
		public BaseLocalActivity activity;
		public ViewGroup appendTo;
		public List<WbUploadFile> files;
		public AsyncTaskPostExe<UploadedOneCbParam> uploadedOneCb;
		public AsyncTaskPostExe<WbUploadFile> delCb;
	}

	private BaseLocalActivity activity;
	private ViewHolder vh;
	private AsyncTaskPostExe<UploadedOneCbParam> uploadedOneCb;
	private AsyncTaskPostExe<WbUploadFile> delCb;
	private ViewGroup appendTo = null;

	/**
	 * 25 MiB, i.e. 26,214,400 bytes, the ceiling for all shown files plus a new selection
	 * together, enforced by checkSize.
	 */
	private long maxUploadSize = 1024 * 1024 * 25;

	private String getLogTag() {
		return "zentevio:" + this.getClass().getSimpleName();
	}

	public WbUpload(Options options) {
		this.vh = new ViewHolder();
		init(options);
	}

	private void init(Options options) {
		this.activity = options.activity;
		this.uploadedOneCb = options.uploadedOneCb;
		this.delCb = options.delCb;
		this.appendTo = options.appendTo;

		// Attaching to appendTo (attachToRoot true) is what lets the findViewById calls below find
		// the panel's views inside appendTo.
		LayoutInflater.from(this.activity).inflate(R.layout.l_wb_upload,
				this.appendTo, true);

		this.vh.filePane = (ViewGroup) this.appendTo
				.findViewById(R.id.wbUploadFilePane);
		this.vh.add = (Button) this.appendTo.findViewById(R.id.wbUploadAddBtn);

		// Both steps need vh filled in, so they come after the view lookups.
		initEvent(options);
		initFilesView(options);
	}

	private void initEvent(Options options) {
		this.vh.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is created on every tap, and each callback below dismisses that
				// same instance.
				final UploadDlg dlg = UploadDlg.create(activity);
				dlg.setUploadCameraCb(new UploadLocalCb() {
					
					@Override
					public void select(List<LocalFile> localFiles) {
						// A null list means nothing was chosen; if the sizes would exceed the
						// limit the whole selection is dropped, so a selection is never added in
						// part.
						if (localFiles != null) {
							List<Long> sizes = new ArrayList<Long>();
							for (LocalFile tmp : localFiles) {
								sizes.add(tmp.size);
							}
							if (checkSize(sizes)) {
								for (LocalFile lf : localFiles) {
									upLoadWbFile(turnToWbFile(lf));
								}
							}
						}
						dlg.dismiss();
					}
				}).setUploadDocCb(new UploadLocalCb() {
					
					@Override
					public void select(List<LocalFile> localFiles) {
						dlg.dismiss();
						if (localFiles != null) {
							List<Long> sizes = new ArrayList<Long>();
							for (LocalFile tmp : localFiles) {
								sizes.add(tmp.size);
							}
							if (checkSize(sizes)) {
								for (LocalFile lf : localFiles) {
									upLoadWbFile(turnToWbFile(lf));
								}
							}
						}
					}
				}).setUploadGcdCb(new UploadGcdCb() {

					@Override
					public void select(List<GcdFile> gcdFiles) {
						dlg.dismiss();
						// Rows appear at once with a null id and the source size, but no upload
						// handle is created; the ids go to gcdToStorage instead.
						if (gcdFiles != null && gcdFiles.size() > 0) {
							List<WbUploadFile> wbFiles = new ArrayList<WbUploadFile>();
							List<Long> gcdIdsArr = new ArrayList<Long>();
							List<Long> sizes = new ArrayList<Long>();
							final List<ViewGroup> fjVgs = new ArrayList<ViewGroup>();
							for (GcdFile gf : gcdFiles) {
								gcdIdsArr.add(gf.getId());
								WbUploadFile f = new WbUploadFile();
								f.id = null;
								f.name = gf.getName();
								f.ext = gf.getExt();
								f.type = "";
								f.size = String.valueOf(gf.getSize());
								f.selfData = null;
								wbFiles.add(f);
								sizes.add(gf.getSize());
							}
							if (checkSize(sizes)) {
								for (WbUploadFile wbf : wbFiles) {
									fjVgs.add(addFjView(wbf, false));
								}
								// Callback results are paired with rows by index, so the returned
								// ids list must match gcdIdsArr in order and be at least as long.
								WbDataModel.getInstance().gcdToStorage(gcdIdsArr, new HcAsyncTaskPostExe<Map<String, List<Long>>>() {

									@Override
									protected void ok(Map<String, List<Long>> data) {
										List<Long> ids = data.get("ids");
										for (int i = 0; i < ids.size(); i++) {
											// Row state is recovered from the tags that addFjView
											// set on each row view.
											final FileCtx fileCtx = (FileCtx) fjVgs.get(i).getTag(R.id.wbUploadTagFile);
											final FjViewHolder fjVh = (FjViewHolder) fjVgs.get(i).getTag(R.id.wbUploadTagVh);
											fileCtx.file.id = ids.get(i);
											UploadedOneCbParam p = new UploadedOneCbParam();
											p.file = fileCtx.file;
											p.readyCb = new AsyncTaskPostExe<Void>() {
												
												@Override
												protected void onPostExecute(Void t) {
													fileCtx.process = 1f;
													fjVh.process.setText("100%");
													fjVh.process.setVisibility(View.GONE);
												}
											};
											uploadedOneCb.runExecute(p);
										}
									}
								});
							}
						}
					}
				}).setUploadLocalCb(new UploadLocalCb() {

					@Override
					public void select(List<LocalFile> localFiles) {
						if (localFiles != null) {
							List<Long> sizes = new ArrayList<Long>();
							for (LocalFile tmp : localFiles) {
								sizes.add(tmp.size);
							}
							if (checkSize(sizes)) {
								for (LocalFile lf : localFiles) {
									upLoadWbFile(turnToWbFile(lf));
								}
							}
						}
						dlg.dismiss();
					}
				}).setUploadPicCb(new UploadLocalCb() {

					@Override
					public void select(List<LocalFile> localFiles) {
						if (localFiles != null) {
							List<Long> sizes = new ArrayList<Long>();
							for (LocalFile tmp : localFiles) {
								sizes.add(tmp.size);
							}
							if (checkSize(sizes)) {
								for (LocalFile lf : localFiles) {
									upLoadWbFile(turnToWbFile(lf));
								}
							}
						}
						dlg.dismiss();
					}
				})
				.show();
			}
		});
	}

	/**
	 * Copies ext, path, name and size (as a decimal string); id stays null until the server
	 * supplies one, and type and selfData stay null.
	 */
	private WbUploadFile turnToWbFile(LocalFile lf) {
		WbUploadFile wbFile = new WbUploadFile();
		wbFile.ext = lf.ext;
		wbFile.fullPath = lf.fullPath;
		wbFile.name = lf.name;
		wbFile.size = String.valueOf(lf.size);
		return wbFile;
	}

	/**
	 * Renders the row first, then registers the upload; the handle stored in fileCtx.uploadObj is
	 * what the delete handler later queries for phase and aborts.
	 */
	private void upLoadWbFile(final WbUploadFile wbFile) {
		final ViewGroup fjVg = addFjView(wbFile, false);
		final FjViewHolder fjVh = (FjViewHolder) fjVg.getTag(R.id.wbUploadTagVh);
		final FileCtx fileCtx = (FileCtx) fjVg.getTag(R.id.wbUploadTagFile);
		LocalUploadManager.Options options = new LocalUploadManager.Options();
		options.initUrl = BaseApplication.httpUploadHost() + "/wb/main/commonUploadInit";
		options.uploadUrl = BaseApplication.httpUploadHost() + "/wb/main/commonUpload";
		options.abortUrl = BaseApplication.httpUploadHost() + "/wb/main/commonFileAbort";
		options.fileFullPath = wbFile.fullPath;
		options.cb = new LocalUploadCb() {

			@Override
			public void cb(UploadInfo ret) {
				// Phase 1 reports bytes sent: loaded 5,000,000 of size "10000000" gives process
				// 0.5 and "50%". The value is held at 0.99 so that 100% is only shown once readyCb
				// runs.
				if (ret.phase == 1) {
					//上传入库前 涉及上传进度条 
					fileCtx.loaded = ret.loaded != null ? ret.loaded : 0;
					fileCtx.process = Float.valueOf(fileCtx.loaded * 1.0f / stringToLong(fileCtx.file.size));
					if (fileCtx.process > 0.99) {
						fileCtx.process = 0.99f;
					}
					fjVh.process.setText(((Float)(fileCtx.process * 100)).intValue() + "%");
				} else if (ret.phase == 2) {
					// Phase 2 gives the stored file's id; the row waits at 99% until the caller
					// runs readyCb.
					fileCtx.loaded = stringToLong(fileCtx.file.size);
					fileCtx.process = 0.99f;
					fileCtx.file.id = ret.id;
					fjVh.process.setText("99%");
					UploadedOneCbParam p = new UploadedOneCbParam();
					p.file = fileCtx.file;
					p.readyCb = new AsyncTaskPostExe<Void>() {
						
						@Override
						protected void onPostExecute(Void t) {
							fileCtx.process = 1f;
							fjVh.process.setText("100%");
							fjVh.process.setVisibility(View.GONE);
							// A delete requested while waiting is carried out here, after the
							// caller has received the file.
							if (fileCtx.delAfterUploadedOneCb) {
								delCb.runExecute(fileCtx.file);
							}
						}
					};
					uploadedOneCb.runExecute(p);
				} else if (ret.phase == 3) {
					//用户取消
					Log.i(getLogTag(), "abort成功");
				}
			}
		};
		fileCtx.uploadObj = LocalUploadManager.getInstance().createUpload(options);
	}

	private ViewGroup addFjView(WbUploadFile file, boolean uploaded) {
		// Inflated without attaching so the row can be tagged before it is added to filePane.
		final ViewGroup fjVg = (ViewGroup) LayoutInflater.from(this.activity).inflate(R.layout.l_wb_upload_item, this.vh.filePane, false);
		final FileCtx fileCtx = new FileCtx();
		fileCtx.file = file;
		fjVg.setTag(R.id.wbUploadTagFile, fileCtx);
		vh.filePane.addView(fjVg);
		final FjViewHolder fjVh = new FjViewHolder();
		fjVh.process = (TextView) fjVg.findViewById(R.id.wbUploadProcess);
		fjVh.size = (TextView) fjVg.findViewById(R.id.wbUploadSize);
		fjVh.name = (TextView) fjVg.findViewById(R.id.wbUploadName);
		fjVh.img = (ImageView) fjVg.findViewById(R.id.wbUploadImg);
		fjVh.del = (ImageButton) fjVg.findViewById(R.id.wbUploadDel);
		fjVg.setTag(R.id.wbUploadTagVh, fjVh);
		fjVh.name.setText(file.name);
		// uploaded true shows a finished row with the progress text hidden; otherwise the row
		// starts at 0 bytes and 0%.
		if (uploaded) {
			fileCtx.process = 1f;
			fjVh.process.setText("100%");
			fjVh.process.setVisibility(View.GONE);
		} else {
			fileCtx.process = 0f;
			fileCtx.loaded = 0L;
			fjVh.process.setText("0%");
		}
		// Numeric sizes are formatted by readablizeBytes; any other text is shown as it stands.
		if (StringUtils.isNumeric(file.size)) {
			fjVh.size.setText(FileUtil.readablizeBytes(Integer.parseInt(file.size)));
		} else {
			fjVh.size.setText(file.size);
		}
		// A blank extension is derived from the name and written back into the file object before
		// it picks the icon.
		if (StringUtils.isBlank(file.ext)) {
			file.ext = FileUtil.getExt(file.name);
		}
		fjVh.img.setImageDrawable(this.activity.getResources().getDrawable(ImageUtil.getIcon(file.ext)));
		fjVh.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete dialog opens only once a row has an upload handle or is complete, so
				// a GcdFile row ignores taps until its readyCb sets process to 1.
				if (fileCtx.uploadObj != null || fileCtx.process == 1f) {
					final ConfirmDlg dlg = ConfirmDlg.create(activity);
					dlg.setCancelListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						}).setCancelText(activity.getResources().getString(R.string.common_btns_cancel))
						.setContent(activity.getResources().getString(R.string.wb_sureToRemoveFj))
						.setOkText(activity.getResources().getString(R.string.common_btns_confirm))
						.setOkListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.dismiss();
								LocalUploadCtx uploadObj = fileCtx.uploadObj;
								// Phase 1 is an upload still in transfer, so it is aborted and
								// delCb is not called; rows without a handle, such as initial or
								// GcdFile rows, go to the last branch.
								if (uploadObj != null && uploadObj.getPhase() == 1) {
									uploadObj.abort();
								} else if (uploadObj != null && uploadObj.getPhase() == 2) {
									if (fileCtx.process != 1) {
										//uploadedOneCb 还没触发 所以先记下来
										fileCtx.delAfterUploadedOneCb = true;
									} else {
										//uploadedOneCb 触发了 那么直接删除file就行
										delCb.runExecute(fileCtx.file);
									}
								} else {
									delCb.runExecute(fileCtx.file);
								}
								// The row is found by identity because earlier removals may have
								// shifted its index.
								for (int i = 0; i < vh.filePane.getChildCount(); i++) {
									if (vh.filePane.getChildAt(i) == fjVg) {
										vh.filePane.removeViewAt(i);
										break;
									}
								}
							}
						}).show();
				}
			}
		});
		return fjVg;
	}

	private void initFilesView(Options options) {
		// Initial files become finished rows without an upload handle, so deleting one calls delCb
		// directly.
		for (WbUploadFile file : options.files) {
			addFjView(file, true);
		}
	}

	/**
	 * Collects file objects from the row tags in display order; checkSize uses it so that pending
	 * and finished rows both count.
	 */
	private List<WbUploadFile> getAll() {
		List<WbUploadFile> files = new ArrayList<WbUploadFile>();
		for (int i = 0; i < vh.filePane.getChildCount(); i++) {
			FileCtx fileCtx = (FileCtx) vh.filePane.getChildAt(i).getTag(R.id.wbUploadTagFile);
			files.add(fileCtx.file);
		}
		return files;
	}

	/**
	 * Row views, stored as a tag on the row under wbUploadTagVh.
	 */
	static class FjViewHolder {
		TextView process;
		TextView size;
		TextView name;
		ImageView img;
		ImageButton del;
	}

	/**
	 * Per-row state, stored as a tag on the row under wbUploadTagFile; addFjView always overwrites
	 * the 1.0 default for process.
	 */
	static class FileCtx {
		public WbUploadFile file;

		public Long loaded; // 上传了多少字节

		public float process = 1.0f; // 上传进度

		public LocalUploadCtx uploadObj;

		/**
		 * Set when the user deletes during phase 2 before readyCb has run; only the readyCb in
		 * upLoadWbFile reads it.
		 */
		public boolean delAfterUploadedOneCb;
	}
	
	/**
	 * Sizes that are not numeric count as zero, both in the limit total and as the divisor for
	 * phase-1 progress.
	 */
	private long stringToLong(String size) {
		return StringUtils.isNumeric(size) ? Long.parseLong(size) : 0L;
	}

	/**
	 * Adds existing row sizes to the new ones: 20 MiB shown plus 6 MiB selected is 26 MiB, over 25
	 * MiB, so it shows a toast and returns false.
	 */
	private boolean checkSize(List<Long> sizes) {
		boolean ret = false;
		List<WbUploadFile> currents = getAll();
		long total = 0;
		if (currents != null) {
			for (WbUploadFile f : currents) {
				total += stringToLong(f.size);
			}
		}
		if (sizes != null) {
			for (Long f : sizes) {
				total += f;
			}
		}
		if (total <= this.maxUploadSize) {
			ret = true;
		} else {
			Toast.makeText(this.activity, R.string.wb_fjExeed25mTip, Toast.LENGTH_SHORT).show();
		}
		return ret;
	}
}
