/*
 * Wraps the device and sharing endpoints of one HTTP service behind typed client methods. Every
 * call follows the same path. A build method starts a SyParameters from the version, id and token
 * held by the base service and adds that request's own keys. HttpClientHelper then sends the
 * request, and the raw reply text is logged and either returned as a JSONObject or handed to a
 * domain parser. This class holds nothing beyond those three base values and imposes no order on
 * its calls. A reply that is not valid JSON surfaces as SyException in addDevice and
 * modifyDeviceName, and as JSONException or a parser's own error elsewhere.
 */
package com.solrino.syun.net;

import android.util.Log;

import com.solrino.syun.domain.DeviceList;
import com.solrino.syun.domain.DeviceShareInfo;
import com.solrino.syun.domain.DeviceUpdateInfo;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.domain.FriendsInfoList;
import com.solrino.syun.domain.PublicVideoTypeList;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.http.HttpClientHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request built by an instance carries the ver, id and token given to its constructor, which
 * the build methods read back from the base class fields.
 */
public class DeviceService extends AbsService{

	/**
	 * Codes for the type key sent by getDeviceList: private, shared, followed and all devices, in
	 * the order its own parameter doc gives.
	 */
	public static final String TYPE_PRIVATE_DEVICE="1";
	public static final String TYPE_SHARE_DEVICE="2";
	public static final String TYPE_FOCUS_DEVICE="3";
	public static final String TYPE_ALL_DEVICE="4";
	
	/**
	 * These are the same four codes as the TYPE constants above, but declared without final, so
	 * either set gives getDeviceList the same type string.
	 */
	public static String DEVICE_LIST_TYPE_MY="1";
	public static String DEVICE_LIST_TYPE_SHARE="2";
	public static String DEVICE_LIST_TYPE_FOCUS="3";
	public static String DEVICE_LIST_TYPE_ALL="4";

	/**
	 * 设备录像设置状态：关
	 */
	public static final String DEVICE_RECORD_SET_CLOSED="1";
	/**
	 * 设备录像设置状态：常开
	 */
	public static final String DEVICE_RECORD_SET_OPEN="2";
	/**
	 * 设备录像设置状态：设置时间
	 */
	public static final String DEVICE_RECORD_SET_TIME="3";

