/*
 * A serializable folder or tag entry holding its id, name, record count and display position.
 */
package com.zentevio.mobile.wb2.domain;

import java.io.Serializable;

/**
 * A workbench folder or user tag with its record count.
 */
public class WbTag implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * The primitive count and position are 0 when never set; count is a long.
	 */
	private long count;
	private int showOrder;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}
}
