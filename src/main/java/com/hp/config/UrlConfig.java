/*
 * Builds the full endpoint URLs the client calls by joining one base address onto fixed server
 * paths, each held as a public static string. The base comes from the hp.server system property
 * and falls back to a built-in address. Every URL is concatenated once, when the class is
 * initialized, in declaration order. So the property must be set before anything first touches
 * this class, and later changes to ip or messageIp do not reach URLs already built. Paths fall
 * under two context roots, /client2_test and /sunny_client, so the server behind the base has to
 * answer both.
 */
package com.hp.config;

/**
 * Holds only fields, with no methods, so callers read the strings directly. The fields are not
 * final: any code can reassign one, and every later reader then sees the new value.
 */
public class UrlConfig {

	// 修改网络接口的时候需要修改这里的地址 (the system property hp.server points runs and tests elsewhere)
	 public static String ip = System.getProperty("hp.server", "http://203.0.113.10");

	//短信验证接口IP
		 public static String messageIp = System.getProperty("hp.server", "http://203.0.113.10");
	/**
	 * 首页快捷入口接口URL
	 */
	public static String getTodayNoticeUrl = ip
			+ "/client2_test/home/userPersonalInfo/todayInfo";

	public static String getHomeOtherInforUrl = ip
			+ "/client2_test/home/operation/getColumns";

	/**
	 * ip must stay declared above every field that uses it. Java rejects a plain forward reference
	 * to it, and a qualified one such as UrlConfig.ip would read null and yield a string starting
	 * with "null".
	 */
	public static String getArticlesUrl = ip
			+ "/client2_test/home/operation/getArticleByColumn";

	/**
	 * Sits under localUpdate rather than operation, in the same group as getQuestionStateUrl
	 * further down.
	 */
	public static String getAppVersionUrl = ip
			+ "/client2_test/home/localUpdate/checkClientVerDataUpgrade";

	public static String getHelpUrl = ip + "/client2_test/home/operation/hzbz";

	/**
	 * Like its neighbours, this holds only the address; the request method and any parameters are
	 * chosen by whoever uses it.
	 */
	public static String getAboutUsUrl = ip
			+ "/client2_test/home/operation/gywm";

	/**
	 * Only the address of setChannelId is kept here; what value is sent to it is left to the
	 * caller.
	 */
	public static String setBaiduPushUrl = ip
			+ "/client2_test/home/operation/setChannelId";

	// 获取线下活动信息
	public static String getOfflineActivityUrl = ip
			+ "/client2_test/home/operation/getActivityList";

	// 预定线下活动
	public static String orderActivityUrl = ip
			+ "/client2_test/home/userActive/userSignUpActivity";

	// 报名临床试验
	public static String orderClinicalUrl = ip
			+ "/client2_test/home/userActive/userSignUpClinical";

	// 游客登录
	public static String visitorLoginUrl = ip
			+ "/client2_test/home/userLoginReg/visitorLogin";

	// 用户登录
	public static String userLoginUrl = ip
			+ "/client2_test/home/userLoginReg/login";

	/**
	 * Lives under userPersonalInfo, while the activity and clinical sign-up URLs above it live
	 * under userActive.
	 */
	public static String myActivityUrl = ip
			+ "/client2_test/home/userPersonalInfo/myActivity";

	/**
	 * 查看更多资讯获取类型
	 */
	public static String inforTypesUrl = ip
			+ "/client2_test/home/operation/getRecommendColumn";

	/**
	 * 我的提问
	 */
	public static String getMyQuestionUrl = ip
			+ "/client2_test/home/userPersonalInfo/userAskList";

	/**
	 * 我的回答
	 */
	public static String getMyReplyQuestionUrl = ip
			+ "/client2_test/home/userPersonalInfo/userAskComments";

	/**
	 * 医院列表和医生列表<br>
	 * 查询结果列表
	 */
	public static String getHosDocListUrl = ip
			+ "/client2_test/home/operation/getDorInfo";

