/*
 * Sends the user's three VIP switches (juli, niming, paihang) to the server as one string of '0'
 * and '1' flags and, after a successful reply, saves each flag locally under the logged-in user's
 * id. The request runs inside the runnable given to asynCall, ResponseParse turns the reply into a
 * JsonBasicsBean, and the result is posted to mHandlerUI. Neither outcome triggers any action in
 * the handler.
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
import com.velnetix.yuai.ui.activity.setting.VipSettingActivity;
import com.prirabex.voicegames.webapi.AccountApi;

public class VipSettingController extends BaseController
{

	private static final int SETTING_VIP_SUCCESS = 0x01;
	private static final int SETTING_VIP_FAILURE = 0x02;
	
	private VipSettingActivity msgSettingActivity;

	public VipSettingController(BaseActivity baseActivity)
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
		msgSettingActivity = (VipSettingActivity) activity;
	}

	@Override
	public void initUIHandler()
	{
		// mHandlerUI is inherited from BaseController and created here, so initUIHandler must run
		// before updateUserVipStateIpl can post a result.
		mHandlerUI = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(android.os.Message msg)
			{
				switch (msg.what)
				{
				case SETTING_VIP_SUCCESS:
					break;
				case SETTING_VIP_FAILURE:
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	public void updateUserVipStateIpl(final boolean isJuli,final boolean isNiming,final boolean isPaihang)
	{
		asynCall(new BaseRunnable()
		{

			@Override
			protected void onRunning()
			{
				String juli = null;

				if (isJuli)
					juli = "1";
				else
					juli = "0";
				
				String niming = null;
				if (isNiming)
					niming = "1";
				else
					niming = "0";
				
				String paihang = null;
				if(isPaihang) 
					paihang = "1";
				else 
					paihang = "0";
				
				// Flags follow the parameter order isJuli, isNiming, isPaihang; true, false, true
				// gives "101".
				final String message = juli+niming+paihang;

				String requestResult = AccountApi.getInstance().userVipSetting(message);

				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener()
				{

					@Override
					public void requestSuccess(Object object)
					{
						long userID = LoginUserSession.getInstance().getUserId();
						// Each character is saved under the index of its position, 0 to 2, so
						// "101" stores 1, 0, 1.
						AppSharedData.saveVipSettingType(userID, 0, Integer.parseInt(message.substring(0, 1)));
						AppSharedData.saveVipSettingType(userID, 1, Integer.parseInt(message.substring(1, 2)));
						AppSharedData.saveVipSettingType(userID, 2, Integer.parseInt(message.substring(2, 3)));
						
						mHandlerUI.sendEmptyMessage(SETTING_VIP_SUCCESS);
					}

					@Override
					public void requestFailure(int errorCode, String msg)
					{
						// This Message local shadows the flag string named message inside this
						// callback.
						Message message = new Message();
						message.what = SETTING_VIP_FAILURE;
						message.obj = msg;
						mHandlerUI.sendMessage(message);
					}

				});

			}

			@Override
			protected void onException(Exception ex)
			{
				// Any exception during the request or parse posts a failure with no message text.
				mHandlerUI.sendEmptyMessage(SETTING_VIP_FAILURE);
			}
		});
	}

}
