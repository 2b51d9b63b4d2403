/*
 * Starts an identity check by taking a photo and cropping it. Tapping the button checks that
 * external storage is mounted and then calls ImageUtils.takePhoto with the file at
 * AppConfig.AVATAR_Auth_FILE and request code 101. In onActivityResult, a successful 101 passes
 * that same file to ImageUtils.startPhotoZoom with request code 102. A 102 result with data opens
 * ConfirmHeadActivity, so the steps always run in the order 101, 102, confirm.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyButton;

import java.io.File;

/** 认证界面 */
public class TakeCertificationActivity extends BaseActivity implements View.OnClickListener {
	private MyButton certificationButton;
	private CustomTitleBar titleBar;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_certification_activity;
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
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				TakeCertificationActivity.this.finish();
			}
		});
		certificationButton = (MyButton) findViewById(R.id.certification_now);
		certificationButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.certification_now:
			// Without mounted storage the photo file cannot be written, so a "no SD card" toast is
			// shown and nothing is started.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				showToast("没有SD卡");
				break;
			}
			File temp = new File(AppConfig.AVATAR_Auth_FILE);
			Uri uri = Uri.fromFile(temp);
			// Request code 101 must match the first case in onActivityResult.
			ImageUtils.takePhoto(this, 101, uri);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 101:
			// A cancelled or failed photo ends the flow here and no crop is started.
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			int avatraSize = AppConfig.AVATAR_SIZE;
			File temp = new File(AppConfig.AVATAR_Auth_FILE);
			// Width and height are both AVATAR_SIZE, giving a square; the crop reads from and
			// writes back to the same auth file, under request code 102.
			ImageUtils.startPhotoZoom(this, Uri.fromFile(temp), avatraSize, avatraSize,
					Uri.fromFile(new File(AppConfig.AVATAR_Auth_FILE)),
					102);
			break;
		case 102:
			// Any non-null data is enough to go on; resultCode is not checked for this step.
			if (data != null) {
				AppUtils.startForwardActivity(this,
					ConfirmHeadActivity.class, false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void keyCodePressedHome() {
	}
}
