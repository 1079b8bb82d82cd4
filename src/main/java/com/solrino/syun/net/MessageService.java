/*
 * Fetches message data for the current session. Every call builds SyParameters from the inherited
 * ver, id and token, issues a GET through HttpClientHelper.executeRequest, and converts the reply
 * text. The new-message state comes back as a bare JSONObject, the full list as an MsgLatestList
 * and public messages as a PublicMsgList. Only the public list adds request fields, through its
 * public builder.
 */
package com.solrino.syun.net;

import android.util.Log;

import com.solrino.syun.domain.MsgLatestList;
import com.solrino.syun.domain.PublicMsgList;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.http.HttpClientHelper;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 消息服务对应的网络接口地址（公共消息、消息最新提醒、消息总列表）
 */
public class MessageService extends AbsService {
	private static final String GET_NEW_MESSAGE_STATE_URL = "http://api.example:81/syservice/message/get_new_message_state";//消息最新提醒
	private static final String GET_MESSAGE_LIST_ALL_URL = "http://api.example:81/syservice/message/get_message_list_all";//消息总列表
	private static final String GET_PUBLIC_MESSAGE_LIST_URL = "http://api.example:81/syservice/message/get_public_message_list";//公共消息
	
	public MessageService(String ver, String id, String token) {
		super(ver, id, token);
	}
	/**
	 *消息最新提醒
	*/
	public JSONObject getNewMessageState() throws SyException, JSONException{
		// Only the session fields are sent. The URL and the full reply are written to the log
		// under the tag "http" before parsing, so a reply that is not JSON can still be seen
		// there.
		SyParameters params = new SyParameters(ver, id, token);
		Log.i("http", "url="+GET_NEW_MESSAGE_STATE_URL);
		String result = HttpClientHelper.executeRequest(GET_NEW_MESSAGE_STATE_URL,
				"GET", params);
		Log.i("http", "getNewMessageState="+result);
		return new JSONObject(result);
	}

	/*
	 *消息总列表
	*/
	public MsgLatestList getMessageListAll() throws SyException, JSONException {
		SyParameters params = new SyParameters(ver, id, token);
		String result = HttpClientHelper.executeRequest(GET_MESSAGE_LIST_ALL_URL,
				"GET", params);
		return MsgLatestList.parse(result);
	}
		
	/**
	 *公共消息
	 *@param type 消息类型
	 *@param deviceId 设备id
	 *@param page 要获取的页数
	*/
	public PublicMsgList getPublicMessageList(String type,String deviceId,String page) throws SyException{
		// page is a String, so the caller formats the number itself, e.g. "1". type, deviceId and
		// page go to SyParameters.add as given.
		SyParameters params = buildGetPublicMessageListParams(type, deviceId, page);
		String result = HttpClientHelper.executeRequest(GET_PUBLIC_MESSAGE_LIST_URL,
				"GET", params);
		return PublicMsgList.parse(result);
	}
	
	/**
	 * The keys sent are "type", "device_id" and "page". The deviceId argument goes out under
	 * device_id.
	 */
	public SyParameters buildGetPublicMessageListParams(String type,String deviceId,String page){
		SyParameters params = new SyParameters(ver, id, token);
		params.add("type", type);
	    params.add("device_id", deviceId);
	    params.add("page", page);
	    return params;
	}
}
