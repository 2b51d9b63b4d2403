/*
 * Shows a list of share targets and shares through the Umeng social SDK. initViewsAndListeners
 * fills the tip texts from the logged-in user's id and sex, builds six fixed ShareItem entries and
 * maps each tapped item's itemID to one ThirdShareController method, each given umShareListener.
 * Item 6 skips the SDK and copies a sex-dependent text to the clipboard. Share results arrive
 * through onActivityResult, which hands them to UMShareAPI, and then through umShareListener,
 * which shows a toast and, on success, broadcasts a per-platform code.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.model.ShareItem;
import com.velnetix.yuai.service.SendBroadCastToServiceUtils;
import com.velnetix.yuai.ui.adapter.ShardGridAdapter;
import com.velnetix.yuai.ui.controller.setting.ThirdShareController;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyListView;
import com.velnetix.yuai.ui.view.MyTextView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/** 第三方应用分享界面 */
public class ThirdSharedActivity extends BaseActivity {
	public static final String TAG = ThirdSharedActivity.class.getSimpleName();
	/**
	 * Static, so the last tapped item is overwritten on each tap and stays after the activity is
	 * gone.
	 */
	public static ShareItem shareItem;
	private CustomTitleBar titleBar;
	private MyListView showShardListView;
	private ShardGridAdapter shardGridAdapter;
	private List<ShareItem> shareListData = null;
	private ThirdShareController thirdShareController;
	private MyTextView tipsOne;
	private MyTextView tipsTwo;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.third_share_activity;
	}

	@Override
	public void initViewsUIController() {
		// Created in initViewsUIController so it exists before the item click listener uses it.
		thirdShareController = new ThirdShareController(this);
	}

	@Override
	public BaseController getUIController() {
		return thirdShareController;
	}

	@SuppressLint("NewApi")
	@Override
	public void initViewsAndListeners() {
		// Lets a touch outside the window close the activity; the NewApi suppression covers this
		// call.
		setFinishOnTouchOutside(true);
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				ThirdSharedActivity.this.finish();
			}
		});
		tipsOne = (MyTextView) findViewById(R.id.third_tips_01);
		tipsTwo = (MyTextView) findViewById(R.id.third_tips_02);
		String userID = String.valueOf(LoginUserSession.getInstance().getUserId());
		String tipTypeText;
		// Sex value 1 selects one reward word and every other value selects the other; the word is
		// filled into both tip strings.
		if (LoginUserSession.getInstance().getCurrentSex() == 1) {
			tipTypeText = "积分";
		} else {
			tipTypeText = "金币";
		}
		tipsOne.setText(StringUtils.getResourcesString(R.string.shared_tips, tipTypeText));
		// The user id is shown as the invite code.
		tipsTwo.setText(StringUtils.getResourcesString(R.string.shared_invite_code_str, userID,
				tipTypeText));
		showShardListView = (MyListView) findViewById(R.id.show_share_select_grid);
		showShardListView.setCacheColorHint(0);
		// The first constructor argument is the itemID the click switch matches, so list order can
		// change without changing which action runs.
		shareListData = new ArrayList<ShareItem>();
		shareListData.add(new ShareItem(1, R.drawable.share_weixin_icon,
				StringUtils.getResourcesString(R.string.share_weichat_friend), 10));
		shareListData.add(new ShareItem(2, R.drawable.share_weixin_friends_icon,
				StringUtils.getResourcesString(R.string.share_weichat), 5));
		shareListData.add(new ShareItem(3, R.drawable.share_tencent_icon,
				StringUtils.getResourcesString(R.string.share_tent), 5));
		shareListData.add(new ShareItem(4, R.drawable.share_tencent_space_icon,
				StringUtils.getResourcesString(R.string.share_tent_zone), 5));
		shareListData.add(new ShareItem(5, R.drawable.share_sina_icon,
				StringUtils.getResourcesString(R.string.share_sina), 5));
		shareListData.add(new ShareItem(6, R.drawable.share_copy_icon,
				StringUtils.getResourcesString(R.string.share_copy), 0));
		shardGridAdapter = new ShardGridAdapter(this, shareListData);
		showShardListView.setAdapter(shardGridAdapter);
		showShardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				shareItem = shardGridAdapter.getItem(position);
				// Null when the adapter has no item at the tapped position; the tap is then
				// ignored.
				if (shareItem != null) {
					switch (shareItem.itemID) {
					case 1:
						thirdShareController.shardWxCircle(umShareListener);
						break;
					case 2:
						thirdShareController.shardWx(umShareListener);
						break;
					case 3:
						thirdShareController.startQQ_Share(umShareListener);
						break;
					case 4:
						thirdShareController.startQQZone_Share(umShareListener);
						break;
					case 5:
						thirdShareController.startSina_Shard(umShareListener);
						break;
					case 6:
						String content = "复制成功,你可以把它粘贴到贴吧、论坛等社交媒体。";
						ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						String copy;
						// Here the test is sex == 0, unlike the == 1 test for the tips, so any
						// value other than 0 gets the girl text.
						if (LoginUserSession.getInstance().getCurrentSex() == 0) {
							copy = StringUtils.getResourcesString(R.string.share_content_boy);
						} else {
							copy = StringUtils.getResourcesString(R.string.share_content_girl);
						}
						ClipData clip = ClipData.newPlainText("copy", copy);
						cm.setPrimaryClip(clip);
						showToast(content);
						break;
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result to the share SDK so it can finish the share it started and call
		// umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every callback shows a toast; only onResult also broadcasts.
	 */
	private UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			showToast("分享成功");
			// Each listed platform sends its own code, for example WEIXIN_CIRCLE sends 0 and QZONE
			// sends 2; any other platform sends no broadcast.
			switch (platform) {
			case WEIXIN:// 微信好友
				SendBroadCastToServiceUtils.sendBroad_SharedSuccess(1);
				break;
			case WEIXIN_CIRCLE:// 微信朋友圈
				SendBroadCastToServiceUtils.sendBroad_SharedSuccess(0);
				break;
			case QQ:// QQ好友
				SendBroadCastToServiceUtils.sendBroad_SharedSuccess(3);
				break;
			case SINA:// 新浪微博
				SendBroadCastToServiceUtils.sendBroad_SharedSuccess(4);
				break;
			case QZONE:// QQ空间
				SendBroadCastToServiceUtils.sendBroad_SharedSuccess(2);
				break;
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showToast("分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			showToast("取消分享");
		}
	};

	@Override
	public void keyCodePressedHome() {
	}
}
