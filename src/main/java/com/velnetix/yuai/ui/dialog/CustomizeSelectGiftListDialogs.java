/*
 * A dialog that lets the user pick a gift count, either from a list of preset GiftCountItem rows
 * or by typing a custom number. Both paths report through the one FastCallBack set with
 * setClickFastCallBack. A list tap sends callback(1, item) and the OK button sends callback(2,
 * count). The views are inflated and wired in the constructor and attached as content in onCreate.
 * Each call to show then narrows the window to about half the screen width.
 */
package com.velnetix.yuai.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.ScreenUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.ui.view.chat.MyEditText;

import java.util.List;

public class CustomizeSelectGiftListDialogs extends Dialog{

	private Context m_context;
	private LinearLayout m_dialogLayout = null;
	private List<GiftCountItem> menuListData;
	private TextView otherNumberText;
	private LinearLayout inputNumberLayout;
	private MyEditText numberEdit;
	private Button okButton;
	private ListView customMenuList;
	/**
	 * May stay null; both click handlers check it, so taps made before setClickFastCallBack do
	 * nothing.
	 */
	private FastCallBack menuListClickBack;
	private GiftCountListAdapter adapter;
	
	public CustomizeSelectGiftListDialogs(Context context, List<GiftCountItem> listData) {
		super(context , R.style.MyGiftDialogStyle);
		m_context = context;
		menuListData = listData;
		// Runs in the constructor, so the adapter exists and getMenuInfo works before the dialog
		// is ever shown.
		initView();
	}
	
	public void setClickFastCallBack(FastCallBack callBack){
		menuListClickBack = callBack;
	}
	
	public GiftCountItem getMenuInfo(int position){
		// Null when the adapter is missing or the position is out of range, because the adapter's
		// getItem checks bounds.
		return adapter != null ? adapter.getItem(position) : null;
	}
	
	private void initView(){
		m_dialogLayout = (LinearLayout) LayoutInflater.from(m_context).inflate(R.layout.select_gift_customize_list_dialogs, null);
		customMenuList = (ListView)m_dialogLayout.findViewById(R.id.gift_menu_list);
		
		otherNumberText = (TextView)m_dialogLayout.findViewById(R.id.other_text);
		inputNumberLayout = (LinearLayout)m_dialogLayout.findViewById(R.id.input_count_layout);
		numberEdit = (MyEditText)m_dialogLayout.findViewById(R.id.input_count);
		okButton = (Button)m_dialogLayout.findViewById(R.id.ok_button);
		
		// Swaps the "other" label for the input row and focuses the edit box; nothing in this
		// class swaps them back.
		otherNumberText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				otherNumberText.setVisibility(View.GONE);
				inputNumberLayout.setVisibility(View.VISIBLE);
				numberEdit.requestFocus();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String inputCount = numberEdit.getText().toString().trim();
				// The callback fires only for a non-empty, positive value and a set callback. For
				// example, "12" sends callback(2, 12) while "0" or "" sends nothing. This check
				// matters because the button starts clickable: setOnClickListener makes it so
				// before any text is typed.
				if (!StringUtils.stringEmpty(inputCount) && (Integer.parseInt(inputCount)) > 0 && menuListClickBack != null){
					// 2: custom count entered by the user
					menuListClickBack.callback(2, Integer.parseInt(inputCount));
				}
			}
		});
		
		// Keeps the OK button clickable only while the trimmed text is a number above zero.
		// Example: typing "5" enables it, and clearing the field or typing "0" disables it.
		numberEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString().trim();
				if (!StringUtils.stringEmpty(text) && text.length() > 0){
					if (Integer.parseInt(text) > 0){
						okButton.setClickable(true);
					}else{
						okButton.setClickable(false);
					}
				}else{
					okButton.setClickable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		customMenuList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		// The adapter keeps the same list object passed to the constructor, not a copy made here.
		adapter = new GiftCountListAdapter(m_context, menuListData);
		customMenuList.setAdapter(adapter);
		customMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the adapter's bounds-checked getItem, so a position outside the list yields
				// null and no callback.
				GiftCountItem giftCountItem = adapter.getItem(position);
				if (giftCountItem != null && menuListClickBack != null){
					// 1: item picked from the list
					menuListClickBack.callback(1, giftCountItem);
				}
			}
		});
	}
	
	@Override
	public void show(){
		super.show();
		setProperty();
	}
	
	public void setProperty(){

		WindowManager.LayoutParams wl = getWindow().getAttributes();
		// Integer math on the cached screen width: 1080 gives 1080 * 1 / 2 - 40 = 500 pixels. show
		// calls this after super.show on every display.
		wl.width = ScreenUtils.screenWidth * 1 / 2 - 40;
		getWindow().setAttributes(wl);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Attaches the layout built in initView; without this the dialog would have no content.
		super.setContentView(m_dialogLayout);
	}
	
	public static class GiftCountItem{
		/**
		 * The name goes to menuText, the count to menuSize and the id to menuID.
		 */
		public GiftCountItem(int id, String name, int count){
			menuID = id;
			menuSize = count;
			menuText = name;
		}
		
		public int menuID;
		public int menuSize;
		public String menuText;
	}
	
	public class GiftCountListAdapter extends BaseAdapter{

		private List<GiftCountItem> friendListData = null;
		private LayoutInflater layoutInflater;
		public GiftCountListAdapter(Context context, List<GiftCountItem> imageResource){
			friendListData = imageResource;
			layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return friendListData != null ? friendListData.size() : 0;
		}

		@Override
		public GiftCountItem getItem(int position) {
			// Returns null for any index outside the list. With three items, positions 0 to 2
			// return items while 3 or -1 return null.
			return getCount() > 0 && position >= 0 && position < friendListData.size() ? friendListData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * A single holder field reused across getView calls; it is reassigned from the row's tag
		 * or a new holder on every call, so it is only meaningful within one call.
		 */
		private ViewHolder viewholder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			GiftCountItem friendItem = getItem(position);
			if (friendItem != null){
				if(convertView == null){
					viewholder = new ViewHolder();
					convertView = layoutInflater.inflate(R.layout.adapter_gift_count_list_item, null, false);
					viewholder.itemNameText = (TextView)convertView.findViewById(R.id.item_name_text);
					viewholder.itemCountText = (TextView)convertView.findViewById(R.id.select_count_text);
					// Storing the holder as the tag lets a recycled row skip the findViewById
					// lookups.
					convertView.setTag(viewholder);
					
				}else{
					viewholder = (ViewHolder) convertView.getTag();
				}
				
				// The name is set only when non-empty and the count only when above zero.
				if (!StringUtils.stringEmpty(friendItem.menuText))
					viewholder.itemNameText.setText(friendItem.menuText);
				if(friendItem.menuSize > 0)
					viewholder.itemCountText.setText(String.valueOf(friendItem.menuSize));
			}
			
			return convertView;
		}
		
		private class ViewHolder{
			public TextView itemNameText, itemCountText;
		}
	}
}
