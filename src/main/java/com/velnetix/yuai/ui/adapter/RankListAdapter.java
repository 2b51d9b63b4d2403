/*
 * Renders ranked user rows for a list view. ResetListData numbers the first ten entries and stores
 * the list. getView then inflates a row per position, gathers its child views into a ViewHolder
 * and hands it to setView, which fills the rank badge, guardian avatar, score label, profile
 * fields, voice-signature controls and VIP icon. adapterType, fixed in the constructor, selects
 * which score label setView writes, and taps on a row's voice area are forwarded to the
 * FastCallBack with code 1 and that row's data.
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
import com.velnetix.yuai.file.FileManager.FileType;
import com.velnetix.yuai.json.JsonRankListUserBean.BasicsRankUserInfo;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.view.MyTextView;
import com.velnetix.yuai.ui.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankListAdapter extends Base_UserHeadAdapter {

	protected static final String TAG = "CommunityListAdapter";
	/**
	 * Receives voice-area taps; while it is null, setView's click listener does nothing.
	 */
	private FastCallBack fastCallBack;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater layoutInflater = null;
	private List<BasicsRankUserInfo> friendListData = null;
	private Context mContext;
	/**
	 * Score label selector read by setView: 0 to 3 each pick a label prefix, and any other value
	 * leaves the layout's default text.
	 */
	public int adapterType = 0;

	/**
	 * The image options must exist before any bind, because setView passes them to every
	 * displayImage call.
	 */
	public RankListAdapter(Context context, int showType) {
		this.mContext = context;
		this.adapterType = showType;
		layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initDisplayImageOptions();
	}

	public void initDisplayImageOptions() {
		// Memory and disk caching are both enabled, so avatars reloaded for reinflated rows can
		// come from cache.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * A null argument is ignored rather than clearing an existing callback, so once set the
	 * callback can only be replaced.
	 */
	public void setFastCallback(FastCallBack cb) {
		if (cb != null) {
			this.fastCallBack = cb;
		}
	}

	public List<BasicsRankUserInfo> getListData() {
		return this.friendListData;

	}

	/**
	 * Assigns a 1-based rank by list position, not by count of non-null entries. For a 12-item
	 * list with a null at position 2, positions 0, 1 and 3 to 9 get ranks 1, 2 and 4 to 10, while
	 * positions 10 and 11 keep whatever index they arrived with. The list is then kept by
	 * reference and the view refreshed.
	 */
	public void ResetListData(List<BasicsRankUserInfo> inliststr) {

		if (inliststr != null && inliststr.size() > 0) {
			for (int j = 0; j < inliststr.size(); j++) {
				BasicsRankUserInfo temp = inliststr.get(j);
				if (temp == null) {
					continue;
				}
				// Only the first ten positions get a rank here; setView hides the rank badge when
				// index is 0 or below.
				if (j < 10) {
					temp.index = j + 1;

				}
			}
		}

		friendListData = inliststr;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return friendListData != null ? friendListData.size() : 0;

	}

	@Override
	public BasicsRankUserInfo getItem(int position) {

		// Empty-list and out-of-range lookups return null, which getView treats as a row to leave
		// unbound.
		if (getCount() >0&& position >= 0 && position < getCount()) {
			return friendListData.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and looked up on every call, and convertView is not reused, so
		// each row starts from the layout's default state.
		ViewHolder viewHolder = new ViewHolder();
		convertView = layoutInflater.inflate(R.layout.rank_list_item_layout, null);
		viewHolder.iv_community_face = (RoundImageView) convertView.findViewById(R.id.iv_community_face);
		viewHolder.shouhu_face = (RoundImageView) convertView.findViewById(R.id.shouhu_face);
		viewHolder.iv_community_face.setTag(1);
		viewHolder.tv_community_user_name = (MyTextView) convertView.findViewById(R.id.tv_community_user_name);
		viewHolder.iv_Community_auth = (ImageView) convertView.findViewById(R.id.tv_community_auth);
		viewHolder.tv_Community_star = (ImageView) convertView.findViewById(R.id.tv_community_star);
		viewHolder.tv_Community_age = (TextView) convertView.findViewById(R.id.tv_community_age);
		viewHolder.tv_Value = (TextView) convertView.findViewById(R.id.tv_community_value);
		viewHolder.iv_community_play = (ImageView) convertView.findViewById(R.id.tv_community_voice_play);
		viewHolder.tv_Community_voicelength = (TextView) convertView.findViewById(R.id.tv_community_voicelength);
		viewHolder.tv_Community_sign = (MyTextView) convertView.findViewById(R.id.tv_community_sign);
		viewHolder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
		viewHolder.iv_sounds_playing = (ProgressBar) convertView.findViewById(R.id.iv_sounds_playing);
		viewHolder.downLoading = (ProgressBar) convertView.findViewById(R.id.download_progress);
		viewHolder.tv_numberText = (MyTextView) convertView.findViewById(R.id.tv_community_user_number);
		viewHolder.iv_numberTextBg = (ImageView) convertView.findViewById(R.id.tv_community_user_number_bg);
		viewHolder.iv_rightTopImage = (ImageView) convertView.findViewById(R.id.tv_right_top_image);	
		BasicsRankUserInfo info = getItem(position);
		// With a null item the row is returned as inflated, with no data filled in.
		if (info != null) {
			setView(viewHolder, info);
		}
		return convertView;
	}

	private void setView(ViewHolder viewHolder, final BasicsRankUserInfo info) {

		// Ranks 1 to 3 get the top background plus a medal image, rank 4 and up get the plain
		// background with the medal hidden, and 0 or less hides all three rank views.
		if (info.index > 0) {
				viewHolder.tv_numberText.setText(String.valueOf(info.index));
				viewHolder.tv_numberText.setVisibility(View.VISIBLE);
				viewHolder.iv_numberTextBg.setVisibility(View.VISIBLE);
				if(info.index <=3)
				{
					viewHolder.iv_numberTextBg.setImageResource(R.drawable.rankings_order_top_img);
					viewHolder.iv_rightTopImage.setVisibility(View.VISIBLE);
					switch (info.index) {
	                case 1:
	                	viewHolder.iv_rightTopImage.setImageResource(R.drawable.rank_one);
						break;
	                case 2:
	                	viewHolder.iv_rightTopImage.setImageResource(R.drawable.rank_two);
						break;
	                case 3:
	                	viewHolder.iv_rightTopImage.setImageResource(R.drawable.rank_three);
						break;
					}
				}else {
					viewHolder.iv_rightTopImage.setVisibility(View.GONE);
					viewHolder.iv_numberTextBg.setImageResource(R.drawable.rankings_order_img);
				}
		} else {

			viewHolder.tv_numberText.setVisibility(View.GONE);
			viewHolder.iv_numberTextBg.setVisibility(View.GONE);
			viewHolder.iv_rightTopImage.setVisibility(View.GONE);
		}
	
		
		
		// partner is a "#|#"-delimited record, and only its fourth field is used, as the guardian
		// avatar URL, when there are at least five fields: "a#|#b#|#c#|#d#|#e" splits into five
		// parts and "d" is loaded. split takes a regex, so the pipe is escaped.
		if (!StringUtils.stringEmpty(info.partner) && info.partner.contains("#|#")) {
			String[] extraInfo = info.partner.split("#\\|#");
			if (extraInfo != null && extraInfo.length >= 5 && !StringUtils.stringEmpty(extraInfo[3])) {
				viewHolder.shouhu_face.setVisibility(View.VISIBLE);
				imageLoader.displayImage(extraInfo[3], viewHolder.shouhu_face, options);
			} else {
				viewHolder.shouhu_face.setVisibility(View.GONE);
			}
		} else {
			viewHolder.shouhu_face.setVisibility(View.GONE);
		}
		
		// Each label is the prefix chosen by adapterType followed by the raw value.
		switch (adapterType) {
		case 0:
			viewHolder.tv_Value.setText("女神指数:" + info.value);
			break;

		case 1:
			viewHolder.tv_Value.setText("男神指数:" + info.value);
			break;
			
		case 2:
			viewHolder.tv_Value.setText("土豪指数:" + info.value);
			break;
		case 3:
			viewHolder.tv_Value.setText("魅力指数:" + info.value);
			break;
		}
		
		imageLoader.displayImage(info.thumb, viewHolder.iv_community_face, options);
		// With an empty nickname the name view keeps the layout's default text.
		if (!StringUtils.stringEmpty(info.nickname)) {
			viewHolder.tv_community_user_name.setText(info.nickname);
		}
		// 会员
		if (info.vip > 0) {
			viewHolder.tv_community_user_name.setTextColor(StringUtils.getResourceColor(R.color.read_text_color));
		} else {
			viewHolder.tv_community_user_name.setTextColor(StringUtils.getResourceColor(R.color.default_gray_color));
		}
		// 认证
		if (info.auth == 1) {
			viewHolder.iv_Community_auth.setVisibility(View.VISIBLE);
			viewHolder.iv_Community_auth.setImageResource(R.drawable.online_list_certification_icon);
		} else {
			viewHolder.iv_Community_auth.setVisibility(View.GONE);
		}
		// 性别
		if (info.sex == 0) {
			// Sex values other than 0 and 1 leave the layout's default background.
			viewHolder.tv_Community_age.setBackgroundResource(R.drawable.male_icon_small);
		} else if (info.sex == 1) {
			viewHolder.tv_Community_age.setBackgroundResource(R.drawable.female_icon_small);
		}
		// 年龄
		int age = DateFormatUtils.getAge(info.birthday);
		// An age above 120 is displayed as 0.
		if (age > 120) {
			age = 0;
		}
		viewHolder.tv_Community_age.setText(age + "");
		
		// 动态===签名&&语音
		if (!StringUtils.stringEmpty(info.signtext)) {
			viewHolder.tv_Community_sign.setText(info.signtext);
		}
		// The voice area appears only when there is a voice path and a positive length; for
		// example a length of 8 is shown as 8″.
		if (!StringUtils.stringEmpty(info.signvoice)) {
			if (info.signvoicelength > 0) {
				viewHolder.voiceLayout.setVisibility(View.VISIBLE);
				viewHolder.tv_Community_voicelength.setText(info.signvoicelength + "″");
			} else {
				viewHolder.voiceLayout.setVisibility(View.GONE);
			}
		} else {
			viewHolder.voiceLayout.setVisibility(View.GONE);
		}
	
		// The listener captures this row's info, so the callback receives the item for the tapped
		// row.
		viewHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 音频播放
				if (fastCallBack != null) {
					fastCallBack.callback(1, info);
				}
			}
		});

		// The playing indicator gets this drawable as its indeterminate animation on every bind.
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.playing_sign_state);
		viewHolder.iv_sounds_playing.setIndeterminateDrawable(drawable);
		// Three states: with isShowAnim set and checkDownloadLocal reporting no local audio, the
		// download spinner shows; with isShowAnim set and local audio, the playing animation
		// shows; otherwise only the play icon shows.
		if (info.isShowAnim) {
			if (!checkDownloadLocal(info.signvoice, FileType.Audio)) {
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

		// 设置会员等级
		if (info.vip > 0) {
			// A VIP level that maps to resource id 0 has no icon, so the star is hidden.
			int vipImage = ViewUtils.getVipImageRecource(info.vip);
			if (vipImage != 0) {
				viewHolder.tv_Community_star.setVisibility(View.VISIBLE);
				viewHolder.tv_Community_star.setImageResource(vipImage);
			} else {
				viewHolder.tv_Community_star.setVisibility(View.GONE);
			}

		} else {
			viewHolder.tv_Community_star.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds one row's child views for a single bind; it is built fresh in each getView and never
	 * stored as the view's tag.
	 */
	private class ViewHolder {
		RoundImageView iv_community_face;
		MyTextView tv_community_user_name;
		ImageView iv_Community_auth;
		ImageView tv_Community_star;
		TextView tv_Community_age;
		TextView tv_Value;
		MyTextView tv_Community_sign;
		ImageView iv_community_play;
		TextView tv_Community_voicelength;
		LinearLayout voiceLayout;
		ProgressBar iv_sounds_playing;
		ProgressBar downLoading;
		RoundImageView shouhu_face;
		MyTextView tv_numberText;
		ImageView iv_numberTextBg;
		ImageView iv_rightTopImage;
	}
}
