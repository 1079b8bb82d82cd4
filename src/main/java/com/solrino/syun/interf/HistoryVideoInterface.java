package com.solrino.syun.interf;

/**
 * 历史录像回调函数
 */
public interface HistoryVideoInterface {

	/**
	 * @param iFileID 文件ID
	 * @param curr 当前播放进度
	 * @param duration 文件播放时长
	 */
	void progressNotify( int iFileID, int curr, int duration);
	/**
	 * @param channel 通道号
	 * @param iFileID 文件ID
	 */
	void endOfPlayFile( int channel, int iFileID);
}
