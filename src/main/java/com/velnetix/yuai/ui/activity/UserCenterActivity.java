/*
 * Shows the signed-in user's profile summary and a menu of account entries, each opening another
 * screen, plus a PP coin claim and a visitor count badge. initViewsAndListeners finds the views
 * and picks label text and the charge entry's visibility from the session's sex value. onResume
 * then reloads the profile from the local database through showUserInfo and starts a new visitor
 * count request each time the screen comes back. Network work runs on the app's global thread pool
 * and reports back only by posting Messages to mHandler, which updates the views on the thread
 * that created the handler.
 */
package com.velnetix.yuai.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.db.DB_MyUsers;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonOneSelfUserInfo;
import com.velnetix.yuai.json.JsonRecordBean;
import com.velnetix.yuai.net.ImageLoaderUtils;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.setting.FeedBackActivity;
import com.velnetix.yuai.ui.activity.setting.FemaleChargeActivity;
import com.velnetix.yuai.ui.activity.setting.MyWalletActivity;
import com.velnetix.yuai.ui.activity.setting.PerfectUserInfoActivity;
import com.velnetix.yuai.ui.activity.setting.TakeCertificationActivity;
import com.velnetix.yuai.ui.activity.setting.ThirdSharedActivity;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;
import com.velnetix.yuai.ui.activity.setting.UserSettingActivity;
import com.velnetix.yuai.ui.activity.setting.VipMembersActivity;
import com.velnetix.yuai.ui.activity.setting.VisitorsToRecordActivity;
import com.velnetix.yuai.ui.view.MyTextView;
import com.prirabex.voicegames.webapi.AccountApi;

/***
 * 我
 *
 */
