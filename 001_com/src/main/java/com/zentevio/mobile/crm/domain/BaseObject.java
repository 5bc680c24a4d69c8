package com.zentevio.mobile.crm.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;

/**
 * Common parent for the CRM domain models here; every subclass is Serializable through it.
 */
public abstract class  BaseObject  extends JSONObjectAble implements Serializable {

}
