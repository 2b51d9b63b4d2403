/*
 * Builds a bottom-styled dialog from one inflated layout whose title, message, swappable content
 * area and left/right buttons are looked up in the constructor, so setters work before show().
 * onCreate installs that root as the window content, while the overridden setContentView variants
 * only replace the children of the inner switch container. Both button layouts share one click
 * listener that turns the clicked layout's id into a ButtonType and passes it, with this dialog,
 * to the IDialogsCallBack set by setButtonProperty or setSingleButton. show() then sets the window
 * width to three quarters of the screen width.
 */
package com.velnetix.yuai.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.ScreenUtils;
import com.velnetix.yuai.common.StringUtils;

public class CustomizeDialogs extends Dialog {

	/** 对话框主体 **/
	private LinearLayout m_dialogLayout = null;
	/** 切换内容容器 **/
	private LinearLayout m_switchView = null;
	/** 对话框标题 **/
	private TextView dialogTitleText = null;
	/** 对话框内容 **/
	private TextView dialogMsgText = null;

	/**
	 * DialogsCallBack 类型 leftButton 左边按钮响应事件 rightButton 右边按钮响应事件
	 */
	public static enum ButtonType {
		/**
		 * Reported to IDialogsCallBack to tell which bottom button was pressed.
		 */
		leftButton, rightButton
	}

	private Context m_context;
	/**
	 * Set only by setButtonProperty or setSingleButton; while it is null, button clicks do
	 * nothing.
	 */
	private IDialogsCallBack m_listener = null;

