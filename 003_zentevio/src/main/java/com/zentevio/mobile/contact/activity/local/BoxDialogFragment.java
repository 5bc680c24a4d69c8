/*
 * Builds a confirm/cancel dialog around the l_contact_box_new layout, titled with the new-card-box
 * string. A confirm tap is forwarded to whatever listener setOnCfm stored, while cancel only lets
 * the dialog close.
 */
package com.zentevio.mobile.contact.activity.local;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zentevio.mobile.R;

public class BoxDialogFragment extends DialogFragment {

  /**
   * Stays null until setOnCfm is called; while null, the confirm button just closes the dialog.
   */
  private DialogInterface.OnClickListener oncfm;

  public void setOnCfm(DialogInterface.OnClickListener oncfm) {
    this.oncfm = oncfm;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater factory = LayoutInflater.from(getActivity());
    final View textEntryView = factory.inflate(R.layout.l_contact_box_new, null);
    final AlertDialog dialog = builder.setTitle(R.string.contact_newCardBox).setView(textEntryView).setPositiveButton(R.string.common_btns_confirm,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // The field is read at click time, so a listener set after the dialog was built still
            // receives the click.
            if (oncfm != null) {
              oncfm.onClick(dialog, whichButton);
            }
          }

        }).setNegativeButton(R.string.common_btns_cancel, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
      }
    }).create();
    return dialog;
  }

}
