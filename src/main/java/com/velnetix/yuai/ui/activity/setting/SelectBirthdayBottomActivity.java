/*
 * Bottom dialog with three wheels for year, month and day that returns the picked date as a
 * "year-month-day" string. initViewsUIController parses the start date from the static
 * selectBirthday. Each wheel is filled by a NumberAdapter and scrolled to that value, and every
 * selection change rebuilds selectBirthday through CalculationShowText. Save sends the string back
 * under Birthday_Str with result code Request_Birthday_CODE; cancel or a touch outside just
 * closes.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.ui.view.whell.TosAdapterView;
import com.velnetix.yuai.ui.view.whell.TosGallery;
import com.velnetix.yuai.ui.view.whell.WheelTextView;
import com.velnetix.yuai.ui.view.whell.WheelView;

import java.util.Calendar;

/**
 * @描述：选择生日的底部弹出框
 */
public class SelectBirthdayBottomActivity extends BaseActivity {

	private TextView cancelText;				//取消
	private TextView saveText;					//保存

	private NumberAdapter yearAdapter;			//年份的适配器

	private NumberAdapter monthAdapter;			//月份的适配器
	
	private NumberAdapter dayAdapter;			//日期的适配器
	
	private int[] yearArray = getYearArray();
	
	private int[] monthArray = getMonthArray();
	
	private int[] dayArray = getDayArray();
	
	private WheelView mYears = null;
	private WheelView mMonths = null;
	private WheelView mDays = null;
	
	/**
	 * Static, so it outlives this screen. It is rewritten on every wheel change, not only on save,
	 * and the next opening starts from it.
	 */
	public static String selectBirthday = AppConfig.defaultBirthday;		//保存数据
	public static final int Request_Birthday_CODE = 1020;
	public static final String Birthday_Str = "BIRTHDAY_SELECT_KEY";

