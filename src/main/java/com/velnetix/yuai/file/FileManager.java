/*
 * Manages files under a YuAi folder on external storage, split into one subfolder per FileType.
 * Most typed operations first call getInitModelFullDir. It creates the base folder and all six
 * subfolders on demand, then returns the type's folder path ending in a separator, so callers just
 * append a file name. Typed helpers then create, look up, delete, rename, read or append to files
 * there, and compress bitmaps into them as JPEG. Path-based helpers near the end copy, move and
 * delete arbitrary files through streams.
 */
package com.velnetix.yuai.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.velnetix.yuai.common.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileManager extends FileManagerBase
{
	public static final String TAG = "FileManager";
	

	
	/**
	 * 类型名称
	 */
	private static final String TYPE_IMAGE = "image";
	private static final String TYPE_LOG = "log";
	private static final String TYPE_TEMP = "temp";
	private static final String TYPE_AUDIO = "audio";
	private static final String TYPE_Initialize = "initialize";
	private static final String TYPE_ALBUM = "album";
	/**
	 * SD卡路径
	 */
	private static final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
	/**
	 * 生成目录
	 */
	private static final String CATALOG_NAME = "YuAi";
	/**
	 * Base folder that every typed path is built on, such as <external storage>/YuAi; it is fixed
	 * when the class loads.
	 */
	private static final String appGenPath = sdcardPath + File.separator + CATALOG_NAME;
	
	public enum FileType {
		Image,
		LOG,
		Temp,
		Audio,
		Album,
		Initialize
	}
	
	
	/**
	 * 初始化目录 如果没有文件目录，就建立文件目录
	 * 
	 */
	public static void initAppDir() {

		// Folders are created only when external storage reports MEDIA_MOUNTED; otherwise nothing
		// is made and only an error is logged.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			checkAppDirExists();
		}else {
			Log.e(TAG, "SD卡不存在!");
		}
	}
	
	
	
	/**
	 * 
	 * @Title: checkFileTypeGen
	 * @Description: 检测文件大类目录
	 */
	private static boolean checkFileTypeGen() {
		return createDirByFilePath(appGenPath);
	}
	
	/**
	 * 
	 * @Title: checkFileTypeDir
	 * @Description: 检测文件大类子目录
	 */
	private static boolean checkFileTypeDir(String typeDesc) {
		// Creates a single subfolder of the base folder; since the base helper uses a one-level
		// mkdir, this succeeds only when the base folder already exists.
		String appLogPath = appGenPath + File.separator + typeDesc;
		return createDirByFilePath(appLogPath);
	}

	/**
	 * 检测文件目录是否存在
	 * 
	 * @return
	 */
	private static boolean checkAppDirExists() {
		//判断目录是否存在要合理安排顺序。
		boolean genPath = checkFileTypeGen();
		boolean imagePath = checkFileTypeDir(TYPE_IMAGE);
		boolean logPath = checkFileTypeDir(TYPE_LOG);
		boolean tempPath = checkFileTypeDir(TYPE_TEMP);
		boolean audioPath = checkFileTypeDir(TYPE_AUDIO);
		boolean albumPath = checkFileTypeDir(TYPE_ALBUM);
		boolean initPath = checkFileTypeDir(TYPE_Initialize);
		// True only if the base folder and all six subfolders exist or were just created.
		return genPath && imagePath && logPath && tempPath && audioPath && albumPath && initPath;
	}
	/**
	 * 获取目录 获取文件类型的绝对路径！
	 * @param type
	 * @return
	 */
	public static String getInitModelFullDir(FileType type){
		
		boolean checkFileType = checkFileTypeGen() ;//检测目录
		String folderName = "";
		String fullDir = "";
		
		// If the base folder cannot be made, the empty string is returned, and callers that test
		// for an empty path skip their work.
		if (!checkFileType) {
			Log.e(TAG, "目录不存在!");
			return fullDir;
		}
		
		switch (type) {
			case Image://图片类型
				checkFileTypeDir(TYPE_IMAGE);
				folderName = TYPE_IMAGE + File.separator;
				break;
			case LOG://日志类型
				checkFileTypeDir(TYPE_LOG);
				folderName = TYPE_LOG + File.separator;
				break;
			case Temp://临时文件夹
				checkFileTypeDir(TYPE_TEMP);
				folderName = TYPE_TEMP + File.separator;
				break;
			case Audio:
				checkFileTypeDir(TYPE_AUDIO);
				folderName = TYPE_AUDIO + File.separator;
				break;
			case Album:
				checkFileTypeDir(TYPE_ALBUM);
				folderName = TYPE_ALBUM + File.separator;
				break;
			case Initialize:
				checkFileTypeDir(TYPE_Initialize);
				folderName = TYPE_Initialize + File.separator;
				break;
		}
		// Every subfolder is re-checked on each call, so a deleted folder of any type is recreated
		// the next time any path is requested.
		checkAppDirExists();
		// For example, Log yields <base>/log/ with a trailing separator, so a file name can be
		// appended directly.
		fullDir = appGenPath + File.separator + folderName;
		
		return fullDir;
	}
	
	/**
	 * 获取目录 获取文件类型的绝对路径！+ 文件名
	 * @param type
	 * @return
	 */
	public static String getInitModelFullDir(FileType type,String fileName) {
		String folderPath = getInitModelFullDir(type);
		// When the base folder cannot be made, the folder part is empty and the bare file name is
		// returned.
		folderPath += fileName;
		return folderPath;
	}
	
	
	/**
	 * 
	 * @Title: checkFileIsExists
	 * @desc:检测文件是否存在
	 * @return Boolean
	 */
	public static Boolean checkFileIsExists (FileType type,String fileName) {
		File file = getFileByTypeName(type, fileName);
		if (file != null && file.exists()) {
			return true;
		}
		return false;
	}
	/**
	 * 通过type 和 文件名称获取对象！
	 * @Title: getFileByTypeName
	 * @param type
	 * @param fileName
	 * @return File
	 */
	public static File getFileByTypeName(FileType type,String fileName) {
		String filePath = getInitModelFullDir(type);
		File file = null ;
		// The File is returned only when it already exists on disk; a missing file or an unusable
		// base folder gives null.
		if (!StringUtils.stringEmpty(filePath)) {
			filePath += fileName;
			file = new File(filePath);
			if(checkDirIsExists(file)){
				return file;
			}
		}
		return null;
	}
	/**
	 * 创建一个文件
	 * @Title: createFileByName
	 * @param type
	 * @param fileName
	 * @param isDeleteOld
	 * @return Boolean
	 */
	public static Boolean createFileByName (FileType type,String fileName,boolean isDeleteOld) {
		String filePath = getInitModelFullDir(type);
		File file = null ;
		if (!StringUtils.stringEmpty(filePath)) {
			file = getFileByTypeName(type, fileName);
			// With isDeleteOld false, an existing file is kept and reported as success; otherwise
			// it is removed before a fresh empty file is created.
			if (file != null && file.exists()) {
				if (!isDeleteOld) {
					return true;
				}else {
					deleteFileByName(type,  fileName);
				}
			}
			File filenew = new File(filePath + fileName);
			try {
				// createNewFile gives false if a file is still present at this point; an
				// IOException is printed and false is returned.
				return filenew.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 创建一个文件，已存在则先删除
	 * @Title: createFileByName
	 * @param type
	 * @param fileName
	 * @return File
	 */
	public static File createFileByName (FileType type,String fileName) {
		String filePath = getInitModelFullDir(type);
		File file = null ;
		File filenew = null;
		if (!StringUtils.stringEmpty(filePath)) {
			file = getFileByTypeName(type, fileName);
			if (file != null && file.exists()) {
				deleteFileByName(type,  fileName);
			}
			filenew = new File(filePath + fileName);
			try {
				// Returns the new empty File, or null if creation reports false or throws.
				if(filenew.createNewFile())
					return filenew;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	/**
	 * 创建文件，已存在则先删除
	 * @param fileName 文件名称
	 * @return
	 */
	public static Boolean createFileByNameDeleteExists (FileType type,String fileName) {
		File file = getFileByTypeName(type, fileName);
		if (file != null && file.exists()) {
			file.delete();
		}
		try {
			if (file != null && file.createNewFile()) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 删除文件
	 * @Title: deleteFileByName
	 * @param type
	 * @param fileName
	 * @return Boolean
	 */
	public static Boolean deleteFileByName (FileType type,String fileName) {
		File file = getFileByTypeName(type, fileName);
		// True means the file existed when it was looked up, whatever delete itself returned.
		if(file != null && file.exists()){
			file.delete();
			return true;
		}
		return false;
	}
	/**
	 * 获取Bitmap
	 * @Title: GetBitmap
	 * @param type
	 * @param fileName
	 * @return Bitmap
	 */
	public static Bitmap GetBitmap(FileType type,String fileName) {
		Bitmap bitmap = null;
	    try {
	        String filePath = getInitModelFullDir(type) + fileName;
	        File file = new File(filePath);
	        // A missing file leaves the result null; BitmapFactory.decodeFile also returns null
	        // for data it cannot decode.
	        if (file.exists()) {
	            bitmap = BitmapFactory.decodeFile(filePath, null);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		return bitmap;
	}
	/**
	 * 获取音频文件大小，按每1900字节折算
	 * 
	 * @return long 文件大体计算
	 */
	public static long fileSize(String filename) {
		long size = 0;
		/** 保存文件 */
		String savePath = getInitModelFullDir(FileType.Audio) + filename;
		if (!TextUtils.isEmpty(savePath)) {
			File f = new File(savePath);
			if (f.exists()) {
				// Converts bytes into units of 1900, rounding half up. For example, 5700 bytes
				// gives 3 and 2850 bytes (1.5) gives 2; a missing file gives 0.
				size = Math.round(f.length() / 1900.00);
			}
		}
		return size;
	}
	/**
	 * 对指定目录下的某些文件进行重命名 
	 * @param oldname
	 * @param newname
	 */
	public static boolean renameFile(FileType type,String oldname, String newname) {
		boolean results = false; 
		String dir = getInitModelFullDir(type);
		if (!oldname.equals(newname)) {// 新的文件名和以前文件名不同时,才有必要进行重命名
			File oldfile = new File(dir + oldname);
			File newfile = new File(dir + newname);
			// An existing file under the new name is removed through deleteFileByName so that
			// renameTo can take its place.
			if (newfile.exists()) {// 若在该目录下已经有一个文件和新文件名相同，则先删除该文件
				Log.i(TAG,"删除旧的文件");
				deleteFileByName(type,  newname);
			}
			if (!oldfile.exists()) {
				Log.i(TAG,"重命名文件不存在");
			}else {
				// 重命名文件
				results = oldfile.renameTo(newfile);
			}
		} else {
			Log.i(TAG,"新文件名和旧文件名相同...");
		}
		// False when the names match, the source is missing or renameTo fails.
		return results;
	}

	public static File GetCheckFileExistsObject(String FilePath)
	{
		File file = GetFileObject(FilePath);
		// Null for a null or empty path, a missing path or a path that is a directory.
		if(file == null || !file.exists() || !file.isFile())
		{
			return null;
		}
		return file;
	}

	public static File GetFileObject(String FilePath)
	{
		if(FilePath == null || FilePath.equals("")) {
			return null;
		}
		return new File(FilePath);
	}

	public static boolean DeleteFile(String FilePath)
	{
		try
		{
			File file = GetFileObject(FilePath);
			// A null or empty path makes the lookup return null; the exception that follows is
			// caught and false is returned. A directory or a missing path is left alone and still
			// gives true.
			if (file.isFile())
				file.delete();
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * 移动文件，多了一个删除原文件的参数，如果为true，则删除原文件
	 * 
	 * @param SourceFullPath
	 * @param DesFullPath
	 * @param DeleteSourceFile
	 * @return
	 */
	public static boolean MoveFile(String SourceFullPath, String DesFullPath, boolean DeleteSourceFile)
	{
		boolean result = false;
		// The source must be an existing regular file; otherwise false is returned without
		// touching the destination.
		File oldFile = GetCheckFileExistsObject(SourceFullPath);
		if (oldFile != null)
		{
			InputStream reader = null;
			try
			{
				reader = new FileInputStream(oldFile);
			}
			catch (FileNotFoundException e)
			{
				return result;
			}
			// SaveFile does not close the stream, so it is closed here on both the success and the
			// failure branch.
			if (SaveFile(DesFullPath, reader))
			{
				// 保存为新文件成功后，继续删除原文件
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
					}
				}
				if (DeleteSourceFile)
				{
					try
					{
						// Runs only after a successful copy, and its outcome does not change the
						// true result.
						oldFile.delete();
					}
					catch (Exception e)
					{
					}
				}
				result = true;
			}
			else
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{

					}
				}
			}
		}
		return result;
	}

	/**
	 * Copies the whole stream into SavePath, overwriting any file there, and returns true after a
	 * full copy; the caller keeps ownership of the stream.
	 */
	public static boolean SaveFile(String SavePath, InputStream reader)
	{
		boolean result = false;
		if (reader != null)
		{
			FileOutputStream fileStream = null;
			try
			{
				try
				{
					fileStream = new FileOutputStream(SavePath);
				}
				catch (Exception ex)
				{
					// If the output cannot be opened, anything at the path that is a regular file
					// is removed and false is returned.
					DeleteFile(SavePath);
					return result;
				}

				byte[] inData = new byte[1024];
				int len = reader.read(inData, 0, inData.length);
				// Copies in 1024-byte chunks until read reports end of stream (-1); a count of 0
				// would also stop the loop.
				while (len > 0)
				{
					fileStream.write(inData, 0, len);
					len = reader.read(inData, 0, inData.length);
				}
				fileStream.flush();
				result = true;
			}
			catch (Exception ex)
			{
				// 写入失败时删除不完整的目标文件
				DeleteFile(SavePath);
			}
			finally
			{
				if (fileStream != null)
				{
					try
					{
						fileStream.close();
					}
					catch (IOException e)
					{

					}
				}
				if (reader != null)
				{
					try
					{
						reader.reset();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		return result;
	}

    public static void saveMyBitmap(Bitmap mBitmap,String bitName,FileType type){
    	boolean fileExist = checkFileIsExists(type, bitName);
    	// Creates the empty target when it is missing, then resolves it again, because
    	// getFileByTypeName returns only existing files.
    	if (!fileExist) {
    		createFileByName(type, bitName);
		}
    	File file = getFileByTypeName(type, bitName) ;
		saveMyBitmap(mBitmap,file);
    }
   
    public static void saveMyAlumbBitmapToSdcard(Bitmap mBitmap,String bitName){
        	// Same flow as the typed overload, fixed to the Album folder.
        	boolean fileExist = checkFileIsExists(FileType.Album, bitName);
        	if (!fileExist) {
        		createFileByName(FileType.Album, bitName);
    		}
        	File file = getFileByTypeName(FileType.Album, bitName) ;
    		saveMyBitmap(mBitmap,file);
    }

    
    /**
     * 保存文件 压缩 --保存
     * @param bit 图片资源
     * @param file 目标文件
     */
	public static void saveMyBitmap(Bitmap bit,File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bit.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Lowers JPEG quality by 5 from 100 until the size in whole KB is at most 200 or quality
		// reaches 0. For example, 350 KB at 100, 260 KB at 95 and 190 KB at 90 stops at 90;
		// quality 0 is the lowest tried.
		while (baos.toByteArray().length / 1024 > 200 && options > 0) {
			// Cleared so that each pass holds only the latest encoding.
			baos.reset();
			options -= 5;
			bit.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 删除该类型目录下的所有文件
	 * @Title: checkDirIsExistsDelete
	 */
	public static void checkDirIsExistsDelete(FileType type) {
		String filePath = getInitModelFullDir(type);
		File file = new File(filePath);
		if (file != null) {
			File[] files = file.listFiles();
			// When there is no listing, for example because the folder path is not a directory,
			// the call ends here.
			if (files == null) {
				return;
			}
			for ( File currentFile : files) {
				// Subfolders are skipped, so only plain files directly inside the type folder are
				// removed.
				if (currentFile == null || currentFile.isDirectory()) {//文件夹不删除
					continue;
				}
				String signPath = currentFile.getName();
				if (StringUtils.stringEmpty(signPath)) {
					continue;
				}
				// getName holds no separator, so lastIndexOf gives -1 and the whole name is kept.
				String fileName = signPath.substring(signPath.lastIndexOf("/")+1, signPath.length());
				if (StringUtils.stringEmpty(fileName)) {
					continue;
				}
				deleteFileByName(type, fileName);
			}
		}
	}
	
	
	
	/**
	 * 将文本追加写入指定类型目录下的文件
	 * @param strcontent
	 */
	public static void writeTxtToFile(String strcontent,FileType type,String fileName) {
		// Makes sure the file exists without clearing its old content, so the text below is
		// appended.
		createFileByName(type, fileName, false);
		String strFilePath = getInitModelFullDir(type,fileName);
		// 每次写入时，都换行写
		String strContent = strcontent + "\r\n";
		RandomAccessFile raf = null;
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// Mode rwd writes content to storage synchronously on each update; seeking to the
			// current length turns the write into an append.
			raf = new RandomAccessFile(file, "rwd");
			raf.seek(file.length());
			raf.write(strContent.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
	}
	/**
	 * 
	 * @Title: readTxtToSdcard
	 * @desc:读取sdcard文件内容
	 * @return String
	 */
	public static String readTxtToSdcard(FileType type,String fileName) {
		String content = null ;
		FileInputStream is = null;
		if (checkFileIsExists(type, fileName)) {
			try {
				String filePath = getInitModelFullDir(type, fileName);
				is = new FileInputStream(filePath);
				// available() serves as the file size; above 131072 bytes, null is returned and
				// nothing is read.
				if (is.available() > 1024 * 128) {//文件大于 128K 不读取
					return content ;
				}
				byte[] data = new byte[is.available()];
				is.read(data);
				// Decoded as UTF-8; a missing file or any read error leaves the result null.
				content = new String(data, "UTF-8");
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return content;
	}
}
