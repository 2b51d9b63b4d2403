package com.velnetix.yuai.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.DateFormatUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.tool.ViewUtils;
import com.velnetix.yuai.ui.activity.chat.MessageListInfo;
import com.velnetix.yuai.ui.view.RoundImageView;
import com.velnetix.yuai.ui.view.emojicon.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Conversation list adapter. Rows are reused through ViewHolder tags, so each branch in getView
 * has to set its widget's state explicitly.
 */
public class ChatListAdapter extends Base_UserHeadAdapter {

	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private LayoutInflater layoutInflater;

	private List<MessageListInfo> friendListData = null;// 会话列表联系人数据

	public ChatListAdapter(Context context,
			List<MessageListInfo> imageResource) {

		this.friendListData = imageResource;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initDisplayImageOptions();

	}

	public void initDisplayImageOptions() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public void ResetListData(List<MessageListInfo> data) {
		this.friendListData = data;
		this.notifyDataSetChanged();
	}

	public List<MessageListInfo> getListData() {
		return this.friendListData;
	}

	/**
	 * An empty or null list, or an index out of range, is ignored and no refresh is triggered.
	 */
	public void RemoveItem(int dataIndex) {
		if (getCount() > 0
				&& (dataIndex >= 0 && dataIndex < this.getCount())) {
			this.friendListData.remove(dataIndex);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return friendListData != null ? friendListData.size() : 0;
	}

	@Override
	public MessageListInfo getItem(int position) {

		// Returns null for positions outside the list.
		return getCount() > 0
				&& (position >= 0 && position < friendListData.size()) ? friendListData.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MessageListInfo friendItem = getItem(position);
		ViewHolder viewholder = null;
		if (convertView == null) {
			// The row is inflated against parent without being attached, so the item layout's own
			// params apply. The holder is stored as the tag for later reuse.
			convertView = layoutInflater.inflate(
					R.layout.adapter_chat_list_item, parent, false);
			viewholder = new ViewHolder();
			viewholder.itemImage = (RoundImageView) convertView
					.findViewById(R.id.friend_icon);
			viewholder.itemNickName = (TextView) convertView
					.findViewById(R.id.friend_nickname);
			viewholder.startImage = (ImageView) convertView
					.findViewById(R.id.tv_community_star);
			viewholder.iv_Community_auth = (ImageView) convertView
					.findViewById(R.id.tv_community_auth);
			viewholder.itemLastTime = (TextView) convertView
					.findViewById(R.id.last_call_time);
			viewholder.itemContent = (EmojiconTextView) convertView
					.findViewById(R.id.last_message_content);
			viewholder.readCount = (TextView) convertView
					.findViewById(R.id.show_new_dot);
			viewholder.failureImage = (ImageView) convertView
					.findViewById(R.id.msg_failure);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// 官方号使用
		if (friendItem.userID == AppConfig.XIAO_MISHU_ID) {
			viewholder.iv_Community_auth.setVisibility(View.VISIBLE);
			viewholder.iv_Community_auth
					.setImageResource(R.drawable.guanfang_text_flag);
		} else {
			if (friendItem.baseUserInfo != null) {
				if (friendItem.baseUserInfo.auth == 0) {
					viewholder.iv_Community_auth.setVisibility(View.GONE);
				} else {
					viewholder.iv_Community_auth.setVisibility(View.VISIBLE);
					viewholder.iv_Community_auth
							.setImageResource(R.drawable.online_list_certification_icon);
				}
			}
		}

		// 星标
		if (friendItem.baseUserInfo != null) {
			if (friendItem.baseUserInfo.vip > 0) {
				int vipImg = ViewUtils
						.getVipImageRecource(friendItem.baseUserInfo.vip);
				if (vipImg != 0) {
					viewholder.startImage.setVisibility(View.VISIBLE);
					viewholder.startImage.setImageResource(vipImg);
				} else {
					viewholder.startImage.setVisibility(View.GONE);
				}
			} else {
				viewholder.startImage.setVisibility(View.GONE);
			}
		} else {
			viewholder.startImage.setVisibility(View.GONE);
		}

		// 好友昵称
		if (friendItem.baseUserInfo != null) {
			String nickName = friendItem.baseUserInfo.nickname;
			// An empty nickname falls back to the numeric user ID, e.g. user 2345 shows "2345".
			if (!StringUtils.stringEmpty(friendItem.baseUserInfo.nickname)) {
				nickName = friendItem.baseUserInfo.nickname;
			} else {
				nickName = String.valueOf(friendItem.userID);
			}
			viewholder.itemNickName.setText(nickName);

			// 官方号直接使用红色
			if (friendItem.userID == AppConfig.XIAO_MISHU_ID) {
				viewholder.itemNickName.setTextColor(StringUtils
						.getResourceColor(R.color.read_text_color));
			} else {
				// vip用户特殊昵称颜色
				if (friendItem.baseUserInfo.vip > 0) {
					viewholder.itemNickName.setTextColor(StringUtils
							.getResourceColor(R.color.read_text_color));
				} else {
					viewholder.itemNickName.setTextColor(StringUtils
							.getResourceColor(R.color.default_gray_color));
				}
			}

			// 好友头像
			imageLoader.displayImage(friendItem.baseUserInfo.thumb,
					viewholder.itemImage, options, animateFirstListener);
		} else {
			viewholder.itemNickName.setText(String.valueOf(friendItem.userID));
		}

		// 最后一条消息的时间
		if (friendItem.msg_time > 0) {
			viewholder.itemLastTime.setVisibility(View.VISIBLE);
			viewholder.itemLastTime.setText(DateFormatUtils
					.formatDateTime(friendItem.msg_time));
		} else {
			// INVISIBLE rather than GONE keeps the time slot's space, so the row layout does not
			// shift.
			viewholder.itemLastTime.setVisibility(View.INVISIBLE);
		}

		// 最后一条消息内容
		if (!StringUtils.stringEmpty(friendItem.msg_body)) {

			int redColor = StringUtils
					.getResourceColor(R.color.read_text_color);
			int defaultColor = StringUtils
					.getResourceColor(R.color.default_center_color);

			// commType selects the preview. 0 shows the plain text and 3 shows text built from the
			// body and send type, both in the default color. The other listed types show a fixed
			// label in red, and values outside 0–7 set nothing.
			if (friendItem.commType == 0) {
				viewholder.itemContent.setText(friendItem.msg_body);
				viewholder.itemContent.setTextColor(defaultColor);
			} else if (friendItem.commType == 1) {
				viewholder.itemContent.setText("[语音]");
				viewholder.itemContent.setTextColor(redColor);
			} else if (friendItem.commType == 2) {
				viewholder.itemContent.setText("[未接来电]");
				viewholder.itemContent.setTextColor(redColor);
			} else if (friendItem.commType == 3) {
				viewholder.itemContent.setText(StringUtils
						.getSystemCommondByStr(friendItem.msg_body,
								friendItem.msg_send_type));
				viewholder.itemContent.setTextColor(defaultColor);
			} else if (friendItem.commType == 4) {
				// 邀请我进入语音聊天
				viewholder.itemContent.setText("[邀请加入语音聊天室]");
				viewholder.itemContent.setTextColor(redColor);
			} else if (friendItem.commType == 5) {
				viewholder.itemContent.setText("[图片]");
				viewholder.itemContent.setTextColor(redColor);
			} else if (friendItem.commType == 6) {
				viewholder.itemContent.setText("[礼物]");
				viewholder.itemContent.setTextColor(redColor);
			} else if (friendItem.commType == 7) {
				viewholder.itemContent.setText("[私照]");
				viewholder.itemContent.setTextColor(redColor);
			}
		} else {
			// An empty body is written as-is, which clears text left by a reused row. The color is
			// not changed.
			viewholder.itemContent.setText(friendItem.msg_body);
		}

		// 未读数量
		if (friendItem.count > 0) {
			viewholder.readCount.setVisibility(View.VISIBLE);

			// Above 99 the real count is kept and a plus is added, e.g. 150 shows "150+".
			if (friendItem.count > 99) {
				viewholder.readCount.setText(String
						.valueOf(friendItem.count) + "+");
			} else {
				viewholder.readCount.setText(String.valueOf(friendItem.count));
			}

			// Two or more digits use red_bg and a single digit uses red_bg_bai1, so 9 and 10 get
			// different backgrounds.
			if (friendItem.count >= 10) {
				viewholder.readCount.setBackgroundResource(R.drawable.red_bg);
			} else {
				viewholder.readCount
						.setBackgroundResource(R.drawable.red_bg_bai1);
			}
		} else {
			viewholder.readCount.setVisibility(View.GONE);
		}

		// 消息发送失败
		if ((friendItem.msg_send_type == 0) && (friendItem.send_result == 1)) {
			// 消息发送失败
			viewholder.failureImage.setVisibility(View.VISIBLE);
		} else {
			viewholder.failureImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Fades each image URI in over 500 ms the first time it loads. The URI list is static, so it
	 * is shared by every adapter and only ever grows.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private class ViewHolder {
		public RoundImageView itemImage;
		public TextView itemNickName;
		public ImageView startImage;
		public ImageView iv_Community_auth;
		public TextView itemLastTime;
		public EmojiconTextView itemContent;
		public TextView readCount;
		public ImageView failureImage;// 图标信息消息发送失败
	}

}
