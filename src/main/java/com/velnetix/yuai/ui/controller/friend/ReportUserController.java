/*
 * Sends a report about a user, with or without a picture, and routes the outcome to
 * ReportUserActivity. reportUser runs the upload on a worker through asynCall; ImageUploadUtils
 * reports back through a ResponseListener that posts REPORT_SUCCESS or REPORT_FAILURE to mHandler.
 * initUIHandler must run before reportUser so that mHandler exists.
 */
package com.velnetix.yuai.ui.controller.friend;

import android.os.Handler;
import android.os.Message;

import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.base.BaseRunnable;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.utils.ImageUploadUtils;
import com.velnetix.yuai.ui.activity.friend.details.ReportUserActivity;

public class ReportUserController extends BaseController {

	private static final int REPORT_SUCCESS = 0x1;
	private static final int REPORT_FAILURE = 0x2;

	private ReportUserActivity reportUserActivity;

	@Override
	public BaseActivity getActivity() {
		return reportUserActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		reportUserActivity = (ReportUserActivity) baseActivity;
	}
	
	public ReportUserController(BaseActivity baseActivity) {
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

				case REPORT_SUCCESS:
					reportUserActivity.userReportSuccess();
					break;

				case REPORT_FAILURE:
					// The failure text stays null when the message came from onException, which
					// attaches no object.
					String failStr = null;
					if (msg.obj != null) {
						failStr = String.valueOf(msg.obj);
					}
					reportUserActivity.userReportFailure(failStr);
					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * type, userID, fid and content are handed unchanged to the upload call, after the listener.
	 */
	public void reportUser(final boolean isUploadImage,final int type,final long userID,final long fid,final String content){
		
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				// When isUploadImage is false the file name is null, so the report carries no
				// picture; when it is true the fixed name report_select.jpg is passed as the
				// image.
				ImageUploadUtils.UserReportUploadHeadFile(isUploadImage?"report_select.jpg":null, new ResponseListener() {

					@Override
					public void requestSuccess(Object result) {
						mHandler.sendEmptyMessage(REPORT_SUCCESS);
					}

					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = REPORT_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				}, type, userID, fid, content);
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(REPORT_FAILURE);
			}
		});
		
	}
}
