/*
 * Shares a fixed link, title, text and icon image to one social platform per call through the
 * share SDK's ShareAction builder. The title and text come from StringUtils and the link from a
 * string resource, all read once when the controller is built. Every share method reads these
 * fields and the activity held in sharedActivity, so setBaseActivity must have stored a
 * ThirdSharedActivity before any share call. The outcome reaches the caller only through the
 * UMShareListener it passes in.
 */
package com.velnetix.yuai.ui.controller.setting;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.ui.activity.setting.ThirdSharedActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ThirdShareController extends BaseController
{

	public static final String TAG = "ThirdShareController";

	/**
	 * Field initialisers run at construction, so a change to the resource or to what StringUtils
	 * returns is only picked up by a new controller.
	 */
	String shareUrl = StringUtils.getResourcesString(R.string.share_url);
	String shareTitle = StringUtils.getShareTitle();
	String shareContent = StringUtils.getShareContent();
	String shareIconUrl = "http://www.share.example/android_share.jpg";

	private ThirdSharedActivity sharedActivity;

	public ThirdShareController(BaseActivity baseActivity)
	{
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity()
	{
		// Returns null until setBaseActivity has been called.
		return sharedActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity)
	{
		// The cast throws ClassCastException for any other activity type, so this controller can
		// only be bound to a ThirdSharedActivity.
		sharedActivity = (ThirdSharedActivity) activity;
	}

	@Override
	public void initUIHandler()
	{
	}

	public void shardWxCircle(UMShareListener umShareListener)
	{
		// A fresh image is built on every call from the fixed icon address; the listener given to
		// setCallback receives the result of share().
		UMImage image = new UMImage(sharedActivity, shareIconUrl);
		new ShareAction(sharedActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withText(shareContent).withTitle(shareTitle)
				.withMedia(image).withTargetUrl(shareUrl).share();
	}

	public void shardWx(UMShareListener umShareListener)
	{
		UMImage image = new UMImage(sharedActivity, shareIconUrl);
		new ShareAction(sharedActivity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withTitle(shareTitle).withText(shareContent)
				.withMedia(image).withTargetUrl(shareUrl).share();
	}

	public void startQQ_Share(UMShareListener umShareListener)
	{
		UMImage image = new UMImage(sharedActivity, shareIconUrl);
		new ShareAction(sharedActivity).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withTitle(shareTitle).withText(shareContent)
				.withTargetUrl(shareUrl).withMedia(image).share();
	}

	public void startQQZone_Share(UMShareListener umShareListener)
	{
		UMImage image = new UMImage(sharedActivity, shareIconUrl);
		new ShareAction(sharedActivity).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).withText(shareContent).withTitle(shareTitle)
				.withMedia(image).share();
	}

	public void startSina_Shard(UMShareListener umShareListener)
	{
		UMImage image = new UMImage(sharedActivity, shareIconUrl);
		new ShareAction(sharedActivity).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).withText(shareContent).withTitle(shareTitle)
				.withMedia(image).withTargetUrl(shareUrl).share();
	}
}
