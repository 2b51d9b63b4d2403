package com.velnetix.yuai.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirabex.voicegames.voip.ImSession;
import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.AppTestBase;
import com.velnetix.yuai.ImPeer;
import com.velnetix.yuai.R;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.db.DB_Message;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.MessageListActivity;
import com.velnetix.yuai.ui.activity.album.zoom.ChattingAlbumTouchZoomActivity;
import com.velnetix.yuai.ui.activity.chat.ChattingActivity;
import com.velnetix.yuai.ui.activity.chat.MessageBody;
import com.velnetix.yuai.ui.activity.friend.details.LookGiftShoppingActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.setting.FemaleChargeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The chat screen between the app's user and a second user played by an IM test peer. */
public class ChattingActivityTest extends AppTestBase {

	@Rule
	public final TestName test = new TestName();

	private Store.User me;
	private Store.User peer;
	private ImPeer peerIm;

	/** The app's user is a woman, except in the men's rules; the peer is a man. */
	@Before
	public void logIn() throws IOException {
		me = user("Me", test.getMethodName().endsWith("ForMen") ? 0 : 1);
		peer = user("Peer", 0);
		startTheServiceAsTheAppStartBeganIt();
		login(me.mobile, PASSWORD);
		waitFor("the app's IM login", () -> ImSession.GetInstance().GetLoginStatus() == 1);
	}

	@After
	public void logOut() throws IOException {
		if (peerIm != null) {
			peerIm.close();
		}
		AppContext.getInstance().exitApp();
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void openChatShowsHistoryPeerAndIntimacy() throws IOException {
		store().addIntimacy(me.id, peer.id, 1.5);
		connectPeer();
		peerSends("text", "在吗");
		awaitAnnounced(peer.id, 1);
		assertEquals(1, DB_Message.getMessageNotReadCount(peer.id));

		ChattingActivity chat = openChat(peer.id);

		assertEquals(peer.nickname, text(chat, R.id.title_text));
		assertEquals("亲密度:1.5℃", text(chat, R.id.intimacy_text));
		assertEquals(1, rowCount(chat));
		assertEquals("在吗", text(row(chat, 0), R.id.tv_message_content));
		assertEquals(0, DB_Message.getMessageNotReadCount(peer.id));
	}

	@Test
	public void textAndEmojiGoBothWays() throws IOException {
		connectPeer();
		ChattingActivity chat = openChat(peer.id);
		EditText input = chat.findViewById(R.id.input_content);
		input.setText("你好");
		input.setSelection(2);

		chat.findViewById(R.id.expression_icon).performClick();
		idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.emojicons).getVisibility());
		GridView emojis = chat.findViewById(R.id.Emoji_GridView);
		emojis.performItemClick(emojis.getAdapter().getView(0, null, emojis), 0, 0);
		assertEquals("你好\uD83D\uDE00", input.getText().toString());
		chat.findViewById(R.id.send_icon).performClick();

		assertMessage(peerReceives(), me.id, "text", "你好\uD83D\uDE00");
		assertEquals("", input.getText().toString());
		assertEquals(View.INVISIBLE, row(chat, 0).findViewById(R.id.msg_send_failure).getVisibility());

