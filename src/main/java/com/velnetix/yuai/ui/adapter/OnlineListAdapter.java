/*
 * Binds a list of user records to rows showing an avatar, a second small face taken from the
 * partner field, a nickname coloured by VIP level, badges, age, sign text, a recent-activity label
 * and a voice-sign control. The host supplies data through ResetListData, which triggers a redraw,
 * and can register a FastCallBack that receives taps on the voice control. getView builds a new
 * row and holder on every call, and setView sets each element from the record, so any visibility a
 * branch leaves unset comes from the inflated layout. Both faces load asynchronously through the
 * universal ImageLoader with memory and disk caching.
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

public class OnlineListAdapter extends Base_UserHeadAdapter{
	private LayoutInflater layoutInflater = null;
	
	private List<BasicsUserInfo> friendListData = null;
	
	private Context mContext ;
	
	/**
	 * Shared singleton loader; both face images go through it with the options below.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private DisplayImageOptions options; // DisplayImageOption是用于设置图片显示的类
	
	/**
	 * Receives voice-control taps; only a non-null value ever replaces it.
	 */
	private FastCallBack fastCallBack;

	private class ViewHolder
	{
		/**
		 * 用户头像
		 */
		RoundImageView iv_community_face;
		
		RoundImageView shouhu_face;
		
		MyTextView tv_community_user_name ;
		
		ImageView iv_Community_auth;
		
		ImageView tv_Community_star;
		
		TextView tv_Community_age;

		MyTextView tv_Community_sign;

        MyTextView tv_report_time;

		TextView tv_Community_voicelength;

		ImageView iv_community_play;

		LinearLayout voiceLayout;

		ProgressBar iv_sounds_playing;
		
		ProgressBar downLoading;

		
	}
	
	
	public OnlineListAdapter(Context context) {
		mContext = context;	
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The options are built here so they exist before the first getView call uses them.
		initDisplayImageOptions();
	}
	
	public void initDisplayImageOptions(){
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}
	
	public void setFastCallback(FastCallBack fastCallBack){
		// Null is ignored, so once a callback is set it cannot be cleared through this method.
		if(fastCallBack != null){
			this.fastCallBack = fastCallBack;
		}
	}
	
	
	/**
	 * @return 返回当前朋友列表数据
	 */
	public List<BasicsUserInfo> getListData()
	{
		return friendListData;
	}
	
	/**
	 * 重设置数据
	 * @param data
	 */
	public void ResetListData(List<BasicsUserInfo> data )
	{
		// The given list is kept by reference; notifyDataSetChanged makes the list view call
		// getCount and getView again.
		friendListData = data;
		notifyDataSetChanged();
	}

	public int getCount() {
		return friendListData!=null?friendListData.size():0;
	}

	public BasicsUserInfo getItem(int position) {

		// Returns null for an empty list or an out-of-range position, so getView can skip binding;
		// for example, position 5 in a 3-item list yields null.
		if(getCount()>0)
		{
			if(position >=0 && position <getCount())
				return friendListData.get(position);
			else 
				return null;
		}
		else
			return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		View view = null;
		
		// A new holder and row are made on each call and convertView is not used, so no state
		// carries over between rows.
		ViewHolder holder = new ViewHolder();;
		{

			view = layoutInflater.inflate(R.layout.online_list_item_layout, null);

			
			holder.iv_community_face = (RoundImageView)view.findViewById(R.id.iv_community_face);
			
			holder.shouhu_face = (RoundImageView)view.findViewById(R.id.shouhu_face);

			holder.iv_community_face.setTag(1);
			
			holder.tv_community_user_name = (MyTextView)view.findViewById(R.id.tv_community_user_name);
			
			holder.iv_Community_auth = (ImageView)view.findViewById(R.id.tv_community_auth);
			
			holder.tv_Community_star = (ImageView)view.findViewById(R.id.tv_community_star);
			
			holder.tv_Community_age = (TextView)view.findViewById(R.id.tv_community_age);
			
			holder.iv_community_play = (ImageView)view.findViewById(R.id.tv_community_voice_play);
			
			holder.tv_Community_voicelength = (TextView)view.findViewById(R.id.tv_community_voicelength);

            holder.tv_report_time = (MyTextView)view.findViewById(R.id.tv_report_time);

            holder.tv_Community_sign = (MyTextView)view.findViewById(R.id.tv_community_sign);

			holder.voiceLayout = (LinearLayout) view.findViewById(R.id.voice_layout);

			holder.iv_sounds_playing = (ProgressBar) view.findViewById(R.id.iv_sounds_playing);

			holder.downLoading = (ProgressBar) view.findViewById(R.id.download_progress);

			final BasicsUserInfo info = getItem(position);
			// A null record leaves the freshly inflated row with its layout defaults.
			if(info != null){

				setView(holder,info);
				
			}

		}
		
		
		return view;
	}
	
	
	private void setView(ViewHolder viewHolder, final BasicsUserInfo info) {
		
		imageLoader.displayImage(info.thumb, viewHolder.iv_community_face,options);
		
		// The partner text is split on the literal "#|#" separator and needs at least five fields;
		// field index 3 is the image URL for the second face. For "a#|#b#|#c#|#u#|#e" the face
		// loads "u"; with four fields, or an empty index 3, the face is hidden.
		if(!StringUtils.stringEmpty(info.partner) && info.partner.contains("#|#")){
			String[] partnerInfo = info.partner.split("#\\|#");
			if(partnerInfo !=null && partnerInfo.length >= 5){
				if(!StringUtils.stringEmpty(partnerInfo[3])){
					viewHolder.shouhu_face.setVisibility(View.VISIBLE);
					imageLoader.displayImage(partnerInfo[3], viewHolder.shouhu_face, options);
				}else{
					viewHolder.shouhu_face.setVisibility(View.GONE);
				}
			}else{
				viewHolder.shouhu_face.setVisibility(View.GONE);
			}
		}else{
			viewHolder.shouhu_face.setVisibility(View.GONE);
		}
		
		
		if(!StringUtils.stringEmpty(info.nickname)){
			viewHolder.tv_community_user_name.setText(info.nickname);
		}
		
		
		if(info.vip > 0){
			viewHolder.tv_community_user_name.setTextColor(StringUtils.getResourceColor(R.color.read_text_color));
		}else{
			viewHolder.tv_community_user_name.setTextColor(StringUtils.getResourceColor(R.color.default_gray_color));
		}
		
		
		if(info.auth == 1){ //1表示认证 0表示未认证
			viewHolder.iv_Community_auth.setImageResource(R.drawable.online_list_certification_icon);
			viewHolder.iv_Community_auth.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_Community_auth.setVisibility(View.GONE);
		}
		

		
		if(info.sex == 0){//表示男
			viewHolder.tv_Community_age.setBackgroundResource(R.drawable.male_icon_small);
		}else if(info.sex== 1){//表示女
			viewHolder.tv_Community_age.setBackgroundResource(R.drawable.female_icon_small);
		}		
		
		// Ages above 120 are shown as 0, so a computed age of 130 displays "0".
		int age = DateFormatUtils.getAge(info.birthday);
		if(age > 120){
			age = 0;
		}
		viewHolder.tv_Community_age.setText(age+"");
		
		/****
		 * 时间外显
		 */
		if(!StringUtils.stringEmpty(info.activetime)){

            // The label appears only when the formatted active time equals the fixed just-now
            // text; any other result hides it, and an empty activetime leaves the layout default.
            String activieTime = DateFormatUtils.formatDateTimeByBBS(info.activetime);

            if("刚刚".equals(activieTime)){
                viewHolder.tv_report_time.setVisibility(View.VISIBLE);
				viewHolder.tv_report_time.setText(DateFormatUtils.formatDateTimeByBBS(info.activetime));
            }else {
                viewHolder.tv_report_time.setVisibility(View.GONE);
            }

		}
		
		
		if(!StringUtils.stringEmpty(info.signtext)){
			viewHolder.tv_Community_sign.setText(info.signtext);
		}
		
		// The voice control needs both a voice reference and a positive length; a length of 15 is
		// shown as 15 followed by a double-prime mark.
		if(!StringUtils.stringEmpty(info.signvoice)){
			if(info.signvoicelength > 0){ 
				viewHolder.voiceLayout.setVisibility(View.VISIBLE);
				viewHolder.tv_Community_voicelength.setText(info.signvoicelength+"″");
			}else{
				viewHolder.voiceLayout.setVisibility(View.GONE);
			}
			
		}else{
			viewHolder.voiceLayout.setVisibility(View.GONE);
		}
	
		
		// The listener is attached even when the control is hidden; a tap sends code 1 with this
		// row's record to the registered callback, if there is one.
		viewHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fastCallBack != null){
					fastCallBack.callback(1, info);
				}
				
			}
		});		

		Drawable d = mContext.getResources().getDrawable(R.drawable.playing_sign_state);
		viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);

		//语音正在播放
		if(info.isShowAnim){
			
			// While the record is flagged for animation, the download spinner shows until
			// checkDownloadLocal reports the audio as local, after which the playing indicator
			// replaces it; an unflagged record shows only the play icon.
			if(!checkDownloadLocal(info.signvoice,FileManager.FileType.Audio)){
				viewHolder.downLoading.setVisibility(View.VISIBLE);
				viewHolder.iv_sounds_playing.setVisibility(View.GONE);
				viewHolder.iv_community_play.setVisibility(View.GONE);
			}else{
				viewHolder.downLoading.setVisibility(View.GONE);
				viewHolder.iv_sounds_playing.setVisibility(View.VISIBLE);
				viewHolder.iv_community_play.setVisibility(View.GONE);
			}
		} else{
			viewHolder.downLoading.setVisibility(View.GONE);
			viewHolder.iv_sounds_playing.setVisibility(View.GONE);
			viewHolder.iv_community_play.setVisibility(View.VISIBLE);
		}
		
		// A VIP level whose resource lookup returns 0 hides the star icon, just as for a non-VIP
		// user.
		if(info.vip > 0){
			int vipResource = ViewUtils.getVipImageRecource(info.vip);
			if(vipResource != 0){
				viewHolder.tv_Community_star.setVisibility(View.VISIBLE);
				viewHolder.tv_Community_star.setImageResource(vipResource);
			}else{
				viewHolder.tv_Community_star.setVisibility(View.GONE);
			}
		}else{
			viewHolder.tv_Community_star.setVisibility(View.GONE);
		}
	}
	
	

}
