package com.solrino.syun.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新消息实体类(公众号消息加上未读数和设备号)
 */
public class MsgLatestInfo extends PublicMsg {
	// 未读消息数
	private String count;
	// 相关摄像头设备号
	private String device_id;

	public static MsgLatestInfo parse(JSONObject jsonObj) throws JSONException {
		PublicMsg publicMsg = PublicMsg.parse(jsonObj);
		if (publicMsg == null)
			return null;
		MsgLatestInfo info = new MsgLatestInfo();
		info.id = publicMsg.id;
		info.type = publicMsg.type;
		info.name = publicMsg.name;
		info.title = publicMsg.title;
		info.update_time = publicMsg.update_time;
		info.ico_url = publicMsg.ico_url;
		info.count = jsonObj.optString("count");
		info.device_id = jsonObj.optString("device_id");
		return info;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getIco_url() {
		return ico_url;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getDevice_id() {
		return device_id;
	}
}
