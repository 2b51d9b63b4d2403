/*
 * Lists the gifts from InitializeUtils in a grid and opens LookGiftDialogActivity in send mode
 * (type 1) for the tapped gift and the friend id this activity received. The dialog's outcome
 * comes back in onActivityResult: success plays a gift animation with the cached image of the sent
 * gift, and any failure shows the coins-lacking dialog. The coins text is refreshed from the
 * session in every onResume, so it shows the session balance on returning from the dialog or the
 * top-up screen.
 */
package com.velnetix.yuai.ui.activity.friend.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonInitializeListBean;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;
import com.velnetix.yuai.ui.adapter.GiftGridActivityAdapter;
import com.velnetix.yuai.ui.utils.InitializeUtils;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyButton;
import com.velnetix.yuai.ui.view.MyTextView;
import com.velnetix.yuai.ui.view.animation.ChatGiftAnimation;

import java.util.List;

public class LookGiftShoppingActivity extends BaseActivity implements  View.OnClickListener  {
	
	/**
	 * Same key string as LookGiftDialogActivity.FRIEND_ID_KEY; a missing extra gives friend id 0,
	 * which is passed on unchanged.
	 */
	public static final String FRIEND_ID_KEY = "friend_id_key";
	private List<JsonInitializeListBean.InitializeGiftInfo> medalGridList;
	private GiftGridActivityAdapter pictureGridAdapter;
	private GridView showPictureGrid;
	private CustomTitleBar titleBar;
	private MyButton coinsButton;
	private MyTextView coinsText;
	// 礼物动画
	private ChatGiftAnimation m_ChatGiftAnimation = null;
	
	
	private long friendid;
	
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.look_gift_shopping_activity;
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
		friendid = getIntent().getLongExtra(FRIEND_ID_KEY, 0);
		medalGridList = InitializeUtils.getInstance().getGiftList();
		
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		
		titleBar.setShowBackTitle(new FastCallBack() {
			
			@Override
			public void callback(int eventModel, Object ob) {
				LookGiftShoppingActivity.this.finish();
			}
		});
		
		
		showPictureGrid = (GridView) findViewById(R.id.gift_grid);
		showPictureGrid.setOverScrollMode(View.OVER_SCROLL_NEVER); // 禁止滚动回弹
		pictureGridAdapter = new GiftGridActivityAdapter(this, medalGridList);
		showPictureGrid.setAdapter(pictureGridAdapter);

		showPictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int positon, long id) {
				JsonInitializeListBean.InitializeGiftInfo itemInfo = pictureGridAdapter.getItem(positon);
				if (itemInfo != null) {	
									
					// Passed as a Bundle under the dialog's own keys; the request code
					// PARENT_SEND_RESULT is what onActivityResult matches.
					Bundle  bundle = new Bundle();
					bundle.putSerializable(LookGiftDialogActivity.GIFT_INFO_KEY, itemInfo);
					bundle.putInt(LookGiftDialogActivity.GIFT_Type, 1);
					bundle.putLong(LookGiftDialogActivity.FRIEND_ID_KEY, friendid);
					
					
					AppUtils.startForwardActivityForResult(LookGiftShoppingActivity.this,LookGiftDialogActivity.class,bundle,LookGiftDialogActivity.PARENT_SEND_RESULT);
				}
			}
		});
		

		// 赠送礼物动画
		m_ChatGiftAnimation =(ChatGiftAnimation) findViewById(R.id.chating_boxMainAmtion);
		
		coinsButton = (MyButton)findViewById(R.id.coins_button);
		coinsButton.setOnClickListener(this);
		coinsText = (MyTextView)findViewById(R.id.conis_count);
		
		
	}
	
	/**
	 * A start is ignored while an animation is playing, so rapid sends do not restart it; a null
	 * bitmap plays nothing.
	 */
	private void startGiftAnmantion(Bitmap lightBitMap,boolean isSend){
		if (lightBitMap != null) {
			if (m_ChatGiftAnimation != null && m_ChatGiftAnimation.m_playing == false) {
				m_ChatGiftAnimation.start(lightBitMap, isSend);
			}
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		long goldCount = LoginUserSession.getInstance().getGoldCoinCount();
		// Reads the session balance, which the gift dialog updates after a send that reports a
		// positive balance.
		coinsText.setText(String.valueOf(goldCount));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coins_button:
			AppUtils.startForwardActivity(this, TopUpCoinsActivity.class, false);
			break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
	
		switch (requestCode) {
		case LookGiftDialogActivity.PARENT_SEND_RESULT:
			// data is null when the dialog closes without setting a result, such as the close
			// button or a tap outside, so nothing happens then.
			if(data != null){
				boolean isResult = data.getBooleanExtra(LookGiftDialogActivity.PARENT_RESULT_TYPE, false);
				String giftUrl= data.getStringExtra(LookGiftDialogActivity.PARENT_RESULT_GIFT_URL);
				
				if(isResult){
					// On success an uncached image gives a null bitmap and no animation.
					String lightImageName = NetworkUtils.getNetUrlNameBy(giftUrl);
					Bitmap lightBitMap = FileManager.GetBitmap(FileManager.FileType.Initialize, lightImageName);
					if( lightBitMap != null){
						startGiftAnmantion(lightBitMap, true);
					}
				}else{
					// Every failure, including no network, is shown as the coins-lacking dialog,
					// whatever text the dialog returned.
					ViewUtils.coinsIsLackDialog(this);
				}
			}
			break;
		}
	}

	@Override
	public void keyCodePressedHome() {
	}
}
