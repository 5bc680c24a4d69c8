/*
 * Image form component made of a title, an image view and a progress label inflated from a layout.
 * The chosen attachment's fid is stored as a tag on the image view under bpmAttachedImgId.
 * setValue and both upload paths write that tag; collectValue, isEmpty, changeSelf and the
 * long-click handler read it, and a missing tag or 0 means no image. Tapping the image opens
 * UploadDlg. A cloud file is copied on the server through AttachmentModel, while a single local
 * image is sent in pieces through FileUploader, with callbacks that show the percentage and
 * finally set the fid. changeSelf switches the component between read-only and editable display.
 */
package com.zentevio.mobile.bpm.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Attachment;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.domain.rt.AttachmentRT;
import com.zentevio.mobile.bpm.domain.rt.BpmFileRT;
import com.zentevio.mobile.bpm.model.AttachmentModel;
import com.zentevio.mobile.bpm.util.BpmUtil;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.ResourceConfig;
import com.zentevio.mobile.library.component.UploadDlg;
import com.zentevio.mobile.library.fileupload.ErrorCb;
import com.zentevio.mobile.library.fileupload.FileUploader;
import com.zentevio.mobile.library.fileupload.InitCb;
import com.zentevio.mobile.library.fileupload.ProcessCb;
import com.zentevio.mobile.library.fileupload.StartCb;
import com.zentevio.mobile.library.fileupload.SuccessCb;
import com.zentevio.mobile.library.fileupload.UploadParam;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.GActivity;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片部件
 */
public class BpmComImage extends LinearLayout implements BpmCom {
    public static final String TAG = "BpmComImage";

    /**
     * The click handlers cast this to GActivity and BaseActivity, so the component must be created
     * from such an activity or the cast throws when the user interacts with it.
     */
    private Context context = null;
    private Component component = null;
    /**
     * Sent with every local upload, both in the upload data and in the token.
     */
    private Long workId = null;
    private TextView title = null;
    private ImageView image = null;
    private TextView progress = null;

    public BpmComImage(Context context) {
        super(context);
        this.context = context;
    }

    public BpmComImage(Context context, final Component component, final Long workId) {
        super(context);

        this.context = context;
        this.component = component;
        this.workId = workId;

        // Inflated without attaching, then added as the only child at the end of the constructor.
        LinearLayout con = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.l_bpm_tmpl_com_insert_pic, this, false);

        title = (TextView) con.findViewById(R.id.bpmTmplComPicName);
        image = (ImageView) con.findViewById(R.id.bpmTmplComPicImage);
        progress = (TextView) con.findViewById(R.id.bpmTmplComPicProgress);

        setName(component.getName());

