package com.velnetix.yuai.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.dialog.CustomizeListDialogs;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Two users on the replacement server; I am logged in and open screens as the app does. */
public abstract class ProfileTestBase extends UserTestBase {

	protected static final String PASSWORD = "secret1";
	private static final AtomicInteger users = new AtomicInteger();

	protected static Store.User user(String nick, int sex) {
		int n = users.incrementAndGet();
		return store().addUser(String.format("1370000%04d", n), PASSWORD, nick + n, sex);
	}

	protected static Store.User loggedIn(String nick, int sex) {
		Store.User me = user(nick, sex);
		login(me.mobile, PASSWORD);
		return me;
	}

	/** A profile as every list opens it, once the server's answer is shown. */
	protected static LookPersonalHomePageActivity profile(long userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookPersonalHomePageActivity.class)
				.putExtra(LookPersonalHomePageActivity.PERSONAL_USER_ID_KEY, userId);
		LookPersonalHomePageActivity page = open(LookPersonalHomePageActivity.class, intent);
		waitFor("the profile", () -> !text(page, R.id.user_id).isEmpty());
		return page;
	}

	/** Opens the drop-down menu of the given button and picks the item with the given text. */
	protected static void menu(Activity a, int button, String item) {
		a.findViewById(button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.city_manager_pupupwindow);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object info = list.getAdapter().getItem(i);
			if (item.equals(((com.velnetix.yuai.ui.utils.PopupWindowAdapter.PopupItemInfo) info).itemContent)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** The nicknames a user list shows, top to bottom (its pull header and load-more footer hold none). */
	protected static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView name = adapter.getView(i, null, list).findViewById(R.id.tv_community_user_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the list's "load more" footer and waits for the next page. */
	protected static void loadMore(ListView list, int expectedRows) {
		ListAdapter adapter = list.getAdapter();
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		idleFor(Duration.ofSeconds(1));
		waitFor("the next page", () -> rows(list).size() == expectedRows);
	}

	/** Presses the right ("confirm") button of the dialog shown last. */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_layout).performClick();
		waitFor("the dialog's action", () -> true);
	}

	/** The items of the list dialog shown last. */
	protected static List<String> dialogItems() {
		ListAdapter adapter = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_list)).getAdapter();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(((CustomizeListDialogs.DialogMenuItem) adapter.getItem(i)).menuText);
		}
		return items;
	}

	/** Picks the item with the given text in the list dialog shown last. */
	protected static void pick(String item) {
		int i = dialogItems().indexOf(item);
		if (i < 0) {
			throw new AssertionError("no item " + item);
		}
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_list)).performItemClick(null, i, i);
		waitFor("the item's action", () -> true);
	}
}
