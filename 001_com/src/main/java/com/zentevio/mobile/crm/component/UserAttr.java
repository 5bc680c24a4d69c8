/*
 * A row that shows and picks the user who owns a Client, Opportunity, Deal or DealPayment. The
 * construct overloads read the owner id from an entity and show that contact's name from CrmModel.
 * Tapping the value while editable opens a colleague picker whose callback keeps the first chosen
 * id and name. gather then writes the held id back into whichever entity type it gets, and isValid
 * accepts only a positive id.
 */
package com.zentevio.mobile.crm.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.CommonFunc;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.DealPayment;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.interfaces.ICallBack;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAttr extends TableLayout implements Component, View.OnClickListener {

    protected TextView name, value;
    protected boolean first = true;
    protected UserAttr _this = this;
    protected Context mContext;
    protected ImageView arrow;
    protected ModeType mode;
    protected CustomField field;
    /**
     * Starts at 0 and becomes null when an entity has no owner; gather writes either value back
     * unchanged.
     */
    protected Long buid = 0L;
    /**
     * Only the picker callback sets this.
     */
    protected String valueStr = "";
    protected Long company;
    private boolean editable = false;
    private boolean constructed = false;


    /**
     * Hook run at the end of both constructors; an override in a subclass runs before that
     * subclass's own field initializers.
     */
    protected void init() {
    }

    public UserAttr(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public UserAttr(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.Crm);
        // Same styleable read as TextField: ModeType.valueOf throws if the attribute is absent or
        // names no constant.
        mode = ModeType.valueOf(mTypedArray.getString(1));
        mTypedArray.recycle();
        init();
    }

    @Override
    public void setTag(Object tag) {
        // The views are looked up before the name is set, because name is still null until
        // construct runs.
        construct();
        super.setTag(tag);
        field = (CustomField) getTag();
        name.setText(field.getName());
        Drawable compulsory;
        if (field.getIsRequseted().equals((byte)1)) {
            compulsory = ((Activity) mContext).getResources().getDrawable(R.drawable.crm_ico_star);
            compulsory.setBounds(compulsory.getBounds());
        } else {
            compulsory = ((Activity) mContext).getResources().getDrawable(R.drawable.crm_ico_star_holder);
            compulsory.setBounds(compulsory.getBounds());
        }
        name.setCompoundDrawablesWithIntrinsicBounds(compulsory, null, null, null);
    }

    @Override
    public void setEditable(boolean editable) {
        // setEditable does not call construct, so setTag or a construct overload must run first or
        // the views are null.
        this.editable = editable;
        value.setFocusable(editable);
        if (editable) {
            // The arrow shows only while the value can be tapped to choose a user.
            arrow.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.INVISIBLE);
        }
    }

    private void construct() {
        if (!constructed) {
            name = (TextView) findViewById(R.id.name);
            value = (TextView) findViewById(R.id.value);
            arrow = (ImageView) findViewById(R.id.style_arrow);
            // Only the value view gets the click listener, so taps elsewhere on the row do
            // nothing.
            value.setOnClickListener(this);
            constructed = true;
        }
    }

    public void construct(String str) {

    }

    public void construct(Client client) {
        construct();
        // buid is replaced even with null; the old text then stays shown while isValid turns
        // false.
        buid = client.getBelongUid();
        if (buid != null) {
            UserInfo user = CrmModel.getInstance().getContact(buid);
            value.setText(user.getName());
        }
    }

    public void construct(Opportunity opp) {
        construct();
        buid = opp.getBelongUid();
        if (buid != null) {
            UserInfo user = CrmModel.getInstance().getContact(buid);
            value.setText(user.getName());
        }
    }

    public void construct(Deal deal) {
        construct();
        buid = deal.getBelongUid();
        if (buid != null) {
            UserInfo user = CrmModel.getInstance().getContact(buid);
            value.setText(user.getName());
        }
    }

    @Override
    public void gather(Object obj, CustomFieldInfo fieldInfo) {
        if (obj instanceof Client) {
            Client client = (Client) obj;
            client.setBelongUid(buid);
        } else if (obj instanceof Opportunity) {
            Opportunity opp = (Opportunity) obj;
            opp.setBelongUid(buid);

        } else if (obj instanceof Deal) {
            Deal deal = (Deal) obj;
            deal.setBelongUid(buid);
        } else if (obj instanceof DealPayment) {
            DealPayment payment = (DealPayment) obj;
            // For a payment the id goes to the responsible user, not an owner field.
            payment.setResponseUid(buid);
        }
    }

    @Override
    public boolean isValid() {
        // Only ids above 0 count as a chosen user, so the initial 0 is rejected.
        return buid != null && buid > 0;
    }

    @Override
    public boolean isExtra() {
        return false;
    }

    @Override
    public List<ClientExtraInfo> contents() {
        return Collections.emptyList();
    }

    @Override
    public List<Long> deleteExIds() {
        return Collections.emptyList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.value:
                // A tap while not editable does nothing; the case then falls through to default,
                // which only breaks.
                if (editable) {
                    selectColleague();
                }
            default:
                break;
        }
    }

    private void selectColleague() {
        // Outside a BaseActivity context the tap does nothing.
        if (getContext() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getContext();
            Set<Long> selectedUsers = new HashSet<Long>();
            // The current user's id, not buid, is passed as the preselected set.
            selectedUsers.add(CrmModel.getInstance().getUid());
            CommonFunc.openBelongUsers(activity, selectedUsers,
                    true, new ICallBack() {
                @Override
                public void exe(Object obj) {
                    JSONObject o = (JSONObject) obj;
                    // optJSONArray gives null for a missing key, so the result must carry both
                    // userIds and userNames arrays.
                    JSONArray ja = o.optJSONArray("userIds");
                    JSONArray jn = o.optJSONArray("userNames");
                    // Only index 0 is used: for userIds [42, 7] and userNames ["A", "B"], buid
                    // becomes 42 and "A" is shown. An empty list keeps the previous choice, and
                    // optLong gives 0 for a non-number, which isValid rejects.
                    if (ja.length() > 0) {
                        buid = ja.optLong(0);
                        valueStr = jn.optString(0);
                        value.setText(valueStr);
                        value.clearFocus();
                    }
                }
            });
        }
    }
}