	/**
	 * 设备报警设置状态：关
	 */
	public static final String DEVICE_ALARM_SET_CLOSED="1";
	/**
	 * 设备报警设置状态：常开
	 */
	public static final String DEVICE_ALARM_SET_OPEN="2";
	/**
	 * 设备报警设置状态：设置时间
	 */
	public static final String DEVICE_ALARM_SET_TIME="3";

	
	/**
	 * 添加设备
	 */
	private static final String ADD_DEVICE_URL="http://api.example:81/syservice/device/add_device";
	/**
	 * 修改设备名称
	 */
	private static final String MODIFY_DEVICE_NAME_URL="http://api.example:81/syservice/device/modify_device_name";
	/**
	 * 查询设备列表
	 */
	private static final String GET_DEVICE_LIST_URL="http://api.example:81/syservice/device/get_device_list";
	/**
	 * 获取设备基本信息
	 */
	private static final String GET_DEVICE_INFO_URL="http://api.example:81/syservice/device/get_device_info";
	/**
	 * 设置设备录像
	 */
	private static final String SET_DEVICE_RECORD_URL="http://api.example:81/syservice/device/set_device_record";
	/**
	 * 设置设备报警
	 */
	private static final String SET_DEVICE_ALARM_URL="http://api.example:81/syservice/device/set_device_alarm";
	/**
	 * 获取设备报警设置
	 */
	private static final String GET_DEVICE_ALARM_SET_URL="http://api.example:81/syservice/device/get_device_alarm_set";
	/**
	 * 获取设备录像设置
	 */
	private static final String GET_DEVICE_RECORD_SET_URL="http://api.example:81/syservice/device/get_device_record_set";
	/**
	 * 获取摄像头简介
	 */
	private static final String GET_DEVICE_INTRODUCE_URL="http://api.example:81/syservice/device/get_device_introduce";
	/**
	 * 添加我的收藏
	 */
	private static final String ADD_MYFAVI_URL="http://api.example:81/syservice/device/add_myfavi";
	/**
	 * 删除我的收藏
	 */
	private static final String DEL_MYFAVI_URL="http://api.example:81/syservice/device/del_myfavi";
	/**
	 * 删除设备
	 */
	private static final String DEL_DEVICE_URL="http://api.example:81/syservice/device/del_device";
	/**
	 * 获取设备播放权限
	 */
	private static final String GET_DEVICE_PLAY_POWER_URL="http://api.example:81/syservice/device/get_device_play_power";
	/**
	 * 获取是否上传摄像头图标
	 */
	private static final String GET_IFUPLOAD_CAM_ICON_URL="http://api.example:81/syservice/device/get_ifupload_cam_icon";
	/**
	 * 上传摄像头图标
	 */
	private static final String UPLOAD_CAM_ICON_URL="http://api.example:81/syservice/device/upload_cam_icon";
	/**
	 * 获取设备分享状态
	 */
	private static final String GET_DEVICE_SHARE_STATE_URL="http://api.example:81/syservice/share/get_device_share_state";
	/**
	 * 分享设备给某一好友
	 */
	private static final String SHARE_DEVICE_TO_ONE_FRIEND_URL="http://api.example:81/syservice/share/share_device_to_one_friend";
	/**
	 * 删除已分享给某一好友
	 */
	private static final String DEL_SHARE_ONE_FRIEND_URL="http://api.example:81/syservice/share/del_share_one_friend";
	/**
	 * 获取设备分享好友
	 */
	private static final String GET_DEVICE_FRIEND_URL="http://api.example:81/syservice/share/get_device_friend";
	/**
	 * 设置设备好友分享
	 */
	private static final String SET_DEVICE_SHARE_FRIEND_URL="http://api.example:81/syservice/share/set_device_share_friend";
	/**
	 * 获取设备公开类型
	 */
	private static final String GET_PULIC_TYPE_URL="http://api.example:81/syservice/share/get_public_type";
	/**
	 * 设置设备公开分享
	 */
	private static final String SET_DEVICE_SHARE_PULIC_URL="http://api.example:81/syservice/share/set_device_share_public";
	/**
	 * 设备点赞
	 */
	private static final String DEV_CLICK_GOOD_URL="http://api.example:81/syservice/device/dev_click_good";
	/**
	 * 检测设备更新
	 */
	private static final String CHECK_DEVICE_UPDATE_URL="http://api.example:81/syservice/device/check_device_update";
	/**
	 * Hands version, id and token to the base service; each builder below starts its SyParameters
	 * from these three values.
	 */
	public DeviceService(String ver, String id, String token) {
		super(ver, id, token);
	}

