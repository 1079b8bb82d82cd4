package com.solrino.syun.interf;

/**
 * 视频回调函数
 */
public interface VideoInterface extends VideoStreamInterface{
	/**
	 * @param channel 通道号
	 */
	void snapshotEvent(int channel);
	/**
	 * 获取视频数据
	 * @param pWidth 宽
	 * @param pHeight 高
	 * @return byte[] 视频数据
	 */
	byte[] GetPixelArray(int pWidth, int pHeight);
}
