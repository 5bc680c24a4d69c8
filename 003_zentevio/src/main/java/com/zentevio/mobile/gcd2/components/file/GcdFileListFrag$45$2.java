/*
 * Applies one of several parallel cabinet-permission replies to the sub-cabinet list it was built
 * with. Like the file-list callbacks, it shares a done/total array with its batch and skips
 * replies whose token is not the fragment's current access$3800 value. Once every reply in the
 * batch is counted, it refreshes the fragment.
 */
package com.zentevio.mobile.gcd2.components.file;

import com.zentevio.mobile.gcd2.model.rt.FileCabinetAuthRT;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.util.List;
import java.util.Map;
import java.util.Set;

class GcdFileListFrag$45$2 extends HcAsyncTaskPostExe<FileCabinetAuthRT> {

    final GcdFileListFrag$45 outer;
    /**
     * Its entries are cast to File; each matched entry may be flagged as tainted.
     */
    final List subCabinets;
    // [0] = number of requests, [1] = number of finished requests
    final int[] requestTotalAndDoneCount;

    GcdFileListFrag$45$2(GcdFileListFrag$45 outer, Object arg, List list, int[] is) {
        super(arg);
        this.outer = outer;
        this.subCabinets = list;
        this.requestTotalAndDoneCount = is;
    }

    protected void ok(FileCabinetAuthRT data, Object token) {
        if(token == GcdFileListFrag.access$3800(outer.frag)) {
            Map<Long, Integer> auths = data.auths;
            Set<Map.Entry<Long, Integer>> entries = auths.entrySet();
            for(Map.Entry<Long,Integer> entry  : entries) {
                // Only a permission value of 5 flags a cabinet; any other value leaves it as it
                // is.
                if(entry.getValue().intValue() == 5) {
                    com.zentevio.mobile.gcd2.domain.File tempObj = new com.zentevio.mobile.gcd2.domain.File();
                    tempObj.setId(entry.getKey());
                    // A probe File holding just the key as its id is found with indexOf, which
                    // uses File.equals, so a match depends on how that method compares ids; a key
                    // not in the list gives -1 and is skipped.
                    int index = subCabinets.indexOf(tempObj);
                    if(index != -1) {
                        com.zentevio.mobile.gcd2.domain.File f =  (com.zentevio.mobile.gcd2.domain.File) subCabinets.get(index);
                        f.setTainted(true);
                    }
                }
            }
            // The count rises only after every entry is applied, so the final refresh sees all
            // flags from this reply.
            requestTotalAndDoneCount[1]++;
            if(requestTotalAndDoneCount[1] == requestTotalAndDoneCount[0]) {
                outer.frag.refresh();
            }
        }


    }

    /**
     * Errors still count toward the total, so the batch finishes and refreshes even if some
     * replies fail.
     */
    protected void statusCodeErr(ZentevioRestapiRes<FileCabinetAuthRT> ret, Object token) {
        if(token == GcdFileListFrag.access$3800(outer.frag)) {
            requestTotalAndDoneCount[1]++;
            if(requestTotalAndDoneCount[1] == requestTotalAndDoneCount[0]) {
                outer.frag.refresh();
            }
        }

    }

    protected void ohterErr(int httpCode, Exception e, Object token) {
        super.ohterErr(httpCode, e, token);
        // A reply with a stale token is not counted here, after the base handler has run.
        if(token == GcdFileListFrag.access$3800(outer.frag)) {
            requestTotalAndDoneCount[1]++;
            if(requestTotalAndDoneCount[1] == requestTotalAndDoneCount[0]) {
                outer.frag.refresh();
            }
        }
    }
}
