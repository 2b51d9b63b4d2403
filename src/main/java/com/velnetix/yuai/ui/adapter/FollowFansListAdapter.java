/*
 * Binds user summaries into follow/fans list rows. Each row shows an avatar, an optional second
 * face taken from the partner field, a nickname coloured by VIP level, auth and VIP badges, gender
 * with age, a signature and a voice-signature control. Data arrives through ResetListData, which
 * replaces the list and refreshes it. getView inflates a new row on every call and passes it to
 * setView. Tapping the voice area reports that row's user as FastCallBack event 1, and isShowAnim
 * together with a check for the audio file on local storage picks which of the download, playing
 * and play indicators is shown.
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
import com.velnetix.yuai.json.BasicsUserInfo;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.view.MyTextView;
import com.velnetix.yuai.ui.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FollowFansListAdapter extends Base_UserHeadAdapter {

	/**
	 * Universal Image Loader singleton; it loads images into the row views using the options built
	 * below.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater layoutInflater = null;
	private List<BasicsUserInfo> friendListData = null;
	private DisplayImageOptions options;
	private FastCallBack fastCallBack;
	private Context mContext;

	public FollowFansListAdapter(Context context) {

		mContext = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initDisplayImageOptions();

	}

	public void initDisplayImageOptions() {
		// Memory and disc caching lets rows that scroll back into view reuse loaded images instead
		// of fetching them again.
		options = new DisplayImageOptions.Builder().cacheInMemory(true) // 内存
				.cacheOnDisc(true) // sd卡
				.build();
	}

	public void setFastCallback(FastCallBack fastCallBack) {
		// A null argument is ignored, so any callback set earlier is kept.
		if (fastCallBack != null) {
			this.fastCallBack = fastCallBack;
		}
	}

	public List<BasicsUserInfo> getListData() {
		return friendListData;
	}

	public void ResetListData(List<BasicsUserInfo> friendListData) {

		// The list is stored by reference, not copied; the refresh makes rows rebind from it.
		this.friendListData = friendListData;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {

		return friendListData != null ? friendListData.size() : 0;
	}

	@Override
	public BasicsUserInfo getItem(int position) {

		return (getCount() > 0 && position >= 0 && position < getCount()) ? friendListData
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	private class ViewHolder {
		RoundImageView iv_community_face, shouhu_face;
		MyTextView tv_community_user_name;
		ImageView tv_Community_star;
		ImageView iv_Community_auth;
		TextView tv_Community_age;
		TextView tv_Community_voicelength;
		MyTextView tv_Community_sign;
		ImageView iv_community_play;
		LinearLayout voiceLayout;
		ProgressBar iv_sounds_playing, downLoading;
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new holder and a new inflated row are made on each call and convertView is discarded.
		// Every row therefore starts from layout defaults, and setView depends on this where it
		// only sets a value if one is present, such as nickname and signature.
		ViewHolder viewHolder = new ViewHolder();
		convertView = layoutInflater.inflate(
				R.layout.follow_fans_list_item_layout, null);

		viewHolder.iv_community_face = (RoundImageView) convertView
				.findViewById(R.id.iv_community_face);
		viewHolder.iv_community_face.setTag(1);
		viewHolder.shouhu_face = (RoundImageView) convertView
				.findViewById(R.id.shouhu_face);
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
		viewHolder.tv_Community_sign = (MyTextView) convertView
				.findViewById(R.id.tv_community_sign);
		viewHolder.voiceLayout = (LinearLayout) convertView
				.findViewById(R.id.voice_layout);
		viewHolder.iv_sounds_playing = (ProgressBar) convertView
				.findViewById(R.id.iv_sounds_playing);
		viewHolder.downLoading = (ProgressBar) convertView
				.findViewById(R.id.download_progress);

		final BasicsUserInfo info = getItem(position);
		if (info != null) {
			setView(viewHolder, info);
		}
		return convertView;
	}

	private void setView(ViewHolder viewHolder, final BasicsUserInfo info) {

		imageLoader.displayImage(info.thumb, viewHolder.iv_community_face,
				options);
		// partner is split on the literal "#|#"; the pipe is escaped because split takes a regex.
		// The fourth field is used as an image URL only when at least five fields exist. For
		// example, "a#|#b#|#c#|#u#|#e" gives five parts, and "u" is loaded.
		if (!StringUtils.stringEmpty(info.partner)
				&& info.partner.contains("#|#")) {
			String[] partner = info.partner.split("#\\|#");

			if (partner != null && partner.length >= 5&&!StringUtils.stringEmpty(partner[3])) {
				viewHolder.shouhu_face.setVisibility(View.VISIBLE);
				imageLoader.displayImage(partner[3], viewHolder.shouhu_face,
						options);
			} else {
				viewHolder.shouhu_face.setVisibility(View.GONE);
			}
		} else {
			viewHolder.shouhu_face.setVisibility(View.GONE);
		}

		if (!StringUtils.stringEmpty(info.nickname)) {
			viewHolder.tv_community_user_name.setText(info.nickname);
		}
		// A VIP level above zero uses read_text_color; every other value uses default_gray_color.
		if (info.vip > 0) {
			viewHolder.tv_community_user_name.setTextColor(StringUtils
					.getResourceColor(R.color.read_text_color));
		} else {
			viewHolder.tv_community_user_name.setTextColor(StringUtils
					.getResourceColor(R.color.default_gray_color));
		}

		if (info.auth == 1) {
			viewHolder.iv_Community_auth
					.setImageResource(R.drawable.online_list_certification_icon);
			viewHolder.iv_Community_auth.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_Community_auth.setVisibility(View.GONE);
		}
		// Sex 0 and 1 pick the male and female backgrounds; any other value keeps the layout's
		// default background.
		if (info.sex == 0) {
			viewHolder.tv_Community_age
					.setBackgroundResource(R.drawable.male_icon_small);
		} else if (info.sex == 1) {
			viewHolder.tv_Community_age
					.setBackgroundResource(R.drawable.female_icon_small);
		}

		// A computed age above 120 is shown as 0.
		int age = DateFormatUtils.getAge(info.birthday);
		if (age > 120) {
			age = 0;
		}
		viewHolder.tv_Community_age.setText(age + "");
		if (!StringUtils.stringEmpty(info.signtext)) {
			viewHolder.tv_Community_sign.setText(info.signtext);
		}

		// The voice area is shown only when there is both a voice path and a positive length. For
		// example, a length of 8 is shown as 8″.
		if (!StringUtils.stringEmpty(info.signvoice)) {

			if (info.signvoicelength > 0) {
				viewHolder.voiceLayout.setVisibility(View.VISIBLE);
				viewHolder.tv_Community_voicelength.setText(info.signvoicelength
						+ "″");
			} else {
				viewHolder.voiceLayout.setVisibility(View.GONE);
			}
		} else {
			viewHolder.voiceLayout.setVisibility(View.GONE);

		}

		// The listener is attached even when the area is hidden. It captures the final info, so
		// the callback receives the user of this row.
		viewHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (fastCallBack != null) {
					fastCallBack.callback(1, info);
				}

			}
		});

		// The animation drawable is loaded for each bind and used as the playing spinner's
		// indeterminate drawable.
		Drawable d = mContext.getResources().getDrawable(
				R.drawable.playing_sign_state);// 动画

		viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);
		// Three states are possible. With isShowAnim set and the audio not yet stored locally
		// (checkDownloadLocal comes from the base class), only the download spinner shows. With
		// isShowAnim set and the file present, only the playing spinner shows. Otherwise only the
		// play icon shows.
		if (info.isShowAnim) {
			if (!checkDownloadLocal(info.signvoice, FileManager.FileType.Audio)) {

				viewHolder.downLoading.setVisibility(View.VISIBLE);
				viewHolder.iv_sounds_playing.setVisibility(View.GONE);
				viewHolder.iv_community_play.setVisibility(View.GONE);

			} else {
				viewHolder.downLoading.setVisibility(View.GONE);
				viewHolder.iv_sounds_playing.setVisibility(View.VISIBLE);
				viewHolder.iv_community_play.setVisibility(View.GONE);
			}
		} else {
			viewHolder.downLoading.setVisibility(View.GONE);
			viewHolder.iv_sounds_playing.setVisibility(View.GONE);
			viewHolder.iv_community_play.setVisibility(View.VISIBLE);
		}
		if (info.vip > 0) {
			// ViewUtils maps the VIP level to a badge; a result of 0 means there is no badge, so
			// the star view is hidden.
			int resourceLid = ViewUtils.getVipImageRecource(info.vip);
			if (resourceLid != 0) {
				viewHolder.tv_Community_star.setVisibility(View.VISIBLE);
				viewHolder.tv_Community_star.setImageResource(resourceLid);
			} else {

				viewHolder.tv_Community_star.setVisibility(View.GONE);
			}
		} else {
			viewHolder.tv_Community_star.setVisibility(View.GONE);
		}

	}

}
