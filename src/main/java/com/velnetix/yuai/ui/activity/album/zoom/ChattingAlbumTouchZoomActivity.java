/*
 * Shows chat image messages from the intent in a swipeable pager of zoomable photos and opens on
 * the selected message. It reads the message list and the selected message from the intent in
 * initViewsUIController, and initViewsAndListeners relies on those fields already being set when
 * it builds the adapter. Each page is filled by setMyPhotoView. It tries a bitmap returned at
 * once, then for send type 0 a temp file, and otherwise downloads the image and updates the view
 * on the UI thread. Tapping any photo toggles the title bar. A download callback can post to
 * mHandler, which refreshes the adapter so that every page is rebuilt.
 */
package com.velnetix.yuai.ui.activity.album.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.ui.activity.chat.MessageBody;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.photoview.MyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ChattingAlbumTouchZoomActivity extends BaseActivity {

	private CustomTitleBar titleBar;
	private MyViewPager pager;
	/**
	 * Flipped by each photo tap and applied by updateTitleBarShowState.
	 */
	private boolean isShowTitleBar = true;
	private ArrayList<MessageBody> touchZoomMessageList;
	public static final String IMAGE_MESSAGE_List_KEY = "image_message_list_key";
	public static final String IMAGE_MESSAGE_SELECT_INFO = "image_message_select_info_key";
	/**
	 * Starts as the message chosen by the caller, then is replaced by the message on the current
	 * page.
	 */
	public MessageBody selectInfo;
	private ImageAdapter imageAdapter;

	@Override
	public void keyCodePressedHome() {

	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.chatting_gallery_touch_zoom_activity;
	}

	@Override
	public void initViewsUIController() {
		// Both extras are optional. Without the list, touchZoomMessageList stays null and the
		// pager never gets an adapter.
		if (getIntent().getSerializableExtra(IMAGE_MESSAGE_List_KEY) != null) {
			touchZoomMessageList = (ArrayList<MessageBody>) getIntent()
					.getSerializableExtra(IMAGE_MESSAGE_List_KEY);
		}

		if (getIntent().getSerializableExtra(IMAGE_MESSAGE_SELECT_INFO) != null) {
			selectInfo = (MessageBody) getIntent().getSerializableExtra(
					IMAGE_MESSAGE_SELECT_INFO);
		}

	}

	@Override
	public BaseController getUIController() {

		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);

		// eventModel 0 from the title bar callback closes the viewer.
		titleBar.setShowBackTitle(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 0) {
					ChattingAlbumTouchZoomActivity.this.finish();
				}
			}
		});

		pager = (MyViewPager) findViewById(R.id.my_pager);

		if (touchZoomMessageList != null && touchZoomMessageList.size() > 0) {
			imageAdapter=new ImageAdapter(touchZoomMessageList);
			pager.setAdapter(imageAdapter);
			// The selected message is matched by msg_id. For example, ids [5, 9, 12] with selected
			// id 9 give page 1 and the title "2/3".
			int index = getViewPagerItem();
			pager.setCurrentItem(index);
			// The page change listener is attached after setCurrentItem, so the first title and
			// selection are set explicitly here.
			selectInfo = getPagerChangeSelectInfo(index);
			updateBothSidesView(index, selectInfo);
		}

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				selectInfo = getPagerChangeSelectInfo(index);
				updateBothSidesView(index, selectInfo);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * Scans for the entry at currentIndex. A null entry or an index outside the list gives null.
	 */
	public MessageBody getPagerChangeSelectInfo(int currentIndex) {
		if (touchZoomMessageList != null && touchZoomMessageList.size() > 0) {

			for (int i = 0; i < touchZoomMessageList.size(); i++) {

				MessageBody galleryInfo = touchZoomMessageList.get(i);

				if (galleryInfo != null && currentIndex == i) {
					return galleryInfo;
				}
			}
		}

		return null;
	}

	/**
	 * Returns 0 when nothing is selected, the list is empty or no msg_id matches, so the pager
	 * then opens on the first image.
	 */
	public int getViewPagerItem() {
		if (selectInfo == null || touchZoomMessageList == null
				|| touchZoomMessageList.size() <= 0) {
			return 0;
		}

		for (int i = 0; i < touchZoomMessageList.size(); i++) {

			MessageBody galleryInfo = touchZoomMessageList.get(i);

			if (galleryInfo != null
					&& selectInfo.msg_id == galleryInfo.msg_id) {
				return i;
			}
		}
		return 0;
	}

	public class ImageAdapter extends PagerAdapter {

		private ArrayList<MessageBody> list;

		public ImageAdapter(ArrayList<MessageBody> list) {
			this.list = list;
		}

		/**
		 * Swaps the backing list and forces every page to be rebuilt.
		 */
		public void ResetListData(ArrayList<MessageBody> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// A null entry leaves the page without an image and without a tap listener.
			MessageBody galleryItemInfo = list.get(position);

			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.chatting_photo_item_layout, null);
			PhotoView photoView = (PhotoView) view
					.findViewById(R.id.my_photoview);
			ProgressBar bProgressBar = (ProgressBar) view
					.findViewById(R.id.download_progress);
			if (galleryItemInfo != null) {
				// msg_send_type picks the loading path and msg_body is passed on as the image
				// string.
				setMyPhotoView(galleryItemInfo.msg_send_type,
						galleryItemInfo.msg_body, photoView, bProgressBar,
						container.getContext());
			}
			// The inflated view itself is returned as the page key, which is why isViewFromObject
			// compares by identity.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public int getCount() {
			return touchZoomMessageList.size();
		}

		/**
		 * POSITION_NONE makes each notifyDataSetChanged destroy and re-create the live pages, so
		 * mHandler's refresh reloads their images.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	public void updateBothSidesView(final int currentIndex,
			MessageBody galleryInfo) {
		if (touchZoomMessageList != null) {
			// Shows a 1-based position, e.g. index 0 of 4 messages gives "1/4".
			titleBar.setTitleText(currentIndex + 1 + "/"
					+ touchZoomMessageList.size());
		}
	}

	public void updateTitleBarShowState() {
		if (isShowTitleBar) {
			titleBar.setVisibility(View.VISIBLE);
		} else {
			titleBar.setVisibility(View.GONE);
		}
	}

	public void setMyPhotoView(final int sendType, final String image,
			final PhotoView photoView,final ProgressBar bProgressBar, Context context) {

		// With an empty image string nothing is loaded, but the tap listener below is still
		// attached.
		if (!StringUtils.stringEmpty(image)) {
			Bitmap bigBitMap = getImageBitMap(image);

			if (bigBitMap != null) {
				photoView.setImageBitmap(bigBitMap);
				bProgressBar.setVisibility(View.GONE);
			} else {

				// For type 0 a temp file, looked up by the name derived from the upload URL, is
				// tried before any download starts.
				if (sendType == 0) {
					// 发送的时候会一发图片就会封装到bitmap第一时间后再发送
					Bitmap faceBitMap = FileManager.GetBitmap(
							FileManager.FileType.Temp,
							NetworkUtils.getUploadImageUrlNameBy(image));
					if (faceBitMap != null) {
						photoView.setImageBitmap(faceBitMap);
					} else {
						// A load-failed placeholder with a visible progress bar stands in until
						// the download callback fires.
						showDefaultBitmap(photoView);
						bProgressBar.setVisibility(View.VISIBLE);
						ImageUtils.getHeadBitmapByUrl(image, new FastCallBack() {

							@Override
							public void callback(int eventModel, Object ob) {
								// The view is updated through runOnUiThread, so the callback
								// thread does not matter.
								ChattingAlbumTouchZoomActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// After the callback the image is read from the Image file
										// cache by the raw image string. If it is still null, the
										// placeholder and progress bar stay.
										Bitmap faceBitMap = FileManager.GetBitmap(
												FileManager.FileType.Image, image);
										if (faceBitMap != null) {
											photoView.setImageBitmap(faceBitMap);
											bProgressBar.setVisibility(View.GONE);
										}
									}
								});
							}
						});
					}
				} else {
					// Types other than 0 skip the placeholder and wait for the download with only
					// the progress bar shown.
					bProgressBar.setVisibility(View.VISIBLE);
					ImageUtils.getHeadBitmapByUrl(image, new FastCallBack() {

						@Override
						public void callback(int eventModel, Object ob) {
							ChattingAlbumTouchZoomActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Bitmap faceBitMap = FileManager.GetBitmap(
											FileManager.FileType.Image, image);
									if (faceBitMap != null) {
										photoView.setImageBitmap(faceBitMap);
										bProgressBar.setVisibility(View.GONE);
									}
								}
							});
						}
					});
				}
			}

		}

		// Every page that gets here gets its own listener, and all of them toggle the same shared
		// flag.
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				isShowTitleBar = !isShowTitleBar;
				updateTitleBarShowState();
			}
		});

	}

	/**
	 * The cast requires the drawable resource to be a bitmap drawable.
	 */
	public void showDefaultBitmap(PhotoView photoView) {

		BitmapDrawable defaultBitMap = (BitmapDrawable) this.getResources()
				.getDrawable(R.drawable.ic_picture_loadfailed);
		photoView.setImageBitmap(defaultBitMap.getBitmap());
	}

	/**
	 * Returns whatever the utility gives back right away, possibly null. A later callback with
	 * eventModel 1 posts message 0 so all pages reload.
	 */
	public Bitmap getImageBitMap(String imageUrl) {

		Bitmap btiMap = ImageUtils.getHeadBitmapByUrl(imageUrl,
				new FastCallBack() {

					@Override
					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							mHandler.sendEmptyMessage(0);
						}

					}
				});

		return btiMap;

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (imageAdapter!=null) {
					imageAdapter.notifyDataSetChanged();
				}
		
				break;
			}
		}
	};

}
