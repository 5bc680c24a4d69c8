/*
 * Text item source: an item count, a string per index and a maximum length.
 */
package com.zentevio.mobile.library.base.widget.wheel;

public interface WheelAdapter {

	public int getItemsCount();
	
	public String getItem(int index);
	
	public int getMaximumLength();
}
