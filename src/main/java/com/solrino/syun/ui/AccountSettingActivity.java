/*
 * Lets the signed-in user change their nickname and head photo, then uploads both through
 * UserService. Photos come from the camera or the gallery and go to the system crop screen
 * (request 456). The cropped bitmap is kept in headphotoBitmap and also written as a temporary
 * file in the user's head-photo folder on external storage. The finish button uploads the
 * temporary file if it exists, otherwise the saved photo, otherwise no file. After a successful
 * upload the cropped bitmap is written again as the permanent photo and the screen closes. The
 * cached user info in SYunModel is fetched in the background when it is missing; the nickname
 * watcher reads it and setUserInfo updates it.
 */
package com.solrino.syun.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.CircleImageView;
import com.solrino.syun.domain.UserInfo;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.UserService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

/**
 * 账号设置界面
 * 
 */
@EActivity(R.layout.activity_account_setting)
public class AccountSettingActivity extends BaseActivity {

	private final static String TAG = AccountSettingActivity.class.getSimpleName();

	@ViewById(R.id.act_account_setting_flayout_root)
	FrameLayout rootFLay;
	@ViewById(R.id.act_account_setting_rlayout_head_photo)
	RelativeLayout headPhotoRLay;
	@ViewById(R.id.act_account_setting_rlayout_modify)
	RelativeLayout modifyRLay;
	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	@ViewById(R.id.act_account_setting_riv_head_photo)
	CircleImageView headPhotoIView;
	@ViewById(R.id.act_account_setting_iv_delete_text)
	ImageView deleteTextIView;

	@ViewById(R.id.act_account_setting_et_nick)
	EditText nickEText;

	@ViewById(R.id.act_account_setting_btn_finish)
	Button finishBtn;
	@ViewById(R.id.act_account_setting_btn_cancel)
	Button cancelBtn;
	@ViewById(R.id.act_account_setting_btn_take_photo)
	Button takePhotoBtn;
	@ViewById(R.id.act_account_setting_btn_local_photo)
	Button localPhotoBtn;

	private UserService userService;
	/**
	 * Holds the bitmap from the latest crop result and stays null until a crop returns. A non-null
	 * value lets the finish button show even when the nickname is unchanged, and after a
	 * successful upload it makes setUserInfo save the permanent photo.
	 */
	private Bitmap headphotoBitmap = null;
	/**
	 * One-element array reused as the upload file list; slot 0 is overwritten every time finish is
	 * pressed with a photo to send.
	 */
	private File[] files = new File[1];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();

