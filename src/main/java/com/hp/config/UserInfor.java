/*
 * Holds the app's server result codes, the preference keys and defaults for profile, push and
 * update-time values, and mutable static fields that other code shares in memory. Each getter
 * passes a key, a type code and a default to SharedPreferencesMgr.getSharedPreferences and casts
 * the Object it returns. Each setter passes the same key and type code to setSharedPreferences.
 * Throughout this class, type code 1 goes with String values, 2 with int and 3 with boolean, so a
 * key should always be read and written with the same code. getResult turns a numeric result code
 * into a message for the user.
 */
package com.hp.config;

import android.content.Context;

/**
 * Every member is static, so the mutable fields act as process-wide state that any caller can read
 * or change, and they keep their last value until the process ends.
 */
public class UserInfor {
	
	//http返回值
	public static final int SERVICE_EXCEPTION = -1; //服务器异常错误
	/**
	 * getResult switches on the same numbers written as literals, not on these constants, so
	 * adding or changing a code means editing both places; codes not listed, such as 10002 or
	 * 10010, fall to its default message.
	 */
	public static final int RESULT_SUCESS = 0;  //返回成功
	public static final int PARAMS_ERROR = 10001;  //参数错误
	public final static int ILLEGAL_USER_ID = 10003;  //不合法的UserID
	public final static int VERIFY_CODE_FAILE = 10004; //验证码验证失败
	public final static int RECORD_DOUBLE_ERROR = 10005; //记录重复错误
	public final static int USER_PASSWORD_ERROR = 10006; //登录或密码错误
	public final static int ALREADY_REGISTERED = 10007; //已经注册
	public final static int ALREADY_BLIDED_THIRD = 10008; //已绑定第三方ID
	public final static int OLD_PASSWORD_ERROR = 10009; //原密码错误
	public final static int ALREADY_COLLECTED = 10011; //已收藏
	public final static int ALREADY_ATTENTED = 10012; //已关注
	public final static int ALREADY_PRAISE = 10013; //已点赞
	public final static int USER_NOT_EXIST = 10014; //账号不存在
	public final static int ACTIVITY_JOIN_FAILED = 10019; //活动人数已满，报名失败
	public final static int REQUEST_SOURCES_ERROR = 20001; //请求来源错误
	
	/**
	 * Each extension includes the leading dot, so it can be appended straight onto a base file
	 * name.
	 */
	public static String PIC_FORMAT = ".png";
	public static String PIC_FORMAT_1 = ".jpg";
	public static String PIC_FORMAT_2 = ".jpeg";
   
	//百度推送相关
	public static boolean IS_BAIDU_PUSH_SUBMIT = false; //百度标签提交SharedPreferences标识
	/**
	 * getIsSubmitBaiduPush and setIsSubmitBaiduPush read and write this key with type code 3; the
	 * in-memory IS_BAIDU_PUSH_SUBMIT above is a separate value that those methods neither read nor
	 * update.
	 */
	public static String BAIDU_PUSH_SUBMIT = "baiduPushSubmit";
	public static String BAIDU_PUSH_USER_ID = "baiduPushuserId";
	public static String BAIDU_PUSH_CHANNEL_ID = "baiduPushChannelId";
	
	//用户设置
	public static String HEAD_URL ="head_url";
	/**
	 * What is stored is the string value, not the constant name, so changing a value leaves
	 * anything saved under the old key unreachable through these getters.
	 */
	public static String HEAD_PATH = "head_path";
	public static String NICK_NAME ="name";
	public static String PHONE_NUMBER = "number";
	public static String PASSWORD = "password";
	public static String USER_DISEASE_ID ="disease_id";
	public static String USER_DISEASE_NAME = "disease_name";
	public static String USER_DISEASE_STAGE = "disease_stage";
	public static String USER_DISEASE_TREAT = "disease_treat";
	public static String USER_DIAGNOSIS_TIME = "diagnosis_time";
	public static String USER_OPERATION_TIME = "operation_time";
	public static String USER_CHEMOTHERAPY_TIME = "chemotherapy_time";
	public static String USER_RADIOTHERAPY_TIME = "radiotherapy_time";

