package com.velnetix.yuai.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 碎片基类: onCreateView 加载布局到 fragmentView, 再建立控制器、初始化控件与监听。
 */
public abstract class BaseFragment extends Fragment {

	protected View fragmentView;

	public abstract int getContentViewLayoutId();

	public abstract void initViewsUIController();

	public abstract BaseController getUIController();

	public abstract void initViewsAndListeners();

	public abstract void keyCodePressedHome();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(getContentViewLayoutId(), container, false);
		initViewsUIController();
		initViewsAndListeners();
		return fragmentView;
	}

	public void showToast(final String msg) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
