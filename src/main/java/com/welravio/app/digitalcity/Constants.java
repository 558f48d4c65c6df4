/*
 * Picks the configuration feed URL for one of two modes and holds shared keys for intents,
 * fragments, preferences and request codes. The static block calls setMode with the default mode
 * when the class loads, so CONFIG_FEED_URL is set before any other class can read it. A later
 * setMode call changes the URL and the recorded mode for every reader at once, because both are
 * mutable static fields.
 */
package com.welravio.app.digitalcity;

public class Constants {
	/***
	 * 0为正式服务器, 1 为config_path.json
	 */
	public static int CUR_DEBUG_MODE = 0;
	/**
	 * SERVER and PATH are the only two modes that setMode maps to a URL.
	 */
	public static final int SERVER= 0;
	
	public static final int PATH= 1;
	
	/**
	 * This field has no initializer, so the value the static block assigns at class load is not
	 * overwritten afterward.
	 */
	public static String CONFIG_FEED_URL;

	public static final String CONFIG_SAVE_FILENAME = "_config";
	
	public static void setMode(int mode) {
		switch (mode) {
		// For example, setMode(1) takes the PATH case, while setMode(0) selects the terminal
		// endpoint whose query carries a JSON object.
		case SERVER:
			CONFIG_FEED_URL = "http://203.0.113.12/app/terminal/terminal?json={\"terminal\":\"android\",\"mode\":\"config\",\"config_name\":\"config\"}";
			break;
		case PATH:
			CONFIG_FEED_URL = "http://203.0.113.12/config_path.json";
			break;
		// An unrecognized mode leaves the URL from the previous call in place, but the line below
		// still records it as the current mode.
		default:
			break;
		}
		
		CUR_DEBUG_MODE = mode;
	}
	
	static {
		// Static initializers run in textual order, so CUR_DEBUG_MODE already holds 0 here and the
		// SERVER URL is chosen at class load.
		setMode(CUR_DEBUG_MODE);
	}
	
	/**
	 * 定义的各个menu的进入跳转类型
	 */
	
	public static final String K_TH_JX_APP = "th.jx.app";//appid

	/**
	 * Every K_TH_JX_ value is a distinct dotted string, so any of them can serve as a key without
	 * clashing with another.
	 */
	public static final String K_TH_JX_FEED_SUMMARY = "th.jx.feed.summary";//概述
	public static final String K_TH_JX_FEED_FOLLOW = "th.jx.feed.follows";
	
	public static final String K_TH_JX_FEED_LAUNCHER = "th.jx.feed.launcher";
	public static final String K_TH_JX_FEED_MENU = "th.jx.feed.menu";
	public static final String K_TH_JX_FEED_VIDEO = "th.jx.feed.video";           //视频资讯
	public static final String K_TH_JX_FEED_CONTENT = "th.jx.feed.content";
	public static final String K_TH_JX_APP_UPLOAD = "th.jx.app.upload";
	
	public static final String K_TH_JX_FEED_CONTENT_IMAGES = "th.jx.feed.content.images";
	public static final String K_TH_JX_APP_OMNITURE = "th.jx.omniture";
	public static final String K_TH_JX_APP_GREETING = "th.jx.greeting";

	public static final String K_TH_JX_FEED_MENU_IMAGES = "th.jx.feed.menu.images";
	public static final String K_TH_JX_FEED_USER_IMAGES = "th.jx.feed.user.images";
	public static final String K_TH_JX_FEED_LAUNCHER_IMAGES = "th.jx.feed.launcher.images";
	public static final String K_TH_JX_FEED_CATEGORY = "th.jx.feed.category";//便民服务
	//选择是侧滑左/右
	public static final String FRAGMENT_KEY_POST_ENABLE = "FRAGMENT_KEY_POST_ENABLE";
	/**
	 * This key holds one of the two values below, which choose the left or right side menu.
	 */
	public static final String FRAGMENT_KEY_MENU_TYPE ="FRAGMENT_KEY_MENU_TYPE";
	public static final String FRAGMENT_VALUE_MENU_TYPE_LFFT ="LEFT";
	public static final String FRAGMENT_VALUE_MENU_TYPE_RIGHT="RIGHT";
	
	/**
	 * 各个页面间跳转需要的传递参数类型
	 */
	public static final String INTENT_KEY_MENU_ID = "INTENT_KEY_MENU_ID";
	public static final String INTENT_KEY_TITLE = "INTENT_KEY_TITLE";
	
