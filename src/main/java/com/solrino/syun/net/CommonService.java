/*
 * Wraps the common account endpoints: server lookup, authorization, verification codes,
 * registration, password reset, third-party account checks and log upload. Each public call pairs
 * with a public build method that starts an SyParameters from the version, id and token held by
 * AbsService and then adds its own fields. Most calls send these as a GET through
 * HttpClientHelper.executeRequest and turn the reply into a JSONObject or UrlRootInfo. Log upload
 * instead posts files through HttpClientHelper.postFile and reduces the reply to a boolean.
 */
package com.solrino.syun.net;

import android.util.Log;

import com.solrino.syun.domain.UrlRootInfo;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.http.HttpClientHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonService extends AbsService{
	private static final String GETSERVER_URL = API_SERVER +"/common/getserver";
	private static final String AUTHORIZE_URL = API_SERVER+"/common/authorize";
	private static final String GETCODE_URL = API_SERVER+"/common/get_code";
	/**
	 * These three URLs are public, unlike the others, so code outside this class can refer to them
	 * directly.
	 */
	public static final String NEW_USER_URL = API_SERVER+"/common/new_user";
	public static final String RESET_PASS_URL = API_SERVER+"/common/reset_pass";
	private static final String UPLOAD_LOG = API_SERVER+"/common/upload_log";
	public static final String CHECK_THIRD_PARTY_URL = API_SERVER+"/common/check_third_party";
	
	/**
	 * Values for the type argument: the GETSERVER pair goes to getServer, the AUTHORIZE pair to
	 * authorize, and the GETCODE values to getCode. Each is sent verbatim as the type field.
	 */
	public static final String GETSERVER_TYPE_VIDEO = "1";
	public static final String GETSERVER_TYPE_APP = "2";
	public static final String AUTHORIZE_TYPE_ACCOUNT = "1";
	public static final String AUTHORIZE_TYPE_OTHER = "2";
	public static final String GETCODE_TYPE_REGISTER = "1";
	public static final String GETCODE_TYPE_RESET_PASSWORD = "2";
	public static final String GETCODE_TYPE_BINDING = "3";
	
	public CommonService(String ver, String id, String token) {
		super(ver,id,token);
	}
/*****************************获取服务器信息********************************************************/
	/**
	 * @Description: 获取云视频平台服务器信息
	 * @param type
	 * @return
	 * @throws SyException 
	 * @throws JSONException
	 */
	public UrlRootInfo getServer(String type) throws SyException, JSONException{
		SyParameters params = buildGetServerParams(type);
		// Writes params.toString() and then the raw response under the http tag, to trace the
		// exchange.
		Log.i("http", "params="+params.toString());
		String result = HttpClientHelper.executeRequest(GETSERVER_URL, HTTPMETHOD_GET, params);
		Log.i("http", "getServer="+result);
		// The JSONObject is built before UrlRootInfo.parse runs, so a malformed body fails here
		// with JSONException.
		return UrlRootInfo.parse(new JSONObject(result));
	}

	public SyParameters buildGetServerParams(String type) {
		SyParameters params = new SyParameters(ver,id,token);
		params.add("type", type);
		return params;
	}
/*****************************认证码********************************************************/
	public JSONObject authorize(String type, String user, String pass, String thirdPartyType,String onlineTokenId) throws SyException, JSONException{
		SyParameters params = buildAuthorizeParams(type, user, pass, thirdPartyType,onlineTokenId);
		String result = HttpClientHelper.executeRequest(AUTHORIZE_URL, HTTPMETHOD_GET, params);
		Log.i("http", "authorize="+result);
		return new JSONObject(result);
	}
	
	/**
	 * All five fields are added whatever the type, and each is passed through exactly as the
	 * caller gives it.
	 */
	public SyParameters buildAuthorizeParams(String type, String user, String pass, String thirdPartyType,String onlineTokenId){
		SyParameters params = new SyParameters(ver,id,token);
		params.add("type", type);
		params.add("user", user);
		params.add("pass", pass);
		params.add("third_party_type", thirdPartyType);
		params.add("online_token_id", onlineTokenId);
		return params;
	}
/*****************************发送获取验证码请求********************************************************/
	public JSONObject getCode(String type, String user) throws SyException, JSONException{
		SyParameters params = buildGetCodeParams(type, user);
		Log.i("http", "params="+params.toString());
		String result = HttpClientHelper.executeRequest(GETCODE_URL, HTTPMETHOD_GET, params);
		Log.i("http", "getCode="+result);
		return new JSONObject(result);
	}
	
	public SyParameters buildGetCodeParams(String type, String user) {
		SyParameters params = new SyParameters(ver, id, token);
		params.add("type", type);
		params.add("user", user);
		return params;
	}
/*****************************创建新用户********************************************************/
	public JSONObject newUser(String user, String pass, String code) throws SyException{
		SyParameters params = buildNewUserParams(user, pass, code);
		String result = HttpClientHelper.executeRequest(NEW_USER_URL, HTTPMETHOD_GET, params);
		// A JSONException is caught, its trace printed, and rethrown as SyException with the
		// JSON_PARSE_EXCEPTION message. As a result, callers of newUser handle only SyException.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new SyException(JSON_PARSE_EXCEPTION);
		}
		return jsonObj;
	}
	
	public SyParameters buildNewUserParams(String user, String pass, String code){
		SyParameters params = new SyParameters(ver, id, token);
		params.add("user", user);
		params.add("pass", pass);
		params.add("code", code);
		return params;
	}
