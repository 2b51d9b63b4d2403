/*
 * Builds one chat row per message for a list adapter, picking a layout from the message's commType
 * and, for most types, from msg_send_type (0 uses the right-hand layout, 1 the left-hand one).
 * getView passes each message along with the one before it, so every row can decide through
 * setShowTime whether to show its timestamp. Taps and long presses are not acted on here; they are
 * forwarded as integer codes to a FastCallBack or FastCallBackParameter that the owner sets.
 * Burn-after-reading image rows keep their countdown state in maps on AppConfig, keyed by msg_id,
 * so a countdown outlives the row views that show it.
 */
package com.velnetix.yuai.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.common.DateFormatUtils;
import com.velnetix.yuai.common.NetworkUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.db.DB_Message;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.event.FastCallBackParameter;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.json.JsonLookUserInfoBean;
import com.velnetix.yuai.ui.activity.chat.MessageBody;
import com.velnetix.yuai.ui.view.MyTextView;
import com.velnetix.yuai.ui.view.emojicon.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Depends on Base_UserHeadAdapter for checkDownloadLocal, which setSoundView uses to choose
 * between the download spinner and the playing animation.
 */
public class ChatingListAdapter extends Base_UserHeadAdapter{
    protected static final String TAG = ChatingListAdapter.class.getSimpleName();
    /**
     * Public and replaced only with a non-null value by setFriendBasicInfo. getView copies its sex
     * and thumb into friendSex and friendFace each time it runs.
     */
    public JsonLookUserInfoBean.BasicsLookUserInfo baseUserInfo; 
    /**
     * Uses the Universal Image Loader singleton, which must already be configured before
     * displayImage is called.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Used for chat pictures: the same drawable is shown while loading, for an empty URI and on
     * failure, and corners are rounded with radius 12.
     */
    private DisplayImageOptions options;
    /**
     * Used for avatars. It sets no stub, empty-URI or failure image, so a face view keeps its
     * layout image until a load succeeds.
     */
    private DisplayImageOptions optionsHead; 
    private Context mContext;
    private LayoutInflater layoutInflater = null;
    /**
     * Held by reference and never copied. The read-state and destroy methods change flags directly
     * on these MessageBody objects.
     */
    private List<MessageBody> friendListData = null;
    /**
     * Stays -1 until friend info arrives. Only 0 and 1 change the voice bubble drawables, so any
     * other value leaves the layout's own images.
     */
    private int friendSex = -1;
    /**
     * Both avatar URLs are refreshed at the start of every non-null getView, so a changed face
     * appears on the next redraw.
     */
    private String friendFace = null;
    private String myFaceUrl = null;
    /**
     * Either callback may be null; every handler checks for null before it forwards.
     */
    private FastCallBackParameter backParameter;
    private FastCallBack fastCallBack;
    /**
     * The list is stored as given. The inflater and both image option sets are prepared once here
     * and reused for every row.
     */
    public ChatingListAdapter(final Context context,final List<MessageBody> listData){
        this.mContext = context;
        this.friendListData = listData;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initDisplayImageOptions();
    }
    
    /**
     * 设置好友的基本信息
     * @param friendInfo
     */
    public void setFriendBasicInfo(JsonLookUserInfoBean.BasicsLookUserInfo friendInfo){
        // A null argument is ignored, so the earlier info stays. Nothing is redrawn here; the new
        // sex and face show only once rows are rebuilt.
        if(friendInfo != null){
            this.baseUserInfo = friendInfo;
        }
    }
    
    public void initDisplayImageOptions() {
         // RoundedBitmapDisplayer(12) rounds the corners of the displayed bitmap with a 12-pixel
         // radius.
         this.options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.ic_picture_loadfailed)
        .showImageForEmptyUri(R.drawable.ic_picture_loadfailed)
        .showImageOnFail(R.drawable.ic_picture_loadfailed)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .displayer(new RoundedBitmapDisplayer(12))
        .build();
         
