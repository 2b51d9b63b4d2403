/*
 * Shows the about screen: the installed version, plus rows that open the agreement page, the help
 * web view and a web address in an outside browser. Setup fills the views and then asks
 * AboutController to check for an upgrade. The public methods upgradeVersinInfo and
 * checkUpgradeFailure first close the progress dialog. They then show an upgrade dialog when the
 * server version is higher, or a toast otherwise.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.json.JsonNewVersionInfo;
import com.velnetix.yuai.service.SendBroadCastToServiceUtils;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.controller.setting.AboutController;
import com.velnetix.yuai.ui.utils.WebViewUtils;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyTextView;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "AboutActivity";
	private CustomTitleBar titleBar; // 标题栏
	private TextView versionText; // 软件版本号
	private TextView lookXieyiText; // 查看协议
	private LinearLayout helpLayout; // 帮助
	private MyTextView myTextView; // 公司网址
	private LinearLayout openAddressLayout; // 公司地址
	/**
	 * Created in initViewsUIController and returned by getUIController. initViewsAndListeners
	 * calls it, so it must exist before then.
	 */
	private AboutController aboutController;
	
	@Override
	public int getContentViewLayoutId() {
		// 关于
		return R.layout.setting_about_activity;
	}
	
	@Override
	public void initViewsUIController() {
		aboutController = new AboutController(this);
	}
	
	@Override
	public BaseController getUIController() {
		return aboutController;
	}
	
	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});
		versionText = (TextView) findViewById(R.id.apk_version);
		lookXieyiText = (TextView) findViewById(R.id.look_xieyi_text);
		lookXieyiText.setOnClickListener(this);
		myTextView = (MyTextView) findViewById(R.id.address_text);
		myTextView.setText("www.site.example");
		helpLayout = (LinearLayout) findViewById(R.id.user_help_layout);
		openAddressLayout = (LinearLayout) findViewById(R.id.open_address_layout);
		helpLayout.setOnClickListener(this);
		openAddressLayout.setOnClickListener(this);
		String version = AppUtils.getApkVersion(this);
		// An empty version leaves the label as laid out instead of showing just the prefix.
		if(!StringUtils.stringEmpty(version)) {
			versionText.setText("版本:"+version);
		}
		aboutController.checkAppUpgradeIpl();
	}
	
	public void upgradeVersinInfo(JsonNewVersionInfo.VersionInfo versionInfo) {
		// Closed first so the dialog goes away on every return path below, including the early
		// ones.
		cancelProgressDialog();
		if(versionInfo == null){
			Log.e(TAG, "upgrade info is empty!");
			showToast(StringUtils.getResourcesString(R.string.version_check_failure));
			return;
		}
		String appVersion = AppUtils.getApkVersion(this);
		// A missing local or server version ends the check silently, with no toast, unlike a null
		// versionInfo.
		if(StringUtils.stringEmpty(appVersion)){
			return;
		}
		if(StringUtils.stringEmpty(versionInfo.getVer())){
			return;
		}
		// The server version counts as newer only when it is higher, comparing each dot-separated
		// part as a number. Equal or lower shows the up-to-date toast.
		int result = compareVersion(versionInfo.getVer(), appVersion);
		if(result > 0){
			//有新版本
			showUpgradeInfoDialog(versionInfo);
		}else {
			showToast(StringUtils.getResourcesString(R.string.is_new_version));
		}
	}
	
	/**
	 * Returns a positive, zero or negative value as a is newer, equal or older than b. Missing
	 * parts count as "0", so "1.2" equals "1.2.0". Numeric parts compare by value, so "1.10" vs
	 * "1.9" gives 10 > 9, positive. A part that is not a number falls back to text order, so "2a"
	 * vs "10" compares '2' with '1' and is positive.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int r;
			try {
				r = Long.valueOf(x).compareTo(Long.valueOf(y));
			} catch (NumberFormatException e) {
				r = x.compareTo(y);
			}
			if (r != 0) {
				return r;
			}
		}
		return 0;
	}

	public void checkUpgradeFailure(String failureStr) {
		cancelProgressDialog();
		showToast(StringUtils.getResourcesString(R.string.version_check_failure));
	}

	public void showUpgradeInfoDialog(final JsonNewVersionInfo.VersionInfo versionInfo) {
		String desc = versionInfo.getDesc();
		// All ';' become line breaks only when the first one sits past position 0. So "a;b" shows
		// as two lines, while ";a;b" stays unchanged.
		if(!StringUtils.stringEmpty(desc) && desc.indexOf(";") > 0) {
			desc = desc.replace(";", "\n");
		}
		ViewUtils.showCustomDialog(this, StringUtils.getResourcesString(R.string.btn_cancle), StringUtils.getResourcesString(R.string.btn_upgrade),
				desc, new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// Only event 1 from the dialog sends the upgrade broadcast with this version info;
				// any other event just closes it with no action here.
				if(eventModel == 1) {
					SendBroadCastToServiceUtils.sendBroad_AppUpgrade(versionInfo);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.look_xieyi_text:
			Bundle bundle = new Bundle();
			// Tells PublicWebModuleActivity which page it was opened for, here value 1.
			bundle.putInt("viewFrom", 1);
			AppUtils.startForwardActivity(this, PublicWebModuleActivity.class, false, bundle, true);
			break;
		case R.id.user_help_layout:
			// Skipped on a quick second tap so the help page does not open twice.
			if(!AppUtils.isFastDoubleClick()){
				WebViewUtils.startForwardWebviewByType(this, WebViewUtils.WebViewType.HELP);
			}
			break;
		case R.id.open_address_layout:
			if (!NetworkUtils.isNetworkAvailable()) {
				showToast(StringUtils.getResourcesString(R.string.net_disconnect_error));
				// Returns before building the intent, so no browser is started while offline.
				return;
			}
			// The address comes from WebViewUtils for type 0 and is handed to whatever app handles
			// ACTION_VIEW for that URI.
			String url = WebViewUtils.getLoadUrlByType(0);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void keyCodePressedHome() {
		
	}
	
}
