/*
 * Wraps the user-account endpoints for reading and updating the profile, linking a third-party
 * login, binding a mobile number and listing bindings. Each method seeds a SyParameters with the
 * ver, id and token held by AbsService and adds endpoint fields, through a public build...Params
 * method where one exists. It sends the set with HttpClientHelper and turns the reply text into a
 * JSONObject or a UserInfo. The address and the reply are written under the http log tag.
 */
package com.solrino.syun.net;

import android.util.Log;

import com.solrino.syun.domain.UserInfo;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.http.HttpClientHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UserService
 * @Description: 用户服务请求接口
 */
public class UserService extends AbsService {
	
	/**
	 * These addresses are public static so other classes can reach them, and all five sit on port
	 * 81.
	 */
	public static final String GET_USER_INFO_URL = "http://api.cloudcam.example:81/syservice/user/get_user_info";
	
	public static final String SET_USER_INFO_URL = "http://api.cloudcam.example:81/syservice/user/set_user_info";

	public static final String SET_THIRD_PARTY_URL = "http://api.cloudcam.example:81/syservice/user/set_third_party";
	
	public static final String BINDING_MOBILE_URL = "http://api.cloudcam.example:81/syservice/user/binding_mobile";
	
	public static final String GET_BINDING_URL = "http://api.cloudcam.example:81/syservice/user/get_bindings";
	

	public UserService(String ver, String id, String token) {
		super(ver, id, token);
	}

	/**
	 * 提交用户信息
	 * 
	 * @return
	 * @throws SyException
	 */
	public JSONObject setUserInfo(String nickname,File[] imags)throws SyException {
		SyParameters params = buildSetUserInfoParams(nickname);
		Log.i("http", "url=" + SET_USER_INFO_URL + ",params=" + params.toString());
		// The image files go out in one upload together with the nickname field.
		String result = HttpClientHelper.postFile(SET_USER_INFO_URL, imags, params);
		Log.i("http", "setUserInfo=" + result);
		// The empty object is only a starting value. Every path either replaces it with the parsed
		// reply or throws, so a parse failure never returns it.
		JSONObject jsonObj = new JSONObject();
		
		try {
			 jsonObj = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new SyException("数据格式解析错误！");
		}
		
		return jsonObj;
	}

	/**
	 * 构造请求参数
	 * 
	 * @return
	 */
	public SyParameters buildSetUserInfoParams(String nickname) {
		SyParameters params = new SyParameters(ver, id, token);
		params.add("nickname", nickname);
		return params;
	}
	
	/**
	 * 获取用户信息
	 * @return
	 * @throws SyException 
	 * @throws JSONException
	 */
	public UserInfo getUserInfo() throws SyException, JSONException{
		// No extra fields are added; the request carries only the ver, id and token parameters.
		SyParameters params = new SyParameters(ver, id, token);
		
		Log.i("http", "url=" + GET_USER_INFO_URL + ",params=" + params.toString());
		
		String result = HttpClientHelper.executeRequest(GET_USER_INFO_URL,"GET",params);
		
		Log.i("http", "getUserInfo=" + result);
		
		JSONObject jsonObject = new JSONObject(result);
		// UserInfo.parse receives an already parsed JSONObject, not raw text as the list parsers
		// in ReviewService do.
		return UserInfo.parse(jsonObject);
	}
	
	public JSONObject setThirdParty (String thirdPartyAccount,String thirdPartyType,String localAccount,String localPass,String binding) throws SyException, JSONException{
		SyParameters params = buildSetThirdPartyParams(thirdPartyAccount, thirdPartyType, localAccount, localPass, binding);
		// params carry the local password and are not logged
		Log.i("http", "url=" + SET_THIRD_PARTY_URL);
		String result = HttpClientHelper.executeRequest(SET_THIRD_PARTY_URL,"GET", params);
		Log.i("http", "setThirdParty=" + result);
		return new JSONObject(result);
	}

	public SyParameters buildSetThirdPartyParams(String thirdPartyAccount,
			String thirdPartyType, String localAccount, String localPass,
			String binding) {
		SyParameters  params = new SyParameters (ver, id, token);
		params.add("third_party_account", thirdPartyAccount);
		params.add("third_party_type", thirdPartyType);
		params.add("local_account", localAccount);
		params.add("local_pass",localPass );
		params.add("binding", binding);
		return params ;
	}
	
	public JSONObject bindingMobile(String mobile,String binding,String code) throws SyException, JSONException{
		SyParameters params = buildBindingMobileParams(mobile, binding, code);
		// Unlike setThirdParty, this passes the whole parameter set to the log.
		Log.i("http", "url=" + BINDING_MOBILE_URL + ",params=" + params.toString());
		String result = HttpClientHelper.executeRequest(BINDING_MOBILE_URL,"GET",params);
		Log.i("http", "bindingMobile=" + result);
		return new JSONObject(result);
	}
	
	public SyParameters buildBindingMobileParams(String mobile, String binding,String code) {
		SyParameters params = new SyParameters(ver, id, token);
		params.add("mobile",mobile);
		params.add("binding",binding);
		params.add("code",code);
		return params;
	}
	
	public JSONObject getBindings() throws SyException, JSONException{
		// Sends only the base credentials; the bindings come back as the raw JSONObject for the
		// caller to read.
		SyParameters  params = new SyParameters(ver, id, token);
		Log.i("http", "url=" + GET_BINDING_URL + ",params=" + params.toString());
		String result = HttpClientHelper.executeRequest(GET_BINDING_URL,"GET",params);
		Log.i("http", "getBindings=" + result);
		return new JSONObject(result);
	}
	
}
