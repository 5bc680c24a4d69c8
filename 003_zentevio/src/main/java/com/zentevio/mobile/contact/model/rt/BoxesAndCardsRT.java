/*
 * Holds one list of BoxAndCards entries with a plain getter and setter, on top of whatever
 * JSONObjectAble supplies.
 */
package com.zentevio.mobile.contact.model.rt;

import com.zentevio.mobile.contact.domain.BoxAndCards;
import com.zentevio.mobile.util.JSONObjectAble;

import java.util.List;

public class BoxesAndCardsRT extends JSONObjectAble {
    private List<BoxAndCards> boxes;

    public List<BoxAndCards> getBoxes() {
        return boxes;
    }

    public void setBoxes(List<BoxAndCards> boxes) {
        this.boxes = boxes;
    }
}
