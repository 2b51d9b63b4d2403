/*
 * Path helpers that test whether a path exists and create one directory level when it does not;
 * FileManager builds its folder tree on them, parent before child.
 */
package com.velnetix.yuai.file;

import com.velnetix.yuai.common.StringUtils;

import java.io.File;

public class FileManagerBase {

	/**
	 * 
	 * @Title: checkDirIsExists
	 * @Desc:检测文件是否存在
	 * @return boolean
	 */
	public static boolean checkDirIsExists(String filePath) {
		boolean isExists = false;
		if (!StringUtils.stringEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				isExists = true;
			}
		}
		return isExists;
	}
	
	public static boolean checkDirIsExists(File file) {
		return file == null || file.exists() ;
	}
	
	/**
	 * True when the path already exists, even as a plain file; otherwise the result of a
	 * single-level mkdir.
	 */
	public static boolean createDirByFilePath(String filePath) {
		boolean isExists = checkDirIsExists(filePath);
		boolean isSuccess = true;
		if (!isExists) {
			File file = new File(filePath);
			isSuccess = file.mkdir();
		}
		return isSuccess;
	}
}
