/*
 * Lets the signed-in user edit their own profile and voice signature. initViewsAndListeners wires
 * the views, loads the stored profile from DB_MyUsers.queryUserInfo into the string fields through
 * fullUserInfo, and checks that the signature audio file is on disk, downloading it through
 * SignDownloadUtils when it is not. Most rows open a sub-screen for a result; onActivityResult
 * copies the returned value into the matching field and label and sets userInfoIsUpdate or
 * userHeadIsUpdate when it differs. The title bar's save action submits those fields through
 * PerfectUserInfoController, and UpdateSuccess and UpdateFailure close the submit dialog.
 * Signature playback runs a CountDownTimer whose ticks, like download and end-of-track events,
 * reach the views as messages to mHandler.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.DateFormatUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.db.DB_MyUsers;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonOneSelfUserInfo;
import com.velnetix.yuai.media.MessageSoundManager;
import com.velnetix.yuai.media.MessageSoundRecord;
import com.velnetix.yuai.media.MessageSoundTrack;
import com.velnetix.yuai.net.utils.SignDownloadUtils;
import com.velnetix.yuai.ui.controller.setting.PerfectUserInfoController;
import com.velnetix.yuai.ui.dialog.CustomizeListDialogs;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 完善用户的资料
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class PerfectUserInfoActivity extends BaseActivity implements View.OnClickListener, MessageSoundManager.iMessageSoundCallBack {

	// 完善用户时的 控件 /////////////////////////////
	private CustomTitleBar titleBar;
	private LinearLayout nickNameLayout, birthdayLayout, signTextLayout, cityLayout, professionLayout; // 昵称 生日 签名
	// 故乡//职业布局
	private LinearLayout febroaryLayout; // 爱好布局
	private LinearLayout mobileLayout;
	private TextView nickText, brithdayText, signText, addressText, professionText, febroaryText, mobileText; // 昵称 生日 签名文本
	private TextView signLengthText; // 签名语音试听文本
	private ImageView sex_arrowImage, imageHead,mobileSplitLine; // 性别箭头 用户头像 手机分割线
	private ImageView updateSignImage, playSignImage, startSignImage; // 修改签名语音,试听签名语音,暂停播放签名语音
	private ProgressBar playProgressBar; // 试听签名语音进度条
	public static final int REQUEST_CODE_SELECT_IMAGE = 100; // 打开图片程序
	public static final int REQUEST_CODE_TAKE_PHOTO = 101; // 打开照相程序
	public static final int REQUEST_CODE_IMAGE_ZOOM = 102; // 调用图片裁剪的程序的requestcode
	// Message code for mHandler that ends playback; TrackEventActivated posts it when the track
	// stops or finishes.
	public static final int PLAY_OVER = 888; // 播软完毕

	// Built in initViewsUIController and handed to the base class through getUIController; the
	// save action calls it to submit the profile.
	private PerfectUserInfoController perfaceInfoController = null;

	// Set true only when the track reports state 1, and cleared by stopPlayRecord and by the
	// end-of-track states.
	public boolean currentPlaying = false;// 是否正在试听个人语音签名
	// initViewsUIController makes this activity its listener, so track events arrive in
	// TrackEventActivated.
	private MessageSoundManager m_soundManager = new MessageSoundManager();
	// Value from FileManager.fileSize for the signature name, shown as mm:ss; statPlayTimer
	// multiplies it by 1000 for the timer duration.
	private long recorderLenth = 0;
	// Read from LoginUserSession.getMyNetRecorderName in checkSignVoice and onResume, and compared
	// against each finished download.
	private String signVoiceSignName; // 试听语音
	private String nickName; // 昵称
	// Read from the session when the activity is constructed, then overwritten by fullUserInfo
	// when a stored profile exists.
	private int selectSex = LoginUserSession.getInstance().getCurrentSex(); // 用户选择的性别
																			// ，默认为自己的性别
	private String birthday; // 生日
	private String signTextStr; // 签名文本内容
	private String hometownStr; // 家乡名称
	private String jobStr; // 职业
	private String hobbiesStr;// 爱好
	// Set by updateAvatar once a cropped image decodes; it makes the save action use the head
	// submit call.
	public boolean userHeadIsUpdate = false; // 用户头像是否更改
	// Set when a returned nickname, sign text, hobbies, hometown, job or birthday differs from the
	// held value; while both flags are false the save action does nothing.
	public boolean userInfoIsUpdate = false; // 用户资料是否更新
	// Loaded from the stored profile for display only; updateAvatar writes its own image file and
	// leaves this value as it was.
	private String facePath; // 用户头像路径
	// Built with no Looper argument, so handleMessage runs on the thread that constructs the
	// activity; download, end-of-playback and progress events are funnelled here so views change
	// on that thread.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case SignDownloadUtils.DOWN_SIGN_OK: // 签名语音下载完毕
				if (null != message.obj) {
					String userSingUrl = String.valueOf(message.obj);
					if (!StringUtils.stringEmpty(userSingUrl)) {
						// A finished download is shown only if its name still matches the current
						// signature, so a download started for an older name cannot overwrite the
						// length shown.
						if (userSingUrl.equals(signVoiceSignName)) {
							updateShowSignVoiceLength(userSingUrl);
						}
					}
				}
				break;
			case PLAY_OVER:
				// 播软完毕
				stopPlayRecord();
				break;
			// Progress messages from statPlayTimer carry a boxed Integer from 0 to 100.
			case 19:// 更新进度
				if (null != message.obj) {
					int progress = (Integer) message.obj;
					playProgressBar.setProgress(progress);
				}
				break;
			}
		}
	};
	// Null until the first playback; statPlayTimer replaces it each time and cancelPlayTimer stops
	// it.
	private CountDownTimer playTimer = null;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.fill_perfect_userinfo_activity;
	}

	@Override
	public void initViewsUIController() {
		perfaceInfoController = new PerfectUserInfoController(PerfectUserInfoActivity.this);
		m_soundManager.m_messageSoundListener = this;
	}

	@Override
	public BaseController getUIController() {
		return perfaceInfoController;
	}

	@Override
	public void initViewsAndListeners() {
		// 初始化titleBar
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		// Event 0 from the title bar is the back action and event 1 is the right-hand save text.
		titleBar.setShowBackTitleRightText(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				switch (eventModel) {
				case 0: // 返回
					finish();
					break;
				case 1: // 右侧保存
					// 提交用户的资料到服务器更新
					if (userHeadIsUpdate || userInfoIsUpdate) {
						// The network check comes before the progress dialog, so going offline
						// leaves no dialog open.
						if (!NetworkUtils.isNetworkAvailable()) {
							showToast(R.string.net_disconnect_error);
							return;
						}
						// 并且是否更改用户的头像或是资料
						showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), true);
						// Both submit calls take the same six text fields; the head variant is
						// chosen whenever the avatar changed, even if no text changed.
						if (userHeadIsUpdate) { // 头像也更新了
							perfaceInfoController.updateUserInfoHeadSubmit(nickName, birthday, signTextStr, hometownStr, jobStr, hobbiesStr);
						} else {
							perfaceInfoController.updateUserInfoSubmit(nickName, birthday, signTextStr, hometownStr, jobStr, hobbiesStr);
						}
					}
					break;
				}

			}
		}, StringUtils.getResourcesString(R.string.update_pwd_save));

		// 初始化 控件
		// 试听签名语音，试听播放按钮 和进度条
		updateSignImage = (ImageView) findViewById(R.id.update_user_sign);
		playSignImage = (ImageView) findViewById(R.id.play_user_sign);
		startSignImage = (ImageView) findViewById(R.id.start_user_sign);
		signLengthText = (MyTextView) findViewById(R.id.play_time_text);
		playProgressBar = (ProgressBar) findViewById(R.id.search_progress);
		updateSignImage.setOnClickListener(this);
		playSignImage.setOnClickListener(this);
		startSignImage.setOnClickListener(this);
		// 完善用户的信息
		nickNameLayout = (LinearLayout) findViewById(R.id.nickname_layout);
		sex_arrowImage = (ImageView) findViewById(R.id.sex_arrow);
		// The sex arrow is hidden and no click listener is attached to a sex row here.
		sex_arrowImage.setVisibility(View.INVISIBLE);
		birthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
		signTextLayout = (LinearLayout) findViewById(R.id.my_sign_layout);
		cityLayout = (LinearLayout) findViewById(R.id.city_layout);
		professionLayout = (LinearLayout) findViewById(R.id.profession_layout);
		febroaryLayout = (LinearLayout) findViewById(R.id.febroary_layout);
		// 手机布局
		mobileLayout = (LinearLayout) findViewById(R.id.mobile_layout);
		nickText = (TextView) findViewById(R.id.nickname_text);
		sexText = (TextView) findViewById(R.id.sex_text);
		brithdayText = (TextView) findViewById(R.id.show_birthday_text);
		signText = (TextView) findViewById(R.id.my_sign_text);
		addressText = (TextView) findViewById(R.id.my_city_text);
		professionText = (TextView) findViewById(R.id.profession_text);
		febroaryText = (TextView) findViewById(R.id.my_febroary_text);
		mobileText = (TextView) findViewById(R.id.my_mobile_text);
		//手机范围分割栏
		mobileSplitLine=(ImageView) findViewById(R.id.mobile_splint_line);
		// 显示头像相关
		selectPictureLayout = (RelativeLayout) findViewById(R.id.select_picture_layout);
		imageHead = (ImageView) findViewById(R.id.user_head);
		nickNameLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		signTextLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		professionLayout.setOnClickListener(this);
		febroaryLayout.setOnClickListener(this);
		selectPictureLayout.setOnClickListener(this);
		// 检测签名语音是否下载下来
		checkSignVoice();
		JsonOneSelfUserInfo.BasicsMySelefUserInfo basicsUserInfo = DB_MyUsers.queryUserInfo();
		// With no stored profile the labels keep whatever text the layout gave them and the string
		// fields stay null.
		if (basicsUserInfo != null) {
			fullUserInfo(basicsUserInfo);
		}
	}

	/**
	 * 检测我的签名语音是否下载下来
	 */
	public void checkSignVoice() {
		signVoiceSignName = LoginUserSession.getMyNetRecorderName();
		// If the file is already in the audio store the length is shown at once; otherwise the
		// download is given mHandler to report completion.
		boolean userSingIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signVoiceSignName);
		if (userSingIsok) {
			updateShowSignVoiceLength(signVoiceSignName);
		} else { // 下载
			SignDownloadUtils.downloadUserSign(signVoiceSignName, mHandler);
		}

	}

	/**
	 * 更新显示我的签名语音长度，或显示服务器上我的签名语音的长度
	 * 
	 * @param signVoice
	 */
	public void updateShowSignVoiceLength(String signVoice) {
		// Splits the value into two-digit minutes and seconds, e.g. 75 gives 01:15 and 5 gives
		// 00:05; minutes of ten or more print unpadded, so 6000 gives 100:00.
		recorderLenth = FileManager.fileSize(signVoice);
		int minutes = (int) recorderLenth / 60;
		String minutesStr = null;
		if (minutes < 10) {
			minutesStr = "0" + minutes;
		} else {
			minutesStr = String.valueOf(minutes);
		}
		int second = (int) recorderLenth % 60;
		String secondStr = null;
		if (second < 10) {
			secondStr = "0" + second;
		} else {
			secondStr = String.valueOf(second);
		}
		signLengthText.setText(minutesStr + ":" + secondStr);
	}

	/**
	 * 从数据库中查询用户资料信息，并显示
	 * 
	 * @param basicsUserInfo
	 */
	public void fullUserInfo(JsonOneSelfUserInfo.BasicsMySelefUserInfo basicsUserInfo) {
		nickName = basicsUserInfo.nickname;
		selectSex = basicsUserInfo.sex;
		birthday = basicsUserInfo.birthday;
		facePath = basicsUserInfo.face;
		signTextStr = basicsUserInfo.signtext;
		hometownStr = basicsUserInfo.hometown;
		jobStr = basicsUserInfo.job;
		hobbiesStr = basicsUserInfo.hobbies;
		// Each label is set only for a non-empty value, so empty profile fields keep the layout's
		// text.
		if (!StringUtils.stringEmpty(nickName)) {// 昵称
			nickText.setText(nickName);
		}
		sexText.setText(LoginUserSession.getUserSex(selectSex));// 性别titletext
		if (!StringUtils.stringEmpty(birthday)) {// 生日
			brithdayText.setText(birthday);
		}
		if (!StringUtils.stringEmpty(facePath)) {
			setImageBitMap(facePath, imageHead, 2);
		}
		if (!StringUtils.stringEmpty(signTextStr)) {// 签名
			
			signText.setText(signTextStr);
		}
		if (!StringUtils.stringEmpty(hometownStr)) {// 家乡
			addressText.setText(hometownStr);
		}
		if (!StringUtils.stringEmpty(jobStr)) {// 职业
			professionText.setText(jobStr);
		}
		if (!StringUtils.stringEmpty(hobbiesStr)) {// 爱好
			febroaryText.setText(hobbiesStr);
		}
		// Login type 0 shows the mobile row and its divider with the session user name as the
		// number; any other type hides both.
		int loginType = LoginUserSession.getInstance().getLoginType();
		if (loginType == 0) { // 用手机登录
			mobileLayout.setVisibility(View.VISIBLE);
			mobileSplitLine.setVisibility(View.VISIBLE);
			mobileText.setText(LoginUserSession.getInstance().getUserName());
		}else{
			mobileLayout.setVisibility(View.GONE);
			mobileSplitLine.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch below is keyed by the request code its screen was started with, and most
		// ignore a null result Intent.
		switch (requestCode) {
		// 选择自己所在城市
		case CityPositionActivity.CITY_SELECT_RESULT:
			if (data != null) {
				String endCity = data.getStringExtra("name");
				if (!StringUtils.stringEmpty(endCity)) {
					// The flag is raised only for a different city; an empty result leaves the
					// value, the label and the flag untouched.
					if (!endCity.equals(hometownStr)) {
						userInfoIsUpdate = true;
					}
					hometownStr = endCity;
					addressText.setText(hometownStr);
				}
			}
			break;
		// 选择我的职业
		case ProfessionSelectActivity.PROFESSION_SELECT_RESULT:
			if (data != null) {
				String professionStr = data.getStringExtra("professionName_key");
				if (!StringUtils.stringEmpty(professionStr)) {
					if (!professionStr.equals(jobStr)) {
						userInfoIsUpdate = true;
					}
					jobStr = professionStr;
					professionText.setText(jobStr);
				}
			}
			break;
		case REQUEST_CODE_SELECT_IMAGE:
			// The picked image is not used directly: it goes to the crop screen, which writes
			// AVATAR_RECT_FILE and returns as REQUEST_CODE_IMAGE_ZOOM.
			if (data != null) {
				Uri uri = data.getData();
				ImageUtils.startPhotoZoom(this, uri, AppConfig.AVATAR_SIZE, AppConfig.AVATAR_SIZE, Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)), REQUEST_CODE_IMAGE_ZOOM);
			}
			break;
		case REQUEST_CODE_TAKE_PHOTO:
			// The camera was told to write AVATAR_TEMP_FILE, so a cancelled capture must not go on
			// to crop a stale or missing file.
			if (resultCode != RESULT_OK) {
				break;
			}
			File temp = new File(AppConfig.AVATAR_TEMP_FILE);
			ImageUtils.startPhotoZoom(this, Uri.fromFile(temp), AppConfig.AVATAR_SIZE, AppConfig.AVATAR_SIZE, Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)), REQUEST_CODE_IMAGE_ZOOM);
			break;
		case REQUEST_CODE_IMAGE_ZOOM:
			// The cropped image is read back from the same file that both crop requests named as
			// output.
			if (resultCode == RESULT_OK) {
				updateAvatar(Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)));
			}
			break;
		case UpdateSoundSignActivity.Request_Sign_CODE:
			// 修改录音
			checkSignVoice();
			break;
		// 性别选择
		case 1004:
			if (data != null) {
				// Falls back to 0 when the extra is missing; only the label and selectSex change
				// here.
				selectSex = data.getIntExtra("sex_str", 0);
				sexText.setText(LoginUserSession.getUserSex(selectSex));
			}
			break;
		case UpdateNickNameActivity.Request_Nickname_CODE:
			// 修改用户昵称,签名,爱好等文本
			if (data != null) {
				// opera_type echoes the value sent from onClick: 0 for nickname, 7 for sign text,
				// 8 for hobbies; -1 or any other value matches no case.
				int type = data.getIntExtra("opera_type", -1);
				String contentText = data.getStringExtra("content_str");
				switch (type) {
				case 0:
					if (!StringUtils.stringEmpty(contentText)) {
						// Same pattern for all three cases: with nickName "Tom" and "Tom"
						// returned, the value is reassigned but the flag stays as it was.
						if (!contentText.equals(nickName)) {
							userInfoIsUpdate = true;
						}
						nickName = contentText;
						nickText.setText(nickName);
					}
					break;
				// 签名更改
				case 7:
					if (!StringUtils.stringEmpty(contentText)) {
						if (!contentText.equals(signTextStr)) {
							userInfoIsUpdate = true;
						}
						signTextStr = contentText;
						signText.setText(signTextStr);
					}
					break;
				// 爱好更改
				case 8:
					if (!StringUtils.stringEmpty(contentText)) {
						if (!contentText.equals(hobbiesStr)) {
							userInfoIsUpdate = true;
						}
						hobbiesStr = contentText;
						febroaryText.setText(hobbiesStr);
					}
					break;
				}
			}
			break;
		// 选择生日
		case SelectBirthdayBottomActivity.Request_Birthday_CODE:
			if (data != null) {
				String daytime = data.getStringExtra("BIRTHDAY_SELECT_KEY");
				// The picked date is normalised first; if that yields an empty string the birthday
				// is left unchanged.
				String dataStr = DateFormatUtils.normalizeDate(daytime);
				if (!StringUtils.stringEmpty(dataStr)) {
					if (!dataStr.equals(birthday)) {
						userInfoIsUpdate = true;
					}
					birthday = dataStr;
					brithdayText.setText(birthday);
				}
			}
			break;
		}
	}

	/**
	 * 更新用户头像
	 * 
	 * @param uri
	 */
	private void updateAvatar(Uri uri) {
		if (uri != null) {
			// Decoded at AVATAR_SIZE; a null bitmap shows a toast and leaves both the flag and the
			// image alone.
			Bitmap bitmap = ImageUtils.decodeUriAsBitmap(this, uri, AppConfig.AVATAR_SIZE);
			if (bitmap != null) {
				// 明确用户头像是否有更新 更新到服务器 本地头像等
				userHeadIsUpdate = true;
				// Saved before setHeaderView because that method recycles the bitmap it is given.
				FileManager.saveMyBitmap(bitmap, "avatar_rect.jpg", FileManager.FileType.Image);
				setHeaderView(bitmap);
			} else {
				showToast("头像是空的");
			}
		}

	}

	/**
	 * 设置用户头像
	 * 
	 * @param bm
	 * @return
	 */
	private boolean setHeaderView(Bitmap bm) {
		try {
			// A round copy is displayed; if rounding returns null the image view keeps its old
			// picture and false is returned.
			Bitmap roundBm = ImageUtils.toRoundBitmap(bm);
			if (roundBm == null) {
				return false;
			}
			imageHead.setImageBitmap(roundBm);
		} finally {
			if (null != bm) {
				bm.recycle();
			}
		}
		return true;
	}

	/**
	 * 跟新用户资料提交 回调
	 */
	public void UpdateSuccess() {
		// Public callback for a successful submit: closes the dialog and leaves the screen.
		cancelProgressDialog();
		showToast("资料提交成功");
		finish();
	}

	/**
	 * 更新用户资料失败
	 * 
	 * @param failureStr
	 */
	public void UpdateFailure(String failureStr) {
		cancelProgressDialog();
		// An empty or null reason is replaced by a generic failure text before the toast.
		if (StringUtils.stringEmpty(failureStr)) {
			failureStr = "资料修改失败";
		}
		showToast(failureStr);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当用的签名语音名称更新问题
		signVoiceSignName = LoginUserSession.getMyNetRecorderName();
		updateShowSignVoiceLength(signVoiceSignName);
	}

	// /////////////////////////////////////拍摄头像功能///////////////////////////////////////////
	private TextView sexText;
	private RelativeLayout selectPictureLayout;

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// 播放签名语音
		case R.id.play_user_sign:
			// Playback is started only when a signature name is known.
			if (!StringUtils.stringEmpty(signVoiceSignName)) {
				startPlayRecord(signVoiceSignName);
			}

			break;
		// 关闭签名语音播放
		case R.id.start_user_sign:
			stopPlayRecord();
			break;
		// 语音签名的更新
		case R.id.update_user_sign:
			// Every branch that opens another screen stops playback first; the avatar dialog
			// branch leaves it running.
			stopPlayRecord();
			Bundle singBundle = new Bundle();
			// Passes the session's sex rather than selectSex, along with recorder_type 1 and the
			// current signature name.
			singBundle.putInt("select_sex", LoginUserSession.getInstance().getCurrentSex());
			singBundle.putInt("recorder_type", 1);
			singBundle.putString("recorder_name", LoginUserSession.getMyNetRecorderName());
			AppUtils.startForwardActivityForResult(this, UpdateSoundSignActivity.class, singBundle, UpdateSoundSignActivity.Request_Sign_CODE, true);
			break;
		case R.id.select_picture_layout:
			showSelectPhotoList();
			break;
		// 更新用户昵称
		case R.id.nickname_layout:
			stopPlayRecord();
			Bundle nickBundle = new Bundle();
			nickBundle.putInt("opera_type", 0);
			nickBundle.putString("content_str", nickName);
			AppUtils.startForwardActivityForResult(this, UpdateNickNameActivity.class, nickBundle, UpdateNickNameActivity.Request_Nickname_CODE, true);
			break;
		// 更新成人生日
		case R.id.birthday_layout:
			stopPlayRecord();
			Bundle dateBundle = new Bundle();
			dateBundle.putString("BIRTHDAY_SELECT_KEY", birthday);
			AppUtils.startForwardActivityForResult(this, SelectBirthdayBottomActivity.class, dateBundle, SelectBirthdayBottomActivity.Request_Birthday_CODE, true);
			break;
		// 更新用户签名
		case R.id.my_sign_layout:
			stopPlayRecord();
			Bundle signTextBundle = new Bundle();
			signTextBundle.putString("content_str", signTextStr);
			signTextBundle.putInt("opera_type", 7);
			AppUtils.startForwardActivityForResult(this, UpdateNickNameActivity.class, signTextBundle, UpdateNickNameActivity.Request_Nickname_CODE, true);
			break;
		// 更新用户所在的城市
		case R.id.city_layout:
			stopPlayRecord();
			Intent intent = new Intent();
			intent.setClass(this, CityPositionActivity.class);
			this.startActivityForResult(intent, CityPositionActivity.CITY_SELECT_RESULT);
			break;
		// 更新用户的职业
		case R.id.profession_layout:
			stopPlayRecord();
			Intent professionIntent = new Intent();
			professionIntent.setClass(this, ProfessionSelectActivity.class);
			this.startActivityForResult(professionIntent, ProfessionSelectActivity.PROFESSION_SELECT_RESULT);
			break;
		// 更新成人爱好
		case R.id.febroary_layout:
			stopPlayRecord();
			Bundle hobbiesBundle = new Bundle();
			hobbiesBundle.putString("content_str", hobbiesStr);
			hobbiesBundle.putInt("opera_type", 8);
			AppUtils.startForwardActivityForResult(this, UpdateNickNameActivity.class, hobbiesBundle, UpdateNickNameActivity.Request_Nickname_CODE, true);
			break;
		}

	}

	// Builds a two-item menu whose ids drive the click callback: 0 opens the gallery, 1 the
	// camera.
	public void showSelectPhotoList() {
		List<CustomizeListDialogs.DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		listData.add(new CustomizeListDialogs.DialogMenuItem(0, "本地图片"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(1, "手机拍摄"));
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(PerfectUserInfoActivity.this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("上传头像");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				switch (eventModel) {
				case 1: // 点击列表项
					customizeDialogs.dismiss();
					if (null != ob) {
						CustomizeListDialogs.DialogMenuItem menuItem = (CustomizeListDialogs.DialogMenuItem) ob;
						switch (menuItem.menuID) {
						case 0: // 本地图片
							ImageUtils.selectImage(PerfectUserInfoActivity.this, REQUEST_CODE_SELECT_IMAGE);
							break;
						case 1: // 手机拍摄
							String state = Environment.getExternalStorageState();
							// The camera branch needs mounted external storage, since the capture
							// goes to AVATAR_TEMP_FILE.
							if (!state.equals(Environment.MEDIA_MOUNTED)) {
								showToast("没有SD卡");
								return;
							}
							Uri uri = Uri.fromFile(new File(AppConfig.AVATAR_TEMP_FILE));
							ImageUtils.takePhoto(PerfectUserInfoActivity.this, REQUEST_CODE_TAKE_PHOTO, uri);
							break;
						}

					}
					break;
				}

			}
		});
		customizeDialogs.show();
	}

	@Override
	public void keyCodePressedHome() {
		// Pressing Home stops playback and its timer.
		stopPlayRecord();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the sound and timer so neither outlives the screen.
		stopPlayRecord();
	}

	/**
	 * 开始 播放试听语音
	 */
	public void startPlayRecord(String singFilename) {
		if (!StringUtils.stringEmpty(singFilename)) {
			// The bare file name is resolved to its full path in the audio store before playing.
			m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
			playSignImage.setVisibility(View.GONE);
			startSignImage.setVisibility(View.VISIBLE);
			// 开始计时
			statPlayTimer();
		} else {
			showToast("播放失败");
		}
	}

	/**
	 * 停止 播放试听语音
	 */
	public void stopPlayRecord() {
		// Resets the flag at once instead of waiting for a track event, and shows the play button
		// again.
		currentPlaying = false;
		m_soundManager.stopSoundByInternal();
		playSignImage.setVisibility(View.VISIBLE);
		startSignImage.setVisibility(View.GONE);
		// Cancelling the timer stops further progress messages; the bar keeps its last value.
		cancelPlayTimer();
	}

	// Recording callbacks belong to the implemented interface; this screen only plays, so both are
	// empty.
	@Override
	public void RecordEventActivated(MessageSoundRecord record, boolean isok) {

	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {

	}

	// State -1 or 2 ends playback and 1 marks it active; other states are ignored. The stop goes
	// through mHandler so stopPlayRecord runs on mHandler's thread.
	@Override
	public void TrackEventActivated(MessageSoundTrack track, int state) {
		// 停止了或播软完毕了
		if (state == -1 || state == 2) {
			// 当播软完毕 重置播放状态
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
		} else if (state == 1) { // 播放图片改变,

			currentPlaying = true;
		}

	}

	/**
	 * 开始试听签名语音计时器
	 */
	public void statPlayTimer() {
		// Cancels any earlier timer so two timers never send progress at once.
		cancelPlayTimer(); // 先停止之前的计时器
		// Duration is recorderLenth seconds and the tick interval one hundredth of it, e.g. 5
		// gives 5000 ms ticking every 50 ms.
		playTimer = new CountDownTimer(recorderLenth * 1000, recorderLenth * 10) {

			@Override
			public void onTick(long millisUntilFinished) {
				// 数值范围 0~100
				int tick = 100 - (int) (millisUntilFinished / (recorderLenth * 10));
				// 更新进度条
				Message msg = new Message();
				// Progress is 100 minus the remaining hundredths: with 5, 2500 ms left gives 100 -
				// 2500 / 50 = 50.
				msg.what = 19;
				msg.obj = tick;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFinish() {
				Message msg = new Message();
				// Forces the bar to 100 at the end, since the last tick can land short of full.
				msg.what = 19;
				msg.obj = 100;
				mHandler.sendMessage(msg);
			}
		};

		playTimer.start();
	}

	/**
	 * 结束试听签名语音计时器
	 */
	public void cancelPlayTimer() {
		// The null check covers calls before any playback has started.
		if (playTimer != null) {
			playTimer.cancel();
		}
	}

}
