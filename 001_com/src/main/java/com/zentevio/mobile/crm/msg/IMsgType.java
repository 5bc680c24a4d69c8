package com.zentevio.mobile.crm.msg;

/**
 * Message Type
 *  （本接口用于区分消息类型）
 */
public interface IMsgType {
    /**
     * 获取消息类型
     * @param listId   //frag model 的 ID
     * @return
     * @see com.zentevio.mobile.crm.domain.Message
     */
    public String getMsgType(int listId);

    /**
     * 返回消息的事件（不同消息触发不同事件的监听）
     * @param listId
     * @return
     */
    public String getMsgEvent(int listId);
}
