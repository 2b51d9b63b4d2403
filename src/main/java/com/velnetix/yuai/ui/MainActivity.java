package com.velnetix.yuai.ui;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.db.DB_Message;
import com.velnetix.yuai.init.FinalAction;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonOneSelfUserInfo;
import com.velnetix.yuai.ui.activity.MessageListActivity;
import com.velnetix.yuai.ui.activity.OnlineUserListActivity;
import com.velnetix.yuai.ui.activity.RankListActivity;
import com.velnetix.yuai.ui.activity.UserCenterActivity;
import com.velnetix.yuai.ui.activity.call.Calling_In_Activity;
import com.velnetix.yuai.ui.activity.call.SpeakingActivity;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;
import com.velnetix.yuai.ui.dialog.CustomizeUpgradeDialogs;
import com.velnetix.yuai.ui.utils.InitializeUtils;

import java.io.Serializable;

/**
 * 主界面
 * The screen every login ends in. The four tab screens run as embedded activities of this group
 * (their dialogs use getParent()), shown one at a time above the bottom tab bar. It also takes the
 * incoming-call hand-off from the service or the call-in window while the app was in the
 * background, and the exit, kick-off and upgrade broadcasts that no other screen handles.
 */
public class MainActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * Read by the service, which answers incoming calls as busy while it is true. No code of the
	 * app sets it.
	 */
	public static boolean isshowCurrentEnterRoomInfo = false;

	private static final int TAB_DISCOVER = 0; // 发现(在线用户)
	private static final int TAB_COMMUNITY = 1; // 排行榜
	private static final int TAB_FRIEND = 2; // 消息
	private static final int TAB_USER = 3; // 我的

	private FrameLayout tabContentLayout;
	private View discoverLayout, communityLayout, friendLayout, userLayout;
	private ImageView discoverImage, communityImage, friendImage, userImage;
	private TextView discoverText, communityText, friendText, userText;
	// 未读消息提示
	private View newNotifyView;
	private int currentTab = -1;

	private MainReceiver mainReceiver;
	private Dialog exitDialog;
	private CustomizeUpgradeDialogs upgradeDialogs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		initViewsAndListeners();
		initReceiver();

		switchTab(TAB_DISCOVER);

		// 检查礼物和勋章列表
		InitializeUtils.getInstance().checkInitializeList();

		// 通知登录界面关闭
		Intent loginIntent = new Intent(FinalAction.LOGIN_SUCCESS_ACTION);
		loginIntent.setPackage(getPackageName());
		sendBroadcast(loginIntent);

		// A re-created screen does not take the same call again.
		if (savedInstanceState == null) {
			startCallInFromService(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		startCallInFromService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateNewMessageNotify();
	}

	private void initViewsAndListeners() {
		tabContentLayout = (FrameLayout) findViewById(android.R.id.tabcontent);

		discoverLayout = findViewById(R.id.tab_discover_layout);
		discoverImage = (ImageView) findViewById(R.id.tab_discover_image);
		discoverText = (TextView) findViewById(R.id.tab_discover_text);

		communityLayout = findViewById(R.id.tab_community_layout);
		communityImage = (ImageView) findViewById(R.id.tab_community_image);
		communityText = (TextView) findViewById(R.id.tab_community_text);

		friendLayout = findViewById(R.id.tab_friend_layout);
		friendImage = (ImageView) findViewById(R.id.tab_friend_image);
		friendText = (TextView) findViewById(R.id.tab_friend_text);

		userLayout = findViewById(R.id.tab_user_layout);
		userImage = (ImageView) findViewById(R.id.tab_user_image);
		userText = (TextView) findViewById(R.id.tab_user_text);

		newNotifyView = findViewById(R.id.show_new_notify);

		discoverLayout.setOnClickListener(this);
		communityLayout.setOnClickListener(this);
		friendLayout.setOnClickListener(this);
		userLayout.setOnClickListener(this);
	}

	private void initReceiver() {
		mainReceiver = new MainReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("main.app.exit");
		filter.addAction("main.user.kickoff");
		filter.addAction(FinalAction.APP_UPGRADE_START);
		filter.addAction(FinalAction.APP_UPGRADE_DOWNING);
		filter.addAction(FinalAction.APP_UPGRADE_STOP);
		filter.addAction(FinalAction.Msg_Receiver_Action);
		filter.addAction(FinalAction.Msg_UPDATE_READ_STATE_ACTION);
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from delivering these
		// actions.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mainReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mainReceiver, filter);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tab_discover_layout:
			switchTab(TAB_DISCOVER);
			break;
		case R.id.tab_community_layout:
			switchTab(TAB_COMMUNITY);
			break;
		case R.id.tab_friend_layout:
			switchTab(TAB_FRIEND);
			break;
		case R.id.tab_user_layout:
			switchTab(TAB_USER);
			break;
		case R.id.exit_app_layout:
			exitDialog.dismiss();
			exitApp();
			break;
		case R.id.close_app_layout:
			exitDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the tab's screen, started on first use and kept by the activity manager afterwards.
	 */
	private void switchTab(int index) {
		if (index == currentTab) {
			return;
		}
		Class<?> tabClass;
		switch (index) {
		case TAB_COMMUNITY:
			tabClass = RankListActivity.class;
			break;
		case TAB_FRIEND:
			tabClass = MessageListActivity.class;
			break;
		case TAB_USER:
			tabClass = UserCenterActivity.class;
			break;
		default:
			tabClass = OnlineUserListActivity.class;
			break;
		}
		// The screen left behind stops playing voice.
		if (currentTab != -1) {
			sendReturnDesktopBroadcast();
		}
		Window window = getLocalActivityManager().startActivity(tabClass.getSimpleName(),
				new Intent(this, tabClass));
		tabContentLayout.removeAllViews();
		if (window != null) {
			tabContentLayout.addView(window.getDecorView(), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		currentTab = index;
		updateTabState();
	}

	private void updateTabState() {
		discoverImage.setImageResource(currentTab == TAB_DISCOVER ? R.drawable.menu_supei_icon_pressed
				: R.drawable.menu_supei_icon_normal);
		communityImage.setImageResource(currentTab == TAB_COMMUNITY ? R.drawable.menu_rankings_icon_pressed
				: R.drawable.menu_rankings_icon_normal);
		friendImage.setImageResource(currentTab == TAB_FRIEND ? R.drawable.menu_message_icon_pressed
				: R.drawable.menu_message_icon_normal);
		userImage.setImageResource(currentTab == TAB_USER ? R.drawable.menu_my_icon_pressed
				: R.drawable.menu_my_icon_normal);

		discoverText.setTextColor(getTabTextColor(TAB_DISCOVER));
		communityText.setTextColor(getTabTextColor(TAB_COMMUNITY));
		friendText.setTextColor(getTabTextColor(TAB_FRIEND));
		userText.setTextColor(getTabTextColor(TAB_USER));
	}

	private int getTabTextColor(int index) {
		return StringUtils.getResourceColor(currentTab == index ? R.color.tab_text_sel_color
				: R.color.tab_text_normal_color);
	}

	/** 更新未读消息提示 */
	private void updateNewMessageNotify() {
		if (newNotifyView != null) {
			newNotifyView.setVisibility(DB_Message.getMessageNotReadCount() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 后台来电: the service sends the call (speak_type, call_in_info) to be answered on the
	 * incoming-call screen; the call-in window sends a call already answered, with the caller's
	 * face and sex, to go straight to the talk screen.
	 */
	private void startCallInFromService(Intent intent) {
		if (intent == null || !intent.getBooleanExtra("is_service_open", false)) {
			return;
		}
		Serializable callInInfo = intent.getSerializableExtra("call_in_info");
		Bundle bundle = new Bundle();
		bundle.putSerializable("call_in_info", callInInfo);
		if (intent.hasExtra("User_face")) {
			bundle.putInt("speak_type", intent.getIntExtra("speak_type", 0));
			bundle.putString("User_face", intent.getStringExtra("User_face"));
			bundle.putInt("User_sex", intent.getIntExtra("User_sex", 0));
			AppUtils.startForwardActivity(this, SpeakingActivity.class, false, bundle);
		} else {
			AppUtils.startForwardActivity(this, Calling_In_Activity.class, false, bundle);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The tab screens get keys after this screen: Back opens the exit dialog instead of
		// closing the tab.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				showExitDialog();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// 按home回到桌面
		sendReturnDesktopBroadcast();
	}

	private void sendReturnDesktopBroadcast() {
		Intent intent = new Intent(FinalAction.BBS_TAB_SWITCH_CLOSE);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/** 退出应用的提示框 */
	private void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = new Dialog(this, R.style.MyDialogStyleBottom);
			View exitView = LayoutInflater.from(this).inflate(R.layout.layout_app_exit, null);
			exitView.findViewById(R.id.exit_app_layout).setOnClickListener(this);
			exitView.findViewById(R.id.close_app_layout).setOnClickListener(this);
			exitDialog.setContentView(exitView);
			exitDialog.setCanceledOnTouchOutside(true);
			exitDialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		if (!exitDialog.isShowing()) {
			exitDialog.show();
			exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Closes every screen. The service keeps running, so calls and messages still arrive and open
	 * the app again.
	 */
	private void exitApp() {
		AppContext.getInstance().finishAllActivity();
	}

	/**
	 * The IM session was refused (password changed) or taken over by another login: the user logs
	 * in again on the start screen, which reads why from these extras.
	 */
	private void startLoginAgain(boolean kickOff, String reason) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(AppStartActivity.FORWARD_FLAG, true);
		bundle.putBoolean(AppStartActivity.KICK_OFF, kickOff);
		if (!StringUtils.stringEmpty(reason)) {
			bundle.putString(AppStartActivity.KICK_OFF_Reason, reason);
		}
		JsonOneSelfUserInfo.BasicsMySelefUserInfo usersInfo = LoginUserSession.getInstance().CheckUserLogined();
		if (usersInfo != null && usersInfo.loginType == 0) {
			bundle.putString(AppStartActivity.FORWARD_MOBILE, usersInfo.mobile);
		}
		AppUtils.startForwardActivity(this, AppStartActivity.class, true, bundle);
		AppContext.getInstance().getApplication().exitApp();
	}

	/** 升级下载进度框 */
	private void showUpgradeDialogs() {
		if (upgradeDialogs == null) {
			upgradeDialogs = new CustomizeUpgradeDialogs(this);
			upgradeDialogs.setMessage(StringUtils.getResourcesString(R.string.version_downloading));
			upgradeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_ok), null);
			upgradeDialogs.setSingleButton(new CustomizeUpgradeDialogs.IUpgradeDialogsCallBack() {
				@Override
				public void UpgradeDialogsCallBack(CustomizeUpgradeDialogs.ButtonType buttonType,
						CustomizeUpgradeDialogs upgradeDailog) {
					upgradeDailog.dismiss();
				}
			});
			upgradeDialogs.setCanceledOnTouchOutside(false);
		}
		if (!upgradeDialogs.isShowing()) {
			upgradeDialogs.show();
		}
		upgradeDialogs.appStartUpgrade();
	}

	public class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("main.app.exit".equals(action)) {
				startLoginAgain(false, null);
			} else if ("main.user.kickoff".equals(action)) {
				startLoginAgain(true, intent.getStringExtra("reason"));
			} else if (FinalAction.APP_UPGRADE_START.equals(action)) {
				showUpgradeDialogs();
			} else if (FinalAction.APP_UPGRADE_DOWNING.equals(action)) {
				// A download that started before this screen opened shows its progress from here.
				if (upgradeDialogs == null) {
					showUpgradeDialogs();
				}
				upgradeDialogs.appUpgradeing(intent.getLongExtra("progress", 0));
			} else if (FinalAction.APP_UPGRADE_STOP.equals(action)) {
				if (upgradeDialogs != null) {
					upgradeDialogs.appEndUpgrade();
					upgradeDialogs.setMessage(StringUtils.getResourcesString(R.string.down_sucess));
				}
			} else if (FinalAction.Msg_Receiver_Action.equals(action)
					|| FinalAction.Msg_UPDATE_READ_STATE_ACTION.equals(action)) {
				updateNewMessageNotify();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mainReceiver != null) {
			unregisterReceiver(mainReceiver);
			mainReceiver = null;
		}
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
		if (upgradeDialogs != null && upgradeDialogs.isShowing()) {
			upgradeDialogs.dismiss();
		}
		AppContext.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
