/*
 * Maps server result codes to user-facing Chinese messages. There is one static map per operation,
 * filled once by the static initializer when the class loads. Each getter looks the code up in its
 * own map and falls back to UNKNOW_ERROR when no entry exists. The same code means different
 * things per operation, e.g. "-1" is failure for a verification code but an existing user for
 * registration, so callers must pick the getter for the request they made. SUCCESS is the string
 * "1", which none of the maps contain.
 */
package com.solrino.syun.net;

import java.util.HashMap;

/**
 * 服务器返回的错误信息
 * */
public class ResponseMsg {
	/**
	 * Every getter returns this when its map has no entry, so callers always get a non-null
	 * message.
	 */
	public static final String UNKNOW_ERROR = "未知的错误";
	public static final String SUCCESS = "1";
	//获取验证码出错信息集合
	public static final HashMap<String,String> GET_CODE_ERROR = new HashMap<String,String>();
    //新用户返回的错误结果集合
    public static final HashMap<String,String> NEW_USER_ERROR = new HashMap<String,String>();
    
    //重置密码出错
    public static final HashMap<String,String> RESET_PASS_ERROR = new HashMap<String,String>();
    //设置第三方帐号错误集合
    public static final HashMap<String,String> SET_THIRD_PARTY__ERROR = new HashMap<String,String>();
    //添加设备出错
    public static final HashMap<String,String> ADD_DEVICE_ERROR = new HashMap<String,String>();
    //绑定手机号错误集合
    public static final HashMap<String,String> BINDING_MOBILE_ERROR = new HashMap<String,String>();
    //添加好友错误集合
    public static final HashMap<String,String> ADD_FRIEND_ERROR = new HashMap<String,String>();

    static {
		// Keys are compared with String.equals, so the code must be passed exactly as text. "-2"
		// matches, but "-02", " -2" or the number -2 turned into another form do not.
		GET_CODE_ERROR.put("-1","失败");
		GET_CODE_ERROR.put("-2","号码不合法");
		GET_CODE_ERROR.put("-3","已存在此帐号");
		GET_CODE_ERROR.put("-4","此号码未注册");
		GET_CODE_ERROR.put("-5","此号码已被使用");

		NEW_USER_ERROR.put("-1","已存在");
		NEW_USER_ERROR.put("-2","验证码错误");
		NEW_USER_ERROR.put("-3","帐号或密码这空");

		RESET_PASS_ERROR.put("-1","失败");
		RESET_PASS_ERROR.put("-2","验证码错误");
		RESET_PASS_ERROR.put("-3","帐号或密码这空");
		RESET_PASS_ERROR.put("-4","手机号不存在或密码错误");

		SET_THIRD_PARTY__ERROR.put("-1","失败");
		SET_THIRD_PARTY__ERROR.put("-2","绑定帐号不存在或密码错误");
		SET_THIRD_PARTY__ERROR.put("-3","此第三方帐号已绑定过此帐号");
		SET_THIRD_PARTY__ERROR.put("-4","此第三方帐号已绑定过其它帐号");
		SET_THIRD_PARTY__ERROR.put("-5","没有绑定");

		// Unlike the other maps, the device codes include the non-negative strings "4" and "0", so
		// a "0" reply to add-device maps to an error message here.
		ADD_DEVICE_ERROR.put("-1","Key错误");
		ADD_DEVICE_ERROR.put("4","设备已添加过");
		ADD_DEVICE_ERROR.put("0","设备条码错误");

		BINDING_MOBILE_ERROR.put("-1","失败");
		BINDING_MOBILE_ERROR.put("-2","验证码错误");
		BINDING_MOBILE_ERROR.put("-3","手机号和验证码为空");

		// For example, getAddFriendErrorMsg("-2") returns "不能加自己", while "-3" is not a key and
		// yields UNKNOW_ERROR.
		ADD_FRIEND_ERROR.put("-1","不存在此用户");
		ADD_FRIEND_ERROR.put("-2","不能加自己");
    }

    /**
     * 获取验证码的错误信息
     * @param code 错误码
     * @return 错误信息
     * */
	public static String getGetCodeErrorMsg(String code){
		// HashMap.get returns null both for an unknown code and for a null code, so this one null
		// check covers both cases.
		String errorMsg = GET_CODE_ERROR.get(code);
		if(errorMsg == null){
			errorMsg = UNKNOW_ERROR;
		}
		return errorMsg;
	}
	
	/**
	 * 注册新用户的错误信息
	 * @param ret 错误码
	 * @return 错误信息
	 * */
	public static String getNewUserErrorMsg(String ret){
		String errorMsg = NEW_USER_ERROR.get(ret);
		if(errorMsg == null){
			errorMsg = UNKNOW_ERROR;
		}
		return errorMsg;
	}
	
	/**
	 * 重置密码的错误信息
	 * @param ret 错误码
	 * @return 错误信息
	 * */
	public static String getResetPassErrorMsg(String ret){
		String errorMsg = RESET_PASS_ERROR.get(ret);
		if(errorMsg == null){
			errorMsg = ResponseMsg.UNKNOW_ERROR;
		}
		return errorMsg;
	}
	
	/**
	 * 设置第三方帐号的错误信息
	 * @param ret 错误码
	 * @return 错误信息
	 * */
	public static String getSetThirdPartyErrorMsg(String ret){
		String errorMsg = SET_THIRD_PARTY__ERROR.get(ret);
		if(errorMsg == null){
			errorMsg = ResponseMsg.UNKNOW_ERROR;
		}
		return errorMsg;
	}
	
	/**
	 * 添加设备的错误信息
	 * @param ret 错误码
	 * @return 错误信息
	 * */
	public static String getAddDeviceErrorMsg(String ret){
		// With "4" the result is "设备已添加过"; with "1" or "-2" it is UNKNOW_ERROR, since neither is a
		// key in this map.
		String errorMsg = ADD_DEVICE_ERROR.get(ret);
		if(errorMsg == null){
			errorMsg = ResponseMsg.UNKNOW_ERROR;
		}
		return errorMsg;
	}
	
	/**
	 * 绑定手机号错误的错误信息
	 * @param ret 错误码
	 * @return 错误信息
	 * */
	public static String getBindingMobileErrorMsg(String ret){
		String errorMsg = BINDING_MOBILE_ERROR.get(ret);
		if(errorMsg == null){
			errorMsg = ResponseMsg.UNKNOW_ERROR;
		}
		return errorMsg;
	}
	
	/**
	 * 添加好友的错误信息
	 * 
	 * */
	public static String getAddFriendErrorMsg(String ret){
		String errorMsg = ADD_FRIEND_ERROR.get(ret);
		if(errorMsg == null){
			errorMsg = ResponseMsg.UNKNOW_ERROR;
		}
		return errorMsg;
	}
}
