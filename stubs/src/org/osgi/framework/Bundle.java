/* Stand-in for the apkplug plug-in framework (OSGi variant it carried), which no registry serves: plug-ins run in the host process. */
package org.osgi.framework;

public interface Bundle {
	int INSTALLED = 0x2;
	int RESOLVED = 0x4;
	int ACTIVE = 0x20;

	long getBundleId();

	String getName();

	String getSymbolicName();

	String getVersion();

	String getBundleActivity();

	int getState();

	void start() throws BundleException;

	void uninstall() throws BundleException;
}
