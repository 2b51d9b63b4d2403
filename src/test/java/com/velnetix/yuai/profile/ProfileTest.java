package com.velnetix.yuai.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A profile, following and unfollowing, liking a voice signature. */
public class ProfileTest extends ProfileTestBase {

	@Test
	public void anotherUsersProfileShowsHerDetailsAndTheServerRecordsTheVisit() throws Exception {
		Store.User me = loggedIn("Ming", 0);
		Store.User her = user("Hua", 1);
		synchronized (store()) {
			her.hometown = "杭州";
			her.job = "教师";
			her.signtext = "你好";
			her.auth = 1;
			her.giftsReceived.put(1, 2);
			her.giftValue = 100; // lights her first medal
			store().addPhoto(her, store().saveFile(new byte[] {1}, "jpg"), 0);
			store().addIntimacy(me.id, her.id, 30);
		}
		startTheServiceAsTheAppStartBeganIt(); // it fetches the gift and medal catalogue
		waitFor("the catalogue", () -> AppSharedData.getInitializeMedalList() != null);
		LookPersonalHomePageActivity page = profile(her.id);
		assertEquals(her.nickname, title(page));
		assertEquals(String.valueOf(her.id), text(page, R.id.user_id));
		assertEquals("杭州", text(page, R.id.hometown));
		assertEquals("教师", text(page, R.id.job));
		assertEquals("你好", text(page, R.id.my_sign_text));
		assertEquals("已认证", text(page, R.id.certification_text));
		assertEquals("相册(1)", text(page, R.id.gallery_title));
		assertEquals("收到的礼物(2)", text(page, R.id.gift_title_text));
		assertEquals(1, ((GridView) page.findViewById(R.id.gift_show_grid)).getAdapter().getCount());
		assertEquals("勋章(1/4)", text(page, R.id.medal_title));
		assertTrue(shown(page, R.id.bottom_tab_layout));
		assertFalse(shown(page, R.id.bottom_remove_block_layout));
		assertTrue(store().visits.stream().anyMatch(v -> v.owner == me.id && v.other == her.id));

		click(page, R.id.shouhua_layout); // her guardian is me
		assertEquals(her.nickname, dialogMessage());
		assertTrue(text(page, R.id.shouhu_tips).length() > 0);
	}

	@Test
	public void aProfileThatFailsToLoadSaysWhy() {
		loggedIn("Ming", 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookPersonalHomePageActivity.class)
				.putExtra(LookPersonalHomePageActivity.PERSONAL_USER_ID_KEY, 987654321L);
		open(LookPersonalHomePageActivity.class, intent);
		waitForToast("用户不存在");
	}

	@Test
	public void myOwnProfileOffersEditingInsteadOfTheBottomBar() {
		Store.User me = loggedIn("Ming", 0);
		LookPersonalHomePageActivity page = profile(me.id);
		assertEquals("编辑", text(page, R.id.custom_titlebar_right_text));
		assertFalse(shown(page, R.id.include_bottom_layout));
		assertEquals("相册(0)", text(page, R.id.gallery_title)); // the "add" item only
	}

	@Test
	public void followFromTheBottomBarAndUnfollowFromTheMenu() {
		Store.User me = loggedIn("Ming", 0);
		Store.User her = user("Hua", 1);
		LookPersonalHomePageActivity page = profile(her.id);

		click(page, R.id.bottom_guanzhu_layout);
		waitForToast("关注成功");
		assertTrue(store().following(me.id, her.id));
		assertFalse(shown(page, R.id.bottom_guanzhu_layout));

		menu(page, R.id.custom_titlebar_right_image, "取消关注");
		waitForToast("取消关注成功");
		assertFalse(store().following(me.id, her.id));
		assertTrue(shown(page, R.id.bottom_guanzhu_layout));
	}

	@Test
	public void herVoiceSignatureTakesOneLikeFromEachUser() {
		Store.User me = loggedIn("Ming", 0);
		Store.User her = user("Hua", 1);
		synchronized (store()) {
			her.signvoice = store().fileUrl("sign.g729");
			her.signvoicelength = 3;
		}
		LookPersonalHomePageActivity page = profile(her.id);
		assertEquals("(0)", text(page, R.id.like_count));

		click(page, R.id.click_like_layout);
		waitForToast("点赞成功");
		assertEquals("(1)", text(page, R.id.like_count));
		assertTrue(store().user(her.id).voiceLikers.contains(me.id));

		click(page, R.id.click_like_layout);
		waitForToast("已经赞过了");
		assertEquals("(1)", text(page, R.id.like_count));
		assertEquals(1, store().user(her.id).voiceLikers.size());
	}
}
