/*
 * Wraps a list of client extra info entries as one payload.
 */
package com.zentevio.mobile.crm.contact;

import com.zentevio.mobile.crm.domain.ClientExtraInfo;

import java.util.List;

/** 业务扩展信息 */
public class ListExtraInfo {
	public List<ClientExtraInfo> list;
}
