/* Stand-in for the apkplug plug-in framework (OSGi variant it carried), which no registry serves: plug-ins run in the host process. */
package org.osgi.framework;

public final class ServiceReference {
	final String clazz;

	public ServiceReference(String clazz) {
		this.clazz = clazz;
	}

	public String getClazz() {
		return clazz;
	}
}
