/* Stand-in for the apkplug plug-in framework (OSGi variant it carried), which no registry serves: plug-ins run in the host process. */
package org.osgi.framework;

public interface BundleActivator {
	void start(BundleContext context) throws Exception;

	void stop(BundleContext context) throws Exception;
}
