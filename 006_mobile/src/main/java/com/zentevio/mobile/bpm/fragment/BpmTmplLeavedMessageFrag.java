/*
 * Shows the messages left on a workflow item as a vertical list of rows and, in message mode,
 * offers a button that asks for the leave-message screen. The arguments supply a JSON message
 * list, the wid and fidx values and the mode flag, and initComponents reads them when the view is
 * built. onActivityCreated then renders that list before it registers a local broadcast receiver.
 * Each ACTION_ADD_MSG broadcast carries one message as JSON, which is added to the same container.
 * Every row, whether from the arguments or a broadcast, goes through addMessageItem, which drops
 * any message whose author is not in BpmModel's user map.
 */
package com.zentevio.mobile.bpm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.BaseBpmFragment;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.activity.BpmLeaveMessageActivity;
import com.zentevio.mobile.bpm.domain.Message;
import com.zentevio.mobile.bpm.domain.UserInfo;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.StringUtil;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BpmTmplLeavedMessageFrag extends BaseBpmFragment implements View.OnClickListener {

    /**
     * These argument keys are read by initComponents, and ARG_WID and ARG_FIDX are also the JSON
     * keys that onClick sends.
     */
    public static final String ARG_MSG_LIST = "msgList";
    public static final String ARG_WID = "wid";
    public static final String ARG_FIDX = "fidx";
    public static final String ARG_IN_MSG_MODE = "inMsgMode";

    /**
     * A sender must use this action and extra key for the receiver to add a message, and the extra
     * holds one Message as JSON.
     */
    public static final String ACTION_ADD_MSG = "addMsg";
    public static final String STRING_EXTRA_OF_MSG = "stringExtraOfMsg";

    public static final String TAG = "BpmTmplLeavedMessageFrag";

    private LayoutInflater inflater = null;
    private LinearLayout leavedMessageContainer = null;
    private Button leaveMessageBtn = null;
    private TextView tip = null;

    private BaseActivity parentActivity = null;
    private LocalBroadcastManager localBroadCaseManager = null;
    private BroadcastReceiver receiver = null;

    private boolean msgMode = false;
    private List<Message> messageList = new ArrayList<>();
    /**
     * Both are filled from the arguments in initComponents. Without arguments they keep these
     * defaults, so onClick would send wid 0 and fidx 0.
     */
    private Long wid = 0L;
    private int fidx = 0;

    /**
     * Looks up the four views of one message row once, right after the row is inflated.
     */
    private class ViewHolder {

        ImageView avatar = null;
        TextView name = null;
        TextView extra = null;
        TextView message = null;

        ViewHolder(View v) {
            avatar = (ImageView) v.findViewById(R.id.bpmAvatar);
            name = (TextView) v.findViewById(R.id.bpmName);
            extra = (TextView) v.findViewById(R.id.bpmExtra);
            message = (TextView) v.findViewById(R.id.bpmMessage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        return initComponents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentActivity = (BaseActivity) getActivity();
        // The stored list is rendered before the receiver is registered, so messages that arrive
        // later by broadcast are placed above it.
        fillMessageContainer();
        initBroadCastReceiver();
    }

    @Override
    public void onDestroyView() {
        // The receiver writes into this view, so it goes with it; onActivityCreated registers
        // a new one for the next view.
        if (localBroadCaseManager != null && receiver != null) {
            localBroadCaseManager.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // onDestroyView sets receiver to null after unregistering it, so this branch acts only
        // when that did not happen.
        if (localBroadCaseManager != null && receiver != null) {
            localBroadCaseManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bpmLeaveMessageBtn:

                // The leave-message screen gets the same wid and fidx this fragment was built
                // with, as a JSON body. A failed put is only logged, and the request is still
                // sent.
                JSONObject messageBody = new JSONObject();
                try {
                    messageBody.putOpt(ARG_WID, wid);
                    messageBody.putOpt(ARG_FIDX, fidx);
                } catch (JSONException e) {
                    DebugUtil.logError(TAG, "onClick: leaving message error: JSONException: " + e);
                }

                IGcontext.ProcParam param = new IGcontext.ProcParam(BpmLeaveMessageActivity.class.getName(),
                        null, messageBody,
                        null, null);
                gapiSendMsgToProc(param);

                break;
            default:
                break;
        }
    }

    private View initComponents() {
        View v = inflater.inflate(R.layout.l_bpm_tmpl_leaved_message, null);

        leavedMessageContainer = (LinearLayout) v.findViewById(R.id.bpmLeavedMessageContainer);
        leaveMessageBtn = (Button) v.findViewById(R.id.bpmLeaveMessageBtn);
        tip = (TextView) v.findViewById(R.id.bpmLeaveMsgTip);

        if (getArguments() != null) {
            Bundle args = getArguments();

            // getBoolean, getLong and getInt return false or 0 for keys that are absent.
            msgMode = args.getBoolean(ARG_IN_MSG_MODE);
            // Gson returns null for a null list string, and fillMessageContainer checks for that
            // case.
            messageList = MobileJsonUtil.getGson().fromJson(args.getString(ARG_MSG_LIST),
                            new TypeToken<List<Message>>() {}.getType());

            wid = args.getLong(ARG_WID);
            fidx = args.getInt(ARG_FIDX);
        }

        // In message mode the button is shown and wired to onClick. Otherwise the tip is shown and
        // the button gets no click listener.
        if (msgMode) {
            leaveMessageBtn.setVisibility(View.VISIBLE);
            leaveMessageBtn.setOnClickListener(this);
        } else {
            tip.setVisibility(View.VISIBLE);
        }

        return v;
    }

    private void initBroadCastReceiver() {
        localBroadCaseManager = LocalBroadcastManager.getInstance(parentActivity);

        IntentFilter intentFilter = new IntentFilter(ACTION_ADD_MSG);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing or empty extras are ignored. Anything else is parsed as one Message and
                // goes through the same path as the argument list.
                if (ACTION_ADD_MSG.equals(intent.getAction())) {

                    String msgStr = intent.getStringExtra(STRING_EXTRA_OF_MSG);
                    if (!TextUtils.isEmpty(msgStr)) {
                        Message message = MobileJsonUtil.getGson().fromJson(msgStr,
                                new TypeToken<Message>() {}.getType());
                        addMessageItem(message);
                    }
                }
            }
        };

        localBroadCaseManager.registerReceiver(receiver, intentFilter);
    }

    private void addMessageItem(Message message) {
        if (message != null) {
            // Passing false attaches the container only for layout params, which leaves addView
            // below free to choose the position.
            View itemView = inflater.inflate(R.layout.l_bpm_tmpl_leaved_message_item, leavedMessageContainer, false);
            ViewHolder holder = new ViewHolder(itemView);
            // Authors are looked up by getAuid in BpmModel's user map, and a message with no
            // matching user is not shown at all.
            UserInfo user = BpmModel.getInstance().getUsers().get(message.getAuid());
            if (user != null) {
                ThumbnailUtil.getInstance().loadImageByUrl(user.getAvatarSmall(), holder.avatar);
                holder.name.setText(user.getName());
                StringBuilder sb = new StringBuilder();
                // The extra line is the formatted step text for getFidx, then two spaces, then
                // month/day hour:minute taken from getCdate.
                sb.append(String.format(getString(R.string.tmplLeavedMessageFrag_theStep),
                                message.getFidx())).append("  ");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(format.parse(message.getCdate()));
                    // Calendar.MONTH counts from zero, so a March date gives 2 and the +1 shows 3.
                    // If the date does not parse, the catch logs it and the line keeps only the
                    // step text and its two spaces.
                    sb.append(StringUtil.pad(calendar.get(Calendar.MONTH) + 1)).append("/")
                            .append(StringUtil.pad(calendar.get(Calendar.DAY_OF_MONTH)))
                            .append(" ").append(StringUtil.pad(calendar.get(Calendar.HOUR_OF_DAY)))
                            .append(":").append(StringUtil.pad(calendar.get(Calendar.MINUTE)));
                } catch (ParseException e) {
                    DebugUtil.logError(TAG, "addMessageItem: ParseException: " + e);
                }
                holder.extra.setText(sb.toString());
                holder.message.setText(message.getMessage());
                // Index 0 puts each new row at the top, so a list [A, B, C] is shown as C, B, A.
                // Later broadcasts appear above all of them.
                leavedMessageContainer.addView(itemView, 0);
            }
        }
    }

    private void fillMessageContainer() {
        if (messageList != null) {
            for (Message message : messageList) {
                addMessageItem(message);
            }
        }
    }

}
