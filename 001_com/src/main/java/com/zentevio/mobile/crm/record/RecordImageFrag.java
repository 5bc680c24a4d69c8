/*
 * Shows a record's image attachments in a grid followed by one add cell, and drives uploading and
 * deleting them. The hosting activity must implement IRecord and IRecordProperties; type-0
 * attachments are copied from it into mImageList, which the grid adapter reads with one extra slot
 * at the end. Tapping an image opens a bottom action sheet that deletes it on the server or, for
 * an upload still running, cancels it locally. Tapping the add cell opens the camera and hands the
 * captured file to AttLayout for upload. Each upload reports through an ImageAttachment kept in
 * iamap under its random key, and the adapter overlays that object's progress on the matching cell
 * whenever it draws it.
 */
package com.zentevio.mobile.crm.record;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.AttachmentVo;
import com.zentevio.mobile.crm.domain.RecordAttachment;
import com.zentevio.mobile.library.component.UploadDlg;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.ThumbnailUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every grid cell; its own OnFetchListener methods are empty, and
 * the delete callbacks forward their errors to them.
 */
public class RecordImageFrag extends BaseFragment implements OnFetchListener, View.OnClickListener {

    private IRecord mIRecord;

    private IRecordProperties mIRecordPro;

    protected ViewGroup layout;

    private GridView mImagesView;

    protected LayoutInflater inflater;

    private AttLayout mAttachsLayout;

    /**
     * Starts at creation time, so taps on the add cell within the first three seconds after the
     * fragment is built are ignored as well.
     */
    private long lastClickSecond = System.currentTimeMillis();

    /**
     * Self reference that the adapter and anonymous listeners use to reach the fragment's inflater
     * and error handlers.
     */
    protected RecordImageFrag _this;

    private GAdapter mAdapter;

    /**
     * Backing list for the grid: server attachments of type 0 plus placeholder entries with id 0
     * for uploads still running; the adapter reads it by position.
     */
    private List<RecordAttachment> mImageList = new ArrayList<RecordAttachment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this._this = this;

        this.inflater = inflater;

        mImagesView = (GridView)inflater.inflate(R.layout.l_crmm_record_element_image, null);

        // Both casts throw ClassCastException if the hosting activity does not implement these
        // interfaces.
        mIRecord = (IRecord) getBaseActivity();
        mIRecordPro = (IRecordProperties) getBaseActivity();

        // The contains check skips an attachment that is already listed, as when Android recreates
        // the view while this fragment instance and its list survive.
        for (RecordAttachment att : mIRecordPro.getAttachments()) {
            // type 0 marks an image attachment
            if (att.getType().intValue() == 0 && !mImageList.contains(att)) {
                mImageList.add(att);
            }
        }

        mAdapter = new GAdapter();
        mImagesView.setAdapter(mAdapter);

        // Built from the current record; add-cell uploads are requested through this object.
        mAttachsLayout = new AttLayout(mIRecord.getRecord(null), _this);

        init();

