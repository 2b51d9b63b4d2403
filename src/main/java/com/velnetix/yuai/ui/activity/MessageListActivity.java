/*
 * Lists chat conversations read from DB_Message, attaching cached user info from AppSharedData. A
 * tap opens a chat and a long press offers deletion. A BroadcastReceiver, registered in
 * initViewsUIController and unregistered in onDestroy, handles several message, friend and
 * intimacy actions; for most of them it re-reads the database through reReadChatMainList and
 * resets the adapter. showEmptyView then switches between the list and the empty layout based on
 * listData. That field is shared by the receiver, the delete dialog and showEmptyView, while
 * itemClicked links the long-press dialog to the click handler.
 */
package com.velnetix.yuai.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.db.DB_Message;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.service.SendBroadCastToServiceUtils;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.chat.ChattingActivity;
import com.velnetix.yuai.ui.activity.chat.MessageBody;
import com.velnetix.yuai.ui.activity.chat.MessageListInfo;
import com.velnetix.yuai.ui.activity.setting.UserNewMessageSettingActivity;
import com.velnetix.yuai.ui.adapter.ChatListAdapter;
import com.velnetix.yuai.ui.dialog.CustomizeDialogs;
import com.velnetix.yuai.ui.view.MyTextView;
import com.prirabex.voicegames.voip.ImSession;

import java.util.List;