	/**
	 * Carries no query string, as does every URL in this class, so search terms have to be
	 * supplied separately by the caller.
	 */
	public static String getSearchListUrl = ip
			+ "/client2_test/home/operation/getSearchResult";

	/**
	 * getDoctorDetail is also the path of getRecommendDoctorUrl below, so the two fields start out
	 * holding equal strings.
	 */
	public static String getDoctorDetailUrl = ip
			+ "/client2_test/home/operation/getDoctorDetail";

	/**
	 * Hospital detail is a sibling of doctor detail under operation, on the same /client2_test
	 * root.
	 */
	public static String getHosDetailUrl = ip
			+ "/client2_test/home/operation/getHospitalDetail";

	/**
	 * Starts equal to getDoctorDetailUrl. Each field is its own concatenation, so reassigning one
	 * leaves the other unchanged.
	 */
	public static String getRecommendDoctorUrl = ip
			+ "/client2_test/home/operation/getDoctorDetail";

	/**
	 * 我的关注列表
	 */
	public static String getAttentionUrl = ip
			+ "/client2_test/home/userPersonalInfo/userCaresList";

	/**
	 * 预约医生信息
	 */
	public static String orderDoctorUrl = ip
			+ "/client2_test/home/userActive/userSubOrder";

	/**
	 * 获取预约记录
	 */
	public static String getOrderDoctorRecordUrl = ip
			+ "/client2_test/home/userPersonalInfo/userAppointment";

	/**
	 * 获取Banner信息
	 */
	public static String getHomeBannersUrl = ip
			+ "/client2_test/home/operation/getBanners";

	/**
	 * 获取城市列表
	 */
	public static String getCityListUrl = ip
			+ "/client2_test/home/operation/getProvinceInfo";

	/**
	 * 获取疾病列表
	 */
	public static String getDiseaseListUrl = ip
			+ "/client2_test/home/operation/getIllnessList";

	/**
	 * 抗癌指南获取肿瘤种类
	 */
	public static String getTumorListUrl = ip
			+ "/client2_test/home/operation/getIllnessColumn";

	/**
	 * 抗癌指南获取肿瘤相关信息列表
	 */
	public static String getTumorSearchListUrl = ip
			+ "/client2_test/home/operation/getIllnessArticle";

	/**
	 * 用户登录验证手机号
	 */
	public static String phoneMatchUrl = ip
			+ "/client2_test/home/userLoginReg/phoneMatch";

	/**
	 * 用户注册
	 */
	public static String registerUrl = ip
			+ "/client2_test/home/userLoginReg/register";

	/**
	 * 用户退出登录
	 */
	public static String logoutUrl = ip
			+ "/client2_test/home/userLoginReg/logout";

	/**
	 * 忘记密码
	 */
	public static String resetPasswordUrl = ip
			+ "/client2_test/home/userLoginReg/resetPassword";

	/**
	 * 修改密码
	 */
	public static String updatePasswordUrl = ip
			+ "/client2_test/home/userLoginReg/updatepassword";

	/**
	 * 修改名字
	 */
	public static String updateNicNameUrl = ip
			+ "/client2_test/home/userPersonalInfo/userInfoUpdate";

	/**
	 * 更新用户头像
	 */
	public static String updateHeadIconUrl = ip
			+ "/client2_test/home/userPersonalInfo/updateUserHeadIcon";

	/**
	 * Grouped with phoneMatchUrl and registerUrl under userLoginReg, but it points to a separate
	 * checkAccount path.
	 */
	public static String checkPhoneNumberUrl = ip
			+ "/client2_test/home/userLoginReg/checkAccount";

	/**
	 * The only URL built from messageIp instead of ip. messageIp reads the same property with the
	 * same default, so it normally shares ip's host. Because this value is fixed at class
	 * initialization, reassigning messageIp afterward leaves it unchanged.
	 */
	public static String getVertifyCodeUrl = messageIp
			+ "/client2_test/home/userActive/sendUserCheckSms";

