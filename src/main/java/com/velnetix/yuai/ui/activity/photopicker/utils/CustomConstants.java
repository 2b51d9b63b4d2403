/*
 * Shared photo picker constants: the nine-image selection limit, an application name and a
 * preference key.
 */
package com.velnetix.yuai.ui.activity.photopicker.utils;

/**
 * 常量类
 */
public class CustomConstants {

    public static final int MAX_IMAGE_SIZE = 9; //允许选取图片的最大数量
    public static final String APPLICATION_NAME = "myApp";

    public static final String PREF_TEMP_IMAGES = "pref_temp_images"; //临时存放剪切后图片位置
}
