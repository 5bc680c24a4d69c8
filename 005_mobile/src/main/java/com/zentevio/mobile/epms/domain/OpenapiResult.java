/*
 * Holds a status, a description and an untyped list, all package-private.
 */
package com.zentevio.mobile.epms.domain;

import java.util.List;

public class OpenapiResult {
	Integer status;
	String description;
	List data;
}
