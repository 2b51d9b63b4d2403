/*
 * Checks for a newer app version and hands the result to AboutActivity. checkAppUpgradeIpl calls
 * DictionariesApi on a worker through asynCall, parses the reply into JsonNewVersionInfo and posts
 * the outcome to mHandler. The handler's callback then passes the version data to
 * upgradeVersinInfo or the failure text to checkUpgradeFailure. initUIHandler must run before
 * checkAppUpgradeIpl.
 */
package com.velnetix.yuai.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseRunnable;
import com.velnetix.yuai.json.JsonNewVersionInfo;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.activity.setting.AboutActivity;
import com.prirabex.voicegames.webapi.DictionariesApi;

public class AboutController extends BaseController {

	private static final int CHECK_UPGRADE_SUCCESS = 0x1;
	private static final int CHECK_UPGRADE_FAILURE = 0x2;
	
	private AboutActivity aboutActivity;

	@Override
	public BaseActivity getActivity() {
		return aboutActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		aboutActivity = (AboutActivity) baseActivity;
	}
	
	public AboutController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	/**
	 * 处理UI相关的消息
	 */
	private Handler mHandler;
	/**
	 * 初始化handler
	 */
	@Override
	public void initUIHandler() {
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case CHECK_UPGRADE_SUCCESS:
					// upgradeVersinInfo runs only when both the bean and its data are present;
					// otherwise a success message changes nothing on screen.
					if (msg.obj != null) {
						JsonNewVersionInfo jsonNewVersionInfo = (JsonNewVersionInfo) msg.obj;
						if (jsonNewVersionInfo != null&&jsonNewVersionInfo.data!=null) {
							aboutActivity.upgradeVersinInfo(jsonNewVersionInfo.data);
						}
					}
					break;

				case CHECK_UPGRADE_FAILURE:
					// checkUpgradeFailure receives null when the failure came from onException.
					String failureStr = null;
					if (msg.obj != null) {
						failureStr = String.valueOf(msg.obj);
					}

					aboutActivity.checkUpgradeFailure(failureStr);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 检查app升级
	 */
	public void checkAppUpgradeIpl() {
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {

				String requestResult = DictionariesApi.getInstance().getAppUpgrade(0);

				ResponseParse.getInstance().parseJsonData(requestResult, JsonNewVersionInfo.class, new ResponseListener() {

					@Override
					public void requestSuccess(Object result) {
						// A null parse result posts no message, so in that case the activity hears
						// of neither success nor failure.
						if (result != null) {
							Message msg = new Message();
							msg.what = CHECK_UPGRADE_SUCCESS;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = CHECK_UPGRADE_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});

			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(CHECK_UPGRADE_FAILURE);
			}

		});
	}

}