	/**
	 * The stored text lacks the trailing S of the constant's name, so readers must use the
	 * constant and not retype the string.
	 */
	public static final String INTENT_KEY_PARAMS = "INTENT_KEY_PARAM";
	public static final String INTENT_KEY_PARAMS_2 = "INTENT_KEY_PARAM_2";
	public static final String INTENT_KEY_MAP_START = "INTENT_KEY_MAP_START";
	public static final String INTENT_KEY_MAP_END = "INTENT_KEY_MAP_END";
	public static final String INTENT_KEY_POS = "INTENT_KEY_POS";
	public static final String INTENT_KEY_GALLERY_POSITION = "INTENT_KEY_GALLERY_POSITION";
	public static final String INTENT_KEY_POST_TYPE ="INTENT_KEY_POST_TYPE";
	public static final String INTENT_KEY_MENU_TARGETVIEW = "INTENT_KEY_MENU_TARGETVIEW";
	
	/**
	 * These three post types are distinct ints from 0 to 2.
	 */
	public static final int INTENT_VALUE_POST_TEXT =0;
	public static final int INTENT_VALUE_POST_PIC =1;
	public static final int INTENT_VALUE_POST_PHOTO =2;
	public static final String INTENT_VALUE_LAUNCER_AD = "INTENT_VALUE_LAUNCER_AD";
	public static final String INTENT_VALUE_LAUNCER_HELP = "INTENT_VALUE_LAUNCER_HELP";
	
	public static final String POST_TERMINAL = "android";
	/**
	 * 需要用到的几个menu的类型
	 */
	public static final String MENU_FLAVOR_LOGIN = "login";
	public static final String MENU_FLAVOR_CONTENT = "content";
	public static final String MENU_FLAVOR_BARCODE = "barcode";
	public static final String MENU_FLAVOR_CATEGORUY = "category";
	public static final String MENU_FLAVOR_SETTING = "setting";
	
	/**
	 * 接口返回数据中用到的几个json串中的参数的key值
	 */
	public static final String K_GREETING_PARAM_TITLE = "title";
	public static final String K_GREETING_PARAM_MESSAGE = "message";
	public static final String K_GREETING_PARAM_UPGRADEURL = "upgradeUrl";
	public static final String K_GREETING_PARAM_FORCEUPGRADE = "forceUpgrade";
	
	/**
	 * requestCode
	 */
	public static final int REQUEST_CODE_UPDATE = 1;
	public static final int REQUEST_CODE_LOGIN = 2;
	public static final int REQUEST_CODE_REGISTRAT = 3;
	public static final int REQUEST_CODE_IMAGE = 4;
	public static final int REQUEST_CODE_CAMERA = 5;
	public static final int REQUEST_CODE_CROP = 6;
	public static final int REQUEST_CODE_PIC_SELECT = 7;
	public static final int REQUEST_CODE_PHOTO_CAPTURE = 8;
	public static final int REQUEST_CODE_PUBLIC = 9;
	public static final int REQUEST_CODE_BARCODE = 10;
	
	/**
	 * 相关路径
	 */
	public static final String LOG_TAG = "DigitalCity";
	/**
	 * The leading slash lets these names be appended straight onto a directory path string.
	 */
	public static final String FACE_NAME = "/face.jpg";
	public static final String FACE_NAME_TEMP = "/face_temp.jpg";

	/**
	 * 存储的prefercnce名称以及其中的key值
	 */
	public static final String PREFERCNCE_NAME = "digitl_city";
	public static final String PREFERCNCE_KEY_GPS_LAT = "preference_gps_lat";
	public static final String PREFERCNCE_KEY_GPS_LON = "preference_gps_lon";
	public static final String PREFERCNCE_KEY_VERSION_CODE = "preference_key_versionCode";
	public static final String PREFERCNCE_KEY_IS_GET_CONFIG = "preference_key_is_get_config";
	public static final String PREFERCNCE_KEY_IS_LOGINED = "preference_key_is_login";
	public static final String PREFERCNCE_KEY_REMBER_PWD = "preference_key_is_rember_pwd";
	public static final String PREFERCNCE_KEY_USER_EMAIL = "preference_users_email";
	public static final String PREFERCNCE_KEY_USER_PHONE = "preference_users_phone";
	public static final String PREFERCNCE_KEY_USER_PWD = "preference_users_pwd";
	public static final String PREFERCNCE_KEY_USER_NAME = "preference_user_name";
	public static final String PREFERCNCE_KEY_USER_HEADNFACE_PATH = "preference_users_face_path";
	public static final String PREFERCNCE_KEY_USER_ID = "preference_user_id";
	public static final String PREFERCNCE_KEY_USER_HEADNFACE_URL = "preference_users_face_url";
	public static final String PREFERCNCE_KEY_USER_HEADNFACE_IS_CHANGED = "preference_users_face_is_changed";
	/**
	 * The key on the next line is this prefix followed by num, so any key built by appending num
	 * to this base is identical to it.
	 */
	public static final String PREFERCNCE_KEY_ROUTE_HISTORY_BASE = "preference_route_history_";
	public static final String PREFERCNCE_KEY_ROUTE_HISTORY_HUM = "preference_route_history_num";
}
