package com.velnetix.yuai.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.velnetix.yuai.R;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.json.JsonNewVersionInfo;
import com.velnetix.yuai.service.SendBroadCastToServiceUtils;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.setting.AboutActivity;
import com.velnetix.yuai.ui.activity.setting.MyWalletActivity;
import com.velnetix.yuai.ui.activity.setting.PublicWebModuleActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** About, self-upgrade, in-app web pages. */
public class AboutTest extends UserTestBase {

	@Before
	public void serviceRuns() {
		startTheServiceAsTheAppStartBeganIt();
	}

	private static WebView webView(PublicWebModuleActivity page) {
		return page.findViewById(R.id.my_webView);
	}

	@Test
	public void aboutShowsTheVersionUpToDateAndOpensAgreementHelpAndSite() throws Exception {
		store().setVersion("1.0", "", null);
		AboutActivity about = open(AboutActivity.class);
		assertEquals("版本:1.0", text(about, R.id.apk_version));
		waitForToast(about.getString(R.string.is_new_version));

		click(about, R.id.look_xieyi_text);
		PublicWebModuleActivity agreement = open(PublicWebModuleActivity.class, nextScreen(PublicWebModuleActivity.class));
		assertEquals("用户协议", title(agreement));
		assertEquals("file:///android_asset/user_protocol.html", shadowOf(webView(agreement)).getLastLoadedUrl());

		click(about, R.id.user_help_layout);
		PublicWebModuleActivity help = open(PublicWebModuleActivity.class, nextScreen(PublicWebModuleActivity.class));
		assertEquals("用户帮助", title(help));
		assertEquals("http://site.voicechat.example/page/help.html#", shadowOf(webView(help)).getLastLoadedUrl());

		click(about, R.id.open_address_layout);
		Intent site = nextStarted();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.voicechat.example", site.getDataString());
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedCheckedAndHandedToTheInstaller() throws Exception {
		String build = "a new build of the app".repeat(10000);
		byte[] apk = build.getBytes(StandardCharsets.UTF_8);
		store().setVersion("1.1", "更快的匹配;修复回声", apk);
		AboutActivity about = open(AboutActivity.class);
		acceptTheOffer("更快的匹配\n修复回声");

		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertEquals(Store.md5(build) + "_voicegame.apk", file.getName());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(List.of("upgrade_start", "upgrade_downing 100", "upgrade_stop"), upgradeBroadcasts());
		Notification done = shadowOf(notifications()).getNotification(R.layout.notification_item);
		assertEquals(about.getString(R.string.down_sucess), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// offered again, the file already downloaded is installed at once
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		open(AboutActivity.class);
		acceptTheOffer("更快的匹配\n修复回声");
		assertEquals(install.getData(), nextStarted().getData());
		assertEquals(List.of("upgrade_stop"), upgradeBroadcasts());
	}

	private static void acceptTheOffer(String text) {
		waitFor("the upgrade offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(text, dialogMessage());
		confirm();
	}

	/** The download's broadcasts (MainActivity shows them), the progress ones by their last percentage. */
	private static List<String> upgradeBroadcasts() {
		List<String> seen = new ArrayList<>();
		for (Intent i : broadcasts()) {
			String action = i.getAction();
			if (action.startsWith("com.velnetix.yuai.service.upgrade_")) {
				String name = action.substring("com.velnetix.yuai.service.".length());
				if (name.equals("upgrade_downing")) {
					name += " " + i.getLongExtra("progress", 0);
					if (seen.get(seen.size() - 1).startsWith("upgrade_downing")) {
						seen.remove(seen.size() - 1);
					}
				}
				seen.add(name);
			}
		}
		return seen;
	}

	/** An offer whose file does not match its MD5 (spoilt on the way), as the About dialog's button sends it. */
	@Test
	public void aDownloadThatDoesNotMatchItsMd5IsRefused() throws Exception {
		byte[] apk = "a new build of the app".getBytes(StandardCharsets.UTF_8);
		String url = store().fileUrl(store().saveFile(apk, "apk"));
		String md5 = Store.md5("another build");
		JsonNewVersionInfo.VersionInfo offer = new Gson().fromJson(
				"{ver:'1.1', desc:'', url:'" + url + "', md5:'" + md5 + "'}", JsonNewVersionInfo.VersionInfo.class);
		SendBroadCastToServiceUtils.sendBroad_AppUpgrade(offer);

		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.download_file_is_eoor));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(new File(FileManager.getInitModelFullDir(FileManager.FileType.Temp, md5 + "_voicegame.apk")).exists());
	}

	@Test
	public void webPageFollowsLinksGoesBackClosesAndOpensUserLinksAsProfiles() {
		Store.User me = loggedIn("Mall", 0);
		MyWalletActivity wallet = open(MyWalletActivity.class);
		click(wallet, R.id.duihuan_layout);
		PublicWebModuleActivity page = open(PublicWebModuleActivity.class, nextScreen(PublicWebModuleActivity.class));
		WebView web = webView(page);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertEquals("积分兑换", title(page));
		assertTrue(shadowOf(web).getLastLoadedUrl().matches("http://site\\.voicechat\\.example/mall\\?mid=" + me.id + "&mkey=[0-9a-f]{32}"));
		assertFalse(shown(page, R.id.custom_titlebar_right_image));

		// the engine loads the pages it is given into its history
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://site.voicechat.example/page/tips.html"));
		assertEquals("http://site.voicechat.example/page/tips.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		assertTrue(shown(page, R.id.custom_titlebar_right_image));
		click(page, R.id.custom_titlebar_back);
		assertFalse(page.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(shown(page, R.id.custom_titlebar_right_image));

		assertTrue(client.shouldOverrideUrlLoading(web, "userid:abc"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "userid:100123"));
		assertEquals(100123L, nextScreen(LookPersonalHomePageActivity.class).getLongExtra("personal_user_id", 0));

		click(page, R.id.custom_titlebar_back);
		assertTrue(page.isFinishing());
	}
}
