/*
 * Shows one medal from the intent in a dialog-styled activity: its name, description, a charm
 * bonus line and its lit image from the local cache. It closes on the close button or a tap
 * outside, fading out.
 */
package com.velnetix.yuai.ui.activity.friend.details;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.json.JsonInitializeListBean;
import com.velnetix.yuai.ui.view.MyTextView;

public class LookMedalDialogActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Key of the serializable medal extra; without it medalInfo stays null and the views keep
	 * their layout content.
	 */
	public static final String MEDAL_KEY = "medal_info_key";
	
	private JsonInitializeListBean.InitializeMedalInfo medalInfo;
	private LinearLayout closeButton; 
	
	private TextView tieleText;
	private ImageView showImage;
	private MyTextView descText;
	private MyTextView valueText;
	
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_look_medal_dialog;
	}
	
	@SuppressLint("NewApi") @Override
	public void initViewsUIController() {
		setFinishOnTouchOutside(true);
	}
	
	
	
	@Override
	public BaseController getUIController() {
		return null;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initViewsAndListeners() {
		
		if(getIntent().getSerializableExtra(MEDAL_KEY) != null){
			medalInfo = (JsonInitializeListBean.InitializeMedalInfo)getIntent().getSerializableExtra(MEDAL_KEY);
		}
		tieleText = (TextView)findViewById(R.id.title_text);
		descText = (MyTextView)findViewById(R.id.desc_text);
		valueText = (MyTextView) findViewById(R.id.value_text);
		showImage = (ImageView) findViewById(R.id.medal_image);
		closeButton = (LinearLayout) findViewById(R.id.close_dialog_btn);
		closeButton.setOnClickListener(this);
	
		if(medalInfo != null){
			if(!StringUtils.stringEmpty(medalInfo.name)){
				tieleText.setText(medalInfo.name);
			}
			if(!StringUtils.stringEmpty(medalInfo.desc)){
				descText.setText(medalInfo.desc);
			}			
			// The prefix before the number is 5 characters, so the span starts at index 5 and
			// covers just the digits, e.g. charm 20 colours indices 5 to 7, end exclusive.
			String content = "点亮可获得"+ medalInfo.charm +"魅力值加成";
			SpannableString msp = new SpannableString(content);
			int contentLength = String.valueOf(medalInfo.charm).length();
			msp.setSpan(new ForegroundColorSpan(StringUtils.getResourceColor(R.color.orange_text_color)), 5,  5+contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色
			valueText.setText(msp);
		}
		
		
		// Loaded only from the local Initialize cache by the URL's file name; a null bitmap leaves
		// the image view unchanged.
		if(medalInfo != null && !StringUtils.stringEmpty(medalInfo.light)){
			String lightImageName = NetworkUtils.getNetUrlNameBy(medalInfo.light);
			Bitmap lightBitMap = FileManager.GetBitmap(FileManager.FileType.Initialize, lightImageName);
			if( lightBitMap != null){
				showImage.setImageBitmap(lightBitMap);
			}
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_dialog_btn:
			finish();
			break;
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit transition with a fade-out for both the close button and a tap
		// outside.
		overridePendingTransition(0, android.R.anim.fade_out);
		
	}

	
	@Override
	public void keyCodePressedHome() {
		
	}
}
