/*
 * Exposes a Milestone and whether it has been modified.
 */
package com.zentevio.mobile.epms;

import com.zentevio.mobile.epms.domain.Milestone;

public interface IMilestone
{
	Milestone getMilestone();
	boolean isModify();

}
