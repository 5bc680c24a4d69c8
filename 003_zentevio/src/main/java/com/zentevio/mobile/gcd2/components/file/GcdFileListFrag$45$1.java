/*
 * Merges one of several parallel file-list replies into the fragment's files list. All callbacks
 * of one batch share the requestTotalAndDoneCount array. Whichever reply raises the done count to
 * the total calls access$3300 on the fragment. Replies whose token is not the fragment's current
 * access$3800 value are ignored, so they neither add files nor count.
 */
package com.zentevio.mobile.gcd2.components.file;

import com.zentevio.mobile.gcd2.model.rt.FileRT;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

class GcdFileListFrag$45$1 extends HcAsyncTaskPostExe<FileRT> {

    final GcdFileListFrag$45 outer;
    // [0] = number of requests, [1] = number of finished requests
    final int[] requestTotalAndDoneCount;

    GcdFileListFrag$45$1(GcdFileListFrag$45 outer, Object arg, int[] is) {
        super(arg);
        this.outer = outer;
        this.requestTotalAndDoneCount = is;
    }

    /**
     * Files are added before the count rises, so the finishing call sees this reply's files.
     */
    protected void ok(FileRT data, Object token) {
        if(token == GcdFileListFrag.access$3800(this.outer.frag)) {
            outer.frag.files.addAll(data.files);
            requestTotalAndDoneCount[1]++;
            // Success and every error path each add one, so with a total of 3, two successes and
            // one failure still reach 3 and trigger access$3300 exactly once.
            if(requestTotalAndDoneCount[1] == requestTotalAndDoneCount[0]) {
                GcdFileListFrag.access$3300(outer.frag);
            }
        }

    }

    protected void statusCodeErr(ZentevioRestapiRes<FileRT> ret, Object token) {
        if(token == GcdFileListFrag.access$3800(outer.frag)) {
            requestTotalAndDoneCount[1]++;
            if(requestTotalAndDoneCount[1] == requestTotalAndDoneCount[0]) {
                GcdFileListFrag.access$3300(outer.frag);
            }
        }

    }

    protected void ohterErr(int httpCode, Exception e, Object token) {
        // The base handler runs first, even when the token turns out to be stale.
        super.ohterErr(httpCode, e, token);
        if(token == GcdFileListFrag.access$3800(outer.frag)) {
            requestTotalAndDoneCount[1]++;
            if(requestTotalAndDoneCount[1] == requestTotalAndDoneCount[0]) {
                GcdFileListFrag.access$3300(outer.frag);
            }
        }
    }
}
