/*
 * Holds app-wide constants: broadcast action names, fixed status messages, storage directories
 * resolved once from the external storage root, key strings for saving video progress, and a brand
 * name copied from AppInfo when the class loads.
 */
package app.misavio;

import android.os.Environment;

import app.base.util.AppInfo;

import java.io.File;

public class AppConstants {

	// 系统全局变量
	public static final String ACTION_CLOSE_VIDEO_BCR = "com.elnoren.misavio.aphone.bcr.close.video";//关闭视频播放意图
	public static final String ACTION_SAVE_NOTE_SUCCESS = "com.mooc.savenotesuccess";
	public static final String MSG_SUBMIT_SUCCESS = "提交成功";
	public static final String MSG_SUBMIT_FAILED = "提交失败";
	public static final String MSG_APP_CRASHED = "程序异常闪退";
	public static final String APP_NAME = "misavio";

    	/**
    	 * Fixed when the class loads, under the external storage root, e.g. APP_DIR is
    	 * <root>/elnoren/misavio. SUBTITLES_DIR sits under the chaoxingmobile tree, not under
    	 * APP_DIR.
    	 */
    	public static final File APP_DIR = new File(Environment
		.getExternalStorageDirectory(), "elnoren" + File.separator + "misavio");
    	public static final File MOBILE_DIR = new File(Environment
		.getExternalStorageDirectory(), "elnoren" + File.separator + "chaoxingmobile");
	/**
	 * Static initializers run in textual order, and a forward reference by simple name would not
	 * compile, so APP_FILES_DIR and SUBTITLES_DIR must stay below APP_DIR and MOBILE_DIR.
	 */
	public static final File APP_FILES_DIR = new File(APP_DIR, "files");
	public static final File SUBTITLES_DIR = new File(MOBILE_DIR, "subtitles");

	public static final String KEY_SAVE_VIDEO_PROGRESS_URL = "saveVideoProgressUrl";
	public static final String KEY_SAVE_VIDEO_PROGRESS_TIME = "saveVideoProgressTime";

	/**
	 * Copied once at class load, so it does not follow later changes to AppInfo.BRAND_NAME.
	 */
	public static final String BRAND_NAME = AppInfo.BRAND_NAME;
}