	/** 对话框底部按钮 **/
	private LinearLayout leftButtonLayout, rightButtonLayout, bottomLayout;
	private TextView leftButton, rightButton;
	private View bottomSplitView,splitView;
	/**
	 * The ids checked are those of the button layouts, not the inner text views, because the
	 * listener is attached to the layouts.
	 */
	private View.OnClickListener m_buttonOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			if (m_listener != null) {
				switch (v.getId()) {
				case R.id.dialog_left_button_layout:
					m_listener.DialogsCallBack(ButtonType.leftButton,
							CustomizeDialogs.this);
					break;
				case R.id.dialog_right_button_layout:
					m_listener.DialogsCallBack(ButtonType.rightButton,
							CustomizeDialogs.this);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 自定义对话框
	 * 
	 * @param context
	 *            父窗体
	 */
	public CustomizeDialogs(Context context) {
		super(context, R.style.MyDialogStyleBottom);
		m_context = context;
		// Views are built here rather than in onCreate so that setters called between construction
		// and show() already have their target views.
		initView();
	}

	private void initView() {
		m_dialogLayout = (LinearLayout) LayoutInflater.from(m_context).inflate(
				R.layout.control_customize_dialogs, null);

		m_switchView = (LinearLayout) m_dialogLayout
				.findViewById(R.id.control_customize_dialog_view_switch);
		dialogMsgText = (TextView) m_dialogLayout
				.findViewById(R.id.control_customize_dialog_text);
		dialogTitleText = (TextView) m_dialogLayout
				.findViewById(R.id.control_customize_title);
		leftButtonLayout = (LinearLayout) m_dialogLayout
				.findViewById(R.id.dialog_left_button_layout);
		rightButtonLayout = (LinearLayout) m_dialogLayout
				.findViewById(R.id.dialog_right_button_layout);
		bottomSplitView = m_dialogLayout
				.findViewById(R.id.bottom_center_line);
		splitView = m_dialogLayout
				.findViewById(R.id.split_view);
		bottomLayout = (LinearLayout) m_dialogLayout
				.findViewById(R.id.bottom_layout);
		leftButton = (TextView) m_dialogLayout
				.findViewById(R.id.dialog_left_button_text);
		rightButton = (TextView) m_dialogLayout
				.findViewById(R.id.dialog_right_button_text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass version directly, because this class's overloads put views into
		// m_switchView, which is itself a child of m_dialogLayout.
		super.setContentView(m_dialogLayout);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(layoutResID, null);
	}

	/**
	 * 设置弹出框切换内容
	 * 
	 * @param layoutResID
	 *            布局ID
	 * @param params
	 *            布局设置属性
	 */
	public void setContentView(int layoutResID, ViewGroup.LayoutParams params) {
		View view_load = LayoutInflater.from(m_context).inflate(layoutResID,
				null);
		setContentView(view_load, params);
	}

	/**
	 * 设置弹出框切换内容
	 * 
	 * @param view
	 * @param params
	 *            布局设置属性
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Old content is removed first, so each call replaces rather than stacks views; a null
		// view just empties the container.
		if (m_switchView != null) {
			if (m_switchView.getChildCount() > 0) {
				m_switchView.removeAllViews();
			}
			if (view != null) {

				if (params == null) {
					m_switchView.addView(view);
				} else {
					m_switchView.addView(view, params);
				}
			}
		}
	}

	@Override
	public void setContentView(View view) {
		// Defaults to full width and wrapped height inside the switch container.
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置标题
	 * 
	 * @param titleText
	 *            显示内容
	 */
	public void setTitleText(String titleText) {
		if (dialogTitleText != null) {
			// The separator is made visible whenever a title is set, even for null or empty text.
			splitView.setVisibility(View.VISIBLE);
			dialogTitleText.setText(titleText);
		}
	}

	/**
	 * 设置对话框内容
	 * 
	 * @param messageID
	 *            显示内容ID
	 */
	public void setMessage(int messageID) {
		setMessage(StringUtils.getResourcesString(messageID));
	}

	/**
	 * 设置对话框内容
	 * 
	 * @param messageStr
	 *            显示内容
	 */
	public void setMessage(String messageStr) {
		if (dialogMsgText != null) {
			dialogMsgText.setText(messageStr);
		}
	}

	/**
	 * 设置内容居左显示
	 */
	public void setMessageAlignLeft() {
		if (m_switchView != null) {
			LinearLayout.LayoutParams lpLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Left-aligns the message text and gives the switch container full width and wrapped
			// height, replacing its previous layout params.
			dialogMsgText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			m_switchView.setLayoutParams(lpLayoutParams);
		}
	}

	/**
	 * 设置按钮标题
	 * 
	 * @param leftButtonText
	 *            左按钮显示内容ID
	 * @param rightButtonText
	 *            右按钮显示内容ID
	 */
	public void setButtonText(int leftButtonText, int rightButtonText) {
		// Both ids must be positive; if either is zero or negative nothing changes.
		if (leftButtonText > 0 && rightButtonText > 0)
			setButtonText(StringUtils.getResourcesString(leftButtonText), StringUtils.getResourcesString(rightButtonText));
	}

	/**
	 * 设置按钮标题
	 * 
	 * @param leftButtonText
	 *            左按钮显示内容
	 * @param rightButtonText
	 *            右按钮显示内容
	 */
	public void setButtonText(String leftButtonText, String rightButtonText) {

		// A null label hides that button's whole layout; a later non-null label sets the text but
		// does not make the layout visible again.
		if (leftButtonText != null) {
			leftButton.setText(leftButtonText);
		} else {
			leftButtonLayout.setVisibility(View.GONE);
		}
		if (rightButtonText != null) {
			rightButton.setText(rightButtonText);
		} else {
			rightButtonLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示底部按钮属性显示
	 * 
	 * @param button_Listener
	 *            回调接口
	 */
	public void setButtonProperty(IDialogsCallBack button_Listener) {
		// A null callback hides the button bar but keeps any earlier listener; a non-null one
		// shows the bar and wires both layouts to the shared handler.
		if (button_Listener == null)
		{
			bottomLayout.setVisibility(View.GONE);
		}else{
			bottomLayout.setVisibility(View.VISIBLE);
			m_listener = button_Listener;
			leftButtonLayout.setOnClickListener(m_buttonOnClick);
			rightButtonLayout.setOnClickListener(m_buttonOnClick);
		}
	}

	/**
	 * 显示单按钮属性
	 * 
	 * @param button_Listener
	 *            回调接口
	 */
	public void setSingleButton(IDialogsCallBack button_Listener) {
		// Only the left layout gets the handler, so only ButtonType.leftButton can be reported; a
		// null listener makes clicks do nothing.
		bottomSplitView.setVisibility(View.GONE);
		rightButtonLayout.setVisibility(View.GONE);
		splitView.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		m_listener = button_Listener;
		leftButtonLayout.setOnClickListener(m_buttonOnClick);
	}

	@Override
	public void show() {
		super.show();
		setProperty();
	}

	public void setProperty() {
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		// Integer arithmetic on ScreenUtils.screenWidth: 1080 gives 1080*3/4 = 810 px, and 1081
		// also gives 810.
		wl.width = (ScreenUtils.screenWidth * 3) / 4;
		getWindow().setAttributes(wl);

	}

	/**
	 * 对话框回调事件
	 * 
	 */
	public interface IDialogsCallBack {
		/**
		 * 回调响应事件
		 * 
		 * @param type
		 *            按钮类型
		 * @param dailog
		 *            对话框
		 */
		public void DialogsCallBack(ButtonType type, CustomizeDialogs dailog);
	}
}
