/*
 * Wraps the native client core. Loading the class loads three native libraries, and getInstance
 * returns one shared instance through which the native methods are called. Native events arrive in
 * clientCoreCallBack and audio packets in voiceStreamCallback; both are forwarded to EventBus
 * subscribers as TestEvent and AudioStreamEvent. When the event is EV_DISCONNECT and
 * CGlobal._isLogin is true, the callback first waits one second and calls initialize again with
 * credentials held in SYunModel, and only then posts the event.
 */
package com.solrino.syun.jni;

import android.util.Log;

import com.solrino.syun.SYunModel;
import com.solrino.syun.event.AudioStreamEvent;
import com.solrino.syun.event.TestEvent;
import com.solrino.syun.interf.HistoryVideoInterface;
import com.solrino.syun.video.CGlobal;

import de.greenrobot.event.EventBus;

public class Jni {
	static{
		System.loadLibrary("jsoncpp");
		System.loadLibrary("cli_core");
		System.loadLibrary("PhoneAPI");
		
	}
	//由本地代码调用的回调方法
	public void clientCoreCallBack(int EV_CMD, String param, int paramLen)  //返回的状态
	{
		Log.i("clientCoreCallBack" , param);
		Log.i("JNI", EV_CMD + param);	
		//断开连接后，若已登录则重新登录
		if (EV_CMD == PhoneAPIDef.EV_DISCONNECT) {
	    	if (CGlobal._isLogin==true) {
	    		try {
					// Blocks the calling thread for one second before reconnecting. If the sleep
					// is interrupted, the exception is only printed and the reconnect still goes
					// ahead.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    		// A third-party login takes precedence. When both the third-party account and type
	    		// are non-null, initialize gets an empty password, tempManId 2 and thrdId parsed
	    		// from the type string (type "3" gives thrdId 3). A type that is not numeric makes
	    		// Integer.parseInt throw NumberFormatException, which is not caught here.
	    		if (SYunModel.getInstance().getThirdPartyAccount()!=null&&SYunModel.getInstance().getThirdPartyType()!=null) {
	    			Log.i("123456", "第三方重连中");
					if (SYunModel.getInstance().getThirdPartyAccount()!=null&&SYunModel.getInstance().getThirdPartyType()!=null) {
						Log.i("123456", "第三方重连中");
						initialize(SYunModel.getInstance().getThirdPartyAccount(), "", CGlobal._IPAdress, CGlobal._LinkSeverPort, 2, Integer.parseInt(SYunModel.getInstance().getThirdPartyType()), 1, 1, null);
					} else if(SYunModel.getInstance().getUsername()!=null&&SYunModel.getInstance().getPassword()!=null){
						Log.i("123456", "普通重连中");
						initialize(SYunModel.getInstance().getUsername() , SYunModel.getInstance().getPassword() , CGlobal._IPAdress, CGlobal._LinkSeverPort, 1, 0, 1, 1, null);
					}
				} else if(SYunModel.getInstance().getUsername()!=null&&SYunModel.getInstance().getPassword()!=null){
					Log.i("123456", "普通重连中");
					initialize(SYunModel.getInstance().getUsername() , SYunModel.getInstance().getPassword() , CGlobal._IPAdress, CGlobal._LinkSeverPort, 1, 0, 1, 1, null);
				}
			}
		}
		
	    // Every event is posted, including a disconnect. For a disconnect the post happens after
	    // the sleep and the reconnect call, on the same thread.
	    EventBus.getDefault().post(new TestEvent(EV_CMD,param  ,paramLen));
	}
	
	/**
	 * Created lazily by getInstance. The private constructor leaves getInstance as the only way to
	 * obtain an instance.
	 */
	static Jni jniclient = null;
	
	public static Jni getInstance() 
	{
		if (jniclient == null) 
		{
			jniclient = new Jni();
		}
		return jniclient;
	}
	
	private Jni()
	{
		
	}

	/**
	 * 
	 * @param username 用户名
	 * @param pwd  密码
	 * @param ip   IP地址
	 * @param port 端口号
	 * @param tempManId 临时通行证
	 * @param thrdId 第三方ID类型
	 * @param version 版本
	 * @param platformId 平台类型
	 * @param sdkInfo sdk信息
	 * @return 本地调用结果
	 */
	public native int initialize(String username, String pwd, String ip,int port,int tempManId,int thrdId ,int version ,int platformId ,Object  sdkInfo);
	
	public native int destroy();
	
	public native int  createVideoEventCallBack(Object  sdkInfo);
	
	/**
	 * Wraps each packet, with its size, in an AudioStreamEvent for EventBus subscribers.
	 */
	void voiceStreamCallback(byte[] streamPacket, int  iPacketSize)                     
	{	
		EventBus.getDefault().post(new AudioStreamEvent(streamPacket,iPacketSize));
	}

	public native void destoryVideoEventCallBack();
	
	public native int openvideo(int  chn, int iLanguage,int sid,int   iStreamID, int videoSizeW, int videoSizeH , String szNeedFps ,int newPlay);
	
	public native int closevideo(int  chn, int sid, int  Reserved1Int , String Reserved2Char);
	
	public native int sendStreamPakcet(int  streamID, byte[] streamPacket, int  iPacketSize, int  iPacketType, int sid);
	
	public native int startSendStreamPacket();
	
	public native int stopSendStreamPacket();
	
	public native int setCamWifi(int sId, String Wifi_ESSID, String wifi_Password, int Wifi_EncryptMode, int Reserved1Int, int iChannel);
	
	public native int getCamWifiList(int iChannel);
	
	public native int connection(int iConnect, String Account, int Reserved1Int);
	
	public native int getDevParams(int iChannel);
	
	public native int PTZControl(int iCMD, int iChannel);
	
	public native int SwitchVideoFilp(int ChangeVFlip, int ChangeHFlip,int VFlipEnable,int HFlipEnable, int Reserved1Int, int iChannel );
	
	public native int createHVideoEventCallBack(HistoryVideoInterface VideoInterfaceImpl);
	
	public native void destoryHVideoEventCallBack();

	public native int SwitchStreamID(int HistoryID, int iChannel );
	
	public native int playfrontVideo(int Reserved1Char, String ThrdAccount , String Reserved2Char , int iChannel);
	
	public native int getVideoRecordList(int Page, int Reserved1Int, String CalendarDate , int iChannel );
	
	public native int playFileSeek(int iFilePos, int iFileID, int iChannel );
	
	public native int playFileChangeStatus(int iNewStatus, int iFileID, int iChannel);
	
	public native int setDeviceUpdate(int Reserved1Int ,String UpdateVer);
	
	public native void getDeviceInfo( int iChannel );
	
	public native int playSound(int soundType, int sId);
	
	public native int draw(long hLinkHandler);
	
	/**
	 * Returns a long. draw, YUVPlayerSetup, resizeWindows and destroyYUVPlayer each take a long
	 * hLinkHandler argument.
	 */
	public native long initYUVPlayer();

	public native int YUVPlayerSetup(long hLinkHandler, int ContextWidth, int ContextHeight);
	
	public native int resizeWindows(long hLinkHandler, int ContextWidth, int ContextHeight);
	
	public native void snapshot(int iChannel);
	
	public native void destroyYUVPlayer(long hLinkHandler);
	
	public native int initCallBack();

}
