/*
 * Click handler that calls doUnshareFiles on the fragment and then closes its dialog; the call
 * runs before the dismiss.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.app.Dialog;
import android.view.View;

class GcdFileListFrag$8$2 implements View.OnClickListener {
	final GcdFileListFrag$8 outer;
	final Dialog dialog;

	GcdFileListFrag$8$2(GcdFileListFrag$8 outer, Dialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.outer.frag.doUnshareFiles();
		this.dialog.dismiss();
	}
}
