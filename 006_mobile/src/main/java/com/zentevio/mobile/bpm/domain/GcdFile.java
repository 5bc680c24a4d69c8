package com.zentevio.mobile.bpm.domain;

/**
 * The network-disk file record returned when an upload starts.
 */
public class GcdFile {

    private Long id = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
