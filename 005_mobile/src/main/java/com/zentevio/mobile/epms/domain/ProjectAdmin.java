/*
 * Private id, uid and pId with no accessors, so code reaches them only through reflection or
 * serialization.
 */
package com.zentevio.mobile.epms.domain;

/**
 * 项目管理员
 */
public class ProjectAdmin extends BaseObject {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long uid;
	private Long pId;
}
