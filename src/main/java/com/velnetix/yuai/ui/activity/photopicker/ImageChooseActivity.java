/*
 * Lets the user tick images from one album, passed in as a list, up to a limit, and returns the
 * ticked ones to the caller. The extras "image_list", "buck_name" and "can_add_image_size" supply
 * the items, the title and the limit, defaulting to an empty list, a placeholder title and 9. Each
 * tap flips an item's isSelected flag and adds it to or removes it from selectedImgs, keyed by
 * imageId; the counter shows the map's size. At the limit, VIP users get a toast and others a
 * dialog that can open VipMembersActivity. The finish button returns the selected items with
 * result code 55555.
 */
package com.velnetix.yuai.ui.activity.photopicker;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.photopicker.adapter.ImageGridAdapter;
import com.velnetix.yuai.ui.activity.photopicker.model.ImageItem;
import com.velnetix.yuai.ui.activity.setting.VipMembersActivity;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageChooseActivity extends BaseActivity implements View.OnClickListener {

	private CustomTitleBar titleBar;

	private GridView mGridView;
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private ImageGridAdapter mAdapter; // 自定义的适配器
	/**
	 * Keyed by imageId, so one id is held once. The returned list follows HashMap iteration order,
	 * not tap order.
	 */
	private HashMap<String, ImageItem> selectedImgs = new HashMap<String, ImageItem>(); // 用来存储选中的图片
	private String mBucketName;
	/**
	 * The most images that may be ticked in this session, 9 unless the caller says otherwise.
	 */
	private int availableSize;

	private MyTextView mFinishBtn;// 完成按钮
	private MyTextView mFinishText;
	private LinearLayout bottomFinishLayout;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.act_image_choose;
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

		mDataList = (List<ImageItem>) getIntent().getSerializableExtra(
				"image_list");
		if (mDataList == null) {
			mDataList = new ArrayList<ImageItem>();
		}

		mBucketName = getIntent().getStringExtra("buck_name");
		if (TextUtils.isEmpty(mBucketName)) {
			mBucketName = "请选择";
		}

		availableSize = getIntent().getIntExtra(
				"can_add_image_size",
				9);

		initView();
		initListener(); // 为GridView设置监听器
	}

	// 初始化view视图
	private void initView() {

		bottomFinishLayout = (LinearLayout) findViewById(R.id.finish_layout);
		// Alpha 210 of 255 leaves the bottom bar slightly see-through over the grid.
		bottomFinishLayout.getBackground().setAlpha(210);

		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setTitleText(mBucketName);
		titleBar.setShowBackTitle(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});
		
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ImageGridAdapter(ImageChooseActivity.this, mDataList);
		mGridView.setAdapter(mAdapter);
		mFinishBtn = (MyTextView) findViewById(R.id.finish_btn);
		mFinishBtn.setOnClickListener(this);
		mFinishText = (MyTextView) findViewById(R.id.finish_text);
		// The counter starts at 0 because the selection map is empty at this point.
		mFinishText.setText(String.valueOf(selectedImgs.size()));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_btn:
			Intent intent = new Intent();
			// The map's values are copied into an ArrayList so they can travel as a serializable
			// extra.
			intent.putExtra("image_list", new ArrayList<ImageItem>(
					selectedImgs.values()));
			// The caller must check for this exact result code to read "image_list".
			setResult(55555, intent);
			finish();
			break;
		}
	}

	private void initListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes mDataList directly, which is the same list the adapter was
				// given.
				ImageItem item = mDataList.get(position);
				
				// Deselecting is checked first, so removing an item is never blocked by the limit.
				if (item.isSelected) {
					item.isSelected = false;
					selectedImgs.remove(item.imageId);
				} else {
					// With a limit of 9 and 9 already ticked, a tenth tap is refused and nothing
					// changes.
					if (selectedImgs.size() >= availableSize) {
						// A VIP level above 0 gets only a toast. Level 0 is offered the VIP
						// dialog.
						int currentVip = LoginUserSession.getInstance().getUserVip();
						if(currentVip > 0){
							showToast("可上传照片个数已经达到上限");
						}else{
							showOpenVipDialog(availableSize);
						}
						
						return;
					}
					item.isSelected = true;
					selectedImgs.put(item.imageId, item);
				}
				// The counter and grid are refreshed after each accepted change, but not after a
				// refused tap.
				mFinishText.setText(String.valueOf(selectedImgs.size()));
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void keyCodePressedHome() {
		
	}
	
	public void showOpenVipDialog(int availableSize) {

		// The message includes the limit passed in, for example 9.
		String message = "最多还能上传" + availableSize + "张照片,开通VIP可以上传更多的照片到相册";
		ViewUtils.showCustomDialog(ImageChooseActivity.this,
				StringUtils.getResourcesString(R.string.btn_cancle), "开通VIP",
				message, new FastCallBack() {

					@Override
					public void callback(int eventModel, Object ob) {

						// 开通VIP
						if (eventModel == 1) {
							// Only event 1 opens the VIP screen; other events do nothing here.
							AppUtils.startForwardActivity(
									ImageChooseActivity.this,
									VipMembersActivity.class, false);
						}
					}
				});
	}
}
