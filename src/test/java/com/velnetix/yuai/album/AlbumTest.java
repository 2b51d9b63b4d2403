package com.velnetix.yuai.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.profile.ProfileTestBase;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.album.AlbumActivity;
import com.velnetix.yuai.ui.activity.album.AlbumDragActivity;
import com.velnetix.yuai.ui.activity.album.zoom.AlbumTouchZoomActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;
import com.velnetix.yuai.ui.view.photoview.MyViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Viewing an album full-screen, unlocking a private photo, managing my album. */
public class AlbumTest extends ProfileTestBase {

	@Test
	public void herAlbumOpensFullScreenPageByPageAndAPhotoTakesMyLike() throws IOException {
		Store.User me = loggedIn("Ming", 0);
		Store.User her = user("Hua", 1);
		Store.Photo second = albumPhoto(her, 0);
		albumPhoto(her, 0); // the newer first
		AlbumTouchZoomActivity zoom = zoom(profile(her.id), 1);
		assertEquals("2/2", title(zoom));

		click(zoom, R.id.dianzan_layout);
		waitForToast("点赞成功");
		assertEquals("点赞(1)", text(zoom, R.id.dianzan_text));
		assertTrue(second.likers.contains(me.id));

		((MyViewPager) zoom.findViewById(R.id.my_pager)).setCurrentItem(0);
		assertEquals("1/2", title(zoom));
		assertEquals("点赞(0)", text(zoom, R.id.dianzan_text));

		click(zoom, R.id.custom_titlebar_right_image);
		AlbumActivity album = open(AlbumActivity.class, nextScreen(AlbumActivity.class));
		assertEquals(2, ((GridView) album.findViewById(R.id.ggv)).getAdapter().getCount());
	}

	@Test
	public void aPrivatePhotoIsRefusedWithoutCoinsAndUnlocksOnceTheBalanceIsSet() throws IOException {
		Store.User me = loggedIn("Ming", 0);
		Store.User her = user("Hua", 1);
		Store.Photo locked = albumPhoto(her, 1);
		AlbumTouchZoomActivity zoom = zoom(profile(her.id), 0);
		assertTrue(shown(zoom, R.id.lock_layout));

		click(zoom, R.id.unlock_coins);
		waitFor("the top-up offer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.control_customize_dialog_text) != null);
		assertEquals("无法解锁图片,请充值", dialogMessage());
		confirm();
		nextScreen(TopUpCoinsActivity.class);
		assertFalse(locked.unlockers.contains(me.id));
		assertTrue(shown(zoom, R.id.lock_layout));

		store().setCoins(me.id, 25);
		click(zoom, R.id.unlock_coins);
		waitFor("the photo unlocked", () -> !shown(zoom, R.id.lock_layout));
		assertTrue(locked.unlockers.contains(me.id));
		assertEquals(15, store().user(me.id).goldcoin);
		assertEquals(10, store().user(her.id).credit);

		zoom(profile(her.id), 0); // once unlocked, it stays open without paying again
		assertEquals(15, store().user(me.id).goldcoin);
	}

	@Test
	public void iReorderLockDeleteAndSetAPhotoAsMyAvatar() throws IOException {
		Store.User me = loggedIn("Hua", 1);
		Store.Photo c = albumPhoto(me, 0), b = albumPhoto(me, 0), a = albumPhoto(me, 0); // newest first: a, b, c
		AlbumDragActivity album = myAlbum(me);
		GridView grid = album.findViewById(R.id.ggv);

		drag(grid, 0, 2);
		waitFor("the new order on the server", () -> ids(me).equals(List.of(b.id, c.id, a.id)));

		longPress(grid, 0);
		pick("设为私照");
		waitForToast("设置成功");
		assertEquals(1, b.lock);

		longPress(grid, 1);
		pick("删除照片");
		waitFor("the photo gone from the grid", () -> grid.getAdapter().getCount() == 2);
		assertEquals(List.of(b.id, a.id), ids(me));

		grid.performItemClick(null, 1, 1);
		AlbumTouchZoomActivity zoom = open(AlbumTouchZoomActivity.class, nextScreen(AlbumTouchZoomActivity.class));
		click(zoom, R.id.userhead_layout);
		waitForToast("头像更新成功");
		assertEquals(a.image, store().user(me.id).face);
	}

	@Test
	public void onlyAWomanCanMakeAPhotoPrivate() throws IOException {
		Store.User me = loggedIn("Ming", 0);
		albumPhoto(me, 0);
		longPress(myAlbum(me).findViewById(R.id.ggv), 0);
		assertEquals(List.of("查看大图", "删除照片"), dialogItems());
	}

	/** Taps the index-th photo of the profile's gallery. */
	private static AlbumTouchZoomActivity zoom(LookPersonalHomePageActivity page, int index) {
		((GridView) page.findViewById(R.id.grid)).performItemClick(null, index, index);
		return open(AlbumTouchZoomActivity.class, nextScreen(AlbumTouchZoomActivity.class));
	}

	static List<Integer> ids(Store.User u) {
		synchronized (store()) {
			List<Integer> ids = new ArrayList<>();
			u.gallery.forEach(p -> ids.add(p.id));
			return ids;
		}
	}

	/** Presses a cell, holds it a moment and moves it onto another cell. */
	private static void drag(GridView grid, int from, int to) {
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		float x0 = a.getLeft() + a.getWidth() / 2f, y0 = a.getTop() + a.getHeight() / 2f;
		float x1 = b.getLeft() + b.getWidth() / 2f, y1 = b.getTop() + b.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, x1, y1, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private static void longPress(GridView grid, int position) {
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
	}
}