/****************************** 重置新用户密码 ********************************************************/
	public JSONObject resetPass(String user, String pass, String code) throws SyException{
		SyParameters params = buildResetPassParams(user, pass, code);
		String result = HttpClientHelper.executeRequest(RESET_PASS_URL, HTTPMETHOD_GET, params);
		// Uses the same parse-error conversion as newUser: a body that is not JSON becomes
		// SyException.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new SyException(JSON_PARSE_EXCEPTION);
		}
		return jsonObj;
	}
	/**
	 * Adds the same three fields as buildNewUserParams; only the target URL differs between the
	 * two requests.
	 */
	public SyParameters buildResetPassParams(String user, String pass, String code){
		SyParameters params = new SyParameters(ver, id, token);
		params.add("user", user);
		params.add("pass", pass);
		params.add("code", code);
		return params;
	}
/**************************************** 上传日志 ****************************************************/
	public boolean uploadLog(File[] files){
		// Both a SyException from postFile and a JSONException from reading the reply are printed
		// and swallowed, so this method never throws a checked exception.
		try {
			SyParameters params = buildUploadCrashLog();
			String jsonStr = HttpClientHelper.postFile(UPLOAD_LOG, files, params);
			// Succeeds only when the reply's ret member equals the string "1". With org.json, a
			// missing ret makes get throw JSONException, which is caught below.
			if("1".equals(new JSONObject(jsonStr).get("ret"))){
				return true;
			}
		} catch (SyException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every failure path, including a ret that does not match, ends here as false, so callers
		// cannot tell the causes apart.
		return false;
	}

	/**
	 * Holds only the common version, id and token; postFile attaches the files separately.
	 */
	public SyParameters buildUploadCrashLog() {
		return new SyParameters(ver,id,token);
	}
/**************************************** 查询第三方账号信息 ****************************************************/
	public JSONObject checkThirdParty(String thirdPartyAccount, String thirdPartyType) throws SyException, JSONException{
		SyParameters params = buildCheckThirdPartyParams(thirdPartyAccount, thirdPartyType);
		// Unlike newUser, a parse failure here propagates as JSONException.
		String result = HttpClientHelper.executeRequest(CHECK_THIRD_PARTY_URL, HTTPMETHOD_GET, params);
		return new JSONObject(result);
	}

	public SyParameters buildCheckThirdPartyParams(String thirdPartyAccount, String thirdPartyType){
		SyParameters params = new SyParameters(ver,id,token);
		// Both values are sent as given; the request carries no other filter.
		params.add("third_party_account", thirdPartyAccount);
		params.add("third_party_type", thirdPartyType);
		return params;
	}
}
