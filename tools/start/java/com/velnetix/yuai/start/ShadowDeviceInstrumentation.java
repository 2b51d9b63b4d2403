package com.velnetix.yuai.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * Host glue for Robolectric: what a device's system does for the app, which Robolectric only records.
 * The network state is broadcast (sticky) before the app starts, so the app's receiver gets it as it
 * registers; a started service is created and started on the main thread from the app's own intent,
 * and a later start of a running service reaches that one.
 */
@Implements(Instrumentation.class)
public class ShadowDeviceInstrumentation extends ShadowInstrumentation {

	private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	private int startId = 0;

	/** The running service of this class as the system started it, or null. */
	public static <T extends Service> T runningService(Class<T> cls) {
		ShadowDeviceInstrumentation system = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		ServiceController<? extends Service> service = system.running.get(cls.getName());
		return service == null ? null : cls.cast(service.get());
	}

	@Implementation
	protected void callApplicationOnCreate(Application application) {
		// the connectivity service's broadcast; the app's receiver reads the state from ConnectivityManager
		application.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		reflector(InstrumentationReflector.class, realObject).callApplicationOnCreate(application);
	}

	@Override
	protected ComponentName startService(Intent intent) {
		ComponentName name = super.startService(intent);
		Intent started = new Intent(intent);
		new Handler(Looper.getMainLooper()).post(() -> {
			ServiceController<? extends Service> service = running.get(name.getClassName());
			if (service == null) {
				Class<? extends Service> cls;
				try {
					cls = Class.forName(name.getClassName()).asSubclass(Service.class);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				service = Robolectric.buildService(cls, started).create();
				running.put(name.getClassName(), service);
				System.out.println("service started: " + cls.getSimpleName());
			}
			service.withIntent(started).startCommand(0, ++startId);
		});
		return name;
	}

	@ForType(Instrumentation.class)
	interface InstrumentationReflector {
		@Direct
		void callApplicationOnCreate(Application application);
	}
}
