/*
 * Shows a list of attachment rows for one record and starts a download when a row is tapped.
 * onActivityCreated reads the Options stored under the "options" argument and calls init. init
 * picks the ConcurrentInitHelper from the host activity, builds one row per ViewFile through
 * genOneFj, and reports itself as initialised, but only inside a WbDetailActivity. A tap takes one
 * of two paths, chosen by WbUtil.isGrip on the file name. One is a server call that returns an
 * appFileId, which is appended to gridPrefixUrl; the other builds a query string on
 * downloadPrefixUrl. Both paths end in gotoDownload, whose callback asks the model for an upload
 * and then answers back through the activity.
 */
package com.zentevio.mobile.wb2.detail.oa;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.gcd2.util.ImageUtil;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobile.wb2.BaseWbFragment;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.oa.OaAttachmentVo;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;
import com.zentevio.mobile.wb2.util.WbUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.ConcurrentInitHelper;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class OaAttachmentView extends BaseWbFragment {
	/**
	 * Grid downloads end with the appFileId returned by the server; an id of 42 gives this prefix
	 * followed by 42.
	 */
	private String gridPrefixUrl = BaseApplication.httpDownloadHost() + "/gsheet/downloadGridAsExcelAction.json?fid=";
	/**
	 * Base for ordinary attachments; the click handler appends oaId, oaType, fileId and the
	 * URL-encoded fileName as query parameters.
	 */
	private String downloadPrefixUrl = BaseApplication.httpDownloadHost() + "/wb/task/downloadAttachment.action";

	// --------------------------

	private BaseLocalActivity activity;
	private ViewGroup fragView;
	/**
	 * Obtained in init and passed to every row's WbOnClickListener.
	 */
	private ConcurrentInitHelper concurrentInitHelper; // 初始化的过程中，要改变特定的一些view标记，以提示其他组件，自己完成了初始化
	/**
	 * Set from the options in init. Its objId and type identify the record in every download and
	 * upload request, and objId must parse as a long on the grid and upload paths.
	 */
	private WbRecord wbRecord;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears whatever the container held, so this fragment's root is its only content. The
		// root is inflated with attachToRoot false and attached by the framework.
		container.removeAllViews();
		fragView = (ViewGroup) inflater.inflate(R.layout.l_wb_detail_fj_frag_root, container, false);
		return fragView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 界面初始化配置参数
		Options options = (Options) getArguments().getSerializable("options");
		init(options);
	}

	// 整个界面初始化，完全根据options
	private void init(final Options options) {
		// Runs after onCreateView, so fragView is already set. The arguments must hold a non-null
		// Options, or this line throws.
		wbRecord = options.wbRecord;

		activity = getLocalActivity();
		// Inside the detail screen the helper comes from the current root fragment, so all detail
		// components share one. Elsewhere the activity supplies its own.
		if (activity instanceof WbDetailActivity) {
			concurrentInitHelper = ((WbDetailActivity) activity).getCurRootFrag().getConcurrentInitHelper();
		} else {
			concurrentInitHelper = activity.gapiGetConcurrentInitHelper();
		}
		// --------------------------------

		fragView.removeAllViews();
		// 附件
		if (options.files != null) {
			// Rows are appended in list order; a null or empty list leaves the view empty.
			for (ViewFile file : options.files) {
				genOneFj(file);
			}

		}

		// 于详情外层，应该触发组件初始化事件
		if (activity instanceof WbDetailActivity) {
			// Identifies this component to the shared helper by its class name.
			concurrentInitHelper.notifySomeCompomentInited(getClass().getName());
		}
	}

	/**
	 * Builds one row. Name and size are trimmed to empty. The icon is loaded from fileIcon when it
	 * is not blank; otherwise a resource is chosen from the file name's extension. The ViewFile is
	 * kept as the row's tag, and the row is appended to fragView.
	 */
	private void genOneFj(final ViewFile attachment) {
		ViewGroup fjVg = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.l_wb_detail_fj, fragView, false);

		String thumbnailUrl = attachment.getFileIcon();
		ImageView vimg = (ImageView) fjVg.findViewById(R.id.wbMailDetailFjImg);
		TextView vsize = (TextView) fjVg.findViewById(R.id.wbMailDetailFjSize);
		TextView vname = (TextView) fjVg.findViewById(R.id.wbMailDetailFjName);
		vname.setText(StringUtils.trimToEmpty(attachment.getOaAttachmentVo().getFileName()));
		vsize.setText(StringUtils.trimToEmpty(attachment.getOaAttachmentVo().getFileSize()));
		if (StringUtils.isNotBlank(attachment.getFileIcon())) {
			ThumbnailUtil.getInstance().loadImageByUrl(thumbnailUrl, vimg, false);
		} else {
			vimg.setImageResource(ImageUtil.getIcon(FileUtil.getExt(attachment.getOaAttachmentVo().getFileName())));
		}
		fjVg.setTag(R.id.wbMailDetailTagFile, attachment);
		fjVg.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
			public void doClick(View v) {
				// The two download paths split here; the first needs a server round trip before
				// the URL exists.
				if (WbUtil.isGrip(attachment.getOaAttachmentVo().getFileName())) {
					// 得到完整的下载url
					WbOaModel.getInstance().oaAttachmentAppFileGet(Long.parseLong(wbRecord.getObjId()), wbRecord.getType(),
							attachment.getOaAttachmentVo().getFileId(), attachment.getOaAttachmentVo().getFileName() ,
							new HcAsyncTaskPostExe<JsonObject>() {
								@Override
								protected void ok(JsonObject data) {
									// The response must carry appFileId. Its long value completes
									// the URL and is also passed on to the download.
									long appFileId = data.get("appFileId").getAsLong();
									String fileDownloadUrl = gridPrefixUrl + "" + appFileId;
									gotoDownload(attachment, fileDownloadUrl, appFileId);
								}
							});
				} else {
					// 得到完整的下载url
					try {
                        // Only the file name is URL-encoded. For example, oaId 7, type T, fileId 3
                        // and name "a b.txt" give ?oaId=7&oaType=T&fileId=3&fileName=a+b.txt.
                        String fileDownloadUrl = downloadPrefixUrl + "?oaId=" + wbRecord.getObjId() + "&oaType=" + wbRecord.getType() + "&fileId=" + attachment.getOaAttachmentVo().getFileId()
                                + "&fileName=" + URLEncoder.encode(attachment.getOaAttachmentVo().getFileName() , "utf-8");
                        gotoDownload(attachment, fileDownloadUrl, null);
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is a charset every Java runtime must support. If this branch did
                        // run, nothing would be downloaded and only the log entry would remain.
                        Log.e(OaAttachmentView.this.getLogTag(), "", e);
                    }
				}
			}

		});
		fragView.addView(fjVg);
	}

	/**
	 * Hands name, size, URL and the optional appFileId (null on the plain path) to
	 * WbUtil.goToDownload. The callback receives a JSON object o, and after the upload request
	 * succeeds it passes o, the key "cb" and {"ok": true} to activity.gapiExeJsonFunc.
	 */
	private void gotoDownload(final ViewFile file, final String fileDownloadUrl, Long appFileId) {
		WbUtil.goToDownload(activity, file.getOaAttachmentVo().getFileName(), file.getOaAttachmentVo().getFileSize(), fileDownloadUrl, appFileId, new IGcontext.JsonFunc() {
			@Override
			public void exe(final JSONObject o) {
				// 上传附件到Gcd
				String appName = "一信" ;
				String lockKey = "wb_lock" ;
				WbOaModel.getInstance().oaAttachmentUpload2Gcd(Long.parseLong(wbRecord.getObjId()) , wbRecord.getType() , file.getOaAttachmentVo().getFileId() , file.getOaAttachmentVo().getFileName() , null , appName , lockKey , null,
                  new HcAsyncTaskPostExe<JsonElement>() {
                      @Override
                      protected void ok(JsonElement data) {
                          // The reply data is not read; reaching ok is what sends the {"ok": true}
                          // answer, and any exception while building or sending it is only logged.
                          try {
                              JSONObject p = new JSONObject();
                              p.put("ok", true);
                              activity.gapiExeJsonFunc(o, "cb", p);
                          } catch (Exception e) {
                              Log.e(getLogTag(), "", e);
                          }
                      }
                  });
			}

		});
	}

	// 初始化参数--------------------------------
	// 每个ViewFile对应一个附件
	public static class ViewFile implements Serializable{
	    private static final long serialVersionUID = 1L ;
	    /**
	     * Image URL for the row; when blank, the icon is picked from the file name's extension
	     * instead.
	     */
	    private String fileIcon;
	    /**
	     * Supplies file id, name and size for display and for both requests, so it must be
	     * non-null for every row.
	     */
	    private OaAttachmentVo oaAttachmentVo;

        public String getFileIcon() {
            return fileIcon;
        }
        public void setFileIcon(String fileIcon) {
            this.fileIcon = fileIcon;
        }
        public OaAttachmentVo getOaAttachmentVo() {
            return oaAttachmentVo;
        }
        public void setOaAttachmentVo(OaAttachmentVo oaAttachmentVo) {
            this.oaAttachmentVo = oaAttachmentVo;
        }
        public ViewFile(String fileIcon, OaAttachmentVo oaAttachmentVo) {
            super();
            this.fileIcon = fileIcon;
            this.oaAttachmentVo = oaAttachmentVo;
        }
	}

	/**
	 * Serializable so it can travel in the fragment arguments under "options"; the package-private
	 * fields are set by code in this package.
	 */
	public static class Options implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * May be null, in which case no rows are built.
		 */
		List<ViewFile> files;
		WbRecord wbRecord;
	}

}
