/*
 * Shows the signed-in user's album as a grid that can be reordered by dragging, with tap to open a
 * zoom view and long press for a menu to lock, unlock, view or delete a photo. Uploads start from
 * a picker or the camera, after a check of the remaining album quota, and hand the chosen images
 * to AlbumUploadActivity. Server calls run on the app's global thread pool, and their results
 * reach mHandler on the main thread, which updates the static dragGalleryList and the lock-state
 * map and broadcasts the change. A registered receiver adds photos announced by other screens and
 * records unlock and like events by image id.
 */
package com.velnetix.yuai.ui.activity.album;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonBasicsBean;
import com.velnetix.yuai.json.JsonLookUserInfoBean.GalleryInfo;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.album.zoom.AlbumTouchZoomActivity;
import com.velnetix.yuai.ui.activity.photopicker.ImageBucketChooseActivity;
import com.velnetix.yuai.ui.activity.photopicker.model.ImageItem;
import com.velnetix.yuai.ui.activity.setting.VipMembersActivity;
import com.velnetix.yuai.ui.dialog.CustomizeListDialogs;
import com.velnetix.yuai.ui.dialog.CustomizeListDialogs.DialogMenuItem;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.draggrid.DragGalleryGridAdapter;
import com.velnetix.yuai.ui.view.draggrid.DragGridViewEx;
import com.prirabex.voicegames.webapi.AccountApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The grid adapter wraps dragGalleryList itself, so any change to the list must be followed by
 * resetGalleryDragAdapter or notifyDataSetChanged to appear on screen.
 */
public class AlbumDragActivity extends BaseActivity{
	
	private LinearLayout uploadLayout;
	private LinearLayout uploadLayout2,uploadLayout3,bottomLayout;
	private CustomTitleBar titleBar;
	/**
	 * Request code for the picker result; it differs from TAKE_PICTURE so onActivityResult can
	 * tell the two results apart.
	 */
	public static final int SELECT_PICTURE=999;
	/**
	 * Extra holding the change kind on a GALLERY_DATA_CHANGE_ACTION broadcast: this class sends 1
	 * for a delete and 3 for a new order, and its receiver handles only 2, an added photo.
	 */
	public static final String GALLERY_CHANGE_TYPE = "gallery_change_type"; 
	public static final String GALLERY_DATA_CHANGE_ACTION = "gallery_data_change_action"; 
	public static final String GALLERY_CHANGE_ADD_INFO = "gallery_add_info";
	public static final String GALLERY_CHANGE_IMAGE_ID = "gallery_item_id";
	private static final int TAKE_PICTURE = 888;
	private DragGridViewEx  gv;
	private DragGalleryGridAdapter adapter;
	/**
	 * Static, so it is shared by every instance of this activity. It is filled from the launch
	 * intent and changed in place by the delete handler and the receiver.
	 */
	private static ArrayList<GalleryInfo> dragGalleryList;
	public static final String DRAGAA_GALLERY_List_KEY="gallery_zoom_list_key";
	private IntentFilter filter;
	private GalleryChangeReceiver changeReceiver;
	/**
	 * File path of the pending camera shot, set by takePhoto and read when TAKE_PICTURE returns;
	 * an empty value means no shot was started.
	 */
	private String path="";
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLikeMap = new HashMap<Integer, Boolean>();
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLockMap = new HashMap<Integer, Boolean>();
	public static final String MY_LOCK_STATE_CHANGE_ACTION = "my_lock_state_change_action";
	public static final String My_LOKC_STATE_TYPE = "my_lock_state_type";
	//设置图片锁的HashMap
	private HashMap<Integer, Boolean> userOperaLockStateHashMap = new HashMap<Integer, Boolean>();
	/**
	 * Message codes for mHandler; worker threads post them so the UI work runs on the main thread.
	 */
	private static final int DELETE_ALUMB_SUCCESS = 0;
	private static final int DELETE_ALUMB_FAILURE = 1;
	private static final int IMAGE_LOCK_SUCCESS = 2;
	private static final int IMAGE_LOCK_FAILURE = 3;
	/**
	 * Which upload button opened the source dialog (1, 2 or 3); it is passed on as "upload_type".
	 */
	private int operaType = 0;
	@SuppressWarnings("unchecked")
	@Override
	public void initViewsUIController() {
		// Seeds the lock map from each photo's lock field: 1 maps to true and any other value to
		// false, while null entries are skipped. If the extra is absent, the static list keeps its
		// earlier contents.
		if(getIntent().getSerializableExtra(DRAGAA_GALLERY_List_KEY)!=null){
			dragGalleryList = (ArrayList<GalleryInfo>) getIntent().getSerializableExtra(DRAGAA_GALLERY_List_KEY);
			if(dragGalleryList!=null&&dragGalleryList.size()>0){
				for(int i=0;i<dragGalleryList.size();i++){
					GalleryInfo galleryInfo = dragGalleryList.get(i);
					if(galleryInfo!=null){
						if(galleryInfo.lock==1){
							userOperaLockStateHashMap.put(galleryInfo.id, true);
						}else{
							userOperaLockStateHashMap.put(galleryInfo.id, false);
						}
					}
				}
			}
		}
		// These overwrite the initialised maps, so the maps are null when the launch intent lacks
		// the extras.
		alreadLikeMap = (HashMap<Integer,Boolean>)getIntent().getSerializableExtra("alread_like_map_key");
		alreadLockMap = (HashMap<Integer,Boolean>)getIntent().getSerializableExtra("alread_lock_map_key");
		filter = new IntentFilter();
	    filter.addAction(GALLERY_DATA_CHANGE_ACTION);
	    filter.addAction("image.unlock.action");
	    filter.addAction("image.like.action");
	    changeReceiver = new GalleryChangeReceiver();
		// The receiver stays registered until onDestroy unregisters it.
		registerReceiver(changeReceiver,filter);
	}
	

