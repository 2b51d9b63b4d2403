package com.velnetix.yuai.base;

import android.os.Handler;

import com.velnetix.yuai.AppContext;

/**
 * 界面控制器基类: 构造时绑定界面并建立界面消息处理, 耗时任务经 asynCall 在线程池中执行。
 */
public abstract class BaseController {

	protected Handler mHandlerUI;

	public BaseController(BaseActivity baseActivity) {
		setBaseActivity(baseActivity);
		initUIHandler();
	}

	public abstract BaseActivity getActivity();

	public abstract void setBaseActivity(BaseActivity activity);

	public abstract void initUIHandler();

	/** 在后台线程执行任务 */
	protected void asynCall(BaseRunnable runnable) {
		AppContext.getInstance().getGlobalThreadPools().execute(runnable);
	}
}
