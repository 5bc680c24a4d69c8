/*
 * Keeps one lazily created singleton, and destroyModel clears it so the next getInstance call
 * builds a new instance.
 */
package com.zentevio.mobile.epms.running;

import com.zentevio.mobile.util.BaseModel;

public class RunningTaskModel extends BaseModel {

	private static RunningTaskModel instance = null;

	@Override
	public void destroyModel() {
		instance = null;

	}

	public synchronized static RunningTaskModel getInstance() {
		if (instance == null) {
			instance = new RunningTaskModel();
		}

		return instance;
	}

	
}
