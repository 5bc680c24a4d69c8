/*
 * Builds a confirmation dialog from a custom layout with a title, body text and OK/cancel buttons,
 * set up through chained setters that return the same instance. The private constructor, reached
 * through create, makes the AlertDialog and inflates the layout; setters write into the layout's
 * views or the dialog. show() decides title visibility from the title text present at that moment.
 */
package com.zentevio.mobile.library.component;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.library.base.R;
import com.zentevio.mobileapp.framework.GActivity;

import org.apache.commons.lang.StringUtils;

public class ConfirmDlg {

    private AlertDialog alertDialog = null;

    private RelativeLayout confirmLayout = null;

    private GActivity gActivity = null;

    private ConfirmDlg(GActivity gActivity) {
        this.gActivity = gActivity;
        // Themed through a ContextThemeWrapper; the layout is set with zero spacing so it fills
        // the dialog frame.
        alertDialog  = new AlertDialog.Builder(new ContextThemeWrapper(gActivity,R.style.AlertDialogCustom)).create();
        confirmLayout = (RelativeLayout) gActivity.getLayoutInflater().inflate(R.layout.ui_confirm, null);
        alertDialog.setView(confirmLayout, 0, 0, 0, 0);
    }
    public ConfirmDlg setOkText(String okText) {
        ((TextView)confirmLayout.findViewById(R.id.uiConfirmOk)).setText(okText);
        return this;
    }

    /**
     * Plain text; setRichContent renders HTML into the same view instead.
     */
    public ConfirmDlg setContent(String content) {
    	gActivity.gapiFindTextView(R.id.uiConfirmContent, confirmLayout).setText(content);
    	return this;
    }
    
    public ConfirmDlg setRichContent(String content) {
    	
    	StringBuilder sb=new StringBuilder();
		sb.append("<font color='yellow'>Hello Android</font><br>");
		sb.append("<font color='blue'> <big><i>Hello Android</i></big></font>");
		sb.append("<font color='@17170432'><tt><b><big><u>Hello world</u></big></b></tt></font><br>");
		sb.append("<font color='yellow'><big><u> <a href='http://www.google.com'>To google webSite</a></u></big></font>");
		Html.fromHtml(sb.toString());
    	// StringUtils.isEmpty is true for null and "", so a null argument shows empty text instead
    	// of failing.
    	if(StringUtils.isEmpty(content)){
    		content="";
    	}
    	TextView tv=gActivity.gapiFindTextView(R.id.uiConfirmContent, confirmLayout);
    	tv.setText(Html.fromHtml(content.toString()));
    	// Only rich content is forced left; setContent keeps the layout's alignment.
    	tv.setGravity(Gravity.LEFT);
    	return this;
    }

    public ConfirmDlg setTitle(String title) {
    	gActivity.gapiFindTextView(R.id.uiConfirmTitle, confirmLayout).setText(title);
    	return this;
    }
    
    /**
     * These button listeners are the only click handling this class attaches, so a listener that
     * should close the dialog must call dismiss().
     */
    public ConfirmDlg setCancelListener(View.OnClickListener onClickListener) {
    	confirmLayout.findViewById(R.id.uiConfirmCancel).setOnClickListener(onClickListener);
    	return this;
    }

    public ConfirmDlg setCancelText(String text) {
        ((TextView)confirmLayout.findViewById(R.id.uiConfirmCancel)).setText(text);
        return this;
    }

    public ConfirmDlg setOkListener(View.OnClickListener onClickListener) {
    	confirmLayout.findViewById(R.id.uiConfirmOk).setOnClickListener(onClickListener);
    	return this;
    }
    
    public ConfirmDlg show() {
    	try {
			TextView titleTextView = gActivity.gapiFindTextView(R.id.uiConfirmTitle,confirmLayout);
			// Checked at show time, so setTitle must come first; an empty title hides the whole
			// title container, not just its text view.
			if (StringUtils.isEmpty(titleTextView.getText().toString())) {
				confirmLayout.findViewById(R.id.ui_confirm_title).setVisibility(View.GONE);
			}
			alertDialog.show();
		} catch (Exception e) {
			Log.e("confirmDlg", "",e);
		}
    	return this;
    }

    /**
     * Fires only when the dialog is cancelled, such as by the back key; the dismiss listener fires
     * on every close, including dismiss().
     */
    public ConfirmDlg setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        alertDialog.setOnCancelListener(onCancelListener);
        return this;
    }

    public ConfirmDlg setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        alertDialog.setOnDismissListener(onDismissListener);
        return this;
    }
    public ConfirmDlg dismiss() {
        alertDialog.dismiss();
        return this;
    }

    /**
     * Each call builds a new dialog and inflates a new layout.
     */
    public static ConfirmDlg create(GActivity gActivity) {
    	return new ConfirmDlg(gActivity);
    }
}
