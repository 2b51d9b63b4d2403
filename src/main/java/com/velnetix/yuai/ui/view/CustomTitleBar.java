/*
 * Title bar view that inflates its own layout into itself, then shows a title, a back button and a
 * right-side icon or text, depending on which setter the host calls. Clicks on those three
 * controls go to one shared FastCallBack, each with a null payload. The setters work on child
 * views found during inflation, which runs from the constructor that takes an AttributeSet.
 */
package com.velnetix.yuai.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;

/**
 * @title 标题栏组件
 */
public class CustomTitleBar extends LinearLayout {
	Context context = null;
	/**
	 * Read at click time by every listener, so a callback set after setup still gets clicks. The
	 * setShow methods replace it only when given a non-null callback, so passing null keeps the
	 * earlier one.
	 */
	public FastCallBack viewCallBack = null;
	LinearLayout titbarLayout;
	View m_lly_viewRoot;
	View emptyView;
	MyTextView titleText;
	ImageView backView;
	ImageView rightIcon;
	MyTextView rightText;

	public CustomTitleBar(Context context) {
		super(context);
		this.context = context;
	}

	public CustomTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setContentView(attrs);
	}

	@SuppressLint("Recycle")
	private void setContentView(AttributeSet attrs) {
		// The guard makes inflation happen once. Attaching to this view (true) puts the layout's
		// children under this LinearLayout, which is why findViewById on this view finds them.
		if (m_lly_viewRoot == null) {
			TypedArray attributes = context.obtainStyledAttributes(attrs,
					R.styleable.CustomTitleBar);
			// Index 0 is the first attribute of the CustomTitleBar styleable. It is null when the
			// XML doesn't set it, and setTitleText then leaves the text as it is.
			String titleStr = attributes.getString(0);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_lly_viewRoot = inflater.inflate(R.layout.titlebar_back_layout,
					this, true);
			// 解析控件
			emptyView = findViewById(R.id.top_view);
			// On API levels below 19 the top_view view is removed from the layout with GONE.
			if (Build.VERSION.SDK_INT < 19) {
				emptyView.setVisibility(View.GONE);
			}

			titbarLayout = (LinearLayout) findViewById(R.id.custom_titlebar_layout);
			titleText = (MyTextView) findViewById(R.id.custom_titlebar_text);
			backView = (ImageView) findViewById(R.id.custom_titlebar_back);
			rightIcon = (ImageView) findViewById(R.id.custom_titlebar_right_image);
			rightText = (MyTextView) findViewById(R.id.custom_titlebar_right_text);
			setTitleText(titleStr);
			setListener();
		}
	}

	// 回调编号: 0 左侧后退, 1 右侧按钮
	private void setListener() {
		// With no callback set, clicks are ignored.
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewCallBack != null)
					viewCallBack.callback(0, null);
			}
		});

		rightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewCallBack != null)
					viewCallBack.callback(1, null);
			}
		});

		// The right text and the right icon both report code 1, so a receiver can't tell which one
		// was tapped.
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewCallBack != null)
					viewCallBack.callback(1, null);
			}
		});
	}

	// 设置title文本
	public void setTitleText(String titleStr) {
		// Empty input keeps the text already shown, so this method can't clear the title.
		if (!StringUtils.stringEmpty(titleStr)) {
			titleText.setText(titleStr);
		}
	}

	/**
	 * 显示后退按钮表头 布局
	 * 
	 * @param callBack
	 */
	public void setShowBackTitle(FastCallBack callBack) {
		backView.setVisibility(View.VISIBLE);
		// Only the right icon is hidden; rightText keeps its current visibility.
		rightIcon.setVisibility(View.GONE);
		if (callBack != null)
			viewCallBack = callBack;
	}

	/**
	 * 显示后退和右边图标
	 * 
	 * @param callBack
	 * @param resource
	 */
	public void setShowBackTitleRightIcon(FastCallBack callBack, int resource) {
		backView.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.VISIBLE);
		// A resource id of 0 or less keeps the icon already shown.
		if (resource > 0) {
			rightIcon.setImageResource(resource);
		}
		if (callBack != null)
			viewCallBack = callBack;
	}

	/**
	 * 设置右边图标状态
	 *
	 */
	public void setShowBackTitleRightIconState(boolean isShow) {
		if(isShow)
			rightIcon.setVisibility(View.VISIBLE);
		else
			rightIcon.setVisibility(View.GONE);
	}
	
	/**
	 * 后退按钮 +右边文本点击事件
	 * 
	 * @param callBack
	 * @param text
	 */
	public void setShowBackTitleRightText(FastCallBack callBack, String text) {
		backView.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		if (!StringUtils.stringEmpty(text)) {
			rightText.setText(text);
		}
		if (callBack != null)
			viewCallBack = callBack;
	}

	/**
	 * 显示右边图标点击事件
	 * 
	 * @param callBack
	 * @param resource
	 */
	public void setShowTitleRightIcon(FastCallBack callBack, int resource) {
		// The back button's visibility is left as it is.
		rightIcon.setVisibility(View.VISIBLE);
		if (resource > 0) {
			rightIcon.setImageResource(resource);
		}
		if (callBack != null)
			viewCallBack = callBack;
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param backResource
	 */
	public void setTitleBarBackGroundColor(int backResource) {
		// The int goes to setBackgroundColor, so it is a packed ARGB color, not a resource id.
		titbarLayout.setBackgroundColor(backResource);
	}

	/**
	 * 设置左后退按钮状态
	 * 
	 * @param flag
	 */
	public void setLeftButtonShowState(int flag) {
		// flag must be a View visibility constant such as View.VISIBLE or View.GONE.
		backView.setVisibility(flag);
	}

	/**
	 * 设置右图标和右文本状态
	 * 
	 * @param flag
	 */
	public void setRigthButtonShowState(int flag) {
		// Both right-side controls get the same visibility.
		rightIcon.setVisibility(flag);
		rightText.setVisibility(flag);
	}

}
