/*
 * Wraps the review endpoints of the syservice backend, which post and page comments on a camera
 * device and on a public account. Each call has two steps. A public build...Params method starts a
 * fresh SyParameters from the ver, id and token held by AbsService and adds the endpoint fields.
 * That set then goes through HttpClientHelper, and the reply text becomes a JSONObject or is
 * handed to ReviewList.parse or PubNumCommentList.parse.
 */
package com.solrino.syun.net;

import android.util.Log;

import com.solrino.syun.domain.PubNumCommentList;
import com.solrino.syun.domain.ReviewList;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.http.HttpClientHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ReviewService
 * @Description: 评论服务请求接口实现
 */
public class ReviewService extends AbsService {
	
	/**
	 * All four review addresses are fixed on port 81, so they do not follow the host or port
	 * fields in ServerClient.
	 */
	private static final String SUBMIT_DEVICE_REVIEW_URL = "http://api.cloudcam.example:81/syservice/review/submit_device_review";
	
	private static final String GET_REVIEW_LIST_URL = "http://api.cloudcam.example:81/syservice/review/get_device_review_list";
	
	
	private static final String GET_PUBLIC_REVIEW_LIST_URL = "http://api.cloudcam.example:81/syservice/review/get_public_review_list";
	
	private static final String SUBMIT_PUBLIC_REVIEW_URL = "http://api.cloudcam.example:81/syservice/review/submit_public_review";
	
	/**
	 * ver, id and token are kept by AbsService and passed into every SyParameters this service
	 * builds, so one instance sends the same credentials on every call.
	 */
	public ReviewService(String ver, String id, String token) {
		super(ver, id, token);
	}
	
	/**
	 * 摄像机留言
	 * 
	 * @return
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject submitDeviceReview(String deviceId,String fatherId,String content,File[] imags)
			throws SyException, JSONException  {
		SyParameters params = buildSubmitDeviceReviewParams(deviceId,fatherId,content);
		// The images go out as a file upload with the form fields. The JSONObject constructor
		// throws JSONException whenever the reply text is not a JSON object.
		String result = HttpClientHelper.postFile(SUBMIT_DEVICE_REVIEW_URL, imags, params);
		return new JSONObject(result);
	}
	
	/**
	 * 请求参数构造接口
	 * 
	 * @return
	 */
	public SyParameters buildSubmitDeviceReviewParams(String deviceId,String fatherId,String content) {
		SyParameters params = new SyParameters(ver, id, token);
		params.add("device_id",deviceId );
		params.add("father_id", fatherId);
		params.add("content", content);
		// client_platform is fixed to android for every review submission, whether for a device or
		// a public account.
		params.add("client_platform", "android");
		return params;
	}
	
	/**
	 * 公众号发表留言
	 * 
	 * @return
	 * @throws SyException
	 * @throws JSONException
	 */
	public JSONObject submitPublicReview(String publicId,String fatherId,String content)
			throws SyException, JSONException  {
		SyParameters params = buildSubmitPublicReviewParams(publicId,fatherId,content);
		// This three-argument overload sends no device_id and no picture and goes as a GET
		// request, while the five-argument overload posts a file upload to the same address.
		String result = HttpClientHelper.executeRequest(SUBMIT_PUBLIC_REVIEW_URL, "GET", params);
		return new JSONObject(result);
	}

	/**
	 * 请求参数构造接口
	 * 
	 * @return
	 */
	public SyParameters buildSubmitPublicReviewParams(String publicId,String fatherId,String content) {
		SyParameters params = new SyParameters(ver, id, token);
		params.add("public_id",publicId );
		params.add("father_id", fatherId);
		params.add("content", content);
		params.add("client_platform", "android");
		return params;
	}

	/**
	 * 摄像机评论请求接口
	 * 
	 * 
	 * @throws SyException
	 * @throws JSONException
	 */
	public ReviewList getDeviceReviewList(String deviceId, String page)
			throws SyException, JSONException {
		SyParameters params = buildGetDeviceReviewListParams(deviceId, page);
		String result = HttpClientHelper.executeRequest(GET_REVIEW_LIST_URL,
				"GET", params);
		return ReviewList.parse(result);
	}

	/**
	 * 摄像机评论请求参数构造
	 * 
	 * @return
	 */
	public SyParameters buildGetDeviceReviewListParams(String deviceId,String page) {
		SyParameters params = new SyParameters(ver, id, token);
		params.add("device_id", deviceId);
		params.add("page", page);
		return params;
	}
	
	/**
	 * 公众号留言分页请求接口
	 * 
	 * 
	 * @throws SyException
	 * @throws JSONException
	 */
	public PubNumCommentList getPublicReviewList(String deviceId,String publicId,String page)
			throws SyException, JSONException {
		// Page size is fixed at "10" here; only a direct call to buildPublicReviewListParams can
		// pick another size.
		SyParameters params = buildPublicReviewListParams(deviceId,publicId, page, "10");
		
		Log.i("http", "url=" + GET_PUBLIC_REVIEW_LIST_URL + ",params=" + params.toString());
		
		String result = HttpClientHelper.executeRequest(GET_PUBLIC_REVIEW_LIST_URL,
				"GET", params);
		Log.i("http", "getPublicReviewList=" + result);
		
		return PubNumCommentList.parse(result);
	}

	/**
	 * 获取公众号留言请求参数构造
	 * 
	 * @return
	 */
	public SyParameters buildPublicReviewListParams(String deviceId,String publicId, String page,String pageSize) {
		SyParameters params = new SyParameters(ver, id, token);
		params.add("device_id",deviceId);
		params.add("public_id", publicId);
		params.add("page", page);
		params.add("page_size", pageSize);
		return params;
	}
	
	/**
	 * 公众号发表留言，可附带一张图片
	 */
	public JSONObject submitPublicReview(String deviceId,String publicId,String fatherId,String content,File imags)
			throws SyException, JSONException  {
		// Uses the four-argument builder, which adds device_id ahead of the fields the
		// three-argument builder sets.
		SyParameters params = buildSubmitPublicReviewParams(deviceId,publicId,fatherId,content);
		
		Log.i("http", "url=" + SUBMIT_PUBLIC_REVIEW_URL + ",params=" + params.toString());
		
		String result = null;
		// With no picture, a null array still goes to postFile, so this path always uses the
		// upload call. Otherwise the single file is wrapped in a one-element array because
		// postFile takes File[].
		if (imags == null) {
			result = HttpClientHelper.postFile(SUBMIT_PUBLIC_REVIEW_URL, null, params);
		} else {
			result = HttpClientHelper.postFile(SUBMIT_PUBLIC_REVIEW_URL, new File[]{imags}, params);
		}
		
		Log.i("http", "submitPublicReview=" + result);
		return new JSONObject(result);
	}

	/**
	 * 请求参数构造接口
	 * 
	 * @return
	 */
	public SyParameters buildSubmitPublicReviewParams(String deviceId,String publicId,String fatherId,String content) {
		SyParameters params = new SyParameters(ver, id, token);
		params.add("device_id",deviceId);
		params.add("public_id",publicId );
		params.add("father_id", fatherId);
		params.add("content", content);
		params.add("client_platform", "android");
		return params;
	}
}
