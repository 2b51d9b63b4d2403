/*
 * Lets the user pick a per-call price from a fixed list of tiers, each unlocked by the user's star
 * level. The list starts on the tier that matches the price held in LoginUserSession. A tap on an
 * enabled tier selects it at once and sends the new price on the app's global thread pool. The
 * parsed reply comes back through mHandler: success stores the returned price in the session, and
 * failure moves the selection back to the session price and shows a message. So the session price
 * changes only after the server confirms.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonBasicsCallPriceBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.adapter.FemaleChargeSettingAdapter;
import com.velnetix.yuai.ui.utils.WebViewUtils;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 女神 说为自己的声音定价
 */
public class FemaleChargeActivity extends BaseActivity{
	/**
	 * Message codes shared by the worker callbacks and mHandler.
	 */
	private static final int SET_CALL_PRICE_SUCCESS = 1;
	private static final int SET_CALL_PRICE_FAILURE = 2;
	//标题栏
	private CustomTitleBar titleBar;
	//展示已选择和未选择状态列表
	private ListView selectListVew;
	private List<FemaleChargeSettingAdapter.PriceItemInfo> priceListData;
	private FemaleChargeSettingAdapter selectChargeAdapter;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_CALL_PRICE_SUCCESS:
			{
				if(msg.obj != null){
					JsonBasicsCallPriceBean callPriceBean = (JsonBasicsCallPriceBean)msg.obj;
					if(callPriceBean != null && callPriceBean.data != null){
						int callPrice = callPriceBean.data.callprice;
						// Only a positive returned price replaces the session value. A missing
						// data block or a price of 0 leaves the session unchanged while the list
						// keeps the new selection.
						if(callPrice>0){
							LoginUserSession.getInstance().setUserCallPrice(callPrice);
						}
					}
				}
			}
			break;
			case SET_CALL_PRICE_FAILURE:
			{
				// The list goes back to the saved session price and the user is told the change failed.
				int savedPrice = LoginUserSession.getInstance().getUserCallPrice();
				// Clear the selection first so that, if no tier matches the saved price, nothing
				// stays selected.
				selectChargeAdapter.setSeclection(null);
				for(int i=0; i<priceListData.size(); i++){
					FemaleChargeSettingAdapter.PriceItemInfo itemInfo = priceListData.get(i);
					if(itemInfo != null && itemInfo.item_Price == savedPrice){
						selectChargeAdapter.setSeclection(itemInfo);
						break;
					}
				}
				selectChargeAdapter.notifyDataSetChanged();
				// The no-network path sends no object, so it gets the default message.
				String failureStr = msg.obj instanceof String ? (String)msg.obj : null;
				showToast(StringUtils.stringEmpty(failureStr) ? "设置失败，请稍后重试" : failureStr);
			}
			break;

			default:
				break;
			}
		};
	};
	
	@Override
	public int getContentViewLayoutId() {	
		return R.layout.setting_female_charge_activity;
	}

	@Override
	public void initViewsUIController() {
	
	}

	@Override
	public BaseController getUIController() {
		// There is no controller; the price request is made directly from this activity.
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar)findViewById(R.id.title_layout);
		titleBar.setShowBackTitleRightIcon(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				switch (eventModel) {
				case 0:
					finish();
					break;
				case 1:
					WebViewUtils.startForwardWebviewByType(FemaleChargeActivity.this, WebViewUtils.WebViewType.Get_COINT);
					break;
				default:
					break;
				}
			}
		},R.drawable.btn_help_bg);
		//展示已选择和未选择状态列表
		selectListVew = (ListView)findViewById(R.id.show_charge_list);
		// A cache colour hint of 0 makes the list's scrolling cache transparent.
		selectListVew.setCacheColorHint(0);
		priceListData = new ArrayList<FemaleChargeSettingAdapter.PriceItemInfo>();
		int userStar = LoginUserSession.getInstance().getUserStar();
		priceListData.add(new FemaleChargeSettingAdapter.PriceItemInfo(1,5, 0, true));
		priceListData.add(new FemaleChargeSettingAdapter.PriceItemInfo(2, 10, 0, true));
		// The last argument compares the user's star level with the threshold passed before it.
		// For example, with 3 stars the first five rows get true and the last two get false.
		priceListData.add(new FemaleChargeSettingAdapter.PriceItemInfo(3, 15, 2, userStar>=2));
		priceListData.add(new FemaleChargeSettingAdapter.PriceItemInfo(4, 20, 2, userStar>=2));
		priceListData.add(new FemaleChargeSettingAdapter.PriceItemInfo(5, 25, 3, userStar>=3));
		priceListData.add(new FemaleChargeSettingAdapter.PriceItemInfo(6, 40, 4, userStar>=4));
		priceListData.add(new FemaleChargeSettingAdapter.PriceItemInfo(7, 50, 5, userStar>=5));
		selectChargeAdapter = new FemaleChargeSettingAdapter(priceListData, this);
		//设置默认选择
		int callPrice = LoginUserSession.getInstance().getUserCallPrice();
		// Preselect the row whose price equals the session price; with no match, nothing is
		// selected.
		for(int i=0; i<priceListData.size(); i++){
			FemaleChargeSettingAdapter.PriceItemInfo itemInfo = priceListData.get(i);
			if(itemInfo != null && itemInfo.item_Price == callPrice){
				selectChargeAdapter.setSeclection(itemInfo);
				break;
			}
		}
		selectListVew.setAdapter(selectChargeAdapter);
		selectListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FemaleChargeSettingAdapter.PriceItemInfo item = selectChargeAdapter.getItem(position);
				// Rows whose item_selected flag is false ignore taps. The selection is shown
				// before the request is made, and the failure path undoes it.
				if(item != null && item.item_selected){
					selectChargeAdapter.setSeclection(item);
					selectChargeAdapter.notifyDataSetChanged();
					setCallPriceHttpRequest(item.item_Price);
				}
			}
			
		});
	}
	/**
	 * Function   : setCallPriceHttpRequest
	 * @param callprice
	 * @return void
	 * @Descrption 设置通话单价
	 */
	public void setCallPriceHttpRequest(final int callprice){
		// Without a network, the failure message is posted at once, which reverts the selection.
		if(!NetworkUtils.isNetworkAvailable()){
			mHandler.sendEmptyMessage(SET_CALL_PRICE_FAILURE);
		}else{
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {				
				@Override
				public void run() {
					// The call returns the reply text directly, so it runs on a pool thread.
					// parseJsonData then parses that text into JsonBasicsCallPriceBean and reports
					// to the listener.
					String requestResult = AccountApi.getInstance().userSetCallPrice(callprice);
					ResponseParse.getInstance().parseJsonData(requestResult,
							JsonBasicsCallPriceBean.class, new ResponseListener() {
						@Override
						public void requestSuccess(Object result) {
							// A null result posts nothing, so the session and the list stay as
							// they are and no message is shown.
							if(result!= null){
								Message msg = new Message();
								msg.what = SET_CALL_PRICE_SUCCESS;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						}
						@Override
						public void requestFailure(int errorCode,String failureStr) {
							Message msg = new Message();
							msg.what = SET_CALL_PRICE_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
					});
				}
			});
		}
	}
	
	@Override
	public void keyCodePressedHome() {
		
	}
}
