/*
 * Handles the server reply for a batch of selected files. It compares how many files came back
 * with how many were selected, and that comparison picks both the message shown and how the list
 * is refreshed.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd.util.GcdHcAsyncTaskPostExe;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;

import java.util.List;
import java.util.Map;

class GcdFileListFrag$22$1 extends GcdHcAsyncTaskPostExe<Map<String, Object>> {
    final GcdFileListFrag$22 outer;
    final List         selectedFids;

    GcdFileListFrag$22$1(GcdFileListFrag$22 outer, List selectedFids) {
        this.outer = outer;
        this.selectedFids = selectedFids;
    }

    public void success(Map<String, Object> data) {
        Object tempO = data.get("files");
        // The "files" value comes back as generic maps and lists, so it is written to JSON and
        // read again with the type token to get typed File objects.
        String tempJson = MobileJsonUtil.getGson().toJson(tempO);
        List<File> files = (List) MobileJsonUtil.getGson().fromJson(tempJson, new GcdFileListFrag$22$1$1(this).getType());

        // Equal sizes, e.g. 3 selected and 3 returned, remove each returned id locally and redraw
        // the adapter without a reload; any other count, e.g. 3 selected and 2 returned, reloads
        // all data instead.
        if (files.size() == this.selectedFids.size()) {
            Toast.makeText(this.outer.frag.context, this.outer.frag.getString(R.string.gcd2_companyNetDisk_has_no_uploading_right), Toast.LENGTH_SHORT).show();
            for (File file : files)
                this.outer.frag.removeFile(file.getId());
            this.outer.frag.refreshListAdapter();
        } else {
            Toast.makeText(this.outer.frag.context, this.outer.frag.getString(R.string.gcd2_companyNetDisk_has_no_creating_right), Toast.LENGTH_SHORT).show();
            this.outer.frag.loadData();
        }
    }

    /**
     * A status-code error shows the same message as the unequal-count branch and reloads the data.
     */
    protected void statusCodeErr(ZentevioRestapiRes<Map<String, Object>> ret) {
        Toast.makeText(this.outer.frag.context, this.outer.frag.getString(R.string.gcd2_companyNetDisk_has_no_creating_right), Toast.LENGTH_SHORT).show();
        this.outer.frag.loadData();
    }

    /**
     * Other failures show nothing and leave the list as it is.
     */
    protected void ohterErr(int httpCode, Exception e) {}
}
