/*
 * Provides a search settings screen with two filters: a sex filter (female 1, male 0, all -1) and
 * a verification filter (verified 1, all -1). Both are stored per logged-in user through
 * AppSharedData under slot 1 (sex) and slot 2 (verification). Tapping any filter button saves the
 * choice, redraws the buttons, returns both values to the caller as extras and closes the screen.
 * Separately, the search box sends the typed text to AccountApi.checkUserExist on a pool thread,
 * and the result reaches mHandlerUI as a Message. On success the screen opens
 * LookPersonalHomePageActivity, and on failure it shows a toast.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velnetix.yuai.AppContext;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonBasicsBean;
import com.velnetix.yuai.net.ResponseListener;
import com.velnetix.yuai.net.ResponseParse;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyEditText;
import com.velnetix.yuai.ui.view.MyTextView;
import com.prirabex.voicegames.webapi.AccountApi;

/**
 * 搜索设置页面
 */
public class OnlineMemberSeasrchActivity extends BaseActivity implements View.OnClickListener
{
    /** 判断用户是否存在 */
    public static final int CHECK_USER_SUCCESS = 1002;
    /**
     * Message codes that the worker callback posts to mHandlerUI; handleMessage switches on them.
     */
    public static final int CHECK_USER_FAILURE = 1003;
    // 选人的标识
    public static final int Request_Search_CODE = 1008;
    /**
     * Intent extra keys under which selectSetResult returns the sex value and the verification
     * value.
     */
    public static final String SEX_TYPE = "search_type";
    public static final String AUTH_TYPE = "auth_type";
    
    private MyTextView sexFamaleButton;
    private MyTextView sexMaleButton;
    private MyTextView sexAllButton;
    /**
     * Sex filter: 1 female, 0 male, -1 all. The initial 1 is overwritten by the stored value in
     * initViewsAndListeners.
     */
    private int sexType = 1;
    
    private MyTextView authButton;
    private MyTextView allBUtton;
    
    /**
     * Verification filter: 1 verified only, -1 all. Any other value leaves both verification
     * buttons unhighlighted.
     */
    private int authType = -1;
    
    private MyTextView searchButton;
    private MyEditText searchInputEdit;
    /**
     * Last submitted search text. The success branch of mHandlerUI reads this field, not the
     * message payload, so it must be set before the request starts.
     */
    private String inputSearch;
    
    private CustomTitleBar titleBar;
    
    @Override
    public void keyCodePressedHome()
    {
        
    }
    
    @Override
    public int getContentViewLayoutId()
    {
        return R.layout.online_member_search_activity;
    }
    
    @Override
    public void initViewsUIController()
    {
        
    }
    
    @Override
    public BaseController getUIController()
    {
        return null;
    }
    
