package com.velnetix.yuai.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velnetix.yuai.R;
import com.velnetix.yuai.db.DB_City;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;
import com.velnetix.yuai.ui.utils.InitializeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Runs the app from its launcher as a person would, and reports each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		for (int step = 0; step < 8 && intent != null; step++) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			System.out.println("screen: " + screen.getClass().getSimpleName());
			intent = null;
			for (int second = 0; second < 10 && intent == null; second++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				intent = shadowOf(app).getNextStartedActivity();
			}
			View enter = screen.findViewById(R.id.enter_button);
			if (intent == null && enter != null) {
				// the guide waits for its "enter" button, as a person would press it
				enter.performClick();
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
		if (screen instanceof AppStartActivity) {
			AppStartActivity start = (AppStartActivity) screen;
			System.out.println("screen reached: AppStartActivity, step " + start.currentStep
					+ (start.currentStep == 1 ? " (login)" : ""));
		} else if (screen != null) {
			System.out.println("screen reached: " + screen.getClass().getSimpleName());
		}
		// the service the app started has synced the gift catalogue, the phone models and the cities
		for (int wait = 0; wait < 100 && (AppSharedData.getInitializeMedalList() == null
				|| AppSharedData.getMobileModelList() == null); wait++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<?> gifts = InitializeUtils.getInstance().getGiftList();
		System.out.println("start-up sync: " + DB_City.GetDBCount() + " cities, " + (gifts == null ? 0 : gifts.size())
				+ " gifts, phone models " + AppSharedData.getMobileModelList());
	}
}
