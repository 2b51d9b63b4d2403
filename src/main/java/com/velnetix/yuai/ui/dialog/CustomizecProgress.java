/*
 * A progress dialog built from a layout with one text label, sized to three quarters of the screen
 * width when shown. The layout is inflated in the constructor, set as the full content in
 * onCreate, and setProgressText writes into its label.
 */
package com.velnetix.yuai.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.ScreenUtils;

public class CustomizecProgress extends Dialog
{
	private Activity context_s;
	private Window window = null;
	private LinearLayout LayoutPanel = null;
	private TextView showProgressText;

	public CustomizecProgress(Activity context)
	{
		super(context, R.style.MyDialogStyleBottom);
		this.context_s = context;
		window = CustomizecProgress.this.getWindow();

		// With a null activity nothing is inflated, so the label and the content panel stay null.
		if(LayoutPanel == null && context_s != null){
			LayoutPanel = (LinearLayout) LayoutInflater.from(context_s).inflate(R.layout.control_mytoast_progress, null);
			showProgressText = (TextView)LayoutPanel.findViewById(R.id.Control_MyTotali_Text);
		}
	}
	
	@Override
	public void cancel()
	{
		// Marks the dialog cancelable before cancelling, so it remains cancelable if shown again.
		this.setCancelable(true);
		super.cancel();
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		
	}

	@Override
	public void hide()
	{
		super.hide();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, hence this
		// order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public void setProgressText(String progressText){
		// Needs the label from the constructor, so it depends on a non-null activity having been
		// passed.
		showProgressText.setText(progressText);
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
		// Same sizing as the upgrade dialog: width 1080 gives 810 pixels. It is applied after
		// super.show each time.
		wl.width = (ScreenUtils.screenWidth * 3 / 4);
		getWindow().setAttributes(wl);
	}
}
