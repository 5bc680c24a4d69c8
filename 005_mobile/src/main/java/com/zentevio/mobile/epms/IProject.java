/*
 * Exposes the Project held by the implementing object.
 */
package com.zentevio.mobile.epms;

import com.zentevio.mobile.epms.domain.Project;

public interface IProject
{
	Project getProject();
}
