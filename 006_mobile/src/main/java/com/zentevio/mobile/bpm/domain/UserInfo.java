package com.zentevio.mobile.bpm.domain;

import java.io.Serializable;

/**
 * A colleague (or the company account) as the OS app hands it over in os.loadStaffs and
 * os.loadCompany. userStatus 1 is an active member, 0 a deleted one.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = -4373209911287410350L;

    private Long userId = null;
    private String name = null;
    private String avatarSmall = null;
    private Byte userStatus = 1;
    private String position = null;
    private String departmentName = null;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    public Byte getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Byte userStatus) {
        this.userStatus = userStatus;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    /**
     * Equal when userId matches; lists are searched with id-only probes.
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof UserInfo && this.userId != null
                && this.userId.equals(((UserInfo) obj).getUserId()));
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }
}
