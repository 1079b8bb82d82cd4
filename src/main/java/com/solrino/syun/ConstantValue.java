/*
 * Holds shared constants: relative file names for head photos, the gallery and crash-log folders
 * under the external storage root, an image MIME type, and two integer tags that mark data as
 * coming from a device or from a shared device.
 */
package com.solrino.syun;

import android.os.Environment;

public class ConstantValue {

    public static final String  VERSION                             = "3";
	
	public static final String  URL_ROOT_LOCAL_HEADPHOTO   = "/SYUN/HeadPhoto";
	public static final String  URL_LOCAL_HEADPHOTO         = "/head_photo_.jpg";
	public static final String  URL_SOURCE_LOCAL_HEADPHOTO  = "/source_head_photo_.jpg";
	public static final String  URL_TMP_LOCAL_HEADPHOTO     = "/tmp_head_photo_.jpg";
	/**
	 * Read once when the class is first loaded, and the gallery path below is built from it, so
	 * both keep the storage root as it was at that moment.
	 */
	public static final String  URL_SDCARD_ROOT_PATH        = Environment.getExternalStorageDirectory().toString();
	/*相册存储的目录*/
	public static final String URL_GALLERY_PATH = URL_SDCARD_ROOT_PATH + "/SYUN/Gallery/";
	
	public static final String  IMAGE_TYPE                          = "image/png";
	
	/**用于标识数据的来源，设备和分享设备*/
	public static final int TYPE_DEVICE = 1;
	public static final int TYPE_SHARE = 2;
	
	public static final String URL_ROOT_CRASHLOG = "/SYUN/CrashLog/"; 
	
}
