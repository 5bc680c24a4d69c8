/*
 * Carries only the OaUserStatus fields, under its own type and serialVersionUID.
 */
package com.zentevio.mobile.wb2.domain.oa;

/**
 * OA活动
 */
public class OaActivityStatus extends OaUserStatus {

    private static final long serialVersionUID = -6631439195426349943L;

}
