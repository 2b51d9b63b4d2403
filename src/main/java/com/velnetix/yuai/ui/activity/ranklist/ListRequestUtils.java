/*
 * Runs list requests on the app's shared thread pool and reports each result to the caller's
 * Handler as a message. The rank list uses codes 1 and 2 and the access history uses codes 3 and
 * 4. On success obj is the parsed bean, and on failure obj is the failure text. With no network
 * the failure code is sent at once from the calling thread with no obj. A success also records
 * refresh-time slot 10 for the list types listed in each switch.
 */
package com.velnetix.yuai.ui.activity.ranklist;

import android.os.Handler;
import android.os.Message;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.json.JsonHistoryListUserBean;
import com.velnetix.yuai.json.JsonRankListUserBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.prirabex.voicegames.webapi.AccountApi;

public class ListRequestUtils {

	/**
	 * Handlers switch on these values, so each must stay distinct from the other message codes its
	 * handler receives.
	 */
	public final static int GET_RankLIST_SUCCESS = 0x01;//排行榜列表
	public final static int GET_RankLIST_FAILURE = 0x02;
	public final static int GET_ACCESS_HISTORY_SUCCESS = 0x03;//访问历史列表
	public final static int GET_ACCESS_HISTORY_FAILURE = 0x04;


	/**
	 * 排行榜列表
	 * @param sortkey   排序
	 * @param type         列表类型
	 */
	public static void httpRequestCommunityList(final long sortkey, final int type,
			final Handler mHandler) {

		// Sent synchronously with obj null, so handlers must not rely on a failure string.
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(GET_RankLIST_FAILURE);
		} else {
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {

				// A blocking call, made only on the pool thread; its raw result goes straight to
				// the parser.
				String requestResult = AccountApi.getInstance()
						.getRankListByType(sortkey,type);

				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonRankListUserBean.class, new ResponseListener() {

							@Override
							public void requestSuccess(Object result) {
								// obj carries the parsed JsonRankListUserBean, which the fragment
								// casts back before reading its data.
								Message msg = new Message();
								msg.what = GET_RankLIST_SUCCESS;
								msg.obj = result;
								mHandler.sendMessage(msg);
								//刷新
								switch (type) {
								case 0:
									AppSharedData.setRefreshTimeByType(10);
									break;
								case 1:
									AppSharedData.setRefreshTimeByType(10);
									break;
								case 2:
									AppSharedData.setRefreshTimeByType(10);
									break;
								case 3:
									AppSharedData.setRefreshTimeByType(10);
									break;
								}
							}

							@Override
							public void requestFailure(int errorCode,
									String failureStr) {
								// The error code is dropped; only the failure text reaches the
								// handler.
								Message msg = new Message();
								msg.what = GET_RankLIST_FAILURE;
								msg.obj = failureStr;
								mHandler.sendMessage(msg);
							}

						});
				}
			});
		}
	}
	
	//访问历史列表
	public static void httpRequestAccesHistoryList(final long sortkey,final int type,
			final Handler mHandler) {
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(GET_ACCESS_HISTORY_FAILURE);
		} else {
			AppContext.getInstance().getGlobalThreadPools()
					.execute(new Runnable() {
						@Override
						public void run() {

							// Same flow as the rank list, but it parses into
							// JsonHistoryListUserBean and reports codes 3 and 4.
							String requestResult = AccountApi.getInstance()
									.getAccessHistoryListByType(sortkey,type);

							ResponseParse.getInstance().parseJsonData(
									requestResult,
									JsonHistoryListUserBean.class,
									new ResponseListener() {

										@Override
										public void requestSuccess(Object result) {
											Message msg = new Message();
											msg.what = GET_ACCESS_HISTORY_SUCCESS;
											msg.obj = result;
											mHandler.sendMessage(msg);
											//刷新
											switch (type) {
											case 0:
												AppSharedData.setRefreshTimeByType(10);
												break;
											case 1:
												AppSharedData.setRefreshTimeByType(10);
												break;
											}
										}

										@Override
										public void requestFailure(
												int errorCode, String failureStr) {
											Message msg = new Message();
											msg.what = GET_ACCESS_HISTORY_FAILURE;
											msg.obj = failureStr;
											mHandler.sendMessage(msg);
										}

									});
						}
					});
		}
	}

}
