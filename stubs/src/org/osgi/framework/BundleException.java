/* Stand-in for the apkplug plug-in framework (OSGi variant it carried), which no registry serves: plug-ins run in the host process. */
package org.osgi.framework;

public class BundleException extends Exception {
	private static final long serialVersionUID = 1L;

	public BundleException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
