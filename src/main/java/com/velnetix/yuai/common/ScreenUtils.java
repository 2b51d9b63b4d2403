package com.velnetix.yuai.common;

/**
 * 屏幕尺寸, 由 AppContext 启动时填写
 */
public class ScreenUtils {

	/** 屏幕宽度(像素) */
	public static int screenWidth;
}
