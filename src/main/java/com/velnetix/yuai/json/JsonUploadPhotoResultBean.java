/*
 * Response envelope whose data is a single GalleryInfo entry from JsonLookUserInfoBean.
 */
package com.velnetix.yuai.json;

public class JsonUploadPhotoResultBean {
	public String ret, msg;
	public JsonLookUserInfoBean.GalleryInfo data;

}
