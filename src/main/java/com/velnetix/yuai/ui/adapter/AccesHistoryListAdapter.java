/*
 * Binds a list of visit-history user records into rows showing the avatar, nickname, VIP star and
 * name colour, verification badge, sex and age, time and voice-signature state. Records come in
 * through ResetListData, and a FastCallBack can be registered through setFastCallback. getView
 * inflates a row, looks up the record with getItem and passes both to setView, which fills the
 * widgets. Tapping a row's voice area reports that record through the callback with code 1. Each
 * record's isShowAnim flag, together with checkDownloadLocal from the base class, decides whether
 * the row shows download progress, the playing animation or the play button.
 */
package com.velnetix.yuai.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.DateFormatUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.json.JsonHistoryListUserBean;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.view.MyTextView;
import com.velnetix.yuai.ui.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AccesHistoryListAdapter extends Base_UserHeadAdapter {
	private Context mContext;
	 /**
	  * Stays null until setFastCallback gets a non-null value, and voice taps do nothing while it
	  * is null.
	  */
	 private FastCallBack fastCallBack ;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater layoutInflater = null;
	private List<JsonHistoryListUserBean.BasicsHistoryUserInfo> friendListData = null;
	
	public AccesHistoryListAdapter(Context context) {
		mContext = context ;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		initDisplayImageOptions();
	}

	/**
	 * Avatars are cached both in memory and on disk, so scrolling back to a row need not fetch its
	 * image again.
	 */
	public void initDisplayImageOptions() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public void setFastCallback(FastCallBack fastCallBack){
		// A null argument is ignored, so once a callback is set it cannot be cleared through this
		// method.
		if(fastCallBack==null)return;
		this.fastCallBack = fastCallBack ;
	}
	
	public List<JsonHistoryListUserBean.BasicsHistoryUserInfo> getListData() {
		return friendListData;
	}

	public void ResetListData(
			List<JsonHistoryListUserBean.BasicsHistoryUserInfo> data) {
		// The list is kept by reference rather than copied, and getListData returns this same
		// object; null is allowed and gives an empty list.
		this.friendListData = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friendListData != null ? friendListData.size() : 0;
	}

	@Override
	public JsonHistoryListUserBean.BasicsHistoryUserInfo getItem(int position) {
		// Positions outside 0..getCount()-1, or an empty or null list, yield null instead of
		// throwing.
		return (getCount() > 0 && position >= 0 && position < getCount()) ? friendListData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so a given id can point to a different record after the
		// list is reset.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row and holder are inflated on every call and convertView is not reused, so every
		// widget starts from its layout defaults, and anything setView skips, such as an empty
		// nickname, keeps that default.
		ViewHolder viewHolder = new ViewHolder();
		convertView = layoutInflater.inflate(
				R.layout.acces_history_list_item_layout, null);
		viewHolder.iv_community_face = (RoundImageView) convertView
				.findViewById(R.id.iv_community_face);
		viewHolder.iv_community_face.setTag(1);
		viewHolder.tv_community_user_name = (MyTextView) convertView
				.findViewById(R.id.tv_community_user_name);
		viewHolder.iv_Community_auth = (ImageView) convertView
				.findViewById(R.id.tv_community_auth);
		viewHolder.tv_Community_star = (ImageView) convertView
				.findViewById(R.id.tv_community_star);
		viewHolder.tv_Community_age = (TextView) convertView
				.findViewById(R.id.tv_community_age);


		viewHolder.iv_community_play = (ImageView) convertView
				.findViewById(R.id.tv_community_voice_play);
		
		viewHolder.tv_Community_voicelength = (TextView) convertView
				.findViewById(R.id.tv_community_voicelength);
		viewHolder.tv_report_time = (MyTextView) convertView
				.findViewById(R.id.tv_report_time);
		viewHolder.voiceLayout = (LinearLayout)convertView.findViewById(R.id.voice_layout);

		viewHolder.iv_sounds_playing = (ProgressBar) convertView.findViewById(R.id.iv_sounds_playing);
		viewHolder.downLoading = (ProgressBar) convertView.findViewById(R.id.download_progress);
		final JsonHistoryListUserBean.BasicsHistoryUserInfo info = getItem(position);
		// With no record at this position the row is returned unfilled.
		if (info != null) {
			setView(viewHolder, info);
		}
		return convertView;
	}

	private void setView(ViewHolder viewHolder,
			final JsonHistoryListUserBean.BasicsHistoryUserInfo info) {

		// 用户头像
		imageLoader.displayImage(info.thumb, viewHolder.iv_community_face,
				options);

		// 用户昵称显示
		if (!StringUtils.stringEmpty(info.nickname)) {
			viewHolder.tv_community_user_name.setText(info.nickname);
		}

		// 昵称字体颜色显示
		if (info.vip > 0) {
			// Any positive vip level colours the name with the read text colour, while zero or
			// below uses the default gray.
			viewHolder.tv_community_user_name
					.setTextColor(StringUtils
							.getResourceColor(R.color.read_text_color));
		} else {
			viewHolder.tv_community_user_name
					.setTextColor(StringUtils
							.getResourceColor(R.color.default_gray_color));
		}

		// 用户认证
		if (info.auth == 1) {
			viewHolder.iv_Community_auth.setVisibility(View.VISIBLE);
			viewHolder.iv_Community_auth
					.setImageResource(R.drawable.online_list_certification_icon);
		} else {
			viewHolder.iv_Community_auth.setVisibility(View.GONE);
		}

		// 用户性别年龄显示
		if (info.sex == 0) {
			// Sex 0 selects the male badge and 1 the female badge; any other value keeps the
			// layout's own background.
			viewHolder.tv_Community_age
					.setBackgroundResource(R.drawable.male_icon_small);
		} else if (info.sex == 1) {
			viewHolder.tv_Community_age
					.setBackgroundResource(R.drawable.female_icon_small);
		}

		int age = DateFormatUtils.getAge(info.birthday);
		// Ages above 120 are shown as 0, so a computed age of 130 displays "0"; lower values,
		// negative ones included, pass through unchanged.
		if (age > 120) {
			age = 0;
		}
		viewHolder.tv_Community_age.setText(String.valueOf(age));
		// 发布贴的时间显示
		if (!StringUtils.stringEmpty(info.addtime)) {
			viewHolder.tv_report_time.setText(DateFormatUtils
					.formatDateTimeByBBS(info.addtime));
		}

		// 声音标示
		if (!StringUtils.stringEmpty(info.signvoice)) {
			// 存在语音签名,显示声音长度
			if (info.signvoicelength > 0) {
				// The voice area appears only when a voice URL is present and its length is
				// positive; a length of 15 shows as 15″.
				viewHolder.voiceLayout.setVisibility(View.VISIBLE);
				viewHolder.tv_Community_voicelength.setText(info.signvoicelength
						+ "″");
			} else {
				viewHolder.voiceLayout.setVisibility(View.GONE);
			}
		} else {
			viewHolder.voiceLayout.setVisibility(View.GONE);
		}
		
		// The listener is attached even when the voice area is hidden, and it sends the bound
		// record with code 1.
		viewHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(fastCallBack!=null){
					//执行播放操作
					fastCallBack.callback(1, info);
				}
			}
		});
		
		
		

		// Each bind reloads the playing-state drawable and sets it as the indeterminate image of
		// the playing indicator.
		Drawable ivAnimDrawable = mContext.getResources().getDrawable(
				R.drawable.playing_sign_state);
		viewHolder.iv_sounds_playing
				.setIndeterminateDrawable(ivAnimDrawable);

		// 当前声音播放中
		if (info.isShowAnim) {
			// 如果没有下载,就需要先下载
			if (!checkDownloadLocal(info.signvoice, FileManager.FileType.Audio)) {
				// A playing record whose audio file is not yet found under the name derived from
				// its URL shows the download spinner; once the file exists, the playing animation
				// shows instead, and in both cases the play button is hidden.
				viewHolder.downLoading.setVisibility(View.VISIBLE);
				viewHolder.iv_sounds_playing.setVisibility(View.GONE);
				// 隐藏播放按钮
				viewHolder.iv_community_play.setVisibility(View.GONE);
			} else {
				viewHolder.downLoading.setVisibility(View.GONE);
				viewHolder.iv_sounds_playing.setVisibility(View.VISIBLE);
				// 隐藏播放按钮
				viewHolder.iv_community_play.setVisibility(View.GONE);
			}
		} else {
			// When the record is not playing, both progress views are hidden and only the play
			// button shows.
			viewHolder.downLoading.setVisibility(View.GONE);
			viewHolder.iv_sounds_playing.setVisibility(View.GONE);
			// 显示播放按钮
			viewHolder.iv_community_play.setVisibility(View.VISIBLE);
		}

		// 星标显示
		if (info.vip > 0) {
			// A vip level whose image lookup returns 0 hides the star instead of showing an empty
			// image.
			int vipImg = ViewUtils.getVipImageRecource(info.vip);
			if (vipImg != 0) {
				viewHolder.tv_Community_star.setVisibility(View.VISIBLE);
				viewHolder.tv_Community_star.setImageResource(vipImg);
			} else {
				viewHolder.tv_Community_star.setVisibility(View.GONE);
			}
		} else {
			viewHolder.tv_Community_star.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds one row's widgets only for the duration of a single getView call; it is never stored
	 * as the row's tag.
	 */
	private class ViewHolder {
		RoundImageView iv_community_face;
		MyTextView tv_community_user_name;
		ImageView iv_Community_auth;
		ImageView tv_Community_star;
		TextView tv_Community_age;

		ImageView iv_community_play;
		TextView tv_Community_voicelength;
		MyTextView tv_report_time;
		
		ProgressBar iv_sounds_playing;// 语音播放动画
		ProgressBar downLoading;
		LinearLayout voiceLayout ;
		
	}
}
