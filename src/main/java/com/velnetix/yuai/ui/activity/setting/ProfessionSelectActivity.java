/*
 * Lets the user pick a profession in two steps and returns the chosen name to the caller as an
 * activity result. The left ListView shows the categories from ProfessionUtils.loadListByType(-1).
 * The right ListView shows the entries of the highlighted category, and loadListByType reloads it
 * whenever a left row is tapped. The highlighted category lives in the activity field
 * selectItemType, which the left adapter writes through setSeclectionInfo and reads while drawing
 * rows. Tapping a right row puts its name in the result Intent and finishes, while the title bar's
 * back button finishes with no result.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.ui.utils.ProfessionUtils;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class ProfessionSelectActivity extends BaseActivity {
	private CustomTitleBar titleBar;									//头部类型

	/**
	 * @描述：左边选择列表的数据适配器
	 */
	private SelectProfessionAdapter m_adapter_selectCounry;
	private ListView m_lv_selectListVew;

	
	/**
	 * @描述：右边选择列表的数据适配器
	 */
	private SelectProfessionRightAdapter m_adapter_right_selectCounry;
	private ListView m_lv_selectItemList;
	/**
	 * Category number of the highlighted left row; 1 means the first category on start.
	 * SelectProfessionAdapter sets this field and compares each row's professionType against it.
	 */
	private int selectItemType = 1;		//指示默认的选中ITEm


	

	public static final String SELECT_ITEM_TYPE = "select_item_type";
	/**
	 * Passed to setResult as the result code itself rather than RESULT_OK, so the caller has to
	 * compare against this value to read PROFESSION_NAME.
	 */
	public static final int PROFESSION_SELECT_RESULT = 5;         //职业选择结果
	public static final String PROFESSION_NAME = "professionName_key";

	@Override
	public int getContentViewLayoutId() {
		return R.layout.entity_profession_position;
	}

	@Override
	public void keyCodePressedHome() {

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
		initView();
	}
	
	public void initView(){
		titleBar = (CustomTitleBar)findViewById(R.id.title_layout);			//初始化头
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				ProfessionSelectActivity.this.finish();
			}
		});
		
		m_lv_selectListVew = (ListView)findViewById(R.id.profession_class);						//左边列表
		m_lv_selectItemList = (ListView)findViewById(R.id.profession_item);						//右边列表
		
		// A cache color hint of 0 (transparent) keeps the list's own background visible while
		// scrolling.
		m_lv_selectListVew.setCacheColorHint(0);
		m_lv_selectItemList.setCacheColorHint(0);

		//设置左边行业列表的适配器
		m_adapter_selectCounry = new SelectProfessionAdapter(this, loadListByType(-1));					//拉取左边数据
		// This first right list is replaced just below by the list for selectItemType; with the
		// default of 1, both loads return the same category.
		m_adapter_right_selectCounry = new SelectProfessionRightAdapter(this, loadListByType(1));		//右边是数据
		
		m_lv_selectListVew.setAdapter(m_adapter_selectCounry);
		m_lv_selectItemList.setAdapter(m_adapter_right_selectCounry);

		// The highlight is set first and the right list filled after, so both panes start on the
		// same category.
		m_adapter_selectCounry.setSeclectionInfo(selectItemType);
		m_adapter_right_selectCounry.resetRightListData(loadListByType(selectItemType));		//初始化右边的数据
		m_lv_selectListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's professionType is its 1-based place in the category array, and that
				// number is passed back as the type to load that category's entries.
				ProfessionLeftItemInfo item = m_adapter_selectCounry.getItemInfo(position);			//获取当前选中的数据
				if(item != null) {
					m_adapter_selectCounry.setSeclectionInfo(item.professionType);
					m_adapter_right_selectCounry.resetRightListData(loadListByType(item.professionType));	//重新加载右边ITEM列表
				}
			}
		});
		
		m_lv_selectItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the name goes back to the caller; a right row's professionType is just its
				// place within the current category.
				ProfessionLeftItemInfo item = m_adapter_right_selectCounry.getItemInfo(position);		//获取右边选中的数据
				if(item != null) {
					//返回选中的职业名称
					Intent intent=new Intent();
					intent.putExtra(PROFESSION_NAME,item.professionName);	
					setResult(PROFESSION_SELECT_RESULT, intent);
					ProfessionSelectActivity.this.finish();
				}
			}
		});
	}


	/**
	 * Turns the string array for a type into items, numbering each by its 1-based index in the
	 * array. Empty strings are dropped but still use up their number, so ["A", "", "C"] gives
	 * types 1 and 3. A null array yields an empty list, never null.
	 */
	private List<ProfessionLeftItemInfo> loadListByType(int type){
		List<ProfessionLeftItemInfo> listData = new ArrayList<ProfessionLeftItemInfo>();
		String[] countylist = ProfessionUtils.loadListByType(type, this);		//获取对应类型的职业列表
		if(countylist != null) {
			for(int i = 1 ; i <= countylist.length ; i++ ) {
				if(!StringUtils.stringEmpty(countylist[i - 1])) {
					ProfessionLeftItemInfo info = new ProfessionLeftItemInfo(i,countylist[i - 1]);
					listData.add(info);
				}
			}
			return listData;
		}
		return listData; 
	}
	
	
	/**
	 * @描述：职业选择对象
	 */
	public class ProfessionLeftItemInfo {
		/**
		 * Set to the 1-based array index by loadListByType; stays 0 when built with the name-only
		 * constructor.
		 */
		public int professionType = 0;			//职业类型
		public String professionName = null;	//职业的名称
		
		public ProfessionLeftItemInfo(int counrtyType , String countryName) {
			this.professionType = counrtyType;
			this.professionName = countryName;
		}
		
		public ProfessionLeftItemInfo(String countryName) {
			this.professionName = countryName;
		}
	}	
	
	
	/**
	 * @描述：职业列表ITEM的Holder 
	 */
	private class ProfessionHolder {
		private ImageView itemIcon;										//ITEM的图标
		private MyTextView itemName;									//ITem的名称
		private LinearLayout itemLayout;
	}
	
	
	/**
	 * @描述：左边的职业类型列表
	 */
	private class SelectProfessionAdapter extends BaseAdapter
	{
		/**
		 * Category items; may be null, in which case getCount reports 0.
		 */
		private List<ProfessionLeftItemInfo> allArrayList = null;	//全部数据
		private LayoutInflater inflater;							//inflater
		private Context context;									//上下文					
		private ProfessionHolder typeHolder;

		
		/**
		 * @param context
		 * @param liArrayList
		 */
		public SelectProfessionAdapter(Context context, List<ProfessionLeftItemInfo> liArrayList)
		{
			this.context = context;
			this.allArrayList = liArrayList;
		}

		/**
		 * @描述：设置选中标识
		 * @param selectedTagItemID
		 */
		public void setSeclectionInfo(int selectedTagItemID) {
			// Writes the outer activity's selectItemType and redraws the visible rows so the
			// highlight moves.
			selectItemType = selectedTagItemID;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount()
		{
			return allArrayList != null ? allArrayList.size() : 0;					//返回数据长度
		}

		@Override
		public Object getItem(int position)
		{
			// Positions outside 0..size-1, or a null list, give null instead of throwing.
			return (allArrayList != null && position > -1 && position < allArrayList.size()) ? allArrayList.get(position) : null;	//获取对应数据接口
		}

		public ProfessionLeftItemInfo getItemInfo(int postion) {
			// A null result comes back as null.
			Object obj =   getItem(postion);
			return obj != null ? (ProfessionLeftItemInfo)(obj) : null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;					//返回当前位置
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row looks up its views once and stores them in the tag, and
			// a reused row takes them back from the tag.
			if (convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_profession_item, null);			//加载ITem的布局
				typeHolder = new ProfessionHolder();
				typeHolder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
				typeHolder.itemName = (MyTextView) convertView.findViewById(R.id.item_content);
				typeHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(typeHolder);
			} else {
				typeHolder = (ProfessionHolder) convertView.getTag();
			}
			ProfessionLeftItemInfo item = getItemInfo(position);
			if(item != null) {
				if(!StringUtils.stringEmpty(item.professionName)) {
					typeHolder.itemName.setText(item.professionName);
				}
				// When ProfessionUtils returns 0 for the type, the icon is left as it is.
				int itemResource = ProfessionUtils.getProfessionIconByType(item.professionType);
				if(itemResource != 0) {
					typeHolder.itemIcon.setImageResource(itemResource);
				}
			}

			// Both branches set the background and text color, so a recycled row never keeps the
			// highlight of the row it showed before.
			if(selectItemType == item.professionType) {
				//选中的时候
				typeHolder.itemLayout.setBackgroundResource(R.color.activity_bg_color);
				typeHolder.itemName.setTextColor(StringUtils.getResourceColor(R.color.black_color));
			} else {
				typeHolder.itemLayout.setBackgroundResource(R.drawable.public_profession_item_left_bg);
				typeHolder.itemName.setTextColor(StringUtils.getResourceColor(R.color.default_center_color));
			}
			return convertView;
		}
	}

	
	
	
	/**
	 * @描述：右边的职业选择列表
	 */
	private class SelectProfessionRightAdapter extends BaseAdapter
	{
		private List<ProfessionLeftItemInfo> allArrayList = null;	//全部数据
		private LayoutInflater inflater;							//inflater
		private Context context;									//上下文					
		private ProfessionHolder typeHolder;

		
		/**
		 * @param context
		 * @param liArrayList
		 */
		public SelectProfessionRightAdapter(Context context, List<ProfessionLeftItemInfo> liArrayList)
		{
			this.context = context;
			this.allArrayList = liArrayList;
		}

		/**
		 * @描述：重置当前新的数据源
		 */
		public void resetRightListData(List<ProfessionLeftItemInfo> liArrayList) {
			// Swaps in a whole new list, as after a left tap, and redraws; a null list shows no
			// rows.
			this.allArrayList = liArrayList;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount()
		{
			return allArrayList != null ? allArrayList.size() : 0;					//返回数据长度
		}

		@Override
		public Object getItem(int position)
		{
			return (allArrayList != null && position > -1 && position < allArrayList.size()) ? allArrayList.get(position) : null;	//获取对应数据接口
		}

		public ProfessionLeftItemInfo getItemInfo(int postion) {
			Object obj =   getItem(postion);
			return obj != null ? (ProfessionLeftItemInfo)(obj) : null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;					//返回当前位置
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_profession_item, null);			//加载ITem的布局
				typeHolder = new ProfessionHolder();
				typeHolder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
				typeHolder.itemName = (MyTextView) convertView.findViewById(R.id.item_content);
				typeHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				convertView.setTag(typeHolder);
			} else {
				typeHolder = (ProfessionHolder) convertView.getTag();
			}

			// Right rows reuse the left list's row layout but always hide the icon and use the
			// right-side background and black text.
			typeHolder.itemLayout.setBackgroundResource(R.drawable.public_profession_item_right_bg);
			typeHolder.itemIcon.setVisibility(View.GONE);
			ProfessionLeftItemInfo item = getItemInfo(position);
			if(item != null && !StringUtils.stringEmpty(item.professionName)) {
				typeHolder.itemName.setText(item.professionName);
				typeHolder.itemName.setTextColor(StringUtils.getResourceColor(R.color.black_color));
			}
			return convertView;
		}
	}
}
