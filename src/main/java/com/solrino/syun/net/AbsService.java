/*
 * Base class for the service classes. It holds the version, user id and token that every request
 * carries, and the shared server root, HTTP method names and parse-error message.
 */
package com.solrino.syun.net;

public abstract class AbsService{
	protected static final String API_SERVER = "http://api.videocloud.example:81/syservice";
	protected static final String HTTPMETHOD_GET = "GET";
	protected static final String HTTPMETHOD_POST = "POST";
	
	protected static final String JSON_PARSE_EXCEPTION = "数据格式解析错误！";
	
	//请求参数中的版本号, token码, 登陆用户的id
	protected String ver;
	protected String token;
	protected String id;
	
	public AbsService(String ver, String id, String token){
		this.ver = ver;
		this.id = id;
		this.token = token;
	}
}
