/*
 * Shows the user's alarm records in a pull-to-refresh list, fetching pages through AlarmService on
 * background threads and applying the results on the UI thread. The list field is the one store of
 * data: fetches replace or extend it, deletes and read marks change it, and updateData regroups it
 * by date, rebuilds the position-keyed MsgAlarmAdapter.isSelected map when items change, and
 * redraws. An edit event from the host activity switches to EDITMODE, which shows a bottom popup
 * for choose-all, delete and read-all. In NORMALMODE a tap marks the alarm read and opens a
 * full-screen detail popup. init must build both popups before the first fetch, because updateData
 * writes to deleteTView.
 */
package com.solrino.syun.ui.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.RefreshListView;
import com.solrino.syun.domain.MsgAlarmInfo;
import com.solrino.syun.domain.MsgAlarmList;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.event.MenuOpenInPrivateMsg;
import com.solrino.syun.event.NotifyPrivateMsgEditEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.AlarmService;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.ui.PrivateMsgActivity;
import com.solrino.syun.ui.adapter.MsgAlarmAdapter;
import com.solrino.syun.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_msg_alarm)
public class MsgAlarmFragment extends BaseFragment implements View.OnClickListener, RefreshListView.PullToRefreshListener{
	// 日志TAG
	private final static String TAG = "MsgAlarmFragment";
	
	private Button editBtn;
	/**
	 * Static, and assigned only in initEditPopupWindow; updateData(true) greys it out and disables
	 * it whenever the item set changes.
	 */
	public static TextView deleteTView;
	private TextView chooseAllTView, readAllTView;
	
	/**
	 * The host activity, cast in onCreateView; it supplies the loading dialog and the toasts used
	 * by every network path.
	 */
	private PrivateMsgActivity context;
	/**
	 * Mutated in place and never reassigned, because the adapter was built with this same
	 * instance.
	 */
	private List<MsgAlarmInfo> list = new ArrayList<MsgAlarmInfo>();
	private MsgAlarmAdapter adapter;
	ListView msgAlarmLView;
	@ViewById(R.id.frag_msg_refresh_view)
	RefreshListView refreshView;
	
	@ViewById(R.id.frag_msg_alarm_tv_refresh_hint)
	TextView refreshHintTView;
	
	@ViewById(R.id.frag_msg_alarm_rLayout_root)
	RelativeLayout rootRLay;
	
	private ImageButton closeIBtn;
	private TextView sourceTView, timeTView;
	private ImageView imgIView;
	
	private PopupWindow editPopupWindow;
	private PopupWindow showPopupWindow;
	
	public static final int NORMALMODE = 0;	// 正常模式，可点击每条item
	public static final int EDITMODE = 1;		// 编辑模式，查看item是否被选中
	
	/**
	 * Static; item taps are ignored while it is EDITMODE, and afterCancelBtnClick is the path back
	 * to NORMALMODE.
	 */
	public static int currentMode = NORMALMODE;
	/**
	 * Filled with the indexes sent in the last delete request.
	 */
	private List<Integer> delPosition;
	/**
	 * Highest page appended so far; a refresh resets it to 1, and onLoad asks for the page after
	 * it.
	 */
	private int currentPage = 1;
	
	public AlarmService alarmService;
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so edit and back events only reach a
		// fragment whose view exists.
		EventBus.getDefault().register(this);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Returns null so the AndroidAnnotations subclass inflates fragment_msg_alarm; the only
		// work here is building alarmService from the stored user id and token.
		this.context = (PrivateMsgActivity) getActivity();
		
