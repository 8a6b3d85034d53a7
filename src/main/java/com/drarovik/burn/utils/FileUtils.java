/*
 * Creates directories and files on disk, picks the app cache directory from the external storage
 * state, and takes the name part of a path. createFile builds a missing parent chain through
 * createDirectory. createDirectory recurses upward until it finds an existing parent, then creates
 * each level on the way back down.
 */
package com.drarovik.burn.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {

	private static final String externalRoot = Environment
			.getExternalStorageDirectory().getPath();
	
	/**
	 * Returns the absolute path when the parent already exists and dir otherwise. Exceptions are
	 * printed and dir is returned, for example the NullPointerException from a path with no
	 * parent.
	 */
	public static String createDirectory(String dir) {
		try {
			File file = new File(dir);
			if (file.getParentFile().exists()) {
				com.blankj.utilcode.util.LogUtils.i("----- 创建文件夹"
						+ file.getAbsolutePath());
				file.mkdir();
				return file.getAbsolutePath();
			}
			createDirectory(file.getParentFile().getAbsolutePath());
			com.blankj.utilcode.util.LogUtils.i("----- 创建文件夹"
					+ file.getAbsolutePath());
			file.mkdir();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return dir;
	}

	/**
	 * Returns the absolute path only when the parent already existed. After building the parents,
	 * or after an exception, it returns an empty string.
	 */
	public static String createFile(File file) {
		try {
			if (file.getParentFile().exists()) {
				com.blankj.utilcode.util.LogUtils.i("----- 创建文件"
						+ file.getAbsolutePath());
				file.createNewFile();
				return file.getAbsolutePath();
			}
			createDirectory(file.getParentFile().getAbsolutePath());
			file.createNewFile();
			com.blankj.utilcode.util.LogUtils.i("----- 创建文件"
					+ file.getAbsolutePath());
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static String getCacheDirectory(Context context) {
	    // Uses the external cache while storage is mounted and the internal cache otherwise.
	    return isExternalStorageMounted() ? context.getExternalCacheDir().getPath() : context.getCacheDir().getPath();
	}
	
	public static String getFileName(String path) {
		// "a/b/c.txt" gives "c.txt"; a path with no slash comes back whole because lastIndexOf
		// returns -1.
		if (!TextUtils.isEmpty(path))
			return path.substring(path.lastIndexOf("/") + 1);
		return "";
	}
	
}
