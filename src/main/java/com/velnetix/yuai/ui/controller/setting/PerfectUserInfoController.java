/*
 * Submits edited profile fields to the server through one of two paths and reports the result to
 * PerfectUserInfoActivity. updateUserInfoHeadSubmit uploads avatar_rect.jpg together with the
 * fields through ImageUploadUtils. updateUserInfoSubmit runs four text fields through
 * Utilis.Base64Encode, calls AccountApi and parses the reply into JsonUpdateUserInfo. Both paths
 * run on a worker through asynCall and post UPDATE_USERINFO_SUCCESS or UPDATE_USERINFO_FAILURE to
 * mHandler, which initUIHandler must create before either submit is called.
 */
package com.velnetix.yuai.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseRunnable;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonUpdateUserInfo;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.net.utils.ImageUploadUtils;
import com.velnetix.yuai.ui.activity.setting.PerfectUserInfoActivity;
import com.prirabex.voicegames.tool.Utilis;
import com.prirabex.voicegames.webapi.AccountApi;

/**
 * Submits profile edits, with or without a new avatar. In both cases the session and DB_MyUsers
 * take the server's answer.
 */
public class PerfectUserInfoController extends BaseController {

	/**
	 * These codes are public, but in this file only mHandler reads them.
	 */
	public static final int UPDATE_USERINFO_SUCCESS = 0x1;
	public static final int UPDATE_USERINFO_FAILURE = 0x2;


	private PerfectUserInfoActivity fillInformationActivity;

	@Override
	public BaseActivity getActivity() {
		return fillInformationActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		fillInformationActivity = (PerfectUserInfoActivity) baseActivity;
	}

	public PerfectUserInfoController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	/***
	 * 提交用户信息,带有头像
	 */
	public void updateUserInfoHeadSubmit(final String nick, final String birthday, final String sign, final String hometown,
			final String job, final String hobbies) {
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				// The avatar goes up under the fixed file name avatar_rect.jpg; the six text
				// fields follow the listener as extra arguments.
				ImageUploadUtils.PerfectUserInfoUpdateSubmitImpl("avatar_rect.jpg", new ResponseListener() {

					@Override
					public void requestSuccess(Object result) {
						if (result != null) {
							JsonUpdateUserInfo jsonUpdateUserInfo = (JsonUpdateUserInfo) result;
							if (jsonUpdateUserInfo != null&&jsonUpdateUserInfo.data!=null) {
								JsonUpdateUserInfo.BasicsSubmitUserInfo info = jsonUpdateUserInfo.data;
								// The session and DB_MyUsers change only when the response has
								// data.
								LoginUserSession.getInstance().updateUserInfo(info);
							}
						}
						// Success is posted even when the reply held no data, so the activity
						// reports success while the session stays unchanged.
						mHandler.sendEmptyMessage(UPDATE_USERINFO_SUCCESS);
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = UPDATE_USERINFO_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				}, nick, birthday, sign, hometown, job, hobbies);
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(UPDATE_USERINFO_FAILURE);
			}
		});
	}

	/***
	 * 提交用户信息,不带头像
	 */
	public void updateUserInfoSubmit(final String nickname,final String birthday ,final String  signText,final String homeTown,final String  job,final String hobbies) {
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {		
				System.out.println("------- hometownText="+homeTown);
				// nickname, signText, homeTown and hobbies go through Utilis.Base64Encode before
				// sending, while birthday and job are sent as given.
				String requestResult = AccountApi.getInstance().updateUserInfoSubmit(Utilis.Base64Encode(nickname), birthday,
						Utilis.Base64Encode(signText), Utilis.Base64Encode(homeTown), job,Utilis.Base64Encode(hobbies));
				ResponseParse.getInstance().parseJsonData(requestResult, JsonUpdateUserInfo.class, new ResponseListener() {

					@Override
					public void requestSuccess(Object result) {
						if (result != null) {
							JsonUpdateUserInfo jsonUpdateUserInfo = (JsonUpdateUserInfo) result;
							if (jsonUpdateUserInfo != null&&jsonUpdateUserInfo.data!=null) {
								JsonUpdateUserInfo.BasicsSubmitUserInfo info = jsonUpdateUserInfo.data;
								// updateUserInfo writes DB_MyUsers as well.
								LoginUserSession.getInstance().updateUserInfo(info);								
							}
						}
						// Same as the avatar path: success is posted whether or not the session
						// was updated.
						mHandler.sendEmptyMessage(UPDATE_USERINFO_SUCCESS);
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = UPDATE_USERINFO_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(UPDATE_USERINFO_FAILURE);
			}
		});
	}

	private Handler mHandler;

	@Override
	public void initUIHandler() {
		// Callbacks run on the looper of the thread that calls initUIHandler, because no Looper is
		// passed.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {

				case UPDATE_USERINFO_SUCCESS:
					fillInformationActivity.UpdateSuccess();
					break;

				case UPDATE_USERINFO_FAILURE:
					// UpdateFailure receives null when the failure came from onException, which
					// attaches no object.
					String failureStr = null;
					if (msg.obj != null) {
						failureStr = String.valueOf(msg.obj);

					}
					fillInformationActivity.UpdateFailure(failureStr);
					break;

				default:
					break;
				}
				return true;
			}
		});
	}
}
