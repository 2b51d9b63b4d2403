/*
 * Shows a two-page swipe screen with the WhoSeeMe_Fragment and WhoISee_Fragment instances,
 * labelled by a PagerSlidingTabStrip. initViewsAndListeners builds the fragment list, gives it to
 * MyPagerAdapter, attaches a page-change listener to the strip, binds the strip to the pager, and
 * then styles the strip. A broadcast is sent each time the selected page changes to a different
 * index.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class VisitorsToRecordActivity extends BaseActivity {

	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private ViewPager pager;
	public ArrayList<Fragment> listFragmentsa;
	private WhoSeeMe_Fragment mostHotFragment;
	private WhoISee_Fragment mostNewFragment;
	/**
	 * Starts at 0 to match the page the pager shows first. It holds the last selected index so
	 * that selection changes can be detected.
	 */
	private int currentIndex = 0;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_visitors_to_record_layout;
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
		mostHotFragment = new WhoSeeMe_Fragment();
		mostNewFragment = new WhoISee_Fragment();
		listFragmentsa = new ArrayList<Fragment>();
		listFragmentsa.add(mostHotFragment);
		listFragmentsa.add(mostNewFragment);
		pager = (ViewPager) findViewById(R.id.vPager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),
				listFragmentsa));
		// A limit of 2 is more than the single neighbour a two-page pager has, so both fragments
		// stay created while off screen.
		pager.setOffscreenPageLimit(2);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.pager_sliding_strip);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The broadcast is sent only when the index really changes. For example, going
				// from 0 to 1 sends it, but a repeated onPageSelected(1) while on 1 does not.
				if (currentIndex != arg0) {
					sendBroadcast(new Intent(
							"com.velnetix.yuai.return_desktop"));
				}
				currentIndex = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		tabs.setViewPager(pager);
		setTabsValue();
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = { "谁看过我", "我看过谁" };
		private ArrayList<Fragment> listFragments;

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> al) {
			super(fm);
			this.listFragments = al;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			// The page count comes from titles, not from listFragments, so the two arrays must be
			// kept the same length.
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragment only when the list is non-null and 0 <= position < size. Any
			// other position gets null.
			return (listFragments != null && position > -1 && position < listFragments
					.size()) ? listFragments.get(position) : null;
		}

	}

	@Override
	public void keyCodePressedHome() {

	}

	private void setTabsValue() {
		dm = getResources().getDisplayMetrics();
		tabs.setShouldExpand(true);
		// Converts 50 dp to pixels for the strip height. For example, at density 2.0 this gives
		// 100 px.
		RelativeLayout.LayoutParams parama = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						50, dm));

		tabs.setLayoutParams(parama);

		// setting underline height
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// The int cast truncates. A 0 dp underline is 0 px at any density, and at density 1.5 the
		// 1 dp indicator becomes 1 px.
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// setting tab text size
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, dm));
		// setting indicator color
		tabs.setIndicatorColor(Color.parseColor("#F7AA85"));
		// setting tab divider color
		tabs.setDividerColor(Color.parseColor("#F7AA85"));
		// setting unselected tab text color
		tabs.setTextColor(StringUtils
				.getResourceColor(R.color.default_hint_color));
		// setting selected tab text color
		tabs.setSelectedTextColor(StringUtils
				.getResourceColor(R.color.orange_text_color));
		tabs.setTabBackground(0);
	}
}
