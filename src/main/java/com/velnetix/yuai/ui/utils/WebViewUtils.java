/*
 * Builds web page addresses and opens them in PublicWebModuleActivity with a title.
 * getHelpUrlByType appends an anchor to a fixed help page. getLoadUrlByType picks among several
 * site pages, and some of them carry the logged-in user's id from LoginUserSession.
 * startForwardWebviewByType maps each WebViewType to a title and an address from one of these
 * builders. It then passes both to the activity in a Bundle.
 */
package com.velnetix.yuai.ui.utils;

import android.app.Activity;
import android.os.Bundle;

import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.ui.activity.setting.PublicWebModuleActivity;
import com.prirabex.voicegames.voip.ImSession;

public class WebViewUtils {
	
	//帮助tag
	//<a id="h1"></a>
	//<a id="h2"></a>
	//<a id="h3"></a>
	//<a id="h4"></a>
	//<a id="h5"></a>
	
	public static String getHelpUrlByType(int loadType){
		// Types 0–5 append anchors h0 to h5. Any other type leaves only the bare "#", e.g. -1
		// gives the page with no anchor.
		String loadUrl = "http://site.voicechat.example/page/help.html#";
		switch (loadType) {
		case 0:
			loadUrl += "h0";//如何获得金币
			break;
		case 1:
			loadUrl += "h1";
			break;
		case 2:
			loadUrl += "h2";
			break;
		case 3:
			loadUrl += "h3";//如何增加魅力等级
			break;
		case 4:
			loadUrl += "h4";//如何提升土豪等级
			break;
		case 5:
			loadUrl += "h5";
			break;
		}
		return loadUrl;
	}
	
	/**
	 * 
	 * 活动中心等链接
	 * 
	 * @param loadType
	 * @return
	 */
	public static String getLoadUrlByType(int loadType){
		
		// Unknown types return an empty string, which startForwardWebviewByType treats as nothing
		// to open.
		String loadUrl = "";
		
		switch (loadType) {
		
		case 0:
			loadUrl = "http://www.voicechat.example";
			break;
		case 1:
			loadUrl = "http://site.voicechat.example/tv?id="+LoginUserSession.getInstance().getUserId();
			break;
		case 2:
			loadUrl = "http://site.voicechat.example/page/tv.html";
			break;
		case 3:
			loadUrl = "http://site.voicechat.example/page/rank.html";//排行榜
			break;
		case 4:
			loadUrl = "http://site.voicechat.example/page/tips.html";//赚钱攻略
			break;
		case 5:
			{
				// The mall key is computed by ImSession from the user id as a string. The id and
				// the key both go into the query.
				long user_id=LoginUserSession.getInstance().getUserId();
				String mkey= ImSession.GetInstance().Md5UserMall(""+user_id);
				loadUrl = "http://site.voicechat.example/mall?mid="+user_id+"&mkey="+mkey;//换礼品商城
			}
			break;
		case 6:
			loadUrl = "http://site.voicechat.example/adv?id="+LoginUserSession.getInstance().getUserId();//广告center
			break;
		}
		
		return loadUrl;
	}
	
	/**
	 * Each constant is turned into a title and an address by startForwardWebviewByType.
	 */
	public enum WebViewType{
		
		HELP,			//帮助中心
		
		RANK_LIST,		//用户排行榜
		
		JiFen,			//金币，鲜花,积分有一个地方用
		
		GongLue,		//攻略
		
		ADV_CENTER,		//广告中心
		
		TuHao,			//土豪攻略
		
		MeiLi, 			//魅力等级攻略
		Get_COINT,		//获取金币
	}

	
	public static void startForwardWebviewByType(Activity aty,WebViewType forwardType){
		
		String webviewTile = "";
		String webviewUrl = "";
		
		switch (forwardType) {
		
		case HELP:
			webviewTile = "用户帮助";
			// Passing -1 gives the help page with an empty anchor.
			webviewUrl = getHelpUrlByType(-1);
			break;
		case RANK_LIST:
			webviewTile = "排行榜";
			webviewUrl = getLoadUrlByType(3);
			break;
		case JiFen:
			webviewTile = "积分兑换";
			webviewUrl = getLoadUrlByType(5);
			break;
			
		case GongLue:
			webviewTile = "赚钱攻略";
			webviewUrl = getLoadUrlByType(4);
			break;
			
		case ADV_CENTER:
			webviewTile = "广告中心";
			webviewUrl = getLoadUrlByType(6);
			break;
		case TuHao:
			// TuHao and MeiLi reuse the general help title but jump to anchors h4 and h3.
			webviewTile = "用户帮助";
			webviewUrl = getHelpUrlByType(4);
			break;
		case MeiLi:
			webviewTile = "用户帮助";
			webviewUrl = getHelpUrlByType(3);
			break;
		case Get_COINT:
			webviewTile = "获取金币";
			webviewUrl = getHelpUrlByType(0);
			break;
		}
		
		// The activity opens only for a non-empty address, which guards against getLoadUrlByType's
		// empty result.
		if(!StringUtils.stringEmpty(webviewUrl)){
			Bundle bundle = new Bundle();
			// The key names here must match those that PublicWebModuleActivity reads from the
			// Bundle.
			bundle.putInt("viewFrom", 3);
			bundle.putString("title_name", webviewTile);
			bundle.putString("url_path", webviewUrl);
			AppUtils.startForwardActivity(aty, PublicWebModuleActivity.class,false,bundle,true);
		}
	}
	
}
