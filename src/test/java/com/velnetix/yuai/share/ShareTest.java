package com.velnetix.yuai.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.setting.GoldListActivity;
import com.velnetix.yuai.ui.activity.setting.MyWalletActivity;
import com.velnetix.yuai.ui.activity.setting.ThirdSharedActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.After;
import org.junit.Test;

/** Sharing the app through the share service, then the app's own share request earns its reward. */
public class ShareTest extends UserTestBase {

	@After
	public void logOut() {
		AppContext.getInstance().exitApp();
	}

	@Test
	public void aShareEarnsItsCoinsWithAHistoryRowAndCopyingPutsTheInviteOnTheClipboard() {
		startTheServiceAsTheAppStartBeganIt();
		Store.User me = loggedIn("Sharer", 0);
		ThirdSharedActivity share = open(ThirdSharedActivity.class);
		assertEquals("我的邀请码：" + me.id + "，好友注册时填写，你可获得金币奖励", text(share, R.id.third_tips_02));
		ListView targets = share.findViewById(R.id.show_share_select_grid);

		targets.performItemClick(null, 2, 2); // QQ好友
		waitForToast("分享成功");
		waitFor("the share recorded", () -> {
			synchronized (store()) {
				return store().shares.size() == 1;
			}
		});
		assertEquals(me.id, store().shares.get(0).get("userid"));
		assertEquals("3", store().shares.get(0).get("platform"));
		MyWalletActivity wallet = open(MyWalletActivity.class);
		waitFor("the reward in the wallet", () -> "5".equals(text(wallet, R.id.wallet_count)));
		click(wallet, R.id.gold_coins_layout);
		ListView history = open(GoldListActivity.class, nextScreen(GoldListActivity.class)).findViewById(R.id.show_gold_list);
		waitFor("the coin history", () -> history.getAdapter().getCount() > 2);
		View row = history.getAdapter().getView(history.getHeaderViewsCount(), null, history);
		assertEquals("分享奖励", text(row, R.id.item_desc));
		assertEquals("+5金币", text(row, R.id.item_count));

		targets.performItemClick(null, 5, 5); // 复制链接
		ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("我在这里认识了很多有趣的朋友"));
		assertEquals("复制成功,你可以把它粘贴到贴吧、论坛等社交媒体。", toast());
	}

	/** WeChat moments earns a woman 10 points; her coins stay. */
	@Test
	public void sharingToWeChatMomentsEarnsAWomanTenPoints() {
		startTheServiceAsTheAppStartBeganIt();
		Store.User me = loggedIn("Sharer", 1);
		ListView targets = open(ThirdSharedActivity.class).findViewById(R.id.show_share_select_grid);
		assertEquals("+10积分", text(targets.getAdapter().getView(0, null, targets), R.id.share_item_coins));

		targets.performItemClick(null, 0, 0);
		waitForToast("分享成功");
		MyWalletActivity wallet = open(MyWalletActivity.class);
		waitFor("the points in the wallet", () -> "10".equals(text(wallet, R.id.jifen_count)));
		assertEquals("0", text(wallet, R.id.wallet_count));
		assertEquals(10, LoginUserSession.getInstance().getUserJifeng());
	}
}
