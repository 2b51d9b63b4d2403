/*
 * A bottom-styled dialog that asks about an app upgrade and then shows download progress in place
 * of its buttons. Callers set the message and button texts, then register an
 * IUpgradeDialogsCallBack through setButtonProperty or setSingleButton. A shared click listener
 * maps the tapped button layout to leftButton or rightButton and hands the dialog itself back.
 * appStartUpgrade hides the buttons and shows the progress row, appUpgradeing updates it, and
 * appEndUpgrade restores the buttons. Any view passed to setContentView goes inside an inner
 * switch container instead of replacing the whole layout.
 */
package com.velnetix.yuai.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.ScreenUtils;
import com.velnetix.yuai.common.StringUtils;

public class CustomizeUpgradeDialogs extends Dialog
{
	public enum ButtonType{
		leftButton, rightButton
	}
	
	public interface IUpgradeDialogsCallBack
	{
		public void UpgradeDialogsCallBack(ButtonType buttonType, CustomizeUpgradeDialogs upgradeDailog);
	}
	
	private LinearLayout m_dialogLayout = null;
	
	private Context m_context;
	private LinearLayout m_switchView = null;
	private LinearLayout bottomLayout, leftButtonLayout, rightButtonLayout;
	private View bottomSplitView, splitView;
	private TextView dialogMsgText = null;
	private TextView leftButton, rightButton;
	private IUpgradeDialogsCallBack m_listener = null;
	private SeekBar upgradeGress;
	private LinearLayout upgradeLayout;
	private TextView upgradeText;
	/**
	 * The percentage shown while real progress is below 8. appStartUpgrade resets it to 3, and
	 * each low update raises it by one up to 7.
	 */
	int tempProgress = 3;
	
