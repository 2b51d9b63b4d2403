/*
 * Static helpers for call and profile screens: speaker button images and speaker routing,
 * dp-to-pixel conversion, view measurement, mappings from VIP, wealth, charm and intimacy levels
 * to drawables and titles, and confirm dialogs built on CustomizeDialogs. The level lookups cover
 * 1 to 10, or 1 to 5 for VIP, and give 0 or an empty string for any other value, so callers must
 * check the result before use. The dialog helpers all pass through the titled showCustomDialog,
 * which reports only the right button to the caller's FastCallBack, with event model 1; the
 * permission and top-up dialogs act on that value.
 */
package com.velnetix.yuai.tool;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.media.CallAudioVolume;
import com.velnetix.yuai.ui.activity.setting.TopUpCoinsActivity;
import com.velnetix.yuai.ui.dialog.CustomizeDialogs;

public class ViewUtils {
	
	/**
	 * 更新扬声器按钮状态
	 * isUserOpera 为 true 时保存用户选择的扬声器状态
	 */
	public static void updateSpeakButtonState(ImageView imageview,
			boolean speakIsOpen,boolean isUserOpera,boolean backgroundIsWhite) {
		// The image choice is reversed between backgrounds: on a white background an open speaker
		// uses the normal image, while on the calling background it uses the pressed image.
		if (backgroundIsWhite) {
			if (speakIsOpen)
				imageview.setImageResource(R.drawable.btn_seek_speaker_normal);
			else
				imageview.setImageResource(R.drawable.btn_seek_speaker_pressed);
		}else if (speakIsOpen)
			imageview.setImageResource(R.drawable.btn_calling_speaker_pressed);
		else
			imageview.setImageResource(R.drawable.btn_calling_speaker_normal);

		// Only user-initiated changes are saved, so a refresh made by code does not overwrite the
		// stored preference.
		if (isUserOpera)
			AppSharedData.setAudioManagerIsOpen(speakIsOpen);

		// 插着耳机时不打开扬声器
		boolean state=CallAudioVolume.Instance().getCurrentEarphoneState();
		// With a headset plugged in the speaker is forced off even when speakIsOpen is true, while
		// the button image set above and any saved preference still show it as open.
		if (state && speakIsOpen) {
			CallAudioVolume.Instance().setSpeakerState(false);
		}else {
			CallAudioVolume.Instance().setSpeakerState(speakIsOpen);
		}
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of cutting off the
		// fraction: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, cast to 5, where a plain cast would
		// give 4.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 显示检测到录音权限被禁用
	 */
	public static void showCheckMuteDialog(final Activity context) {
		// Uses the overload without a title: null left button text, "去试试" on the right button, and
		// the notice as the message.
		showCustomDialog(context, null,
				"去试试",
				"录音权限已被禁用,这将导致部分功能不能正常使用,请在手机应用程序列表里开启录音权限",
				new FastCallBack() {
					@Override
					public void callback(int eventModel, Object ob) {
						// 1 is the value showCustomDialog sends for the right button; the explicit
						// settings component opens the system app list with request code 0.
						if (eventModel == 1) {
							Intent setting = new Intent();
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.ManageApplications");
							setting.setComponent(comp);
							setting.setAction("android.intent.action.VIEW");
							context.startActivityForResult(setting, 0);
						}
					}
				});
	}

	/**
	 * 测量View的高度,会根据控件设置的实际大小重新布局计算
	 */
	public static int MeasurementViewHeight(View view) {
		// Both specs are UNSPECIFIED with size 0, so the view reports the height it wants with no
		// limit from a parent; the call runs a full measure pass and replaces the view's last
		// measured size.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredHeight();
	}

	/**
	 * 根据等级获取等级图片(VIP)
	 */
	public static int getVipImageRecource(int vip) {
		// A level outside 1-5 gives 0 instead of a drawable id, so callers should treat 0 as no
		// image.
		switch (vip) {
		case 1:
			return R.drawable.vip01;
		case 2:
			return R.drawable.vip02;
		case 3:
			return R.drawable.vip03;
		case 4:
			return R.drawable.vip04;
		case 5:
			return R.drawable.vip05;
		default:
			return 0;
		}
	}

	/**
	 * 根据等级获取等级图片(R)
	 */
	public static int getRichImageRecource(int richLevel) {
		// Same 0 fallback as the VIP lookup, but for wealth levels 1-10.
		switch (richLevel) {
		case 1:
			return R.drawable.lv_r_001;
		case 2:
			return R.drawable.lv_r_002;
		case 3:
			return R.drawable.lv_r_003;
		case 4:
			return R.drawable.lv_r_004;
		case 5:
			return R.drawable.lv_r_005;
		case 6:
			return R.drawable.lv_r_006;
		case 7:
			return R.drawable.lv_r_007;
		case 8:
			return R.drawable.lv_r_008;
		case 9:
			return R.drawable.lv_r_009;
		case 10:
			return R.drawable.lv_r_010;
		default:
			return 0;
		}
	}

	/**
	 * 根据等级获取(富豪等级称谓)
	 */
	public static String getRichText(int richLevel) {
		// Each title matches the level number used by getRichImageRecource; a level outside 1-10
		// gives an empty string.
		switch (richLevel) {
		case 1:
			return "初见世面";
		case 2:
			return "初露小财";
		case 3:
			return "出手大方";
		case 4:
			return "慷慨解囊";
		case 5:
			return "财大气粗";
		case 6:
			return "一掷千金";
		case 7:
			return "挥金如土";
		case 8:
			return "腰缠万贯";
		case 9:
			return "富可敌国";
		case 10:
			return "富甲天下";
		default:
			return "";
		}
	}
	
	/**
	 * 根据等级获取等级图片
	 */
	public static int getCharmImageRecource(int charmLevel) {
		// Charm levels use the lv_y drawable series; out of range gives 0.
		switch (charmLevel) {
		case 1:
			return R.drawable.lv_y_001;
		case 2:
			return R.drawable.lv_y_002;
		case 3:
			return R.drawable.lv_y_003;
		case 4:
			return R.drawable.lv_y_004;
		case 5:
			return R.drawable.lv_y_005;
		case 6:
			return R.drawable.lv_y_006;
		case 7:
			return R.drawable.lv_y_007;
		case 8:
			return R.drawable.lv_y_008;
		case 9:
			return R.drawable.lv_y_009;
		case 10:
			return R.drawable.lv_y_010;
		default:
			return 0;
		}
	}
	
	/**
	 * 根据等级获取等级成就(男性) 1-10
	 */
	public static String getCharmTextByMale(int charmLevel) {
		switch (charmLevel) {
		case 1:
			return "既酷又帅";
		case 2:
			return "气质高贵";
		case 3:
			return "相貌堂堂";
		case 4:
			return "风度翩翩";
		case 5:
			return "一表人才";
		case 6:
			return "英俊潇洒";
		case 7:
			return "玉树临风";
		case 8:
			return "品貌非凡";
		case 9:
			return "玉质金相";
		case 10:
			return "谦谦君子";
		default:
			return "";
		}
	}
	
	/**
	 * 根据等级获取等级成就(女性) 1-10
	 */
	public static String getCharmTextByFemale(int charmLevel) {
		// Female counterpart of getCharmTextByMale, with the same 1-10 range and the same
		// empty-string fallback.
		switch (charmLevel) {
		case 1:
			return "小家碧玉";
		case 2:
			return "人见人爱";
		case 3:
			return "大家闺秀";
		case 4:
			return "千娇百媚";
		case 5:
			return "闭月羞花";
		case 6:
			return "一代佳人";
		case 7:
			return "倾国倾城";
		case 8:
			return "人间极品";
		case 9:
			return "美若天仙";
		case 10:
			return "国色天香";
		default:
			return "";
		}
	}
	
	/**
	 * 根据亲密度获取等级(1-10)
	 */
	public static int getPartnerLvByIntimacy(double partnerIntimacy) {
		// Each bound is exclusive and the bounds are tested from low to high: 19.9 gives 1, 20
		// gives 2, 149.9 gives 4, and 500 or more gives 10; a negative value gives 1.
		return partnerIntimacy < 20?1:
				partnerIntimacy < 50?2:
					partnerIntimacy < 100?3:
						partnerIntimacy < 150?4:
							partnerIntimacy < 200?5:
								partnerIntimacy < 250?6:
									partnerIntimacy < 300?7:
										partnerIntimacy < 400?8:
											partnerIntimacy < 500?9:10;
		
	}
	
	/**
	 * 根据亲密度获取伴侣称谓
	 */
	public static String getPartnerTipsByIntimacy(double partnerIntimacy) {
		// Bounds differ from getPartnerLvByIntimacy: every value below 100 shares one title, so
		// levels 1 to 3 show the same title, and above 500 the titles keep changing at 800 and
		// 1000 while the level stays 10. Example: 120 gives level 4 and the second title.
		return partnerIntimacy < 100?"一见钟情":
				partnerIntimacy < 150?"男欢女爱":
					partnerIntimacy < 200?"情比金坚":
						partnerIntimacy < 250?"青梅竹马":
							partnerIntimacy < 300?"海誓山盟":
								partnerIntimacy < 400?"百年好合":
									partnerIntimacy < 500?"如胶似漆":
										partnerIntimacy < 800?"伉俪情深":
											partnerIntimacy < 1000?"天长地久":"永结连理";
	}
	
	/**
	 * 根据亲密度计算所需金币数量(亲密度 x 15)
	 */
	public static long getPartnerDialogCoins(double partnerIntimacy) {
		double needs = partnerIntimacy * 15.0;
		// The cast cuts off the fraction: intimacy 3.5 gives 52.5, which becomes 52 coins.
		long coins = (long)needs;
		return coins;
	}
	
	/**
	 * 显示金币不足（需要充值）
	 */
	public static void coinsIsLackDialog(final Activity activity) {
		// Calls the titled overload with a null title, null left button text and the notice as the
		// message, so only the right button leads to the top-up screen.
		ViewUtils.showCustomDialog(activity, null,"去充值", null, "无法进行礼物赠送,请充值金币",
				new FastCallBack() {
					@Override
					public void callback(int eventModel, Object ob) {
						if (eventModel == 1) {
							AppUtils.startForwardActivity(activity,
									TopUpCoinsActivity.class, false);
						}
					}
				});
	}
	
	/**
	 * 创建自定义Dialogs
	 */
	public static CustomizeDialogs showCustomDialog(Context mContext,
			String leftButtonText, String rightButtonText, String titleText,
			String message,final FastCallBack rightButtonCallBack) {
		final CustomizeDialogs dialog = new CustomizeDialogs(mContext);
		dialog.setMessage(message);
		// The title is set only for a non-empty value, so null or "" leaves it unset.
		if (!StringUtils.stringEmpty(titleText)) {
			dialog.setTitleText(titleText);
		}
		dialog.setButtonText(leftButtonText, rightButtonText);
		// Tapping outside dismisses the dialog without calling rightButtonCallBack, which is
		// reached only from the right-button case.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {
			@Override
			public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType,
					CustomizeDialogs thisDialogs) {
				switch (buttonType) {
				case leftButton:
					dialog.dismiss();
					break;
				case rightButton:
					// Dismissing comes before the callback, so a callback that starts an activity
					// or opens another dialog runs with this dialog already closed.
					dialog.dismiss();
					if (rightButtonCallBack != null) {
						// Event model 1 with a null object is the only event sent, so callers test
						// for 1.
						rightButtonCallBack.callback(1, null);
					}
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
		// Returned so callers can change or dismiss the dialog after it is shown.
		return dialog;
	}
	
	/**
	 * 创建自定义Dialogs(无标题)
	 * 
	 */
	public static CustomizeDialogs showCustomDialog(Context mContext,
			String leftButtonText, String rightButtonText, String message,
			final FastCallBack rightButtonCallBack) {
		return showCustomDialog(mContext, leftButtonText, rightButtonText, null,
				message, rightButtonCallBack);
	}
}
