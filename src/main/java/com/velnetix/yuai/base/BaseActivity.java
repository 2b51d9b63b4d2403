package com.velnetix.yuai.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.ui.dialog.CustomizecProgress;

/**
 * 界面基类: onCreate 依次设置布局、建立控制器、初始化控件与监听;
 * 创建时登记到 AppContext, 销毁时注销; 按 Home 键时回调 keyCodePressedHome。
 */
public abstract class BaseActivity extends FragmentActivity {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	private CustomizecProgress progressDialog = null;
	private HomeKeyReceiver homeKeyReceiver = null;

	public abstract int getContentViewLayoutId();

	public abstract void initViewsUIController();

	public abstract BaseController getUIController();

	public abstract void initViewsAndListeners();

	public abstract void keyCodePressedHome();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().addActivity(this);
		setContentView(getContentViewLayoutId());
		initViewsUIController();
		initViewsAndListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (homeKeyReceiver == null) {
			homeKeyReceiver = new HomeKeyReceiver();
			registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}

	@Override
	protected void onPause() {
		if (homeKeyReceiver != null) {
			unregisterReceiver(homeKeyReceiver);
			homeKeyReceiver = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		cancelProgressDialog();
		AppContext.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			keyCodePressedHome();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 显示等待框 */
	public void showProgressDialog(final String msg, final boolean cancelable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (progressDialog == null) {
					progressDialog = new CustomizecProgress(BaseActivity.this);
				}
				progressDialog.setProgressText(msg);
				progressDialog.setCancelable(cancelable);
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	/** 关闭等待框 */
	public void cancelProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/** 短震动 */
	public void touchVibrator() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(50);
		}
	}

	/**
	 * 按尺寸类型取图(0 小头像, 1 大头像, 2 最大图, 其它 普通头像):
	 * 已缓存则返回图片, 否则下载, 完成后回调。
	 */
	public Bitmap getImageSizeType(int sizeType, String url, FastCallBack callBack) {
		switch (sizeType) {
			case 0:
				return ImageUtils.getSmallHeadBitmap(url, callBack);
			case 1:
				return ImageUtils.getBigHeadBitmap(url, callBack);
			case 2:
				return ImageUtils.getMaxBigZoomBitmap(url, callBack);
			default:
				return ImageUtils.getHeadBitmapByUrl(url, callBack);
		}
	}

	/** 按尺寸类型把图设置到控件上, 未缓存时下载完成后再设置 */
	public void setImageBitMap(final String url, final ImageView imageView, final int sizeType) {
		Bitmap bitmap = getImageSizeType(sizeType, url, new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Bitmap loaded = getImageSizeType(sizeType, url, null);
						if (loaded != null) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	private class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
				keyCodePressedHome();
			}
		}
	}
}
