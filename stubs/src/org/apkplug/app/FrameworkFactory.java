/* Stand-in for the apkplug plug-in framework (OSGi variant it carried), which no registry serves: plug-ins run in the host process. */
package org.apkplug.app;

import android.content.Context;

import java.util.List;

import org.osgi.framework.BundleActivator;

public class FrameworkFactory {
	private static final FrameworkFactory INSTANCE = new FrameworkFactory();

	public static FrameworkFactory getInstance() {
		return INSTANCE;
	}

	public FrameworkInstance start(List<BundleActivator> activators, Context context, PropertyInstance property)
			throws Exception {
		FrameworkInstance frame = new FrameworkInstance(context, property);
		for (BundleActivator activator : activators) {
			activator.start(frame.getSystemBundleContext());
		}
		return frame;
	}
}
