/* Stand-in for the apkplug plug-in framework (OSGi variant it carried), which no registry serves: plug-ins run in the host process. */
package org.apkplug.Bundle;

import android.content.Intent;

import org.osgi.framework.BundleContext;

public interface StartActivity {
	void StartActivity(BundleContext context, Intent intent);
}
