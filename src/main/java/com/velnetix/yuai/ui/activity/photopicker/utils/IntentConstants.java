/*
 * Intent extra keys used by the photo picker for the image list, the remaining image allowance,
 * the viewed image index and the album name.
 */
package com.velnetix.yuai.ui.activity.photopicker.utils;

public class IntentConstants {

    public static final String EXTRA_IMAGE_LIST = "image_list";
    public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size"; //可以上传图片的总数量
    public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position"; //查看大图 当前索引

    public static final String EXTRA_BUCKET_NAME = "buck_name"; //查看大图 时显示专辑名称
}
