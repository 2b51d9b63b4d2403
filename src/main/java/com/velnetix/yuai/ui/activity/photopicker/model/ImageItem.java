/*
 * Serializable record for one gallery image, holding its id, thumbnail and source paths, a
 * selection flag, an upload file name and an upload state.
 */
package com.velnetix.yuai.ui.activity.photopicker.model;

import java.io.Serializable;

/**
 * 图库图片 对象
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = -7188270558443739436L;

    public String imageId;//图片id
    public String thumbnailPath;//压缩路径
    public String sourcePath;//图片文件路径
    public boolean isSelected = false;//图片是否被选中
    public String uploadFileName;
    
    /**上传状态： 0-默认/上传失败；1-上传成功*/
    public int uploadState = 0;

}
