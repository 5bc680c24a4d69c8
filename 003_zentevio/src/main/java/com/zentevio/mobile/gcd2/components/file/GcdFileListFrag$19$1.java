/*
 * Handles the reply to a folder-save request. On success it places the returned file in the
 * fragment's list and redraws it. A status-code error or any other failure is only logged, and the
 * list stays unchanged.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.util.Log;

import com.zentevio.mobile.gcd.util.GcdHcAsyncTaskPostExe;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.util.ZentevioRestapiRes;

import java.util.Map;

class GcdFileListFrag$19$1 extends GcdHcAsyncTaskPostExe<Map<String, File>> {

    final GcdFileListFrag$19 outer;

    GcdFileListFrag$19$1(GcdFileListFrag$19 outer){
        this.outer = outer;
    }

    @Override
    public void success(Map<String, File> data) {
        // The saved entry sits under the key "file"; if that key is absent, null is passed to
        // organizeFileItem.
        File file = data.get("file");
        this.outer.frag.organizeFileItem(file, GcdFileListFrag.Position.BEFORE.getPosition(), null);
        // The refresh runs after the item is placed, so the redraw shows the new entry.
        this.outer.frag.refresh();
    }

    @Override
    protected void statusCodeErr(ZentevioRestapiRes<Map<String, File>> ret) {
        Log.e(getLogTag(), "doNewFolder() | FileShareModel.saveFolder() | error | " + ret.getDescription());
    }

    @Override
    protected void ohterErr(int httpCode, Exception e) {
        Log.e(getLogTag(), "doNewFolder() | FileShareModel.saveFolder() | error | httpCode=" + httpCode, e);
    }
}
