/*
 * Wraps the friend endpoints as blocking calls. Each action builds a SyParameters from the
 * inherited ver, id and token plus one field, sends it as a GET through
 * HttpClientHelper.executeRequest, and converts the reply text. Search parses the reply into a
 * FriendsInfoList. Add and delete return the bare JSONObject, so the caller reads the result code.
 * The builders are public, so a request can be assembled without being sent.
 */
package com.solrino.syun.net;

import com.solrino.syun.domain.FriendsInfoList;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.http.HttpClientHelper;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 好友服务对应的网络接口地址
 */
public class FriendService extends AbsService {
	private static final String SEARCH_FRIENDS_URL = "http://api.example:81/syservice/friends/search_friends";//查找用户
	private static final String ADD_FRIEND_URL = "http://api.example:81/syservice/friends/add_friend";//添加好友
	private static final String DELETE_FRIEND_URL = "http://api.example:81/syservice/friends/delete_friend";//删除好友

	/**
	 * The three values go to AbsService and are passed into every SyParameters this class builds.
	 */
	public FriendService(String ver, String id, String token) {
		super(ver, id, token);
	}
	/**
	 * 查找用户
	 * */
	public FriendsInfoList searchFriends(String phone) throws SyException, JSONException{
		SyParameters params = buildSearchFriendsParams(phone);
		String result = HttpClientHelper.executeRequest(SEARCH_FRIENDS_URL, "GET", params);
		return FriendsInfoList.parse(result);
	}
	/**
	 * 根据手机号码查找用户
	 * */
	public SyParameters buildSearchFriendsParams(String phone){
		SyParameters params = new SyParameters(ver, id, token);
	    params.add("phone", phone);
	    return params;
	}
	/**
	 * 添加好友
	 * */
	public JSONObject addFriend(String friend) throws JSONException, SyException{
		SyParameters params = buildFriendParams(friend);
		String result = HttpClientHelper.executeRequest(ADD_FRIEND_URL, "GET", params);
		// Throws JSONException if the reply is not a JSON object. The returned code can be looked
		// up with ResponseMsg.getAddFriendErrorMsg.
		return new JSONObject(result);
	}
	
	/**
	 * 删除好友
	 * */
	public JSONObject deleteFriend(String friend) throws JSONException, SyException{
		SyParameters params = buildFriendParams(friend);
		String result = HttpClientHelper.executeRequest(DELETE_FRIEND_URL, "GET", params);
		return new JSONObject(result);
	}
	/**
	 * 构造带好友参数的请求参数
	 * */
	public SyParameters buildFriendParams(String friend){
		SyParameters params = new SyParameters(ver, id, token);
	    params.add("friend", friend);
	    return params;
	}
	
}
