/*
 * Sends the user's four new-message switches to the server as one string of '0' and '1' flags and,
 * after a successful reply, saves each flag locally under the logged-in user's id. The request
 * runs inside the runnable given to asynCall, its reply is parsed by ResponseParse into a
 * JsonBasicsBean, and success or failure is posted to mHandlerUI. The handler set up in
 * initUIHandler takes no action for either result.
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
import com.velnetix.yuai.ui.activity.setting.UserNewMessageSettingActivity;
import com.prirabex.voicegames.webapi.AccountApi;

public class UserNewMessageController extends BaseController
{

	private static final int SETTING_PUSH_NOTIFY_SUCCESS = 0x01;
	private static final int SETTING_PUSH_NOTIFY_FAILURE = 0x02;
	
	private UserNewMessageSettingActivity msgSettingActivity;

	public UserNewMessageController(BaseActivity baseActivity)
	{
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity()
	{
		return msgSettingActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity)
	{
		msgSettingActivity = (UserNewMessageSettingActivity) activity;
	}

	@Override
	public void initUIHandler()
	{
		// mHandlerUI is inherited from BaseController and created here, so initUIHandler must run
		// before updateNewMessageStateIpl can post a result.
		mHandlerUI = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(android.os.Message msg)
			{
				switch (msg.what)
				{
				case SETTING_PUSH_NOTIFY_SUCCESS:
					break;
				case SETTING_PUSH_NOTIFY_FAILURE:
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	public void updateNewMessageStateIpl(final boolean isMsg,final boolean isNotify,final boolean isVoice,final boolean isZhendong)
	{
		asynCall(new BaseRunnable()
		{

			@Override
			protected void onRunning()
			{
				String wxm = null;

				if (isMsg)
					wxm = "1";
				else
					wxm = "0";
				
				String notify = null;
				if (isNotify)
					notify = "1";
				else
					notify = "0";
				
				String voice = null;
				if(isVoice) 
					voice = "1";
				else 
					voice = "0";
				
				String zhendong = null;
				if(isZhendong)
					zhendong = "1";
				else
					zhendong = "0";
				
				// Flags follow the parameter order isMsg, isNotify, isVoice, isZhendong; true,
				// false, true, true gives "1011".
				final String message = wxm+notify+voice+zhendong;

				String requestResult = AccountApi.getInstance().userNewMessageSetting(message);

				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener()
				{

					@Override
					public void requestSuccess(Object object)
					{
						long userID = LoginUserSession.getInstance().getUserId();
						// Each one-character substring is saved under the index of its position, 0
						// to 3, so "1011" stores 1, 0, 1, 1; the string always holds four digits,
						// so parseInt cannot fail here.
						AppSharedData.savePushNotifyType(userID, 0, Integer.parseInt(message.substring(0, 1)));
						AppSharedData.savePushNotifyType(userID, 1, Integer.parseInt(message.substring(1, 2)));
						AppSharedData.savePushNotifyType(userID, 2, Integer.parseInt(message.substring(2, 3)));
						AppSharedData.savePushNotifyType(userID, 3, Integer.parseInt(message.substring(3,4)));
						
						mHandlerUI.sendEmptyMessage(SETTING_PUSH_NOTIFY_SUCCESS);
					}

					@Override
					public void requestFailure(int errorCode, String msg)
					{
						// This Message local shadows the flag string named message inside this
						// callback.
						Message message = new Message();
						message.what = SETTING_PUSH_NOTIFY_FAILURE;
						message.obj = msg;
						mHandlerUI.sendMessage(message);
					}

				});

			}

			@Override
			protected void onException(Exception ex)
			{
				// Any exception during the request or parse posts a failure with no message text.
				mHandlerUI.sendEmptyMessage(SETTING_PUSH_NOTIFY_FAILURE);
			}
		});
	}

}