	// 回复留言接口
	public static String sendFeedBackUrl = ip
			+ "/client2_test/home/userPersonalInfo/userFeedbackAppear";

	// 回复评论接口
	public static String sendCommentUrl = ip
			+ "/client2_test/home/userActive/userComment";
	/**
	 * 我的收藏
	 */
	public static String myCollectUrl = ip
			+ "/client2_test/home/userActive/userCare";

	/**
	 * 获取病例信息
	 */
	public static String getMedicalCaseUrl = ip
			+ "/client2_test/home/userActive/getUserCases";
	/**
	 * 创建病例
	 */
	public static String createMedicalCaseUrl = ip
			+ "/client2_test/home/userActive/userCreateCase";
	/**
	 * 更新病例
	 */
	public static String updateMedicalCaseUrl = ip
			+ "/client2_test/home/userActive/editUserCase";
	/**
	 * 获取病例详情
	 */
	public static String getMedicalCaseDetailUrl = ip
			+ "/client2_test/home/userActive/getCaseDetail";
	/**
	 * 删除病例
	 */
	public static String removeMedicalCaseUrl = ip
			+ "/client2_test/home/userActive/removeCase";

	/**
	 * 修改用户病症资料
	 */
	public static String setIllnessProfileUrl = ip
			+ "/client2_test/home/userActive/setIllnessProfile";

	/**
	 * 修改用户基础信息
	 */
	public static String setDateProfileUrl = ip
			+ "/client2_test/home/userActive/setDateProfile";
	/**
	 * 推荐医生
	 */
	public static String recommendDocUrl = ip
			+ "/client2_test/home/operation/recommendDor";

	/**
	 * 战胜癌症文章获取
	 */
	public static String getSuccessArticlsUrl = ip
			+ "/client2_test/home/operation/getRecommendCase";

	/**
	 * 天天吃点抗癌食物文章获取
	 */
	public static String getRecommendEatArticlsUrl = ip
			+ "/client2_test/home/operation/getRecommendEat";

	/**
	 * 肿瘤百科推荐问答
	 */
	public static String getTumorAnswersUrl = ip
			+ "/client2_test/home/operation/getAskContentList";

	/**
	 * Ends in userSendAsk under /client2_test. sendQuestionDialogueUrl uses the same tail under
	 * /sunny_client, so the two differ only in context root.
	 */
	public static String wantAskUrl = ip
			+ "/client2_test/home/userActive/userSendAsk";

	/**
	 * One of three load*Web fields, with loadInforWeburl and loadHowWebUrl, and all three point
	 * under /client2_test/home/operation.
	 */
	public static String loadServceWebUrl = ip
			+ "/client2_test/home/operation/userOrder";

	/**
	 * checkStatus sits under localUpdate, next to the version check in getAppVersionUrl.
	 */
	public static String getQuestionStateUrl = ip
			+ "/client2_test/home/localUpdate/checkStatus";

	/**
	 * The field name is spelled loadInforWeburl, with a lowercase u, unlike the other two load*Web
	 * fields, so references must match it exactly.
	 */
	public static String loadInforWeburl = ip
			+ "/client2_test/home/operation/zxlist";

	/**
	 * Shares the userHow tail word with nothing else here. The later how-data update check uses
	 * /sunny_client/home/localUpdate/checkHowDataUpdate instead.
	 */
	public static String loadHowWebUrl = ip
			+ "/client2_test/home/operation/userHow";

	/**
	 * The last URL on the /client2_test root; every field declared after this one is built on
	 * /sunny_client instead.
	 */
	public static String getUserLoginDaysUrl = ip
			+ "/client2_test/home/operation/getLoginDays";

	/**
	 * 获取消息数目
	 */
	public static String getMessageCountUrl = ip
			+ "/sunny_client/home/userPersonalInfo/getUnreadSystemMessageCount";

	/**
	 * 资讯数据是否更新
	 */
	public static String getInforUpdateFlagUrl = ip
			+ "/sunny_client/home/localUpdate/checkArticleDataUpdate";

