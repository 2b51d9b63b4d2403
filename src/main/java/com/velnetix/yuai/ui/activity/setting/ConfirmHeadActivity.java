/*
 * Shows the user's current avatar next to a certification photo and uploads that photo for review.
 * At setup the photo is decoded from AppConfig.AVATAR_Auth_FILE and saved as
 * "avatar_take_certification.jpg", the same name uploadAuthHeadIpl later uploads, so setup must
 * run before submit. The upload runs on the app's global thread pool. Both outcomes go through
 * uploadAuthHeadResult, which switches to the UI thread to close the progress dialog and show a
 * message. onResume refreshes the current avatar each time the screen returns to the front.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.ScreenUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.net.ImageLoaderUtils;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.utils.ImageUploadUtils;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyButton;

import java.io.File;

public class ConfirmHeadActivity extends BaseActivity implements View.OnClickListener
{
	private CustomTitleBar titleBar;
	private MyButton editHeadButton;
	private MyButton submitButton;
	private ImageView currentHeadImage;
	private ImageView certificationImage;


	@Override
	public int getContentViewLayoutId()
	{
		return R.layout.setting_confirmhead_activity;
	}

	@Override
	public void initViewsUIController()
	{

	}

	@Override
	public BaseController getUIController()
	{
		return null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads on every resume, so an avatar changed on the profile screen shows up when the
		// user comes back.
		setCurrentHeadImage();
	}

	@Override
	public void initViewsAndListeners()
	{
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob)
			{
				ConfirmHeadActivity.this.finish();
			}
		});

		currentHeadImage = (ImageView)this.findViewById(R.id.current_image);
		certificationImage = (ImageView)this.findViewById(R.id.confirmhead_image);
		// both images are square, half the screen width
		int imageWH = ScreenUtils.screenWidth / 2 - 10;
		// Example: with screenWidth 1080, each image is 1080 / 2 - 10 = 530 px on both sides.
		ViewGroup.LayoutParams currentHeadImageParam=currentHeadImage.getLayoutParams();
		currentHeadImageParam.height=imageWH;
		currentHeadImageParam.width=imageWH;
		currentHeadImage.setLayoutParams(currentHeadImageParam);

		ViewGroup.LayoutParams certificationImageParam=certificationImage.getLayoutParams();
		certificationImageParam.height=imageWH;
		certificationImageParam.width=imageWH;
		certificationImage.setLayoutParams(certificationImageParam);

		editHeadButton = (MyButton)this.findViewById(R.id.head_edit);
		submitButton = (MyButton)this.findViewById(R.id.head_submit);
		editHeadButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// Decodes and saves the photo once at setup. The submit button depends on the file this
		// writes.
		confirmhead(Uri.fromFile(new File(AppConfig.AVATAR_Auth_FILE)));
	}

	public void setCurrentHeadImage()
	{
		// When the session has no avatar URL, nothing is loaded and the image keeps its layout
		// default.
		String imageUrl = LoginUserSession.getInstance().getCurrentUserFacePath();
		if(!StringUtils.stringEmpty(imageUrl)) {
			ImageLoaderUtils.loadImageByDisplayOptions(imageUrl, currentHeadImage);
		}
	}
	@Override
	public void keyCodePressedHome()
	{

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.head_edit:
			{
				// The edit button opens the profile screen with a false flag. onResume refreshes
				// the avatar on return.
				AppUtils.startForwardActivity(this, PerfectUserInfoActivity.class, Boolean.valueOf(false));
				break;
			}
			case R.id.head_submit:
			{
				// The dialog is shown on the UI thread before the background upload starts, and
				// uploadAuthHeadResult closes it on either outcome.
				showProgressDialog("正在上传认证头像...", true);
				uploadAuthHeadIpl();
				break;
			}
			default:
				break;
		}

	}

	public void uploadAuthHeadIpl()
	{
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run()
			{
				// This name must match the one confirmhead saved with FileManager.saveMyBitmap.
				ImageUploadUtils.UserUploadAuthHeadFile("avatar_take_certification.jpg", new ResponseListener() {
					@Override
					public void requestSuccess(Object result)
					{
						uploadAuthHeadResult(true, null);
					}

					@Override
					public void requestFailure(int errorCode, String failureStr)
					{
						uploadAuthHeadResult(false, failureStr);
					}
				});
			}
		});
	}

	/**
	 * On success, shows a waiting-for-review message and closes the screen. On failure, shows the
	 * server's text if it is not empty, or a generic retry message otherwise.
	 */
	public void uploadAuthHeadResult(final boolean isSuccess, final String failureStr)
	{
		// The listener may call this from the worker, so dialog and toast work is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				cancelProgressDialog();
				if (isSuccess)
				{
					showToast("上传成功,等待后台审核");
					finish();
				}
				else
				{
					if (!StringUtils.stringEmpty(failureStr))
					{
						showToast(failureStr);
					}
					else
					{
						showToast("上传失败,请稍候重试");
					}
				}
			}
		});
	}

	private void confirmhead(Uri auth)
	{
		if (auth != null)
		{
			int imageWH=1000;
			// 1000 is passed to decodeUriAsBitmap as the size bound for the decoded photo.
			Bitmap photo = ImageUtils.decodeUriAsBitmap(this, auth, imageWH);
			if(photo == null){
				// A failed decode leaves the certification image unset and writes no file.
				showToast("头像是空的");
			}
			else{
				FileManager.saveMyBitmap(photo, "avatar_take_certification.jpg", FileManager.FileType.Image);
				if (photo != null) {
					certificationImage.setImageBitmap(photo);
				}
			}

		}
	}
}
