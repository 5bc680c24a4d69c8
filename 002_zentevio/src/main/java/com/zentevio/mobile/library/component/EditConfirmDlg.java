/*
 * Builds a confirmation dialog that holds one editable text field, a title, and OK and Cancel
 * buttons, and opens the soft keyboard on that field once the dialog appears. The caller gets an
 * instance from create, sets text, hint and listeners through chained setters that write straight
 * into the inflated layout, then calls show. The layout is only attached to the dialog window
 * inside show, so the setters can run before it. The entered text is read back with getInputText.
 */
package com.zentevio.mobile.library.component;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.library.base.R;
import com.zentevio.mobileapp.framework.GActivity;

import org.apache.commons.lang.StringUtils;

public class EditConfirmDlg {
    private AlertDialog alertDialog = null;

    private RelativeLayout confirmLayout = null;

    private GActivity gActivity = null;

    /**
     * Private, so instances come from create; the layout is inflated without a parent and attached
     * to the window only in show.
     */
    private EditConfirmDlg(GActivity context) {
        this.gActivity = context;
        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.AlertDialogCustom)).create();
        confirmLayout = (RelativeLayout) context.getLayoutInflater().inflate(
                R.layout.ui_confirm_edit, null);
    }

    public EditConfirmDlg setOkText(String okText) {
        ((TextView) confirmLayout.findViewById(R.id.uiConfirmOk)).setText(okText);
        return this;
    }

    public EditConfirmDlg setContent(String content) {
        gActivity.gapiFindEditText(R.id.uiConfirmContent, confirmLayout).setText(content);
        return this;
    }

    /**
     * The title is checked for emptiness only inside show, so it must be set before show; if it is
     * never set or is empty, the whole title block is hidden.
     */
    public EditConfirmDlg setTitle(String title) {
        gActivity.gapiFindTextView(R.id.uiConfirmTitle, confirmLayout).setText(title);
        return this;
    }

    /**
     * The listener replaces any earlier one, and nothing here dismisses the dialog on click; the
     * listener has to call dismiss itself.
     */
    public EditConfirmDlg setCancelListener(android.view.View.OnClickListener onClickListener) {
        confirmLayout.findViewById(R.id.uiConfirmCancel).setOnClickListener(onClickListener);
        return this;
    }

    public EditConfirmDlg setCancelText(String text) {
        ((TextView) confirmLayout.findViewById(R.id.uiConfirmCancel)).setText(text);
        return this;
    }

    public EditConfirmDlg setOkListener(android.view.View.OnClickListener onClickListener) {
        confirmLayout.findViewById(R.id.uiConfirmOk).setOnClickListener(onClickListener);
        return this;
    }

    public EditConfirmDlg show() {
        TextView uiConfirmTitle = gActivity.gapiFindTextView(R.id.uiConfirmTitle, confirmLayout);
        if (StringUtils.isEmpty(uiConfirmTitle.getText().toString())) {
            // hide title
            confirmLayout.findViewById(R.id.ui_confirm_title).setVisibility(View.GONE);
        }
        // The dialog must be shown first so its window exists; the custom layout then replaces the
        // dialog's own content.
        alertDialog.show();
        Window dlgWindow = alertDialog.getWindow();
        dlgWindow.setContentView(confirmLayout);
        int myWidth = (int) gActivity.getResources().getDimension(R.dimen.uiConfirmWidth);
        dlgWindow.setLayout(myWidth, LayoutParams.WRAP_CONTENT);
        // Clearing this flag lets the edit field in the custom layout take the soft keyboard.
        dlgWindow.clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // show the soft keyboard shortly after the dialog appears
        AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... obj) {
                try {
                    // Waits 100 ms off the main thread, then onPostExecute runs on the main thread
                    // to request the keyboard; an interruption only shortens the wait.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                gActivity.showInputMethod(gActivity.gapiFindEditText(R.id.uiConfirmContent,
                        confirmLayout));
            }
        };
        at.execute(null, null, null);
        return this;
    }

    public EditConfirmDlg dismiss() {
        alertDialog.dismiss();
        return this;
    }

    public static EditConfirmDlg create(GActivity context) {
        return new EditConfirmDlg(context);
    }

    /**
     * Reads the field's current text; it still works after dismiss because the layout is kept.
     */
    public String getInputText() {
        return gActivity.gapiFindEditText(R.id.uiConfirmContent, confirmLayout).getText()
                .toString();
    }

    public EditConfirmDlg setHint(String hint) {
        gActivity.gapiFindEditText(R.id.uiConfirmContent, confirmLayout).setHint(hint);
        return this;
    }
}
