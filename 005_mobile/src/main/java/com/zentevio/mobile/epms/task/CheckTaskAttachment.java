/*
 * Plain holder pairing a Long-to-Boolean map with a UUID string.
 */
package com.zentevio.mobile.epms.task;

import java.util.HashMap;

public class CheckTaskAttachment {

	public HashMap<Long, Boolean> root;
	
	public String UUID;

}
