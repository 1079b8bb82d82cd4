package com.solrino.syun.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：版本号、登陆用户的id和token码在前，其余按加入的顺序；值为null的参数不发送
 */
public class SyParameters {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public SyParameters(String ver, String id, String token) {
		add("ver", ver);
		add("id", id);
		add("token", token);
	}

	public SyParameters add(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
		return this;
	}

	public Map<String, String> getParams() {
		return params;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}