	//自动更新时间
	public static String CITY_LAST_UPDATE = "city_last_update";
	/**
	 * Update times are kept as strings rather than numbers, so any comparison or parsing is left
	 * to the callers; their getters pass DEFAULT_USER_ID as the default.
	 */
	public static String DISEASE_LAST_UPDATE = "disease_last_update";
	public static String TUMOR_LAST_UPDATE = "tumor_last_update";
		
	
	//新窗口时活动跳转标识
	public static int user_activity_switch = -1;
	/**
	 * Start values are -1 and 0; because these are static, a value set for one screen stays
	 * visible to the next reader until someone assigns it again.
	 */
	public static int user_activity_type = 0;
	
	//暂存变量，用于显示用
	public static String temp_user_state_disease = "";
	/**
	 * These temp_ values live only in memory and nothing in this class writes them to preferences,
	 * so a process restart returns them to their start values while the persisted copies stay
	 * readable through getDiseaseId and the related getters.
	 */
	public static String temp_user_state_disease_id = ""; //用于保存肿瘤id
	public static String temp_user_state_state = "";
	public static String temp_user_state_disease_state = "";
	public static String temp_user_operation_time = "";
	public static String temp_user_diagnosis_time = ""; //诊断时间；
	public static String temp_user_chemotherapy_time = "";
	public static String temp_user_state_radiotherapy_time = "";
	public static String AREA = "area";
	public static String AGE = "age";
	public static String SEX = "sex";
	public static String TOKEN = "token"; //用户验证机制
	public static int COLLECT_TYPE = -1;
	public static String IS_VIP = "is_vip";
	public static String IMEI = "imei";
	public static String SCORE = "score";
	/**
	 * Written with type code 2 by setCaseCount and read back through an Integer cast in
	 * getCaseCount with default 0.
	 */
	public static String CASE_COUNT = "case_count";//病历数量
	public static String LOGIN_DAY_COUNT = "login_day_count";//登录天数
	
	/**
	 * Passed as the default by most String getters here, including head url, number, password, the
	 * disease fields, update times, token and user id, so changing this value changes what all of
	 * them yield when no value is stored.
	 */
	public static String DEFAULT_USER_ID = "";
	public static String USER_ID = "user_id";
	public static String VISITOR_LOGIN = "visitor_login"; //游客登录
	/**
	 * getIsLogin reads USER_LOGIN as a type 3 boolean key.
	 */
	public static String USER_LOGIN = "user_login"; //用户登录
	
	/**
	 * All three start false and, being static, are shared by every reader in the process.
	 */
	public static boolean USER_INFO_UPDATE = false;
	public static boolean HOW_DO_SHARE = false;
	public static boolean INFOR_SHARE = false;
	
	//判断正在请求的界面，防止加载两次同样的内容
	public static int PAGE_ITEM_COUNT = 10; //每次取出的数据
	/**
	 * DATA_FLAG starts true, and PAGE_ITEM_COUNT fixes the page size at 10; because both are
	 * static, one screen changing them changes what every other screen sees.
	 */
	public static boolean DATA_FLAG = true;
	
	//返回提示	
	public static String OLD_PASSWORD_ERROR_text = "原密碼錯誤";
                             
    
	
	//获取服务器的推送标签提交标识
    public static boolean getIsSubmitBaiduPush(Context context){
    	boolean isSubmitBaiduPush;
    	  // The default false is autoboxed to match type code 3, and the Boolean cast unboxes the
    	  // result into the primitive.
    	  isSubmitBaiduPush = (Boolean) SharedPreferencesMgr.getSharedPreferences(
    			  context,UserInfor.BAIDU_PUSH_SUBMIT,3, false);
    	 return isSubmitBaiduPush ;
    }
    
  //设置服务器的推送标签提交标识
    public static void setIsSubmitBaiduPush(Context context,boolean baiduPushSubmit){
    	  // Writes under the same key and type code 3 that getIsSubmitBaiduPush reads, which keeps
    	  // the two methods paired.
    	  SharedPreferencesMgr.setSharedPreferences(
    			 context, UserInfor.BAIDU_PUSH_SUBMIT, 3,baiduPushSubmit );
    }
    
  //获取baidu push标签的userId
    public static String getBaiduPushUserId(Context context){
    	String baiduPushUserId;
    	  // Reads with type code 1 and passes a literal empty default, not DEFAULT_USER_ID, so
    	  // changing that shared default does not affect the push ids.
    	  baiduPushUserId = (String) SharedPreferencesMgr.getSharedPreferences(
    			context,UserInfor.BAIDU_PUSH_USER_ID, 1, "");
    	 return baiduPushUserId;
    }
    
