/*
 * Lets the user write and send a complaint. doOnCreate inflates the layout, sets up the header
 * with back and submit buttons, and raises the keyboard for the text field. On submit, the trimmed
 * text is checked: empty input only shows a prompt, otherwise the text goes to
 * WbDataModel.complainMail. Its callback then shows a success toast and closes the screen.
 */
package com.zentevio.mobile.home.activity.local;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.google.gson.JsonElement;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class OsSettingComplainActivity extends BaseLocalActivity {

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String activityProcName, JSONObject param) {
        setContentView(R.layout.l_os_setting_complain);
        initHeader();
        final View complain = gapiFindEditText(R.id.osSettingComplain, null);
        // post queues the keyboard request behind the current layout work, so it runs once the
        // field is in the window instead of during onCreate.
        complain.post(new Runnable() {
            @Override
            public void run() {
                showInputMethod(complain);
            }
        });
    }

    private void initHeader() {
        final ImageButton compomentHeaderLeftBtn = gapiFindImageButton(R.id.compomentHeaderLeftBtn, null);
        final TextView compomentHeaderTitle = gapiFindTextView(R.id.compomentHeaderTitle, null);
        final Button compomentHeaderRightBtn = gapiFindButton(R.id.compomentHeaderRightBtn, null);

        compomentHeaderLeftBtn.setVisibility(View.VISIBLE);
        compomentHeaderLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gapiProcClose();
            }
        });
        compomentHeaderTitle.setVisibility(View.VISIBLE);
        compomentHeaderTitle.setText(R.string.os_sendComplain);
        compomentHeaderRightBtn.setVisibility(View.VISIBLE);
        compomentHeaderRightBtn.setText(R.string.os_submit);
        compomentHeaderRightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read fresh on each tap. trimToEmpty strips the outer whitespace, so
                // an input of "  " becomes "" and counts as empty.
                String text = StringUtils.trimToEmpty(gapiFindEditText(R.id.osSettingComplain, null).getText().toString());
                // Empty text shows a short prompt and sends nothing; the button is not locked in
                // this case.
                if (text.length() == 0) {
                    Toast t = Toast.makeText(OsSettingComplainActivity.this, R.string.os_pleaEnterYoutComplain, Toast.LENGTH_SHORT);
                    t.show();
                } else if (gapiLockAndChkBtn(compomentHeaderRightBtn)) {
                    // The send runs only when gapiLockAndChkBtn allows it for the submit button.
                    // The result comes back through onPostExecute.
                    WbDataModel.getInstance().complainMail(text, new AsyncTaskPostExe<JsonElement>() {
                        @Override
                        protected void onPostExecute(JsonElement t) {
                            // The returned element is not read. Reaching this callback shows the
                            // success toast and closes the screen.
                            Toast t2 = Toast.makeText(OsSettingComplainActivity.this, R.string.os_sendSuc, Toast.LENGTH_SHORT);
                            t2.show();
                            gapiProcClose();
                        }
                    });
                }
            }
        });
    }

}
