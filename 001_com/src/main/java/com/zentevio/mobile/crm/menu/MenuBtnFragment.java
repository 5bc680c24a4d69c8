/*
 * Fragment with a button that toggles a side drawer and a badge of unread message counts. Clicks
 * go to a MenuDisplayListener set by the owner. The owner calls setOpenState and setCloseState to
 * swap the button icon and to hide or restore the badge. Counts arrive through onmsg after
 * onCreateView registers with MsgModel, and onDestroyView unregisters so the model stops calling
 * into a fragment whose views are gone.
 */
package com.zentevio.mobile.crm.menu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.msg.MsgModel;
import com.zentevio.mobile.crm.msg.OnMsgListener;

import java.util.Map;

public class MenuBtnFragment extends Fragment implements OnMsgListener{
    private Button mToggleBtn;
    private Drawable mOpenDrawable;
    private Drawable mCloseDrawable;
    private TextView mMsgNumView;

    /**
     * Set by the owner; clicks made before it is set do nothing.
     */
    private MenuDisplayListener menuDisplayListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.l_crmm_options_btn, container, false);

        mOpenDrawable = getResources().getDrawable(R.drawable.ui_sider_expender);
        mCloseDrawable = getResources().getDrawable(R.drawable.ui_sider_expender_close);
        // setCompoundDrawables draws with each drawable's own bounds, so both icons are sized to
        // their minimum dimensions here; without this they would have empty bounds.
        mOpenDrawable.setBounds(0, 0, mOpenDrawable.getMinimumWidth(), mOpenDrawable.getMinimumHeight());
        mCloseDrawable.setBounds(0, 0, mCloseDrawable.getMinimumWidth(), mCloseDrawable.getMinimumHeight());

        mToggleBtn = (Button) root.findViewById(R.id.calMenuBtn);
        mToggleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuDisplayListener != null) {
                    menuDisplayListener.toggle();
                }
            }
        });
        mMsgNumView = (TextView) root.findViewById(R.id.msgNum);
        MsgModel.getInstance().registerMsgListener(this);
        return root;
    }

    public void setOpenState() {
        // The owner may call this before onCreateView has run, so the views can still be null.
        if (mToggleBtn != null) {
            mToggleBtn.setCompoundDrawables(mCloseDrawable, null, null, null);
        }

        if (mMsgNumView != null) {
            mMsgNumView.setVisibility(View.INVISIBLE);
        }
    }

    public void setCloseState() {
        if (mToggleBtn != null) {
            mToggleBtn.setCompoundDrawables(mOpenDrawable, null, null, null);
        }

        if (mMsgNumView != null) {
            String str = mMsgNumView.getText().toString();
            // The count is read back from the badge text, with empty text counting as 0;
            // non-numeric text makes parseInt throw. The badge reappears only for a count above 0.
            int num = str.equals("") ? 0 : Integer.parseInt(str);
            if (num > 0) {
                mMsgNumView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setMenuDisplayListener(MenuDisplayListener menuDisplayListener) {
        this.menuDisplayListener = menuDisplayListener;
    }

    public interface MenuDisplayListener {
        void toggle();
    }

    @Override
    public void onmsg(Map<Integer, Integer> count) {
        CrmConstants.genCount(count, mMsgNumView);
    }

    @Override
    public void onDestroyView() {
        MsgModel.getInstance().unregisterMsgListener(this);
        super.onDestroyView();
    }
}
