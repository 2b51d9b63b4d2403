/*
 * Shows a user's gallery images full screen in a swipeable pager, with a bottom bar for liking and
 * reporting the current image and, when the first image belongs to the signed-in user, for making
 * it the profile head. The image list, the selected image and the maps of already liked and
 * already unlocked image ids come in through intent extras. The pager adapter builds each page,
 * blurring locked images and offering an unlock, while selectInfo follows the visible page and
 * drives the bottom bar and title. Network calls run off the main thread and post result codes to
 * mHandler, which updates the maps and the list, refreshes the pages and broadcasts likes, unlocks
 * and head changes.
 */
package com.velnetix.yuai.ui.activity.album.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonBasicsBean;
import com.velnetix.yuai.json.JsonLookUserInfoBean.GalleryInfo;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.album.AlbumActivity;
import com.velnetix.yuai.ui.activity.album.AlbumDragActivity;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;
import com.velnetix.yuai.ui.dialog.CustomizeListDialogs;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyTextView;
import com.velnetix.yuai.ui.view.photoview.MyViewPager;
import com.prirabex.voicegames.webapi.AccountApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AlbumTouchZoomActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra keys read in initViewsUIController and partly reused when forwarding to the
	 * album screens.
	 */
	public static final String GALLERY_ZOOM_List_KEY = "gallery_zoom_list_key";
	public static final String GALLERY_SELECT_INFO = "gallery_select_key";
	public static final String IMAGE_ID = "image_id";
	public static final String IS_FROM_GALLERY = "is_from_alumb";
	/**
	 * Broadcast actions; the like and unlock broadcasts carry the image id under IMAGE_ID, the
	 * head change broadcast carries no extras.
	 */
	public static final String IMAGE_LICK_ACTION = "image.like.action";
	public static final String HEAD_CHANGE_ACTION = "userheadchange.action";
	public static final String IMAGE_UNLOCK_ACTION = "image.unlock.action";

	/**
	 * When true, the title bar's album icon just closes this screen instead of opening an album
	 * screen.
	 */
	boolean isFromAlubm = false;
	private CustomTitleBar titleBar;
	private LinearLayout bottomLayout;
	private LinearLayout dianzanLayout;
	private LinearLayout reportlayout;
	private ImageView dianzanImage;
	private ImageView reportImage;
	private MyTextView dianzanText;
	private MyTextView reportText;
	/**
	 * Flipped by each tap on a photo; updateTitleBarShowState applies it to both the title bar and
	 * the bottom bar.
	 */
	private boolean isShowTitleBar = true;

	/**
	 * The pages of the pager; stays null if the intent has no list, and then no adapter is ever
	 * set.
	 */
	private ArrayList<GalleryInfo> touchZoomGalleryList;

	/**
	 * Ids of images liked here or on an earlier screen; only the presence of a key is checked, the
	 * stored Boolean is never read.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLikeMap = new HashMap<Integer, Boolean>();
	/**
	 * Ids of locked images already unlocked; a key here counts as unlocked regardless of its
	 * value.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> alreadLockMap = new HashMap<Integer, Boolean>();

	/**
	 * The image on the visible page; starts as the intent's selection and is replaced whenever a
	 * page is selected.
	 */
	public GalleryInfo selectInfo;
	private MyViewPager pager;
	private ImageAdapter imageAdapter;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.gallery_touch_zoom_activity;
	}

	@SuppressWarnings({ "serial", "unchecked" })
	@Override
	public void initViewsUIController() {
		// initViewsAndListeners reads these fields to build the pager, so they must be set before
		// it runs.
		if (getIntent().getSerializableExtra(GALLERY_ZOOM_List_KEY) != null) {
			touchZoomGalleryList = (ArrayList<GalleryInfo>) getIntent()
					.getSerializableExtra(GALLERY_ZOOM_List_KEY);
		}
		if (getIntent().getSerializableExtra(GALLERY_SELECT_INFO) != null) {
			selectInfo = (GalleryInfo) getIntent().getSerializableExtra(
					GALLERY_SELECT_INFO);
		}

		isFromAlubm = getIntent().getBooleanExtra(IS_FROM_GALLERY, false);

		// When present, these replace the empty maps created above, so likes and unlocks recorded on an earlier
		// screen carry over. The same two keys are used when forwarding to the album screens.
		if (getIntent().getSerializableExtra("alread_like_map_key") != null) {
			alreadLikeMap = (HashMap<Integer, Boolean>) getIntent()
					.getSerializableExtra("alread_like_map_key");
		}
		if (getIntent().getSerializableExtra("alread_lock_map_key") != null) {
			alreadLockMap = (HashMap<Integer, Boolean>) getIntent()
					.getSerializableExtra("alread_lock_map_key");
		}
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void keyCodePressedHome() {
	}

	/**
	 * Returns a new list without null entries and head images, e.g. [head, a, null, b] gives [a,
	 * b]; returns null, not an empty list, when the source list is null or empty.
	 */
	public ArrayList<GalleryInfo> removeHeadZoomGalleryList() {
		ArrayList<GalleryInfo> galleryList = null;
		if (touchZoomGalleryList != null && touchZoomGalleryList.size() > 0) {
			galleryList = new ArrayList<GalleryInfo>();
			for (int i = 0; i < touchZoomGalleryList.size(); i++) {
				GalleryInfo galleryInfo = touchZoomGalleryList.get(i);
				if (galleryInfo != null && !galleryInfo.isUserHead) {
					galleryList.add(galleryInfo);
				}
			}

			return galleryList;
		}

		return galleryList;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitleRightIcon(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				// Event 0 closes the screen; event 1 leaves for an album view unless this screen
				// was opened from one.
				switch (eventModel) {
				case 0:
					finish();
					break;
				case 1:
					if (isFromAlubm) {
						finish();
					} else {
						// Own images go to the drag screen under GALLERY_ZOOM_List_KEY, other
						// users' images to AlbumActivity under a different key; both get the maps
						// so likes and unlocks carry forward.
						if (selectInfo != null
								&& selectInfo.userid == LoginUserSession
										.getInstance().getUserId()) {
							Bundle bundle = new Bundle();
							bundle.putSerializable(
									GALLERY_ZOOM_List_KEY,
									removeHeadZoomGalleryList());
							bundle.putSerializable("alread_like_map_key",
									alreadLikeMap);
							bundle.putSerializable("alread_lock_map_key",
									alreadLockMap);
							AppUtils.startForwardActivity(
									AlbumTouchZoomActivity.this,
									AlbumDragActivity.class, true, bundle);
						} else {
							Bundle bundle = new Bundle();
							bundle.putSerializable(
									"gallery_list_key",
									removeHeadZoomGalleryList());
							bundle.putSerializable("alread_like_map_key",
									alreadLikeMap);
							bundle.putSerializable("alread_lock_map_key",
									alreadLockMap);
							AppUtils.startForwardActivity(
									AlbumTouchZoomActivity.this,
									AlbumActivity.class, true, bundle);
						}
					}
					break;
				default:
					break;
				}
			}
		}, R.drawable.btn_gallery_album_bg);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		dianzanLayout = (LinearLayout) findViewById(R.id.dianzan_layout);
		reportlayout = (LinearLayout) findViewById(R.id.report_layout);
		dianzanImage = (ImageView) findViewById(R.id.dianzan_image);
		reportImage = (ImageView) findViewById(R.id.report_image);
		dianzanText = (MyTextView) findViewById(R.id.dianzan_text);
		reportText = (MyTextView) findViewById(R.id.report_text);
		dianzanLayout.setOnClickListener(this);
		reportlayout.setOnClickListener(this);
		// 初始化ViewPager
		pager = (MyViewPager) findViewById(R.id.my_pager);
		// The initial page is set before the page change listener is registered, so selectInfo and
		// the bottom bar are updated by hand here instead of through onPageSelected.
		if (touchZoomGalleryList != null && touchZoomGalleryList.size() > 0) {
			imageAdapter = new ImageAdapter(touchZoomGalleryList, alreadLockMap);
			pager.setAdapter(imageAdapter);
			// If the intent's selection is missing or not in the list, this is 0 and selectInfo
			// becomes the first image.
			int index = getViewPagerItem();
			pager.setCurrentItem(index);
			// After this, selectInfo is the list's own element rather than the copy from the
			// intent extra.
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

		// 如果是自己,处理显示
		if (selectInfo != null
				&& selectInfo.userid == LoginUserSession.getInstance()
						.getUserId()) {
			// Ownership is decided once, from the page shown at start; changing pages does not
			// hide or show these layouts again.
			LinearLayout reportLayout = (LinearLayout) findViewById(R.id.report_layout);
			reportLayout.setVisibility(View.GONE);
			LinearLayout userhead_layout = (LinearLayout) findViewById(R.id.userhead_layout);
			userhead_layout.setVisibility(View.VISIBLE);
			userhead_layout.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dianzan_layout:
			// The same lock check that sets clickability in updateBothSidesView also guards the
			// request here.
			if (selectInfo != null && checkCurrentUserClickLick(selectInfo)) {
				if (selectInfo.isUserHead) {
					// 头像
					userLikeHttpRequest(selectInfo.id, selectInfo.userid, 0);
				} else {
					// 相册
					userLikeHttpRequest(selectInfo.id, selectInfo.userid, 1);
				}
			}
			break;
		case R.id.report_layout:
			if (selectInfo != null && checkCurrentUserClickLick(selectInfo)) {
				showReportDialog(selectInfo.userid, selectInfo.id);
			}
			break;
		case R.id.userhead_layout:
			// The dialog stays up until mHandler handles SETNEWHEAD_SUCCESS or SETNEWHEAD_FAILURE;
			// selectInfo is read when the thread runs, and results go through mHandler so the UI
			// is only touched on the main thread.
			showProgressDialog(StringUtils
					.getResourcesString(R.string.reg_submitting), false);
			new Thread() {
				@Override
				public void run() {
					String requestResult = AccountApi.getInstance()
							.SetUserHead(selectInfo.userid + "",
									selectInfo.id + "");
					ResponseParse.getInstance().parseJsonData(requestResult,
							JsonBasicsBean.class, new ResponseListener() {

								@Override
								public void requestSuccess(Object result) {
									mHandler.sendEmptyMessage(SETNEWHEAD_SUCCESS);
								}

								@Override
								public void requestFailure(int errorCode,
										String failureStr) {
									Message msg = new Message();
									msg.what = SETNEWHEAD_FAILURE;
									msg.obj = failureStr;
									mHandler.sendMessage(msg);
								}
							});
				}
			}.start();
			break;
		}
	}

	/**
	 * Offers four fixed reasons; picking one (event 1) dismisses the dialog and sends that item's
	 * text as the report content for the given user and image.
	 */
	public void showReportDialog(final long userID, final long imageID) {
		List<CustomizeListDialogs.DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		listData.add(new CustomizeListDialogs.DialogMenuItem(0, "色情图片"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(1, "暴力血腥图片"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(2, "政治图片"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(3, "盗用他人照片"));
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(
				this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("请选择举报的理由:");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					customizeDialogs.dismiss();
					String content = null;
					if (ob != null) {
						CustomizeListDialogs.DialogMenuItem dialogMenuItem = (CustomizeListDialogs.DialogMenuItem) ob;
						if (dialogMenuItem != null) {
							content = dialogMenuItem.menuText;
							userReportHttpRequest(userID, imageID, content);
						}
					}
				}
			}
		});
		customizeDialogs.show();
	}

	/**
	 * Result codes posted to mHandler by the request callbacks; code 0, handled separately, comes
	 * from the image loading callback.
	 */
	private final static int IMAGE_LOCK_SUCCESS = 100;
	private final static int IMAGE_LOCK_FAILURE = 101;
	private final static int IMAGE_LIKE_SUCCESS = 102;
	private final static int IMAGE_LIKE_FAILURE = 103;
	private final static int REPORT_SUCCESS = 104;
	private final static int REPORT_FAILURE = 105;
	private final static int SETNEWHEAD_SUCCESS = 106;
	private final static int SETNEWHEAD_FAILURE = 107;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Because the adapter reports POSITION_NONE for every page, this rebuilds all live
				// pages and picks up bitmaps that finished loading.
				if (imageAdapter != null) {
					imageAdapter.notifyDataSetChanged();
				}
				break;
			case IMAGE_LOCK_SUCCESS:
				cancelProgressDialog();
				if (selectInfo != null) {
					// The unlock is recorded against the current page; passing the same list and
					// map again rebuilds the pages so the overlay is hidden and the image is no
					// longer blurred.
					alreadLockMap.put(selectInfo.id, true);
					if (imageAdapter != null) {
						imageAdapter.ResetListData(touchZoomGalleryList,
								alreadLockMap);
					}
					// Recomputes the index from selectInfo's id so the title and bottom bar
					// reflect the unlocked state.
					int index = getViewPagerItem();
					updateBothSidesView(index, selectInfo);
					
					Intent intent = new Intent(IMAGE_UNLOCK_ACTION);
					intent.putExtra(IMAGE_ID, selectInfo.id);
					sendBroadcast(intent);
				}
				break;
			case IMAGE_LOCK_FAILURE:
				cancelProgressDialog();
				// Offline requests post this code with no text, so this default is shown.
				String lockFailure = "解锁失败";
				if (msg.obj != null) {
					lockFailure = String.valueOf(msg.obj);
				}

				// A failure text that mentions coins gets a dialog whose confirm button (event 1)
				// opens the top-up screen; any other text is shown as a toast.
				if (!StringUtils.stringEmpty(lockFailure)
						&& lockFailure.contains("金币")) {
					ViewUtils.showCustomDialog(
							AlbumTouchZoomActivity.this,
							"取消",
							"去充值",
							"金币余额不足",
							"无法解锁图片,请充值",
							new FastCallBack() {

								@Override
								public void callback(int eventModel, Object ob) {
									if (eventModel == 1) {
										AppUtils.startForwardActivity(
												AlbumTouchZoomActivity.this,
												TopUpCoinsActivity.class, false);
									}
								}
							});
				} else {
					showToast(lockFailure);
				}
				break;
			case IMAGE_LIKE_SUCCESS:
				if (selectInfo != null) {
					// The first list entry with the same id has its count raised and the label
					// rewritten, e.g. like 4 becomes "点赞(5)".
					alreadLikeMap.put(selectInfo.id, true);

					if (touchZoomGalleryList != null
							&& touchZoomGalleryList.size() > 0) {
						for (int i = 0; i < touchZoomGalleryList.size(); i++) {
							GalleryInfo galleryInfo = touchZoomGalleryList
									.get(i);
							if (galleryInfo != null
									&& galleryInfo.id == selectInfo.id) {
								galleryInfo.like++;
								dianzanText.setText("点赞(" + galleryInfo.like
										+ ")");
								break;
							}
						}
					}

					// Rebuilding the pages here keeps the adapter in step with the changed list
					// and maps.
					if (imageAdapter != null) {
						imageAdapter.ResetListData(touchZoomGalleryList,
								alreadLockMap);
					}
					Intent intent = new Intent(IMAGE_LICK_ACTION);
					intent.putExtra(IMAGE_ID, selectInfo.id);
					sendBroadcast(intent);
				}
				// The animation only plays if the user is still on the page that was liked.
				showToast("点赞成功");
				startLickAnim(selectInfo.id);
				break;
			case IMAGE_LIKE_FAILURE:
				String likeFailureStr = "点赞失败";
				if (msg.obj != null) {
					likeFailureStr = String.valueOf(msg.obj);
				}
				showToast(likeFailureStr);
				break;
			case REPORT_SUCCESS:
				showToast("举报成功");
				break;
			case REPORT_FAILURE:
				String reportStr = "举报失败";
				if (msg.obj != null) {
					reportStr = String.valueOf(msg.obj);
				}
				showToast(reportStr);
				break;
			// Clears the dialog opened by the head click before telling other screens the head
			// changed.
			case SETNEWHEAD_SUCCESS:
				cancelProgressDialog();
				showToast("头像更新成功");
				Intent intent = new Intent(HEAD_CHANGE_ACTION);
				sendBroadcast(intent);
				break;
			case SETNEWHEAD_FAILURE:
				cancelProgressDialog();
				String reportStr2 = "头像替换失败";
				if (msg.obj != null) {
					reportStr2 = String.valueOf(msg.obj);
				}
				showToast(reportStr2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Acts as a bounds-checked get: returns the element at the index, or null when the index is
	 * outside the list, the element is null or the list is null or empty.
	 */
	public GalleryInfo getPagerChangeSelectInfo(int currentIndex) {
		if (touchZoomGalleryList != null && touchZoomGalleryList.size() > 0) {
			for (int i = 0; i < touchZoomGalleryList.size(); i++) {
				GalleryInfo galleryInfo = touchZoomGalleryList.get(i);
				if (galleryInfo != null && currentIndex == i) {
					return galleryInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first index whose id matches selectInfo, e.g. ids [7, 9, 12] with selected id 12
	 * give 2; returns 0 when nothing matches or either is missing.
	 */
	public int getViewPagerItem() {
		if (selectInfo != null && touchZoomGalleryList != null
				&& touchZoomGalleryList.size() > 0) {
			for (int i = 0; i < touchZoomGalleryList.size(); i++) {
				GalleryInfo galleryInfo = touchZoomGalleryList.get(i);
				if (galleryInfo != null && selectInfo.id == galleryInfo.id) {
					return i;
				}
			}
		}

		return 0;
	}

	/**
	 * Clickability follows selectInfo, while the label and icons follow the galleryInfo argument;
	 * callers pass the same item for both.
	 */
	public void updateBothSidesView(int currentIndex, GalleryInfo galleryInfo) {
		if (selectInfo != null && checkCurrentUserClickLick(selectInfo)) {
			dianzanLayout.setClickable(true);
			reportlayout.setClickable(true);
		} else {
			dianzanLayout.setClickable(false);
			reportlayout.setClickable(false);
		}

		if (touchZoomGalleryList != null) {
			// Pages are shown one-based, e.g. index 2 of a five-image list gives "3/5".
			titleBar.setTitleText(new StringBuilder(String
					.valueOf(currentIndex + 1)).append("/")
					.append(touchZoomGalleryList.size()).toString());
		}

		if (galleryInfo != null) {
			dianzanText.setText("点赞(" + galleryInfo.like + ")");

			// Icons are greyed only for a locked image that is neither unlocked in the map nor
			// owned by the signed-in user, the same cases where checkCurrentUserClickLick returns
			// false.
			if (galleryInfo.lock == 1) {
				// 锁
				if (alreadLockMap != null
						&& alreadLockMap.containsKey(galleryInfo.id)) {
					if (alreadLikeMap != null
							&& alreadLikeMap.containsKey(galleryInfo.id)) {
						setImageLockState(false, true);
					} else {
						setImageLockState(false, false);
					}

				} else if (LoginUserSession.getInstance().getUserId() == galleryInfo.userid) {
					if (alreadLikeMap != null
							&& alreadLikeMap.containsKey(galleryInfo.id)) {
						setImageLockState(false, true);
					} else {
						setImageLockState(false, false);
					}

				} else {
					if (alreadLikeMap != null
							&& alreadLikeMap.containsKey(galleryInfo.id)) {
						setImageLockState(true, true);
					} else {
						setImageLockState(true, false);
					}
				}
			} else {
				// 未加锁
				if (alreadLikeMap != null
						&& alreadLikeMap.containsKey(galleryInfo.id)) {
					setImageLockState(false, true);
				} else {
					setImageLockState(false, false);
				}
			}
		}
	}

	/**
	 * Returns true for an image not marked lock 1, an image in the unlock map, or an image owned
	 * by the signed-in user; galleryInfo must not be null.
	 */
	public boolean checkCurrentUserClickLick(GalleryInfo galleryInfo) {
		if (galleryInfo.lock == 1) {
			// 锁
			if (alreadLockMap != null
					&& alreadLockMap.containsKey(galleryInfo.id)) {
				return true;
			} else if (LoginUserSession.getInstance().getUserId() == galleryInfo.userid) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * A locked state greys both icons and texts and ignores alreadLike; otherwise the like icon
	 * shows whether the image is already liked.
	 */
	public void setImageLockState(boolean isLock, boolean alreadLike) {
		if (isLock) {
			dianzanImage.setImageResource(R.drawable.data_praise_pressed);
			reportImage.setImageResource(R.drawable.data_to_report_pressed);
			dianzanText.setTextColor(StringUtils
					.getResourceColor(R.color.default_hint_color));
			reportText.setTextColor(StringUtils
					.getResourceColor(R.color.default_hint_color));
		} else {
			if (alreadLike) {
				dianzanImage.setImageResource(R.drawable.data_praise_after);
			} else {
				dianzanImage.setImageResource(R.drawable.data_praise_normal);
			}
			reportImage.setImageResource(R.drawable.data_to_report_normal);
			dianzanText.setTextColor(StringUtils
					.getResourceColor(R.color.white_color));
			reportText.setTextColor(StringUtils
					.getResourceColor(R.color.white_color));
		}
	}

	/**
	 * Hides or shows both bars together so the photo can be viewed without them.
	 */
	public void updateTitleBarShowState() {
		if (isShowTitleBar) {
			titleBar.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			titleBar.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog is cleared by either lock result code; nothing happens for a null item.
	 */
	public void unlockAlumb(GalleryInfo thumbInfo) {
		if (thumbInfo != null) {
			showProgressDialog("请稍候...", true);
			userImageLockHttpRequest(thumbInfo.id);
		}
	}

	public void userImageLockHttpRequest(final long imageID) {
		// Offline, the failure code is posted at once with no text.
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(IMAGE_LOCK_FAILURE);
		} else {
			AppContext.getInstance().getGlobalThreadPools()
					.execute(new Runnable() {
						@Override
						public void run() {
							String requestResult = AccountApi.getInstance()
									.userImageView(imageID);
							ResponseParse.getInstance().parseJsonData(
									requestResult, JsonBasicsBean.class,
									new ResponseListener() {

										@Override
										public void requestSuccess(
												Object result) {
											// Only a non-null parsed result is forwarded to
											// mHandler.
											if (result != null) {
												android.os.Message msg = new android.os.Message();
												msg.what = IMAGE_LOCK_SUCCESS;
												msg.obj = result;
												mHandler.sendMessage(msg);
											}
										}

										@Override
										public void requestFailure(
												int errorCode, String failureStr) {
											android.os.Message msg = new android.os.Message();
											msg.what = IMAGE_LOCK_FAILURE;
											msg.obj = failureStr;
											mHandler.sendMessage(msg);
										}
									});
						}
					});
		}
	}

	/**
	 * Type 0 is sent for head images and 1 for album images, as chosen in onClick.
	 */
	public void userLikeHttpRequest(final long imageID, final long userID,
			final int type) {
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(IMAGE_LIKE_FAILURE);
		} else {
			AppContext.getInstance().getGlobalThreadPools()
					.execute(new Runnable() {
						@Override
						public void run() {
							String requestResult = AccountApi.getInstance()
									.userLike(imageID, type, userID);
							ResponseParse.getInstance().parseJsonData(
									requestResult, JsonBasicsBean.class,
									new ResponseListener() {

										@Override
										public void requestSuccess(
												Object result) {
											if (result != null) {
												android.os.Message msg = new android.os.Message();
												msg.what = IMAGE_LIKE_SUCCESS;
												msg.obj = result;
												mHandler.sendMessage(msg);
											}
										}

										@Override
										public void requestFailure(
												int errorCode, String failureStr) {
											android.os.Message msg = new android.os.Message();
											msg.what = IMAGE_LIKE_FAILURE;
											msg.obj = failureStr;
											mHandler.sendMessage(msg);
										}
									});
						}
					});
		}
	}

	/**
	 * Sends the report reason text chosen in showReportDialog; results are shown as toasts.
	 */
	public void userReportHttpRequest(final long userID, final long imageID,
			final String content) {
		if (!NetworkUtils.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(REPORT_FAILURE);
		} else {
			AppContext.getInstance().getGlobalThreadPools()
					.execute(new Runnable() {
						@Override
						public void run() {
							String requestResult = AccountApi.getInstance()
									.userReport(userID, imageID, content);
							ResponseParse.getInstance().parseJsonData(
									requestResult, JsonBasicsBean.class,
									new ResponseListener() {

										@Override
										public void requestSuccess(
												Object result) {
											if (result != null) {
												android.os.Message msg = new android.os.Message();
												msg.what = REPORT_SUCCESS;
												msg.obj = result;
												mHandler.sendMessage(msg);
											}
										}

										@Override
										public void requestFailure(
												int errorCode, String failureStr) {
											android.os.Message msg = new android.os.Message();
											msg.what = REPORT_FAILURE;
											msg.obj = failureStr;
											mHandler.sendMessage(msg);
										}
									});
						}
					});
		}
	}

	/**
	 * Skipped if the visible page changed since the like was sent; otherwise sets the liked icon
	 * and plays the scale animation on it.
	 */
	public void startLickAnim(int imageID) {
		if (selectInfo != null && selectInfo.id == imageID) {
			dianzanImage.setImageResource(R.drawable.data_praise_after);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.mark_scale_show);
			if (animation != null) {
				animation.start();
			}
			dianzanImage.setAnimation(animation);
		}
	}

	@SuppressWarnings("deprecation")
	public void showDefaultBitmap(PhotoView photoView) {
		BitmapDrawable defaultBitMap = (BitmapDrawable) getResources()
				.getDrawable(R.drawable.ic_picture_loadfailed);
		photoView.setImageBitmap(defaultBitMap.getBitmap());
	}

	/**
	 * Returns what ImageUtils gives for the URL; callers treat null as not yet available, and
	 * event 1 from the callback posts code 0 to rebuild the pages.
	 */
	public Bitmap getImageBitMap(String imageUrl) {
		Bitmap btiMap = ImageUtils.getHeadBitmapByUrl(imageUrl,
				new FastCallBack() {
					@Override
					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							// 图片异步加载完毕后刷新列表
							mHandler.sendEmptyMessage(0);
						}
					}
				});
		return btiMap;
	}

	/**
	 * Locked pages show a blur of the thumbnail, else a blur of the full image, else the
	 * placeholder; unlocked pages show the full image, else the thumbnail, else the placeholder.
	 * An empty image string sets nothing, but the tap listener is still attached.
	 */
	public void setMyPhotoView(String image, String thumb, PhotoView photoView,
			boolean isLock, Context context) {
		if (!StringUtils.stringEmpty(image)) {
			// The full image is requested in both branches, so it starts loading even while the
			// page is locked.
			Bitmap bigBitMap = getImageBitMap(image);
			if (isLock) {
				Bitmap smallBitMap = getImageBitMap(thumb);
				if (smallBitMap != null) {
					Bitmap lockBitmap = ImageUtils.alumbGalleryFastblur(
							context, smallBitMap);
					if (lockBitmap != null) {
						photoView.setImageBitmap(lockBitmap);
					} else {
						showDefaultBitmap(photoView);
					}
				} else if (bigBitMap != null) {
					Bitmap lockBitmap = ImageUtils.alumbGalleryFastblur(
							context, bigBitMap);
					if (lockBitmap != null) {
						photoView.setImageBitmap(lockBitmap);
					} else {
						showDefaultBitmap(photoView);
					}
				} else {
					showDefaultBitmap(photoView);
				}
			} else {
				if (bigBitMap != null) {
					photoView.setImageBitmap(bigBitMap);
				} else {
					Bitmap smallBitMap = getImageBitMap(thumb);
					if (smallBitMap != null) {
						photoView.setImageBitmap(smallBitMap);
					} else {
						showDefaultBitmap(photoView);
					}
				}
			}
		}

		photoView
				.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float arg1, float arg2) {
						// Any tap on a photo toggles the bars for the whole screen.
						isShowTitleBar = !isShowTitleBar;
						updateTitleBarShowState();
					}
				});
	}

	@SuppressWarnings("deprecation")
	public class ImageAdapter extends PagerAdapter {
		private ArrayList<GalleryInfo> list;
		private HashMap<Integer, Boolean> alreadLockMap;

		public ImageAdapter(ArrayList<GalleryInfo> list,
				HashMap<Integer, Boolean> alreadLockMap) {
			this.list = list;
			this.alreadLockMap = alreadLockMap;
		}

		/**
		 * Replacing the references and notifying rebuilds every page because of getItemPosition.
		 */
		public void ResetListData(ArrayList<GalleryInfo> list,
				HashMap<Integer, Boolean> alreadLockMap) {
			this.list = list;
			this.alreadLockMap = alreadLockMap;
			this.notifyDataSetChanged();
		}

		// 用于初始化ViewPager中的view对象
		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// A null element yields a page with no image, with the lock overlay left as the layout
			// inflates it.
			final GalleryInfo galleryItemInfo = list.get(position);

			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.photo_item_layout, null);
			PhotoView photoView = (PhotoView) view
					.findViewById(R.id.my_photoview);
			final LinearLayout lockLayout = (LinearLayout) view
					.findViewById(R.id.lock_layout);
			final Button lockButton = (Button) view
					.findViewById(R.id.unlock_coins);
			// The overlay and its button both start the same unlock request for this page's image.
			lockLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					unlockAlumb(galleryItemInfo);
				}
			});

			lockButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					unlockAlumb(galleryItemInfo);
				}
			});

			boolean isLock = false;
			if (galleryItemInfo != null) {
				if (galleryItemInfo.lock == 1) {
					// 锁
					if (alreadLockMap != null
							&& alreadLockMap.containsKey(galleryItemInfo.id)) {
						lockLayout.setVisibility(View.GONE);
					} else if (LoginUserSession.getInstance().getUserId() == galleryItemInfo.userid) {
						lockLayout.setVisibility(View.GONE);
					} else {
						isLock = true;
						lockLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// 未加锁
					lockLayout.setVisibility(View.GONE);
				}

				setMyPhotoView(galleryItemInfo.image, galleryItemInfo.thumb,
						photoView, isLock, container.getContext());
			}

			// The view itself is the page key, matched by identity in isViewFromObject and removed
			// in destroyItem.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return touchZoomGalleryList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Marking every page as changed makes notifyDataSetChanged rebuild all pages, which is
			// how unlocks, likes and loaded bitmaps reach the screen.
			return POSITION_NONE;
		}
	}

}
