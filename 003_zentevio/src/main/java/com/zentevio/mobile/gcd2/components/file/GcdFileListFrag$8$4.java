/*
 * Click handler that only closes its dialog and makes no other use of the fragment reference it
 * holds.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.app.Dialog;
import android.view.View;

class GcdFileListFrag$8$4 implements View.OnClickListener {
	final GcdFileListFrag$8 outer;
	final Dialog dialog;

	GcdFileListFrag$8$4(GcdFileListFrag$8 outer, Dialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
