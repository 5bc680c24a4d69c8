/*
 * Describes one attachment as plain strings (file id, name, size, extension and thumbnail id),
 * with JSONObjectAble as its base and Java serialization.
 */
package com.zentevio.mobile.wb2.domain.oa;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;

/**
 * OA附件信息
 */
public class OaAttachmentVo extends JSONObjectAble implements Serializable {
    private static final long serialVersionUID = 5387516367199391400L;

    private String fileId;
    private String fileName;
    /**
     * The size is kept as a String, not a number, so any comparison or sum needs parsing first.
     */
    private String fileSize;
    private String fileExt;
    private String thumbnailId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String id) {
        this.fileId = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String size) {
        this.fileSize = size;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String ext) {
        this.fileExt = ext;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(String thumbnailId) {
        this.thumbnailId = thumbnailId;
    }
}
