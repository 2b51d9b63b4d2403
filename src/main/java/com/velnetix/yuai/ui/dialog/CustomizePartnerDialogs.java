/*
 * Shows a dialog with two round avatars, a nickname, a coin message and two buttons. The
 * constructor flag decides whether the friend avatar area is shown and which icon and labels the
 * buttons get. Button one reports event 0 and button two event 1, both with null data, to the
 * FastCallBack set by setButtonClickCallBack. setUserFace loads the avatars through ImageUtils. If
 * a load callback reports event 1 with a location, that location is posted to myHandler, which
 * loads it again, rounds it and sets it on the matching ImageView. show() sets the window width to
 * three quarters of the screen width.
 */
package com.velnetix.yuai.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.ImageUtils;
import com.velnetix.yuai.common.ScreenUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.ui.view.MyTextView;

public class CustomizePartnerDialogs extends Dialog {

	/** 对话框主体 **/
	private LinearLayout m_dialogLayout = null;
	private RelativeLayout friendIconLayout;
	private MyTextView titleNickText;
	private MyTextView messageText;

	private LinearLayout buttonOne;
	public ImageView mySelfImage, friendImage;
	private ImageView buttonOneImage;
	private MyTextView buttonOneText;
	private Button buttonTwo;
	private Boolean isShouhuUser = false;