        // The component idx tags the view itself so the form can find it; the image tag starts
        // null, so collectValue gives "0" until an image is chosen.
        tagSelfDefault(component.getIdx());
        tagSelf(image, R.id.bpmAttachedImgId, null);

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeSelf turns clicking off in read-only mode, so the dialog only opens while
                // the form can be edited.
                if (v.isClickable()) {
                    final UploadDlg uploadDlg = UploadDlg.create((GActivity) context);

                    UploadDlg.UploadGcdCb uploadGcdCb = new UploadDlg.UploadGcdCb() {
                        @Override
                        public void select(List<UploadDlg.GcdFile> gcdFileList) {
                            // An empty choice is ignored and the current image stays.
                            if (gcdFileList == null || gcdFileList.size() == 0) {
                                return;
                            }

                            // 由于只上传单个文件 故只取第一个文件
                            UploadDlg.GcdFile gcdFile = gcdFileList.get(0);

                            final Attachment attachment = new Attachment();
                            attachment.setFid(gcdFile.getId());
                            attachment.setFileid(gcdFile.getId());
                            attachment.setName(gcdFile.getName());
                            // Math.round gives a long between 0 and 1000000000, which is also used
                            // as the path; e.g. 123456789 gives the path "123456789".
                            attachment.setRandom(Math.round(Math.random() * 1000000000));
                            attachment.setPath(attachment.getRandom().toString());
                            attachment.setSize(gcdFile.getSize());
                            attachment.setExt(gcdFile.getExt());
                            attachment.setWid(0L);
                            // The upid mixes the cloud file id with a random UUID, so picking the
                            // same file twice still gives distinct ids.
                            attachment.setUpid("PIC-" + gcdFile.getId() + "-" + UUID.randomUUID());
                            attachment.setComponent(true);

                            AttachmentModel.getInstance().copyFromGcdAttachment(attachment, new HcAsyncTaskPostExe<AttachmentRT>() {
                                @Override
                                protected void ok(AttachmentRT data) {
                                    // The preview comes from the cloud preview URL for the picked
                                    // file, but the tag stores the fid that the server returns for
                                    // the copied attachment.
                                    ThumbnailUtil.getInstance().loadImageByUrl(ResourceConfig.URL_DOWNLOAD_PREVIEW_160160_FROM_GCD + attachment.getFid(), image);
                                    image.setTag(R.id.bpmAttachedImgId, data.getAttachment().getFid()); // tag附件fid 用于提交
                                }
                            });
                        }
                    };

                    UploadDlg.UploadLocalCb uploadLocalCb = new UploadDlg.UploadLocalCb() {
                        @Override
                        public void select(List<UploadDlg.LocalFile> localFileList) {
                            // 此组件只能选择1张图片
                            if (localFileList == null || localFileList.size() != 1 || !FileUtil.getInstance().isImage(localFileList.get(0).getExt())) {
                                return;
                            }

                            final UploadDlg.LocalFile localFile = localFileList.get(0);
                            File file = new File(localFile.getFullPath());

                            UploadParam param = new UploadParam();

                            param.file = file;

                            // The init URL carries the file suffix plus random values, so each
                            // upload request URL is different.
                            param.breakUploadInitAction = ResourceConfig.URL_BREAKPOINT_UPLOAD_INIT_ACTION + "?random="
                                    + Math.round(Math.random() * 1000000000) + "&fileSuffix=" + localFile.getExt() + "&hash=null&rand="
                                    + Math.random();
                            param.breakUploadAction = ResourceConfig.URL_BREAKPOINT_UPLOAD_ACTION + "?rand=" + Math.random();

                            param.InitCb = new InitCb() {
                                @Override
                                public void run(InitCbParam initCbParam, Map<String, Object> breakUploadInitData, Object token) {
                                    DebugUtil.logDebug(TAG, "uploading image init : " + localFile.getName());
                                }
                            };

                            param.startCb = new StartCb() {
                                @Override
                                public void run(StartCbParam startCbParam, Map<String, Object> breakUploadData, Object token) {
                                    // Without start data the user sees a failure toast, and
                                    // doUpload is never called for this file.
                                    if (startCbParam == null || breakUploadData == null) {
                                        Toast.makeText(context, localFile.getName() + "上传失败", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    DebugUtil.logDebug(TAG, "uploading image start : " + localFile.getName());
                                    progress.setText("0%");
                                    progress.setVisibility(View.VISIBLE);

                                    // The start response holds the server file record, whose fid,
                                    // random and file id are copied into the upload data below.
                                    BpmFileRT bpmFileRt = MobileJsonUtil.getGson()
                                            .fromJson(startCbParam.dt.toString(), new TypeToken<BpmFileRT>() {
                                            }.getType());

                                    breakUploadData.put("fid", bpmFileRt.getFid());
                                    breakUploadData.put("random", bpmFileRt.getRandom());
                                    breakUploadData.put("workId", workId);
                                    breakUploadData.put("id", bpmFileRt.getFile().getId());
                                    breakUploadData.put("size", localFile.getSize());
                                    breakUploadData.put("breakPoint", 0);
                                    breakUploadData.put("filename", localFile.getName());

                                    // The token gets the fid here because successCb later reads it
                                    // from the token; a JSONException is only logged, and
                                    // successCb would then read 0.
                                    try {
                                        ((JSONObject) token).put("random", bpmFileRt.getRandom());
                                        ((JSONObject) token).put("fid", bpmFileRt.getFid());
                                        ((JSONObject) token).put("workId", workId);
                                    } catch (JSONException e) {
                                        DebugUtil.logError(TAG, "addAttachmentOfLocalFile() | exception: " + e.getMessage());
                                    }

                                    // The upload is started only after the data map and token are
                                    // filled.
                                    FileUploader.getInstance().doUpload(startCbParam.upid);
                                }
                            };

                            param.processCb = new ProcessCb() {
                                @Override
                                public void run(ProcessCbParam processCbParam, Object token) {
                                    // The cast to double avoids integer division; e.g. 512 of 2048
                                    // bytes loaded gives 25.
                                    int percent = (int) (processCbParam.loaded / (double) processCbParam.size * 100);
                                    DebugUtil.logDebug(TAG, "uploading image progress : " + percent);
                                    progress.setText(percent + "%");
                                }
                            };

                            param.successCb = new SuccessCb() {
                                @Override
                                public void run(SuccessCbParam successCbParam, Object token) {
                                    DebugUtil.logDebug(TAG, "uploading image succeed : " + localFile.getName());
                                    progress.setVisibility(View.GONE);

                                    // The image shown is the local file, and the tag takes the fid
                                    // saved in the token at start; optLong gives 0 if it is
                                    // missing, which isEmpty treats as no image.
                                    ThumbnailUtil.getInstance().loadImageByUrl(localFile.getFullPath(), image);
                                    image.setTag(R.id.bpmAttachedImgId, ((JSONObject) token).optLong("fid")); // tag附件fid 用于提交
                                }
                            };

                            param.errorCb = new ErrorCb() {
                                @Override
                                public void run(ErrorCbParam errorCbParam, Object token) {
                                    DebugUtil.logError(TAG, "uploading image error : " + localFile.getName());
                                    // On error only the progress label is hidden; the earlier tag
                                    // stays, so any image chosen before is still the value.
                                    progress.setVisibility(View.GONE);
                                }
                            };

                            FileUploader.getInstance().upload(param);
                        }
                    };

                    // All local sources (files, documents, pictures, camera) share uploadLocalCb,
                    // so its one-image check applies to each of them.
                    BpmUtil.overrideUploadDlgGcd((GActivity) context, uploadDlg, uploadGcdCb, true, false);
                    uploadDlg.setUploadGcdCb(uploadGcdCb);

                    uploadDlg.setUploadLocalCb(uploadLocalCb);
                    uploadDlg.setUploadDocCb(uploadLocalCb);
                    uploadDlg.setUploadPicCb(uploadLocalCb);
                    uploadDlg.setUploadCameraCb(uploadLocalCb);

                    uploadDlg.show();
                }
            }
        });

        image.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.isLongClickable()) {
                    // A long press opens the attachment only when a non-zero fid is tagged; it
                    // always returns true, so the long press is consumed either way.
                    if (v.getTag(R.id.bpmAttachedImgId) != null && (Long) v.getTag(R.id.bpmAttachedImgId) != 0) {
                        BpmUtil.openFileFromBpm((GActivity) context, (Long) v.getTag(R.id.bpmAttachedImgId));
                    }
                }

                return true;
            }
        });

        addView(con);

    }

    @Override
    public void tagSelfDefault(Object value) {
        setTag(value);
    }

    @Override
    public void tagSelf(View view, Object value) {
        view.setTag(value);
    }

    @Override
    public void tagSelf(View view, int id, Object value) {
        view.setTag(id, value);
    }

    @Override
    public void setName(String value) {
        title.setText((value == null) ? "" : value);
    }

    @Override
    public void setValue(String value) {
        // Only a digit string other than "0" counts as an fid; e.g. "42" loads the preview for 42
        // and tags 42L, while "" or "0" leave the image unchanged.
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value) && !value.equals("0")) {
            ThumbnailUtil.getInstance().loadImageByUrl(ResourceConfig.URL_DOWNLOAD_PREVIEW_FROM_BPM + value, image);
            image.setTag(R.id.bpmAttachedImgId, Long.valueOf(value)); // tag附件fid 用于提交
        }
    }

    @Override
    public String collectValue() {
        // 图片的值在此为附件对应的fid
        return image.getTag(R.id.bpmAttachedImgId) == null ? "0" : ((Long) image.getTag(R.id.bpmAttachedImgId)).toString();
    }

    @Override
    public void changeSelf(boolean isInPublish, boolean isEditable, boolean isCompulsory) {
        // In read-only mode tapping does nothing. With no image, the disabled placeholder is shown
        // and long press is turned off; with an image, long press still opens it.
        if (!isEditable) { // 不可编辑状态
            image.setClickable(false);

            if (image.getTag(R.id.bpmAttachedImgId) == null || (Long) image.getTag(R.id.bpmAttachedImgId) == 0) {
                image.setImageDrawable(getResources().getDrawable(R.drawable.bpm_ico_insert_img_disabled));
                image.setLongClickable(false);
            }
        } else {
            // 点击图片时清除输入框的焦点
            image.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the normal click still go through after an EditText
                    // elsewhere loses focus.
                    View curActivityFocusedItem = ((BaseActivity) context).getCurrentFocus();

                    if (curActivityFocusedItem != null && curActivityFocusedItem instanceof EditText
                            && curActivityFocusedItem != image) {
                        curActivityFocusedItem.clearFocus();
                    }

                    return false;
                }
            });

            // The blue title marks a required field only when the form is editable.
            if (isCompulsory) {
                title.setTextColor(getResources().getColor(R.color.blue));
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // Matches collectValue: a null tag or 0 both count as empty.
        return image.getTag(R.id.bpmAttachedImgId) == null || (Long) image.getTag(R.id.bpmAttachedImgId) == 0;
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
