/*
 * Runs the app's entry screen: phone login, a three-step phone registration (mobile number, SMS
 * code, profile), a two-step password recovery, and QQ, WEIXIN or SINA sign-in through UMShareAPI.
 * The int field currentStep records which step is active, and switchIncludeLayout shows the
 * matching one of five included layouts. Click handlers and the public result methods further down
 * first set currentStep and then call switchIncludeLayout. Requests go through AppStartController,
 * and the steps share state in fields: userMobile, userPass, inputCode, birthday, selectSex,
 * thirdAuthInfo, and the image file "avatar_rect.jpg", which updateAvatar or the third-party
 * download writes and the register uploads send. Two broadcast receivers are registered in
 * initViewsUIController and unregistered in onDestroy.
 */
package com.velnetix.yuai.ui.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.DateFormatUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonOneSelfUserInfo;
import com.velnetix.yuai.model.ThirdAuthInfo;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.utils.ImageDownloadUtils;
import com.velnetix.yuai.net.utils.ImageUploadUtils;
import com.velnetix.yuai.reveiver.SmsReceiver;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.MainActivity;
import com.velnetix.yuai.ui.activity.setting.PublicWebModuleActivity;
import com.velnetix.yuai.ui.activity.setting.SelectBirthdayBottomActivity;
import com.velnetix.yuai.ui.controller.user.AppStartController;
import com.velnetix.yuai.ui.dialog.CustomizeListDialogs;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyButton;
import com.velnetix.yuai.ui.view.MyTextView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.prirabex.voicegames.voip.ImSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * APP启动入场,首页入口
 *
 */
