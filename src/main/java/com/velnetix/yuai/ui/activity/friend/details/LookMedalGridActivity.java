/*
 * Shows a grid of medals handed in through the launching Intent, titled with the owner's nickname
 * when one is given, and opens a detail screen for a tapped medal. The medal list arrives as a
 * serializable extra under MEDAL_List_KEY and the nickname under MEDAL_USER_NICK. Both are read in
 * initViewsAndListeners before the adapter is built. A tap takes the adapter's item at that
 * position and forwards it in a Bundle to LookMedalDialogActivity.
 */
package com.velnetix.yuai.ui.activity.friend.details;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.json.JsonInitializeListBean;
import com.velnetix.yuai.ui.adapter.MedalGridActivityAdapter;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyGridView;

import java.util.ArrayList;

public class LookMedalGridActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Callers must put an ArrayList of InitializeMedalInfo under this key, because the read below
	 * casts the extra to that type.
	 */
	public static final String MEDAL_List_KEY = "medal_list_key";
	public static final String MEDAL_USER_NICK = "medal_user_nick";
	private MyGridView showPictureGrid;
	private CustomTitleBar titleBar;
	private MedalGridActivityAdapter pictureGridAdapter;
	/**
	 * Stays null when the extra is absent, and the adapter is then constructed with null.
	 */
	private ArrayList<JsonInitializeListBean.InitializeMedalInfo> medalGridList;
	private String userNickName;
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.look_medal_grid_activity;
	}

	@Override
	public void initViewsUIController() {

	}

	@Override
	public BaseController getUIController() {
		// No controller drives this screen.
		return null;
	}

	@Override
	public void initViewsAndListeners() {

		// The field is assigned only when the extra exists, so otherwise it keeps its null
		// default.
		if (getIntent().getSerializableExtra(MEDAL_List_KEY) != null) {
			medalGridList = (ArrayList<JsonInitializeListBean.InitializeMedalInfo>) getIntent()
					.getSerializableExtra(MEDAL_List_KEY);
		}
		userNickName = getIntent().getStringExtra(MEDAL_USER_NICK);
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});

		// For a nickname such as "Amy", the title is "Amy" followed by the medal suffix. A null or
		// empty nickname falls back to the bare medal label.
		if (!StringUtils.stringEmpty(userNickName)) {
			titleBar.setTitleText(userNickName + "的勋章");
		} else {
			titleBar.setTitleText("勋章");
		}

		showPictureGrid = (MyGridView) findViewById(R.id.medal_grid);
		showPictureGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);

		pictureGridAdapter = new MedalGridActivityAdapter(this, medalGridList);
		showPictureGrid.setAdapter(pictureGridAdapter);
		showPictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The item is read from the adapter rather than from medalGridList, so the grid
				// position maps through whatever the adapter holds.
				JsonInitializeListBean.InitializeMedalInfo itemInfo = pictureGridAdapter
						.getItem(position);
				if (itemInfo != null) {
					Bundle bundle = new Bundle();
					// The detail screen receives the medal under this literal key, not under a
					// shared constant.
					bundle.putSerializable("medal_info_key",
							itemInfo);
					AppUtils.startForwardActivity(LookMedalGridActivity.this,
							LookMedalDialogActivity.class, false, bundle);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void keyCodePressedHome() {
	}

	@Override
	public void onClick(View v) {
		int vID = v.getId();
		switch (vID) {
		}
	}

}
