/*
 * Shows a bottom-anchored action sheet: a full-width dialog with a transparent background and a
 * slide animation, a fixed Cancel button, and caller-added buttons. Instances come from create,
 * buttons are added with the chained addBtn, and show displays the sheet.
 */
package com.zentevio.mobile.library.component;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentevio.mobile.library.base.R;
import com.zentevio.mobileapp.framework.GActivity;

public class OperateDlg {
    private Dialog alertDialog = null;

    private RelativeLayout actionsheet = null;

    private GActivity gActivity = null;

    private String getLogTag() {
        return "acme:" + OperateDlg.class.getSimpleName();
    }

    private OperateDlg(GActivity context) {
        this.gActivity = context;
        alertDialog = new Dialog(new ContextThemeWrapper(context,
                R.style.AlertDialogCustom));
        // The window is styled before the content is set; its size is fixed to full width and
        // wrapped height after the content is attached.
        Window dialog_win = alertDialog.getWindow();
        dialog_win.setBackgroundDrawableResource(android.R.color.transparent);
        dialog_win.setGravity(Gravity.BOTTOM);
        dialog_win.setWindowAnimations(R.style.actionsheetAnimation);
        actionsheet = (RelativeLayout) gActivity.getLayoutInflater().inflate(
                R.layout.l_actionsheet, null);
        alertDialog.setContentView(actionsheet);
        dialog_win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Only Cancel dismisses the sheet automatically.
        actionsheet.findViewById(R.id.uiActionSheetCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

    }

    /**
     * Each button goes in at index 0, so the order is reversed: adding A then B shows B above A.
     * The caller's listener is set as is, so the sheet stays open unless that listener calls
     * dismiss.
     */
    public OperateDlg addBtn(String text, android.view.View.OnClickListener onClickListener) {
        LinearLayout btnPane = (LinearLayout) gActivity.getLayoutInflater().inflate(
                R.layout.l_actionsheet_btn, null);
        ((ViewGroup) actionsheet.findViewById(R.id.uiActionSheetBtnsPane))
                .addView(btnPane, 0);
        Button btn = (Button) btnPane.findViewById(R.id.uiActionBtn);
        btn.setOnClickListener(onClickListener);
        btn.setText(text);
        return this;
    }

    public OperateDlg show() {
        alertDialog.show();
        return this;
    }

    public OperateDlg dismiss() {
        alertDialog.dismiss();
        return this;
    }

    public static OperateDlg create(GActivity context) {
        return new OperateDlg(context);
    }
}
