/*
 * Pairs two lists of comparable elements, held by reference and read or replaced through getters
 * and setters.
 */
package com.zentevio.util.hpc;

import java.util.List;

public class Entry<T extends Comparable<T>> {

	private List<T> source1, source2;
	
	public Entry(List<T> s1, List<T> s2) {
		this.source1 = s1;
		this.source2 = s2;
	}

	public List<T> getSource1() {
		return source1;
	}

	public void setSource1(List<T> source1) {
		this.source1 = source1;
	}

	public List<T> getSource2() {
		return source2;
	}

	public void setSource2(List<T> source2) {
		this.source2 = source2;
	}

}
