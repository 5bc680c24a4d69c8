/*
 * Exposes and replaces the single index letter that a type is sorted and grouped by.
 */
package com.zentevio.mobile.library.component.alphalist;

public interface AlphaAble<T> {
	public String alpha();
	public void setAlpha(String alpha);
}
