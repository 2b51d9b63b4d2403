package com.velnetix.yuai.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirabex.voicegames.voip.ImSession;
import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.ImPeer;
import com.velnetix.yuai.R;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.json.JsonInitializeListBean.InitializeMedalInfo;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.friend.details.LookGiftDialogActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookGiftShoppingActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookMedalDialogActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookMedalGridActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;
import com.velnetix.yuai.ui.utils.InitializeUtils;
import com.velnetix.yuai.ui.view.animation.ChatGiftAnimation;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The gift shop and sending a gift, medals. */
public class GiftShopTest extends UserTestBase {

	private Store.User me;
	private Store.User her;
	private Intent giftRequest;

	/** I am a man with coins set here; she is a woman. The service syncs the gift and medal catalogue. */
	@Before
	public void logIn() {
		me = user("Me", 0);
		her = user("Her", 1);
		store().setCoins(me.id, 1000);
		startTheServiceAsTheAppStartBeganIt();
		login(me.mobile, PASSWORD);
		waitFor("the gift catalogue", () -> InitializeUtils.getInstance().getGiftList() != null);
	}

	@After
	public void logOut() {
		AppContext.getInstance().exitApp();
	}

	@Test
	public void sendTenRosesDebitsCoinsAddsIntimacyAndMessagesHer() {
		waitFor("the app's IM login", () -> ImSession.GetInstance().GetLoginStatus() == 1);
		ImPeer peer = ImPeer.login(her.id, PASSWORD);
		ActivityController<LookGiftShoppingActivity> shopScreen = Robolectric.buildActivity(LookGiftShoppingActivity.class, shopIntent(her.id)).setup();
		LookGiftShoppingActivity shop = shopScreen.get();
		assertEquals("1000", text(shop, R.id.conis_count));

		LookGiftDialogActivity gift = pickGift(shop, 0);
		assertEquals("玫瑰", text(gift, R.id.gift_name_text));
		gift.findViewById(R.id.select_count_layout).performClick();
		ListView counts = ShadowDialog.getLatestDialog().findViewById(R.id.gift_menu_list);
		counts.performItemClick(null, 5, 5); // 十全十美: 10
		assertEquals("送10个", text(gift, R.id.select_count));
		assertEquals("100金币", text(gift, R.id.select_item_coint));
		assertEquals("(亲密度+10.0℃)", text(gift, R.id.select_qinmidu));
		gift.findViewById(R.id.coins_button).performClick();
		waitFor("the gift sent", gift::isFinishing);

		assertEquals(900, me.goldcoin);
		assertEquals(10.0, store().intimacy(me.id, her.id), 1e-9);
		assertEquals(Integer.valueOf(10), her.giftsReceived.get(1));
		String[] msg = peer.await("RECVMSG");
		assertEquals("gift", msg[3]);
		assertTrue(new String(Base64.getDecoder().decode(msg[4]), StandardCharsets.UTF_8).matches("10_玫瑰_.*gift_1\\.png_10\\.0"));
		peer.close();

		String image = NetworkUtils.getNetUrlNameBy(InitializeUtils.getInstance().getGiftList().get(0).image);
		waitFor("the gift's picture kept by the start-up sync", () -> FileManager.checkFileIsExists(FileManager.FileType.Initialize, image));
		shopScreen.pause();
		answer(shop, giftRequest, gift);
		shopScreen.resume();
		ChatGiftAnimation animation = shop.findViewById(R.id.chating_boxMainAmtion);
		assertTrue(animation.m_playing);
		assertEquals("900", text(shop, R.id.conis_count));
	}

