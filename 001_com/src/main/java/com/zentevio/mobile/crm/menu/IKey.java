/*
 * Contract for a Serializable object that exposes one string key.
 */
package com.zentevio.mobile.crm.menu;

import java.io.Serializable;

public interface IKey extends Serializable {
	String getKey();
}
