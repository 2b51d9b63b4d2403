/*
 * Queues image downloads onto the app's shared thread pool through one FileDownloader created on
 * first use, saving either under a name taken from the URL or under a name the caller gives.
 */
package com.velnetix.yuai.net.utils;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.net.FileDownloader;

/**
 * 图像下载工具类
 *
 */
public class ImageDownloadUtils 
{
	public static final String TAG = "HeadDownloadUtils";
	/**
	 * Shared by all calls and created by the first pool task that finds it null.
	 */
	private static FileDownloader downloader = null;

	public static void downloadUserHead(final FileManager.FileType fileType, final String headUrl, final FastCallBack callBack)
	{
		// With no network nothing is queued and the callback is never invoked.
		if(NetworkUtils.isNetworkAvailable())
	    {
	    	AppContext.getInstance().getGlobalThreadPools().execute(new Runnable()
	    	{
	    		public synchronized void run()
	    		{
					if(downloader == null)
						downloader = new FileDownloader();
					
					downloader.downLoadFile(headUrl, fileType, NetworkUtils.getNetUrlNameBy(headUrl), callBack);
	    		}
			});
	    }
	}
	
	/**
	 * Works like the overload above, but saves under saveFileName instead of a name taken from the
	 * URL.
	 */
	public static void downloadUserHead(final FileManager.FileType fileType, final String headUrl, final String saveFileName, final FastCallBack callBack)
	{
		if(NetworkUtils.isNetworkAvailable())
	    {
	    	AppContext.getInstance().getGlobalThreadPools().execute(new Runnable()
	    	{
	    		public synchronized void run()
	    		{
					if(downloader == null)
						downloader = new FileDownloader();
					
					downloader.downLoadFile(headUrl, fileType, saveFileName, callBack);
	    		}
			});
	    }
	}
}