	private FastCallBack callBack;
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					String face = String.valueOf(msg.obj);
					if (!StringUtils.stringEmpty(face)) {
						// Same load-and-round steps as setUserFace, but with a null callback, so
						// this reload never posts another message.
						Bitmap faceResource = ImageUtils.getMaxBigZoomBitmap(
								face, null);
						if (faceResource != null) {
							Bitmap roundBm = ImageUtils
									.toRoundBitmap(faceResource);
							if (roundBm != null) {
								mySelfImage.setImageBitmap(roundBm);
							}
						}
					}
				}
				break;
			case 1:
				if (msg.obj != null) {
					String face = String.valueOf(msg.obj);
					if (!StringUtils.stringEmpty(face)) {
						Bitmap faceResource = ImageUtils.getMaxBigZoomBitmap(
								face, null);
						if (faceResource != null) {
							Bitmap roundBm = ImageUtils
									.toRoundBitmap(faceResource);
							if (roundBm != null) {
								friendImage.setImageBitmap(roundBm);
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private Context m_context;

	/**
	 * 自定义对话框
	 * 
	 * @param context
	 *            父窗体
	 */
	public CustomizePartnerDialogs(Context context, boolean isAlreadShouhu) {
		super(context, R.style.MyDialogStyleBottom);
		m_context = context;
		// Has to be assigned before initView, which reads it to pick the friend-area visibility,
		// icon and button labels.
		isShouhuUser = isAlreadShouhu;
		initView();
	}

	private void initView() {
		m_dialogLayout = (LinearLayout) LayoutInflater.from(m_context).inflate(
				R.layout.control_customize_partner_dialogs, null);
		friendIconLayout = (RelativeLayout) m_dialogLayout
				.findViewById(R.id.friend_icon_layout);
		mySelfImage = (ImageView) m_dialogLayout
				.findViewById(R.id.myself_icon_img);
		friendImage = (ImageView) m_dialogLayout
				.findViewById(R.id.friend_icon_img);
		titleNickText = (MyTextView) m_dialogLayout
				.findViewById(R.id.control_customize_dialog_text);
		messageText = (MyTextView) m_dialogLayout
				.findViewById(R.id.control_customize_dialog_message);
		buttonOne = (LinearLayout) m_dialogLayout
				.findViewById(R.id.button_one_layout);
		buttonOneImage = (ImageView) m_dialogLayout
				.findViewById(R.id.button_one_image);
		buttonOneText = (MyTextView) m_dialogLayout
				.findViewById(R.id.button_one_text);
		buttonTwo = (Button) m_dialogLayout
				.findViewById(R.id.button_two_layout);

		// True shows the friend avatar area and uses the first icon and label set; false hides
		// that area and uses the second set.
		if (isShouhuUser) {
			friendIconLayout.setVisibility(View.VISIBLE);
			buttonOneImage.setImageResource(R.drawable.ms_guardian_hint_icon);
			buttonOneText.setText(StringUtils
					.getResourcesString(R.string.shouhu_button_one_01));
			buttonTwo.setText(StringUtils
					.getResourcesString(R.string.shouhu_button_one_02));

		} else {
			friendIconLayout.setVisibility(View.GONE);
			buttonOneImage.setImageResource(R.drawable.ms_no_guardian_hint_icon);
			buttonOneText.setText(StringUtils
					.getResourcesString(R.string.shouhu_button_two_01));
			buttonTwo.setText(StringUtils
					.getResourcesString(R.string.shouhu_button_two_02));
		}

		buttonOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (callBack != null)
					callBack.callback(0, null);

			}
		});
		buttonTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (callBack != null){
					callBack.callback(1, null);
				}
			}
		});
	}

	public void setButtonClickCallBack(FastCallBack callBack) {
		// Null is ignored, so a callback that is already set cannot be cleared here.
		if (callBack != null) {
			this.callBack = callBack;
		}
	}

	public void setShowNickName(String userNickName) {
		if (!StringUtils.stringEmpty(userNickName))
			titleNickText.setText(userNickName);
	}
	
	public void setShowCointText(long coinsSize, String partnerNick) {
		if (coinsSize > 0) {
			String content = StringUtils.getResourcesString(
					R.string.shouhu_message_text, coinsSize, partnerNick);
			SpannableString msp = new SpannableString(content);
			// Colours the characters from index 2, as many as the number has digits, which assumes
			// the formatted text puts coinsSize right after two leading characters; for 1500 the
			// span covers indices 2 to 6.
			msp.setSpan(new ForegroundColorSpan(StringUtils
					.getResourceColor(R.color.read_text_color)), 2,
					String.valueOf(coinsSize).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			messageText.setText(msp);
		} else {
			// Zero or negative coins use a fixed text whose number also starts at index 2: 800 or
			// 280 both colour indices 2 to 5. A getCurrentSex() result above 0 selects the 280
			// text.
			long minCoins = 800;
			String content="赠送800金币以上的礼物，就能守护她";
			if(LoginUserSession.getInstance().getCurrentSex()>0){
				minCoins = 280;
				content="赠送280金币以上的礼物，就能守护他";
			}
			SpannableString msp = new SpannableString(content);
			msp.setSpan(new ForegroundColorSpan(StringUtils
					.getResourceColor(R.color.read_text_color)), 2, String
					.valueOf(minCoins).length() + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			messageText.setText(msp);
		}
	}

	public void setUserFace(String selfFaceUrl, String friendFaceUrl) {
		// The friend avatar is requested only when the self location is non-empty. A non-null
		// bitmap returned by a load is rounded and set at once. Separately, the callback posts to
		// myHandler with what 0 for self or 1 for friend.
		if (!StringUtils.stringEmpty(selfFaceUrl)) {
			Bitmap selfFaceResource = ImageUtils.getMaxBigZoomBitmap(
					selfFaceUrl, new FastCallBack() {
						@Override
						public void callback(int eventModel, Object ob) {
							if (eventModel == 1 && ob != null) {
								String url = String.valueOf(ob);
								Message message = new Message();
								message.what = 0;
								message.obj = url;
								myHandler.sendMessage(message);
							}
						}
					});
			if (selfFaceResource != null) {
				Bitmap roundBm = ImageUtils.toRoundBitmap(selfFaceResource);
				if (roundBm != null) {
					mySelfImage.setImageBitmap(roundBm);
				}
			}
			Bitmap friendFaceResource = ImageUtils.getMaxBigZoomBitmap(
					friendFaceUrl, new FastCallBack() {
						@Override
						public void callback(int eventModel, Object ob) {
							if (eventModel == 1 && ob != null) {
								String url = String.valueOf(ob);
								Message message = new Message();
								message.what = 1;
								message.obj = url;
								myHandler.sendMessage(message);
							}
						}
					});
			if (friendFaceResource != null) {
				Bitmap roundBm = ImageUtils.toRoundBitmap(friendFaceResource);
				if (roundBm != null) {
					friendImage.setImageBitmap(roundBm);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the superclass version, so the root is not routed through the overloads below.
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
		// The two-argument View overload is not overridden here, so this call goes to Dialog's own
		// version.
		setContentView(view_load, params);
	}

	@Override
	public void setContentView(View view) {
		// Defaults to full width and wrapped height.
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void show() {
		super.show();
		setProperty();
	}

	public void setProperty() {
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		// For example, a width of 720 px gives 720*3/4 = 540 px; the height is left as it is.
		wl.width = (ScreenUtils.screenWidth * 3) / 4;
		getWindow().setAttributes(wl);
	}
}
