/*
 * Shows a grid of gallery images handed in through the starting intent, drawing locked entries
 * blurred with a lock icon until their id appears in the unlock map, and opens a zoom screen for a
 * tapped image. initViewsUIController reads the list and the like and lock maps and registers a
 * broadcast receiver. The grid adapter holds the same lock map object. The receiver edits that map
 * when other screens report unlocks, likes or lock changes, then asks the adapter to redraw. The
 * receiver is unregistered in onDestroy.
 */
package com.velnetix.yuai.ui.activity.album;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.json.JsonLookUserInfoBean.GalleryInfo;
import com.velnetix.yuai.ui.activity.album.zoom.AlbumTouchZoomActivity;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumActivity extends BaseActivity {
	public static final String GALLERY_List_KEY = "gallery_list_key";
	private IntentFilter filter;
	private GalleryChangeReceiver changeReceiver;
	private ArrayList<GalleryInfo> galleryGridList;
	private GalleryGridAdapter adapter;
	private CustomTitleBar titleBar;
	private MyGridView gv;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,Boolean> alreadLikeMap=new HashMap<Integer,Boolean>();
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,Boolean> alreadLockMap=new HashMap<Integer,Boolean>();
	@Override
	public int getContentViewLayoutId() {
		return R.layout.gallery_gridview_activity;
	}

	@Override
	public void initViewsUIController() {
		if(getIntent().getSerializableExtra(GALLERY_List_KEY)!=null){
			galleryGridList = (ArrayList<GalleryInfo>) getIntent().getSerializableExtra(GALLERY_List_KEY);
		}
		// Replaces the maps created at declaration with the ones the caller passed, both keyed by
		// image id.
		alreadLikeMap=(HashMap<Integer, Boolean>) getIntent().getSerializableExtra("alread_like_map_key");
		alreadLockMap=(HashMap<Integer, Boolean>) getIntent().getSerializableExtra("alread_lock_map_key");
		// The three actions let the grid follow unlocks, likes and lock toggles made on other
		// screens while this one is open; the receiver stays registered until onDestroy.
		filter = new IntentFilter();
		filter.addAction("image.unlock.action");
		filter.addAction("image.like.action");
		filter.addAction("my_lock_state_change_action");
		changeReceiver = new GalleryChangeReceiver();
		registerReceiver(changeReceiver, filter);
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar=(CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				AlbumActivity.this.finish();
			}
		});
		// The adapter keeps a reference to the same lock map object, so keys the receiver adds are
		// seen on the next redraw; it needs the list and map loaded in initViewsUIController
		// first.
		adapter=new GalleryGridAdapter(AlbumActivity.this,galleryGridList,alreadLockMap);
		gv =  (MyGridView)super.findViewById(R.id.ggv);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The zoom screen gets the full list, the tapped entry, a flag marking this album
				// as the caller, and both maps, so it starts with the same like and lock
				// knowledge.
				GalleryInfo galleryInfo=adapter.getItem(position);
				if(galleryInfo!=null) {
					Bundle bundle=new Bundle();
					bundle.putSerializable("gallery_zoom_list_key", galleryGridList);
					bundle.putSerializable("gallery_select_key", galleryInfo);
					bundle.putSerializable("is_from_alumb", true);
					bundle.putSerializable("alread_like_map_key", alreadLikeMap);
					bundle.putSerializable("alread_lock_map_key", alreadLockMap);
					AppUtils.startForwardActivity(AlbumActivity.this, AlbumTouchZoomActivity.class, false, bundle);
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting to null makes a repeated call skip the unregister.
		if (changeReceiver != null) {
			unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
	}

	@Override
	public void keyCodePressedHome() {
	}

	public class GalleryChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String  action=intent.getAction();
			if("image.unlock.action".equals(action)) {
				// A missing image_id reads as 0 and is ignored; a positive id is marked unlocked
				// and the grid redrawn, so that tile now shows unblurred.
				int alumbImageid=intent.getIntExtra("image_id", 0);
				if(alumbImageid>0 && alumbImageid>0) {
					alreadLockMap.put(alumbImageid, true);
					if(adapter!=null) {
						adapter.RestListData(galleryGridList, alreadLockMap);
					}
				}
			}else if("image.like.action".equals(action)){
				// Likes only update the map forwarded to the zoom screen; the grid shows no like
				// state, so nothing is redrawn.
				int alumbImageid=intent.getIntExtra("image_id", 0);
				if(alumbImageid>0) {
					alreadLikeMap.put(alumbImageid, true);
				}
			}else if("my_lock_state_change_action".equals(action)){
				int alumbImageid=intent.getIntExtra("gallery_item_id", 0);
				// State 0 marks the id unlocked and 1 removes it so the tile blurs again; any
				// other state changes nothing but still redraws, and a missing state extra counts
				// as 0. Example: gallery_item_id 42 with state 1 drops key 42, and the next
				// getView draws that locked tile blurred with the lock icon.
				int state=intent.getIntExtra("my_lock_state_type", 0);
				if(alumbImageid>0){
					if(state==0) {
						alreadLockMap.put(alumbImageid, true);
					}else if(state==1) {
						alreadLockMap.remove(alumbImageid);
					}
					if(adapter!=null) {
						adapter.RestListData(galleryGridList, alreadLockMap);
					}
				}
			}
		}
	}
	
	public class GalleryGridAdapter extends BaseAdapter{
		private Context context;
		private HashMap<Integer,Boolean> alreadLockMap=new HashMap<Integer,Boolean>();
		private ArrayList<GalleryInfo> galleryListData;
		public GalleryGridAdapter(Context context,ArrayList<GalleryInfo> galleryList,HashMap<Integer,Boolean> alreadLockMap){
			this.context = context;
			this.galleryListData=galleryList;
			this.alreadLockMap=alreadLockMap;
		}
		
		/**
		 * Swaps in the list and lock map and asks the grid to redraw; callers here always pass the
		 * activity's own objects.
		 */
		public void RestListData(ArrayList<GalleryInfo> galleryList,HashMap<Integer,Boolean> alreadLockMap){
			this.galleryListData=galleryList;
			notifyDataSetChanged();
			this.alreadLockMap=alreadLockMap;
		}
		@Override
		public int getCount() {
			// A null list gives an empty grid rather than an exception.
			return galleryListData!=null?galleryListData.size():0;
		}

		@Override
		public GalleryInfo getItem(int arg0) {
			return galleryListData!=null?galleryListData.get(arg0):null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// A fresh row is inflated on every call; the passed-in view is not reused.
			View view1 = LayoutInflater.from(context).inflate(R.layout.drag_gridview_item, null);
			GalleryInfo galleryInfo=getItem(position);
			if (galleryInfo != null) {
				ImageView imageview = (ImageView) view1.findViewById(R.id.drag_gridview_image);
				imageview.setScaleType(ScaleType.FIT_XY);
				final ImageView lockImage = (ImageView) view1.findViewById(R.id.lock_image);
				// If ImageUtils returns no bitmap the tile stays empty. With lock 1 and the id in
				// the map the plain thumbnail shows with no icon; with lock 1 and no key the icon
				// shows over a blurred copy; any other lock value shows the plain thumbnail.
				Bitmap btiMap=ImageUtils.getHeadBitmapByUrl(galleryInfo.thumb, null);
				// Locked images stay blurred until they were unlocked
				if(galleryInfo.lock==1){
					if(alreadLockMap!=null && alreadLockMap.containsKey(galleryInfo.id)){
						lockImage.setVisibility(View.GONE);
						if(btiMap!=null){
							imageview.setImageBitmap(btiMap);
						}
					}else{
						lockImage.setVisibility(View.VISIBLE);
						if(btiMap!=null){
							Bitmap lockBitmap=ImageUtils.alumbGalleryFastblur(context, btiMap);
							if(lockBitmap!=null){
								imageview.setImageBitmap(lockBitmap);
							}
						}
					}
				}else{
					lockImage.setVisibility(View.GONE);
					if(btiMap!=null){
						imageview.setImageBitmap(btiMap);
					}
				}
			}
			return view1;
		}
	}
}
