// Part of the replacement of the app's own server (which cannot be had here): the JSON API of
// /client2_test/home/... and /sunny_client/home/..., the HTML pages the screens open, and all the
// data, kept in memory (the operator's part comes from seed.json).
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class Api {

	/** A reply with a non-zero "code" (the codes of UserInfor.getResult). */
	static final class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** No API of that name: the caller answers a page or 404. */
	static final class NoSuchApi extends RuntimeException {
		NoSuchApi(String name) {
			super(name);
		}
	}

	static final int MISSING_PARAM = 10001, BAD_USER = 10003, BAD_SMS_CODE = 10004, DUPLICATE = 10005,
			BAD_PASSWORD = 10006, PHONE_REGISTERED = 10007, BAD_OLD_PASSWORD = 10009, COLLECTED = 10011,
			FOLLOWED = 10012, NO_ACCOUNT = 10014, ACTIVITY_FULL = 10019;

	/** Stored medical-record photos go out on this host: the app keeps only entries that contain ".com". */
	static final String PHOTO_HOST = "http://images.example.com";

	static final String ORDER_DOCTOR = "5", ORDER_TEST = "6";

	static final class User {
		int id;
		String phone;
		String password = "";
		boolean visitor;
		String appKey = "";
		String nick = "", head = "", channelId = "";
		int sex, age, baseLoginDays;
		String illnessId = "", key1 = "", key2 = "", date1 = "", date2 = "", date3 = "", date5 = "";
		final Set<String> tokens = new HashSet<String>();
		final Set<String> loginDates = new HashSet<String>();
		final Set<Integer> readMessages = new HashSet<Integer>();
		int askSeen, replySeen;
	}

	static final class MedicalCase {
		int id, owner, sex;
		String nickName = "", name = "", age = "", illnessId = "", key1 = "", key2 = "", diagnoseDate = "", created;
		List<String> docs = new ArrayList<String>();
	}

	static final class Visit {
		int id, caseId, owner;
		String hospital = "", subject = "", time = "";
		List<String> report = new ArrayList<String>(), tests = new ArrayList<String>(), ct = new ArrayList<String>(),
				other = new ArrayList<String>();
	}

	static final class Order {
		int id, owner, doctorId, caseId, sex, age, isRemind, remindType = 1, status;
		String type, name = "", phone = "", cause = "", date;
	}

	/** An activity sign-up (activity > 0), a booking without activity (activity <= 0) or a clinical-trial application. */
	static final class SignUp {
		int id, owner, target, sex;
		boolean clinical;
		String name = "", age = "", contact = "", remark = "", date;
	}

	static final class Question {
		int id, owner, people;
		String title = "", content = "", nick = "", head = "", tumorId = "", addTime = "";
		final List<Reply> replies = new ArrayList<Reply>();
	}

	static final class Reply {
		int id, userId, doctorId, askType = 1;
		String content = "", addTime = "";
	}

	static final class Person {
		int id, owner, sex, age;
		String name = "";
	}

	static final class Care {
		int id, owner, type, target;
		String time;
	}

	static final class Message {
		int id, owner, type, typeId;
		String content = "", time = "";
	}

	private final String base;
	private final Map<String, Object> seed;
	private final List<Map<String, Object>> articles, doctors, hospitals, activities, banners;
	private final Random random = new Random();
	private int nextId = 1000;

	private final Map<Integer, User> users = new HashMap<Integer, User>();
	private final Map<String, User> byPhone = new HashMap<String, User>();
	private final Map<String, User> visitors = new HashMap<String, User>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> verifiedPhones = new HashSet<String>();
	private final Map<Integer, MedicalCase> cases = new LinkedHashMap<Integer, MedicalCase>();
	private final Map<Integer, Visit> visits = new LinkedHashMap<Integer, Visit>();
	private final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	private final List<SignUp> signUps = new ArrayList<SignUp>();
	private final Map<Integer, Question> questions = new LinkedHashMap<Integer, Question>();
	private final List<Person> people = new ArrayList<Person>();
	private final List<Care> cares = new ArrayList<Care>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();

	Api(String base, Map<String, Object> seed) {
		this.base = base;
		this.seed = seed;
		articles = list(seed, "articles");
		doctors = list(seed, "doctors");
		hospitals = list(seed, "hospitals");
		activities = list(seed, "activities");
		banners = list(seed, "banners");
		for (Map<String, Object> m : list(seed, "users")) {
			User u = new User();
			u.id = num(m, "user_id");
			u.phone = str(m, "phone");
			u.password = str(m, "password");
			u.nick = str(m, "nick_name");
			u.head = str(m, "head_icon_url");
			u.sex = num(m, "user_sex");
			u.age = num(m, "user_age");
			u.illnessId = str(m, "illness_id");
			u.key1 = str(m, "key1");
			u.key2 = str(m, "key2");
			u.date1 = str(m, "date1");
			u.date2 = str(m, "date2");
			u.date3 = str(m, "date3");
			u.date5 = str(m, "date5");
			u.baseLoginDays = num(m, "login_days");
			users.put(u.id, u);
			byPhone.put(u.phone, u);
		}
		for (Map<String, Object> m : list(seed, "questions")) {
			Question q = new Question();
			q.id = num(m, "id");
			q.title = str(m, "title");
			q.content = str(m, "content");
			q.nick = str(m, "nick_name");
			q.head = str(m, "head_icon_url");
			q.tumorId = str(m, "tumor_id");
			q.addTime = str(m, "add_time");
			for (Map<String, Object> r : list(m, "replies")) {
				Reply reply = new Reply();
				reply.id = nextId++;
				reply.doctorId = num(r, "doctor_id");
				reply.userId = num(r, "user_id");
				reply.content = str(r, "content");
				reply.addTime = str(r, "add_time");
				q.replies.add(reply);
			}
			questions.put(q.id, q);
		}
		for (Map<String, Object> m : list(seed, "messages")) {
			Message msg = new Message();
			msg.id = num(m, "mess_id");
			msg.type = num(m, "mess_type");
			msg.typeId = num(m, "type_id");
			msg.content = str(m, "mess_content");
			msg.time = str(m, "push_time");
			messages.add(msg);
		}
	}

	// ------------------------------------------------------------------ the API

	/** Answers one API call ("userLoginReg/login" and so on); returns the reply's "data". */
	synchronized Object call(String name, Map<String, String> p) {
		User u;
		switch (name) {
		// ---- accounts
		case "userLoginReg/login": {
			String account = req(p, "user_account");
			String password = req(p, "password");
			u = byPhone.get(account);
			if (u == null) {
				throw new ApiError(NO_ACCOUNT, "no account " + account);
			}
			if (!u.password.equals(password)) {
				throw new ApiError(BAD_PASSWORD, "wrong password");
			}
			if (!str(p, "app_key").isEmpty()) {
				u.appKey = str(p, "app_key");
			}
			u.loginDates.add(today());
			return identity(u);
		}
		case "userLoginReg/visitorLogin": {
			u = visitor(str(p, "app_key"));
			setProfile(u, p);
			return identity(u);
		}
		case "userLoginReg/logout": {
			u = who(p);
			if (u != null) {
				u.tokens.remove(p.get("token"));
			}
			return identity(u != null && u.visitor ? u : visitor(u == null ? "" : u.appKey));
		}
		case "userActive/sendUserCheckSms": {
			String account = req(p, "user_account");
			String type = str(p, "type");
			if ("1".equals(type) && byPhone.containsKey(account)) {
				throw new ApiError(PHONE_REGISTERED, account + " is registered");
			}
			if ("2".equals(type) && !byPhone.containsKey(account)) {
				throw new ApiError(NO_ACCOUNT, "no account " + account);
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(account, code);
			verifiedPhones.remove(account);
			// no SMS is sent: the code goes to the log (and to a system property, for tests)
			System.out.println("[stubserver] SMS code for " + account + ": " + code);
			System.setProperty("hp.sms." + account, code);
			return map("user_account", account);
		}
		case "userLoginReg/phoneMatch": {
			String account = req(p, "user_account");
			String code = req(p, "user_match");
			if (!code.equals(smsCodes.get(account))) {
				throw new ApiError(BAD_SMS_CODE, "wrong SMS code");
			}
			verifiedPhones.add(account);
			return map("user_account", account, "is_register", byPhone.containsKey(account) ? 1 : 0);
		}
		case "userLoginReg/register": {
			String account = req(p, "user_account");
			String password = req(p, "password");
			if (byPhone.containsKey(account)) {
				throw new ApiError(PHONE_REGISTERED, account + " is registered");
			}
			checkVerified(account, p);
			User visitor = who(p);
			u = newUser();
			u.phone = account;
			u.password = password;
			u.appKey = str(p, "app_key");
			if (visitor != null && visitor.visitor) {
				copyProfile(visitor, u);
				if (u.appKey.isEmpty()) {
					u.appKey = visitor.appKey;
				}
			}
			byPhone.put(account, u);
			u.loginDates.add(today());
			return identity(u);
		}
		case "userLoginReg/resetPassword": {
			String account = req(p, "user_account");
			String password = req(p, "newPassword");
			u = byPhone.get(account);
			if (u == null) {
				throw new ApiError(NO_ACCOUNT, "no account " + account);
			}
			checkVerified(account, p);
			u.password = password;
			return map("user_account", account);
		}
		case "userLoginReg/updatepassword": {
			u = need(p);
			String old = req(p, "oldPassword");
			String password = req(p, "newPassword");
			if (u.visitor) {
				throw new ApiError(NO_ACCOUNT, "a visitor has no password");
			}
			if (!old.equals(u.password)) {
				throw new ApiError(BAD_OLD_PASSWORD, "wrong old password");
			}
			u.password = password;
			return map("user_id", String.valueOf(u.id));
		}
		case "userPersonalInfo/userInfoUpdate": {
			u = need(p);
			if (!p.containsKey("user_nickname")) {
				throw new ApiError(MISSING_PARAM, "user_nickname");
			}
			u.nick = p.get("user_nickname");
			if (p.containsKey("user_sex")) {
				u.sex = toInt(p.get("user_sex"));
			}
			if (p.containsKey("user_age")) {
				u.age = toInt(p.get("user_age"));
			}
			return map("nick_name", u.nick, "user_sex", u.sex, "user_age", u.age);
		}
		case "userPersonalInfo/updateUserHeadIcon": {
			u = need(p);
			u.head = req(p, "head_icon_url");
			return map("head_icon_url", abs(u.head));
		}
		case "operation/setChannelId": {
			u = need(p);
			u.channelId = str(p, "channel_id");
			return map("channel_id", u.channelId);
		}
		case "userActive/setIllnessProfile":
		case "userActive/setDateProfile": {
			u = need(p);
			setProfile(u, p);
			return profile(u);
		}
		case "userPersonalInfo/todayInfo":
			return today(who(p));
		case "operation/getLoginDays":
			return map("login_days", loginDays(need(p)));
		case "localUpdate/checkStatus":
			return checkStatus(need(p));
		case "localUpdate/checkClientVerDataUpgrade":
			return version(str(p, "version"));

		// ---- dictionaries
		case "operation/getIllnessList":
			return map("last_update", lastUpdate("illness"), "list", list(seed, "diseases"));
		case "operation/getIllnessColumn":
			return map("last_update", lastUpdate("tumor"), "list", list(seed, "tumors"));
		case "operation/getProvinceInfo":
			return map("last_update", lastUpdate("province"), "list", list(seed, "provinces"));

		// ---- articles and columns
		case "operation/getColumns":
			return columns(str(p, "type"), who(p));
		case "operation/getRecommendColumn": {
			List<Object> tabs = new ArrayList<Object>();
			// the tabs are numbered 1..n: the app shows page column_id - 1 (tab - 1) and its page asks zxlist?tab=<that number>
			for (Map<String, Object> c : list(seed, "recommend_columns")) {
				tabs.add(map("column_id", tabs.size() + 1, "column_text", str(c, "column_text"), "tab", tabs.size() + 1,
						"name", str(c, "column_text"), "is_update", 0));
			}
			return tabs;
		}
		case "operation/getArticleByColumn": {
			u = who(p);
			int column = toInt(str(p, "column_id"), -1);
			String word = str(p, "word").trim();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : newestFirst(articles)) {
				if ((column == -1 || num(a, "column_id") == column) && matches(a, word)) {
					rows.add(articleRow(a, u));
				}
			}
			return page(rows, "id", p);
		}
		case "operation/getIllnessArticle": {
			u = who(p);
			String tumor = str(p, "column_id");
			String stage = str(p, "type");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : newestFirst(articles)) {
				if (str(a, "tumor_id").isEmpty()) {
					continue;
				}
				if ((tumor.isEmpty() || tumor.equals("-1") || tumor.equals(str(a, "tumor_id")))
						&& (stage.isEmpty() || stage.equals(str(a, "stage")))) {
					rows.add(articleRow(a, u));
				}
			}
			return page(rows, "id", p);
		}
		case "operation/getRecommendCase":
			return recommended(27, who(p));
		case "operation/getRecommendEat":
			return recommended(200, who(p));
		case "operation/getNewArticleList": {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> a : newestFirst(articles)) {
				if (rows.size() < 10) {
					rows.add(articleRow(a, who(p)));
				}
			}
			return rows;
		}
		case "operation/getBanners": {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> b : banners) {
				rows.add(map("source_id", num(b, "source_id"), "title", str(b, "title"), "banner_img_url",
						abs(str(b, "banner_img_url")), "url", abs(str(b, "url")), "info_content_url", abs(str(b, "url")),
						"source_type", num(b, "source_type"), "info_type", num(b, "info_type"), "tag_name",
						str(b, "tag_name")));
			}
			return rows;
		}
		case "operation/getSearchResult":
			return search(toInt(str(p, "type"), 1), str(p, "word").trim(), p);

		// ---- doctors and hospitals
		case "operation/getDoctorDetail": {
			u = who(p);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : doctors) {
				rows.add(doctorRow(d, u));
			}
			Map<String, Object> data = page(rows, "doctor_id", p);
			int id = firstInt(p, "doctor_id", "expert_id");
			if (id > 0) {
				data.putAll(doctorDetail(doctor(id), u));
			}
			return data;
		}
		case "userPersonalInfo/getExpertDetail":
			u = who(p);
			return doctorDetail(doctor(firstInt(p, "doctor_id", "expert_id", "id")), u);
		case "operation/getHospitalDetail": {
			u = who(p);
			Map<String, Object> h = hospital(firstInt(p, "hospital_id", "hos_id", "id"));
			Map<String, Object> data = hospitalRow(h);
			data.put("phone", str(h, "phone"));
			data.put("level", str(h, "level"));
			data.put("introduction", str(h, "introduction"));
			List<Object> docs = new ArrayList<Object>();
			for (Map<String, Object> d : doctors) {
				if (num(d, "hospital_id") == num(h, "hospital_id")) {
					docs.add(doctorRow(d, u));
				}
			}
			data.put("list", docs);
			data.put("doctors", docs);
			return data;
		}
		case "operation/getDorInfo": {
			u = who(p);
			String illness = str(p, "illness_id"), province = str(p, "province"), city = str(p, "city");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			if (toInt(str(p, "type"), 1) == 2) {
				for (Map<String, Object> h : hospitals) {
					if (inPlace(h, illness, province, city)) {
						rows.add(hospitalRow(h));
					}
				}
				return page(rows, "hospital_id", p);
			}
			for (Map<String, Object> d : doctors) {
				Map<String, Object> h = hospital(num(d, "hospital_id"));
				if ((illness.isEmpty() || strings(d, "illness_ids").contains(illness)) && inPlace(h, "", province, city)) {
					rows.add(doctorRow(d, u));
				}
			}
			return page(rows, "doctor_id", p);
		}
		case "operation/recommendDor": {
			u = who(p);
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> d : doctors) {
				if (rows.size() < 3 && u != null && strings(d, "illness_ids").contains(u.illnessId)) {
					rows.add(doctorRow(d, u));
				}
			}
			for (Map<String, Object> d : doctors) {
				if (rows.size() < 3 && (u == null || !strings(d, "illness_ids").contains(u.illnessId))) {
					rows.add(doctorRow(d, u));
				}
			}
			return rows;
		}
		case "operation/getStarExperts": {
			u = who(p);
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> d : doctors) {
				if (num(d, "star") == 1) {
					rows.add(doctorRow(d, u));
				}
			}
			return rows;
		}

		// ---- follows and collections
		case "userActive/userCare": {
			u = need(p);
			int target = toInt(req(p, "to_care_id"));
			int type = toInt(str(p, "to_care_type"), 1);
			return care(u, type, target, toInt(str(p, "care_type"), 1) != 2);
		}
		case "userPersonalInfo/userCaresList":
			u = need(p);
			return toInt(str(p, "care_type"), 1) == 2 ? caredArticles(u, "id", p) : caredDoctors(u, p);
		case "userPersonalInfo/getUserCares":
			return caredDoctors(need(p), p);
		case "userActive/getUserCollectionProblems": {
			u = need(p);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Care c : caresOf(u, 3)) {
				Question q = questions.get(c.target);
				if (q != null) {
					Map<String, Object> row = questionRow(q);
					collectKeys(row, c, q.id, q.title, row.get("url"), q.content);
					rows.add(row);
				}
			}
			return page(rows, "collect_id", p);
		}

		// ---- offline activities and clinical trials
		case "operation/getActivityList": {
			u = who(p);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : activities) {
				rows.add(activityRow(a, u));
			}
			Collections.reverse(rows);
			return page(rows, "activity_id", p);
		}
		case "userPersonalInfo/myActivity": {
			u = need(p);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = signUps.size() - 1; i >= 0; i--) {
				SignUp s = signUps.get(i);
				Map<String, Object> a = s.clinical || s.owner != u.id ? null : activityOrNull(s.target);
				if (a != null) {
					Map<String, Object> row = activityRow(a, u);
					row.put("id", s.id);
					rows.add(row);
				}
			}
			return page(rows, "activity_id", p);
		}
		case "userActive/userSignUpActivity":
			return signUp(need(p), false, toInt(str(p, "activity_id"), -1), p);
		case "userActive/userSignUpClinical":
			return signUp(need(p), true, toInt(str(p, "log_id"), -1), p);

		// ---- appointments and orders
		case "userActive/userSubOrder": {
			u = need(p);
			Order o = newOrder(u, str(p, "order_type").isEmpty() ? ORDER_DOCTOR : str(p, "order_type"), p);
			o.doctorId = toInt(str(p, "doctor_id"), 0);
			doctor(o.doctorId);
			o.caseId = toInt(str(p, "case_id"), -1);
			if (o.caseId > 0) {
				ownCase(u, o.caseId);
			}
			o.cause = str(p, "user_cause");
			orders.put(o.id, o);
			message(u, 2, o.id, "您预约了" + str(doctor(o.doctorId), "doctor_name") + "医生，请等待确认。");
			return map("order_id", o.id);
		}
		case "userActive/userOrderTest": {
			u = need(p);
			Order o = newOrder(u, ORDER_TEST, p);
			o.cause = first(p, "user_cause", "remark");
			orders.put(o.id, o);
			message(u, 2, o.id, "您的" + orderLabel(o.type) + "已提交，请等待联系。");
			return map("order_id", o.id);
		}
		case "userPersonalInfo/userAppointment": {
			u = need(p);
			String type = str(p, "order_type");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Order o : orders.values()) {
				if (o.owner == u.id && (type.isEmpty() || type.equals(o.type))) {
					rows.add(0, orderRow(o));
				}
			}
			return page(rows, "id", p);
		}
		case "userActive/getMyOrderDetail":
			return orderDetail(ownOrder(need(p), toInt(req(p, "order_id"))));
		case "userActive/setOrderRemind": {
			Order o = ownOrder(need(p), toInt(req(p, "order_id")));
			o.isRemind = toInt(str(p, "is_remind"), o.isRemind);
			o.remindType = toInt(str(p, "remind_type"), o.remindType);
			return map("order_id", o.id, "is_remind", o.isRemind, "remind_type", o.remindType);
		}

		// ---- medical records and visits
		case "userActive/getUserCases": {
			u = need(p);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (MedicalCase c : cases.values()) {
				if (c.owner == u.id) {
					rows.add(0, caseRow(c));
				}
			}
			return page(rows, "case_id", p);
		}
		case "userActive/userCreateCase": {
			u = need(p);
			int id = toInt(str(p, "case_id"), 0);
			MedicalCase c = id > 0 ? ownCase(u, id) : null;
			if (c == null) {
				req(p, "case_name");
				c = new MedicalCase();
				c.id = nextId++;
				c.owner = u.id;
				c.created = today();
				cases.put(c.id, c);
			}
			editCase(c, p);
			if (p.containsKey("visit_hospital")) {
				Visit v = new Visit();
				v.id = nextId++;
				v.caseId = c.id;
				v.owner = u.id;
				editVisit(v, p);
				visits.put(v.id, v);
			}
			return map("case_id", c.id);
		}
		case "userActive/editUserCase": {
			MedicalCase c = ownCase(need(p), toInt(req(p, "case_id")));
			editCase(c, p);
			return map("case_id", c.id);
		}
		case "userActive/getCaseDetail": {
			MedicalCase c = ownCase(need(p), toInt(req(p, "case_id")));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Visit v : visits.values()) {
				if (v.caseId == c.id) {
					rows.add(0, map("visit_id", v.id, "visit_hospital", v.hospital, "visit_subject", v.subject,
							"visit_time", v.time));
				}
			}
			Map<String, Object> data = caseRow(c);
			data.putAll(page(rows, "visit_id", p));
			return data;
		}
		case "userActive/userCreateVisit": {
			u = need(p);
			MedicalCase c = ownCase(u, toInt(req(p, "case_id")));
			Visit v = new Visit();
			v.id = nextId++;
			v.caseId = c.id;
			v.owner = u.id;
			editVisit(v, p);
			visits.put(v.id, v);
			return map("visit_id", v.id, "case_id", c.id);
		}
		case "userActive/editCreateVisit": {
			Visit v = ownVisit(need(p), toInt(req(p, "visit_id")));
			editVisit(v, p);
			return map("visit_id", v.id);
		}
		case "userActive/userVisitRecordDetail": {
			Visit v = ownVisit(need(p), toInt(req(p, "visit_id")));
			return map("visit_id", v.id, "case_id", v.caseId, "visit_hospital", v.hospital, "visit_subject",
					v.subject, "visit_time", v.time, "visit_report", photos(v.report), "visit_tests", photos(v.tests),
					"visit_ct", photos(v.ct), "visit_other", photos(v.other));
		}

		// ---- people cared for, questions and their dialogue
		case "userActive/userAddPeople": {
			u = need(p);
			Person person = new Person();
			person.id = nextId++;
			person.owner = u.id;
			person.name = req(p, "people_name");
			person.sex = toInt(str(p, "people_sex"), 0);
			person.age = toInt(str(p, "people_age"), 0);
			people.add(person);
			return map("user_people", person.id);
		}
		case "userPersonalInfo/getUserPeople": {
			u = need(p);
			List<Object> rows = new ArrayList<Object>();
			for (Person person : people) {
				if (person.owner == u.id) {
					rows.add(map("user_people", person.id, "nick_name", person.name, "user_sex", person.sex,
							"user_age", person.age));
				}
			}
			return rows;
		}
		case "userActive/userAsk":
			return ask(need(p), req(p, "ask_content"), p);
		case "userActive/userSendAsk": {
			u = need(p);
			int id = firstInt(p, "ask_id", "question_id", "id");
			String content = first(p, "ask_content", "content");
			if (id <= 0) {
				if (content.isEmpty()) {
					throw new ApiError(MISSING_PARAM, "ask_content");
				}
				return ask(u, content, p);
			}
			return reply(u, question(id), content, toInt(str(p, "ask_type"), 1));
		}
		case "userActive/userAskDetail":
			return questionDetail(question(firstInt(p, "ask_id", "question_id", "id")), who(p));
		case "operation/getAskContentList": {
			int type = toInt(str(p, "type"), 2);
			List<Question> list = new ArrayList<Question>(questions.values());
			Collections.reverse(list);
			if (type == 1) {
				list.sort(Comparator.comparingInt(q -> -comments(q)));
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Question q : list) {
				if ((type != 3 || comments(q) > 0) && (type != 4 || comments(q) == 0)) {
					rows.add(questionRow(q));
				}
			}
			return page(rows, "id", p);
		}
		case "userPersonalInfo/userAskList": {
			u = need(p);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Question q : questions.values()) {
				if (q.owner == u.id) {
					rows.add(0, questionRow(q));
				}
			}
			u.askSeen = nextId;
			return page(rows, "ask_id", p);
		}
		case "userPersonalInfo/userAskComments": {
			u = need(p);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Question q : questions.values()) {
				if (q.owner != u.id && repliedBy(q, u)) {
					rows.add(0, questionRow(q));
				}
			}
			u.replySeen = nextId;
			return page(rows, "ask_id", p);
		}

		// ---- messages and feedback
		case "userPersonalInfo/getSystemMessages": {
			u = need(p);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Message m : messages) {
				if (m.owner == 0 || m.owner == u.id) {
					rows.add(0, map("mess_id", m.id, "type_id", m.typeId, "mess_type", m.type, "mess_content", m.content,
							"push_time", m.time, "mess_is_read", u.readMessages.contains(m.id) ? 1 : 2));
				}
			}
			return page(rows, "mess_id", p);
		}
		case "userPersonalInfo/systemMessagesStatus": {
			u = need(p);
			int id = toInt(req(p, "mess_id"));
			if (toInt(str(p, "status"), 1) == 1) {
				u.readMessages.add(id);
			} else {
				u.readMessages.remove(id);
			}
			return map("mess_id", id, "status", toInt(str(p, "status"), 1));
		}
		case "userPersonalInfo/getUnreadSystemMessageCount": {
			u = need(p);
			int unread = 0;
			for (Message m : messages) {
				if ((m.owner == 0 || m.owner == u.id) && !u.readMessages.contains(m.id)) {
					unread++;
				}
			}
			return map("count", unread, "unread_count", unread, "mess_count", unread);
		}
		case "userPersonalInfo/userFeedbackAppear": {
			u = who(p);
			Map<String, Object> f = map("id", nextId++, "user_id", u == null ? 0 : u.id, "content", req(p, "content"),
					"type", str(p, "type"), "time", now());
			feedback.add(f);
			return map("id", f.get("id"));
		}
		default:
			throw new NoSuchApi(name);
		}
	}

	// ------------------------------------------------------------------ users and identity

	private User newUser() {
		User u = new User();
		u.id = nextId++;
		users.put(u.id, u);
		return u;
	}

	/** The visitor of that app_key (a new one for an empty key). */
	private User visitor(String appKey) {
		User v = appKey.isEmpty() ? null : visitors.get(appKey);
		if (v == null) {
			v = newUser();
			v.visitor = true;
			v.appKey = appKey;
			if (!appKey.isEmpty()) {
				visitors.put(appKey, v);
			}
		}
		return v;
	}

	/** The user of the form's user_id + token, or null. */
	private User who(Map<String, String> p) {
		String token = str(p, "token");
		User u = users.get(toInt(str(p, "user_id"), -1));
		return u != null && !token.isEmpty() && u.tokens.contains(token) ? u : null;
	}

	private User need(Map<String, String> p) {
		User u = who(p);
		if (u == null) {
			throw new ApiError(BAD_USER, "unknown user_id or token");
		}
		return u;
	}

	/** A fresh token plus the profile: the union of what login, register, visitor login and logout read. */
	private Map<String, Object> identity(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		u.tokens.add(token);
		Map<String, Object> m = profile(u);
		m.put("token", token);
		return m;
	}

	private Map<String, Object> profile(User u) {
		int count = 0;
		for (MedicalCase c : cases.values()) {
			if (c.owner == u.id) {
				count++;
			}
		}
		return map("user_id", String.valueOf(u.id), "token", "", "head_icon_url", abs(u.head), "nick_name", u.nick,
				"user_sex", u.sex, "user_age", u.age, "illness", illnessName(u.illnessId), "illness_id", u.illnessId,
				"key1", u.key1, "key2", u.key2, "date1", u.date1, "date2", u.date2, "date3", u.date3, "date5", u.date5,
				"cases", count, "login_days", loginDays(u), "user_account", u.phone == null ? "" : u.phone,
				"is_visitor", u.visitor ? 1 : 0);
	}

	private void setProfile(User u, Map<String, String> p) {
		if (p.containsKey("illness_id")) u.illnessId = p.get("illness_id");
		if (p.containsKey("key1")) u.key1 = p.get("key1");
		if (p.containsKey("key2")) u.key2 = p.get("key2");
		if (p.containsKey("date1")) u.date1 = p.get("date1");
		if (p.containsKey("date2")) u.date2 = p.get("date2");
		if (p.containsKey("date3")) u.date3 = p.get("date3");
		if (p.containsKey("date5")) u.date5 = p.get("date5");
	}

	private static void copyProfile(User from, User to) {
		to.illnessId = from.illnessId;
		to.key1 = from.key1;
		to.key2 = from.key2;
		to.date1 = from.date1;
		to.date2 = from.date2;
		to.date3 = from.date3;
		to.date5 = from.date5;
	}

	private int loginDays(User u) {
		return u.baseLoginDays + u.loginDates.size();
	}

	/** Register and reset need a phone that passed phoneMatch (or the right user_match in the same call). */
	private void checkVerified(String account, Map<String, String> p) {
		String code = str(p, "user_match");
		if (!verifiedPhones.contains(account) && (code.isEmpty() || !code.equals(smsCodes.get(account)))) {
			throw new ApiError(BAD_SMS_CODE, account + " is not verified");
		}
		verifiedPhones.remove(account);
		smsCodes.remove(account);
	}

	private String illnessName(String id) {
		for (Map<String, Object> d : list(seed, "diseases")) {
			if (str(d, "illness_id").equals(id)) {
				return str(d, "text");
			}
		}
		return "";
	}

	private Map<String, Object> today(User u) {
		@SuppressWarnings("unchecked")
		Map<String, Object> tips = (Map<String, Object>) seed.get("tips");
		if (u != null && !u.date2.isEmpty()) {
			return map("content", "下次化疗时间：" + u.date2 + "，请按时到医院。", "tip", u.date2);
		}
		if (u != null && !u.date3.isEmpty()) {
			return map("content", "下次放疗时间：" + u.date3 + "，请按时到医院。", "tip", u.date3);
		}
		String key = u != null && tips.containsKey(u.key1) ? u.key1 : "";
		return map("content", str(tips, key), "tip", key.isEmpty() ? "" : today());
	}

	private Map<String, Object> checkStatus(User u) {
		int ask = 0, reply = 0;
		for (Question q : questions.values()) {
			for (Reply r : q.replies) {
				if (r.userId != u.id && q.owner == u.id && r.id >= u.askSeen) {
					ask = 1;
				}
				if (r.userId != u.id && q.owner != u.id && r.id >= u.replySeen && repliedBefore(q, u, r)) {
					reply = 1;
				}
			}
		}
		return map("ask_update", ask, "reply_update", reply);
	}

	private Map<String, Object> version(String sent) {
		Map<String, Object> newest = null;
		for (Map<String, Object> v : list(seed, "app_versions")) {
			// an unpublished version counts only while the system property hp.server.publish names it
			if (Boolean.FALSE.equals(v.get("published")) && !str(v, "version").equals(System.getProperty("hp.server.publish"))) {
				continue;
			}
			if (newest == null || compareVersions(str(v, "version"), str(newest, "version")) > 0) {
				newest = v;
			}
		}
		if (newest == null || sent.isEmpty() || compareVersions(str(newest, "version"), sent) <= 0) {
			return map("is_latestclientversion", 1, "latest_clientversionname", newest == null ? sent : str(newest, "version"),
					"is_compeupgrade", 0, "download_url", "", "release_note", "");
		}
		return map("is_latestclientversion", 0, "latest_clientversionname", str(newest, "version"), "is_compeupgrade",
				num(newest, "force"), "download_url", abs(str(newest, "download")), "release_note",
				str(newest, "release_note"));
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = toInt(i < x.length ? x[i] : "0", 0) - toInt(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private String lastUpdate(String key) {
		@SuppressWarnings("unchecked")
		Map<String, Object> m = (Map<String, Object>) seed.get("last_update");
		return str(m, key);
	}

	// ------------------------------------------------------------------ articles, doctors, hospitals

	private Object columns(String type, User u) {
		if ("1".equals(type)) {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> c : list(seed, "food_columns")) {
				rows.add(map("column_id", num(c, "column_id"), "column_text", str(c, "column_text"), "column_icon",
						abs(str(c, "column_icon"))));
			}
			return rows;
		}
		// the home page: the newest article of each column, keyed by the column id
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (Object id : (List<?>) seed.get("home_columns")) {
			Map<String, Object> row = map("id", 0, "title", "", "summary", "", "url", "", "thumb_pic", "");
			for (Map<String, Object> a : newestFirst(articles)) {
				if (num(a, "column_id") == ((Number) id).intValue()) {
					row = articleRow(a, u);
					break;
				}
			}
			data.put(String.valueOf(id), row);
		}
		return data;
	}

	/** Three of the column, newest first, as recommendDor: those for the user's illness (illness_ids) first. */
	private List<Object> recommended(int column, User u) {
		List<Object> rows = new ArrayList<Object>();
		for (boolean suits : new boolean[] { true, false }) {
			for (Map<String, Object> a : newestFirst(articles)) {
				if (num(a, "column_id") == column && rows.size() < 3
						&& suits == (u != null && strings(a, "illness_ids").contains(u.illnessId))) {
					rows.add(articleRow(a, u));
				}
			}
		}
		return rows;
	}

	private Map<String, Object> search(int type, String word, Map<String, String> p) {
		User u = who(p);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (type == 2) {
			List<Question> list = new ArrayList<Question>(questions.values());
			Collections.reverse(list);
			for (Question q : list) {
				if (word.isEmpty() || q.title.contains(word) || q.content.contains(word)) {
					rows.add(questionRow(q));
				}
			}
			return page(rows, "id", p);
		}
		if (type == 3) {
			for (Map<String, Object> d : doctors) {
				String h = str(hospital(num(d, "hospital_id")), "title");
				if (word.isEmpty() || (str(d, "doctor_name") + str(d, "subject") + str(d, "field") + h).contains(word)) {
					rows.add(doctorRow(d, u));
				}
			}
			return page(rows, "doctor_id", p);
		}
		if (type == 4) {
			for (Map<String, Object> h : hospitals) {
				if (word.isEmpty() || (str(h, "title") + str(h, "addr") + str(h, "feature_1") + str(h, "feature_2")).contains(word)) {
					rows.add(hospitalRow(h));
				}
			}
			return page(rows, "hospital_id", p);
		}
		for (Map<String, Object> a : newestFirst(articles)) {
			if (matches(a, word)) {
				rows.add(articleRow(a, u));
			}
		}
		return page(rows, "id", p);
	}

	private static boolean matches(Map<String, Object> a, String word) {
		return word.isEmpty() || (str(a, "title") + str(a, "summary") + str(a, "keyword") + str(a, "content")).contains(word);
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(rows);
		l.sort(Comparator.comparingInt(a -> -num(a, "id")));
		return l;
	}

	private Map<String, Object> article(int id) {
		for (Map<String, Object> a : articles) {
			if (num(a, "id") == id) {
				return a;
			}
		}
		return null;
	}

	/** One article row: the keys of every list screen (status = this user applied to the clinical trial). */
	private Map<String, Object> articleRow(Map<String, Object> a, User u) {
		int id = num(a, "id");
		boolean applied = false;
		for (SignUp s : signUps) {
			applied |= u != null && s.clinical && s.owner == u.id && s.target == id;
		}
		String url = abs(str(a, "url"));
		return map("id", id, "article_id", id, "column_id", num(a, "column_id"), "title", str(a, "title"), "summary",
				str(a, "summary"), "keyword", str(a, "keyword"), "thumb_pic", abs(str(a, "thumb_pic")), "push_date",
				str(a, "push_date"), "add_time", str(a, "push_date"), "url", url, "info_url", url, "status",
				applied ? 1 : 0);
	}

	private Map<String, Object> doctor(int id) {
		for (Map<String, Object> d : doctors) {
			if (num(d, "doctor_id") == id) {
				return d;
			}
		}
		throw new ApiError(MISSING_PARAM, "no doctor " + id);
	}

	private Map<String, Object> hospital(int id) {
		for (Map<String, Object> h : hospitals) {
			if (num(h, "hospital_id") == id) {
				return h;
			}
		}
		throw new ApiError(MISSING_PARAM, "no hospital " + id);
	}

	private boolean cares(User u, int type, int target) {
		for (Care c : cares) {
			if (u != null && c.owner == u.id && c.type == type && c.target == target) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Object> doctorRow(Map<String, Object> d, User u) {
		Map<String, Object> h = hospital(num(d, "hospital_id"));
		return map("doctor_id", num(d, "doctor_id"), "doctor_name", str(d, "doctor_name"), "name", str(d, "doctor_name"),
				"head_icon_url", abs(str(d, "head_icon_url")), "job", str(d, "job"), "subject", str(d, "subject"),
				"department", str(d, "subject"), "hospital", str(h, "title"), "hospital_id", num(h, "hospital_id"),
				"field", str(d, "field"), "is_care", cares(u, 1, num(d, "doctor_id")) ? 1 : 0);
	}

	private Map<String, Object> doctorDetail(Map<String, Object> d, User u) {
		Map<String, Object> m = doctorRow(d, u);
		Map<String, Object> h = hospital(num(d, "hospital_id"));
		boolean ordered = false;
		for (Order o : orders.values()) {
			ordered |= u != null && o.owner == u.id && o.doctorId == num(d, "doctor_id") && o.status == 0;
		}
		m.put("introduction", str(d, "introduction"));
		m.put("visit_date", str(d, "visit_date"));
		m.put("contact", str(d, "contact"));
		m.put("addr", str(h, "addr"));
		m.put("lat", str(h, "lat"));
		m.put("lng", str(h, "lng"));
		m.put("is_order", ordered ? 1 : 0);
		return m;
	}

	private Map<String, Object> hospitalRow(Map<String, Object> h) {
		return map("hospital_id", num(h, "hospital_id"), "icon", abs(str(h, "icon")), "title", str(h, "title"), "addr",
				str(h, "addr"), "feature_1", str(h, "feature_1"), "feature_2", str(h, "feature_2"), "lat", str(h, "lat"),
				"lng", str(h, "lng"));
	}

	private static boolean inPlace(Map<String, Object> h, String illness, String province, String city) {
		return (illness.isEmpty() || strings(h, "illness_ids").contains(illness))
				&& (province.isEmpty() || province.equals(str(h, "province"))) && (city.isEmpty() || city.equals(str(h, "city")));
	}

	// ------------------------------------------------------------------ follows and collections

	private Map<String, Object> care(User u, int type, int target, boolean on) {
		if (on) {
			if (type == 1) {
				doctor(target);
			} else if (type == 3) {
				question(target);
			} else if (article(target) == null) {
				throw new ApiError(MISSING_PARAM, "no article " + target);
			}
			if (cares(u, type, target)) {
				throw new ApiError(type == 1 ? FOLLOWED : COLLECTED, "already");
			}
			Care c = new Care();
			c.id = nextId++;
			c.owner = u.id;
			c.type = type;
			c.target = target;
			c.time = now();
			cares.add(c);
		} else {
			cares.removeIf(c -> c.owner == u.id && c.type == type && c.target == target);
		}
		return map("to_care_id", target, "to_care_type", type, "is_care", on ? 1 : 0);
	}

	private List<Care> caresOf(User u, int type) {
		List<Care> l = new ArrayList<Care>();
		for (Care c : cares) {
			if (c.owner == u.id && c.type == type) {
				l.add(0, c);
			}
		}
		return l;
	}

	private static void collectKeys(Map<String, Object> row, Care c, int id, String title, Object url, String summary) {
		row.put("collect_id", c.id);
		row.put("collect_info_id", id);
		row.put("collect_title", title);
		row.put("collect_info_url", url);
		row.put("collect_summary", summary);
		row.put("collect_time", c.time);
	}

	private Map<String, Object> caredDoctors(User u, Map<String, String> p) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Care c : caresOf(u, 1)) {
			Map<String, Object> d = doctor(c.target);
			Map<String, Object> row = doctorRow(d, u);
			collectKeys(row, c, c.target, str(d, "doctor_name"), "", str(d, "field"));
			rows.add(row);
		}
		return page(rows, "doctor_id", p);
	}

	private Map<String, Object> caredArticles(User u, String cursor, Map<String, String> p) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Care c : caresOf(u, 2)) {
			Map<String, Object> row = articleRow(article(c.target), u);
			collectKeys(row, c, c.target, (String) row.get("title"), row.get("url"), (String) row.get("summary"));
			rows.add(row);
		}
		return page(rows, cursor, p);
	}

	// ------------------------------------------------------------------ activities and orders

	private Map<String, Object> activityOrNull(int id) {
		for (Map<String, Object> a : activities) {
			if (num(a, "activity_id") == id) {
				return a;
			}
		}
		return null;
	}

	private int signedUp(int activity) {
		int n = 0;
		for (SignUp s : signUps) {
			if (!s.clinical && s.target == activity) {
				n++;
			}
		}
		return n;
	}

	private Map<String, Object> activityRow(Map<String, Object> a, User u) {
		int id = num(a, "activity_id");
		boolean joined = false;
		for (SignUp s : signUps) {
			joined |= u != null && !s.clinical && s.owner == u.id && s.target == id;
		}
		int signed = num(a, "signed") + signedUp(id);
		return map("id", id, "activity_id", id, "title", str(a, "title"), "thumb_pic", abs(str(a, "thumb_pic")),
				"activity_date", str(a, "activity_date"), "addr", str(a, "addr"), "url", abs(str(a, "url")), "contact",
				str(a, "contact"), "status", joined ? 1 : 0, "activity_status", num(a, "activity_status"), "capacity",
				num(a, "capacity"), "signed", signed, "is_full", signed >= num(a, "capacity") ? 1 : 0);
	}

	private Map<String, Object> signUp(User u, boolean clinical, int target, Map<String, String> p) {
		SignUp s = new SignUp();
		s.clinical = clinical;
		s.target = target;
		s.owner = u.id;
		s.name = req(p, "name");
		s.contact = req(p, "contact");
		s.sex = toInt(str(p, "order_sex"), 0);
		s.age = str(p, "order_age");
		s.remark = clinical ? str(p, "symptom") : str(p, "remark");
		s.date = now();
		if (target > 0) {
			Map<String, Object> a = clinical ? article(target) : activityOrNull(target);
			if (a == null) {
				throw new ApiError(MISSING_PARAM, "no such " + (clinical ? "trial " : "activity ") + target);
			}
			for (SignUp o : signUps) {
				if (o.owner == u.id && o.clinical == clinical && o.target == target) {
					throw new ApiError(DUPLICATE, "signed up already");
				}
			}
			if (!clinical && num(a, "signed") + signedUp(target) >= num(a, "capacity")) {
				throw new ApiError(ACTIVITY_FULL, "activity " + target + " is full");
			}
		}
		s.id = nextId++;
		signUps.add(s);
		return map("id", s.id, clinical ? "log_id" : "activity_id", target);
	}

	private Order newOrder(User u, String type, Map<String, String> p) {
		Order o = new Order();
		o.id = nextId++;
		o.owner = u.id;
		o.type = type;
		o.name = first(p, "order_name", "name");
		o.phone = first(p, "order_phone", "contact", "phone");
		if (o.name.isEmpty() || o.phone.isEmpty()) {
			throw new ApiError(MISSING_PARAM, "order_name / order_phone");
		}
		o.sex = toInt(str(p, "order_sex"), 0);
		o.age = toInt(str(p, "order_age"), 0);
		o.date = now();
		return o;
	}

	private Order ownOrder(User u, int id) {
		Order o = orders.get(id);
		if (o == null || o.owner != u.id) {
			throw new ApiError(MISSING_PARAM, "no order " + id);
		}
		return o;
	}

	static String orderLabel(String type) {
		return ORDER_TEST.equals(type) ? "高端体检预约" : "预约医生";
	}

	/** The union of what the three booking lists read (docotr_id is the key one of them reads). */
	private Map<String, Object> orderRow(Order o) {
		Map<String, Object> d = o.doctorId > 0 ? doctor(o.doctorId) : null;
		Map<String, Object> h = d == null ? null : hospital(num(d, "hospital_id"));
		String doctorName = d == null ? "" : str(d, "doctor_name");
		return map("id", o.id, "order_id", o.id, "order_user_id", o.doctorId, "doctor_id", o.doctorId, "docotr_id",
				o.doctorId, "head_icon_url", d == null ? "" : abs(str(d, "head_icon_url")), "order_name",
				d == null ? o.name : doctorName, "order_job", d == null ? "" : str(d, "job"), "order_department",
				d == null ? "" : str(d, "subject"), "order_hospital", h == null ? "" : str(h, "title"), "order_time",
				o.date, "doctor_name", d == null ? o.name : doctorName, "hospital_name", h == null ? "" : str(h, "title"),
				"visit_date", d == null ? o.date : str(d, "visit_date"), "doctor_contact",
				d == null ? o.phone : str(d, "contact"), "lat", h == null ? "" : str(h, "lat"), "lng",
				h == null ? "" : str(h, "lng"), "order_type", orderLabel(o.type), "order_type_id", toInt(o.type, 0),
				"order_status", o.status, "hospital_id", h == null ? "" : String.valueOf(num(h, "hospital_id")));
	}

	private Map<String, Object> orderDetail(Order o) {
		MedicalCase c = o.caseId > 0 ? cases.get(o.caseId) : null;
		return map("order_id", o.id, "order_status", o.status, "order_name", o.name, "order_phone", o.phone,
				"order_sex", o.sex, "order_age", o.age, "order_date", o.date, "user_cause", o.cause, "is_remind",
				o.isRemind, "remind_type", o.remindType, "case_id", c == null ? 0 : c.id, "case_name",
				c == null ? "" : c.name, "nick_name", c == null ? "" : c.nickName, "case_sex", c == null ? 0 : c.sex,
				"case_age", c == null ? 0 : toInt(c.age, 0), "doctor_id", o.doctorId, "order_type", orderLabel(o.type));
	}

	private void message(User u, int type, int typeId, String content) {
		Message m = new Message();
		m.id = nextId++;
		m.owner = u.id;
		m.type = type;
		m.typeId = typeId;
		m.content = content;
		m.time = now();
		messages.add(m);
	}

	// ------------------------------------------------------------------ medical records

	private MedicalCase ownCase(User u, int id) {
		MedicalCase c = cases.get(id);
		if (c == null || c.owner != u.id) {
			throw new ApiError(MISSING_PARAM, "no case " + id);
		}
		return c;
	}

	private Visit ownVisit(User u, int id) {
		Visit v = visits.get(id);
		if (v == null || v.owner != u.id) {
			throw new ApiError(MISSING_PARAM, "no visit " + id);
		}
		return v;
	}

	/** Changes only the keys that were sent. */
	private static void editCase(MedicalCase c, Map<String, String> p) {
		if (p.containsKey("case_nick_name")) c.nickName = p.get("case_nick_name");
		if (p.containsKey("case_name")) c.name = p.get("case_name");
		if (p.containsKey("case_sex")) c.sex = toInt(p.get("case_sex"), 0);
		if (p.containsKey("case_age")) c.age = p.get("case_age");
		if (p.containsKey("illness_id")) c.illnessId = p.get("illness_id");
		if (p.containsKey("key1")) c.key1 = p.get("key1");
		if (p.containsKey("key2")) c.key2 = p.get("key2");
		if (p.containsKey("diagnose_date")) c.diagnoseDate = p.get("diagnose_date");
		if (p.containsKey("doc_url")) c.docs = paths(p.get("doc_url"));
	}

	private static void editVisit(Visit v, Map<String, String> p) {
		if (p.containsKey("visit_hospital")) v.hospital = p.get("visit_hospital");
		if (p.containsKey("visit_subject")) v.subject = p.get("visit_subject");
		if (p.containsKey("visit_time")) v.time = p.get("visit_time");
		if (p.containsKey("visit_report")) v.report = paths(p.get("visit_report"));
		if (p.containsKey("visit_tests")) v.tests = paths(p.get("visit_tests"));
		if (p.containsKey("visit_ct")) v.ct = paths(p.get("visit_ct"));
		if (p.containsKey("visit_other")) v.other = paths(p.get("visit_other"));
	}

	private Map<String, Object> caseRow(MedicalCase c) {
		String info = (illnessName(c.illnessId) + " " + c.key1 + " " + c.key2).trim().replaceAll(" +", " ");
		return map("case_id", c.id, "case_name", c.name, "case_nick_name", c.nickName, "case_info", info, "case_date",
				c.diagnoseDate.isEmpty() ? c.created : c.diagnoseDate, "case_sex", c.sex, "case_age", toInt(c.age, 0),
				"illness_id", c.illnessId, "illness", illnessName(c.illnessId), "key1", c.key1, "key2", c.key2,
				"diagnose_date", c.diagnoseDate, "doc_url", photos(c.docs));
	}

	/**
	 * The '#'-joined photo list as posted: upload keys ("/12/medical/1.png"), host-less paths the app
	 * re-posts, or full URLs. Kept as paths.
	 */
	static List<String> paths(String joined) {
		List<String> l = new ArrayList<String>();
		for (String part : joined.split("#")) {
			String t = part.trim();
			if (t.isEmpty()) {
				continue;
			}
			int scheme = t.indexOf("://");
			if (scheme >= 0) {
				int slash = t.indexOf('/', scheme + 3);
				t = slash < 0 ? "/" : t.substring(slash);
			} else if (t.indexOf(".com") >= 0) {
				t = t.substring(t.indexOf(".com") + 4);
			}
			l.add(t.startsWith("/") ? t : "/" + t);
		}
		return l;
	}

	static String photos(List<String> paths) {
		StringBuilder sb = new StringBuilder();
		for (String path : paths) {
			sb.append(PHOTO_HOST).append(path).append('#');
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ questions

	Question question(int id) {
		Question q = questions.get(id);
		if (q == null) {
			throw new ApiError(MISSING_PARAM, "no question " + id);
		}
		return q;
	}

	private Map<String, Object> ask(User u, String content, Map<String, String> p) {
		Question q = new Question();
		q.id = nextId++;
		q.owner = u.id;
		q.people = toInt(str(p, "ask_people"), 0);
		q.content = content;
		q.title = content.length() > 30 ? content.substring(0, 30) : content;
		q.nick = u.nick.isEmpty() ? "用户" + u.id : u.nick;
		q.head = u.head;
		q.tumorId = u.illnessId;
		q.addTime = now();
		questions.put(q.id, q);
		return map("ask_id", q.id, "id", q.id, "url", abs("/page/ask/" + q.id));
	}

	private Map<String, Object> reply(User u, Question q, String content, int askType) {
		if (content.isEmpty()) {
			throw new ApiError(MISSING_PARAM, "content");
		}
		Reply r = new Reply();
		r.id = nextId++;
		r.userId = u.id;
		r.askType = askType;
		r.content = content;
		r.addTime = now();
		q.replies.add(r);
		if (q.owner != 0 && q.owner != u.id && users.containsKey(q.owner)) {
			message(users.get(q.owner), 1, q.id, "您的问题有了新回复：" + q.title);
		}
		return map("id", r.id, "comment_id", r.id, "ask_id", q.id, "add_time", r.addTime);
	}

	/** Replies by others than the asker. */
	private static int comments(Question q) {
		int n = 0;
		for (Reply r : q.replies) {
			if (r.userId == 0 || r.userId != q.owner) {
				n++;
			}
		}
		return n;
	}

	private static boolean repliedBy(Question q, User u) {
		for (Reply r : q.replies) {
			if (r.userId == u.id) {
				return true;
			}
		}
		return false;
	}

	private static boolean repliedBefore(Question q, User u, Reply later) {
		for (Reply r : q.replies) {
			if (r.userId == u.id && r.id < later.id) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Object> questionRow(Question q) {
		String last = q.replies.isEmpty() ? "" : q.replies.get(q.replies.size() - 1).content;
		return map("id", q.id, "ask_id", q.id, "title", q.title, "content", q.content, "add_time", q.addTime,
				"comments", comments(q), "url", abs("/page/ask/" + q.id), "head_icon_url", abs(q.head), "nick_name",
				q.nick, "lasted_comment", last);
	}

	private Map<String, Object> questionDetail(Question q, User u) {
		Map<String, Object> data = questionRow(q);
		data.put("ask_content", q.content);
		data.put("ask_people", q.people);
		data.put("is_collect", cares(u, 3, q.id) ? 1 : 0);
		List<Object> dialogue = new ArrayList<Object>();
		dialogue.add(map("id", 0, "ask_people", 1, "ask_type", 1, "content", q.content, "add_time", q.addTime, "time",
				q.addTime, "doctor_id", 0, "user_id", q.owner, "head_icon_url", abs(q.head), "nick_name", q.nick,
				"seconds", 0));
		for (Reply r : q.replies) {
			Map<String, Object> d = r.doctorId > 0 ? doctor(r.doctorId) : null;
			User w = users.get(r.userId);
			boolean asker = r.userId != 0 && r.userId == q.owner;
			dialogue.add(map("id", r.id, "ask_people", asker ? 1 : 2, "ask_type", r.askType, "content", r.content,
					"add_time", r.addTime, "time", r.addTime, "doctor_id", r.doctorId, "user_id", r.userId,
					"head_icon_url", abs(d != null ? str(d, "head_icon_url") : w != null ? w.head : ""), "nick_name",
					d != null ? str(d, "doctor_name") : w != null ? w.nick : "", "seconds", 0));
		}
		data.put("list", dialogue);
		return data;
	}

	// ------------------------------------------------------------------ HTML pages

	/** The page at that path (GET), or null. */
	synchronized String page(String path, Map<String, String> q) {
		String[] parts = path.split("/");
		String last = parts[parts.length - 1];
		if (path.startsWith("/page/article/")) {
			Map<String, Object> a = article(toInt(last, -1));
			return a == null ? null : html(str(a, "title"), "<p><small>" + esc(str(a, "push_date")) + "</small></p><p>"
					+ esc(str(a, "content")) + "</p>");
		}
		if (path.startsWith("/page/activity/")) {
			Map<String, Object> a = activityOrNull(toInt(last, -1));
			return a == null ? null : html(str(a, "title"), "<p>时间：" + esc(str(a, "activity_date")) + "</p><p>地点："
					+ esc(str(a, "addr")) + "</p><p>" + esc(str(a, "content")) + "</p><p>名额：" + num(a, "capacity")
					+ "，已报名：" + (num(a, "signed") + signedUp(num(a, "activity_id"))) + "</p><p>联系电话："
					+ esc(str(a, "contact")) + "</p>");
		}
		if (path.startsWith("/page/ask/")) {
			Question question = questions.get(toInt(last, -1));
			if (question == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder("<p>" + esc(question.content) + "</p><p><small>" + esc(question.nick)
					+ " " + esc(question.addTime) + "</small></p><h3>回复</h3>");
			for (Map<String, Object> r : castList(questionDetail(question, null).get("list")).subList(1, question.replies.size() + 1)) {
				sb.append("<p><b>").append(esc(str(r, "nick_name"))).append("</b>：").append(esc(str(r, "content")))
						.append(" <small>").append(esc(str(r, "add_time"))).append("</small></p>");
			}
			return html(question.title, sb.toString());
		}
		if (path.startsWith("/page/service/")) {
			for (Map<String, Object> s : list(seed, "services")) {
				if (str(s, "name").equals(last)) {
					return html(str(s, "title"), str(s, "body") + "<p><a href=\"" + base
							+ "/client2_test/home/operation/userOrder\">返回服务列表</a></p>");
				}
			}
			return null;
		}
		if (path.equals("/page/feedback")) {
			// what the operator reads: the feedback sent (userFeedbackAppear), newest first
			StringBuilder sb = new StringBuilder("<ul>");
			for (int i = feedback.size() - 1; i >= 0; i--) {
				Map<String, Object> f = feedback.get(i);
				sb.append("<li>").append(esc(str(f, "time"))).append(" 类型").append(esc(str(f, "type"))).append(" 用户")
						.append(f.get("user_id")).append("：").append(esc(str(f, "content"))).append("</li>");
			}
			return html("意见反馈", sb.append("</ul>").toString());
		}
		if (!path.matches("/(client2_test|sunny_client)/home/operation/[^/]+")) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> pages = (Map<String, Object>) seed.get("pages");
		@SuppressWarnings("unchecked")
		Map<String, Object> pg = (Map<String, Object>) pages.get(last);
		if (pg == null) {
			return null;
		}
		StringBuilder body = new StringBuilder(str(pg, "body"));
		if (last.equals("zxlist")) {
			// tab n is the n-th recommended column (getRecommendColumn's numbers), 0 the first
			List<Map<String, Object>> tabs = list(seed, "recommend_columns");
			int tab = Math.max(1, Math.min(toInt(str(q, "tab"), 0), tabs.size()));
			int column = num(tabs.get(tab - 1), "column_id");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : newestFirst(articles)) {
				if (num(a, "column_id") == column) {
					list.add(a);
				}
			}
			if (list.isEmpty()) {
				list = newestFirst(articles).subList(0, Math.min(10, articles.size()));
			}
			body.append("<ul>");
			for (Map<String, Object> a : list) {
				body.append("<li><a href=\"").append(esc(abs(str(a, "url")))).append("\">").append(esc(str(a, "title")))
						.append("</a></li>");
			}
			body.append("</ul>");
		} else if (last.equals("userOrder")) {
			body.append("<ul>");
			for (Map<String, Object> s : list(seed, "services")) {
				body.append("<li><a href=\"").append(base).append("/page/service/").append(esc(str(s, "name")))
						.append("\">").append(esc(str(s, "title"))).append("</a></li>");
			}
			body.append("</ul>");
		}
		return html(str(pg, "title"), body.toString());
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
				+ "</title></head>\n<body><h2>" + esc(title) + "</h2>\n" + body + "\n</body></html>\n";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * One page of a list, by cursor: the rows after the row whose idKey equals lasted_id (all rows when
	 * it is 0). p is the index of the returned chunk while more rows follow; with the last chunk (and past the
	 * end, where the list is empty) p = total_page + 1, the page after the last: the app's lists offer more
	 * while p < total_page in some screens and p <= total_page in others, and both then stop.
	 */
	static Map<String, Object> page(List<Map<String, Object>> rows, String idKey, Map<String, String> p) {
		int ps = Math.max(1, toInt(str(p, "ps"), 10));
		int lasted = toInt(str(p, "lasted_id"), 0);
		int start = 0;
		if (lasted > 0) {
			start = -1;
			for (int i = 0; i < rows.size() && start < 0; i++) {
				if (num(rows.get(i), idKey) == lasted) {
					start = i + 1;
				}
			}
			if (start < 0) {
				// that row is gone: in a list ordered by id, go on from where it was
				boolean descending = rows.size() > 1 && num(rows.get(0), idKey) > num(rows.get(rows.size() - 1), idKey);
				start = rows.size();
				for (int i = 0; i < rows.size() && start == rows.size(); i++) {
					int id = num(rows.get(i), idKey);
					if (descending ? id < lasted : id > lasted) {
						start = i;
					}
				}
			}
		}
		int total = rows.size();
		int totalPage = (total + ps - 1) / ps;
		int end = Math.min(start + ps, total);
		int page;
		if (end < total) {
			page = Math.max(1, Math.min(start / ps + 1, totalPage - 1));
		} else {
			page = totalPage + 1;
		}
		return map("total_num", total, "total_page", totalPage, "p", page, "list",
				new ArrayList<Object>(rows.subList(Math.min(start, end), end)));
	}

	/** base + path for the server's own paths; URLs and "" stay as they are. */
	String abs(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
			return path == null ? "" : path;
		}
		return base + (path.startsWith("/") ? path : "/" + path);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		return castList(m.get(key));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> castList(Object o) {
		return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
	}

	static Set<String> strings(Map<String, Object> m, String key) {
		Set<String> s = new LinkedHashSet<String>();
		Object o = m.get(key);
		if (o instanceof List) {
			for (Object x : (List<?>) o) {
				s.add(String.valueOf(x));
			}
		}
		return s;
	}

	static String str(Map<String, ?> m, String key) {
		Object o = m == null ? null : m.get(key);
		return o == null ? "" : o.toString();
	}

	static int num(Map<String, Object> m, String key) {
		Object o = m.get(key);
		return o instanceof Number ? ((Number) o).intValue() : toInt(o == null ? "" : o.toString(), 0);
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (RuntimeException e2) {
				String digits = s.replaceAll("^\\D*(\\d*).*$", "$1");
				return digits.isEmpty() ? def : toInt(digits, def);
			}
		}
	}

	/** A number a call cannot do without: 10001 when it is missing or not a number. */
	private static int toInt(String s) {
		int v = toInt(s, Integer.MIN_VALUE);
		if (v == Integer.MIN_VALUE) {
			throw new ApiError(MISSING_PARAM, "not a number: " + s);
		}
		return v;
	}

	/** A parameter a call cannot do without: 10001 when it is missing or blank. */
	private static String req(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty()) {
			throw new ApiError(MISSING_PARAM, "missing " + key);
		}
		return v.trim();
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (!str(p, k).trim().isEmpty()) {
				return str(p, k).trim();
			}
		}
		return "";
	}

	/** The first of those parameters that is present, as a number (10001 if it is not one); -1 when none is. */
	private static int firstInt(Map<String, String> p, String... keys) {
		String v = first(p, keys);
		return v.isEmpty() ? -1 : toInt(v);
	}

	private static String today() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}
}
