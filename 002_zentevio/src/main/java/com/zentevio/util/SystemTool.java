/*
 * Finds the machine's MAC address by running the platform's network command and reading its text
 * output. main picks the method from the lowercased os.name: names starting with windows run
 * ipconfig /all, anything else runs ifconfig eth0. Each lookup reads standard output line by line
 * and stops at the first matching line. It then closes the reader and passes the process to
 * release in a finally block, returning null when nothing matches or reading fails.
 */
package com.zentevio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Get MAC address. (windows,linux,unix)
 * 
 */
public class SystemTool {

	/**
	 * Get the name of operation system.
	 * 
	 * @return name
	 */
	public static String getOSName() {
		return System.getProperty("os.name").toLowerCase();
	}

	/**
	 * Get MAC address(UNIX(Linux))
	 * 
	 * @return String
	 */
	public static String getUnixMACAddress() {

		// linux , unix
		// hwaddr

		String mac = null;
		BufferedReader bufferedReader = null;
		Process process = null;

		try {
			// Only the interface eth0 is queried, and the first line containing hwaddr in any
			// letter case wins.
			process = Runtime.getRuntime().exec("ifconfig eth0");

			bufferedReader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			while (true) {
				String line = bufferedReader.readLine();

				if (line == null)
					break;

				int index = line.toLowerCase().indexOf("hwaddr");

				if (index >= 0) {
					// Skips hwaddr and the one character after it, then trims, so a line ending in
					// HWaddr X yields X.
					mac = line.substring(index + "hwaddr".length() + 1).trim();

					break;
				}
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException ex) {

					ex.printStackTrace();
				}
			}
			release(process);
		}

		return mac;
	}

	/**
	 * Get MAC address(Windows)
	 * 
	 * @return String
	 */
	public static String getWindowsMACAddress() {

		// windows

		String mac = null;
		BufferedReader bufferedReader = null;
		Process process = null;

		try {
			process = Runtime.getRuntime().exec("ipconfig /all");

			bufferedReader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			while (true) {

				String line = bufferedReader.readLine();

				if (line == null)
					break;

				if (line.toLowerCase().indexOf("physical address") >= 0) {
					// The value is whatever follows the first colon on the first physical address
					// line; if that line has no colon, the loop still stops and null is returned.
					int index = line.indexOf(":");

					if (index >= 0) {
						mac = line.substring(index + 1).trim();
					}

					break;
				}
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException ex) {

					ex.printStackTrace();
				}
			}
			release(process);
		}

		return mac;
	}

	/** Closes the lookup process's error stream and ends the process. */
	private static void release(Process process) {
		// process stays null when exec throws, and this check lets the finally blocks call release
		// anyway.
		if (process != null) {
			try {
				process.getErrorStream().close();
			} catch (IOException ex) {

				ex.printStackTrace();
			}
			process.destroy();
		}
	}

	public static void main(String[] args) {
		String macAddress = null;
		String osName = getOSName();
		System.out.println(osName);
		if (osName.startsWith("windows")) {
			macAddress = getWindowsMACAddress();
			System.out.println(macAddress);
		} else {
			macAddress = getUnixMACAddress();
			System.out.println(macAddress);
		}
	}

}
