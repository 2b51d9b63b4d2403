package com.velnetix.yuai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.prirabex.voicegames.voip.ImSession;
import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.ImPeer;
import com.velnetix.yuai.R;
import com.velnetix.yuai.db.DB_Message;
import com.velnetix.yuai.json.JsonInitializeListBean;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.activity.MessageListActivity;
import com.velnetix.yuai.ui.activity.RankListActivity;
import com.velnetix.yuai.ui.activity.chat.MessageListInfo;
import com.velnetix.yuai.ui.activity.UserCenterActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookGiftDialogActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.setting.FemaleChargeActivity;
import com.velnetix.yuai.ui.activity.setting.VisitorsToRecordActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

/** Messages, rank lists and "Me", the tabs of the main screen, and leaving the app from it. */
public class MainTabsTest extends UserTestBase {

	private ImPeer peer;

	/** The conversations are kept by the app's database, which outlives an earlier test of this class. */
	@Before
	public void forgetEarlierConversations() {
		List<MessageListInfo> conversations = DB_Message.getChatMainList();
		if (conversations != null) {
			for (MessageListInfo c : conversations) {
				DB_Message.deleteMsgList(c.userID);
			}
		}
	}

	@After
	public void logOut() {
		if (peer != null) {
			peer.close();
		}
		AppContext.getInstance().exitApp();
	}

	@Test
	public void emptyMessagesTabGreetsTheSecretaryAndDeletesItsConversationOnLongPress() {
		MainActivity main = logInAndOpenMain(user("Ming", 0));
		MessageListActivity tab = (MessageListActivity) showTab(main, R.id.tab_friend_layout);
		waitFor("the secretary's welcome", () -> chatRows(tab) == 1);
		View row = chatRow(tab, 0);
		assertEquals(store().data.get("welcome").getAsString(), text(row, R.id.last_message_content));
		assertEquals("1", text(row, R.id.show_new_dot));
		assertEquals(View.VISIBLE, main.findViewById(R.id.show_new_notify).getVisibility());

		ListView list = tab.findViewById(R.id.chat_list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		assertEquals(tab.getString(R.string.delete_chat_message), dialogMessage());
		confirm();
		waitFor("the conversation gone", () -> chatRows(tab) == 0);
		assertNull(DB_Message.getChatMainList());
		assertTrue(tab.findViewById(R.id.load_failure_layout).isShown());
		assertEquals("当前没有消息", text(tab, R.id.error_text));
	}

	@Test
	public void messagesTabReloadsOnANewMessageAndOnAGiftSentFromTheGiftDialog() {
		Store.User me = user("Ming", 0);
		Store.User ann = user("Ann", 1);
		store().setCoins(me.id, 100);
		MainActivity main = logInAndOpenMain(me);
		peer = ImPeer.login(ann.id, PASSWORD);
		MessageListActivity tab = (MessageListActivity) showTab(main, R.id.tab_friend_layout);
		peer.send("MSG", System.nanoTime(), me.id, "text", base64("在吗"));
		waitFor("Ann's message in the list", () -> chatRows(tab) >= 1 && "在吗".equals(text(chatRow(tab, 0), R.id.last_message_content)));
		assertEquals("1", text(chatRow(tab, 0), R.id.show_new_dot));

		Intent giftIntent = new Intent(RuntimeEnvironment.getApplication(), LookGiftDialogActivity.class)
				.putExtra(LookGiftDialogActivity.FRIEND_ID_KEY, ann.id).putExtra(LookGiftDialogActivity.GIFT_Type, 1)
				.putExtra(LookGiftDialogActivity.GIFT_INFO_KEY, rose());
		LookGiftDialogActivity gift = open(LookGiftDialogActivity.class, giftIntent);
		click(gift, R.id.coins_button);
		waitFor("the gift sent", gift::isFinishing);
		// at once, from the dialog's own notice (later reloads follow the peer's profile fetch)
		assertEquals("[礼物]", text(chatRow(tab, 0), R.id.last_message_content));
		assertEquals(1.0, store().intimacy(me.id, ann.id), 0.001);
	}

	@Test
	public void rankTabShowsFourListsEachInItsOwnOrderAndARowOpensTheProfile() {
		Store.User me = user("Ming", 0);
		Store.User rose = ranked(user("Rose", 1), 0, 500);
		Store.User lily = ranked(user("Lily", 1), 0, 100);
		Store.User tom = ranked(user("Tom", 0), 900, 50);
		Store.User sam = ranked(user("Sam", 0), 10, 300);
		MainActivity main = logInAndOpenMain(me);
		RankListActivity rank = (RankListActivity) showTab(main, R.id.tab_community_layout);

		waitFor("all four lists", () -> {
			for (Fragment f : rank.listFragmentsa) {
				if (f.getView() == null || rankRows(f).isEmpty()) {
					return false;
				}
			}
			return true;
		});
		// users of the class's other tests rank below these, with nothing spent or received
		List<String> goddesses = rankRows(rank.listFragmentsa.get(0));
		assertEquals(List.of(rose.nickname, lily.nickname), goddesses.subList(0, 2));
		assertFalse(goddesses.contains(me.nickname));
		assertEquals(List.of(tom.nickname, sam.nickname), rankRows(rank.listFragmentsa.get(1)).subList(0, 2));
		ListView rich = rank.listFragmentsa.get(1).getView().findViewById(R.id.lv_community_list);
		assertEquals("土豪指数:900", text(rich.getAdapter().getView(1, null, rich), R.id.tv_community_value));
		List<String> gods = rankRows(rank.listFragmentsa.get(2));
		assertEquals(List.of(sam.nickname, tom.nickname), gods.subList(0, 2));
		assertFalse(gods.contains(rose.nickname));
		assertEquals(List.of(rose.nickname, sam.nickname, lily.nickname, tom.nickname), rankRows(rank.listFragmentsa.get(3)).subList(0, 4));

		rich.performItemClick(null, 1, 0); // the first row, below the pull header
		assertEquals(tom.id, nextScreen(LookPersonalHomePageActivity.class).getLongExtra("personal_user_id", 0));
	}

	@Test
	public void meTabShowsOwnSummaryAndVisitorsBadgeAndItsMenuOpensTheScreens() throws Exception {
		Store.User me = user("Lin", 1);
		Store.User visitor = user("Visitor", 0);
		viewProfile(visitor, me);
		MainActivity main = logInAndOpenMain(me);
		UserCenterActivity center = (UserCenterActivity) showTab(main, R.id.tab_user_layout);

		assertEquals(me.nickname, text(center, R.id.nick_name));
		assertTrue(text(center, R.id.user_id).endsWith("号:" + me.id));
		assertTrue("an incomplete profile is prompted", center.findViewById(R.id.fill_info_layout).isShown());
		waitFor("the visitors badge", () -> "+1".equals(text(center, R.id.visitors_record_count)));

		click(center, R.id.visitors_record_layout);
		nextScreen(VisitorsToRecordActivity.class);
		click(center, R.id.charge_layout); // call price, for women
		nextScreen(FemaleChargeActivity.class);
	}

	@Test
	public void backOnTheMainScreenOffersToLeaveAndLeavingClosesEveryScreen() {
		MainActivity main = logInAndOpenMain(user("Ming", 0));
		Activity tab = main.getLocalActivityManager().getCurrentActivity();

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.close_app_layout).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		exit.findViewById(R.id.exit_app_layout).performClick();
		assertTrue(main.isFinishing());
		assertTrue(tab.isFinishing());
	}

