/*
 * Resizes the images picked in the starting intent, saves each under its upload file name and
 * uploads them one after another on a pool thread, showing progress and result per tile in a grid.
 * Start notices and upload outcomes reach mHandler as messages whose obj is the file name. The
 * handler sets the matching ImageItem's uploadState, records success by list index in
 * uploadResuleHashMap and redraws. Once every index is recorded as succeeded, the stored album
 * upload count is raised, the album folder is deleted and the screen closes. Tapping a failed tile
 * sends that file again on a new thread.
 */
package com.velnetix.yuai.ui.activity.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.file.FileManager.FileType;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.json.JsonUploadPhotoResultBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.utils.ImageUploadUtils;
import com.velnetix.yuai.ui.activity.photopicker.model.ImageItem;
import com.velnetix.yuai.ui.activity.photopicker.utils.ImageDisplayer;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumUploadActivity extends BaseActivity{
	public static final String UPLOAD_TYPE="upload_type";
	public static final String UPLOAD_GALLERY_LIST="upload_list";
	/**
	 * Message codes for mHandler; the obj of each message is the upload file name that identifies
	 * the item.
	 */
	private static final int UPLOAD_IMAGE_SUCCESS = 0;
	private static final int UPLOAD_IMAGE_FAILURE = 1;
	private static final int START_UPLOAD=2;
	private GalleryGridUploadAdapter adapter;
	private ArrayList<ImageItem> listData;
	private CustomTitleBar titleBar;
	private MyGridView gv;
	/**
	 * List index to whether that item's upload succeeded; it is written from the pool thread and
	 * the main thread, so every access locks on the activity.
	 */
	public HashMap<Integer,Boolean> uploadResuleHashMap;
	/**
	 * Read from the intent; 3 makes every upload send lock 1, any other value sends 0.
	 */
	private int operaType=0;
	/**
	 * Set by the failure callback and read by the failure toast, so the toast shows whatever text
	 * was stored last.
	 */
	private String uploadFailureStr="";
	// Upload states: 1 uploading, 2 succeeded, 3 failed
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_IMAGE_SUCCESS:
				if(msg.obj!=null) {
					String currentUploadFile=String.valueOf(msg.obj);
					updateUploadState(currentUploadFile,2);
				}
				// Checked after every success, so only the last success in the batch closes the
				// screen.
				boolean isOver=checkDownLoadOver();
				if(isOver){
					showToast("上传成功");
					// Removes the FileType.Album folder before closing.
					FileManager.checkDirIsExistsDelete(FileType.Album);
					AlbumUploadActivity.this.finish();
				}
				break;
			case UPLOAD_IMAGE_FAILURE:
				if(msg.obj!=null) {
					String currentUploadFile=String.valueOf(msg.obj);
					updateUploadState(currentUploadFile,3);
					Toast.makeText(AlbumUploadActivity.this, uploadFailureStr, Toast.LENGTH_LONG).show();
				}
				break;
			case START_UPLOAD:
				if(msg.obj!=null) {
					String startUploadFileName=String.valueOf(msg.obj);
					updateUploadState(startUploadFileName,1);
				}
				break;
			}
		}
	};
	@Override
	public int getContentViewLayoutId() {
		return R.layout.gallery_gridview_upload_activity;
	}

	@Override
	public void initViewsUIController() {
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		if(getIntent().getSerializableExtra(UPLOAD_GALLERY_LIST)!=null){
			listData = (ArrayList<ImageItem>) getIntent().getSerializableExtra(UPLOAD_GALLERY_LIST);
		}
		// Used when uploading: 3 sends lock 1, anything else 0.
		operaType=getIntent().getIntExtra(UPLOAD_TYPE, 0);
		titleBar=(CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				AlbumUploadActivity.this.finish();
			}
		});
		adapter=new GalleryGridUploadAdapter(AlbumUploadActivity.this,listData);
		gv =  (MyGridView)super.findViewById(R.id.ggv);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				ImageItem imageItem=adapter.getItem(arg2);
				// Tapping a failed item retries its upload
				if(imageItem!=null){
					// Only tiles in state 3 react. The file saved during the first pass is sent
					// again by name without resizing, after the tile is first set to uploading.
					if(imageItem.uploadState==3) {
						if(!StringUtils.stringEmpty(imageItem.uploadFileName)) {
							final String uploadFileName=imageItem.uploadFileName;
							Message msg=new Message();
							msg.what=START_UPLOAD;
							msg.obj=uploadFileName;
							mHandler.sendMessage(msg);
							new Thread(){
								@Override
								public void run() {
									int lock=0;
									if(operaType==3) {
										lock=1;
									}
									updateUserInfoHeadSubmit(uploadFileName,lock);
								}
							}.start();
						}
					}
				}
			}
		});
		// Starts the whole batch once the grid is set up.
		if(listData!=null && listData.size()>0){
			revitionImageSizeSaveSdcard(listData);
		}
	}

	/**
	 * Runs on the app's shared pool so resizing and uploading stay off the main thread, taking
	 * items one at a time in list order. The result map is created here, before any index is
	 * marked.
	 */
	public void revitionImageSizeSaveSdcard(final ArrayList<ImageItem> imageListData) {
		if (imageListData != null&&imageListData.size()>0) {
			final AppContext appContext = AppContext.getInstance();
			appContext.getGlobalThreadPools().execute(new Runnable() {
				@SuppressLint("UseSparseArrays")
				public void run() {
					int lock=0;
					if(operaType==3) {
						lock=1;
					}
					uploadResuleHashMap=new HashMap<Integer,Boolean>();
					for(int i=0;i<imageListData.size();i++){
						ImageItem imageItem=imageListData.get(i);
						if(imageItem!=null){
							String fileName=imageItem.uploadFileName;
							// Prefers the full source path and falls back to the thumbnail; with
							// neither, nothing is saved but the upload is still requested for that
							// name.
							if(!StringUtils.stringEmpty(imageItem.sourcePath)) {
								revitionImageSizeSaveSdcard(imageItem.sourcePath, fileName);
							}else if(!StringUtils.stringEmpty(imageItem.thumbnailPath)){
								revitionImageSizeSaveSdcard(imageItem.thumbnailPath, fileName);
							}
							// Entering the index as false means it exists but does not count as
							// done until a success message flips it to true.
							synchronized (AlbumUploadActivity.this) {
								uploadResuleHashMap.put(i, false);
							}
							Message msg=new Message();
							msg.what=START_UPLOAD;
							msg.obj=fileName;
							mHandler.sendMessage(msg);
							updateUserInfoHeadSubmit(fileName,lock);
						}
					}
				}
			});
		}
	}

	/**
	 * Resizes through ImageUtils and saves under fileName only if a bitmap came back. An
	 * IOException is printed and swallowed, so the caller goes on to upload that name regardless.
	 */
	public void revitionImageSizeSaveSdcard(String operaFilePath,String fileName){
		try {
			Bitmap bitmap=ImageUtils.revitionImageSize(operaFilePath);
			if(bitmap!=null){
				FileManager.saveMyAlumbBitmapToSdcard(bitmap, fileName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the named file with the lock flag. Each outcome is posted to mHandler instead of
	 * touching views directly. On success with data it also broadcasts gallery_data_change_action
	 * with change type 2 and the returned data. A result with null data sends nothing and leaves
	 * the tile shown as uploading.
	 */
	public void updateUserInfoHeadSubmit(final String imageFileName,int lock) {
		ImageUploadUtils.UserUploadImageImpl(imageFileName, new ResponseListener() {
			@Override
			public void requestSuccess(Object result) {
				if(result!=null) {
					JsonUploadPhotoResultBean jsonUpdateUserInfo=(JsonUploadPhotoResultBean)result;
					if(jsonUpdateUserInfo!=null && jsonUpdateUserInfo.data!=null) {
						Message msg=new Message();
						msg.what=UPLOAD_IMAGE_SUCCESS;
						msg.obj=imageFileName;
						mHandler.sendMessage(msg);
						Intent intent = new Intent("gallery_data_change_action");
						intent.putExtra("gallery_change_type", 2);
						intent.putExtra("gallery_add_info", jsonUpdateUserInfo.data);
						sendBroadcast(intent);
					}
				}
			}
			@Override
			public void requestFailure(int errorCode, String failureStr) {
				uploadFailureStr=failureStr;
				Message msg=new Message();
				msg.what=UPLOAD_IMAGE_FAILURE;
				msg.obj=imageFileName;
				mHandler.sendMessage(msg);
			}
		}, lock);
	}
	
	/**
	 * Counts indices marked true across the whole list. Example: 3 items with two successes gives
	 * 2, not 3, so it returns false. The third success gives 3, the stored count grows by 3 and it
	 * returns true.
	 */
	public boolean checkDownLoadOver(){
		int currentAlreadUploadAlbum=AppSharedData.getCurrentAlreadUploadAlbumCount();
		if(listData!=null && listData.size()>0 ){
			int downloadOverCount=0;
			synchronized (AlbumUploadActivity.this) {
				for(int i=0;i<listData.size();i++){
					if(uploadResuleHashMap.containsKey(i)){
						boolean result=uploadResuleHashMap.get(i);
						if(result) {
							downloadOverCount++;
						}
					}
				}
			}
			if(downloadOverCount==listData.size()){
				AppSharedData.saveCurrentAlreadUploadAlbumCount(currentAlreadUploadAlbum+downloadOverCount);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Matches on uploadFileName and stops at the first match; state 2 also records success at that
	 * index. The grid is redrawn whether or not a match was found.
	 */
	public void updateUploadState(String uploadFileName,int uploadState) {
		if(listData!=null && listData.size()>0) {
			for(int i=0;i<listData.size();i++) {
				ImageItem imageItem=listData.get(i);
				if(imageItem!=null && !StringUtils.stringEmpty(imageItem.uploadFileName) && imageItem.uploadFileName.equals(uploadFileName)) {
					imageItem.uploadState=uploadState;
					if(uploadState==2){
						synchronized (AlbumUploadActivity.this) {
							uploadResuleHashMap.put(i, true);
						}
					}
					break;
				}
			}
			if(adapter!=null) {
				adapter.ResetListData(listData);
			}
		}
	}
	
	
	public class GalleryGridUploadAdapter extends BaseAdapter{
		private Context mContext; 
		private LayoutInflater layoutInflater = null;
		private ViewHolder viewholder;
		private ArrayList<ImageItem> galleryListData;
		public GalleryGridUploadAdapter(Context context,ArrayList<ImageItem> galleryList){
			this.mContext = context;
			this.galleryListData=galleryList;
			layoutInflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void ResetListData(ArrayList<ImageItem> galleryList){
			this.galleryListData=galleryList;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return galleryListData!=null?galleryListData.size():0;
		}

		@Override
		public ImageItem getItem(int arg0) {
			return galleryListData!=null?galleryListData.get(arg0):null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses the holder kept in the recycled view's tag. State 0 hides both progress and
		 * result; 1 shows only progress; 2 and 3 show the ok or fail icon. Any other state leaves
		 * the recycled view's visibility as it was.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ImageItem galleryInfo=getItem(position);
			if(galleryInfo!=null){
				if (convertView == null) {
					viewholder = new ViewHolder();
					convertView = layoutInflater.inflate(R.layout.gallery_gridview_upload_item,null, false);
					viewholder.itemImage = (ImageView) convertView.findViewById(R.id.drag_gridview_image);
					viewholder.uploadProgress=(ProgressBar) convertView.findViewById(R.id.upload_progress);
					viewholder.uploadResult=(ImageView) convertView.findViewById(R.id.upload_result);
					convertView.setTag(viewholder);
				} else {
					viewholder = (ViewHolder) convertView.getTag();
				}
				String thumbPath=galleryInfo.thumbnailPath;
				String sourcePath=galleryInfo.sourcePath;
				ImageDisplayer.getInstance(mContext).displayBmp(viewholder.itemImage, thumbPath, sourcePath);
				switch (galleryInfo.uploadState) {
				case 0:
					viewholder.uploadProgress.setVisibility(View.GONE);
					viewholder.uploadResult.setVisibility(View.GONE);
					break;
				case 1:
					viewholder.uploadProgress.setVisibility(View.VISIBLE);
					viewholder.uploadResult.setVisibility(View.GONE);
					break;
				case 2:
					viewholder.uploadProgress.setVisibility(View.GONE);
					viewholder.uploadResult.setVisibility(View.VISIBLE);
					viewholder.uploadResult.setImageResource(R.drawable.upload_photos_ok);
					break;
				case 3:
					viewholder.uploadProgress.setVisibility(View.GONE);
					viewholder.uploadResult.setVisibility(View.VISIBLE);
					viewholder.uploadResult.setImageResource(R.drawable.upload_photos_fail);
					break;
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds the three child views so a recycled row skips findViewById.
	 */
	public class ViewHolder {
		private ImageView itemImage;
		private ProgressBar uploadProgress;
		private ImageView uploadResult;
	}

	@Override
	public void keyCodePressedHome() {
	}
}
