/*
 * Connects the native video client to the UI. The constructor registers this object as the video
 * callback. The native side then reports stream arrival through videoStreamNotify, asks
 * GetPixelArray for a byte array sized to the frame, and reports a snapshot through snapshotEvent,
 * which copies that array into the bitmap. snapshot forwards a request only after a stream has
 * arrived, which isPlaying tracks; creating or destroying the callback resets it. Results are
 * posted on EventBus as SNAPSHOT_RESULT, carrying the Bitmap on success or null on failure.
 */
package com.solrino.syun.utils;

import android.graphics.Bitmap;

import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.interf.VideoInterface;
import com.solrino.syun.video.CGlobal;

import de.greenrobot.event.EventBus;

import java.nio.ByteBuffer;

/**功能：摄像头视频流以及抓图有效，无效帮助类
 *  	抓图结果通过EventBus以Type=13报告给客户 */
public class VideoStreamHelper implements VideoInterface{

	private byte[] bPixel = null;//抓图数据
	private ByteBuffer bufBMP = null;//抓图数据的Buffer
	private Bitmap bitVideo = null;//视频的Bitmap
	/**
	 * These are the size the current buffers were made for. They are 0 until an allocation
	 * succeeds and are reset to 0 if one fails, so the next request always reallocates.
	 */
	private int iWidth = 0,iHeight = 0;//抓图的宽和高
	private boolean isSuccess = false;//是否抓图成功
	/**
	 * Only videoStreamNotify sets this, and both callback methods below clear it.
	 */
	private boolean isPlaying = false;//接收码流回调是否有效


	public VideoStreamHelper() {
		super();
		createVideoEventCallBack();
	}
	//抓图，仅在收到码流后有效
	public void snapshot()
	{
		if(isPlaying)
		{
			CGlobal.jniclient.snapshot(1);
		}
	}

	/******************VideoInterface implementation methodS************************/
	@Override
	public void videoStreamNotify() {
		isPlaying = true;
		EventBus.getDefault().post(new CommonEvent<String>(null,IEvent.VIDEO_STREAM_ARRIVE));

	}

	@Override
	public void snapshotEvent(int iRetult) {
		// Success needs a positive result code and all three buffers. A snapshot reported before
		// GetPixelArray ever ran posts a null result.
		if(iRetult > 0 && bitVideo != null && bPixel != null && bufBMP != null){
			// copyPixelsFromBuffer advances the buffer position, so the second copy would start
			// past the data without this rewind.
			bufBMP.rewind();
			try {
				bitVideo.copyPixelsFromBuffer(bufBMP);
				isSuccess = true;
				//抓图成功
				EventBus.getDefault().post(new CommonEvent<Bitmap>(null,IEvent.SNAPSHOT_RESULT,bitVideo));
			} catch (Exception e) {
				//抓图失败
				EventBus.getDefault().post(new CommonEvent<String>(null,IEvent.SNAPSHOT_RESULT,null));
			}

		}else{
			//抓图失败
			EventBus.getDefault().post(new CommonEvent<String>(null,IEvent.SNAPSHOT_RESULT,null));
		}
	}

	@Override
	public byte[] GetPixelArray(int width, int height) {
		byte[] pixelarray = null;

		// When the size is unchanged, the same array is returned, so bufBMP keeps wrapping the
		// memory that is filled.
		if(iWidth == width && iHeight == height && bPixel != null){
			pixelarray = bPixel;
		}else {
			// A zero or negative size returns null and leaves the existing buffers as they are.
			if(width > 0 && height > 0){
				bitVideo = null;
				bPixel = null;
				bufBMP = null;
				try {
					bitVideo =  Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
					// RGB_565 uses 2 bytes per pixel. For example, 640x480 needs 614400 bytes,
					// exactly what the bitmap copy reads.
					bPixel = new byte[width*height*2];
					bufBMP = ByteBuffer.wrap(bPixel);
					this.iWidth = width;
					this.iHeight= height;
				} catch (Exception e) {
					// If allocation fails, everything is left null and 0, so this call returns
					// null and snapshotEvent reports failure.
					bitVideo = null;
					bPixel = null;
					bufBMP = null;
					iWidth = 0;
					iHeight = 0;
				}
				pixelarray = bPixel;
			}
		}
		return pixelarray;
	}

	public void destoryVideoEventCallBack(){
		CGlobal.jniclient.destoryVideoEventCallBack();
		isPlaying = false;
	}

	public void createVideoEventCallBack(){
		isPlaying = false;
		CGlobal.jniclient.createVideoEventCallBack(this);
	}

	public void openVideo(int pszID,int tag,int streamid,int stream_index,int vv,int ww,String mstrJID,int code){
		CGlobal.jniclient.openvideo(pszID,  tag, streamid, stream_index, vv, ww, mstrJID, code);
	}

	public void closeVideo(int pszID,int tag,int streamid,String mstrJID){
		CGlobal.jniclient.closevideo(pszID, tag, streamid, mstrJID);
	}

	public  void getDeviceInfo(int streamid)
	{
		CGlobal.jniclient.getDeviceInfo(streamid);
	}

	//释放图片流资源
	public void bitmapRecycle(){
		// Only the bitmap is released; bPixel and bufBMP are kept. With an unchanged size,
		// GetPixelArray still returns the old array while bitVideo is null, and every snapshot
		// then reports failure.
		if(bitVideo != null && !bitVideo.isRecycled()){
			bitVideo.recycle();
			bitVideo = null;
		}
	}

}
