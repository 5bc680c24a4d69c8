package com.zentevio.mobile.calendar.listener;

/**
 * 消息中心监听接口
 */
public interface MsgListener {
    void onmsg(Integer unreadCount);
}
