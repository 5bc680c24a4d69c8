/*
 * Holds one OA item's detail view: the item typed as I, the current user's status typed as S, and
 * lists of attachments, log entries and comment details. The type bounds tie each detail to an
 * OaInfo subtype and an OaUserStatus subtype, for example OaVoteInfo with OaVoteStatus. Every
 * field starts null and is set on its own.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.util.List;

/**
 * OA详情的基础类
 */
public class OaDetailBase<I extends OaInfo, S extends OaUserStatus> {

    // oa对象
    private I oaInfo;

    // oa相对当前用户的状态
    private S oaStatus;

    // 附件列表
    private List<OaAttachmentVo> attachmentVos;

    // 处理log信息列表
    private List<OaLogInfo> logInfos;

    // 评论列表
    private List<OaCommentDetail> commentDetails;


    public I getOaInfo() {
        return oaInfo;
    }

    public void setOaInfo(I oaInfo) {
        this.oaInfo = oaInfo;
    }

    public S getOaStatus() {
        return oaStatus;
    }

    public void setOaStatus(S oaStatus) {
        this.oaStatus = oaStatus;
    }

    public List<OaAttachmentVo> getAttachmentVos() {
        return attachmentVos;
    }

    public void setAttachmentVos(List<OaAttachmentVo> attachmentVos) {
        this.attachmentVos = attachmentVos;
    }

    public List<OaLogInfo> getLogInfos() {
        return logInfos;
    }

    public void setLogInfos(List<OaLogInfo> logInfos) {
        this.logInfos = logInfos;
    }

    public List<OaCommentDetail> getCommentDetails() {
        return commentDetails;
    }

    public void setCommentDetails(List<OaCommentDetail> commentDetails) {
        this.commentDetails = commentDetails;
    }

}
