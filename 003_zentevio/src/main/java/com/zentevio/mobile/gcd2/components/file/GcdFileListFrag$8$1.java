/*
 * Builds and shows a share-option dialog over the local activity and wires its three buttons. Read
 * share and write share each open the contact picker and close both dialogs, while cancel closes
 * only the new dialog. The dialog held here stays open until a share button is pressed.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zentevio.mobile.R;

class GcdFileListFrag$8$1 implements View.OnClickListener {
	final GcdFileListFrag$8 outer;
	final Dialog dialog;

	GcdFileListFrag$8$1(GcdFileListFrag$8 outer, Dialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// A new Dialog is built on each click, so repeated clicks each create their own
		// share-option dialog.
		Dialog shareDlg = new Dialog(this.outer.frag.getLocalActivity());
		shareDlg.setContentView(R.layout.l_gcd2_disk_share_option);
		Window dialogWindow = shareDlg.getWindow();
		dialogWindow.setBackgroundDrawableResource(17170445);
		dialogWindow.setGravity(80);
		dialogWindow.setWindowAnimations(R.style.actionsheetAnimation);
		dialogWindow.setLayout(-1, -2);
		// findViewById returns null if the layout lacks the id, so each of the three button ids
		// must exist in l_gcd2_disk_share_option for the listener calls to work.
		Button tempBtn = (Button) shareDlg.findViewById(R.id.gcd2BtnShareByGcdWithRead);
		tempBtn.setOnClickListener(new GcdFileListFrag$8$1$1(this, shareDlg));
		Button tempBtn2 = (Button) shareDlg.findViewById(R.id.gcd2BtnShareByGcdWithWrite);
		tempBtn2.setOnClickListener(new GcdFileListFrag$8$1$2(this, shareDlg));
		Button tempBtn3 = (Button) shareDlg.findViewById(R.id.gcd2BtnCancelShare);
		tempBtn3.setOnClickListener(new GcdFileListFrag$8$1$3(this, shareDlg));
		// The dialog is shown only after all three listeners are set.
		shareDlg.show();
	}
}
