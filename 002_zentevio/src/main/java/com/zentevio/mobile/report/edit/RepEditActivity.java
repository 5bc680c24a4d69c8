/*
 * Builds and runs a form for writing a report against a template item, then saves it as a draft or
 * sends it through RepModel.saveReport. rptOnCreate reads Options, and refreshAll inflates the
 * layout and gets the template drop list. refreshAll then calls initHeader, initTemple,
 * initPeriod, initComs, initAttaments and initBottom in that order, because the later steps read
 * the selectedTempleItem that initTemple sets. Several pieces of state are shared across
 * callbacks: contentChange marks unsaved edits, rid is the report id once one exists, and
 * uploadingMap tracks local uploads still in flight. Each attachment row's repAdapterTagItem tag
 * holds either an Attachment or an UploadingCtx, and getAllFids reads these tags to decide which
 * ids the save sends.
 */
package com.zentevio.mobile.report.edit;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.library.component.URLImageParser;
import com.zentevio.mobile.library.component.UploadDlg;
import com.zentevio.mobile.library.fileupload.ErrorCb;
import com.zentevio.mobile.library.fileupload.FileUploader;
import com.zentevio.mobile.library.fileupload.InitCb;
import com.zentevio.mobile.library.fileupload.ProcessCb;
import com.zentevio.mobile.library.fileupload.StartCb;
import com.zentevio.mobile.library.fileupload.SuccessCb;
import com.zentevio.mobile.library.fileupload.UploadParam;
import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.RepBaseActivity;
import com.zentevio.mobile.report.RepUtil;
import com.zentevio.mobile.report.domain.Attachment;
import com.zentevio.mobile.report.domain.CompValue;
import com.zentevio.mobile.report.domain.Component;
import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Entry point is the rptOnCreate hook of RepBaseActivity; onActivityResult and onBackPressed
 * re-enter the same refresh and cancel paths that the buttons use.
 */
public class RepEditActivity extends RepBaseActivity {
    /**
     * Sent as the requestCode when the template picker is launched, and matched again in
     * onActivityResult.
     */
    private static final int requestCodeSelTemple = 1;
    /**
     * Action of the inner broadcast from sendBc, fired after every successful draft save or send,
     * with the template id under "tid".
     */
    public static final String BC_FIRE_EDIT_OR_SEND = "com.zentevio.mobile.report.edit.BC_FIRE_EDIT_OR_SEND";

