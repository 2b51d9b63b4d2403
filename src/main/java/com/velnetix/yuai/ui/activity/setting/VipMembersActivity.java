/*
 * A VIP upgrade screen showing two lists: purchasable packages and the privileges they grant. Both
 * lists are filled with fixed entries in initViewsAndListeners and drawn by private BaseAdapter
 * subclasses that reuse rows through view holders. Tapping a package's price button sends that
 * package through a FastCallBack to the activity, which packs it into a Bundle and opens
 * PaySelectActivity. Privilege rows highlight part of their text using an index and length stored
 * in each item. The title bar's right-hand text opens VipSettingActivity.
 */
package com.velnetix.yuai.ui.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.AppUtils;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.ui.view.CustomTitleBar;
import com.velnetix.yuai.ui.view.MyButton;
import com.velnetix.yuai.ui.view.MyListView;
import com.velnetix.yuai.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * VipMembersActivity
 * VIP会员升级
 */
public class VipMembersActivity extends BaseActivity {
    // titleBar
    private CustomTitleBar titleBar;
    // VIP套餐选择ListView
    private MyListView selectListVew;
    /**
     * Second list, for the privilege rows; it has no click handling.
     */
    private MyListView privilegeListVew;

    // 所有VIP套餐的ArrayList
    private List<VipMemberItem> citysArrayList;
    /**
     * Privilege entries shown by privilegeAdapter; filled once at setup.
     */
    private List<VipPrivilegeItem> privilegeArrayList;
    private SelectCityAdapter selectCityAdapter;
    private PrivilegeAdapter privilegeAdapter;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.setting_vipmembers_activity;
    }


    @Override
    public void keyCodePressedHome() {
    }


    @Override
    public void initViewsUIController() {
    }


    @Override
    public BaseController getUIController() {
        return null;
    }


    @Override
    public void initViewsAndListeners() {
        titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
        titleBar.setShowBackTitleRightText(new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {
                // Event 0 from the title bar closes the screen and event 1 (the "设置" text) opens
                // the VIP settings; other values are ignored.
                switch (eventModel) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        AppUtils.startForwardActivity(VipMembersActivity.this, VipSettingActivity.class, false);
                        break;
                }
            }
        }, "设置");

        //Vip套餐选择界面
        selectListVew = (MyListView) findViewById(R.id.show_vipmember_list);
        // A transparent cache color hint keeps ListView from painting a solid color behind rows
        // while scrolling.
        selectListVew.setCacheColorHint(0);
        citysArrayList = new ArrayList<>();
        // Packages are hard-coded in display order; the last argument is the price in whole
        // currency units, used both for the button label and for the product key.
        citysArrayList.add(new VipMemberItem(R.drawable.vip05, "超级VIP", "无上荣耀 免费解锁相册私密", 500));
        citysArrayList.add(new VipMemberItem(R.drawable.vip04, "钻石VIP", "超值热卖! 有效期360天", 180));
        citysArrayList.add(new VipMemberItem(R.drawable.vip03, "黄金VIP", "有效期100天", 90));
        citysArrayList.add(new VipMemberItem(R.drawable.vip02, "白银VIP", "有效期30天", 30));
        selectCityAdapter = new SelectCityAdapter(this, citysArrayList);
        selectListVew.setAdapter(selectCityAdapter);
        // Called from a row's price button with that row's VipMemberItem as ob; eventModel is not
        // consulted.
        selectCityAdapter.setFastCallBack(new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {
                if (ob != null) {
                    VipMemberItem item = (VipMemberItem) ob;
                    if (item != null) {
                        Bundle bundle = new Bundle();
                        // The product key is built from the price alone, e.g. the 180 package
                        // gives "VIP180", so two packages with the same price would send the same
                        // key.
                        bundle.putString("product_key", "VIP" + item.itemMoney);
                        bundle.putString("title_key", item.itmeTitle);
                        bundle.putString("body_key", item.itmeDesc);
                        // The price also travels as an int so the payment screen does not have to
                        // parse it from the key.
                        bundle.putInt("price_key", item.itemMoney);
                        //跳转到选择支付方式
                        AppUtils.startForwardActivity(VipMembersActivity.this, PaySelectActivity.class, false, bundle);
                    }
                }
            }
        });

        //VIP特权
        privilegeListVew = (MyListView) findViewById(R.id.show_vipmember_privilege);
        privilegeListVew.setCacheColorHint(0);
        privilegeArrayList = new ArrayList<>();
        // The two numbers mark the highlighted span as start index and length, e.g. index 0 and
        // length 2 highlight the first two characters.
        privilegeArrayList.add(new VipPrivilegeItem(R.drawable.ico_vip001, 0, 2, "名字变红及专用标识"));
        privilegeArrayList.add(new VipPrivilegeItem(R.drawable.ico_vip003, 0, 3, "看私密免费解锁私照和小视频"));
        // Index 6 and length 2 pick characters 6 and 7 of this text, the "50", for highlighting.
        privilegeArrayList.add(new VipPrivilegeItem(R.drawable.ico_vip002, 6, 2, "相册照片上限50张"));
        privilegeArrayList.add(new VipPrivilegeItem(R.drawable.ico_vip004, 2, 2, "成长加速特权"));
        privilegeArrayList.add(new VipPrivilegeItem(R.drawable.ico_vip005, 0, 3, "长语音签名"));
        privilegeArrayList.add(new VipPrivilegeItem(R.drawable.ico_vip006, 0, 4, "访客记录不错过每一次邂逅"));
        privilegeAdapter = new PrivilegeAdapter(this, privilegeArrayList);
        privilegeListVew.setAdapter(privilegeAdapter);
    }


    /**
     * VIP套餐选择列表
     */
    private class SelectCityAdapter extends BaseAdapter {

        /**
         * inflater and the holder field are reassigned on each getView call; the holder field only
         * ever refers to the row currently being bound.
         */
        private Context context;
        private LayoutInflater inflater;
        private CitysHolder allCitys;
        private FastCallBack myCallBack;
        private List<VipMemberItem> allArrayList;

        public SelectCityAdapter(Context context, List<VipMemberItem> liArrayList) {
            this.context = context;
            this.allArrayList = liArrayList;
        }


        @Override
        public int getCount() {
            // Reads the shared list directly, so it reflects changes to citysArrayList.
            return allArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position yields null instead of an exception; getItemInfo passes
            // that null on and getView then skips filling the row.
            if (position > -1 && position < allArrayList.size()) {
                return allArrayList.get(position);
            } else {
                return null;
            }
        }


        /**
         * Set once in initViewsAndListeners after setAdapter; until then price taps do nothing
         * because the click handler checks for null.
         */
        public void setFastCallBack(FastCallBack fastCallback) {
            this.myCallBack = fastCallback;
        }

        public VipMemberItem getItemInfo(int postion) {
            Object obj = this.getItem(postion);
            return obj != null ? (VipMemberItem) obj : null;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row is inflated and its subviews cached in a holder tagged
            // onto it, while a recycled row just reads that tag back, avoiding repeated
            // findViewById calls.
            if (convertView == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.vipmember_select_list_item, null);
                allCitys = new CitysHolder();
                allCitys.itemImage = (ImageView) convertView.findViewById(R.id.item_icon);
                allCitys.itemTitle = (MyTextView) convertView.findViewById(R.id.coins_title);
                allCitys.itemDesc = (MyTextView) convertView.findViewById(R.id.coins_desc);
                allCitys.itemMoney = (MyButton) convertView.findViewById(R.id.coins_money);
                convertView.setTag(allCitys);
            } else {
                allCitys = (CitysHolder) convertView.getTag();
            }
            // final so that the click listener created below can capture this position's item.
            final VipMemberItem item = getItemInfo(position);
            if (item != null) {
                allCitys.itemImage.setImageResource(item.itemResource);
                allCitys.itemTitle.setText(item.itmeTitle);
                allCitys.itemDesc.setText(item.itmeDesc);
                // The label is the price with a currency sign, e.g. 500 shows as "￥500".
                allCitys.itemMoney.setText("￥" + item.itemMoney);
            }
            //点击价格按钮购买
            allCitys.itemMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (myCallBack != null) {
                        // eventModel is always 0 here; the activity's callback relies only on ob.
                        myCallBack.callback(0, item);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one package row's subviews; stored as the row's tag.
     */
    private class CitysHolder {
        private ImageView itemImage;//Item图标
        private MyTextView itemTitle;//Item 名称标题
        private MyTextView itemDesc;//Item 描述内容
        private MyButton itemMoney;
    }


    /**
     * Adapter for the privilege list; same holder and bounds rules as the package adapter but with
     * no callback.
     */
    private class PrivilegeAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private PrivilegeHolder privilegeHolder;
        private List<VipPrivilegeItem> allArrayList;

        public PrivilegeAdapter(Context context, List<VipPrivilegeItem> liArrayList) {
            this.context = context;
            this.allArrayList = liArrayList;
        }


        @Override
        public int getCount() {
            return allArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            if (position > -1 && position < allArrayList.size()) {
                return allArrayList.get(position);
            } else {
                return null;
            }
        }

        public VipPrivilegeItem getItemInfo(int postion) {
            Object obj = this.getItem(postion);
            return obj != null ? (VipPrivilegeItem) obj : null;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.vipmember_privilege_list_item, null);
                privilegeHolder = new PrivilegeHolder();
                privilegeHolder.itemImage = (ImageView) convertView.findViewById(R.id.item_icon);
                privilegeHolder.itemContent = (MyTextView) convertView.findViewById(R.id.item_content);
                convertView.setTag(privilegeHolder);
            } else {
                privilegeHolder = (PrivilegeHolder) convertView.getTag();
            }
            VipPrivilegeItem item = getItemInfo(position);
            if (item != null) {
                privilegeHolder.itemImage.setImageResource(item.itemResource);
                // A new SpannableString is built on every bind, so spans from a recycled row never
                // carry over. Both spans cover the same range, [index, index + contentLenght),
                // making that part 1.2 times larger and orange. setSpan throws if this range runs
                // past the end of the text, so each item's numbers must fit its string.
                SpannableString msp = new SpannableString(item.itemContent);
                msp.setSpan(new RelativeSizeSpan(1.2f), item.index, item.index + item.contentLenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msp.setSpan(new ForegroundColorSpan(StringUtils.getResourceColor(R.color.orange_text_color)), item.index, item.index + item.contentLenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                privilegeHolder.itemContent.setText(msp);
            }
            return convertView;
        }
    }


    /**
     * Caches one privilege row's subviews; stored as the row's tag.
     */
    private class PrivilegeHolder {
        private ImageView itemImage;//Item图标
        private MyTextView itemContent;//特权内容
    }


    /**
     * Vip会员套餐
     */
    public static class VipMemberItem {
        /**
         * Drawable resource id for the row icon.
         */
        public int itemResource;
        public String itmeTitle;//Item Title
        public String itmeDesc;//Item Desc
        /**
         * Whole-unit price; drives the button label, the product key and price_key.
         */
        public int itemMoney;//会员价格

        public VipMemberItem(int resid, String itemTitle, String desc, int cash) {
            super();
            this.itemResource = resid;
            this.itmeTitle = itemTitle;
            this.itmeDesc = desc;
            this.itemMoney = cash;
        }
    }


    /**
     * Vip会员特权
     */
    public static class VipPrivilegeItem {
        /**
         * Drawable resource id for the privilege icon.
         */
        public int itemResource;
        public String itmeTitle;//Item Title
        public String itemContent;//Item Desc
        /**
         * Start of the highlighted span, counted in chars from 0.
         */
        public int index;//在content的位置
        /**
         * Number of characters highlighted from index on.
         */
        public int contentLenght;

        /**
         * Note the argument order: the index and length come before the text they refer to.
         */
        public VipPrivilegeItem(int resid, int index, int lenght, String desc) {
            super();
            this.itemResource = resid;
            this.index = index;
            this.contentLenght = lenght;
            this.itemContent = desc;
        }
    }

}
