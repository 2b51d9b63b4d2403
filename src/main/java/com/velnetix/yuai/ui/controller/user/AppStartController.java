/*
 * Drives the start screen's account flows: password login, third-party login with a prior
 * registration check, verification-code requests and checks, and password reset. It also parses
 * QQ, Weixin and Sina profile text into ThirdAuthInfo. Each request method wraps an AccountApi
 * call in a BaseRunnable given to asynCall, parses the reply with ResponseParse, and posts a
 * Message whose what code picks a branch in the Handler built by initUIHandler, which calls back
 * into AppStartActivity. initUIHandler must run before any request method, since they all send
 * through or hand over mHandler. authUserInfo carries the third-party identity from the
 * registration check to the later login.
 */
package com.velnetix.yuai.ui.controller.user;

import android.os.Handler;
import android.os.Message;

import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseRunnable;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonBasicsBean;
import com.velnetix.yuai.json.JsonOneSelfUserInfo;
import com.velnetix.yuai.model.ThirdAuthInfo;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.activity.user.AppStartActivity;
import com.prirabex.voicegames.webapi.AccountApi;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStartController extends BaseController {

	public static final String TAG = "AppStartController";

	/**
	 * Set only by setBaseActivity; getActivity returns null until then, and the cast there throws
	 * ClassCastException for any other activity type.
	 */
	private AppStartActivity appStartActivity;

	private Handler mHandler;

	/**
	 * Message what codes for mHandler; they share one switch with LoginUserSession.LOGIN_SUCCESS
	 * and LOGIN_FAILURE, so all values must differ from those or the switch will not compile.
	 */
	public static final int REQUEST_CODE_SUCCESS = 11;
	public static final int REQUEST_CODE_FAILURE = 22;
	public static final int REQUEST_CHECKCODE_SUCCESS = 33;
	public static final int REQUEST_CHECKCODE_FAILURE = 44;
	public static final int REQUEST_RESET_PASS_SUCCESS = 55;
	public static final int REQUEST_RESET_PASS_FAILURE = 66;
	public static final int REQUEST_CHEAK_THIRD_REGISTER_SUCCESS = 77;
	public static final int REQUEST_CHEAK_THIRD_REGISTER_FAILURE = 88;

	/**
	 * Saved by thirdAuthCheckAlreadRegiterHttpIpl and read by the registration-check success
	 * branch and userThirdLoginHttpIpl; it keeps the last non-null value passed in.
	 */
	private ThirdAuthInfo authUserInfo;

	public AppStartController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return appStartActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		this.appStartActivity = (AppStartActivity) activity;
	}

	@Override
	public void initUIHandler() {
		// With no Looper argument the Handler binds to the calling thread's Looper, so every
		// branch below runs on the thread that called initUIHandler, whichever thread sent the
		// message.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// login success reported by LoginUserSession
				case LoginUserSession.LOGIN_SUCCESS:
					// arg2 selects the login kind: 1 is mobile and password, 2 is third-party; any
					// other value is ignored.
					int loginType = msg.arg2;
					if (loginType == 1) {
						appStartActivity.userLoginSuccess();
					} else if (loginType == 2) {
						appStartActivity.thirdLoginSuccess();
					}
					break;
				// login failure reported by LoginUserSession
				case LoginUserSession.LOGIN_FAILURE:
					String failureStr = null;
					if (msg.obj != null) {
						failureStr = String.valueOf(msg.obj);
					}
					appStartActivity.userLoginFailure(failureStr);
					break;
				case REQUEST_CODE_SUCCESS:
					appStartActivity.showRequestCodeSuccess();
					break;
				case REQUEST_CODE_FAILURE:
					// arg1 holds the server errorCode set in getValidationCodeIpl; code 628 calls
					// showRequestCodeFailureAlreadRegister, any other code shows the failure text,
					// or null when onException sent an empty message.
					if (msg.arg1 == 628) {
						appStartActivity.showRequestCodeFailureAlreadRegister();
					} else {
						if (msg.obj != null) {
							appStartActivity.showRequestCodeFailureToast(String.valueOf(msg.obj));
						} else {
							appStartActivity.showRequestCodeFailureToast(null);
						}
					}
					break;
				case REQUEST_CHECKCODE_SUCCESS:
					appStartActivity.showRequestCheckCodeSuccess();
					break;
				case REQUEST_CHECKCODE_FAILURE:
					appStartActivity.showRequestCheckCodeFailureToast(msg.obj != null ? String.valueOf(msg.obj) : null);
					break;
				case REQUEST_RESET_PASS_SUCCESS:
					appStartActivity.resetPassSuccess(msg.obj);
					break;
				case REQUEST_RESET_PASS_FAILURE:
					appStartActivity.resetPassFailureToast(msg.obj != null ? String.valueOf(msg.obj) : null);
					break;
				case REQUEST_CHEAK_THIRD_REGISTER_SUCCESS:
					if (msg.obj != null) {
						JsonBasicsBean basicsBean = (JsonBasicsBean) msg.obj;
						// The check reply's data is compared as text: "1" starts the third-party
						// login with the stored authUserInfo, "0" hands that info to
						// thirdNoRegister, and any other value does nothing.
						String registerResult = String.valueOf(basicsBean.data);
						if ("1".equals(registerResult)) {
							userThirdLoginHttpIpl();
						} else if ("0".equals(registerResult)) {
							appStartActivity.thirdNoRegister(authUserInfo);
						}
					} else {
						appStartActivity.checkThirdRegisterFailure(null);
					}

					break;
				case REQUEST_CHEAK_THIRD_REGISTER_FAILURE:
					appStartActivity.checkThirdRegisterFailure(msg.obj != null ? String.valueOf(msg.obj) : null);
					break;
				}
				// Returning true marks each message as handled, so the Handler's own handleMessage
				// is not called.
				return true;
			}
		});
	}

	/**
	 * 第三方登录之前，先检测该用户是否已注册
	 * @param thirdAuthInfo
	 */
	public void thirdAuthCheckAlreadRegiterHttpIpl(final ThirdAuthInfo thirdAuthInfo) {

		// A null argument sends no message, so the activity gets no callback at all.
		if (thirdAuthInfo != null) {
			this.authUserInfo = thirdAuthInfo;

			asynCall(new BaseRunnable() {

				@Override
				protected void onRunning() {
					String requestResult = AccountApi.getInstance().checkThirdRegister(
							thirdAuthInfo.getThirdType(), thirdAuthInfo.getOpenID());
					ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class,
							new ResponseListener() {

								@Override
								public void requestSuccess(Object result) {
									Message msg = new Message();
									msg.what = REQUEST_CHEAK_THIRD_REGISTER_SUCCESS;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}

								@Override
								public void requestFailure(int errorCode, String failureStr) {
									Message msg = new Message();
									msg.what = REQUEST_CHEAK_THIRD_REGISTER_FAILURE;
									msg.obj = failureStr;
									mHandler.sendMessage(msg);
								}
							});
				}

				@Override
				protected void onException(Exception e) {
					// An empty message has a null obj, so this reaches
					// checkThirdRegisterFailure(null).
					mHandler.sendEmptyMessage(REQUEST_CHEAK_THIRD_REGISTER_FAILURE);
				}
			});
		}

	}

	/**
	 * 用户使用用户名和密码登陆
	 * 
	 * @param userMobile
	 * @param userPassword
	 */
	public void userLoginHttpIpl(String userMobile, String userPassword) {
		// mHandler is passed so the outcome can arrive in the LOGIN_SUCCESS and LOGIN_FAILURE
		// branches above.
		LoginUserSession.startLogin(userMobile, userPassword, mHandler);
	}

	/**
	 * 用户使用第三方登录
	 */
	public void userThirdLoginHttpIpl() {
		// Does nothing until a registration check has stored authUserInfo.
		if (authUserInfo != null) {
			LoginUserSession.startThirdLogin(authUserInfo.getOpenID(), authUserInfo.getThirdType(), mHandler);
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobile
	 */
	public void getValidationCodeIpl(final String mobile, final int requestType) {

		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				String requestResult = null;
				// requestType 0 asks for a registration code and 1 for a retrieve-password code;
				// any other value leaves requestResult null and passes it to parseJsonData as is.
				if (requestType == 0) {
					requestResult = AccountApi.getInstance().getRegistrationCode(mobile);
				} else if (requestType == 1) {
					requestResult = AccountApi.getInstance().getRetrievePasswordCode(mobile);
				}
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class,
						new ResponseListener() {

							@Override
							public void requestSuccess(Object result) {
								mHandler.sendEmptyMessage(REQUEST_CODE_SUCCESS);
							}

							@Override
							public void requestFailure(int errorCode, String failureStr) {
								Message msg = new Message();
								msg.what = REQUEST_CODE_FAILURE;
								// errorCode travels in arg1 so the handler can tell code 628 from
								// other failures.
								msg.arg1 = errorCode;
								msg.obj = failureStr;
								mHandler.sendMessage(msg);
							}
						});
			}

			@Override
			protected void onException(Exception e) {
				// An empty message leaves arg1 at 0 and obj null, so the handler shows the generic
				// failure toast with null text.
				mHandler.sendEmptyMessage(REQUEST_CODE_FAILURE);
			}
		});
	}

	/**
	 * 校验验证码 是否正确
	 * 
	 * @param mobile
	 */
	public void getCheckCodeIpl(final String mobile, final String code) {

		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				String requestResult = AccountApi.getInstance().checkCode(mobile, code);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class,
						new ResponseListener() {

							@Override
							public void requestSuccess(Object result) {
								mHandler.sendEmptyMessage(REQUEST_CHECKCODE_SUCCESS);
							}

							@Override
							public void requestFailure(int errorCode, String failureStr) {
								Message msg = new Message();
								msg.what = REQUEST_CHECKCODE_FAILURE;
								msg.obj = failureStr;
								mHandler.sendMessage(msg);
							}
						});
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(REQUEST_CHECKCODE_FAILURE);
			}
		});
	}

	/**
	 * 重置新密码
	 * 
	 * @param mobile
	 * @param code
	 * @param password
	 */
	public void getGetPassRetIpl(String mobile, String code, String password) {

		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				// resetPassword takes password before code, the reverse of this method's parameter
				// order.
				String requestResult = AccountApi.getInstance().resetPassword(mobile, password, code);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonOneSelfUserInfo.class,
						new ResponseListener() {

							@Override
							public void requestSuccess(Object result) {
								Message msg = new Message();
								msg.what = REQUEST_RESET_PASS_SUCCESS;
								// The parsed JsonOneSelfUserInfo is passed on unchanged to
								// resetPassSuccess.
								msg.obj = result;
								mHandler.sendMessage(msg);
							}

							@Override
							public void requestFailure(int errorCode, String failureStr) {
								Message msg = new Message();
								msg.what = REQUEST_RESET_PASS_FAILURE;
								msg.obj = failureStr;
								mHandler.sendMessage(msg);
							}
						});
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(REQUEST_RESET_PASS_FAILURE);
			}
		});
	}

	/**
	 * 解析QQ返回的用户信息
	 * 
	 * @param userInfoData
	 * @return
	 */
	public ThirdAuthInfo parseQQAuthUserInfo(String userInfoData) {

		ThirdAuthInfo authInfo = null;

		if (!StringUtils.stringEmpty(userInfoData)) {
			authInfo = new ThirdAuthInfo();
			authInfo.setThirdType(2);

			// Drops the first and last characters, then splits on commas; for "{openid=A1,
			// gender=女, screen_name=Tom}" the items are "openid=A1", " gender=女" and "
			// screen_name=Tom".
			String userInfoStr = userInfoData.substring(1, userInfoData.length() - 1);

			if (!StringUtils.stringEmpty(userInfoStr)) {
				// Text with no comma, such as a single field, is not parsed, leaving an info with
				// only the third type set.
				if (userInfoStr.contains(",")) {
					String[] result = userInfoStr.split(",");

					if (result != null) {
						for (int i = 0; i < result.length; i++) {
							String itemStr = result[i];

							if (!StringUtils.stringEmpty(itemStr)) {
								// The value is everything after the first "="; an item with no "="
								// gives start 0, so the whole item is taken as the value.
								int start = itemStr.indexOf("=") + 1;
								int end = itemStr.length();

								// 获取头像地址
								if (itemStr.contains("profile_image_url")) {
									String faceUrl = itemStr.substring(start, end);
									if (!StringUtils.stringEmpty(faceUrl)) {
										authInfo.setImageUrl(faceUrl);
									}
								}

								// QQ性别 女对应1
								if (itemStr.contains("gender")) {
									String userSex = itemStr.substring(start, end);
									if (!StringUtils.stringEmpty(userSex)) {
										// QQ gender "女" maps to 1 and any other non-empty value to
										// 0.
										if ("女".equals(userSex)) {
											authInfo.setSex(1);
										} else {
											authInfo.setSex(0);
										}
									}
								}

								// OpenID
								if (itemStr.contains("openid")) {
									String openID = itemStr.substring(start, end);
									if (!StringUtils.stringEmpty(openID)) {
										authInfo.setOpenID(openID);
									}
								}

								// NickName 昵称
								if (itemStr.contains("screen_name")) {
									String nickName = itemStr.substring(start, end);
									if (!StringUtils.stringEmpty(nickName)) {
										authInfo.setNickName(nickName);
									}
								}

							}
						}
					}
				}

			}
		}

		return authInfo;
	}

	/**
	 * 解析微信返回的用户信息
	 * 
	 * @param userInfoData
	 * @return
	 */
	public ThirdAuthInfo parseWeixinAuthUserInfo(String userInfoData) {

		ThirdAuthInfo authInfo = null;

		if (!StringUtils.stringEmpty(userInfoData)) {
			authInfo = new ThirdAuthInfo();
			authInfo.setThirdType(1);

			// Same bracket stripping and comma splitting as the QQ parser, with Weixin key names.
			String userInfoStr = userInfoData.substring(1, userInfoData.length() - 1);

			if (!StringUtils.stringEmpty(userInfoStr)) {
				if (userInfoStr.contains(",")) {
					String[] result = userInfoStr.split(",");

					if (result != null) {
						for (int i = 0; i < result.length; i++) {
							String itemStr = result[i];

							if (!StringUtils.stringEmpty(itemStr)) {
								int start = itemStr.indexOf("=") + 1;
								int end = itemStr.length();

								// 获取头像地址
								if (itemStr.contains("headimgurl")) {
									String faceUrl = itemStr.substring(start, end);
									if (!StringUtils.stringEmpty(faceUrl)) {
										authInfo.setImageUrl(faceUrl);
									}
								}

								// 微信性别 1为男
								if (itemStr.contains("sex")) {
									String userSex = itemStr.substring(start, end);
									if (!StringUtils.stringEmpty(userSex)) {
										// Weixin sex "1" maps to 0 and any other non-empty value
										// to 1, the reverse of the raw code.
										if ("1".equals(userSex)) {
											authInfo.setSex(0);
										} else {
											authInfo.setSex(1);
										}
									}
								}

								// OpenID
								if (itemStr.contains("openid")) {
									String openID = itemStr.substring(start, end);
									if (!StringUtils.stringEmpty(openID)) {
										authInfo.setOpenID(openID);
									}
								}

								// NickName 昵称
								if (itemStr.contains("nickname")) {
									String nickName = itemStr.substring(start, end);
									if (!StringUtils.stringEmpty(nickName)) {
										authInfo.setNickName(nickName);
									}
								}

							}
						}
					}
				}

			}
		}

		return authInfo;
	}

	public class SinaAuthInfo {
		public String screen_name;
		public String profile_image_url;
		public String gender;
		public String idstr;
	}

	/**
	 * 解析新浪返回的用户信息
	 * 
	 * @param userInfoData
	 * @return
	 */
	public ThirdAuthInfo parseSinaAuthUserInfo(String userInfoData) {

		ThirdAuthInfo authInfo = null;

		if (!StringUtils.stringEmpty(userInfoData)) {
			String s = userInfoData.trim();

			authInfo = new ThirdAuthInfo();
			authInfo.setThirdType(3);

			String startStr = "result=";

			// Skips eight characters, the seven of "result=" plus one more, and drops the last
			// character, parsing the rest as a JSON object.
			String jsonStr = s.substring(startStr.length() + 1, s.length() - 1);

			if (!StringUtils.stringEmpty(jsonStr)) {
				try {
					JSONObject obj = new JSONObject(jsonStr);

					// getString throws JSONException when a key is missing, so the fields after it
					// stay unset while those already set are kept and still returned.
					String screen_name = obj.getString("screen_name");
					if (!StringUtils.stringEmpty(screen_name)) {
						authInfo.setNickName(screen_name);
					}

					String idstr = obj.getString("idstr");
					if (!StringUtils.stringEmpty(idstr)) {
						authInfo.setOpenID(idstr);
					}

					// Sina gender "f" maps to 1 and "m" to 0; any other value leaves sex unset.
					String sex = obj.getString("gender");
					if (!StringUtils.stringEmpty(sex)) {
						if ("f".equals(sex)) {
							authInfo.setSex(1);

						} else if ("m".equals(sex)) {
							authInfo.setSex(0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

		// Null when the input is empty; otherwise an info with the third type 3 even if parsing
		// failed.
		return authInfo;
	}
}
