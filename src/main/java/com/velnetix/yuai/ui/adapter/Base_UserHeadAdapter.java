/*
 * Base list adapter whose own overrides report no items and no views, so subclasses override them,
 * plus shared helpers for head images and local files. Both head helpers fetch a bitmap through
 * ImageUtils, passing the caller's callback, and fall back to the default head icon when none
 * comes back. checkDownloadLocal maps a URL to its file name and asks FileManager whether that
 * file exists.
 */
package com.velnetix.yuai.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;

public class Base_UserHeadAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	
	/** 聊天界面获取会话人像头像*/
	public void setItemContactChatHeadBitmap(String findFaceUrlKey,ImageView userHeadIV,FastCallBack fastCallBack){
		
		Bitmap findBitmap = ImageUtils.getBigHeadBitmap(findFaceUrlKey, fastCallBack);
		if(findBitmap!=null){
			userHeadIV.setImageBitmap(findBitmap);
			return ;
		}
		userHeadIV.setImageResource(R.drawable.default_userhead_icon);
	}
	
	/** 设置广场头像*/
	public void setItemBBsHeadBitmap(String findFaceUrlKey,ImageView userHeadIV,FastCallBack fastCallBack){
		
		// A found small head is shown rounded when toRoundBitmap succeeds, and otherwise as it is.
		Bitmap findBitmap = ImageUtils.getSmallHeadBitmap(findFaceUrlKey, fastCallBack);
		if(findBitmap!=null){
			Bitmap desBitmap = ImageUtils.toRoundBitmap(findBitmap);
			if(desBitmap!=null){
				userHeadIV.setImageBitmap(desBitmap);
			}else{
				userHeadIV.setImageBitmap(findBitmap);
			}
			return ;
		}

		userHeadIV.setImageResource(R.drawable.default_userhead_icon);
	}
	
	/** 检查文件是否存在*/
	public boolean checkDownloadLocal(final String netUrl,final FileManager.FileType fileType){
		// An empty URL, as judged by stringEmpty, is reported as missing without asking
		// FileManager.
		boolean isExists = false ;
		if(!StringUtils.stringEmpty(netUrl)){
			String fileUrlName = NetworkUtils.getNetUrlNameBy(netUrl);
			isExists = FileManager.checkFileIsExists(fileType, fileUrlName);
		}
		return isExists ;
	}
}
