/*
 * Groups gallery images into one album with its name, image count, image list and selection flag.
 */
package com.velnetix.yuai.ui.activity.photopicker.model;

import java.util.List;

/**
 * 专辑分类对象
 */
public class ImageBucket {
    public int count = 0;//此分类所含图片数量
    public String bucketName; //分类名称
    public List<ImageItem> imageList;
    
    public boolean selected = false;
}
