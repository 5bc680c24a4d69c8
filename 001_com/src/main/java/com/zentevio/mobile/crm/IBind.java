/*
 * Contract that tells whether a domain id is bound under a menu type.
 */
package com.zentevio.mobile.crm;

import com.zentevio.mobile.crm.menu.MenuType;

public interface IBind {
	
	public boolean isBind(MenuType menuType, Long menuDomianId);
	
}
