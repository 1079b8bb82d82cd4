/*
 * Calls the public-account endpoints: look up an account, list its visible devices, follow or
 * unfollow it, like it, read its messages and list followed accounts. Each action fills a
 * SyParameters from the inherited ver, id and token through its public builder. It then sends a
 * GET with HttpClientHelper.executeRequest, logs the URL and reply under the tag "http", and
 * converts the reply. The conversions differ: a domain parse of the text, a parse of a JSONObject,
 * a bare JSONObject, or the raw string. The like call turns JSON errors into SyException. Paged
 * calls take the page number as a String.
 */
package com.solrino.syun.net;

import android.util.Log;

import com.solrino.syun.domain.DeviceList;
import com.solrino.syun.domain.PubNumMsgList;
import com.solrino.syun.domain.PublicNumberInfo;
import com.solrino.syun.domain.PublicNumberList;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.http.HttpClientHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共号服务
 * */
public class PublicNumberService extends AbsService{
	/**
	 * Each URL is a concatenation of string literals, so it is still a single compile-time
	 * constant. The joining slash sits at the end of the first piece in some constants and at the
	 * start of the second in others; an edit must keep exactly one.
	 */
	private static final String GET_PUBLIC_DEVICES_URL = "http://api.example:81/syservice" +
			"/publicnumber/get_public_devices";//获取公众号设备列表
	private static final String GET_PUBLIC_MESSAGES_URL = "http://api.example:81/syservice" +
			"/publicnumber/get_public_messages";//获取公共号消息
	private static final String GET_FOUCS_PUBLIC_LIST = "http://api.example:81/syservice" +
			"/publicnumber/get_focus_public_list";//获取关注公众号列表
	private static final String FOCUS_PUBLIC_URL = "http://api.example:81/syservice/" +
			"publicnumber/focus_public";//关注/取消
	private static final String FIND_PUBLIC_BY_ID_URL = "http://api.example:81/syservice" +
			"/publicnumber/find_public_by_id";//获取公众号信息
	private static final String PUBLIC_CLICK_GOOD = "http://api.example:81/syservice/" +
			"publicnumber/public_click_good";//点赞
	public PublicNumberService(String ver, String id, String token) {
		super(ver, id, token);
	}
	/**
	 * 获取公共号信息
	 * @param publicId 公共号id
	 * @return PublicNumberInfo
	 * */
	public PublicNumberInfo findPublicById(String publicId) throws SyException, JSONException{
		SyParameters params = buildFindPublicByIdParams(publicId);
		Log.i("http", "url="+FIND_PUBLIC_BY_ID_URL);
		String result = HttpClientHelper.executeRequest(FIND_PUBLIC_BY_ID_URL,"GET", params);
		Log.i("http", "findPublicById="+result);
		// Unlike the other parses here, the text is first wrapped in a JSONObject. A non-JSON
		// reply therefore fails here with JSONException before PublicNumberInfo.parse runs.
		return PublicNumberInfo.parse(new JSONObject(result));
	}
	public SyParameters buildFindPublicByIdParams(String publicId){
		SyParameters params = new SyParameters(ver, id, token);
		params.add("public_id",publicId);
		return params;
	}
	/**
	 * 获取公共号可见设备
	 * @param publicId 公共号ID
	 * @param page 第几页
	 * @return DeviceList
	 * */
	public DeviceList getPublicDevices(String publicId,String page) throws SyException, JSONException{
		SyParameters params = buildGetPublicDevicesParams(publicId,page);
		Log.i("http", "url="+GET_PUBLIC_DEVICES_URL);
		String result = HttpClientHelper.executeRequest(GET_PUBLIC_DEVICES_URL,"GET", params);
		Log.i("http", "getPublicDevices="+result);
		return DeviceList.parse(result);
	}
	
	/**
	 * Sends "public_id" and "page"; the page is passed through as the caller's string, e.g. "1".
	 */
	public SyParameters buildGetPublicDevicesParams(String publicId,String page){
		SyParameters params = new SyParameters(ver, id, token);
		params.add("public_id",publicId);
		params.add("page",page);
		return params;
	}
	
	/**
	 * 关注公共账号
	 * @param publicId 公共号
	 * @param state 关注状态
	 * */
	public String focusPublic(String publicId,String state) throws SyException, JSONException{
		SyParameters params = buildFocusPublicParams(publicId,state);
		Log.i("http", "url="+FOCUS_PUBLIC_URL);
		String result = HttpClientHelper.executeRequest(FOCUS_PUBLIC_URL,"GET", params);
		Log.i("http", "focusPublic="+result);
		// The reply is returned as the raw string, so the caller parses it and reads the result;
		// state is sent unchanged.
		return result;
	}
	
	public SyParameters buildFocusPublicParams(String publicId,String state){
		SyParameters params = new SyParameters(ver, id, token);
		params.add("public_id",publicId);
		params.add("state",state);
		return params;
	}
	
	/**
	 * 点赞
	 * 
	 * */
	public JSONObject publicClickGood(String publicId) throws SyException{
		SyParameters params = buildPublicClickGoodParams(publicId);
		Log.i("http", "url="+PUBLIC_CLICK_GOOD);
		String result = HttpClientHelper.executeRequest
				(PUBLIC_CLICK_GOOD,"GET", params);
		Log.i("http", "publicClickGood="+result);
		// A JSONException from the reply is caught, its stack trace is printed, and a SyException
		// with a fixed message is thrown instead. Callers of this method therefore handle only
		// SyException.
		try {
			return new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new SyException("数据格式解析错误！");
		}
    }
	
	public SyParameters buildPublicClickGoodParams(String publicId){
		SyParameters params = new SyParameters(ver, id, token);
		params.add("public_id",publicId);
		return params;
	}
	
	/**
	 * 获取公共号消息
	 * @param publicId 公共号ID
	 * @param page 第几页
	 * @return PubNumMsgList
	 * */
	public PubNumMsgList getPublicMessage(String publicId,String page) throws SyException {
		SyParameters params = buildPublicMessageParams(publicId,page);
		Log.i("http", "url="+GET_PUBLIC_MESSAGES_URL);
		String result = HttpClientHelper.executeRequest(GET_PUBLIC_MESSAGES_URL, 
				"GET", params);
		Log.i("http", "getPublicMessage="+result);
		return PubNumMsgList.parse(result);
	}
	
	/**
	 * Uses the same keys as buildGetPublicDevicesParams, "public_id" and "page"; only the URL
	 * differs.
	 */
	public SyParameters buildPublicMessageParams(String publicId,String page){
		SyParameters params = new SyParameters(ver, id, token);
		params.add("public_id",publicId);
		params.add("page",page);
		return params;
	}
	
	/**
	 * 获取关注公共账号列表
	 * @param page 第几页
	 * */
	public PublicNumberList getFoucsPublicList(String page) throws SyException {
		SyParameters params = buildFoucsPublicListParams(page);
		Log.i("http", "url="+GET_FOUCS_PUBLIC_LIST);
		String result = HttpClientHelper.executeRequest(GET_FOUCS_PUBLIC_LIST, 
				"GET", params);
		Log.i("http", "getFoucsPublicList="+result);
		return PublicNumberList.parse(result);
	}
	
	public SyParameters buildFoucsPublicListParams(String page){
		SyParameters params = new SyParameters(ver, id, token);
		// Besides the session fields, only page is sent.
		params.add("page",page);
		return params;
	}
}
