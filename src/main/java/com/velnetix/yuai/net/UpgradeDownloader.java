/*
 * Downloads an upgrade APK on a worker thread and reports progress through a status-bar
 * notification, broadcasts and an optional callback, then verifies the file and offers it for
 * install. The constructor that takes version info prepares the temp file and shows a 0%
 * notification; start() then runs run(), which streams the URL into a temp file named by the MD5
 * plus a fixed suffix. run() passes its result to the handler as DOWN_OK or DOWN_ERROR, and the
 * handler checks the file's MD5 against the version info before installing. The worker loop and
 * the handler share the notification, its RemoteViews and the manager.
 */
package com.velnetix.yuai.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.json.JsonNewVersionInfo;
import com.velnetix.yuai.ui.utils.NotificationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeDownloader extends Thread
{
	private static final String TAG = "UpgradeDownloader";
	private Context context;
    /**
     * Message codes that run() passes to the handler.
     */
    private static final int DOWN_ERROR = 0;
    private static final int DOWN_OK = 1;
    private static final int TIMEOUT=10000;// 连接超时时间
    private JsonNewVersionInfo.VersionInfo versionInfo =null;
    private Notification notification;
    private NotificationManager notificationManager;
    private RemoteViews contentView; 
    private PendingIntent pendingIntent;
    /**
     * Percent step for progress updates; the update test in downloadUpdateFile also subtracts it
     * as a lag.
     */
    private static final int down_step_custom = 1;
    private FastCallBack callBack;

    /**
     * Leaves versionInfo null and builds no notification, so run() does nothing for an instance
     * made this way.
     */
    public UpgradeDownloader()
    {
        context = AppContext.getInstance().getApplication();
    }
    
    /**
     * The version info must not be null, because initDownLoad reads its MD5 straight away.
     */
    public UpgradeDownloader(JsonNewVersionInfo.VersionInfo version)
    {
    	versionInfo = version;
    	context = AppContext.getInstance().getApplication();
    	initDownLoad();
    }
    
    /**
     * States 1, 2 and 3 map to start, progress and stop broadcasts; only state 2 carries the
     * progress extra, and any other state sends nothing.
     */
    public void appUpgradeStart(int upgradeState, long progress)
    {
    	switch(upgradeState)
    	{
    		case 1:
    			{
    				Intent intent = new Intent("com.velnetix.yuai.service.upgrade_start");
    				context.sendBroadcast(intent);
    			}
    			break;
    		case 2:
    			{
    				Intent intent  = new Intent("com.velnetix.yuai.service.upgrade_downing");
    				intent.putExtra("progress", progress);
    				context.sendBroadcast(intent);
    			}
    			break;
    		case 3:
    			{
    				Intent intent = new Intent("com.velnetix.yuai.service.upgrade_stop");
    				context.sendBroadcast(intent);
    			}
    			break;
    		default:
    			break;
    	}
    }
    
    public void setDownStateCallBack(FastCallBack callBack)
    {
    	this.callBack = callBack;
    }
    
    public void initDownLoad()
    {
    	// The name is the expected MD5 plus a fixed suffix, the same name that run() writes to and
    	// the handler later checks; a null result is only logged, and the notification is still
    	// shown.
    	File updateFile = FileManager.createFileByName(FileManager.FileType.Temp, (versionInfo.getMd5()+"_voicegame.apk"));
    	if(updateFile == null)
    	{
    		Log.e(TAG, "Upgrade file not create !");
    	}
    	createNotification();
    }
    
    public void createNotification()
    {
        // FLAG_ONGOING_EVENT keeps the notification from being dismissed while downloading, and
        // the layout id doubles as the notification id, so later notify calls replace this one.
        notification = new Notification(R.drawable.app_icon,(context.getString(R.string.app_name)+context.getString(R.string.is_downing)),System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT; 
          
        contentView = new RemoteViews(context.getPackageName(), R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, (context.getString(R.string.app_name)+context.getString(R.string.is_downing)));
        contentView.setTextViewText(R.id.notificationPercent,"0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;
        notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(R.layout.notification_item,notification);
    }
    
    @Override
    public void run()
    {
        Message message = new Message();
        try
        {
        	if(versionInfo != null)
        	{
        		appUpgradeStart(1, -1);
        		String down_url = versionInfo.getUrl();
                // 开始下载
                long downCount = this.downloadUpdateFile(down_url, FileManager.getInitModelFullDir(FileManager.FileType.Temp, (versionInfo.getMd5()+"_voicegame.apk")));
                // A zero-byte download sends no message, so neither the handler nor the callback
                // hears of it; any exception instead goes to the catch and reports DOWN_ERROR.
                if (downCount > 0)
                {
                	appUpgradeStart(3, -1);
                    message.what = DOWN_OK;
                    handler.sendMessage(message);
                }
        	}
        } catch (Exception e)
        {
            e.printStackTrace();
            message.what = DOWN_ERROR;
            handler.sendMessage(message);
        }
    }
     
    /**
     * 下载更新文件，安卓手机
     * @return 已下载的字节数
     * @throws Exception 
     */
    public long downloadUpdateFile(String down_url, String file) throws Exception
    {
    	int totalSize;// 文件总大小
    	int downloadCount = 0;// 已经下载好的大小         
        int updateCount = 0;// 已经显示的下载进度百分比
     
        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        // getContentLength returns -1 when the server sends no length, and then no percentage step
        // after the first one can fire.
        totalSize = httpURLConnection.getContentLength();
        // Only a 404 is turned into an explicit failure here, and the exception reaches the catch
        // in run().
        if (httpURLConnection.getResponseCode() == 404)
        {
            throw new Exception("fail!");
        }
        InputStream is = httpURLConnection.getInputStream();
        OutputStream os = null;
        try
        {
        // Passing false truncates any earlier file of the same name instead of appending to it.
        os = new FileOutputStream(file,false);
        int readsize = 0;
        String percent;
        
        byte[] buffer = new byte[1024];
         
        while ( (readsize = is.read(buffer)) != -1)
        {
            os.write(buffer, 0, readsize);
            downloadCount += readsize;// 时时获取下载到的大小
            /**
             * 每次增长down_step_custom%
             */
            if (updateCount == 0 || (totalSize > 0 && (downloadCount * 100L / totalSize - down_step_custom) >= updateCount))
            {
                // The first chunk always moves the display to 1%. After that a step fires only
                // when the true percentage minus one is at least the shown value: 5000 of 200000
                // bytes gives 2, minus 1 is 1, which is not below 1, so the display becomes 2%.
                // The display rises at most one step per read, and the 100L multiply keeps
                // downloadCount*100 from overflowing int.
                updateCount += down_step_custom;
                percent = updateCount + "%";
                // 改变通知栏
                contentView.setTextViewText(R.id.notificationPercent,percent);
                contentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
                notification.contentView = contentView;
                notificationManager.notify(R.layout.notification_item, notification);
                appUpgradeStart(2, updateCount);
            }
            
            // Callback code 2 is sent for every chunk read, not only on percentage steps.
            if(callBack != null)
            	callBack.callback(2, null);
        }
        
        }
        finally
        {
            // The nested finally blocks close the input stream and drop the connection even if
            // closing the file throws.
            try
            {
                if (os != null)
                    os.close();
            }
            finally
            {
                try
                {
                    is.close();
                }
                finally
                {
                    if (httpURLConnection != null)
                    {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }
        return downloadCount;
    }
        
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so that
     * thread needs a Looper, and the Toast and notification calls below run there.
     */
    private final Handler handler = new Handler() 
    { 

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) 
            { 
                case DOWN_OK:
            		if(versionInfo != null)
            		{
            			final String fileName = versionInfo.getMd5()+"_voicegame.apk";
                        
            			File updateFile = FileManager.getFileByTypeName(FileManager.FileType.Temp, fileName);
            			if(updateFile != null)
            			{
            				// On a mismatch the bad file is deleted, the notification is removed
            				// and callback code 1 is sent, and the break skips the success
            				// notification and the later callback.
            				boolean downOk = AppUtils.CheckFileMd5Equals(updateFile, context, versionInfo.getMd5());
            				if(!downOk)
            				{
            					Toast.makeText(context, StringUtils.getResourcesString(R.string.download_file_is_eoor), Toast.LENGTH_LONG).show();

            					FileManager.deleteFileByName(FileManager.FileType.Temp, fileName);
                    			notificationManager.cancel(R.layout.notification_item);
                    			if(callBack != null)
                    				callBack.callback(1, null);
                    			break;
            				}
            				else
            					AppUtils.StartInstallAPK(updateFile, context);
            			}
            			
                		// This is also reached when the file lookup returned null; the
                		// notification then becomes a tap-to-install entry that cancels itself
                		// when tapped.
                		Uri uri = Uri.fromFile(FileManager.getFileByTypeName(FileManager.FileType.Temp, fileName));
                		Intent installedIntent = new Intent(Intent.ACTION_VIEW);
                		installedIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                	    pendingIntent=PendingIntent.getActivity(context, 0, installedIntent, 0);
                	    notification.flags = Notification.FLAG_AUTO_CANCEL;  
                	    NotificationHelper.setLatestEventInfo(notification, context.getString(R.string.app_name),context.getString(R.string.down_sucess), pendingIntent);
                	    notificationManager.notify(R.layout.notification_item, notification); 
            		}
            		// Code 1 reports that the download has finished, whether it passed or failed.
            		if(callBack != null)
                		callBack.callback(1, null);
            		break;
                case DOWN_ERROR:
                    notification.flags = Notification.FLAG_AUTO_CANCEL;  
                    NotificationHelper.setLatestEventInfo(notification, context.getString(R.string.app_name),context.getString(R.string.down_fail), null);
                    notificationManager.notify(R.layout.notification_item, notification);
                    if(callBack != null)
                		callBack.callback(1, null);
                    break;
                default:
                	break;
            }
        }
    };
}
