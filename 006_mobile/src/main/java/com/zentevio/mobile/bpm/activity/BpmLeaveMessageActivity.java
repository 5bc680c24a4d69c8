/*
 * Lets the user leave a text message on a work item. doOnCreate reads the work id and the fidx
 * value from the message body, and initComponents wires the return and send buttons to onClick.
 * commitMessage checks the trimmed text, shows a loading alert and posts a Message through
 * WorkModel.msgWork. On success it shows a toast, broadcasts the saved message locally under
 * "addMsg" and closes. On a status-code error it hides the alert and shows a failure toast; any
 * other error only hides the alert and logs.
 */
package com.zentevio.mobile.bpm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Message;
import com.zentevio.mobile.bpm.domain.rt.MessageRT;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.model.WorkModel;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import org.json.JSONObject;

public class BpmLeaveMessageActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "BpmLeaveMessageActivity";

    /**
     * Message-body key for the work id.
     */
    public static final String ARG_WID = "wid";

    /**
     * Message-body key for fidx.
     */
    public static final String ARG_FIDX = "fidx";

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        DebugUtil.logInfo(getLogTag(), "doOnCreate() | eventId: " + eventId + " | messageBody: " + messageBody);
        if (messageBody != null) {
            // optLong and optInt return 0 for a missing key, so a body without these keys leaves
            // wid and fidx at 0.
            wid = messageBody.optLong(ARG_WID);
            fidx = messageBody.optInt(ARG_FIDX);
        }

        // Runs after wid and fidx are read, though only commitMessage uses them.
        this.initComponents();
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener; any other id falls to the empty default.
        switch (view.getId()) {
            case R.id.bpmReturnBtn:
                gapiProcClose();
                break;
            case R.id.bpmLeaveMessageBtn:
                commitMessage();
                break;
            default:
        }
    }

    private View returnBtn = null;
    private EditText messageEditText = null;
    private Button confirmBtn = null;
    
    /**
     * Set in doOnCreate and sent with the message.
     */
    private Long wid = 0L;
    /**
     * Values below 1 are sent as 0 in commitMessage.
     */
    private int fidx = 0;

    private void initComponents() {
        // 设置布局
        setContentView(R.layout.l_bpm_leave_message);
        getWindow().setBackgroundDrawable(null);

        // 设置组件
        returnBtn = findViewById(R.id.bpmReturnBtn);
        messageEditText = (EditText) findViewById(R.id.bpmMessageInput);
        confirmBtn = (Button) findViewById(R.id.bpmLeaveMessageBtn);
        returnBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    /**
     * The same tag is passed to show and hide, so the matching loading alert is the one dismissed.
     */
    private static final String LOADING_ALERT_TAG = "BpmLeaveMessageActivity";
    
    public void commitMessage() {
        // Text that is empty or only whitespace after trim is refused with a prompt, and nothing
        // is sent.
        if (messageEditText.getText() != null && messageEditText.getText().toString().trim().length() != 0) {
            // 展示“加载中”对话框
            gapiShowLoadingAlert(LOADING_ALERT_TAG);
            // 调用rest提交留言
            String messageContent = messageEditText.getText().toString().trim();
            Message msg = new Message();
            msg.setWid(wid);
            // fidx小于1时按0提交
            msg.setFidx(fidx >= 1 ? fidx : 0);
            // The author id is the current uid held by the shared model singleton.
            msg.setAuid(BpmModel.getInstance().getUid());
            msg.setMessage(messageContent);

            // All three callbacks hide the loading alert, so it never stays up after the request
            // ends.
            WorkModel.getInstance().msgWork(msg, new HcAsyncTaskPostExe<MessageRT>() {
                @Override
                protected void ok(MessageRT restGRt) {
                    DebugUtil.logInfo(getLogTag(), "ok() | leave msg succeeded");
                    // 隐藏“加载中”对话框
                    gapiHideLoadingAlert(LOADING_ALERT_TAG);
                    // 提示
                    Toast.makeText(BpmLeaveMessageActivity.this,
                            BpmLeaveMessageActivity.this.getString(R.string.leaveMsgSucceed), Toast.LENGTH_SHORT).show();
                    // 将留言数据通过本地广播发出
                    Message data = restGRt.getMessage();

                    // Receivers registered for the local "addMsg" action get the saved message as
                    // a JSON string under "stringExtraOfMsg".
                    Intent msgIntent = new Intent("addMsg");
                    msgIntent.putExtra("stringExtraOfMsg", data.toJSONObject().toString());
                    LocalBroadcastManager.getInstance(BpmLeaveMessageActivity.this).sendBroadcast(msgIntent);
                    // The screen closes only on success; on either error it stays open with the
                    // typed text still in place for another try.
                    gapiProcClose();
                }

                @Override
                protected void statusCodeErr(ZentevioRestapiRes<MessageRT> restGRt) {
                    // A status-code error shows the failure toast after hiding the alert.
                    DebugUtil.logError(getLogTag(), "statusCodeErr | leave msg error | ret: " + restGRt);
                    // 隐藏“加载中”对话框
                    gapiHideLoadingAlert(LOADING_ALERT_TAG);
                    // 提示
                    Toast.makeText(BpmLeaveMessageActivity.this,
                            BpmLeaveMessageActivity.this.getString(R.string.leaveMsgFail), Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void ohterErr(int restStatus, Exception e) {
                    // 隐藏“加载中”对话框
                    gapiHideLoadingAlert(LOADING_ALERT_TAG);
                    // Other errors (ohterErr) only hide the alert and log the HTTP status and
                    // exception; the user sees no toast.
                    DebugUtil.logError(getLogTag(), "ohterErr | leave msg error | httpCode: " + restStatus
                            + " | exception: " + e);
                }
            });
        } else {
            // 提示
            Toast.makeText(this, getString(R.string.leaveMsgPlease), Toast.LENGTH_SHORT).show();
        }
    }


}
