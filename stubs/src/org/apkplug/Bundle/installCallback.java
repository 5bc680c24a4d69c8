/* Stand-in for the apkplug plug-in framework (OSGi variant it carried), which no registry serves: plug-ins run in the host process. */
package org.apkplug.Bundle;

import org.osgi.framework.Bundle;

/** Install result codes: 0 no symbolic name, 1 already newest, 2 bad version, 3 same version, 5 updated, 7 installed. */
public interface installCallback {
	void callback(int status, Bundle bundle);
}
