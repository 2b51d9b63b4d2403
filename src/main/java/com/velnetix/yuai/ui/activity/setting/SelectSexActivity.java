/*
 * Lets the user pick male or female and returns the choice to the activity that opened it. The
 * caller puts the current value under Sex_Str; initViewsUIController reads it before
 * initViewsAndListeners finds the views, and updateSelectState then shows the check mark for that
 * value. A tap on either row sets a result Intent carrying Select_Male or Select_Female under
 * Sex_Str and finishes. No controller is used.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.ui.view.CustomTitleBar;

/**选择性别界面*/
public class SelectSexActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Extra key used both for the incoming current value and for the outgoing result.
     */
    public static final String Sex_Str = "sex_str";
    /**
     * Passed to setResult as the result code, so the caller's onActivityResult sees 1004 as
     * resultCode, not as requestCode.
     */
    public static final int Request_Sex_CODE = 1004;
    public static final int Select_Male = 0;
    public static final int Select_Female = 1;
    private CustomTitleBar titleBar;
    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private ImageView maleImage;
    private ImageView femaleImage;
    /**
     * Holds the value read from the Intent and decides which check mark is visible; only 0 and 1
     * have a matching branch.
     */
    private int selectSex = Select_Male;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.user_select_sex_activity;
    }

    @Override
    public void initViewsUIController() {
        // A missing extra defaults to 0, so male is pre-selected when the caller passes nothing.
        selectSex = this.getIntent().getIntExtra(Sex_Str, 0);
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    public void initViewsAndListeners() {
        titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
        titleBar.setShowBackTitle(new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {
                SelectSexActivity.this.finish();
            }
        });
        maleLayout = (LinearLayout) findViewById(R.id.activity_male_layout);
        femaleLayout = (LinearLayout) findViewById(R.id.activity_fmale_layout);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        maleImage = (ImageView) findViewById(R.id.male_selected);
        femaleImage = (ImageView) findViewById(R.id.fmale_selected);
        // Must run after both ImageViews are assigned above, since it calls setVisibility on them.
        updateSelectState();
    }

    /**
     * For any value other than Select_Male or Select_Female neither branch runs and both images
     * keep their layout visibility.
     */
    public void updateSelectState(){
        if(selectSex == Select_Male){
            maleImage.setVisibility(View.VISIBLE);
            femaleImage.setVisibility(View.GONE);
        }else if(selectSex == Select_Female){
            maleImage.setVisibility(View.GONE);
            femaleImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the reply Intent from selectType alone; selectSex is not read here.
     */
    public void setSelectResult(int selectType){
        Intent data = new Intent();
        data.putExtra(Sex_Str, selectType);
        setResult(Request_Sex_CODE, data);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_male_layout:
                updateSelectState();
                setSelectResult(Select_Male);
                break;
            case R.id.activity_fmale_layout:
                updateSelectState();
                setSelectResult(Select_Female);
                break;
        }
    }

	@Override
	public void keyCodePressedHome() {
		
	}
}