  //设置baidu push标签的userId
    public static void setBaiduPushUserId(Context context,String baiduPushuserId){
    	  // Pairs with getBaiduPushUserId through the same key and type code 1.
    	  SharedPreferencesMgr.setSharedPreferences(
    			 context, UserInfor.BAIDU_PUSH_USER_ID, 1,baiduPushuserId);
    }
    
  //获取baidu push标签的channelId
    public static String getBaiduPushChannelId(Context context){
    	String baiduPushChannelId;
    	  baiduPushChannelId = (String) SharedPreferencesMgr.getSharedPreferences(
    			context,UserInfor.BAIDU_PUSH_CHANNEL_ID, 1, "");
    	 return baiduPushChannelId;
    }
    
  //设置baidu push标签的channelId
    public static void setBaiduPushChannelId(Context context,String baiduPushChannelId){
    	  SharedPreferencesMgr.setSharedPreferences(
    			 context, UserInfor.BAIDU_PUSH_CHANNEL_ID, 1,baiduPushChannelId);
    }
	
	//获取用户头像图片的下载路径
	public static String getHeadUrl(Context context){
		String headUrl;
		// Reads with type code 1 and falls back to DEFAULT_USER_ID.
		headUrl = (String) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.HEAD_URL,1, UserInfor.DEFAULT_USER_ID);
		return headUrl;
	}
			
	//获取用户头像图片的本地路径
	public static String getHeadPath(Context context){
		String headPath;
		headPath = (String) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.HEAD_PATH,1, UserInfor.DEFAULT_USER_ID);
		return headPath;
	}
			
	//获取用户昵称
	public static String getName(Context context){
		String name;
		// Unlike the other string getters, the default here is a fixed placeholder text, so a
		// missing nickname yields that text rather than the shared default.
		name = (String) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.NICK_NAME,1, "昵称未设置");
		return name;
	}
			
	//获取用户电话号码
	public static String getNumber(Context context){
		String number;
		number = (String) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.PHONE_NUMBER,1, UserInfor.DEFAULT_USER_ID);
		return number;
	}
			
	
	//存取用户电话号码
		public static void setNumber(Context context,String number){
			 // Stores under PHONE_NUMBER with type code 1, the same pair getNumber reads.
			 SharedPreferencesMgr.setSharedPreferences(
					context,UserInfor.PHONE_NUMBER,1,number );
		}
		
	//获取用户密码
	public static String getPassword(Context context){
		String password ;
		password = (String) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.PASSWORD,1, UserInfor.DEFAULT_USER_ID);
		return password;
	}
			
	//获取用户的疾病id
	public static String getDiseaseId(Context context){
		String diseaseId;
		diseaseId = (String) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.USER_DISEASE_ID,1, UserInfor.DEFAULT_USER_ID);
		return diseaseId;
	}
	
  //设置用户的疾病id
	public static void setDiseaseId(Context context,String diseaseId ){
		// Writes the key that getDiseaseId reads; the in-memory temp_user_state_disease_id is not
		// touched here.
		SharedPreferencesMgr.setSharedPreferences(
				context,UserInfor.USER_DISEASE_ID,1,diseaseId );
	}
			
	//获取疾病名称
	public static String getDiseaseName(Context context){
		String diseaseName;
		diseaseName = (String) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.USER_DISEASE_NAME,1, UserInfor.DEFAULT_USER_ID);
	    return diseaseName;
	}
	 
	//存取疾病名称
	public static void setDiseaseName(Context context,String diseaseName){
		SharedPreferencesMgr.setSharedPreferences(
				context,UserInfor.USER_DISEASE_NAME,1,diseaseName);
	}
		
	//获取当前疾病所在的阶段
	public static String getDiseaseStage(Context context){
	    String diseaseStage;
	    diseaseStage = (String) SharedPreferencesMgr.getSharedPreferences(
	    		context,UserInfor.USER_DISEASE_STAGE,1, UserInfor.DEFAULT_USER_ID );
	    return diseaseStage;
	}
			
   //	存储当前疾病所在的阶段
	public static void setDiseaseStage(Context context,String diseaseStage ){
	  SharedPreferencesMgr.setSharedPreferences(
			  context,UserInfor.USER_DISEASE_STAGE,1, diseaseStage);	
	}
			
	//获取疾病当前治疗方案
	public static String getDiseaseTreatStage(Context context){
	    String  diseaseTreatStage;
	    // The stored key is USER_DISEASE_TREAT, so search by the constant rather than by the
	    // method's name when tracing this value.
	    diseaseTreatStage =  (String) SharedPreferencesMgr.getSharedPreferences(
	    		context,UserInfor.USER_DISEASE_TREAT,1, UserInfor.DEFAULT_USER_ID);
	    return diseaseTreatStage;
	}
	
	//存储疾病当前治疗方案
	public static void setDiseaseTreatStage(Context context,String diseaseTreatStage ){
		SharedPreferencesMgr.setSharedPreferences(
				  context,UserInfor.USER_DISEASE_TREAT,1, diseaseTreatStage);	
	}
			
	//诊断时间
	public static String getDiagnosisTime(Context context){
		 String  diagnosisTime;
		 // The time is kept as an opaque string; this class checks no format, so whatever
		 // setDiagnosisTime stored comes back unchanged.
		 diagnosisTime =  (String) SharedPreferencesMgr.getSharedPreferences(
				 context,UserInfor.USER_DIAGNOSIS_TIME,1, UserInfor.DEFAULT_USER_ID );
		return diagnosisTime;
	}
	//存储诊断时间
	public static void setDiagnosisTime(Context context,String diagnosisTime ){
		  SharedPreferencesMgr.setSharedPreferences(
				  context,UserInfor.USER_DIAGNOSIS_TIME,1, diagnosisTime );	
	}
			
	//手术时间
	public static String getOperationTime(Context context){
	   String operationTime;
	   operationTime =  (String) SharedPreferencesMgr.getSharedPreferences(
			   context,UserInfor.USER_OPERATION_TIME,1, UserInfor.DEFAULT_USER_ID);
	   return operationTime;
	}
	//存储手术时间
	public static void setOperationTime(Context context,String operationTime ){
		  SharedPreferencesMgr.setSharedPreferences(
				  context,UserInfor.USER_OPERATION_TIME,1, operationTime );	
	}
			
	//化疗时间
	public static String getChemotherapyTime(Context context){
	  String chemotherapyTime;
	  chemotherapyTime =  (String) SharedPreferencesMgr.getSharedPreferences(
			  context,UserInfor.USER_CHEMOTHERAPY_TIME,1, UserInfor.DEFAULT_USER_ID);
	  return chemotherapyTime;
	}
	//存储化疗时间
		public static void setChemotherapyTime(Context context,String chemotherapyTime ){
			  SharedPreferencesMgr.setSharedPreferences(
					  context,UserInfor.USER_CHEMOTHERAPY_TIME,1, chemotherapyTime );	
		}
			
	 //放疗时间
	public static String getRadiotherapyTime(Context context){
	  String radiotherapyTime;
	  radiotherapyTime =  (String) SharedPreferencesMgr.getSharedPreferences(
			  context,UserInfor.USER_RADIOTHERAPY_TIME,1, UserInfor.DEFAULT_USER_ID);
	  return radiotherapyTime ;
	}
	//存储放疗时间
	public static void setRadiotherapyTime(Context context,String radiotherapyTime ){
		  SharedPreferencesMgr.setSharedPreferences(
				  context,UserInfor.USER_RADIOTHERAPY_TIME,1, radiotherapyTime );	
	}
			
	//获取 城市上次更新的时间
	public static String getCityLastUpdate(Context context){
		String lastCityUpdate;
		lastCityUpdate =  (String) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.CITY_LAST_UPDATE,1, UserInfor.DEFAULT_USER_ID);
		return lastCityUpdate ;
	}
			
	//存储城市上次更新的时间	
	public static void setCityLastUpdate(Context context,String cityLastUpdate ){
		  // Pairs with getCityLastUpdate through CITY_LAST_UPDATE and type code 1.
		  SharedPreferencesMgr.setSharedPreferences(
				  context,UserInfor.CITY_LAST_UPDATE,1, cityLastUpdate );	
	}
	
	//获取 疾病上次更新的时间
	public static String getDiseaseLastUpdate(Context context){
		String lastDiseaseUpdate;
		lastDiseaseUpdate =  (String) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.DISEASE_LAST_UPDATE,1, UserInfor.DEFAULT_USER_ID);
		return lastDiseaseUpdate ;
	}
						
	//存储疾病上次更新的时间	
	public static void setDiseaseLastUpdate(Context context,String diseaseLastUpdate ){
		  SharedPreferencesMgr.setSharedPreferences(
				  context,UserInfor.DISEASE_LAST_UPDATE,1, diseaseLastUpdate );	
	}
			
		//获取 肿瘤上次更新的时间
	public static String getTumorLastUpdate(Context context){
		String lastTumorUpdate;
		lastTumorUpdate =  (String) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.TUMOR_LAST_UPDATE,1, UserInfor.DEFAULT_USER_ID);
		return lastTumorUpdate ;
	}
				
			
	//存储肿瘤上次更新的时间	
	public static void setTumorLastUpdate(Context context,String tumorLastUpdate ){
		  SharedPreferencesMgr.setSharedPreferences(
				  context,UserInfor.TUMOR_LAST_UPDATE,1, tumorLastUpdate);	
	}
				
	//验证机制token
	public static String getToken(Context context){
		String token;
		// Reads the TOKEN key with type code 1 and falls back to DEFAULT_USER_ID.
		token = (String) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.TOKEN,1, UserInfor.DEFAULT_USER_ID);
		return token;
	}
	
	// 获取用户病例数
	public static int getCaseCount(Context context) {
		int caseCount;
		// The default 0 is boxed to Integer, and the result is cast to Integer and then unboxed;
		// if the object returned for this key were not an Integer, the cast would throw
		// ClassCastException.
		caseCount = (Integer) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.CASE_COUNT,2, 0);
		return caseCount;
	}
	
	// 设置用户病例数
	public static void setCaseCount(Context context,int caseCount){
		 // The int is autoboxed and written with type code 2, which matches the Integer cast in
		 // getCaseCount.
		 SharedPreferencesMgr.setSharedPreferences(
				 context,UserInfor.CASE_COUNT,2,caseCount);
	}
	
	// 获取用户登录天数
	public static int getLoginDayCount(Context context) {
		int loginDayCount;
		// Same read pattern as getCaseCount: type code 2 with a default of 0, cast through
		// Integer.
		loginDayCount = (Integer) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.LOGIN_DAY_COUNT,2, 0);
		return loginDayCount;
	}
	
	// 设置用户登录天数
	public static void setLoginDayCount(Context context,int loginDayCount){
		 SharedPreferencesMgr.setSharedPreferences(
				 context,UserInfor.LOGIN_DAY_COUNT,2,loginDayCount);
	}
			
	//获取用户ID
	public static String getUseId(Context context){
		String useId;
		// Reads USER_ID with type code 1 and DEFAULT_USER_ID as the fallback, the same key and
		// default used for the other profile strings.
		useId = (String) SharedPreferencesMgr.getSharedPreferences(context,
				UserInfor.USER_ID, 1, UserInfor.DEFAULT_USER_ID);
		return useId;
	}

	//获取用户登录标识
	public static boolean getIsLogin(Context context) {
		boolean isLogin;
		// Reads the USER_LOGIN key with type code 3 and passes false as the default.
		isLogin = (Boolean) SharedPreferencesMgr.getSharedPreferences(
				context,UserInfor.USER_LOGIN,3, false);
		return isLogin;
	}
	
	//http请求返回值配置
    public static String getResult(int resultId){
    	String result ;
    	// Trace: getResult(10007) matches its case, assigns the already-registered message and
    	// breaks; getResult(10010) matches no case and gets the default text. Each case ends in
    	// break, so exactly one assignment runs.
    	switch(resultId){
    	case -1: result = "服务器异常错误";
    		break;
    	case 0: result = "请求成功";
    		break;
    	case 10001: result = "参数错误";
    		break;
    	case 10003: result = "不合法的UserID";
    		break;
    	case 10004: result = "验证码验证失败";
    		break;
    	case 10005: result = "记录重复错误";
    		break;
    	case 10006: result = "用户或密码错误";
    		break;
    	case 10007: result = "此手机号已注册，您可直接登录";
    		break;
    	case 10008: result = "此手机号已绑定其他第三方账号";
    		break;
    	case 10009: result = "原密码错误";
    		break;
    	case 10011: result = "已收藏";
    		break;
    	case 10012: result = "已关注";
    		break;
    	case 10013: result = "已点赞";
    		break;
    	case 10014: result = "账号不存在";
			// This break is needed; without it, 10014 would fall through and its message would be
			// overwritten by the 10019 text.
			break;
    	case 10019: result = "报名失败，活动人数已满！";
			break;
    	case 20001: result = "请求来源错误";
    		break;
    	// As the last label, default needs no break, and it ensures result is assigned on every
    	// path, which Java's definite-assignment rule requires before the return.
    	default: result = "未知原因引起";
    	}
		return result ;	
    }

}
