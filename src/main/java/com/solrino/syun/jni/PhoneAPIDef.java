/*
 * Integer codes shared with the native client core: EV_ constants name event kinds and CMD_
 * constants name command kinds. Jni.clientCoreCallBack compares the EV_CMD value it receives only
 * against EV_DISCONNECT, to decide whether to reconnect; every event code is also forwarded
 * unchanged inside a TestEvent. Values are not unique across the two groups, so a number has to be
 * read against the group it came from.
 */
package com.solrino.syun.jni;

public class PhoneAPIDef {
	
	/**
	 * Event codes run mostly 1 to 14 and 18 to 30, with 61 to 70 for text replies and 101 for
	 * buffering. Subscribers match on these exact values.
	 */
	public static final int EV_CONNECT = 1;
	public static final int EV_DISCONNECT = 2;
	public static final int EV_STREAMING_DATA = 3; 
	public static final int EV_LOGIN_OK = 4;
	public static final int EV_LOGIN_ERROR = 5;
	public static final int EV_CAMDEVICELIST = 6;
	public static final int EV_MEDIALIST = 7;
	public static final int EV_REQUEST_OPEN_MEDIA_SVR = 8;
	public static final int EV_CHANGE_PASS_RESULT = 9;
	public static final int EV_MEDIA_OPEN = 10;
	public static final int EV_MEDIA_CLOSE = 11;
	public static final int EV_MEDIA_SVR_CONNECT = 12;
	public static final int EV_MEDIA_DATA_H264 = 13;
	public static final int EV_MEDIA_DATA_MJPEG = 14;
	public static final int EV_CMD_INFO = 22;
	public static final int EV_SVR_KICKOUT = 30;
	/**
	 * Set well apart from the other events, so range checks such as "below 31" do not include it.
	 */
	public static final int EV_STREAM_BUFFING = 101;
	
	/**
	 * Shares the value 18 with CMD_PLAYSOUND.
	 */
	public static final int  EV_PLAYSOUND = 18;
	public static final int EV_MEDIA_ENDOF_PLAYFILE = 21;
	public static final int EV_PLAYFILE_ERROR = 26;
	public static final int EV_PLAY_MEDIA_ERROR = 27;
	
	public static final int  EV_ACTION_CMD = 20;
	
	public static final int EV_DOWNLOAD_MEDIA_START = 23;
	public static final int EV_DOWNLOAD_MEDIA_END = 24;
	public static final int EV_DOWNLOAD_MEDIA_PROC = 25;
	/**
	 * Shares the value 61 with CMD_ASK_DUAL.
	 */
	public static final int EV_DUAL_RET = 61;
	public static final int EV_TEXT_WIFI_LIST = 63;   //////////////////////WIFI列表
	public static final int EV_TEXT_WIFI_CONN = 64;   //////////////////////WIFI连接
	public static final int EV_TEXT_WIFI_SET = 65;
	public static final int EV_TEXT_DEVICE_INFO = 66;    ////////////////////设备 信息
	public static final int EV_TEXT_DEV_REC_LIST = 67;
	public static final int EV_TEXT_DEV_PARAMS = 68;
	public static final int EV_TEXT_REC_DATE = 69;
	public static final int EV_TEXT_DEV_UPDATE = 70         ; //////////////////////设备升级
	/**
	 * Declared out of numeric order. Its value 29 also appears among the commands, as
	 * CMD_ALARM_OFF.
	 */
	public static final int EV_CAM_STATUS = 29         ; //////////////////////CAMERA STATUS
	
	/**
	 * Command codes begin here. Values 1 and 2 repeat EV_CONNECT and EV_DISCONNECT, which is why
	 * the group a value came from matters.
	 */
	public static final int CMD_LOGIN = 1;
	public static final int CMD_CLOSE = 2;
	public static final int CMD_CLOSE_MEDIA_CONN = 3;
	public static final int CMD_CHANGE_PASS = 4;
	public static final int CMD_GET_CAM_LIST =10;
	public static final int CMD_GET_MEDIA_LIST =11;
	public static final int CMD_PLAY_MEDIA_FILE =12;
	public static final int CMD_PLAY_LIVE_MEDIA =13;
	public static final int CMD_PLAY_FILE_SEEK = 14;
	public static final int CMD_PLAY_FILE_PAUSE = 15;
	public static final int CMD_PLAY_FILE_CONTINUE = 16;
	
	public static final int CMD_PLAYSOUND = 18;
	public static final int CMD_TURN_SCAN = 27;
	public static final int CMD_GET_CAM_INFO =30;
	public static final int CMD_DOWNLOAD_MEDIA = 31;
	public static final int CMD_DELFILE =35;
	public static final int CMD_PLAY_LOCALFILE = 32;
	public static final int CMD_APE_IN = 52;
	
	/**
	 * Codes above 100 are kept apart from the lower command range. CMD_REBOOT, at 9, sits below
	 * the earlier CMD_GET_CAM_LIST even though it is declared after it.
	 */
	public static final int CMD_ADD_NEW_DEVICE = 102;
	public static final int CMD_NEW_USER       = 101;
	public static final int CMD_REBOOT         = 9;
	
	public static final int CMD_TRUN_LEFT = 21;
	public static final int CMD_TRUN_RIGHT = 22;
	public static final int CMD_TRUN_UP = 23;
	public static final int CMD_TRUN_DOWN = 24;
	public static final int CMD_ZOOM_IN = 25;
	public static final int CMD_ZOOM_OUT = 26;
	public static final int CMD_FOCUS_IN = 50;
	public static final int CMD_FOCUS_OUT = 51;
	public static final int CMD_APE_OUT = 53;
	public static final int CMD_ALARM_ON = 28;
	public static final int CMD_ALARM_OFF = 29;
	/**
	 * The only code in the thousands, so it cannot collide with any other value in this class.
	 */
	public static final int CMD_YUV2RGB = 1001;
	

	/**
	 * 61 and 62 are a start and stop pair. 61 is also the value of EV_DUAL_RET.
	 */
	public static final int CMD_ASK_DUAL = 61;
	public static final int CMD_STOP_DUAL = 62;
	
	
}
