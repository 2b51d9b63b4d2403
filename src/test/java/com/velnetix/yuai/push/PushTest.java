package com.velnetix.yuai.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.activity.chat.ChattingActivity;
import com.velnetix.yuai.ui.activity.setting.PublicWebModuleActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/** Push registration at login (on the push service the app starts), what a tapped push opens. */
public class PushTest extends UserTestBase {

	@After
	public void logOut() {
		AppContext.getInstance().exitApp();
	}

	@Test
	public void loginRegistersTheUserIdAndVersionAndAMissedCallPushOpensThatChat() {
		Store.User me = user("Me", 1);
		Store.User caller = user("Caller", 0);
		login(me.mobile, PASSWORD);
		waitFor("the push alias", () -> String.valueOf(me.id).equals(JPushInterface.getAlias()));
		assertEquals(Collections.singleton("1_0"), JPushInterface.getTags());

		notifications().notify((int) caller.id, new Notification());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"mode\":0,\"content\":\"" + caller.id + "\"}");

		assertNull(shadowOf(notifications()).getNotification((int) caller.id));
		Intent chatIntent = nextScreen(ChattingActivity.class);
		assertEquals(caller.id, chatIntent.getLongExtra("user_id", 0));
		ChattingActivity chat = open(ChattingActivity.class, chatIntent);
		waitFor("the caller's chat", () -> caller.nickname.equals(text(chat, R.id.title_text)));
	}

	/** A web push opens its page, any other or an unreadable push the main screen; a missed call arriving marks the messages. */
	@Test
	public void otherPushesOpenTheirPageOrTheMainScreen() {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"mode\":3,\"content\":\"http://www.event.example/a.html\",\"title\":\"活动\"}");
		Intent web = nextScreen(PublicWebModuleActivity.class);
		assertEquals("http://www.event.example/a.html", web.getStringExtra("url_path"));
		assertEquals("活动", web.getStringExtra("title_name"));

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"mode\":2}");
		nextScreen(MainActivity.class);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "not json");
		nextScreen(MainActivity.class);

		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"mode\":0,\"content\":\"10001\"}");
		assertEquals(1, broadcasts().stream()
				.filter(i -> "com.velnetix.yuai.message_state_update_action".equals(i.getAction())).count());
	}

	/** A push as the push service hands it to the app's receiver. */
	private static void push(String action, String extra) {
		Intent intent = new Intent(action).addCategory(RuntimeEnvironment.getApplication().getPackageName())
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		waitFor("the push handled", () -> true);
	}
}
