/*
 * Lets an implementer report the ModeType that applies at a position.
 */
package com.zentevio.mobile.crm;

public interface IModeType {
	public ModeType getModeType(int pos);
}
