/*
 * Wraps the alarm endpoints. Each public call builds an SyParameters from the stored version, id
 * and token plus its own fields, sends it as a GET through HttpClientHelper.executeRequest, and
 * parses the reply. Record queries go through MsgAlarmList.parse, while state changes and deletes
 * return the raw JSONObject for the caller to inspect.
 */
package com.solrino.syun.net;

import com.solrino.syun.domain.MsgAlarmList;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.http.HttpClientHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmService extends AbsService {
	private static final String GET_ALARM_RECORD_URL = API_SERVER+"/alarm/get_alarm_record"; //获取告警记录信息
	private static final String SET_ALARM_STATE_URL = API_SERVER+"/alarm/set_alarm_state"; //设置告警状态信息
	private static final String DELETE_ALARM_URL = API_SERVER+"/alarm/delete_alarm"; //删除告警
	
	public AlarmService(String ver, String id, String token) {
		super(ver, id, token);
	}
	
/************************获取告警记录***********************************************/
	public MsgAlarmList getAlarmRecord(String page) throws SyException, JSONException{
		SyParameters params = buildGetAlarmRecordParams(page);
		String result = HttpClientHelper.executeRequest(GET_ALARM_RECORD_URL, HTTPMETHOD_GET, params);
		return MsgAlarmList.parse(result);
	}

	/**
	 * Public, so the parameter set can be built without sending it; the page value is passed
	 * through unchanged as a string.
	 */
	public SyParameters buildGetAlarmRecordParams(String page) {
		SyParameters params = new SyParameters(ver, id, token);
		params.add("page", page);
		return params;
	}
/************************设置告警读取状态***************************************************/
	public JSONObject setAlarmState(String alarmIds, String isnew) throws SyException, JSONException{
		SyParameters params = buildSetAlarmStateParams(alarmIds, isnew);
		String result = HttpClientHelper.executeRequest(SET_ALARM_STATE_URL, HTTPMETHOD_GET, params);
		// A body that is not JSON makes the JSONObject constructor throw JSONException, which
		// reaches the caller unwrapped.
		return new JSONObject(result);
	}

	public SyParameters buildSetAlarmStateParams(String alarmIds, String isnew) {
		SyParameters params = new SyParameters(ver, id, token);
		// alarmIds is sent as a single field value, so several ids must already be joined into one
		// string by the caller.
		params.add("alarm_ids", alarmIds);
		params.add("isnew", isnew);
		return params;
	}
/************************删除告警记录***************************************************/
	public JSONObject deleteAlarm(String alarmIds) throws SyException, JSONException{
		SyParameters params = buildDeleteAlarmParams(alarmIds);
		String result = HttpClientHelper.executeRequest(DELETE_ALARM_URL, HTTPMETHOD_GET, params);
		return new JSONObject(result);
	}

	public SyParameters buildDeleteAlarmParams(String alarmIds) {
		SyParameters params = new SyParameters(ver,id,token);
		params.add("alarm_ids", alarmIds);
		return params;
	}
}
