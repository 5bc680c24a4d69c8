/*
 * A person picker whose GridView shows the selected users followed by one adder tile. The adapter
 * reports one more item than selectedUserInfoList holds, so the last position is always the adder.
 * Releasing a tap on the adder builds a request listing the ids of users with status 1, attaches a
 * "select" callback, and opens the contact list activity. The callback matches the returned ids
 * against a snapshot of the user map and appends the matches. The enabled flag is read both while
 * building items and on touch, and decides the delete marks, the remove-on-click handler and the
 * adder's visibility.
 */
package com.zentevio.mobile.bpm.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.UserInfo;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *<b>功能：</b>选择人员的组件<br/>
 */
public class BpmComSelectPersonView extends FrameLayout {

    /**
     * 类标签，主要用于在打印日志时识别日志来自哪个类。
     * 命名规定，类标签的值应当为类名。
     */
    public static final String TAG = "BpmComSelectPersonView";

    /**
     * Later cast to Activity and BaseActivity, so it must be an activity context of that kind.
     */
    private Context ctx = null;
    private LayoutInflater inflater = null;
    private Resources res = null;
    private TextView title = null;
    private GridView personContainer = null;
    private ItemViewAdapter adapter = null;
    /**
     * 添加人员的按钮
     */
    private RelativeLayout adder = null;
    /**
     * 用来储存传递过来的BPM组织成员对象的集合
     */
    public List<UserInfo> selectedUserInfoList = null;
    /**
     * 组织成员对象集合（所有）
     */
    private Map<Long, UserInfo> contactsMap = null;
    /**
     * 组件是否可用，将根据这个值来动态设置某些组件是否可用
     */
    private boolean enabled = true;

    public BpmComSelectPersonView(Context ctx) {
        super(ctx);

        this.ctx = ctx;
        res = this.ctx.getResources();

        // The map reference is taken once, at construction, and is used by addPerson and by the
        // first adder tap.
        contactsMap = BpmModel.getInstance().getUsers();
        selectedUserInfoList = new ArrayList<UserInfo>();

        inflater = LayoutInflater.from(ctx);

        // Inflated with no parent so that the same instance can be returned as the last grid item.
        adder = (RelativeLayout) inflater.inflate(R.layout.l_bpm_com_adder, null);
        adder.setOnTouchListener(adderOnTouchListener);

        LinearLayout rootLayout = (LinearLayout) inflater.inflate(R.layout.l_bpm_tmpl_com_select_person, this, false);
        title = (TextView) rootLayout.findViewById(R.id.title);
        personContainer = (GridView) rootLayout.findViewById(R.id.personContainer);
        adapter = new ItemViewAdapter();
        personContainer.setAdapter(adapter);
        addView(rootLayout);
    }

    /*
     * （非 Javadoc）
     *
     * @see android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Only stores the flag and does not call super; the grid picks up the change the next time
        // it rebuilds its items, for example after notifyDataSetChanged.
        this.enabled = enabled;
    }

    public void setTitle(String title_string) {
        if (title != null) {
            title.setText(title_string == null ? "" : title_string);
        }
    }

    /**
     * 设置为取消 必填（true 时为蓝色。）
     *
     * @param toRequired
     */
    public void setToRequired(boolean toRequired) {
        if (title == null) {
            return;
        }

        if (toRequired) {
            title.setTextColor(res.getColor(R.color.blue));
        } else {
            title.setTextColor(res.getColor(R.color.grey));
        }
    }

    private class ItemViewAdapter extends BaseAdapter {
        /*
         * （非 Javadoc）
         *
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // The +1 is the adder tile, so an empty selection still shows a count of 1.
            return selectedUserInfoList.size() + 1;
        }

        /*
         * （非 Javadoc）
         *
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            // The adder position has no data item, so it returns null.
            return position < selectedUserInfoList.size() ? selectedUserInfoList.get(position) : null;
        }

        /*
         * （非 Javadoc）
         *
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * （非 Javadoc）
         *
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused. User positions inflate a new view on each call, while the
            // adder position always returns the same adder instance.
            RelativeLayout itemView;
            if (position < selectedUserInfoList.size()) {
                itemView = (RelativeLayout) inflater.inflate(R.layout.l_bpm_tmpl_footer_select_person, parent, false);
                final UserInfo userInfo = selectedUserInfoList.get(position);
                ThumbnailUtil.getInstance().loadImageByUrl(userInfo.getAvatarSmall(), (ImageView) itemView.findViewById(R.id.bpmPersonAvatar));
                ((TextView) itemView.findViewById(R.id.bpmPersonName)).setText(userInfo.getName());
                // When disabled, items get neither the delete stamp nor a click handler, so they
                // cannot be removed.
                if (enabled) {
                    ImageView stamp = (ImageView) itemView.findViewById(R.id.bpmPersonStamp);
                    stamp.setImageDrawable(res.getDrawable(R.drawable.bpm_ico_del_red));// 删除标记
                    itemView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // remove(Object) drops the first element equal to this user and then
                            // redraws the grid.
                            selectedUserInfoList.remove(userInfo);
                            ItemViewAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                itemView = adder;
                // A disabled picker hides the adder with GONE, so it takes no space.
                itemView.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }

            return itemView;
        }
    }

    /**
     * 选人操作前，预先获得所有可操作用户的对象集合，以便后期过滤回传过来的用户ID，得到UserInfo对象
     */
    private List<UserInfo> contactUserInfoList = null;
    /**
     * 选人请求的消息体，首次使用时创建
     */
    private JSONObject messageBody = null;

