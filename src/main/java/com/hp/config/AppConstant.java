package com.hp.config;

import android.os.Environment;

public class AppConstant {

	/**
	 * 连接与读取超时时间
	 */
	public final static int CONNECT_TIME_OUT = 10*1000;
	public final static int READ_TIME_OUT = 10*1000;
	
	/**
	 * 短信获取验证码请求码
	 */
	public static int SMS_VERIFY_CODE_REGISTER = 1;
	public static int SMS_VERIFY_CODE_LOG = 2;
	
	/**
     * 手机默认头像
     */
    public static String default_head = "";

    /**
     * 存储默认使用的数据路径
     */
    public static String app_dir = Environment.getDataDirectory().toString();

    /**
     * 存储默认使用的SD卡路径
     */
    public static String SD_dir = Environment.getExternalStorageDirectory()
            .toString() + "/SunShineDoctor/";

    /**
     * apk下载路径
     */
    public static final String APK_DIR_PATH = SD_dir + "apk/";
    public static final String IMAGE_DIR_PATH = SD_dir + "templepic/";
    public static final String ZIP_DIR_PATH = SD_dir + "templezip/";

    public static final String YUAN_PIC_DIR_PATH = SD_dir + "original_pic/";
	
    /**
     * 是否登录
     */
    public static boolean isLogin = false;
    
	public static boolean RIGHT_MENU_SHOW = false;			//判断右侧菜单是否显示
	public static boolean LEFT_MENU_SHOW = false;				//判断左侧菜单是否显示
	
	//for receiver
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
}
