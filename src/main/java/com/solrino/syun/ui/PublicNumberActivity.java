package com.solrino.syun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.domain.DeviceList;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.domain.PubNumCommentInfo;
import com.solrino.syun.domain.PubNumCommentList;
import com.solrino.syun.domain.PublicNumberInfo;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.PublicNumberService;
import com.solrino.syun.net.ReviewService;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.ui.adapter.PubNumCommentAdapter;
import com.solrino.syun.ui.adapter.PubNumDevicesAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号主页：由"publicNumberInfo"或"publicId"(可带"deviceId")启动
 */
@EActivity(R.layout.activity_public_number)
public class PublicNumberActivity extends BaseActivity implements RefreshListView.PullToRefreshListener {
	@ViewById(R.id.common_top_title) TextView topTitleTView;
	@ViewById(R.id.act_public_number_iv_logo) ImageView logoIView;
	@ViewById(R.id.act_public_number_tv_name) TextView nameTView;
	@ViewById(R.id.act_public_number_tv_count) TextView countTView;
	@ViewById(R.id.act_public_number_btn_good) Button goodBtn;
	@ViewById(R.id.act_public_number_btn_focus) Button focusBtn;
	@ViewById(R.id.act_public_number_gv_devices) GridView devicesGView;
	@ViewById(R.id.act_public_number_rlv_comments) RefreshListView commentRLView;

	private PublicNumberService publicNumberService;
	private ReviewService reviewService;
	private PublicNumberInfo publicNumberInfo;
	private String publicId;
	private String deviceId;
	private List<DevicesInfo> devices = new ArrayList<DevicesInfo>();
	private List<PubNumCommentInfo> comments = new ArrayList<PubNumCommentInfo>();
	private PubNumDevicesAdapter devicesAdapter;
	private PubNumCommentAdapter commentAdapter;
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();
		publicNumberService = new PublicNumberService(ConstantValue.VERSION, userId, token);
		reviewService = new ReviewService(ConstantValue.VERSION, userId, token);
		publicNumberInfo = (PublicNumberInfo) getIntent().getSerializableExtra("publicNumberInfo");
		publicId = publicNumberInfo != null ? publicNumberInfo.public_id : getIntent().getStringExtra("publicId");
		deviceId = getIntent().getStringExtra("deviceId");
		if (deviceId == null) {
			deviceId = "";
		}
	}

	@AfterViews
	public void init() {
		topTitleTView.setText("公众号");
		devicesAdapter = new PubNumDevicesAdapter(this, devices, R.layout.adapter_act_pub_num_devices);
		devicesGView.setAdapter(devicesAdapter);
		devicesGView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选中摄像头，查看它的评论
				deviceId = devices.get(position).getId();
				devicesAdapter.setSelected(position);
				devicesAdapter.notifyDataSetChanged();
				getReviewList("1");
			}
		});
		ListView commentLView = commentRLView.getListView();
		commentAdapter = new PubNumCommentAdapter(this, comments, R.layout.list_comment_item_pub_video_play);
		commentLView.setAdapter(commentAdapter);
		commentRLView.setOnRefreshListener(this, 7);
		commentRLView.setLoadMore();
		loadPublic();
	}

	@Background
	public void loadPublic() {
		showLoadingDialog();
		try {
			if (publicNumberInfo == null) {
				publicNumberInfo = publicNumberService.findPublicById(publicId);
			}
			showInfo();
			DeviceList deviceList = publicNumberService.getPublicDevices(publicId, "1");
			showDevices(deviceList.deviceList);
		} catch (SyException e) {
			showToast(e.getMessage());
		} catch (JSONException e) {
			showToast("解析异常");
		}
		cancelLoadingDialog();
		getReviewList("1");
	}

	@UiThread
	public void showInfo() {
		ImageLoader.getInstance().displayImage(ServerClient.IMG_ROOT + publicNumberInfo.public_logo_url, logoIView);
		nameTView.setText(publicNumberInfo.public_name);
		countTView.setText("摄像头 " + publicNumberInfo.device_count + "  关注 " + publicNumberInfo.focus_count
				+ "  赞 " + publicNumberInfo.good_count);
		goodBtn.setText(publicNumberInfo.good == 1 ? "已赞" : "赞");
		focusBtn.setText(publicNumberInfo.focus == 1 ? "取消关注" : "关注");
	}

	@UiThread
	public void showDevices(List<DevicesInfo> list) {
		devices.clear();
		devices.addAll(list);
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getId().equals(deviceId)) {
				devicesAdapter.setSelected(i);
			}
		}
		devicesAdapter.notifyDataSetChanged();
	}

	@Background
	public void getReviewList(String page) {
		try {
			PubNumCommentList list = reviewService.getPublicReviewList(deviceId, publicId, page);
			updateComments(page, list == null ? null : list.pubNumCommentList);
		} catch (SyException e) {
			showToast(e.getMessage());
			updateComments(page, null);
		} catch (JSONException e) {
			showToast("解析异常");
			updateComments(page, null);
		}
	}

	@UiThread
	public void updateComments(String page, List<PubNumCommentInfo> list) {
		if ("1".equals(page)) {
			currentPage = 1;
			comments.clear();
		}
		if (list != null && list.size() > 0) {
			if (!"1".equals(page)) {
				currentPage++;
			}
			comments.addAll(list);
		}
		commentAdapter.notifyDataSetChanged();
		commentRLView.finishRefreshing(list != null);
	}

	@Click(R.id.act_public_number_btn_good)
	@Background
	public void clickGood() {
		try {
			JSONObject jo = publicNumberService.publicClickGood(publicId);
			if (jo.optInt("ret") == 1 && publicNumberInfo != null) {
				publicNumberInfo.good = 1;
				publicNumberInfo.good_count++;
				showInfo();
			} else {
				showToast("您已经赞过了");
			}
		} catch (SyException e) {
			showToast(e.getMessage());
		}
	}

	@Click(R.id.act_public_number_btn_focus)
	@Background
	public void clickFocus() {
		if (publicNumberInfo == null) {
			return;
		}
		String state = publicNumberInfo.focus == 1 ? "0" : "1";
		try {
			JSONObject jo = new JSONObject(publicNumberService.focusPublic(publicId, state));
			if (jo.optInt("ret") == 1) {
				publicNumberInfo.focus = Integer.parseInt(state);
				publicNumberInfo.focus_count += "1".equals(state) ? 1 : -1;
				showInfo();
			} else {
				showToast("操作失败");
			}
		} catch (SyException e) {
			showToast(e.getMessage());
		} catch (JSONException e) {
			showToast("解析异常");
		}
	}

	/** 公众号资讯 */
	@Click(R.id.act_public_number_btn_news)
	public void clickNews() {
		if (publicNumberInfo != null) {
			Intent intent = new Intent(this, PubNumMsgActivity_.class);
			intent.putExtra("publicNumberInfo", publicNumberInfo);
			startActivity(intent);
		}
	}

	@Override
	public void initFont() {
	}

	@Override
	public void onRefresh() {
		getReviewList("1");
	}

	@Override
	public void onLoad() {
		getReviewList((currentPage + 1) + "");
	}
}
