/*
 * Takes a video snapshot by calling snapshot(1) on CGlobal.jniclient. Neither the context nor the
 * path is passed on.
 */
package com.solrino.syun.utils;

import android.content.Context;

import com.solrino.syun.video.CGlobal;

/**
 * 视频相关工具类
 */
public class StreamMediaUtil {
	/**
	 * 视频播放截图
	 * 
	 * @param context
	 *            上下文
	 * @param strPath
	 *            截图保存路径
	 */
	public static void StreamSnapshot(Context context, String strPath) {
		CGlobal.jniclient.snapshot(1);
	}

}
