package com.velnetix.yuai.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velnetix.yuai.ImPeer;
import com.velnetix.yuai.R;
import com.velnetix.yuai.service.AbaoYuaiService;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.OnlineUserListActivity;
import com.velnetix.yuai.ui.activity.call.MatchingActivity;
import com.velnetix.yuai.ui.activity.call.SpeakingActivity;
import com.velnetix.yuai.ui.activity.chat.ChattingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Random matching from the online tab, the 30-coin rule, the talk it leads to, next and chat. */
public class MatchingTest extends CallTestBase {

	/** The online tab's random-match button. */
	private void tapMatchOnTheOnlineTab() {
		launch(OnlineUserListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OnlineUserListActivity.class))
				.findViewById(R.id.layout_dial).performClick();
	}

	/** A woman registers in the pool; the server pairs her with me and calls us both. */
	private SpeakingActivity matchWith(ImPeer woman) {
		woman.send("TALKREG", 0, "");
		assertEquals(String.valueOf(me.id), woman.await("TALKFRIEND")[1]);
		String talkId = woman.await("RECVCALL")[2];
		Intent talkIntent = awaitStarted(SpeakingActivity.class);
		assertEquals(1, talkIntent.getIntExtra("speak_type", 0));
		SpeakingActivity talk = launch(SpeakingActivity.class, talkIntent);
		woman.send("TALKREPLY", talkId, "UserReceived");
		woman.await("RTPSTART");
		return talk;
	}

	@Test
	public void twoUsersMatchedInThePoolReachTheTalkScreen() {
		tapMatchOnTheOnlineTab();
		launch(MatchingActivity.class, awaitStarted(MatchingActivity.class));
		SpeakingActivity talk = matchWith(peer);

		waitFor("the voice engine", () -> AbaoYuaiService.getEngine().isRunning());
		waitFor("her name", () -> "小红".equals(text(talk, R.id.show_buddy_name)));
		talk.findViewById(R.id.hang_up_button).performClick();
		assertEquals("0", peer.await("CLEARCALL")[2]);
		assertTrue(talk.isFinishing());
	}

	@Test
	public void afterATalkHerCardOffersChatAndNextFindsSomeoneElse() {
		MatchingActivity matching = launch(MatchingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MatchingActivity.class));
		SpeakingActivity talk = matchWith(peer);
		talk.findViewById(R.id.switch_btn).performClick();
		peer.await("CLEARCALL");
		destroy(talk);
		waitFor("her card", () -> "小红".equals(text(matching, R.id.match_user)));

		Store.User other = store().addUser(nextMobile(), PASSWORD, "小兰", 1);
		try (ImPeer woman = ImPeer.login(other.id, PASSWORD)) {
			matching.findViewById(R.id.switch_icon).performClick();
			destroy(matchWith(woman));
		}

		matching.findViewById(R.id.center_layout).performClick();
		Intent chat = awaitStarted(ChattingActivity.class);
		assertEquals(other.id, chat.getLongExtra("user_id", 0));
		assertTrue(matching.isFinishing());
	}

	@Test
	public void belowThirtyCoinsMatchingOffersTopUpInstead() {
		store().setCoins(me.id, 29);
		login(me.mobile, PASSWORD);
		tapMatchOnTheOnlineTab();

		assertEquals("金币余额太少，不能缘分速配", dialogMessage());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