    @Override
    public void initViewsAndListeners()
    {
        titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
        titleBar.setShowBackTitle(new FastCallBack()
        {
            @Override
            public void callback(int eventModel, Object ob)
            {
                finish();
            }
        });
        
        sexFamaleButton = (MyTextView) findViewById(R.id.sex_female_text);
        sexMaleButton = (MyTextView) findViewById(R.id.sex_male_text);
        sexAllButton = (MyTextView) findViewById(R.id.sex_all_text);
        
        sexFamaleButton.setOnClickListener(this);
        sexMaleButton.setOnClickListener(this);
        sexAllButton.setOnClickListener(this);
        
        authButton = (MyTextView) findViewById(R.id.alread_auth_text);
        allBUtton = (MyTextView) findViewById(R.id.all_auth_text);
        authButton.setOnClickListener(this);
        allBUtton.setOnClickListener(this);
        
        searchButton = (MyTextView) findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        
        searchInputEdit = (MyEditText) findViewById(R.id.input_search_text);
        searchInputEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
                // The search button gets the pressed background while the box holds at least one
                // character, and reverts when it is emptied.
                if (arg0 != null && arg0.length() > 0)
                {
                    searchButton.setBackgroundResource(R.drawable.under_send_button_pressed);
                }
                else
                {
                    searchButton.setBackgroundResource(R.drawable.dynamic_comment_button01);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }
            
            @Override
            public void afterTextChanged(Editable arg0)
            {
            }
        });
        
        // Restores this user's saved filters. Slot 1 holds sex and slot 2 holds verification, the
        // same slots updateSelectedType writes.
        long userID = LoginUserSession.getInstance().getUserId();
        sexType = AppSharedData.getSearchListType(userID, 1);
        authType = AppSharedData.getSearchListType(userID, 2);
        // Draws the restored state. This also writes the same values straight back to storage.
        updateSelectedType();
    }
    
    /**
     * 统计所有的选择情况，进行处理
     */
    public void updateSelectedType()
    {
        // Every button is first reset to the default look, so exactly one per group ends up
        // highlighted, or none for an unmatched value.
        int defaultColor = StringUtils.getResourceColor(R.color.black_color);
        int defaultBg = R.drawable.btn_red_search_bg;
        sexFamaleButton.setBackgroundResource(defaultBg);
        sexFamaleButton.setTextColor(defaultColor);
        sexMaleButton.setBackgroundResource(defaultBg);
        sexMaleButton.setTextColor(defaultColor);
        sexAllButton.setBackgroundResource(defaultBg);
        sexAllButton.setTextColor(defaultColor);
        
        authButton.setBackgroundResource(defaultBg);
        authButton.setTextColor(defaultColor);
        allBUtton.setBackgroundResource(defaultBg);
        allBUtton.setTextColor(defaultColor);
        
        long userID = LoginUserSession.getInstance().getUserId();
        // Saves before drawing, so any change made by onClick is stored even though the screen
        // finishes right after.
        AppSharedData.saveSearchListType(userID, 1, sexType);
        AppSharedData.saveSearchListType(userID, 2, authType);
        
        // Maps the value to its button. For example, sexType 0 highlights the male button with
        // white text on the pressed background.
        switch (sexType)
        {
            case -1:
                sexAllButton.setBackgroundResource(R.drawable.under_send_button_pressed);
                sexAllButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
                break;
            case 0:
                sexMaleButton.setBackgroundResource(R.drawable.under_send_button_pressed);
                sexMaleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
                break;
            case 1:
                sexFamaleButton.setBackgroundResource(R.drawable.under_send_button_pressed);
                sexFamaleButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
                break;
            default:
                break;
        }
        
        // Only -1 and 1 have buttons. A stored 0 leaves both verification buttons in the default
        // look.
        switch (authType)
        {
            case -1:
                allBUtton.setBackgroundResource(R.drawable.under_send_button_pressed);
                allBUtton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
                break;
            case 1:
                authButton.setBackgroundResource(R.drawable.under_send_button_pressed);
                authButton.setTextColor(StringUtils.getResourceColor(R.color.white_color));
                break;
            default:
                break;
        }
    }
    
    /**
     * 选择以后的完成后续
     */
    public void selectSetResult()
    {
        // Both values are always returned, even though the tap changed only one of them.
        Intent intent = new Intent();
        intent.putExtra(SEX_TYPE, sexType);
        intent.putExtra(AUTH_TYPE, authType);
        // Request_Search_CODE is passed here as the result code, so the caller must compare
        // resultCode against it.
        OnlineMemberSeasrchActivity.this.setResult(Request_Search_CODE, intent);
        finish();
    }
    
    @Override
    public void onClick(View view)
    {
        // Each filter case runs the same three steps: set the field, save and redraw, then return
        // and finish.
        switch (view.getId())
        {
            case R.id.sex_female_text:
                sexType = 1;
                updateSelectedType();
                selectSetResult();
                break;
            case R.id.sex_male_text:
                sexType = 0;
                updateSelectedType();
                selectSetResult();
                break;
            
            case R.id.sex_all_text:
                sexType = -1;
                updateSelectedType();
                selectSetResult();
                break;
            
            case R.id.alread_auth_text:
                authType = 1;
                updateSelectedType();
                selectSetResult();
                break;
            
            case R.id.all_auth_text:
                authType = -1;
                updateSelectedType();
                selectSetResult();
                break;
            
            case R.id.search_button:
                // This local shadows the field and is copied into it only when non-empty. An empty
                // box does nothing: no dialog and no request.
                String inputSearch = searchInputEdit.getText().toString();
                if (!StringUtils.stringEmpty(inputSearch))
                {
                    // The progress dialog stays up until mHandlerUI receives either
                    // CHECK_USER_SUCCESS or CHECK_USER_FAILURE.
                    showProgressDialog("正在搜索...", true);
                    this.inputSearch = inputSearch;
                    checkUserAlreadRegister(inputSearch);
                }
                break;
            
            default:
                break;
        }
    }
    
    /**
     * 判断用户是否存在
     */
    public void checkUserAlreadRegister(final String inputContent)
    {
        // The network call runs on the shared pool so it does not block the UI thread.
        AppContext.getInstance().getGlobalThreadPools().execute(new Runnable()
        {
            @Override
            public void run()
            {
                String requestResult = AccountApi.getInstance().checkUserExist(inputContent);
                // parseJsonData invokes one of the two listener methods on this worker thread. The
                // results are therefore posted to mHandlerUI rather than touching views here.
                ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener()
                {
                    @Override
                    public void requestSuccess(Object result)
                    {
                        // The parsed result goes in msg.obj, but the success branch of mHandlerUI
                        // does not read it.
                        Message msg = new Message();
                        msg.what = CHECK_USER_SUCCESS;
                        msg.obj = result;
                        mHandlerUI.sendMessage(msg);
                    }
                    
                    @Override
                    public void requestFailure(int errorCode, String failureStr)
                    {
                        // The failure text travels in msg.obj. It may be null or empty, and
                        // handleMessage handles both cases.
                        Message msg = new Message();
                        msg.what = CHECK_USER_FAILURE;
                        msg.obj = failureStr;
                        mHandlerUI.sendMessage(msg);
                    }
                });
            }
            
        });
    }
    
    /**
     * A Handler built with no arguments uses the looper of the creating thread. This field is
     * initialized during construction on the main thread, so handleMessage runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandlerUI = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case CHECK_USER_SUCCESS:
                    cancelProgressDialog();
                    // The user id comes from the submitted text. For example, typing 10086 opens
                    // the personal page with personal_user_id 10086 as a long.
                    if (!StringUtils.stringEmpty(inputSearch))
                    {
                        Bundle lookBundle = new Bundle();
                        lookBundle.putLong("personal_user_id", Long.parseLong(inputSearch));
                        // The final false argument is passed through to
                        // AppUtils.startForwardActivity.
                        AppUtils.startForwardActivity(OnlineMemberSeasrchActivity.this,
                                LookPersonalHomePageActivity.class, false, lookBundle);
                    }
                    break;
                
                case CHECK_USER_FAILURE:
                    cancelProgressDialog();
                    // With a null payload the dialog is still cancelled, but no toast appears. A
                    // non-null but empty string falls back to the fixed 搜索失败 message.
                    if (msg.obj != null)
                    {
                        String failureStr = String.valueOf(msg.obj);
                        if (!StringUtils.stringEmpty(failureStr))
                        {
                            showToast(failureStr);
                        }
                        else
                        {
                            showToast("搜索失败");
                        }
                    }
                    break;
                
                default:
                    break;
            }
        };
    };
}
