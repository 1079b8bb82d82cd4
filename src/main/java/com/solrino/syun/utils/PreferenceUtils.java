/*
 * Keeps login details, a first-play flag and a set of server URLs in the private SharedPreferences
 * file named by PREFERENCE_NAME. One instance lives in a static field. getInstance creates it on
 * the first call and, on every call, replaces the static editor that all save methods share. Each
 * save writes one key and commits at once, and each getter reads straight from the preferences
 * with a fixed default. The password is stored as Base64 text and converted back on read.
 */
package com.solrino.syun.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

	public static final String PREFERENCE_NAME = "SYUN_INFO";
	/**
	 * Static and set only by the private constructor, so it refers to the preferences opened with
	 * the first caller's context.
	 */
	private static SharedPreferences mSharedPreferences;
	private static PreferenceUtils mPreferenceUtils;
	/**
	 * Replaced by each getInstance call. Save methods rely on getInstance having run, which
	 * holding an instance guarantees.
	 */
	private static SharedPreferences.Editor editor;
	
	/**
	 * These strings are the stored keys. Renaming one makes values saved under the old name
	 * unreadable through this class.
	 */
	private String USERNAME = "username";
	private String USERID = "userid";
	private String PASSWD = "passwd";
	private String SEX = "sex";
	private String NICKNAME = "nickname";
	private String MOBILEPHONE = "mobilephone";
	private String FIRST_VIDEOPLAY = "first_videoplay";
	
	private String UPLINK_SVR = "uplink_svr";
	private String UPLOAD_URL = "upload_url";
	private String PICTURE_URL = "picture_url";
	private String PUBLIC_CAMERA_URL = "public_camera_url";
	private String PUBLIC_SEARCH_URL = "public_search_url";
	private String PROTOCOL_URL = "protocol_url";
	private String MESSAGE_DATAIL_URL = "message_datail_url";
	private String VIDEO_RECORD_URL = "video_record_url";
	private String HELP_URL = "help_url";
	private String SHARE_MESSAGE_URL = "share_message_url";
	
	private PreferenceUtils(Context context){
		mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public static PreferenceUtils getInstance(Context context) {
		if(mPreferenceUtils == null){
			// Only the first call's context is used; later contexts are ignored.
			mPreferenceUtils = new PreferenceUtils(context);
		}
		editor = mSharedPreferences.edit();
		return mPreferenceUtils;
	}
	
	public void saveFirstVideoPlay(Boolean isNeeded){
		editor.putBoolean(FIRST_VIDEOPLAY, isNeeded);
		// commit writes synchronously before returning, so the value is on disk when this method
		// ends.
		editor.commit();
	}
	
	public boolean getFirstVideoPlay(){
		// Reads true until saveFirstVideoPlay stores a value.
		return mSharedPreferences.getBoolean(FIRST_VIDEOPLAY, true);
	}
	
	public void saveUplinkSvr(String ip) {
		editor.putString(UPLINK_SVR, ip);
		editor.commit();
	}

	public String getUplinkSvr() {
		// Null until a server address has been saved. The URL getters below share this default.
		return mSharedPreferences.getString(UPLINK_SVR, null);
	}
	
	public void saveUploadUrl(String url) {
		editor.putString(UPLOAD_URL, url);
		editor.commit();
	}
	
	public String getUploadUrl() {
		return mSharedPreferences.getString(UPLOAD_URL, null);
	}
	
	public void savePictureUrl(String url) {
		editor.putString(PICTURE_URL, url);
		editor.commit();
	}
	
	public String getPictureUrl() {
		return mSharedPreferences.getString(PICTURE_URL, null);
	}
	
	public void savePublicCameraUrl(String url) {
		editor.putString(PUBLIC_CAMERA_URL, url);
		editor.commit();
	}
	
	public String getPublicCameraUrl() {
		return mSharedPreferences.getString(PUBLIC_CAMERA_URL, null);
	}
	
	public void savePublicSearchUrl(String url) {
		editor.putString(PUBLIC_SEARCH_URL, url);
		editor.commit();
	}
	
	public String getPublicSearchUrl() {
		return mSharedPreferences.getString(PUBLIC_SEARCH_URL, null);
	}
	
	public void saveProtocolUrl(String url) {
		editor.putString(PROTOCOL_URL, url);
		editor.commit();
	}
	
	public String getProtocolUrl() {
		return mSharedPreferences.getString(PROTOCOL_URL, null);
	}
	
	public void saveMessageDatailUrl(String url) {
		editor.putString(MESSAGE_DATAIL_URL, url);
		editor.commit();
	}
	
	public String getMessageDatailUrl() {
		return mSharedPreferences.getString(MESSAGE_DATAIL_URL, null);
	}
	
	public void saveVideoRecordUrl(String videoRecordUrl){
		editor.putString(VIDEO_RECORD_URL, videoRecordUrl);
		editor.commit();
	}
	
	public String getVideoRecordUrl(){
		return mSharedPreferences.getString(VIDEO_RECORD_URL, null);
	}
	public void saveHelpUrl(String url){
		editor.putString(HELP_URL, url);
		editor.commit();
	}
	
	public String getHelpUrl(){
		return mSharedPreferences.getString(HELP_URL, null);
	}

	public void saveShareMessageUrl(String url){
		editor.putString(SHARE_MESSAGE_URL, url);
		editor.commit();
	}

	public String getShareMessageUrl(){
		return mSharedPreferences.getString(SHARE_MESSAGE_URL, null);
	}
	/**
	 * 退出登录，清除用户的账号密码信息
	 */
	public void logout(){
		// Clears only the username and password. URLs, sex and the first-play flag stay stored.
		saveUsername(null);
		savePasswd(null);
	}
	
	public void saveUsername(String username){
		editor.putString(USERNAME, username);
		editor.commit();
	}
	
	public String getUsername(){
		return mSharedPreferences.getString(USERNAME, null);
	}
	
	public void savePasswd(String passwd){
		if(passwd != null){
			// Example: "abc" is stored as "YWJj" plus the line terminator that DEFAULT adds.
			String passwdBase64 = Base64Util.encode(passwd);
			editor.putString(PASSWD, passwdBase64);
			editor.commit();
		}else{
			// A null password is stored as null instead of being encoded, since encode would call
			// getBytes on it.
			editor.putString(PASSWD, null);
			editor.commit();
		}
	}
	
	public String getPasswd(){
		String passwd = null;
		
		String passwdBase64 = mSharedPreferences.getString(PASSWD, null);
		if(passwdBase64 != null){
			// Decoding reverses savePasswd's Base64 encoding. A missing key gives null.
			passwd = Base64Util.decode(passwdBase64);
		}
		return passwd;
	}
	
	public void saveSex(String sex){
		editor.putString(SEX, sex);
		editor.commit();
	}
	
	public String getSex(){
		// Returns a fixed placeholder text when no sex has been saved.
		return mSharedPreferences.getString(SEX, "不详");
	}
}
