/*
 * Supplies the initial belong-user id set and the text shown for it.
 */
package com.zentevio.mobile.crm.interfaces;

import java.util.Set;

public interface IBelongUser {
	Set<Long> initBelongUsers();	
	String initBelongText();
	
}