	private static Store.User ranked(Store.User u, long rich, long giftValue) {
		synchronized (store()) {
			u.rich = rich;
			u.giftValue = giftValue;
		}
		return u;
	}

	/** The visitor opens the user's profile (User.Info as the app sends it), which the server records as a visit. */
	private static void viewProfile(Store.User visitor, Store.User user) throws Exception {
		String form = "service=User.Info&id=" + visitor.id + "&userid=" + user.id;
		HttpRequest post = HttpRequest.newBuilder(URI.create(server.baseUrl() + "/api"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build();
		assertEquals(200, HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.discarding()).statusCode());
	}

	private static JsonInitializeListBean.InitializeGiftInfo rose() {
		JsonInitializeListBean.InitializeGiftInfo gift = new JsonInitializeListBean.InitializeGiftInfo();
		gift.id = 1;
		gift.name = "玫瑰";
		gift.price = 10;
		gift.image = "gift_1.png";
		return gift;
	}

	private static MainActivity logInAndOpenMain(Store.User me) {
		startTheServiceAsTheAppStartBeganIt();
		login(me.mobile, PASSWORD);
		waitFor("the app's IM login", () -> ImSession.GetInstance().GetLoginStatus() == 1);
		return open(MainActivity.class);
	}

	private static Activity showTab(MainActivity main, int tabId) {
		main.findViewById(tabId).performClick();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static int chatRows(MessageListActivity tab) {
		ListView list = tab.findViewById(R.id.chat_list);
		return list.getAdapter().getCount();
	}

	private static View chatRow(MessageListActivity tab, int index) {
		ListView list = tab.findViewById(R.id.chat_list);
		return list.getAdapter().getView(index, null, list);
	}

	private static List<String> rankRows(Fragment fragment) {
		ListView list = fragment.getView().findViewById(R.id.lv_community_list);
		List<String> names = new ArrayList<>();
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_community_user_name));
		}
		return names;
	}
}
