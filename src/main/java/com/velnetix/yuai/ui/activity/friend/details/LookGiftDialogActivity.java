/*
 * Shows one gift in a dialog-styled activity and, unless the friend id is the logged-in user's
 * own, sends that gift to the friend. initViewsAndListeners reads the gift, mode and friend id
 * from the launching intent, fills the views and picks the button label; resetCointText recomputes
 * cost and intimacy whenever the count picker changes giftCount. The send button starts a request
 * on the global thread pool, and the parsed outcome is posted to mHandler on the UI thread. On
 * success sendGiftMessage sends, stores and broadcasts an IM gift message; on failure
 * sendParentFailure runs. Both return resultCode PARENT_SEND_RESULT with extras keyed by the
 * PARENT_RESULT_* constants.
 */
package com.velnetix.yuai.ui.activity.friend.details;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.db.DB_Message;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonInitializeListBean;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.json.JsonParentResultBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.service.SendBroadCastToServiceUtils;
import com.velnetix.yuai.ui.activity.chat.ChatUserBasicsInfoUtils;
import com.velnetix.yuai.ui.activity.chat.MessageBody;
import com.velnetix.yuai.ui.dialog.CustomizeSelectGiftListDialogs;
import com.velnetix.yuai.ui.view.MyButton;
import com.velnetix.yuai.ui.view.MyTextView;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.ArrayList;
import java.util.List;

