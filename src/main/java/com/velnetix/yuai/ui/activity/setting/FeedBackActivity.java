/*
 * Collects user feedback: an optional contact line and a required message, sent with the user id
 * through FeedBackController. The title bar callback routes event 0 to closing and event 1 to
 * submitFeedBack. submitFeedBack validates the input, checks the network and opens a progress
 * dialog before making the request. The two showToastUpdatePwdSuccess overloads close that dialog
 * and report the outcome, and the no-argument one closes the screen after a delay. Text watchers
 * keep each clear icon visible only while its field has text.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.ui.controller.setting.FeedBackController;
import com.velnetix.yuai.ui.view.CustomTitleBar;

/**
 * @Descrption 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
	public static final String TAG = "FeedBack";
	private FeedBackController feedBackController;
	private CustomTitleBar titleBar;
	private EditText feedBackContact;
	private EditText feedBackContent;
	private ImageView clearOne;
	private ImageView clearTwo;
	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_feedback_activity;
	}

	@Override
	public void initViewsUIController() {
		feedBackController = new FeedBackController(this);
	}

	@Override
	public BaseController getUIController() {
		return feedBackController;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar)findViewById(R.id.title_layout);
		// Event 0 is the back action and event 1 is the right-hand submit text.
		titleBar.setShowBackTitleRightText(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				switch (eventModel) {
				case 0:
					finish();
					break;
				case 1:
					submitFeedBack();
					break;
				default:
					break;
				}
			}
		},StringUtils.getResourcesString(R.string.feed_back_submit));
		feedBackContact = (EditText)findViewById(R.id.feedback_contact);
		feedBackContent = (EditText)findViewById(R.id.feedback_content);
		//清除
		clearOne = (ImageView)findViewById(R.id.clear_one);
		clearTwo = (ImageView)findViewById(R.id.clear_two);
		clearOne.setOnClickListener(this);
		clearTwo.setOnClickListener(this);
		//联系方式输入监听
		feedBackContact.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// This runs on every edit, so the icon follows the field's length. setText("") in
				// onClick also triggers it, which hides the icon again.
				if(s!=null &&s.length()>0){
					clearOne.setVisibility(View.VISIBLE);
				}else{
					clearOne.setVisibility(View.GONE);
				}
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		//反馈内容输入监听
		feedBackContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if(s!=null &&s.length()>0){
					clearTwo.setVisibility(View.VISIBLE);
				}else{
					clearTwo.setVisibility(View.GONE);
				}
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**
	 * Function   : submitFeedBack
	 * @return void 意见反馈提交
	 */
	public void submitFeedBack(){
		// Both fields are trimmed. The contact may be empty and is then sent as an empty string.
		String address = feedBackContact.getText().toString().trim();
		String feedContent = feedBackContent.getText().toString().trim();		
		if(StringUtils.stringEmpty(feedContent)){
			showToast(R.string.feed_back_submit_empty);
			return;
		}else{
			// The length counts trimmed characters, and 5 to 200 inclusive pass. So "hello" is
			// accepted, while "hi" or a 201-character text shows the rule toast.
			if(feedContent.length()<5 || feedContent.length()>200){
				showToast(R.string.feed_back_submit_law);
				return ;
			}
		}
		if(!NetworkUtils.isNetworkAvailable()){
			showToast(R.string.net_disconnect_error);
			return;
		}else{
			long userID = LoginUserSession.getInstance().getUserId();
			// A user id of 0 or less only logs. No dialog is shown and no toast tells the user.
			if(userID > 0){
				showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting),false);
				feedBackController.feedBackIpl(userID,address,feedContent);
			}else{
				Log.e(TAG,"user id is null!");
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.clear_one:
			feedBackContact.setText("");
			clearOne.setVisibility(View.GONE);
			break;
		case R.id.clear_two:
			feedBackContent.setText("");
			clearTwo.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * Function   : showToastUpdatePwdSuccess
	 * @return void
	 * @Descrption 提交反馈成功提示
	 */
	public void showToastUpdatePwdSuccess(){
		// Closes the progress dialog, then waits 1500 ms so the success toast can be seen before
		// the screen closes.
		cancelProgressDialog();
		showToast(StringUtils.getResourcesString(R.string.feed_back_success));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				FeedBackActivity.this.finish();
			}
		}, 1500);
	}
	/**
	 * Function   : showToastUpdatePwdSuccess
	 * @param failureStr 提交失败信息
	 * @return void
	 * @Descrption 提交反馈失败提示
	 */
	public void showToastUpdatePwdSuccess(String failureStr){
		cancelProgressDialog();
		// The given message is shown first; an empty one falls back to the generic failure text.
		// The screen stays open so the user can try again.
		if(!StringUtils.stringEmpty(failureStr)){
			showToast(failureStr);
		}else{
			showToast(R.string.feed_back_failure);
		}
	}

	@Override
	public void keyCodePressedHome() {
		
	}
	@Override
	public void finish() {
		// Every finish, including back and the delayed close after success, plays the close
		// animation with no enter animation.
		super.finish();
		overridePendingTransition(0, R.anim.activity_close);
	}

}
