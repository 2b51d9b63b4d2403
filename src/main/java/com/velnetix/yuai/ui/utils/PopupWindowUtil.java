/*
 * Shows a menu of PopupItemInfo entries in a popup anchored to a view and hands the clicked entry
 * to a FastCallBack. The list layout is inflated once in the constructor and reused. Each show
 * call builds a new adapter and a new PopupWindow around that same layout. The click listener
 * reads itemFastCallBack at click time, so setFastCallBack works before or after showing.
 */
package com.velnetix.yuai.ui.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.ScreenUtils;
import com.velnetix.yuai.event.FastCallBack;

import java.util.ArrayList;

public class PopupWindowUtil{

	private Context context;
	private ListView listView;
	private PopupWindowAdapter adapter;
	private PopupWindow popupWindow = null;
	private LinearLayout layout;
	public FastCallBack itemFastCallBack;
	
	public PopupWindowUtil(Context context){
		this.context = context;
		initView();
	}
	
	public void setFastCallBack(FastCallBack fastCallBack){
		// Null is ignored, so an earlier callback stays in place.
		if(fastCallBack == null)
			return;
		
		this.itemFastCallBack = fastCallBack;
	}
	
	public void initView(){
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pupupwindow_layout, null);
        listView = (ListView)layout.findViewById(R.id.city_manager_pupupwindow);
        // Turns off the overscroll effect and uses a transparent cache color hint for the list.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setCacheColorHint(0);
	}
	
	public void showCityManagerPopupWindown(final View anchorView,ArrayList<PopupWindowAdapter.PopupItemInfo> contentData) {
		adapter = new PopupWindowAdapter(context,contentData);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(context);
        // Width is half of ScreenUtils.screenWidth minus 70; for example, 1080 gives 470.
        popupWindow.setWidth(ScreenUtils.screenWidth/2-70);
        popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        // A background drawable is set so the outside-touch and focus settings can dismiss the
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The x offset equals the full screen width, which pushes the popup toward the right edge.
        popupWindow.showAsDropDown(anchorView,ScreenUtils.screenWidth, 0); 
        
        // The listener is replaced on each show call and uses the adapter from that call.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if(itemFastCallBack!=null){
					PopupWindowAdapter.PopupItemInfo menuItem = adapter.getItem(position);
					if(menuItem!=null){
						// The callback receives code 0 and the clicked item. The popup is
						// dismissed after every click, even without a callback.
						itemFastCallBack.callback(0, menuItem);
					}
				}
				popupWindow.dismiss();
			}
		 });
	}
}
