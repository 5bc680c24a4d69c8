/* Stand-in for the apkplug plug-in framework (OSGi variant it carried), which no registry serves: plug-ins run in the host process. */
package org.osgi.framework;

public interface BundleContext {
	Bundle getBundle();

	Bundle[] getBundles();

	void registerService(String clazz, Object service);

	ServiceReference getServiceReference(String clazz);

	Object getService(ServiceReference reference);

	boolean ungetService(ServiceReference reference);
}