		peerSends("text", "收到");
		waitFor("the reply in the open chat", () -> rowCount(chat) == 2);
		assertEquals("收到", text(row(chat, 1), R.id.tv_message_content));
	}

	@Test
	public void voiceIsRecordedSentReceivedAndPlayed() throws IOException {
		connectPeer();
		ChattingActivity chat = openChat(peer.id);
		holdToTalk(chat, 2600);

		String[] voice = peerReceives();
		assertEquals("audio", voice[1]);
		assertTrue(voice[2], voice[2].matches("[23]_" + server.baseUrl() + "/files/.+"));
		waitFor("the voice bubble", () -> rowCount(chat) == 1);
		assertEquals(voice[2].substring(0, 1) + "\uff02", text(row(chat, 0), R.id.tv_sounds_length));

		AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		peerSends("audio", voice[2]);
		waitFor("the received voice bubble", () -> rowCount(chat) == 2);
		row(chat, 1).findViewById(R.id.rl_play_sound).performClick();
		long frames = new File(FileManager.getInitModelFullDir(FileManager.FileType.Audio,
				NetworkUtils.getNetUrlNameBy(voice[2]))).length() / 38;
		assertTrue(frames > 50);
		waitFor("every frame decoded and played", () -> played.get() == frames * 320);
	}

	@Test
	public void picturesAndPrivatePicturesAreUploadedAndSent() throws IOException {
		connectPeer();
		ChattingActivity chat = openChat(peer.id);

		takePhotoAndSend(chat, 2);
		String[] image = peerReceives();
		assertEquals("image", image[1]);
		assertTrue(image[2], image[2].startsWith(server.baseUrl() + "/files/"));

		takePhotoAndSend(chat, 3);
		String[] privateImage = peerReceives();
		assertEquals("private_image", privateImage[1]);
		waitFor("both picture bubbles", () -> rowCount(chat) == 2);
		assertEquals("你发的私密照在对方查看后自动销毁", text(row(chat, 1), R.id.private_image_desc));
	}

	@Test
	public void privatePictureBurstsAfterItsCountdown() throws IOException {
		String url = store().fileUrl(store().saveFile(jpeg(), "jpg"));
		connectPeer();
		peerSends("private_image", url);
		awaitAnnounced(peer.id, 1);
		ChattingActivity chat = openChat(peer.id);
		View row = row(chat, 0);
		assertEquals("点击查看10\"", text(row, R.id.private_image_desc));

		row.findViewById(R.id.private_msg_item_layout).performClick();
		View shown = chat.findViewById(R.id.private_look_image_layout);
		assertEquals(View.VISIBLE, shown.getVisibility());
		idleFor(Duration.ofMillis(9100));
		assertEquals(View.GONE, shown.getVisibility());
		idleFor(Duration.ofSeconds(2));
		assertEquals("已销毁", text(row(chat, 0), R.id.private_image_desc));
		assertEquals(1, DB_Message.getChatingMsgList(peer.id).get(0).private_image_destory);
	}

	@Test
	public void refusedSendIsMarkedFailedAndCanBeResent() throws IOException {
		connectPeer();
		peer.dndst = 2;
		ChattingActivity chat = openChat(peer.id);
		send(chat, "第一条");
		waitFor("the failure mark", () -> row(chat, 0).findViewById(R.id.msg_send_failure).getVisibility() == View.VISIBLE);
		assertEquals(1, DB_Message.getChatingMsgList(peer.id).get(0).send_result);

		peer.dndst = 0;
		row(chat, 0).findViewById(R.id.msg_send_failure).performClick();
		confirm();

		assertMessage(peerReceives(), me.id, "text", "第一条");
		assertEquals(View.INVISIBLE, row(chat, 0).findViewById(R.id.msg_send_failure).getVisibility());
		assertEquals(0, DB_Message.getChatingMsgList(peer.id).get(0).send_result);
	}

	@Test
	public void failedUploadsAreKeptAndUploadedAgainOnResend() throws IOException {
		connectPeer();
		ChattingActivity chat = openChat(peer.id);
		ConnectivityManager connectivity = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		holdToTalk(chat, 2600);
		takePhotoAndSend(chat, 2);
		waitFor("both failed bubbles", () -> rowCount(chat) == 2);
		takePhotoAndSend(chat, 3);
		waitFor("the failed private picture", () -> rowCount(chat) == 3);
		shadowOf(connectivity).setActiveNetworkInfo(connected);

		Map<String, String> sent = new HashMap<>();
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, row(chat, i).findViewById(R.id.msg_send_failure).getVisibility());
			row(chat, i).findViewById(R.id.msg_send_failure).performClick();
			confirm();
			String[] message = peerReceives();
			sent.put(message[1], message[2]);
		}
		assertTrue(sent.get("audio"), sent.get("audio").matches("[23]_" + server.baseUrl() + "/files/.+"));
		assertTrue(sent.get("image"), sent.get("image").startsWith(server.baseUrl() + "/files/"));
		assertTrue(sent.get("private_image"), sent.get("private_image").startsWith(server.baseUrl() + "/files/"));
		waitFor("the failure marks gone", () -> row(chat, 0).findViewById(R.id.msg_send_failure).getVisibility() == View.INVISIBLE
				&& row(chat, 1).findViewById(R.id.msg_send_failure).getVisibility() == View.INVISIBLE
				&& row(chat, 2).findViewById(R.id.msg_send_failure).getVisibility() == View.INVISIBLE);
		// the pictures' own bubbles now hold what was sent
		List<MessageBody> stored = DB_Message.getChatingMsgList(peer.id);
		int picture = stored.get(0).commType == 5 ? 0 : 1;
		assertEquals(sent.get("image"), stored.get(picture).msg_body);
		assertEquals(sent.get("private_image"), stored.get(2).msg_body);
		waitFor("the sent picture in its bubble", () -> imageOf(row(chat, picture), R.id.ItemImage) != R.drawable.ic_picture_loadfailed);
	}

	@Test
	public void messageToOfflinePeerArrivesWhenItLogsIn() throws IOException {
		ChattingActivity chat = openChat(peer.id);
		send(chat, "等你上线");

		connectPeer();
		assertMessage(peerReceives(), me.id, "text", "等你上线");
	}

	@Test
	public void copyDeleteAndClearHistory() throws IOException {
		// two messages back to back from a sender the app doesn't know yet: both arrive, in order
		connectPeer();
		peerSends("text", "一");
		peerSends("text", "二");
		awaitAnnounced(peer.id, 2);
		MessageListActivity tab = open(MessageListActivity.class);
		ListView conversations = tab.findViewById(R.id.chat_list);
		assertEquals("2", text(conversations.getAdapter().getView(0, null, conversations), R.id.show_new_dot));
		ChattingActivity chat = openChat(peer.id);
		assertEquals(2, rowCount(chat));

		row(chat, 0).findViewById(R.id.tv_message_content).performLongClick();
		pick(1);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("一", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		row(chat, 0).findViewById(R.id.tv_message_content).performLongClick();
		pick(0);
		assertEquals(1, rowCount(chat));
		assertEquals("二", DB_Message.getChatingMsgList(peer.id).get(0).msg_body);

		chat.findViewById(R.id.title_more_image).performClick();
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.city_manager_pupupwindow);
		menu.performItemClick(null, 3, 3);
		assertEquals(0, rowCount(chat));
		assertNull(DB_Message.getChatingMsgList(peer.id));
		assertEquals(0, DB_Message.userInMainList(peer.id));
	}

	@Test
	public void aStoredMessageOfATypeWithoutARowOpensTheChat() {
		long now = System.currentTimeMillis();
		// 4, a voice-room invite: the chat has no row for it
		DB_Message.CreateMessage(new MessageBody(1, now, now, 1, peer.id, "x", 1, null, 4, 0));
		ChattingActivity chat = openChat(peer.id);
		assertEquals(1, rowCount(chat));
	}

	@Test
	public void receivedPictureOpensFullScreen() throws IOException {
		String url = store().fileUrl(store().saveFile(jpeg(), "jpg"));
		connectPeer();
		ChattingActivity chat = openChat(peer.id);
		peerSends("image", url);
		waitFor("the picture bubble", () -> rowCount(chat) == 1);

		row(chat, 0).findViewById(R.id.rl_image_layout).performClick();
		Intent zoom = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChattingAlbumTouchZoomActivity.class.getName(), zoom.getComponent().getClassName());
		Activity album = Robolectric.buildActivity(ChattingAlbumTouchZoomActivity.class, zoom).setup().get();
		assertEquals("1/1", text(album, R.id.custom_titlebar_text));
	}

	@Test
	public void secretaryLinksOpenWhatTheyName() {
		// The message list sends this to the secretary when it is empty; the welcome comes back.
		ImSession.GetInstance().SendMessage("10000", base64("CMD[[1]]"), "text");
		awaitAnnounced(10000, 1);
		ChattingActivity chat = openChat(10000);
		TextView welcome = row(chat, 0).findViewById(R.id.tv_message_content);

		clickLink(welcome, "-->装扮自己");
		Intent profile = shadowOf(chat).getNextStartedActivity();
		assertEquals(LookPersonalHomePageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(me.id, profile.getLongExtra("personal_user_id", 0));
		clickLink(welcome, "-->礼物商店");
		Intent shop = shadowOf(chat).getNextStartedActivity();
		assertEquals(LookGiftShoppingActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(10000, shop.getLongExtra("friend_id_key", 0));
		clickLink(welcome, "-->收费设置");
		assertEquals(FemaleChargeActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	/** A man (sex 0) needs intimacy 0.1 to write or talk and 2.0 to send pictures, except to the secretary. */
	@Test
	public void intimacyRulesForMen() throws IOException {
		connectPeer();
		ChattingActivity chat = openChat(peer.id);

		send(chat, "你好");
		assertTrue(dialogMessage().startsWith("亲密度为0℃"));
		confirm();
		Intent shop = shadowOf(chat).getNextStartedActivity();
		assertEquals(LookGiftShoppingActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(peer.id, shop.getLongExtra("friend_id_key", 0));
		assertEquals(0, rowCount(chat));

		holdToTalk(chat, 2300);
		idleFor(Duration.ofSeconds(1));
		assertEquals(0, rowCount(chat));

		store().addIntimacy(me.id, peer.id, 0.1);
		chat = openChat(peer.id);
		send(chat, "你好");
		assertMessage(peerReceives(), me.id, "text", "你好");
		choosePictureType(chat, 2);
		assertTrue(dialogMessage().startsWith("亲密度升到2℃之后即可发送图片"));

		ChattingActivity secretary = openChat(10000);
		choosePictureType(secretary, 2);
		assertEquals("发送图片", text(ShadowDialog.getLatestDialog().findViewById(R.id.control_customize_title)));
	}

	// ------------------------------------------------------------------ helpers

	private void connectPeer() {
		peerIm = ImPeer.login(peer.id, PASSWORD);
	}

	private void peerSends(String type, String body) {
		peerIm.send("MSG", System.nanoTime(), me.id, type, base64(body));
	}

	/** The next message the peer gets: {from, type, body}. */
	private String[] peerReceives() {
		String[] f = peerIm.await("RECVMSG");
		return new String[] {f[1], f[3], new String(Base64.getDecoder().decode(f[4]), StandardCharsets.UTF_8)};
	}

	/** Opens the chat from the intent the message list builds, and waits for the peer's profile. */
	private static ChattingActivity openChat(long userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class).putExtra("user_id", userId);
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
		waitFor("the peer's profile", () -> !text(chat, R.id.title_text).isEmpty());
		return chat;
	}

	private static void send(ChattingActivity chat, String text) {
		((EditText) chat.findViewById(R.id.input_content)).setText(text);
		chat.findViewById(R.id.send_icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Switches to voice input and holds the talk button this long, with a microphone giving 20 ms frames. */
	private static void holdToTalk(ChattingActivity chat, long millis) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				for (int i = 0; i + 1 < size; i += 2) {
					short sample = (short) (8000 * Math.sin(i * Math.PI * 440 / 8000));
					buffer[offset + i] = (byte) sample;
					buffer[offset + i + 1] = (byte) (sample >> 8);
				}
				return size;
			}
		});
		chat.findViewById(R.id.record_icon).performClick();
		View recordButton = chat.findViewById(R.id.record_button);
		recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		long end = System.currentTimeMillis() + millis;
		waitFor("the talk button held", () -> System.currentTimeMillis() > end);
		recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** "+" panel item (2 picture, 3 private picture). */
	private static void choosePictureType(ChattingActivity chat, int position) {
		chat.findViewById(R.id.add_icon).performClick();
		GridView types = chat.findViewById(R.id.show_select_type);
		types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
	}

	/** Chooses the camera for a picture, supplies the photo it takes and returns it to the chat. */
	private static void takePhotoAndSend(ChattingActivity chat, int position) throws IOException {
		choosePictureType(chat, position);
		pick(1);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		java.nio.file.Files.write(new File(output.getPath()).toPath(), jpeg());
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static int rowCount(ChattingActivity chat) {
		ListView list = chat.findViewById(R.id.message_chat_listview);
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The message row as the list draws it. */
	private static View row(ChattingActivity chat, int index) {
		ListView list = chat.findViewById(R.id.message_chat_listview);
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void clickLink(TextView view, String marker) {
		Spanned text = (Spanned) view.getText();
		int at = text.toString().indexOf(marker);
		ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
		assertEquals(marker, 1, spans.length);
		spans[0].onClick(view);
	}

	private static void assertMessage(String[] message, long from, String type, String body) {
		assertEquals(String.valueOf(from), message[0]);
		assertEquals(type, message[1]);
		assertEquals(body, message[2]);
	}
}
