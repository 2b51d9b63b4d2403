/*
 * Collects a written reason and an optional picture for reporting a user, then hands the report to
 * ReportUserController. The target id and report type come from Intent extras read in
 * initViewsUIController. The title bar's back action closes the screen and its right-hand text
 * submits. A picked picture comes back through onActivityResult, where the returned Uri is
 * resolved to a file path, loaded as a resized bitmap, previewed and saved as report_select.jpg.
 * userReportSuccess and userReportFailure are the public entry points that dismiss the progress
 * dialog opened on submit and show the outcome.
 */
package com.velnetix.yuai.ui.activity.friend.details;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.ui.controller.friend.ReportUserController;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyEditText;

public class ReportUserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed to the image picker and matched again in onActivityResult to recognise its result.
	 */
	public static final int REQUEST_CODE_SELECT_IMAGE = 100;
	private CustomTitleBar titleBar;

	private ReportUserController reportUserController;
	
	private ImageView addImage,removeImage;
	private MyEditText inputReportEdit;
	/**
	 * Null means no picture is attached. It decides whether the add button opens the picker and
	 * whether submit flags an image upload.
	 */
	private Bitmap bitmap = null;
	/**
	 * Stays 0 when the launching Intent carries no id.
	 */
	private long reportUserId = 0;
	private String reporyType;
	public static final String REPORT_USER_ID = "report_user_id";
	public static final String REPORT_USER_Type = "report_user_type";
	@Override
	public int getContentViewLayoutId() {
		return R.layout.report_user_activity;
	}

	@Override
	public void initViewsUIController() {
		reportUserController = new ReportUserController(this);
		reportUserId = getIntent().getLongExtra(REPORT_USER_ID, 0);
		reporyType = getIntent().getStringExtra(REPORT_USER_Type);
	}

	@Override
	public BaseController getUIController() {
		return reportUserController;
	}

	@Override
	public void initViewsAndListeners() {

		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitleRightText(new FastCallBack() {
			
			@Override
			public void callback(int eventModel, Object ob) {
				
				// Event 0 closes the screen and event 1 submits. Any other value is ignored.
				switch (eventModel) {
				case 0:
					finish();
					break;

				case 1:
					submitReport();
					break;
				}
			}
		}, StringUtils.getResourcesString(R.string.feed_back_submit));

		inputReportEdit = (MyEditText) findViewById(R.id.input_report_content);
		inputReportEdit.requestFocus();
		addImage = (ImageView)findViewById(R.id.report_image_add);
		addImage.setOnClickListener(this);
		removeImage = (ImageView)findViewById(R.id.report_image_delete);
		removeImage.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.report_image_add:
		// The picker opens only while no picture is held, so replacing a picture means deleting
		// the current one first.
		if(bitmap ==null){
			ImageUtils.selectImage(this, REQUEST_CODE_SELECT_IMAGE);
		}
		break;

		case R.id.report_image_delete:
			// Clearing the bitmap restores the placeholder and hides the delete icon, so the next
			// submit is sent without an image.
			bitmap = null;
			addImage.setImageResource(R.drawable.btn_add_report_album_bg);
			removeImage.setVisibility(View.GONE);
			break;
		}
	}
	

	public void submitReport() {

		String inputReportStr = inputReportEdit.getText().toString();
		// An empty reason stops here with a toast, before the network check or any dialog.
		if (StringUtils.stringEmpty(inputReportStr)) {
			showToast("请填写举报理由");
			return;
		}

		if (!NetworkUtils.isNetworkAvailable()) {
			showToast(StringUtils
					.getResourcesString(R.string.net_disconnect_error));
			return;
		}
		
		// The controller gets only this flag, not the bitmap; the picture itself was written to
		// report_select.jpg when it was chosen.
		boolean isUploadImage = false;
		if(bitmap!=null){
			isUploadImage = true;
		}
		
		// The type and reason are joined with a pipe. For example, type "ad" and reason "spam"
		// give "ad|spam".
		String reportStr = reporyType+"|"+inputReportStr;
		// The progress dialog stays up until userReportSuccess or userReportFailure cancels it.
		showProgressDialog("提交中...", true);
		reportUserController.reportUser(isUploadImage,1, reportUserId,-1L,reportStr);
	}
	
	public void userReportSuccess(){
		cancelProgressDialog();
		showToast("举报成功");
		// Closes the screen 1500 ms after the success toast instead of at once.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, 1500);
	}
	
	public void userReportFailure(String faiulre){
		
		cancelProgressDialog();
		// A non-empty message from the caller is shown as given. A null or empty one is replaced
		// by a generic failure text.
		if(!StringUtils.stringEmpty(faiulre)){
			showToast(faiulre);
		}else{
			showToast("举报失败");
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every close, whether by back, after success or otherwise, plays the activity_close exit
		// animation with no enter animation.
		overridePendingTransition(0, R.anim.activity_close);
	}

	@Override
	public void keyCodePressedHome() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case REQUEST_CODE_SELECT_IMAGE:// 来自图片选择页面的返回
			if (data != null) {
				try {
					Uri selectedImage = data.getData();
					// Asks MediaStore for the DATA column, which holds the file path of the chosen
					// image.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					String picturePath;
					try {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
					// Loads a size-reduced bitmap. A null result leaves the preview and delete
					// icon unchanged.
					bitmap = ImageUtils.revitionImageSize(picturePath);
					if (bitmap != null) {
						addImage.setImageBitmap(bitmap);
						removeImage.setVisibility(View.VISIBLE);
						FileManager.saveMyBitmap(bitmap,
								"report_select.jpg", FileManager.FileType.Image);
					}
				} catch (Exception e) {
					// Any failure while resolving or loading the picture is only printed, and the
					// screen keeps its previous state.
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
