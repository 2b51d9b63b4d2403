package com.velnetix.yuai.ui.activity.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.ui.activity.photopicker.model.ImageBucket;
import com.velnetix.yuai.ui.activity.photopicker.model.ImageItem;
import com.velnetix.yuai.ui.activity.photopicker.utils.CustomConstants;
import com.velnetix.yuai.ui.activity.photopicker.utils.ImageDisplayer;
import com.velnetix.yuai.ui.activity.photopicker.utils.IntentConstants;
import com.velnetix.yuai.ui.view.CustomTitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lists the device's image buckets (MediaStore). A tap opens ImageChooseActivity on that bucket;
 * what it returns (result code 55555 and "image_list") goes back to the caller unchanged.
 */
public class ImageBucketChooseActivity extends BaseActivity {

	private static final int REQUEST_CHOOSE_IMAGE = 1;

	private CustomTitleBar titleBar;
	private ListView mListView;
	private List<ImageBucket> mDataList = new ArrayList<ImageBucket>();
	private BucketListAdapter mAdapter;
	private int availableSize;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.act_image_bucket_choose;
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
		availableSize = getIntent().getIntExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE,
				CustomConstants.MAX_IMAGE_SIZE);

		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});

		mDataList = getImageBuckets();
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new BucketListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageBucket bucket = mDataList.get(position);
				Intent intent = new Intent(ImageBucketChooseActivity.this, ImageChooseActivity.class);
				intent.putExtra(IntentConstants.EXTRA_IMAGE_LIST, (Serializable) bucket.imageList);
				intent.putExtra(IntentConstants.EXTRA_BUCKET_NAME, bucket.bucketName);
				intent.putExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, availableSize);
				startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the picture grid without a result keeps the bucket list open.
		if (requestCode == REQUEST_CHOOSE_IMAGE && data != null) {
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * Every image in MediaStore, newest first, grouped by bucket in the order the buckets first
	 * appear. A picture's thumbnail path is set where MediaStore has one.
	 */
	private List<ImageBucket> getImageBuckets() {
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		Cursor thumbCursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
				null, null, null);
		if (thumbCursor != null) {
			while (thumbCursor.moveToNext()) {
				thumbnails.put(thumbCursor.getString(0), thumbCursor.getString(1));
			}
			thumbCursor.close();
		}

		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				String bucketId = cursor.getString(2);
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.sourcePath = path;
				item.thumbnailPath = thumbnails.get(item.imageId);
				bucket.imageList.add(item);
				bucket.count = bucket.imageList.size();
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	@Override
	public void keyCodePressedHome() {

	}

	private class BucketListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public ImageBucket getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageBucketChooseActivity.this).inflate(R.layout.item_bucket_list,
						parent, false);
				holder = new ViewHolder();
				holder.coverView = (ImageView) convertView.findViewById(R.id.image);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.countView = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageBucket bucket = mDataList.get(position);
			holder.titleView.setText(bucket.bucketName);
			holder.countView.setText(String.valueOf(bucket.count));
			ImageItem cover = bucket.imageList.get(0);
			ImageDisplayer.getInstance(ImageBucketChooseActivity.this).displayBmp(holder.coverView,
					cover.thumbnailPath, cover.sourcePath);
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView coverView;
		TextView titleView;
		TextView countView;
	}
}