    /**
     * 抬起时触发"选择审核人"的Activity
     */
    private OnTouchListener adderOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // Returning false while disabled means the UP event never arrives, so the picker is
            // not opened.
            if (!enabled) {
                return false;
            }

            final int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                // Consuming DOWN is what lets this listener receive the matching UP.
                case MotionEvent.ACTION_DOWN: {
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    // 取消其他可被填写的组件的填写焦点
                    View currentFocusedView = ((Activity) ctx).getCurrentFocus(); // 只能获取当前屏幕的焦点View
                    if (currentFocusedView != null && currentFocusedView instanceof EditText && currentFocusedView != adder) {
                        currentFocusedView.clearFocus();
                    }

                    // Built lazily on the first tap and then reused, so users added to the map
                    // later are not matched.
                    if (contactUserInfoList == null) {
                        contactUserInfoList = new ArrayList<UserInfo>(contactsMap.values());
                    }

                    // Built once and reused on later taps, so the allowed scope stays fixed from
                    // the first tap.
                    if (messageBody == null) {
                        messageBody = new JSONObject();
                        try {
                            messageBody.put("mode", "select");// 代表选人
                            messageBody.put("type", "ScopeFilter");// 代表可选人范围
                            JSONArray ja = new JSONArray();
                            for (UserInfo contactUser : contactUserInfoList) {
                                // Only users whose status byte is 1 are offered for selection.
                                if (contactUser.getUserStatus().byteValue() == 1) {// 只加入状态为1的成员
                                    ja.put(contactUser.getUserId());
                                }
                            }
                            messageBody.put("scope", ja);
                        } catch (JSONException e) {
                            DebugUtil.logError(TAG, "messageBody putted error: " + e);
                            // If building the message fails, it returns before the picker opens;
                            // messageBody stays non-null, so the next tap skips this block.
                            return false;
                        }
                    }

                    ((BaseActivity) ctx).gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
                        @Override
                        public void exe(JSONObject param) {
                            JSONArray userIdsJA = param.optJSONArray("userIds");

                            if (userIdsJA != null) {
                                for (int i = 0, count = userIdsJA.length(); i < count; i++) {
                                    Long uid = userIdsJA.optLong(i);
                                    UserInfo objForSearch = new UserInfo();
                                    objForSearch.setUserId(uid);
                                    // The lookup uses UserInfo equality on an object that has only
                                    // its id set. Ids missing from the snapshot are skipped, and
                                    // ids already in selectedUserInfoList are added again.
                                    if (contactUserInfoList.contains(objForSearch)) {
                                        selectedUserInfoList.add(contactUserInfoList.get(contactUserInfoList.indexOf(objForSearch)));
                                        // Notified once per match, so a reply of three ids redraws
                                        // the grid three times.
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });

                    String pName = "com.zentevio.mobile.contact.activity.local.ContactListActivity";
                    IGcontext.ProcParam p = new IGcontext.ProcParam(pName, null, messageBody, null, null);
                    ((BaseActivity) ctx).gapiSendMsgToProcPop(p);
                }
            }
            // UP also returns false after opening the picker.
            return false;
        }
    };

    /**
     * 添加用户
     * @param uid 用户id
     */
    public void addPerson(Long uid) {
        // A null id, 0 or an unknown id is ignored. A known id is appended even if that user is
        // already listed.
        if (uid != null && uid != 0 && contactsMap.containsKey(uid)) {
            //将用户对象添加到已选用户列表中
            UserInfo userInfo = contactsMap.get(uid);
            selectedUserInfoList.add(userInfo);
            //跟新视图
            adapter.notifyDataSetChanged();
        }
    }

}
