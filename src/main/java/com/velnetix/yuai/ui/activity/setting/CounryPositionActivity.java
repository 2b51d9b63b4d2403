/*
 * Lists countries for the overseas branch of CityPositionActivity and returns the chosen name.
 * loadData parses a string-array resource into CounryInfo rows, so it must run before initView
 * builds the adapter over that list. A row click returns the row's name with result code
 * HaiWai_Result. The back key returns "-1", which CityPositionActivity treats as no choice. The
 * finish override empties the list and refreshes the adapter before the screen closes.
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
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.tool.ToPY;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class CounryPositionActivity extends BaseActivity {
	private CustomTitleBar titleBar;
	private SelectCounryAdapter m_adapter_selectCounry;

	private ListView m_lv_selectListVew;
	private List<CounryInfo> m_array_citys;
	/**
	 * Used both as the request code when CityPositionActivity opens this screen and as the result
	 * code set here.
	 */
	public static final int HaiWai_Result = 10000;
	
	/**
	 * Id of the overseas row that CityPositionActivity appends to its province list. UpdateCity
	 * compares against it to decide to open this screen.
	 */
	public static final long HaiWai_ID = -88888;
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.entity_counryposition;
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
		// Order matters: initView builds the adapter from m_array_citys, which loadData fills.
		loadData();
		initView();
	}

	@Override
	public void keyCodePressedHome() {

	}

	
	public void initView() {

		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		// The title bar back finishes without setting a result, so the caller receives null data.
		titleBar.setShowBackTitle(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				CounryPositionActivity.this.finish();
			}
		});

		m_lv_selectListVew = (ListView) findViewById(R.id.selectCounry);
		m_lv_selectListVew.setCacheColorHint(0);

		m_adapter_selectCounry = new SelectCounryAdapter(this, m_array_citys);
		m_lv_selectListVew.setAdapter(m_adapter_selectCounry);
		m_lv_selectListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				CounryInfo item = m_adapter_selectCounry.getItemInfo(arg2);
				if(item != null)
				{
					Intent intent = new Intent();
					// Only the name goes back; the number and letter parsed for the row are not
					// returned.
					intent.putExtra("name", item.m_name);
					CounryPositionActivity.this.setResult(HaiWai_Result, intent);
					CounryPositionActivity.this.finish();
				}
			}
		});

	}
	 
	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		 switch(keyCode) 
		 {
			 // There is no break, so after finishing, the key still goes on to super.onKeyDown.
			 case KeyEvent.KEYCODE_BACK: 
				 // "-1" tells the caller that nothing was chosen
				 Intent intent = new Intent();
				 intent.putExtra("name", "-1");
				 CounryPositionActivity.this.setResult(HaiWai_Result, intent);
				 finish();
		 }
	     return super.onKeyDown(keyCode, event); 
	 }
	 
	 
	
	private void loadData()
	{
		String[] sArray = getResources().getStringArray(R.array.counry_list);
		// Presized to the array length. Entries without "(" are skipped, so the list can end up
		// shorter.
		m_array_citys = new  ArrayList<CounryInfo>(sArray != null ? sArray.length : 0);
		if (sArray != null)
		{
			 // entries look like "name(number)"
			 for (String sItem : sArray)
			 {
				// Example: "Japan (81)" has "(" at index 6. The number is substring(7, 9) = "81"
				// and the name is "Japan " trimmed to "Japan".
				int iIndex = sItem.indexOf("(");
				if (iIndex > -1)
				{
					CounryInfo info = new CounryInfo();
					// Takes everything between "(" and the last character, so the entry is
					// expected to end with ")".
					info.m_number = sItem.substring(iIndex+1, sItem.length()-1).trim();
					info.m_name = sItem.substring(0, iIndex).trim();
					// The first letter of the pinyin that ToPY gives for the name, normalized by
					// SetPinying.
					info.m_letter = SetPinying(new ToPY().getAllPY(info.m_name));
					m_array_citys.add(info);
				}
			}
		}
	}

	/**
	 * Returns the uppercase first letter of the given pinyin, or "#" for null, empty or a first
	 * character outside A-Z. Examples: "beijing" gives "B" and "1abc" gives "#".
	 */
	public String SetPinying(String aPinging)
	{
	   char PinyingFirshLetter =  '#';
	   if(aPinging != null && aPinging.length() > 0)
	   {
		   String PinyingUpper = aPinging.toUpperCase();
		   try
		   {
			   PinyingFirshLetter = PinyingUpper.charAt(0);
			   
			   if(PinyingFirshLetter >= 'a' && PinyingFirshLetter <= 'z')
				   PinyingFirshLetter = (char) ((PinyingFirshLetter - 'a') + 'A');
			   // Digits, punctuation and any other non-letter first character fall into the "#"
			   // group.
			   if(PinyingFirshLetter > 'Z' || PinyingFirshLetter < 'A')
			   {
				   PinyingFirshLetter = '#';
			   }
			   
		   }
		   catch (Exception e) {
		   }
	   } 
	   return String.valueOf(PinyingFirshLetter);
	}
	
	
	/**
	 * Runs for every way out: a row click, the back key and the title bar. The list is emptied and
	 * the adapter refreshed before the activity closes.
	 */
	@Override
	public void finish() 
	{
		if (m_array_citys != null)
		{
			m_array_citys.clear();
			if (m_adapter_selectCounry != null)
			{
				m_adapter_selectCounry.notifyDataSetChanged();
			}
		}
		
		
		super.finish();
	}
	
	
	/**
	 * One parsed entry: the display name, the text inside the parentheses, and a group letter from
	 * SetPinying.
	 */
	public  class CounryInfo {
        public String m_name = null;
        public String m_number = null;
        public String m_letter = null;
        public void SetName(String CounryName)
        {
        	
        }
    }
	
	private class AllCounry {
        private MyTextView CounryName;
    }


	private class SelectCounryAdapter extends BaseAdapter {

        private AllCounry allCounry;
        private List<CounryInfo> allArrayList = null;
        private Context context;
        private LayoutInflater inflater;

        public SelectCounryAdapter(Context context, List<CounryInfo> liArrayList) {
            this.context = context;
            allArrayList = liArrayList;
        }

        @Override
        public int getCount() {
            // Null-safe, so a missing list shows zero rows instead of failing.
            return  allArrayList != null ? allArrayList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
        	if (allArrayList != null && position > -1 &&  position < allArrayList.size())
        	{
        		 return allArrayList.get(position);	
        	}
        	return null;
           
            
        }
        
        public  CounryInfo getItemInfo(int postion)
        {
        	 Object obj = getItem(postion);
        	 
        	 return obj != null ? (CounryInfo)obj : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the city row layout and its R.id.city text view, caching that view in the
            // row's tag for recycled rows.
            if (convertView == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.view_select_city, null);
                allCounry = new AllCounry();
                allCounry.CounryName = (MyTextView) convertView.findViewById(R.id.city);
                convertView.setTag(allCounry);
            } else {
                allCounry = (AllCounry) convertView.getTag();
            }

            CounryInfo item = getItemInfo(position);
            if (item != null)
            {
            	allCounry.CounryName.setText(item.m_name);
            }
            return convertView;
        }
    }
}