	/**
	 * how数据是否更新
	 */
	public static String getHowUpdateFlagUrl = ip
			+ "/sunny_client/home/localUpdate/checkHowDataUpdate";

	/**
	 * 更新是否有读的消息
	 */
	public static String updateMessageStatusUrl = ip
			+ "/sunny_client/home/userPersonalInfo/systemMessagesStatus";

	/**
	 * 体检套餐预约
	 */
	public static String orderGeneUrl = ip
			+ "/sunny_client/home/userActive/userOrderGene";

	/**
	 * 常规检测预约
	 */
	public static String orderTestUrl = ip
			+ "/sunny_client/home/userActive/userOrderTest";

	/**
	 * 添加关注人
	 */
	public static String addCarePeopleUrl = ip
			+ "/sunny_client/home/userActive/userAddPeople";

	/**
	 * 创建就诊记录
	 */
	public static String createVisitRecordUrl = ip
			+ "/sunny_client/home/userActive/userCreateVisit";
	/**
	 * 编辑就诊记录
	 */
	public static String editVisitRecordUrl = ip
			+ "/sunny_client/home/userActive/editCreateVisit";
	/**
	 * 获取预约详情
	 */
	public static String getAppointDetailUrl = ip
			+ "/sunny_client/home/userActive/getMyOrderDetail";
	/**
	 * 发送预约短信
	 */
	public static String sendAppointRemindUrl = ip
			+ "/sunny_client/home/userActive/setOrderRemind";

	/**
	 * 获取医生详情
	 */
	public static String getExpertDetailUrl = ip
			+ "/sunny_client/home/userPersonalInfo/getExpertDetail";
	/**
	 * 获取关注人
	 */
	public static String getCarePeopleUrl = ip
			+ "/sunny_client/home/userPersonalInfo/getUserPeople";
	/**
	 * 发提问
	 */
	public static String sendQuestionUrl = ip
			+ "/sunny_client/home/userActive/userAsk";
	/**
	 * 我的关注
	 */
	public static String myAttentionUrl = ip
			+ "/sunny_client/home/userPersonalInfo/getUserCares";
	/**
	 * 问答详情
	 */
	public static String getQuestionDetailUrl = ip
			+ "/sunny_client/home/userActive/userAskDetail";
	/**
	 * 发送问答内容
	 */
	public static String sendQuestionDialogueUrl = ip
			+ "/sunny_client/home/userActive/userSendAsk";
	/**
	 * 检查是否要回答问题
	 */
	public static String wantToAnswerUrl = ip
			+ "/sunny_client/home/userActive/checkQuestStatus";
	/**
	 * 就诊记录详情
	 */
	public static String getVisitRecordDetailUrl = ip
			+ "/sunny_client/home/userActive/userVisitRecordDetail";
	/**
	 * 收藏和取消收藏问题
	 */
	public static String collectHowUrl = ip
			+ "/sunny_client/home/userActive/userCollectProblem";
	/**
	 * 获取最新资讯
	 */
	public static String getLatestInforUrl = ip
			+ "/sunny_client/home/operation/getNewArticleList";
	/**
	 * 获取主任/明星医师列表
	 */
	public static String getStarExpertsUrl = ip
			+ "/sunny_client/home/operation/getStarExperts";
	/**
	 * 我的关注/收藏资讯
	 */
	public static String getCollectionArticlesUrl = ip
			+ "/sunny_client/home/userActive/getUserCollectionArticles";
	/**
	 * 我的关注/收藏问答
	 */
	public static String getCollectionProblemsUrl = ip
			+ "/sunny_client/home/userActive/getUserCollectionProblems";
	/**
	 * 获取系统消息
	 */
	public static String getMessagesUrl = ip
			+ "/sunny_client/home/userPersonalInfo/getSystemMessages";
	/**
	 * 收藏和取消收藏资讯/问答
	 */
	public static String attentionUrl = ip
			+ "/sunny_client/home/userActive/userCare";

}
