package com.velnetix.yuai.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.friend.details.FollowFansUserListActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.setting.VipMembersActivity;
import com.velnetix.yuai.ui.activity.setting.VisitorsToRecordActivity;

import org.junit.Test;

import java.util.List;

/** My follows and fans, visitor records and their VIP gate. */
public class SocialListsTest extends ProfileTestBase {

	@Test
	public void myFollowsPageByPageAndMyFansOpenTheirProfiles() {
		Store.User fan = user("Fan", 1);
		Store.User me = loggedIn("Ming", 0);
		store().addRel(store().follows, fan.id, me.id);
		for (int i = 0; i < 21; i++) {
			store().addRel(store().follows, me.id, user("F", 1).id);
		}
		LookPersonalHomePageActivity page = profile(me.id);
		assertEquals("21", text(page, R.id.follow_value));
		assertEquals("1", text(page, R.id.fengsi_value));

		click(page, R.id.follow_layout);
		FollowFansUserListActivity follows = open(FollowFansUserListActivity.class, nextScreen(FollowFansUserListActivity.class));
		assertEquals("关注", title(follows));
		ListView list = follows.findViewById(R.id.lv_community_list);
		waitFor("the first page", () -> rows(list).size() == 20);
		tapLoadMore(list);
		waitFor("the next page", () -> rows(list).size() == 21);
		assertEquals(21, rows(list).stream().distinct().count());

		click(page, R.id.fengsi_all_layout);
		FollowFansUserListActivity fans = open(FollowFansUserListActivity.class, nextScreen(FollowFansUserListActivity.class));
		assertEquals("粉丝", title(fans));
		ListView fanList = fans.findViewById(R.id.lv_community_list);
		waitFor("my fan", () -> rows(fanList).equals(List.of(fan.nickname)));
		fanList.performItemClick(null, 1, 0);
		LookPersonalHomePageActivity fanPage = open(LookPersonalHomePageActivity.class, nextScreen(LookPersonalHomePageActivity.class));
		assertEquals("the row's user shows before the server answers", fan.nickname, title(fanPage));
		waitFor("her profile", () -> text(fanPage, R.id.user_id).equals(String.valueOf(fan.id)));
	}

	@Test
	public void aVipSeesWhoViewedHerAndWhomSheViewedFromTheFirstPage() {
		Store.User me = user("Ming", 0);
		synchronized (store()) {
			me.vip = 1;
		}
		Store.User her = loggedIn("Hua", 1);
		profile(me.id); // she looks at me
		login(me.mobile, PASSWORD);
		profile(her.id); // and I at her

		VisitorsToRecordActivity visitors = open(VisitorsToRecordActivity.class);
		ListView whoSawMe = list(visitors, 0), whomISaw = list(visitors, 1);
		waitFor("my visitor", () -> rows(whoSawMe).equals(List.of(her.nickname)));
		waitFor("whom I saw", () -> rows(whomISaw).equals(List.of(her.nickname)));
		assertEquals("你看过1人", text(visitors.listFragmentsa.get(1).getView(), R.id.who_i_count));

		whoSawMe.performItemClick(null, 1, 0);
		LookPersonalHomePageActivity visitor = open(LookPersonalHomePageActivity.class, nextScreen(LookPersonalHomePageActivity.class));
		assertEquals(her.nickname, title(visitor));
	}

	@Test
	public void withoutVipAVisitorOpensTheVipOfferAndWhomISawStaysHidden() {
		Store.User her = user("Hua", 1);
		Store.User me = loggedIn("Ming", 0);
		store().addRel(store().visits, her.id, me.id);
		store().addRel(store().visits, me.id, her.id);

		VisitorsToRecordActivity visitors = open(VisitorsToRecordActivity.class);
		ListView whoSawMe = list(visitors, 0);
		waitFor("my visitor", () -> rows(whoSawMe).equals(List.of(her.nickname)));
		whoSawMe.performItemClick(null, 1, 0);
		assertEquals("需要开通VIP才能和访客聊天,马上开通VIP,不错过每一次邂逅", dialogMessage());
		confirm();
		nextScreen(VipMembersActivity.class);

		View whomISaw = visitors.listFragmentsa.get(1).getView();
		waitFor("the count of whom I saw", () -> text(whomISaw, R.id.who_i_count).equals("你看过1人"));
		assertTrue(whomISaw.findViewById(R.id.show_default_layout).isShown());
		assertFalse(whomISaw.findViewById(R.id.lv_community_list).isShown());
		whomISaw.findViewById(R.id.start_vip_button).performClick();
		nextScreen(VipMembersActivity.class);
	}

	private static ListView list(VisitorsToRecordActivity visitors, int tab) {
		return visitors.listFragmentsa.get(tab).getView().findViewById(R.id.lv_community_list);
	}
}
