/*
 * File helpers: a recursive delete that empties a directory before removing it, and opening the
 * newest file of the gallery directory in the system image viewer.
 */
package com.solrino.syun.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solrino.syun.ConstantValue;

import java.io.File;

/**
 * 文件操作：删除文件或目录，打开相册
 */
public class FileUtil {

	/** 删除文件；目录连同其中的内容一起删除 */
	public static boolean delete(File file) {
		// A null or missing file returns false without touching anything.
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			// Contents go first because a directory can be removed only once empty; the results of
			// the inner deletes are ignored.
			delete(file.listFiles());
		}
		return file.delete();
	}

	public static void delete(File[] files) {
		if (files != null) {
			for (File file : files) {
				delete(file);
			}
		}
	}

	/** 用系统的图片查看器打开相册目录中最新的快照 */
	public static void openGallery(Context context) {
		File newest = null;
		File[] files = new File(ConstantValue.URL_GALLERY_PATH).listFiles();
		if (files != null) {
			for (File file : files) {
				// Subdirectories are skipped; on equal times the first one listed wins.
				if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
					newest = file;
				}
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (newest != null) {
			intent.setDataAndType(Uri.fromFile(newest), "image/*");
		} else {
			// With no file found the viewer is opened with only the image type.
			intent.setType("image/*");
		}
		// Required to start an activity from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
