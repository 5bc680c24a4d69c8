/*
 * Runs the subclass's run() through execute(), swallowing any Exception it throws.
 */
package com.zentevio.util;

public abstract class ExitHandler {

	public void execute() {
		try {
			this.run();
		}
		catch (Exception e) {
		}
	}

	public abstract void run();
}
