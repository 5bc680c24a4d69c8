/*
 * The seven modes that IModeType.getModeType can report for a position.
 */
package com.zentevio.mobile.crm;

import java.io.Serializable;

public enum ModeType implements Serializable{
	NORMAL, SELECT, RADIO, MODITY, CREATE, READONLY, SEARCH;
}
