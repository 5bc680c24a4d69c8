/*
 * Cancel handler for the share-option dialog. It closes only that dialog and leaves the dialog
 * held by the outer listener open.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.app.Dialog;
import android.view.View;

class GcdFileListFrag$8$1$3 implements View.OnClickListener {
        final GcdFileListFrag$8$1 outer;
        final Dialog              shareDlg;

        GcdFileListFrag$8$1$3(GcdFileListFrag$8$1 outer, Dialog shareDlg) {
            this.outer = outer;
            this.shareDlg = shareDlg;
        }

        public void onClick(View v) {
            this.shareDlg.dismiss();
        }
    }