/**
 * 
 * 对话列表页面
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView lv_community_list;
	
	private ChatListAdapter adapter;
	
	private LinearLayout emptyFilureLayout;
	private LinearLayout emptyLoadingLayout;
	private LinearLayout emptyLinearLayout;
	
	private ProgressBar loadProgress;
	private TextView errorText;
	private TextView tipText;
	
	private MyReceiver myReceiver;
	
	private MyTextView settingText;
	private View emptyView;
	
	/**
	 * Last list read from the database; showEmptyView and checkMessageBasicUserInfoIsNull read it,
	 * so it is reassigned together with each adapter reset.
	 */
	private  List<MessageListInfo> listData = null;
	
	
	/**
	 * Set by a long press that opens the delete dialog and cleared on dialog dismiss and in
	 * onResume. It blocks the item click that follows that long press.
	 */
	private boolean itemClicked = false;
	
	
	@Override
	public void onResume() {
		itemClicked = false;
		super.onResume();
	}
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_chat_layout;
	}
	
	/**
	 * Extras read by MyReceiver for UpdateListAction: IS_UPDATE must be true, and UPDATE_TYPE_KEY
	 * selects 1 (fetch user info) or 2 (reload); any other type is ignored.
	 */
	public static final String IS_UPDATE = "is_update_key";
	public static final String UPDATE_TYPE_KEY = "update_type";
	public static final String UpdateListAction = "com.prirabex.voicegames.ui.activity.ChatActivity";
	
	@Override
	public void initViewsUIController() {
		
		// The receiver is registered here and unregistered in onDestroy, which also nulls the
		// field.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UpdateListAction);
		filter.addAction("com.velnetix.yuai.message_receiver_action");
		filter.addAction("com.velnetix.yuai.message_state_update_action");
		filter.addAction("com.velnetix.yuai.message_send_failure_action");
		filter.addAction("com.velnetix.yuai.friend_delete_success_remove_message");
		filter.addAction("com.velnetix.yuai.receiver_newmsg_get_userinfo_success");
		filter.addAction("com.velnetix.yuai.send_parent_success_add_intimacy");
		// The gift dialog sends the intimacy as an extra of this action.
		filter.addAction("com.velnetix.yuai.send_parent_success_action");
		registerReceiver(myReceiver, filter);
	}


	@Override
	public BaseController getUIController() {
		return null;
	}

	
	@Override
	public void initViewsAndListeners() {
		emptyLinearLayout = (LinearLayout) findViewById(R.id.list_empty);
		emptyFilureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
		emptyLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		
		loadProgress = (ProgressBar) findViewById(R.id.loading_icon);
		errorText = (TextView) findViewById(R.id.error_text);
		tipText = (TextView) findViewById(R.id.tip_text);
		tipText.setVisibility(View.GONE);
		errorText.setText("当前没有消息");
		
		settingText = (MyTextView) findViewById(R.id.setting_message_text);
		
		emptyView = findViewById(R.id.top_view);
		// top_view stays visible only on API level 19 and above.
		if (Build.VERSION.SDK_INT < 19) {
			emptyView.setVisibility(View.GONE);
		}
		settingText.setOnClickListener(this);
		
		Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);  
		loadProgress.setIndeterminateDrawable(drawable);  
		
		emptyLinearLayout.setOnClickListener(this);
		lv_community_list = (ListView) findViewById(R.id.chat_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// A cache colour hint of 0 is fully transparent.
		lv_community_list.setCacheColorHint(0);
		
		listData = reReadChatMainList();
		
		
		adapter = new ChatListAdapter(this, listData);
		
		/*
		 * 没有会话时向10000发送命令消息
		 */
		if(listData == null || listData.size() == 0){
		
			// With no conversations, this text is Base64-encoded with NO_WRAP, so without line
			// breaks, and sent to "10000" as a text message through ImSession; getBytes uses the
			// platform default charset.
			String msgBody = "CMD[[1]]";
			ImSession.GetInstance().SendMessage("10000",
					Base64.encodeToString(msgBody.getBytes(), Base64.NO_WRAP),
					"text");
		}
		
		
		lv_community_list.setAdapter(adapter);
		
		showEmptyView();
		
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// An accepted tap forwards user_id and, only when the cached user info is present,
				// that info as well.
				if(!itemClicked){
					MessageBody body = adapter.getItem(position);
					if(body != null){
						Bundle bundle = new Bundle();
						bundle.putLong("user_id", body.userID);
						
						if(body.baseUserInfo != null){
							bundle.putSerializable("userinfo", body.baseUserInfo);
						}
						
						AppUtils.startForwardActivity(MessageListActivity.this, ChattingActivity.class, false, bundle);
					}
				}
			}
		});
		
		
		//长按删除消息
		
		lv_community_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				touchVibrator();
				
				MessageBody body = adapter.getItem(position);
				// Entries with a userID of 0 or less vibrate but get no dialog and leave
				// itemClicked unset.
				if(body != null && body.userID > 0){
					itemClicked = true;

					showDeleteMessageDialog(body, position);
				}
				// Returning false leaves the press unconsumed, so the list also fires onItemClick.
				// itemClicked, set above when the dialog opens, stops that click from opening the chat.
				return false;
			}
		});
		
		
		
		
		
	}
	
	/**
	 * The dialog is built on getParent(), the activity that embeds this one; its confirm callback
	 * arrives with msg 1.
	 */
	public void showDeleteMessageDialog(final MessageBody body,final int position){
		
		CustomizeDialogs customizeDialogs = ViewUtils.showCustomDialog(getParent(), StringUtils.getResourcesString(R.string.btn_cancle), 
				StringUtils.getResourcesString(R.string.btn_ok), StringUtils.getResourcesString(R.string.delete_chat_message), new FastCallBack() {
			
			@Override
			public void callback(int msg, Object obj) {
				
				if (msg == 1) {
					if(adapter != null){
						//重新获取一下
						listData = adapter.getListData();
						
						adapter.RemoveItem(position);
					}
					
					// The user's rows are deleted from the database too, since every later refresh
					// re-reads the list from there.
					DB_Message.deleteMsgList(body.userID);
					
					// This activity's own receiver also catches this action and reloads the list
					// from the database.
					MessageListActivity.this.sendBroadcast(new Intent("com.velnetix.yuai.message_state_update_action"));
					showEmptyView();
				}
			}
		});
		customizeDialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Clearing the flag on dismiss lets item taps open chats again.
				itemClicked = false;
			}
		});
		customizeDialogs.show();
		
	}
	
	

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.list_empty:
			
			clickEmptyView();
			
			break;
			
		case R.id.setting_message_text:
			AppUtils.startForwardActivity(MessageListActivity.this, UserNewMessageSettingActivity.class, false);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Pairs each database entry with the cached user info whose id matches its userID, comparing
	 * every pair; if several cached entries match, the last one wins. For example, 3 conversations
	 * and 2 cached users take 6 comparisons. The database list is returned unchanged when it is
	 * null or empty or when no cache exists, so it can be null.
	 */
	public List<MessageListInfo> reReadChatMainList(){
		List<MessageListInfo> dbListData = DB_Message.getChatMainList();
		if(dbListData != null && dbListData.size() > 0){
			List<JsonLookUserInfoBean.BasicsLookUserInfo> messageUserInfoList = AppSharedData.getMessageUserList();
			if (null != messageUserInfoList && messageUserInfoList.size() > 0) {
				
				for(int i=0; i<dbListData.size();i++){
					MessageBody body = dbListData.get(i);
					if(null != body){
						for (int j = 0; j < messageUserInfoList.size(); j++ ) {
							JsonLookUserInfoBean.BasicsLookUserInfo basicsUserInfo = messageUserInfoList.get(j);
							if(null != basicsUserInfo && basicsUserInfo.id == body.userID){
								
								body.baseUserInfo = basicsUserInfo;
							}
						}
					}
				}
				
				return dbListData;
				
			}
		}
		return dbListData;
	}
	
	public boolean isClick = false;
	
	/**
	 * Runs only while isClick is false. It shows the loading layout and reloads from the database;
	 * showEmptyView then hides the loading layout if the list is still empty, or hides the empty
	 * container if it has rows.
	 */
	public void clickEmptyView(){
		if (!isClick) {
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);

			listData = reReadChatMainList();
					
			if (null != adapter) {
				adapter.ResetListData(listData);
			}
			showEmptyView();
		}
	}
	
	/**
	 * A non-empty listData shows the list. A null or empty one hides the list and shows the empty
	 * container with its failure layout, whose text initViewsAndListeners set to the no-messages
	 * message.
	 */
	public void showEmptyView(){
		if((listData != null )&& listData.size() > 0){
			emptyLinearLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.VISIBLE);
		}else{
			lv_community_list.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			
			lv_community_list.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.GONE);
			
		}
		
	}
	
	public class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			// UpdateListAction changes nothing unless IS_UPDATE is true.
			if (UpdateListAction.equals(action)) {
				Boolean isUpdate = intent.getBooleanExtra(IS_UPDATE, false);
				if (isUpdate) {
					
					int updateState = intent.getIntExtra(UPDATE_TYPE_KEY, 0);
					switch (updateState) {
					case 1:
						// Type 1 only asks the service to fetch info for a positive friend_id; the
						// list itself is not reloaded here.
						long userID = intent.getLongExtra("friend_id", 0l);
						if(userID > 0){
							SendBroadCastToServiceUtils.sendBorad_ReceiverMsgGetInfo(userID);
						}
						
						break;
					case 2:

						listData = reReadChatMainList();
						
						if (null != adapter) {
							adapter.ResetListData(listData);
						}
						showEmptyView();
						
						break;
					}
				}
			}else if("com.velnetix.yuai.message_receiver_action".equals(action)){
				// A positive friend_id triggers a reload and then a state-update broadcast, which
				// this receiver also handles by reloading once more.
				long userID = intent.getLongExtra("friend_id", 0l);
				if(userID > 0){
					
					listData = reReadChatMainList();
					
					if (null != adapter) {
						adapter.ResetListData(listData);
					}
					showEmptyView();
					

					//通知消息状态更新
					
					MessageListActivity.this.sendBroadcast(new Intent("com.velnetix.yuai.message_state_update_action"));
					
					/*
					 * 检测是否存在用户信息
					 * 如果不存在则请求
					 */
					boolean userInfoExits = checkMessageBasicUserInfoIsNull(userID);
					if(!userInfoExits){
						SendBroadCastToServiceUtils.sendBorad_ReceiverMsgGetInfo(userID);
					}
					
					
				}
			}else if("com.velnetix.yuai.message_state_update_action".equals(action)){
				
				listData = reReadChatMainList();
				
				if (null != adapter) {
					adapter.ResetListData(listData);
				}
				showEmptyView();
				
				
			}else if ("com.velnetix.yuai.message_send_failure_action".equals(action)) {
			
				listData = reReadChatMainList();
				if (null != adapter) {
					adapter.ResetListData(listData);
				}
				showEmptyView();
				
			}else if ("com.velnetix.yuai.friend_delete_success_remove_message".equals(action)) {
				
				
				listData = reReadChatMainList();
				
				if (null != adapter) {
					adapter.ResetListData(listData);
					
				}
				showEmptyView();
				
			}else if("com.velnetix.yuai.receiver_newmsg_get_userinfo_success".equals(action)){
				
				// In this branch showEmptyView runs only when the adapter exists.
				listData = reReadChatMainList();
				
				if (null != adapter) {
					adapter.ResetListData(listData);
					showEmptyView();
				}
				
			}else if("com.velnetix.yuai.send_parent_success_add_intimacy".equals(action) || intent.hasExtra("com.velnetix.yuai.send_parent_success_add_intimacy")){
				
				
				listData = reReadChatMainList();
				
				
				if (null != adapter) {
					adapter.ResetListData(listData);
					
				}
				showEmptyView();
				
			}
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset keep unregisterReceiver from being called twice for this
		// receiver.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}
	
	/**
	 * Returns true when listData has an entry for checkUserID with user info attached, and false
	 * when there is no such entry or the list is null or empty. Every entry is scanned, even after
	 * a match.
	 */
	public boolean checkMessageBasicUserInfoIsNull(long checkUserID){
		boolean userInfoExits = false;
		if(listData != null && listData.size() > 0){
			for(MessageBody msgBody:listData){
				if(msgBody != null && msgBody.userID == checkUserID && msgBody.baseUserInfo != null){
					userInfoExits = true;
				}
			}
			return userInfoExits;
		}
		return userInfoExits;
	}
	
	public void keyCodePressedHome() {}
}
