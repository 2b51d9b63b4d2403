/*
 * Shows a web page inside the app, chosen from the launching Intent. Mode 1 loads a bundled
 * user-agreement page with a fixed title, mode 3 loads the URL and title passed as extras, and any
 * other mode loads nothing. Links open in the same WebView, and currentStep counts these steps;
 * the count decides whether the close icon shows and whether back returns a page or closes the
 * screen. Links of the form "userid:<number>" open that user's home page instead.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.view.CustomTitleBar;

/**
 * @描述：公共的网页模块对象
 */
public class PublicWebModuleActivity extends BaseActivity {
	
	private CustomTitleBar titleBar;			//头部对象
	private WebView webView;					//web
	public static final String TITLE_NAME = "title_name";		//头部名称
	public static final String URL_PATH = "url_path";			//网址
	public static final String VIEW_FROME = "viewFrom";			//从哪里跳转而来
	public String titleName;									//头部标识
	public String loadUrl;
    private int viewFrom = 0;  
    private int currentStep = 0;
   
	@Override
	public int getContentViewLayoutId() {
		return R.layout.public_module_layout;
	}

	@Override
	public void initViewsUIController() {
		// These extras must be read before initViewsAndListeners, which chooses what to load from
		// them.
		viewFrom = getIntent().getIntExtra(VIEW_FROME, 0);
		titleName = getIntent().getStringExtra(TITLE_NAME);
		loadUrl = getIntent().getStringExtra(URL_PATH);
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar)findViewById(R.id.title_layout);
		titleBar.setShowBackTitleRightIcon(new FastCallBack() {
		@Override
		public void callback(int eventModel, Object ob) {
			// eventModel 0 is the back button: go back one page while steps remain, otherwise
			// finish. 1 is the close icon, which always finishes.
			if(eventModel == 0) {
				if (currentStep > 0 && webView.canGoBack()) 
				{
					currentStep--;//返回前个界面currentURL的索引减1  
					updateTitleCloseButtonState();
					webView.goBack();//返回前一个页面  
				}
				else {
					PublicWebModuleActivity.this.finish();	
				}
			} else if(eventModel == 1){
				PublicWebModuleActivity.this.finish();
			}
		}
	 }, R.drawable.btn_title_close_bg);
		// The close icon starts hidden; updateTitleCloseButtonState shows it once currentStep
		// rises above 0.
		titleBar.setShowBackTitleRightIconState(false);

		webView = (WebView)findViewById(R.id.my_webView);
		webView.requestFocus();
		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		switch(viewFrom) {
		case 1:
			titleBar.setTitleText("用户协议");								//头部名称
			String helpHtml = "file:///android_asset/user_protocol.html";
			webView.loadUrl(helpHtml);					//加载URL
			break;
		case 3:
			// Both extras must be non-empty; otherwise the title is not set and no page is loaded.
			if(!StringUtils.stringEmpty(titleName) && !StringUtils.stringEmpty(loadUrl)) {
				titleBar.setTitleText(titleName);		//设置头部名称
				webView.loadUrl(loadUrl);				//加载URL
			}
			break;
		}
		webView.setWebViewClient(new WebViewClient()
        {  
            
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url)   
            {  
            	// For "userid:12345" the text after the first colon is "12345", parsed to 12345
            	// and sent as "personal_user_id". Text that is not a number leaves the value 0,
            	// and nothing opens.
            	if(url.startsWith("userid:"))	//用户ID标识
            	{
            		int startIndex = url.indexOf(":");
            		String userID = url.substring(startIndex + 1,url.length());
            		
            		if(!StringUtils.stringEmpty(userID)) {
            			long userIDLong = 0L;
            			try {
            				userIDLong = Long.parseLong(userID);
            			} catch (Exception e) {
            			}
            			if(userIDLong > 0) {
        					Bundle lookBundle = new Bundle();
        					lookBundle.putLong("personal_user_id", userIDLong);
        					AppUtils.startForwardActivity(PublicWebModuleActivity.this, LookPersonalHomePageActivity.class,false,lookBundle);
            			}
            		}
            	}
            	else
            	{
            		//当前应该展示的URL  步数加一  
            		currentStep++;  
                	updateTitleCloseButtonState();
                    view.loadUrl(url);                     //用本地WebView打开  
                }
                // Returning true for every URL keeps the WebView from handling it itself; other
                // links were already loaded by hand above.
                return true; //表示让本地WebView加载目标URL  
            }  
        });  
	}
	
	@Override
	public void keyCodePressedHome() {

	}
	
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event)   
	{  
		// The hardware back key goes back in page history when there is any and consumes the key;
		// otherwise the default handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())   
		{   
			currentStep--;//返回前个界面currentURL的索引减1  
			updateTitleCloseButtonState();
			webView.goBack();//返回前一个页面  
			return true;  
		}  
		return super.onKeyDown(keyCode, event);  
	} 
	 
	public void updateTitleCloseButtonState(){
		if(currentStep > 0) {
			titleBar.setShowBackTitleRightIconState(true);
		} else {
			titleBar.setShowBackTitleRightIconState(false);
		}
	}
	
	 /**
	  * @描述：重写finish处理
	  */
	 @Override
	 public void finish() {
		 super.finish();
		 // No enter animation (0), plus the close animation for the screen that is leaving.
		 overridePendingTransition(0, R.anim.activity_close);
	 }
}
