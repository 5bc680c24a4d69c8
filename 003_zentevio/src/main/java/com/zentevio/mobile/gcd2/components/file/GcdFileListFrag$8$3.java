/*
 * Click handler that calls doOuterLinkShare on the fragment and then closes the dialog it was
 * given.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.app.Dialog;
import android.view.View;

class GcdFileListFrag$8$3 implements View.OnClickListener {
	final GcdFileListFrag$8 outer;
	final Dialog dialog;

	GcdFileListFrag$8$3(GcdFileListFrag$8 outer, Dialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.outer.frag.doOuterLinkShare();
		this.dialog.dismiss();
	}
}
