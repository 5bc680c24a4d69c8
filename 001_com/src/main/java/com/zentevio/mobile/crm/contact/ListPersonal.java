/*
 * Wraps a list of Client objects as one payload.
 */
package com.zentevio.mobile.crm.contact;

import com.zentevio.mobile.crm.domain.Client;

import java.util.List;

public class ListPersonal {
	public List<Client> list;
}
