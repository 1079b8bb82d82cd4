package com.solrino.syun.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 登录过的账号记录，存在SharedPreferences中，按登录的先后排列，不重复
 */
public class AccountDaoImpl implements AccountDao {
	private static final String PREFERENCE_NAME = "SYUN_ACCOUNTS";
	private static final String KEY_ACCOUNTS = "accounts";
	private static final String SEPARATOR = "\n";
	private final SharedPreferences preferences;

	public AccountDaoImpl(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public boolean insert(String userName) {
		List<String> accounts = queryAll();
		if (userName == null || userName.length() == 0 || accounts.contains(userName)) {
			return false;
		}
		accounts.add(userName);
		StringBuilder sb = new StringBuilder();
		for (String account : accounts) {
			sb.append(account).append(SEPARATOR);
		}
		return preferences.edit().putString(KEY_ACCOUNTS, sb.toString()).commit();
	}

	@Override
	public List<String> queryAll() {
		String stored = preferences.getString(KEY_ACCOUNTS, "");
		ArrayList<String> accounts = new ArrayList<String>();
		if (stored.length() > 0) {
			accounts.addAll(Arrays.asList(stored.split(SEPARATOR)));
		}
		return accounts;
	}
}
