/*
 * Groups the remaining session endpoints: client registration, update check, logout, feedback and
 * share upload. Each action calls its public builder to fill a SyParameters from the inherited
 * ver, id and token plus its own fields. It then sends the request through HttpClientHelper and
 * wraps the reply in a JSONObject for the caller to inspect. All of them use a GET through
 * executeRequest except the share upload, which hands files to postFile. Several builders add a
 * fixed "android" platform value.
 */
package com.solrino.syun.net;

import android.util.Log;

import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.http.HttpClientHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 其他服务（包括检测更新、退出当前登陆、提交意见反馈）对应的网络接口地址
 */
public class OtherService extends AbsService {

	private static final String CHECK_UPDATE_URL = "http://api.example:81/syservice/other/check_update";//检测更新
	private static final String LOGIN_CANCEL_URL = "http://api.example:81/syservice/other/login_cancel";//退出当前登陆
	private static final String SUBMIT_FEEDBACK_URL = "http://api.example:81/syservice/other/submit_feedback";//提交意见反馈
	private static final String UPLOAD_CLIENT_INFO_URL = "http://api.example:81/syservice/other/upload_client_info";
	private static final String UPLOAD_SHARE_URL = "http://api.example:81/syservice/other/upload_share";//分享
	public OtherService(String ver, String id, String token) {
		super(ver, id, token);
	}
	/**
	 * 上传客户端信息（设备标识、客户端版本号、平台）
	 * @param deviceToken 设备的唯一标识
	 * @param clientVersion 客户端版本号
	 * */
	public JSONObject uploadClientInfo(String deviceToken,String clientVersion) throws SyException, JSONException{
		SyParameters params = buildUploadClientInfoParams(deviceToken,clientVersion);
		// The URL and the raw reply are logged under the tag "http" before parsing, so the reply
		// is recorded even when the JSONObject constructor then throws.
		Log.i("http", "url="+UPLOAD_CLIENT_INFO_URL);
		String jsonStr = HttpClientHelper.executeRequest(UPLOAD_CLIENT_INFO_URL,"GET", params);
		Log.i("http", "uploadClientInfo="+jsonStr);
		return new JSONObject(jsonStr);
	}

	public SyParameters buildUploadClientInfoParams(String deviceToken,String clientVersion){
		SyParameters params = new SyParameters(ver, id, token);
		params.add("device_token",deviceToken);
		params.add("client_ver",clientVersion);
		// The platform is fixed rather than taken from an argument, so every caller reports
		// "android".
		params.add("client_platform","android");//安卓平台
		return params;
	}

	/**
	 * 检测更新
	 * @param appVer 当前客户端版本号
	* */
	public JSONObject checkUpdate(String appVer) throws SyException, JSONException{
		SyParameters params = buildCheckUpdateParams(appVer);
		String jsonStr = HttpClientHelper.executeRequest(CHECK_UPDATE_URL,"GET", params);
		return new JSONObject(jsonStr);
	}

	/**
	 *构造检测更新参数
	 * @param appVer 当前客户端的版本号
	 * */
	public SyParameters buildCheckUpdateParams(String appVer){
		SyParameters params = new SyParameters(ver, id, token);
		params.add("app_ver",appVer);
		// Unlike uploadClientInfo and the logout builder, which use the key "client_platform",
		// this request sends the platform as "client_type".
		params.add("client_type","android");//安卓平台
		return params;
	}
	
	/***
	 * 上传图片和分享
	 * 
	 * @param guid
	 *            好友的id
	 * @param id
	 *            作为dp_id提交
	 * @param content
	 *            内容
	 * @param valid
	 *            是否有效
	 * @param type
	 *            类型
	 * @param files
	 *            要上传的文件
	 * */
	public JSONObject uploadShare(String guid, String id,String content, String valid,String type, File[] files)
			throws SyException, JSONException {
		SyParameters params = buildUploadShareParams(guid, id, content, valid, type);

		Log.i("http", "url=" + UPLOAD_SHARE_URL);
		// Uses postFile instead of executeRequest; both the files array and the text params are
		// handed to it.
		String result = HttpClientHelper.postFile(UPLOAD_SHARE_URL, files,
				params);
		Log.i("http", "uploadShare=" + result);
		return new JSONObject(result);
	}

	public SyParameters buildUploadShareParams(String guid, String id,String content, String valid, String type) {
		// The parameter id shadows the inherited field. this.id is the session id passed to
		// SyParameters, while the argument id is sent as "dp_id". A rename that drops the "this."
		// would send the dp_id value as the session id.
		SyParameters params = new SyParameters(ver, this.id, token);

		params.add("guid", guid);
		params.add("dp_id", id);
		params.add("content", content);
		params.add("valid", valid);
		params.add("type", type);

		return params;
	}
	
	/**
	 *退出当前登陆
	 * 
	 */
	public JSONObject loginCancel() throws SyException, JSONException{
		SyParameters params = buildLoginCancelParams();
		String result = HttpClientHelper.executeRequest(LOGIN_CANCEL_URL, "GET", params);
		return new JSONObject(result);
	}
	
	/**
	 * 构造退出当前登陆的参数
	 * */
	public SyParameters buildLoginCancelParams(){
		SyParameters params = new SyParameters(ver, id, token);
		// Besides the session fields, logout sends only the platform.
		params.add("client_platform","android");
		return params;
	}
	
	/**
	 *提交意见反馈
	 * @param feedback 客户提出的宝贵意见
	 * @param contact 客户的联系方式
	 * */
	public JSONObject submitFeedback(String feedback,String contact) throws SyException, JSONException{
		SyParameters params = buildSubmitFeedbackParams(feedback, contact);
		String result = HttpClientHelper.executeRequest(SUBMIT_FEEDBACK_URL, "GET", params);
		// The reply is returned unparsed beyond JSONObject; a non-JSON reply throws JSONException.
		return new JSONObject(result);
	}
	
	/***
	 *构造提交反馈参数
	 * @param feedback 客户的宝贵意见
	 * @param contact 客户的联系方式
	 * */
	public SyParameters buildSubmitFeedbackParams(String feedback,String contact){
		SyParameters params = new SyParameters(ver, id, token);
		params.add("feedback",feedback);
		params.add("contact",contact);
		return params;
	}
}
