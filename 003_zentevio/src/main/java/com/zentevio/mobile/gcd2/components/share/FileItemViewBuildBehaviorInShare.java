/*
 * Builds one row of the list of files that other users share with the current user, changing the
 * base row builder for that case. Each step looks up the file's FileShareReceive in the list
 * fragment's map by file id. It then branches on whether the list shows the top level (no current
 * folder) or the inside of a folder. At the top level, invites still unhandled get accept and
 * refuse buttons and ignore taps and long presses. Accept, refuse and open each send a request
 * through FileShareModel; on success the callback writes the result back into the fragment's
 * collections and refreshes the list.
 */
package com.zentevio.mobile.gcd2.components.share;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.gcd.util.GcdHcAsyncTaskPostExe;
import com.zentevio.mobile.gcd2.components.FileItemViewBuildBehavior;
import com.zentevio.mobile.gcd2.components.FileItemViewHolder;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.domain.FileShareReceive;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.gcd2.model.rt.FileShareReceiveRT;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcSyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.util.DateUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * The holder, file, itemView and gcdFileListFrag fields used here are inherited. Each override
 * works only on the single file and position this instance was built for.
 */
public class FileItemViewBuildBehaviorInShare extends FileItemViewBuildBehavior {

    public FileItemViewBuildBehaviorInShare(View itemView, File file, int pos, int kind,
                                            GcdFileListFrag gcdFileListFrag, Map<String, Long> fileMessageCount) {
        super(itemView, file, pos, kind, gcdFileListFrag, fileMessageCount);
    }

    @Override
    protected void buildText() {
        // Text is set only when the owner id is found in the contacts map; otherwise this method
        // leaves the row text untouched.
        FileItemViewHolder tempHolder = holder;
        Map<Long, Contact> contacts = gcdFileListFrag.getContacts();
        Contact contact = contacts.get(file.getOwnerId());
        if (contact != null) {
            Map<Long, FileShareReceive> fileShareReceives = gcdFileListFrag.getFileShareReceives();
            FileShareReceive receive = fileShareReceives.get(file.getId());
            // The read-only label is prefixed only when a receive record exists and its share type
            // is readable. Both branches then add the "shared by" text with the owner's name, a
            // space, the update label and the update time formatted as yyyy-MM-dd HH:mm.
            if (receive != null && receive.getShareType() == FileShareReceive.SHARE_TYPE_READABLE) {
                tempHolder.text.setText(gcdFileListFrag.getString(R.string.gcd2_share_read_only)
                        + String.format(gcdFileListFrag.getString(R.string.gcd2_share_shared_by_whom), contact.getName())
                        + " " + gcdFileListFrag.getString(R.string.gcd2UpdateFrom)
                        + DateUtil.getStringFromDate(file.getUpdateTime(), "yyyy-MM-dd HH:mm"));
            } else {
                tempHolder.text.setText(String.format(gcdFileListFrag.getString(R.string.gcd2_share_shared_by_whom), contact.getName())
                        + " " + gcdFileListFrag.getString(R.string.gcd2UpdateFrom)
                        + DateUtil.getStringFromDate(file.getUpdateTime(), "yyyy-MM-dd HH:mm"));
            }
        }
    }

    @Override
    protected void buildSubText() {
        // The sub text is built exactly as in the base row.
        super.buildSubText();
    }

