package com.zentevio.mobile.epms.domain;

import com.zentevio.mobile.util.JSONObjectAble;

/**
 *	用于扩展json效果
 * 
 * 
 */
public abstract class BaseObject extends JSONObjectAble {
	
}
