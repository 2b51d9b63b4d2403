package com.velnetix.yuai.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 新版本信息
 */
public class JsonNewVersionInfo {

	public String ret, msg;

	public VersionInfo data;

	/**
	 * Parcelable, because it is passed to the service as an Intent extra.
	 */
	public static class VersionInfo implements Parcelable {

		/** 版本号 */
		private String ver;
		/** 更新说明, 以 ';' 分行 */
		private String desc;
		/** 安装包下载地址 */
		private String url;
		/** 安装包的 MD5 */
		private String md5;

		public VersionInfo() {
		}

		protected VersionInfo(Parcel in) {
			ver = in.readString();
			desc = in.readString();
			url = in.readString();
			md5 = in.readString();
		}

		public String getVer() {
			return ver;
		}

		public String getDesc() {
			return desc;
		}

		public String getUrl() {
			return url;
		}

		public String getMd5() {
			return md5;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(ver);
			dest.writeString(desc);
			dest.writeString(url);
			dest.writeString(md5);
		}

		public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
			@Override
			public VersionInfo createFromParcel(Parcel in) {
				return new VersionInfo(in);
			}

			@Override
			public VersionInfo[] newArray(int size) {
				return new VersionInfo[size];
			}
		};
	}
}