    @Override
    protected void buildIconEast() {

        // The icon is hidden first, so each branch below only has to decide when to turn it on.
        holder.imageEast.setVisibility(View.GONE);
        if (gcdFileListFrag.getCurrentFolder() == null) { // 外层列表

            FileShareReceive fileShareReceive = gcdFileListFrag.getFileShareReceives().get(file.getId());
            // At the top level the icon shows only when a receive record exists, its status is
            // accepted and the file is a normal directory. Unhandled invites, plain files and rows
            // with no record stay hidden.
            if (fileShareReceive != null
                    && FileShareReceive.SHARE_STATUS_UNHANDLED != fileShareReceive.getShareStatus()
                    && FileShareReceive.SHARE_STATUS_ACCEPTED == fileShareReceive.getShareStatus() && File.NORMAL_DIRECTORY == file.getType().byteValue()) {
                holder.imageEast.setVisibility(View.VISIBLE);
            }
        } else { // 里层列表
            // Inside a folder no receive lookup is made: every normal directory gets the icon.
            if (File.NORMAL_DIRECTORY == file.getType().byteValue()) {
                holder.imageEast.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void buildAcceptBtn() {
        super.buildAcceptBtn();
        if (gcdFileListFrag.getCurrentFolder() == null) { // 外层列表
            FileShareReceive fileShareReceive = gcdFileListFrag.getFileShareReceives().get(file.getId());
            // The accept button is shown and wired only for top-level rows whose invite is still
            // unhandled; rows inside folders never get it here.
            if (fileShareReceive != null && FileShareReceive.SHARE_STATUS_UNHANDLED == fileShareReceive.getShareStatus()) {
                holder.acceptBtn.setVisibility(View.VISIBLE);
                holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FileShareModel.getInstance().acceptInvite(file.getId(), new GcdHcAsyncTaskPostExe<FileShareReceiveRT>() {

                            @Override
                            public void success(FileShareReceiveRT data) {
                                // 更新列表 接受图标 和 FileShareReceive
                                if (data != null && data.getFileShareReceive() != null) {
                                    FileShareReceive fileShareReceive = data.getFileShareReceive();
                                    gcdFileListFrag.updateFileShareReceives(fileShareReceive.getFid(), fileShareReceive);
                                    gcdFileListFrag.reOrderShareFile();
                                    gcdFileListFrag.refreshListAdapter();
                                }
                            }

                            @Override
                            protected void statusCodeErr(ZentevioRestapiRes<FileShareReceiveRT> ret) {
                                Log.e("BuildBehaviorInShare", "accept share fail: " + ret.getDescription());
                                Toast.makeText(gcdFileListFrag.getActivity(),
                                        gcdFileListFrag.getString(R.string.gcd2_share_accept_fail),
                                        Toast.LENGTH_SHORT).show();
                            }

                            // Other errors are logged and shown the same way.
                            @Override
                            protected void ohterErr(int httpCode, Exception e) {
                                Log.e("BuildBehaviorInShare", "accept share fail: " + httpCode, e);
                                Toast.makeText(gcdFileListFrag.getActivity(),
                                        gcdFileListFrag.getString(R.string.gcd2_share_accept_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
            }
        }
    }

    @Override
    protected void buildRefuseBtn() {
        super.buildRefuseBtn();
        if (gcdFileListFrag.getCurrentFolder() == null) { // 外层列表
            FileShareReceive fileShareReceive = gcdFileListFrag.getFileShareReceives().get(file.getId());
            if (fileShareReceive != null && FileShareReceive.SHARE_STATUS_UNHANDLED == fileShareReceive.getShareStatus()) {
                holder.refuseBtn.setVisibility(View.VISIBLE);
                holder.refuseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rejecting is sent by file id, and the response body is not read.
                        FileShareModel.getInstance().rejectInvite(file.getId(), new GcdHcAsyncTaskPostExe<FileShareReceiveRT>() {
                            @Override
                            public void success(FileShareReceiveRT data) {
                                //删除 FileShareReceive对象 、 File对象 ，然后刷新整个列表
                                gcdFileListFrag.removeFileShareReceive(file.getId()); // 移除 fileShareReceive
                                gcdFileListFrag.removeFile(file.getId()); // 移除本条
                                gcdFileListFrag.refreshListAdapter();
                            }

                            @Override
                            protected void statusCodeErr(ZentevioRestapiRes<FileShareReceiveRT> ret) {
                                Log.e("BuildBehaviorInShare", "refuse share fail: " + ret.getDescription());
                                Toast.makeText(gcdFileListFrag.getActivity(),
                                        gcdFileListFrag.getString(R.string.gcd2_share_refuse_fail),
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected void ohterErr(int httpCode, Exception e) {
                                // Transport and other errors log the HTTP code with the exception
                                // and show the same refuse-failure toast.
                                Log.e("BuildBehaviorInShare", "refuse share fail: " + httpCode, e);
                                Toast.makeText(gcdFileListFrag.getActivity(),
                                        gcdFileListFrag.getString(R.string.gcd2_share_refuse_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
            }
        }
    }

    @Override
    protected void buildOnClickListenerOnItemViewInNormalMode() {
        // An unhandled top-level invite gets no click listener from this method, so tapping it
        // does not open the file.
        if (gcdFileListFrag.getCurrentFolder() == null) { //外部文件列表
            FileShareReceive fileShareReceive = gcdFileListFrag.getFileShareReceives().get(file.getId());
            if (fileShareReceive != null && FileShareReceive.SHARE_STATUS_UNHANDLED == fileShareReceive.getShareStatus()) {
                return;
            }
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FileShareModel.getInstance().readFileAction(file.getId(), new HcSyncTaskPostExe<Map<String, Object>>() {
                    @Override
                    protected void ok(Map<String, Object> data) {
                        // The generic map entry "fileShareReceive" is written back to JSON with
                        // Gson and parsed again as a FileShareReceive. This turns the untyped
                        // response into the domain object stored in the fragment's map.
                        String tempJson = MobileJsonUtil.getGson().toJson(data.get("fileShareReceive"));
                        FileShareReceive fileShareReceive = MobileJsonUtil.getGson().fromJson(tempJson,
                                new TypeToken<FileShareReceive>() {
                                }.getType());
                        gcdFileListFrag.updateFileShareReceives(file.getId(), fileShareReceive);
                        // Only the adapter is notified here; the list order is not changed, unlike
                        // the accept path.
                        gcdFileListFrag.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    protected void ohterErr(int httpCode, Exception e) {
                        // Both error callbacks just defer to the base handler.
                        super.ohterErr(httpCode, e);
                    }

                    @Override
                    protected void statusCodeErr(ZentevioRestapiRes<Map<String, Object>> ret) {
                        super.statusCodeErr(ret);
                    }
                });
                // The file is opened right after readFileAction is called, so opening does not
                // depend on whether the read request succeeds.
                gcdFileListFrag.getParentContainer().onFileSelected(file);
            }
        });
    }

    @Override
    protected void buildOnLongClickListenerOnItemView() {

        // The long-press listener is attached only outside edit mode; rows built during edit mode
        // get none from this method.
        if (!gcdFileListFrag.isInEditMode()) {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (gcdFileListFrag.getCurrentFolder() == null) { //外部文件列表
                        FileShareReceive fileShareReceive = gcdFileListFrag.getFileShareReceives().get(file.getId());
                        // Returning false leaves an unhandled invite's long press unconsumed, so
                        // it neither selects the row nor starts edit mode.
                        if (fileShareReceive != null && FileShareReceive.SHARE_STATUS_UNHANDLED == fileShareReceive.getShareStatus()) {
                            return false;
                        }

                        // The row is added to the selection before edit mode starts, so the edit
                        // footer can read it when it is created.
                        gcdFileListFrag.addSelected(file);
                        gcdFileListFrag.getParentContainer().invokeEditMode();
                    } else { // 里层文件列表
                        gcdFileListFrag.addSelected(file);
                        gcdFileListFrag.getParentContainer().invokeEditMode();
                    }

                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        }
    }
}
