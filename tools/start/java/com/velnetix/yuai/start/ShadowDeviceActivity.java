package com.velnetix.yuai.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

/**
 * Host glue for Robolectric: an embedded activity (MainActivity's tabs, through LocalActivityManager)
 * reports the activity that embeds it as its parent, as on a device; Robolectric answers only what a
 * test set with setParent.
 */
@Implements(Activity.class)
public class ShadowDeviceActivity extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : reflector(ActivityReflector.class, activity).getParent();
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Accessor("mParent")
		Activity getParent();
	}
}
