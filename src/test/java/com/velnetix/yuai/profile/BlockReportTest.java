package com.velnetix.yuai.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velnetix.yuai.DeviceImages;
import com.velnetix.yuai.R;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.album.zoom.AlbumTouchZoomActivity;
import com.velnetix.yuai.ui.activity.chat.ChattingActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.friend.details.ReportUserActivity;
import com.velnetix.yuai.ui.activity.setting.BlackListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Blocking, unblocking and the blacklist; reporting a user and a photo. */
public class BlockReportTest extends ProfileTestBase {

	@Test
	public void blockFromTheProfileShowsInTheBlacklistAndUnblockingRemovesHer() {
		Store.User me = loggedIn("Ming", 0);
		Store.User her = user("Hua", 1);
		LookPersonalHomePageActivity page = profile(her.id);
		menu(page, R.id.custom_titlebar_right_image, "拉黑");
		confirm();
		waitForToast("拉黑成功");
		assertTrue(store().blocked(me.id, her.id));
		assertTrue(shown(page, R.id.bottom_remove_block_layout));
		assertFalse(shown(page, R.id.bottom_tab_layout));

		BlackListActivity blacklist = open(BlackListActivity.class);
		ListView list = blacklist.findViewById(R.id.show_black_list);
		waitFor("her row", () -> rows(list).equals(List.of(her.nickname)));
		list.performItemClick(null, 1, 0);
		LookPersonalHomePageActivity again = open(LookPersonalHomePageActivity.class, nextScreen(LookPersonalHomePageActivity.class));
		waitFor("the profile", () -> shown(again, R.id.bottom_remove_block_layout));

		click(again, R.id.bottom_remove_block_layout);
		waitForToast("移除黑名单成功");
		assertFalse(store().blocked(me.id, her.id));
		assertTrue(shown(again, R.id.bottom_tab_layout));
		assertFalse("the open blacklist drops her", list.isShown());
	}

	@Test
	public void blockFromTheChatMenu() {
		Store.User me = loggedIn("Ming", 0);
		Store.User her = user("Hua", 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class).putExtra("user_id", her.id);
		ChattingActivity chat = open(ChattingActivity.class, intent);
		menu(chat, R.id.title_more_image, "拉黑");
		confirm();
		waitForToast("拉黑成功");
		assertTrue(store().blocked(me.id, her.id));
	}

	@Test
	public void reportHerWithAReasonTextAndAPictureFromTheDevice() throws Exception {
		Store.User me = loggedIn("Ming", 0);
		Store.User her = user("Hua", 1);
		LookPersonalHomePageActivity page = profile(her.id);
		menu(page, R.id.custom_titlebar_right_image, "举报");
		pick("恶意骚扰");
		ReportUserActivity report = open(ReportUserActivity.class, nextScreen(ReportUserActivity.class));

		click(report, R.id.custom_titlebar_right_text);
		assertEquals("请填写举报理由", toast());
		type(report, R.id.input_report_content, "半夜打电话");
		click(report, R.id.report_image_add);
		Intent pickIntent = nextStarted();
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		shadowOf(report).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(DeviceImages.add("DCIM")));
		assertTrue(shown(report, R.id.report_image_delete));

		click(report, R.id.custom_titlebar_right_text);
		waitForToast("举报成功");
		Map<String, Object> sent = lastReport();
		assertEquals(me.id, sent.get("ownerid"));
		assertEquals(her.id, sent.get("userid"));
		assertEquals("1", sent.get("type"));
		assertEquals("恶意骚扰|半夜打电话", sent.get("reason"));
		assertFalse(((String) sent.get("file")).isEmpty());
	}

	@Test
	public void reportAPhotoOfHerAlbum() throws Exception {
		loggedIn("Ming", 0);
		Store.User her = user("Hua", 1);
		Store.Photo photo = store().addPhoto(her, store().saveFile(new byte[] {1}, "jpg"), 0);
		LookPersonalHomePageActivity page = profile(her.id);
		((android.widget.GridView) page.findViewById(R.id.grid)).performItemClick(null, 0, 0);
		AlbumTouchZoomActivity zoom = open(AlbumTouchZoomActivity.class, nextScreen(AlbumTouchZoomActivity.class));

		click(zoom, R.id.report_layout);
		pick("盗用他人照片");
		waitForToast("举报成功");
		Map<String, Object> sent = lastReport();
		assertEquals("0", sent.get("type"));
		assertEquals(String.valueOf(photo.id), sent.get("imageid"));
		assertEquals("盗用他人照片", sent.get("reason"));
	}

	private static Map<String, Object> lastReport() {
		synchronized (store()) {
			return store().reports.get(store().reports.size() - 1);
		}
	}
}