	/** Without the coins the server refuses, nothing is taken and the coin dialog leads to top-up; a typed count is used. */
	@Test
	public void withoutTheCoinsTheCoinDialogLeadsToTopUp() {
		store().setCoins(me.id, 50);
		LookGiftShoppingActivity shop = open(LookGiftShoppingActivity.class, shopIntent(her.id));
		LookGiftDialogActivity gift = pickGift(shop, 0);
		gift.findViewById(R.id.select_count_layout).performClick();
		Dialog counts = ShadowDialog.getLatestDialog();
		counts.findViewById(R.id.other_text).performClick();
		((TextView) counts.findViewById(R.id.input_count)).setText("6");
		counts.findViewById(R.id.ok_button).performClick();
		assertEquals("60金币", text(gift, R.id.select_item_coint));
		gift.findViewById(R.id.coins_button).performClick();
		waitFor("the refusal", gift::isFinishing);

		assertEquals(50, me.goldcoin);
		assertTrue(her.giftsReceived.isEmpty());
		answer(shop, giftRequest, gift);
		assertEquals("无法进行礼物赠送,请充值金币", dialogMessage());
		confirm();
		assertEquals(TopUpCoinsActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
	}

	/** A received gift tapped on someone else's profile is sent again; on my own profile it shows the count and only closes. */
	@Test
	public void aReceivedGiftIsSentAgainFromHerProfileButOnlyCountedOnMine() {
		her.giftsReceived.put(1, 3);
		me.giftsReceived.put(1, 2);
		LookPersonalHomePageActivity hers = profile(her.id);
		LookGiftDialogActivity again = tapReceivedGift(hers);
		assertEquals("我也要送", text(again, R.id.coins_button));
		again.findViewById(R.id.coins_button).performClick();
		waitFor("the gift sent", again::isFinishing);
		assertEquals(Integer.valueOf(4), her.giftsReceived.get(1));
		assertEquals(990, me.goldcoin);

		LookGiftDialogActivity mine = tapReceivedGift(profile(me.id));
		assertEquals("共2个", text(mine, R.id.my_parent_count));
		assertEquals("确定", text(mine, R.id.coins_button));
		mine.findViewById(R.id.coins_button).performClick();
		assertTrue(mine.isFinishing());
		assertEquals(990, me.goldcoin);
	}

	@Test
	public void medalsShowLitAndUnlitWithTheirBonus() {
		her.giftValue = 150; // lights her first medal
		LookPersonalHomePageActivity page = profile(her.id);
		page.findViewById(R.id.medal_layout).performClick();
		Intent gridIntent = nextScreen(LookMedalGridActivity.class);
		LookMedalGridActivity grid = open(LookMedalGridActivity.class, gridIntent);
		assertEquals(her.nickname + "的勋章", title(grid));
		GridView medals = grid.findViewById(R.id.medal_grid);
		assertEquals(4, medals.getAdapter().getCount()); // the women's medals, the lit one first
		assertTrue(((InitializeMedalInfo) medals.getAdapter().getItem(0)).isLight);
		assertFalse(((InitializeMedalInfo) medals.getAdapter().getItem(1)).isLight);

		medals.performItemClick(null, 0, 0);
		LookMedalDialogActivity medal = open(LookMedalDialogActivity.class, nextScreen(LookMedalDialogActivity.class));
		assertEquals("初露芬芳", text(medal, R.id.title_text));
		assertEquals("点亮可获得10魅力值加成", text(medal, R.id.value_text));
	}

	private static LookGiftDialogActivity tapReceivedGift(LookPersonalHomePageActivity page) {
		GridView gifts = page.findViewById(R.id.gift_show_grid);
		waitFor("the received gifts", () -> gifts.getAdapter() != null && !gifts.getAdapter().isEmpty());
		gifts.performItemClick(null, 0, 0);
		Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(2, next.getIntExtra(LookGiftDialogActivity.GIFT_Type, 0));
		return open(LookGiftDialogActivity.class, next);
	}

	private static Intent shopIntent(long friendId) {
		return new Intent(RuntimeEnvironment.getApplication(), LookGiftShoppingActivity.class)
				.putExtra(LookGiftShoppingActivity.FRIEND_ID_KEY, friendId);
	}

	/** Taps a gift in the shop and opens the dialog from the intent the shop starts. */
	private LookGiftDialogActivity pickGift(LookGiftShoppingActivity shop, int position) {
		GridView grid = shop.findViewById(R.id.gift_grid);
		grid.performItemClick(null, position, position);
		giftRequest = shadowOf(shop).getNextStartedActivityForResult().intent;
		assertEquals(LookGiftDialogActivity.class.getName(), giftRequest.getComponent().getClassName());
		return open(LookGiftDialogActivity.class, giftRequest);
	}

}
