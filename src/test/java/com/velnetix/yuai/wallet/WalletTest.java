package com.velnetix.yuai.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.billing.PaymentProvider;
import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.UserCenterActivity;
import com.velnetix.yuai.ui.activity.setting.FemaleChargeActivity;
import com.velnetix.yuai.ui.activity.setting.GoldListActivity;
import com.velnetix.yuai.ui.activity.setting.MyWalletActivity;
import com.velnetix.yuai.ui.activity.setting.PaySelectActivity;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;
import com.velnetix.yuai.ui.activity.setting.VipMembersActivity;
import com.velnetix.yuai.ui.activity.setting.VipSettingActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;
import java.lang.reflect.Field;

/** Wallet and coin history, top-up, VIP, VIP settings, call price, PP coins. */
public class WalletTest extends UserTestBase {

	/** The billing stand-in answers unpaid; only this test code sets its answer to paid. */
	private static void setPaid(boolean paid) {
		try {
			Field field = PaymentProvider.class.getDeclaredField("paid");
			field.setAccessible(true);
			field.set(null, paid);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@After
	public void logOut() {
		setPaid(false);
		AppContext.getInstance().exitApp();
	}

	@Test
	public void walletShowsTheServersBalanceAndPointsAndPagesTheCoinHistory() {
		Store.User me = loggedIn("W", 1);
		me.credit = 35;
		for (int i = 1; i <= 22; i++) {
			store().setCoins(me.id, i * 10);
		}

		MyWalletActivity wallet = open(MyWalletActivity.class);
		waitFor("the server's balance", () -> "220".equals(text(wallet, R.id.wallet_count)));
		assertEquals("35", text(wallet, R.id.jifen_count));
		assertEquals(220, LoginUserSession.getInstance().getGoldCoinCount());

		click(wallet, R.id.gold_coins_layout);
		GoldListActivity history = open(GoldListActivity.class, nextScreen(GoldListActivity.class));
		ListView list = history.findViewById(R.id.show_gold_list);
		waitFor("the first page", () -> rows(list) == 20);
		View first = row(list, 0), second = row(list, 1);
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_show_time).getVisibility());
		assertEquals(LocalDate.now().toString(), text(first, R.id.item_show_time));
		assertEquals(View.GONE, second.findViewById(R.id.item_show_time).getVisibility());
		assertEquals("系统调整", text(first, R.id.item_desc));

		tapLoadMore(list);
		waitFor("the second page", () -> rows(list) == 22);
	}

