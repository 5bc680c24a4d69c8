/*
 * Holds a linked list of Box objects, set and read through plain accessors with no other logic.
 */
package com.zentevio.mobile.contact.domain.gson;

import com.zentevio.mobile.contact.domain.Box;

import java.util.LinkedList;
import java.util.List;

public class Boxes {

	LinkedList<Box> boxes;

	public List<Box> getBoxes() {
		return boxes;
	}

	public void setBoxes(LinkedList<Box> boxes) {
		this.boxes = boxes;
	}
}