public class LookGiftDialogActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Intent extra keys read in initViewsAndListeners; LookGiftShoppingActivity supplies the first
	 * three, and FRIEND_COUNT_KEY is read only when viewing a gift with the user's own id.
	 */
	public static final String GIFT_INFO_KEY = "gift_info_key";
	public static final String GIFT_Type = "gift_type_key";
	public static final String FRIEND_ID_KEY = "friend_id_key";
	public static final String FRIEND_COUNT_KEY = "parent_size";
	
	/**
	 * Result code attached to every result this activity sets; LookGiftShoppingActivity also uses
	 * it as its request code.
	 */
	public static final int PARENT_SEND_RESULT = 100;
	
	/**
	 * Result extras: a boolean success flag, the gift image URL on success and the failure text on
	 * failure.
	 */
	public static final String PARENT_RESULT_TYPE = "send_parent_is_success";
	public static final String PARENT_RESULT_GIFT_URL = "send_parent_gift_url";
	public static final String PARENT_FAILURE_STR = "send_parent_failure_str";

	
	/**
	 * Message.what codes used only between the worker thread and mHandler.
	 */
	private static final int SEND_PARENT_SUCCESS = 100;
	private static final int SEND_PARENT_FAILURE = 101;
	
	/**
	 * Null when no gift extra was passed; giftID and giftPrice then keep 0 and the name and icon
	 * fields stay null.
	 */
	private JsonInitializeListBean.InitializeGiftInfo medalInfo;
	private LinearLayout closeButton; 
	/*
	 * type 为 1 时送出礼物，
	 * 为 2 时查看礼物
	 */
	private int type;
	private long friendid;
	private TextView giftNameText;
	private ImageView showImage;
	
	
	/**
	 * Starts at 1 and is changed only by the count picker, which never sets a value below 1.
	 */
	private int giftCount = 1;
	private int giftPrice = 0;
	private long giftID = 0;
	/**
	 * Set only from a non-empty gift image URL and name; both go into the gift message body, and
	 * the URL is also returned in the success result.
	 */
	private String gift_icon_url;
	private String gift_title_name;
	
	private MyTextView cointText;
	private MyTextView qinmiText;
	private RelativeLayout selectCountLayout;
	private MyTextView myParentText;
	private MyTextView selectCountText;
	
	private MyButton sendButton;
	
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_look_gift_dialog;
	}
	
	@SuppressLint("NewApi") @Override
	public void initViewsUIController() {
		// A tap outside the dialog-styled window finishes the activity, with no result set.
		setFinishOnTouchOutside(true);
	}
	
	
	
	@Override
	public BaseController getUIController() {
		return null;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void initViewsAndListeners() {
		// Missing extras give 0; type 0 matches neither branch below, so the send button keeps its
		// layout text.
		type = getIntent().getIntExtra(GIFT_Type, 0);
		friendid = getIntent().getLongExtra(FRIEND_ID_KEY, 0);
		if(getIntent().getSerializableExtra(GIFT_INFO_KEY) != null){
			medalInfo = (JsonInitializeListBean.InitializeGiftInfo)getIntent().getSerializableExtra(GIFT_INFO_KEY);
			giftID = medalInfo.id;
			giftPrice = medalInfo.price;
		}
		closeButton = (LinearLayout) findViewById(R.id.close_dialog_btn);
		closeButton.setOnClickListener(this);
		giftNameText = (TextView)findViewById(R.id.gift_name_text);
		showImage = (ImageView)findViewById(R.id.gift_image);
		cointText = (MyTextView)findViewById(R.id.select_item_coint);
		qinmiText = (MyTextView) findViewById(R.id.select_qinmidu);
		selectCountLayout = (RelativeLayout) findViewById(R.id.select_count_layout);
		myParentText = (MyTextView) findViewById(R.id.my_parent_count);
		selectCountText = (MyTextView) findViewById(R.id.select_count);
		
		selectCountLayout.setOnClickListener(this);
		
		sendButton = (MyButton) findViewById(R.id.coins_button);
		sendButton.setOnClickListener(this);
		// Only for the user's own id in view mode is the count picker replaced by the received
		// total, e.g. 5 shows "共5个".
		if(LoginUserSession.getInstance().getUserId() == friendid  && type == 2){
			int parentCount = getIntent().getIntExtra(FRIEND_COUNT_KEY, 0);
			selectCountLayout.setVisibility(View.GONE);
			myParentText.setVisibility(View.VISIBLE);
			myParentText.setText("共"+parentCount+"个");
		}else{
			selectCountLayout.setVisibility(View.VISIBLE);
			myParentText.setVisibility(View.GONE);		
		}
		
		if(type == 1){
			sendButton.setText("送出");
		}else if(type == 2){
			// The label is chosen here, but onClick decides the action by the same id check, not
			// by type.
			if(LoginUserSession.getInstance().getUserId() == friendid){
				sendButton.setText("确定");
			}else{
				sendButton.setText("我也要送");
			}
		}
		
		// resetCointText runs only when a gift exists; otherwise the count, cost and intimacy
		// texts keep their layout text until a count is picked.
		if(medalInfo != null){
			if(!StringUtils.stringEmpty(medalInfo.name)){
				gift_title_name = medalInfo.name;
				giftNameText.setText(gift_title_name);
			}
			resetCointText();
			
			if(!StringUtils.stringEmpty(medalInfo.image)){
				gift_icon_url = medalInfo.image;
				// The image comes only from the local Initialize cache, looked up by the URL's
				// file name; if that returns null the image view keeps its layout content.
				String lightImageName = NetworkUtils.getNetUrlNameBy(gift_icon_url);
				Bitmap lightBitMap = FileManager.GetBitmap(FileManager.FileType.Initialize, lightImageName);
				if( lightBitMap != null){
					showImage.setImageBitmap(lightBitMap);
				}
			}
		}
	}
	
	/**
	 * Reads giftPrice, which stays 0 when no gift was passed. Intimacy is one tenth of
	 * the total gold with one decimal digit. For example, price 25 × count 3 = 75 gives "7.5", and
	 * 10 gives "1.0".
	 */
	public void resetCointText(){
		selectCountText.setText("送"+giftCount+"个");
		cointText.setText((giftPrice*giftCount)+"金币");
		int gold = giftPrice*giftCount;
		// mi is the last digit of the total; subtracting it before dividing keeps the split exact
		// in integer arithmetic.
		int mi = gold % 10;
		gold = (gold - mi)/10;
		String qinmiDuValue = gold + "." + mi;
		qinmiText.setText("(亲密度+"+qinmiDuValue+"℃)");
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_dialog_btn:
			finish();
			break;
		
		case R.id.select_count_layout:
			showSelectCountPopupwindow();
			break;
		case R.id.coins_button:
			// With the user's own id the button only closes; otherwise a progress dialog is shown,
			// which mHandler cancels on either outcome, and the request uses the current
			// giftCount.
			if(LoginUserSession.getInstance().getUserId() == friendid)
				finish();  //看到别人送的爱心
			else{
				showProgressDialog("请稍候...", true);
				getSendParentHttpRequest(friendid,giftID,giftCount);
			}
			
			break;
		}

	}
	
	
	
	public void showSelectCountPopupwindow(){
		// Preset rows for the picker; the callback below takes the picked row's menuSize as the
		// new count.
		List<CustomizeSelectGiftListDialogs.GiftCountItem> listData = new ArrayList<CustomizeSelectGiftListDialogs.GiftCountItem>();
		listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(1,"一生一世",1314));
		listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(2,"我爱你",520));
		listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(3,"要抱抱",188));
		listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(4,"一切顺利",66));
		listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(5,"想你...",30));
		listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(6,"十全十美",10));
		listData.add(new CustomizeSelectGiftListDialogs.GiftCountItem(7,"一心一意",1));
		
		
		
		
		final CustomizeSelectGiftListDialogs dialogs = new CustomizeSelectGiftListDialogs(LookGiftDialogActivity.this, listData);
		
		dialogs.setClickFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object value) {
				// Event 1 carries a picked preset row, event 2 a typed Integer; a null value or a
				// typed count of 0 or less is ignored and the picker stays open.
				if(value != null){
					
					switch (eventModel) {
					case 1: // 点选数量
						CustomizeSelectGiftListDialogs.GiftCountItem countItem = (CustomizeSelectGiftListDialogs.GiftCountItem)value;						
						if(countItem != null){
							giftCount = countItem.menuSize;
							resetCointText();
							dialogs.dismiss();
						}
						break;
					case 2: // 输入数量
						int inputCount = (Integer)value;						
						if(inputCount > 0){
							giftCount = inputCount;
							resetCointText();
							dialogs.dismiss();
						}	
						break;
					}
				}

			}
		});
		dialogs.show();
	}
	
	/**
	 * Returns a failed result with the given text and closes; LookGiftShoppingActivity answers any
	 * failure with its coins-lacking dialog.
	 */
	public void sendParentFailure(String failureStr){
		Intent intent = new Intent();
		intent.putExtra(PARENT_RESULT_TYPE, false);
		intent.putExtra(PARENT_FAILURE_STR, failureStr);
		setResult(PARENT_SEND_RESULT, intent);
		finish();
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case SEND_PARENT_SUCCESS:
				cancelProgressDialog();
				// Intimacy stays 0 when the response has no data; the stored gold balance is
				// updated only for a positive value, so a reported 0 leaves the old count.
				double userIntimacy = 0;
				if(msg.obj != null ){
					JsonParentResultBean result = (JsonParentResultBean)msg.obj;
					if(result != null){
						JsonParentResultBean.ParentResultInfo data = result.data;
						if(data != null){
							int userCoint =  data.goldcoin;
							if(userCoint>0){
								LoginUserSession loginUserSession = LoginUserSession.getInstance();
								loginUserSession.setGoldCoinCount((int) userCoint);
							}
						    userIntimacy = data.intimacy;
						}	
					}
				}
	
				sendGiftMessage(userIntimacy);
				break;
			case SEND_PARENT_FAILURE:
				cancelProgressDialog();
				// Used when no text is attached, as on the no-network path.
				String failureStr = "赠送礼物失败";
				if(msg.obj != null){
					failureStr = String.valueOf(msg.obj);
				}
				sendParentFailure(failureStr);
				break;
			}
			
		};
	};
	
	public void getSendParentHttpRequest(final long userID ,final long giftID , final int giftCount){
		
	

		// With no network the failure is posted without text, so the handler falls back to its
		// default message.
		if (!NetworkUtils.isNetworkAvailable()){
			mHandler.sendEmptyMessage(SEND_PARENT_FAILURE);
		}else{
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				
				@Override
				public void run() {
					
					// Blocking network call, hence the thread pool; the raw response is parsed
					// into JsonParentResultBean and the outcome is posted to mHandler.
					String requestResult = AccountApi.getInstance().sendUserPresent(userID,giftID,giftCount);
					
					ResponseParse.getInstance().parseJsonData(requestResult,JsonParentResultBean.class, new ResponseListener() {
						
						@Override
						public void requestSuccess(Object result) {
							if(result != null){
								Message msg = new Message();
								msg.what = SEND_PARENT_SUCCESS;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						}
						
						@Override
						public void requestFailure(int errorCode, String failureStr) {
							Message msg = new Message();
							msg.what = SEND_PARENT_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
					});	
					
				}
			});
		}
	}
	
	public void sendGiftMessage(double userIntime){
		// Fields are joined with underscores, e.g. count 3, name N, url U and intimacy 7.5 give
		// "3_N_U_7.5"; the bytes use the platform default charset and are Base64-encoded without
		// line breaks for ImSession, while the plain body is what gets stored locally.
		String msg_body = giftCount+"_"+gift_title_name+"_"+gift_icon_url+"_"+userIntime;
		byte[] msg_content_buf = msg_body.getBytes();
		String content = Base64.encodeToString(msg_content_buf, Base64.NO_WRAP);
		long messageID = ImSession.GetInstance().SendMessage(String.valueOf(friendid), content, "gift");
		long messageTime = System.currentTimeMillis();
		// May return null; the service is then asked, after the broadcast, to fetch this friend's
		// info.
		JsonLookUserInfoBean.BasicsLookUserInfo lookUserInfo = ChatUserBasicsInfoUtils.getInstance().checkBasicsLookUserInfo(friendid);
		MessageBody messageBody = new MessageBody(messageID,messageTime,
				messageTime,0,
				friendid,msg_body,
				0,lookUserInfo,6,
				0);	
		// Saves the outgoing message and keeps the returned row id in the body before the body is
		// broadcast.
		messageBody._id = DB_Message.sendMessageCreateMessage(messageBody);
		// Broadcasts the stored message and the intimacy gain to any receiver registered for this
		// action.
		Intent intent1 = new Intent("com.velnetix.yuai.send_parent_success_action");
		intent1.putExtra("com.velnetix.yuai.send_parent_success_add_intimacy", userIntime);
		intent1.putExtra("com.velnetix.yuai.send_parent_messageinfo", messageBody); // 同时传递消息体
		
		sendBroadcast(intent1);
		
		if(lookUserInfo == null){// 再来获取一下用户的信息
			
			SendBroadCastToServiceUtils.sendBorad_ReceiverMsgGetInfo(friendid);	
		}
		
		// The gift URL lets LookGiftShoppingActivity find the cached image for its send animation.
		Intent intentStart = new Intent();
		intentStart.putExtra(PARENT_RESULT_TYPE, true);
		intentStart.putExtra(PARENT_RESULT_GIFT_URL, gift_icon_url);
		setResult(PARENT_SEND_RESULT,intentStart);
		finish();
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit transition with a fade-out; every path that closes this
		// activity goes through this override.
		overridePendingTransition(0, android.R.anim.fade_out);
	}
	
	@Override
	public void keyCodePressedHome() {
	}
}
