package com.velnetix.yuai.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.album.AlbumDragActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Users on the replacement server; I am logged in and open profiles and user lists as the app does. */
public abstract class ProfileTestBase extends UserTestBase {

	/** My own album, as my profile's "add" item opens it. */
	protected static AlbumDragActivity myAlbum(Store.User me) {
		LookPersonalHomePageActivity page = profile(me.id);
		((GridView) page.findViewById(R.id.grid)).performItemClick(null, 0, 0);
		return open(AlbumDragActivity.class, nextScreen(AlbumDragActivity.class));
	}

	/** A picture in the user's album, already on the server. */
	protected static Store.Photo albumPhoto(Store.User owner, int lock) throws IOException {
		return store().addPhoto(owner, store().saveFile(jpeg(), "jpg"), lock);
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
}
