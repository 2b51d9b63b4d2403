/*
 * Shows and edits the logged-in user's do-not-disturb setting. When the views are set up, the
 * stored code from AppSharedData (0 off, 1 strangers, 2 everyone) is split into an on/off flag and
 * a target type. updateSiwtchUI draws the screen from those two fields. Each toggle or dialog
 * choice folds them back into one code in updateDisturbStateImpl and passes it to the controller.
 * The two int fields are the state shared between the click handlers and the drawing code.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.ui.controller.setting.DontDisturbSettingController;
import com.velnetix.yuai.ui.dialog.CustomizeListDialogs;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 免打扰设置activity
 */
public class DontDisturbSettingActivity extends BaseActivity  implements View.OnClickListener{
	//免打扰设置
	private ImageView switchDontdisturb;
	//免打扰开关状态  0：关闭  1：打开
	private int disturbOpenState = 0;
	//免打扰类型  0：陌生人  1：所有人
	private int disturbType = 0;
	//免打扰控制层
	private DontDisturbSettingController msgController;
	//标题栏
	private CustomTitleBar titleBar;
	//免打扰状态提示语
	private MyTextView dontDisturbText;
	//当前免打扰类型文字
	private MyTextView disturbStateText;
	//免打扰陌生人所有人选择布局
	private LinearLayout disturbLayout;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_dontdisturb_activity;
	}

	@Override
	public void initViewsUIController() {
		msgController = new DontDisturbSettingController(this);
	}

	@Override
	public BaseController getUIController() {
		return msgController;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar)findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});
		switchDontdisturb = (ImageView)findViewById(R.id.open_dontdisturb_img);		
		switchDontdisturb.setOnClickListener(this);
		dontDisturbText = (MyTextView)findViewById(R.id.dontdisturb_tips_text);
		disturbStateText = (MyTextView)findViewById(R.id.dontdisturb_state_text);
		disturbLayout = (LinearLayout)findViewById(R.id.dontdisturb_layout);
		disturbLayout.setOnClickListener(this);
		//需要获取本地免打扰信息
		int disturb = AppSharedData.getDontDisturbSettingType(LoginUserSession.getInstance().getUserId());
		// A code of 0 means off, and any other value turns the switch on. Only 1 or 2 change
		// disturbType, so an unexpected code such as 3 shows as on with the default strangers
		// type.
		if(disturb == 0){
			disturbOpenState = 0;
		}else{
			disturbOpenState = 1;
			if(disturb == 1){
				disturbType = 0 ;
			}else if(disturb == 2){
				disturbType = 1 ;
			}
		}
		// Draw once from the loaded state. Nothing is sent to the controller here, so opening the
		// screen does not report the setting back.
		updateSiwtchUI();
	}
	/**
	 * 免打扰设置开关按钮
	 */
	public void updateSiwtchUI(){
		// Off hides the type row and shows the tip text; on does the reverse and labels the row
		// from disturbType. A state other than 0 or 1 leaves the views as they are.
		if(disturbOpenState == 0){
			switchDontdisturb.setImageResource(R.drawable.btn_setting_switch_normal);
			dontDisturbText.setVisibility(View.VISIBLE);
			disturbLayout.setVisibility(View.GONE);
		}else if(disturbOpenState == 1){
			switchDontdisturb.setImageResource(R.drawable.btn_setting_switch_pressed);
			dontDisturbText.setVisibility(View.GONE);
			disturbLayout.setVisibility(View.VISIBLE);			
			if(disturbType == 0){
				disturbStateText.setText("陌生人");
			}else if(disturbType == 1){
				disturbStateText.setText("所有人");
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.open_dontdisturb_img:
		{
			// Flip the flag, redraw, then report. disturbType is kept while the switch is off, so
			// turning it back on restores the earlier choice.
			if(disturbOpenState == 0){
				disturbOpenState = 1;
			}else if(disturbOpenState == 1){
				disturbOpenState = 0;
			}
			updateSiwtchUI();
			updateDisturbStateImpl();
		}
		break;
		case R.id.dontdisturb_layout:
		{
			selectDisturbTypeDialog();
		}
		break;

		default:
			break;
		}
	}
	/**
	 * 免打扰陌生人/所有人选择
	 */
	public void selectDisturbTypeDialog(){
		List<CustomizeListDialogs.DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		// The menu ids run opposite to disturbType: id 0 is everyone and maps to type 1, and id 1
		// is strangers and maps to type 0.
		listData.add(new CustomizeListDialogs.DialogMenuItem(0,"所有人"));
		listData.add(new CustomizeListDialogs.DialogMenuItem(1,"陌生人"));
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setTitleText("请选择:");
		customizeDialogs.setClickItemFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// Only eventModel 1 counts as a pick; other events leave the dialog open. The type
				// row is visible only while the switch is on, so a pick normally arrives with
				// disturbOpenState 1.
				if(eventModel == 1){
					customizeDialogs.dismiss();
					if(ob != null){
						CustomizeListDialogs.DialogMenuItem dialogMenuItem = (CustomizeListDialogs.DialogMenuItem)ob;
						if(dialogMenuItem != null){
							switch (dialogMenuItem.menuID) {
							case 0:
							{
								disturbType = 1;
								updateSiwtchUI();
								updateDisturbStateImpl();
							}
							break;
							case 1:		
							{
								disturbType = 0;
								updateSiwtchUI();
								updateDisturbStateImpl();
							}
							break;
							}
						}
					}
				}
			}
		});
		customizeDialogs.show();
	}
	/**
	 * Function   : updateDisturbStateImpl
	 * @return void
	 * @Descrption 更新免打扰状态
	 */
	public void updateDisturbStateImpl(){
		// Fold the two fields back into the stored code: off gives 0 whatever the type, on with
		// strangers gives 1, and on with everyone gives 2. Example: picking everyone while on sets
		// disturbType 1 and sends 2.
		int dndstState = 0;
		if(disturbOpenState == 0){
			dndstState = 0 ;
		}else{
			if(disturbType == 0){
				dndstState = 1;
			}else if(disturbType == 1){
				dndstState = 2;
			}
		}
		msgController.disturbStateImpl(dndstState);
	}
	@Override
	public void keyCodePressedHome() {
		
	}

}
