/*
 * Pairs one comment with its attachment list. Both fields start null and are set separately.
 * Unlike OaCommentInfo, it neither extends JSONObjectAble nor implements Serializable.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.util.List;

/**
 * oa的评论详细信息
 */
public class OaCommentDetail {
    
    // 评论
    private OaCommentInfo commentInfo;
    // 附件列表
    private List<OaAttachmentVo> attachmentVos;

    public OaCommentInfo getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(OaCommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    public List<OaAttachmentVo> getAttachmentVos() {
        return attachmentVos;
    }

    public void setAttachmentVos(List<OaAttachmentVo> attachmentVos) {
        this.attachmentVos = attachmentVos;
    }

}
