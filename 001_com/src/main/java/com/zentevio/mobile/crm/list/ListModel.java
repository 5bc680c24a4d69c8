/*
 * Lazy singleton: the synchronized getInstance creates the instance on first use, and destroyModel
 * clears it so the next getInstance call creates a new one.
 */
package com.zentevio.mobile.crm.list;

import com.zentevio.mobile.util.BaseModel;

public class ListModel extends BaseModel {
    private static ListModel instance = null;

    @Override
    public void destroyModel() {
        instance = null;
    }

    public synchronized static ListModel getInstance() {
        if (instance == null) {
            instance = new ListModel();
        }
        return instance;
    }
}
