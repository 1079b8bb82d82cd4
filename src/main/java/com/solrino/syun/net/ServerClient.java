/*
 * Holds address constants for the cloud camera web pages and the action-name strings for device,
 * favourite, message, alarm, review and user requests. The class has no methods. The public roots
 * are joined from IP, HTTP and PORT during class initialisation. Some values differ from their
 * names: ADD_LIKE holds dev_click_good, and both DELETE_FAVOURITE and DEL_MYFAVI hold del_myfavi.
 */
package com.solrino.syun.net;

import java.io.File;

/**
 * @ClassName: ServerClient
 * @Description: 服务接口请求列表
 */
public class ServerClient {

	@SuppressWarnings("unused")
	private static final String TAG = "ServerClient";
	
	/**
	 * IP, HTTP and PORT are public and not final, but every root below is concatenated from them
	 * once when the class initialises. Reassigning them later leaves the built addresses
	 * unchanged. They must also stay declared above the roots, since a static initializer cannot
	 * read a later field by simple name.
	 */
	public static String IP = "api.cloudcam.example";
	public static String HTTP = "http://";
	/**
	 * Port 80 applies only to the pages built here. The service classes hardcode port 81 in their
	 * own addresses and ignore this field.
	 */
	public static String PORT = "80";
	/**
	 * File.separator is a slash on Android, so this yields the scheme, host, port 80 and an
	 * interface folder ending in a slash.
	 */
	public static String IMG_ROOT = HTTP + IP + ":" + PORT + File.separator
			+ "interface" + File.separator;
    /**
     * Ends in the id/ segment, so a message id is appended to reach its detail page.
     */
    public static String MSG_ROOT = HTTP + IP + ":" + PORT+"/one2//index.php/Home/Message/detail/id/";
    public static String PUBLIC_CAMERA_ROOT=HTTP + IP + ":" + PORT+"/one2/index.php/Home/Index/index/userid/";
    /**
     * A complete page address with nothing appended, unlike the roots that end in an id or userid
     * segment.
     */
    public static String URL_DECLARE = HTTP + IP + ":" + PORT
			+ "/interface/doc/protocol.html";
    public static String URL_SEARCH_ROOT = HTTP + IP + ":" + PORT+"/one2//index.php/home/index/search/userid/";
	public static String VIDEO_RECORD_URL=HTTP + IP + ":" + PORT+"/one2//index.php/Home/Record/index/id/";
	/**
	 * Ends in code/, so the share code is appended after it.
	 */
	public static String SHARE_MSM_URL=HTTP + IP + ":" + PORT+"/one2/index.php/home/External/share/code/";
	public static String HELP_URL=HTTP + IP + ":" + PORT+"/one2/index.php/home/External/help.html";
	/**
	 * 绑定手机按钮
	 */
	private static final String BINDING_MOBILE = "binding_mobile";
	/**
     * 设置用户第三方平台账号
     */
    private static final String SET_THIRD_PARTY = "set_third_party";
	/**
	 * 获取用户第三方平台绑定情况
	 */
	private static final String GET_BINDINGS = "get_bindings";
	/**
	 * 更新统计-分享 
	 */
	private static final String UPDATE_SHARE = "update_share";
	/**
	 * 检查第三方登陆用户
	 */
	private static final String CHECK_THIRD_PARTY = "check_third_party";
	/**
	 * 提交意见反馈
	 */
	private static final String SUBMIT_FEEDBACK = "submit_feedback";
	/**
	 *  取消三方登陆
	 */
	private static final String LOGIN_CANCEL = "login_cancel";
	/**
	 *  获取摄像机简介 
	 */
	private static final String GET_DEVICE_INTRODUCE="get_device_introduce";
	
	/**
	 * 添加设备
	 */
	private static final String ADD_DEVICE = "add_device";
	/**
	 * 删除设备
	 */
	private static final String DEL_DEVICE = "del_device";
	/**
	 * 修改设备名称
	 */
	private static final String MODIFY_DEVICE_NAME = "modify_device_name";
	
	/**
	 * 点赞
	 */
	private static final String ADD_LIKE="dev_click_good";
	
	/***
	 * 图标上传
	 */
	private static final String UPLOAD_CAM_ICON = "upload_cam_icon";
	
	/***
	 * 查询摄像机是否有图标
	 */
	private static final String CHECK_IF_UPLOAD_CAM_ICON="get_ifupload_cam_icon";
	
	/**
	 * 查询设备活动状态记录
	 */
	private static final String GET_DEVICE_INFO="get_device_info";
	
	/**
	 * 设备收藏
	 */
	private static final String ADD_FAVOURITE="add_myfavi";
	
	/**
	 * 取消设备收藏
	 */
	private static final String DELETE_FAVOURITE = "del_myfavi";
	
	/**
	 * 取消设备收藏
	 */
	private static final String DEL_MYFAVI = "del_myfavi";
	
	/**
	 * 更新版本
	 */
	private static final String CHECK_UPDATE = "checkupdate";
	
	/**
	 * 绑定修改
	 */
	private static final String SET_DEVICE="set_device";
	
	/**
	 * 获取摄像机绑定信息
	 */
	private static final String GET_DEVICE_SET="get_device_set";
	
	/**
	 * 获取摄像机留言
	 */
	private static final String GET_REVIEW_LIST = "get_review_list";
	
	/**
	 * 提交留言
	 */
	private static final String SUBMIT_REVIEW = "submit_review";
	
	/**
	 * 获取公众号消息 
	 */
	private static final String GET_PUBLIC_MESSGE_LIST = "get_public_messge_list";
	
	/**
	 * 获取全部messge消息和alarmmessge记录
	 */
	private static final String GET_MESSGE_LIST_ALL = "get_messge_list_all";
	
	/**
	 * 获取摄像机告警信息
	 */
	private static final String GET_ALARM_RECORD = "get_alarm_record";
	
	/**
	 * 设置消息已读
	 */
	private static final String SET_MESSAGE_ISREAD="set_message_isread";
	
	/**
	 * 上传日志
	 */
	private static final String UPLOAD_LOG = "upload_log";
	
	/**
	 * 修改告警状态
	 */
	private static final String SET_ALARM_STATE = "set_alarm_state";
	
	/**
	 * 删除摄像机告警信息
	 */
	private static final String DELETE_ALARM = "delete_alarm";
	
	/**
	 * 开始录像
	 */
	private static final String SET_VEDIO_RECORD = "set_vedio_record";
	
	/**
	 * 提交客户端信息
	 */
	private static final String UPLOAD_CLIENT_INFO = "upload_client_info";

}
