package com.solrino.syun.interf;

/**
 * 视频流状态
 */
public interface VideoStreamInterface {
	/**
	 * 视频流状态
	 */
	void videoStreamNotify( );
}