    /**
     * Period currently chosen, as the Date array made by RepUtil.period2intrinsic; element 0 is
     * compared against the template start time in refreshPeriodShow, and the whole array goes to
     * saveReport.
     */
    private Date[] intrinsicPeriod;
    /**
     * Set by initTemple; the period, component, send and broadcast code all dereference it, so it
     * must be set before they run.
     */
    private RepModel.TempleDropListItem selectedTempleItem;
    /**
     * Kept so the template picker can be opened and refreshAll can rebuild the form without
     * fetching the list again.
     */
    private List<RepModel.TempleDropListItem> templeDropList;
    /**
     * Null for a new report; taken from the draft in refreshAll or from the first successful draft
     * save, and passed to saveReport and to both attachment registration calls.
     */
    private Long rid;
    private ViewHolder vh = null;
    /**
     * Set true by text edits, period moves and attachment adds or deletes; cleared just before a
     * save or send request; dealCancel only asks for confirmation while it is true.
     */
    private boolean contentChange = false;
    /**
     * Shared by the header send button and the bottom send button. It stops with a toast when
     * isComValFormEmpty rejects the form; otherwise it calls saveReport with false where saveDraft
     * passes true.
     */
    private View.OnClickListener sendOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(RepModel.getInstance().isComValFormEmpty(getComValFormList())){
                Toast.makeText(RepEditActivity.this, getResources().getString(R.string.rep_tipFillComponentFirst), Toast.LENGTH_SHORT).show();
                return;
            }
            gapiShowLoadingAlert("TAG_ALERT");
            // Cleared before the request starts, so after a failed send dealCancel will not prompt
            // until another edit sets the flag again.
            contentChange = false;
            RepModel.getInstance().saveReport(selectedTempleItem.temple.getId(), rid, false, intrinsicPeriod, getAllFids(), getComValFormList(), new HcAsyncTaskPostExe<RepModel.SaveReportRet>() {
                @Override
                protected void ok(RepModel.SaveReportRet data) {
                    gapiHideLoadingAlert("TAG_ALERT");
                    // The broadcast and setResult happen before gapiProcClose, so listeners learn
                    // of the sent report with the template id still available.
                    sendBc();
                    setResult(RESULT_OK);
                    gapiProcClose();
                }

                @Override
                protected void ohterErr(int httpCode, Exception e) {
                    // The super calls keep HcAsyncTaskPostExe's own error handling; the overrides
                    // only add hiding the loading alert, which the success path also hides.
                    super.ohterErr(httpCode, e);
                    gapiHideLoadingAlert("TAG_ALERT");
                }

                @Override
                protected void statusCodeErr(ZentevioRestapiRes<RepModel.SaveReportRet> ret) {
                    super.statusCodeErr(ret);
                    gapiHideLoadingAlert("TAG_ALERT");
                }
            });
        }
    };

    /**
     * Puts the template id in as a primitive long through longValue(), so a receiver reads "tid"
     * as a long extra.
     */
    private void sendBc() {
        Intent bintent = new Intent();
        bintent.setAction(BC_FIRE_EDIT_OR_SEND);
        bintent.putExtra("tid", selectedTempleItem.temple.getId().longValue());
        gapiSendBroadcastInner(bintent);
    }

    /**
     * Caches the views of l_rep_edit; refreshAll builds a new holder each time because
     * setContentView replaces the whole view tree.
     */
    static class ViewHolder {
        Button headerCancel;
        Button headerSend;
        TextView headerTitle;
        TextView headerSubTitle;
        TextView temple;
        ViewGroup periodVg;
        ImageButton prev;
        ImageButton next;
        TextView periodShow;
        ViewGroup comsVg;
        ViewGroup fjsVg;
        TextView fjAdd;
        Button save;
        Button send;
    }

    @Override
    protected void rptOnCreate(Bundle savedInstanceState) {

        // A Serializable "options" extra takes priority; otherwise the "optionsJson" string is
        // parsed with Gson into the same class. Passing a null list to refreshAll makes it fetch
        // templates.
        Options options = (Options) getIntent().getSerializableExtra("options");
        if (options == null) {
            String optionsJson = getIntent().getStringExtra("optionsJson");
            options = MobileJsonUtil.getGson().fromJson(optionsJson, Options.class);
        }
        refreshAll(null, options);
    }

    /**
     * Rebuilds the whole screen. A non-null list comes from onActivityResult and is reused; a null
     * list triggers getTempleDropList. An empty list shows rep_tipNoAvailableTemplate and closes
     * instead of building the form.
     */
    private void refreshAll(List<RepModel.TempleDropListItem> templeDropList, final Options options) {
        setContentView(R.layout.l_rep_edit);
        vh = new ViewHolder();
        vh.headerTitle = (TextView) findViewById(R.id.repHeaderTitle);
        vh.headerSubTitle = (TextView) findViewById(R.id.repHeaderSubTitle);
        vh.headerCancel = (Button) findViewById(R.id.repHeaderCancel);
        vh.headerSend = (Button) findViewById(R.id.repHeaderSend);
        vh.temple = (TextView) findViewById(R.id.repEditTemple);
        vh.periodVg = (ViewGroup) findViewById(R.id.repEditPeriodVg);
        vh.prev = (ImageButton) findViewById(R.id.repEditPeriodPrev);
        vh.next = (ImageButton) findViewById(R.id.repEditPeriodNext);
        vh.periodShow = (TextView) findViewById(R.id.repEditPeriodShow);
        vh.comsVg = (ViewGroup) findViewById(R.id.repEditComsVg);
        vh.fjsVg = (ViewGroup) findViewById(R.id.repEditFjsVg);
        vh.fjAdd = (TextView) findViewById(R.id.repEditFjAdd);
        vh.save = (Button) findViewById(R.id.repEditSave);
        vh.send = (Button) findViewById(R.id.repEditSend);
        // Reset here because refreshAll also runs after a template switch, where the rebuilt form
        // starts unchanged and without a report id unless the options carry a draft.
        contentChange = false;
        rid = null;
        if (options.darftDetailRet != null) {
            rid = options.darftDetailRet.report.getId();
        }

        if (templeDropList != null) {
            if(templeDropList == null || templeDropList.size() == 0){
                // Posted 1000 ms later on the send button's handler so the toast shows before
                // closing; the fetched-list branch below closes at once after its toast.
                vh.send.postDelayed(new BaseRunnalble() {
                    @Override
                    public void doRun() {
                        RepEditActivity.this.gapiProcClose();
                    }
                }, 1000);
                Toast.makeText(RepEditActivity.this, R.string.rep_tipNoAvailableTemplate, Toast.LENGTH_SHORT).show();
            }else{
                // initTemple must come before initPeriod and initComs, which read
                // selectedTempleItem; initAttaments and initBottom only need the ViewHolder.
                initHeader(options);
                initTemple(options, templeDropList);
                initPeriod(options, options.darftDetailRet);
                initComs(options.darftDetailRet);
                initAttaments(options.darftDetailRet);
                initBottom();
            }
        } else {
            RepModel.getInstance().getTempleDropList(new HcAsyncTaskPostExe<Map<String, List<RepModel.TempleDropListItem>>>() {
                @Override
                protected void ok(Map<String, List<RepModel.TempleDropListItem>> data) {
                    // The response map carries the drop list under the "templeList" key; a missing
                    // key is handled like an empty list.
                    List<RepModel.TempleDropListItem> templeList = data.get("templeList");
                    if(templeList == null || templeList.size() == 0){
                        Toast.makeText(RepEditActivity.this, R.string.rep_tipNoAvailableTemplate, Toast.LENGTH_SHORT).show();
                        RepEditActivity.this.gapiProcClose();
                    }else{
                        initHeader(options);
                        initTemple(options, templeList);
                        initPeriod(options, options.darftDetailRet);
                        initComs(options.darftDetailRet);
                        initAttaments(options.darftDetailRet);
                        initBottom();
                    }
                }
            });
        }


    }

    /**
     * Header cancel goes through dealCancel like the back key. For a draft, the title shows the
     * template name and the subtitle shows the draft's period, formatted with the template's
     * calendar field; a new report hides the subtitle.
     */
    private void initHeader(final Options options) {
        vh.headerSend.setOnClickListener(sendOnClick);
        vh.headerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealCancel();
            }
        });
        if (options.darftDetailRet != null) {
            vh.headerSubTitle.setVisibility(View.VISIBLE);
            vh.headerTitle.setText(options.darftDetailRet.temple.getName());
            vh.headerSubTitle.setText(RepUtil.formatPeriodShow(options.darftDetailRet.report.getPeriodParsed(), RepUtil.getIntrinsicPeroidDesc(options.darftDetailRet.temple).calendarField));
        } else {
            vh.headerSubTitle.setVisibility(View.GONE);
        }
    }

    /**
     * With no unsaved edits it closes directly. Otherwise a dialog offers exit (dismiss and close,
     * discarding edits) or save, which calls saveDraft(true) so the screen closes only after the
     * save succeeds.
     */
    private void dealCancel() {
        if (contentChange) {
            final ConfirmDlg dlg = ConfirmDlg.create(this);
            dlg.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    gapiProcClose();
                }
            }).setCancelText(getResources().getString(R.string.rep_btnsExit))
                    .setContent(getResources().getString(R.string.rep_askIfSaveRep))
                    .setOkText(getResources().getString(R.string.rep_btnsSaveRep))
                    .setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveDraft(true);
                        }
                    }).show();
        } else {
            gapiProcClose();
        }

    }

    /**
     * Same validation and request as sendOnClick, but saved as a draft. On success the returned
     * report id becomes rid, so a later save updates the same report. The template and period
     * pickers are hidden because the draft now fixes them. refreshComs adopts the returned value
     * ids, and the screen closes only when close is true.
     */
    private void saveDraft(final boolean close) {
        if(RepModel.getInstance().isComValFormEmpty(getComValFormList())){
            Toast.makeText(RepEditActivity.this, getResources().getString(R.string.rep_tipFillComponentFirst), Toast.LENGTH_SHORT).show();
            return;
        }
        gapiShowLoadingAlert("TAG_ALERT");
        contentChange = false;
        RepModel.getInstance().saveReport(selectedTempleItem.temple.getId(), rid, true, intrinsicPeriod, getAllFids(), getComValFormList(), new HcAsyncTaskPostExe<RepModel.SaveReportRet>() {
            @Override
            protected void ok(RepModel.SaveReportRet data) {
                gapiHideLoadingAlert("TAG_ALERT");
                // For example, a new report saves with rid null; the response id, say 42, is
                // stored, and the next save or send passes 42.
                rid = data.report.getId();
                // Matches initPeriod and initTemple, which hide these same groups whenever the
                // screen opens on an existing draft.
                vh.periodVg.setVisibility(View.GONE);
                vh.temple.setVisibility(View.GONE);
                refreshComs(data.compValueList);
                Toast.makeText(RepEditActivity.this, R.string.rep_tipSaveSuc, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                sendBc();
                if (close) {
                    gapiProcClose();
                }
            }

            @Override
            protected void ohterErr(int httpCode, Exception e) {
                super.ohterErr(httpCode, e);
                gapiHideLoadingAlert("TAG_ALERT");
            }

            @Override
            protected void statusCodeErr(ZentevioRestapiRes<RepModel.SaveReportRet> ret) {
                super.statusCodeErr(ret);
                gapiHideLoadingAlert("TAG_ALERT");
            }
        });
    }

    /**
     * The bottom save keeps the screen open with close=false; the bottom send shares the header's
     * handler.
     */
    private void initBottom() {
        vh.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDraft(false);
            }
        });
        vh.send.setOnClickListener(sendOnClick);
    }

    /**
     * Walks the attachment rows in screen order and collects ids only from rows tagged with an
     * Attachment. A row still tagged with an UploadingCtx is skipped, so a save during an upload
     * leaves that file out. For example, rows [Attachment 5, uploading, Attachment 9] give [5, 9].
     */
    private List<Long> getAllFids() {
        List<Long> ret = new ArrayList<Long>();
        for (int i = 0; i < vh.fjsVg.getChildCount(); i++) {
            ViewGroup fjvg = (ViewGroup) vh.fjsVg.getChildAt(i);
            Object tagItem = fjvg.getTag(R.id.repAdapterTagItem);
            if (tagItem instanceof Attachment) {
                Attachment attachment = (Attachment) tagItem;
                ret.add(attachment.getId());
            }
        }
        return ret;
    }

    /**
     * Views of one attachment row, stored on the row under repAdapterTagVh by genAttachmentView.
     */
    static class ViewHolderFj {
        ImageView img;
        TextView name;
        TextView size;
        TextView progress;
        TextView del;
    }

    /**
     * State of one local upload, keyed by the uploader's upid. InitCb fills the name, size, ext
     * and random; StartCb sets fjVg, fid and id; SuccessCb sends them all to
     * uploadSuccessAttachment.
     */
    static class UploadingCtx {
        public String upid;
        public ViewGroup fjVg;
        public Long fid = null;
        public Long id = null;
        public Long random = null;
        public String name;
        public long size;
        public String ext;
    }

    /**
     * Concurrent because the upload callbacks look entries up by upid. Entries are removed on
     * server confirmation, on upload error, or when the row is deleted.
     */
    private Map<String, UploadingCtx> uploadingMap = new ConcurrentHashMap<String, UploadingCtx>();

    /**
     * Bound to one row. After confirmation it marks the form changed and removes the row, then
     * deletes a saved attachment on the server or cancels an unfinished upload.
     */
    class FjDelListener implements View.OnClickListener {
        private ViewGroup fjvg;

        public FjDelListener(ViewGroup fjvg) {
            this.fjvg = fjvg;
        }

        @Override
        public void onClick(View v) {
            final ConfirmDlg dlg = ConfirmDlg.create(RepEditActivity.this);
            dlg.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            }).setCancelText(getResources().getString(R.string.rep_btnsCancel))
                    .setContent(getResources().getString(R.string.rep_askIfDeleteFj))
                    .setOkText(getResources().getString(R.string.rep_btnsConfirm))
                    .setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contentChange = true;
                            dlg.dismiss();
                            // The row leaves the screen before the server call, so getAllFids
                            // stops sending it whatever deleteAttachment later returns.
                            vh.fjsVg.removeView(fjvg);
                            Object fjTagItem = fjvg.getTag(R.id.repAdapterTagItem);
                            if (fjTagItem instanceof Attachment) {
                                Attachment attachment = (Attachment) fjTagItem;
                                // The empty callback body adds no handling of its own beyond
                                // HcAsyncTaskPostExe's defaults.
                                RepModel.getInstance().deleteAttachment(attachment.getId(), attachment.getRid(), new HcAsyncTaskPostExe<JsonElement>() {
                                });
                            } else {
                                // Any tag that is not an Attachment is treated as an UploadingCtx,
                                // the only other item tag that addUploadAttament sets.
                                UploadingCtx uploadingCtx = (UploadingCtx) fjTagItem;
                                FileUploader.getInstance().cancel(uploadingCtx.upid);
                                uploadingMap.remove(uploadingCtx.upid);
                            }
                        }
                    }).show();
        }
    }

    /**
     * Inflates with attachToRoot false and then adds the row explicitly, so each new row goes at
     * the end of fjsVg; callers set the item tag themselves.
     */
    private ViewGroup genAttachmentView() {
        ViewGroup fjvg = (ViewGroup) getLayoutInflater().inflate(R.layout.l_rep_edit_fj, vh.fjsVg, false);
        vh.fjsVg.addView(fjvg);
        ViewHolderFj vhFj = new ViewHolderFj();
        vhFj.img = (ImageView) fjvg.findViewById(R.id.repEditFjImg);
        vhFj.name = (TextView) fjvg.findViewById(R.id.repEditFjName);
        vhFj.size = (TextView) fjvg.findViewById(R.id.repEditFjSize);
        vhFj.progress = (TextView) fjvg.findViewById(R.id.reEditFjProgress);
        vhFj.del = (TextView) fjvg.findViewById(R.id.reEditFjDel);
        fjvg.setTag(R.id.repAdapterTagVh, vhFj);
        return fjvg;
    }

    /**
     * Row for an attachment that already exists on the server. Image extensions load a server
     * thumbnail by URL; other extensions get an icon chosen by extension.
     */
    private void addAttament(Attachment attachment) {
        ViewGroup fjvg = genAttachmentView();
        ViewHolderFj vhFj = (ViewHolderFj) fjvg.getTag(R.id.repAdapterTagVh);
        fjvg.setTag(R.id.repAdapterTagItem, attachment);
        vhFj.name.setText(attachment.getName());
        vhFj.size.setText(FileUtil.getInstance().readablizeBytes(attachment.getFilesize()));
        String ext = FileUtil.getInstance().getExt(attachment.getName());
        if (FileUtil.getInstance().isImage(ext)) {
            // Uri.encode escapes the file name so characters such as spaces or ampersands cannot
            // break the query string.
            String url = RepModel.getInstance().url_prifix + "/servlet/DownloadImgFileThumbnailServlet?fid=" + attachment.getFileid() + "&fileName=" + Uri.encode(attachment.getName()) + "&contentType=image/jpeg";
            ThumbnailUtil.getInstance().loadImageByUrl(url, vhFj.img);
        } else {
            FileUtil.getInstance().loadThumbnailByExt(ext, vhFj.img);
        }
        vhFj.progress.setText("");
        vhFj.del.setVisibility(View.VISIBLE);
        vhFj.del.setOnClickListener(new FjDelListener(fjvg));
    }

    /**
     * Row for a local file still uploading: an icon by extension and progress starting at 0%. The
     * ctx gets a reference to the row so the progress, success and error callbacks can find it by
     * upid.
     */
    private void addUploadAttament(UploadingCtx uploadingCtx) {
        ViewGroup fjvg = genAttachmentView();
        ViewHolderFj vhFj = (ViewHolderFj) fjvg.getTag(R.id.repAdapterTagVh);

        vhFj.name.setText(uploadingCtx.name);
        vhFj.size.setText(FileUtil.getInstance().readablizeBytes(uploadingCtx.size));
        String ext = FileUtil.getInstance().getExt(uploadingCtx.name);
        FileUtil.getInstance().loadThumbnailByExt(ext, vhFj.img);
        vhFj.progress.setText("0%");
        vhFj.del.setOnClickListener(new FjDelListener(fjvg));
        uploadingCtx.fjVg = fjvg;
        fjvg.setTag(R.id.repAdapterTagItem, uploadingCtx);
    }


    /**
     * Adds rows for the draft's attachments, then wires the add control to an UploadDlg. Camera,
     * document, local and picture picks each go through uploadLocal per file; cloud picks are
     * registered directly by id.
     */
    private void initAttaments(RepModel.LoadReportDetailRet optDraft) {
        if (optDraft != null) {
            if (optDraft.attachments != null) {
                for (Attachment attachment : optDraft.attachments) {
                    addAttament(attachment);
                }
            }
        }
        vh.fjAdd.setOnClickListener(new View.OnClickListener() {
            // Sets up a two-step resumable upload with init and upload actions. InitCb creates the
            // ctx and extends the init request, StartCb reads the init response and starts the
            // transfer, ProcessCb shows progress, SuccessCb registers the file with the report,
            // and ErrorCb drops the row.
            private void uploadLocal(File file) {
                FileUploader uploader = FileUploader.getInstance();
                UploadParam uploadParam = new UploadParam();
                uploadParam.breakUploadInitAction = RepModel.getInstance().url_prifix + "/attach/breakPointUploadInit.json";
                uploadParam.breakUploadAction = RepModel.getInstance().url_prifix + "/attach/breakPointUpload.json";
                uploadParam.InitCb = new InitCb() {
                    @Override
                    public void run(InitCbParam initCbParam, Map<String, Object> breakUploadInitData, Object token) {
                        UploadingCtx uploadingCtx = new UploadingCtx();
                        uploadingCtx.upid = initCbParam.upid;
                        uploadingCtx.name = initCbParam.name;
                        uploadingCtx.size = initCbParam.size;
                        uploadingCtx.ext = initCbParam.ext;
                        // Math.random() lies in [0,1), so the cast gives a non-negative long below
                        // Long.MAX_VALUE; the same value is sent here and again in
                        // uploadSuccessAttachment.
                        uploadingCtx.random = (long) (Math.random() * Long.MAX_VALUE);
                        breakUploadInitData.put("fileSuffix", initCbParam.ext);
                        breakUploadInitData.put("random", uploadingCtx.random);

                        // Stored under upid last, so every later callback can look the upload up
                        // by upid.
                        uploadingMap.put(uploadingCtx.upid, uploadingCtx);
                    }
                };
                uploadParam.startCb = new StartCb() {
                    @Override
                    public void run(StartCbParam startCbParam, Map<String, Object> breakUploadData, Object token) {
                        UploadingCtx uploadingCtx = uploadingMap.get(startCbParam.upid);
                        // The row only appears once the init response is back, not at the moment
                        // the file is picked.
                        addUploadAttament(uploadingCtx);
                        JSONObject data = startCbParam.dt.optJSONObject("data");

                        if (data != null) {
                            JSONObject file = data.optJSONObject("file");
                            // JSONObject.optLong returns 0 for a missing key, so fid or id can be
                            // 0 rather than null here.
                            Long fid = data.optLong("fid");
                            Long id = file.optLong("id");
                            breakUploadData.put("fid", fid);
                            breakUploadData.put("id", id);
                            uploadingCtx.fid = fid;
                            uploadingCtx.id = id;
                            // doUpload runs only after fid and id are in breakUploadData and in
                            // the ctx, which the upload requests and SuccessCb need.
                            uploader.doUpload(startCbParam.upid);
                        } else {
                            uploader.cancel(startCbParam.upid);
                        }
                    }
                };
                uploadParam.processCb = new ProcessCb() {
                    @Override
                    public void run(ProcessCbParam processCbParam, Object token) {
                        UploadingCtx ctx = uploadingMap.get(processCbParam.upid);
                        ViewHolderFj vh = (ViewHolderFj) ctx.fjVg.getTag(R.id.repAdapterTagVh);
                        // For example, 512 of 1024 bytes gives 50, and 1023 of 1024 gives 99.9,
                        // which the int cast truncates to 99.
                        int percent = (int) (processCbParam.loaded * 100.0 / processCbParam.size);
                        // 100% is shown only after the server confirms the attachment
                        if (percent > 99) {
                            vh.progress.setText("99%");
                        } else {
                            vh.progress.setText(percent + "%");
                        }

                    }
                };
                uploadParam.successCb = new SuccessCb() {
                    @Override
                    public void run(SuccessCbParam successCbParam, Object token) {
                        final UploadingCtx ctx = uploadingMap.get(successCbParam.upid);
                        // Passes the fid and id from the init response, the current rid (null for
                        // an unsaved report) and the random sent at init.
                        RepModel.getInstance().uploadSuccessAttachment(ctx.fid, ctx.id, rid, ctx.random, ctx.name, ctx.size, ctx.ext, new HcAsyncTaskPostExe<RepModel.UploadSucRet>() {
                            @Override
                            protected void ok(RepModel.UploadSucRet data) {
                                Attachment attachment = data.attachment;
                                ViewHolderFj vhfj = (ViewHolderFj) ctx.fjVg.getTag(R.id.repAdapterTagVh);
                                vhfj.progress.setText("");
                                // Swapping the tag from the ctx to the Attachment makes getAllFids
                                // include the file and makes FjDelListener delete it on the server
                                // instead of cancelling an upload.
                                ctx.fjVg.setTag(R.id.repAdapterTagItem, attachment);
                                uploadingMap.remove(ctx.upid);
                            }
                        });
                    }
                };
                uploadParam.errorCb = new ErrorCb() {
                    @Override
                    public void run(ErrorCbParam errorCbParam, Object token) {
                        // Removes the ctx from the map and removes its row from the screen.
                        UploadingCtx ctx = uploadingMap.get(errorCbParam.upid);
                        uploadingMap.remove(errorCbParam.upid);
                        vh.fjsVg.removeView(ctx.fjVg);
                    }
                };
                uploadParam.file = file;
                uploader.upload(uploadParam);
            }

            @Override
            public void onClick(View v) {

                final UploadDlg dlg = UploadDlg.create(RepEditActivity.this);
                // Camera, local and picture callbacks dismiss the dialog after queuing uploads;
                // the document and cloud callbacks dismiss it first.
                dlg.setUploadCameraCb(new UploadDlg.UploadLocalCb() {
                    @Override
                    public void select(List<UploadDlg.LocalFile> localFiles) {
                        if (localFiles != null && localFiles.size() > 0) {
                            for (UploadDlg.LocalFile lf : localFiles) {
                                File file = new File(lf.fullPath);
                                uploadLocal(file);
                            }
                            contentChange = true;
                        }
                        dlg.dismiss();
                    }
                }).setUploadDocCb(new UploadDlg.UploadLocalCb() {
                    @Override
                    public void select(List<UploadDlg.LocalFile> localFiles) {
                        dlg.dismiss();
                        if (localFiles != null && localFiles.size() > 0) {
                            for (UploadDlg.LocalFile lf : localFiles) {
                                File file = new File(lf.fullPath);
                                uploadLocal(file);
                            }
                            contentChange = true;
                        }
                    }
                }).setUploadGcdCb(new UploadDlg.UploadGcdCb() {
                    @Override
                    public void select(List<UploadDlg.GcdFile> gcdFiles) {
                        dlg.dismiss();
                        if (gcdFiles != null && gcdFiles.size() > 0) {
                            for (UploadDlg.GcdFile gcdFile : gcdFiles) {
                                // A fresh random for each file, made the same way as in InitCb.
                                Long random = (long) (Math.random() * Long.MAX_VALUE);
                                // No file is transferred for a cloud pick: the server creates the
                                // attachment from gcdFile.id, and a row is added only in ok.
                                RepModel.getInstance().uploadAttachment(gcdFile.id, rid, gcdFile.getName(), random, new HcAsyncTaskPostExe<RepModel.UploadSucRet>() {
                                    @Override
                                    protected void ok(RepModel.UploadSucRet data) {
                                        Attachment attachment = data.attachment;
                                        addAttament(attachment);
                                    }
                                });
                            }
                            contentChange = true;
                        }
                    }
                }).setUploadLocalCb(new UploadDlg.UploadLocalCb() {
                    @Override
                    public void select(List<UploadDlg.LocalFile> localFiles) {
                        if (localFiles != null && localFiles.size() > 0) {
                            for (UploadDlg.LocalFile lf : localFiles) {
                                File file = new File(lf.fullPath);
                                uploadLocal(file);
                            }
                            contentChange = true;
                        }
                        dlg.dismiss();
                    }
                }).setUploadPicCb(new UploadDlg.UploadLocalCb() {
                    @Override
                    public void select(List<UploadDlg.LocalFile> localFiles) {
                        if (localFiles != null && localFiles.size() > 0) {
                            for (UploadDlg.LocalFile lf : localFiles) {
                                File file = new File(lf.fullPath);
                                uploadLocal(file);
                            }
                            contentChange = true;
                        }
                        dlg.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * Chooses the starting period in this order: the draft's parsed period, options.period, then
     * the template item's lastPeriod, each converted through period2intrinsic. Prev and next mark
     * the form changed and step by the template's period description. The period group is hidden
     * for drafts.
     */
    private void initPeriod(Options options, RepModel.LoadReportDetailRet optDraft) {
        if (optDraft != null) {
            intrinsicPeriod = RepUtil.period2intrinsic(optDraft.report.getPeriodParsed());
        } else {
            if (StringUtils.isNotBlank(options.period)) {
                // options.period is a JSON array of strings, parsed by Gson into String[] before
                // conversion.
                String[] periodParsed = MobileJsonUtil.getGson().fromJson(options.period, String[].class);
                intrinsicPeriod = RepUtil.period2intrinsic(periodParsed);
            } else {
                intrinsicPeriod = RepUtil.period2intrinsic(selectedTempleItem.lastPeriod);
            }
        }

        vh.prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentChange = true;
                RepUtil.IntrinsicPeroidDesc desc = RepUtil.getIntrinsicPeroidDesc(selectedTempleItem.temple);
                intrinsicPeriod = RepUtil.getPreIntrinsicPeriod(desc, intrinsicPeriod);
                refreshPeriodShow();
            }
        });

        vh.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentChange = true;
                RepUtil.IntrinsicPeroidDesc desc = RepUtil.getIntrinsicPeroidDesc(selectedTempleItem.temple);
                intrinsicPeriod = RepUtil.getNextIntrinsicPeriod(desc, intrinsicPeriod);
                refreshPeriodShow();
            }
        });

        refreshPeriodShow();

        if (options.darftDetailRet != null) {
            vh.periodVg.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the formatted period and disables prev when the previous period would start before the
     * template's start time. For example, if the template starts at time T and the current period
     * also starts at T, the previous one starts before T, so prev is disabled. Next is never
     * disabled here.
     */
    private void refreshPeriodShow() {
        RepUtil.IntrinsicPeroidDesc desc = RepUtil.getIntrinsicPeroidDesc(selectedTempleItem.temple);
        vh.periodShow.setText(RepUtil.formatPeriodShow(intrinsicPeriod, desc.calendarField));
        Date[] prev = RepUtil.getPreIntrinsicPeriod(desc, intrinsicPeriod);
        if (prev[0].getTime() < selectedTempleItem.temple.getStartTime().getTime()) {
            vh.prev.setEnabled(false);
        } else {
            vh.prev.setEnabled(true);
        }
    }

    /**
     * Row tag pairing a component with its saved value; compValue stays null until the server
     * returns one.
     */
    static class ComValItem {
        public CompValue compValue;
        public Component component;
    }

    /**
     * Sorts the template's components through RepUtil.sortComs and adds one label-plus-EditText
     * row each. A positive len sets the minimum line count. A draft's stored HTML is rendered with
     * inline images, and the EditText is invalidated when an image finishes loading so it redraws.
     */
    private void initComs(RepModel.LoadReportDetailRet draftRet) {
        if (selectedTempleItem.component != null) {
            RepUtil.sortComs(selectedTempleItem.component);
            for (Component com : selectedTempleItem.component) {
                ViewGroup comvg = (ViewGroup) getLayoutInflater().inflate(R.layout.l_rep_edit_com, vh.comsVg, false);
                TextView lbl = (TextView) comvg.findViewById(R.id.repEditComLbl);
                final EditText edt = (EditText) comvg.findViewById(R.id.repEditComVal);
                if(com.getLen() != null && com.getLen() > 0){
                    edt.setMinLines(com.getLen().intValue());
                }
                vh.comsVg.addView(comvg);
                lbl.setText(com.getName());
                CompValue val = null;
                if (draftRet != null) {
                    val = RepUtil.findValInComs(com.getId(), draftRet.compValueList);
                    if (val != null && StringUtils.isNotBlank(val.getValue())) {
                        URLImageParser urlImageParser = new URLImageParser(this, new AsyncTaskPostExe<BitmapDrawable>() {
                            @Override
                            protected void onPostExecute(BitmapDrawable t) {
                                edt.invalidate();
                            }
                        });
                        // The draft text is set before the TextWatcher is attached below, so
                        // loading existing values does not mark the form changed.
                        edt.setText(Html.fromHtml(val.getValue(), urlImageParser, null));
                    }
                }

                ComValItem comValItem = new ComValItem();
                comValItem.compValue = val;
                comValItem.component = com;
                comvg.setTag(R.id.repAdapterTagItem, comValItem);

                edt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        contentChange = true;
                    }
                });
            }

        }
    }

    /**
     * After a draft save, each row looks up its component id in the returned list so the next save
     * sends value ids; the entered text is left as is.
     */
    private void refreshComs(List<CompValue> compValueList) {
        for (int i = 0; i < vh.comsVg.getChildCount(); i++) {
            ViewGroup comvg = (ViewGroup) vh.comsVg.getChildAt(i);
            final ComValItem comValItem = (ComValItem) comvg.getTag(R.id.repAdapterTagItem);
            comValItem.compValue = RepUtil.findValInComs(comValItem.component.getId(), compValueList);
        }
    }

    /**
     * Builds one form entry per row in the sorted component order. The value id is included only
     * when a saved value exists, and the text is converted back to HTML with Html.toHtml.
     */
    private List<RepModel.ComValForm> getComValFormList() {
        List<RepModel.ComValForm> ret = new ArrayList<RepModel.ComValForm>();
        for (int i = 0; i < vh.comsVg.getChildCount(); i++) {
            ViewGroup comvg = (ViewGroup) vh.comsVg.getChildAt(i);
            ComValItem comValItem = (ComValItem) comvg.getTag(R.id.repAdapterTagItem);
            RepModel.ComValForm comValForm = new RepModel.ComValForm();
            if (comValItem.compValue != null) {
                comValForm.id = comValItem.compValue.getId();
            }
            comValForm.compId = comValItem.component.getId();
            EditText edt = (EditText) comvg.findViewById(R.id.repEditComVal);
            comValForm.value = Html.toHtml(edt.getText());
            ret.add(comValForm);
        }
        return ret;
    }

    /**
     * Picks the template id in this order: options.selectedTempleId, the draft's template, then
     * the first list item. The list is known to be non-empty here because refreshAll checks it
     * first.
     */
    private void initTemple(Options options, List<RepModel.TempleDropListItem> dropList) {
        templeDropList = dropList;
        Long selectedTempleId;
        if (options.selectedTempleId != null) {
            selectedTempleId = options.selectedTempleId;
        } else if (options.darftDetailRet != null) {
            selectedTempleId = options.darftDetailRet.temple.getId();
        } else {
            selectedTempleId = dropList.get(0).temple.getId();
        }
        for (RepModel.TempleDropListItem item : dropList) {
            if (item.temple.getId().equals(selectedTempleId)) {
                selectedTempleItem = item;
                break;
            }
        }
        if (selectedTempleItem == null) {
            selectedTempleItem = dropList.get(0);
        }

        refreshTempleShow();

        if (options.darftDetailRet != null) {
//            can not change template for your edit.
            vh.temple.setVisibility(View.GONE);
        } else {
            // Launches RepTempleSelActivity with the current id and list under
            // requestCodeSelTemple; the result arrives in onActivityResult.
            vh.temple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RepTempleSelActivity.Options opts = new RepTempleSelActivity.Options();
                    opts.selectedTempleId = selectedTempleItem.temple.getId();
                    opts.templeDropList = templeDropList;
                    Intent intent = new Intent();
                    intent.putExtra("options", opts);
                    IGcontext.ProcParam param = new IGcontext.ProcParam(RepTempleSelActivity.class.getName(), intent, null, null);
                    param.requestCode = requestCodeSelTemple;
                    gapiSendMsgToProcFall(param);
                }
            });
        }
    }

    private void refreshTempleShow() {
        vh.temple.setText(selectedTempleItem.temple.getName());

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestCodeSelTemple:
                if (data != null) {
                    RepTempleSelActivity.ActivityRet activityRet = (RepTempleSelActivity.ActivityRet) data.getSerializableExtra("activityRet");
                    if (activityRet != null && !activityRet.selectedTempleItem.temple.getId().equals(selectedTempleItem.temple.getId())) {
                        Options options = new Options();
                        options.selectedTempleId = activityRet.selectedTempleItem.temple.getId();
                        refreshAll(this.templeDropList, options);
                    }
                }
        }
    }

    @Override
    public void onBackPressed() {
        dealCancel();
    }

    /**
     * Launch parameters, Serializable so they can travel as an intent extra; rptOnCreate can also
     * parse them from JSON. A non-null darftDetailRet means an existing report is being edited;
     * every field may be null.
     */
    public static class Options implements Serializable {
        private static final long serialVersionUID = -2908194407441947548L;
        public Long selectedTempleId;
        public RepModel.LoadReportDetailRet darftDetailRet;
        public String period;
    }
}
