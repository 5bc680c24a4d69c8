/*
 * Shows a drop-down popup menu with mail, approval and instant-messaging entries, anchored below a
 * caller-supplied toggle view. The constructor inflates the menu, makes the toggle button open the
 * popup, and makes each entry highlight itself after returning all three to the normal background.
 * After setOaParams stores a non-blank open type, the approval entry sends the app id, open id and
 * open type to a process through the hosting GActivity. setOaParams also posts an asynchronous
 * count request whose "total" fills the approval badge, and setOff offsets apply from the next tap
 * on the toggle.
 */
package com.zentevio.mobile.library.component.openmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentevio.mobile.library.base.R;
import com.zentevio.mobile.util.DensityUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class OpenPopupMenu {

    private Context mContext;
    /**
     * Pixel offsets produced by setOff; while both stay zero the toggle uses the plain drop-down
     * position.
     */
    private Integer mXoff = 0;
    private Integer mYoff = 0;

    private ViewGroup mMailLayout;
    private ViewGroup mOaLayout;
    private ViewGroup mImLayout;
    private TextView mMailCountView;
    private TextView mOaCountView;
    private View mUnreadView;
    private PopupWindow mPopupWindow;

    private Long mAppId = 0L; // 应用ID
    private Long mOpenId = 0L;
    private View mToggleView;
    /**
     * Open types start empty, so an entry's action is skipped until its setter supplies a
     * non-blank value.
     */
    private String mMailOpenType = "";
    private String mOaOpenType = "";
    private String mImOpenType = "";

    /**
     * openView must contain the openmenu_toggle_btn view, because its click listener is set here,
     * and the approval entry casts context to GActivity.
     */
    public OpenPopupMenu(Context context, View openView, Long appId, Long openId) {
        mContext = context;
        mToggleView = openView;
        mAppId = appId;
        mOpenId = openId;

        View popupView = LayoutInflater.from(mContext).inflate(R.layout.l_openmenu, null);
        mMailLayout = (ViewGroup) popupView.findViewById(R.id.mailLayout);
        mOaLayout = (ViewGroup) popupView.findViewById(R.id.oaLayout);
        mImLayout = (ViewGroup) popupView.findViewById(R.id.imLayout);

        mMailCountView = (TextView) mMailLayout.findViewById(R.id.mailCount);
        mOaCountView = (TextView) mOaLayout.findViewById(R.id.oaCount);
        ImageButton toggleBtn = (ImageButton) mToggleView.findViewById(R.id.openmenu_toggle_btn);
        mUnreadView = mToggleView.findViewById(R.id.openmenu_unread_flag);

        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable let the window take input and react to touches outside
        // it, while the transparent background keeps the layout's own look.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));

        // toggle按钮
        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Zero offsets use the one-argument overload; any other pair shifts the popup by
                // the stored pixel amounts, read at tap time.
                if (mXoff == 0 && mYoff == 0) {
                    mPopupWindow.showAsDropDown(mToggleView);
                } else {
                    mPopupWindow.showAsDropDown(mToggleView, mXoff, mYoff);
                }
            }
        });

        // 邮件链接
        mMailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!StringUtils.isBlank(mMailOpenType)) {
                }

                // All three entries are reset first, so only the tapped one keeps the pressed
                // color.
                resetBgColor();
                mMailLayout.setBackgroundColor(mContext.getResources().getColor(R.color.openmenu_pressed_bg));
            }
        });

        // 审批链接
        mOaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                System.out.println("mAppId:" + String.valueOf(mAppId) + ",mOpenId:" + String.valueOf(mOpenId) + ",openType:" + mOaOpenType);

                // Only a non-blank open type sends the message, whose body carries the app id,
                // open id and open type to the activity named by the class string.
                if (!StringUtils.isBlank(mOaOpenType)) {
                    try {
                        JSONObject msgbody = new JSONObject();
                        msgbody.put("ARG_OPENWORK_APPID", mAppId);
                        msgbody.put("ARG_OPENWORK_OPENID", mOpenId);
                        msgbody.put("ARG_OPENWORK_OPENTYPE", mOaOpenType);
                        IGcontext.ProcParam p = new IGcontext.ProcParam("com.zentevio.mobile.bpm.activity.BpmOpenWorksActivity", null, msgbody, null, null);
                        ((GActivity) mContext).gapiSendMsgToProc(p);
                    } catch (Exception e) {
                        Log.e("OpenPopupMenu", e.getMessage());
                    }
                }

                resetBgColor();
                mOaLayout.setBackgroundColor(mContext.getResources().getColor(R.color.openmenu_pressed_bg));
            }
        });

        // 即时通讯链接
        mImLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!StringUtils.isBlank(mImOpenType)) {
                }

                resetBgColor();
                mImLayout.setBackgroundColor(mContext.getResources().getColor(R.color.openmenu_pressed_bg));
            }
        });
    }

    /**
     * 设置邮件参数
     * 
     * @param openType
     */
    public void setMailParams(String openType) {
        this.mMailOpenType = openType;
    }

    /**
     * 设置展示位置偏移量
     * 
     * @param xoff
     * @param yoff
     */
    public void setOff(int xoff, int yoff) {
        // Converted once and stored as pixels, so a later call changes where the next tap shows
        // the popup.
        mXoff = DensityUtil.dp2px(mContext, xoff);
        mYoff = DensityUtil.dp2px(mContext, yoff);
    }

    /**
     * 设置OA参数
     * 
     * @param openType
     */
    public void setOaParams(String openType) {
        // Each call stores the type and issues a fresh count request, so repeated calls make
        // repeated requests.
        mOaOpenType = openType;

        // 设置待审批条目数量
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appid", mAppId);
        params.put("openid", mOpenId);
        params.put("opentype", mOaOpenType);
        // The callback gets the unwrapped map, and a missing "total" leaves the badge text
        // unchanged.
        HcFactory.getGlobalHc().postAsyn("http://web.openmenu.example/epms/openapi/countWorkFlowIndexAction.json", params, new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
        }, new HcAsyncTaskPostExe<Map<String, Object>>() {
            @Override
            protected void ok(Map<String, Object> r) {
                if (r.get("total") != null) {
                    // The value is parsed as a double and truncated because it may arrive as a
                    // floating number, e.g. "3.0" becomes 3.0 and then the text "3".
                    Double total = Double.parseDouble(r.get("total").toString());
                    mOaCountView.setText(String.valueOf(total.intValue()));
                }
            }
        });
    }

    /**
     * Sets the mail badge directly, with no request.
     */
    public void setMailCount(int mailCount) {
        mMailCountView.setText(String.valueOf(mailCount));
    }

    /**
     * Sets the approval badge at once, but a pending count request from setOaParams may overwrite
     * it when its result arrives.
     */
    public void setOaCount(int oaCount) {
        mOaCountView.setText(String.valueOf(oaCount));
    }

    /**
     * Unlike the toggle path, this converts the dp offsets on every call and anchors to any given
     * view rather than the toggle.
     */
    public void showAsDropdown(View anchor, int xOff, int yOff) {
        mPopupWindow.showAsDropDown(anchor, DensityUtil.dp2px(mContext, xOff), DensityUtil.dp2px(mContext, yOff));
    }

    /**
     * Restores the normal background on all three entries, clearing the highlight from an earlier
     * tap.
     */
    private void resetBgColor() {
        mMailLayout.setBackgroundColor(mContext.getResources().getColor(R.color.openmenu_bg));
        mOaLayout.setBackgroundColor(mContext.getResources().getColor(R.color.openmenu_bg));
        mImLayout.setBackgroundColor(mContext.getResources().getColor(R.color.openmenu_bg));
    }
}
