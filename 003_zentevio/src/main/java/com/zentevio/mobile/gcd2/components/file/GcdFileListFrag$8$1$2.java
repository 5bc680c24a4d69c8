/*
 * Click handler for the write-share button. It matches the read-share handler except for its
 * callback, which confirms the share with mode 2. It opens the contact picker in select mode and
 * then closes both dialogs.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONException;
import org.json.JSONObject;

class GcdFileListFrag$8$1$2 implements View.OnClickListener {
        final GcdFileListFrag$8$1 outer;
        final Dialog              shareDlg;

        GcdFileListFrag$8$1$2(GcdFileListFrag$8$1 outer, Dialog shareDlg) {
            this.outer = outer;
            this.shareDlg = shareDlg;
        }

        public void onClick(View v) {
            IGcontext.JsonFunc backFunc = new GcdFileListFrag$8$1$2$1(this);
            JSONObject o = new JSONObject();

            // The "select" callback is placed into o before sending. If a JSONException occurs it
            // is only logged, and o is still sent to the picker.
            try {
                o.put("mode", "select");
                this.outer.outer.frag.getLocalActivity().gapiSetFuncToJson(o, "select", backFunc);
            } catch (JSONException e) {
                Log.e("GcdFileListFrag", "shareFile(): " + e.getMessage());
            }

            IGcontext.ProcParam p = new IGcontext.ProcParam(ContactListActivity.class.getName(), null, o, null, null);
            this.outer.outer.frag.getLocalActivity().gapiSendMsgToProcPop(p);
            // The share-option dialog and the outer dialog close as soon as the picker is
            // requested.
            this.shareDlg.dismiss();
            this.outer.dialog.dismiss();
        }
    }
