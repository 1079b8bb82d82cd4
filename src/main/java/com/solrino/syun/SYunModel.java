/*
 * Keeps the logged-in user's session data in memory, while username and password are also written
 * to PreferenceUtils. Each construction replaces the instance returned by the static getInstance,
 * so the model built last wins; SYunApplication builds one in onCreate.
 */
package com.solrino.syun;

import android.content.Context;

import com.solrino.syun.domain.UserInfo;
import com.solrino.syun.utils.PreferenceUtils;

public class SYunModel {
	private String userID = null;
	private String username = null;
	private String password = null;
	private UserInfo userInfo = null;
	private String thirdPartyAccount = null;
	private String thirdPartyType = null;
	private String token = null;

	private Context context;
	private PreferenceUtils preferenceUtils;
	private static SYunModel instance;

	public SYunModel(Context context) {
		this.context = context;
		instance = this;
		preferenceUtils = PreferenceUtils.getInstance(context);
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getThirdPartyAccount() {
		return thirdPartyAccount;
	}

	public void setThirdPartyAccount(String thirdPartyAccount) {
		this.thirdPartyAccount = thirdPartyAccount;
	}

	public String getThirdPartyType() {
		return thirdPartyType;
	}

	public void setThirdPartyType(String thirdPartyType) {
		this.thirdPartyType = thirdPartyType;
	}

	public UserInfo getUserInfo() {
		// Creates an empty UserInfo on demand, so callers never get null, even after logout.
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	

	/**
	 * Reads the stored preference rather than the field, so the value survives a restart; the
	 * field only holds the last value set in memory.
	 */
	public String getUsername() {
		return preferenceUtils.getUsername();
	}

	public void setUsername(String username) {
		preferenceUtils.saveUsername(username);
		this.username = username;
	}

	/**
	 * Like the username, this comes from preferences and not from the field.
	 */
	public String getPassword() {
		return preferenceUtils.getPasswd();
	}

	public void setPassword(String password) {
		preferenceUtils.savePasswd(password);
		this.password = password;
	}

	public static SYunModel getInstance() {
		return instance;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * Clears the ID, the username and password (including their saved preference values), the user
	 * info and the third-party fields; the token field is not changed here.
	 */
	public void logout() {
		setUserID(null);
		setUsername(null);
		setPassword(null);
		setUserInfo(null);
		setThirdPartyAccount(null);
		setThirdPartyType(null);
	}
}
