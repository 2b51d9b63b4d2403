/*
 * Shows the wallet screen: the gold-coin balance and, for users whose sex value is 1, the credit
 * count and an extra menu, plus rows that open top-up, the gold history list and guide or credit
 * web pages. Counts are first filled from the cached LoginUserSession values and then refreshed
 * from the server on every onResume. The request runs on the global thread pool and posts its
 * parsed result to mHandler, which updates both the text views and the cached session values. A
 * failed request changes nothing, so the cached values stay on screen.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.utils.WebViewUtils;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyTextView;
import com.prirabex.voicegames.webapi.AccountApi;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code for a parsed user-info response; failures post no message.
	 */
	private static final int GET_USERINFO_SUCCESS = 11;

	private MyTextView myCointText;
	private MyTextView jifenText;

	private RelativeLayout myCointLayout;
	private RelativeLayout cointListLayout;
	private RelativeLayout myGonglueLayout;
	private RelativeLayout myDuihuanLayout;

	private LinearLayout jifenLayout;
	private LinearLayout femaleLayout;
	
	private View splintView;

	private CustomTitleBar titleBar;
	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_wallet_activity;
	}

	@Override
	public void initViewsUIController() {
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitleRightIcon(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {

				// 0: back icon, 1: help icon
				switch (eventModel) {
				case 0:
					MyWalletActivity.this.finish();
					break;
				case 1:
					WebViewUtils.startForwardWebviewByType(MyWalletActivity.this, WebViewUtils.WebViewType.HELP);
					break;

				default:
					break;
				}
			}
		}, R.drawable.btn_help_bg);

		myCointText = (MyTextView) findViewById(R.id.wallet_count);
		// Shows the cached balance so the screen has a value before the server refresh started in
		// onResume completes.
		myCointText.setText(String.valueOf(LoginUserSession.getInstance().getGoldCoinCount()));

		myCointLayout = (RelativeLayout) findViewById(R.id.my_wallet_layout);

		cointListLayout = (RelativeLayout) findViewById(R.id.gold_coins_layout);

		femaleLayout = (LinearLayout) findViewById(R.id.female_menu_layout);
		myGonglueLayout = (RelativeLayout) findViewById(R.id.gonglue_layout);

		myDuihuanLayout = (RelativeLayout) findViewById(R.id.duihuan_layout);

		myCointLayout.setOnClickListener(this);
		cointListLayout.setOnClickListener(this);
		myGonglueLayout.setOnClickListener(this);
		myDuihuanLayout.setOnClickListener(this);

		jifenLayout = (LinearLayout) findViewById(R.id.my_jifen_layout);

		jifenText = (MyTextView) findViewById(R.id.jifen_count);
		
		splintView = findViewById(R.id.splint_line_view);
		
		// A sex value of 1 shows the credit row, its divider and the extra menu; any other value
		// hides all three.
		if (LoginUserSession.getInstance().getCurrentSex() == 1) {
			
			jifenLayout.setVisibility(View.VISIBLE);
			splintView.setVisibility(View.VISIBLE);
			
			jifenText.setText(String.valueOf(LoginUserSession.getInstance().getUserJifeng()));
			femaleLayout.setVisibility(View.VISIBLE);
			
		} else {
			
			jifenLayout.setVisibility(View.GONE);
			splintView.setVisibility(View.GONE);
			
			femaleLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void keyCodePressedHome() {
	}

	@Override
	public void onClick(View v) {
		// Routes each tappable row by its view id; only the four layouts given this listener can
		// reach here.
		switch (v.getId()) {
		case R.id.my_wallet_layout:
			AppUtils.startForwardActivity(this, TopUpCoinsActivity.class, false);
			break;
		case R.id.gold_coins_layout:
			AppUtils.startForwardActivity(this, GoldListActivity.class, false);
			break;
		case R.id.gonglue_layout:
			WebViewUtils.startForwardWebviewByType(this, WebViewUtils.WebViewType.GongLue);
			break;
		case R.id.duihuan_layout:
			WebViewUtils.startForwardWebviewByType(this, WebViewUtils.WebViewType.JiFen);

			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the screen, so a balance changed by top-up shows again when the
		// user comes back.
		getUserBasicsInfo();
	}

	/**
	 * Fetches the current user's info in the background; requestSuccess posts the result even when
	 * it is null, and the handler then skips it.
	 */
	public void getUserBasicsInfo() {

		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {

			@Override
			public void run() {

				String requestResult = AccountApi.getInstance().getLookUserInfo(
						LoginUserSession.getInstance().getUserId());

				ResponseParse.getInstance().parseJsonData(requestResult, JsonLookUserInfoBean.class,
						new ResponseListener() {

							@Override
							public void requestSuccess(Object result) {
								Message msg = new Message();
								msg.what = GET_USERINFO_SUCCESS;
								msg.obj = result;

								mHandler.sendMessage(msg);
							}

							// Failures are ignored: no message is posted and the shown counts stay
							// as they were.
							@Override
							public void requestFailure(int errorCode, String failureStr) {

							}
						});
			}
		});
	}

	/**
	 * Built with no Looper argument, so it runs on the main thread that creates the activity, and
	 * the views are changed there instead of on the pool thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_USERINFO_SUCCESS:
				if (null != msg.obj) {
					JsonLookUserInfoBean userLoginInfo = (JsonLookUserInfoBean) msg.obj;

					if (null != userLoginInfo && null != userLoginInfo.data) {
						JsonLookUserInfoBean.BasicsLookUserInfo selfUserInfo = userLoginInfo.data;

						if (null != selfUserInfo) {

							// The credit text is updated even when its row is hidden, and the
							// session stores the new balance, VIP state and credit so the next
							// cached display uses them.
							jifenText.setText(String.valueOf(selfUserInfo.credit));
							myCointText.setText(String.valueOf(selfUserInfo.goldcoin));
							
							LoginUserSession.getInstance().setGoldCoinCount(selfUserInfo.goldcoin);
							LoginUserSession.getInstance().setUserVip(selfUserInfo.vip);
							LoginUserSession.getInstance().setUserJifeng(selfUserInfo.credit);
						}
					}
				}
				break;
			default:
				break;
			}
			// Returning true marks the message as handled, so Handler's own handleMessage is not
			// called.
			return true;
		}
	});
}