	/**
	 * 添加设备
	 * @param uuid 设备的ID
	 * @param key 凭据秘钥
	 * @param devType 设备类型
	 * @throws SyException
	 */
	public JSONObject addDevice(String uuid,String key,String devType) throws SyException{
		SyParameters params = buildAddDeviceParams(uuid,key,devType);
		Log.i("http", "url="+ADD_DEVICE_URL);
		// Sent with method GET, like every request in this class except the icon upload, so uuid,
		// key and dev_type travel as ordinary request parameters.
		String result = HttpClientHelper.executeRequest(ADD_DEVICE_URL, "GET", params);
		// The raw reply is logged under the http tag before parsing, so a reply that fails to
		// parse still appears in the log.
		Log.i("http", "addDevice="+result);
		// The empty object is only a placeholder. The catch below always throws, so the caller
		// gets either the parsed reply or a SyException, never this empty instance.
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
	 * Public, so a caller can build the same parameter set without sending it. Each call creates a
	 * new SyParameters holding the base values plus uuid, key and dev_type.
	 */
	public SyParameters buildAddDeviceParams(String uuid,String key,String devType){
		SyParameters params = new SyParameters(ver,id,token);
		params.add("uuid", uuid);
		params.add("key", key);
		params.add("dev_type", devType);
		return params;
	}


	/**
	 * 修改设备名称
	 * @param deviceId 设备的ID
	 * @param deviceName 设备名称
	 * @throws SyException
	 */
	public JSONObject modifyDeviceName(String deviceId,String deviceName) throws SyException{
		SyParameters params = buildModifyDeviceNameParams(deviceId,deviceName);
		Log.i("http", "url="+MODIFY_DEVICE_NAME_URL);
		// The reply is read with the same placeholder-then-parse steps as addDevice.
		String result = HttpClientHelper.executeRequest(MODIFY_DEVICE_NAME_URL, "GET", params);
		Log.i("http", "modifyDeviceName="+result);
		// As in addDevice, bad JSON always ends in a SyException, so this empty object never
		// reaches the caller.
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
	 * The server receives the new name under device_name and the target under device_id. Neither
	 * value is checked for empty or null here.
	 */
	public SyParameters buildModifyDeviceNameParams(String deviceId,String deviceName){
		SyParameters params = new SyParameters(ver,id,token);
		params.add("device_id", deviceId);
		params.add("device_name", deviceName);
		return params;
	}

	/**
	 * 查询设备列表
	 * @param type 设备分享标志 1：私有设备 2：分享的设备 3：关注的设备 4：所有设备
	 * @param page 分页
	 * @throws SyException
	 */
	public DeviceList getDeviceList(String type,String page) throws SyException{
		// type should be one of the codes 1 to 4 declared above, and page is a page number given
		// as text. Neither is validated; both are passed through as given.
		SyParameters params = buildGetDeviceListParams(type,page);
		Log.i("http", "url="+GET_DEVICE_LIST_URL);
		String result = HttpClientHelper.executeRequest(GET_DEVICE_LIST_URL, "GET", params);
		Log.i("http", "getDeviceList="+result);
		// The raw text goes to DeviceList.parse, not a JSONObject, so how an empty or malformed
		// reply is reported depends on that parser.
		return DeviceList.parse(result);
	}

	/**
	 * Both values are added as strings, so a page of 2 must be passed as "2".
	 */
	public SyParameters buildGetDeviceListParams(String type,String page){
		SyParameters params = new SyParameters(ver,id,token);
		params.add("type", type);
		params.add("page", page);
		return params;
	}

	/**
	 * 获取设备或者分享设备的基本信息
	 * @param deviceId 设备ID
	 * @throws SyException
	 * @throws JSONException 
	 */
	public DevicesInfo getDeviceInfo(String deviceId) throws SyException, JSONException{
		SyParameters params = buildGetDevicesInfoParams(deviceId);
		Log.i("http", "url="+GET_DEVICE_INFO_URL);
		String result = HttpClientHelper.executeRequest(GET_DEVICE_INFO_URL, "GET", params);
		Log.i("http", "getDeviceInfo="+result);
		// Here a malformed reply escapes as JSONException instead of SyException, which is why
		// this method declares both exception types.
		JSONObject jsonObject = new JSONObject(result);
		// DevicesInfo.parse receives the whole reply object, including any status fields the
		// server wraps around the device data.
		return DevicesInfo.parse(jsonObject);
	}

	/**
	 * Builds the same single device_id set as buildDeviceIdParams.
	 */
	public SyParameters buildGetDevicesInfoParams(String deviceId){
		SyParameters params = new SyParameters(ver,id,token);
		params.add("device_id", deviceId);
		return params;
	}

	/**
	 * 设置设备录像
	 * @param deviceId 设备的ID
	 * @param recordStatusCloud 设备云录像状态
	 * @param recordStartTimeCloud 设置录像开启时间
	 * @param recordStopTimeCloud 设置录像关闭时间
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject setDeviceRecord(String deviceId,String recordStatusCloud,String recordStartTimeCloud,
			String recordStopTimeCloud) throws SyException, JSONException{
		// The start and stop times are passed through as the caller gives them. Nothing here
		// checks their format, that start precedes stop, or whether they matter for the chosen
		// status.
		SyParameters params = buildSetDeviceRecordParams(deviceId,recordStatusCloud,recordStartTimeCloud,
				recordStopTimeCloud);
		Log.i("http", "url="+SET_DEVICE_RECORD_URL);
		String result = HttpClientHelper.executeRequest(SET_DEVICE_RECORD_URL, "GET", params);
		Log.i("http", "setDeviceRecord="+result);
		// The whole reply object is returned; reading any result code inside it is left to the
		// caller.
		return new JSONObject(result);
	}

	/**
	 * Adds device_id and the three record keys with the _cloud suffix the endpoint expects.
	 */
	public SyParameters buildSetDeviceRecordParams(String deviceId,String recordStatusCloud,String recordStartTimeCloud,
			String recordStopTimeCloud){
		SyParameters params = new SyParameters(ver,id,token);
		params.add("device_id", deviceId);
		params.add("record_status_cloud", recordStatusCloud);
		params.add("record_start_time_cloud", recordStartTimeCloud);
		params.add("record_stop_time_cloud", recordStopTimeCloud);
		return params;
	}

	/**
	 * 设置设备报警
	 * @param deviceId 设备的ID
	 * @param alarmStatus 报警状态
	 * @param alarmStartTime 报警开启时间
	 * @param alarmStopTime 报警关闭时间
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject setDeviceAlarm(String deviceId,String alarmStatus,String alarmStartTime,
			String alarmStopTime) throws SyException, JSONException{
		// Same flow as setDeviceRecord, but the alarm keys carry no _cloud suffix, so the two
		// builders cannot be swapped.
		SyParameters params = buildSetDeviceAlarmParams(deviceId,alarmStatus,alarmStartTime,alarmStopTime);
		Log.i("http", "url="+SET_DEVICE_ALARM_URL);
		String result = HttpClientHelper.executeRequest(SET_DEVICE_ALARM_URL, "GET", params);
		Log.i("http", "setDeviceAlarm="+result);
		// A malformed reply throws JSONException to the caller.
		return new JSONObject(result);
	}

	public SyParameters buildSetDeviceAlarmParams(String deviceId,String alarmStatus,String alarmStartTime,
			String alarmStopTime){
		// Keys are device_id, alarm_status, alarm_start_time and alarm_stop_time, each holding
		// exactly the caller's string.
		SyParameters params = new SyParameters(ver,id,token);
		params.add("device_id", deviceId);
		params.add("alarm_status", alarmStatus);
		params.add("alarm_start_time", alarmStartTime);
		params.add("alarm_stop_time", alarmStopTime);
		return params;
	}

	/**
	 * 获取设备报警设置
	 * @param deviceId 设备的ID
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject getDeviceAlarmSet(String deviceId) throws SyException, JSONException{
		// Reading the alarm settings and reading the record settings send identical parameters;
		// only the endpoint differs.
		SyParameters params = buildDeviceIdParams(deviceId);
		Log.i("http", "url="+GET_DEVICE_ALARM_SET_URL);
		String result = HttpClientHelper.executeRequest(GET_DEVICE_ALARM_SET_URL, "GET", params);
		Log.i("http", "getDeviceAlarmSet="+result);
		return new JSONObject(result);
	}

	/**
	 * 获取设备录像设置
	 * @param deviceId 设备的ID
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject getDeviceRecordSet(String deviceId) throws SyException, JSONException{
		// Uses the same device_id-only parameter set as getDeviceAlarmSet.
		SyParameters params = buildDeviceIdParams(deviceId);
		Log.i("http", "url="+GET_DEVICE_RECORD_SET_URL);
		String result = HttpClientHelper.executeRequest(GET_DEVICE_RECORD_SET_URL, "GET", params);
		Log.i("http", "getDeviceRecordSet="+result);
		return new JSONObject(result);
	}

	/**
	 * Shared by every request that needs nothing beyond the device id. That covers alarm and
	 * record settings, the introduction, favourites, deletion, play permission, the icon query and
	 * upload, share state, share friends and likes.
	 */
	public SyParameters buildDeviceIdParams(String deviceId){
		SyParameters params = new SyParameters(ver,id,token);
		params.add("device_id", deviceId);
		return params;
	}

	/**
	 * 获取摄像头简介
	 * @param deviceId 设备的ID
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject getDeviceIntroduce(String deviceId) throws SyException, JSONException{
		// A read-only query that sends only the device id.
		SyParameters params = buildDeviceIdParams(deviceId);
		Log.i("http", "url="+GET_DEVICE_INTRODUCE_URL);
		String result = HttpClientHelper.executeRequest(GET_DEVICE_INTRODUCE_URL, "GET", params);
		Log.i("http", "getDeviceIntroduce="+result);
		return new JSONObject(result);
	}

	/**
	 * 添加我的收藏
	 * @param deviceId 设备的ID
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject addMyFavi(String deviceId) throws SyException, JSONException{
		// Adding and removing a favourite send identical parameters, so the endpoint alone decides
		// which action runs. Swapping the two URL constants would silently reverse the action.
		SyParameters params = buildDeviceIdParams(deviceId);
		Log.i("http", "url="+ADD_MYFAVI_URL);
		String result = HttpClientHelper.executeRequest(ADD_MYFAVI_URL, "GET", params);
		Log.i("http", "addMyFavi="+result);
		return new JSONObject(result);
	}

	/**
	 * 删除我的收藏
	 * @param deviceId 设备的ID
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject delMyFavi(String deviceId) throws SyException, JSONException{
		// Sends the same parameter set as addMyFavi.
		SyParameters params = buildDeviceIdParams(deviceId);
		Log.i("http", "url="+DEL_MYFAVI_URL);
		String result = HttpClientHelper.executeRequest(DEL_MYFAVI_URL, "GET", params);
		Log.i("http", "delMyFavi="+result);
		return new JSONObject(result);
	}

	/**
	 * 删除设备
	 * @param deviceId 设备的ID
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject delDevice(String deviceId) throws SyException, JSONException{
		// Deletion goes out as the same GET, with the same device_id-only parameters, as the
		// read-only calls.
		SyParameters params = buildDeviceIdParams(deviceId);
		Log.i("http", "url="+DEL_DEVICE_URL);
		String result = HttpClientHelper.executeRequest(DEL_DEVICE_URL, "GET", params);
		Log.i("http", "delDevice="+result);
		return new JSONObject(result);
	}

	/**
	 * 获取设备播放权限
	 * @param deviceId 设备的ID
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject getDevicePlayPower(String deviceId) throws SyException, JSONException{
		// The permission result is returned as raw JSON; deciding whether playback is allowed is
		// left to the caller.
		SyParameters params = buildDeviceIdParams(deviceId);
		Log.i("http", "url="+GET_DEVICE_PLAY_POWER_URL);
		String result = HttpClientHelper.executeRequest(GET_DEVICE_PLAY_POWER_URL, "GET", params);
		Log.i("http", "getDevicePlayPower="+result);
		return new JSONObject(result);
	}

	/**
	 * 获取是否上传摄像头图标
	 * @param deviceId 设备的ID
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject getIfUploadCamIcon(String deviceId) throws SyException, JSONException{
		// Sends only the device id to ask about the icon state; the upload itself goes through
		// uploadCamIcon.
		SyParameters params = buildDeviceIdParams(deviceId);
		Log.i("http", "url="+GET_IFUPLOAD_CAM_ICON_URL);
		String result = HttpClientHelper.executeRequest(GET_IFUPLOAD_CAM_ICON_URL, "GET", params);
		Log.i("http", "getIfUploadCamIcon="+result);
		return new JSONObject(result);
	}

	/**
	 * 上传摄像头图标
	 * @param deviceId 设备的ID
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject uploadCamIcon(String deviceId,File[] files) throws SyException, JSONException{
		// The device id and base values ride along as parameters next to the files.
		SyParameters params = buildDeviceIdParams(deviceId);
		Log.i("http", "url="+UPLOAD_CAM_ICON_URL);
		// The only request not sent through executeRequest. postFile takes the file array as well
		// as the parameters, and the array is handed over unchanged, whether empty or null.
		String result = HttpClientHelper.postFile(UPLOAD_CAM_ICON_URL, files, params);
		Log.i("http", "uploadCamIcon="+result);
		return new JSONObject(result);
	}

	/**
	 * 获取设备分享状态
	 * @param deviceId 设备的ID
	 * @throws SyException
	 * @throws JSONException 
	 */
	public DeviceShareInfo getDeviceShareState(String deviceId) throws SyException, JSONException{
		SyParameters params = buildDeviceIdParams(deviceId);
		Log.i("http", "url="+GET_DEVICE_SHARE_STATE_URL);
		String result = HttpClientHelper.executeRequest(GET_DEVICE_SHARE_STATE_URL, "GET", params);
		Log.i("http", "getDeviceShareState="+result);
		// The reply is parsed to a JSONObject first, so malformed text raises JSONException before
		// DeviceShareInfo.parse runs.
		return DeviceShareInfo.parse(new JSONObject(result));
	}

	/**
	 * 分享设备给某一好友
	 * @param deviceId 设备的ID
	 * @param friendId 好友ID
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject shareDeviceToOneFriend(String deviceId,String friendId) throws SyException, JSONException{
		// Sharing with one friend and removing that share use one builder. The friend is sent
		// under the key friend, not friend_id.
		SyParameters params = buildDeviceShareFriendParams(deviceId,friendId);
		Log.i("http", "url="+SHARE_DEVICE_TO_ONE_FRIEND_URL);
		String result = HttpClientHelper.executeRequest(SHARE_DEVICE_TO_ONE_FRIEND_URL, "GET", params);
		Log.i("http", "shareDeviceToOneFriend="+result);
		return new JSONObject(result);
	}

	/**
	 * Shared by shareDeviceToOneFriend and delShareOneFriend; only the target URL tells the two
	 * apart.
	 */
	public SyParameters buildDeviceShareFriendParams(String deviceId,String friendId){
		SyParameters params = new SyParameters(ver,id,token);
		params.add("device_id", deviceId);
		params.add("friend", friendId);
		return params;

	}

	/**
	 * 删除已分享给某一好友
	 * @param deviceId 设备的ID
	 * @param friendId 好友ID
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject delShareOneFriend(String deviceId,String friendId) throws SyException, JSONException{
		// Sends exactly the same parameters as shareDeviceToOneFriend, so only the URL constant
		// separates adding a share from removing one.
		SyParameters params = buildDeviceShareFriendParams(deviceId,friendId);
		Log.i("http", "url="+DEL_SHARE_ONE_FRIEND_URL);
		String result = HttpClientHelper.executeRequest(DEL_SHARE_ONE_FRIEND_URL, "GET", params);
		Log.i("http", "delShareOneFriend="+result);
		return new JSONObject(result);
	}

	/**
	 * 获取设备分享好友
	 * @param deviceId 设备的ID
	 * @throws SyException
	 * @throws JSONException 
	 */
	public FriendsInfoList getDeviceFriend(String deviceId) throws SyException, JSONException{
		SyParameters params = buildDeviceIdParams(deviceId);
		Log.i("http", "url="+GET_DEVICE_FRIEND_URL);
		String result = HttpClientHelper.executeRequest(GET_DEVICE_FRIEND_URL, "GET", params);
		Log.i("http", "getDeviceFriend="+result);
		// Like getDeviceList, this passes the raw text to FriendsInfoList.parse instead of a
		// JSONObject.
		return FriendsInfoList.parse(result);
	}

	/**
	 * 好友共享
	 * @param deviceId 设备的ID
	 * @param share 分享状态
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject setDeviceShareFriend(String deviceId,String share) throws SyException, JSONException{
		// The share status string is passed through as given; its allowed values are not checked
		// here.
		SyParameters params = buildSetDeviceShareFriendParams(deviceId,share);
		Log.i("http", "url="+SET_DEVICE_SHARE_FRIEND_URL);
		String result = HttpClientHelper.executeRequest(SET_DEVICE_SHARE_FRIEND_URL, "GET", params);
		Log.i("http", "setDeviceShareFriend="+result);
		return new JSONObject(result);
	}

	/**
	 * Sends the sharing status under the key share, the same key buildSetDeviceSharePublicParams
	 * uses for public sharing.
	 */
	public SyParameters buildSetDeviceShareFriendParams(String deviceId,String share){
		SyParameters params = new SyParameters(ver,id,token);
		params.add("device_id", deviceId);
		params.add("share", share);
		return params;
	}

	/**
	 * 获取设备公开类型
	 * @throws SyException
	 * @throws JSONException 
	 */
	public PublicVideoTypeList getPublicType() throws SyException, JSONException{
		// There are no per-request keys, so the public type list depends only on the base version,
		// id and token.
		SyParameters params = new SyParameters(ver,id,token);
		Log.i("http", "url="+GET_PULIC_TYPE_URL);
		String result = HttpClientHelper.executeRequest(GET_PULIC_TYPE_URL, "GET", params);
		Log.i("http", "getPublicType="+result);
		// The raw reply text goes straight to PublicVideoTypeList.parse.
		return PublicVideoTypeList.parse(result);
	}

	/**
	 * 设置设备公开分享
	 * @param deviceId 设备的ID
	 * @param share 分享状态
	 * @param type 分享类型
	 * @param introduce 分享介绍
	 * @param shareStartTime 分享开始时间
	 * @param shareStopTime 分享结束时间
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject setDeviceSharePublic(String deviceId,String share,String type,String introduce,
			String shareStartTime,String shareStopTime) throws SyException, JSONException{
		// All six values pass through untouched. introduce is free text, yet it is sent as a GET
		// parameter like the rest.
		SyParameters params = buildSetDeviceSharePublicParams(deviceId,share,type,introduce,
				shareStartTime,shareStopTime);
		Log.i("http", "url="+SET_DEVICE_SHARE_PULIC_URL);
		// Also sent as GET, so a long introduce value travels with the other parameters rather
		// than in a request body.
		String result = HttpClientHelper.executeRequest(SET_DEVICE_SHARE_PULIC_URL, "GET", params);
		Log.i("http", "setDeviceSharePublic="+result);
		return new JSONObject(result);
	}

	public SyParameters buildSetDeviceSharePublicParams(String deviceId,String share,String type,
			String introduce,String shareStartTime,String shareStopTime){
		// Parameters are added in argument order: device_id, share, type, introduce, then the two
		// share times.
		SyParameters params = new SyParameters(ver,id,token);
		params.add("device_id", deviceId);
		params.add("share", share);
		params.add("type", type);
		params.add("introduce", introduce);
		params.add("share_start_time", shareStartTime);
		params.add("share_stop_time", shareStopTime);
		return params;
	}

	/**
	 * 设备点赞
	 * @param deviceId 设备的ID
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject devClickGood(String deviceId) throws SyException, JSONException{
		// Sends a like for the device using only its id; the server's reply is returned as raw
		// JSON.
		SyParameters params = buildDeviceIdParams(deviceId);
		Log.i("http", "url="+DEV_CLICK_GOOD_URL);
		String result = HttpClientHelper.executeRequest(DEV_CLICK_GOOD_URL, "GET", params);
		Log.i("http", "devClickGood="+result);
		return new JSONObject(result);
	}

	/**
	 * 检测设备更新
	 * @param deviceVer 设备版本
	 * @param deviceId 设备的ID
	 * @throws SyException
	 * @throws JSONException
	 */
	public DeviceUpdateInfo checkDeviceUpdate(String deviceVer,String deviceId) throws SyException, JSONException{
		// deviceVer comes first in the arguments, while the builder adds device_id before
		// device_ver. Swapping the two arguments at a call site would send each value under the
		// other key.
		SyParameters params = buildCheckDeviceUpdateParams(deviceVer,deviceId);
		Log.i("http", "url="+CHECK_DEVICE_UPDATE_URL);
		String result = HttpClientHelper.executeRequest(CHECK_DEVICE_UPDATE_URL, "GET", params);
		Log.i("http", "checkDeviceUpdate="+result);
		// The reply is parsed to a JSONObject before DeviceUpdateInfo.parse, so malformed text
		// raises JSONException first.
		return DeviceUpdateInfo.parse(new JSONObject(result));
	}

	/**
	 * Private, unlike the other builders, so only checkDeviceUpdate builds this parameter set.
	 */
	private SyParameters buildCheckDeviceUpdateParams(String deviceVer,String deviceId){
		SyParameters params = new SyParameters(ver, id, token);
		params.add("device_id", deviceId);
		params.add("device_ver", deviceVer);
		return params;

	}

}
