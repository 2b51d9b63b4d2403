/*
 * Runs the one-to-one chat screen for a single peer, whose id comes from the launching intent and
 * is kept in a static field. Stored messages are loaded from DB_Message into listData and shown
 * through ChatingListAdapter; every new outgoing or incoming item is appended to that same list,
 * redrawn and scrolled into view. Outgoing text, voice and image content is Base64-encoded and
 * handed to ImSession, then stored in the database, and the returned row id later locates the item
 * again for resends, deletes and failure marks. A registered BroadcastReceiver and the main-thread
 * mHandler bring results from other components and worker threads back onto this list. An intimacy
 * value taken from the peer's profile gates calling, picture sending and, for some users,
 * messaging.
 */
package com.velnetix.yuai.ui.activity.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLayoutChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.db.DB_Message;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.event.FastCallBackParameter;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.file.FileManager.FileType;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.json.JsonLookUserInfoBean.BasicsLookUserInfo;
import com.velnetix.yuai.json.JsonUploadImageResultBean;
import com.velnetix.yuai.json.JsonUploadRecorderResultBean;
import com.velnetix.yuai.media.MessageSoundManager;
import com.velnetix.yuai.media.MessageSoundRecord;
import com.velnetix.yuai.media.MessageSoundTrack;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.net.utils.SignDownloadUtils;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.album.zoom.ChattingAlbumTouchZoomActivity;
import com.velnetix.yuai.ui.activity.call.Calling_Out_Activity;
import com.velnetix.yuai.ui.activity.friend.details.LookGiftShoppingActivity;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.friend.details.ReportUserActivity;
import com.velnetix.yuai.ui.activity.setting.FemaleChargeActivity;
import com.velnetix.yuai.ui.activity.setting.ThirdSharedActivity;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;
import com.velnetix.yuai.ui.adapter.ChatingListAdapter;
import com.velnetix.yuai.ui.adapter.ChattingBottomTypeGridAdapter;
import com.velnetix.yuai.ui.adapter.ChattingBottomTypeGridAdapter.BottomTypeInfo;
import com.velnetix.yuai.ui.controller.chat.ChattingController;
import com.velnetix.yuai.ui.dialog.CustomizeListDialogs;
import com.velnetix.yuai.ui.dialog.CustomizeListDialogs.DialogMenuItem;
import com.velnetix.yuai.ui.utils.NotificationHelper;
import com.velnetix.yuai.ui.utils.PopupWindowAdapter.PopupItemInfo;
import com.velnetix.yuai.ui.utils.PopupWindowUtil;
import com.velnetix.yuai.ui.utils.WebViewUtils;
import com.velnetix.yuai.ui.utils.WebViewUtils.WebViewType;
import com.velnetix.yuai.ui.view.MyGridView;
import com.velnetix.yuai.ui.view.MyTextView;
import com.velnetix.yuai.ui.view.RecordButton;
import com.velnetix.yuai.ui.view.animation.ChatGiftAnimation;
import com.velnetix.yuai.ui.view.emojicon.EmojiconEditText;
import com.velnetix.yuai.ui.view.emojicon.EmojiconGridFragment;
import com.velnetix.yuai.ui.view.emojicon.EmojiconsFragment;
import com.velnetix.yuai.ui.view.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener;
import com.velnetix.yuai.ui.view.emojicon.emoji.Emojicon;
import com.velnetix.yuai.ui.view.pbombview.ExplosionField;
import com.velnetix.yuai.ui.view.pbombview.factory.ExplodeParticleFactory;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChattingActivity extends BaseActivity implements
		OnClickListener,
		MessageSoundManager.iMessageSoundCallBack,
		EmojiconGridFragment.OnEmojiconClickedListener,
		OnEmojiconBackspaceClickedListener, OnLayoutChangeListener {

	/**
	 * Broadcast action whose only effect in MessageReceiver is an adapter redraw; it is registered
	 * together with the message actions in initViewsUIController.
	 */
	public static final String LOOK_USERINFO_FACE_UPDATE_ACTION = "look_userinfo_face_update_action";// 查看用户信息时的更新头像

	/**
	 * What codes for mHandler, posted by httpRequestRandomUserList after parsing the peer profile;
	 * the failure message carries the error text but is not acted on.
	 */
	public static final int GET_USERINFO_LIST_SUCCESS = 1;
	public static final int GET_USERINFO_LIST_FAILURE = 2;

	public static final String USER_ID_KEY = "user_id";
	public static final String USER_NICK_KEY = "user_nick";
	public static final String USER_INFO_KEY = "userinfo";
	public static final String IS_From_LookPersonalHome = "isFromLookPersonlaHomePage";
	/**
	 * When true, the profile entry in the menu and a tap on the peer's avatar close this screen
	 * instead of opening a new profile page; the avatar path also resets the flag before
	 * finishing.
	 */
	public boolean isFromLookPersonHomePage = false;

	/**
	 * Used on two paths: the adapter's private-image callback passes it as the remaining time to
	 * signal that viewing ended, and TrackEventActivated sends it to mHandler to clear every voice
	 * animation.
	 */
	public static final int PLAY_OVER = 888;
	/**
	 * Request code for the gallery picker started through ImageUtils.selectImage; onActivityResult
	 * matches it next to TAKE_PICTURE.
	 */
	public static final int REQUEST_CODE_SELECT_IMAGE = 100;

	/**
	 * Private mHandler codes that bring a finished re-upload of a locally saved voice or image
	 * file back to the UI thread; the two failure codes are received but do nothing.
	 */
	private static final int RESEND_RECORDE_UPLOAD_SUCCESS = 11;
	private static final int RESEND_RECORDE_UPLOAD_FAILURE = 22;
	private static final int RESEND_IMAGE_UPLOAD_SUCCESS = 33;
	private static final int RESEND_IMAGE_UPLOAD_FAILURE = 44;

	/**
	 * Posted whenever the messaging gate blocks a text send or a recording; mHandler answers with
	 * dialog type 3.
	 */
	private static final int MSG_TALK_INTIMACY = 1010; // 提示亲密度等级

	private TextView intimacyText;

	private RelativeLayout rootChattingLayout;
	private RelativeLayout titleLayout;
	private ImageView titleBack;
	private ImageView titleMore;

	private TextView titleText;
	private LinearLayout inputTextLayout;
	private ImageView switchRecordIcon;
	private ImageView switchExpressionIcon;
	private ImageView addIcon;
	private ImageView sendIcon;
	private EmojiconEditText inputContentEdit;

	private LinearLayout inputRecordLayout;
	private ImageView keyBroadImage;
	private ImageView switchExpression02;
	private ImageView addIcon02;
	private RecordButton recordButton;

	private LinearLayout selectTypeLayout;
	private MyGridView selectTypeGridView;
	private ChattingBottomTypeGridAdapter bottomTypeGridAdapter;

	private ListView chat_listView;
	private ChatingListAdapter adapter;
	private LinearLayout bottomRightLayout;

	private FrameLayout emojiLayout;

	// 底部右侧点击，礼物和电话
	private ImageView bottomRightGift;
	private ImageView bottomRightCall;

	private ChatGiftAnimation m_ChatGiftAnimation = null;

	// 无痕照部分
	private LinearLayout privateImageLayout;
	private ImageView privateImage;
	/**
	 * True only while a private image is on screen; the back key checks it before falling through
	 * to the default handling.
	 */
	private boolean currentShowState = false;
	private ExplosionField explosionField;

	private ChattingController chatingController;

	private IntentFilter intentFilter;
	private MessageReceiver messageReceiver;

	/**
	 * Static, so getCurrentMsgID reports the peer of the most recently opened chat screen without
	 * needing a reference to the activity; it is 0 when the intent carried no id.
	 */
	private static long chatUserID = 0;
	/**
	 * Starts from the peer profile in fullUserTitleInfo and here only grows, by amounts carried in
	 * received gift messages and gift-sent broadcasts; it is compared with 0.1 for messaging and 2
	 * for pictures and calls.
	 */
	private double intimacy;

	private List<MessageBody> listData = null;

	/**
	 * True when the conversation had no stored messages at open; the first sendMessageBody then
	 * broadcasts update type 1 with the friend id, and the flag is cleared afterwards, also by any
	 * received message from this peer.
	 */
	private boolean currentIsCreateMessage = false;

	private String nickName;
	private BasicsLookUserInfo baseUserInfo = null;
	private int start = 0;

	/**
	 * Set by showSelectPhotoList to 1 for an ordinary picture or 2 for a private one, and read
	 * when the chosen image is sent, so it must be set before the gallery or camera opens.
	 */
	private int currentSendImageType = 0;
	/**
	 * Camera output path stored by takePhoto and read back in onActivityResult, because the
	 * capture intent does not return the path.
	 */
	private String path = "";
	/**
	 * Keyed by a voice message body; clickOpearSignUpdateState starts a download only for a body
	 * not present here, and DOWN_SIGN_OK removes the entry.
	 */
	private HashMap<String, MessageBody> bbsDownloadMap = new HashMap<String, MessageBody>();

	public int getContentViewLayoutId() {
		return R.layout.look_chat_chatint_layout;
	}

	public static long getCurrentMsgID() {
		return chatUserID;
	}

	// 声音管理器
	private MessageSoundManager m_soundManager;
	/**
	 * Together with the selected item this decides whether a tap on a voice message starts, stops
	 * or switches playback; TrackEventActivated also updates it from the player state.
	 */
	private boolean currentPlaying = false; // 播放状态
	private MessageBody currentSelectedPlayBbsInfo = null; // 当前点击的是哪个信息

	/**
	 * Creates the sound manager with this activity as its listener, the controller, and a receiver
	 * for five broadcast actions; onDestroy unregisters that receiver, so registration and removal
	 * must stay paired.
	 */
	public void initViewsUIController() {
		m_soundManager = new MessageSoundManager();
		m_soundManager.m_messageSoundListener = this;

		chatingController = new ChattingController(this);

		messageReceiver = new MessageReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.velnetix.yuai.message_receiver_action");
		intentFilter.addAction("com.velnetix.yuai.message_send_failure_action");
		intentFilter.addAction(LOOK_USERINFO_FACE_UPDATE_ACTION);
		intentFilter.addAction("com.velnetix.yuai.friend_delete_success_remove_message");
		intentFilter.addAction("com.velnetix.yuai.send_parent_success_action");
		registerReceiver(messageReceiver, intentFilter);
	}

	public BaseController getUIController() {
		return chatingController;
	}

	/******************* 私密图片部分 ************************/

	public void showPrivateImage(String imageUrl, long secondTime) {
		// Shows the image and schedules runnable after secondTime milliseconds; the bitmap is set
		// only when ImageUtils returns one, so otherwise the ImageView keeps whatever it showed
		// before.
		currentShowState = true;
		privateImageLayout.setVisibility(View.VISIBLE);
		Bitmap bitmap = ImageUtils.getHeadBitmapByUrl(imageUrl, null);
		if (bitmap != null) {
			privateImage.setImageBitmap(bitmap);
		}
		myHandler.postDelayed(runnable, secondTime);
	}

	public void closePrivateImage() {
		// Cancelling the pending runnable keeps a later timer from exploding a layout that is
		// already hidden.
		currentShowState = false;
		privateImageLayout.setVisibility(View.GONE);
		myHandler.removeCallbacks(runnable);
	}

	/**
	 * Created with the activity on the main thread, so posted work runs there; it only times the
	 * private image.
	 */
	private Handler myHandler = new Handler();
	/**
	 * When the viewing time runs out, the flag is cleared and the layout is handed to
	 * ExplosionField for its particle animation rather than simply hidden.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			currentShowState = false;
			explosionField.explode(privateImageLayout);
		}

	};

	// ===========================================================================================

	public void initViewsAndListeners() {
		// Intent extras are read first because the view setup and initListData use chatUserID,
		// baseUserInfo and nickName; stored messages are loaded before the adapter is built, and
		// the profile request runs last so its result can refresh the already built title, header
		// and adapter.
		chatUserID = getIntent().getLongExtra(USER_ID_KEY, 0);
		isFromLookPersonHomePage = getIntent().getBooleanExtra(
				IS_From_LookPersonalHome, false);
		baseUserInfo = (BasicsLookUserInfo) getIntent().getSerializableExtra(USER_INFO_KEY);
		nickName = getIntent().getStringExtra(USER_NICK_KEY);

		initView();
		initViewListener();

		initMessageState();
		initListData();
		httpRequestRandomUserList(chatUserID);
	}

	/**
	 * The keyboard detection in onLayoutChange depends on this listener on the root layout.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		rootChattingLayout.addOnLayoutChangeListener(this);
	}

	/**
	 * Looks up and wires every view; the four bottom-panel entries get ids 1 to 4, which the grid
	 * click handler below switches on.
	 */
	public void initView() {
		rootChattingLayout = (RelativeLayout) findViewById(R.id.root_chatting_layout);

		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

		titleBack = (ImageView) findViewById(R.id.title_back);
		titleMore = (ImageView) findViewById(R.id.title_more_image);

		titleBack.setOnClickListener(this);
		titleMore.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title_text);
		intimacyText = (TextView) findViewById(R.id.intimacy_text);

		inputTextLayout = (LinearLayout) findViewById(R.id.input_text_layout);
		switchRecordIcon = (ImageView) findViewById(R.id.record_icon);
		switchExpressionIcon = (ImageView) findViewById(R.id.expression_icon);
		addIcon = (ImageView) findViewById(R.id.add_icon);
		sendIcon = (ImageView) findViewById(R.id.send_icon);
		inputContentEdit = (EmojiconEditText) findViewById(R.id.input_content);

		// Tapping or focusing the text field closes both the emoji and the extra panel so neither
		// stays open under the soft keyboard.
		inputContentEdit.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				emojiLayout.setVisibility(View.GONE);
				selectTypeLayout.setVisibility(View.GONE);
			}
		});

		inputContentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					emojiLayout.setVisibility(View.GONE);
					selectTypeLayout.setVisibility(View.GONE);
				}
			}
		});

		emojiLayout = (FrameLayout) findViewById(R.id.emojicons);
		// The emoji fragment fills the emojicons container; its clicks come back through
		// onEmojiconClicked and onEmojiconBackspaceClicked.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.emojicons, EmojiconsFragment.newInstance(false))
				.commit();

		switchRecordIcon.setOnClickListener(this);
		switchExpressionIcon.setOnClickListener(this);
		addIcon.setOnClickListener(this);

		sendIcon.setOnClickListener(this);

		inputRecordLayout = (LinearLayout) findViewById(R.id.input_record_layout);
		keyBroadImage = (ImageView) findViewById(R.id.image_keybroad);
		switchExpression02 = (ImageView) findViewById(R.id.expression_icon_02);
		addIcon02 = (ImageView) findViewById(R.id.add_icon_02);
		recordButton = (RecordButton) findViewById(R.id.record_button);

		keyBroadImage.setOnClickListener(this);
		switchExpression02.setOnClickListener(this);
		addIcon02.setOnClickListener(this);

		selectTypeLayout = (LinearLayout) findViewById(R.id.show_select_layout);
		selectTypeGridView = (MyGridView) findViewById(R.id.show_select_type);
		selectTypeGridView.setFocusable(false);
		selectTypeGridView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		List<BottomTypeInfo> selectTypeList = new ArrayList<BottomTypeInfo>();

		selectTypeList
				.add(new BottomTypeInfo(1, R.drawable.chat_open_gift, "礼物"));
		selectTypeList
				.add(new BottomTypeInfo(2, R.drawable.chat_open_call, "电话"));
		selectTypeList.add(new BottomTypeInfo(3, R.drawable.chat_open_picture,
				"图片"));
		selectTypeList.add(new BottomTypeInfo(4, R.drawable.chat_open_private,
				"无痕照"));

		bottomTypeGridAdapter = new ChattingBottomTypeGridAdapter(this,
				selectTypeList);
		selectTypeGridView.setAdapter(bottomTypeGridAdapter);

		selectTypeGridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				BottomTypeInfo bottomTypeInfo = bottomTypeGridAdapter
						.getItem(position);
				if (bottomTypeInfo != null) {
					// Panel ids: 1 opens the gift shop for this peer, 2 starts a call, 3 sends an
					// ordinary picture, 4 a private picture.
					switch (bottomTypeInfo._id) {
					case 1:
						selectTypeLayout.setVisibility(View.GONE);
						Bundle bundle = new Bundle();
						bundle.putLong("friend_id_key",
								chatUserID);
						AppUtils.startForwardActivity(ChattingActivity.this,
								LookGiftShoppingActivity.class, false, bundle);

						break;
					case 2:

						selectTypeLayout.setVisibility(View.GONE);
						// A fast double tap is ignored, and without network a toast is shown;
						// startCallFriendActivity then applies its own intimacy threshold.
						if (!AppUtils.isFastDoubleClick()) {
							if (NetworkUtils.isNetworkAvailable()) {
								startCallFriendActivity();
							} else {
								showToast(StringUtils
										.getResourcesString(R.string.net_disconnect_error));
							}
						}

						break;
					case 3:

						// Pictures are gated only when the peer is not AppConfig.XIAO_MISHU_ID and
						// the current user's sex value is 0 or less; then intimacy must be at
						// least 2.0, e.g. 1.5 shows dialog type 2 with threshold 2 while 2.0 opens
						// the photo source list.
						if (chatUserID != AppConfig.XIAO_MISHU_ID) {
							if (LoginUserSession.getInstance().getCurrentSex() <= 0) {
								if (intimacy >= 2.0) {
									showSelectPhotoList(1);
								} else {
									showIntimacyLittleDialog(2, 2);
								}
							} else {
								showSelectPhotoList(1);
							}
						} else {
							showSelectPhotoList(1);
						}

						break;
					case 4:
						// Same gate as ordinary pictures, but a passing check opens the source
						// list in private mode (type 2).
						if (chatUserID != AppConfig.XIAO_MISHU_ID) {
							if (LoginUserSession.getInstance().getCurrentSex() <= 0) {
								if (intimacy >= 2.0) {
									showSelectPhotoList(2);
								} else {
									showIntimacyLittleDialog(2, 2);
								}
							} else {
								showSelectPhotoList(2);
							}
						} else {
							showSelectPhotoList(2);
						}

						break;

					default:
						break;
					}

				}
			}
		});

		chat_listView = (ListView) findViewById(R.id.message_chat_listview);
		chat_listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		chat_listView.setCacheColorHint(0);
		// Touching the message list closes both panels and the keyboard and restores the gift and
		// call shortcuts; returning false lets the list still scroll.
		chat_listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				emojiLayout.setVisibility(View.GONE);
				selectTypeLayout.setVisibility(View.GONE);
				if (bottomRightLayout.getVisibility() == View.GONE) {
					bottomRightLayout.setVisibility(View.VISIBLE);
				}
				AppUtils.KeyBoard(inputContentEdit, false);
				return false;
			}
		});

		bottomRightLayout = (LinearLayout) findViewById(R.id.bottom_right_icon_layout);
		bottomRightGift = (ImageView) findViewById(R.id.gift_icon);
		bottomRightCall = (ImageView) findViewById(R.id.call_icon);

		bottomRightGift.setOnClickListener(this);
		bottomRightCall.setOnClickListener(this);

		m_ChatGiftAnimation = (ChatGiftAnimation) findViewById(R.id.chating_boxMainAmtion);

		privateImageLayout = (LinearLayout) findViewById(R.id.private_look_image_layout);
		privateImageLayout.setOnClickListener(this);
		privateImage = (ImageView) findViewById(R.id.private_look_image);
		explosionField = new ExplosionField(this, new ExplodeParticleFactory());

	}

	public void initMessageState() {
		// The result may be null or empty; initListData treats both as a new conversation.
		listData = DB_Message.getChatingMsgList(chatUserID);
	}

	public void initViewListener() {
		// The send button appears only when the trimmed text is non-empty and the add button
		// otherwise, so whitespace-only input never shows the send button.
		inputContentEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String str = arg0.toString().trim();
				if (StringUtils.stringEmpty(str) || str.length() <= 0) {
					sendIcon.setVisibility(View.GONE);
					addIcon.setVisibility(View.VISIBLE);
				} else {
					sendIcon.setVisibility(View.VISIBLE);
					addIcon.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void afterTextChanged(Editable arg0) {
			}
		});

		recordButton.setFastCallBack(new FastCallBack() {

			public void callback(int eventModel, Object ob) {
				// 1:开始录音 2:时间太短 3:取消 4:录音结束 5:录音失败
				if (eventModel == 1 || eventModel == 4 || eventModel == 5) {
					// Same gate as text sending: intimacy below 0.1, a peer id above 10000 and a
					// current sex value of 0. Start, finish and failure events are then dropped,
					// and only the start event raises the dialog, so it appears once per attempt.
					if (intimacy < 0.1 && chatUserID > 10000
							&& LoginUserSession.getInstance().getCurrentSex() == 0) {
						if (eventModel == 1)
							mHandler.sendEmptyMessage(MSG_TALK_INTIMACY);
						return;
					}
				}

				// Pressed background while recording, normal background for every other event.
				if (eventModel == 1) {
					recordButton
							.setBackgroundResource(R.drawable.btn_bg_reply_pressed);
				} else {
					recordButton
							.setBackgroundResource(R.drawable.btn_bg_reply_normal);
				}
				switch (eventModel) {
				case 1:
					// Recording start stops any voice message playback and clears its animations.
					activityForwardStopPlay();
					break;
				case 2:
					showToast("时间太短");
					break;
				case 3:
					showToast("录音已取消");
					break;
				// Both the finish event and the failure event pass the recorded file name to the
				// controller for upload, so a failed recording is handled the same way as a
				// finished one.
				case 4:
					if (ob != null) {
						String recorderName = String.valueOf(ob);
						chatingController.sendRecorderMessageUpload(recorderName);
					}
					break;
				case 5:
					if (ob != null) {
						String recorderName = String.valueOf(ob);
						chatingController.sendRecorderMessageUpload(recorderName);
					}
					break;
				}
			}
		});
	}

	// 注意： 进入聊天列表后，要把该聊天信息中，未读状态变成已读状态

	public void initListData() {
		// Marks this conversation read in the database, tells other screens through a broadcast
		// and cancels the notification whose id is the peer id cast to int, all before the adapter
		// is built.
		if ((listData == null)
				|| (listData != null && listData.size() == 0)) {
			currentIsCreateMessage = true;
		}

		fullUserTitleInfo();

		DB_Message.UpdateMsgStateAlreadRead(chatUserID);// 设置该聊天信息为已读
		sendBroadcast(new Intent("com.velnetix.yuai.message_state_update_action"));// 通知外层更新未读消息状态
		NotificationHelper.getInstance().cancel((int) chatUserID);

		adapter = new ChatingListAdapter(this, listData);
		adapter.setFriendBasicInfo(baseUserInfo);
		// Two-argument adapter callback: event 3 is a private-image view where ob is the item and
		// obj the remaining time in milliseconds; any other event is a long press where ob is the
		// position and obj the pressed view.
		adapter.setFastCallbackParameter(new FastCallBackParameter() {

			public void callback(int eventModel, Object ob, Object obj) {
				if (ob != null && obj != null) {
					if (eventModel == 3) {
						MessageBody messageBody = (MessageBody) ob;
						long secondTime = (Long) obj;
						// The remaining time is shortened by one second before display: 5000 shows
						// the image for 4000 ms and then explodes it, while 2000 or less closes it
						// at once; PLAY_OVER also closes it.
						if (secondTime != PLAY_OVER) {
							// 设置已读状态
							privateImageAlreadState(messageBody);

							// 显示图片
							if (secondTime - 1000 > 1000) {
								showPrivateImage(messageBody.msg_body,
										secondTime - 1000);
							} else {
								closePrivateImage();
							}
						} else {
							closePrivateImage();
						}
					} else {
						showItemLongDialog((View) obj, eventModel,
								(Integer) ob);
					}
				}
			}
		});

		adapter.setFastCallback(new FastCallBack() {

			public void callback(int eventModel, Object ob) {
				if (ob != null) {
					MessageBody info = (MessageBody) ob;
					if (info != null) {
						chatItemClickListener(eventModel, info);
					}
				}
			}
		});
		chat_listView.setAdapter(adapter);
		// Scrolls to the newest item and, if it is a drift message, appends the marker item after
		// it.
		if (listData != null && listData.size() > 0) {
			chat_listView.setSelection(listData.size() - 1);

			checkDriftMessageIsShow();
		}
	}

	public void privateImageAlreadState(MessageBody messageBody) {
		// Only received messages (msg_send_type 1) still in read state 1 are marked, in the
		// adapter and in the database, so repeated views do not rewrite the row.
		if (messageBody.msg_send_type == 1) {
			if (messageBody.recordAlreadState == 1) {
				if (adapter != null) {
					adapter.setPrivateImageMessageReadState(messageBody.msg_id);
				}
				DB_Message
						.UpdateRecordMsgStateAlreadRead(messageBody.userID, messageBody.msg_id);
			}
		}
	}

	/**
	 * type picks the text: 1 for calling, 2 for pictures, 3 for zero intimacy; intimacy is only
	 * the number inserted into the text. Confirming stops playback, closes the extra panel and
	 * opens the gift shop for this peer.
	 */
	public void showIntimacyLittleDialog(int type, int intimacy) {
		String content = "";
		if (type == 1) {
			content = "亲密度升到" + intimacy + "℃之后即可呼叫对方,送礼物可快速提升亲密度。";
		} else if (type == 2) {
			content = "亲密度升到" + intimacy + "℃之后即可发送图片给对方,送礼物可快速提升亲密度。";
		} else if (type == 3) {
			content = "亲密度为0℃。请赠送任意礼物打破这冰冷的局面。提升请密度后方可向心仪的T发消息。";
		}

		ViewUtils.showCustomDialog(this, "取消", "送礼物", content,
				new FastCallBack() {

					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							activityForwardStopPlay();
							selectTypeLayout.setVisibility(View.GONE);

							Bundle bundle = new Bundle();
							bundle.putLong(
									"friend_id_key",
									chatUserID);
							AppUtils.startForwardActivity(ChattingActivity.this,
									LookGiftShoppingActivity.class, false,
									bundle);

						}
					}
				});
	}

	/**
	 * 图片和相片选择及其拍照
	 */
	public void showSelectPhotoList(int selectType) {
		// Menu id 0 opens the gallery and 1 the camera; both results return through
		// onActivityResult, where the type stored here chooses ordinary or private sending.
		currentSendImageType = selectType;

		// 到相册选择，还是到相机拍照
		List<DialogMenuItem> listData = new ArrayList<DialogMenuItem>();
		listData.add(new DialogMenuItem(0,
				"本地图片"));
		listData.add(new DialogMenuItem(1, "手机拍摄"));

		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(
				this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("发送图片");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {
			public void callback(int eventModel, Object ob) {

				if (eventModel == 1) {
					customizeDialogs.dismiss();
					selectTypeLayout.setVisibility(View.GONE);
					if (ob != null) {
						DialogMenuItem menuInfo = (DialogMenuItem) ob;
						switch (menuInfo.menuID) {
						case 1:
							takePhoto();
							break;
						case 0:
							ImageUtils.selectImage(ChattingActivity.this,
									REQUEST_CODE_SELECT_IMAGE);

							break;
						}
					}
				}
			}
		});
		customizeDialogs.show();
	}

	private static final int TAKE_PICTURE = 200;

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// The target is a time-stamped .jpg in a folder on external storage; parent folders are
		// created for a new file and an existing file of the same name is deleted first. The path
		// is kept in the field because onActivityResult gets no path back.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ "/" + "myimage/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Only the confirm button (event 1) leads to resendFailureMessage.
	 */
	public void showResendMessageDialog(final MessageBody resendBody) {
		ViewUtils.showCustomDialog(this,
				StringUtils.getResourcesString(R.string.btn_cancle),
				StringUtils.getResourcesString(R.string.message_resend_text),
				"重发该消息?", new FastCallBack() {

					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							resendFailureMessage(resendBody);
						}
					}
				});
	}

	/**
	 * Shared handler for the title, both input bars, the shortcuts, the private-image overlay and
	 * the header's gift link. Emoji and extra panels are mutually exclusive: opening one hides the
	 * other and the shortcuts, closing one restores the shortcuts.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.gift_icon:
		case R.id.tips_gift_text:

			Bundle bundle = new Bundle();
			bundle.putLong("friend_id_key", chatUserID);
			AppUtils.startForwardActivity(ChattingActivity.this,
					LookGiftShoppingActivity.class, false, bundle);
			break;
		case R.id.call_icon:
			startCallFriendActivity();
			break;
		case R.id.title_more_image:
			showMoreMenuDialog();
			break;
		case R.id.record_icon:
			inputTextLayout.setVisibility(View.GONE);
			inputRecordLayout.setVisibility(View.VISIBLE);
			emojiLayout.setVisibility(View.GONE);
			selectTypeLayout.setVisibility(View.GONE);
			bottomRightLayout.setVisibility(View.VISIBLE);
			AppUtils.KeyBoard(inputContentEdit, false);
			break;
		case R.id.expression_icon:
		case R.id.expression_icon_02:
			AppUtils.KeyBoard(inputContentEdit, false);
			if (emojiLayout.getVisibility() == View.VISIBLE) {
				emojiLayout.setVisibility(View.GONE);
				bottomRightLayout.setVisibility(View.VISIBLE);
				break;
			}
			if (inputTextLayout.getVisibility() == View.GONE) {
				inputTextLayout.setVisibility(View.VISIBLE);
				inputRecordLayout.setVisibility(View.GONE);
			}
			bottomRightLayout.setVisibility(View.GONE);
			selectTypeLayout.setVisibility(View.GONE);
			emojiLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.add_icon:
		case R.id.add_icon_02:
			AppUtils.KeyBoard(inputContentEdit, false);
			if (selectTypeLayout.getVisibility() == View.VISIBLE) {
				selectTypeLayout.setVisibility(View.GONE);
				bottomRightLayout.setVisibility(View.VISIBLE);
				break;
			}
			selectTypeLayout.setVisibility(View.VISIBLE);
			emojiLayout.setVisibility(View.GONE);
			bottomRightLayout.setVisibility(View.GONE);
			break;
		case R.id.send_icon:
			// Checks in order: non-empty after trimming, at most 255 characters (256 shows a toast
			// and keeps the text), then the intimacy gate, which posts MSG_TALK_INTIMACY instead
			// of sending.
			String msgBody = inputContentEdit.getText().toString().trim();
			if (!StringUtils.stringEmpty(msgBody)) {
				if (msgBody.length() > 255) {
					showToast("输入的内容不能超过255个字符");

				} else {
					if (intimacy < 0.1 && chatUserID > 10000
							&& LoginUserSession.getInstance().getCurrentSex() == 0) {
						mHandler.sendEmptyMessage(MSG_TALK_INTIMACY);
						return;
					}
					sendTextMessage(msgBody);
				}
			} else {
				showToast("输入的内容不能为空");
			}
			break;
		case R.id.image_keybroad:
			// Returns to text input and forces focus and the soft keyboard into the field.
			inputRecordLayout.setVisibility(View.GONE);
			inputTextLayout.setVisibility(View.VISIBLE);
			inputContentEdit.requestFocus();
			AppUtils.KeyBoard(inputContentEdit, true);
			break;
		case R.id.private_look_image_layout:
			closePrivateImage();
			break;
		}
	}

	/**
	 * Menu ids: 1 profile, 2 report, 3 block, 4 clear history. Clearing deletes the stored
	 * messages, empties listData in place so the adapter keeps the same list object, and
	 * broadcasts state and list updates.
	 */
	public void showMoreMenuDialog() {
		final PopupWindowUtil pupWindow = new PopupWindowUtil(this);
		pupWindow.setFastCallBack(new FastCallBack() {

			public void callback(int eventModel, Object object) {
				if (eventModel == 0) {
					PopupItemInfo popupItemInfo = (PopupItemInfo) object;
					if (popupItemInfo != null) {
						switch (popupItemInfo.itemID) {
						case 1:
							activityForwardStopPlay();
							// A chat opened from a profile page goes back to it by finishing;
							// otherwise a profile page is opened with the cached profile when one
							// is loaded.
							if (isFromLookPersonHomePage) {
								finish();
							} else {
								if (NetworkUtils.isNetworkAvailable()) {
									Bundle bundle = new Bundle();
									if (baseUserInfo != null) {
										bundle.putSerializable(
												"personal_userinfo_key",
												baseUserInfo);
									}
									bundle.putLong(
											"personal_user_id",
											chatUserID);
									AppUtils.startForwardActivity(
											ChattingActivity.this,
											LookPersonalHomePageActivity.class,
											false, bundle);
								} else {
									showToast(StringUtils
											.getResourcesString(R.string.net_disconnect_error));
								}
							}
							break;
						case 2:
							showReportDialog();

							break;
						case 3:
							showDeleteMessageDialog();
							break;
						case 4:
							DB_Message.deleteMsgList(chatUserID);// 清空聊天记录
							sendBroadcast(new Intent(
									"com.velnetix.yuai.message_state_update_action"));
							if (listData != null) {
								listData.clear();
								if (adapter != null) {
									adapter.ResetListData(listData);
								}
							}

							Intent intent = new Intent(
									"com.prirabex.voicegames.ui.activity.ChatActivity");
							intent.putExtra(
									"is_update_key", true);
							intent.putExtra(
									"update_type",
									2);
							sendBroadcast(intent);

							break;
						default:
							break;
						}
					}
				}
			}
		});

		ArrayList<PopupItemInfo> contentFriendData = new ArrayList<PopupItemInfo>();
		contentFriendData.add(new PopupItemInfo(
				1, "查看资料"));
		contentFriendData.add(new PopupItemInfo(2,
				"举报"));
		contentFriendData.add(new PopupItemInfo(
				3, "拉黑"));
		contentFriendData.add(new PopupItemInfo(
				4, "清空聊天记录"));
		pupWindow.showCityManagerPopupWindown(titleLayout, contentFriendData);
	}

	/**
	 * 举报
	 */
	public void showReportDialog() {
		// The chosen reason's text becomes the report type passed to ReportUserActivity together
		// with the peer id; playback stops after the launch.
		List<DialogMenuItem> listData = new ArrayList<DialogMenuItem>();
		listData.add(new DialogMenuItem(0, "恶意骚扰"));
		listData.add(new DialogMenuItem(1, "色情信息"));
		listData.add(new DialogMenuItem(2, "性别不符"));
		listData.add(new DialogMenuItem(3, "垃圾广告"));
		listData.add(new DialogMenuItem(4, "盗用他人资料"));

		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(
				this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("请选择举报理由:");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {

			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					customizeDialogs.dismiss();
					if (ob != null) {
						DialogMenuItem dialogMenuItem = (DialogMenuItem) ob;
						if (dialogMenuItem != null) {
							Bundle reportBound = new Bundle();
							reportBound.putLong(
									"report_user_id", chatUserID);
							reportBound.putString(
									"report_user_type",
									dialogMenuItem.menuText);
							AppUtils.startForwardActivity(
									ChattingActivity.this,
									ReportUserActivity.class, false, reportBound,
									true);
							activityForwardStopPlay();
						}
					}
				}
			}
		});
		customizeDialogs.show();
	}

	/**
	 * 拉黑对方
	 */
	public void showDeleteMessageDialog() {
		// Confirming shows a progress dialog and asks the controller to block the peer with flag
		// 0; updateLockStateSuccess and updateLockStateFailure both close that dialog.
		ViewUtils.showCustomDialog(
				this,
				"取消",
				"确认",
				"拉黑后你将不再收到对方的消息和呼叫,且在好友列表互相看不到对方",
				new FastCallBack() {

					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							showProgressDialog("正在加入黑名单", true);
							chatingController.updateUserBolck(chatUserID, 0);
						}
					}
				});
	}

	public void sendTextMessage(String msgBody) {
		// The plain text is Base64-encoded without line breaks for ImSession with type text, while
		// the MessageBody keeps the plain text; the database insert returns the row id, kept in
		// _id so resends and deletes can find the item later.
		String msg_Content = Base64.encodeToString(msgBody.getBytes(), Base64.NO_WRAP);
		long messageID = ImSession.GetInstance().SendMessage(
				String.valueOf(chatUserID), msg_Content, "text");
		long messageTime = System.currentTimeMillis();
		MessageBody messageBody = new MessageBody(messageID, messageTime,
				messageTime, 0, chatUserID, msgBody,
				0, baseUserInfo, 0,0);
		messageBody._id = DB_Message.sendMessageCreateMessage(messageBody);
		sendMessageBody(messageBody);

	}

	public void checkDriftMessageIsShow(){
		// Only the last message is inspected; drift_type 1 there adds the marker item.
		if(listData!=null&&listData.size()>0){
			int dataSize = listData.size();
			MessageBody messageBody = listData.get(dataSize-1);
			if(messageBody!=null){
				if(messageBody.drift_type==1){
					addLastDriftMessage();
				}
			}
		}
	}
	
	public void addLastDriftMessage(){
		// The marker is an empty MessageBody with commType 3, added only to a non-empty list and
		// never stored in the database.
		MessageBody messageBody = new MessageBody();
		messageBody.commType = 3;
		if(listData!=null&&listData.size()>0){
			listData.add(messageBody);
			if (adapter != null) {
				adapter.ResetListData(listData);
			}
			if (listData != null && listData.size() > 0) {
				chat_listView.setSelection(listData.size() - 1);
			}
		}
	}
	
	public void sendRecoredMessage(String recoredUrl, int recrodeLenght) {
		// The wire payload joins duration and url with an underscore before Base64, e.g. length 7
		// and url x.amr gives 7_x.amr; the stored body keeps only the url and the length goes in
		// its own field.
		String content = Base64.encodeToString(
				(recrodeLenght + "_" + recoredUrl).getBytes(), Base64.NO_WRAP);
		long messageID = ImSession.GetInstance().SendMessage(
				String.valueOf(chatUserID), content, "audio");
		long messageTime = System.currentTimeMillis();
		MessageBody messageBody = new MessageBody(messageID, messageTime,
				messageTime, 0, chatUserID,
				recoredUrl, recrodeLenght, 0, 0, baseUserInfo);
		messageBody._id = DB_Message.sendMessageCreateMessage(messageBody);
		sendMessageBody(messageBody);
	}

	public void sendRecoredMessageFailure(String recorderFileName) {

		// Records a voice message that was not sent: msg_id 0, length taken from the file size,
		// and a body prefixed with local| so resendFailureMessage later uploads the file instead
		// of resending a url.
		if (!StringUtils.stringEmpty(recorderFileName)) {
			int recrodeLenght = (int) FileManager.fileSize(recorderFileName);
			long messageTime = System.currentTimeMillis();
			String recorderUrl = "local|" + recorderFileName;
			MessageBody messageBody = new MessageBody(0, messageTime,
					messageTime, 0, chatUserID,
					recorderUrl, recrodeLenght, 0, 0, baseUserInfo);
			messageBody._id = DB_Message.sendMessageCreateMessage(messageBody);
			sendMessageBody(messageBody);
		}
	}

	public void sendImageMessage(String localImagePath) {
		// currentSendImageType sets both the IM type and the stored commType: 1 gives image and 5,
		// 2 gives private_image and 7; any other value leaves an empty type and commType 0.
		String imageType = "";
		int messageType = 0;
		if (currentSendImageType == 1) {
			imageType = "image";
			messageType = 5;
		} else if (currentSendImageType == 2) {
			imageType = "private_image";
			messageType = 7;
		}
		String content = Base64.encodeToString(localImagePath.getBytes(), Base64.NO_WRAP);
		long messageID = ImSession.GetInstance().SendMessage(
				String.valueOf(chatUserID), content, imageType);
		long messageTime = System.currentTimeMillis();
		MessageBody messageBody = new MessageBody(messageID, messageTime,
				messageTime, 0, chatUserID,
				localImagePath, 0, baseUserInfo, messageType,0);
		messageBody._id = DB_Message.sendMessageCreateMessage(messageBody);
		sendMessageBody(messageBody);
	}

	public void sendImageMessageFailure(String imageFileUrl) {

		// Uses the same local| convention as failed voice messages, with commType from the current
		// image type, so a resend re-uploads the temp file.
		if (!StringUtils.stringEmpty(imageFileUrl)) {
			int messageType = 0;
			if (currentSendImageType == 1) {
				messageType = 5;
			} else if (currentSendImageType == 2) {
				messageType = 7;
			}

			long messageTime = System.currentTimeMillis();
			MessageBody messageBody = new MessageBody(0, messageTime,
					messageTime, 0, chatUserID,
					"local|" + imageFileUrl, 0, baseUserInfo, messageType,0);
			messageBody._id = DB_Message.sendMessageCreateMessage(messageBody);
			sendMessageBody(messageBody);
		}
	}

	// ==========================图片，语音点击重发=====================================

	public void resendFailureTextMessage(final MessageBody messageBody,
			long _id) {
		// Resends the stored plain text; only a positive id from ImSession updates the row,
		// otherwise the item stays marked as failed.
		String textContent = Base64.encodeToString(messageBody.msg_body.getBytes(), Base64.NO_WRAP);
		long messageID = ImSession.GetInstance().SendMessage(
				String.valueOf(chatUserID), textContent, "text");
		if (messageID > 0) {
			recoredResendSuccess(messageID, _id, null);
		}
	}

	public void resendFailureRecoredByIM(final MessageBody messageBody,
			long _id) {
		// Rebuilds the duration_url payload from the stored size and url, as sendRecoredMessage
		// does.
		String recordeContent = Base64.encodeToString((messageBody.size
				+ "_" + messageBody.msg_body).getBytes(), Base64.NO_WRAP);
		long messageID = ImSession.GetInstance().SendMessage(
				String.valueOf(chatUserID), recordeContent, "audio");
		if (messageID > 0) {
			recoredResendSuccess(messageID, _id, null);
		}
	}

	public void resendFailureImageByIM(final MessageBody messageBody, long _id) {
		String recordeContent = Base64.encodeToString(messageBody.msg_body.getBytes(), Base64.NO_WRAP);
		// commType 7 goes out again as private_image and any other value as image.
		long messageID = ImSession.GetInstance().SendMessage(
				String.valueOf(chatUserID), recordeContent,
				messageBody.commType == 7 ? "private_image" : "image");
		if (messageID > 0) {
			recoredResendSuccess(messageID, _id, null);
		}
	}

	public void resendFailureRecoredByUpload(final String msgBody, final long _id) {
		// Runs on the global thread pool. msgBody must split on the pipe into exactly two parts,
		// e.g. local|123.amr gives 123.amr; without network, or with another shape, nothing
		// happens and the item stays failed. The upload result goes to mHandler with the row id in
		// the bundle, so sending and the list update happen on the UI thread.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {

			public void run() {

				String[] bodyValue = msgBody.split("\\|");

				if (bodyValue != null && bodyValue.length == 2) {
					String reordeFileName = bodyValue[1];
					if (NetworkUtils.isNetworkAvailable()) {
						chatingController.sendMessageUploadFile(
								reordeFileName, FileType.Audio,
								new ResponseListener() {

									public void requestSuccess(Object result) {
										Message msg = new Message();
										msg.what = RESEND_RECORDE_UPLOAD_SUCCESS;
										msg.obj = result;
										Bundle bundle = new Bundle();
										bundle.putLong("_id", _id);
										msg.setData(bundle);
										mHandler.sendMessage(msg);
									}

									public void requestFailure(int errorCode,
											String failureStr) {
										mHandler.sendEmptyMessage(RESEND_RECORDE_UPLOAD_FAILURE);
									}
								});
					}
				}
			}
		});
	}

	public void resendFailureImageByUpload(final String msgBody, final long _id, final int commType) {
		// Same flow as the voice re-upload, but the file comes from the Temp directory and the
		// bundle also carries commType so mHandler can choose image or private_image.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {

			public void run() {

				String[] bodyValue = msgBody.split("\\|");

				if (bodyValue != null && bodyValue.length == 2) {
					String reordeFileName = bodyValue[1];
					if (NetworkUtils.isNetworkAvailable()) {
						chatingController.sendMessageUploadFile(
								reordeFileName, FileType.Temp,
								new ResponseListener() {

									public void requestSuccess(Object result) {
										Message msg = new Message();
										msg.what = RESEND_IMAGE_UPLOAD_SUCCESS;
										msg.obj = result;
										Bundle bundle = new Bundle();
										bundle.putLong("_id", _id);
										bundle.putInt("commType", commType);
										msg.setData(bundle);
										mHandler.sendMessage(msg);
									}

									public void requestFailure(int errorCode,
											String failureStr) {
										mHandler.sendEmptyMessage(RESEND_IMAGE_UPLOAD_FAILURE);
									}
								});
					}
				}
			}
		});
	}

	public void recoredResendSuccess(long messageID, long field_id, String msgBody) {
		// Finds the item by database row id in the adapter's list, gives it the new IM id, clears
		// the failed flag and replaces the body when one is passed (an uploaded image url), then
		// writes the same to the database and broadcasts update type 2; it stops at the first
		// match.
		List<MessageBody> listBodyList = adapter.getListData();
		if (listBodyList != null && listBodyList.size() > 0) {
			for (int i = 0; i < listBodyList.size(); i++) {
				MessageBody itemBody = listBodyList.get(i);
				if (itemBody != null) {
					if (itemBody._id == field_id) {
						itemBody.msg_id = messageID;
						itemBody.send_result = 0;
						if (msgBody != null) {
							itemBody.msg_body = msgBody;
						}
						if (adapter != null) {
							adapter.ResetListData(listBodyList);
						}
						DB_Message.ResendMessageUpdateMsgID(field_id,
								messageID, itemBody.userID, itemBody.msg_body);

						Intent intent = new Intent(
								"com.prirabex.voicegames.ui.activity.ChatActivity");
						intent.putExtra("is_update_key",
								true);
						intent.putExtra("update_type",
								2);
						sendBroadcast(intent);

						return;
					}
				}
			}
		}
	}

	public void resendFailureMessage(MessageBody messageBody) {
		// Dispatches by commType: 0 text, 1 voice, 5 and 7 images. Bodies starting with local were
		// never uploaded and go through the upload path, others already hold a remote url and are
		// sent again directly; empty bodies and other commTypes are ignored.
		if (messageBody != null) {
			long _id = messageBody._id;
			if (messageBody.commType == 0) {
				resendFailureTextMessage(messageBody, _id);
			} else if (messageBody.commType == 1) {
				String msgBody = messageBody.msg_body;
				if (!StringUtils.stringEmpty(msgBody)) {
					if (msgBody.startsWith("local")) {
						resendFailureRecoredByUpload(msgBody, _id);
					} else {
						resendFailureRecoredByIM(messageBody, _id);
					}
				}
			} else if (messageBody.commType == 5 || messageBody.commType == 7) {
				String msgBody = messageBody.msg_body;
				if (!StringUtils.stringEmpty(msgBody)) {
					if (msgBody.startsWith("local")) {
						resendFailureImageByUpload(msgBody, _id, messageBody.commType);
					} else {
						resendFailureImageByIM(messageBody, _id);
					}
				}
			}
		}
	}

	////////////////////////// 定义EMOJI表情显示与否/////////////////////////////////////

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(inputContentEdit, emojicon);
	}

	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(inputContentEdit);
	}

	// ===========================================================================================

	public void startCallFriendActivity() {
		// The threshold always works out to 2, so a call needs intimacy of at least 2; 1.9 shows
		// dialog type 1 with 2. With no peer profile loaded nothing happens, since the call screen
		// needs the face and sex from it.
		int currentStar = 2;
		if (currentStar <= 2) {
			currentStar = 2;
		}
		if (intimacy >= currentStar) {
			Bundle callBound = new Bundle();
			if (baseUserInfo != null) {
				activityForwardStopPlay();
				callBound.putString("friend_face",
						baseUserInfo.face);
				callBound.putInt("friend_sex",
						baseUserInfo.sex);
				callBound.putLong("friend_id", chatUserID);
				callBound.putString("friend_name",
						nickName);
				callBound.putInt("scene_type", 2);
				AppUtils.startForwardActivity(ChattingActivity.this,
						Calling_Out_Activity.class, false, callBound,true);
			}
		} else {
			showIntimacyLittleDialog(1, currentStar);
		}
	}

	public void sendMessageBody(MessageBody msgInfo) {
		// Common tail of every send: appends to listData (creating it if null), redraws, scrolls
		// to the end, clears the input and tells the outer chat list whether this was a new
		// conversation (type 1) or an update (type 2).
		if (listData == null) {
			listData = new ArrayList<MessageBody>();
		}
		listData.add(msgInfo);
		if (adapter != null) {
			adapter.ResetListData(listData);
		}
		if (listData != null && listData.size() > 0) {
			chat_listView.setSelection(listData.size() - 1);
		}
		inputContentEdit.setText("");
		Intent intent = new Intent("com.prirabex.voicegames.ui.activity.ChatActivity");
		intent.putExtra("is_update_key", true);
		if (currentIsCreateMessage) {
			intent.putExtra("update_type",
					1);
			intent.putExtra("friend_id", msgInfo.userID);
		} else {
			intent.putExtra("update_type",
					2);
		}
		sendBroadcast(intent);
		currentIsCreateMessage = false;
	}

	// =====================================================================================

	public void clickOpearSignUpdateState(MessageBody info) {
		// A local|name body is rewritten in place to the bare file name, while a remote body is
		// reduced to the file name of its url; that name is then looked up in the audio directory.
		String signFileName = "";
		if (!StringUtils.stringEmpty(info.msg_body)) {
			if (info.msg_body.contains("local")) {
				String[] signArray = info.msg_body.split("\\|");
				if (signArray != null && signArray.length == 2) {
					signFileName = signArray[1];
					info.msg_body = signFileName;
				}
			} else {
				signFileName = NetworkUtils.getNetUrlNameBy(info.msg_body);
			}

			boolean userSingnIsok = FileManager.checkFileIsExists(
					FileType.Audio, signFileName);
			if (userSingnIsok) {
				// 文件存在，直接播放
				boolean isFrist = false;
				if (currentSelectedPlayBbsInfo == null) {
					isFrist = true;
					currentSelectedPlayBbsInfo = info;
				}

				if (currentSelectedPlayBbsInfo.msg_body.equals(info.msg_body)) {
					if (isFrist) {
						currentPlaying = true;
						startPlayRecord(info);
					} else {
						if (currentPlaying) {
							stopPlayRecord();
							currentPlaying = false;
						} else {
							currentPlaying = true;
							startPlayRecord(info);
						}
					}
				} else {
					stopPlayRecord();
					startPlayRecord(info);
					currentPlaying = true;
				}
				updatePlayAnimState(info);
				currentSelectedPlayBbsInfo = info;
			} else {
				// 判断网络是否可用，如果可用，去下载
				if (NetworkUtils.isNetworkAvailable()) {
					if (!bbsDownloadMap.containsKey(info.msg_body)) {
						SignDownloadUtils.downloadUserSign(info.msg_body,
								mHandler);
					}
					// 停止播放
					stopPlayRecord();
					if (currentSelectedPlayBbsInfo != null
							&& (currentSelectedPlayBbsInfo == null || currentSelectedPlayBbsInfo.msg_body
									.equals(info.msg_body))) {
						currentPlaying = false;
					} else {
						currentPlaying = true;
					}
					updatePlayAnimState(info);
					currentSelectedPlayBbsInfo = info;
				} else {
					showToast("网络不稳定,请稍后重试");
				}
			}
		}
	}

	/**
	 * Flips the animation flag of every item whose body equals the tapped body and clears it on
	 * all others, including empty-body items, then redraws once.
	 */
	public synchronized void updatePlayAnimState(MessageBody itemInfo) {
		if (adapter != null) {
			List<MessageBody> tempData = adapter.getListData();
			if (tempData != null && tempData.size() > 0) {
				for (int i = 0; i < tempData.size(); i++) {
					MessageBody bbsInfo = tempData.get(i);
					if (bbsInfo != null) {
						String msgBody = bbsInfo.msg_body;
						if (!StringUtils.stringEmpty(msgBody)) {
							if (msgBody.equals(itemInfo.msg_body)) {
								bbsInfo.isShowAnim = !bbsInfo.isShowAnim;
							} else {
								bbsInfo.isShowAnim = false;
							}
						} else {
							bbsInfo.isShowAnim = false;
						}
					}
				}
				adapter.ResetListData(tempData);
			}
		}
	}

	public MessageBody updateBbsInfoAnimPlayStart(String signUrl) {
		// Returns the first item whose body equals the url, or null; no flags are changed here.
		if (!StringUtils.stringEmpty(signUrl)) {
			if (listData != null && listData.size() > 0) {
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i) != null) {
						if (signUrl.equals(listData.get(i).msg_body)) {
							return listData.get(i);
						}
					}
				}
			}
		}
		return null;
	}

	public synchronized void updateAllAnimStateStop() {
		// Clears the animation flag on every item and redraws once.
		List<MessageBody> tempData = adapter.getListData();
		if (tempData != null && tempData.size() > 0) {
			for (int i = 0; i < tempData.size(); i++) {
				MessageBody bbsInfo = tempData.get(i);
				if (bbsInfo != null) {
					bbsInfo.isShowAnim = false;
				}
			}
			adapter.ResetListData(tempData);
		}
	}

	public void activityForwardStopPlay() {
		// Used before leaving for another screen, on the home key and on destroy: stops the
		// player, forgets the selection so the next tap counts as a first tap, and clears all
		// animations.
		stopPlayRecord();
		currentPlaying = false;
		currentSelectedPlayBbsInfo = null;
		updateAllAnimStateStop();
	}

	public void onDestroy() {
		// The receiver is nulled after unregistering so a second pass never unregisters it twice.
		super.onDestroy();
		activityForwardStopPlay();
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}
	}

	public void fullUserTitleInfo() {
		// Called at open and again after the profile request succeeds. The thread only posts to
		// the main looper, so the avatar bitmap lookup and window background change run on the UI
		// thread.
		if (baseUserInfo != null) {
			nickName = baseUserInfo.nickname;
			intimacy = baseUserInfo.intimacy;
			start = baseUserInfo.star;
			intimacyText.setText("亲密度:" + intimacy + "℃");

			new Thread() {
				@Override
				public void run() {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = ImageUtils.getHeadBitmapByUrl(
									baseUserInfo.thumb, null);
							if (bitmap != null) {
								getWindow().setBackgroundDrawable(
										new BitmapDrawable(ImageUtils.squareToRectangleBitmapByChatting(bitmap)));
							}
						}
					});
				}
			}.start();
		}
		// The tips header with the peer's name and underlined gift link is added only for
		// conversations with at most one message, and only once, since a header count above zero
		// skips it on the second call; its link reaches onClick through tips_gift_text.
		if (!StringUtils.stringEmpty(nickName)) {
			titleText.setText(nickName);
			if(listData==null||(listData!=null&&listData.size()<=1)){
				if (chat_listView.getHeaderViewsCount()==0) {
					View footView = LayoutInflater.from(this).inflate(
							R.layout.chatting_top_layout, null);
					MyTextView tips = (MyTextView) footView
							.findViewById(R.id.tips_01);
					tips.setText("送礼物可以增加 [" + nickName
							+ "] 对你的好感，提升双方的亲密度");
					
					TextView giftText = (TextView)footView.findViewById(R.id.tips_gift_text);
					giftText.setOnClickListener(this);
					giftText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					
					chat_listView.addHeaderView(footView);
				}
			}
		}
	}

	/**
	 * 开始语音播放
	 */
	public void startPlayRecord(MessageBody bbsInfo) {
		if (bbsInfo != null) {
			// The file name is taken from the body's url and played from the audio directory; a
			// null or empty body plays nothing.
			if (!StringUtils.stringEmpty(bbsInfo.msg_body)) {
				String singFilename = NetworkUtils
						.getNetUrlNameBy(bbsInfo.msg_body);
				m_soundManager.playSoundByInternal(FileManager
						.getInitModelFullDir(FileType.Audio, singFilename));
			}
		}
	}

	/**
	 * 停止语音播放
	 */
	public void stopPlayRecord() {
		m_soundManager.stopSoundByInternal();
	}

	public void RecordEventActivated(MessageSoundRecord record,
			boolean recordSuccess) {

	}

	public void RecordTimerChange(MessageSoundRecord record, long timer) {

	}

	public void TrackEventActivated(MessageSoundTrack track, int playState) {
		// States -1 and 2 are both treated as end of playback; posting PLAY_OVER to mHandler lets
		// the animation reset run on the main thread.
		if (playState == -1 || playState == 2) {
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
		} else if (playState == 1) {
			currentPlaying = true;
		}
	}

	@Override
	public void keyCodePressedHome() {
		// The home key stops playback in the same way as leaving the screen.
		activityForwardStopPlay();
	}

	/**
	 * Main-thread handler for results from worker threads and the download helper; besides this
	 * class's codes it also receives SignDownloadUtils.DOWN_SIGN_OK.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_USERINFO_LIST_SUCCESS:
				if (msg.obj != null) {
					// On success the profile is cached in ChatUserBasicsInfoUtils, replaces
					// baseUserInfo, refreshes title, intimacy and header, goes to the adapter and
					// is announced to the outer list.
					JsonLookUserInfoBean jsonUserRequestInfoBean = (JsonLookUserInfoBean) msg.obj;
					if (jsonUserRequestInfoBean != null
							&& jsonUserRequestInfoBean.data != null) {
						BasicsLookUserInfo currentUserInfo = jsonUserRequestInfoBean.data;
						if (currentUserInfo != null) {

							ChatUserBasicsInfoUtils.getInstance()
									.addBasicsInfoToList(currentUserInfo);
							baseUserInfo = currentUserInfo;
							fullUserTitleInfo();

							if (adapter != null) {
								adapter.setFriendBasicInfo(currentUserInfo);
							}

							// 更新聊天界面用户信息
							Intent intent = new Intent(
									"com.prirabex.voicegames.ui.activity.ChatActivity");
							intent.putExtra(
									"is_update_key",
									true);
							intent.putExtra(
									"update_type",
									2);
							sendBroadcast(intent);
						}
					}
				}
				break;
			case GET_USERINFO_LIST_FAILURE:

				break;
			case PLAY_OVER:
				updateAllAnimStateStop();
				break;
			case SignDownloadUtils.DOWN_SIGN_OK:// 语音文件下载完成
				if (msg.obj != null) {
					// obj is the downloaded url; playback starts only if the flag left by
					// clickOpearSignUpdateState is still true and the file belongs to the selected
					// item, so downloads for other items finish silently.
					String userSingUrl = String.valueOf(msg.obj);
					bbsDownloadMap.remove(userSingUrl);
					if (currentPlaying) {
						if (currentSelectedPlayBbsInfo == null
								|| (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.msg_body
										.equals(userSingUrl))) {
							MessageBody info = updateBbsInfoAnimPlayStart(userSingUrl);
							startPlayRecord(info);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case RESEND_RECORDE_UPLOAD_SUCCESS:
				if (msg.obj != null) {
					// _id stays 0 when the bundle is missing, which makes the final update skip;
					// the uploaded url is sent with the result's length as duration_url.
					long _id = 0;
					Bundle bundle = msg.getData();
					if (bundle != null) {
						_id = bundle.getLong("_id");
					}
					JsonUploadRecorderResultBean uploadResult = (JsonUploadRecorderResultBean) msg.obj;
					if (uploadResult != null && !StringUtils.stringEmpty(uploadResult.data)) {
						int recorderLenth = (int) uploadResult.recorderLenth;
						String msgBody = uploadResult.data;
						String recordeContent = Base64.encodeToString((recorderLenth
								+ "_" + msgBody).getBytes(), Base64.NO_WRAP);
						long messageID = ImSession.GetInstance().SendMessage(
								String.valueOf(chatUserID), recordeContent,
								"audio");
						if (messageID > 0 && _id > 0) {
							recoredResendSuccess(messageID, _id, null);
						}
					}
				}
				break;
			case RESEND_RECORDE_UPLOAD_FAILURE:
				break;
			case RESEND_IMAGE_UPLOAD_SUCCESS:
				if (msg.obj != null) {
					long _id = 0;
					// commType defaults to 5, an ordinary image, when no bundle is present; the
					// uploaded url replaces the local body in the list and the database.
					int commType = 5;
					Bundle bundle = msg.getData();
					if (bundle != null) {
						_id = bundle.getLong("_id");
						commType = bundle.getInt("commType");
					}
					JsonUploadImageResultBean uploadResult = (JsonUploadImageResultBean) msg.obj;
					if (uploadResult != null
							&& !StringUtils.stringEmpty(uploadResult.data)) {
						String msgBody = uploadResult.data;
						String recordeContent = Base64.encodeToString(msgBody.getBytes(), Base64.NO_WRAP);
						long messageID = ImSession.GetInstance().SendMessage(
								String.valueOf(chatUserID), recordeContent,
								commType == 7 ? "private_image" : "image");
						if (messageID > 0 && _id > 0) {
							recoredResendSuccess(messageID, _id, msgBody);
						}
					}
				}
				break;
			case RESEND_IMAGE_UPLOAD_FAILURE:

				break;
			case MSG_TALK_INTIMACY:
				showIntimacyLittleDialog(3, 1);
				break;
			}
		}
	};

	public void httpRequestRandomUserList(final long userID) {
		System.out.println("------ Chatting httpRequestRandomUserList 1 ");
		// Fetches the peer profile on the thread pool and posts either outcome to mHandler.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			public void run() {
				String requestResult = AccountApi.getInstance().getLookUserInfo(
						userID);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonLookUserInfoBean.class, new ResponseListener() {

							public void requestSuccess(Object result) {
								Message msg = new Message();
								msg.what = GET_USERINFO_LIST_SUCCESS;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}

							public void requestFailure(int errorCode,
									String failureStr) {
								Message msg = new Message();
								msg.what = GET_USERINFO_LIST_FAILURE;
								msg.obj = failureStr;
								mHandler.sendMessage(msg);
							}
						});
			}
		});
	}

	/**
	 * Adapter event codes: 1 voice tap, 2 resend, 3 peer avatar, 5 and 9 redraw on the UI thread,
	 * 6 call, 8 image viewer, 11 and 16 gift shop, 12 to 14 web pages, 15 own profile, 17 top-up,
	 * 18 sharing, 19 FemaleChargeActivity.
	 */
	public void chatItemClickListener(int eventModel, MessageBody msgBody) {
		if (eventModel == 1) {// 录音点击事件
			// For a received voice item the adapter's read mark needs state 1, but the database
			// update runs on every tap.
			if (msgBody.msg_send_type == 1) {
				if (adapter != null) {
					if (msgBody.recordAlreadState == 1) {
						adapter.setRecordMessageReadState(msgBody.msg_id);
					}
				}
				DB_Message.UpdateRecordMsgStateAlreadRead(msgBody.userID, msgBody.msg_id);
			}
			clickOpearSignUpdateState(msgBody);
		} else if (eventModel == 2) {// 录音，图片重发
			showResendMessageDialog(msgBody);
		} else if (eventModel == 3) {// 头像点击事件
			// Avatars with id 0 or below and the XIAO_MISHU_ID account are ignored.
			if (msgBody.userID > 0 && AppConfig.XIAO_MISHU_ID != msgBody.userID) {
				if (!isFromLookPersonHomePage) {
					if (NetworkUtils.isNetworkAvailable()) {
						Bundle bundle = new Bundle();
						if(bundle!=null){
							bundle.putSerializable("personal_userinfo_key", baseUserInfo);
						}
						bundle.putLong("personal_user_id",msgBody.userID);
						AppUtils.startForwardActivity(ChattingActivity.this,
								LookPersonalHomePageActivity.class, false,bundle);
					} else {
						showToast(StringUtils
								.getResourcesString(R.string.net_disconnect_error));
					}
				} else {
					isFromLookPersonHomePage = false;
					finish();
				}
			}
		} else if (eventModel == 5) {
			if (adapter != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		} else if (eventModel == 6) {
			startCallFriendActivity();
		} else if (eventModel == 8) {// 查看大图

			if (msgBody != null) {
				// The viewer gets every image message of this conversation from the database plus
				// the tapped one as the starting item.
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						"image_message_list_key",
						(Serializable) DB_Message.getImageMessageList(chatUserID));
				bundle.putSerializable(
						"image_message_select_info_key",
						msgBody);
				AppUtils.startForwardActivity(ChattingActivity.this,
						ChattingAlbumTouchZoomActivity.class, false, bundle);
			}
		} else if (eventModel == 9) {
			runOnUiThread(new Runnable() {
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});

		} else if (eventModel == 11) {// 底部商店item点击
			Bundle bundle = new Bundle();
			bundle.putLong("friend_id_key", chatUserID);
			AppUtils.startForwardActivity(this, LookGiftShoppingActivity.class, false, bundle);
		} else if (eventModel == 12) {
			WebViewUtils.startForwardWebviewByType(this, WebViewType.JiFen);
		} else if (eventModel == 13) {
			WebViewUtils.startForwardWebviewByType(this, WebViewType.GongLue);
		} else if (eventModel == 14) {
			WebViewUtils.startForwardWebviewByType(this, WebViewType.ADV_CENTER);
		} else if (eventModel == 15) {// 自己头像点击事件
			Bundle lookBundle = new Bundle();
			lookBundle.putLong("personal_user_id", LoginUserSession.getInstance().getUserId());
			
			AppUtils.startForwardActivity(ChattingActivity.this, LookPersonalHomePageActivity.class, false,
					lookBundle);
		} else if (eventModel == 16) {
			Bundle bundle = new Bundle();
			bundle.putLong("friend_id_key", chatUserID);
			AppUtils.startForwardActivity(this, LookGiftShoppingActivity.class, false, bundle);
		} else if (eventModel == 17) {// 充值
			AppUtils.startForwardActivity(ChattingActivity.this,
					TopUpCoinsActivity.class, false);
		} else if (eventModel == 18) {
			AppUtils.startForwardActivity(this, ThirdSharedActivity.class, false);
		} else if (eventModel == 19) {
			AppUtils.startForwardActivity(this, FemaleChargeActivity.class, false);
		}
	}

	public void showItemLongDialog(View view, final int type,
			final int position) {
		// type 1 adds a copy entry next to delete. Delete needs a positive row id, so items
		// without one such as the drift marker stay; it removes the database row and the list item
		// and broadcasts update type 2.
		List<DialogMenuItem> listData = new ArrayList<DialogMenuItem>();
		listData.add(new DialogMenuItem(0, "删除"));
		if (type == 1) {
			listData.add(new DialogMenuItem(1, "复制"));
		}
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(
				this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("请选择:");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {

			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					MessageBody messageBody = adapter.getItem(position);
					if (messageBody != null) {
						if (adapter.getCount() > 1) {
							if (position == adapter.getCount() - 1) {
								adapter.getItem(position - 1);
							}
						}
						switch (((DialogMenuItem) ob).menuID) {
						case 0:
							long fieldID = messageBody._id;
							if (fieldID > 0) {
								DB_Message.deleteMessageByID(fieldID,messageBody.userID);
								deleteListItem(fieldID);

								Intent intent = new Intent(
										"com.prirabex.voicegames.ui.activity.ChatActivity");
								intent.putExtra(
										"is_update_key",
										true);
								intent.putExtra(
										"update_type",
										2);
								sendBroadcast(intent);

							}
							customizeDialogs.dismiss();
							break;
						case 1:
							copyMsgContent(messageBody.msg_body);
							customizeDialogs.dismiss();
							break;
						}
					}
				}
			}
		});

		customizeDialogs.show();
	}

	/**
	 * 删除列表中的某条记录
	 * 
	 * @param failedID
	 */
	public void deleteListItem(long failedID) {
		// Returns right after the first removal, so removing inside the loop never skips an
		// element.
		if (adapter != null) {
			List<MessageBody> listData = adapter.getListData();
			if (listData != null && listData.size() > 0) {
				for (int i = 0; i < listData.size(); i++) {
					MessageBody messageBody = listData.get(i);
					if (messageBody != null) {
						if (messageBody._id == failedID) {
							listData.remove(messageBody);
							adapter.notifyDataSetChanged();
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * 更新某条的发送失败状态
	 * @param messageID
	 */
	public void updateMeeageFailureState(long messageID) {
		// Matches the IM message id, not the row id; send_result 1 is the failed state that the
		// resend path sets back to 0.
		if (adapter != null) {
			List<MessageBody> listData = adapter.getListData();
			if (listData != null && listData.size() > 0) {
				for (int i = 0; i < listData.size(); i++) {
					MessageBody messageBody = listData.get(i);
					if (messageBody != null) {
						if (messageBody.msg_id == messageID) {
							messageBody.send_result = 1;
							adapter.ResetListData(listData);
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * 复制文本到剪切板
	 * 
	 * @param message
	 */
	@SuppressWarnings("deprecation")
	public void copyMsgContent(String message) {
		// Puts the text on the system clipboard as plain text and confirms with a toast.
		ClipboardManager cm = (ClipboardManager) this
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("copy", message);
		cm.setPrimaryClip(clip);
		showToast("已复制");
	}

	public class MessageReceiver extends BroadcastReceiver {

		/**
		 * onReceive runs on the main thread, so the list and text views are updated directly.
		 */
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if ("com.velnetix.yuai.message_receiver_action".equals(action)) {// 接收消息广播
				long userID = intent.getLongExtra("friend_id", 0);
				// For any peer id above 0 this conversation is marked read and a state broadcast
				// is sent; only messages from the open peer are appended, given the loaded profile
				// and scrolled into view, while the drift check runs for every message.
				if (userID > 0) {
					if (intent.getSerializableExtra("msg_info") != null) {
						MessageBody messageBody = (MessageBody) intent
								.getSerializableExtra("msg_info");
						if (messageBody != null) {
							DB_Message
									.UpdateMsgStateAlreadRead(chatUserID);
							sendBroadcast(new Intent(
									"com.velnetix.yuai.message_state_update_action"));
							if (userID == chatUserID) {
								if (baseUserInfo != null) {
									messageBody.baseUserInfo = baseUserInfo;
								}
								if (listData == null) {
									listData = new ArrayList<MessageBody>();
								}
								listData.add(messageBody);
								if (adapter != null) {
									adapter.ResetListData(listData);
								}
								if (listData != null && listData.size() > 0) {
									chat_listView
											.setSelection(listData.size() - 1);
								}
								currentIsCreateMessage = false;

								if (messageBody.commType == 6) {// 播放声音和动画
									if (messageBody.msg_send_type == 1) {// 如果是自己收到才播放
										String giftMessageBody = messageBody.msg_body;
										if (!StringUtils
												.stringEmpty(giftMessageBody)) {
											// A received gift body splits on underscores into at
											// least four parts: the third is the gift image url
											// for the animation and the fourth is parsed as a
											// double and added to intimacy when positive, e.g.
											// a_b_g.png_1.5 raises 3.0 to 4.5.
											String[] giftBodyContent = giftMessageBody
													.split("_");
											if (giftBodyContent != null
													&& giftBodyContent.length >= 4) {
												String giftUrl = giftBodyContent[2];
												if (!StringUtils
														.stringEmpty(giftUrl)) {
													startGiftAnmantion(giftUrl);
												}
												double qinmidu = Double
														.parseDouble(giftBodyContent[3]);
												if (qinmidu > 0) {
													intimacy += qinmidu;
													intimacyText.setText("亲密度:"
															+ intimacy + "℃");
												}
											}
										}
									}
								}
							}
							checkDriftMessageIsShow();
						}
					}
				}
			} else if (LOOK_USERINFO_FACE_UPDATE_ACTION.equals(action)) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.velnetix.yuai.message_send_failure_action".equals(action)) {
				// Marks a failed send by IM id, only when it belongs to the open peer.
				long peerID = intent.getLongExtra("peerid", 0);
				long messageID = intent.getLongExtra("msgid", 0);
				if (peerID == chatUserID) {
					updateMeeageFailureState(messageID);
				}
			} else if ("com.velnetix.yuai.friend_delete_success_remove_message"
					.equals(action)) {// 好友删除
				long userID = intent.getLongExtra("friend_id", 0);
				if (userID == chatUserID) {
					finish();
				}
			} else if ("com.velnetix.yuai.send_parent_success_action".equals(action)) {// 发送礼物完成，更新父界面
				// After a gift is sent elsewhere, the added intimacy is applied and the gift
				// message is appended through sendMessageBody like any outgoing item.
				double intimacyValue = intent.getDoubleExtra(
						"com.velnetix.yuai.send_parent_success_add_intimacy", 0);
				if (intimacyValue > 0) {
					intimacy += intimacyValue;
					intimacyText.setText("亲密度:" + intimacy + "℃");
				}

				if (intent
						.getSerializableExtra("com.velnetix.yuai.send_parent_messageinfo") != null) {
					MessageBody giftMessageBody = (MessageBody) intent
							.getSerializableExtra("com.velnetix.yuai.send_parent_messageinfo");
					if (giftMessageBody != null) {
						sendMessageBody(giftMessageBody);
					}

				}
			}
		}
	}

	private void startGiftAnmantion(String giftUrl) {
		// Skipped while an animation is already running; the bitmap comes from the Initialize
		// directory by the url's file name, so nothing plays when that image is not stored there.
		if (m_ChatGiftAnimation != null) {
			if (!m_ChatGiftAnimation.m_playing) {
				if (!StringUtils.stringEmpty(giftUrl)) {
					String lightImageName = NetworkUtils
							.getNetUrlNameBy(giftUrl);
					Bitmap lightBitMap = FileManager.GetBitmap(
							FileType.Initialize, lightImageName);
					if (lightBitMap != null) {
						m_ChatGiftAnimation.start(lightBitMap, false);
					}
				}
			}
		}
	}

	public void updateLockStateSuccess() {
		// Both block results close the progress dialog opened by showDeleteMessageDialog before
		// showing a toast.
		cancelProgressDialog();
		showToast("拉黑成功");
	}

	public void updateLockStateFailure(String failureStr) {
		cancelProgressDialog();
		if (!StringUtils.stringEmpty(failureStr)) {
			showToast(failureStr);
		} else {
			showToast("拉黑失败");
		}
	}

	/**
	 * 本地相册选择及拍照返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery result is resolved through the MediaStore DATA column, with the cursor
		// closed in finally; a null cursor or empty path ends without sending. The camera result
		// needs RESULT_OK and the path saved by takePhoto.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SELECT_IMAGE:
			if (data != null) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				if (cursor == null) {
					break;
				}
				String picturePath = null;
				try {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}

				if (!StringUtils.stringEmpty(picturePath)) {
					uploadImage(picturePath);
				}
			}
			break;
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				if (!StringUtils.stringEmpty(path)) {
					uploadImage(path);
				}
			}
			break;
		}
	}

	public void uploadImage(String picturePath) {
		// The picture is reduced by revitionImageSize and saved as a time-stamped jpg in the Temp
		// directory; that name, not the original path, goes to the controller. Any exception is
		// printed and the image is dropped.
		try {
			Bitmap bitmap = ImageUtils.revitionImageSize(picturePath);
			if (bitmap != null) {
				String imageLocalPath = System.currentTimeMillis() + ".jpg";
				FileManager.saveMyBitmap(bitmap, imageLocalPath, FileType.Temp);
				chatingController.sendImageMessage(imageLocalPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/******************************** 监听软键盘显示 *******************************************************************************************/

	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Keyboard detection by root height change: with a 1920 screen the threshold is 640, so
		// bottom shrinking from 1920 to 1100 (820) hides the shortcuts and growing back by more
		// than 640 shows them unless a panel is open. A zero bottom, as on first layout, is
		// ignored.
		int screenHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		if (oldBottom != 0 && bottom != 0
				&& (oldBottom - bottom) > (screenHeight / 3)) {
			bottomRightLayout.setVisibility(View.GONE);
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom) > (screenHeight / 3)) {
			if (selectTypeLayout.getVisibility() != View.VISIBLE
					&& emojiLayout.getVisibility() != View.VISIBLE) {
				bottomRightLayout.setVisibility(View.VISIBLE);
			} else {
				bottomRightLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes, in order, the extra panel, the emoji panel and the private image, consuming
		// one press for each; only then does the default handling leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			if (selectTypeLayout.getVisibility() == View.VISIBLE) {
				selectTypeLayout.setVisibility(View.GONE);
				return true;
			}
			if (emojiLayout.getVisibility() == View.VISIBLE) {
				emojiLayout.setVisibility(View.GONE);
				return true;
			}
			if (currentShowState) {
				closePrivateImage();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
