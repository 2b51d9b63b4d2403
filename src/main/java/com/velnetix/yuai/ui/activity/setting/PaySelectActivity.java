package com.velnetix.yuai.ui.activity.setting;

import android.view.View;
import android.widget.TextView;

import com.billing.PaymentProvider;
import com.velnetix.yuai.R;
import com.velnetix.yuai.base.BaseActivity;
import com.velnetix.yuai.base.BaseController;
import com.velnetix.yuai.common.StringUtils;
import com.velnetix.yuai.event.FastCallBack;
import com.velnetix.yuai.ui.view.CustomTitleBar;

/**
 * 选择支付方式界面
 * Shows the product and price given by TopUpCoinsActivity or VipMembersActivity and offers three
 * ways to pay. The chosen way gets the order; an unpaid order is shown as such and the screen
 * returns to its caller.
 */
public class PaySelectActivity extends BaseActivity implements View.OnClickListener {
	private static final String PRODUCT_KEY = "product_key";
	private static final String TITLE_KEY = "title_key";
	private static final String BODY_KEY = "body_key";
	private static final String PRICE_KEY = "price_key";

	private String productKey;
	private String productTitle;
	private String productBody;
	private int productPrice;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.choose_payway_activity;
	}

	@Override
	public void initViewsUIController() {
		productKey = getIntent().getStringExtra(PRODUCT_KEY);
		productTitle = getIntent().getStringExtra(TITLE_KEY);
		productBody = getIntent().getStringExtra(BODY_KEY);
		productPrice = getIntent().getIntExtra(PRICE_KEY, 0);
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setTitleText(StringUtils.getResourcesString(R.string.pay_way));
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				PaySelectActivity.this.finish();
			}
		});

		if (!StringUtils.stringEmpty(productTitle)) {
			((TextView) findViewById(R.id.content_text)).setText(productTitle); // 商品名称
		}
		if (!StringUtils.stringEmpty(productBody)) {
			((TextView) findViewById(R.id.note_text)).setText(productBody); // 商品说明
		}
		((TextView) findViewById(R.id.money_count)).setText("￥" + productPrice); // 价格

		findViewById(R.id.weixin_pay_layout).setOnClickListener(this); // 微信支付
		findViewById(R.id.zhifubao_layout).setOnClickListener(this); // 支付宝
		findViewById(R.id.yinlian_pay_layout).setOnClickListener(this); // 银联
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixin_pay_layout:
			startPay(PaymentProvider.WAY_WEIXIN);
			break;
		case R.id.zhifubao_layout:
			startPay(PaymentProvider.WAY_ALIPAY);
			break;
		case R.id.yinlian_pay_layout:
			startPay(PaymentProvider.WAY_UNIONPAY);
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the order to the chosen way, shows the outcome and returns to the caller.
	 */
	private void startPay(int payWay) {
		boolean paid = PaymentProvider.pay(this, payWay, productKey, productTitle, productBody, productPrice);
		if (paid) {
			showToast(StringUtils.getResourcesString(R.string.recharge_success));
			setResult(RESULT_OK);
		} else {
			showToast(StringUtils.getResourcesString(R.string.not_compelemet_pay));
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public void keyCodePressedHome() {
	}
}
