/*
 * Downloads a user's voice sign file into the Audio folder on the app's shared thread pool and
 * tells a Handler when it has finished. One FileDownloader is shared through a static field and is
 * created on first use under the class lock.
 */
package com.velnetix.yuai.net.utils;

import android.os.Handler;
import android.os.Message;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.net.FileDownloader;

public class SignDownloadUtils {

    static FileDownloader downloader = null;
    public static final String TAG = "SignDownloadUtils";
	public static final int DOWN_SIGN_OK = 8;
	
	 public static void downloadUserSign(final String userSingUrl, final Handler handler) {
	   // Without a network nothing is queued and the handler is never told.
	   if(NetworkUtils.isNetworkAvailable()){
		   AppContext.getInstance().getGlobalThreadPools()
			.execute(new Runnable() {
				@Override
				public void run(){ synchronized (SignDownloadUtils.class) {//锁住该类，获得共享下载器
					   if(downloader == null)
							downloader = new FileDownloader();		
					   
					   downloader.downLoadFile(userSingUrl, FileManager.FileType.Audio, NetworkUtils.getNetUrlNameBy(userSingUrl),
								 
							   new FastCallBack() {
								   
								   @Override
								   public void callback(int eventModel, Object ob) {
									  if(handler != null){
											// Only event 1 posts DOWN_SIGN_OK with the URL in obj;
											// other events and a null handler are ignored.
											if(eventModel  == 1){
												Message message = new Message();
												message.what = DOWN_SIGN_OK;
												message.obj = userSingUrl;
												handler.sendMessage(message);
											}
									   }
		     					   }
		    					});	 
					}}
			  });
	  }
	}
}
