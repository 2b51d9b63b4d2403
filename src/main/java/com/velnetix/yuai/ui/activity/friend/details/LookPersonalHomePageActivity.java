/*
 * Shows one user's profile page, either the signed-in user's own page or someone else's. Setup
 * reads the user ID and an optional preloaded user object from the intent and paints the cached
 * fields at once. It then asks LookFriendInfoController to fetch fresh data, which the public
 * Full* and update* methods apply to the views. State shared across these paths includes
 * lookUserInfo, intimacy, the follow and block flags, the photo like and unlock maps, and
 * currentPlayState for the voice signature. The voice signature is downloaded through mHandler and
 * played by MessageSoundManager, and it is stopped before every navigation. A broadcast receiver
 * sets currentPersonInfoChange, and onResume reloads the profile when that flag is set.
 */
package com.velnetix.yuai.ui.activity.friend.details;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.DateFormatUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.ScreenUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.BasicsUserInfo;
import com.velnetix.yuai.json.JsonInitializeListBean;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.media.MessageSoundManager;
import com.velnetix.yuai.media.MessageSoundRecord;
import com.velnetix.yuai.media.MessageSoundTrack;
import com.velnetix.yuai.net.ImageLoaderUtils;
import com.velnetix.yuai.net.utils.SignDownloadUtils;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.album.AlbumDragActivity;
import com.velnetix.yuai.ui.activity.album.zoom.AlbumTouchZoomActivity;
import com.velnetix.yuai.ui.activity.call.Calling_Out_Activity;
import com.velnetix.yuai.ui.activity.chat.ChattingActivity;
import com.velnetix.yuai.ui.activity.chat.MessageBody;
import com.velnetix.yuai.ui.activity.setting.PerfectUserInfoActivity;
import com.velnetix.yuai.ui.activity.setting.ThirdSharedActivity;
import com.velnetix.yuai.ui.adapter.GalleryPhotosAdapter;
import com.velnetix.yuai.ui.adapter.GiftGridAdapter;
import com.velnetix.yuai.ui.adapter.MedalGridAdapter;
import com.velnetix.yuai.ui.controller.friend.LookFriendInfoController;
import com.velnetix.yuai.ui.dialog.CustomizeListDialogs;
import com.velnetix.yuai.ui.dialog.CustomizePartnerDialogs;
import com.velnetix.yuai.ui.utils.InitializeUtils;
import com.velnetix.yuai.ui.utils.PopupWindowAdapter;
import com.velnetix.yuai.ui.utils.PopupWindowUtil;
import com.velnetix.yuai.ui.utils.ProfessionUtils;
import com.velnetix.yuai.ui.utils.WebViewUtils;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyGridView;
import com.velnetix.yuai.ui.view.MyTextView;
import com.velnetix.yuai.ui.view.animation.ChatGiftAnimation;
import com.prirabex.voicegames.voip.ImSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**  
 * @Description: 查看个人信息
 * @File: LookPersonalHomePageActivity.java 
 */
public class LookPersonalHomePageActivity extends BaseActivity implements MessageSoundManager.iMessageSoundCallBack, View.OnClickListener {

	/**
	 * Intent extra for the profile user's ID, read as a long. When the extra is missing it
	 * defaults to 0, and no server fetch is made for 0.
	 */
	public static final String PERSONAL_USER_ID_KEY = "personal_user_id";

	/**
	 * Bundle key for alreadLikeMap. The map is passed to the album drag and zoom screens so they
	 * know which photos were already liked.
	 */
	public static final String ALREAD_LIKE_MAP_KEY = "alread_like_map_key";

	/**
	 * Bundle key for alreadLockMap. The map is passed to the album screens and to
	 * GalleryPhotosAdapter so they know which photos were already unlocked.
	 */
	public static final String ALREAD_LOCK_MAP_KEY = "alread_lock_map_key";

	/**
	 * Intent extra that holds a preloaded user object. It may be a BasicsUserInfo, which is
	 * converted first, or a BasicsLookUserInfo, which is used as it is.
	 */
	public static final String PERSONAL_USERINFO_KEY = "personal_userinfo_key";

	/**
	 * Compared with the session's user ID throughout the class to switch between own-profile mode
	 * and other-user mode.
	 */
	private long personalUserID = 0; // 个人用户ID
	private JsonLookUserInfoBean.BasicsLookUserInfo lookUserInfo = null; // 查看好友资料

	private CustomTitleBar customTitleBar; // 标题栏

	private ImageView friendFaceImage; // 用户头像

	private MyTextView userSex; // 性别和年龄
	private MyTextView userXz; // 星座

	private ImageView callPrice; // 呼叫价格
	private MyTextView userCallPrice; // 设置呼叫价格

	private MyTextView tuHaoText; // 土豪
	private MyTextView tuhaoVipText;

	private MyTextView meiLiText;// 魅力
	private MyTextView meiliVipText;

	private MyTextView fengSiText; // 粉丝
	private MyTextView fengsiVipText;

	private MyTextView followText; // 关注
	private MyTextView followVipText;

	private MyTextView userIdText; // 用户ID

	private ImageView certificationLine; // 认证线
	private LinearLayout certificationLayout; // 认证
	private MyTextView certificationText;
	private ImageView certificationImage;
	private MyTextView certificationArrowText; // 认证箭头文本
	private ImageView certificationArrow; // 认证箭头

	private LinearLayout tuhaoAllLayout;// 土豪整体
	private LinearLayout meiliAllLayout;// 魅力整体
	private LinearLayout fengsiLayout;// 粉丝整体
	private LinearLayout followLayout;// 关注整体
	private LinearLayout viplevelLayout;// VIP整体

	private LinearLayout signLikeLayout; // 签名喜欢
	private LinearLayout signVoiceLayout; // 语音签名
	private LinearLayout homeTownLayout; // 故乡
	private LinearLayout jobLayout; // 工作
	private LinearLayout signTextLayout; // 签名文字
	private LinearLayout hobbiesLayout;// 爱好
	private LinearLayout giftLinearlayout;// 礼物显示视图
	private LinearLayout voiceDownloadLayout; // 音频
	private LinearLayout medalTitleLayout;// 勋章标题视图
	private LinearLayout starLayout;//星级 

	private ProgressBar voicePlaying; // 签名语音播放
	private ImageView jobImage; // 工作图
	private ImageView signVoicePlay; // 播放签名语音
	private MyTextView signVoiceLength; // 签名语音长度

	private ImageView likeImage; // 喜欢图标
	private MyTextView likeCountText; // 点赞的数量

	private MyTextView hometownText; // 故乡
	private ImageView homeTownSplintImage; // 故乡分割线
	private MyTextView jobText; // 工作
	private ImageView jobSplintImage; // 工作分割线
	private ImageView signTextSplintImage; // 签名分割线
	private ImageView hobbiesSplintImage; // 爱好分割线
	private MyTextView hobbiesText;// 爱好
	private MyTextView singText; // 签名
	private MyTextView medalText;// 勋章文本
	private MyTextView giftTitleText;// 礼物标题
	private MyTextView startText;// 星级标题
	private ImageView giftSplitImage; //礼物分割线
	private ImageView followSplintLine; //关注分割线

	private ScrollView scrollView;// 布局滚动ScrollView

	private ImageView shFriendImage; // 守护头像
	private ImageView shFriendBg; // 守护背景（头像）
	private MyTextView shFriendEmptyText; // 守护为空时的提示
	private MyTextView shFriendLvText; // 守护等级
	private MyTextView shFriendTipText; // 恋人或守护的
	private RelativeLayout shFriendLayout; // 守护整体

	private LinearLayout galleryLayout; // 相册布局
	private MyTextView galleryText; // 相册文本
	private GalleryPhotosAdapter galleryPhotoAdapter; // 相册Adapter
	private MyGridView galleryGridView; // 相册GridView
	private ImageView gallerySplit; // 相册分割线

	private ArrayList<JsonLookUserInfoBean.GalleryInfo> galleryList;

	private MedalGridAdapter medalGridAdapter; // 勋章Gridaview
	private MyGridView medalShowGrid; // 展示勋章
	private ArrayList<Integer> medals;// 戴的勋章
	private GiftGridAdapter giftGridAdapter; // 礼物
	private MyGridView giftGrid; // 礼物GridView

	private LinearLayout bottomMenuLayout;// 底部菜单
	private LinearLayout bottomRemoveBlocakLayout;// 移除黑名单
	private LinearLayout includeBottomLayout;
	private RelativeLayout giftLayout; // 礼物
	private RelativeLayout callLayout; // 呼叫
	private RelativeLayout smsLayout; // 短信
	private RelativeLayout guanzhuLayout;// 关注按钮

	/**
	 * Message code posted to mHandler when playback ends, so the play button is restored by the
	 * handler.
	 */
	public static final int PLAY_OVER = 888;
	private MessageSoundManager m_soundManager;
	/**
	 * Set only when the profile has a non-empty birthday, and stays -1 otherwise. It selects which
	 * sex's medal catalog is used for filtering and display.
	 */
	private int currentUserSex = -1; // 当前用户的性别类型:0为男 1为女
	private GalleryChangeReceiver changeReceiver;
	private IntentFilter filter;
	private ChatGiftAnimation m_ChatGiftAnimation = null;

	/**
	 * The partner fields below are filled by fullShowHuUserInfo from the delimited partner string
	 * and are read by the partner dialog in onClick.
	 */
	private boolean isPartner = false; // 是否有守护
	private long partnerUserId = 0; // 守护用户id
	private double partnerIntimacy = 0;
	private String partnerNick = ""; // 昵称
	private int partnerSex = 0; // 性别
	private String partnerFace = ""; // 头像

	/**
	 * Only showDownLoadSignOkUI, TrackEventActivated and activityForwardStopPlay change this
	 * value. The play button reads it to decide between stopping and starting.
	 */
	private int currentPlayState = 0; // 当前播放状态 0 默认 1播放中 2 下载中
	private String signVoiceUrl = null; // 签名语音地址

	/**
	 * Like count on the voice signature. It is seeded from server data and incremented locally
	 * after a successful like or a like broadcast.
	 */
	private int signClickCount; // 点赞数量
	/**
	 * Value 1 means the viewer has already liked the voice signature. The head-image viewer uses
	 * it to pre-mark the head photo as liked.
	 */
	private int signvoiceislike; // 是否点击过赞
	private boolean isCurrentUserIsConcern = false; // true 关注 false 未关注
	private boolean isCurrentUserInBlock = false; // true 在黑名单 false 不再黑名单
	/**
	 * Starts from the profile data and is raised by gift broadcasts. The call button compares it
	 * with a minimum of 2.
	 */
	private double intimacy; // 亲密度
	private int start; // 星级