		// The service is built once, with the user id and token read at creation time.
		userService = new UserService(ConstantValue.VERSION, userId, token);
	}

	@AfterViews
	public void init() {
		topTitleTView.setText("账户设置");
		nickEText.setText(SYunModel.getInstance().getUsername());
		// getUserInfo runs on a background thread, so initEditText just below still sees the old
		// cache. On a first visit that cache is null and the field falls back to the username.
		updateUserInfo();
		initHeadPhoto();
		initEditText();
	}

	/**
	 * 获取用户信息
	 */
	private void updateUserInfo() {
		if (SYunModel.getInstance().getUserInfo() == null) {
			if (SYunModel.getInstance().getUserID() != null) {
				getUserInfo(SYunModel.getInstance().getUserID());
			}
		}
	}

	private void initHeadPhoto() {
		// 获取SDCard指定目录下
		File root = Environment.getExternalStorageDirectory();
		// Folder layout is <external storage>/SYUN/HeadPhoto/<userId>/. It holds head_photo_.jpg
		// (saved), tmp_head_photo_.jpg (latest crop) and source_head_photo_.jpg (camera output).
		File headphoto = new File(root.getAbsolutePath() + "/SYUN/HeadPhoto" + "/" + SYunModel.getInstance().getUserID() + "/head_photo_.jpg");
		// 上次未保存的裁剪作废，不随下次保存上传
		new File(headphoto.getParentFile(), "tmp_head_photo_.jpg").delete();
		// The default icon is used both when no saved photo exists and when the file cannot be
		// decoded into a bitmap.
		if (headphoto.exists()) {
			Bitmap bitmap = getLoacalBitmap(headphoto);
			if (bitmap != null) {
				headPhotoIView.setImageBitmap(bitmap);
			} else {
				headPhotoIView.setImageResource(R.drawable.common_icon_head_photo);
			}
		} else {
			headPhotoIView.setImageResource(R.drawable.common_icon_head_photo);
		}
	}

	private Bitmap getLoacalBitmap(File file) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			// A missing file is caught and returns null, the same as data that BitmapFactory
			// cannot decode.
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private void initEditText() {
		if (SYunModel.getInstance().getUserInfo() != null) {
			if (!TextUtils.isEmpty(SYunModel.getInstance().getUserInfo().getCustomer_nickname())) {
				nickEText.setText(SYunModel.getInstance().getUserInfo().getCustomer_nickname());
			} else {
				nickEText.setText(SYunModel.getInstance().getUsername());
			}
		} else {
			nickEText.setText(SYunModel.getInstance().getUsername());
		}
		
		// The watcher decides when the delete icon and the finish button show. Empty text hides
		// only the delete icon and leaves the finish button as it was.
		nickEText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(nickEText.getText().toString())) {
					deleteTextIView.setVisibility(View.GONE);
				} else {
					// Finish is hidden only when no new crop exists and the text equals the cached
					// nickname. For example, with nickname "abc" and no crop, typing back to "abc"
					// hides it, and "abcd" shows it.
					if (headphotoBitmap == null && nickEText.getText().toString().equals(SYunModel.getInstance().getUserInfo().getCustomer_nickname())) {
						finishBtn.setVisibility(View.GONE);
					} else {
						finishBtn.setVisibility(View.VISIBLE);
					}
					deleteTextIView.setVisibility(View.VISIBLE);
				}
			}

			// The same check runs here on the text before the edit, so the visibility briefly
			// reflects the old value until onTextChanged runs with the new one.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (TextUtils.isEmpty(nickEText.getText().toString())) {
					deleteTextIView.setVisibility(View.GONE);
				} else {
					if (headphotoBitmap == null && nickEText.getText().toString().equals(SYunModel.getInstance().getUserInfo().getCustomer_nickname())) {
						finishBtn.setVisibility(View.GONE);
					} else {
						finishBtn.setVisibility(View.VISIBLE);
					}
					deleteTextIView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void initFont() {
	}

	@Override
	public void back(View v) {
		finish();
	}

	@Click({R.id.act_account_setting_btn_finish, R.id.act_account_setting_rlayout_modify, R.id.act_account_setting_iv_delete_text, R.id.act_account_setting_btn_take_photo, R.id.act_account_setting_btn_local_photo, R.id.act_account_setting_btn_cancel })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_account_setting_btn_finish:
			String nickname = nickEText.getText().toString();
			// Whitespace-only names are rejected. The 15-character limit counts the untrimmed
			// text, so "  abc" counts as 5.
			if (TextUtils.isEmpty(nickname.trim())) {
				showToast("昵称不能为空！");
			}else if (nickname.length() > 15) {
				showToast("昵称不能超过15个字！");
			} else {
				if (SYunModel.getInstance().getUserID() != null) {
					File root = Environment.getExternalStorageDirectory();
					File tmpHeadphoto = new File(root.getAbsolutePath() + "/SYUN/HeadPhoto" + "/" + SYunModel.getInstance().getUserID() + "/tmp_head_photo_.jpg");
					// Upload priority: the unsaved crop first, then the previously saved photo,
					// then no file at all.
					if (tmpHeadphoto.exists()) {
						files[0] = tmpHeadphoto;
						setUserInfo(SYunModel.getInstance().getUserID(), nickname, files);
					} else { //使用以前的数据保存
						File headphoto = new File(
								root.getAbsolutePath() + "/SYUN/HeadPhoto"
										+ "/" + SYunModel.getInstance().getUserID()
										+ "/head_photo_.jpg");
						if (headphoto.exists()) {
							files[0] = headphoto;
							setUserInfo(SYunModel.getInstance().getUserID(), nickname, files);
						} else {
							setUserInfo(SYunModel.getInstance().getUserID(), nickname, null);
						}
					}
				}
			}
			break;
		case R.id.act_account_setting_rlayout_modify:
			// Shows the panel with the camera, gallery and cancel buttons.
			headPhotoRLay.setVisibility(View.VISIBLE);
			break;
		case R.id.act_account_setting_iv_delete_text:
			// Clearing the text fires the watcher, which hides the delete icon.
			nickEText.setText(null);
			break;
		case R.id.act_account_setting_btn_take_photo:
			File root = Environment.getExternalStorageDirectory();
			File dir = new File(root.getAbsolutePath() + "/SYUN/HeadPhoto" + "/" + SYunModel.getInstance().getUserID());
			if (!dir.exists()) {
				dir.mkdirs(); //创建文件夹
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its full image to source_head_photo_.jpg, and result 123 reads it
			// back from the same path.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "/source_head_photo_.jpg")));
			startActivityForResult(intent, 123);
			break;
		case R.id.act_account_setting_btn_local_photo:
			// 从相册选择图片
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Request code 1 marks a gallery pick, whose result carries the chosen image URI.
			startActivityForResult(pickIntent, 1);
			break;
		case R.id.act_account_setting_btn_cancel:
			headPhotoRLay.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results do nothing. The request codes are 1 for gallery, 123 for camera and
		// 456 for crop.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					cropPhoto(data.getData());
				}
				break;

			case 123:
				File images = new File(Environment.getExternalStorageDirectory() 
						+ "/SYUN/HeadPhoto" 
						+ "/" + SYunModel.getInstance().getUserID()
						+ "/source_head_photo_.jpg");
				if (images.exists()) {
					cropPhoto(Uri.fromFile(images));
				}
				break;

			case 456:
				if (data != null) {
					// Because the crop intent sets return-data, the cropped bitmap comes back
					// inline under the "data" extra rather than as a file.
					headphotoBitmap = data.getExtras().getParcelable("data");
					if (headphotoBitmap != null) {
						// false writes the temporary file that the finish button later uploads.
						// The button is then shown and the source panel closed.
						savePic(headphotoBitmap,false);
						finishBtn.setVisibility(View.VISIBLE);
						headPhotoIView.setImageBitmap(headphotoBitmap);
						headPhotoRLay.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		// 调用系统中自带的图片剪裁  
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例  
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高  
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 456);
	}

	/**
	 * 保存裁剪的头像
	 * @param isSuccess 是否保存成功,否:临时文件
	 */
	public static void savePic(Bitmap headphotoBitmap, boolean isSuccess) {
		// Nothing is written when external storage is not mounted, and write errors are only
		// logged, so callers get no signal either way.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {  //SD卡是否已经加载
			// 获取SDCard指定目录下
			File root = Environment.getExternalStorageDirectory();
			File dir = new File(root.getAbsolutePath() + "/SYUN/HeadPhoto" + "/" + SYunModel.getInstance().getUserID());
			if (!dir.exists()) {
				dir.mkdirs(); //创建文件夹
			}
			File file;
			// true writes the permanent head_photo_.jpg and false writes tmp_head_photo_.jpg in
			// the same folder.
			if (isSuccess) {
				file = new File(dir, "/head_photo_.jpg");
			} else {
				file = new File(dir, "/tmp_head_photo_.jpg");
			}
			try {
				FileOutputStream fout = new FileOutputStream(file);
				headphotoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
				fout.flush();
				fout.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通过系统的裁剪功能，来裁剪照片
	 *
	 * @param data
	 */
	protected void doCropPhoto(Bitmap data) {
		// Passes a bitmap instead of a URI and asks for 128x128 output. It reuses request 456, so
		// the result goes through the same crop branch in onActivityResult.
		Intent intent = getCropImageIntent(data);
		startActivityForResult(intent, 456);
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	public static Intent getCropImageIntent(Bitmap data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", data);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);
		return intent;
	}

	@Background
	public void setUserInfo(String userID, String nickname, File[] file) {
		// This method runs on a background thread, while showLoadingDialog and showToast post
		// their work to the UI thread.
		showLoadingDialog();
		try {
			String ret = userService.setUserInfo(nickname, file).getString("ret");
			// "1" means success. The cached nickname is updated, the crop becomes the permanent
			// photo and the screen closes. Any other value shows a generic failure toast and keeps
			// the screen open.
			if ("1".equals(ret)) {
				SYunModel.getInstance().getUserInfo().setCustomer_nickname(nickname);
				if (headphotoBitmap != null) {
					savePic(headphotoBitmap,true);
				} 
				
				finish();
			}else{
				showToast("保存用户信息失败！");
			}
		} catch (SyException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		}catch (JSONException e) {
			e.printStackTrace();
			showToast("数据解析异常，保存失败！");
		}finally{
			// The dialog is dismissed on success, on an error code and after either caught
			// exception.
			cancelLoadingDialog();
		}
	}

	@Background
	public void getUserInfo(String userID) {
		try {
			UserInfo userInfo = userService.getUserInfo();
			// A null result leaves the cached user info unchanged.
			if (userInfo != null) {
				//在内存中保存一份用户信息,设置使用
				SYunModel.getInstance().setUserInfo(userInfo);
			}
		} catch (SyException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		}catch (JSONException e) {
			e.printStackTrace();
			showToast("数据解析异常，获取用户信息失败！");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the photo panel is visible, any key (including back) only hides the panel and
		// returns false instead of reaching the default handling.
		if (headPhotoRLay.getVisibility() == View.VISIBLE) {
			headPhotoRLay.setVisibility(View.GONE);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
