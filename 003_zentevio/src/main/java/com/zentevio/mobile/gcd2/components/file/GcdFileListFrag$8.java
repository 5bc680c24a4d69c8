/*
 * Click handler that only dismisses the dialog it was built with; the fragment reference is stored
 * but not used here.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.app.Dialog;
import android.view.View;

class GcdFileListFrag$8 implements View.OnClickListener {
	final GcdFileListFrag frag;
	final Dialog dialog;

	GcdFileListFrag$8(GcdFileListFrag frag, Dialog dialog) {
		this.frag = frag;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
