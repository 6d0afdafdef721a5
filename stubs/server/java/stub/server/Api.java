// The stand-in backend for tests and runs: in-memory state seeded from seed.json, and every API but the orders.
package stub.server;

import com.google.gson.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;

class Api {
	static class Fail extends RuntimeException {
		final String status;
		Fail(String message) { this("failed", message); }
		Fail(String status, String message) { super(message); this.status = status; }
	}

	/** One request: its variables (query and form merged), the signed-in user, and the reply being built. */
	static class Req {
		final Map<String, String> vars;
		final String host;
		final JsonObject body = new JsonObject();
		JsonObject user;
		String message = "";
		Req(Map<String, String> vars, String host) { this.vars = vars; this.host = host; }
		String v(String k) { String x = vars.get(k); return x == null ? "" : x.trim(); }
		int n(String k, int def) { try { return Integer.parseInt(v(k)); } catch (NumberFormatException e) { return def; } }
		double d(String k) { try { return Double.parseDouble(v(k)); } catch (NumberFormatException e) { return 0; } }
		void put(String k, Object x) { Api.put(body, k, x); }
	}

	static final Set<String> PUBLIC = Set.of("account.login", "account.register", "account.reset", "common.vcode",
			"common.announc", "update", "car.model", "store.query", "region.query", "order.term", "test.advance");
	static final SecureRandom RND = new SecureRandom();

	final File dir;
	final List<JsonObject> users, cars, addresses, drivers, regions, stores, brands, coupons, announcements;
	final List<JsonObject> orders = new ArrayList<>();
	final JsonObject terms, update;
	final Map<String, JsonObject> sessions = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final Orders order = new Orders(this);
	long seq = 1000;

	Api(File seed) throws IOException {
		dir = seed.getAbsoluteFile().getParentFile();
		JsonObject s;
		try (Reader r = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
			s = JsonParser.parseReader(r).getAsJsonObject();
		}
		users = list(s, "users");
		cars = list(s, "cars");
		addresses = list(s, "addresses");
		drivers = list(s, "drivers");
		regions = list(s, "regions");
		stores = list(s, "stores");
		brands = list(s, "brands");
		coupons = list(s, "coupons");
		announcements = list(s, "announcements");
		terms = s.getAsJsonObject("terms");
		update = s.getAsJsonObject("update");
		for (JsonObject u : users) u.addProperty("tim", time(s(u, "tim")));
		for (JsonObject a : announcements) a.addProperty("tim", time(s(a, "tim")));
		for (JsonObject c : coupons) {
			c.addProperty("tim_start", time(s(c, "start")));
			c.addProperty("tim_expire", time(s(c, "expire")));
			if (!c.has("isuse")) c.addProperty("isuse", 0);
		}
		for (int i = 0; i < announcements.size(); i++) announcements.get(i).addProperty("id", i + 1);
	}

	static List<JsonObject> list(JsonObject s, String k) {
		List<JsonObject> l = new ArrayList<>();
		if (s.has(k)) for (JsonElement e : s.getAsJsonArray(k)) l.add(e.getAsJsonObject());
		return l;
	}

