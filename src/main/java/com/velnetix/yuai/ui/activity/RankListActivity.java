/*
 * Shows four ranking lists as swipeable pages under a sliding tab strip, with a help icon in the
 * title bar that opens the RANK_LIST web page. initViewsAndListeners builds the four fragments in
 * a fixed order and hands that list to MyPagerAdapter, then binds the tab strip to the pager and
 * styles it through setTabsValue. Tab titles come from the adapter's own titles array, not from
 * the fragments, so the array order and the list order must stay aligned. Each time the selected
 * page changes, a broadcast is sent.
 */
package com.velnetix.yuai.ui.activity;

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
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.ui.activity.ranklist.CharmList_Fragment;
import com.velnetix.yuai.ui.activity.ranklist.GoddessList_Fragment;
import com.velnetix.yuai.ui.activity.ranklist.ManGoddessList_Fragment;
import com.velnetix.yuai.ui.activity.ranklist.RichList_Fragment;
import com.velnetix.yuai.ui.utils.WebViewUtils;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 排行榜raking
 */
public class RankListActivity extends BaseActivity {

	private ViewPager pager;
	
	private PagerSlidingTabStrip tabs;
	
	private DisplayMetrics dm;
	
	/**
	 * Shared with MyPagerAdapter by reference. Its order is the page order, so index 0 is the
	 * first tab shown.
	 */
	public ArrayList<Fragment> listFragmentsa;
	
	/**
	 * Starts at 0, which matches the pager's initial page. The first swipe to another page
	 * therefore counts as a change.
	 */
	private int currentIndex = 0;
	
	private GoddessList_Fragment goddessFragment;
	private RichList_Fragment richFragment;
	private ManGoddessList_Fragment manGoddessFragment;
	private CharmList_Fragment charmFragment;
	private CustomTitleBar customTitleBar;
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_ranklist_layout;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsUIController() {
		
	}

	@Override
	public void initViewsAndListeners() {
		//女神
		goddessFragment = new GoddessList_Fragment();
		//富豪榜
		richFragment = new RichList_Fragment();
		//男神榜
		manGoddessFragment = new ManGoddessList_Fragment();
		//魅力榜
		charmFragment = new CharmList_Fragment();
		
		customTitleBar = (CustomTitleBar)findViewById(R.id.title_layout);
		// The callback receives an event code, and only code 1 opens the help page. Any other code
		// is ignored.
		customTitleBar.setShowTitleRightIcon(new FastCallBack() {
			@Override
			public void callback(int enventModel, Object object) {
				if(enventModel == 1){
					WebViewUtils.startForwardWebviewByType(RankListActivity.this, WebViewUtils.WebViewType.RANK_LIST);
				}
			}
		},R.drawable.btn_help_bg);
		
		// The order goddess, rich, man-goddess, charm must match positions 0 to 3 of
		// MyPagerAdapter.titles, or tabs will label the wrong page.
		listFragmentsa = new ArrayList<Fragment>();
		listFragmentsa.add(goddessFragment);
		listFragmentsa.add(richFragment);
		listFragmentsa.add(manGoddessFragment);
		listFragmentsa.add(charmFragment);
		
		pager = (ViewPager)findViewById(R.id.vPager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), listFragmentsa));
		// With four pages and a limit of 4, every page stays within the limit of any other page.
		// All four fragments are kept rather than rebuilt while swiping.
		pager.setOffscreenPageLimit(4);
		
		tabs = (PagerSlidingTabStrip)findViewById(R.id.pager_sliding_strip);
		tabs.setShowLeftIcon(true);
		// Comparing with currentIndex means reselecting the current page sends no broadcast. Only
		// a move to a different index sends one.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				if (currentIndex != index) {
					sendBroadcast(new Intent("com.velnetix.yuai.return_desktop"));
				}
				currentIndex = index;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}});
		tabs.setViewPager(pager);
		
		// Styling is applied after setViewPager has bound the strip to the pager.
		setTabsValue();
	}
	
	/**
	 * 对PagerSlidingTabStrip的各项属性进行赋值。
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		dm = getResources().getDisplayMetrics();
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		float tabHeight = 50;
		// Converts 50 dp to pixels using the display density, so a density of 2.0 gives 100 px.
		// The int cast truncates any fraction.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabHeight, dm));
		tabs.setLayoutParams(layoutParams);
		
		// 设置Tab的分隔线不可见
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#F7AA85"));
		// 设置Tab分隔线的颜色
		tabs.setDividerColor(Color.parseColor("#F7AA85"));
		// 设置Tab标题文字的颜色
		tabs.setTextColor(StringUtils.getResourceColor(R.color.default_hint_color));
		//点击文字的颜色
		tabs.setSelectedTextColor(StringUtils.getResourceColor(R.color.orange_text_color));
		tabs.setTabBackground(0);		

	}
	
	@Override
	public void keyCodePressedHome() {
		
	}
	
	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * getCount and getPageTitle both read this array. The page count is 4 regardless of how
		 * many fragments the list holds.
		 */
		private final String[] titles = { "女神榜", "富豪榜","男神榜","魅力榜" };
		
		private ArrayList<Fragment> listFragments;
		
		public MyPagerAdapter(FragmentManager fm,ArrayList<Fragment> listFragments) {
			super(fm);
			this.listFragments = listFragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			
			return titles[position];
		}

		@Override
		public int getCount() {
			
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null when the list is null or the position falls outside it. For example, a
			// list of three fragments asked for position 3 yields null.
			Fragment mFragment = null;
			if (listFragments != null) {
				if (position > -1 && position < listFragments.size()) {
					mFragment = listFragments.get(position);
				}
			}
			return mFragment;
		}

	}

}
