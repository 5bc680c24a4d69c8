/*
 * Shows a record's file attachments as rows and lets the user add or remove them. On creation it
 * reads the host activity's attachments, keeps those of type 1 and inflates one row per attachment
 * with an icon, name and size. The footer opens an upload dialog; each picked file gets a new row
 * and is handed to AttLayout for upload. Every row carries a FileAttachment handler in its default
 * tag, a type marker and an id, and the delete click reads these tags to decide whether to remove
 * the row locally or ask the server first. The host activity must implement both IRecord and
 * IRecordProperties.
 */
package com.zentevio.mobile.crm.record;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.AttachmentVo;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.RecordAttachment;
import com.zentevio.mobile.library.component.UploadDlg;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the footer and for every row's delete button, and as the error
 * handler that delete requests forward to.
 */
public class RecordAttFrag extends BaseFragment implements OnFetchListener, View.OnClickListener {
    protected LinearLayout list;
    protected ViewGroup layout;
    private ViewGroup footer;
    /**
     * Self-reference used by the anonymous callbacks and FileAttachment, where plain "this" would
     * point at the inner object.
     */
    protected RecordAttFrag fragment;
    protected LayoutInflater inflater;

    private IRecord mIRecord;
    private IRecordProperties mIRecordPro;
    /**
     * Holds only the type-1 attachments read at creation; rows added later through the dialog are
     * not put here.
     */
    private List<RecordAttachment> attLst;
    /**
     * Built from the host record together with this fragment; it performs the upload requests for
     * rows added from the footer dialog.
     */
    private AttLayout attLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;
        this.inflater = inflater;
        layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_record_element_att, null);
        list = (LinearLayout) layout.findViewById(R.id.list);
        footer = (ViewGroup) layout.findViewById(R.id.footer);
        footer.setOnClickListener(this);

        // Both casts throw ClassCastException if the host activity lacks the interface.
        mIRecord = (IRecord) getBaseActivity();
        mIRecordPro = (IRecordProperties) getBaseActivity();
        Record attDOing = mIRecord.getRecord(null);
        attLayout = new AttLayout(attDOing, this);

        attLst = new ArrayList<RecordAttachment>();
        // Filters by attachment type, so a host list with types 1, 2 and 1 yields two rows.
        for (RecordAttachment att : mIRecordPro.getAttachments()) {
            if (att.getType() == 1) {
                attLst.add(att);
            }
        }

        for (RecordAttachment f : attLst) {
            TableRow v = (TableRow) fragment.inflater.inflate(R.layout.l_crmm_att_item, list, false);

            ImageView image = (ImageView) v.findViewById(R.id.image);
            // The icon is picked from the file suffix.
            image.setImageDrawable(getBaseActivity().getResources().getDrawable(CrmConstants.getImgIcon(f.getFileSuffix())));

            list.addView(v);

            // The three tags set here are what onClick reads: the handler, the attachment marker
            // string and the server id of an already saved attachment.
            IAttachment attachment = new FileAttachment(v, f);
            v.setTag(attachment);
            v.setTag(R.integer.TYPE, getString(R.string.ATT));
            v.setTag(R.integer.ID, f.getId());
        }

        return layout;
    }

    @Override
    public void onFetch(int posttypeOrdinal, Object obj) {
        PostType.valueOf(posttypeOrdinal);
    }

    protected void construct() {
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.del) {

            // The delete button's parent is expected to be the tagged row; the assertions below
            // check the type marker and the handler.
            final ViewGroup attLayout = (ViewGroup) view.getParent();

            Assert.assertEquals(getString(R.string.ATT), attLayout.getTag(R.integer.TYPE));
            Assert.assertTrue(attLayout.getTag() instanceof IAttachment);
            // Rows without a Long id tag, such as gcd rows before their upload succeeds, are
            // passed over by this branch.
            if (attLayout.getTag(R.integer.ID) instanceof Long) {

                Long id = (Long) attLayout.getTag(R.integer.ID);
                // An id of 0 or less marks an unsaved row: cancel flags its upload and the row is
                // removed without any server call.
                if (id == null || id <= 0) {
                    IAttachment attachment = (IAttachment) attLayout.getTag();
                    attachment.cancel();
                    attachment.delete();
                } else {
                    final IAttachment attachment = (IAttachment) attLayout.getTag();
                    // For a saved attachment the row is removed only after the server confirms the
                    // deletion; errors go to this fragment's handlers and the row stays.
                    RecordModel.getInstance().deleteRecordAttachment(id, new OnFetchListener() {
                        @Override
                        public void statusCodeErr(ZentevioRestapiRes ret) {
                            fragment.statusCodeErr(ret);
                        }

                        @Override
                        public void onFetch(int post, Object obj) {
                            attachment.delete();
                        }

                        @Override
                        public void ohterErr(int httpCode, Exception e) {
                            fragment.ohterErr(httpCode, e);
                        }
                    });
                }
            }
        } else if (view.getId() == R.id.footer) {
            UploadDlg dlg = UploadDlg.create(getBaseActivity());

            // The same callback is registered for local files and for documents.
            UploadDlg.UploadLocalCb local = new UploadDlg.UploadLocalCb() {
                @Override
                public void select(List<UploadDlg.LocalFile> files) {
                    for (UploadDlg.LocalFile f : files) {
                        try {
                            // The upload request body carries only the file's full path; if
                            // building it fails, no row is added for that file.
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("fullPath", f.fullPath);
                            TableRow v = (TableRow) fragment.inflater.inflate(R.layout.l_crmm_att_item, RecordAttFrag.this.list, false);
                            list.addView(v);
                            IAttachment attachment = new FileAttachment(v, f);
                            v.setTag(attachment);
                            v.setTag(R.integer.TYPE, getString(R.string.ATT));
                            // ID 0 marks the row as unsaved until success replaces it with the
                            // server id.
                            v.setTag(R.integer.ID, (long) 0);

                            attLayout.request(jsonObj, attachment);
                        } catch (JSONException e) {
                            Log.e(getLogTag(), e.getMessage());
                        }
                    }
                }
            };
            dlg.setUploadLocalCb(local);
            dlg.setUploadDocCb(local);

            UploadDlg.UploadGcdCb gcd = new UploadDlg.UploadGcdCb() {
                @Override
                public void select(List<UploadDlg.GcdFile> files) {
                    for (UploadDlg.GcdFile f : files) {
                        TableRow v = (TableRow) fragment.inflater.inflate(R.layout.l_crmm_att_item, RecordAttFrag.this.list, false);
                        list.addView(v);
                        IAttachment attachment = new FileAttachment(v, f);
                        v.setTag(attachment);
                        v.setTag(R.integer.TYPE, getString(R.string.ATT));

                        // Gcd rows get no ID tag here; only success sets one.
                        attLayout.gcdRequest(f, attachment);
                    }
                }
            };
            dlg.setUploadGcdCb(gcd);
            // Camera and picture options are turned off in the dialog.
            dlg.disableUploadCamera();
            dlg.disableUploadPic();
            dlg.show();
        }
    }

    /**
     * Binds the child views of one row and implements the IAttachment callbacks that drive its
     * progress text, icon and id tag; delete and fail both remove the row from the list.
     */
    class FileAttachment implements IAttachment {
        AttachmentVo attachmentVo;
        TextView process;
        TextView name;
        TextView size;
        ViewGroup group;
        ImageView image;
        ImageButton del;

        /**
         * Used for a newly picked file: status text, name and size are shown, and the icon waits
         * for init.
         */
        FileAttachment(ViewGroup group, UploadDlg.CommonFile f) {
            this.group = group;
            image = (ImageView) group.findViewById(R.id.image);
            process = (TextView) group.findViewById(R.id.process);
            name = (TextView) group.findViewById(R.id.name);
            size = (TextView) group.findViewById(R.id.size);

            del = (ImageButton) group.findViewById(R.id.del);
            del.setOnClickListener(fragment);

            process.setText("未开始");
            name.setText(f.getName());
            size.setText(CrmConstants.computeAttachmentSize(f.size));
        }

        /**
         * Used for an attachment that is already saved, so the progress text is hidden.
         */
        FileAttachment(ViewGroup group, RecordAttachment f) {
            this.group = group;
            image = (ImageView) group.findViewById(R.id.image);
            process = (TextView) group.findViewById(R.id.process);
            name = (TextView) group.findViewById(R.id.name);
            size = (TextView) group.findViewById(R.id.size);
            del = (ImageButton) group.findViewById(R.id.del);
            del.setOnClickListener(fragment);

            name.setText(f.getFileName());
            size.setText(CrmConstants.computeAttachmentSize(f.getFileSize()));
            process.setVisibility(View.GONE);
        }

        @Override
        public void init(AttachmentVo attachmentVo) {
            this.attachmentVo = attachmentVo;
            // Resets progress to 0% and keeps the attachment info that cancel later flags.
            process.setText("0%");
            image.setImageDrawable(getResources().getDrawable(CrmConstants.getImgIcon(attachmentVo.ext)));
        }

        @Override
        public void update(float prs) {
            // Uses Java's default float text, so 12.5 shows as "12.5%" and 50 shows as "50.0%".
            process.setText(prs + "%");
        }

        @Override
        public void update(String prs) {
            process.setText(prs);
        }

        @Override
        public void success(final RecordAttachment attachment) {
            process.setVisibility(View.GONE);
            // Storing the server id sends a later delete of this row down the server path instead
            // of the local cancel.
            group.setTag(R.integer.ID, attachment.getId());
            image.setImageDrawable(getResources().getDrawable(CrmConstants.getImgIcon(attachment.getFileSuffix())));
        }

        @Override
        public void delete() {
            list.removeView(group);
        }

        @Override
        public void fail() {
            list.removeView(group);
        }

        @Override
        public int getType() {
            return CrmConstants.PIC_TYPE_UPLOAD_ATT;
        }

        @Override
        public void cancel() {
            // Only sets the cancel flag on the info stored by init.
            attachmentVo.isCancel = true;
        }
    }

    @Override
    public void statusCodeErr(ZentevioRestapiRes ret) {
    }

    @Override
    public void ohterErr(int httpCode, Exception e) {
    }


}