	// ---- helpers ----
	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
	static double d(JsonObject o, String k) { try { return Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; } }
	static long l(JsonObject o, String k) { return Math.round(d(o, k)); }
	static int i(JsonObject o, String k) { return (int) l(o, k); }
	static void put(JsonObject o, String k, Object x) {
		if (x instanceof Number) o.addProperty(k, (Number) x);
		else if (x instanceof JsonElement) o.add(k, (JsonElement) x);
		else o.addProperty(k, x == null ? "" : x.toString());
	}
	static JsonObject find(List<JsonObject> l, Predicate<JsonObject> p) {
		for (JsonObject o : l) if (p.test(o)) return o;
		return null;
	}
	static JsonObject need(JsonObject o, String message) {
		if (o == null) throw new Fail(message);
		return o;
	}
	static String money(double x) {
		x = Math.round(x * 100) / 100.0;
		return x == Math.rint(x) ? String.valueOf((long) x) : String.valueOf(x);
	}
	static long now() { return System.currentTimeMillis() / 1000; }
	static String fmt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t * 1000)); }
	/** Unix seconds of "y-M-d H:m[:s]" or "y-M-d" (the app's padded and unpadded forms), 0 when unreadable. */
	static long time(String t) {
		for (String f : new String[] {"y-M-d H:m:s", "y-M-d H:m", "y-M-d"}) {
			try {
				SimpleDateFormat p = new SimpleDateFormat(f);
				p.setLenient(false);
				return p.parse(t.trim()).getTime() / 1000;
			} catch (Exception e) { /* next form */ }
		}
		return 0;
	}
	/** Metres between two points given in degrees. */
	static double meters(double lng1, double lat1, double lng2, double lat2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
	}
	/** Ray casting over a region's [lng, lat] corners. */
	static boolean inside(JsonObject region, double lng, double lat) {
		JsonArray t = region.getAsJsonArray("tracks");
		boolean in = false;
		for (int i = 0, j = t.size() - 1; i < t.size(); j = i++) {
			double xi = t.get(i).getAsJsonArray().get(0).getAsDouble(), yi = t.get(i).getAsJsonArray().get(1).getAsDouble();
			double xj = t.get(j).getAsJsonArray().get(0).getAsDouble(), yj = t.get(j).getAsJsonArray().get(1).getAsDouble();
			if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
		}
		return in;
	}
	static String md5(String s) {
		try {
			return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
	static String token(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) b.append(Integer.toHexString(RND.nextInt(16)));
		return b.toString();
	}
	/** Puts one page of rows as "list" with page, rows (rows on this page), total and pagetotal. */
	static void page(Req q, List<JsonObject> all) {
		int n = Math.max(1, q.n("listnum", 10)), p = Math.max(1, q.n("page", 1)), total = all.size();
		JsonArray a = new JsonArray();
		for (int k = (p - 1) * n; k < Math.min(total, p * n); k++) a.add(all.get(k));
		q.put("list", a);
		q.put("page", p);
		q.put("rows", a.size());
		q.put("total", total);
		q.put("pagetotal", (total + n - 1) / n);
	}
	static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}
	List<JsonObject> mine(List<JsonObject> l, Req q) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject o : l) if (l(o, "uid") == l(q.user, "uid")) r.add(o);
		return r;
	}

	// ---- dispatch ----
	void call(Req q) {
		String api = q.v("api"), act = q.v("action");
		q.user = sessions.get(q.v("sid"));
		if (!PUBLIC.contains(api) && q.user == null) throw new Fail("relogin", "请先登录");
		switch (api) {
			case "account.login" -> login(q);
			case "account.info" -> info(q);
			case "account.logout" -> { sessions.remove(q.v("sid")); q.message = "已退出"; }
			case "account.register" -> register(q);
			case "account.reset" -> reset(q);
			case "account.modify.info" -> modifyInfo(q);
			case "account.modify.avatar" -> avatar(q);
			case "account.address" -> address(q, act);
			case "common.vcode" -> vcode(q, act);
			case "common.announc" -> {
				List<JsonObject> l = new ArrayList<>(announcements);
				l.sort((a, b) -> Long.compare(l(b, "tim"), l(a, "tim")));
				page(q, l);
			}
			case "update" -> {
				for (String k : update.keySet()) q.put(k, update.get(k));
				q.put("url", "http://" + q.host + "/download/" + s(update, "file"));
			}
			case "car.manage" -> car(q, act);
			case "car.model" -> model(q, act);
			case "coupon.query" -> coupon(q, act);
			case "store.query" -> store(q, act);
			case "region.query" -> {
				JsonArray a = new JsonArray();
				for (JsonObject r : regions) {
					StringBuilder t = new StringBuilder(s(r, "name")).append(':');
					for (JsonElement p : r.getAsJsonArray("tracks"))
						t.append(t.charAt(t.length() - 1) == ':' ? "" : ",").append(p.getAsJsonArray().get(0)).append(',').append(p.getAsJsonArray().get(1));
					JsonObject o = new JsonObject();
					for (String k : new String[] {"no", "name", "price", "price_max"}) put(o, k, s(r, k));
					o.addProperty("tracks", t.toString());
					a.add(o);
				}
				q.put("list", a);
			}
			default -> order.call(q, api, act);
		}
	}

	// ---- account ----
	JsonObject user(String mobile) { return find(users, u -> s(u, "mobile").equals(mobile)); }

	void login(Req q) {
		String account = q.v("account").isEmpty() ? q.v("mobile") : q.v("account");
		JsonObject u = user(account);
		if (u == null || !md5(md5(s(u, "password")) + q.v("hashcode")).equals(q.v("password"))) throw new Fail("账号或密码错误");
		String sid = token(32);
		sessions.put(sid, u);
		q.put("sid", sid);
		q.user = u;
		info(q);
		q.message = "登录成功";
	}

	void info(Req q) {
		for (String k : new String[] {"uid", "mobile", "names", "gender", "avatar", "birthday", "email", "tim"}) q.put(k, s(q.user, k));
		q.put("account", s(q.user, "mobile"));
	}

	void register(Req q) {
		String m = q.v("mobile"), p = q.v("password");
		if (!m.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
		if (user(m) != null) throw new Fail("该手机号已注册");
		if (p.length() < 6) throw new Fail("密码不能少于6位");
		useCode(m, "register", q.v("vcode"));
		JsonObject u = new JsonObject();
		long uid = users.stream().mapToLong(x -> l(x, "uid")).max().orElse(0) + 1;
		u.addProperty("uid", uid);
		for (String k : new String[] {"names", "birthday", "email", "avatar"}) u.addProperty(k, "");
		u.addProperty("mobile", m);
		u.addProperty("password", p);
		u.addProperty("gender", 0);
		u.addProperty("tim", now());
		users.add(u);
		q.put("uid", uid);
		q.message = "注册成功";
	}

	void reset(Req q) {
		JsonObject u = need(user(q.v("mobile")), "该手机号未注册");
		String p = q.v("password");
		if (p.length() < 6) throw new Fail("密码不能少于6位");
		if (!p.equals(q.v("password2"))) throw new Fail("两次输入的密码不一致");
		// a change (the password page) sends the old password beside the code: both must hold
		if (q.vars.containsKey("oldpassword") && !s(u, "password").equals(q.v("oldpassword"))) throw new Fail("原密码错误");
		useCode(s(u, "mobile"), "reset", q.v("vcode"));
		u.addProperty("password", p);
		q.message = "密码已修改";
	}

	void modifyInfo(Req q) {
		if (q.vars.containsKey("names") && q.v("names").isEmpty()) throw new Fail("昵称不能为空");
		for (String k : new String[] {"names", "birthday", "email"}) if (q.vars.containsKey(k)) q.user.addProperty(k, q.v(k));
		if (q.vars.containsKey("gender")) {
			int g = q.n("gender", -1);
			if (g < 0 || g > 2) throw new Fail("性别不正确");
			q.user.addProperty("gender", g);
		}
		q.message = "修改成功";
	}

	void avatar(Req q) {
		String b = q.v("basecode");
		b = b.substring(b.indexOf(',') + 1);
		byte[] img;
		try { img = Base64.getMimeDecoder().decode(b); } catch (IllegalArgumentException e) { img = new byte[0]; }
		if (img.length < 8) throw new Fail("头像数据不正确");
		String path = "upload/avatar/" + s(q.user, "uid") + "-" + (++seq) + ((img[0] & 0xff) == 0x89 ? ".png" : ".jpg");
		uploads.put(path, img);
		q.user.addProperty("avatar", path);
		q.put("avatar", path);
		q.message = "头像上传成功";
	}

	void address(Req q, String act) {
		List<JsonObject> mine = mine(addresses, q);
		switch (act) {
			case "" -> {
				for (String t : new String[] {"home", "work"}) {
					List<JsonObject> l = new ArrayList<>();
					for (JsonObject a : mine) if (s(a, "types").equals(t)) l.add(a);
					q.put("has" + (t.equals("home") ? "Home" : "Work") + "Address", l.isEmpty() ? "0" : "1");
					q.put(t, array(l));
				}
			}
			case "fav" -> {
				List<JsonObject> l = new ArrayList<>();
				for (JsonObject a : mine) if (s(a, "types").equals("fav")) l.add(a);
				q.put("list", array(l));
			}
			case "create", "modify" -> {
				String t = q.v("types");
				if (!Set.of("home", "work", "fav").contains(t)) throw new Fail("地址类型不正确");
				if (q.v("address").isEmpty()) throw new Fail("请选择地址");
				JsonObject a = act.equals("modify") ? need(find(mine, x -> s(x, "id").equals(q.v("id"))), "地址不存在")
						: t.equals("fav") ? null : find(mine, x -> s(x, "types").equals(t));
				if (a == null) {
					a = new JsonObject();
					a.addProperty("id", ++seq);
					a.addProperty("uid", l(q.user, "uid"));
					addresses.add(a);
				}
				for (String k : new String[] {"types", "address", "summary", "lng", "lat"}) a.addProperty(k, q.v(k));
				q.put("id", s(a, "id"));
				q.message = "保存成功";
			}
			case "remove" -> {
				addresses.remove(need(find(mine, x -> s(x, "id").equals(q.v("id"))), "地址不存在"));
				q.message = "删除成功";
			}
			default -> throw new Fail("未知操作");
		}
	}

	void vcode(Req q, String act) {
		String m = q.v("mobile"), mod = q.v("module"), key = m + "/" + mod;
		if (act.equals("see")) {
			if (!codes.containsKey(key)) throw new Fail("请先获取验证码");
			q.put("code", codes.get(key));
			return;
		}
		if (!m.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
		if (mod.equals("register") && user(m) != null) throw new Fail("该手机号已注册");
		if (mod.equals("reset") && user(m) == null) throw new Fail("该手机号未注册");
		if (!mod.equals("register") && !mod.equals("reset")) throw new Fail("未知模块");
		codes.put(key, String.format("%06d", RND.nextInt(1000000)));
		q.message = "验证码已发送";
	}

	void useCode(String mobile, String module, String code) {
		if (code.isEmpty() || !code.equals(codes.get(mobile + "/" + module))) throw new Fail("验证码错误");
		codes.remove(mobile + "/" + module);
	}

	// ---- cars ----
	JsonObject brandOf(String model) {
		String b = model.contains("-") ? model.substring(0, model.indexOf('-')) : model;
		return find(brands, x -> s(x, "name").equals(b));
	}

	void car(Req q, String act) {
		List<JsonObject> mine = mine(cars, q);
		JsonObject c = !Set.of("info", "modify", "remove", "setDefault").contains(act) ? null
				: need(find(mine, x -> s(x, "carno").equals(q.v("carno"))), "车辆不存在");
		switch (act) {
			case "list" -> page(q, views(mine));
			case "info" -> view(c).entrySet().forEach(e -> q.body.add(e.getKey(), e.getValue()));
			case "default" -> {
				JsonObject d = find(mine, x -> i(x, "isdefault") == 1);
				if (d != null) view(d).entrySet().forEach(e -> q.body.add(e.getKey(), e.getValue()));
			}
			case "create", "modify" -> {
				String lp = q.v("lp").toUpperCase(), model = q.v("model"), color = q.v("color");
				if (color.contains("%")) try { color = java.net.URLDecoder.decode(color, "UTF-8"); } catch (Exception e) { /* keep */ }
				if (model.isEmpty()) throw new Fail("请选择车型");
				if (!lp.matches("\\p{IsHan}[A-Z][A-Z0-9]{5,6}")) throw new Fail("车牌号格式不正确");
				if (color.isEmpty()) throw new Fail("请选择颜色");
				JsonObject self = c;
				if (find(mine, x -> x != self && s(x, "lp").equals(lp)) != null) throw new Fail("该车牌已添加");
				if (c == null) {
					c = new JsonObject();
					c.addProperty("carno", ++seq);
					c.addProperty("uid", l(q.user, "uid"));
					c.addProperty("isdefault", mine.isEmpty() ? 1 : 0);
					c.addProperty("engineno", "");
					cars.add(c);
				}
				c.addProperty("model", model);
				c.addProperty("lp", lp);
				c.addProperty("color", color);
				if (q.vars.containsKey("engineno")) c.addProperty("engineno", q.v("engineno"));
				q.put("carno", s(c, "carno"));
				q.message = "保存成功";
			}
			case "remove" -> {
				cars.remove(c);
				mine.remove(c);
				if (i(c, "isdefault") == 1 && !mine.isEmpty()) mine.get(0).addProperty("isdefault", 1);
				q.message = "删除成功";
			}
			case "setDefault" -> {
				for (JsonObject x : mine) x.addProperty("isdefault", x == c ? 1 : 0);
				q.message = "设置成功";
			}
			default -> throw new Fail("未知操作");
		}
	}

	JsonObject view(JsonObject car) {
		JsonObject v = car.deepCopy();
		JsonObject b = brandOf(s(car, "model"));
		v.addProperty("logo", b == null ? "" : "img/brand/" + s(b, "no") + ".png");
		return v;
	}
	List<JsonObject> views(List<JsonObject> l) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject c : l) r.add(view(c));
		return r;
	}

	/** Brands (lvl 1) and a brand's series (lvl 2); row keys id, no, name, logo, lvl, father. */
	void model(Req q, String act) {
		List<JsonObject> rows = new ArrayList<>();
		if (act.equals("series")) {
			JsonObject b = need(find(brands, x -> s(x, "no").equals(q.v("father"))), "品牌不存在");
			JsonArray series = b.getAsJsonArray("series");
			for (int k = 0; k < series.size(); k++) rows.add(modelRow(s(b, "no") + "-" + (k + 1), series.get(k).getAsString(), "img/brand/" + s(b, "no") + ".png", 2, s(b, "no")));
		} else for (JsonObject b : brands) rows.add(modelRow(s(b, "no"), s(b, "name"), "img/brand/" + s(b, "no") + ".png", 1, "0"));
		q.put("list", array(rows));
	}
	static JsonObject modelRow(String no, String name, String logo, int lvl, String father) {
		JsonObject o = new JsonObject();
		o.addProperty("id", no);
		o.addProperty("no", no);
		o.addProperty("name", name);
		o.addProperty("logo", logo);
		o.addProperty("lvl", lvl);
		o.addProperty("father", father);
		return o;
	}

	// ---- coupons ----
	static final Map<String, String> MODULES = Map.of("park", "停车可用", "wash", "洗车可用", "all", "通用");

	JsonObject couponView(JsonObject c) {
		JsonObject v = c.deepCopy();
		v.addProperty("module.name", MODULES.getOrDefault(s(c, "module"), "通用"));
		v.addProperty("money", money(d(c, "money")));
		v.addProperty("price_lowest", money(d(c, "price_lowest")));
		return v;
	}

	/** Why the user's coupon cannot pay this order, or null when it can. */
	String unusable(JsonObject c, JsonObject o, double amounts) {
		long t = now();
		if (i(c, "isuse") == 1 && !s(c, "orderno").equals(s(o, "orderno"))) return "优惠券已使用";
		if (t < l(c, "tim_start") || t > l(c, "tim_expire")) return "优惠券不在有效期内";
		if (amounts < d(c, "price_lowest")) return "订单金额未满" + money(d(c, "price_lowest")) + "元";
		String m = s(c, "module");
		if (m.equals("park") && i(o, "ispark") == 0 || m.equals("wash") && i(o, "iswash") == 0) return "该优惠券不适用于此订单";
		return null;
	}

	void coupon(Req q, String act) {
		List<JsonObject> mine = mine(coupons, q), rows = new ArrayList<>();
		switch (act) {
			case "scan" -> {
				JsonObject c = need(find(coupons, x -> s(x, "no").equals(q.v("no"))), "优惠券不存在");
				if (c.has("uid")) throw new Fail(l(c, "uid") == l(q.user, "uid") ? "您已领取过该优惠券" : "该优惠券已被领取");
				if (now() > l(c, "tim_expire")) throw new Fail("优惠券已过期");
				c.addProperty("uid", l(q.user, "uid"));
				q.message = "领取成功：" + s(c, "topic");
			}
			case "list" -> {
				JsonObject o = order.mine(q);
				double amounts = d(order.view(o), "amounts");
				for (JsonObject c : mine) if (i(c, "isuse") == 0 && unusable(c, o, amounts) == null) rows.add(couponView(c));
				page(q, rows);
			}
			default -> {
				int use = q.n("isuse", 0);
				for (JsonObject c : mine) if (i(c, "isuse") == use) rows.add(couponView(c));
				page(q, rows);
			}
		}
	}

	// ---- stores ----
	JsonObject storeView(JsonObject st, double lng, double lat) {
		JsonObject v = st.deepCopy();
		v.addProperty("price", money(d(st, "price")));
		if (lng != 0 || lat != 0) {
			double m = meters(lng, lat, d(st, "lng") / 1e6, d(st, "lat") / 1e6);
			v.addProperty("distance", Math.round(m));
			v.addProperty("distances", m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000));
		}
		return v;
	}

	void store(Req q, String act) {
		if (act.equals("info")) {
			JsonObject st = need(find(stores, x -> s(x, "storeid").equals(q.v("storeid"))), "停车场不存在");
			storeView(st, q.d("lng"), q.d("lat")).entrySet().forEach(e -> q.body.add(e.getKey(), e.getValue()));
			return;
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject st : stores) {
			JsonObject v = storeView(st, q.d("lng"), q.d("lat"));
			if (l(v, "distance") <= 10000) rows.add(v);
		}
		rows.sort(Comparator.comparingLong(v -> l(v, "distance")));
		q.put("list", array(rows));
	}
}