		String userId = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();
		alarmService = new AlarmService(ConstantValue.VERSION, userId, token);
		return null;
	}

	@AfterViews
	public void init(){
		// refreshView is injected only after views are bound, which is why the list setup lives in
		// this @AfterViews method rather than in onCreateView.
		msgAlarmLView = refreshView.getListView();
		initListView();
		initEditPopupWindow();
		initShowPopupWindow();
		// Runs last, because updateList ends in updateData, which needs deleteTView from
		// initEditPopupWindow.
		getAlarmRecord("1");
	}
	
	/** 按日期分组：每个日期的第一项标记为分组项
	 * 
	 * @param list
	 * @return */
	private List<MsgAlarmInfo> handlerListWithGroup(List<MsgAlarmInfo> list) {
		// Flags the first item of each run of equal consecutive dates; dates A, A, B, A flag items
		// 0, 2 and 3. Only true is ever set here.
		if (list.size() != 0) {
			list.get(0).setGroup(true);
			
			String date = list.get(0).getDate();
			for (int i = 1; i < list.size(); i++) {
				if (!date.equals(list.get(i).getDate())) {
					list.get(i).setGroup(true);
					date = list.get(i).getDate();// 更新分组拿来判断的值
				}
			}
		}
		return list;
	}

	/**
	 * 初始化listView的方法
	 */
	private void initListView() {
		msgAlarmLView.setDividerHeight(1);
		refreshView.setOnRefreshListener(this,5);
		refreshView.setLoadMore();
		adapter = new MsgAlarmAdapter(context, list,R.layout.adapter_frag_msg_alarm_list);
		msgAlarmLView.setAdapter(adapter);
		msgAlarmLView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Log.i(TAG, "position="+position+",id="+id);
				if(currentMode==EDITMODE) return;	// 编辑模式只用于选择
				// The list is indexed by the row id passed in, not by position.
				MsgAlarmInfo msgAlarmInfo = list.get((int)id);
				// Marks this alarm read ("0") in the background while the popup opens at once.
				setAlarmState(list.get((int)id).getDevice_alarm_id(), "0");
				setShowPopupWindow(msgAlarmInfo);
				showPopupWindow.showAtLocation(rootRLay, Gravity.CENTER, 0, 0);
			}
			public void setShowPopupWindow(MsgAlarmInfo msgAlarmInfo){
				// imgIView
				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = new DisplayImageOptions
						.Builder()
						.showImageOnLoading(R.drawable.frag_msg_alarm_show_icon_default)
						.showImageForEmptyUri(R.drawable.frag_msg_alarm_show_icon_default)
						.showImageOnFail(R.drawable.frag_msg_alarm_show_icon_default)
						.build();
				// The stored picture path is relative and is appended to the image root; the
				// default icon covers loading, an empty path and failure.
				String imgUrl = ServerClient.IMG_ROOT + msgAlarmInfo.getPic_url();
				imageLoader.displayImage(imgUrl.trim(), imgIView, options, null);
				
				// timeTView
				int publishTimeState = DateUtil.formatDateTime(msgAlarmInfo.getDate()+" 12:00:00");
				switch (publishTimeState) {
					case 0:
						timeTView.setText("时间："+msgAlarmInfo.getTime());
						break;
					case 1:
						timeTView.setText("时间：今日 "+msgAlarmInfo.getTime());
						break;
					case 2:
						timeTView.setText("时间：昨日 "+msgAlarmInfo.getTime());
						break;
					case 3:
						timeTView.setText("时间："+msgAlarmInfo.getDate()+" "+msgAlarmInfo.getTime());
						break;
					default:
						break;
				}
				// sourceTView
				sourceTView.setText("来自："+msgAlarmInfo.getDevice_name());
			}
		});
	}
	
	@Background
	public void getAlarmRecord(String page){
		context.showLoadingDialog();
		try {
			MsgAlarmList alarms = alarmService.getAlarmRecord(page);
			ArrayList<MsgAlarmInfo> alarmList = alarms.alarmList;
			// A null page 1 becomes an empty list so the displayed list is cleared; a null later
			// page is passed on and ignored by updateList.
			if(alarmList==null&&"1".equals(page)){
				alarmList=new ArrayList<MsgAlarmInfo>();
			}
			updateList(page, alarmList);
			onRefreshComplete();
		} catch (SyException e) {
			e.printStackTrace();
			netError();
		} catch (JSONException e) {
			e.printStackTrace();
			netError();
		}
		// Runs after both success and failure, so the empty hint always matches whatever the list
		// now holds.
		updateListState();
		context.cancelLoadingDialog();
	}

	@UiThread
	public void updateList(String page, ArrayList<MsgAlarmInfo> alarmList){
			if(alarmList!=null){
				// Page 1 replaces the list. A later page is appended only when it has items: with
				// currentPage 1, a load asks for "2", and currentPage moves to 2 only if that page
				// returned rows, so an empty page gets asked for again on the next load.
				if("1".equals(page)){
					currentPage = 1;
					list.clear();
					list.addAll(alarmList);
					updateData(true);
				}else{
					if(alarmList.size()>0){
						currentPage+=1;
						list.addAll(alarmList);
						updateData(true);
					}
				}
			}
	}

	@UiThread
	public void updateListState(){
		// Mode 1 for an empty list and 3 otherwise, the same pair afterCancelBtnClick uses.
		if(list.size()==0){
			updateListViewMode(1);
			updateRefreshHintTView(View.VISIBLE);
		}else{
			updateListViewMode(3);
			updateRefreshHintTView(View.GONE);
		}
	}
	
	@Background
	public void setAlarmState(String alarm_ids,String isnew){
		try {
			JSONObject jObj = alarmService.setAlarmState(alarm_ids, isnew);
			String ret = jObj.getString("ret");
			
			if("1".equals(ret)){
				// A "|" means a batch request, which is only built by read-all from every item
				// with an id, so every item is marked read. A single id marks only the matching
				// item. A copy is walked, as a refresh may change the list on the UI thread meanwhile.
				if(alarm_ids.contains("|")){
					for(MsgAlarmInfo alarm:new ArrayList<MsgAlarmInfo>(list)){
						alarm.setIsnew("0");
					}
				}else{
					for(MsgAlarmInfo alarm:new ArrayList<MsgAlarmInfo>(list)){
						if(alarm_ids.equals(alarm.getDevice_alarm_id())){
							alarm.setIsnew("0");
						}
					}
				}
				updateData(false);
			}
		} catch (SyException e) {
			e.printStackTrace();
			context.showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			context.showToast("数据解析失败");
		}
	}
	
	/**
	 * Description: 删除选中的记录
	 */
	@Background
    public void deleteAlarm(String id,String alarm_ids){
    	context.showLoadingDialog();
    	try {
    		JSONObject jObj = alarmService.deleteAlarm(alarm_ids);
    		String ret = jObj.getString("ret");
    		if(!"1".equals(ret)){
    			context.showToast("抱歉，删除告警失败！");
    			context.cancelLoadingDialog();
    			return;
    		}
    		removeSelected();
		} catch (SyException e) {
			e.printStackTrace();
			context.showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			context.showToast("数据解析失败！");
		}
    	context.cancelLoadingDialog();
    }

    @UiThread
    public void removeSelected(){
    		// Keeps the rows whose isSelected flag is false; isSelected must therefore still be
    		// indexed like the list that was sent for deletion.
    		List<MsgAlarmInfo> listTmp = new ArrayList<MsgAlarmInfo>();
			for (int i = 0; list != null && i < list.size(); i++) {
				if (!MsgAlarmAdapter.isSelected.get(i)) {
					listTmp.add(list.get(i));
				}
			}
			if (list != null) {
				list.clear();
				list.addAll(listTmp);
				// true rebuilds the selection map for the shorter list, because old positions no
				// longer match its rows.
				updateData(true);
			}
    	// Deleting every row leaves edit mode and shows the empty hint.
    	if(list.size()==0){
			afterCancelBtnClick();
			updateRefreshHintTView(View.VISIBLE);
		}else{
			updateRefreshHintTView(View.GONE);
		}
    }
    
    @UiThread
    public void handleJsonOfDeleteAlarm(String jsonStr){
    	if(jsonStr==null || TextUtils.isEmpty(jsonStr.trim())){
    		context.showToast("网络异常，删除告警失败！");	
		}else{
			try {
				JSONObject obj = new JSONObject(jsonStr);
				String codeStr= obj.optString("ret");
				int code = Integer.parseInt(codeStr);
				switch (code) {
					case 1:// 访问接口成功
						List<MsgAlarmInfo> listTmp = new ArrayList<MsgAlarmInfo>();
						for (int i = 0; list != null && i < list.size(); i++) {
							if (!MsgAlarmAdapter.isSelected.get(i)) {
								listTmp.add(list.get(i));
							}
						}
						if (list != null) {
							list.clear();
							list.addAll(listTmp);
							updateData(true);
						}
						break;
					case -1:
						context.showToast("抱歉，删除告警失败！");
						break;
				}
			} catch (JSONException e) {
				Log.i("123456", "抱歉，解析异常，删除告警失败！");
				e.printStackTrace();
			}catch (NumberFormatException e) {
				Log.i("123456", "抱歉，服务端异常，删除告警失败！");
				e.printStackTrace();
			}
		}
    	
    	if(list.size()==0){
			afterCancelBtnClick();
			updateRefreshHintTView(View.VISIBLE);
		}else{
			updateRefreshHintTView(View.GONE);
		}
    }
	
	@UiThread
	public void updateRefreshHintTView(int state){
		refreshHintTView.setVisibility(state);
	}
	
	@UiThread
	public void updateListViewMode(int mode){
		refreshView.setModel(mode);
	}
	
	@UiThread
	public void onRefreshComplete(){
		refreshView.finishRefreshing(true);
	}
	
	@UiThread
	public void netError(){
		refreshView.finishRefreshing(false);
	}
	
	@UiThread
	public void updateData(boolean hasNew){
		handlerListWithGroup(list);
		if(hasNew){
			MsgAlarmAdapter.isSelected = new HashMap<Integer, Boolean>();
			// 初始化数据  
	        for (int i = 0; i < list.size(); i++) {  
	        	MsgAlarmAdapter.isSelected.put(i, false);  
	        }  
	        deleteTView.setTextColor(getResources().getColor(R.color.app_gray_deep));
		    deleteTView.setEnabled(false);
		}
        adapter.notifyDataSetChanged();
	}
	/**
	 * 这里接收到通知，控制页面和listView的编辑状态
	 * @param event
	 */
	public void onEventMainThread(IEvent event) {
		if (event instanceof NotifyPrivateMsgEditEvent) {
			editBtn = ((NotifyPrivateMsgEditEvent) event).editBtn;
			// The button label holds the mode: "编辑" means enter edit mode, any other label cancels
			// it. An empty list refuses to enter edit mode.
			if (editBtn.getText().equals("编辑")) {
				if (list!=null && list.size() == 0) {
					context.showToast("没有告警消息，无法编辑！");
				}else{
					editBtn.setText("取消");
					currentMode = EDITMODE;
					// Mode 0 on refreshView while editing, and updateData(true) starts the edit
					// with nothing ticked.
					refreshView.setModel(0);
					editPopupWindow.showAtLocation(rootRLay, Gravity.BOTTOM, 0, 0);
					deleteTView.setTextColor(getResources().getColor(R.color.app_gray_deep));
					deleteTView.setEnabled(false);
					updateData(true);
				}
			} else {
				afterCancelBtnClick();
			}
		}else if(event instanceof MenuOpenInPrivateMsg){
			afterCancelBtnClick();
		}
	}
	public void onEventMainThread(CommonEvent event) {
		switch (event.code) {
			case IEvent.KEY_BACK_WHEN_PRI_MSG:
				afterCancelBtnClick();
				break;
		}
		
	}
	
	/**
	 * 用于关闭编辑popupWindow，并且修改相关样式
	 */
	@UiThread
	public void afterCancelBtnClick() {
		// Safe before any edit event, when editBtn is still null.
		if(editBtn!=null){	
			editBtn.setText("编辑");
		}
		currentMode = NORMALMODE;
		if(list==null || list.size()==0){
			refreshView.setModel(1);
		}else{
			refreshView.setModel(3);
		}
		if(editPopupWindow.isShowing())
			editPopupWindow.dismiss();
		if(editBtn!=null){	
			editBtn.setText("编辑");
		}
		// false keeps isSelected, so the redraw only reflects the mode change.
		updateData(false);
	}
	
	/**
	 * 初始化编辑的popupWindow
	 */
	private void initEditPopupWindow() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// deleteTView is stored statically here and is first written by updateData, so this must
		// run before any data arrives.
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.popup_window_pri_msg, null);
		chooseAllTView = (TextView) rl.findViewById(R.id.act_pri_msg_tv_choose_all);
		deleteTView = (TextView) rl.findViewById(R.id.act_pri_msg_tv_delete);
		readAllTView = (TextView) rl.findViewById(R.id.act_pri_msg_tv_read_all);

		chooseAllTView.setOnClickListener(this);
		deleteTView.setOnClickListener(this);
		readAllTView.setOnClickListener(this);
		editPopupWindow = new PopupWindow(rl, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		editPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
	}
	
	/**
	 * 初始化显示图片的弹出框
	 */
	private void initShowPopupWindow(){
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.popup_window_frag_msg_alarm_show, null);
		imgIView = (ImageView) rl.findViewById(R.id.act_msg_alarm_show_iv_img);
		closeIBtn = (ImageButton) rl.findViewById(R.id.act_msg_alarm_show_ibtn_close);
		timeTView = (TextView) rl.findViewById(R.id.act_msg_alarm_show_tv_time);
		sourceTView = (TextView) rl.findViewById(R.id.act_msg_alarm_show_tv_source);
		closeIBtn.setOnClickListener(this);
		showPopupWindow = new PopupWindow(rl, 
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable and full-screen, so it takes input until closed by closeIBtn or the back key.
		showPopupWindow.setFocusable(true);
		showPopupWindow.setBackgroundDrawable(new BitmapDrawable());//不加这个，点击返回键也消失不掉
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.act_msg_alarm_show_ibtn_close:
				showPopupWindow.dismiss();
				break;
			case R.id.act_pri_msg_tv_choose_all:
				for (int i = 0; list != null && i < list.size(); i++) {
					// Ticks every index, then redraws with false so that these new ticks are not
					// reset.
					MsgAlarmAdapter.isSelected.put(i, true);
				}
				updateData(false);
				break;
			case R.id.act_pri_msg_tv_delete:
				StringBuffer params = new StringBuffer();
				delPosition = new ArrayList<Integer>(); 
				for (int i = 0; list != null && i < list.size(); i++) {
					// 如果为true，代表选中，用于删除时判断
					if (MsgAlarmAdapter.isSelected.get(i)) {
						delPosition.add(i);
						// Each selected id is followed by "|"; ids 7 and 9 give "7|9|", and the
						// trailing bar is cut to "7|9". With nothing selected no request is sent.
						params.append(list.get(i).getDevice_alarm_id()+"|");
					}
				}
				if(params.length()!=0){
					String alarm_ids = params.substring(0, params.length()-1);
					Log.e("MsgAlarmFragment", "alarm_ids="+alarm_ids);
					deleteAlarm("1", alarm_ids);
				}
				
				break;
			case R.id.act_pri_msg_tv_read_all:
				StringBuffer params1 = new StringBuffer();
				// Items without an id are skipped. A single id such as "5" has no "|", so
				// setAlarmState takes its single-id branch, which still marks that one item.
				for (MsgAlarmInfo msgAlarmInfo:list) {
					if (!TextUtils.isEmpty(msgAlarmInfo.getDevice_alarm_id())) {
						params1.append(msgAlarmInfo.getDevice_alarm_id()+"|");
					}
				}
				if(params1.length()!=0){
					String alarm_ids = params1.substring(0, params1.length()-1);
					Log.e("MsgAlarmFragment", "alarm_ids1="+alarm_ids);
					setAlarmState(alarm_ids, "0");
				}
				break;
		}
		
	}

	@Override
	@AfterViews
	public void initFont() {}

	@Override
	public void onRefresh() {
		getAlarmRecord("1");
	}

	@Override
	public void onLoad() {
		// Asks for the page after the last one appended; updateList advances currentPage only when
		// that page has rows.
		getAlarmRecord((currentPage+1)+"");
	}
}