public class AppStartActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra key for a phone number that is copied into userMobile and prefilled in the
     * login field.
     */
    public static final String FORWARD_MOBILE = "is_forward_mobile";

    /**
     * Intent extra key for a boolean. When this flag is true, the dialog shown for FORWARD_FLAG
     * chooses between the two kick-off texts instead of the generic abnormal-login text.
     */
    public static final String KICK_OFF = "kick_off_flag";

    /**
     * Intent extra key for a reason string. Only whether it is empty is checked: an empty reason
     * gives the logged-in-elsewhere text and any other reason gives the account-banned text; the
     * reason itself is never displayed.
     */
    public static final String KICK_OFF_Reason = "kick_off_reason";

    /**
     * Intent extra key for a boolean; the notice dialog in initViewsAndListeners is shown only
     * when it is true.
     */
    public static final String FORWARD_FLAG = "is_forward";


	/**
	 * Row holding the three third-party login entries. It is visible on steps 1, 11, 2 and 3 and
	 * hidden on steps 4, 5, 6 and 7.
	 */
	private LinearLayout thirdLoginLayout;

	private LinearLayout qqLoginLayout;

	private LinearLayout wechatLoginlayout;

	private LinearLayout weiboLoginLayout;



	/**
	 * Request codes for the avatar chain in onActivityResult: a picked image and a taken photo
	 * both go on to a crop request, and only the crop result updates the avatar.
	 */
	public static final int REQUEST_CODE_SELECT_IMAGE = 100;
	public static final int REQUEST_CODE_TAKE_PHOTO = 101;
	public static final int REQUEST_CODE_IMAGE_ZOOM = 102;


	/**
	 * Step for the profile form shown when a third-party account has no registration yet. It
	 * shares the step 4 layout, but the finish button then submits through
	 * thirdRegisterSubmitInfo.
	 */
	private int STEP_THIRD_FULL_INFO = 7;
	/**
	 * False while a third-party sign-in is pending. onResume reads it to show the progress dialog
	 * again when the user comes back from the external authorization screen.
	 */
	private boolean thirdAuthOperaOver = true;
	/**
	 * Set by thirdAuthSuccessCheckRegister and thirdNoRegister; the finish button on step 7 takes
	 * the openID and third type from it.
	 */
	private ThirdAuthInfo thirdAuthInfo;





	/**
	 * -1 means no sex chosen, 0 male and 1 female. The finish button refuses to submit while it is
	 * -1.
	 */
	private int selectSex = -1;
	private ImageView avatarImage;
	private EditText registerNickEdit;
	private EditText inviteCodeEdit;
	private ImageView clearNickImage;
	private ImageView inviteCodeClear;
	/**
	 * Stored already normalized by DateFormatUtils when the picker returns. It is also passed back
	 * to the picker as the starting value.
	 */
	private String birthday;
	private Button famaleButton;
	private Button maleButton;
	private MyTextView registerBirthdayText;
	private LinearLayout selectPhotoLayout;
	/**
	 * Filled from the code field on submit, and also by the SMS callback when a code arrives.
	 */
	private String inputCode;
	/**
	 * Set from the nickname field when registration is submitted, or from a third-party nickname
	 * cut to 10 characters.
	 */
	private String userName;
	/**
	 * Starts as the FORWARD_MOBILE extra and is overwritten by a login attempt and by the first
	 * registration or recovery step. The code check, the resend, the password reset and the mobile
	 * registration upload all read it.
	 */
	private String userMobile;
	private String userPass;

	private CustomTitleBar titleBar;

	private LinearLayout includeLoginLayout;

	private LinearLayout includeInputMobileLayout;

	private LinearLayout includeInputCodeLayout;

	private LinearLayout includeFullInfoLayout;

	private LinearLayout includeResetPassword;


	/**
	 * The step numbers below are also written as literal case labels in switchIncludeLayout and
	 * backButtonClickListener, so changing a value here needs the matching case label changed too.
	 */
	private int STEP_LOGIN = 1;

	/**
	 * Login form shown after registration finds the number already registered: the mobile row is
	 * hidden and checkExitLogin uses userMobile instead of the field.
	 */
	private int STEP_ALREADY_REGISTER = 11;
	private int STEP_INPUT_MOBILE = 2;

	/**
	 * First recovery step. It reuses the registration mobile layout with the tips and agreement
	 * row hidden.
	 */
	private int GET_PASS_INPUT_MOBILE = 5;

	private int STEP_INPUT_CODE = 3;

	private int STEP_FULL_USERINFO = 4;

	/**
	 * Second recovery step: the SMS code plus the new password in one form.
	 */
	private int GET_PASS_RESET_PASSWORD = 6;

	/**
	 * Public and read by every handler to decide what the current screen means; it starts on the
	 * login step.
	 */
	public int currentStep = STEP_LOGIN;





	private LinearLayout inputMobileTopLayout;
	private ImageView loginMobileClear;//登陆账号清除
	private ImageView loginPassClear;//登陆密码清除
	private EditText loginMobileEdit;
	private EditText loginPassEdit;
	private MyButton loginButton;//立刻登陆
	private MyTextView getPassText;//忘记密码?

	private ImageView inputMobileClear;//手机号码清除
	private MyTextView inputMobileTips;//请先验证您的手机号码
	private EditText inputMobileEdit;//手机号码
	private MyButton inputMobileNextButton;//下一步
	private LinearLayout priotyLayout;
	private MyTextView priotyTextView;
	private MyButton inputCodeNextButton;//下一步
	private ImageView inputCodeClear;//验证码清除
	private EditText inputCodeEdit;//验证码
	private LinearLayout getCodeLayout_r;//验证码倒计时
	private LinearLayout getCodeLayout_g;
	private MyTextView codeTimerText_r;//开始计时
	private MyTextView regetCodeText_r;//重新获取验证码
	private MyTextView codeTimerText_g;
	private MyTextView regetCodeText_g;
	private MyTextView showMobileText;//验证码收到提示,显示手机号码
	private MyTextView inputCodeTipMobile;
	private ImageView inputPassCodeClear;
	private ImageView inputPassClear;
	private EditText inputPassCodeEdit;//验证码
	private EditText inputPassEdit;//密码
	private MyButton submitButton;//下一步




	private MyButton finishRegisterButton;//完成注册
	private TextView alreadTextView;//完成注册 账号已存在 提示用户直接使用该账号登陆



	@Override
	public int getContentViewLayoutId() {
		// Single layout that contains all the step layouts; only their visibility changes
		// afterwards.
		return R.layout.app_start_activity;
	}

	private UMShareAPI mShareAPI = null;

	/**
	 * Gets the UMShareAPI instance used by thirDauthVerify and onActivityResult, reads the
	 * forwarded mobile, and registers two receivers: a login-broadcast receiver that finishes this
	 * activity, and an SMS receiver that feeds smsResultCallBack.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void initViewsUIController() {

		mShareAPI = UMShareAPI.get(this);
		//获得要转发的用户账号
		userMobile = getIntent().getStringExtra(FORWARD_MOBILE);
		//注册广播接收者
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velnetix.yuai.user.login");
		registerReceiver(myReceiver, filter);

		//注册短信拦截 广播接收者
		smsReceiver = new SmsReceiver(smsResultCallBack);
		intentFilter = new IntentFilter();
		// Listens for incoming SMS so the verification code can be filled in without typing; the
		// maximum priority puts this receiver ahead of lower-priority ones for that ordered
		// broadcast.
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsReceiver, intentFilter);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// The flag is still false after returning from the third-party screen while the result is
		// pending, so the progress dialog is shown again here.
		if (!thirdAuthOperaOver){
			startThirdAuthOperaProgress();
		}
	}



	//===================UIController分割线===================//

	private AppStartController appStartController;

	@Override
	public BaseController getUIController() {
		// Returns the controller created in initViewsAndListeners; before that it is null.
		return appStartController;
	}



	//===================UI控件初始化分割线===================//

	@Override
	public void initViewsAndListeners() {

		// Created first because the listeners set up below call into it.
		appStartController = new AppStartController(this);

		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);


		// The title bar callback sends event 0 for the back arrow, which steps back, and event 1
		// for the right-hand register text, which jumps to step 2.
		titleBar.setShowBackTitleRightText(
			new FastCallBack() {
				@Override
				public void callback(int eventModel, Object ob) {
					switch (eventModel) {
						case 0:
							backButtonClickListener();
							break;
						case 1:
							currentStep = STEP_INPUT_MOBILE;
							switchIncludeLayout();
							break;
					}
				}
			},
			"注册");

		// Worked case: isForward true, kickOff true and an empty reason give the
		// logged-in-elsewhere text; kickOff false gives the abnormal-login text; isForward false
		// shows no dialog at all.
		boolean isForward = getIntent().getBooleanExtra(FORWARD_FLAG, false);
		boolean kickOff = getIntent().getBooleanExtra(KICK_OFF, false);
		String failureStr = getIntent().getStringExtra(KICK_OFF_Reason);
		String messageContent;
		if (kickOff){
			if (StringUtils.stringEmpty(failureStr))
				messageContent = "此语爱账号已在其他设备上登录";
			else
				messageContent = "对不起：因涉嫌违反用户协议，被其他用户举报，您的账户已被封禁，请注意遵循用户协议。";
		}else{
			messageContent = "此语爱账号登录异常,请尝试重新登录";
		}
		if (isForward)
		ViewUtils.showCustomDialog(this, null, "我知道了",
				messageContent,
				null);


		inputMobileTopLayout = (LinearLayout) findViewById(R.id.input_mobile_top_layout);
		alreadTextView = (TextView) findViewById(R.id.alread_register_tip_mobile_text);
		loginMobileClear = (ImageView) findViewById(R.id.clear_input_mobile);
		loginMobileClear.setOnClickListener(this);
		loginPassClear = (ImageView) findViewById(R.id.clear_input_pass);
		loginPassClear.setOnClickListener(this);
		loginMobileEdit = (EditText) findViewById(R.id.input_mobile_edit);
		editTextAddTextChangedListener(loginMobileEdit, loginMobileClear);
		loginPassEdit = (EditText) findViewById(R.id.input_pass_edit);
		editTextAddTextChangedListener(loginPassEdit, loginPassClear);
		// The keyboard's Done action on the password field runs the same checks as the login
		// button. Returning false leaves the default handling of the action in place.
		loginPassEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					checkExitLogin();
				}
				return false;
			}
		});

		// A forwarded mobile is prefilled and focus moves to the password field, so the user only
		// has to type the password.
		if (!StringUtils.stringEmpty(userMobile)){
			loginMobileEdit.setText(userMobile);
			loginMobileClear.setVisibility(View.VISIBLE);
			loginPassEdit.requestFocus();
		}

		loginButton = (MyButton) findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);
		getPassText = (MyTextView) findViewById(R.id.get_pass_text);
		getPassText.setOnClickListener(this);


		// Mobile input views shared by registration step 2 and recovery step 5;
		// register_first_step_button serves both.
		inputMobileClear = (ImageView) findViewById(R.id.register_clear_input_mobile);
		inputMobileClear.setOnClickListener(this);
		inputMobileTips = (MyTextView) findViewById(R.id.input_mobile_tips);
		inputMobileEdit = (EditText) findViewById(R.id.register_input_mobile_edit);
		editTextAddTextChangedListener(inputMobileEdit, inputMobileClear);
		inputMobileNextButton = (MyButton) findViewById(R.id.register_first_step_button);
		inputMobileNextButton.setOnClickListener(this);
		priotyTextView = (MyTextView) findViewById(R.id.prioty_text);
		priotyLayout = (LinearLayout) findViewById(R.id.prioty_layout);
		priotyTextView.setOnClickListener(this);

		// The _r views belong to the code layout of step 3 and the _g views to the reset layout of
		// step 6; updateButtonCount picks between them by currentStep.
		inputCodeTipMobile = (MyTextView) findViewById(R.id.code_tip_mobile_text);
		inputCodeClear = (ImageView) findViewById(R.id.input_code_clear);
		inputCodeClear.setOnClickListener(this);
		inputCodeEdit = (EditText) findViewById(R.id.input_code_edit);
		editTextAddTextChangedListener(inputCodeEdit, inputCodeClear);
		inputCodeNextButton = (MyButton) findViewById(R.id.register_code_next_button);
		inputCodeNextButton.setOnClickListener(this);
		getCodeLayout_r = (LinearLayout) findViewById(R.id.r_get_code_layout);
		codeTimerText_r = (MyTextView) findViewById(R.id.r_count_text);
		regetCodeText_r = (MyTextView) findViewById(R.id.r_reget_code_text);
		regetCodeText_r.setOnClickListener(this);
		showMobileText = (MyTextView) findViewById(R.id.show_tip_mobile);

		inputPassCodeClear = (ImageView) findViewById(R.id.clear_input_code);
		inputPassClear = (ImageView) findViewById(R.id.clear_input_password);
		inputPassCodeClear.setOnClickListener(this);
		inputPassClear.setOnClickListener(this);
		inputPassCodeEdit = (EditText) findViewById(R.id.input_yanzhen_code);
		inputPassEdit = (EditText) findViewById(R.id.input_password);
		editTextAddTextChangedListener(inputPassCodeEdit, inputPassCodeClear);
		editTextAddTextChangedListener(inputPassEdit, inputPassClear);
		submitButton = (MyButton) findViewById(R.id.submit_button);
		submitButton.setOnClickListener(this);
		getCodeLayout_g = (LinearLayout) findViewById(R.id.g_get_code_layout);
		codeTimerText_g = (MyTextView) findViewById(R.id.g_count_text);
		regetCodeText_g = (MyTextView) findViewById(R.id.g_reget_code_text);
		regetCodeText_g.setOnClickListener(this);


		// Profile form views used by both step 4 and step 7.
		registerNickEdit = (EditText) findViewById(R.id.register_nick_edit);
		inviteCodeEdit = (EditText) findViewById(R.id.register_input_invite_code);
		clearNickImage = (ImageView) findViewById(R.id.register_clear_nick);
		inviteCodeClear = (ImageView) findViewById(R.id.register_clear_invite);
		avatarImage = (ImageView) findViewById(R.id.avatar_image);
		editTextAddTextChangedListener(registerNickEdit, clearNickImage);
		editTextAddTextChangedListener(inviteCodeEdit, inviteCodeClear);
		clearNickImage.setOnClickListener(this);
		inviteCodeClear.setOnClickListener(this);
		registerBirthdayText = (MyTextView) findViewById(R.id.register_birthday_text);
		registerBirthdayText.setOnClickListener(this);
		maleButton = (Button) findViewById(R.id.nick_male);
		famaleButton = (Button) findViewById(R.id.nick_female);

		maleButton.setOnClickListener(this);
		famaleButton.setOnClickListener(this);

		selectPhotoLayout = (LinearLayout) findViewById(R.id.select_photo_layout);
		selectPhotoLayout.setOnClickListener(this);


		finishRegisterButton = (MyButton) findViewById(R.id.register_finish_button);
		finishRegisterButton.setOnClickListener(this);

		thirdLoginLayout = (LinearLayout) findViewById(R.id.third_login_layout);
		qqLoginLayout = (LinearLayout) findViewById(R.id.qq_login_layout);
		wechatLoginlayout = (LinearLayout) findViewById(R.id.wechat_login_layout);
		weiboLoginLayout = (LinearLayout) findViewById(R.id.weibo_login_layout);

		qqLoginLayout.setOnClickListener(this);
		wechatLoginlayout.setOnClickListener(this);
		weiboLoginLayout.setOnClickListener(this);


		//各步骤布局
		includeLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
		includeInputMobileLayout = (LinearLayout) findViewById(R.id.input_mobile_layout);
		includeInputCodeLayout = (LinearLayout) findViewById(R.id.input_code_layout);
		includeFullInfoLayout = (LinearLayout) findViewById(R.id.input_full_userinfo_layout);
		includeResetPassword = (LinearLayout) findViewById(R.id.input_codepass_layout);
	}


	/**
	 * 给edittext 添加事件
	 * @param editText
	 * @param editClearImage
     */
	public void editTextAddTextChangedListener(EditText editText, final ImageView editClearImage){
		// Each watched field shows its clear icon while its text is non-empty and hides it once
		// the text is empty, for example after a clear click sets it to "".
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0){
					editClearImage.setVisibility(View.VISIBLE);
				}else{
					editClearImage.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * @Description: 切换布局
	 */
	public void switchIncludeLayout(){
		// For each known step this sets the title bar buttons, the third-party row and exactly one
		// visible included layout. A step value with no case leaves every view as it was.
		switch (currentStep){
			case 1:
				titleBar.setLeftButtonShowState(View.GONE);
				titleBar.setRigthButtonShowState(View.VISIBLE);
				thirdLoginLayout.setVisibility(View.VISIBLE);
				titleBar.setTitleText("登录");
				includeLoginLayout.setVisibility(View.VISIBLE);
				includeInputMobileLayout.setVisibility(View.GONE);
				includeInputCodeLayout.setVisibility(View.GONE);
				includeFullInfoLayout.setVisibility(View.GONE);
				includeResetPassword.setVisibility(View.GONE);
				inputMobileTopLayout.setVisibility(View.VISIBLE);
				alreadTextView.setVisibility(View.GONE);
				break;
			// Same screen as step 1, except that the mobile row is hidden and a message built from
			// userMobile tells the user to sign in with that number.
			case 11:
				titleBar.setLeftButtonShowState(View.GONE);
				titleBar.setRigthButtonShowState(View.VISIBLE);
				thirdLoginLayout.setVisibility(View.VISIBLE);
				titleBar.setTitleText("登录");
				includeLoginLayout.setVisibility(View.VISIBLE);
				includeInputMobileLayout.setVisibility(View.GONE);
				includeInputCodeLayout.setVisibility(View.GONE);
				includeFullInfoLayout.setVisibility(View.GONE);
				includeResetPassword.setVisibility(View.GONE);
				inputMobileTopLayout.setVisibility(View.GONE);
				alreadTextView.setVisibility(View.VISIBLE);
				alreadTextView.setText(StringUtils.getResourcesString(R.string.inputmobile_alread_register_text, userMobile));
				break;
			// Step 2 shows the tips and the agreement row; step 5 hides them because it reuses the
			// same layout.
			case 2:
				titleBar.setLeftButtonShowState(View.VISIBLE);
				titleBar.setRigthButtonShowState(View.GONE);
				thirdLoginLayout.setVisibility(View.VISIBLE);
				titleBar.setTitleText("手机号(1/3)");
				includeLoginLayout.setVisibility(View.GONE);
				includeInputMobileLayout.setVisibility(View.VISIBLE);
				includeInputCodeLayout.setVisibility(View.GONE);
				includeFullInfoLayout.setVisibility(View.GONE);
				includeResetPassword.setVisibility(View.GONE);
				inputMobileTips.setVisibility(View.VISIBLE);
				priotyLayout.setVisibility(View.VISIBLE);
				break;
			case 3:
				titleBar.setLeftButtonShowState(View.VISIBLE);
				titleBar.setRigthButtonShowState(View.GONE);
				thirdLoginLayout.setVisibility(View.VISIBLE);
				titleBar.setTitleText("验证码(2/3)");
				includeLoginLayout.setVisibility(View.GONE);
				includeInputMobileLayout.setVisibility(View.GONE);
				includeInputCodeLayout.setVisibility(View.VISIBLE);
				includeFullInfoLayout.setVisibility(View.GONE);
				includeResetPassword.setVisibility(View.GONE);
				break;
			// Steps 4 and 7 share the profile layout and differ only in their title.
			case 4:
			case 7:
				titleBar.setLeftButtonShowState(View.VISIBLE);
				titleBar.setRigthButtonShowState(View.GONE);
				thirdLoginLayout.setVisibility(View.GONE);
				if (currentStep == 7)
				titleBar.setTitleText("填写资料");
				else if (currentStep == 4)
				titleBar.setTitleText("基本资料(3/3)");
				includeLoginLayout.setVisibility(View.GONE);
				includeInputMobileLayout.setVisibility(View.GONE);
				includeInputCodeLayout.setVisibility(View.GONE);
				includeFullInfoLayout.setVisibility(View.VISIBLE);
				includeResetPassword.setVisibility(View.GONE);
				break;
			case 5:
				titleBar.setLeftButtonShowState(View.VISIBLE);
				titleBar.setRigthButtonShowState(View.GONE);
				thirdLoginLayout.setVisibility(View.GONE);
				titleBar.setTitleText("输入手机号码");
				includeLoginLayout.setVisibility(View.GONE);
				includeInputMobileLayout.setVisibility(View.VISIBLE);
				includeInputCodeLayout.setVisibility(View.GONE);
				includeFullInfoLayout.setVisibility(View.GONE);
				includeResetPassword.setVisibility(View.GONE);
				inputMobileTips.setVisibility(View.GONE);
				priotyLayout.setVisibility(View.GONE);
				break;
			case 6:
				titleBar.setLeftButtonShowState(View.VISIBLE);
				titleBar.setRigthButtonShowState(View.GONE);
				thirdLoginLayout.setVisibility(View.GONE);
				titleBar.setTitleText("设置密码");
				includeLoginLayout.setVisibility(View.GONE);
				includeInputMobileLayout.setVisibility(View.GONE);
				includeInputCodeLayout.setVisibility(View.GONE);
				includeFullInfoLayout.setVisibility(View.GONE);
				includeResetPassword.setVisibility(View.VISIBLE);
				break;
		}
	}


	/**
	 * @Title: backButtonClickListener
	 * @Description: 返回键事件监听
	 */
	public void backButtonClickListener(){
		// Maps each step to the previous one: 11, 2, 5 and 7 go to 1, 3 goes to 2, 4 goes to 3,
		// and 6 goes to 5; step 1 stays. Step 7 returns to login rather than to the code step
		// because no code was entered. The layout is redrawn in every case.
		switch (currentStep){
			case 1:
				break;
			case 11:
				currentStep = STEP_LOGIN;
				break;
			case 2:
				currentStep = STEP_LOGIN;
				break;
			case 3:
				currentStep = STEP_INPUT_MOBILE;
				break;
			case 5:
				currentStep = STEP_LOGIN;
				break;
			case 4:
				currentStep = STEP_INPUT_CODE;
				break;
			case 6:
				currentStep = GET_PASS_INPUT_MOBILE;
				break;
			case 7:
				currentStep = STEP_LOGIN;
				break;
		}
		switchIncludeLayout();
	}

	/**
	 * 检查登陆是否正确
	 */
	public void checkExitLogin(){
		// Both values are trimmed, so a password of spaces counts as empty.
		String inputMobile = loginMobileEdit.getText().toString().trim();
		String inputPass = loginPassEdit.getText().toString().trim();
		if (currentStep == STEP_ALREADY_REGISTER) //注册时,输入的手机号已存在,直接使用已存在的手机号
			inputMobile = userMobile;
		// Only the first failing check shows a toast, in this order: phone format, empty password,
		// length outside 6 to 30, no network. Example: a 5-character password "12345" gives
		// reg_pass_invalidate.
		if (!StringUtils.loginPhoneFormat(inputMobile)){
			showToast(R.string.reg_account_invalidate_only_phone);
		}else if (StringUtils.stringEmpty(inputPass)){
			showToast(R.string.reg_pass_empty);
		}else if (inputPass.length()<6 || inputPass.length()>30) {
			showToast(R.string.reg_pass_invalidate);
		}else if (!NetworkUtils.isNetworkAvailable()){
			showToast(R.string.net_disconnect_error);
		}else{
			// Saved in the fields before the request is made.
			userMobile = inputMobile;
			userPass = inputPass;
			showProgressDialog(StringUtils.getResourcesString(R.string.user_logining), true);
			appStartController.userLoginHttpIpl(userMobile, userPass);
		}
	}


	//================事件监听 所有分割================//
	/**
	 * 键盘按键 所有事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On any step other than login, the back key goes back one step and consumes the event. On
		// the login step it falls through to the default handling.
		boolean isDisPose = false;
		//返回键且不在登录页时,返回上一步
		if (keyCode == KeyEvent.KEYCODE_BACK && currentStep != STEP_LOGIN) {
			backButtonClickListener();
			isDisPose = true;
		}else
			isDisPose = super.onKeyDown(keyCode, event);
		return isDisPose;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			// The progress dialog is started before authorization, so thirdAuthOperaOver is
			// already false when the platform screen covers this activity.
			case R.id.qq_login_layout:
				startThirdAuthOperaProgress();
				thirDauthVerify(SHARE_MEDIA.QQ);
				break;
			case R.id.wechat_login_layout:
				startThirdAuthOperaProgress();
				thirDauthVerify(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.weibo_login_layout:
				startThirdAuthOperaProgress();
				thirDauthVerify(SHARE_MEDIA.SINA);
				break;
			// Clearing also empties userMobile, which step 11 login and later requests read.
			case R.id.clear_input_mobile:
				userMobile = "";
				loginMobileEdit.setText("");
				loginMobileClear.setVisibility(View.GONE);
				break;
			case R.id.clear_input_pass:
				userPass = "";
				loginPassEdit.setText("");
				loginPassClear.setVisibility(View.GONE);
				break;
			case R.id.login_button://提交
				checkExitLogin();//检查是否可以登陆
				break;
			case R.id.get_pass_text://找回密码
				currentStep = GET_PASS_INPUT_MOBILE;
				switchIncludeLayout();
				break;
			case R.id.register_clear_nick:
				registerNickEdit.setText("");
				clearNickImage.setVisibility(View.GONE);
				break;
			// The picker receives the current birthday; its answer arrives in onActivityResult
			// under Request_Birthday_CODE.
			case R.id.register_birthday_text:
				Bundle dateBundle = new Bundle();
				dateBundle.putString("BIRTHDAY_SELECT_KEY", birthday);
				AppUtils.startForwardActivityForResult(this, SelectBirthdayBottomActivity.class, dateBundle, SelectBirthdayBottomActivity.Request_Birthday_CODE, true);
				break;
			// Hides the keyboard of both text fields, records the choice in selectSex and swaps
			// the highlight styles of the two buttons; the female case mirrors this.
			case R.id.nick_male:
				AppUtils.KeyBoard(registerNickEdit,false);
				AppUtils.KeyBoard(inviteCodeEdit,false);
				selectSex = 0;
				maleButton.setBackgroundResource(R.drawable.btn_orange_bg);
				maleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
				famaleButton.setBackgroundResource(R.drawable.btn_start_matching_bg);
				famaleButton.setTextColor(StringUtils.getResourceColor(R.color.default_center_color));
				break;
			case R.id.nick_female:
				AppUtils.KeyBoard(registerNickEdit,false);
				AppUtils.KeyBoard(inviteCodeEdit,false);
				selectSex = 1;
				maleButton.setBackgroundResource(R.drawable.btn_start_matching_bg);
				maleButton.setTextColor(StringUtils.getResourceColor(R.color.default_center_color));
				famaleButton.setBackgroundResource(R.drawable.btn_orange_bg);
				famaleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
				break;
			case R.id.select_photo_layout:
				showSelectPhotoList();
				break;
			case R.id.register_clear_invite:
				inviteCodeEdit.setText("");
				inviteCodeClear.setVisibility(View.GONE);
				break;
			// Checks in order: nickname present, 2 to 10 characters, sex chosen, birthday set,
			// avatar file present, network available. Example: nickname "a" gives
			// nickname_empty_law. After all checks pass, currentStep decides between the mobile
			// and the third-party submit.
			case R.id.register_finish_button:
				String nickName = registerNickEdit.getText().toString().trim();
				if (StringUtils.stringEmpty(nickName)){
					showToast(R.string.nickname_empty);
				}else if(nickName.length()<2 || nickName.length()>10){
					showToast(R.string.nickname_empty_law);
				}else{
					userName = nickName;
					if (selectSex == -1) {
						showToast(R.string.no_sex_select);
					}else if (StringUtils.stringEmpty(birthday)) {
						showToast(R.string.birthday_not_empty);
					}else {
						// A null result is treated as no avatar chosen yet. The file is written by
						// updateAvatar or by the download in thirdNoRegister.
						File file = FileManager.getFileByTypeName(FileManager.FileType.Image, "avatar_rect.jpg");
						if (file == null)
							showToast(R.string.no_picture_tips);
						else {
							// The invite code is passed untrimmed and may be empty.
							String inviteCode = inviteCodeEdit.getText().toString();
							if (!NetworkUtils.isNetworkAvailable()) {//网络位连接,提示通用错误
								showToast(R.string.net_disconnect_error);
							} else {
								showProgressDialog(StringUtils.getResourcesString(R.string.reg_register_now), true);
								if (currentStep == STEP_FULL_USERINFO) {
									mobileRegisterSubmitInfo(inviteCode);
								}else if (currentStep == STEP_THIRD_FULL_INFO){//第三方授权成功,提交服务器
									if (thirdAuthInfo != null)
										thirdRegisterSubmitInfo(inviteCode, thirdAuthInfo.getOpenID(), thirdAuthInfo.getThirdType());
								}
							}
						}
					}
				}
				break;
			case R.id.input_code_clear:
				inputCode = "";
				inputCodeEdit.setText("");
				inputCodeClear.setVisibility(View.GONE);
				break;
			// A code needs at least 5 characters and has no upper limit. It is sent together with
			// userMobile from step 2, so userMobile must still hold the number the code was sent
			// to.
			case R.id.register_code_next_button:
				String code = inputCodeEdit.getText().toString().trim();
				if (StringUtils.stringEmpty(code)){
					showToast(R.string.reg_captcha_empty);
				}else if (code.length() < 5){
					showToast(R.string.reg_captcha_invalidate);
				}else{
					inputCode = code;
					if (!NetworkUtils.isNetworkAvailable()){//网络未连接,提示通用错误
						showToast(R.string.net_disconnect_error);
					}else {
						showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), true);
						appStartController.getCheckCodeIpl(userMobile, inputCode);
					}
				}
				break;
			// The 60-second countdown restarts at once. The request type is 0 for registration on
			// step 3 and 1 for recovery on step 6; on any other step only the timer runs.
			case R.id.r_reget_code_text:
			case R.id.g_reget_code_text:
				startCountDownTimer();
				if (currentStep == STEP_INPUT_CODE){//重新获取验证码
					appStartController.getValidationCodeIpl(userMobile, 0);
				}else if (currentStep == GET_PASS_RESET_PASSWORD){//密码找回
					appStartController.getValidationCodeIpl(userMobile, 1);
				}
				break;
			case R.id.clear_input_code:
				inputCode = "";
				inputPassCodeEdit.setText("");
				inputPassCodeClear.setVisibility(View.GONE);
				break;
			case R.id.clear_input_password:
				userPass = "";
				inputPassEdit.setText("");
				inputPassClear.setVisibility(View.GONE);
				break;
			// Uses the same code and password rules as the code step and login. The new password
			// is saved in userPass so resetPassSuccess can store it in the session.
			case R.id.submit_button:
				String getPassCode = inputPassCodeEdit.getText().toString().trim();
				String getPassPassword = inputPassEdit.getText().toString().trim();
				if (StringUtils.stringEmpty(getPassCode)){
					showToast(R.string.reg_captcha_empty);
				}else if (getPassCode.length() < 5){
					showToast(R.string.reg_captcha_invalidate);
				}else if (StringUtils.stringEmpty(getPassPassword)){
					showToast(R.string.reg_pass_empty);
				}else if (getPassPassword.length()<6 || getPassPassword.length()>30) {
					showToast(R.string.reg_pass_invalidate);
				}else{
					userPass = getPassPassword;
					if (!NetworkUtils.isNetworkAvailable()){//网络未连接,提示通用错误
						showToast(R.string.net_disconnect_error);
					}else {
						showProgressDialog(StringUtils.getResourcesString(R.string.reg_getpassword_now), true);
						appStartController.getGetPassRetIpl(userMobile, getPassCode, getPassPassword);
					}
				}
				break;
			case R.id.register_clear_input_mobile:
				userMobile = "";
				inputMobileEdit.setText("");
				inputMobileClear.setVisibility(View.GONE);
				break;
			// Uses registerPhoneFormat here, while login uses loginPhoneFormat. The code request
			// type is 1 on step 5 (recovery) and 0 on step 2 (registration).
			case R.id.register_first_step_button:
				String inputMobile = inputMobileEdit.getText().toString().trim();
				if (StringUtils.stringEmpty(inputMobile)){//请先输入手机号
					showToast(R.string.reg_account_empty);
				}else if (!StringUtils.registerPhoneFormat(inputMobile)){//手机号格式错误
					showToast(R.string.reg_account_invalidate_only_phone);
				}else{
					userMobile = inputMobile;
					if (!NetworkUtils.isNetworkAvailable()){//网络未连接,提示通用错误
						showToast(R.string.net_disconnect_error);
					}else{
						showProgressDialog(StringUtils.getResourcesString(R.string.reg_request_check_code), true);
						if (currentStep == GET_PASS_INPUT_MOBILE){//密码找回
							appStartController.getValidationCodeIpl(userMobile, 1);
						}else if(currentStep == STEP_INPUT_MOBILE){//新注册用户
							appStartController.getValidationCodeIpl(userMobile, 0);
						}
					}
				}
				break;
			// Opens the public web page with viewFrom 1 from the agreement link.
			case R.id.prioty_text:
				Bundle bundle = new Bundle();
				bundle.putInt("viewFrom", 1);
				AppUtils.startForwardActivity(AppStartActivity.this, PublicWebModuleActivity.class, false, bundle, true);
				break;
		}
	}
	//===================事件监听分割线===================//


	//===================授权判断分割线===================//

	public void startThirdAuthOperaProgress(){
		// Must be paired with stopThirdAuthOperaProgress. Every failure path of the third-party
		// flow calls the stop method, which resets the flag and closes the dialog.
		thirdAuthOperaOver = false;
		showProgressDialog("正在登录...", true);
	}

	public void stopThirdAuthOperaProgress(){
		thirdAuthOperaOver = true;
		cancelProgressDialog();
	}

	/**
	 * @Description: 第三方发起
	 */
	public void thirDauthVerify(SHARE_MEDIA share_MEDIA){
		// The authorization result comes back through onActivityResult, which forwards it to
		// mShareAPI, and then to umAuthListener.
		mShareAPI.doOauthVerify(this, share_MEDIA, umAuthListener);
	}


	/**
	 * A completed authorization goes on to fetch the platform user profile with the second
	 * listener. Error and cancel end the progress and show a toast.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			mShareAPI.getPlatformInfo(AppStartActivity.this, platform,
					umAuthUserInfoListener);
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			stopThirdAuthOperaProgress();
			showToast("授权失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			stopThirdAuthOperaProgress();
			showToast("取消授权");
		}
	};

	private UMAuthListener umAuthUserInfoListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// The profile map is turned into text with toString and parsed by the controller
			// method for its platform; the parsed info then goes to the registration check.
			if (data != null) {
				String dataStr = data.toString().trim();
				switch (platform){
					case QQ:
						ThirdAuthInfo qq_authInfo = appStartController.parseQQAuthUserInfo(dataStr);
						thirdAuthSuccessCheckRegister(qq_authInfo);
						break;
					case WEIXIN:
						ThirdAuthInfo wx_authInfo = appStartController.parseWeixinAuthUserInfo(dataStr);
						thirdAuthSuccessCheckRegister(wx_authInfo);
						break;
					case SINA:
						ThirdAuthInfo sina_authInfo = appStartController.parseSinaAuthUserInfo(dataStr);
						thirdAuthSuccessCheckRegister(sina_authInfo);
						break;
				}
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			stopThirdAuthOperaProgress();
			showToast("获取用户信息失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			stopThirdAuthOperaProgress();
			showToast("取消登录");
		}
	};

	/**
	 * @Description: 第三方授权成功,向服务器检查该账号是否已注册
	 */
	public void thirdAuthSuccessCheckRegister(ThirdAuthInfo authInfo){
		// Continues only with non-null info that has a non-empty openID. Otherwise the user gets a
		// toast and the progress ends.
		if (authInfo != null && (authInfo == null || !StringUtils.stringEmpty(authInfo.getOpenID()))){
			thirdAuthInfo = authInfo;
			appStartController.thirdAuthCheckAlreadRegiterHttpIpl(thirdAuthInfo);
		}else{
			showToast("资料获取失败");
			stopThirdAuthOperaProgress();
		}
	}
	//===================授权判断分割线===================//



	//===================提交数据分割线===================//
	/**
	 * @Description: 手机注册提交资料
	 * 1.提交资料
	 * 2.获取个人资料
	 */
	public void mobileRegisterSubmitInfo(final String inviteCode){
		// The upload is started from the global thread pool. On failure, the error toast is posted
		// to the UI thread.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			public void run() {
				ImageUploadUtils.UserRegisterUploadHeadFile("avatar_rect.jpg", new ResponseListener() {
					@Override
					public void requestSuccess(Object result) {
						cancelProgressDialog();
						AppUtils.KeyBoard(registerNickEdit, false);
						AppUtils.KeyBoard(inviteCodeEdit, false);
						JsonOneSelfUserInfo userBean = (JsonOneSelfUserInfo) result;
						if (userBean != null
								&& userBean.data != null) {
							Log.i("AppStartActivity", "注册成功,获取用户资料");
							//所有信息成功后,保存信息，并跳转到主界面
							LoginUserSession.phoneHttpLoginSuccess(userBean, null,
                                    userBean.data.password, userMobile);
							AppUtils.startForwardActivity(AppStartActivity.this, MainActivity.class, true);
						} else {
							showToast("网络数据错误!");
						}
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						cancelProgressDialog();
						final String errorStr = failureStr;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(errorStr);
							}
						});
					}
				}, userMobile, userName, selectSex, birthday, inviteCode);
			}
		});
	}

	/**
	 * 第三方注册
	 * @param openID
	 * @param loginType
     */
	public void thirdRegisterSubmitInfo(final String inviteCode, final String openID, final int loginType){
		// Same path as the mobile registration, but the account is keyed by openID and loginType,
		// and the session is saved with the openID instead of a password.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			public void run() {
				ImageUploadUtils.UserRegisterUploadHeadFileByThird("avatar_rect.jpg", new ResponseListener() {
					@Override
					public void requestSuccess(Object result) {
						cancelProgressDialog();
						AppUtils.KeyBoard(registerNickEdit, false);
						AppUtils.KeyBoard(inviteCodeEdit, false);
						JsonOneSelfUserInfo userBean = (JsonOneSelfUserInfo) result;
						if (userBean != null
								&& userBean.data != null) {
							Log.i("AppStartActivity", "注册成功,获取用户资料");
							//所有信息成功后,保存信息，并跳转到主界面
							LoginUserSession.thirdHttpLoginSuccess(userBean, null, openID, loginType);
							AppUtils.startForwardActivity(AppStartActivity.this, MainActivity.class, true);
						} else {
							showToast("网络数据错误!");
						}
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						cancelProgressDialog();
						final String errorStr = failureStr;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(errorStr);
							}
						});
					}
				}, openID, loginType, userName, selectSex, birthday, inviteCode);
			}
		});
	}
	//===================提交数据分割线===================//



	/**
	 * @Description: 上传头像
	 */
	public void showSelectPhotoList(){
		// Menu ID 0 picks a gallery image and ID 1 takes a photo. The dialog reports an item click
		// as event 1 with the item as the object.
		List<CustomizeListDialogs.DialogMenuItem> listData = new ArrayList<>();
		listData.add(new CustomizeListDialogs.DialogMenuItem(0, "本地图片"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(1, "手机拍摄"));
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("上传头像");
		customizeDialogs.setClickItemFastCallBack(
				new FastCallBack() {
					@Override
					public void callback(int eventModel, Object ob) {
						if (eventModel == 1){
							customizeDialogs.dismiss();
							if (ob != null) {
								CustomizeListDialogs.DialogMenuItem menuInfo = (CustomizeListDialogs.DialogMenuItem) ob;
								if (menuInfo != null) {
									switch (menuInfo.menuID) {
										case 0:
											ImageUtils.selectImage(AppStartActivity.this, REQUEST_CODE_SELECT_IMAGE);//取图片
											break;
										case 1:
											// 判断存储卡是否可以用，可用进行存储
											if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
												File file = new File(AppConfig.AVATAR_TEMP_FILE);
												Uri cameraUri = Uri.fromFile(file);
												ImageUtils.takePhoto(AppStartActivity.this, REQUEST_CODE_TAKE_PHOTO, cameraUri);

											} else {
												showToast("没有SD卡");
											}
											break;
									}
								}
							}
						}
					}
				});
		customizeDialogs.show();
	}


	/**
	 * @Description: 选择/照片回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so that authorization started by thirDauthVerify can finish.
		mShareAPI.onActivityResult(requestCode, resultCode, data);

		// The birthday is read whenever data is present, whatever the result code; an empty date
		// changes nothing.
		if ( data != null) {
			switch (requestCode) {
				case SelectBirthdayBottomActivity.Request_Birthday_CODE:
					String day = data.getStringExtra("BIRTHDAY_SELECT_KEY");
					if (!StringUtils.stringEmpty(day)){
						birthday = DateFormatUtils.normalizeDate(day);
						registerBirthdayText.setText(birthday);
					}
					break;
			}
		}

		// Gallery or camera result, then a square crop of AVATAR_SIZE written to AVATAR_RECT_FILE,
		// then the crop result goes to updateAvatar. The camera case reads the temp file rather
		// than data, because the photo was written to that file.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_SELECT_IMAGE: //选择照片后（缩放图片）
					if (data != null){
						Uri uri = data.getData();
						ImageUtils.startPhotoZoom(this, uri, AppConfig.AVATAR_SIZE, AppConfig.AVATAR_SIZE, Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)), REQUEST_CODE_IMAGE_ZOOM);
					}
					break;
				case REQUEST_CODE_TAKE_PHOTO: //（拍照）
					File temp = new File(AppConfig.AVATAR_TEMP_FILE);
					ImageUtils.startPhotoZoom(this, Uri.fromFile(temp), AppConfig.AVATAR_SIZE, AppConfig.AVATAR_SIZE, Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)), REQUEST_CODE_IMAGE_ZOOM);
					break;
				case REQUEST_CODE_IMAGE_ZOOM://之后（显示图片）
					updateAvatar(Uri.fromFile(new File(AppConfig.AVATAR_RECT_FILE)));
					break;
			}
		}
	}

	/**
	 * Decodes the crop, saves it as avatar_rect.jpg for the register upload, and shows a round
	 * copy. The decoded source is recycled in finally even if rounding throws.
	 */
	private void updateAvatar(Uri uri) {
		if (uri != null) {
			Bitmap bitmap = ImageUtils.decodeUriAsBitmap(this, uri, AppConfig.AVATAR_SIZE);
			if (bitmap == null) {
				showToast("头像是空的");
			} else {
				FileManager.saveMyBitmap(bitmap, "avatar_rect.jpg", FileManager.FileType.Image);
				try {
					Bitmap roundBm = ImageUtils.toRoundBitmap(bitmap);
					if (roundBm != null)
						avatarImage.setImageBitmap(roundBm);
				}finally {
					if (bitmap != null)
						bitmap.recycle();
				}
			}
		}
	}






	//===================获取验证码分割线===================//
	/**
	 * 获取验证码成功后
	 */
	public void showRequestCodeSuccess(){
		// Sets both tip texts to the number, advances step 5 to 6 or step 2 to 3, then starts the
		// timer and redraws. The timer ticks pick their views by currentStep, so the step has to
		// advance here.
		cancelProgressDialog();
		if (!StringUtils.stringEmpty(userMobile)){
			inputCodeTipMobile.setText(StringUtils.getResourcesString(R.string.inputmobile_code_send_text, userMobile));
			showMobileText.setText(StringUtils.getResourcesString(R.string.inputmobile_code_send_text, userMobile));
		}

		if (currentStep == GET_PASS_INPUT_MOBILE)
			currentStep = GET_PASS_RESET_PASSWORD;
		else if (currentStep == STEP_INPUT_MOBILE)
			currentStep = STEP_INPUT_CODE;

		startCountDownTimer();
		switchIncludeLayout();
	}

	/**
	 * 获取验证码失败
	 */
	public void showRequestCodeFailureToast(String errorMsg){
		// A null message shows the default text, an empty one shows no toast, and any other
		// message is shown as given. The failure methods below follow the same rule.
		cancelProgressDialog();
		if (errorMsg == null)
			showToast(StringUtils.getResourcesString(R.string.reg_request_code_error));
		else if (!StringUtils.stringEmpty(errorMsg))
			showToast(errorMsg);
	}
	//===================获取验证码分割线===================//


	//===================提交验证码分割线===================//
	public void showRequestCheckCodeSuccess(){
		cancelProgressDialog();

		// The code was accepted, so registration moves on to the profile form.
		currentStep = STEP_FULL_USERINFO;
		switchIncludeLayout();
	}

	public void showRequestCheckCodeFailureToast(String errorMsg){
		cancelProgressDialog();
		if (errorMsg == null)
			showToast(StringUtils.getResourcesString(R.string.reg_captcha_error));
		else if (!StringUtils.stringEmpty(errorMsg))
			showToast(errorMsg);
	}

	/**
	 * A null result only closes the dialog. A valid one stores the session with the new userPass
	 * and userMobile and opens MainActivity.
	 */
	public void resetPassSuccess(Object result){
		cancelProgressDialog();
		AppUtils.KeyBoard(inputPassCodeEdit, false);
		AppUtils.KeyBoard(inputPassEdit, false);

		if (result != null) {
			JsonOneSelfUserInfo userBean = (JsonOneSelfUserInfo) result;
			if (userBean != null
					&& userBean.data != null) {
				Log.i("AppStartActivity", "找回密码成功");
				//所有信息成功后,保存信息，并跳转到主界面
				LoginUserSession.phoneHttpLoginSuccess(userBean, null, userPass, userMobile);
				AppUtils.startForwardActivity(this, MainActivity.class, true);
			} else
				showToast("网络数据错误!");
		}
	}

	public void resetPassFailureToast(String errorMsg){
		cancelProgressDialog();
		if (errorMsg == null)
			showToast(StringUtils.getResourcesString(R.string.reg_password_reset_failure));
		else if (!StringUtils.stringEmpty(errorMsg))
			showToast(errorMsg);
	}

	/**
	 * Moves to step 11 only from step 2; on step 5 this just closes the dialog.
	 */
	public void showRequestCodeFailureAlreadRegister(){
		cancelProgressDialog();
		if (currentStep == STEP_INPUT_MOBILE){
			currentStep = STEP_ALREADY_REGISTER;
			switchIncludeLayout();
		}
	}

	/**
	 * @Description: 第三方帐号未注册,跳转到填写资料
	 * @param authInfo
	 */
	public void thirdNoRegister(ThirdAuthInfo authInfo){
		// Ends the third-party progress and shows the profile form on step 7, filled from the
		// platform profile where that is possible.
		stopThirdAuthOperaProgress();
		if (authInfo != null){
			thirdAuthInfo = authInfo;
			currentStep = STEP_THIRD_FULL_INFO;
			switchIncludeLayout();
		}else
			return;
		// Values other than 0 and 1 leave both buttons unstyled, while selectSex keeps that value.
		selectSex = authInfo.getSex();

		if (selectSex == 0) {
			maleButton.setBackgroundResource(R.drawable.btn_orange_bg);
			maleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
			famaleButton.setBackgroundResource(R.drawable.btn_start_matching_bg);
			famaleButton.setTextColor(StringUtils.getResourceColor(R.color.default_center_color));
		} else if (selectSex == 1) {
			famaleButton.setBackgroundResource(R.drawable.btn_orange_bg);
			famaleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
			maleButton.setBackgroundResource(R.drawable.btn_start_matching_bg);
			maleButton.setTextColor(StringUtils.getResourceColor(R.color.default_center_color));
		}

		String thirdNickName = authInfo.getNickName();
		// The nickname is cut to 10 characters to fit the 2 to 10 rule of the finish button; for
		// example, a 12-character name keeps its first 10.
		if (!StringUtils.stringEmpty(thirdNickName)){
			if (thirdNickName.length() > 10)
				userName = thirdNickName.substring(0, 10);
			else
				userName = thirdNickName;
			registerNickEdit.setText(userName);
		}

		String imageUrl = authInfo.getImageUrl();
		if (!StringUtils.stringEmpty(imageUrl)) {
			// The downloaded image is stored as avatar_rect.jpg, so the finish button's file check
			// passes without a manual pick.
			ImageDownloadUtils.downloadUserHead(FileManager.FileType.Image, imageUrl,
					"avatar_rect.jpg", new FastCallBack() {
						@Override
						public void callback(int eventModel, Object ob) {
							// The callback reads the saved file back, and the round copy is set on
							// the UI thread.
							Bitmap bitmap = FileManager.GetBitmap(FileManager.FileType.Image, "avatar_rect.jpg");
							if (bitmap != null) {
								try {
									final Bitmap roundBm = ImageUtils.toRoundBitmap(bitmap);
									if (roundBm != null) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												avatarImage.setImageBitmap(roundBm);
											}
										});
									}
								}finally {
									if (bitmap != null)
										bitmap.recycle();
								}
							}
							if (bitmap != null)
								bitmap.recycle();
						}
					});
		}
	}

	/**
	 * @Description: 第三方授权失败
	 */
	public void checkThirdRegisterFailure(String errorMsg){
		// Ends the third-party progress. A null message falls back to a generic retry text.
		stopThirdAuthOperaProgress();
		if (errorMsg == null)
			showToast("请求失败,请稍候重试");
		else if (!StringUtils.stringEmpty(errorMsg))
			showToast(errorMsg);
	}



	private SmsReceiver smsReceiver;
	private IntentFilter intentFilter;

	/**
	 * Event 1 carries the received code. It is stored in inputCode and written into the code field
	 * of step 3 or step 6; on other steps only inputCode changes.
	 */
	private FastCallBack smsResultCallBack =
			new FastCallBack() {
				@Override
				public void callback(int eventModel, Object ob) {
					if (eventModel == 1 && ob != null){
						String smsCode = String.valueOf(ob);
						if (!StringUtils.stringEmpty(smsCode)){
							inputCode = smsCode;
							if (currentStep == STEP_INPUT_CODE){
								if (inputCodeEdit != null)
									inputCodeEdit.setText(smsCode);
							}else if (currentStep == GET_PASS_RESET_PASSWORD){
								if (inputPassCodeEdit != null)
									inputPassCodeEdit.setText(smsCode);
							}
						}
					}
				}
			};

	//===================获取验证码后,验证码倒计时===================//
	/**
	 * 设置验证码时长60秒
	 */
	private CountDownTimer mDownTimer = null;
	public void startCountDownTimer(){
		// The old timer is cancelled first so only one countdown drives the views.
		if (mDownTimer != null)
			mDownTimer.cancel();

		// Runs for 60000 ms with a tick every 1000 ms.
		mDownTimer = new CountDownTimer(60000, 1000) { //倒计时60秒，每秒减一
			@Override
			public void onTick(long millisUntilFinished) {//每次倒计时递减是调用
				// Integer division rounds down; for example, 59980 ms left shows 59.
				long tick = millisUntilFinished / 1000;

				updateButtonCount(tick, false);
			}

			@Override
			public void onFinish() {//当倒计时到0时，调用
				// On finish the count argument is ignored and only the resend link appears.
				updateButtonCount(60, true);
			}
		};

		mDownTimer.start();
	}

	/**
	 * 刷新验证码时长
	 * @param tickTime
     */
	public void updateButtonCount(long tickTime, boolean isFinish){
		// Updates only the views of step 3 or step 6; on any other step a tick or finish changes
		// nothing.
		if (isFinish){
			if (currentStep == GET_PASS_RESET_PASSWORD){
				getCodeLayout_g.setVisibility(View.GONE);
				regetCodeText_g.setVisibility(View.VISIBLE);
			}else if (currentStep == STEP_INPUT_CODE){
				getCodeLayout_r.setVisibility(View.GONE);
				regetCodeText_r.setVisibility(View.VISIBLE);
			}
		}else{
			if (currentStep == GET_PASS_RESET_PASSWORD){
				getCodeLayout_g.setVisibility(View.VISIBLE);
				codeTimerText_g.setText(tickTime+"秒");
				regetCodeText_g.setVisibility(View.GONE);
			}else if (currentStep == STEP_INPUT_CODE){
				getCodeLayout_r.setVisibility(View.VISIBLE);
				codeTimerText_r.setText(tickTime+"秒");
				regetCodeText_r.setVisibility(View.GONE);
			}
		}
	}
	//===================获取验证码后,验证码倒计时分割===================//

	/**
	 * @Description: 登陆错误
	 * @param failureStr
	 */
	public void userLoginFailure(String failureStr){
		// Uses stopThirdAuthOperaProgress, so a failure also resets the third-party flag,
		// whichever login path failed.
		stopThirdAuthOperaProgress();
		if (StringUtils.stringEmpty(failureStr))
			showToast("登录失败");
		else
			showToast(failureStr);
	}

	/**
	 * @Description: 登陆成功,跳转首页
	 */
	public void userLoginSuccess(){
		cancelProgressDialog();
		// Clears the kick-off flag before the main screen opens.
		ImSession.userKickOff = false;
		Bundle bundle = new Bundle();
		AppUtils.startForwardActivity(this, MainActivity.class, true, bundle);
	}

	/**
	 * @Description: 第三方登录成功,延时跳转首页
	 */
	public void thirdLoginSuccess(){
		stopThirdAuthOperaProgress();
		ImSession.userKickOff = false;
		// Opens the main screen after 1500 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				AppUtils.startForwardActivity(AppStartActivity.this, MainActivity.class, true, bundle);
			}
		}, 1500);
	}
	//===================提交数据分割线===================//


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver registered in initViewsUIController is unregistered, and the field is set
		// to null so it is not unregistered twice.
		if (myReceiver != null) {
			this.unregisterReceiver(myReceiver);
			myReceiver = null;
		}
		if (smsReceiver != null) {
			this.unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		cancelProgressDialog();
	}
	private MyReceiver myReceiver;

	/**
	 * 接收登录广播,关闭当前页面
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// A login broadcast finishes this screen, unless it is already finishing.
			if (action.equals("com.velnetix.yuai.user.login")){
				if (!AppStartActivity.this.isFinishing()){
					AppStartActivity.this.finish();
				}
			}
		}
	}

    /**
     * Empty override: the Home key needs no handling here.
     */
    @Override
    public void keyCodePressedHome() {

    }
}
