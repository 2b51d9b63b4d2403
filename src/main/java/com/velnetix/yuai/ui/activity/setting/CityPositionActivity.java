/*
 * Lets the user drill down a region tree (provinces, then their children) and returns the chosen
 * path as one string to the caller. Each row click pushes the row's id and name onto two parallel
 * stacks, and UpdateCity decides what happens next. It either shows the next level, finishes with
 * the joined path, or hands off to CounryPositionActivity for the overseas row. The back key pops
 * one level and reloads the list for the new top of the stack. m_Type from the "type" extra can
 * stop the descent early.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.db.DB_City;
import com.velnetix.yuai.db.DB_City.CityInfo;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class CityPositionActivity extends BaseActivity {
	 
	private CustomTitleBar titleBar;
	private SelectCityAdapter selectCityAdapter;

	private ListView selectListVew;
	private DB_City dbCity = null;
	/**
	 * Rows currently shown. Each level change replaces this reference rather than editing it, then
	 * passes it to the adapter through resetListData.
	 */
	private List<CityInfo> citysArrayList;
    /**
     * Parallel stacks: entry i of citySelectPath is the name and entry i of citySelectId is the id
     * chosen at depth i. Every push and pop touches both lists, so they stay the same length.
     */
    ArrayList<String> citySelectPath = new ArrayList<String>();
    ArrayList<String> citySelectId = new ArrayList<String>();
	
	/**
	 * Read from the "type" extra. With 1, UpdateCity returns after the second selection even when
	 * that item still has children.
	 */
	private int m_Type = 0;
	/**
	 * Count of levels descended. onKeyDown resets it to the stack depth after each pop.
	 */
	private int m_Step = 0;
	
	/**
	 * Result code used for every returned selection, including a country chosen on the overseas
	 * list.
	 */
	public static final int CITY_SELECT_RESULT = 4;
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.entity_cityposition;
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
		// Created before initView, which reads the province list from it.
		if (dbCity == null)
		{
			dbCity = new DB_City();
		}
		m_Type = getIntent().getIntExtra("type", 0);
		initView();
	}

	@Override
	public void keyCodePressedHome() {

	}

	
	public void initView() {
		if(dbCity != null)
		{
			citysArrayList = dbCity.GetProvince();
			// extra entry that leads to the overseas country list
			citysArrayList.add(new CityInfo(CounryPositionActivity.HaiWai_ID, "海外"));
		}
		
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				CityPositionActivity.this.finish();
			}
		});

		selectListVew = (ListView) findViewById(R.id.selectCity);
		selectListVew.setCacheColorHint(0);

		// The adapter keeps the same list reference, so later levels must go through resetListData
		// to be seen.
		selectCityAdapter = new SelectCityAdapter(this, citysArrayList);
		selectListVew.setAdapter(selectCityAdapter);
		selectListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// getItemInfo returns null for a position outside the list, so such clicks are
				// ignored.
				CityInfo item = selectCityAdapter.getItemInfo(arg2);
				if(item != null)
				{
					// Pushed before UpdateCity because UpdateCity may finish right away, and
					// getCityName reads the path including this item.
					citySelectId.add(String.valueOf(item._ID));
                    citySelectPath.add(item.City_Name);
                	UpdateCity(item._ID);
				}
			}
		});

	}
	
	/**
	 * Rebuilds the top level exactly as initView does, including the overseas row. It is used when
	 * back empties the stacks.
	 */
	private void UpdateProvince() 
	{
		if (citysArrayList != null)
		{
			citysArrayList.clear();
		}
		citysArrayList = dbCity.GetProvince();
		citysArrayList.add(new CityInfo(CounryPositionActivity.HaiWai_ID, "海外"));
		selectCityAdapter.resetListData(citysArrayList);
	}
	 
	 /**
	  * Looks up the children of CityId. If there are any, it shows them, or with type 1 past the
	  * first level it returns the path. If there are none, it either opens the country list for
	  * the overseas row or returns the path ending at this leaf.
	  */
	 private void UpdateCity(long CityId) 
	 {
		 List<CityInfo> TEMPLIST = new ArrayList<CityInfo>();
		 TEMPLIST = dbCity.GetCtiy(String.valueOf(CityId));

		 if (TEMPLIST != null && TEMPLIST.size() > 0)
		 {
			 // Example with type 1: a first click on a province gives m_Step 0, so its children
			 // are shown and m_Step becomes 1. A second click on an item with children then
			 // finishes with "Province-Item" instead of showing another level.
			 if (m_Type == 1 && m_Step > 0)
			 {
				 Intent intent = new Intent();
				 intent.putExtra("name", getCityName());
				 setResult(CITY_SELECT_RESULT, intent);
				 finish();
			 }
			 else
			 {
				 if (citysArrayList != null)
					 citysArrayList.clear();
				 citysArrayList = TEMPLIST;
				 selectCityAdapter.resetListData(citysArrayList);
				 m_Step++;
			 }
		 }
		 else
		 {
			 // Reached when the lookup returned nothing. For the overseas row, its just-pushed
			 // entry is popped from both stacks before the country list opens, so the path is as
			 // it was before the click.
			 if (CityId == CounryPositionActivity.HaiWai_ID)
			 {
				 citySelectId.remove(citySelectId.size() - 1);
				 citySelectPath.remove(citySelectPath.size() - 1);
				 Intent intent = new Intent();
		         intent.setClass(this, CounryPositionActivity.class);
		         this.startActivityForResult(intent, CounryPositionActivity.HaiWai_Result);
			 }
			 else
			 {
				 // A leaf ends the selection, and the returned path includes the leaf itself.
				 Intent intent = new Intent();
				 intent.putExtra("name", getCityName());
				 setResult(CITY_SELECT_RESULT, intent);
				 finish();
			 }
		 }
	 }

	 /**
	  * Joins the path with "-": ["A","B","C"] gives "A-B-C". An empty path gives "".
	  */
	 private String getCityName()
	 {
		 StringBuilder sBuilder = new StringBuilder();
		 for (String sItem : citySelectPath)
		 {
			 if (sBuilder.length() > 0)
				 sBuilder.append("-");
			 sBuilder.append(sItem);	
		 }
		 return  sBuilder.toString();
	 }
	 
	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		 switch(keyCode) 
		 {
			 case KeyEvent.KEYCODE_BACK: 
	             // Example: stacks [P, C] pop to [P], then UpdateCity(P) reloads P's children. An
	             // empty stack after the pop reloads the provinces instead.
	             if (citySelectId.size() > 0)
	             {
	            	 citySelectId.remove(citySelectId.size() - 1);
	            	 citySelectPath.remove(citySelectPath.size() - 1);
	            	 if (citySelectId.size() > 0)
	            	 {
	            		 UpdateCity(Long.parseLong(citySelectId.get(citySelectId.size() - 1)));
	            	 }
	             	 else
	             		 UpdateProvince();
	             	 // UpdateCity increments m_Step when it re-shows a level, so the counter is
	             	 // reset to the real depth here.
	             	 m_Step = citySelectId.size();
 					 return true;
	             } 
				 else
				 {
					 // With nothing selected, back leaves without setting a result here.
					 finish();
				 }				 
	         
		 }
	     return super.onKeyDown(keyCode, event); 
	 } 
	 
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Only request code HaiWai_Result is handled, and the result code is not checked. Null
		 // data, as when the country screen closes through its title bar without setting a result,
		 // is ignored and this screen stays open.
		 if(data != null)
		 {
			 switch(requestCode)
			 {
			 	case CounryPositionActivity.HaiWai_Result:
			 		 Intent intent = new Intent();
			 		 String sName = data.getStringExtra("name");
			 		 // "-1" means the country list was left without a choice. The path is cleared
			 		 // and the intent is returned with no "name" extra, and this screen still
			 		 // finishes.
			 		 if ("-1".equals(sName))
			 		 {
			 			citySelectPath.clear();
			 			citySelectId.clear();
			 		 }
			 		 else
			 		 {
			 			// Returns the country name alone, not joined to any path from this screen.
			 			intent.putExtra("name", sName);
			 		 }
				     setResult(CITY_SELECT_RESULT, intent);
				     finish();
			 	break;
			 }
		 }
		 
	 }
	
	private class CitysHolder {
        private MyTextView cityName;
    }
	
	/**
	 * Shows the list it was last given. resetListData swaps the reference and refreshes the
	 * ListView.
	 */
	private class SelectCityAdapter extends BaseAdapter {

        private CitysHolder allCitys;
        private List<CityInfo> allArrayList;
        private Context context;
        private LayoutInflater inflater;

        public SelectCityAdapter(Context context, List<CityInfo> liArrayList) {
            this.context = context;
            allArrayList = liArrayList;
        }

        @Override
        public int getCount() {
            return  allArrayList.size();
        }
        
        public void resetListData(List<CityInfo> liArrayList) {
            allArrayList = liArrayList;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
        	// Positions outside 0..size-1 return null, which getItemInfo and the click handler
        	// rely on.
        	if (position > -1 &&  position < allArrayList.size())
        	{
        		 return allArrayList.get(position);	
        	}
        	return null;
           
            
        }
        
        public  CityInfo getItemInfo(int postion)
        {
        	 Object obj = getItem(postion);
        	 
        	 return obj != null ? (CityInfo)obj : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row once and caches its text view in the row's tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.view_select_city, null);
                allCitys = new CitysHolder();
                allCitys.cityName = (MyTextView) convertView.findViewById(R.id.city);
                convertView.setTag(allCitys);
            } else {
                allCitys = (CitysHolder) convertView.getTag();
            }

            CityInfo item = getItemInfo(position);
            if (item != null)
            {
            	allCitys.cityName.setText(item.City_Name);
            	// The row's text view also carries the item's _ID as its tag.
            	allCitys.cityName.setTag(item._ID);
            }
            return convertView;
        }
    }
}
