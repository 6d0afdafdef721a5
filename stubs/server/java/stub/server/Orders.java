// The stand-in backend for tests and runs: orders, their states and prices, and the test-only call test.advance.
package stub.server;

import static stub.server.Api.*;

import com.google.gson.*;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Order states: draw (hand-over): 0 waiting for dispatch, 2 reserved, 5 driver on
 * the way, 6 driver arrived, 1 handed over. return: 0 not asked, 2 reserved (now or at a time), 5 driver
 * on the way, 6 driver arrived, 1 returned. park: 0 not parked, 1 parked in a store. wash: 0 not started,
 * 2 washing, 1 washed. Also ispark/iswash (the order includes the service), ispay, isreview, iscancel.
 *
 * test.advance&orderno=N plays the drivers and the back office and makes the order's next move:
 *   pay       an unpaid home-park order (types 2) before dispatch, or a returned unpaid order: the
 *             payment notice arrives, ispay=1
 *   assign    draw 0|2 -> 5: the nearest free driver is sent from where he is to the hand-over point
 *   arrive    draw 5 -> 6: the driver is at the hand-over point (the user now scans his code:
 *             order.manage give sets draw 1; advance refuses while draw is 6)
 *   park      ispark, park 0 -> 1: parked in the order's store (home park) or the nearest one; photos
 *   wash      iswash, wash 0 -> 2, then washed: wash 2 -> 1
 *   return    return 2 -> 5 (a driver brings the car from where it is); a wash-only order goes 0 -> 5 by
 *             itself, back to the hand-over point; a parked order waits for order.manage reserve
 *   back      return 5 -> 6: the driver is at the return point (the user shows the order's qrcode)
 *   returned  return 6 -> 1: the driver scanned it; parking time ends; the order is complete (100)
 */
class Orders {
	static final double SPEED = 8; // metres a driver covers per second
	final Api a;

	Orders(Api a) { this.a = a; }

	void call(Req q, String api, String act) {
		switch (api) {
			case "order.term" -> {
				q.put("driver.fees", money(d(a.terms, "driver_fees")));
				StringBuilder b = new StringBuilder();
				JsonArray w = a.terms.getAsJsonArray("wash");
				for (int k = 0; k < w.size(); k++) {
					JsonArray t = w.get(k).getAsJsonArray();
					b.append(k == 0 ? "" : ";").append(k).append('=').append(t.get(0).getAsString()).append(',').append(money(t.get(1).getAsDouble())).append(',').append(t.get(2).getAsString());
				}
				q.put("wash_type", b.toString());
				q.put("hotline", s(a.terms, "hotline"));
			}
			case "order.create" -> create(q);
			case "order.info" -> copy(view(mine(q)), q.body);
			case "order.manage" -> manage(q, act);
			case "order.driver" -> {
				JsonObject o = mine(q);
				String uid = q.v("uid"), ph = uid.equals(s(o, "return_driverid")) && i(o, "return") != 0 ? "return" : uid.equals(s(o, "draw_driverid")) ? "draw" : null;
				if (uid.isEmpty() || ph == null) throw new Fail("司机不存在");
				long[] p = where(o, ph);
				q.put("lng", p[0]);
				q.put("lat", p[1]);
				q.put("names", s(o, ph + "_driver_names"));
			}
			case "order.prep" -> prep(q);
			case "test.advance" -> advance(q);
			default -> throw new Fail("未知接口: " + api);
		}
	}

	static void copy(JsonObject from, JsonObject to) { from.entrySet().forEach(e -> to.add(e.getKey(), e.getValue())); }

	JsonObject mine(Req q) {
		return need(find(a.orders, o -> s(o, "orderno").equals(q.v("orderno")) && l(o, "uid") == l(q.user, "uid") && i(o, "_removed") == 0), "订单不存在");
	}

	// ---- create ----
	void create(Req q) {
		int types = q.n("types", -1);
		if (types < 0 || types > 5) throw new Fail("订单类型不正确");
		JsonObject car = need(find(a.mine(a.cars, q), x -> s(x, "carno").equals(q.v("carno"))), "请选择车辆");
		if (q.v("phone").isEmpty()) throw new Fail("请填写联系电话");
		long appt = time(q.v("appt_time")), ret = time(q.v("return_time"));
		if (types == 2 && appt == 0) appt = now();
		if (appt == 0) throw new Fail("请选择交车时间");
		if (appt < now() - 600) throw new Fail("交车时间不能早于当前时间");
		double lng = q.d("lng"), lat = q.d("lat");
		if (lng == 0 && lat == 0) throw new Fail("请选择交车地点");
		JsonObject o = new JsonObject();
		if (types == 2) {
			JsonObject st = need(find(a.stores, x -> s(x, "storeid").equals(q.v("storeid"))), "请选择停车场");
			park(o, st);
			put(o, "_store_price", d(st, "price"));
			put(o, "_store_hours", s(st, "hours_start") + "~" + s(st, "hours_end"));
			put(o, "regionno", "");
		} else {
			JsonObject r = find(a.regions, x -> s(x, "no").equals(q.v("regionno")));
			if (r == null || !inside(r, lng, lat)) throw new Fail("该区域暂不支持小蜜服务");
			put(o, "regionno", s(r, "no"));
			put(o, "region.name", s(r, "name"));
			put(o, "_price", d(r, "price"));
			put(o, "_price_max", d(r, "price_max"));
		}
		int iswash = types >= 3 || q.n("iswash", 0) == 1 ? 1 : 0;
		double hours = 1;
		if (iswash == 1) {
			JsonArray w = a.terms.getAsJsonArray("wash");
			int k = q.n("wash_type", 1);
			if (k < 0 || k >= w.size()) throw new Fail("洗车类型不正确");
			JsonArray t = w.get(k).getAsJsonArray();
			put(o, "wash_type", k);
			put(o, "wash.type", t.get(0).getAsString());
			put(o, "wash.name", t.get(0).getAsString());
			put(o, "wash.fee", money(t.get(1).getAsDouble()));
			hours = t.get(2).getAsDouble();
		} else for (String k : new String[] {"wash_type", "wash.type", "wash.name", "wash.fee"}) put(o, k, "");
		String no = new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + String.format("%05d", ++a.seq % 100000);
		put(o, "orderno", no);
		put(o, "uid", l(q.user, "uid"));
		put(o, "types", types);
		put(o, "tim", now());
		put(o, "carno", s(car, "carno"));
		put(o, "car.lp", s(car, "lp"));
		put(o, "car.model", s(car, "model"));
		put(o, "phone", q.v("phone"));
		put(o, "linkinfo", q.v("linkinfo"));
		put(o, "draw", 2);
		for (String k : new String[] {"return", "park", "wash", "ispay", "isreview", "iscancel"}) put(o, k, 0);
		put(o, "ispark", types <= 2 || q.n("ispark", 0) == 1 ? 1 : 0);
		put(o, "iswash", iswash);
		for (String ph : new String[] {"draw", "return"}) {
			put(o, ph + "_address", q.v("address"));
			put(o, ph + "_lng", Math.round(lng * 1e6));
			put(o, ph + "_lat", Math.round(lat * 1e6));
			long t = ph.equals("draw") ? appt : Math.max(ret, appt);
			put(o, ph + "_time", fmt(t));
			put(o, ph + "_tim", t);
			noDriver(o, ph);
		}
		put(o, "appt_late", appt + Math.round(hours * 3600));
		put(o, "driver.fees", types == 2 ? "0" : money(d(a.terms, "driver_fees")));
		put(o, "coupon", "");
		put(o, "coupon.topic", "");
		put(o, "coupon.money", "0");
		put(o, "qrcode", "orderno=" + no + "&key=" + token(8));
		for (String k : new String[] {"park_pic1", "park_pic2"}) put(o, k, "");
		if (types != 2) for (String k : new String[] {"storeid", "store.park.name", "park_address", "park_lng", "park_lat"}) put(o, k, "");
		a.orders.add(o);
		q.put("orderno", no);
		q.message = "下单成功";
	}

	static void noDriver(JsonObject o, String ph) {
		for (String k : new String[] {"driverid", "driver_names", "driver_phone", "driver_avatar", "driver_score", "driver_orders_num", "driver_qrcode"}) put(o, ph + "_" + k, "");
	}

	static void park(JsonObject o, JsonObject st) {
		put(o, "storeid", s(st, "storeid"));
		put(o, "store.park.name", s(st, "name"));
		put(o, "park_address", s(st, "name") + " " + s(st, "location"));
		put(o, "park_lng", l(st, "lng"));
		put(o, "park_lat", l(st, "lat"));
	}

	// ---- reading ----
	/** The order as the app reads it: stored fields (not the "_" ones) plus fees, amounts, status and driver positions. */
	JsonObject view(JsonObject o) {
		JsonObject v = new JsonObject();
		o.entrySet().forEach(e -> { if (!e.getKey().startsWith("_")) v.add(e.getKey(), e.getValue()); });
		double fee = 0;
		String times = "0小时0分";
		if (i(o, "ispark") == 1 && i(o, "types") == 2) {
			fee = d(o, "_store_price");
			times = s(o, "_store_hours");
		} else if (i(o, "ispark") == 1 && i(o, "park") == 1) {
			long sec = Math.max(0, (i(o, "return") == 1 ? l(o, "_park_end") : now()) - l(o, "_park_tim"));
			long h = Math.max(1, (sec + 3599) / 3600);
			double price = d(o, "_price"), max = d(o, "_price_max");
			fee = h / 24 * max + Math.min(h % 24 * price, max);
			times = sec / 3600 + "小时" + sec % 3600 / 60 + "分";
		}
		double total = d(o, "driver.fees") + fee + (i(o, "iswash") == 1 ? d(o, "wash.fee") : 0);
		put(v, "park.fee", money(fee));
		put(v, "park.times", times);
		put(v, "amounts", money(total));
		put(v, "amount", money(Math.max(0, total - d(o, "coupon.money"))));
		put(v, "status.name", status(o));
		put(v, "now_address", s(o, i(o, "return") == 1 ? "return_address" : i(o, "park") == 1 ? "park_address" : "draw_address"));
		put(v, "hotline", s(a.terms, "hotline"));
		for (String ph : new String[] {"draw", "return"}) {
			if (s(o, ph + "_driverid").isEmpty()) continue;
			long[] p = where(o, ph);
			put(v, ph + "_driver_lng", p[0]);
			put(v, ph + "_driver_lat", p[1]);
		}
		return v;
	}

	static String status(JsonObject o) {
		int dr = i(o, "draw"), rt = i(o, "return");
		if (i(o, "iscancel") == 1) return "已取消";
		if (dr != 1 && i(o, "types") == 2 && i(o, "ispay") == 0) return "待支付";
		if (dr != 1) return dr == 5 ? "司机正在赶来" : dr == 6 ? "司机已到达" : i(o, "types") % 3 == 0 || i(o, "types") == 5 ? "已预约" : "等待派单";
		if (rt == 1) return i(o, "ispay") == 0 ? "待支付" : i(o, "isreview") == 0 ? "待评价" : "已完成";
		if (rt != 0) return rt == 2 ? "已预约取车" : rt == 5 ? "司机正在送车" : "司机已到达";
		if (i(o, "iswash") == 1 && i(o, "wash") == 2) return "洗车中";
		if (i(o, "ispark") == 1 && i(o, "park") == 1) return "停车中";
		return i(o, "iswash") == 1 && i(o, "wash") == 1 ? "洗车完成" : "已交车";
	}

	/** Where the phase's driver is now, in millionths: moving from his start to the phase's point at SPEED. */
	long[] where(JsonObject o, String ph) {
		long tl = l(o, ph + "_lng"), ta = l(o, ph + "_lat");
		int st = i(o, ph);
		if (ph.equals("draw") && st == 1 && i(o, "park") == 1) return new long[] {l(o, "park_lng"), l(o, "park_lat")};
		if (st == 1 || st == 6) return new long[] {tl, ta};
		long sl = l(o, "_" + ph + "_slng"), sa = l(o, "_" + ph + "_slat");
		double m = meters(sl / 1e6, sa / 1e6, tl / 1e6, ta / 1e6);
		double f = m < 1 ? 1 : Math.min(1, (now() - l(o, "_" + ph + "_stim")) * SPEED / m);
		return new long[] {sl + Math.round((tl - sl) * f), sa + Math.round((ta - sa) * f)};
	}

	static boolean done(JsonObject o) { return i(o, "iscancel") == 1 || i(o, "return") == 1 && i(o, "ispay") == 1; }

	// ---- order.manage ----
	void manage(Req q, String act) {
		if (act.isEmpty() || act.equals("list")) {
			boolean history = q.v("type").equals("history") || q.v("type").equals("1");
			List<JsonObject> rows = new ArrayList<>();
			for (int k = a.orders.size() - 1; k >= 0; k--) {
				JsonObject o = a.orders.get(k);
				if (l(o, "uid") == l(q.user, "uid") && i(o, "_removed") == 0 && done(o) == history) rows.add(view(o));
			}
			page(q, rows);
			return;
		}
		JsonObject o = mine(q);
		int dr = i(o, "draw"), rt = i(o, "return");
		if (i(o, "iscancel") == 1 && !act.equals("remove")) throw new Fail("订单已取消");
		switch (act) {
			case "cancel" -> {
				if (dr == 1) throw new Fail("车辆已交接，不能取消订单");
				put(o, "iscancel", 1);
				release(o);
				q.message = "订单已取消";
			}
			case "cancelReserve" -> {
				if (rt != 2 && rt != 5) throw new Fail("没有可以取消的预约");
				put(o, "return", 0);
				noDriver(o, "return");
				q.message = "已取消预约";
			}
			case "give" -> {
				if (dr != 6) throw new Fail("司机尚未到达");
				String text = q.v("qrcode") + q.v("code") + q.v("text");
				String id = s(o, "draw_driverid");
				if (!text.equals(id) && !Arrays.asList(text.substring(text.indexOf('?') + 1).split("&")).contains("driver=" + id)) throw new Fail("二维码与司机不符");
				put(o, "draw", 1);
				put(o, "_give_tim", now());
				q.message = "交车成功";
			}
			case "park" -> {
				if (dr != 1 || rt != 0) throw new Fail("当前状态不能继续停车");
				if (i(o, "ispark") == 1) throw new Fail("订单已包含停车服务");
				put(o, "ispark", 1);
				q.message = "已转为停车";
			}
			case "reserve" -> {
				if (dr != 1) throw new Fail("车辆尚未交接");
				if (rt != 0) throw new Fail("已经预约取车");
				double lng = q.d("return_lng"), lat = q.d("return_lat");
				JsonObject r = find(a.regions, x -> s(x, "no").equals(q.v("regionno")));
				if (r == null || !inside(r, lng, lat)) throw new Fail("该区域暂不支持小蜜服务");
				boolean now = q.v("type").equals("now");
				long t = now ? now() : time(q.v("return_time"));
				if (t == 0) throw new Fail("请选择取车时间");
				if (t < now() - 600) throw new Fail("取车时间不能早于当前时间");
				if (now && i(o, "ispark") == 1 && i(o, "park") != 1) throw new Fail("车辆未停好，暂时不能取车");
				if (now && i(o, "iswash") == 1 && i(o, "wash") != 1) throw new Fail("车未洗好，暂不能取车");
				put(o, "return", 2);
				put(o, "return_address", q.v("return_address"));
				put(o, "return_lng", Math.round(lng * 1e6));
				put(o, "return_lat", Math.round(lat * 1e6));
				put(o, "return_time", fmt(t));
				put(o, "return_tim", t);
				q.message = "预约成功";
			}
			case "review" -> {
				if (rt != 1) throw new Fail("订单尚未完成");
				if (i(o, "isreview") == 1) throw new Fail("订单已评价");
				for (int k = 1; k <= 2; k++) {
					int score = Math.max(0, Math.min(5, q.n("score" + k, 0)));
					put(o, "score" + k, score);
					put(o, "summary_driver" + k, q.v("summary_driver" + k));
					put(o, "extra" + k, q.v("extra" + k));
					String id = s(o, (k == 1 ? "draw" : "return") + "_driverid");
					JsonObject d = find(a.drivers, x -> s(x, "id").equals(id));
					if (d == null || score == 0) continue;
					double n = d.has("_n") ? d(d, "_n") : 1, sum = (d.has("_sum") ? d(d, "_sum") : d(d, "score")) + score;
					put(d, "_n", n + 1);
					put(d, "_sum", sum);
					put(d, "score", Math.round(sum / (n + 1)));
				}
				put(o, "isreview", 1);
				q.message = "评价成功";
			}
			case "remove" -> {
				if (!done(o)) throw new Fail("进行中的订单不能删除");
				put(o, "_removed", 1);
				q.message = "订单已删除";
			}
			default -> throw new Fail("未知操作");
		}
	}

	// ---- paying ----
	void release(JsonObject o) {
		JsonObject c = find(a.coupons, x -> s(x, "no").equals(s(o, "coupon")));
		if (c != null) {
			put(c, "isuse", 0);
			c.remove("orderno");
		}
		put(o, "coupon", "");
		put(o, "coupon.topic", "");
		put(o, "coupon.money", "0");
	}

	void prep(Req q) {
		JsonObject o = mine(q);
		if (i(o, "iscancel") == 1) throw new Fail("订单已取消");
		if (i(o, "ispay") == 1) throw new Fail("订单已支付");
		if (i(o, "types") != 2 && i(o, "return") != 1) throw new Fail("订单尚未完成，暂不能支付");
		String no = q.v("couponno");
		if (!no.isEmpty() && !no.equals(s(o, "coupon"))) {
			JsonObject c = need(find(a.mine(a.coupons, q), x -> s(x, "no").equals(no)), "优惠券不存在");
			String why = a.unusable(c, o, d(view(o), "amounts"));
			if (why != null) throw new Fail(why);
			release(o);
			put(c, "isuse", 1);
			put(c, "orderno", s(o, "orderno"));
			put(o, "coupon", no);
			put(o, "coupon.topic", s(c, "topic"));
			put(o, "coupon.money", money(d(c, "money")));
		}
		JsonObject v = view(o);
		boolean free = d(v, "amount") <= 0;
		if (free) paid(o);
		q.put("isfree", free ? 1 : 0);
		q.put("ispay", free ? 1 : 0);
		for (String k : new String[] {"amounts", "amount", "coupon", "coupon.money"}) q.put(k, v.get(k));
		q.message = free ? "优惠券已抵扣全部费用，支付成功" : "请选择支付方式";
	}

	static void paid(JsonObject o) {
		put(o, "ispay", 1);
		put(o, "_pay_tim", now());
	}

	// ---- test.advance ----
	JsonObject nearest(long lng, long lat) {
		Set<String> busy = new HashSet<>();
		for (JsonObject o : a.orders) for (String ph : new String[] {"draw", "return"})
			if (i(o, "iscancel") == 0 && (i(o, ph) == 5 || i(o, ph) == 6)) busy.add(s(o, ph + "_driverid"));
		JsonObject best = null;
		double bm = 0;
		for (boolean any : new boolean[] {false, true}) {
			for (JsonObject d : a.drivers) {
				double m = meters(lng / 1e6, lat / 1e6, d(d, "lng") / 1e6, d(d, "lat") / 1e6);
				if ((any || !busy.contains(s(d, "id"))) && (best == null || m < bm)) { best = d; bm = m; }
			}
			if (best != null) break;
		}
		return best;
	}

	/** Sends the nearest free driver to the phase's point, starting from his place (draw) or from the car (return). */
	void assign(JsonObject o, String ph) {
		long tl = l(o, ph + "_lng"), ta = l(o, ph + "_lat");
		boolean back = ph.equals("return");
		long cl = back && i(o, "park") == 1 ? l(o, "park_lng") : l(o, "draw_lng"), ca = back && i(o, "park") == 1 ? l(o, "park_lat") : l(o, "draw_lat");
		JsonObject d = back ? nearest(cl, ca) : nearest(tl, ta);
		put(d, "orders", l(d, "orders") + 1);
		put(o, ph + "_driverid", s(d, "id"));
		for (String k : new String[] {"names", "phone", "avatar", "score"}) put(o, ph + "_driver_" + k, s(d, k));
		put(o, ph + "_driver_orders_num", s(d, "orders"));
		put(o, ph + "_driver_qrcode", "driver=" + s(d, "id"));
		put(o, "_" + ph + "_slng", back ? cl : l(d, "lng"));
		put(o, "_" + ph + "_slat", back ? ca : l(d, "lat"));
		put(o, "_" + ph + "_stim", now());
		put(o, ph, 5);
	}

	void arrive(JsonObject o, String ph) {
		JsonObject d = find(a.drivers, x -> s(x, "id").equals(s(o, ph + "_driverid")));
		put(d, "lng", l(o, ph + "_lng"));
		put(d, "lat", l(o, ph + "_lat"));
		put(o, ph, 6);
	}

	void advance(Req q) {
		JsonObject o = need(find(a.orders, x -> s(x, "orderno").equals(q.v("orderno"))), "订单不存在");
		if (i(o, "iscancel") == 1) throw new Fail("订单已取消");
		int dr = i(o, "draw"), rt = i(o, "return");
		String step;
		if (i(o, "ispay") == 0 && (i(o, "types") == 2 && dr != 1 || rt == 1)) {
			paid(o);
			step = "pay";
		} else if (dr == 2) {
			assign(o, "draw");
			step = "assign";
		} else if (dr == 5) {
			arrive(o, "draw");
			step = "arrive";
		} else if (dr == 6) {
			throw new Fail("司机已到达，等待用户扫码交车");
		} else if (i(o, "ispark") == 1 && i(o, "park") == 0) {
			long lng = l(o, "draw_lng"), lat = l(o, "draw_lat");
			JsonObject st = i(o, "types") == 2 ? find(a.stores, x -> s(x, "storeid").equals(s(o, "storeid")))
					: Collections.min(a.stores, Comparator.comparingDouble(x -> meters(lng / 1e6, lat / 1e6, d(x, "lng") / 1e6, d(x, "lat") / 1e6)));
			park(o, st);
			put(o, "park", 1);
			put(o, "_park_tim", now());
			for (int k = 1; k <= 2; k++) put(o, "park_pic" + k, "img/park/" + s(o, "orderno") + "-" + k + ".png");
			JsonObject d = find(a.drivers, x -> s(x, "id").equals(s(o, "draw_driverid")));
			put(d, "lng", l(st, "lng"));
			put(d, "lat", l(st, "lat"));
			step = "park";
		} else if (i(o, "iswash") == 1 && i(o, "wash") != 1) {
			step = i(o, "wash") == 0 ? "wash" : "washed";
			put(o, "wash", i(o, "wash") == 0 ? 2 : 1);
		} else if (rt == 0 && i(o, "ispark") == 1) {
			throw new Fail("等待用户预约取车");
		} else if (rt == 0 || rt == 2) {
			if (rt == 0) {
				put(o, "return_tim", now());
				put(o, "return_time", fmt(now()));
			}
			assign(o, "return");
			step = "return";
		} else if (rt == 5) {
			arrive(o, "return");
			step = "back";
		} else if (rt == 6) {
			put(o, "return", 1);
			put(o, "_park_end", now());
			put(o, "return_tim", now());
			put(o, "return_time", fmt(now()));
			step = "returned";
		} else throw new Fail("订单已完成");
		q.put("step", step);
		copy(view(o), q.body);
		q.message = step;
	}
}