        return mImagesView;
    }

    protected void init() {
    }

    public void onFetch(int posttypeOrdinal, Object obj) {
        PostType.valueOf(posttypeOrdinal);
    }

    protected void construct() {
    }

    public void ohterErr(int httpCode, Exception e) {

    }

    public void statusCodeErr(ZentevioRestapiRes ret) {

    }

    /**
     * Caches the thumbnail and progress text views of one grid cell; it is stored as the cell's
     * unkeyed tag, so a recycled cell skips the lookups.
     */
    public class ViewHolder {

        public ImageView image;

        public TextView process;

        public ViewHolder(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.image);
            process = (TextView) convertView.findViewById(R.id.process);
        }

    }

    /**
     * Presents mImageList plus one trailing add cell; a position equal to the list size always
     * means the add cell.
     */
    class GAdapter extends BaseAdapter {

        public GAdapter() {
        }

        public int getCount() {
            // One extra cell for adding; for example, three images give four cells, and position 3
            // is the add cell.
            return mImageList.size() + 1;
        }

        public Object getItem(int position) {
            // ObjectUtils.NULL stands for the add cell instead of null.
            return (position == mImageList.size()) ? ObjectUtils.NULL : mImageList.get(position);
        }

        public long getItemId(int position) {
            // The add cell reports id 0, the same id that upload placeholders carry.
            return (position == mImageList.size()) ? 0 : mImageList.get(position).getId();
        }

        /**
         * Binds either an attachment or the add cell, writing keyed tags that onClick reads back
         * to decide what a tap means.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = (ViewGroup) _this.inflater.inflate(R.layout.l_crmm_image_item, null);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            RecordAttachment att = (mImageList.size() == position) ? null : mImageList.get(position);

            final RecordAttachment attachment = att;

            // Clears progress text that a recycled cell may carry; the upload overlay further down
            // sets it again where needed.
            holder.process.setText("");

            if (attachment != null) {

                // All four keyed tags are written on every bind in both branches, so a recycled
                // view never keeps another cell's values.
                convertView.setTag(R.integer.TYPE, getString(R.string.IMAGE));
                convertView.setTag(R.integer.ID, attachment.getId());
                convertView.setTag(R.integer.ANCHOR, false);
                convertView.setTag(R.integer.OBJECT, attachment);

                Long companyId = CrmModel.getInstance().getContact(CrmModel.getInstance().getUid()).getCompanyId();
                if (companyId == null) companyId = CrmModel.getInstance().getContact(CrmModel.getInstance().getUid()).getUserId();

                // Upload placeholders have no file id and skip this load; the overlay below either
                // loads the finished upload's thumbnail or clears the image.
                if (attachment.getFileId() != null) {
                    String url = CrmConstants.genUrlForGcdThumbFile(attachment.getFileId());
                    ThumbnailUtil.getInstance().loadImageByUrl(url, holder.image);
                }
            }
            else {
                // trailing "add" cell
                convertView.setTag(R.integer.TYPE, getString(R.string.IMAGE));
                convertView.setTag(R.integer.ID, (long) 0);
                convertView.setTag(R.integer.ANCHOR, true);
                convertView.setTag(R.integer.OBJECT, ObjectUtils.NULL);

                holder.image.setImageDrawable(getResources().getDrawable(R.drawable.crm_ico_add));
            }

            convertView.setOnClickListener(_this);

            // Cells of uploads started in this fragment are redrawn from their ImageAttachment,
            // which shows its progress label and its own thumbnail.
            if (attachment != null && iamap.get(attachment.getRandom()) != null) {
                ImageAttachment imageAtt = iamap.get(attachment.getRandom());
                imageAtt.refresh(convertView);
            }

            return convertView;
        }
    }

    /**
     * Dispatches taps by the tags getView set: a RecordAttachment object opens the action sheet,
     * and ObjectUtils.NULL starts the camera flow.
     */
    public void onClick(View wrap) {

        if (wrap.getTag(R.integer.TYPE) instanceof String && String.valueOf(wrap.getTag(R.integer.TYPE)).equals(getString(R.string.IMAGE))) {

            // Read before the dialog is built; the delete listener sends this id, which is 0 for
            // placeholders.
            final Long id = (Long) wrap.getTag(R.integer.ID);

            if (wrap.getTag(R.integer.OBJECT) instanceof RecordAttachment) {

                RecordAttachment at = (RecordAttachment) wrap.getTag(R.integer.OBJECT);

                final RecordAttachment attachment = at;

                // A transparent, full-width dialog anchored at the bottom, used as an action sheet
                // with delete and cancel buttons.
                final Dialog dialog = new Dialog(getBaseActivity());

                Window dialog_win = dialog.getWindow();
                dialog_win.setBackgroundDrawableResource(android.R.color.transparent);
                dialog_win.setGravity(Gravity.BOTTOM);
                dialog_win.setWindowAnimations(R.style.actionsheetAnimation);

                RelativeLayout actionsheet = (RelativeLayout) getBaseActivity().getLayoutInflater().inflate(R.layout.l_crmm_image_action, null);
                dialog.setContentView(actionsheet);
                dialog_win.setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
                View del = actionsheet.findViewById(R.id.del);
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A positive id means the attachment exists on the server; removal from
                        // the list waits for the server's answer, and errors go to the fragment's
                        // own handlers.
                        if (attachment.getId() != null && attachment.getId() > 0) {
                            RecordModel.getInstance().deleteRecordAttachment(id, new OnFetchListener() {
                                @Override
                                public void statusCodeErr(ZentevioRestapiRes ret) {
                                    _this.statusCodeErr(ret);
                                }

                                @Override
                                public void onFetch(int post, Object obj) {
                                    mImageList.remove(attachment);
                                    mAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void ohterErr(int httpCode, Exception e) {
                                    _this.ohterErr(httpCode, e);
                                }
                            });
                        }
                        else {
                            // not yet uploaded: stop the upload and drop it locally
                            ImageAttachment ia = iamap.get(attachment.getRandom());
                            // cancel flags the upload's AttachmentVo, and delete then removes the
                            // placeholder and its map entry.
                            ia.cancel();
                            ia.delete();
                        }
                        // The sheet closes at once in both branches, without waiting for the
                        // server reply.
                        dialog.cancel();
                    }
                });
                View cancel = actionsheet.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
            else if (ObjectUtils.NULL.equals(wrap.getTag(R.integer.OBJECT))) {

                // ignore repeated taps within three seconds
                if (System.currentTimeMillis() - lastClickSecond > 3000) {

                    // Stamped before the camera opens, so the three-second window counts from this
                    // accepted tap.
                    lastClickSecond = System.currentTimeMillis();

                    // Turns each chosen local file into a JSON request holding its full path and
                    // starts an upload with a new ImageAttachment as its progress listener; a JSON
                    // error skips only that file.
                    UploadDlg.UploadLocalCb uploadLocalCb = new UploadDlg.UploadLocalCb() {
                        @Override
                        public void select(List<UploadDlg.LocalFile> files) {
                            for (UploadDlg.LocalFile file : files) {
                                try {
                                    JSONObject j = new JSONObject();
                                    j.put("fullPath", file.fullPath);

                                    IAttachment iattachment = new ImageAttachment();
                                    mAttachsLayout.request(j, iattachment);
                                }
                                catch (JSONException je) {
                                    Log.e(getLogTag(), je.getMessage());
                                }
                            }
                        }
                    };

                    // The three numbers go unchanged to the activity's camera helper; the captured
                    // file's path arrives in onPostExecute.
                    getBaseActivity().gapiOpenCamera(1024, 768, 50, null, new AsyncTaskPostExe<String>() {
                        @Override
                        protected void onPostExecute(String filePath) {

                            try {

                                File file = new File(filePath);

                                UploadDlg.LocalFile localFile = new UploadDlg.LocalFile();

                                localFile.name = file.getName();
                                localFile.size = file.length();
                                localFile.ext = "";
                                // The extension runs from the first dot, dot included: IMG_1.jpg
                                // gives .jpg and a.b.jpg gives .b.jpg, while a name with no dot
                                // keeps an empty extension.
                                int idx = localFile.name.indexOf('.');
                                if (idx != -1) {
                                    localFile.ext = localFile.name.substring(idx);
                                }

                                localFile.fullPath = file.getAbsolutePath();

                                if (uploadLocalCb != null) {
                                    List<UploadDlg.LocalFile> localFiles = new ArrayList<UploadDlg.LocalFile>();
                                    localFiles.add(localFile);
                                    uploadLocalCb.select(localFiles);
                                }
                            }
                            catch (Exception e) {
                                // Any failure while building the file, such as a null path, is
                                // only logged, and nothing is uploaded.
                                Log.e(getLogTag(), "", e);
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * Upload listeners keyed by random value; getView uses it to find cells that carry upload
     * progress, and the delete action uses it to cancel a pending upload.
     */
    private Map<Long, ImageAttachment> iamap = new HashMap<Long, ImageAttachment>();

    /**
     * Progress listener for one upload: keeps its percentage, label and final thumbnail URL, and
     * redraws them onto whichever cell shows its placeholder.
     */
    class ImageAttachment implements IAttachment {

        View group;

        ImageView image;

        TextView process;

        String url = "";

        /**
         * Percent done; 100 or more hides the label, and -1 marks failure.
         */
        float prs = 0;

        String prsstr = getString(R.string.not_start);

        AttachmentVo attachmentVo;

        /**
         * Called from getView with the cell now showing this upload; it stores that cell, shows
         * the label unless the upload is complete, and loads the thumbnail once success has set
         * url, otherwise clearing the image.
         */
        void refresh(View group) {

            this.group = group;

            image = (ImageView) group.findViewById(R.id.image);
            process = (TextView) group.findViewById(R.id.process);

            process.setVisibility(View.VISIBLE);
            process.setText(prsstr);

            if (prs >= 100) {
                process.setVisibility(View.INVISIBLE);
            } else if (prs < 0) {
                process.setText(prsstr);
            }

            if (!StringUtils.isEmpty(url)) {
                ThumbnailUtil.getInstance().loadImageByUrl(url, image);
            } else {
                image.setImageDrawable(null);
            }
        }

        /**
         * Starts tracking an upload: it adds a placeholder with id 0 and the upload's random key,
         * registers this listener under that key and resets the label to 0%. It must run before
         * delete or cancel, which read attachmentVo.
         */
        public void init(AttachmentVo attachmentVo) {

            this.attachmentVo = attachmentVo;

            RecordAttachment attachment = new RecordAttachment();
            attachment.setId((long) 0);
            attachment.setRandom(attachmentVo.random);

            iamap.put(attachmentVo.random, this);
            mImageList.add(attachment);
            mAdapter.notifyDataSetChanged();

            prs = 0;
            prsstr = "0%";
        }

        public void update(float prs) {

            this.prs = prs;

            // The label shows the raw float, so 42.5 gives 42.5%; any negative value shows the
            // fail string instead.
            prsstr = prs + "%";
            if (prs < 0) {
                prsstr = getString(R.string.fail);
            }

            mAdapter.notifyDataSetChanged();
        }

        public void update(String desc) {
            prsstr = desc;
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Marks the upload complete and points the overlay at the server thumbnail; the returned
         * attachment is added and registered under its random key only if no equal entry is listed
         * yet.
         */
        public void success(RecordAttachment attachment) {

            prs = 100;

            Long companyId = CrmModel.getInstance().getContact(CrmModel.getInstance().getUid()).getCompanyId();
            if (companyId == null) companyId = CrmModel.getInstance().getContact(CrmModel.getInstance().getUid()).getUserId();
            url = CrmConstants.genUrlForGcdThumbFile(attachment.getFileId());

            if (!mImageList.contains(attachment)) {
                mImageList.add(attachment);
                iamap.put(attachment.getRandom(), this);
                mAdapter.notifyDataSetInvalidated();
            }

            mAdapter.notifyDataSetChanged();
        }

        /**
         * Removes whatever list entry equals a probe carrying only the upload's random key, and
         * drops the map entry so getView stops drawing progress for it.
         */
        public void delete() {
            RecordAttachment ta = new RecordAttachment();
            ta.setRandom(attachmentVo.random);

            iamap.remove(attachmentVo.random);
            mImageList.remove(ta);
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Only the number changes; the label keeps its last text unless update was given a
         * negative value.
         */
        public void fail() {

            prs = -1;

            mAdapter.notifyDataSetChanged();
        }

        /**
         * Only flags the AttachmentVo; the list and the map are left for delete to change.
         */
        public void cancel() {
            attachmentVo.isCancel = true;
        }

        public int getType() {
            return CrmConstants.PIC_TYPE_INSERT_PIC;
        }
    }
}
