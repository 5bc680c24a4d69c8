/*
 * Stores loaded contacts in dataReady keyed by user id, sets entry 2 of the access$3400 map to
 * true, then refreshes the fragment.
 */
package com.zentevio.mobile.gcd2.components.file;

import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.util.AsyncTaskPostExe;

import java.util.List;

class GcdFileListFrag$38$2 extends AsyncTaskPostExe<List<Contact>> {
    final GcdFileListFrag$38 outer;

    GcdFileListFrag$38$2(GcdFileListFrag$38 outer) {
        this.outer = outer;
    }

    protected void onPostExecute(List<Contact> t) {
        GcdFileListFrag.access$3400(this.outer.frag).put(2, true);
        // With null or no contacts, only the flag and the refresh happen, so the view still
        // redraws.
        if (t != null && t.size() > 0) {
            for (Contact contact : t) {
                this.outer.frag.dataReady.put(contact.getUserId(), contact);
            }
        }
        this.outer.frag.refresh();
    }
}
