/*
 * Three private Longs and no accessors, so only reflection or serialization reaches them.
 */
package com.zentevio.mobile.epms.domain;

/**
 * 项目与分组的关系
 */
public class ProjectGroupRelation extends BaseObject {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long uid;
	private Long pId;
}
