package com.zentevio.mobile.calendar.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.listener.MsgListener;
import com.zentevio.mobile.calendar.model.MsgModel;

/**
 * 菜单按钮，带未读消息数
 */
public class MenuBtnFragment extends Fragment implements MsgListener {
    private Button mToggleBtn;
    private Drawable mOpenDrawable;
    private Drawable mCloseDrawable;
    private TextView mMsgNumView;
    private MenuDisplayListener menuDisplayListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.l_calendar_menu_btn, container, false);
        mOpenDrawable = getResources().getDrawable(R.drawable.ui_sider_expender);
        mCloseDrawable = getResources().getDrawable(R.drawable.ui_sider_expender_close);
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
        MsgModel.getInstance().registerMsgListener(getClass().getName(), this);
        MsgModel.getInstance().notifyMsgListener();
        return root;
    }

    @Override
    public void onDestroyView() {
        MsgModel.getInstance().unregisterMsgListener(getClass().getName());
        super.onDestroyView();
    }

    public void setOpenState() {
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
            int num = str.equals("") ? 0 : Integer.parseInt(str);
            if (num > 0) {
                mMsgNumView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onmsg(Integer unreadCount) {
        if (mMsgNumView == null) {
            return;
        }
        mMsgNumView.setText(String.valueOf(unreadCount));
        mMsgNumView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void setMenuDisplayListener(MenuDisplayListener menuDisplayListener) {
        this.menuDisplayListener = menuDisplayListener;
    }

    public interface MenuDisplayListener {
        void toggle();
    }
}