	@Override
	public int getContentViewLayoutId() {
		return R.layout.gallery_gridview_drag_activity;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar=(CustomTitleBar)findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			
			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});
		uploadLayout = (LinearLayout)findViewById(R.id.upload_thumb_layout);
		bottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);
		// A current sex value of 1 shows the bottom layout and hides the first upload button; any
		// other value does the reverse.
		if(LoginUserSession.getInstance().getCurrentSex()==1){
			 bottomLayout.setVisibility(View.VISIBLE);
			 uploadLayout.setVisibility(View.GONE);
		}else{
			 bottomLayout.setVisibility(View.GONE);
			 uploadLayout.setVisibility(View.VISIBLE);
		}
		uploadLayout2 = (LinearLayout)findViewById(R.id.upload_thumb_layout_2);
		uploadLayout3 = (LinearLayout)findViewById(R.id.upload_thumb_layout_3);
		uploadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectPhotoList(1);
			}
		});
		uploadLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectPhotoList(2);
			}
		});
		uploadLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectPhotoList(3);
			}
		});
		gv = (DragGridViewEx)super.findViewById(R.id.ggv);
		// This must follow the assignment of gv, because resetGalleryDragAdapter calls
		// gv.setAdapter.
		resetGalleryDragAdapter();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Opens the zoom screen with the whole list, the tapped photo and both maps, so it
				// can page through the photos and know their like and unlock state.
				GalleryInfo galleryInfo = (GalleryInfo) adapter.getItem(position);
				if(galleryInfo!=null){
					Bundle bundle = new Bundle();
					bundle.putSerializable(DRAGAA_GALLERY_List_KEY, dragGalleryList);
					bundle.putSerializable("gallery_select_key",galleryInfo);
					bundle.putSerializable("is_from_alumb", true);
					bundle.putSerializable("alread_like_map_key", alreadLikeMap);
					bundle.putSerializable("alread_lock_map_key", alreadLockMap);
					AppUtils.startForwardActivity(AlbumDragActivity.this, AlbumTouchZoomActivity.class, false,bundle);
				}
			}
		});
		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// 启动震动
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				if (vibrator.hasVibrator()) 
				{
					// The pattern waits 0 ms and then vibrates for 100 ms; a repeat index of -1
					// plays it once.
					long[] pattern = { 0, 100 }; // OFF/ON/OFF/ON...
					vibrator.vibrate(pattern, -1);
				}
				GalleryInfo galleryInfo = (GalleryInfo) adapter.getItem(position);
				if(galleryInfo!=null){
					showOnItemLongDialogMenu(galleryInfo);
				}
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
		// Event 1 from the adapter starts saving the current order; other event codes are ignored.
		adapter.m_IUpdataChange = new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) 
			{
				switch (eventModel) {
				case 1:
					// The copy is taken on the main thread, so the worker thread walks a fixed
					// order even if a delete or add changes dragGalleryList meanwhile.
					final ArrayList<GalleryInfo> sortSnapshot = new ArrayList<GalleryInfo>(dragGalleryList);
					Thread th = new Thread() {
						@Override
						public void run() 
						{
							// 保存设置
							StringBuilder galleryIds = new StringBuilder();
							for (GalleryInfo galleryInfo : sortSnapshot) 
							{
								// Every id is followed by a comma, so ids 7, 3 and 9 give
								// "7,3,9,".
								galleryIds.append(String.valueOf((galleryInfo.id))).append(",");
							}
							Intent intent =  new Intent(GALLERY_DATA_CHANGE_ACTION);
							 intent.putExtra(AlbumDragActivity.DRAGAA_GALLERY_List_KEY,sortSnapshot);
							 intent.putExtra(AlbumDragActivity.GALLERY_CHANGE_TYPE,3);
							 // The new order is broadcast before the server request and does not
							 // depend on its result; this activity's own receiver ignores type 3.
							 sendBroadcast(intent);
							// Called from the worker thread, alumbGallerySort still hands the
							// request to the thread pool.
							alumbGallerySort(galleryIds.toString());
						}
					};
					th.start();
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	public void keyCodePressedHome() {
	}
	
	/**
	 * 长按图片弹出对话框
	 * @param itemInfo
	 */
	public void showOnItemLongDialogMenu(final GalleryInfo itemInfo){
		List<DialogMenuItem> listData = new ArrayList<DialogMenuItem>();
		// The lock or unlock item is offered only when the current sex value is 1 and the photo's
		// id is in the lock map; menu ids are 0 unlock, 1 lock, 2 view and 3 delete.
		if(LoginUserSession.getInstance().getCurrentSex()==1&&userOperaLockStateHashMap!=null&&userOperaLockStateHashMap.containsKey(itemInfo.id)){
			if(userOperaLockStateHashMap.get(itemInfo.id)){
				listData.add(new DialogMenuItem(0, "取消私照"));
			}else{
				listData.add(new DialogMenuItem(1, "设为私照"));
			}
		}
		listData.add(new DialogMenuItem(2, "查看大图"));
		listData.add(new DialogMenuItem(3, "删除照片"));
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("请选择:");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// Only event 1, a picked item, acts; the dialog closes before the chosen action
				// runs.
				if(eventModel==1){
					customizeDialogs.dismiss();
					if(ob!=null){
						DialogMenuItem menuInfo = (DialogMenuItem) ob;
						switch(menuInfo.menuID){
						case 0:
							//取消锁定;
							if(itemInfo!=null){
								alumbGalleryImageLock(itemInfo.id,0);
							}
							break;
						case 1:
							if(itemInfo!=null){
								alumbGalleryImageLock(itemInfo.id,1);
							}
							break;
						case 2:
							Bundle bundle = new Bundle();
							bundle.putSerializable(DRAGAA_GALLERY_List_KEY, dragGalleryList);
							bundle.putSerializable("gallery_select_key",itemInfo);
							bundle.putSerializable("is_from_alumb", true);
							bundle.putSerializable("alread_like_map_key", alreadLikeMap);
							bundle.putSerializable("alread_lock_map_key", alreadLockMap);
							AppUtils.startForwardActivity(AlbumDragActivity.this, AlbumTouchZoomActivity.class, false,bundle);
							break;
						case 3:
							if(itemInfo!=null){
								deleteAlumbImage(itemInfo.id);
							}
							break;
						}
					}
				}
			}
		});
		customizeDialogs.show();
	}
	
	
	/**
	 * 选择上传照片列表选项框
	 */
	public void showSelectPhotoList(int selectType){
		operaType = selectType;
		List<DialogMenuItem> listData = new ArrayList<DialogMenuItem>();
		listData.add(new DialogMenuItem(0, "本地图片"));
		listData.add(new DialogMenuItem(1, "手机拍摄"));
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("上传图片");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				if(eventModel==1){
					customizeDialogs.dismiss();
					// The remaining quota is the VIP or the normal album limit minus the uploads
					// already counted. For example, a limit of 8 with 5 uploaded leaves 3, which
					// the picker receives as "can_add_image_size".
					int currentAlreadUploadAlbumCount = AppSharedData.getCurrentAlreadUploadAlbumCount();
					int currentVip = LoginUserSession.getInstance().getUserVip();
					 int uploadCount=0;
					 if(currentVip>0){
						 uploadCount = AppConfig.vip_albumCount-currentAlreadUploadAlbumCount;
					 }else{
						 uploadCount = AppConfig.albumCount-currentAlreadUploadAlbumCount;
					 }
					if(ob!=null){
						DialogMenuItem menuInfo = (DialogMenuItem) ob;
						switch(menuInfo.menuID){
						case 0:
							   if(uploadCount>0){
									Intent intent = new Intent(AlbumDragActivity.this,ImageBucketChooseActivity.class);
									intent.putExtra("can_add_image_size", uploadCount);
									startActivityForResult(intent, SELECT_PICTURE);
								}else{
									// At zero or below, a VIP user gets a limit toast and a
									// non-VIP user is offered VIP.
									if(currentVip>0){
										 showToast("相册照片个数已经达到上限");
									 }else{
										 showOpenVipDialog();
									 }
								}
							 break;
						case 1:
							if(uploadCount>0){
								 takePhoto();
							 }else{
								 if(currentVip>0){
									 showToast("相册照片个数已经达到上限");
								 }else{
									showOpenVipDialog();
								 }
							}
							break;
						}
					}
				}
			}
		});
		customizeDialogs.show();
	}
	
	/**
	 * 显示开通Vip
	 */
	public void showOpenVipDialog(){
		ViewUtils.showCustomDialog(this, StringUtils.getResourcesString(R.string.btn_cancle), "开通VIP", "开通VIP可以上传更多的照片到相册", new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// Event 1, the confirm button, opens the VIP screen.
				if(eventModel==1){
					AppUtils.startForwardActivity(AlbumDragActivity.this, VipMembersActivity.class, false);
				}
			}
		});
	}
	/**
	 * 调用系统相机拍照
	 */
	public void takePhoto(){
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is the current time in milliseconds, under "myimage" on external storage;
		// mkdirs creates the folder when the file does not exist yet.
		File vFile = new File(Environment.getExternalStorageDirectory()+ "/myimage/", String.valueOf(System.currentTimeMillis())+ ".jpg");
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// The path is stored before the camera starts so the result handler can find the file.
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result needs RESULT_OK and a stored path. The picker result does not check
		// resultCode and depends only on "image_list" being in the returned data.
		switch(requestCode){
		case TAKE_PICTURE:
			if(resultCode==RESULT_OK){
				if(!TextUtils.isEmpty(path)){
					ArrayList<ImageItem>	uploadGalleryList = new ArrayList<ImageItem>();
					ImageItem imageItem = new ImageItem();
					imageItem.sourcePath = path;
					imageItem.uploadFileName=NetworkUtils.getUploadImageUrlNameBy(path);
					uploadGalleryList.add(imageItem);
					Bundle bundle = new Bundle();
					bundle.putSerializable("upload_list",uploadGalleryList);
					bundle.putInt("upload_type", operaType);
					AppUtils.startForwardActivity(AlbumDragActivity.this, AlbumUploadActivity.class, false, bundle);
				}
			}
			break;
		case SELECT_PICTURE:
			if(data!=null&&data.getSerializableExtra("image_list")!=null){
				 ArrayList<ImageItem> selectList =(ArrayList<ImageItem>) data.getSerializableExtra("image_list");
				 if(selectList!=null&&selectList.size()>0){
					 ArrayList<ImageItem>	uploadGalleryList = new ArrayList<ImageItem>();
					 if(selectList!=null&&selectList.size()>0){
						 for(int i =0 ;i< selectList.size();i++){
							 ImageItem imageItem = selectList.get(i);
							 // The upload name comes from the source path, or else the thumbnail
							 // path. An item with neither is still added, just without a name.
							 if(!StringUtils.stringEmpty(imageItem.sourcePath)){
								 imageItem.uploadFileName=NetworkUtils.getUploadImageUrlNameBy(imageItem.sourcePath);
							 }else if(!StringUtils.stringEmpty(imageItem.thumbnailPath)){
								 imageItem.uploadFileName=NetworkUtils.getUploadImageUrlNameBy(imageItem.thumbnailPath);
							 }
							 uploadGalleryList.add(imageItem);
						 }
					 }
					 Bundle bundle = new Bundle();
						bundle.putSerializable("upload_list",uploadGalleryList);
						bundle.putInt("upload_type", operaType);
						// Both sources end on the upload screen, with the list and the button
						// number from operaType.
						AppUtils.startForwardActivity(AlbumDragActivity.this, AlbumUploadActivity.class, false, bundle);
				 }
			}
			break;
		}
	}

	

	public void deleteAlumbImage(final int imageID){
		if(!NetworkUtils.isNetworkAvailable()){
			// Offline, the failure message has no obj, and the handler shows only a toast.
			mHandler.sendEmptyMessage(DELETE_ALUMB_FAILURE);
		}else{
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() 
			{
				@Override
				public void run()
				{
					// This runs on a pool thread; the listener posts its result to mHandler, and
					// the success message carries the id as a boxed Integer.
					String requestResult=AccountApi.getInstance().deleteAlumbImage(imageID);
					ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener()
					{
						@Override
						public void requestSuccess(Object result) {
							Message msg = new Message();
							msg.what = DELETE_ALUMB_SUCCESS;
							msg.obj = imageID;
							mHandler.sendMessage(msg);
						}
						@Override
						public void requestFailure(int errorCode, String failureStr) {
							Message msg = new Message();
							msg.what = DELETE_ALUMB_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
					});
				}
			});
		}
	}
	
	/**
	 * 相册上传图片排序
	 */
	public void alumbGallerySort(final String gidstring){
		 // Offline, the sort is skipped without notice, and the server's answer is only logged.
		 if(NetworkUtils.isNetworkAvailable()){
			 AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() 
				{
					@Override
					public void run()
					{
						String requestResult=AccountApi.getInstance().userAlumbGallerySort(gidstring);
						ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener()
						{
							@Override
							public void requestSuccess(Object result) {
								Log.i("SortGallery", "成功!");
							}
							@Override
							public void requestFailure(int errorCode, String failureStr) {
								Log.i("SortGallery", "失败!");
							}
						});
					}
			 });
		 }
	}
	/**
	 * 锁定取消锁定图片
	 * @param imageID
	 * @param type
	 */
	public void alumbGalleryImageLock(final int imageID,final int type){
		// The progress dialog opens first; both the success and failure handler cases close it,
		// including the offline failure.
		showProgressDialog("请稍后...", true);
		if(!NetworkUtils.isNetworkAvailable()){
			mHandler.sendEmptyMessage(IMAGE_LOCK_FAILURE);
		}else{
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() 
			{
				@Override
				public void run()
				{
					String requestResult=AccountApi.getInstance().userImageLock(imageID, type);
					ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener()
					{
						@Override
						public void requestSuccess(Object result) {
							Message msg = new Message();
							msg.what = IMAGE_LOCK_SUCCESS;
							msg.obj = imageID;
							msg.arg1 = type;
							mHandler.sendMessage(msg);
							// On success the new lock state is also broadcast, with the type and
							// image id, from the worker thread.
							Intent intent = new Intent(MY_LOCK_STATE_CHANGE_ACTION);
							intent.putExtra(My_LOKC_STATE_TYPE, type);
							intent.putExtra(GALLERY_CHANGE_IMAGE_ID, imageID);
							sendBroadcast(intent);
						}
						@Override
						public void requestFailure(int errorCode, String failureStr) {
							Message msg = new Message();
							msg.what = IMAGE_LOCK_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
						});
					}
			});
			 }
		    }
	
	public void resetGalleryDragAdapter(){
		// A new adapter is built over the same list each time, and the drag handle id is set
		// again.
		adapter = new DragGalleryGridAdapter(this,dragGalleryList);
		adapter.setFastCallBack(downImageCallBack);
		gv.setAdapter(adapter);
		gv.setDragImageId(R.id.user_photo_gridview_item_image_relative);
	}
	private FastCallBack downImageCallBack=new FastCallBack() {
		
		@Override
		public void callback(int eventModel, Object ob) {
			// The adapter may call this from another thread, so the refresh is moved to the UI
			// thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DELETE_ALUMB_SUCCESS:
					if(msg.obj!=null){
						// Removes the first photo with a matching id, drops its lock entry and
						// rebuilds the grid.
						int imageID = (Integer)msg.obj;
					          if(dragGalleryList!=null&&dragGalleryList.size()>0){
					        	 
					        	for(int i = 0 ;i< dragGalleryList.size();i++){
					        		GalleryInfo info =  dragGalleryList.get(i);
					        		if(info!=null&&info.id==imageID){
					        			userOperaLockStateHashMap.remove(imageID);
					        			dragGalleryList.remove(i);
					        			resetGalleryDragAdapter();
					        			break;
					        		}
					        	}
					         }
					          int currentAlreadUploadAlbum = AppSharedData.getCurrentAlreadUploadAlbumCount();
					          // The saved upload count drops by one and a type 1 broadcast goes
					          // out even when no photo matched; a count of 5 becomes 4.
					          AppSharedData.saveCurrentAlreadUploadAlbumCount(currentAlreadUploadAlbum-1);
					          Intent intent =  new Intent(GALLERY_DATA_CHANGE_ACTION);
					            intent.putExtra(AlbumDragActivity.GALLERY_CHANGE_TYPE,1);
					            intent.putExtra(AlbumDragActivity.GALLERY_CHANGE_IMAGE_ID,imageID);
					  		    sendBroadcast(intent);
					}
				   break;
				case DELETE_ALUMB_FAILURE:
					 showToast("删除失败");
				break;
				case IMAGE_LOCK_SUCCESS:
					cancelProgressDialog();
					showToast("设置成功");
					// arg1 carries the requested type: 1 stores true and 0 stores false for the
					// matching id. The GalleryInfo lock fields are left unchanged, so the map
					// alone drives the menu.
					int type = msg.arg1;
					if(msg.obj!=null){
						int messageID = (Integer)msg.obj;
						for(int i =0 ;i< dragGalleryList.size();i++){
							GalleryInfo galleryInfo = dragGalleryList.get(i);
							if(galleryInfo!=null&&galleryInfo.id==messageID){
								if(type == 1){
									//添加
									userOperaLockStateHashMap.put(messageID, true);
								}else if(type == 0){
									//解锁
									userOperaLockStateHashMap.put(galleryInfo.id, false);
								}
							}
						}
					}
					break;
				case IMAGE_LOCK_FAILURE:
					cancelProgressDialog();
					showToast("设置失败");
					break;
			}
		};
	};
	
	/**
	 * Type 2 puts the announced photo first with its lock state and rebuilds the grid. The unlock
	 * and like actions record the image id as true, and an id of 0 or below, including a missing
	 * extra's default of 0, is ignored.
	 */
	public class GalleryChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(GALLERY_DATA_CHANGE_ACTION.equals(action)){
				int changeType = intent.getIntExtra(GALLERY_CHANGE_TYPE,0);
				switch(changeType){
				case 2:
					    if(intent.getSerializableExtra(GALLERY_CHANGE_ADD_INFO)!=null){
					    	GalleryInfo galleryInfo = (GalleryInfo)intent.getSerializableExtra(GALLERY_CHANGE_ADD_INFO);
							if(galleryInfo!=null&&dragGalleryList!=null){
								dragGalleryList.add(0,galleryInfo);
								userOperaLockStateHashMap.put(galleryInfo.id, galleryInfo.lock==1);
								resetGalleryDragAdapter();
					    	}
						}
					break;
				}
				
			}else if("image.unlock.action".equals(action)){
				int alumbImageid = intent.getIntExtra("image_id", 0);
				if(alumbImageid>0){
					alreadLockMap.put(alumbImageid, true);
				}
			}else if("image.like.action".equals(action)){
				int alumbImageid = intent.getIntExtra("image_id", 0);
				if(alumbImageid>0){
					alreadLikeMap.put(alumbImageid, true);
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the field to null after unregistering keeps a second call from unregistering the
		// receiver again.
		if(changeReceiver!=null){
			unregisterReceiver(changeReceiver);
			changeReceiver=null;
		}
	}
}
