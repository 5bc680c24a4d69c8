package com.zentevio.mobile.bpm.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;

/**
 * A file attached to a work. The server describes a stored attachment with fileid, filesize and
 * filesuffix; a file being added carries path, size, ext and the upload id (upid), which
 * Work.toJSONObject leaves out when the work is sent.
 */
public class Attachment extends JSONObjectAble implements Serializable {

    private static final long serialVersionUID = 6310871297433585961L;

    private Long fid = null;
    private Long fileid = null;
    private Long wid = null;
    private String name = null;
    private Long random = null;
    private long filesize = 0L;
    private String filesuffix = null;
    /**
     * True for a picture attached by a PIC component rather than the attachment area.
     */
    private boolean component = false;
    private String path = null;
    private Long size = null;
    private String ext = null;
    private String upid = null;

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public Long getFileid() {
        return fileid;
    }

    public void setFileid(Long fileid) {
        this.fileid = fileid;
    }

    public Long getWid() {
        return wid;
    }

    public void setWid(Long wid) {
        this.wid = wid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getRandom() {
        return random;
    }

    public void setRandom(Long random) {
        this.random = random;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getFilesuffix() {
        return filesuffix;
    }

    public void setFilesuffix(String filesuffix) {
        this.filesuffix = filesuffix;
    }

    public boolean isComponent() {
        return component;
    }

    public void setComponent(boolean component) {
        this.component = component;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getUpid() {
        return upid;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }

    /**
     * Equal when upid matches: rows are removed with upid-only probes.
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof Attachment && this.upid != null
                && this.upid.equals(((Attachment) obj).getUpid()));
    }

    @Override
    public int hashCode() {
        return upid == null ? 0 : upid.hashCode();
    }
}
