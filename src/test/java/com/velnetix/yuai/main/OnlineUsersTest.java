package com.velnetix.yuai.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirabex.voicegames.voip.iLBC;
import com.velnetix.yuai.ImPeer;
import com.velnetix.yuai.R;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.activity.OnlineUserListActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.setting.OnlineMemberSeasrchActivity;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The online-users tab, a voice signature played from its row, filters and search by id. */
public class OnlineUsersTest extends UserTestBase {

	private final AtomicInteger played = new AtomicInteger();
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.addAndGet(data.length);

	@After
	public void stopListening() {
		ShadowAudioTrack.removeAudioDataListener(speaker);
	}

	@Test
	public void onlineTabShowsWomenPageByPageAndARowOpensTheProfile() {
		Store.User me = user("Ming", 0);
		List<String> women = new ArrayList<>();
		for (int i = 0; i < 25; i++) {
			women.add(user("W", 1).nickname);
		}
		Store.User otherMan = user("OtherMan", 0);
		login(me.mobile, PASSWORD);

		OnlineUserListActivity tab = onlineTab(open(MainActivity.class));
		waitFor("the first page", () -> rows(tab).size() == 20);
		ListView list = tab.findViewById(R.id.lv_community_list);
		Store.User newcomer = user("New", 1);
		try (ImPeer online = ImPeer.login(newcomer.id, PASSWORD)) { // comes online between the pages
			tapLoadMore(list);
			waitFor("the second page", () -> rows(tab).size() > 20);
		}

		// the class's other tests may have left a few more women
		List<String> shown = rows(tab);
		assertEquals("each user once across pages", shown.size(), new HashSet<>(shown).size());
		assertTrue(shown.containsAll(women));
		assertFalse("the default filter shows women", shown.contains(otherMan.nickname));
		pullDown(list);
		waitFor("the newcomer on top after a refresh", () -> rows(tab).get(0).equals(newcomer.nickname));
		shown = rows(tab);

		list.performItemClick(null, 2, 0); // the first user, below the pull header and the match banner
		Intent profile = nextScreen(LookPersonalHomePageActivity.class);
		assertEquals(shown.get(0), store().user(profile.getLongExtra("personal_user_id", 0)).nickname);
	}

	@Test
	public void tappingAVoiceSignatureDownloadsAndPlaysIt() throws Exception {
		Store.User me = user("Ming", 0);
		Store.User singer = user("Singer", 1);
		byte[] voice = encodedVoice(10);
		synchronized (store()) {
			singer.signvoice = store().fileUrl(store().saveFile(voice, "ilbc"));
			singer.signvoicelength = 1;
		}
		ShadowAudioTrack.addAudioDataListener(speaker);
		login(me.mobile, PASSWORD);
		OnlineUserListActivity tab = onlineTab(open(MainActivity.class));
		waitFor("the singer's row", () -> rows(tab).contains(singer.nickname));

		int at = rows(tab).indexOf(singer.nickname);
		row(tab, at).findViewById(R.id.voice_layout).performClick();
		waitFor("the voice played", () -> played.get() == 10 * 320);
		File local = new File(FileManager.getInitModelFullDir(FileManager.FileType.Audio, NetworkUtils.getNetUrlNameBy(singer.signvoice)));
		assertArrayEquals(voice, Files.readAllBytes(local.toPath()));
		waitFor("the row to offer play again", () -> row(tab, at).findViewById(R.id.tv_community_voice_play).getVisibility() == View.VISIBLE);
	}

	@Test
	public void filterChosenOnTheSearchScreenReloadsTheListAndIsKeptForTheNextStart() {
		Store.User me = user("Ming", 0);
		Store.User plain = user("Plain", 1);
		Store.User checked = user("Checked", 1);
		synchronized (store()) {
			checked.auth = 1;
		}
		login(me.mobile, PASSWORD);
		OnlineUserListActivity tab = onlineTab(open(MainActivity.class));
		waitFor("both women", () -> rows(tab).containsAll(List.of(plain.nickname, checked.nickname)));

		tab.findViewById(R.id.search_member_text).performClick();
		Intent request = nextScreen(OnlineMemberSeasrchActivity.class);
		OnlineMemberSeasrchActivity search = open(OnlineMemberSeasrchActivity.class, request);
		click(search, R.id.alread_auth_text);
		answer(tab, request, search);
		waitFor("the certified woman only", () -> rows(tab).equals(List.of(checked.nickname)));
		assertEquals("搜索(认证,女)", text(tab, R.id.search_member_text));

		OnlineUserListActivity next = onlineTab(open(MainActivity.class));
		assertEquals("搜索(认证,女)", text(next, R.id.search_member_text));
		waitFor("the saved filter on the next start", () -> rows(next).equals(List.of(checked.nickname)));
	}

	@Test
	public void searchByIdOpensTheProfileAndShowsTheServersRefusalOfAnUnknownId() {
		Store.User me = user("Ming", 0);
		Store.User wanted = user("Wanted", 1);
		login(me.mobile, PASSWORD);
		OnlineMemberSeasrchActivity search = open(OnlineMemberSeasrchActivity.class);

		type(search, R.id.input_search_text, String.valueOf(wanted.id));
		click(search, R.id.search_button);
		assertEquals(wanted.id, nextScreen(LookPersonalHomePageActivity.class).getLongExtra("personal_user_id", 0));

		type(search, R.id.input_search_text, "99999");
		click(search, R.id.search_button);
		waitForToast("该用户不存在");
	}

	/** Pulls the list down from its top and lets go, as a finger refreshes it. */
	private static void pullDown(ListView list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 600; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 650, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	private static OnlineUserListActivity onlineTab(MainActivity main) {
		return (OnlineUserListActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The row of the index-th user, as the list draws it. */
	private static View row(OnlineUserListActivity tab, int index) {
		ListView list = tab.findViewById(R.id.lv_community_list);
		return list.getAdapter().getView(index + 2, null, list);
	}

	/** The nicknames the list shows, top to bottom. */
	private static List<String> rows(OnlineUserListActivity tab) {
		ListView list = tab.findViewById(R.id.lv_community_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount() - 3; i++) {
			names.add(((TextView) row(tab, i).findViewById(R.id.tv_community_user_name)).getText().toString());
		}
		return names;
	}

	/** Frames of a voice in the app's own codec, as a recorded signature holds them. */
	private static byte[] encodedVoice(int frames) {
		iLBC codec = new iLBC();
		codec.EncoderInit();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] pcm = new byte[320];
		byte[] frame = new byte[38];
		for (int f = 0; f < frames; f++) {
			for (int i = 0; i < 160; i++) {
				short s = (short) (8000 * Math.sin((f * 160 + i) * 2 * Math.PI * 440 / 8000));
				pcm[2 * i] = (byte) s;
				pcm[2 * i + 1] = (byte) (s >> 8);
			}
			codec.Encoder(pcm, frame);
			out.write(frame, 0, 38);
		}
		codec.EncoderFree();
		return out.toByteArray();
	}
}