	private int defaultYear;													//默认的年
	private int defaultMonth;													//默认的月
	private int defaultDay;														//默认的天

	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_select_birthday_dialog_activity;
	}

	@Override
	public void keyCodePressedHome() {

	}

	@SuppressLint("NewApi")
	@Override
	public void initViewsUIController() {
		setFinishOnTouchOutside(true);
		// Expects three numeric parts joined by '-'. Any other count leaves all three defaults at
		// 0, and getPositionByValue then puts each wheel on its first entry. A part that is not a
		// number makes Integer.parseInt throw NumberFormatException.
		String[] dateStr = selectBirthday.split("-");
		if(dateStr != null && dateStr.length == 3) {
			defaultYear = Integer.parseInt(dateStr[0]);
			defaultMonth = Integer.parseInt(dateStr[1]);
			defaultDay = Integer.parseInt(dateStr[2]);
		}
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		// Stretches the dialog window to full width and sizes its height to its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);		//设置宽度
		
		cancelText = ((TextView)findViewById(R.id.cancel_text));
		saveText = (TextView)findViewById(R.id.save_text);		
		
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SelectBirthdayBottomActivity.this.finish();
			}
		});
		
		saveText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SelectBirthdayBottomActivity.this.setResult();
				SelectBirthdayBottomActivity.this.finish();
			}
		});

		mYears = (WheelView) findViewById(R.id.year_view);
		mMonths = (WheelView) findViewById(R.id.month_view);
		mDays = (WheelView) findViewById(R.id.day_view);
		
		mYears.setScrollCycle(true);
		mMonths.setScrollCycle(true);
		mDays.setScrollCycle(true);
		
		// The defaults come from initViewsUIController, which must have run before this point. The
		// third argument picks the suffix the adapter adds: 0 year, 1 month, 2 day.
		yearAdapter = new NumberAdapter(yearArray,defaultYear,0);
		monthAdapter = new NumberAdapter(monthArray,defaultMonth,1);
		dayAdapter = new NumberAdapter(dayArray,defaultDay,2);
		
		mYears.setAdapter(yearAdapter);
		mMonths.setAdapter(monthAdapter);
		mDays.setAdapter(dayAdapter);
		mYears.setSelection(yearAdapter.getPositionByValue(defaultYear),true);
		mMonths.setSelection(monthAdapter.getPositionByValue(defaultMonth),true);
		mDays.setSelection(dayAdapter.getPositionByValue(defaultDay),true);
		
		((WheelTextView)mMonths.getSelectedView()).setTextSize(selectTextSize);
		((WheelTextView)mYears.getSelectedView()).setTextSize(selectTextSize);
		((WheelTextView)mDays.getSelectedView()).setTextSize(selectTextSize);
		
		mYears.setOnItemSelectedListener( mListener );
		mMonths.setOnItemSelectedListener( mListener );
		mDays.setOnItemSelectedListener( mListener );
		
		mYears.setUnselectedAlpha(0.5f);
		mMonths.setUnselectedAlpha(0.5f);
		mDays.setUnselectedAlpha(0.5f);

		CalculationShowText();
	}
	
	public void setResult() {
		Intent birthdayIntent = new Intent();
		birthdayIntent.putExtra(Birthday_Str, selectBirthday);
		setResult(Request_Birthday_CODE, birthdayIntent);
	}

	/**
	 * Text sizes for the centered item and for the other rows, used by both the listener and
	 * NumberAdapter.getView.
	 */
	int selectTextSize = 21;
	int unSelectSize = 17;
	private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener()  {
		public void onItemSelected( TosAdapterView<?> parent, View view, int position, long id) {
			((WheelTextView)view).setTextSize(selectTextSize);
			
			// The selected view's tag is read as its child index within the wheel. The children
			// directly above and below it (index-1 and index+1), where they exist, are shrunk back
			// to unSelectSize.
			int index = Integer.parseInt( view.getTag().toString() );
			int count = parent.getChildCount();
			
			if( index < count-1) {
				((WheelTextView)parent.getChildAt(index+1)).setTextSize(unSelectSize);
			}
			
			if( index > 0 ) {
				((WheelTextView)parent.getChildAt(index-1)).setTextSize(unSelectSize);
			}
			CalculationShowText();
		}
		
		public void onNothingSelected( TosAdapterView<?> parent ) {
		}
	};
	
	
	private void CalculationShowText() {
		// Each position is reduced by one here, and getValueByPosition adds the one back, so the
		// value read is the one at the selected position: month position 4 gives getItem(4), which
		// is 5. The parts are joined without zero padding, so month 3 and day 7 end the string as
		// "-3-7".
		int pos1=mYears.getSelectedItemPosition()-1;
		int pos2=mMonths.getSelectedItemPosition()-1;
		int pos3=mDays.getSelectedItemPosition()-1;
		int year = yearAdapter.getValueByPosition(pos1);
		int month = monthAdapter.getValueByPosition(pos2);
		int day = dayAdapter.getValueByPosition(pos3);
		selectBirthday = String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day);
	}


	/**
	 * Builds ascending birth years for ages 100 down to 18. i runs from 18 to 100 and sets
	 * data[100 - i] = year - i, filling 83 entries, so index 0 holds the current year minus 100
	 * and index 82 the current year minus 18.
	 */
	public int[] getYearArray() {
		Calendar calendar=Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int minAge = 18; 
		int[] data = new int[101 - minAge];
		for( int i=minAge ; i<101 ; i++ ) {
			data[100-i] = year - i;
		}
		return data;
	}

	public int[] getMonthArray() {
		int[] data = new int[12];
		for( int i=0 ; i<12 ; i++ ) data[i] = i+1;
		return data;
	}
	
	public int[] getDayArray() {
		int[] data = new int[31];
		for( int i=0 ; i<31 ; i++ ) data[i] = i+1;
		return data;
	}
	
	 /**
	  * @描述：重写finish处理
	  */
	 @Override
	 public void finish() {
		 super.finish();
		 overridePendingTransition(0, R.anim.activity_close);
	 }
	 
	
	private class NumberAdapter extends BaseAdapter {

		int type = -1;   		// 0-year  ,1-month,2-day
		int mHeight = 50;
		int[] mData = null;
		int defaultStr = 0;
		public NumberAdapter( int[] data ,int defaultText,int dataType) {
			// The 50 is in dp and is converted to pixels once; every wheel row gets this height.
			mHeight = AppUtils.dipToPx(SelectBirthdayBottomActivity.this, mHeight);	
			mData = data;
			defaultStr = defaultText;
			type = dataType;
		}
		
		public int getCount() {
			return mData != null ? mData.length : 0;
		}

		public Integer getItem(int position) {
			return getCount() > 0 && position >= 0 && position < mData.length ? mData[position] : null;
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Linear search; a value not in the array returns 0, the first position.
		 */
		public int getPositionByValue(int value) {
			if( mData != null && mData.length > 0 ) {
				for( int i=0 ; i<mData.length ; i++ ) {
					if( mData[i] == value ) {
						return i;
					}
				}
			}
			return 0;
		}
		
		public int getValueByPosition(int position) {
			return getItem(position+1) ;			//调用方传入的是选中位置减一
		}
		
		public View getView( int position, View convertView, ViewGroup parent ) {
			WheelTextView textView = null;
			if (convertView == null) {
				convertView = new WheelTextView( SelectBirthdayBottomActivity.this);
				// Only a newly created row gets layout params and centering; a recycled row
				// already has them.
				convertView.setLayoutParams(new TosGallery.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				textView = (WheelTextView)convertView;
				textView.setGravity( Gravity.CENTER );
			}
			if( textView == null )	textView = (WheelTextView)convertView;
			int text = getItem(position);
			String showText = "";
			switch(type) {
			case 0:
				showText = text + "年";
				break;
			case 1:
				showText = text + "月";
				break;
			case 2:
				showText = text + "日";
				break;
			default:
				break;
			}
			textView.setText(showText);
			// The row holding the starting value is drawn large at first; later size changes come
			// from the listener.
			if(defaultStr == text) {
				textView.setTextSize(selectTextSize);
			} else {
				textView.setTextSize(unSelectSize);
			}
			
			textView.setTextColor(StringUtils.getResourceColor(R.color.black_color));
			return convertView;
		}
	}
}
