/*
 * Edits one line of text for the caller and hands it back as an activity result.
 * initViewsUIController reads the mode (OPERA_TYPE, default 0 for nickname) and the starting text
 * from the launching intent. initViewsAndListeners then uses both to set the title, hint and
 * prefilled text, so it relies on that call having run first. The save button and the keyboard's
 * Done action both go to checkEditTextFinish, which trims the input, applies the length rule of
 * the current mode, checks the network and returns the text and mode under result code 1002. A
 * mode without its own branch, such as 3, keeps the layout's title and hint and gets no length
 * check.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.ui.view.CustomTitleBar;

/**
 * <p>
 * 更改昵称
 */
public class UpdateNickNameActivity extends BaseActivity implements
        View.OnClickListener {

    private CustomTitleBar titleBar;
    private EditText inputNickName;
    private ImageView clearImage;

    /**
     * Text passed in by the caller. It is prefilled into the field when not empty, and is null
     * when the extra is absent.
     */
    private String selectNickName;

    /**
     * These extra keys are used both to read input from the launching intent and to write the
     * result back, so the caller reads the result with the same keys.
     */
    public static final String Edit_TextStr = "content_str";
    public static final String OPERA_TYPE = "opera_type";

    /**
     * Passed to setResult as the result code itself, so the caller must compare the result code
     * against this value rather than the usual OK code.
     */
    public static final int Request_Nickname_CODE = 1002;

    /**
     * Selects the title, hint and validation rule. 0 is the nickname; 1, 2 and 4 to 8 are the
     * other texts set up in initViewsAndListeners.
     */
    private int opearType = 0;//默认编辑昵称

    @Override
    public int getContentViewLayoutId() {
        return R.layout.user_update_nickname_activity;
    }

    @Override
    public void initViewsUIController() {

        opearType = getIntent().getIntExtra(OPERA_TYPE, 0);

        selectNickName = getIntent().getStringExtra(Edit_TextStr);

    }

    @Override
    public BaseController getUIController() {

        // This screen has no controller, so validation and result handling all stay in this
        // activity.
        return null;
    }

    @Override
    public void initViewsAndListeners() {
        titleBar = (CustomTitleBar) findViewById(R.id.title_layout);

        titleBar.setShowBackTitleRightText(new FastCallBack() {

            @Override
            public void callback(int eventModel, Object ob) {
                // 0: 返回, 1: 右侧按钮
                switch (eventModel) {
                    // Event 0 (back) leaves without setting a result; event 1 (right button)
                    // validates and may return the text.
                    case 0:
                        finish();
                        break;
                    case 1:
                        checkEditTextFinish();
                        break;
                }
            }
        }, StringUtils.getResourcesString(R.string.update_pwd_save));

        inputNickName = (EditText) findViewById(R.id.user_nickname);
        inputNickName.requestFocus();

        clearImage = (ImageView) findViewById(R.id.clear_image);

        // Mode 0 and any unlisted mode keep the title and hint defined in the layout.
        if(opearType == 1){
            titleBar.setTitleText("修改备注名");
            inputNickName.setHint("请输入备注名");
        }else if(opearType == 2){
            titleBar.setTitleText("修改备注事件");
            inputNickName.setHint("请输入备注事件");
        }else if(opearType == 4){
            titleBar.setTitleText("房间名称");
            inputNickName.setHint("请输入房间名称");
        }else if( opearType == 5){
            titleBar.setTitleText("房间介绍");
            inputNickName.setHint("请输入房间介绍");
        }else if( opearType == 6){
            titleBar.setTitleText("兑换码");
            inputNickName.setHint("请输入兑换码");
        }else if(opearType == 7){
            titleBar.setTitleText("个性签名");
            inputNickName.setHint("请输入签名");
        }else if(opearType == 8){
            titleBar.setTitleText("兴趣爱好");
            inputNickName.setHint("请输你的兴趣爱好");
        }

        clearImage.setOnClickListener(this);

        // 监听文本框内容变化
        inputNickName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps the clear icon in step with the text. It is shown while there is at least
                // one character and hidden when the field is empty, including after setText("")
                // empties it.
                if (null != s && s.length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputNickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returns false so the Done action is not consumed and the editor's default
                // handling still runs after validation.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkEditTextFinish();
                }
                return false;
            }
        });

        // The watcher is already attached, so setText here also fires onTextChanged. setSelection
        // puts the cursor after the last character so typing appends.
        if (!StringUtils.stringEmpty(selectNickName)) {
            clearImage.setVisibility(View.VISIBLE);
            inputNickName.setText(selectNickName);
            inputNickName.requestFocus();
            inputNickName.setSelection(selectNickName.length());
        }

    }

    public void checkEditTextFinish() {

        // The text is trimmed first, so "  ab " counts as 2 characters and whitespace-only input
        // becomes empty.
        String content = inputNickName.getText().toString().trim();

        // Empty input is rejected outright only in mode 0. In modes 1, 2, 4 and 5 an empty string
        // passes, because those checks only cap the length. Modes 6, 7 and 8 reject it in their
        // own branches.
        if (StringUtils.stringEmpty(content) && opearType == 0) {
            showToast(R.string.nickname_empty);

        }else {
            // Length bounds per mode, counted in chars of the trimmed text: mode 0 needs 2 to 10
            // (e.g. "abc" passes, "a" fails), 1 at most 10, 2 at most 30, 4 at most 14, 5 at most
            // 20, 6 at least 1, 7 from 2 to 60, and 8 from 2 to 18. Each failure shows its toast
            // and returns, leaving the screen open with the input intact.
            if(opearType==0){
                //如果昵称小于2个或大于10个字符
                if (content.length() < 2 || content.length() > 10) {
                    showToast(R.string.nickname_empty_law);
                    return;
                }
            }
            else if(opearType==1){
                //如果备注名大于10个字符
                if (content.length() > 10) {
                    showToast(R.string.friendmemo_empty_law);
                    return;
                }
            }
            else if(opearType==2){
                //如果备注事件
                if (content.length() > 30) {
                    showToast(R.string.friendmemodesc_empty_law);
                    return;
                }
            }else if(opearType == 4){
                if(content.length() > 14){
                    showToast(R.string.room_title_empty_law);
                    return;
                }
            }else if(opearType == 5){
                if(content.length() > 20){
                    showToast(R.string.room_desc_empty_law);
                    return;
                }
            }else if(opearType == 6){
                if(content.length() <= 0 ){
                    showToast(R.string.duihuan_code_empty);
                    return;
                }
            }else if(opearType == 7){
                if(content.length() < 2 || content.length() > 60){
                    showToast(R.string.sign_empty_law);
                    return;
                }
            }else if(opearType == 8){
                if(content.length() < 2 || content.length() > 18){
                    showToast(R.string.hibble_empty_law);
                    return;
                }
            }

            // Only reached after the mode's check passes. Without a network the screen stays open,
            // so the typed text is kept for another try.
            if (!NetworkUtils.isNetworkAvailable()) {
                showToast(R.string.net_disconnect_error);
            } else {
                // 成功，返回提交的昵称
                Intent intent = new Intent();
                intent.putExtra(Edit_TextStr, content);
                intent.putExtra(OPERA_TYPE, opearType);
                // The result carries the trimmed text under Edit_TextStr and the mode under
                // OPERA_TYPE, so one caller can launch several modes and tell the replies apart.
                setResult(Request_Nickname_CODE, intent);
                finish();
            }

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_image:
                // Clearing also hides the icon directly; the watcher would hide it too, since the
                // text becomes empty.
                inputNickName.setText("");
                clearImage.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {

        super.finish();
        // Runs on every exit path, because each one calls finish(): no enter animation, and the
        // close animation for this screen.
        overridePendingTransition(0, R.anim.activity_close);

    }

    @Override
    public void keyCodePressedHome() {

    }

}
