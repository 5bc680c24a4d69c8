/* Stand-in for the apkplug plug-in framework (OSGi variant it carried), which no registry serves: plug-ins run in the host process. */
package org.apkplug.Bundle;

import org.osgi.framework.BundleContext;

public interface BundleControl {
	void install(BundleContext context, String path, installCallback callback) throws Exception;
}
