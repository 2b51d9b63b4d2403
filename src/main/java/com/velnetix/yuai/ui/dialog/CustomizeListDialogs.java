/*
 * Shows a titled list dialog whose rows come from the DialogMenuItem list given to the
 * constructor. That list is passed to a CustomizeListDialogAdapter when the views are built.
 * Tapping a row reports event code 1 and that row's item to the FastCallBack set by
 * setClickItemFastCallBack. show() sets the window width to three quarters of the screen width.
 */
package com.velnetix.yuai.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.ScreenUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.ui.adapter.CustomizeListDialogAdapter;
import com.velnetix.yuai.ui.view.MyTextView;

import java.util.List;

public class CustomizeListDialogs extends Dialog {

	/** 对话框主体 **/
	private LinearLayout m_dialogLayout = null;
	/** 对话框标题 **/
	private MyTextView titleText;
	/**对话框列表**/
	private ListView customMenuList;
	private CustomizeListDialogAdapter adapter;
	private List<DialogMenuItem> menuListData;
	private Context m_context;
	private FastCallBack menuListClickBack;
	
	public CustomizeListDialogs(Context context,List<DialogMenuItem> listData) {
		super(context, R.style.MyDialogStyleBottom);
		m_context = context;
		menuListData=listData;
		initView();
	}
	
	public void setClickItemFastCallBack(FastCallBack callBack){
		menuListClickBack=callBack;
	}
	
	/**
	 * One row's data: an id, the shown text and a selected flag that is false unless the
	 * three-argument constructor sets it.
	 */
	public static class DialogMenuItem{
		public boolean isSelect=false;
		public int  menuID;
		public String menuText;
		public DialogMenuItem(int id,String text){
			menuID=id;
			menuText=text;
			isSelect=false;
		}
		public DialogMenuItem(int id,String text,boolean selected){
			menuID=id;
			menuText=text;
			isSelect=selected;
		}
	}
	
	/**
	 * Reads the item through the adapter, so position follows the adapter's order.
	 */
	public DialogMenuItem getMenuInfo(int position){
		if(adapter!=null)
			return adapter.getItem(position);
		return null;
	}
	
	private void initView() {
		m_dialogLayout = (LinearLayout) LayoutInflater.from(m_context).inflate(
				R.layout.control_customize_list_dialogs, null);
		customMenuList=(ListView)m_dialogLayout.findViewById(R.id.dialog_menu_list);
		titleText=(MyTextView)m_dialogLayout.findViewById(R.id.control_customize_title);
		customMenuList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The adapter gets the same list reference that was passed to the constructor.
		adapter=new CustomizeListDialogAdapter(m_context, menuListData);
		customMenuList.setAdapter(adapter);
		customMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The callback is read at click time, so it may be set before or after show();
				// with none set, taps are ignored.
				if(menuListClickBack!=null){
					menuListClickBack.callback(1,adapter.getItem(position));
				}
			}
		});
	}

	public void setTitleText(String titleStr){
		// Null or empty titles are skipped, leaving the layout's own title text.
		if(!StringUtils.stringEmpty(titleStr)){
			titleText.setText(titleStr);
		}
	}
	
	@Override
	public void show() {
		super.show();
		setProperty();
	}

	public void setProperty() {
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.width = (ScreenUtils.screenWidth * 3) / 4;
		getWindow().setAttributes(wl);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root becomes the whole window content; setContentView is not overridden in
		// this class.
		super.setContentView(m_dialogLayout);
	}
}
