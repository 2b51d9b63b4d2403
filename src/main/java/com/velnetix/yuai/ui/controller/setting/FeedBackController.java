/*
 * Sends user feedback to the server and reports the outcome to FeedBackActivity. feedBackIpl
 * passes the user id, contact and content to AccountApi on a worker through asynCall.
 * ResponseParse checks the reply against JsonBasicsBean, and the listener posts FEED_BACK_SUCCESS
 * or FEED_BACK_FAILURE to mHandler, whose callback runs on the thread that called initUIHandler.
 */
package com.velnetix.yuai.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseRunnable;
import com.velnetix.yuai.json.JsonBasicsBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.activity.setting.FeedBackActivity;
import com.prirabex.voicegames.webapi.AccountApi;

public class FeedBackController extends BaseController {

	private static final int FEED_BACK_SUCCESS = 0x1;
	private static final int FEED_BACK_FAILURE = 0x2;
	
	private FeedBackActivity feedBackActivity;

	@Override
	public BaseActivity getActivity() {
		return feedBackActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		feedBackActivity = (FeedBackActivity) baseActivity;
	}
	
	public FeedBackController(BaseActivity baseActivity) {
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

				case FEED_BACK_SUCCESS:
					// Success calls the no-argument showToastUpdatePwdSuccess.
					feedBackActivity.showToastUpdatePwdSuccess();
					break;

				case FEED_BACK_FAILURE:
					String failureStr = null;
					if (msg.obj != null) {
						failureStr = String.valueOf(msg.obj);
					}

					// Failure calls the overload that takes a String; it receives null after
					// onException, because that path sends an empty message.
					feedBackActivity.showToastUpdatePwdSuccess(failureStr);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 意见反馈
	 */
	public void feedBackIpl(final long userID,final String contact,final String feedbackContent) {
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {

				String requestResult = AccountApi.getInstance().feedBack(userID, contact, feedbackContent);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {

					@Override
					public void requestSuccess(Object result) {
						// The parsed bean is not forwarded, because the success case needs only
						// the message code.
						mHandler.sendEmptyMessage(FEED_BACK_SUCCESS);
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = FEED_BACK_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});

			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(FEED_BACK_FAILURE);
			}

		});
	}
}
