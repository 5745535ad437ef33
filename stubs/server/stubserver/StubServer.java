/*
 * Stand-in for the carpooling app's HTTP API server: every URL the app builds from ServerIP
 * (base + "/apiv2/dachexing/..." and base + "/public/apiv2/dachexing/...") answered from memory,
 * JDK only (com.sun.net.httpserver). Accounts with SMS codes, profiles and cars, posts with
 * distance filtering, friends, contact matching, uploads served back under /files/, the version
 * check with a downloadable update file, the content pages and the about page
 * (/public/xidada/index.html, where the system property xidada.about points ServerIP.ABOUT).
 * Answers are {"success": 1 or 0, "data": ..., "error_msg": ...} in the shapes the app's callers
 * parse.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {
	/** Provinces: id, name, then city id and name pairs. */
	static final String[][] REGIONS = { { "1", "江苏省", "101", "苏州市", "102", "南京市", "103", "无锡市" },
			{ "2", "上海市", "201", "上海市" }, { "3", "浙江省", "301", "杭州市", "302", "宁波市" },
			{ "4", "北京市", "401", "北京市" } };
	/** Car brands: id, name, first letter, icon colour, then type id and name pairs. */
	static final String[][] BRANDS = { { "1", "大众", "D", "1f4e9c", "11", "朗逸", "12", "速腾", "13", "帕萨特" },
			{ "2", "丰田", "F", "c62828", "21", "卡罗拉", "22", "凯美瑞" }, { "3", "本田", "B", "455a64", "31", "雅阁", "32", "思域" },
			{ "4", "别克", "B", "1565c0", "41", "英朗", "42", "君威" }, { "5", "奥迪", "A", "212121", "51", "A4L", "52", "Q5" },
			{ "6", "比亚迪", "B", "2e7d32", "61", "秦", "62", "宋" } };
	static final double NEAR_KM = 20, MAP_KM = 50;
	static final int PAGE = 10;

	/** A refused request: answered with success 0 and this message. */
	static class Fail extends RuntimeException {
		Fail(String msg) { super(msg); }
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final String newest;
	private final Map<String, Map<String, String>> users = new LinkedHashMap<>(), posts = new LinkedHashMap<>();
	private final Map<String, Set<String>> friends = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>(), fileTypes = new HashMap<>();
	private final Set<String> verified = new HashSet<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<Map<String, Object>> feedback = new ArrayList<>();
	private int nextUser = 1, nextPost = 1, nextFile = 1;
	private final Random random = new Random();

	private StubServer(int port, String newestVersion) throws IOException {
		newest = newestVersion == null ? "1.0" : newestVersion;
		// Binds only to the loopback address and keeps every account, code, post, friend link and
		// uploaded file in the in-memory maps above. In this stub, all of that is lost when the
		// process stops, and only clients on the same host can reach it. The app's own server, by
		// contrast, is reached by the phone over the network.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		for (String[] b : BRANDS) file("brand" + b[0] + ".png", "image/png", png(Integer.parseInt(b[3], 16)));
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(apk)) {
			z.putNextEntry(new ZipEntry("assets/version.txt"));
			z.write(newest.getBytes(StandardCharsets.UTF_8));
		}
		file("app-" + newest + ".apk", "application/vnd.android.package-archive", apk.toByteArray());
	}

	public static StubServer start(int port, String newestVersion) {
		try {
			StubServer s = new StubServer(port, newestVersion);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The code the last SMS brought to the mobile (null when none came): what the user reads on the phone. */
	public static String sms(String mobile) { return System.getProperty("stubserver.sms." + mobile); }

	public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
		System.out.println(s.baseUrl());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new LinkedHashMap<>();
			Map<String, byte[]> parts = new HashMap<>();
			Object body = read(ex, p, parts);
			if (path.startsWith("/files/")) {
				String name = path.substring(7);
				byte[] f;
				synchronized (this) { f = files.get(name); }
				if (f == null) send(ex, 404, "text/plain", new byte[0]);
				else send(ex, 200, fileTypes.get(name), f);
				return;
			}
			String r = path.replaceFirst("^(/public)?/apiv2/dachexing/", "").toLowerCase(Locale.ROOT);
			if (r.startsWith("content/") || r.equals("/public/xidada/index.html")) {
				String page = page(r.substring(r.lastIndexOf('/') + 1));
				send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", (page == null ? "" : page).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, Object> a = new LinkedHashMap<>();
			try {
				Object data;
				synchronized (this) { data = api(r, p, parts, body); }
				a.put("success", 1);
				a.put("data", data);
				a.put("error_msg", "");
			} catch (Fail f) {
				a.put("success", 0);
				a.put("data", "");
				a.put("error_msg", f.getMessage());
			}
			send(ex, 200, "application/json; charset=utf-8", json(a).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "application/json; charset=utf-8", "{\"success\":0,\"data\":\"\",\"error_msg\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) ex.getResponseBody().write(b);
		ex.close();
	}

	/** Query string, then the body: form fields, multipart fields and files, or a JSON object (returned). */
	private static Object read(HttpExchange ex, Map<String, String> p, Map<String, byte[]> parts) throws IOException {
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (ct.startsWith("multipart/") && bm.find()) {
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (!n.find()) continue;
				String c = part.substring(h + 4);
				byte[] v = (c.endsWith("\r\n") ? c.substring(0, c.length() - 2) : c).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, h).contains("filename=")) parts.put(n.group(1), v);
				else p.put(n.group(1), new String(v, StandardCharsets.UTF_8));
			}
			return null;
		}
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			Object o = new Json(text).value();
			if (o instanceof Map<?, ?> m) m.forEach((k, v) -> { if (v instanceof String s) p.putIfAbsent((String) k, s); });
			return o;
		}
		if (ct.contains("x-www-form-urlencoded")) form(text, p);
		return null;
	}

	private static void form(String raw, Map<String, String> p) {
		if (raw == null) return;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---- API ----

	private Object api(String r, Map<String, String> p, Map<String, byte[]> parts, Object body) {
		switch (r) {
		case "org/sendsms": {
			String mobile = mobile(p.get("mobile"));
			String code = String.valueOf(1000 + random.nextInt(9000));
			codes.put(mobile, code);
			System.setProperty("stubserver.sms." + mobile, code); // the phone's inbox: one per JVM, seen from every sandbox
			return map(); // the code goes by SMS only; the requests that need it send it back
		}
		case "user/registcarp": {
			String mobile = mobile(p.get("mobile"));
			if (byMobile(mobile) != null) throw new Fail("该手机号已注册");
			if ("1".equals(p.get("step"))) {
				useCode(mobile, p.get("sms_verify"));
				verified.add(mobile);
				return "验证成功";
			}
			if (!verified.contains(mobile)) throw new Fail("请先验证手机号");
			String pass = password(p);
			String nick = s(p, "nickname");
			if (nick.isEmpty()) throw new Fail("请输入昵称");
			Map<String, String> u = new LinkedHashMap<>();
			String id = String.valueOf(nextUser++);
			String[] kv = { "userid", id, "username", mobile, "nickname", nick, "phone", mobile,
					"sex", "2".equals(s(p, "sex")) ? "2" : "1", "loginid", "", "hxusername", mobile,
					"hxpassword", "hx" + (100000 + random.nextInt(900000)), "avatar", "", "carbrandid", "", "cartypeid", "",
					"carbrandname", "", "cartypename", "", "carno", "", "carfnum", "", "carbrandicon", "", "province", "",
					"city", "", "garden", "", "mapx", "", "mapy", "", "wprovince", "", "wcity", "", "wgarden", "", "wmapx", "",
					"wmapy", "", "phoneys", "0", "desc", "", "lastlogintime", "", "createtime", now("yyyy-MM-dd"),
					"password", pass, "deviceid", s(p, "deviceid"), "devicetype", s(p, "devicetype") };
			for (int i = 0; i < kv.length; i += 2) u.put(kv[i], kv[i + 1]);
			users.put(id, u);
			verified.remove(mobile);
			return login(u, p);
		}
		case "user/login": {
			Map<String, String> u = byMobile(s(p, "mobile"));
			if (u == null) throw new Fail("该手机号未注册");
			if (!u.get("password").equals(s(p, "password"))) throw new Fail("密码错误");
			return login(u, p);
		}
		case "user/passwordsms": {
			Map<String, String> u = byMobile(s(p, "mobile"));
			if (u == null) throw new Fail("该手机号未注册");
			String pass = password(p);
			useCode(u.get("phone"), p.get("sms_verify"));
			u.put("password", pass);
			return "密码修改成功";
		}
		case "user/passwordback": {
			Map<String, String> u = user(p);
			if (!u.get("password").equals(s(p, "oldpassword"))) throw new Fail("原密码错误");
			u.put("password", password(p));
			return "密码修改成功";
		}
		case "user/userinfomodifyone": {
			Map<String, String> u = user(p);
			String v = s(p, "value");
			switch (s(p, "type")) {
			case "1" -> u.put("nickname", nonEmpty(v, "请输入昵称"));
			case "2" -> u.put("sex", "2".equals(v) ? "2" : "1");
			case "3" -> {
				String[] pc = v.split("-");
				String[] prov = province(pc[0]);
				int i = prov == null || pc.length < 2 ? -1 : Arrays.asList(prov).indexOf(pc[1]);
				if (i < 2 || i % 2 != 0) throw new Fail("城市不存在");
				u.put("province", prov[1]);
				u.put("city", prov[i + 1]);
			}
			case "5" -> u.put("carno", nonEmpty(v, "请输入车牌号"));
			case "6" -> u.put("carfnum", nonEmpty(v, "请输入车架号"));
			case "7" -> {
				String m = mobile(v);
				Map<String, String> o = byMobile(m);
				if (o != null && o != u) throw new Fail("该手机号已被使用");
				// the codes sent to the current and to the new mobile: the user holds both phones
				String old = p.get("oldsms_verify");
				if (old == null || !old.equals(codes.get(u.get("phone")))) throw new Fail("原手机号验证码错误");
				useCode(m, p.get("sms_verify"));
				codes.remove(u.get("phone"));
				u.put("phone", m);
			}
			default -> throw new Fail("修改类型错误");
			}
			return "修改成功";
		}
		case "user/upddesc":
			user(p).put("desc", s(p, "desc"));
			return "修改成功";
		case "user/updmobileprivacy":
			user(p).put("phoneys", "1".equals(s(p, "status")) ? "1" : "0");
			return "修改成功";
		case "user/editliveplace":
		case "user/editworkplace": {
			Map<String, String> u = user(p);
			String w = r.endsWith("workplace") ? "w" : "";
			if (Double.isNaN(num(s(p, "mapx"))) || Double.isNaN(num(s(p, "mapy")))) throw new Fail("请选择地址");
			for (String k : new String[] { "mapx", "mapy", "province", "city", "garden" }) u.put(w + k, s(p, k));
			return "修改成功";
		}
		case "user/editcarbrand":
		case "user/editcar": {
			Map<String, String> u = user(p);
			String[] b = brand(s(p, "carbrand"));
			String type = typeName(b, s(p, "cartype"));
			if (r.equals("user/editcar")) u.put("carno", nonEmpty(s(p, "carno"), "请输入车牌号"));
			u.put("carbrandid", b[0]);
			u.put("carbrandname", b[1]);
			u.put("cartypeid", s(p, "cartype"));
			u.put("cartypename", type);
			u.put("carbrandicon", icon(b));
			return icon(b);
		}
		case "user/uploadheadpic": {
			Map<String, String> u = user(p);
			byte[] f = parts.get("headpic");
			if (f == null || f.length == 0) throw new Fail("请选择头像");
			String url = file("head" + u.get("userid") + "_" + nextFile++ + ".jpg", "image/jpeg", f);
			u.put("avatar", url);
			return url;
		}
		case "user/provinceselect": {
			List<Object> l = new ArrayList<>();
			for (String[] pr : REGIONS) l.add(map("regionid", pr[0], "name", pr[1]));
			return l;
		}
		case "user/cityselect": {
			String[] pr = province(s(p, "provinceid"));
			if (pr == null) throw new Fail("省份不存在");
			List<Object> l = new ArrayList<>();
			for (int i = 2; i < pr.length; i += 2) l.add(map("regionid", pr[i], "name", pr[i + 1]));
			return l;
		}
		case "company/carbrand": {
			List<Object> l = new ArrayList<>();
			for (String[] b : BRANDS) l.add(map("brandid", b[0], "brandname", b[1], "brandicon", icon(b), "firstletter", b[2]));
			return l;
		}
		case "company/cartype": {
			String[] b = brand(s(p, "brandid"));
			List<Object> l = new ArrayList<>();
			for (int i = 4; i < b.length; i += 2) l.add(map("typeid", b[i], "typename", b[i + 1]));
			return l;
		}
		case "carpooling/postcarp":
			return postcarp(p);
		case "carpooling/carpoolinglist": {
			double x = num(s(p, "mapx")), y = num(s(p, "mapy"));
			String sl = s(p, "startlocation"), el = s(p, "endlocation");
			List<Map<String, String>> l = open(s(p, "type"));
			l.removeIf(c -> !c.get("startlocation").contains(sl) || !c.get("endlocation").contains(el));
			l.sort(Comparator.comparingDouble(c -> far(km(c, "s", x, y))));
			int page = atLeast(s(p, "page"), 1);
			return render(l.subList(Math.min(l.size(), (page - 1) * PAGE), Math.min(l.size(), page * PAGE)));
		}
		case "carpooling/mapcarplist": {
			double x = num(s(p, "mapx")), y = num(s(p, "mapy")), x2 = num(s(p, "emapx")), y2 = num(s(p, "emapy"));
			String sc = s(p, "startcity"), ec = s(p, "endcity");
			List<Map<String, String>> l = open(s(p, "type"));
			if (!Double.isNaN(x2) || !sc.isEmpty() || !ec.isEmpty()) {
				l.removeIf(c -> !near(km(c, "s", x, y), sc, c.get("startcity")) || !near(km(c, "e", x2, y2), ec, c.get("endcity")));
				l.sort(Comparator.comparingDouble(c -> far(km(c, "s", x, y)) + far(km(c, "e", x2, y2))));
			} else {
				l.removeIf(c -> km(c, "s", x, y) > MAP_KM);
				l.sort(Comparator.comparingDouble(c -> far(km(c, "s", x, y))));
			}
			return render(l);
		}
		case "carpooling/carpoolingdetail":
			return render(post(p));
		case "user/cpoolinglist":
		case "carpooling/carpostlist": {
			String id = user(p).get("userid"), type = s(p, "type");
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> c : posts.values())
				if (c.get("userid").equals(id) && (type.isEmpty() || c.get("type").equals(type))
						&& (r.startsWith("user/") || c.get("status").equals("1")))
					l.add(0, c);
			return render(l);
		}
		case "user/updcarpooling": {
			String st = s(p, "status");
			if (!st.equals("1") && !st.equals("2")) throw new Fail("状态错误");
			post(p).put("status", st);
			return st.equals("1") ? "已重启" : "已关闭";
		}
		case "user/delcarpooling":
			posts.remove(post(p).get("carpoolingid"));
			return "删除成功";
		case "carpooling/agreement":
			return "请核实对方身份与车辆信息，出行前约定好时间、地点和费用；本平台只提供信息发布，拼车途中请注意人身和财产安全。";
		case "imuser/searchfriend": {
			Map<String, String> u = byMobile(s(p, "mobile"));
			return u == null ? List.of() : List.of(person(u));
		}
		case "imuser/userdetail": {
			Map<String, String> u = user(p);
			String owner = s(p, "owneruserid"), id = u.get("userid");
			Map<String, Object> m = person(u);
			for (String k : new String[] { "desc", "province", "city", "createtime", "carbrandname", "cartypename", "carno" }) m.put(k, u.get(k));
			m.put("isfriend", id.equals(owner) || friendsOf(owner).contains(id) ? 1 : 0);
			m.put("infonum", count(id, null));
			m.put("ownernum", count(id, "1"));
			m.put("farenum", count(id, "2"));
			return m;
		}
		case "imuser/getfriendlist": {
			List<Object> l = new ArrayList<>();
			for (String f : friendsOf(user(p).get("userid"))) l.add(person(users.get(f)));
			return l;
		}
		case "imuser/addfriend": {
			String a = user(p).get("userid"), b = s(p, "frienduserid");
			if (!users.containsKey(b)) throw new Fail("用户不存在");
			if (a.equals(b)) throw new Fail("不能添加自己为好友");
			if (friendsOf(a).contains(b)) return "你们已经是好友了";
			friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
			friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
			return "添加成功";
		}
		case "imuser/userinfolist": {
			List<Object> l = new ArrayList<>();
			for (String n : s(p, "usernames").split(","))
				for (Map<String, String> u : users.values())
					if (u.get("hxusername").equals(n.trim())) l.add(person(u));
			return l;
		}
		case "imuser/getcontact": {
			String me = s(p, "userid");
			List<Object> l = new ArrayList<>();
			Object pl = body instanceof Map<?, ?> m ? m.get("phonelist") : null;
			if (pl instanceof List<?> phones)
				for (Object o : phones) {
					Object phone = o instanceof Map<?, ?> m ? m.get("phone") : o;
					String digits = String.valueOf(phone).replaceAll("\\D", "");
					Map<String, String> u = digits.length() < 11 ? null : byMobile(digits.substring(digits.length() - 11));
					if (u != null && !u.get("userid").equals(me))
						l.add(map("mobile", String.valueOf(phone), "nickname", u.get("nickname"), "avatar", u.get("avatar")));
				}
			return l;
		}
		case "user/senduserfaq": {
			Map<String, String> u = user(p);
			feedback.add(map("userid", u.get("userid"), "phone", s(p, "phone"), "question", nonEmpty(s(p, "question"), "请输入问题描述"), "time", now("yyyy-MM-dd HH:mm")));
			return "提交成功，感谢您的反馈";
		}
		case "appns/launch":
			return map("version", newest, "updateurl", base() + "/files/app-" + newest + ".apk", "forceupdate", "0",
					"desc", "发现新版本 " + newest + "，是否立即更新？");
		default:
			throw new Fail("接口不存在");
		}
	}

	private Object postcarp(Map<String, String> p) {
		Map<String, String> u = user(p);
		String type = s(p, "type");
		if (!type.equals("1") && !type.equals("2")) throw new Fail("发布类型错误");
		for (String k : new String[] { "smapx", "smapy", "emapx", "emapy" })
			if (Double.isNaN(num(s(p, k)))) throw new Fail(k.startsWith("s") ? "请选择起点" : "请选择终点");
		Map<String, String> c = new LinkedHashMap<>();
		String id = String.valueOf(nextPost++);
		c.put("carpoolingid", id);
		c.put("userid", u.get("userid"));
		c.put("type", type);
		c.put("status", "1");
		c.put("duration", s(p, "duration").equals("1") ? "1" : "2");
		for (String k : new String[] { "drivedate", "starttime", "startlocation", "endlocation", "smapx", "smapy", "emapx", "emapy", "startcity", "endcity", "desc" })
			c.put(k, s(p, k));
		c.put("createtime", now("yyyy-MM-dd HH:mm"));
		c.put("t", String.valueOf(System.currentTimeMillis()));
		c.put("price", "0");
		c.put("freeseat", "0");
		c.put("peoplenum", "0");
		c.put("midway", "");
		c.put("carno", "");
		c.put("carbrand", "");
		c.put("cartype", "");
		if (type.equals("1")) {
			c.put("price", String.valueOf(atLeast(s(p, "price"), 0)));
			c.put("freeseat", String.valueOf(atLeast(s(p, "freeseat"), 1)));
			c.put("midway", s(p, "midway"));
			midway(c);
			String[] b = findBrand(s(p, "carbrand"));
			String tn = b == null ? "" : typeNameOrEmpty(b, s(p, "cartype"));
			c.put("carno", s(p, "carno"));
			c.put("carbrand", b == null ? "" : b[1]);
			c.put("cartype", tn);
			// the car given with a driver's post becomes the user's car, as the app saves it locally
			if (!c.get("carno").isEmpty()) u.put("carno", c.get("carno"));
			if (b != null && !tn.isEmpty()) {
				u.put("carbrandid", b[0]);
				u.put("carbrandname", b[1]);
				u.put("cartypeid", s(p, "cartype"));
				u.put("cartypename", tn);
				u.put("carbrandicon", icon(b));
			}
		} else {
			c.put("peoplenum", String.valueOf(atLeast(s(p, "peoplenum"), 1)));
		}
		posts.put(id, c);
		return id;
	}

	// ---- state helpers ----

	private Map<String, String> user(Map<String, String> p) {
		Map<String, String> u = users.get(s(p, "userid"));
		if (u == null) throw new Fail("用户不存在");
		return u;
	}

	private Map<String, String> byMobile(String mobile) {
		for (Map<String, String> u : users.values()) if (u.get("phone").equals(mobile)) return u;
		return null;
	}

	private Map<String, String> post(Map<String, String> p) {
		Map<String, String> c = posts.get(s(p, "carpoolingid"));
		if (c == null) throw new Fail("该信息不存在");
		return c;
	}

	private Set<String> friendsOf(String id) { return friends.getOrDefault(id, Set.of()); }

	private int count(String userid, String type) {
		int n = 0;
		for (Map<String, String> c : posts.values())
			if (c.get("userid").equals(userid) && (type == null || c.get("type").equals(type))) n++;
		return n;
	}

	/** Open posts of a type (any type when empty), newest first. */
	private List<Map<String, String>> open(String type) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> c : posts.values())
			if (c.get("status").equals("1") && (type.isEmpty() || c.get("type").equals(type))) l.add(0, c);
		return l;
	}

	private void useCode(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile))) throw new Fail("验证码错误");
		codes.remove(mobile);
	}

	private Map<String, String> login(Map<String, String> u, Map<String, String> p) {
		u.put("loginid", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
		u.put("lastlogintime", now("yyyy-MM-dd HH:mm:ss"));
		if (!s(p, "deviceid").isEmpty()) u.put("deviceid", s(p, "deviceid"));
		Map<String, String> m = new LinkedHashMap<>(u);
		m.remove("password");
		m.remove("deviceid");
		m.remove("devicetype");
		return m;
	}

	/** A user as the people lists show it: sex as 男/女. */
	private static Map<String, Object> person(Map<String, String> u) {
		return map("userid", u.get("userid"), "nickname", u.get("nickname"), "sex", "1".equals(u.get("sex")) ? "男" : "女",
				"avatar", u.get("avatar"), "mobile", u.get("phone"), "hxusername", u.get("hxusername"), "imusername", u.get("hxusername"),
				"username", u.get("username"));
	}

	private List<Object> render(List<Map<String, String>> l) {
		List<Object> out = new ArrayList<>();
		for (Map<String, String> c : l) out.add(render(c));
		return out;
	}

	/** A post with its owner's details, the waypoints as a list and display texts. */
	private Map<String, Object> render(Map<String, String> c) {
		Map<String, String> u = users.get(c.get("userid"));
		Map<String, Object> m = new LinkedHashMap<>(c);
		m.remove("t");
		m.put("username", u.get("hxusername"));
		m.put("nickname", u.get("nickname"));
		m.put("sex", u.get("sex"));
		m.put("avatar", u.get("avatar"));
		m.put("mobile", u.get("phone"));
		m.put("privacy", u.get("phoneys"));
		m.put("count", String.valueOf(count(u.get("userid"), null)));
		boolean weekly = c.get("duration").equals("1");
		m.put("durationname", weekly ? "周期" : "一次性");
		m.put("drivedate", weekly ? weekdays(c.get("drivedate")) : c.get("drivedate"));
		long mins = (System.currentTimeMillis() - Long.parseLong(c.get("t"))) / 60000;
		m.put("betweentime", mins < 1 ? "刚刚" : mins < 60 ? mins + "分钟前" : mins < 1440 ? mins / 60 + "小时前" : mins / 1440 + "天前");
		m.put("midway", midway(c));
		return m;
	}

	/** "place,x,y|place,x,y" as [{location, mapx, mapy, city}]; the city is the post's start or end city the place begins with. */
	private static List<Object> midway(Map<String, String> c) {
		List<Object> l = new ArrayList<>();
		for (String seg : c.get("midway").split("\\|")) {
			if (seg.isBlank()) continue;
			int b = seg.lastIndexOf(','), a = b < 0 ? -1 : seg.lastIndexOf(',', b - 1);
			if (a < 0 || Double.isNaN(num(seg.substring(a + 1, b))) || Double.isNaN(num(seg.substring(b + 1)))) throw new Fail("途经点格式错误");
			String loc = seg.substring(0, a), city = "";
			for (String k : new String[] { "startcity", "endcity" })
				if (city.isEmpty() && !c.get(k).isEmpty() && loc.startsWith(c.get(k))) city = c.get(k);
			l.add(map("location", loc, "mapx", seg.substring(a + 1, b).trim(), "mapy", seg.substring(b + 1).trim(), "city", city));
		}
		return l;
	}

	private static String weekdays(String d) {
		StringBuilder b = new StringBuilder();
		for (String x : d.split(",")) {
			int i = (int) num(x);
			if (i < 1 || i > 7) return d;
			b.append(b.length() == 0 ? "周" : "/").append("一二三四五六日".charAt(i - 1));
		}
		return b.toString();
	}

	private static String[] province(String id) {
		for (String[] pr : REGIONS) if (pr[0].equals(id)) return pr;
		return null;
	}

	private static String[] findBrand(String id) {
		for (String[] b : BRANDS) if (b[0].equals(id)) return b;
		return null;
	}

	private static String[] brand(String id) {
		String[] b = findBrand(id);
		if (b == null) throw new Fail("请选择车型");
		return b;
	}

	private static String typeNameOrEmpty(String[] b, String typeid) {
		for (int i = 4; i < b.length; i += 2) if (b[i].equals(typeid)) return b[i + 1];
		return "";
	}

	private static String typeName(String[] b, String typeid) {
		String t = typeNameOrEmpty(b, typeid);
		if (t.isEmpty()) throw new Fail("请选择车型");
		return t;
	}

	private String icon(String[] b) { return base() + "/files/brand" + b[0] + ".png"; }

	private String base() { return baseUrl(); }

	private String file(String name, String type, byte[] data) {
		files.put(name, data);
		fileTypes.put(name, type);
		return base() + "/files/" + name;
	}

	// ---- small helpers ----

	private static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	private static String nonEmpty(String v, String msg) {
		if (v.isEmpty()) throw new Fail(msg);
		return v;
	}

	private static String mobile(String m) {
		if (m == null || !m.trim().matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
		return m.trim();
	}

	private static String password(Map<String, String> p) {
		String a = s(p, "password");
		if (a.length() < 6) throw new Fail("请输入6-20位密码");
		if (!a.equals(s(p, "password1"))) throw new Fail("两次输入密码不一致");
		return a;
	}

	/** A whole number of at least min (min when missing). */
	private static int atLeast(String v, int min) {
		double d = num(v);
		return d >= min ? (int) d : min;
	}

	static double num(String v) {
		try {
			double d = Double.parseDouble(v.trim());
			return Double.isInfinite(d) ? Double.NaN : d;
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	/** Kilometres from a post's start ("s") or end ("e") to (x = longitude, y = latitude); NaN without a position. */
	private static double km(Map<String, String> c, String end, double x, double y) {
		double px = num(c.get(end + "mapx")), py = num(c.get(end + "mapy"));
		if (Double.isNaN(x) || Double.isNaN(y) || (x == 0 && y == 0) || Double.isNaN(px) || Double.isNaN(py)) return Double.NaN;
		double la1 = Math.toRadians(y), la2 = Math.toRadians(py), dl = Math.toRadians(px - x);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static double far(double d) { return Double.isNaN(d) ? 1e9 : d; }

	/** Within NEAR_KM of the asked point; without a point, the same city (or any when no city is asked). */
	private static boolean near(double d, String city, String postCity) {
		return Double.isNaN(d) ? city.isEmpty() || city.equals(postCity) : d <= NEAR_KM;
	}

	private static String now(String f) { return new SimpleDateFormat(f, Locale.CHINA).format(new Date()); }

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	private static byte[] png(int rgb) {
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				im.setRGB(x, y, (x - 32) * (x - 32) + (y - 32) * (y - 32) < 900 ? rgb : 0xffffff);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(im, "png", o);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return o.toByteArray();
	}

	private String page(String name) {
		String title, body;
		switch (name) {
		case "last.html" -> { title = "最新版本"; body = "<p>最新版本：" + newest + "</p><p>在首页打开应用时会提示更新，也可在此查看版本说明。</p>"; }
		case "current.html" -> { title = "功能介绍"; body = "<ul><li>地图上查看附近的车主和乘客</li><li>发布车主或乘客信息，支持一次性和周期出行</li><li>按起点和终点查找顺路拼车</li><li>添加好友、导入通讯录并聊天</li></ul>"; }
		case "history.html" -> { title = "历史版本"; body = "<ul><li>" + newest + "：当前最新版本</li><li>1.0：首个版本，拼车发布与查找</li></ul>"; }
		case "index.html" -> { title = "关于我们"; body = "<p>本应用让车主和乘客在地图上发布和查找顺路拼车，加好友、聊天，约好一起出行。</p><p>当前版本：" + newest + "</p>"; }
		case "copyright.html" -> { title = "使用条款和隐私政策"; body = "<p>使用本应用即表示您同意：发布的信息真实有效，不发布违法内容。</p><p>您的手机号仅在您选择公开时向其他用户显示；我们不会向第三方提供您的个人信息。</p>"; }
		default -> { return null; }
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	// ---- JSON ----

	/** JSON text with every character outside printable ASCII escaped, so any client charset reads it right. */
	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null) b.append("null");
		else if (o instanceof Number || o instanceof Boolean) b.append(o);
		else if (o instanceof Map<?, ?> m) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				b.append(sep);
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof Collection<?> c) {
			b.append('[');
			String sep = "";
			for (Object e : c) {
				b.append(sep);
				write(b, e);
				sep = ",";
			}
			b.append(']');
		} else {
			b.append('"');
			for (char ch : o.toString().toCharArray()) {
				if (ch == '"' || ch == '\\') b.append('\\').append(ch);
				else if (ch < 0x20 || ch > 0x7e) b.append(String.format("\\u%04x", (int) ch));
				else b.append(ch);
			}
			b.append('"');
		}
	}

	/** Minimal JSON reader: objects as Map, arrays as List, strings; numbers, true and false as their text. */
	static final class Json {
		private final String s;
		private int i;

		Json(String s) { this.s = s; }

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (s.charAt(i) == '}') { i++; return m; }
				do {
					ws();
					String k = (String) value();
					ws();
					i++; // ':'
					m.put(k, value());
					ws();
				} while (s.charAt(i++) == ',');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == ']') { i++; return l; }
				do {
					l.add(value());
					ws();
				} while (s.charAt(i++) == ',');
				return l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				i++;
				while ((c = s.charAt(i++)) != '"') {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
					}
					b.append(c);
				}
				return b.toString();
			}
			int st = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
			String t = s.substring(st, i);
			return t.equals("null") ? null : t;
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}
	}
}
