/* Stand-in for the apkplug plug-in framework (OSGi variant it carried), which no registry serves: plug-ins run in the host process. */
package org.apkplug.app;

import android.content.Context;
import android.content.Intent;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apkplug.Bundle.BundleControl;
import org.apkplug.Bundle.StartActivity;
import org.apkplug.Bundle.installCallback;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

/**
 * The running frame. A plug-in file is a properties file: Bundle-SymbolicName, Bundle-Name, Bundle-Version,
 * Bundle-Activity (its entry screen) and Start-Up (comma-separated static methods, Class.method, taking no
 * argument or the host's Context, that make up the plug-in's own start-up; they run once in the host process
 * when the bundle starts).
 */
public class FrameworkInstance {
	private final Context context;
	private final List<PlugBundle> bundles = new ArrayList<PlugBundle>();
	private final Map<String, Object> services = new LinkedHashMap<String, Object>();
	private final PlugBundle system;
	private final BundleContext systemContext;
	private long nextId = 1;

	FrameworkInstance(Context context, PropertyInstance property) {
		this.context = context;
		Properties p = new Properties();
		p.setProperty("Bundle-SymbolicName", "system.bundle");
		p.setProperty("Bundle-Name", "system");
		p.setProperty("Bundle-Version", "1.0.0");
		system = new PlugBundle(0, p);
		system.state = Bundle.ACTIVE;
		systemContext = new FrameContext(system);
		services.put(BundleControl.class.getName(), new BundleControl() {
			@Override
			public void install(BundleContext ctx, String path, installCallback callback) throws Exception {
				callback.callback(installFile(path.startsWith("file:") ? path.substring(5) : path), last);
			}
		});
		services.put(StartActivity.class.getName(), new StartActivity() {
			@Override
			public void StartActivity(BundleContext ctx, Intent intent) {
				FrameworkInstance.this.context.startActivity(intent);
			}
		});
	}

	private PlugBundle last;

	public BundleContext getSystemBundleContext() {
		return systemContext;
	}

	synchronized int installFile(String path) throws Exception {
		Properties p = new Properties();
		InputStream in = new FileInputStream(path);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		String name = p.getProperty("Bundle-SymbolicName");
		last = null;
		if (name == null || name.trim().length() == 0) {
			return 0;
		}
		String version = p.getProperty("Bundle-Version", "");
		if (!version.matches("\\d+(\\.\\d+)*")) {
			return 2;
		}
		for (PlugBundle b : bundles) {
			if (b.getSymbolicName().equals(name)) {
				int cmp = compare(version, b.getVersion());
				if (cmp < 0) {
					last = b;
					return 1;
				}
				if (cmp == 0) {
					last = b;
					return 3;
				}
				b.props = p;
				b.state = Bundle.INSTALLED;
				last = b;
				return 5;
			}
		}
		last = new PlugBundle(nextId++, p);
		bundles.add(last);
		return 7;
	}

	private static int compare(String v1, String v2) {
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	class PlugBundle implements Bundle {
		final long id;
		Properties props;
		int state = INSTALLED;
		boolean startedOnce;

		PlugBundle(long id, Properties props) {
			this.id = id;
			this.props = props;
		}

		public long getBundleId() {
			return id;
		}

		public String getName() {
			return props.getProperty("Bundle-Name");
		}

		public String getSymbolicName() {
			return props.getProperty("Bundle-SymbolicName");
		}

		public String getVersion() {
			return props.getProperty("Bundle-Version");
		}

		public String getBundleActivity() {
			return props.getProperty("Bundle-Activity", "");
		}

		public int getState() {
			return state;
		}

		public void start() throws BundleException {
			if (!startedOnce) {
				for (String call : props.getProperty("Start-Up", "").split(",")) {
					call = call.trim();
					if (call.length() == 0) {
						continue;
					}
					int dot = call.lastIndexOf('.');
					try {
						Class<?> cls = Class.forName(call.substring(0, dot));
						try {
							cls.getMethod(call.substring(dot + 1)).invoke(null);
						} catch (NoSuchMethodException e) {
							Method m = cls.getMethod(call.substring(dot + 1), Context.class);
							m.invoke(null, context);
						}
					} catch (Exception e) {
						throw new BundleException("start-up failed: " + call, e);
					}
				}
				startedOnce = true;
			}
			state = ACTIVE;
		}

		/**
		 * This stub only drops the bundle from the installed list and leaves its state unchanged,
		 * unlike OSGi, where an uninstalled bundle reports the UNINSTALLED state afterwards.
		 */
		public void uninstall() throws BundleException {
			synchronized (FrameworkInstance.this) {
				bundles.remove(this);
			}
		}

		@Override
		public String toString() {
			return getSymbolicName() + "[" + getVersion() + "]";
		}
	}

	class FrameContext implements BundleContext {
		private final Bundle bundle;

		FrameContext(Bundle bundle) {
			this.bundle = bundle;
		}

		public Bundle getBundle() {
			return bundle;
		}

		public Bundle[] getBundles() {
			synchronized (FrameworkInstance.this) {
				return bundles.toArray(new Bundle[bundles.size()]);
			}
		}

		public void registerService(String clazz, Object service) {
			services.put(clazz, service);
		}

		public ServiceReference getServiceReference(String clazz) {
			return services.containsKey(clazz) ? new ServiceReference(clazz) : null;
		}

		public Object getService(ServiceReference reference) {
			return services.get(reference.getClazz());
		}

		/**
		 * This stub keeps no use counts and always returns true, unlike OSGi, which returns false
		 * when the context's bundle was not using the service.
		 */
		public boolean ungetService(ServiceReference reference) {
			return true;
		}
	}
}
