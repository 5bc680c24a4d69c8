package com.zentevio.util;

/**
 * Runs the registered ExitHandlers when the JVM/process shuts down.
 */
public class SystemExitListener {

	public static void addTerminateListener(final ExitHandler handler) {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				handler.execute();
			}
		});
	}
}