         this.optionsHead = new DisplayImageOptions.Builder()
         .cacheInMemory(true)
         .cacheOnDisc(true)
         .displayer(new RoundedBitmapDisplayer(12))
         .build();
    }
    
    public void setFastCallback(final FastCallBack fastCallBack){
        this.fastCallBack = fastCallBack;
    }
    
    public void setFastCallbackParameter(final FastCallBackParameter callBackParameter){
        this.backParameter = callBackParameter;
    }
    
    /**
     * Returns the live list, so callers that change it must call notifyDataSetChanged themselves.
     */
    public List<MessageBody> getListData(){
        return this.friendListData;
    }
    
    /**
     * Swaps the backing reference and then redraws. Passing null makes getCount return 0.
     */
    public void ResetListData(final List<MessageBody> data){
        this.friendListData = data;
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return friendListData != null ? friendListData.size() : 0;
    }

    @Override
    public MessageBody getItem(int position) {
        // Returns null for any index outside the list instead of throwing. For example, position
        // -1, or position 5 in a five-item list, both give null.
        return (getCount() > 0 && position >= 0 && position < getCount()) ? friendListData.get(position) :  null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, not msg_id, so ids move when messages are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position,View convertView,ViewGroup parent) {
       // Each row needs its predecessor because setShowTime compares the two timestamps.
       MessageBody item = getItem(position);
       MessageBody beforeBody = null;
       // Position 0 has no predecessor, so beforeBody stays null and the first row always shows
       // its time.
       if(position != 0){
           beforeBody = getItem(position - 1);
       }
       // For a null item the convertView passed in is returned unchanged, which may itself be
       // null.
       if(item != null){
           
           myFaceUrl = LoginUserSession.getInstance().getCurrentUserFaceThumbPath();
           
           if(this.baseUserInfo != null){
               this.friendSex = this.baseUserInfo.sex;
               this.friendFace = this.baseUserInfo.thumb;
           }
           // Types without a case here, such as 4, get an empty view.
           switch (item.commType) {
            case 0://文字消息
                convertView = initTextInfo(item,convertView,beforeBody,position);
                break;
            case 1://语音消息
                convertView = initSoundInfo(item,convertView,beforeBody,position);
                break;
            case 2://普通来电未接 对方发的
                convertView = initTextDidNotCall(item,convertView,beforeBody,position);
                break;
            case 3://系统回复消息
                convertView = initTextSystem(item,convertView,beforeBody,position);
                break;
            case 5://图片说说
                convertView = initImageInfo(item,convertView,beforeBody,position);
                break;
            case 6://送礼信息提示
                convertView = initGiftInfo(item,convertView,beforeBody,position);
                break;
            case 7: //阅后即焚图片
                convertView = initPrivateImageInfo(item,convertView,beforeBody,position);
                break;    

            default:
                // A bare View gives an unknown type a blank, zero-content row so the list still
                // has an entry at this position.
                convertView = new View(mContext);
                break;
            }
       }
        return convertView;
    }
    
    /**
     * Builds a voice-message row. The holder is local to this call and is never attached to the
     * view as a tag.
     */
    public View initSoundInfo(final MessageBody itemInfo,View convertView,final MessageBody beforePBody,final int position){
        final RecrodeViewHolder viewHolder = new RecrodeViewHolder();
        // Only 0 and 1 choose a layout: 0 inflates the right-hand bubble and 1 the left-hand one.
        if(itemInfo.msg_send_type == 0){//发送 发出去的
            convertView = layoutInflater.inflate(R.layout.chat_item_sound_right, null);
        }else if(itemInfo.msg_send_type == 1){
            convertView = layoutInflater.inflate(R.layout.chat_item_sound_left, null);
        }
        viewHolder.iv_community_face = (ImageView) convertView.findViewById(R.id.iv_community_face);
        viewHolder.iv_community_face.setTag(1);
        // A tap on the avatar sends code 4 for your own message and 3 for the friend's, passing
        // the message. The brace-less null check governs the whole if-else that follows it.
        viewHolder.iv_community_face.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(fastCallBack != null)
                if(itemInfo.msg_send_type == 0){
                    fastCallBack.callback(4, itemInfo);
                }else if(itemInfo.msg_send_type == 1){
                    fastCallBack.callback(3, itemInfo);
                }

            }
        });
        viewHolder.tv_report_time = (TextView) convertView.findViewById(R.id.tv_report_time);
        viewHolder.iv_sounds_playing = (ProgressBar) convertView.findViewById(R.id.iv_sounds_playing);
        viewHolder.downLoading = (ProgressBar) convertView.findViewById(R.id.download_progress);
        viewHolder.iv_sounds_default = (ImageView) convertView.findViewById(R.id.iv_sounds_playing_default);
        viewHolder.notReadImage = (ImageView) convertView.findViewById(R.id.strange_group_new);
        viewHolder.driftImage = (ImageView) convertView.findViewById(R.id.drift_icon);
        viewHolder.tv_sounds_length = (TextView) convertView.findViewById(R.id.tv_sounds_length);
        viewHolder.rl_play_sound = (LinearLayout) convertView.findViewById(R.id.rl_play_sound);
        // A long press reports code 2 with the row position and the bubble view. Returning true
        // consumes the press, so the tap listener set in setSoundView does not also fire.
        viewHolder.rl_play_sound.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
               if(backParameter != null){
                   backParameter.callback(2, position,viewHolder.rl_play_sound);
               }
                return true;
            }
        });
        // The drift icon is toggled only on received rows. On sent rows its visibility is left as
        // the layout declares it.
        if(itemInfo.msg_send_type == 1){
            if(itemInfo.drift_type == 1){//代表了是漂流
                viewHolder.driftImage.setVisibility(View.VISIBLE);
             }else{
                 viewHolder.driftImage.setVisibility(View.GONE);
             }
        }
        
        // findViewById returns null when the inflated layout has no such id, so the null check
        // skips layouts without a failure icon.
        viewHolder.tv_send_failure = (ImageView) convertView.findViewById(R.id.msg_send_failure);
        if(itemInfo.msg_send_type == 0 && viewHolder.tv_send_failure != null){
            // send_result 1 shows the failure icon. Otherwise INVISIBLE hides it but keeps its
            // space, so the bubble does not shift when a resend succeeds.
            if(itemInfo.send_result == 1){//发送失败
                viewHolder.tv_send_failure.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tv_send_failure.setVisibility(View.INVISIBLE);
            }
            // A tap on the failure icon sends code 2 with the message.
            viewHolder.tv_send_failure.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    if(fastCallBack != null)
                        fastCallBack.callback(2, itemInfo);
                }
            });
        }
        
        if(itemInfo.msg_send_type == 1){
            // recordAlreadState 1 shows the unread dot on received voice rows.
            // setRecordMessageReadState later sets it to 0.
            if(itemInfo.recordAlreadState == 1){//没有播放 
                viewHolder.notReadImage.setVisibility(View.VISIBLE);
            }else{
                viewHolder.notReadImage.setVisibility(View.GONE);
            }
        }
        
        // The avatar, bubble drawables, playback state, length label, time and tap-to-play handler
        // are all applied in setSoundView.
        setSoundView(viewHolder, itemInfo, beforePBody);
        return convertView;
    }
    
    /**
     * 展示图片消息
     * @param itemInfo
     * @param convertView
     * @param position  当前的items位置
     */
    public View initImageInfo(final MessageBody itemInfo,View convertView,final MessageBody beforePBody,final int position){
        // Builds a picture row. The picture URI comes from msg_body and is loaded in
        // setShowImageView.
        final ImageViewHolder viewHolder = new ImageViewHolder();
        if(itemInfo.msg_send_type == 0){//发送 发出去的
            convertView = layoutInflater.inflate(R.layout.chat_item_image_right, null);
        }else if(itemInfo.msg_send_type == 1){
            convertView = layoutInflater.inflate(R.layout.chat_item_image_left, null);
        }
        viewHolder.iv_community_face = (ImageView) convertView.findViewById(R.id.iv_community_face);
        viewHolder.iv_community_face.setTag(1);
        viewHolder.iv_community_face.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(fastCallBack != null)
                if(itemInfo.msg_send_type == 0){//发送 发出去的
                    fastCallBack.callback(4, itemInfo);
                }else if(itemInfo.msg_send_type == 1){
                    fastCallBack.callback(3, itemInfo);
                }
            }
        });
        
        viewHolder.tv_report_time = (TextView) convertView.findViewById(R.id.tv_report_time);
        viewHolder.downLoading = (ProgressBar) convertView.findViewById(R.id.download_progress);
        viewHolder.imageSrc = (ImageView) convertView.findViewById(R.id.ItemImage);
        viewHolder.rl_lookLayout = (RelativeLayout) convertView.findViewById(R.id.rl_image_layout);
        // A long press on the picture area reports code 2 with the position and that layout, and
        // consumes the press.
        viewHolder.rl_lookLayout.setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View arg0) {
                if(backParameter != null){
                    backParameter.callback(2, position,viewHolder.rl_lookLayout);
                }
                return true;
            }
        });
        viewHolder.tv_send_failure = (ImageView) convertView.findViewById(R.id.msg_send_failure);
        // The spinner is hidden in both branches. setShowImageView's load listener shows it again
        // only while the picture is actually loading.
        if(itemInfo.msg_send_type == 0 && viewHolder.tv_send_failure != null){
            if(itemInfo.send_result == 1){//发送失败
                viewHolder.tv_send_failure.setVisibility(View.VISIBLE);
                viewHolder.downLoading.setVisibility(View.GONE);
            }else{
                viewHolder.tv_send_failure.setVisibility(View.INVISIBLE);
                viewHolder.downLoading.setVisibility(View.GONE);
            }
            viewHolder.tv_send_failure.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    if(fastCallBack != null)
                    fastCallBack.callback(2, itemInfo);
                }
            });
        }
        // setShowImageView runs after the failure-icon handling, so its load listener is the last
        // thing to change the spinner.
        setShowImageView(viewHolder, itemInfo, beforePBody);
        return convertView;
    }
    
    /**
     * 显示 送礼物的提示
     * @param itemInfo
     * @param convertView
     * @param position
     */
    public View initGiftInfo(final MessageBody itemInfo,View convertView,final MessageBody beforePBody,final int position){
        // Gift rows have no avatar, no timestamp and no click handlers; they show a direction
        // label, an icon and a name with a count.
        convertView = layoutInflater.inflate(R.layout.chat_item_gift_tips, null);
        final GiftViewHolder viewHolder = new GiftViewHolder();
        viewHolder.gift_icon = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
        viewHolder.gift_type_text = (MyTextView) convertView.findViewById(R.id.tv_gift_type);
        viewHolder.gift_count_text = (MyTextView) convertView.findViewById(R.id.tv_gift_count);
    
        // Sent and received gifts get different labels. Any other msg_send_type leaves the layout
        // text.
        if(itemInfo.msg_send_type == 0){
            viewHolder.gift_type_text.setText("送出的礼物");
        }else if(itemInfo.msg_send_type == 1){
            viewHolder.gift_type_text.setText("收到的礼物");
        }
        String messageBody = itemInfo.msg_body;
        if(!StringUtils.stringEmpty(messageBody)){
            // msg_body is expected to hold at least four "_"-separated fields: count, name, icon
            // URL and a fourth field that is not read. For example, "2_Rose_img_z" gives count 2,
            // name "Rose" and URL "img".
            String[] giftBodyContent = messageBody.split("_");
            if(giftBodyContent != null  && giftBodyContent.length >= 4){
                // Integer.parseInt throws NumberFormatException when the first field is not an
                // integer, and nothing here catches it.
                int giftCount = Integer.parseInt(giftBodyContent[0]);
                String giftName = giftBodyContent[1];
                String giftUrl = giftBodyContent[2];
                // A count of zero or less, or an empty name or URL, leaves the icon and count text
                // as the layout sets them.
                if(giftCount > 0 && (!StringUtils.stringEmpty(giftUrl) && !StringUtils.stringEmpty(giftName))){//礼物数量大于0，并且礼物的url和名称不为空
                    // The icon is never fetched from the network. Its file name is derived from
                    // the URL and looked up in local storage, and a null bitmap leaves the layout
                    // icon in place.
                    String defaultImageName = NetworkUtils.getNetUrlNameBy(giftUrl);
                    Bitmap defaultBitMap = FileManager.GetBitmap(FileManager.FileType.Initialize, defaultImageName);
                    if(defaultBitMap != null){
                        viewHolder.gift_icon.setImageBitmap(defaultBitMap);
                    }
                    // The label is the name, a literal "x", then the count; the example above
                    // shows "Rosex2".
                    viewHolder.gift_count_text.setText(giftName + "x" + giftCount);
                }
            }
        }
        return convertView;
    }
    
    /**
     * 展示普通的未接来电 的内容
     * @param itemInfo
     * @param convertView
     * @param position
     */
    public View initTextDidNotCall(final MessageBody itemInfo,View convertView,final MessageBody beforePBody,final int position){
        // Missed-call rows always use the left-hand layout, whatever msg_send_type is.
        final TextNotCallMessageHolder viewHolder = new TextNotCallMessageHolder();
        convertView = layoutInflater.inflate(R.layout.chat_item_left_not_call, null);
        
        viewHolder.rl_call_layout = (LinearLayout) convertView.findViewById(R.id.rl_call_layout);
        viewHolder.iv_community_face = (ImageView) convertView.findViewById(R.id.iv_community_face);
        viewHolder.iv_community_face.setTag(1);
        // The avatar tap still branches on msg_send_type, even though the layout is always the
        // left-hand one.
        viewHolder.iv_community_face.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(fastCallBack != null)
                if(itemInfo.msg_send_type == 0){//发送 发出去的
                    fastCallBack.callback(4, itemInfo);
                }else if(itemInfo.msg_send_type == 1){
                    fastCallBack.callback(3, itemInfo);
                }

            }
        });
        
        // A tap anywhere on the call layout sends code 6 with the message.
        viewHolder.rl_call_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(fastCallBack != null)
                    fastCallBack.callback(6, itemInfo);
            }
        });
        viewHolder.tv_report_time = (TextView) convertView.findViewById(R.id.tv_report_time);
        
        viewHolder.rl_call_layout.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                if(backParameter != null){
                    backParameter.callback(2, position,viewHolder.rl_call_layout);
                }
                return true;
            }
        });
        
        // commType 2 always passes setShowTime's check, so a missed call always shows its time.
        setShowTime(viewHolder.tv_report_time, itemInfo, beforePBody);
        
        // The avatar follows msg_send_type even though the layout side is fixed.
        if(itemInfo.msg_send_type == 1){
            imageLoader.displayImage(friendFace, viewHolder.iv_community_face, optionsHead);//显示头像
        }else if(itemInfo.msg_send_type == 0){
            imageLoader.displayImage(myFaceUrl, viewHolder.iv_community_face, optionsHead);//显示头像
        }
        
        return convertView;
    }
    
    
    /**
     * 展示系统的回复语
     * @param itemInfo
     * @param convertView
     * @param position
     */
    public View initTextSystem(final MessageBody itemInfo,View convertView,final MessageBody beforePBody,final int position){
        // Builds a fixed system-tip row: the tip text is constant, msg_body is not shown and no
        // timestamp is set.
        final TextSystemMessageHolder viewHolder = new TextSystemMessageHolder();
        convertView = layoutInflater.inflate(R.layout.chat_item_system_tips, null);
        viewHolder.tv_tips = (TextView) convertView.findViewById(R.id.tips_01);
        viewHolder.tv_tips_02 = (TextView) convertView.findViewById(R.id.tips_gift_text);
        viewHolder.tv_tips.setText("语爱提示:语爱会把用户心事塞到漂流瓶里,收到这条消息就回复一下ta吧");
        // A tap on the second tip view sends code 16 with the message.
        viewHolder.tv_tips_02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(fastCallBack != null){
					fastCallBack.callback(16, itemInfo);
				}
			}
		});
         
        return convertView;
    }
    
    /**
     *  显示的单条消息
     * @param itemInfo
     * @param convertView
     * @param position
     */
    public View initTextInfo(final MessageBody itemInfo,View convertView,final MessageBody beforePBody,final int position){
        // Builds a text-message row. The body text is set in setDefaultView.
        final TextMessageHolder viewHolder = new TextMessageHolder();
        if(itemInfo.msg_send_type == 0){//发送 发出去的
            convertView = layoutInflater.inflate(R.layout.chat_item_text_right, null);
        }else if(itemInfo.msg_send_type == 1){
            convertView = layoutInflater.inflate(R.layout.chat_item_text_left, null);
        }
        viewHolder.iv_community_face = (ImageView) convertView.findViewById(R.id.iv_community_face);
        viewHolder.iv_community_face.setTag(1);
        viewHolder.iv_community_face.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(fastCallBack != null)
                if(itemInfo.msg_send_type == 0){//发送 发出去的
                    fastCallBack.callback(4, itemInfo);
                }else if(itemInfo.msg_send_type == 1){
                    fastCallBack.callback(3, itemInfo);
                }

            }
        });
        viewHolder.tv_report_time = (TextView) convertView.findViewById(R.id.tv_report_time);
        viewHolder.tv_message_content = (EmojiconTextView) convertView.findViewById(R.id.tv_message_content);
        viewHolder.driftIcon = (ImageView) convertView.findViewById(R.id.drift_icon);
        // As with voice rows, the drift icon is switched only on received messages.
        if(itemInfo.msg_send_type == 1){
           if(itemInfo.drift_type == 1){//代表了是漂流
              viewHolder.driftIcon.setVisibility(View.VISIBLE);
            }else{
                viewHolder.driftIcon.setVisibility(View.GONE);
            }
        }
        // The mask is set before setDefaultView calls setText because TextView applies
        // auto-linking when the text is set. Received texts that get the span handling instead are
        // turned into clickable spans there.
        viewHolder.tv_message_content.setAutoLinkMask(Linkify.ALL);
        // The text long press reports code 1, unlike the code 2 used by other row types, with the
        // position and the content view.
        viewHolder.tv_message_content.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
               if(backParameter != null){
                   backParameter.callback(1, position,viewHolder.tv_message_content);
               }
                return true;
            }
        });
        
        viewHolder.tv_send_failure = (ImageView) convertView.findViewById(R.id.msg_send_failure);
        // This mirrors the failure-icon handling of the other row types: it is shown on
        // send_result 1, and a tap sends code 2.
        if(itemInfo.msg_send_type == 0 && viewHolder.tv_send_failure != null){
            if(itemInfo.send_result == 1){//发送失败
                viewHolder.tv_send_failure.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tv_send_failure.setVisibility(View.INVISIBLE);
            }
            viewHolder.tv_send_failure.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    if(fastCallBack != null)
                    fastCallBack.callback(2, itemInfo);
                }
            });
        }
        // setDefaultView fills the time, the avatar and the message text, which may include
        // clickable spans.
        setDefaultView(viewHolder, itemInfo, beforePBody);
        return convertView;
    }
    
    /**
     * Fills a voice row. Received bubbles depend on friendSex, while sent bubbles always use the
     * same drawables.
     */
    private void setSoundView(final RecrodeViewHolder viewHolder,final MessageBody info,final MessageBody beforeBody){
        if(info.msg_send_type == 1){
            // friendSex 0 and 1 pick blue or pink drawables. Any other value, including the
            // initial -1, skips both so the layout's own images stay.
            if(this.friendSex == 0){
                viewHolder.iv_sounds_default.setImageResource(R.drawable.ani_blue_bubble00_r);
                Drawable d = mContext.getResources().getDrawable(R.drawable.male_playing_sign_right_state);
                viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);
            }else if(this.friendSex == 1){
                viewHolder.iv_sounds_default.setImageResource(R.drawable.ani_pink_bubble00_r);
                Drawable d = mContext.getResources().getDrawable(R.drawable.fmale_playing_sign_right_state);
                viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);
            }
            imageLoader.displayImage(this.friendFace, viewHolder.iv_community_face, optionsHead);//显示头像
        }else{
            viewHolder.iv_sounds_default.setImageResource(R.drawable.ani_orange_bubble00_l);
            Drawable d = mContext.getResources().getDrawable(R.drawable.my_send_msg_state);
            viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);
            imageLoader.displayImage(this.myFaceUrl, viewHolder.iv_community_face, optionsHead);//显示头像
        }
        // The three states are: isShowAnim with no local audio shows the download spinner;
        // isShowAnim with local audio shows the playing animation; no isShowAnim shows the static
        // bubble icon. In each case exactly one of the three views is visible.
        if(info.isShowAnim){
            if(!checkDownloadLocal(info.msg_body,FileManager.FileType.Audio)){
                viewHolder.downLoading.setVisibility(View.VISIBLE);
                viewHolder.iv_sounds_playing.setVisibility(View.GONE);
                viewHolder.iv_sounds_default.setVisibility(View.GONE);
            }else{
                viewHolder.downLoading.setVisibility(View.GONE);
                viewHolder.iv_sounds_playing.setVisibility(View.VISIBLE);
                viewHolder.iv_sounds_default.setVisibility(View.GONE);
            }
        }else{
            viewHolder.downLoading.setVisibility(View.GONE);
            viewHolder.iv_sounds_playing.setVisibility(View.GONE);
            viewHolder.iv_sounds_default.setVisibility(View.VISIBLE);
        }
        setShowTime(viewHolder.tv_report_time, info, beforeBody);
        // The shown length is capped at 60 and followed by the full-width quotation mark U+FF02.
        // For example, size 75 shows "60＂" and size 12 shows "12＂".
        if(info.size > 60 ){//不能超过60秒
            viewHolder.tv_sounds_length.setText("60\uff02");
        }else{
            viewHolder.tv_sounds_length.setText(info.size + "\uff02");
        }
        // A tap sends code 1 with the message. The long press set in initSoundInfo consumes
        // itself, so it does not trigger this tap.
        viewHolder.rl_play_sound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fastCallBack != null)
                    fastCallBack.callback(1,info);
            }
        });
    }
    
    /**
     * 显示图片信息
     * @param viewHolder
     * @param info
     * @param beforeBody
     */
    private void setShowImageView(final ImageViewHolder viewHolder,final MessageBody info,final MessageBody beforeBody){
        // Fills a picture row: the avatar by direction, then the picture from msg_body, then the
        // time and the tap handler.
        if(info.msg_send_type == 1){
            imageLoader.displayImage(this.friendFace, viewHolder.iv_community_face, optionsHead);//显示头像
        }else{
            imageLoader.displayImage(this.myFaceUrl, viewHolder.iv_community_face, optionsHead);//显示头像
        }
        // The listener shows the spinner when loading starts and hides it on both failure and
        // success, so the spinner never stays after a load ends. The options supply the
        // placeholder and the rounded corners.
        imageLoader.displayImage(info.msg_body, viewHolder.imageSrc, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
               viewHolder.downLoading.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
               viewHolder.downLoading.setVisibility(View.GONE);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
               viewHolder.downLoading.setVisibility(View.GONE);
            }
        });
        setShowTime(viewHolder.tv_report_time, info, beforeBody);
        // A tap on the picture area sends code 8 with the message.
        viewHolder.rl_lookLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fastCallBack != null)
                    fastCallBack.callback(8,info);
            }
        });
        
    }
    
    /**
     * Builds a burn-after-reading image row. A received image has three states: destroyed
     * (private_image_destory 1), counting down (an AppConfig.mTimeHashmap entry other than
     * TIMER_OVER), or not yet opened. A sent image shows only a fixed notice.
     */
    public View initPrivateImageInfo(final MessageBody itemInfo,View convertView,final MessageBody beforePBody,final int position){
        final PrivateImageMessageHolder viewHolder = new PrivateImageMessageHolder();
        if(itemInfo.msg_send_type == 0){//发送 发出去的
            convertView = layoutInflater.inflate(R.layout.chat_item_private_image_right, null);
        }else if(itemInfo.msg_send_type == 1){
            convertView = layoutInflater.inflate(R.layout.chat_item_private_image_left, null);
        }
        viewHolder.iv_community_face = (ImageView) convertView.findViewById(R.id.iv_community_face);
        viewHolder.iv_community_face.setTag(1);
        viewHolder.iv_community_face.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(fastCallBack != null)
                if(itemInfo.msg_send_type == 0){//发送 发出去的
                    fastCallBack.callback(4, itemInfo);
                }else if(itemInfo.msg_send_type == 1){
                    fastCallBack.callback(3, itemInfo);
                }
            }
        });
        viewHolder.itemContentLayout = (LinearLayout) convertView.findViewById(R.id.private_msg_item_layout);
        viewHolder.tv_private_content = (MyTextView) convertView.findViewById(R.id.private_image_desc);
        viewHolder.iv_private_content = (ImageView) convertView.findViewById(R.id.private_image_flag);
        if(itemInfo.msg_send_type == 1){//收到的 阅后即焚
            if(itemInfo.private_image_destory == 1){
                viewHolder.tv_private_content.setText("已销毁");
                viewHolder.iv_private_content.setImageResource(R.drawable.private_img_icon);
                // Recording TIMER_OVER keeps the shared map in line with the destroyed flag. A
                // destroyed row gets only a long press and no tap handler.
                AppConfig.mTimeHashmap.put(itemInfo.msg_id, AppConfig.TIMER_OVER);//存放已经销毁的
                viewHolder.itemContentLayout.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                       if(backParameter != null){
                           backParameter.callback(2, position,viewHolder.itemContentLayout);
                       }
                        return true;
                    }
                });
            }else{
                // A stored remaining time means a countdown was already running for this msg_id,
                // so it is resumed with that time instead of the full count.
                if(AppConfig.mTimeHashmap.get(itemInfo.msg_id) != null && AppConfig.mTimeHashmap.get(itemInfo.msg_id).longValue() != AppConfig.TIMER_OVER){//本地已经存在 并且没有销毁的
                    long remainTime = AppConfig.mTimeHashmap.get(itemInfo.msg_id).longValue();//剩下的时间间隔
                    // The previous timer is cancelled first. Otherwise two timers for the same
                    // msg_id would both tick, write the map and update different row views.
                    if(AppConfig.mCountDownTimerMap.get(itemInfo.msg_id) != null){
                        AppConfig.mCountDownTimerMap.get(itemInfo.msg_id).cancel();
                    }
                    // The first onTick comes straight away. For example, a remaining time of 7300
                    // shows "7" at once, and integer division keeps dropping the fraction on later
                    // ticks.
                    CountDownTimer mCountDownTimerThird = new CountDownTimer(remainTime, 1000) {//存在了 从缓存里面拿
                        @Override
                        public void onTick(long millisUntilFinished) {
                            viewHolder.tv_private_content.setText("点击查看" + millisUntilFinished/1000 + "\"");
                            viewHolder.iv_private_content.setImageResource(R.drawable.private_delete_icon);
                            // Writing the remaining time back on every tick is what lets a rebuilt
                            // row resume from about where the last one stopped.
                            AppConfig.mTimeHashmap.put(itemInfo.msg_id, millisUntilFinished);//存入缓存
                        }
                        
                        @Override
                        public void onFinish() {
                            // On expiry the list entry, and through it the database row, are
                            // marked destroyed before the row view is updated. TIMER_OVER then
                            // replaces the remaining time.
                            setPrivateImageDestoryState(itemInfo.msg_id);
                            viewHolder.tv_private_content.setText("已销毁");
                            viewHolder.iv_private_content.setImageResource(R.drawable.private_img_icon);
                            AppConfig.mTimeHashmap.put(itemInfo.msg_id, AppConfig.TIMER_OVER);//销毁状态
                        }
                    };
                    mCountDownTimerThird.start();
                    AppConfig.mCountDownTimerMap.put(itemInfo.msg_id, mCountDownTimerThird);//存入计时器缓存
                }else{//第一次来 显示默认的时间
                   viewHolder.tv_private_content.setText("点击查看" + (AppConfig.ITEM_TIMER_COUNT/1000) + "\"");
                   viewHolder.iv_private_content.setImageResource(R.drawable.private_delete_icon);
                }
                viewHolder.itemContentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The map is read at tap time, not at bind time, so it reflects any
                        // countdown started after the row was built.
                        Object object = AppConfig.mTimeHashmap.get(itemInfo.msg_id);
                        if(itemInfo.msg_send_type == 1){//收到的才能点击
                            long time;
                            // The time passed on is the full count when no countdown is recorded
                            // or the entry is TIMER_OVER; otherwise it is the remaining
                            // milliseconds.
                            if(object == null || ((Long)object).longValue() == AppConfig.TIMER_OVER){//还没有开始计时 
                               time = AppConfig.ITEM_TIMER_COUNT;
                            }else{
                               time = (Long)object;
                            }
                            // startPrivateImageTimer does nothing while a countdown is recorded,
                            // so repeated taps do not restart it. The owner then gets code 3 with
                            // the message and the time.
                            startPrivateImageTimer(viewHolder, itemInfo);
                            if(backParameter != null)
                            backParameter.callback(3, itemInfo,time);
                        }
                    }
                });
            }
        }else if(itemInfo.msg_send_type == 0){
            // Sent images show only the fixed notice and a long-press handler; taps are not
            // forwarded.
            viewHolder.tv_private_content.setText("你发的私密照在对方查看后自动销毁");
            viewHolder.iv_private_content.setImageResource(R.drawable.private_delete_icon);
            viewHolder.itemContentLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                   if(backParameter != null){
                       backParameter.callback(2, position,viewHolder.itemContentLayout);
                   }
                    return true;
                }
            });
        }
        
        viewHolder.tv_report_time = (TextView) convertView.findViewById(R.id.tv_report_time);
        viewHolder.tv_send_failure = (ImageView) convertView.findViewById(R.id.msg_send_failure);
        // The failure-icon rules match the other sent rows: visible on send_result 1, INVISIBLE
        // otherwise, and a tap sends code 2.
        if(itemInfo.msg_send_type == 0 && viewHolder.tv_send_failure != null){
            if(itemInfo.send_result == 1){//发送失败
                viewHolder.tv_send_failure.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tv_send_failure.setVisibility(View.INVISIBLE);
            }
            viewHolder.tv_send_failure.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(fastCallBack != null)
                    fastCallBack.callback(2, itemInfo);
                }
            });
        }
        setShowTime(viewHolder.tv_report_time, itemInfo, beforePBody);
        
        if(itemInfo.msg_send_type == 1){//头像显示
            imageLoader.displayImage(this.friendFace, viewHolder.iv_community_face, optionsHead);//显示头像
        }else if(itemInfo.msg_send_type == 0){
            imageLoader.displayImage(this.myFaceUrl, viewHolder.iv_community_face, optionsHead);//显示头像
        }
        
        // recordAlreadState 1 marks an unopened received image. setPrivateImageMessageReadState
        // later sets it to 0.
        viewHolder.notReadImage = (ImageView) convertView.findViewById(R.id.strange_group_new);
        if(itemInfo.msg_send_type == 1){
            if(itemInfo.recordAlreadState == 1){//没有查看 
                viewHolder.notReadImage.setVisibility(View.VISIBLE);
            }else{
                viewHolder.notReadImage.setVisibility(View.GONE);
            }
        }
        
        // Only this row type stores its holder as the view's tag. getView here does not read it
        // back.
        convertView.setTag(viewHolder);
        return convertView;
    }
    
    
    /**
     * Starts a full-length countdown only when there is no recorded time or it is TIMER_OVER, so
     * it never shortens or restarts a running one. A null message does nothing.
     */
    public void startPrivateImageTimer(final PrivateImageMessageHolder viewHolder,final MessageBody messageBody){
        if(messageBody != null && (AppConfig.mTimeHashmap.get(messageBody.msg_id) == null || AppConfig.mTimeHashmap.get(messageBody.msg_id).longValue() == AppConfig.TIMER_OVER)){//阅后即焚的 信息
            // Any leftover timer for this id is cancelled so that only the new one writes the map
            // and updates the views.
            if(AppConfig.mCountDownTimerMap.get(messageBody.msg_id) != null){
                AppConfig.mCountDownTimerMap.get(messageBody.msg_id).cancel();
            }
            // Ticks every 1000 ms. Each tick shows the remaining whole seconds and stores the
            // remaining milliseconds, just like the resumed timer in initPrivateImageInfo.
            CountDownTimer mCountDownTimerThird = new CountDownTimer(AppConfig.ITEM_TIMER_COUNT, 1000) {//开始倒计时
                @Override
                public void onTick(long millisUntilFinished) {
                    viewHolder.tv_private_content.setText("点击查看" + millisUntilFinished/1000 + "\"");
                    viewHolder.iv_private_content.setImageResource(R.drawable.private_delete_icon);
                    AppConfig.mTimeHashmap.put(messageBody.msg_id, millisUntilFinished);//存入缓存
                }
                
                @Override
                public void onFinish() {
                    setPrivateImageDestoryState(messageBody.msg_id);
                    viewHolder.tv_private_content.setText("已销毁");
                    viewHolder.iv_private_content.setImageResource(R.drawable.private_img_icon);
                    AppConfig.mTimeHashmap.put(messageBody.msg_id, AppConfig.TIMER_OVER);//销毁状态
                }
            };
            mCountDownTimerThird.start();
            // Storing the timer lets a later rebuild of this row cancel it before starting its
            // own.
            AppConfig.mCountDownTimerMap.put(messageBody.msg_id, mCountDownTimerThird);//存入计时器缓存
        }
    }
    
    /**
     * First flips the in-memory flag through setPrivateImageMessageDestory, which also redraws the
     * list. The database is updated only when a matching unexpired received entry gave a positive
     * userID, so a message that is no longer in the list is not written.
     */
    public void setPrivateImageDestoryState(final long messageid){
        long userId =setPrivateImageMessageDestory(messageid);
        if(userId > 0){
            DB_Message.UpdatePrivateImageStateDestory(messageid,userId);
        }
    }
    
    /**
     * 显示的单条消息
     * @param viewHolder
     * @param info 当前的消息体
     * @param beforePBody 前一条消息体
     */
    private void setDefaultView(final TextMessageHolder viewHolder,final MessageBody info,final MessageBody beforePBody){
        // The time goes first, then the avatar by direction, then the body text.
        setShowTime(viewHolder.tv_report_time, info, beforePBody);
        if(info.msg_send_type == 1){
            imageLoader.displayImage(this.friendFace, viewHolder.iv_community_face, optionsHead);//显示头像
        }else if(info.msg_send_type == 0){
            imageLoader.displayImage(this.myFaceUrl, viewHolder.iv_community_face, optionsHead);//显示头像
        }
        // Clickable spans are built only for received messages whose userID equals
        // AppConfig.XIAO_MISHU_ID. Every other message is shown as plain text.
        if(info.userID == AppConfig.XIAO_MISHU_ID && info.msg_send_type == 1){//添加超链接
            if(!StringUtils.stringEmpty(info.msg_body)){
                String messageContent = info.msg_body;
                String startFlag = "-->";
                String flag1 = "积分兑换";
                String flag2 = "礼物商店";
                String flag3 = "赚钱攻略";
                String flag4 = "详情请戳";
                String flag5 = "装扮自己";
                String flag6 = "我要充值";
                String flag7 = "我要分享";
                String flag8 = "收费设置";
                // The span path runs only when at least one of the eight labels appears directly
                // after the "-->" prefix.
                if(messageContent.indexOf(startFlag+flag1)  > -1 || messageContent.indexOf(startFlag+flag2)  > -1|| messageContent.indexOf(startFlag+flag3)  > -1
                        || messageContent.indexOf(startFlag+flag4)  > -1|| messageContent.indexOf(startFlag+flag5)  > -1|| messageContent.indexOf(startFlag+flag6)  > -1
                                || messageContent.indexOf(startFlag+flag7)  > -1|| messageContent.indexOf(startFlag+flag8)  > -1){//含有这个字符串
                    // A single SpannableString collects the spans for every label that is present,
                    // so one message can hold several links.
                    SpannableString spann = new SpannableString(messageContent);
                    if(messageContent.indexOf(startFlag+flag1) > -1){
                        SpanXiaoMishuMessage(spann, messageContent, startFlag+flag1, 1,info);
                    }
                    if(messageContent.indexOf(startFlag+flag2) > -1){
                        SpanXiaoMishuMessage(spann, messageContent, startFlag+flag2, 2,info);
                    }
                    if(messageContent.indexOf(startFlag+flag3) > -1){
                        SpanXiaoMishuMessage(spann, messageContent, startFlag+flag3, 3,info);
                    }
                    if(messageContent.indexOf(startFlag+flag4) > -1){
                        SpanXiaoMishuMessage(spann, messageContent, startFlag+flag4, 4,info);
                    }
                    if(messageContent.indexOf(startFlag+flag5) > -1){
                        SpanXiaoMishuMessage(spann, messageContent, startFlag+flag5, 5,info);
                    }
                    if(messageContent.indexOf(startFlag+flag6) > -1){
                        SpanXiaoMishuMessage(spann, messageContent, startFlag+flag6, 6,info);
                    }
                    if(messageContent.indexOf(startFlag+flag7) > -1){
                        SpanXiaoMishuMessage(spann, messageContent, startFlag+flag7, 7,info);
                    }
                    if(messageContent.indexOf(startFlag+flag8) > -1){
                        SpanXiaoMishuMessage(spann, messageContent, startFlag+flag8, 8,info);
                    }
                    // LinkMovementMethod is needed for ClickableSpan to receive taps; without it
                    // the spans would draw but never call onClick.
                    viewHolder.tv_message_content.setMovementMethod(LinkMovementMethod.getInstance());
                    viewHolder.tv_message_content.setText(spann);  
                }else{
                    viewHolder.tv_message_content.setText(info.msg_body);
                }
            }
            
          
        }else if(!StringUtils.stringEmpty(info.msg_body)){
            viewHolder.tv_message_content.setText(info.msg_body);
        }
    }
    
    /**
     * Only the first occurrence of flagStr gets a span, because indexOf finds just the first. For
     * example, in "Hi -->" followed by a four-character label, start is 3 and end is 3 + 7 = 10.
     */
    public void SpanXiaoMishuMessage(SpannableString spann,String messageContent,String flagStr,final int type,final MessageBody itemInfo){
        if(messageContent.indexOf(flagStr) > -1){
            int start = messageContent.indexOf(flagStr);
            int end = start + flagStr.length();
            // SPAN_INCLUSIVE_EXCLUSIVE covers exactly start to end-1, which is the "-->" prefix
            // and the label.
            spann.setSpan(new ClickableSpan() {
                // Calling super keeps the default link colour; only the underline is turned off.
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //去掉下划线  
                    ds.setUnderlineText(false);    
                }
                @Override
                public void onClick(View arg0) {
                   if(fastCallBack != null){
                       // Label types map to callback codes as 1→12, 2→11, 3→13, 4→14, 5→15, 6→17,
                       // 7→18 and 8→19. Code 16 is not used here because the system-tip row
                       // already sends it.
                       switch(type){
                       case 1://积分兑换
                           fastCallBack.callback(12,itemInfo);
                           break;
                       case 2://礼物商店
                           fastCallBack.callback(11,itemInfo);
                           break;
                       case 3://"赚钱攻略";
                           fastCallBack.callback(13,itemInfo);
                           break;
                       case 4://"详情请戳";
                           fastCallBack.callback(14,itemInfo);
                           break;
                       case 5://"装扮自己";
                           fastCallBack.callback(15,itemInfo);
                           break;
                       case 6://"我要充值";
                           fastCallBack.callback(17,itemInfo);
                           break;
                       case 7://我要分享";
                           fastCallBack.callback(18,itemInfo);
                           break;
                       case 8://收费设置";
                           fastCallBack.callback(19,itemInfo);
                           break;
                       }
                   }
                }
            }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
    
    /**
     * 是否显示时间
     * @param timeText 设置 时间
     * @param msgBody  当前的 消息体
     * @param beforeBody 之前的 消息体
     */
    public void setShowTime(TextView timeText,final MessageBody msgBody,final MessageBody beforeBody){
        // The time is shown on the first row, on any row more than 300000 msg_tick units after the
        // previous one, and on every commType 2 or 3 row. For example, ticks 1000000 and 1300001
        // differ by 300001, so the time is shown; a difference of exactly 300000 hides it.
        if(msgBody != null){
            if(beforeBody == null){
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(DateFormatUtils.formatDateTime(msgBody.msg_tick));
            }else{
                if((msgBody.msg_tick - beforeBody.msg_tick > 300000L) || msgBody.commType == 2 || msgBody.commType == 3){
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setText(DateFormatUtils.formatDateTime(msgBody.msg_tick));
                }else{
                    timeText.setVisibility(View.GONE);
                }
            }
        }else{
            // A null message hides the time rather than leaving the layout's default text.
            timeText.setVisibility(View.GONE);
        }
    }
    
    /**
     * Clears the unread flag on the first received voice message (commType 1) that matches
     * messageid and is still unplayed. Later duplicates with the same id are left as they are.
     */
    public void setRecordMessageReadState(final long messageid){
        if(friendListData != null && friendListData.size() > 0){
            for(int i = 0;i < friendListData.size();i++){
                MessageBody body = friendListData.get(i);
                if(body != null && body.commType == 1 && body.msg_send_type == 1 && body.recordAlreadState == 1
                        && messageid == body.msg_id){
                    body.recordAlreadState = 0;
                    break;
                }
            }
        }
        // The list is redrawn even when no entry matched.
        notifyDataSetChanged();
    }
    
    /**
     * Does the same for received burn-after-reading images (commType 7): the first unread match
     * gets recordAlreadState 0, and the list is always redrawn.
     */
    public void setPrivateImageMessageReadState(final long messageid){
        if(friendListData != null && friendListData.size() > 0){
            for(int i = 0;i < friendListData.size();i++){
                MessageBody body = friendListData.get(i);
                if(body != null && body.commType == 7 && body.msg_send_type == 1 && body.recordAlreadState == 1
                        && messageid == body.msg_id){
                    body.recordAlreadState = 0;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * 设置阅后即焚图片的销毁状态
     * @param messageid
     */
    public long setPrivateImageMessageDestory(final long messageid){
        long userId = 0;
        if(friendListData != null && friendListData.size() > 0){
            for(int i = 0;i < friendListData.size();i++){
                MessageBody body = friendListData.get(i);
                if(body != null && body.commType == 7 && body.msg_send_type == 1 && body.private_image_destory == 0
                        && messageid == body.msg_id){
                    body.private_image_destory = 1;
                    userId = body.userID;
                    break;
                }
            }
        }
        notifyDataSetChanged();
        return userId;
    }
    
    /**
     * Each holder is a plain bag of view references. A new one is created for every row build and
     * is only kept on the view for private images.
     */
    private class TextMessageHolder{
        TextView tv_report_time;
        ImageView iv_community_face;
        EmojiconTextView tv_message_content;
        ImageView tv_send_failure;
        ImageView driftIcon;
    }
    
    private class TextSystemMessageHolder{
        TextView tv_tips;
        TextView tv_tips_02;
    }
    
    private class TextNotCallMessageHolder{
        TextView tv_report_time;
        ImageView iv_community_face;
        LinearLayout rl_call_layout;
    }
    
    private class RecrodeViewHolder{
        TextView tv_report_time;
        ImageView iv_community_face;
        ProgressBar iv_sounds_playing;
        ProgressBar downLoading;
        ImageView iv_sounds_default;
        ImageView notReadImage;
        ImageView driftImage;
        TextView tv_sounds_length;
        ImageView tv_send_failure;
        LinearLayout rl_play_sound;
    }
    
    private class ImageViewHolder{
        TextView tv_report_time;
        ImageView iv_community_face;
        ImageView tv_send_failure;
        RelativeLayout rl_lookLayout;
        ImageView imageSrc;
        ProgressBar downLoading;
    }
    
    private class PrivateImageMessageHolder{
        TextView tv_report_time;
        ImageView iv_community_face;
        ImageView notReadImage;
        ImageView tv_send_failure;
        ImageView iv_private_content;
        LinearLayout itemContentLayout;
        MyTextView tv_private_content;
    }
    
    private class GiftViewHolder{
        ImageView gift_icon;
        MyTextView gift_type_text;
        MyTextView gift_count_text;
    }
}
