/*
 * Drives a user's personal home page: it reads the user's profile, changes follow and block state,
 * and likes a voice signature. Each request method first checks the network, then runs the request
 * on a worker through asynCall, parses the JSON reply with ResponseParse, and posts a success or
 * failure message to mHandler. The callback built in initUIHandler turns each message into a call
 * on the LookPersonalHomePageActivity. initUIHandler must run before any request method, because
 * each request method sends through mHandler, even on its offline check.
 */
package com.velnetix.yuai.ui.controller.friend;

import android.os.Handler;
import android.os.Message;

import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseRunnable;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.json.JsonBasicsBean;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.prirabex.voicegames.webapi.AccountApi;

public class LookFriendInfoController extends BaseController {

	public static final String TAG = "LookFriendInfoController";

	/**
	 * Message codes come in success/failure pairs, one pair per request, and only need to be
	 * distinct within this handler.
	 */
	private static final int READ_USER_INFO_SUCCESS = 0X1;
	private static final int READ_USER_INFO_FAILURE = 0X2;

	private static final int UPDATE_FLLOW_STATE_SUCCESS = 0X3;
	private static final int UPDATE_FLLOW_STATE_FAILURE = 0X4;

	private static final int BLOCK_USER_SUCCESS = 0X5;
	private static final int BLOCK_USER_FAILURE = 0X6;

	private static final int SIGN_LIKE_SUCCESS = 0X7;
	private static final int SIGN_LIKE_FAILURE = 0X8;

	private LookPersonalHomePageActivity lookFriendActivity;

	@Override
	public BaseActivity getActivity() {
		return lookFriendActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		lookFriendActivity = (LookPersonalHomePageActivity) baseActivity;
	}

	public LookFriendInfoController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	private Handler mHandler;

	@Override
	public void initUIHandler() {
		// The Handler is built without an explicit Looper, so it binds to the looper of the thread
		// that calls initUIHandler; the callbacks touch the activity only when that thread is the
		// main thread.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case READ_USER_INFO_SUCCESS: {
					// msg.obj is the parsed JsonLookUserInfoBean from requestSuccess; the three
					// fill calls run only when both the bean and its data are non-null, otherwise
					// the message is dropped without feedback.
					if (msg.obj != null) {
						JsonLookUserInfoBean requestResult = (JsonLookUserInfoBean) msg.obj;
						if (requestResult.data != null) {
							JsonLookUserInfoBean.BasicsLookUserInfo info = requestResult.data;
							if (null != info) {
								lookFriendActivity.FullPersonalUserBasicsInfo(info, true);
								lookFriendActivity.FullPersonalLookInfo(info);
								lookFriendActivity.fullShowHuUserInfo(info);
							}
						}
					}

				}
					break;
				case READ_USER_INFO_FAILURE: {
					// This default text is shown when msg.obj is null, as after the offline check
					// or onException, which send empty messages; otherwise the server's failure
					// string replaces it.
					String readFailureStr = "获取用户信息失败";
					if (msg.obj != null) {
						readFailureStr = String.valueOf(msg.obj);
					}
					lookFriendActivity.showToast(readFailureStr);
				}
					break;

				case UPDATE_FLLOW_STATE_SUCCESS:
					lookFriendActivity.updateFollowStateSuccess();
					break;
				case UPDATE_FLLOW_STATE_FAILURE: {
					// Follow and block failures pass null rather than a default text when msg.obj
					// is empty, leaving the wording to the activity.
					String failureStr = null;
					if (msg.obj != null) {
						failureStr = String.valueOf(msg.obj);
					}
					lookFriendActivity.updateFollowStateFailure(failureStr);
				}
					break;