	@Test
	public void topUpHandsTheOrderToThePaymentWhichAnswersUnpaid() {
		Store.User me = loggedIn("W", 0);
		store().setCoins(me.id, 40);
		TopUpCoinsActivity topUp = open(TopUpCoinsActivity.class);
		ListView packages = topUp.findViewById(R.id.show_topup_coins_list);
		row(packages, 0).findViewById(R.id.coins_money).performClick();

		PaySelectActivity pay = open(PaySelectActivity.class, nextScreen(PaySelectActivity.class));
		assertEquals("购买1500金币", text(pay, R.id.content_text));
		assertEquals("+200金币", text(pay, R.id.note_text));
		assertEquals("￥100", text(pay, R.id.money_count));
		assertTrue(shown(pay, R.id.weixin_pay_layout) && shown(pay, R.id.zhifubao_layout) && shown(pay, R.id.yinlian_pay_layout));
		click(pay, R.id.weixin_pay_layout);

		assertEquals("支付未完成", toast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		assertTrue(pay.isFinishing());
		assertEquals(40, me.goldcoin);

		setPaid(true);
		PaySelectActivity paid = open(PaySelectActivity.class, pay.getIntent());
		click(paid, R.id.zhifubao_layout);
		assertEquals("充值成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
	}

	@Test
	public void buyingVipGoesToTheSamePaymentAndLeavesVipUnchanged() {
		Store.User me = loggedIn("W", 0);
		VipMembersActivity vip = open(VipMembersActivity.class);
		ListView plans = vip.findViewById(R.id.show_vipmember_list);
		assertEquals("黄金VIP", text(row(plans, 2), R.id.coins_title));
		row(plans, 2).findViewById(R.id.coins_money).performClick();

		Intent order = nextScreen(PaySelectActivity.class);
		assertEquals("VIP90", order.getStringExtra("product_key"));
		PaySelectActivity pay = open(PaySelectActivity.class, order);
		assertEquals("￥90", text(pay, R.id.money_count));
		click(pay, R.id.yinlian_pay_layout);
		assertEquals("支付未完成", toast());
		assertEquals(0, me.vip);

		click(vip, R.id.custom_titlebar_right_text);
		nextScreen(VipSettingActivity.class);
	}

	/** A non-VIP user gets the VIP offer and nothing is sent; a VIP user's switch reaches the server and is kept. */
	@Test
	public void vipPrivacySwitchesNeedVip() {
		Store.User me = loggedIn("W", 0);
		VipSettingActivity settings = open(VipSettingActivity.class);
		assertTrue(shown(settings, R.id.start_vip_button));
		click(settings, R.id.select_niming);
		assertTrue(dialogMessage().endsWith("会员才能开启此特权"));
		confirm();
		nextScreen(VipMembersActivity.class);
		assertEquals(R.drawable.btn_setting_switch_normal, imageOf(settings, R.id.select_niming));
		assertEquals("000", me.privilege);

		me.vip = 2; // bought; the wallet brings it from the server
		open(MyWalletActivity.class);
		waitFor("the VIP level", () -> LoginUserSession.getInstance().getUserVip() == 2);
		VipSettingActivity vipSettings = open(VipSettingActivity.class);
		assertFalse(shown(vipSettings, R.id.start_vip_button));
		click(vipSettings, R.id.select_niming);
		assertEquals(R.drawable.btn_setting_switch_pressed, imageOf(vipSettings, R.id.select_niming));
		waitFor("the privilege recorded", () -> "010".equals(me.privilege));
		waitFor("the switch kept", () -> AppSharedData.getVipSettingType(me.id, 1));
	}

	/** A woman with two stars may pick up to 20 coins a minute; the 25 tier stays locked and sends nothing. */
	@Test
	public void callPriceWithinTheStarTier() {
		Store.User me = user("W", 1);
		me.rich = 300; // two stars
		login(me.mobile, PASSWORD);
		FemaleChargeActivity charge = open(FemaleChargeActivity.class);
		ListView tiers = charge.findViewById(R.id.show_charge_list);
		assertEquals("3星可选", text(row(tiers, 4), R.id.textView2));
		assertEquals(R.drawable.round_bkx, imageOf(row(tiers, 4), R.id.imageView_radio));

		tiers.performItemClick(null, 4, 4);
		idleFor(Duration.ofSeconds(1));
		assertEquals(0, me.callprice);

		tiers.performItemClick(null, 3, 3);
		assertEquals(R.drawable.round_xz, imageOf(row(tiers, 3), R.id.imageView_radio));
		waitFor("the price recorded", () -> me.callprice == 20);
		waitFor("the price kept", () -> LoginUserSession.getInstance().getUserCallPrice() == 20);
	}

	/** Offline, a tapped price is not kept as chosen and the user is told it failed. */
	@Test
	public void aPriceThatFailsToSaveIsNotShownAsChosen() {
		loggedIn("W", 1);
		FemaleChargeActivity charge = open(FemaleChargeActivity.class);
		ListView tiers = charge.findViewById(R.id.show_charge_list);
		ConnectivityManager connectivity = (ConnectivityManager) charge.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tiers.performItemClick(null, 1, 1);
		shadowOf(connectivity).setActiveNetworkInfo(connected);

		waitForToast("设置失败，请稍后重试");
		assertEquals(R.drawable.round_wx, imageOf(row(tiers, 1), R.id.imageView_radio));
	}

	@Test
	public void ppCoinsAreClaimedOnce() {
		Store.User me = loggedIn("W", 0);
		UserCenterActivity center = open(UserCenterActivity.class);
		click(center, R.id.pp_coins_layout);
		waitForToast("领取成功");
		assertEquals(10, me.ppcoins);

		click(center, R.id.pp_coins_layout);
		waitForToast("领取失败或重复领取");
		assertEquals(10, me.ppcoins);
	}

	/** Rows the list's adapter holds, less the pull header and load-more footer. */
	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			n += adapter.getView(i, null, list).findViewById(R.id.item_desc) != null ? 1 : 0;
		}
		return n;
	}

	/** Row i of a list, as its adapter draws it (a header the list has comes first). */
	private static View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(i + list.getHeaderViewsCount(), null, list);
	}

}