	private View.OnClickListener m_buttonOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (m_listener != null)
			{
				// Matches the ids of the button layouts, not the inner text views, because only
				// the layouts get this listener.
				switch (v.getId())
				{
				case R.id.dialog_left_button_layout:
					m_listener.UpgradeDialogsCallBack(ButtonType.leftButton, CustomizeUpgradeDialogs.this);
					break;
				case R.id.dialog_right_button_layout:
					m_listener.UpgradeDialogsCallBack(ButtonType.rightButton, CustomizeUpgradeDialogs.this);
					break;
				}
			}
		}
	};
	
	public CustomizeUpgradeDialogs(Context context)
	{
		super(context, R.style.MyDialogStyleBottom);
		m_context = context;
		initView();
	}
	
	private void initView(){
		m_dialogLayout = (LinearLayout) LayoutInflater.from(m_context).inflate(R.layout.control_customize_upgrade_dialogs, null);
		m_switchView = (LinearLayout) m_dialogLayout.findViewById(R.id.control_customize_dialog_view_switch);
		dialogMsgText = (TextView) m_dialogLayout.findViewById(R.id.control_customize_dialog_text);
		
		leftButtonLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.dialog_left_button_layout);
		rightButtonLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.dialog_right_button_layout);
		bottomSplitView = m_dialogLayout.findViewById(R.id.bottom_center_line);
		splitView = m_dialogLayout.findViewById(R.id.split_view);
		
		bottomLayout = (LinearLayout)m_dialogLayout.findViewById(R.id.bottom_layout);
		leftButton = (TextView) m_dialogLayout.findViewById(R.id.dialog_left_button_text);
		rightButton = (TextView) m_dialogLayout.findViewById(R.id.dialog_right_button_text);
		
		upgradeLayout = (LinearLayout)m_dialogLayout.findViewById(R.id.app_upgrade_layout);
		upgradeGress = (SeekBar)m_dialogLayout.findViewById(R.id.app_upgrade_progress);
		// the progress bar is display-only, swallow all touches
		upgradeGress.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so dragging cannot move the bar; only code
				// changes its progress.
				return true;
			}
		});
		upgradeText = (TextView)m_dialogLayout.findViewById(R.id.download_progress_text);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Calls super directly because this class's own setContentView overloads redirect into
		// m_switchView. Going through them would nest the dialog's layout inside its own
		// container.
		super.setContentView(m_dialogLayout);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		setContentView(layoutResID, null);
	}

	public void setContentView(int layoutResID, ViewGroup.LayoutParams params)
	{
		View view_load = LayoutInflater.from(m_context).inflate(layoutResID, null);
		// Inflates without a parent, so the params passed along, or addView's defaults when null,
		// decide the size.
		setContentView(view_load, params);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		if (m_switchView != null)
		{
			if (m_switchView.getChildCount() > 0)
			{
				// Replaces any earlier content, so the container holds at most one child. A null
				// view just clears it.
				m_switchView.removeAllViews();
			}

			if (view != null)
			{
				if (params == null)
				{
					m_switchView.addView(view);
				} else
				{
					m_switchView.addView(view, params);
				}
			}
		}
	}

	@Override
	public void setContentView(View view)
	{
		// The default params fill the width and wrap the height.
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public void setMessage(String messageStr)
	{
		if (dialogMsgText != null)
		{
			dialogMsgText.setText(messageStr);
		}
	}

	public void setButtonText(int leftButtonText, int rightButtonText)
	{
		// Both resource ids must be positive, or nothing changes at all. Unlike the String
		// overload, this never hides a button.
		if (leftButtonText > 0 && rightButtonText > 0)
			setButtonText(StringUtils.getResourcesString(leftButtonText), StringUtils.getResourcesString(rightButtonText));
	}

	public void setButtonText(String leftButtonText, String rightButtonText)
	{
		if (leftButtonText != null)
		{
			leftButton.setText(leftButtonText);
		} else
		{
			// A null text hides that button's layout. A later non-null text sets the label but
			// does not make the layout visible again.
			leftButtonLayout.setVisibility(View.GONE);
		}

		if (rightButtonText != null)
		{
			rightButton.setText(rightButtonText);
		} else
		{
			rightButtonLayout.setVisibility(View.GONE);
		}
	}

	public void setButtonProperty(IUpgradeDialogsCallBack button_Listener)
	{
		
		// A null listener hides the divider and the whole button bar and leaves any earlier
		// listener in place. A non-null one shows the bar and wires both buttons.
		if (button_Listener == null)
		{
			splitView.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else
		{
			splitView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			m_listener = button_Listener;
			leftButtonLayout.setOnClickListener(m_buttonOnClick);
			rightButtonLayout.setOnClickListener(m_buttonOnClick);
		}
	}

	public void setSingleButton(IUpgradeDialogsCallBack button_Listener)
	{
		// Hides the right button and the centre divider and wires only the left layout. The
		// listener may be null, and then taps do nothing.
		bottomSplitView.setVisibility(View.GONE);
		rightButtonLayout.setVisibility(View.GONE);
		
		splitView.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		m_listener = button_Listener;
		leftButtonLayout.setOnClickListener(m_buttonOnClick);
	}
	
	public void appStartUpgrade(){
		bottomLayout.setVisibility(View.GONE);
		// The bar starts at 8 while the text reads 3%, matching the low-progress branch of
		// appUpgradeing.
		upgradeGress.setProgress(8);
		upgradeLayout.setVisibility(View.VISIBLE);
		upgradeText.setText("3%");
		tempProgress = 3;
	}
	
	public void appEndUpgrade(){
		bottomLayout.setVisibility(View.VISIBLE);
		upgradeLayout.setVisibility(View.GONE);
	}
	
	public void appUpgradeing(long progress){
		// below 8% keep the bar at a minimum and show a slowly rising fake percentage
		if (progress < 8){
			upgradeGress.setProgress(8);
			upgradeText.setText(tempProgress + "%");
			// Traced from a fresh start, five updates below 8 show 3%, 4%, 5%, 6%, then 7%, and
			// later ones stay at 7%.
			if (tempProgress < 7)
				tempProgress ++;
		}else{
			// At 8 or more the value is shown directly: 42 sets the bar to 42 and the text to
			// "42%".
			upgradeGress.setProgress((int) progress);
			upgradeText.setText(progress + "%");
		}
			
	}
		
	public void setSingleButtonClickable(){
		if (leftButtonLayout != null)
			leftButtonLayout.setClickable(false);
	}
	
	@Override
	public void show(){
		super.show();
		setProperty();
	}

	/**
	 * Setting properties for this class…
	 * */
	public void setProperty(){

		WindowManager.LayoutParams wl = getWindow().getAttributes();
		// Integer math: a screen width of 1080 gives 810 pixels. show calls this after super.show.
		wl.width = (ScreenUtils.screenWidth * 3 / 4);
		getWindow().setAttributes(wl);
	}
}