@SuppressLint("NewApi")
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * what codes sent to mHandler by getVisitorsCountHttpRequest. The handler acts only on the
	 * success code; the failure code is received but changes nothing.
	 */
	private static final int GET_GVISITORS_COUNT_SUCCESS = 100;//获取访客数 -- 成功
	private static final int GET_GVISITORS_COUNT_FAILURE = 101;//获取访客数 -- 失败

	private LinearLayout showUserInfoLayout;// 显示用户信息
	private LinearLayout fullUserInfoLayout;// 完善信息
	private RelativeLayout myWalletLayout;// 我的钱包
	private RelativeLayout goldCoinsLayout;// 金币
	private RelativeLayout ppCoinsLayout;// PP币
	private RelativeLayout vipLayout;// vip会员
	private RelativeLayout freeGoldLayout;// 第三方赠送
	private RelativeLayout chargeLayout;// 魅力值充值
	private RelativeLayout takeLayout;// 头像认证
	private RelativeLayout visitorsRecordLayout;// 访客记录
	private RelativeLayout feedLayout;// 反馈
	private RelativeLayout settingLayout;// 设置
	private TextView nickText;// 用户昵称
	private TextView useridText;// userid
	private ImageView ImageHead;// 头像
	/**
	 * Last parsed visitor count, kept for the activity's lifetime. Each success message rewrites
	 * it from the server text.
	 */
	private int visitorsCount = 0;

	private MyTextView fullUserTips;
	private MyTextView visitorsCountText;
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_GVISITORS_COUNT_SUCCESS:
				// visitorsCount keeps its value between calls. Empty data leaves the previous
				// count. Non-numeric data throws and resets it to 0. A count above 0 is shown
				// as "+count", and a count of 0 clears the text.
				if(msg.obj != null){
					JsonRecordBean jsonRecordBean = (JsonRecordBean) msg.obj;
					if(jsonRecordBean != null){
						String temp = jsonRecordBean.data;
						try {
							if(!StringUtils.stringEmpty(temp)){
								visitorsCount = Integer.parseInt(temp);
							}
							if(visitorsCount > 0){
								visitorsCountText.setText("+" + visitorsCount);
							}else{
								visitorsCountText.setText("");
							}
						} catch (Exception e) {
							visitorsCount = 0;
						}
					}
				}
				break;
			case GET_GVISITORS_COUNT_FAILURE:
				
				break;
			// Sent by the PP coin click handler, with the raw response string as obj.
			case 1001: // 领取PP币的结果
				if(msg.obj != null){
					String result = (String)msg.obj;
					// Success requires "200" to appear after the first character. A response that
					// lacks "200", or has it only at position 0, shows the failure toast.
					if(result.indexOf("200") > 0){
						showToast("领取成功");
					}else{
						showToast("领取失败或重复领取");
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_user_layout;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsUIController() {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The profile is refreshed from the local database before the network count request
		// starts. The profile shows right away even when the request is slow or fails.
		showUserInfo();
		//--------------------- 从接口获得访客数 ------------------------
		getVisitorsCountHttpRequest();
	}


	@Override
	public void initViewsAndListeners() {
		showUserInfoLayout = (LinearLayout) findViewById(R.id.show_userinfo_layout);
		fullUserInfoLayout = (LinearLayout) findViewById(R.id.fill_info_layout);
		fullUserTips = (MyTextView)findViewById(R.id.fill_info_tips);
		// Sex value 1 selects "积分" for the fill-info tip; any other value selects "金币".
		String curentSexKey = "";
		if(LoginUserSession.getInstance().getCurrentSex() == 1){
			curentSexKey = "积分";
		}else{
			curentSexKey = "金币";
		}
		fullUserTips.setText(StringUtils.getResourcesString(R.string.full_info_tips, curentSexKey));
		showUserInfoLayout.setOnClickListener(this);
		fullUserInfoLayout.setOnClickListener(this);
		
		myWalletLayout = (RelativeLayout) findViewById(R.id.my_wallet_layout);
		goldCoinsLayout = (RelativeLayout) findViewById(R.id.gold_coins_layout);
		ppCoinsLayout = (RelativeLayout) findViewById(R.id.pp_coins_layout);
		vipLayout = (RelativeLayout) findViewById(R.id.vip_layout);
		freeGoldLayout = (RelativeLayout) findViewById(R.id.free_gold_layout);
		takeLayout = (RelativeLayout) findViewById(R.id.visitors_take_layout);
		visitorsRecordLayout = (RelativeLayout) findViewById(R.id.visitors_record_layout);
		chargeLayout = (RelativeLayout) findViewById(R.id.charge_layout);
		feedLayout = (RelativeLayout) findViewById(R.id.feed_layout);
		settingLayout = (RelativeLayout) findViewById(R.id.setting_layout);
		
		visitorsCountText = (MyTextView) findViewById(R.id.visitors_record_count);
		// The same sex value 1 also relabels the free-gold entry and shows the charge entry. Any
		// other value hides the charge entry, so its click case cannot be reached.
		if(LoginUserSession.getInstance().getCurrentSex() == 1){
			((MyTextView) findViewById(R.id.free_gold_textview)).setText("免费赚积分");
			chargeLayout.setVisibility(View.VISIBLE);
		}else{
			chargeLayout.setVisibility(View.GONE);
		}	
		
		
		myWalletLayout.setOnClickListener(this);
		goldCoinsLayout.setOnClickListener(this);
		ppCoinsLayout.setOnClickListener(this);
		vipLayout.setOnClickListener(this);
		freeGoldLayout.setOnClickListener(this);
		takeLayout.setOnClickListener(this);
		visitorsRecordLayout.setOnClickListener(this);
		chargeLayout.setOnClickListener(this);
		feedLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
				
		nickText = (TextView) findViewById(R.id.nick_name);
		useridText = (TextView) findViewById(R.id.user_id);
		ImageHead = (ImageView) findViewById(R.id.image_head);
	}
	
	/***
	 * 显示用户信息
	 */
	public void showUserInfo(){
		// With no stored profile the fill-info prompt is shown, and the nickname, id and avatar
		// keep whatever they already showed.
		JsonOneSelfUserInfo.BasicsMySelefUserInfo userInfo = DB_MyUsers.queryUserInfo();
		if(userInfo != null){
			// The prompt is shown if any one of the eight profile fields is empty, and hidden only
			// when all eight are filled.
			if(StringUtils.stringEmpty(userInfo.signvoice) || StringUtils.stringEmpty(userInfo.face) || StringUtils.stringEmpty(userInfo.nickname)|| StringUtils.stringEmpty(userInfo.birthday) 
					|| StringUtils.stringEmpty(userInfo.signtext) || StringUtils.stringEmpty(userInfo.hometown) || StringUtils.stringEmpty(userInfo.job) || StringUtils.stringEmpty(userInfo.hobbies)){
				fullUserInfoLayout.setVisibility(View.VISIBLE);
			}else{
				fullUserInfoLayout.setVisibility(View.GONE);
			}
			if(!StringUtils.stringEmpty(userInfo.nickname)){
				nickText.setText(userInfo.nickname);
			}
			// Falls back to the session's user id when the stored id is 0 or negative.
			if(userInfo.id > 0){
				useridText.setText("语爱号:" + userInfo.id);
			}else{
				useridText.setText("语爱号:" + LoginUserSession.getInstance().getUserId());
			}
			// Prefers the thumbnail over the full face image. If both are empty the avatar view is
			// left unchanged.
			if(!StringUtils.stringEmpty(userInfo.thumb)){
				ImageLoaderUtils.loadImageToRound(userInfo.thumb, ImageHead);
			}else if(!StringUtils.stringEmpty( userInfo.face)){
				ImageLoaderUtils.loadImageToRound(userInfo.face, ImageHead);
			}
		}else{
			fullUserInfoLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_wallet_layout:// 我的钱包
			AppUtils.startForwardActivity(UserCenterActivity.this,
					MyWalletActivity.class, false);
			break;
		case R.id.gold_coins_layout:// 金币充值
			AppUtils.startForwardActivity(UserCenterActivity.this,
					TopUpCoinsActivity.class, false);
			break;
		case R.id.show_userinfo_layout:
			Bundle bundle = new Bundle();
			// The profile page receives both the session user id and the local profile converted
			// to its basic form.
			bundle.putLong("personal_user_id", LoginUserSession.getInstance().getUserId());
			bundle.putSerializable("personal_userinfo_key", LoginUserSession.conversionDBUserinfoToBasicsInfo());
			AppUtils.startForwardActivity(UserCenterActivity.this,
					LookPersonalHomePageActivity.class, false, bundle);
			break;
		case R.id.fill_info_layout:// 填写完整信息
			AppUtils.startForwardActivity(UserCenterActivity.this,
					PerfectUserInfoActivity.class, false);
			break;
		case R.id.pp_coins_layout:// PP币
			// 这里要传递userid参数
			System.out.println("--------------- pp coins 1 -----------");
			// The claim request blocks, so it runs on the pool thread. Its result reaches the UI
			// only through message 1001.
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				
				@Override
				public void run() {
					String response = AccountApi.getInstance().GetPPCoins(LoginUserSession.getInstance().getUserId() + "");
					Message msg = new Message();
					msg.what = 1001;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}
			});
			break;
		case R.id.vip_layout:// vip会员
			AppUtils.startForwardActivity(UserCenterActivity.this,
					VipMembersActivity.class, false);
			break;
		case R.id.free_gold_layout:// 第三方赠送
			AppUtils.startForwardActivity(UserCenterActivity.this,
					ThirdSharedActivity.class, false);
			break;
		case R.id.visitors_take_layout:// 拍照获取头像
			AppUtils.startForwardActivity(UserCenterActivity.this,
					TakeCertificationActivity.class, false);
			break;
		case R.id.visitors_record_layout:// 访客记录
			AppUtils.startForwardActivity(UserCenterActivity.this,
					VisitorsToRecordActivity.class, false);
			break;
		case R.id.charge_layout:// 魅力值充值
			AppUtils.startForwardActivity(UserCenterActivity.this,
					FemaleChargeActivity.class, false);
			break;
		case R.id.feed_layout:// 意见反馈
			AppUtils.startForwardActivity(UserCenterActivity.this,
					FeedBackActivity.class, false, true);
			break;
		case R.id.setting_layout:// 设置
			AppUtils.startForwardActivity(UserCenterActivity.this,
					UserSettingActivity.class, false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void keyCodePressedHome() {
		
	}

	/**
	 * 获取访客列表数量 - HTTP接口
	 */
	public void getVisitorsCountHttpRequest(){
		// With no network, no request is made; the failure message is posted, and the handler
		// ignores it.
		if(!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(GET_GVISITORS_COUNT_FAILURE);
		}else{
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				
				@Override
				public void run() {
					String msg = AccountApi.getInstance().getAccesHistoryCount();
					// Parsing happens on the pool thread. Both listener callbacks are expected on
					// that thread and forward their results to mHandler.
					ResponseParse.getInstance().parseJsonData(msg, JsonRecordBean.class, new ResponseListener() {
						
						@Override
						public void requestSuccess(Object object) {
							// A null parsed object sends no message at all, so the badge keeps its
							// previous text.
							if(object != null){
								Message msg = new Message();
								msg.what = GET_GVISITORS_COUNT_SUCCESS;
								msg.obj = object;
								mHandler.sendMessage(msg);
							}
						}
						
						@Override
						public void requestFailure(int code, String messsage) {
							// The failure text is attached as obj, but the handler's failure case
							// does not read it.
							Message msg = new Message();
							msg.what = GET_GVISITORS_COUNT_FAILURE;
							msg.obj = messsage;
							mHandler.sendMessage(msg);
						}
					});
				}
			});
		}
	}

	
}
