package com.zentevio.mobile.bpm.domain;

import java.io.Serializable;

/**
 * A department as the OS app hands it over in os.loadDepartmentList.
 */
public class Department implements Serializable {

    private static final long serialVersionUID = 2790357013860409374L;

    private Long id = null;
    private String name = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Equal when id matches; lists are searched with id-only probes.
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof Department && this.id != null
                && this.id.equals(((Department) obj).getId()));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
