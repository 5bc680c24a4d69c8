/*
 * Handles the reply to a request whose payload is not read. Success shows the no_uploading_right
 * message, empties the fragment's files list and redraws the adapter. A status-code error shows a
 * message only, and other failures do nothing.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd.util.GcdHcAsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;

class GcdFileListFrag$25$1 extends GcdHcAsyncTaskPostExe<Object> {
    final GcdFileListFrag$25 outer;

    GcdFileListFrag$25$1(GcdFileListFrag$25 outer) {
        this.outer = outer;
    }

    public void success(Object data) {
        Toast.makeText(this.outer.frag.context, this.outer.frag.getString(R.string.gcd2_companyNetDisk_has_no_uploading_right), Toast.LENGTH_SHORT).show();
        // The shared list is cleared before refreshListAdapter, so the redrawn view shows no
        // entries.
        this.outer.frag.files.clear();
        this.outer.frag.refreshListAdapter();
    }

    protected void statusCodeErr(ZentevioRestapiRes<Object> ret) {
        Toast.makeText(this.outer.frag.context, this.outer.frag.getString(R.string.gcd2_companyNetDisk_has_no_creating_right), Toast.LENGTH_SHORT).show();
    }

    protected void ohterErr(int httpCode, Exception e) {}
}
