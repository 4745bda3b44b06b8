// Part of the replacement for the app's backend: the state (seeded from stubs/server/seed.json)
// and every JSON endpoint of the cloud directory, the college API and the payment service.
// Replies use the app's wrapper {isSuccess, errorMsg, timeStamp (echoed), data {msg, inkey, ...}}.
package replacement.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Api {
	/** Thrown by a handler to answer isSuccess:false with this errorMsg. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String msg) {
			super(msg);
		}
	}

	/** One request: path, method, decoded parameters and this server's own address. */
	static final class Req {
		final String method;
		final String path;
		final Map<String, String> p;
		final String base;

		Req(String method, String path, Map<String, String> p, String base) {
			this.method = method;
			this.path = path;
			this.p = p;
			this.base = base;
		}

		String s(String key) {
			String v = p.get(key);
			return v == null ? "" : v.trim();
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(s(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static final String NO_MORE = "没有更多数据";
	private static final long DAY = 24L * 3600 * 1000;
	private static final String[][] LOGIN_WAYS = { { "userName", "loginName" }, { "user_code", "code" },
			{ "user_idcard", "idcard" }, { "user_email", "email" }, { "mobile", "mobile" },
			{ "admission_number", "admissionNumber" } };

	private final Map<String, Object> settings;
	private final List<Map<String, Object>> colleges, users, categories, courses, lessons, batches, packages, exams,
			noticeCats, notices, enrolments, follows, threads, replies, reviews, notes, messages, dynamics, favourites;
	private final List<Map<String, Object>> cart = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> sittings = new ArrayList<Map<String, Object>>();
	private final Map<String, Double> records = new HashMap<String, Double>();
	private final Map<String, String> pushBindings = new HashMap<String, String>();
	private final long started = System.currentTimeMillis();
	private final String merchantKey;
	private int seq = 1000;

	@SuppressWarnings("unchecked")
	Api(Map<String, Object> seed) {
		settings = (Map<String, Object>) seed.get("settings");
		colleges = table(seed, "colleges");
		users = table(seed, "users");
		categories = table(seed, "categories");
		courses = table(seed, "courses");
		lessons = table(seed, "lessons");
		batches = table(seed, "batches");
		packages = table(seed, "packages");
		exams = table(seed, "exams");
		noticeCats = table(seed, "noticeCategories");
		notices = table(seed, "notices");
		enrolments = table(seed, "enrolments");
		favourites = table(seed, "favourites");
		follows = table(seed, "follows");
		threads = table(seed, "threads");
		replies = table(seed, "replies");
		reviews = table(seed, "reviews");
		notes = table(seed, "notes");
		messages = table(seed, "messages");
		dynamics = table(seed, "dynamics");
		for (Map<String, Object> e : enrolments) {
			if (e.containsKey("days")) { // joined that many days before the server started
				e.put("time", fmt(started + (long) d(e, "days") * DAY));
			}
		}
		for (Map<String, Object> u : users) {
			u.put("avatar", "avatar/" + s(u, "id") + ".png");
		}
		for (Map<String, Object> m : messages) {
			m.put("id", next("x"));
			m.put("convId", convId(s(m, "fromId"), s(m, "toId")));
			m.put("read", Boolean.FALSE);
		}
		for (Map<String, Object> l : lessons) {
			byte[] file = Content.file(this, s(l, "uri"));
			l.put("size", file == null ? 0L : (long) file.length);
		}
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			merchantKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> table(Map<String, Object> seed, String name) {
		Object t = seed.get(name);
		return t == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) t;
	}

	/** Learning records by "userUid|lessonId" (seconds), or the table of that name (notes, favourites, cart, orders,
	 * replies, reviews, sittings, users, enrolments, follows, notices). */
	Object state(String name) {
		return "records".equals(name) ? records : "notes".equals(name) ? notes : "favourites".equals(name) ? favourites
				: "cart".equals(name) ? cart : "orders".equals(name) ? orders : "replies".equals(name) ? replies
				: "reviews".equals(name) ? reviews : "sittings".equals(name) ? sittings : "users".equals(name) ? users
				: "enrolments".equals(name) ? enrolments : "follows".equals(name) ? follows
				: "notices".equals(name) ? notices : null;
	}

	void setting(String key, Object value) {
		settings.put(key, value);
	}

	// ---------------------------------------------------------------- small helpers

	static String s(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : v.toString();
	}

	static double d(Map<String, Object> m, String k) {
		Object v = m.get(k);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> find(List<Map<String, Object>> t, String k, String v) {
		for (Map<String, Object> m : t) {
			if (s(m, k).equals(v)) {
				return m;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> where(List<Map<String, Object>> t, String... kv) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		outer: for (Map<String, Object> m : t) {
			for (int k = 0; k < kv.length; k += 2) {
				if (!s(m, kv[k]).equals(kv[k + 1])) {
					continue outer;
				}
			}
			out.add(m);
		}
		return out;
	}

	private static void newestFirst(List<Map<String, Object>> l, final String k) {
		Collections.sort(l, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return s(b, k).compareTo(s(a, k));
			}
		});
	}

	private static List<String> ids(String csv) {
		List<String> out = new ArrayList<String>();
		for (String x : csv.split(",")) {
			if (!x.trim().isEmpty()) {
				out.add(x.trim());
			}
		}
		return out;
	}

	private String next(String prefix) {
		return prefix + (++seq);
	}

	static String fmt(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	private static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
	}

	private static String now() {
		return fmt(System.currentTimeMillis());
	}

	private static long parseTime(String t) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(t).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	// ---------------------------------------------------------------- reply builders

	private static Map<String, Object> reply(Req r, boolean ok, String err, Object inkey, String msg) {
		Map<String, Object> data = Json.obj("msg", msg == null ? "" : msg, "inkey",
				inkey == null ? new ArrayList<Object>() : inkey);
		return Json.obj("isSuccess", ok, "errorMsg", err == null ? "" : err, "timeStamp", r.s("timeStamp"), "data", data);
	}

	static Map<String, Object> fail(Req r, String err) {
		return reply(r, false, err, null, "");
	}

	private static Map<String, Object> ok(Req r, Object inkey, String msg) {
		return reply(r, true, "", inkey, msg);
	}

	/** One page (pageIndex from 1, pageSize default 10) with totalPageNum and totalNum. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> page(Req r, List<?> all, int defSize) {
		int size = Math.max(1, r.i("pageSize", defSize));
		int index = Math.max(1, r.i("pageIndex", 1));
		int from = Math.min(all.size(), (index - 1) * size);
		List<Object> items = new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size)));
		Map<String, Object> out = ok(r, items, items.isEmpty() ? NO_MORE : "");
		Map<String, Object> data = (Map<String, Object>) out.get("data");
		data.put("totalPageNum", (all.size() + size - 1) / size);
		data.put("totalNum", all.size());
		return out;
	}

	// ---------------------------------------------------------------- users and identity

	Map<String, Object> user(String id) {
		return find(users, "id", id);
	}

	/** The user named by param key; a non-empty newvToken must be that user's token. */
	private Map<String, Object> auth(Req r, String key) {
		Map<String, Object> u = user(r.s(key));
		if (u == null) {
			throw new Fail("请先登录");
		}
		String token = r.s("newvToken");
		if (!token.isEmpty() && !token.equals(s(u, "token"))) {
			throw new Fail("登录已失效，请重新登录");
		}
		return u;
	}

	private Map<String, Object> person(Map<String, Object> u) {
		return Json.obj("id", s(u, "id"), "loginName", s(u, "loginName"), "uName", s(u, "uName"), "avatar",
				s(u, "avatar"), "faculty", s(u, "faculty"), "specialty", s(u, "specialty"), "grade", s(u, "grade"));
	}

	/**
	 * The app's STextUtils.AirDecode (Login and Register send AirEncode(password)): URL-safe
	 * Base64 without padding, then each byte XOR byte (i mod 10) of "MoocAirKey". "" if malformed.
	 */
	static String airDecode(String text) {
		try {
			byte[] b = Base64.getUrlDecoder().decode(text.trim());
			byte[] key = "MoocAirKey".getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < b.length; i++) {
				b[i] ^= key[i % key.length];
			}
			return new String(b, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- courses

	Map<String, Object> course(String id) {
		return find(courses, "id", id);
	}

	private Map<String, Object> mustCourse(String id) {
		Map<String, Object> c = course(id);
		if (c == null) {
			throw new Fail("课程不存在");
		}
		return c;
	}

	Map<String, Object> lessonByUri(String uri) {
		return find(lessons, "uri", uri);
	}

	private Map<String, Object> enrolment(String userUid, String courseId) {
		List<Map<String, Object>> e = where(enrolments, "userUid", userUid, "courseId", courseId);
		return e.isEmpty() ? null : e.get(0);
	}

	private boolean attends(String userUid, String courseId) {
		Map<String, Object> e = enrolment(userUid, courseId);
		return e != null && !"pending".equals(s(e, "status"));
	}

	private long batchStart(Map<String, Object> b) {
		return started + (long) d(b, "startDays") * DAY;
	}

	private long batchEnd(Map<String, Object> b) {
		return started + (long) d(b, "endDays") * DAY;
	}

	private String batchStatus(Map<String, Object> b) {
		long t = System.currentTimeMillis();
		return t < batchStart(b) ? "unStart" : t > batchEnd(b) ? "finished" : "learning";
	}

	private String batchPeriod(Map<String, Object> b) {
		return day(batchStart(b)) + "至" + day(batchEnd(b));
	}

	private int rate(String courseId) {
		List<Map<String, Object>> rs = where(reviews, "courseId", courseId);
		double sum = 0;
		for (Map<String, Object> rv : rs) {
			sum += d(rv, "rating");
		}
		return rs.isEmpty() ? 0 : (int) Math.round(sum / rs.size());
	}

	/** A course as the app's lists parse it, seen by userUid (may be ""). */
	private Map<String, Object> courseJson(Map<String, Object> c, String userUid) {
		String id = s(c, "id");
		double price = d(c, "price");
		List<Object> teachers = new ArrayList<Object>();
		for (Object t : (List<?>) c.get("teacherIntro")) {
			List<?> pair = (List<?>) t;
			teachers.add(Json.obj("tName", pair.get(0), "tAbout", pair.get(1)));
		}
		boolean batch = "batch".equals(s(c, "validateType"));
		Map<String, Object> m = Json.obj("id", id, "cName", s(c, "cName"), "avatar", "course/" + id + ".png", "tName",
				s(c, "tName"), "num", where(enrolments, "courseId", id).size(), "price", price, "isFree",
				String.valueOf(price <= 0), "intro", s(c, "intro"), "goal", s(c, "goal"), "audiences", s(c, "audiences"),
				"about", s(c, "about"), "createTime", s(c, "createTime"), "rate", rate(id), "rateNum",
				where(reviews, "courseId", id).size(), "recommended", Boolean.TRUE.equals(c.get("recommended")),
				"hasAttended", String.valueOf(attends(userUid, id)), "hasFav",
				String.valueOf(!where(favourites, "userUid", userUid, "courseId", id).isEmpty()), "batchId", "",
				"validateType", s(c, "validateType"), "status", "", "validatePeroid",
				batch ? "按班次" : (long) d(c, "validDays") + "天", "hasExpired", false, "type", "course", "ftype",
				s(c, "ftype"), "teacherIntro", teachers);
		Map<String, Object> e = enrolment(userUid, id);
		if (e != null) {
			Map<String, Object> b = find(batches, "id", s(e, "batchId"));
			m.put("batchId", s(e, "batchId"));
			if (b != null) {
				m.put("status", batchStatus(b));
				m.put("validatePeroid", batchPeriod(b));
				m.put("hasExpired", "finished".equals(batchStatus(b)));
			} else {
				long from = parseTime(s(e, "time"));
				long to = from + (long) d(c, "validDays") * DAY;
				boolean over = System.currentTimeMillis() > to;
				m.put("status", over ? "finished" : "learning");
				m.put("validatePeroid", day(from) + "至" + day(to));
				m.put("hasExpired", over);
			}
		}
		return m;
	}

	private List<Object> courseList(List<Map<String, Object>> cs, String userUid) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : cs) {
			out.add(courseJson(c, userUid));
		}
		return out;
	}

	private int lessonSeconds(Map<String, Object> l) {
		String[] parts = s(l, "len").split(":");
		int secs = 0;
		try {
			for (String p : parts) {
				secs = secs * 60 + Integer.parseInt(p.trim());
			}
		} catch (NumberFormatException e) {
			secs = 0;
		}
		return secs > 0 ? secs : 60;
	}

	private int percent(String userUid, Map<String, Object> l) {
		Double done = records.get(userUid + "|" + s(l, "id"));
		return done == null ? 0 : (int) Math.min(100, done * 100 / lessonSeconds(l));
	}

	private boolean learned(String userUid, String courseId) {
		Map<String, Object> e = enrolment(userUid, courseId);
		if (e != null && "learned".equals(s(e, "status"))) {
			return true;
		}
		List<Map<String, Object>> ls = where(lessons, "cId", courseId);
		for (Map<String, Object> l : ls) {
			if (!"exam".equals(s(l, "type")) && percent(userUid, l) < 100) {
				return false;
			}
		}
		return !ls.isEmpty();
	}

	private void enrol(String userUid, Map<String, Object> c, String batchId, String status) {
		Map<String, Object> e = enrolment(userUid, s(c, "id"));
		if (e == null) {
			enrolments.add(Json.obj("userUid", userUid, "courseId", s(c, "id"), "batchId", batchId, "status", status,
					"time", now()));
		} else {
			e.put("status", status);
			e.put("batchId", batchId);
		}
	}

	/** Batch id to use for c: the given one (checked) or, when empty, the first open batch. */
	private String checkBatch(Map<String, Object> c, String batchId) {
		if (!"batch".equals(s(c, "validateType"))) {
			return "";
		}
		for (Map<String, Object> b : where(batches, "cId", s(c, "id"))) {
			if (!"finished".equals(batchStatus(b)) && (batchId.isEmpty() || batchId.equals(s(b, "id")))) {
				return s(b, "id");
			}
		}
		throw new Fail(batchId.isEmpty() ? "该课程暂无可选班次" : "所选班次不可用");
	}

	// ---------------------------------------------------------------- dispatch

	/** Answers one /api/, cloud or payment JSON call (key e.g. "mstudy/getcourses"); null = unknown. */
	Map<String, Object> call(String key, Req r) {
		try {
			return route(key, r);
		} catch (Fail f) {
			return fail(r, f.getMessage());
		}
	}

	private Map<String, Object> route(String key, Req r) {
		String uid = r.s("userUid");
		if ("getcolleges".equals(key)) {
			return colleges(r);
		} else if ("muser/getsyssetting".equals(key)) {
			return ok(r, Json.obj("allowRegist", settings.get("allowRegist")), "");
		} else if ("muser/getsysloginway".equals(key)) {
			return ok(r, Json.obj("loginWays", settings.get("loginWays")), "");
		} else if ("muser/register".equals(key)) {
			register(r.s("userName"), airDecode(r.s("password")), r.s("inviteCode"));
			return ok(r, null, "注册成功");
		} else if ("muser/login".equals(key)) {
			return login(r);
		} else if ("muser/modifypwd".equals(key)) {
			Map<String, Object> u = auth(r, "userUid");
			String pwd = r.p.containsKey("pwd") ? r.p.get("pwd") : "";
			if (pwd.length() < 5 || pwd.length() > 20) {
				throw new Fail("密码长度应为5-20位");
			}
			u.put("password", pwd);
			return ok(r, null, "密码修改成功");
		} else if ("muser/getuserinfo".equals(key)) {
			Map<String, Object> u = auth(r, "userUid");
			Map<String, Object> m = person(u);
			m.put("email", s(u, "email"));
			m.put("gender", s(u, "gender"));
			m.put("mobile", s(u, "mobile"));
			return ok(r, m, "");
		} else if ("muser/userbind".equals(key)) {
			String who = r.s("userId").isEmpty() ? uid : r.s("userId");
			if (user(who) == null) {
				throw new Fail("用户不存在");
			}
			pushBindings.put(who, r.s("clientId"));
			return ok(r, null, "绑定成功");
		} else if ("muser/getinviteright".equals(key)) {
			return ok(r, Json.obj("allowInvite", settings.get("allowInvite"), "requiredCode",
					settings.get("requiredCode"), "visibleCode", settings.get("visibleCode")), "");
		} else if ("muser/getinvitecode".equals(key)) {
			Map<String, Object> u = auth(r, "userUid");
			return ok(r, Arrays.asList(Json.obj("code", s(u, "inviteCode"))), "");
		} else if ("muser/getappversion".equals(key)) {
			return ok(r, Json.obj("version", s(settings, "version"), "updateInfo", s(settings, "updateInfo"), "apkUrl",
					r.base + "/files/" + s(settings, "apk"), "forceUpdate", s(settings, "forceUpdate")), "");
		} else if (key.startsWith("mstudy/")) {
			return study(key.substring(7), r, uid);
		} else if (key.startsWith("morder/")) {
			return order(key.substring(7), r, uid);
		} else if (key.startsWith("mstucircle/")) {
			return circle(key.substring(11), r, uid);
		} else if (key.startsWith("mnews/")) {
			return news(key.substring(6), r);
		} else if ("mexam/attendexam".equals(key)) {
			return attendExam(r);
		} else if ("mexam/submitexampaper".equals(key)) {
			return submitExam(r);
		} else if ("pay/getalipayaccount".equals(key)) {
			if (r.s("moocsite").isEmpty()) {
				throw new Fail("缺少站点参数");
			}
			return ok(r, Json.obj("PID", s(settings, "alipayPID"), "Key", "", "merchantKey", merchantKey,
					"alipayAccount", s(settings, "alipayAccount")), "");
		} else if ("pay/getweixinstate".equals(key)) {
			return ok(r, Json.obj("openWeiXin", Boolean.TRUE.equals(settings.get("openWeiXin"))), "");
		}
		return null;
	}

	// ---------------------------------------------------------------- cloud directory and accounts

	@SuppressWarnings("unchecked")
	private Map<String, Object> colleges(Req r) {
		if (!"GetColleges".equalsIgnoreCase(r.s("methodName"))) {
			throw new Fail("未知的方法");
		}
		String kw = r.s("searchParams").toLowerCase();
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : colleges) {
			if (kw.isEmpty() || (s(c, "name") + "|" + s(c, "num") + "|" + s(c, "preName")).toLowerCase().contains(kw)) {
				List<Object> menu = new ArrayList<Object>();
				for (Object item : (List<Object>) c.get("menu")) {
					List<Object> pair = (List<Object>) item;
					menu.add(Json.obj("name", pair.get(0), "code", pair.get(1)));
				}
				out.add(Json.obj("uri", r.base, "cId", s(c, "cId"), "logo", s(c, "logo"), "name", s(c, "name"), "num",
						s(c, "num"), "theme", s(c, "theme"), "themeRes", s(c, "themeRes"), "preName", s(c, "preName"),
						"menu", menu));
			}
		}
		return ok(r, out, out.isEmpty() ? "未找到相关学校" : "");
	}

	/** True when name is a logo or theme file of a college (served under /Upload/). */
	boolean isUpload(String name) {
		return find(colleges, "logo", name) != null || find(colleges, "themeRes", name) != null;
	}

	/** Creates an account; used by /api/MUser/Register and the web page /user/MRegister. */
	Map<String, Object> register(String name, String pwd, String invite) {
		if (!name.matches("[A-Za-z0-9_\\u0391-\\uFFE5]{4,25}")) {
			throw new Fail("用户名应为4-25位字母、数字、下划线或汉字");
		}
		if (pwd.length() < 5 || pwd.length() > 20) {
			throw new Fail("密码长度应为5-20位");
		}
		for (Map<String, Object> u : users) {
			if (s(u, "loginName").equalsIgnoreCase(name)) {
				throw new Fail("用户名已存在");
			}
		}
		if (invite.isEmpty() && Boolean.TRUE.equals(settings.get("requiredCode"))) {
			throw new Fail("请填写邀请码");
		}
		Map<String, Object> inviter = find(users, "inviteCode", invite);
		if (!invite.isEmpty() && inviter == null) {
			throw new Fail("邀请码无效");
		}
		String id = next("u");
		Map<String, Object> u = Json.obj("id", id, "loginName", name, "password", pwd, "uName", name, "gender", "",
				"email", "", "mobile", "", "code", "", "faculty", "", "specialty", "", "grade", "", "inviteCode",
				"INV-" + id.toUpperCase(Locale.US), "invitedBy", s(inviter, "id"), "avatar", "avatar/" + id + ".png");
		users.add(u);
		return u;
	}

	private Map<String, Object> login(Req r) {
		String name = r.s("uName");
		String pwd = airDecode(r.p.containsKey("pwd") ? r.p.get("pwd") : "");
		Set<String> fields = new LinkedHashSet<String>();
		for (String way : ids(r.s("loginKey"))) {
			for (String[] w : LOGIN_WAYS) {
				if (w[0].equalsIgnoreCase(way)) {
					fields.add(w[1]);
				}
			}
		}
		if (fields.isEmpty()) {
			fields.add("loginName");
		}
		for (Map<String, Object> u : users) {
			for (String f : fields) {
				if (!name.isEmpty() && s(u, f).equalsIgnoreCase(name) && s(u, "password").equals(pwd)) {
					if (s(u, "token").isEmpty()) {
						u.put("token", Long.toHexString(Double.doubleToLongBits(Math.random())) + s(u, "id"));
					}
					return ok(r, Json.obj("id", s(u, "id"), "loginName", s(u, "loginName"), "uName", s(u, "uName"),
							"avatar", s(u, "avatar"), "email", s(u, "email"), "newvToken", s(u, "token"), "gender",
							s(u, "gender")), "登录成功");
				}
			}
		}
		throw new Fail("用户名或密码错误");
	}

	// ---------------------------------------------------------------- /api/MStudy

	private Map<String, Object> study(String key, Req r, String uid) {
		if ("getcourseallsort".equals(key)) {
			return ok(r, categories, "");
		} else if ("getcourses".equals(key)) {
			return courses(r, uid);
		} else if ("getcourselesson".equals(key)) {
			mustCourse(r.s("courseId"));
			List<Map<String, Object>> ls = where(lessons, "cId", r.s("courseId"));
			Collections.sort(ls, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Double.compare(d(a, "cNo"), d(b, "cNo"));
				}
			});
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> l : ls) {
				out.add(Json.obj("id", s(l, "id"), "cId", s(l, "cId"), "title", s(l, "title"), "type", s(l, "type"),
						"len", s(l, "len"), "uri", s(l, "uri"), "cNo", (long) d(l, "cNo"), "free",
						Boolean.TRUE.equals(l.get("free")), "percent", percent(uid, l), "size", l.get("size"), "con",
						s(l, "con")));
			}
			return ok(r, out, "");
		} else if ("savelessonrecord".equals(key)) {
			auth(r, "userUid");
			Map<String, Object> l = find(where(lessons, "cId", r.s("courseId")), "id", r.s("lessonId"));
			if (l == null) {
				throw new Fail("课时不存在");
			}
			double secs = Math.max(0, r.i("learnTime", 0));
			Double had = records.get(uid + "|" + s(l, "id"));
			records.put(uid + "|" + s(l, "id"), (had == null ? 0 : had) + secs);
			return ok(r, Json.obj("percent", percent(uid, l)), "学习记录已保存");
		} else if ("savelessonstartdynamic".equals(key)) {
			auth(r, "userUid");
			Map<String, Object> l = find(where(lessons, "cId", r.s("courseId")), "id", r.s("lessonId"));
			if (l == null) {
				throw new Fail("课时不存在");
			}
			dynamics.add(Json.obj("userUid", uid, "courseId", r.s("courseId"), "lessonId", r.s("lessonId"),
					"createTime", now()));
			return ok(r, null, "");
		} else if ("add2studyshop".equals(key)) {
			return add2StudyShop(r, auth(r, "userUid"));
		} else if ("getcourseshopcart".equals(key)) {
			auth(r, "userUid");
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> item : where(cart, "userUid", uid)) {
				Map<String, Object> m = courseJson(course(s(item, "courseId")), uid);
				Map<String, Object> b = find(batches, "id", s(item, "batchId"));
				m.put("batchId", s(item, "batchId"));
				if (b != null) {
					m.put("status", batchStatus(b));
					m.put("validatePeroid", batchPeriod(b));
					m.put("hasExpired", "finished".equals(batchStatus(b)));
				}
				out.add(m);
			}
			return page(r, out, 10);
		} else if ("deletecourseshopcart".equals(key)) {
			auth(r, "userUid");
			for (String id : ids(r.s("courseIds"))) {
				cart.removeAll(where(cart, "userUid", uid, "courseId", id));
			}
			return ok(r, null, "成功删除");
		} else if ("add2favorite".equals(key)) {
			auth(r, "userUid");
			mustCourse(r.s("courseId"));
			if (where(favourites, "userUid", uid, "courseId", r.s("courseId")).isEmpty()) {
				favourites.add(Json.obj("userUid", uid, "courseId", r.s("courseId"), "time", now()));
			}
			return ok(r, null, "收藏成功");
		} else if ("deletefavorites".equals(key)) {
			auth(r, "userUid");
			for (String id : ids(r.s("courseIds"))) {
				favourites.removeAll(where(favourites, "userUid", uid, "courseId", id));
			}
			return ok(r, null, "取消收藏成功");
		} else if ("getfavorites".equals(key)) {
			auth(r, "userUid");
			List<Map<String, Object>> fs = where(favourites, "userUid", uid);
			newestFirst(fs, "time");
			List<Map<String, Object>> cs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : fs) {
				cs.add(course(s(f, "courseId")));
			}
			return page(r, courseList(cs, uid), 10);
		} else if ("getmycourses".equals(key)) {
			return myCourses(r, auth(r, "userUid"));
		} else if ("getcoursebatch".equals(key)) {
			Map<String, Object> c = mustCourse(r.s("courseId"));
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> b : where(batches, "cId", s(c, "id"))) {
				if (!"finished".equals(batchStatus(b))) {
					list.add(Json.obj("id", s(b, "id"), "title", s(b, "title"), "validatePeroid", batchPeriod(b)));
				}
			}
			boolean batch = "batch".equals(s(c, "validateType"));
			return ok(r, Json.obj("hasExpire", batch && list.isEmpty(), "expireDays", batch ? 0 : (long) d(c, "validDays"),
					"batchList", list), "");
		} else if ("getcoursereview".equals(key)) {
			mustCourse(r.s("courseId"));
			List<Map<String, Object>> rs = where(reviews, "courseId", r.s("courseId"));
			newestFirst(rs, "createTime");
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> rv : rs) {
				out.add(Json.obj("id", s(rv, "id"), "title", "", "con", s(rv, "content"), "rating",
						(long) d(rv, "rating"), "createTime", s(rv, "createTime"), "uName",
						s(user(s(rv, "userUid")), "uName")));
			}
			return page(r, out, 10);
		} else if ("getmyreview".equals(key)) {
			auth(r, "userUid");
			List<Map<String, Object>> rs = where(reviews, "courseId", r.s("courseId"), "userUid", uid);
			Map<String, Object> rv = rs.isEmpty() ? null : rs.get(0);
			return ok(r, rv == null ? Json.obj() : Json.obj("id", s(rv, "id"), "content", s(rv, "content"), "rating",
					(long) d(rv, "rating"), "createTime", s(rv, "createTime")), "");
		} else if ("addcoursereview".equals(key)) {
			auth(r, "userUid");
			Map<String, Object> c = mustCourse(r.s("courseId"));
			int rating = r.i("rating", 0);
			if (rating < 1 || rating > 5) {
				throw new Fail("请选择1-5星评分");
			}
			if (r.s("content").isEmpty()) {
				throw new Fail("请填写评价内容");
			}
			if (!attends(uid, s(c, "id"))) {
				throw new Fail("加入课程后才能评价");
			}
			List<Map<String, Object>> rs = where(reviews, "courseId", s(c, "id"), "userUid", uid);
			Map<String, Object> rv = rs.isEmpty() ? null : rs.get(0);
			if (rv == null) {
				rv = Json.obj("id", next("r"), "courseId", s(c, "id"), "userUid", uid);
				reviews.add(rv);
			}
			rv.put("rating", rating);
			rv.put("content", r.s("content"));
			rv.put("createTime", now());
			return ok(r, Json.obj("id", s(rv, "id")), "评价成功");
		} else if ("getcoursequestion".equals(key)) {
			return threadList(r, where(threads, "kind", "question", "courseId", r.s("courseId")));
		} else if ("addcoursequestion".equals(key)) {
			return newThread(r, "question", auth(r, "userUid"));
		} else if ("getcoursequestionreplydetail".equals(key)) {
			return replyList(r);
		} else if ("replycoursequestion".equals(key)) {
			Map<String, Object> u = auth(r, "userUid");
			Map<String, Object> t = find(threads, "id", r.s("threadId"));
			if (t == null) {
				throw new Fail("主题不存在");
			}
			if (r.s("content").isEmpty()) {
				throw new Fail("回复内容不能为空");
			}
			replies.add(Json.obj("threadId", s(t, "id"), "userUid", s(u, "id"), "con", r.s("content"), "cTime", now()));
			return ok(r, replyItems(s(t, "id")), "回复成功");
		} else if ("getnotes".equals(key)) {
			auth(r, "userUid");
			List<Map<String, Object>> ns = where(notes, "userUid", uid);
			List<Object> out = new ArrayList<Object>();
			newestFirst(ns, "cTime");
			for (Map<String, Object> n : ns) {
				if ((r.s("courseId").isEmpty() || r.s("courseId").equals(s(n, "courseId")))
						&& (r.s("lessonId").isEmpty() || r.s("lessonId").equals(s(n, "lessonId")))) {
					out.add(Json.obj("id", s(n, "id"), "con", s(n, "con"), "cTime", s(n, "cTime"), "lessonId",
							s(n, "lessonId"), "lessonName", s(find(lessons, "id", s(n, "lessonId")), "title")));
				}
			}
			return page(r, out, 10);
		} else if ("savenotes".equals(key)) {
			auth(r, "userUid");
			if (r.s("content").isEmpty()) {
				throw new Fail("笔记内容不能为空");
			}
			Map<String, Object> n;
			if (!r.s("id").isEmpty()) {
				n = find(where(notes, "userUid", uid), "id", r.s("id"));
				if (n == null) {
					throw new Fail("笔记不存在");
				}
			} else {
				mustCourse(r.s("courseId"));
				n = Json.obj("id", next("m"), "userUid", uid, "courseId", r.s("courseId"), "lessonId", r.s("lessonId"));
				notes.add(n);
			}
			n.put("con", r.s("content"));
			n.put("cTime", now());
			return ok(r, Json.obj("id", s(n, "id")), "保存成功");
		} else if ("deletenotes".equals(key)) {
			auth(r, "userUid");
			for (String id : ids(r.s("id") + "," + r.s("ids"))) {
				notes.removeAll(where(notes, "userUid", uid, "id", id));
			}
			return ok(r, null, "删除成功");
		} else if ("userexamgrade".equals(key)) {
			return grades(r, auth(r, "userUid"));
		} else if ("getcoursepackages".equals(key)) {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> p : packages) {
				out.add(Json.obj("id", s(p, "id"), "title", s(p, "title"), "avatar", "/files/package/" + s(p, "id")
						+ ".png", "courseNum", String.valueOf(ids(s(p, "courseIds")).size()), "price", money(d(p, "price")),
						"discountPrice", money(d(p, "discountPrice")), "courseIds", s(p, "courseIds")));
			}
			return page(r, out, 20);
		} else if ("getcoursepackageinfo".equals(key)) {
			Map<String, Object> p = find(packages, "id", r.s("packageId"));
			if (p == null) {
				throw new Fail("课程包不存在");
			}
			List<Map<String, Object>> cs = new ArrayList<Map<String, Object>>();
			for (String id : ids(s(p, "courseIds"))) {
				cs.add(course(id));
			}
			Map<String, Object> pg = page(r, courseList(cs, uid), 10);
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) pg.get("data");
			return ok(r, Json.obj("packageSummary", s(p, "summary"), "totalPageNum", data.get("totalPageNum"), "inkey",
					data.get("inkey")), "");
		}
		return null;
	}

	private Map<String, Object> courses(Req r, String uid) {
		String cat = r.s("categoryId");
		Set<String> cats = new LinkedHashSet<String>();
		if (!cat.isEmpty()) {
			cats.add(cat);
			for (Map<String, Object> top : categories) {
				if (s(top, "id").equals(cat)) {
					for (Object ch : (List<?>) top.get("child")) {
						@SuppressWarnings("unchecked")
						Map<String, Object> child = (Map<String, Object>) ch;
						cats.add(s(child, "id"));
					}
				}
			}
		}
		String kw = r.s("keyWords").toLowerCase();
		List<Map<String, Object>> cs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : courses) {
			if ((cats.isEmpty() || cats.contains(s(c, "categoryId")))
					&& (kw.isEmpty() || (s(c, "cName") + "|" + s(c, "tName") + "|" + s(c, "intro")).toLowerCase()
							.contains(kw))) {
				cs.add(c);
			}
		}
		newestFirst(cs, "createTime");
		int size = Math.max(1, r.i("pageSize", 10));
		int pages = (cs.size() + size - 1) / size;
		String cursor = r.s("createTime");
		if (!cursor.isEmpty()) {
			List<Map<String, Object>> older = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : cs) {
				if (s(c, "createTime").compareTo(cursor) < 0 && older.size() < size) {
					older.add(c);
				}
			}
			Map<String, Object> out = ok(r, courseList(older, uid), older.isEmpty() ? NO_MORE : "");
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) out.get("data");
			data.put("totalPageNum", pages);
			data.put("totalNum", cs.size());
			return out;
		}
		return page(r, courseList(cs, uid), 10);
	}

	private Map<String, Object> add2StudyShop(Req r, Map<String, Object> u) {
		String uid = s(u, "id");
		Map<String, Object> c = mustCourse(r.s("courseId"));
		if (attends(uid, s(c, "id"))) {
			throw new Fail("您已加入该课程");
		}
		String batchId = checkBatch(c, r.s("batchId"));
		if (d(c, "price") > 0) {
			if (!where(cart, "userUid", uid, "courseId", s(c, "id")).isEmpty()) {
				throw new Fail("该课程已在购物车中");
			}
			cart.add(Json.obj("userUid", uid, "courseId", s(c, "id"), "batchId", batchId, "time", now()));
			return ok(r, null, "已加入购物车，是否立即结算？");
		}
		if ("addition".equals(s(c, "ftype"))) {
			throw new Fail("该课程由教务统一添加学员，不能自行加入");
		}
		if ("approval".equals(s(c, "ftype"))) {
			enrol(uid, c, batchId, "pending");
			return ok(r, null, "已提交申请，等待审核");
		}
		enrol(uid, c, batchId, "learning");
		return ok(r, null, "加入学习成功");
	}

	private Map<String, Object> myCourses(Req r, Map<String, Object> u) {
		String uid = s(u, "id");
		String type = r.s("type").toLowerCase();
		boolean wantLearned = type.equals("learned") || type.equals("2") || "true".equalsIgnoreCase(r.s("learned"))
				|| "2".equals(r.s("status"));
		List<Map<String, Object>> es = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : where(enrolments, "userUid", uid)) {
			if (!"pending".equals(s(e, "status")) && learned(uid, s(e, "courseId")) == wantLearned) {
				es.add(e);
			}
		}
		newestFirst(es, "time");
		List<Map<String, Object>> cs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : es) {
			cs.add(course(s(e, "courseId")));
		}
		return page(r, courseList(cs, uid), 10);
	}

	private Map<String, Object> threadList(Req r, List<Map<String, Object>> ts) {
		newestFirst(ts, "cTime");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> t : ts) {
			Map<String, Object> u = user(s(t, "userUid"));
			out.add(Json.obj("id", s(t, "id"), "title", s(t, "title"), "con", s(t, "con"), "cTime", s(t, "cTime"),
					"lessonId", s(t, "lessonId"), "lessonName", s(find(lessons, "id", s(t, "lessonId")), "title"),
					"count", where(replies, "threadId", s(t, "id")).size(), "uName", s(u, "uName"), "avatar",
					s(u, "avatar"), "userUid", s(u, "id")));
		}
		return page(r, out, 10);
	}

	private Map<String, Object> newThread(Req r, String kind, Map<String, Object> u) {
		Map<String, Object> c = mustCourse(r.s("courseId"));
		if (r.s("title").isEmpty() || r.s("content").isEmpty()) {
			throw new Fail("标题和内容不能为空");
		}
		Map<String, Object> t = Json.obj("id", next("t"), "kind", kind, "courseId", s(c, "id"), "lessonId",
				r.s("lessonId"), "userUid", s(u, "id"), "title", r.s("title"), "con", r.s("content"), "cTime", now());
		threads.add(t);
		return ok(r, Json.obj("id", s(t, "id")), "发表成功");
	}

	private List<Object> replyItems(String threadId) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> rp : where(replies, "threadId", threadId)) {
			Map<String, Object> u = user(s(rp, "userUid"));
			out.add(Json.obj("uName", s(u, "uName"), "avatar", s(u, "avatar"), "con", s(rp, "con"), "cTime",
					s(rp, "cTime")));
		}
		return out;
	}

	private Map<String, Object> replyList(Req r) {
		if (find(threads, "id", r.s("qid")) == null) {
			throw new Fail("主题不存在");
		}
		return page(r, replyItems(r.s("qid")), 10);
	}

	private Map<String, Object> grades(Req r, Map<String, Object> u) {
		String uid = s(u, "id");
		List<Object> out = new ArrayList<Object>();
		if ("exam".equalsIgnoreCase(r.s("type"))) {
			List<Map<String, Object>> gs = where(sittings, "userUid", uid, "state", "submitted");
			newestFirst(gs, "examTime");
			for (Map<String, Object> g : gs) {
				Map<String, Object> e = find(exams, "examUid", s(g, "examUid"));
				out.add(Json.obj("examName", s(e, "pName"), "examTime", s(g, "examTime"), "cName",
						s(course(s(e, "cId")), "cName"), "score", d(g, "score")));
			}
			return page(r, out, 10);
		}
		for (Map<String, Object> e : where(enrolments, "userUid", uid)) {
			if ("pending".equals(s(e, "status"))) {
				continue;
			}
			String cid = s(e, "courseId");
			int sum = 0, n = 0;
			for (Map<String, Object> l : where(lessons, "cId", cid)) {
				if (!"exam".equals(s(l, "type"))) {
					sum += percent(uid, l);
					n++;
				}
			}
			int study = n == 0 ? 0 : sum / n;
			Double best = null;
			for (Map<String, Object> g : where(sittings, "userUid", uid, "state", "submitted")) {
				if (cid.equals(s(find(exams, "examUid", s(g, "examUid")), "cId"))) {
					best = best == null ? d(g, "score") : Math.max(best, d(g, "score"));
				}
			}
			List<Object> score = new ArrayList<Object>();
			score.add(Json.obj("gradeType", "学习进度", "score", String.valueOf(study)));
			score.add(best == null ? Json.obj("gradeType", "考试成绩") : Json.obj("gradeType", "考试成绩", "score",
					String.valueOf(Math.round(best))));
			score.add(best == null ? Json.obj("gradeType", "总评") : Json.obj("gradeType", "总评", "score",
					String.valueOf(Math.round(study * 0.4 + best * 0.6))));
			out.add(Json.obj("cName", s(course(cid), "cName"), "score", score));
		}
		return page(r, out, 10);
	}

	// ---------------------------------------------------------------- /api/MOrder

	private Map<String, Object> orderJson(Map<String, Object> o, Req r) {
		return Json.obj("id", s(o, "id"), "sn", s(o, "sn"), "orderNo", s(o, "sn"), "targetId", s(o, "targetId"),
				"title", s(o, "title"), "createdTime", s(o, "createdTime"), "amount", s(o, "amount"), "status",
				s(o, "status"), "callbackUrl", r.base + "/api/MOrder/OrderCallBackLocal", "desc", s(o, "desc"));
	}

	private Map<String, Object> newOrder(Req r, String uid, List<Object[]> items, String title, double amount,
			String target) {
		String sn = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + (++seq);
		List<Object> its = new ArrayList<Object>();
		for (Object[] it : items) {
			its.add(Json.obj("courseId", it[0], "batchId", it[1]));
		}
		Map<String, Object> o = Json.obj("id", next("o"), "sn", sn, "userUid", uid, "items", its, "title", title,
				"amount", money(amount), "createdTime", now(), "status", "created", "targetId", target, "desc", title);
		orders.add(o);
		return ok(r, orderJson(o, r), "下单成功");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> order(String key, Req r, String uid) {
		if ("createmobileorder".equals(key)) {
			auth(r, "userUid");
			Object parsed;
			try {
				parsed = Json.parse(r.s("orderData"));
			} catch (RuntimeException e) {
				throw new Fail("订单数据有误");
			}
			if (!(parsed instanceof List) || ((List<Object>) parsed).isEmpty()) {
				throw new Fail("请选择要购买的课程");
			}
			List<Object[]> items = new ArrayList<Object[]>();
			double amount = 0;
			List<String> names = new ArrayList<String>();
			for (Object x : (List<Object>) parsed) {
				Map<String, Object> it = (Map<String, Object>) x;
				Map<String, Object> c = mustCourse(s(it, "courseId"));
				if (attends(uid, s(c, "id"))) {
					throw new Fail("您已加入课程：" + s(c, "cName"));
				}
				if (d(c, "price") <= 0) {
					throw new Fail("免费课程无需购买：" + s(c, "cName"));
				}
				String batchId = s(it, "batchId");
				List<Map<String, Object>> rows = where(cart, "userUid", uid, "courseId", s(c, "id"));
				if (batchId.isEmpty() && !rows.isEmpty()) {
					batchId = s(rows.get(0), "batchId"); // the class chosen when it went into the cart
				}
				items.add(new Object[] { s(c, "id"), checkBatch(c, batchId) });
				amount += d(c, "price");
				names.add(s(c, "cName"));
			}
			for (Object[] it : items) {
				cart.removeAll(where(cart, "userUid", uid, "courseId", (String) it[0]));
			}
			String title = names.size() == 1 ? names.get(0) : names.get(0) + "等" + names.size() + "门课程";
			return newOrder(r, uid, items, title, amount, (String) items.get(0)[0]);
		} else if ("createmobilecoursepackageorder".equals(key)) {
			auth(r, "userUid");
			Map<String, Object> p = find(packages, "id", r.s("packageId"));
			if (p == null) {
				throw new Fail("课程包不存在");
			}
			List<Object[]> items = new ArrayList<Object[]>();
			for (String id : ids(s(p, "courseIds"))) {
				if (!attends(uid, id)) {
					items.add(new Object[] { id, checkBatch(course(id), "") });
				}
			}
			if (items.isEmpty()) {
				throw new Fail("您已拥有课程包中的全部课程");
			}
			return newOrder(r, uid, items, s(p, "title"), d(p, "discountPrice"), s(p, "id"));
		} else if ("deleteorders".equals(key)) {
			auth(r, "userUid");
			int n = 0;
			for (String id : ids(r.s("ids"))) {
				List<Map<String, Object>> os = where(orders, "userUid", uid, "id", id, "status", "created");
				n += os.size();
				orders.removeAll(os);
			}
			if (n == 0) {
				throw new Fail("没有可删除的未支付订单");
			}
			return ok(r, null, "删除成功");
		} else if ("getmyorders".equals(key)) {
			auth(r, "userUid");
			String status = r.s("status").isEmpty() ? r.s("type") : r.s("status");
			List<Map<String, Object>> os = status.isEmpty() ? where(orders, "userUid", uid)
					: where(orders, "userUid", uid, "status", status);
			newestFirst(os, "createdTime");
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> o : os) {
				out.add(orderJson(o, r));
			}
			return page(r, out, 10);
		} else if ("getprepayorder".equals(key)) {
			if (!Boolean.TRUE.equals(settings.get("openWeiXin"))) {
				throw new Fail("未开通微信支付");
			}
			Map<String, Object> o = find(orders, "sn", r.s("out_trade_no"));
			if (o == null || !"created".equals(s(o, "status"))) {
				throw new Fail("订单不存在或已支付");
			}
			o.put("prepayId", "wx" + s(o, "sn"));
			return ok(r, Arrays.asList(Json.obj("prePayId", s(o, "prepayId"))), "");
		} else if ("ordercallbacklocal".equals(key)) {
			Map<String, Object> o = find(orders, "sn", r.s("orderNo"));
			if (o == null) {
				throw new Fail("订单不存在");
			}
			String no = r.s("no");
			if (!no.equals(s(settings, "alipayPID")) && !(no.length() > 0 && no.equals(s(o, "prepayId")))) {
				throw new Fail("支付凭据无效");
			}
			if (Math.abs(d(o, "amount") - Double.parseDouble("0" + r.s("amount").replaceAll("[^0-9.]", ""))) > 0.001) {
				throw new Fail("支付金额与订单不符");
			}
			if (!"paid".equals(s(o, "status"))) {
				o.put("status", "paid");
				o.put("paidTime", now());
				for (Object x : (List<Object>) o.get("items")) {
					Map<String, Object> it = (Map<String, Object>) x;
					enrol(s(o, "userUid"), course(s(it, "courseId")), s(it, "batchId"), "learning");
				}
			}
			return ok(r, null, "支付成功");
		}
		return null;
	}

	// ---------------------------------------------------------------- /api/MStuCircle

	private static String convId(String a, String b) {
		return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
	}

	private boolean followsUser(String from, String to) {
		return !where(follows, "fromId", from, "toId", to).isEmpty();
	}

	private Map<String, Object> circle(String key, Req r, String uid) {
		if ("getcoursecircle".equals(key)) {
			auth(r, "userUid");
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> e : where(enrolments, "userUid", uid)) {
				if ("pending".equals(s(e, "status"))) {
					continue;
				}
				Map<String, Object> c = course(s(e, "courseId"));
				List<Map<String, Object>> ts = where(threads, "kind", "discussion", "courseId", s(c, "id"));
				newestFirst(ts, "cTime");
				Map<String, Object> last = ts.isEmpty() ? null : ts.get(0);
				out.add(Json.obj("id", s(c, "id"), "name", s(c, "cName"), "avatar", "course/" + s(c, "id") + ".png",
						"title", s(last, "title"), "uName", s(user(s(last, "userUid")), "uName")));
			}
			return page(r, out, 10);
		} else if ("getstulist".equals(key) || "searchschoolmate".equals(key)) {
			auth(r, "userUid");
			String kw = r.s("kw").toLowerCase();
			boolean search = "searchschoolmate".equals(key);
			String cid = r.s("courseId");
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> u : users) {
				boolean inCourse = !cid.isEmpty() && attends(s(u, "id"), cid);
				boolean match = (s(u, "loginName") + "|" + s(u, "uName")).toLowerCase().contains(kw);
				if (search ? (match && (cid.isEmpty() || inCourse || !kw.isEmpty())) : inCourse) {
					Map<String, Object> m = person(u);
					m.put("hasFollowed", followsUser(uid, s(u, "id")));
					out.add(m);
				}
			}
			return page(r, out, 10);
		} else if ("addinterest".equals(key) || "removeinterest".equals(key)) {
			String from = r.s("fromId");
			Map<String, Object> to = user(r.s("toId"));
			if (user(from) == null || to == null) {
				throw new Fail("用户不存在");
			}
			if (from.equals(s(to, "id"))) {
				throw new Fail("不能关注自己");
			}
			follows.removeAll(where(follows, "fromId", from, "toId", s(to, "id")));
			if ("addinterest".equals(key)) {
				follows.add(Json.obj("fromId", from, "toId", s(to, "id"), "cTime", now()));
				return ok(r, null, "已关注" + s(to, "uName"));
			}
			return ok(r, null, "已取消关注");
		} else if ("getmyinterests".equals(key)) {
			auth(r, "userUid");
			List<Map<String, Object>> fs = where(follows, "fromId", uid);
			newestFirst(fs, "cTime");
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> f : fs) {
				Map<String, Object> m = person(user(s(f, "toId")));
				m.put("cTime", s(f, "cTime"));
				out.add(m);
			}
			return page(r, out, 10);
		} else if ("discusscourse".equals(key)) {
			Map<String, Object> u = auth(r, "userUid");
			if (!attends(uid, r.s("courseId"))) {
				throw new Fail("加入课程后才能发表讨论");
			}
			return newThread(r, "discussion", u);
		} else if ("getcoursediscussion".equals(key)) {
			return threadList(r, where(threads, "kind", "discussion", "courseId", r.s("courseId")));
		} else if ("getcoursediscussionreplydetail".equals(key)) {
			return replyList(r);
		} else if ("getlearndynamic".equals(key)) {
			auth(r, "userUid");
			List<Map<String, Object>> ds = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> dy : dynamics) {
				if (s(dy, "userUid").equals(uid) || followsUser(uid, s(dy, "userUid"))) {
					ds.add(dy);
				}
			}
			newestFirst(ds, "createTime");
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> dy : ds) {
				Map<String, Object> u = user(s(dy, "userUid"));
				String cName = s(course(s(dy, "courseId")), "cName");
				String lName = s(find(lessons, "id", s(dy, "lessonId")), "title");
				out.add(Json.obj("userId", s(u, "id"), "userName", s(u, "uName"), "smallAvatar", "/files/"
						+ s(u, "avatar"), "relativeTime", relative(s(dy, "createTime")), "type", "startLesson",
						"courseId", s(dy, "courseId"), "courseName", cName, "lessonName", lName, "createTime",
						s(dy, "createTime"), "typeName", "开始学习 " + cName + " " + lName));
			}
			return page(r, out, 10);
		} else if ("getmessagelist".equals(key)) {
			auth(r, "userUid");
			Map<String, List<Map<String, Object>>> convs = new LinkedHashMap<String, List<Map<String, Object>>>();
			List<Map<String, Object>> ms = new ArrayList<Map<String, Object>>(messages);
			newestFirst(ms, "createTime");
			for (Map<String, Object> m : ms) {
				if (uid.equals(s(m, "fromId")) || uid.equals(s(m, "toId"))) {
					if (!convs.containsKey(s(m, "convId"))) {
						convs.put(s(m, "convId"), new ArrayList<Map<String, Object>>());
					}
					convs.get(s(m, "convId")).add(m);
				}
			}
			List<Object> out = new ArrayList<Object>();
			for (Map.Entry<String, List<Map<String, Object>>> c : convs.entrySet()) {
				Map<String, Object> last = c.getValue().get(0);
				String other = uid.equals(s(last, "fromId")) ? s(last, "toId") : s(last, "fromId");
				Map<String, Object> o = user(other);
				out.add(Json.obj("id", c.getKey(), "toId", uid, "Content", s(last, "con"), "lateuserId",
						s(last, "fromId"), "createTime", s(last, "createTime"), "messageNum", c.getValue().size(),
						"unreadNum", where(c.getValue(), "toId", uid, "read", "false").size(), "fromId", other,
						"userName", s(o, "uName"), "Picture", "/files/" + s(o, "avatar")));
			}
			return page(r, out, 10);
		} else if ("getconversation".equals(key)) {
			auth(r, "userUid");
			List<Map<String, Object>> ms = where(messages, "convId", r.s("id"));
			if (!Arrays.asList(r.s("id").split("_")).contains(uid)) {
				throw new Fail("会话不存在");
			}
			Collections.reverse(ms);
			newestFirst(ms, "createTime");
			Collections.reverse(ms);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> m : ms) {
				if (uid.equals(s(m, "toId"))) {
					m.put("read", Boolean.TRUE);
				}
				Map<String, Object> f = user(s(m, "fromId"));
				out.add(Json.obj("id", s(m, "id"), "fromId", s(f, "id"), "fromuserName", s(f, "uName"), "fromPicture",
						s(f, "avatar"), "userPos", uid.equals(s(f, "id")) ? "right" : "left", "content", s(m, "con"),
						"createTime", s(m, "createTime")));
			}
			return page(r, out, 10);
		} else if ("createmessage".equals(key)) {
			String from = r.s("fromId").isEmpty() ? uid : r.s("fromId");
			Map<String, Object> f = user(from);
			Map<String, Object> to = user(r.s("toId"));
			if (f == null || to == null) {
				throw new Fail("用户不存在");
			}
			if (!r.s("newvToken").isEmpty() && !r.s("newvToken").equals(s(f, "token"))) {
				throw new Fail("登录已失效，请重新登录");
			}
			if (from.equals(s(to, "id"))) {
				throw new Fail("不能给自己发私信");
			}
			if (r.s("con").isEmpty()) {
				throw new Fail("内容不能为空");
			}
			messages.add(Json.obj("id", next("x"), "convId", convId(from, s(to, "id")), "fromId", from, "toId",
					s(to, "id"), "con", r.s("con"), "createTime", now(), "read", Boolean.FALSE));
			return ok(r, null, "发送成功");
		} else if ("removemessage".equals(key)) {
			Map<String, Object> m = find(messages, "id", r.s("id"));
			if (m == null) {
				throw new Fail("消息不存在");
			}
			Map<String, Object> owner = user(s(m, "fromId"));
			Map<String, Object> peer = user(s(m, "toId"));
			String tok = r.s("newvToken");
			if (!tok.isEmpty() && !tok.equals(s(owner, "token")) && !tok.equals(s(peer, "token"))) {
				throw new Fail("无权删除该消息");
			}
			messages.remove(m);
			return ok(r, null, "删除成功");
		} else if ("checkuserexists".equals(key)) {
			Map<String, Object> u = null;
			for (Map<String, Object> x : users) {
				if (s(x, "loginName").equalsIgnoreCase(r.s("userName"))) {
					u = x;
				}
			}
			if (u == null) {
				throw new Fail("用户不存在");
			}
			return ok(r, s(u, "id"), "");
		}
		return null;
	}

	private static String relative(String time) {
		long mins = (System.currentTimeMillis() - parseTime(time)) / 60000;
		if (mins < 1) {
			return "刚刚";
		}
		if (mins < 60) {
			return mins + "分钟前";
		}
		if (mins < 24 * 60) {
			return mins / 60 + "小时前";
		}
		return mins / (24 * 60) + "天前";
	}

	// ---------------------------------------------------------------- /api/MNews

	Map<String, Object> notice(String id) {
		return find(notices, "id", id);
	}

	private Map<String, Object> news(String key, Req r) {
		if ("getnewscategory".equals(key)) {
			return ok(r, noticeCats, "");
		} else if ("getnewslist".equals(key)) {
			List<Map<String, Object>> ns = r.s("code").isEmpty() ? new ArrayList<Map<String, Object>>(notices)
					: where(notices, "code", r.s("code"));
			newestFirst(ns, "createTime");
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> n : ns) {
				out.add(Json.obj("id", s(n, "id"), "name", s(n, "name"), "title", s(n, "name"), "code", s(n, "code"),
						"time", s(n, "createTime"), "createTime", s(n, "createTime"), "summary", s(n, "content")));
			}
			return page(r, out, 10);
		} else if ("getnewsdetail".equals(key)) {
			Map<String, Object> n = notice(r.s("id"));
			if (n == null) {
				throw new Fail("公告不存在");
			}
			return ok(r, noticeHtml(n), "");
		}
		return null;
	}

	String noticeHtml(Map<String, Object> n) {
		return "<p>" + Content.esc(s(n, "createTime")) + "</p><p>" + Content.esc(s(n, "content")) + "</p>";
	}

	// ---------------------------------------------------------------- /api/MExam

	@SuppressWarnings("unchecked")
	private Map<String, Object> attendExam(Req r) {
		Map<String, Object> u = auth(r, "userUid");
		Map<String, Object> e = find(exams, "examUid", r.s("examUid"));
		if (e == null) {
			throw new Fail("考试不存在");
		}
		if (!attends(s(u, "id"), s(e, "cId"))) {
			throw new Fail("加入课程后才能参加考试");
		}
		Map<String, Object> g = Json.obj("gradeUid", next("g"), "arrangeUid", "a-" + s(e, "examUid"), "examUid",
				s(e, "examUid"), "userUid", s(u, "id"), "lessonId", r.s("lessonId"), "sTime", now(), "state", "open");
		sittings.add(g);
		List<Object> nodes = new ArrayList<Object>();
		double total = 0;
		int count = 0;
		for (Object no : (List<Object>) e.get("nodes")) {
			Map<String, Object> node = (Map<String, Object>) no;
			List<Object> qs = new ArrayList<Object>();
			double nodeTotal = 0;
			for (Object qo : (List<Object>) node.get("questions")) {
				Map<String, Object> q = (Map<String, Object>) qo;
				List<Object> opts = new ArrayList<Object>();
				if (q.get("options") != null) {
					for (Object op : (List<Object>) q.get("options")) {
						opts.add(Json.obj("selectVal", ((List<Object>) op).get(0), "selectTxt", ((List<Object>) op).get(1)));
					}
				}
				qs.add(Json.obj("qId", s(q, "qId"), "qTypeCode", s(q, "type"), "paperQScore", s(q, "score"), "qTxt",
						s(q, "qTxt"), "qStandardAnswer", s(q, "answer"), "qExamTime", 0, "choiceOptions", opts));
				nodeTotal += d(q, "score");
			}
			total += nodeTotal;
			count += qs.size();
			nodes.add(Json.obj("pNodeName", s(node, "pNodeName"), "qNum", String.valueOf(qs.size()), "qScore",
					qs.isEmpty() ? "0" : String.valueOf((long) (nodeTotal / qs.size())), "totalScore",
					String.valueOf((long) nodeTotal), "question", qs));
		}
		return ok(r, Arrays.asList(Json.obj("pId", s(e, "pId"), "examUid", s(e, "examUid"), "pName", s(e, "pName"),
				"qNum", count, "arrangeUid", s(g, "arrangeUid"), "pTypeCode", "fixed", "totalScore",
				String.valueOf((long) total), "sTime", s(g, "sTime"), "allowExamTime", (long) d(e, "allowExamTime"),
				"gradeUid", s(g, "gradeUid"), "waitTime", (long) d(e, "waitTime"), "showAnswer", s(e, "showAnswer"),
				"showPreQuestion", s(e, "showPreQuestion"), "mode", "", "paperNodeQuestion", nodes)), "");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> submitExam(Req r) {
		Map<String, Object> g = find(sittings, "gradeUid", r.s("examGradeUid"));
		if (g == null) {
			throw new Fail("考试记录不存在");
		}
		if (!"open".equals(s(g, "state"))) {
			throw new Fail("该试卷已提交");
		}
		Map<String, String> answers = new HashMap<String, String>();
		try {
			for (Object x : (List<Object>) Json.parse(r.s("userAnswer"))) {
				answers.put(s((Map<String, Object>) x, "qid"), s((Map<String, Object>) x, "a"));
			}
		} catch (RuntimeException ex) {
			throw new Fail("答案数据有误");
		}
		Map<String, Object> e = find(exams, "examUid", s(g, "examUid"));
		double score = 0, total = 0;
		for (Object no : (List<Object>) e.get("nodes")) {
			for (Object qo : (List<Object>) ((Map<String, Object>) no).get("questions")) {
				Map<String, Object> q = (Map<String, Object>) qo;
				total += d(q, "score");
				score += d(q, "score") * mark(q, answers.containsKey(s(q, "qId")) ? answers.get(s(q, "qId")) : "");
			}
		}
		score = Math.round(score * 10) / 10.0;
		g.put("state", "submitted");
		g.put("score", score);
		g.put("examTime", now());
		g.put("answers", r.s("userAnswer"));
		g.put("info", r.s("paperExamInfo"));
		boolean pass = score >= d(e, "passScore");
		String scoreText = score == Math.rint(score) ? String.valueOf((long) score) : String.valueOf(score);
		return ok(r, Json.obj("gradeScore", scoreText, "gradeRate", Math.round(total == 0 ? 0 : score * 100 / total)
				+ "%", "isPass", pass ? "Y" : "N"), "提交成功");
	}

	/** Share of a question's points earned by answer a (0..1). */
	@SuppressWarnings("unchecked")
	private static double mark(Map<String, Object> q, String a) {
		String type = s(q, "type");
		String std = s(q, "answer");
		if ("single".equals(type) || "judge".equals(type)) {
			return a.trim().equalsIgnoreCase(std) ? 1 : 0;
		}
		if ("multi".equals(type)) {
			return pieces(a).equals(pieces(std)) ? 1 : 0;
		}
		if ("fill".equals(type)) {
			String[] want = std.split("\\|", -1);
			String[] got = a.split("\\|", -1);
			int right = 0;
			for (int k = 0; k < want.length; k++) {
				if (k < got.length && got[k].trim().equalsIgnoreCase(want[k].trim())) {
					right++;
				}
			}
			return (double) right / want.length;
		}
		List<Object> keys = (List<Object>) q.get("keywords");
		if (keys == null || keys.isEmpty()) {
			return 0;
		}
		int hit = 0;
		for (Object k : keys) {
			if (a.contains(String.valueOf(k))) {
				hit++;
			}
		}
		return (double) hit / keys.size();
	}

	private static Set<String> pieces(String a) {
		Set<String> out = new java.util.TreeSet<String>();
		for (String x : a.split("\\|")) {
			if (!x.trim().isEmpty()) {
				out.add(x.trim().toUpperCase(Locale.US));
			}
		}
		return out;
	}
}