				case BLOCK_USER_SUCCESS:
					lookFriendActivity.updateLockStateSuccess();
					break;
				case BLOCK_USER_FAILURE: {
					String str = null;
					if (msg.obj != null) {
						str = String.valueOf(msg.obj);
					}
					lookFriendActivity.updateLockStateFailure(str);
				}
					break;
				case SIGN_LIKE_SUCCESS: {
					lookFriendActivity.updateSignLikeSuccess();
				}
					break;
				case SIGN_LIKE_FAILURE: {
					// Same pattern as the read failure: a default text, overridden by the server's
					// string when one was attached.
					String likeFailureStr = "点赞失败";
					if (msg.obj != null) {
						likeFailureStr = String.valueOf(msg.obj);
					}
					lookFriendActivity.updateSignLikeFailure(likeFailureStr);
				}

					break;
				default:
					break;
				}
				// Returning true marks every code as handled, unknown ones included, so the
				// Handler's own handleMessage is never reached.
				return true;
			}

		});

	}

	/**
	 * 读取用户的基本信息
	 * 
	 * @param personalUserID
	 */
	public void readLookUserInfo(final long personalUserID) {

		// When offline, the method fails at once on the calling thread with an empty message, so
		// no worker is started and the activity shows the default text.
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(READ_USER_INFO_FAILURE);
			return;
		}

		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {

				// The blocking request runs inside onRunning on the worker; the raw response
				// string goes to parseJsonData, which reports through the listener below.
				String requestResult = AccountApi.getInstance().getLookUserInfo(personalUserID);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonLookUserInfoBean.class, new ResponseListener() {

					@Override
					public void requestSuccess(Object result) {
						// A new Message carries the parsed bean from the worker to the handler
						// thread in obj.
						Message msg = new Message();
						msg.what = READ_USER_INFO_SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = READ_USER_INFO_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}

				});
			}

			@Override
			protected void onException(Exception e) {
				// Any exception thrown in onRunning ends in an empty failure message, so the UI
				// falls back to the default text.
				mHandler.sendEmptyMessage(READ_USER_INFO_FAILURE);
			}
		});
	}

	/**
	 * 取消/关注 对于好友的信息
	 * 
	 * @param userID
	 * @param fllowState
	 */
	public void updateUserFllowState(final long userID, final int fllowState) {

		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(UPDATE_FLLOW_STATE_FAILURE);
			return;
		}

		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {

				// fllowState is passed through unchanged; its values are decided by the API, not
				// checked here.
				String requestResult = AccountApi.getInstance().getUpdateFollowState(userID, fllowState);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {

					@Override
					public void requestSuccess(Object result) {
						Message msg = new Message();
						msg.what = UPDATE_FLLOW_STATE_SUCCESS;
						// The success case in the handler does not read msg.obj, so only the
						// message code matters here.
						msg.obj = result;
						mHandler.sendMessage(msg);
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = UPDATE_FLLOW_STATE_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}

				});
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(UPDATE_FLLOW_STATE_FAILURE);
			}
		});
	}

	/**
	 * 更新用户的屏蔽状态
	 * 
	 * @param userID
	 * @param fllowState
	 */

	public void updateUserBolck(final long userID, final int fllowState) {
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(BLOCK_USER_FAILURE);
			return;
		}

		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {

				// The block request sends its second argument, also named fllowState, as the lock
				// value to getUpdateUserLock.
				String requestResult = AccountApi.getInstance().getUpdateUserLock(userID, fllowState);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {

					@Override
					public void requestSuccess(Object result) {
						Message msg = new Message();
						msg.what = BLOCK_USER_SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = BLOCK_USER_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}

				});
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(BLOCK_USER_FAILURE);
			}
		});
	}

	/**
	 * 签名点赞
	 * 
	 * @param userID
	 */
	public void voiceSignLike(final long userID) {

		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(SIGN_LIKE_FAILURE);
			return;
		}

		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				// userID is passed as both the first and the last argument of userLike, with 0
				// between them.
				String requestResult = AccountApi.getInstance().userLike(userID, 0, userID);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {

					@Override
					public void requestSuccess(Object result) {
						Message msg = new Message();
						msg.what = SIGN_LIKE_SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = SIGN_LIKE_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}

				});
				
			}

			@Override
			protected void onException(Exception e) {

			}
		});

	}

}
