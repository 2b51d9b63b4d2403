package com.velnetix.yuai.base;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 界面控制器基类: 构造时绑定界面并建立界面消息处理, 耗时任务经 asynCall 在后台线程中
 * 按发出的次序逐个执行, 同一界面的请求依次到达服务器。
 */
public abstract class BaseController {

	protected Handler mHandlerUI;

	/** 本界面的后台线程, 空闲一分钟后退出 */
	private final ExecutorService serialCalls = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public BaseController(BaseActivity baseActivity) {
		setBaseActivity(baseActivity);
		initUIHandler();
	}

	public abstract BaseActivity getActivity();

	public abstract void setBaseActivity(BaseActivity activity);

	public abstract void initUIHandler();

	/** 在后台线程执行任务, 排在本界面先前的任务之后 */
	protected void asynCall(BaseRunnable runnable) {
		serialCalls.execute(runnable);
	}
}