	/**
	 * Keys are gallery photo IDs. The head image is also stored here under the profile user ID
	 * cast to int.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLikeMap = new HashMap<Integer, Boolean>(); // 点击过赞的相册照片ID
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLockMap = new HashMap<Integer, Boolean>(); // 解锁过的相册照片ID

	/**
	 * Set by the broadcast receiver and by the edit actions, then cleared in onResume when it
	 * triggers a reload.
	 */
	public boolean currentPersonInfoChange = false; // 当前是否本人用户信息资料发生改变了
	/**
	 * Set whenever the screen navigates away and cleared in onResume. The download handler checks
	 * it so that a finished download does not start playing while another screen is on top.
	 */
	public boolean isForward = false; // 判读当前是否跳转activity了

	@Override
	public int getContentViewLayoutId() {
		return R.layout.friend_look_info_activity;
	}

	private LookFriendInfoController lookFriendInfoController;

	/**
	 * Must run before initViewsAndListeners, because that method reads personalUserID and
	 * lookUserInfo set here.
	 */
	@Override
	public void initViewsUIController() {
		lookFriendInfoController = new LookFriendInfoController(this);
		personalUserID = getIntent().getLongExtra(PERSONAL_USER_ID_KEY, 0);

		Serializable userInfo = getIntent().getSerializableExtra("personal_userinfo_key");
		// Any other extra type is ignored, and lookUserInfo then stays null until the fetch
		// returns.
		if (userInfo != null) {
			if (userInfo instanceof BasicsUserInfo) {
				BasicsUserInfo onlineUserInfo = (BasicsUserInfo) getIntent().getSerializableExtra(PERSONAL_USERINFO_KEY);
				if (onlineUserInfo != null) {
					lookUserInfo = LoginUserSession.conversionOnlineUserInfoToLookUserInfo(onlineUserInfo);
				}
			} else if (userInfo instanceof JsonLookUserInfoBean.BasicsLookUserInfo) {
				lookUserInfo = (JsonLookUserInfoBean.BasicsLookUserInfo) userInfo;
			}
		}

		m_soundManager = new MessageSoundManager();
		// Registering this activity as the listener routes playback state changes into
		// TrackEventActivated.
		m_soundManager.m_messageSoundListener = this;

		// These actions drive GalleryChangeReceiver. The receiver is unregistered in onDestroy.
		filter = new IntentFilter();
		filter.addAction("gallery_data_change_action");
		filter.addAction("userheadchange.action");
		filter.addAction("image.unlock.action");
		filter.addAction("image.like.action");
		filter.addAction("my_lock_state_change_action");
		filter.addAction("com.velnetix.yuai.send_parent_success_action");
		filter.addAction("com.velnetix.yuai.message_receiver_action");
		changeReceiver = new GalleryChangeReceiver();
		registerReceiver(changeReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing isForward here lets a download that finishes after the user returns start
		// playing again.
		isForward = false;
		// The reload happens only when something flagged a change while the user was away and the
		// ID is valid. The flag is cleared first so the next resume does not fetch again.
		if (currentPersonInfoChange && personalUserID > 0) {
			currentPersonInfoChange = false;

			lookFriendInfoController.readLookUserInfo(personalUserID);
		}
	}

	@Override
	public BaseController getUIController() {
		return lookFriendInfoController;
	}

	@Override
	public void initViewsAndListeners() {

		scrollView = (ScrollView) findViewById(R.id.scollview);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		customTitleBar = (CustomTitleBar) findViewById(R.id.title_layout_friend);
		customTitleBar.setTitleBarBackGroundColor(StringUtils.getResourceColor(R.color.transparent_background));

		// On the viewer's own profile the right title item is an edit text button. For any other
		// user it is a "more" icon that opens the menu. In both callbacks eventModel 0 is the back
		// button and 1 is the right item.
		if (personalUserID == LoginUserSession.getInstance().getUserId()) {
			customTitleBar.setShowBackTitleRightText(new FastCallBack() {
				@Override
				public void callback(int eventModel, Object ob) {
					switch (eventModel) {
					case 0:
						finish();
						// isForward is set after finish so that a pending signature download does
						// not start playing on a closing screen.
						isForward = true;
						break;
					case 1:
						// Editing marks the profile as changed so onResume refetches it when the
						// editor returns.
						currentPersonInfoChange = true;
						activityForwardStopPlay();
						AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, PerfectUserInfoActivity.class, false);
						break;
					default:
						break;
					}

				}
			}, "编辑");
		} else {
			customTitleBar.setShowBackTitleRightIcon(new FastCallBack() {

				@Override
				public void callback(int eventModel, Object ob) {
					switch (eventModel) {
					case 0:
						finish();
						isForward = true;
						break;
					case 1:
						showMoreMenuDialog();
						break;
					default:
						break;
					}

				}
			}, R.drawable.btn_public_more_normal);
		}

		friendFaceImage = (ImageView) findViewById(R.id.user_head_image_layout);
		friendFaceImage.setOnClickListener(this);

		// Makes the head image a square whose side is the screen width, as held in
		// ScreenUtils.screenWidth.
		ViewGroup.LayoutParams params = friendFaceImage.getLayoutParams();
		params.height = ScreenUtils.screenWidth;
		params.width = ScreenUtils.screenWidth;
		friendFaceImage.setLayoutParams(params);

		// 个人信息详细资料控件映射
		// 故乡、公司、签名、爱好、分割线
		
		homeTownLayout = (LinearLayout) findViewById(R.id.hometown_look_layout);
		jobLayout = (LinearLayout) findViewById(R.id.job_look_layout);
		signTextLayout = (LinearLayout) findViewById(R.id.signtext_look_layout);
		hobbiesLayout = (LinearLayout) findViewById(R.id.hobbies_look_layout);
		homeTownSplintImage = (ImageView) findViewById(R.id.hometown_look_spline);
		jobSplintImage = (ImageView) findViewById(R.id.job_look_splint);
		signTextSplintImage = (ImageView) findViewById(R.id.signtext_look_splint);
		hobbiesSplintImage = (ImageView) findViewById(R.id.hobbies_look_splint);

		// 语音签名布局
		signVoiceLayout = (LinearLayout) findViewById(R.id.play_signvoice_layout);

		signLikeLayout = (LinearLayout) findViewById(R.id.click_like_layout);
		signLikeLayout.setOnClickListener(this);

		signVoicePlay = (ImageView) findViewById(R.id.play_signvoice_btn);
		voicePlaying = (ProgressBar) findViewById(R.id.iv_sounds_playing);
		signVoicePlay.setOnClickListener(this);
		voicePlaying.setOnClickListener(this);
		// The progress bar's indeterminate drawable is replaced so that it shows as the playing
		// indicator while the signature plays.
		Drawable d = getResources().getDrawable(R.drawable.playing_sign_state_by_lookfriendinfo);
		voicePlaying.setIndeterminateDrawable(d);

		voiceDownloadLayout = (LinearLayout) findViewById(R.id.download_progress_layout);
		signVoiceLength = (MyTextView) findViewById(R.id.play_signvoice_second);

		likeImage = (ImageView) findViewById(R.id.like_icon);
		likeCountText = (MyTextView) findViewById(R.id.like_count);

		// 具体信息内容
		userSex = (MyTextView) findViewById(R.id.friend_sex);
		userXz = (MyTextView) findViewById(R.id.friend_xz);

		userCallPrice = (MyTextView) findViewById(R.id.call_price_text);
		callPrice = (ImageView) findViewById(R.id.call_price_icon);

		tuHaoText = (MyTextView) findViewById(R.id.tuhao_value);

		meiLiText = (MyTextView) findViewById(R.id.meili_value);

		fengSiText = (MyTextView) findViewById(R.id.fengsi_value);

		followText = (MyTextView) findViewById(R.id.follow_value);

		userIdText = (MyTextView) findViewById(R.id.user_id);

		certificationText = (MyTextView) findViewById(R.id.certification_text);
		certificationLayout = (LinearLayout) findViewById(R.id.certification_layout);

		viplevelLayout = (LinearLayout) findViewById(R.id.viplevel_layout);

		certificationLine = (ImageView) findViewById(R.id.certification_splint);
		certificationImage = (ImageView) findViewById(R.id.certification_icon);
		certificationArrow = (ImageView) findViewById(R.id.certification_arrow);
		certificationArrowText = (MyTextView) findViewById(R.id.certification_arrow_text);

		tuhaoAllLayout = (LinearLayout) findViewById(R.id.tuhao_all_layout);
		meiliAllLayout = (LinearLayout) findViewById(R.id.meili_all_layout);

		tuhaoAllLayout.setOnClickListener(this);
		meiliAllLayout.setOnClickListener(this);

		followLayout = (LinearLayout) findViewById(R.id.follow_layout);
		fengsiLayout = (LinearLayout) findViewById(R.id.fengsi_all_layout);

		followLayout.setOnClickListener(this);
		fengsiLayout.setOnClickListener(this);
		followSplintLine = (ImageView) findViewById(R.id.follow_split_line);

		tuhaoVipText = (MyTextView) findViewById(R.id.vip_tuhao_text);
		meiliVipText = (MyTextView) findViewById(R.id.vip_meili_text);
		fengsiVipText = (MyTextView) findViewById(R.id.vip_fengsi_text);
		followVipText = (MyTextView) findViewById(R.id.vip_follow_text);

		starLayout =  (LinearLayout) findViewById(R.id.star_icon); //星级的layout

		startText = (MyTextView) findViewById(R.id.star_text); //星级标签


		hometownText = (MyTextView) findViewById(R.id.hometown); // 故乡（家乡）
		jobText = (MyTextView) findViewById(R.id.job); // 工作（职业）

		jobImage = (ImageView) findViewById(R.id.job_icon);// 工作图标

		hobbiesText = (MyTextView) findViewById(R.id.hobbies);// 兴趣

		singText = (MyTextView) findViewById(R.id.my_sign_text); // 个人签名

		galleryLayout = (LinearLayout) findViewById(R.id.gallery_layout); // 图集相册布局
		galleryText = (MyTextView) findViewById(R.id.gallery_title); // 标题图片相册
		gallerySplit = (ImageView) findViewById(R.id.gallery_split); // 相册分割线
		galleryGridView = (MyGridView) findViewById(R.id.grid);
		// Holds only the real photos, never the "add" placeholder. This list is what the album
		// screens receive.
		galleryList = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
		galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JsonLookUserInfoBean.GalleryInfo galleryInfo = galleryPhotoAdapter.getItem(position);
				if (galleryInfo != null) {
					activityForwardStopPlay();
					// The placeholder cell exists only on the viewer's own profile. It opens the
					// drag/upload screen, while a real photo opens the zoom viewer positioned on
					// that photo.
					if (galleryInfo.isAddItem) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("gallery_zoom_list_key", galleryList);
						bundle.putSerializable(ALREAD_LIKE_MAP_KEY, alreadLikeMap);
						bundle.putSerializable(ALREAD_LOCK_MAP_KEY, alreadLockMap);
						AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, AlbumDragActivity.class, false, bundle);
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("gallery_zoom_list_key", galleryList);
						bundle.putSerializable("gallery_select_key", galleryInfo);
						bundle.putSerializable(ALREAD_LIKE_MAP_KEY, alreadLikeMap);
						bundle.putSerializable(ALREAD_LOCK_MAP_KEY, alreadLockMap);
						AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, AlbumTouchZoomActivity.class, false, bundle);
					}
					activityForwardStopPlay();
				}
			}
		});

		// 戴的勋章
		medalTitleLayout = (LinearLayout) findViewById(R.id.medal_layout);
		medalTitleLayout.setOnClickListener(this);

		medalText = (MyTextView) findViewById(R.id.medal_title);
		medalShowGrid = (MyGridView) findViewById(R.id.medal_show_grid);
		medalShowGrid.setFocusable(false);
		medalShowGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// 收到的礼物
		giftLinearlayout = (LinearLayout) findViewById(R.id.gift_layout);

		giftTitleText = (MyTextView) findViewById(R.id.gift_title_text);
		giftSplitImage = (ImageView) findViewById(R.id.gift_splint_line);

		giftGrid = (MyGridView) findViewById(R.id.gift_show_grid);
		giftGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
		giftGrid.setFocusable(false);

		// Opens the gift detail dialog for a result. onActivityResult handles PARENT_SEND_RESULT
		// to play the animation and reload the profile.
		giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (giftGridAdapter != null) {
					JsonInitializeListBean.InitializeGiftInfo giftInfo = giftGridAdapter.getItem(position);
					if (giftInfo != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("gift_info_key", giftInfo);
						bundle.putInt("gift_type_key", 2);
						bundle.putInt("parent_size", giftInfo.giftSize);
						bundle.putLong("friend_id_key", personalUserID);
						AppUtils.startForwardActivityForResult(LookPersonalHomePageActivity.this, LookGiftDialogActivity.class,
								bundle, LookGiftDialogActivity.PARENT_SEND_RESULT);

						activityForwardStopPlay();
					}
				}
			}
		});

		includeBottomLayout = (LinearLayout) findViewById(R.id.include_bottom_layout);
		/* 底部按钮 */
		bottomMenuLayout = (LinearLayout) findViewById(R.id.bottom_tab_layout);
		bottomRemoveBlocakLayout = (LinearLayout) findViewById(R.id.bottom_remove_block_layout);
		
		giftLayout = (RelativeLayout) findViewById(R.id.bottom_gift_layout); // 礼物
		callLayout = (RelativeLayout) findViewById(R.id.bottom_call_layout); // 呼叫
		smsLayout = (RelativeLayout) findViewById(R.id.bottom_sms_layout); // 短信
		guanzhuLayout = (RelativeLayout) findViewById(R.id.bottom_guanzhu_layout);// 关注
		giftLayout.setOnClickListener(this);
		callLayout.setOnClickListener(this);
		smsLayout.setOnClickListener(this);
		guanzhuLayout.setOnClickListener(this);

		bottomRemoveBlocakLayout.setOnClickListener(this);

		m_ChatGiftAnimation = (ChatGiftAnimation) findViewById(R.id.chating_boxMainAmtion);

		shFriendLayout = (RelativeLayout) findViewById(R.id.shouhua_layout);
		shFriendImage = (ImageView) findViewById(R.id.friend_icon);
		shFriendBg = (ImageView) findViewById(R.id.friend_icon_lv_bg);
		shFriendLvText = (MyTextView) findViewById(R.id.shouhu_lv);
		shFriendTipText = (MyTextView) findViewById(R.id.shouhu_tips);
		shFriendEmptyText = (MyTextView) findViewById(R.id.shouhu_empty);

		shFriendLayout.setOnClickListener(this);
		// Paints the intent's cached data with isNetData false, so only the thumbnail and fields
		// that do not depend on the server are shown. The net-only parts wait for the fetch below.
		if (lookUserInfo != null) {
			FullPersonalUserBasicsInfo(lookUserInfo, false);
		}

		if (personalUserID > 0) {
			lookFriendInfoController.readLookUserInfo(personalUserID);
		}

	}

	/**
	 * @description: 跳转其他界面前停止签名语音播放
	 */

	public void activityForwardStopPlay() {
		// Called before every navigation and on Home. It stops playback, resets the play UI to
		// idle (which also sets state 0), and marks that the screen was left.
		stopPlayRecord();
		currentPlayState = 0;
		showDownLoadSignOkUI(2);
		isForward = true;
	}

	/**
	 * @description: 右上角菜单弹窗
	 */

	public void showMoreMenuDialog() {
		// Menu item IDs map to the switch cases below. ID 1 (share) is always added. The own
		// profile adds 2 (edit). Other users get 3 (unfollow) only when already followed, plus 4
		// (report) and 5 (block).
		PopupWindowUtil pupWindow = new PopupWindowUtil(this);
		pupWindow.setFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object object) {

				if (eventModel == 0) {
					PopupWindowAdapter.PopupItemInfo popupItemInfo = (PopupWindowAdapter.PopupItemInfo) object;

					if (popupItemInfo != null) {
						switch (popupItemInfo.itemID) {

						case 1:// 分享

							activityForwardStopPlay();
							AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, ThirdSharedActivity.class, false);

							break;
						case 2:// 编辑
							currentPersonInfoChange = true;
							activityForwardStopPlay();
							AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, PerfectUserInfoActivity.class, false);

							break;
						case 3:// 取消关注
							showProgressDialog("正在取消关注",true);
							// The follow state argument is 1 to unfollow and 0 to follow, as at
							// the bottom follow button. The result comes back through
							// updateFollowStateSuccess or updateFollowStateFailure.
							lookFriendInfoController.updateUserFllowState(personalUserID, 1);
							break;
						case 4:// 举报

							showReportDialog();
							break;
						case 5:// 黑名单
							showDeleteMessageDialog();
							break;

						default:
							break;
						}
					}
				}
			}
		});

		ArrayList<PopupWindowAdapter.PopupItemInfo> contentFriendData = new ArrayList<PopupWindowAdapter.PopupItemInfo>();

		contentFriendData.add(new PopupWindowAdapter.PopupItemInfo(1, StringUtils.getResourcesString(R.string.popup_item_shared)));

		if (personalUserID == LoginUserSession.getInstance().getUserId()) {

			contentFriendData.add(new PopupWindowAdapter.PopupItemInfo(2, StringUtils.getResourcesString(R.string.popup_item_edit)));

		} else {

			if (isCurrentUserIsConcern)
				contentFriendData.add(new PopupWindowAdapter.PopupItemInfo(3, StringUtils.getResourcesString(R.string.cancel_follow_right)));

			contentFriendData.add(new PopupWindowAdapter.PopupItemInfo(4, StringUtils.getResourcesString(R.string.popup_item_report)));

			contentFriendData.add(new PopupWindowAdapter.PopupItemInfo(5, StringUtils.getResourcesString(R.string.popup_item_block)));

		}
		pupWindow.showCityManagerPopupWindown(customTitleBar, contentFriendData);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.shouhua_layout: {

			activityForwardStopPlay();
			// The partner dialog is shown even when lookUserInfo is null. In that case it has no
			// nickname, faces or button callback.
			final CustomizePartnerDialogs dialogs = new CustomizePartnerDialogs(this, isPartner);
			if(lookUserInfo!=null){
			dialogs.setShowNickName(lookUserInfo.nickname);
			dialogs.setUserFace(lookUserInfo.thumb,partnerFace);
			// The coin text is derived from the partner intimacy parsed in fullShowHuUserInfo. It
			// stays 0 until that method has run.
			dialogs.setShowCointText(ViewUtils.getPartnerDialogCoins(partnerIntimacy),partnerNick);
			dialogs.setButtonClickCallBack(new FastCallBack() {
				@Override
				public void callback(int eventModel, Object ob) {
					switch (eventModel) {
					case 0:
						dialogs.dismiss();
						Bundle bundle = new Bundle();
						bundle.putLong("friend_id_key", personalUserID);
						AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, LookGiftShoppingActivity.class, false, bundle);

						break;
					case 1:
						dialogs.dismiss();
						break;
					default:
						break;
					}
				}
			});
	 
		 }
			dialogs.show();
			

			break;
		}
		case R.id.user_head_image_layout: {
			// The viewer opens only when there is a profile and at least one of face or thumb is
			// non-empty.
			if (lookUserInfo != null && (!StringUtils.stringEmpty(lookUserInfo.face) || !StringUtils.stringEmpty(lookUserInfo.thumb))) {
				activityForwardStopPlay();
				ArrayList<JsonLookUserInfoBean.GalleryInfo> tempGalleryList = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
				// A synthetic head entry is placed first, using the user ID as its photo ID,
				// marked unlocked (lock 2), and carrying the voice-signature like count. For
				// example, with 3 gallery photos the zoom list holds 4 entries, with the head at
				// index 0.
				JsonLookUserInfoBean.GalleryInfo galleryInfo = new JsonLookUserInfoBean.GalleryInfo();
				galleryInfo.isUserHead = true;
				galleryInfo.id = (int) personalUserID;
				galleryInfo.userid = personalUserID;
				galleryInfo.image = lookUserInfo.face;
				galleryInfo.thumb = lookUserInfo.thumb;
				galleryInfo.like = signClickCount;
				galleryInfo.lock = 2;// 设置为已经解锁状态的
				tempGalleryList.add(galleryInfo);
				if (galleryList != null && galleryList.size() > 0) {
					tempGalleryList.addAll(galleryList);
				}

				// Adding the user ID to the maps makes the zoom screen show the head photo as
				// liked (only when already liked) and always as unlocked.
				if (signvoiceislike == 1) {
					alreadLikeMap.put((int) personalUserID, true);
				}
				alreadLockMap.put((int) personalUserID, true);

				Bundle bundle = new Bundle();
				bundle.putSerializable("gallery_zoom_list_key", tempGalleryList);
				bundle.putSerializable("gallery_select_key", galleryInfo);
				bundle.putSerializable(ALREAD_LIKE_MAP_KEY, alreadLikeMap);
				bundle.putSerializable(ALREAD_LOCK_MAP_KEY, alreadLockMap);
				AppUtils.startForwardActivity(this, AlbumTouchZoomActivity.class, false, bundle);
			}
			break;
		}
		case R.id.iv_sounds_playing:
		case R.id.play_signvoice_btn: {
			// State 1 (playing) or 2 (downloading) makes the button act as stop. Otherwise it
			// starts a download or plays the cached file, but only when a signature URL exists.
			if (currentPlayState == 1 || currentPlayState == 2) {
				this.showDownLoadSignOkUI(2);
				activityForwardStopPlay();
			} else {
				if (!StringUtils.stringEmpty(signVoiceUrl)) {
					checkFriendSign(signVoiceUrl);
				}
			}

			break;
		}
		case R.id.medal_layout: {
			startForwardShowGridMedalActivity(); // 点开勋章
			break;
		}
		case R.id.bottom_gift_layout: {
			activityForwardStopPlay();

			Bundle bundle = new Bundle();
			bundle.putLong("friend_id_key", personalUserID);
			AppUtils.startForwardActivity(this, LookGiftShoppingActivity.class, false, bundle);
			break;
		}

		// 底部关注按钮
		case R.id.bottom_guanzhu_layout: {
			showProgressDialog("正在关注",true);
			lookFriendInfoController.updateUserFllowState(personalUserID, 0);
			break;
		}

		case R.id.bottom_call_layout: { // 呼叫
			// The minimum is fixed at 2 and the following check keeps it from going below 2. For
			// example, intimacy 1.5 opens the dialog asking for 2, while 2.0 or more starts the
			// call.
			int currentStar = 2; // 呼叫所需的最低亲密度
			
			if (currentStar <= 2) {
				currentStar = 2;
			}

			if (intimacy >= currentStar) {
				
				Bundle callBound = new Bundle();

				// With no profile loaded yet, the call screen is not started and the tap does
				// nothing.
				if (lookUserInfo != null) {
					callBound.putString("friend_face", lookUserInfo.face);
					callBound.putInt("friend_sex", lookUserInfo.sex);
					callBound.putLong("friend_id", personalUserID);
					callBound.putString("friend_name", lookUserInfo.nickname);
					callBound.putInt("scene_type", 2);

					AppUtils.startForwardActivity(this, Calling_Out_Activity.class, false, callBound, true);

					activityForwardStopPlay();
				}

			} else {
				showIntimacyLittleDialog(currentStar);
				
			}
			break;
		}
		case R.id.bottom_sms_layout: {
			activityForwardStopPlay();

			Bundle messageBundle = new Bundle();
			messageBundle.putLong("user_id", personalUserID);
			messageBundle.putBoolean("isFromLookPersonlaHomePage", true);
			if (lookUserInfo != null) {
				messageBundle.putSerializable("userinfo", lookUserInfo);
			}
			AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, ChattingActivity.class, false, messageBundle);

			break;
		}
		case R.id.bottom_remove_block_layout:
			showProgressDialog("正在移除黑名单",true);
			// The block argument is 1 to remove from the blacklist and 0 to add, as in
			// showDeleteMessageDialog. The result arrives through updateLockStateSuccess or
			// updateLockStateFailure.
			lookFriendInfoController.updateUserBolck(personalUserID, 1);

			break;
		case R.id.click_like_layout: // 向服务器发送点赞
			// The outcome is applied by updateSignLikeSuccess or updateSignLikeFailure.
			lookFriendInfoController.voiceSignLike(personalUserID);
			break;
		case R.id.fengsi_all_layout: { // 查看用户的粉丝
			activityForwardStopPlay();

			// The fans list opens only on the viewer's own profile, but playback is stopped for
			// every tap.
			if (personalUserID == LoginUserSession.getInstance().getUserId()) {
				Bundle fengsiBundle = new Bundle();
				fengsiBundle.putInt("look_list_type", 1);

				AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, FollowFansUserListActivity.class, false,
						fengsiBundle);
			}

			break;
		}
		case R.id.follow_layout: { // 查看用户的关注

			activityForwardStopPlay();

			// The following list opens only on the viewer's own profile. For others this layout is
			// hidden by FullPersonalUserBasicsInfo.
			if (personalUserID == LoginUserSession.getInstance().getUserId()) {
				Bundle followBundle = new Bundle();
				followBundle.putInt("look_list_type", 0);
				AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, FollowFansUserListActivity.class, false,
						followBundle);
			}

			break;
		}
		case R.id.tuhao_all_layout:
			WebViewUtils.startForwardWebviewByType(this, WebViewUtils.WebViewType.TuHao);
			break;

		case R.id.meili_all_layout:
			WebViewUtils.startForwardWebviewByType(this, WebViewUtils.WebViewType.MeiLi);
			break;
		default:
			break;
		}

	}

	/**
	 * @description: 亲密度不足以呼叫时的提示窗
	 */
	
	
	public void showIntimacyLittleDialog(int intimacy) {
		// The intimacy parameter is the required minimum, not the current value. eventModel 1 is
		// the right-hand gift button and opens the gift shop.
		String message = "亲密度升到" + intimacy + "℃之后即可呼叫对方,送礼物可快速提升亲密度。";
		
		ViewUtils.showCustomDialog(this, "取消", "送礼物", message, new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					activityForwardStopPlay();
				
                    Bundle bundle = new Bundle();
					bundle.putLong("friend_id_key", personalUserID);
					AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, LookGiftShoppingActivity.class, false, bundle);                
                }
			}
		});
		
	}

	/**
	 * @description: 举报用户对话框
	 */

	public void showReportDialog() {
		// The menu IDs are used only for display. The chosen reason's text, not its ID, is passed
		// to ReportUserActivity.
		List<CustomizeListDialogs.DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		listData.add(new CustomizeListDialogs.DialogMenuItem(0, "恶意骚扰"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(1, "色情信息"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(2, "性别不符"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(3, "垃圾广告"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(4, "盗用他人资料"));
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(LookPersonalHomePageActivity.this, listData);

		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("请选择举报理由:");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {

				if (eventModel == 1) {
					customizeDialogs.dismiss();

					if (ob != null) {
						CustomizeListDialogs.DialogMenuItem dialogMenuItem = (CustomizeListDialogs.DialogMenuItem) ob;
						if (dialogMenuItem != null) {
							Bundle reportBound = new Bundle();
							reportBound.putLong("report_user_id", personalUserID);
							reportBound.putString("report_user_type", dialogMenuItem.menuText);

							AppUtils.startForwardActivity(LookPersonalHomePageActivity.this, ReportUserActivity.class, false,
									reportBound, true);

							activityForwardStopPlay();
						}
					}
				}
			}
		});

		customizeDialogs.show();
	}

	/**
	 * @description: 加入黑名单提示信息框
	 */

	public void showDeleteMessageDialog() {
		String message = "拉黑后你将不再收到对方的消息和呼叫,且在好友列表互相看不到对方";
		ViewUtils.showCustomDialog(this, "取消", "确认", message, new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// Only the confirm button (eventModel 1) sends the block request.
				if (eventModel == 1) {
					showProgressDialog("正在加入黑名单",true);
					lookFriendInfoController.updateUserBolck(personalUserID, 0);
				}
			}
		});
	}

	/**
	 * @description: 加载用户头像
	 */

	public void updateUserHeadImage(boolean isNetData, String imageUrl, String thumbImageUrl) {

		// Cached data shows the thumbnail only. Server data prefers the full image and falls back
		// to the thumbnail when the full URL is empty.
		if (!isNetData) {
			if (!StringUtils.stringEmpty(thumbImageUrl)) {
				ImageLoaderUtils.loadImageByDisplayOptions(thumbImageUrl, friendFaceImage);
			}
		} else {
			if (!StringUtils.stringEmpty(imageUrl)) {
				ImageLoaderUtils.loadImageByDisplayOptions(imageUrl, friendFaceImage);
			} else {
				ImageLoaderUtils.loadImageByDisplayOptions(thumbImageUrl, friendFaceImage);
			}

		}
	}

	/**
	 * 
	 * @description 给个人基本信息控件，填充数据
	 * 
	 * @param: fillUserInfo
	 * 
	 */

	public void FullPersonalUserBasicsInfo(JsonLookUserInfoBean.BasicsLookUserInfo fillUserInfo, boolean isNetData) {

		// A null argument leaves everything unchanged. The block guarded by isNetData, covering
		// price, likes, photo maps, voice signature and the bottom bar, runs only for server data,
		// because the preloaded intent object is not relied on for those fields.
		if (fillUserInfo != null) {
			this.lookUserInfo = fillUserInfo;
			intimacy = lookUserInfo.intimacy;
			start = lookUserInfo.star;//星级


			// Follow state and block state come from fields where 1 means true and any other value
			// means false. The bottom bar and the menu read these flags.
			isCurrentUserIsConcern = fillUserInfo.isconcern == 1 ? true : false;
			isCurrentUserInBlock = fillUserInfo.isblock == 1 ? true : false;

			if (!StringUtils.stringEmpty(fillUserInfo.nickname)) {
				customTitleBar.setTitleText(fillUserInfo.nickname); // 设置标题
			}

			if (LoginUserSession.getInstance().getUserId() == personalUserID) {
				includeBottomLayout.setVisibility(View.GONE);
			} else {
				includeBottomLayout.setVisibility(View.VISIBLE);
			}

			// 用户的头像图片异步加载
			updateUserHeadImage(isNetData, fillUserInfo.face, fillUserInfo.thumb);

			// 底部按钮如何显示：首先判断是否拉黑，如果没有拉黑再判断是否关注
			if (isNetData) {
				callPrice.setVisibility(View.VISIBLE);
				userCallPrice.setVisibility(View.VISIBLE);
				// For example, callprice 30 shows "30" plus the per-minute coin suffix, and 0 or
				// less shows the free label.
				if (fillUserInfo.callprice > 0) {
					userCallPrice.setText(fillUserInfo.callprice + "金币/分钟");
				} else {
					userCallPrice.setText("免费");
				}

				// 点赞相关的赋值
				signvoiceislike = fillUserInfo.signvoiceislike;
				if (signvoiceislike == 1) { // 已经赞过了 更改按钮样式
					likeImage.setImageResource(R.drawable.data_praise_after);
				} else {
					likeImage.setImageResource(R.drawable.data_praise_normal);
				}

				signClickCount = fillUserInfo.signvoicelike; // 赋值点赞数目
				likeCountText.setText("(" + signClickCount + ")");

				// 相册已经赞过的map
				alreadLikeMap.clear();
				ArrayList<Integer> gallerylike = fillUserInfo.gallerylike;
				if (gallerylike != null && gallerylike.size() > 0) {
					for (int i = 0; i < gallerylike.size(); i++) {
						alreadLikeMap.put(gallerylike.get(i), true);
					}
				}

				// 相册已经解锁过的map
				alreadLockMap.clear();
				ArrayList<Integer> galleryunlock = fillUserInfo.galleryunlock;
				if (galleryunlock != null && galleryunlock.size() > 0) {
					for (int i = 0; i < galleryunlock.size(); i++) {
						alreadLockMap.put(galleryunlock.get(i), true);
					}
				}

				// 填充语音签名，语音字符串
				String signvoice = fillUserInfo.signvoice;
				if (!StringUtils.stringEmpty(signvoice)) {
					// signVoiceUrl is stored for the play button. The length label is updated only
					// when the length is positive.
					signVoiceUrl = signvoice;
					signVoiceLayout.setVisibility(View.VISIBLE);
					if (fillUserInfo.signvoicelength > 0) {
						signVoiceLength.setText(fillUserInfo.signvoicelength + "\"");
					}
				} else {
					signVoiceLayout.setVisibility(View.GONE);
				}

				// The blacklist check takes priority: a blocked user shows only the remove bar.
				// Otherwise the full menu shows and the follow button is hidden once the user is
				// followed.
				if (isCurrentUserInBlock) { // 在黑名单中,仅仅显示移除黑名单
					bottomRemoveBlocakLayout.setVisibility(View.VISIBLE);
					bottomMenuLayout.setVisibility(View.GONE);
				} else { // 不在黑名单
					bottomRemoveBlocakLayout.setVisibility(View.GONE);
					bottomMenuLayout.setVisibility(View.VISIBLE);
					if (isCurrentUserIsConcern) { // 已经关注,就不显示关注按钮
						guanzhuLayout.setVisibility(View.GONE);
					} else {
						guanzhuLayout.setVisibility(View.VISIBLE);
					}

				}
			}

			// 填充年龄性别和星座信息
			String birthday = fillUserInfo.birthday;
			// Sex and constellation are filled only when a birthday exists. Sex values other than
			// 0 or 1 leave the sex label as it was. Month and day go through Integer.parseInt, so
			// the birthday format must give numeric parts.
			if (!StringUtils.stringEmpty(birthday)) {
				int userAge = DateFormatUtils.getAge(birthday);
				currentUserSex = fillUserInfo.sex;
				if (fillUserInfo.sex == 0) {
					userSex.setBackgroundResource(R.drawable.bg_public_level);
					userSex.setText("男 " + userAge);
				} else if (fillUserInfo.sex == 1) {
					userSex.setBackgroundResource(R.drawable.bg_public_bable01_female);
					userSex.setText("女 " + userAge);
				}

				int month = Integer.parseInt(DateFormatUtils.FormatDataStr_Month(birthday));
				int day = Integer.parseInt(DateFormatUtils.FormatDataStr_Day(birthday));
				String xingzuo = DateFormatUtils.getConstellation(month, day);
				userXz.setText(xingzuo);
			} // 年龄星座

			tuHaoText.setText(String.valueOf(fillUserInfo.rich));
			meiLiText.setText(String.valueOf(fillUserInfo.charm));
			fengSiText.setText(String.valueOf(fillUserInfo.concerned));

			// The following count is shown only on the viewer's own profile.
			if (LoginUserSession.getInstance().getUserId() == personalUserID) {
				followLayout.setVisibility(View.VISIBLE);
				followSplintLine.setVisibility(View.VISIBLE);
				followText.setText(String.valueOf(fillUserInfo.concern));
			} else {
				followLayout.setVisibility(View.GONE);
				followSplintLine.setVisibility(View.GONE);
			}

			// A level of 0 or less makes the badge INVISIBLE rather than GONE, so it still takes
			// layout space.
			if (fillUserInfo.richlevel > 0) {
				tuhaoVipText.setVisibility(View.VISIBLE);
				tuhaoVipText.setBackgroundResource(ViewUtils.getRichImageRecource(fillUserInfo.richlevel));
				tuhaoVipText.setText(ViewUtils.getRichText(fillUserInfo.richlevel));

			} else {
				tuhaoVipText.setBackgroundResource(R.drawable.lv_y_001);
				tuhaoVipText.setVisibility(View.INVISIBLE);

			}
			if (fillUserInfo.charmlevel > 0) {
				meiliVipText.setVisibility(View.VISIBLE);
				meiliVipText.setBackgroundResource(ViewUtils.getCharmImageRecource(fillUserInfo.charmlevel));
				// The charm title text is picked by the profile user's sex. For any other sex
				// value the text is not set.
				if(fillUserInfo.sex ==0){
				meiliVipText.setText(ViewUtils.getCharmTextByMale(fillUserInfo.charmlevel));}
				else if(fillUserInfo.sex ==1){
				meiliVipText.setText(ViewUtils.getCharmTextByFemale(fillUserInfo.charmlevel));
					
				}
			} else {
				meiliVipText.setBackgroundResource(R.drawable.lv_y_001);
				meiliVipText.setVisibility(View.INVISIBLE);

			}
			fengsiVipText.setBackgroundResource(R.drawable.lv_y_001);
			followVipText.setBackgroundResource(R.drawable.lv_y_001);

			userIdText.setText(String.valueOf(fillUserInfo.id));

			// viplevelLayout is only made visible here, never hidden. Values outside 1 to 5 leave
			// the icon as it was.
			if (fillUserInfo.vip > 0) {
				viplevelLayout.setVisibility(View.VISIBLE);
				ImageView vipImage = (ImageView) findViewById(R.id.viplevel_icon);

				switch (fillUserInfo.vip) {
				case 1:
					vipImage.setImageResource(R.drawable.vip01);
					break;

				case 2:
					vipImage.setImageResource(R.drawable.vip02);
					break;

				case 3:
					vipImage.setImageResource(R.drawable.vip03);
					break;
				case 4:
					vipImage.setImageResource(R.drawable.vip04);
					break;
				case 5:
					vipImage.setImageResource(R.drawable.vip05);
					break;

				default:
					break;
				}
			}

			// The verified badge shows for any verified user. The unverified row, with a
			// tap-for-tips dialog, appears only on the viewer's own profile and is hidden for
			// others.
			if (fillUserInfo.auth == 1) {
				certificationLayout.setVisibility(View.VISIBLE);
				certificationLine.setVisibility(View.VISIBLE);
				certificationText.setText("已认证");
				certificationImage.setVisibility(View.VISIBLE);
				certificationImage.setImageResource(R.drawable.online_list_certification_icon);
			} else {

				certificationImage.setVisibility(View.GONE);

				if (fillUserInfo.id == LoginUserSession.getInstance().getUserId()) {
					certificationLayout.setVisibility(View.VISIBLE);
					certificationLine.setVisibility(View.VISIBLE);
					certificationText.setText("未认证");
					certificationImage.setImageResource(R.drawable.online_list_certification_icon);
					certificationArrowText.setVisibility(View.VISIBLE);
					certificationArrow.setVisibility(View.VISIBLE);
					certificationLayout.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							activityForwardStopPlay();
							String strTip = "";
							// The tip text depends on the signed-in user's sex, not the viewed
							// profile's: a value above 0 picks the first message.
							if (LoginUserSession.getInstance().getCurrentSex() > 0)
								strTip = "接听电话达到5颗星，即可获得头像标V和语爱认证。通话时间越长，星级越高！";
							else
								strTip = "与美女通话达到5颗星，即可获得头像标V和语爱认证。通话时间越长，星级越高！";
							AlertDialog.Builder builder = new AlertDialog.Builder(LookPersonalHomePageActivity.this);
							builder.setTitle("温馨提示");
							builder.setMessage(strTip);
							builder.setInverseBackgroundForced(true);
							builder.setNegativeButton("朕知道了", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					});
				} else {
					certificationLayout.setVisibility(View.GONE);
					certificationLine.setVisibility(View.GONE);
				}

			}

			// Icons are cleared before being rebuilt so that repeated fills do not stack them. For
			// example, star 3 adds three star images, and 0 shows the text label instead.
			if(fillUserInfo.star >0){
				
				startText.setVisibility(View.GONE);
				starLayout.setVisibility(View.VISIBLE);
				starLayout.removeAllViews();
				
				for(int i=0;i<fillUserInfo.star;i++){
					ImageView imageView = new ImageView(this);
					imageView.setImageResource(R.drawable.star_iocn);
					starLayout.addView(imageView);
				}
			}else{
			  startText.setVisibility(View.VISIBLE);
			  starLayout.setVisibility(View.GONE);
			}
			
			if (!StringUtils.stringEmpty(fillUserInfo.signtext)) {
				signTextLayout.setVisibility(View.VISIBLE); // 个人签名
				signTextSplintImage.setVisibility(View.VISIBLE);
				singText.setText(fillUserInfo.signtext);

			} else {
				signTextLayout.setVisibility(View.GONE);
				signTextSplintImage.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * 
	 * @description 填充详细信息：故乡、职业、爱好、相册、勋章和收到的礼物
	 * 
	 * @param: fillUserInfo
	 * 
	 */
	public void FullPersonalLookInfo(JsonLookUserInfoBean.BasicsLookUserInfo fillUserInfo) {

		// This fills the detail section and does not check isNetData. It also refreshes
		// lookUserInfo, intimacy and the star field.
		if (fillUserInfo != null) {
			this.lookUserInfo = fillUserInfo; 
			intimacy = lookUserInfo.intimacy;
			start = lookUserInfo.star;
         
			// 填充故乡、职业、爱好

			if (!StringUtils.stringEmpty(fillUserInfo.hometown)) {
				homeTownLayout.setVisibility(View.VISIBLE);
				homeTownSplintImage.setVisibility(View.VISIBLE);
				hometownText.setText(fillUserInfo.hometown);
			} else {
				homeTownLayout.setVisibility(View.GONE);
				homeTownSplintImage.setVisibility(View.GONE);
			}

			if (!StringUtils.stringEmpty(fillUserInfo.job)) {
				jobLayout.setVisibility(View.VISIBLE);
				jobSplintImage.setVisibility(View.VISIBLE);

				jobText.setText(fillUserInfo.job);

				// Profession types 1 to 10 are scanned for the job text. The break leaves only the
				// inner loop, so later types are still scanned and the last matching type with a
				// positive icon wins. With no match the job icon is left as it was.
				for (int i = 1; i <= 10; i++) {
					String[] itemValues = ProfessionUtils.loadListByType(i, this);
					for (int m = 0; m < itemValues.length; m++) {
						String value = itemValues[m];
						if (StringUtils.stringEmpty(value)) {
							continue;
						}

						if (value.equals(fillUserInfo.job)) { // 职业匹配时按职业类型显示图标

							int resourceIcon = ProfessionUtils.getProfessionIconByType(i);

							if (resourceIcon > 0) {
								jobImage.setVisibility(View.VISIBLE);
								jobImage.setImageResource(resourceIcon);
								break;
							}
						}

					}
				}

			} else {
				jobLayout.setVisibility(View.GONE);
				jobSplintImage.setVisibility(View.GONE);
			}

			if (!StringUtils.stringEmpty(fillUserInfo.hobbies)) {
				hobbiesLayout.setVisibility(View.VISIBLE);
				hobbiesSplintImage.setVisibility(View.VISIBLE);
				hobbiesText.setText(fillUserInfo.hobbies);
			} else {
				hobbiesLayout.setVisibility(View.GONE);
				hobbiesSplintImage.setVisibility(View.GONE);
			}

			/** 相册相关数据 */
			if (fillUserInfo.gallery != null && fillUserInfo.gallery.size() > 0) {
				if (galleryList != null)
					galleryList.clear();

				galleryList.addAll(fillUserInfo.gallery);

				ArrayList<JsonLookUserInfoBean.GalleryInfo> tempGalleryList = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
				if (personalUserID == LoginUserSession.getInstance().getUserId()) {
					tempGalleryList.add(new JsonLookUserInfoBean.GalleryInfo(true));
				}
				tempGalleryList.addAll(fillUserInfo.gallery);

				buildGalleryAdapter(fillUserInfo.gallery.size(), tempGalleryList);
				// The stored upload count matches the number of real photos and is 0 when there
				// are none.
				AppSharedData.saveCurrentAlreadUploadAlbumCount(fillUserInfo.gallery.size());
			} else {
				if (galleryList != null)
					galleryList.clear();
				ArrayList<JsonLookUserInfoBean.GalleryInfo> showListData = new ArrayList<JsonLookUserInfoBean.GalleryInfo>();
				if (personalUserID == LoginUserSession.getInstance().getUserId()) {
					showListData.add(new JsonLookUserInfoBean.GalleryInfo(true));
					buildGalleryAdapter(0, showListData);
				} else {
					galleryLayout.setVisibility(View.GONE);
					gallerySplit.setVisibility(View.GONE);
				}
				AppSharedData.saveCurrentAlreadUploadAlbumCount(0);
			}
			/** 勋章 */

			medals = getFilterCurrentSexMedals(fillUserInfo.medals, currentUserSex); // 过滤出属于当前性别的勋章
			int medalLightSize = medals.size();
			List<JsonInitializeListBean.InitializeMedalInfo> medalList = InitializeUtils.getInstance().getMedalList(currentUserSex); // 当前性别的全部勋章
			int allMedalSize = 0;
			if (medalList != null)
				allMedalSize = medalList.size();
			medalGridAdapter = new MedalGridAdapter(this, getMedalShowList(medals));
			medalText.setText("勋章(" + medalLightSize + "/" + allMedalSize + ")");
			medalShowGrid.setAdapter(medalGridAdapter);
			medalShowGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					startForwardShowGridMedalActivity();

				}
			});

			
			/** 礼物相关设置*/
			if (fillUserInfo.gifts != null && fillUserInfo.gifts.size() > 0) {
				giftLinearlayout.setVisibility(View.VISIBLE);
				giftSplitImage.setVisibility(View.VISIBLE); 
				giftGrid.setVisibility(View.VISIBLE); // 礼物GridView

				// The title count is the sum of each gift's count, not the number of gift kinds.
				giftTitleText.setText("收到的礼物(" + getGiftSize(fillUserInfo.gifts) + ")");

				getGiftShowList(fillUserInfo.gifts);

				// The grid shows only catalog gifts the user has received, each tagged with its
				// received count.
				giftGridAdapter = new GiftGridAdapter(this, getGiftShowList(fillUserInfo.gifts));
				giftGrid.setAdapter(giftGridAdapter);
			} else {
				giftLinearlayout.setVisibility(View.GONE);
				giftSplitImage.setVisibility(View.GONE);
				giftGrid.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * 
	 * @description 守护信息
	 * 
	 * @param: basicsLookUserInfo
	 * 
	 */

	public void fullShowHuUserInfo(JsonLookUserInfoBean.BasicsLookUserInfo basicsLookUserInfo) {

		// isPartner is only ever set to true here. Profiles without a partner string leave the
		// earlier value and views unchanged.
		if (basicsLookUserInfo != null) {
			if (!StringUtils.stringEmpty(basicsLookUserInfo.partner)) {

				this.isPartner = true; // 修改守护状态值

				shFriendBg.setImageResource(R.drawable.details_angel_label_level); // 守护背景（头像）
				shFriendEmptyText.setVisibility(View.GONE); // 守护为空时的提示

				String partnerStr = basicsLookUserInfo.partner;

				// 格式: 用户id#|#亲密度#|#昵称#|#头像#|#性别
				if (partnerStr.contains("#|#")) {
					// The pipe is escaped because split takes a regex. For example,
					// "42#|#3.5#|#Ann#|#a.jpg#|#1" gives ID 42, intimacy 3.5, nick Ann, face a.jpg
					// and sex 1. Fewer than five parts are ignored, and non-numeric ID, intimacy
					// or sex fields throw during parsing.
					String[] partnerInfo = partnerStr.split("#\\|#");
					if (partnerInfo != null && partnerInfo.length >= 5) {
						this.partnerUserId = Integer.parseInt(partnerInfo[0]); // 用户id
						this.partnerIntimacy = Double.parseDouble(partnerInfo[1]); // 亲密度
						this.partnerNick = partnerInfo[2]; // 昵称
						this.partnerSex = Integer.parseInt(partnerInfo[4]); // 性别
						this.partnerFace = partnerInfo[3]; // 头像

						shFriendLvText.setVisibility(View.VISIBLE); // 守护等级
						shFriendTipText.setVisibility(View.VISIBLE); // 恋人或守护的

						shFriendLvText.setText("Lv" + ViewUtils.getPartnerLvByIntimacy(partnerIntimacy)); // 守护等级
						shFriendTipText.setText(ViewUtils.getPartnerTipsByIntimacy(partnerIntimacy)); // 恋人或守护的

						if (!StringUtils.stringEmpty(partnerFace)) {
							// A bitmap returned at once is rounded and shown right away. The
							// callback path reloads the face file through ImageUtils on the UI
							// thread and shows it rounded the same way.
							Bitmap faceResource = getImageSizeType(2, partnerFace, new FastCallBack() {

								@Override
								public void callback(int eventModel, Object ob) {
									
									
									runOnUiThread(new Runnable() {

										@Override
										public void run() {

											Bitmap faceResource = ImageUtils.getMaxBigZoomBitmap(partnerFace, null);
											

											if (faceResource != null) {
												Bitmap roundBm = ImageUtils.toRoundBitmap(faceResource);
												if (roundBm != null)
													shFriendImage.setImageBitmap(roundBm);
											}
										}
									});

								}
							});

							if (faceResource != null) {
								Bitmap roundBm = ImageUtils.toRoundBitmap(faceResource);
								if (roundBm != null)
									shFriendImage.setImageBitmap(roundBm); // 守护头像
							}

						}

					}
				}
			}
		}
	}

	/**
	 * @description: 获取过滤属于当前性别的勋章列表
	 * @param allMedalsArray
	 *            所有的勋章ID数组
	 * @param currentSex
	 *            过滤的性别
	 * @return 返回过滤好后的勋章ID列表
	 */

	public ArrayList<Integer> getFilterCurrentSexMedals(ArrayList<Integer> allMedalsArray, int currentSex) {
		// Only IDs present in the medal catalog are kept, and the catalog is looked up using the
		// currentUserSex field. Duplicates are dropped by the contains check. For example, [5, 5,
		// 9] with only 5 in the catalog gives [5].
		ArrayList<Integer> filterList = new ArrayList<Integer>();

		List<JsonInitializeListBean.InitializeMedalInfo> medalList = InitializeUtils.getInstance().getMedalList(currentUserSex);
		if (allMedalsArray != null && allMedalsArray.size() > 0) {
			for (int i = 0; i < allMedalsArray.size(); i++) {
				int itemID = allMedalsArray.get(i);
				if (!filterList.contains(itemID) && medalList != null &&medalList.size() > 0) {
					for (int m = 0; m < medalList.size(); m++) {
						JsonInitializeListBean.InitializeMedalInfo medalInfo = medalList.get(m);
						if (medalInfo != null && itemID == medalInfo.id) {
							filterList.add(itemID);
						}
					}
				}

			}
		}
		return filterList;
	}

	/**
	 * 得到展示的勋章列表，不足4个时用未点亮的勋章补齐
	 * 
	 * @param: medalIdList
	 * 
	 */
	@SuppressLint("UseSparseArrays")
	public List<JsonInitializeListBean.InitializeMedalInfo> getMedalShowList(List<Integer> medalIdList) {
		// The result always targets four cells. With no owned medals, the first four catalog
		// entries are shown unlit. Otherwise the owned ones are shown lit in catalog order, and
		// unlit ones are appended until four are reached. For example, owned {3} with catalog
		// [1..5] gives [3, 1, 2, 4].
		List<JsonInitializeListBean.InitializeMedalInfo> allShowList = new ArrayList<JsonInitializeListBean.InitializeMedalInfo>();
		HashMap<Integer, Boolean> id_HashMap = new HashMap<Integer, Boolean>();
		if (medalIdList != null && medalIdList.size() > 0) {
			for (int i = 0; i < medalIdList.size(); i++) {
				id_HashMap.put(medalIdList.get(i), true);
			}
		}
		List<JsonInitializeListBean.InitializeMedalInfo> medalList = InitializeUtils.getInstance().getMedalList(currentUserSex);
		if (medalList != null && medalList.size() > 0) {
			if (medalIdList == null || medalIdList.size() == 0) {
				for (int m = 0; m < 4; m++) {
					JsonInitializeListBean.InitializeMedalInfo info = medalList.get(m);
					if (info != null) {
						info.isLight = false;
						allShowList.add(info);
					}
				}
			} else {
				for (int n = 0; n < medalList.size(); n++) {
					JsonInitializeListBean.InitializeMedalInfo info = medalList.get(n);
					if (info != null && id_HashMap.get(info.id) != null && id_HashMap.get(info.id)) {
						info.isLight = true;
						allShowList.add(info);
					}
				}
			}
			if (allShowList.size() < 4) {
				int size = 4 - allShowList.size();
				for (int x = 0; x < medalList.size(); x++) {
					if(size > 0){
						JsonInitializeListBean.InitializeMedalInfo info = medalList.get(x);
						if (info != null && (id_HashMap.get(info.id) == null || !id_HashMap.get(info.id))) {
                            info.isLight = false;
                            allShowList.add(info);
                            size --;
						}
					}else{
					  break;
					}
				}
				return allShowList;
			}
		}
		return allShowList;
	}

	/**
	 * 
	 * 得到所有的勋章，点亮的排在前面
	 * 
	 * @param: medalIdList
	 */
	@SuppressLint("UseSparseArrays")
	public ArrayList<JsonInitializeListBean.InitializeMedalInfo> getMedalShowAllGridListData(List<Integer> medalIdList) {
		// Every catalog medal is returned: the lit ones first, then the unlit ones, each group in
		// catalog order. An empty or missing catalog returns an empty list.
		ArrayList<JsonInitializeListBean.InitializeMedalInfo> allShowList = new ArrayList<JsonInitializeListBean.InitializeMedalInfo>();
		HashMap<Integer, Boolean> id_HashMap = new HashMap<Integer, Boolean>();
		if (medalIdList != null && medalIdList.size() > 0) {
			for (int i = 0; i < medalIdList.size(); i++) {
				id_HashMap.put(medalIdList.get(i), true);
			}
		}
		List<JsonInitializeListBean.InitializeMedalInfo> medalList = InitializeUtils.getInstance().getMedalList(currentUserSex);
		if (medalList != null && medalList.size() > 0) {
			ArrayList<JsonInitializeListBean.InitializeMedalInfo> lightList = new ArrayList<JsonInitializeListBean.InitializeMedalInfo>();
			ArrayList<JsonInitializeListBean.InitializeMedalInfo> defaultList = new ArrayList<JsonInitializeListBean.InitializeMedalInfo>();
			for (int n = 0; n < medalList.size(); n++) {
				JsonInitializeListBean.InitializeMedalInfo info = medalList.get(n);
				if (info != null) {
					if (id_HashMap.get(info.id) != null && id_HashMap.get(info.id)) {
						info.isLight = true;
						lightList.add(info);
					} else {
						info.isLight = false;
						defaultList.add(info);
					}
				}
			}
			allShowList.addAll(lightList);
			allShowList.addAll(defaultList);
			return allShowList;
		}
		return allShowList;
	}

	/**
	 * 统计收到礼物的总数量
	 * 
	 * @param: giftListData
	 */
	public int getGiftSize(ArrayList<JsonLookUserInfoBean.GiftInfo> giftListData) {
		// Null entries are skipped. For example, counts 2 and 3 give 5. A null list gives 0.
		int giftSize = 0;
		if (giftListData != null) {
			if (giftListData.size() > 0) {
				for (int i = 0; i < giftListData.size(); i++) {
					JsonLookUserInfoBean.GiftInfo giftInfo = giftListData.get(i);
					if (giftInfo != null) {
						giftSize += giftInfo.count;
					}
				}
			}
		}
		return giftSize;
	}

	/**
	 * 按礼物id匹配服务器返回的礼物和本地礼物列表，得到要展示的礼物及其数量
	 * 
	 * @param: giftListData
	 *             从服务器返回来的礼物列表
	 */
	@SuppressLint("UseSparseArrays")
	public List<JsonInitializeListBean.InitializeGiftInfo> getGiftShowList(ArrayList<JsonLookUserInfoBean.GiftInfo> giftListData) {
		// Server gifts are indexed by ID, so a later entry with the same ID replaces an earlier
		// one. The output keeps catalog order and stores each received count in the catalog item's
		// giftSize.
		HashMap<Integer, JsonLookUserInfoBean.GiftInfo> id_HashMap = new HashMap<Integer, JsonLookUserInfoBean.GiftInfo>();
		if (giftListData != null) {
			if (giftListData.size() > 0) {
				for (int i = 0; i < giftListData.size(); i++) {
					JsonLookUserInfoBean.GiftInfo giftInfo = giftListData.get(i);
					if (giftInfo != null) {
						id_HashMap.put(giftInfo.id, giftInfo);
					}
				}
			}
		}

		ArrayList<JsonInitializeListBean.InitializeGiftInfo> allShowList = new ArrayList<JsonInitializeListBean.InitializeGiftInfo>();
		List<JsonInitializeListBean.InitializeGiftInfo> giftList = InitializeUtils.getInstance().getGiftList();
		if (giftList != null && giftList.size() > 0) {
			for (int i = 0; i < giftList.size(); i++) {
				JsonInitializeListBean.InitializeGiftInfo itemInfo = giftList.get(i);
				if (itemInfo != null && id_HashMap.get(itemInfo.id) != null) { // 礼物id相同
					JsonLookUserInfoBean.GiftInfo gInfo = id_HashMap.get(itemInfo.id);
					itemInfo.giftSize = gInfo.count;
					allShowList.add(itemInfo);
				}
			}
			return allShowList;
		}
		return allShowList;
	}

	/**
	 * The grid is laid out as a single horizontal row with one column per item. For example, 4
	 * items at density 2 give a width of 4 × 84 × 2 + 12 = 684 px and columns of 160 px. The 12 px
	 * spacing is not scaled by density.
	 */
	public void buildGalleryAdapter(int gallerySize, ArrayList<JsonLookUserInfoBean.GalleryInfo> galleryListData) {
		galleryLayout.setVisibility(View.VISIBLE);
		gallerySplit.setVisibility(View.VISIBLE);
		galleryText.setText("相册(" + gallerySize + ")");

		int listDataSize = galleryListData.size();
		int gridItemWidth = 80;

		// 获取屏幕密度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (listDataSize * (gridItemWidth + 4) * density);
		int itemWidth = (int) (gridItemWidth * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth + 12,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		galleryGridView.setLayoutParams(params);
		galleryGridView.setColumnWidth(itemWidth);
		galleryGridView.setHorizontalSpacing(12);
		galleryGridView.setStretchMode(MyGridView.NO_STRETCH);
		galleryGridView.setNumColumns(listDataSize);

		// The adapter is created once and then reset with new data and the unlock map on later
		// fills.
		if (galleryPhotoAdapter == null) {
			galleryPhotoAdapter = new GalleryPhotosAdapter(getApplicationContext(), galleryListData, alreadLockMap);
			galleryGridView.setAdapter(galleryPhotoAdapter);
		} else {
			galleryPhotoAdapter.ResetListData(galleryListData, alreadLockMap);
		}

		// The callback is set again on every build. eventModel 0 refreshes the grid on the UI
		// thread.
		galleryPhotoAdapter.setFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							galleryPhotoAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	/**
	 * 
	 * 跳转到勋章界面
	 */
	public void startForwardShowGridMedalActivity() {
		activityForwardStopPlay();
		Bundle bundle = new Bundle();
		String nickName = "";
		// The title nickname comes from the session on the own profile and from the loaded profile
		// otherwise, and may stay empty.
		if (personalUserID == LoginUserSession.getInstance().getUserId()) {
			nickName = LoginUserSession.getInstance().getUserNickName();
		} else {
			if (lookUserInfo != null && !StringUtils.stringEmpty(lookUserInfo.nickname)) {
				nickName = lookUserInfo.nickname;
			}
		}
		bundle.putSerializable("medal_list_key", getMedalShowAllGridListData(medals));
		bundle.putString("medal_user_nick", nickName);
		AppUtils.startForwardActivity(this, LookMedalGridActivity.class, false, bundle);
	}

	/**
	 * @description: 更新关注状态，成功后更新UI
	 * @return void 返回类型
	 */

	public void updateFollowStateSuccess() {

		// The toast is chosen from the old state and the flag is flipped afterwards. The menu's
		// unfollow item and the follow button both read the flipped value.
		cancelProgressDialog();
		if (!isCurrentUserIsConcern) {
			showToast("关注成功");
		} else {
			showToast("取消关注成功");
		}

		isCurrentUserIsConcern = isCurrentUserIsConcern ? false : true;

		if (isCurrentUserIsConcern) {// 已经关注,就不显示关注按钮
			guanzhuLayout.setVisibility(View.GONE);
		} else { // 未关注,就显示关注按钮
			guanzhuLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A server message takes priority. Otherwise the fallback text follows the current, unflipped
	 * state.
	 */
	public void updateFollowStateFailure(String failureStr) {
		cancelProgressDialog();
		if (!StringUtils.stringEmpty(failureStr)) {
			showToast(failureStr);
		} else {
			if (!isCurrentUserIsConcern) {
				showToast("关注失败");
			} else {
				showToast("取消关注失败");
			}

		}

	}

	/**
	 * @description: 拉黑用户，成功后更新UI
	 * @return void 返回类型
	 */
	public void updateLockStateSuccess() {

		// The broadcast type reflects the state before the flip: 1 when the user was just blocked
		// and 2 when removed. Other screens receive it under the black_opera action together with
		// the user ID.
		cancelProgressDialog();

		Intent intent = new Intent("com.velnetix.yuai.black_opera");
		intent.putExtra("personal_user_id", personalUserID);

		if (!isCurrentUserInBlock) { // 拉黑, 发送广播消息
			intent.putExtra("com.velnetix.yuai.black_type_key", 1);
			showToast("拉黑成功");
		} else { // 移除黑名单 , 发送广播消息
			intent.putExtra("com.velnetix.yuai.black_type_key", 2);
			showToast("移除黑名单成功");
		}
		sendBroadcast(intent);
		ImSession.GetInstance().onTransportFailed();
		isCurrentUserInBlock = isCurrentUserInBlock ? false : true;

		if (isCurrentUserInBlock) { // 在黑名单中,仅仅显示移除黑名单
			bottomRemoveBlocakLayout.setVisibility(View.VISIBLE);
			bottomMenuLayout.setVisibility(View.GONE);
		} else { // 不在黑名单
			bottomRemoveBlocakLayout.setVisibility(View.GONE);
			bottomMenuLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @description: 拉黑，移除黑名单，失败后更新UI
	 * @return void 返回类型
	 */
	public void updateLockStateFailure(String failureStr) {

		// A server message takes priority. Otherwise the fallback text follows the current,
		// unflipped block state.
		cancelProgressDialog();

		if (!StringUtils.stringEmpty(failureStr)) {
			showToast(failureStr);
		} else {
			if (!isCurrentUserInBlock) {
				showToast("拉黑失败");
			} else {
				showToast("移除黑名单失败");
			}
		}

	}

	public void updateSignLikeFailure(String failureStr) {

		if (!StringUtils.stringEmpty(failureStr)) {
			showToast(failureStr);
		}
	}

	// 签名语音点赞成功后更新UI
	public void updateSignLikeSuccess() {
		// Both the profile object and the local counter go up by one, and the like state is set to
		// 1 so the head viewer marks the head as liked.
		showToast("点赞成功");

		if (lookUserInfo != null) {
			lookUserInfo.signvoicelike += 1;
			signClickCount = signClickCount + 1;
			signvoiceislike = 1;
			likeCountText.setText("(" + signClickCount + ")");
		}

		likeImage.setImageResource(R.drawable.data_praise_after);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.mark_scale_show);
		if (animation != null) {
			animation.start();
		}

		likeImage.setAnimation(animation);
	}

	/**
	 * 
	 * 签名语音未下载则先下载，已下载则直接播放
	 * 
	 * @param: signUrl 签名URL
	 * 
	 */
	public void checkFriendSign(String signUrl) {
		// The local audio file name is derived from the URL. If the file exists, playback starts
		// at once. Otherwise the download's completion arrives at mHandler as DOWN_SIGN_OK.
		String signName = NetworkUtils.getNetUrlNameBy(signUrl);
		boolean isDownload = FileManager.checkFileIsExists(FileManager.FileType.Audio, signName);

		if (!isDownload) {
			showDownLoadSignOkUI(3);
			SignDownloadUtils.downloadUserSign(signUrl, mHandler);
		} else {
			showDownLoadSignOkUI(1);
			startPlayRecord(signVoiceUrl);
		}

	}

	/**
	 * 设置UI，1 播放中 2 不是播放中 3 下载中
	 * 
	 * @param: playState
	 * 
	 */
	public void showDownLoadSignOkUI(int playState) {
		// UI codes map to stored states as 1 to 1 (playing), 2 to 0 (idle) and 3 to 2
		// (downloading). Any other code changes nothing.
		if (playState == 1) { // 播放中
			currentPlayState = 1;

			signVoicePlay.setVisibility(View.GONE);
			voicePlaying.setVisibility(View.VISIBLE);// 播放中
			voiceDownloadLayout.setVisibility(View.GONE);

		} else if (playState == 2) {// 播放结束，显示播放Image
			currentPlayState = 0;

			signVoicePlay.setVisibility(View.VISIBLE);
			voicePlaying.setVisibility(View.GONE);
			voiceDownloadLayout.setVisibility(View.GONE);
		} else if (playState == 3) { // 下载中
			currentPlayState = 2;

			voiceDownloadLayout.setVisibility(View.VISIBLE);// 下载中
			signVoicePlay.setVisibility(View.GONE);
			voicePlaying.setVisibility(View.GONE);

		}

	}

	@Override
	public void keyCodePressedHome() {
		activityForwardStopPlay();
	}

	/**
	 * 
	 * @description 停止播放
	 * 
	 */
	public void stopPlayRecord() {
		m_soundManager.stopSoundByInternal();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped before the receiver is released. The null check and reset keep
		// unregisterReceiver to a single call.
		activityForwardStopPlay();
		if (changeReceiver != null) {
			unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}

	}

	@Override
	public void RecordEventActivated(MessageSoundRecord record, boolean bSuccess) {

	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long value) {

	}

	@Override
	public void TrackEventActivated(MessageSoundTrack track, int state) {
		// States -1 and 2 end playback and 1 marks it as playing. The end case resets the view
		// through mHandler rather than touching views here.
		if (state == -1 || state == 2) {
			currentPlayState = 0;
			mHandler.sendEmptyMessage(PLAY_OVER);
		} else if (state == 1) {
			currentPlayState = 1;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SignDownloadUtils.DOWN_SIGN_OK: // 签名语音下载完成

				showDownLoadSignOkUI(isForward ? 2 : 1);
				if (msg.obj != null) {
					String url = String.valueOf(msg.obj);

					if (!isForward) {
						startPlayRecord(url);
					}
				}
				break;
			case PLAY_OVER:
				showDownLoadSignOkUI(2);
				break;
			}
		};
	};

	/**
	 * Playback uses the local audio file path built from the URL's name. An empty URL plays
	 * nothing.
	 */
	public void startPlayRecord(String content) {

		if (!StringUtils.stringEmpty(content)) {
			String singFilename = NetworkUtils.getNetUrlNameBy(content);
			m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On success the gift's cached image drives the send animation and the profile is
		// refetched. A failed send shows the low-coins dialog. Missing data is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LookGiftDialogActivity.PARENT_SEND_RESULT:
			if (data != null) {
				boolean isResult = data.getBooleanExtra("send_parent_is_success", false);
				String giftUrl = data.getStringExtra("send_parent_gift_url");
				if (isResult) {
					String lightImageName = NetworkUtils.getNetUrlNameBy(giftUrl);
					Bitmap lightBitMap = FileManager.GetBitmap(FileManager.FileType.Initialize, lightImageName);
					if (lightBitMap != null) {
						startGiftAnmantion(lightBitMap, true);
					}
					if (personalUserID > 0) {
						lookFriendInfoController.readLookUserInfo(personalUserID);
					}

				} else {
					ViewUtils.coinsIsLackDialog(this);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A new animation is not started while the previous one is still playing.
	 */
	private void startGiftAnmantion(Bitmap lightBitMap, boolean isSend) {
		if ((lightBitMap != null) && m_ChatGiftAnimation != null && !m_ChatGiftAnimation.m_playing) {
			m_ChatGiftAnimation.start(lightBitMap, isSend);
		}

	}

	/**
	 * Every handled action marks the profile for a refetch on the next onResume. Some actions also
	 * update values right away.
	 */
	public class GalleryChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("gallery_data_change_action".equals(action)) {
				int changeType = intent.getIntExtra("gallery_change_type", 0);
				switch (changeType) {
				case 1:
					currentPersonInfoChange = true;

					break;
				case 2:
					currentPersonInfoChange = true;

					break;
				case 3:
					currentPersonInfoChange = true;

					break;
				}
			} else if ("userheadchange.action".equals(action)) {
				currentPersonInfoChange = true;
			} else if ("image.unlock.action".equals(action)) {
				currentPersonInfoChange = true;
			} else if ("image.like.action".equals(action)) {

				int alumbImageid = intent.getIntExtra("image_id", 0);

				if (alumbImageid > 0) {
					// A like whose image ID equals the profile user ID refers to the head image,
					// so the voice-signature like counter and icon are updated at once.
					if (alumbImageid == personalUserID) {
						signClickCount = signClickCount + 1;

						likeCountText.setText("(" + signClickCount + ")");
						likeImage.setImageResource(R.drawable.data_praise_after);
					}

				}

				currentPersonInfoChange = true;
			} else if ("my_lock_state_change_action".equals(action)) {
				currentPersonInfoChange = true;
			} else if ("com.velnetix.yuai.send_parent_success_action".equals(action)) {
				// 送礼物成功后累加亲密度
				double intimacyValue = intent.getDoubleExtra("com.velnetix.yuai.send_parent_success_add_intimacy", 0);
				// Intimacy gained from a gift this viewer sent is added immediately, so the call
				// threshold check sees it before the refetch.
				if (intimacyValue > 0) {
					intimacy = intimacy + intimacyValue;
				}
				currentPersonInfoChange = true;
			} else if ("com.velnetix.yuai.message_receiver_action".equals(action)) {
				long userID = intent.getLongExtra("friend_id", 0);
				if (userID > 0) {
					if (intent.getSerializableExtra("msg_info") != null) {
						MessageBody messageBody = (MessageBody) intent.getSerializableExtra("msg_info");
						if (messageBody != null) {
							// Only gift messages from the viewed user are used. The fourth
							// underscore-separated field is the intimacy gain, so "a_b_c_1.5" adds
							// 1.5. A non-numeric fourth field throws NumberFormatException.
							if (userID == personalUserID) { // 当前查看用户发来的消息
								if (messageBody.commType == 6
										&& messageBody.msg_send_type == 1) { // 收到的礼物消息，第4段为增加的亲密度
									String giftMessageBody = messageBody.msg_body;
									if (!StringUtils.stringEmpty(giftMessageBody)) {
										String[] giftBodyContent = giftMessageBody.split("_");
										if (giftBodyContent != null && giftBodyContent.length >= 4) {
											double qinmidu = Double.parseDouble(giftBodyContent[3]);
											if (qinmidu > 0) {
												intimacy = intimacy + qinmidu;
											}
										}
									}

								}
							}
						}
					}
				}
			}
		}
	}

}
