/* Stand-in for the apkplug plug-in framework (OSGi variant it carried), which no registry serves: plug-ins run in the host process. */
package org.apkplug.app;

public interface PropertyInstance {
	boolean Debug();

	String getProperty(String key);

	void setProperty(String name, String value);

	String[] AutoStart();

	String[] AutoInstall();
}
