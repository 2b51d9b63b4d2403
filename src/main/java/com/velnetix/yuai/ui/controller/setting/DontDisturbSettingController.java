/*
 * Saves the do-not-disturb setting on the server and, once the server accepts it, on the device.
 * disturbStateImpl sends dndst through AccountApi on a worker. On success it stores dndst for the
 * current user in AppSharedData, posts SETTING_DISURB_SUCCESS to mHandlerUI and then calls
 * onTransportFailed on the ImSession instance. A failure posts SETTING_DISURB_FAILURE with the
 * server's text, or with no object after an exception.
 */
package com.velnetix.yuai.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseRunnable;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonBasicsBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.activity.setting.DontDisturbSettingActivity;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;

public class DontDisturbSettingController extends BaseController {

	private static final int SETTING_DISURB_SUCCESS = 0x1;
	private static final int SETTING_DISURB_FAILURE = 0x2;

	private DontDisturbSettingActivity msgSettingActivity;

	@Override
	public BaseActivity getActivity() {
		return msgSettingActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		msgSettingActivity = (DontDisturbSettingActivity) baseActivity;
	}

	
	public DontDisturbSettingController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	/**
	 * 初始化handler
	 */
	@Override
	public void initUIHandler() {
		mHandlerUI = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {

				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 设置免打扰
	 */
	public void disturbStateImpl(final int dndst) {
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {

				String requestResult = AccountApi.getInstance().userDndstdSetting(dndst);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {

					@Override
					public void requestSuccess(Object result) {
						// The local copy is written only after the server reply parsed as success,
						// and is keyed by the logged-in user's id so each account keeps its own
						// setting.
						AppSharedData.saveDontDisturbType(LoginUserSession.getInstance().getUserId(), dndst);
						mHandlerUI.sendEmptyMessage(SETTING_DISURB_SUCCESS);
						// This runs on the worker thread, after the success message has been
						// queued.
						ImSession.GetInstance().onTransportFailed();
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = SETTING_DISURB_FAILURE;
						msg.obj = failureStr;
						mHandlerUI.sendMessage(msg);
					}
				});

			}

			@Override
			protected void onException(Exception e) {
				mHandlerUI.sendEmptyMessage(SETTING_DISURB_FAILURE);
			}

		});
	}

}
