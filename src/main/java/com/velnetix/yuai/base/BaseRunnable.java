package com.velnetix.yuai.base;

/**
 * 后台任务: onRunning 中抛出的异常交给 onException 处理。
 */
public abstract class BaseRunnable implements Runnable {

	@Override
	public void run() {
		try {
			onRunning();
		} catch (Exception e) {
			onException(e);
		}
	}

	protected abstract void onRunning();

	protected abstract void onException(Exception e);
}
