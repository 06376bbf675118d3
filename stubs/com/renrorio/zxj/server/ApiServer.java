// Stands in for the shop's HTTP API server, which can't be had: a small server on the JDK's
// com.sun.net.httpserver at 127.0.0.1:18080 (R.string.ip). It answers every *_url of api.xml
// (form POST to /api/<name>) from in-memory state seeded below; what the app posts changes that
// state. Replies are the JSON that com.renrorio.zxj.utils.Utils parses:
// {"code":1,"msg":"..","data":...}. Run alone: java com.renrorio.zxj.server.ApiServer
// (compiled classes of stubs/ on the class path); tests call ApiServer.start() / stop().
package com.renrorio.zxj.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's form-POST API from in-memory lists of record maps held by one process-wide
 * instance. start() builds that instance, whose constructor seeds the lists and then binds the
 * HTTP server on the loopback port with a cached thread pool; stop() shuts both down and clears
 * the instance, so the next start() reseeds. Each request passes through exchange, which reads the
 * params and calls handle while holding the instance's lock, so no two calls change the lists at
 * once. handle dispatches on the name after /api/ and builds its reply from shared helpers (find,
 * inPlace, inClass, page, goodsOut, byMerchant, newOrder); Json.write turns the reply into the
 * body.
 */
public class ApiServer {
	/**
	 * BASE is built from PORT and prefixes every image url and the download path seeded below, so
	 * those urls point back at this server.
	 */
	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT + "/";
	/**
	 * The single instance shared by start() and stop(); both are static synchronized, so the class
	 * lock guards it.
	 */
	private static ApiServer running;

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * newId pre-increments, so the first id handed out is "1001". Seeding already spends ids on
	 * its three orders and their lines (1001 to 1006), so the first user registered later gets
	 * "1007".
	 */
	private int nextId = 1000;

	/**
	 * Every record is a map built by rec with string values (few exceptions). All lookups are
	 * linear scans through find.
	 */
	private final List<Map<String, Object>> cities = new ArrayList<>(), areas = new ArrayList<>(),
			classes = new ArrayList<>(), merchants = new ArrayList<>(), goods = new ArrayList<>(),
			ads = new ArrayList<>(), platformAds = new ArrayList<>(), infos = new ArrayList<>(),
			users = new ArrayList<>(), addresses = new ArrayList<>(), orders = new ArrayList<>(),
			collects = new ArrayList<>(), comments = new ArrayList<>(), feedbacks = new ArrayList<>();
	/** uid -> (gid -> count) */
	private final Map<String, Map<String, Integer>> carts = new HashMap<>();
	/**
	 * Set once in seed and returned as they are by regarding and get_version.
	 */
	private Map<String, Object> about, version;
	/**
	 * The body served at /download/zxj.apk, which is the path the seeded version record names.
	 */
	private final byte[] apk = "zxj update package\n".getBytes();

	/** Starts the server (once; a second call returns the running one) with freshly seeded state. */
	public static synchronized ApiServer start() throws IOException {
		// A second call returns the existing instance without reseeding, so anything earlier calls
		// changed persists until stop().
		if (running == null)
			running = new ApiServer();
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			// stop(0) closes the server without waiting for open exchanges, and shutdownNow
			// interrupts the pool threads. Clearing running makes the next start() build fresh
			// state.
			running.http.stop(0);
			running.pool.shutdownNow();
			running = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("API server on " + BASE);
	}

	private ApiServer() throws IOException {
		// Seeding comes before create, so the lists are complete before any request can arrive.
		// create throws an IOException if the port is already bound, and a backlog of 0 asks for
		// the system default.
		seed();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		// Every path reaches exchange, which does its own routing.
		http.createContext("/", this::exchange);
		http.setExecutor(pool);
		http.start();
	}

	// ---------------------------------------------------------------- seed

	private static Map<String, Object> rec(Object... kv) {
		// Arguments alternate key, value; the LinkedHashMap keeps insertion order. Keys must be
		// Strings or the cast throws, and an odd argument count throws on the last key's missing
		// value.
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * For example, img("goods101") gives BASE + "img/goods101.png".
	 */
	private static String img(String name) {
		return BASE + "img/" + name + ".png";
	}

	/**
	 * Ids are strings and are unique within one instance.
	 */
	private String newId() {
		return String.valueOf(++nextId);
	}

	/**
	 * Epoch seconds as a string, the same form as the seeded time fields.
	 */
	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private void seed() {
		// A fixed base in epoch seconds, so seeded times are identical on every start.
		long t = 1700000000L;
		// city() matches a param against either this id or this name.
		cities.add(rec("id", "36", "name", "成都", "lat", "30.66", "lon", "104.06"));
		cities.add(rec("id", "1", "name", "北京", "lat", "39.90", "lon", "116.40"));
		cities.add(rec("id", "2", "name", "上海", "lat", "31.23", "lon", "121.47"));
		// Each area points at its city through "city", which holds the city id.
		areas.add(rec("id", "3601", "city", "36", "name", "锦江区"));
		areas.add(rec("id", "3602", "city", "36", "name", "青羊区"));
		areas.add(rec("id", "3603", "city", "36", "name", "武侯区"));
		areas.add(rec("id", "101", "city", "1", "name", "朝阳区"));
		areas.add(rec("id", "102", "city", "1", "name", "海淀区"));
		areas.add(rec("id", "201", "city", "2", "name", "浦东新区"));

		// "0" is the "all" category; the others have a parent "" (top level) or a top-level id.
		String[][] cls = { { "0", "", "全部分类" }, { "1", "", "婚礼策划" }, { "11", "1", "婚礼布置" },
				{ "12", "1", "主持司仪" }, { "2", "", "摄影摄像" }, { "21", "2", "婚纱摄影" },
				{ "22", "2", "婚礼跟拍" }, { "3", "", "婚纱礼服" }, { "31", "3", "婚纱" },
				{ "32", "3", "礼服" }, { "4", "", "婚宴酒店" }, { "5", "", "婚庆用品" } };
		// Each category's icon is named after its id, e.g. "class11".
		for (String[] c : cls)
			classes.add(rec("id", c[0], "parent", c[1], "name", c[2], "icon", img("class" + c[0])));

		// A merchant's city and area hold ids from the lists above. Its coordinates are "lon,lat",
		// as distance expects. Its images list feeds get_fiel, and subbranch_info and
		// merchant_list strip it from their output.
		merchants.add(rec("id", "1", "company", "幸福时光婚礼策划", "city", "36", "area", "3603",
				"address", "成都市武侯区人民南路四段1号", "tel", "02888880001", "intro", "一站式婚礼策划与布置",
				"admin", "王经理", "icon", img("merchant1"), "note", "每天 9:00-18:00 营业",
				"details", "<p>十年婚礼策划经验，为新人定制专属婚礼。</p><img src=\"/img/m1d.png\"/>",
				"coordinates", "104.07,30.63", "images", list(img("m1a"), img("m1b"))));
		merchants.add(rec("id", "2", "company", "蓉城光影摄影", "city", "36", "area", "3601",
				"address", "成都市锦江区春熙路8号", "tel", "02888880002", "intro", "婚纱照与婚礼跟拍",
				"admin", "李店长", "icon", img("merchant2"), "note", "",
				"details", "<p>专业摄影团队，外景与棚拍齐全。</p>", "coordinates", "104.08,30.66",
				"images", list(img("m2a"))));
		merchants.add(rec("id", "3", "company", "花嫁礼服馆", "city", "1", "area", "101",
				"address", "北京市朝阳区建国路88号", "tel", "01088880003", "intro", "婚纱礼服定制与租赁",
				"admin", "赵女士", "icon", img("merchant3"), "note", "需提前预约",
				"details", "<p>进口面料，量身定制。</p>", "coordinates", "116.46,39.92", "images", list()));

		// For example, row 106 sits in category 32, whose parent is 3, belongs to merchant 3 and
		// has a freight of 15.
		Object[][] gs = { // id, name, cid, e_uid, price, originalPrice, discount, freight, nature, home
				{ "101", "浪漫主题婚礼布置", "11", "1", "5999", "6999", "8.5", "0", "1", "1" },
				{ "102", "金牌司仪主持", "12", "1", "1999", "1999", "10", "0", "1", "1" },
				{ "103", "经典婚纱照套系", "21", "2", "3999", "4999", "8", "0", "1", "1" },
				{ "104", "婚礼全程跟拍", "22", "2", "2599", "2599", "10", "0", "1", "1" },
				{ "105", "手工定制婚纱", "31", "3", "8800", "9800", "9", "0", "2", "0" },
				{ "106", "中式敬酒礼服", "32", "3", "1280", "1280", "10", "15", "2", "0" },
				{ "107", "创意请柬（10张）", "5", "1", "99", "99", "10", "10", "2", "1" },
				{ "108", "喜糖礼盒", "5", "2", "168", "198", "8.5", "10", "2", "0" } };
		for (Object[] g : gs) {
			// Every e_uid in gs is 1, 2 or 3, so m is never null here; a row naming any other
			// merchant would throw on m.get.
			Map<String, Object> m = merchant((String) g[3]);
			// All goods get type "1". The intro joins the goods name with the merchant's company,
			// and every value stays a string.
			goods.add(rec("id", g[0], "type", "1", "name", g[1], "icon", img("goods" + g[0]),
					"intro", g[1] + "，" + m.get("company") + "出品", "price", g[4], "originalPrice", g[5],
					"discount", g[6], "e_uid", g[3], "freight", g[7], "nature", g[8], "cid", g[2],
					"home", g[9],
					"details", "<p>" + g[1] + "：服务内容以门店说明为准。</p>"));
		}

		// The type 1 rows carry goods ids (101, 103). The type 2 row carries the id of information
		// 1, whose title it repeats.
		ads.add(rec("id", "101", "type", "1", "name", "浪漫主题婚礼布置", "path", img("ad1")));
		ads.add(rec("id", "1", "type", "2", "name", "婚礼筹备时间表", "path", img("ad2")));
		ads.add(rec("id", "103", "type", "1", "name", "经典婚纱照套系", "path", img("ad3")));
		// Unlike the other seeded fields, hour is stored as an Integer.
		platformAds.add(rec("id", "1", "path", img("pad1"), "jumpurl", BASE + "about", "showonce", "2", "hour", 24));

		String[][] is = { { "婚礼筹备时间表", "从提前一年到婚礼当天，每一步该做什么。" },
				{ "如何挑选婚纱", "根据身形选择合适的婚纱款式。" },
				{ "婚宴菜单搭配", "冷热搭配、荤素均衡的婚宴菜单建议。" },
				{ "婚礼当天注意事项", "证件、戒指、红包，一个都不能少。" } };
		// Information ids run from 1 to 4 and their times are one day (86400 s) apart from t. Only
		// the last two have isnew set to "1", because of i >= 2.
		for (int i = 0; i < is.length; i++)
			infos.add(rec("id", String.valueOf(i + 1), "title", is[i][0], "content", is[i][1],
					"time", String.valueOf(t + i * 86400L), "isnew", i >= 2 ? "1" : "0", "path", img("info" + (i + 1)),
					"details", "<p>" + is[i][1] + "</p>"));

		about = rec("contact", "客服小张", "tel", "4008880000", "email", "service@zxj.example",
				"content", "我们为新人提供婚礼策划、摄影、礼服等一站式服务。", "path", img("about"));
		version = rec("id", "2", "name", "zxj", "version", "1.1", "path", BASE + "download/zxj.apk",
				"content", "修复已知问题");

		// The only seeded user has id "1"; login accepts either its tel or its name.
		users.add(rec("id", "1", "name", "test", "pwd", "123456", "tel", "13800000000", "img", img("user1")));
		// Address 1 is the default, so newOrder writes it onto this user's seeded orders.
		addresses.add(rec("id", "1", "uid", "1", "contact", "张三", "tel", "13800000000", "province", "四川省",
				"city", "成都市", "area", "武侯区", "address", "人民南路四段1号", "def", "1"));
		addresses.add(rec("id", "2", "uid", "1", "contact", "李四", "tel", "13900000000", "province", "四川省",
				"city", "成都市", "area", "锦江区", "address", "春熙路8号", "def", "0"));
		// User 1 starts with merchant 1 (type 1) and goods 101 (type 2) collected.
		collects.add(rec("uid", "1", "type", "1", "type_id", "1"));
		collects.add(rec("uid", "1", "type", "2", "type_id", "101"));
		// Comments carry the merchant's e_uid so that merchantComments can list them by merchant.
		// The second comment has an empty uid and a null icon.
		comments.add(rec("id", "1", "uid", "1", "type", "2", "type_id", "101", "e_uid", "1", "infoId", "",
				"member_name", "test", "icon", img("user1"), "content", "布置很用心，现场效果超出预期！",
				"create_time", String.valueOf(t)));
		comments.add(rec("id", "2", "uid", "", "type", "2", "type_id", "103", "e_uid", "2", "infoId", "",
				"member_name", "", "icon", null, "content", "摄影师很专业，推荐。", "create_time", String.valueOf(t + 7200)));
		// one order per state: 1 unpaid, 2 paid and unused, 3 used
		String[][] os = { { "1", "107", "2" }, { "2", "103", "1" }, { "3", "102", "1" } };
		// Each seeded order belongs to user 1 with claim "2", and newOrder draws its ids from
		// newId.
		for (String[] o : os)
			orders.add(newOrder("1", o[0], list(rec("gid", o[1], "count", o[2])), "2", String.valueOf(t)));
	}

	@SafeVarargs
	private static <T> List<T> list(T... items) {
		List<T> l = new ArrayList<>();
		Collections.addAll(l, items);
		return l;
	}

	// ---------------------------------------------------------------- lookups

	private static Map<String, Object> find(List<Map<String, Object>> l, String key, Object value) {
		// A null value returns null without scanning. Matching uses equals, so the Integer 1 never
		// matches the stored string "1", and callers must pass strings.
		if (value == null)
			return null;
		for (Map<String, Object> m : l)
			if (value.equals(m.get(key)))
				return m;
		return null;
	}

	private Map<String, Object> merchant(String id) {
		return find(merchants, "id", id);
	}

	private Map<String, Object> user(String id) {
		return find(users, "id", id);
	}

	private static String str(Map<String, Object> m, String k) {
		Object v = m.get(k);
		// A null-safe toString; a missing key gives null.
		return v == null ? null : v.toString();
	}

	private static boolean empty(String s) {
		// A string of only whitespace counts as empty.
		return s == null || s.trim().isEmpty();
	}

	private static int num(String s, int def) {
		// Any failure, such as null (through a caught NullPointerException), non-numeric text or
		// overflow, returns def. For example, num(" 3 ", 0) is 3 and num(null, 0) is 0.
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Takes an Object so it reads both prices stored as strings and the double juli. Null or
	 * unparsable input gives 0.
	 */
	private static double dbl(Object s) {
		try {
			return Double.parseDouble(s.toString());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String money(double d) {
		// Whole amounts drop their decimals, so 5999.0 becomes "5999", while 8.5 becomes "8.50".
		return d == Math.floor(d) ? String.valueOf((long) d) : String.format("%.2f", d);
	}

	/** The city a "city" param names: a city id or name; null if it names none. */
	private Map<String, Object> city(String p) {
		// The id is tried first, so "36" resolves by id; a name is only matched when no id
		// matches.
		Map<String, Object> c = find(cities, "id", p);
		return c != null ? c : find(cities, "name", p);
	}

	/** Whether a merchant lies in the place a "city" param names (city id, city name or area id). */
	private boolean inPlace(Map<String, Object> merchant, String place) {
		// An empty place matches every merchant.
		if (empty(place))
			return true;
		Map<String, Object> c = city(place);
		// A param that names a city compares against the merchant's city id. Anything else is
		// taken as an area id, so "3603" matches only merchant 1.
		if (c != null)
			return c.get("id").equals(merchant.get("city"));
		return place.equals(merchant.get("area"));
	}

	private boolean inClass(Map<String, Object> g, String cid) {
		// "", "0" and "-1" all mean no category filter.
		if (empty(cid) || "0".equals(cid) || "-1".equals(cid))
			return true;
		Map<String, Object> c = find(classes, "id", g.get("cid"));
		// Matches the goods' own category or that category's parent. For example, cid "1" matches
		// goods 101 (category 11) and 102 (category 12).
		return cid.equals(g.get("cid")) || (c != null && cid.equals(c.get("parent")));
	}

	private static <T> List<T> page(List<T> l, Map<String, String> p) {
		// page_num is the page size and now_page is zero-based. A missing page_num becomes the
		// text "null", which num turns into 0, so the whole list is returned.
		int size = num(String.valueOf(p.get("page_num")), 0);
		if (size <= 0)
			return l;
		// A negative page is clamped to 0. For example, size 2 with now_page 1 gives rows 2 and 3,
		// and a start past the end gives an empty list.
		int from = Math.max(0, num(String.valueOf(p.get("now_page")), 0)) * size;
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + size)));
	}

	private boolean collected(String uid, String type, String id) {
		// A null uid never equals a stored uid, so it finds nothing.
		for (Map<String, Object> c : collects)
			if (c.get("uid").equals(uid) && c.get("type").equals(type) && c.get("type_id").equals(id))
				return true;
		return false;
	}

	/** Distance in metres between "lon,lat" strings; 0 if either is unknown. */
	private static double distance(String a, String b) {
		// The haversine formula on a sphere of radius 6371000 m, rounded to whole metres; any
		// null, a missing comma or unparsable text returns 0. For example, merchant 1
		// (104.07,30.63) and merchant 2 (104.08,30.66) come out at about 3.5 km.
		try {
			String[] p = a.split(","), q = b.split(",");
			double lon1 = Math.toRadians(Double.parseDouble(p[0])), lat1 = Math.toRadians(Double.parseDouble(p[1]));
			double lon2 = Math.toRadians(Double.parseDouble(q[0])), lat2 = Math.toRadians(Double.parseDouble(q[1]));
			double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
					+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
			return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
		} catch (Exception e) {
			return 0;
		}
	}

	/** A goods record as the app reads it (GoodsListBean). */
	private Map<String, Object> goodsOut(Map<String, Object> g, String coordinates, String uid) {
		// The output is a copy, so the fields added below never reach the stored goods.
		Map<String, Object> m = new LinkedHashMap<>(g);
		Map<String, Object> mc = merchant(str(g, "e_uid"));
		Map<String, Object> c = find(classes, "id", g.get("cid"));
		m.put("company", mc.get("company"));
		m.put("tel", mc.get("tel"));
		m.put("className", c == null ? null : c.get("name"));
		// The two branches promote to double, so juli is 0.0 when the app sends no coordinates.
		m.put("juli", coordinates == null ? 0 : distance(coordinates, str(mc, "coordinates")));
		// collect is set only for a known caller: "1" if the goods is collected, "2" if not.
		// goods_list passes null, so its rows have no collect field.
		if (uid != null)
			m.put("collect", collected(uid, "2", str(g, "id")) ? "1" : "2");
		return m;
	}

	// ---------------------------------------------------------------- orders and cart

	/** One goods line of an order or the cart (Order bean). */
	private Map<String, Object> item(String id, String gid, int count, String state) {
		// gid must name a stored goods, or g.get throws. Seeded gids, changeCart and submitOrder
		// all check it first.
		Map<String, Object> g = find(goods, "id", gid);
		Map<String, Object> c = find(classes, "id", g.get("cid"));
		// infoId repeats the line id, and the comment call matches on it to set comment from "0"
		// to "1". price is the unit price.
		return rec("id", id, "gid", gid, "goodsName", g.get("name"), "count", String.valueOf(count),
				"price", g.get("price"), "icon", g.get("icon"), "nature", g.get("nature"),
				"freight", g.get("freight"), "className", c == null ? null : c.get("name"),
				"e_uid", g.get("e_uid"), "state", state, "infoId", id, "comment", "0");
	}

	/** Groups lines by merchant, with the merchant's total and freight (Order beans with orderList). */
	private List<Map<String, Object>> byMerchant(List<Map<String, Object>> lines, Map<String, Object> proto) {
		// The LinkedHashMap keeps the groups in the order their merchant first appears among the
		// lines.
		Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
		for (Map<String, Object> line : lines) {
			String e = str(line, "e_uid");
			Map<String, Object> grp = groups.get(e);
			if (grp == null) {
				Map<String, Object> mc = merchant(e);
				// Every group starts with a copy of proto: the order's fields, or just uid for the
				// cart. An order with goods from two merchants therefore yields two groups that
				// share the order id.
				grp = new LinkedHashMap<>(proto);
				grp.put("e_uid", e);
				grp.put("name", mc.get("company"));
				grp.put("tel", mc.get("tel"));
				grp.put("totalPrice", "0");
				grp.put("freight", "0");
				grp.put("orderList", new ArrayList<Map<String, Object>>());
				groups.put(e, grp);
			}
			int n = num(str(line, "count"), 0);
			// Price and freight both scale with the count. For example, goods 107 (price 99,
			// freight 10) at count 2 gives totalPrice "198" and freight "20".
			grp.put("totalPrice", money(dbl(grp.get("totalPrice")) + dbl(line.get("price")) * n));
			grp.put("freight", money(dbl(grp.get("freight")) + dbl(line.get("freight")) * n));
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> items = (List<Map<String, Object>>) grp.get("orderList");
			items.add(line);
		}
		return new ArrayList<>(groups.values());
	}

	/** A stored order: one per submit, its lines by gid; state 1 unpaid, 2 paid, 3 used. */
	private Map<String, Object> newOrder(String uid, String state, List<Map<String, Object>> cart, String claim, String time) {
		// The order takes its id before its lines do, so an order's id is one below its first
		// line's id.
		String id = newId();
		List<Map<String, Object>> lines = new ArrayList<>();
		double total = 0;
		for (Map<String, Object> c : cart) {
			// An unparsable count defaults to 1 here. The total sums every line across all
			// merchants, so seeded order 1 (goods 107 at count 2) totals "198".
			Map<String, Object> line = item(newId(), str(c, "gid"), num(str(c, "count"), 1), state);
			total += dbl(line.get("price")) * num(str(line, "count"), 0);
			lines.add(line);
		}
		// Picks the user's last address flagged def "1", or failing that the user's first address.
		Map<String, Object> def = null;
		for (Map<String, Object> a : addresses)
			if (uid.equals(a.get("uid")) && (def == null || "1".equals(a.get("def"))))
				def = a;
		// orderNum joins "ZXJ", the time and the id, e.g. "ZXJ" + t + "1001" for the first seeded
		// order. pay is "0" only in state 1, and address is "" when the user has none.
		return rec("id", id, "uid", uid, "orderNum", "ZXJ" + time + id, "state", state, "time", time,
				"pay", "1".equals(state) ? "0" : "1", "claim", claim, "totalPrice", money(total),
				"address", def == null ? "" : def.get("city") + " " + def.get("area") + " " + def.get("address"),
				"lines", lines);
	}

	private Map<String, Integer> cart(String uid) {
		// The first access creates and stores an empty cart, so even a read adds the uid to carts.
		Map<String, Integer> c = carts.get(uid);
		if (c == null)
			carts.put(uid, c = new LinkedHashMap<>());
		return c;
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			// The download is served whatever the request method.
			if (path.equals("/download/zxj.apk")) {
				ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				send(ex, 200, apk);
				return;
			}
			if (!path.startsWith("/api/")) {
				send(ex, 404, new byte[0]);
				return;
			}
			// The params are read before the lock is taken, so a slow request body does not hold
			// up other calls.
			Map<String, String> p = params(ex);
			Object reply;
			// Synchronizing on the instance makes handle calls, and with them every change to the
			// lists, run one at a time.
			synchronized (this) {
				reply = handle(path.substring(5), p);
			}
			// handle returns null only for an unknown api name.
			if (reply == null) {
				send(ex, 404, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			// Json.write runs after the lock has been released.
			send(ex, 200, Json.write(reply).getBytes("UTF-8"));
		} catch (Exception e) {
			// Any exception, including one thrown inside handle, prints its stack trace and
			// answers 500 with no body.
			e.printStackTrace();
			send(ex, 500, new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		// For HttpExchange, a length of -1 means no body follows, while 0 would mean chunked; so
		// empty bodies must pass -1.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		// Closing the body stream completes the exchange.
		out.close();
	}

	/** Form params from the query string and the (form-encoded) body. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		// The query is parsed first and the body second, so a key in the body overrides the same
		// key in the query, and a repeated key keeps its last value. Pairs with no '=' or an empty
		// key are skipped, and URLDecoder turns '+' into a space.
		Map<String, String> p = new HashMap<>();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;)
			buf.write(b, 0, n);
		String q = ex.getRequestURI().getRawQuery();
		for (String form : new String[] { q, buf.toString("UTF-8") }) {
			if (empty(form))
				continue;
			for (String pair : form.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static Map<String, Object> reply(int code, String msg, Object data) {
		// code is an int, and data is null for replies that carry only a status.
		return rec("code", code, "msg", msg, "data", data);
	}

	private static Map<String, Object> ok(Object data) {
		return reply(1, "ok", data);
	}

	private static Map<String, Object> code(int code, String msg) {
		// Used where the code alone tells the app the outcome; each case's comment lists what its
		// codes mean.
		return reply(code, msg, null);
	}

	/** One API call; null for an unknown name. */
	private Object handle(String api, Map<String, String> p) {
		// Read once for every case; it is null when the app sends no uid.
		String uid = p.get("uid");
		switch (api) {
		// The tel param matches either a user's tel or name, and the password must match exactly.
		// The reply leaves out the password, and a blank account gets its own code 0 message.
		case "login": {
			String who = p.get("tel"), pwd = p.get("pwd");
			for (Map<String, Object> u : users)
				if (who != null && (who.equals(u.get("tel")) || who.equals(u.get("name"))) && u.get("pwd").equals(pwd))
					return ok(rec("id", u.get("id"), "name", u.get("name"), "img", u.get("img"), "tel", u.get("tel")));
			return code(0, empty(who) ? "请输入账号和密码" : "账号或密码错误");
		}
		// The checks run in order: a blank name or password gives 4, a taken name 1, and a taken
		// tel 2 (checked only when a tel is given). A new user starts with a null img.
		case "register": { // 1 name used, 2 tel used, 3 registered, 4 failed
			String name = p.get("name"), tel = p.get("tel"), pwd = p.get("pwd");
			if (empty(name) || empty(pwd))
				return code(4, "注册失败");
			if (find(users, "name", name) != null)
				return code(1, "用户名已被使用");
			if (!empty(tel) && find(users, "tel", tel) != null)
				return code(2, "手机号已被使用");
			users.add(rec("id", newId(), "name", name, "pwd", pwd, "tel", tel, "img", null));
			return code(3, "注册成功");
		}
		case "get_version":
			return ok(version);
		case "regarding":
			return ok(about);
		// Code 2 for empty content, otherwise 1. A feedback is stored even with a null uid.
		case "feedback":
			if (empty(p.get("content")))
				return code(2, "内容为空");
			feedbacks.add(rec("id", newId(), "uid", uid, "content", p.get("content"), "time", now()));
			return code(1, "提交成功");
		case "advertisement":
			return ok(ads);
		case "getPlatformAd":
			return ok(platformAds);
		// Filters by category, by the place of the goods' merchant, by merchant e_uid, and by home
		// when home is "1". The list is then sorted and paged after sorting.
		case "goods_list": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> g : goods) {
				if (!inClass(g, p.get("cid")) || !inPlace(merchant(str(g, "e_uid")), p.get("city")))
					continue;
				if (!empty(p.get("e_uid")) && !p.get("e_uid").equals(g.get("e_uid")))
					continue;
				if ("1".equals(p.get("home")) && !"1".equals(g.get("home")))
					continue;
				l.add(goodsOut(g, p.get("coordinates"), null));
			}
			String order = p.get("order"); // the row of R.array.orderlist: 0 default, 1 price up, 2 price down, 3 nearest
			Comparator<Map<String, Object>> cmp = null;
			if ("1".equals(order))
				cmp = Comparator.comparingDouble(g -> dbl(g.get("price")));
			else if ("2".equals(order))
				cmp = Comparator.comparingDouble(g -> -dbl(g.get("price")));
			else if ("3".equals(order))
				cmp = Comparator.comparingDouble(g -> dbl(g.get("juli")));
			// List.sort is stable, so ties and the default order keep seed order. Sorting by
			// nearest without coordinates leaves every juli at 0.0 and the list unchanged. For
			// example, cid "1" with order "2" gives 101 (5999) then 102 (1999).
			if (cmp != null)
				l.sort(cmp);
			return ok(page(l, p));
		}
		case "goods_info": {
			Map<String, Object> g = find(goods, "id", p.get("goods_id"));
			// A blank uid is passed as null, so the collect field appears only for a signed-in
			// caller.
			return g == null ? code(0, "商品不存在") : ok(goodsOut(g, p.get("coordinates"), empty(uid) ? null : uid));
		}
		case "getGoodsMultilevelClassification": {
			// Only top-level rows are listed, "0" among them, and inClass treats "0" as every
			// category. For example, with city 36, category "1" counts goods 101 and 102 in the
			// city and in area 3603, and 0 in area 3601.
			Map<String, Object> c = city(p.get("city"));
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> top : classes) {
				if (!"".equals(top.get("parent")))
					continue;
				Map<String, Object> m = classOut(top, c);
				List<Map<String, Object>> subs = new ArrayList<>();
				for (Map<String, Object> sub : classes)
					if (top.get("id").equals(sub.get("parent")))
						subs.add(classOut(sub, c));
				// Top rows without children (0, 4 and 5) keep an empty subclass list.
				if (!subs.isEmpty()) // row 0 of a sub list is the whole category (SubClassPopWindow: index2 -1)
					subs.add(0, rec("id", top.get("id"), "name", "全部", "citylist", m.get("citylist")));
				m.put("subclass", subs);
				l.add(m);
			}
			Map<String, Object> r = ok(null);
			// This reply leaves data null and puts the list under a key named after the api.
			r.put(api, l);
			return r;
		}
		case "getCityList":
			return ok(cities);
		case "getCityAreaList": {
			// The id param may be a city id or a city name; an unknown city gives an empty list.
			Map<String, Object> c = city(p.get("id"));
			List<Map<String, Object>> l = new ArrayList<>();
			if (c != null) {
				// The first row carries the city's own id and total. For id 36: 6 goods (101-104,
				// 107, 108), area 3601 has 3, area 3603 has 3 and area 3602 has 0.
				l.add(rec("id", c.get("id"), "name", "全部区域", "count", String.valueOf(count(null, str(c, "id")))));
				for (Map<String, Object> a : areas)
					if (c.get("id").equals(a.get("city")))
						l.add(rec("id", a.get("id"), "name", a.get("name"), "count", String.valueOf(count(null, str(a, "id")))));
			}
			Map<String, Object> r = ok(null);
			r.put(api, l);
			return r;
		}
		case "search": {
			// Matching is a case-insensitive substring search over merchant companies, goods names
			// and information titles, in that order. A blank query returns an empty list.
			String q = p.get("name") == null ? "" : p.get("name").trim().toLowerCase();
			// type 1 merchants, 2 goods, 3 information; 0 or none, all of them
			String type = empty(p.get("type")) || "0".equals(p.get("type")) ? null : p.get("type");
			List<Map<String, Object>> l = new ArrayList<>();
			if (!q.isEmpty()) {
				for (Map<String, Object> m : merchants)
					if (str(m, "company").toLowerCase().contains(q))
						l.add(rec("id", m.get("id"), "type", "1", "name", m.get("company"), "path", m.get("icon")));
				for (Map<String, Object> g : goods)
					if (str(g, "name").toLowerCase().contains(q))
						l.add(rec("id", g.get("id"), "type", "2", "name", g.get("name"), "path", g.get("icon")));
				for (Map<String, Object> i : infos)
					if (str(i, "title").toLowerCase().contains(q))
						l.add(rec("id", i.get("id"), "type", "3", "name", i.get("title"), "path", i.get("path")));
				// The type filter runs after every source has been searched.
				if (type != null)
					l.removeIf(r -> !type.equals(r.get("type")));
			}
			return ok(l);
		}
		case "subbranch_info": {
			Map<String, Object> m = merchant(p.get("id"));
			if (m == null)
				return code(0, "商家不存在");
			// The copy drops images. collect is "1" only for a caller who collected the merchant.
			// commentList lists the newest comments first.
			Map<String, Object> r = new LinkedHashMap<>(m);
			r.remove("images");
			r.put("collect", !empty(uid) && collected(uid, "1", str(m, "id")) ? "1" : "2");
			r.put("commentList", merchantComments(str(m, "id")));
			return ok(r);
		}
		// Filters merchants by the city param and echoes platform_id and business_id back
		// unchanged on each row, then pages the result.
		case "merchant_list": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> m : merchants)
				if (inPlace(m, p.get("city"))) {
					Map<String, Object> r = new LinkedHashMap<>(m);
					r.remove("images");
					r.put("platform_id", p.get("platform_id"));
					r.put("business_id", p.get("business_id"));
					l.add(r);
				}
			return ok(page(l, p));
		}
		case "get_fiel": { // images of a merchant (type "1", type_id)
			// The type param is not read; type_id is taken as a merchant id. Image ids are
			// "<merchant>-<n>" counting from 1, so merchant 1 gives "1-1" and "1-2".
			Map<String, Object> m = merchant(p.get("type_id"));
			List<Map<String, Object>> l = new ArrayList<>();
			if (m != null) {
				@SuppressWarnings("unchecked")
				List<String> imgs = (List<String>) m.get("images");
				for (int i = 0; i < imgs.size(); i++)
					l.add(rec("id", m.get("id") + "-" + (i + 1), "path", imgs.get(i)));
			}
			return ok(l);
		}
		case "collect": { // 1 collected, 2 already collected, 0 failed
			String type = p.get("type"), id = p.get("type_id");
			// Type "1" checks for a merchant and any other type for a goods; the user must exist
			// too.
			if (user(uid) == null || empty(id) || !("1".equals(type) ? merchant(id) != null : find(goods, "id", id) != null))
				return code(0, "收藏失败");
			if (collected(uid, type, id))
				return code(2, "已收藏");
			collects.add(rec("uid", uid, "type", type, "type_id", id));
			return code(1, "收藏成功");
		}
		case "delete_collect": {
			// Removes only the first match. The target id comes from the "id" param, not "type_id"
			// as in collect, and a null uid matches nothing and gives code 2.
			for (Iterator<Map<String, Object>> it = collects.iterator(); it.hasNext();) {
				Map<String, Object> c = it.next();
				if (c.get("uid").equals(uid) && c.get("type").equals(p.get("type")) && c.get("type_id").equals(p.get("id"))) {
					it.remove();
					return code(1, "已取消收藏");
				}
			}
			return code(2, "未收藏");
		}
		case "getCollectList": {
			List<Map<String, Object>> l = new ArrayList<>();
			// Merchants and goods share one row shape: tel_intro holds the merchant's tel or the
			// goods' intro, and addr_price the address or the price.
			for (Map<String, Object> c : collects) {
				if (!c.get("uid").equals(uid) || !c.get("type").equals(p.get("type")))
					continue;
				String id = str(c, "type_id");
				if ("1".equals(c.get("type"))) {
					Map<String, Object> m = merchant(id);
					l.add(rec("id", id, "type", "1", "name", m.get("company"), "path", m.get("icon"),
							"tel_intro", m.get("tel"), "addr_price", m.get("address")));
				} else {
					Map<String, Object> g = find(goods, "id", id);
					l.add(rec("id", id, "type", "2", "name", g.get("name"), "path", g.get("icon"),
							"tel_intro", g.get("intro"), "addr_price", g.get("price")));
				}
			}
			return ok(l);
		}
		case "comment": { // on goods type_id, from order line infoId
			Map<String, Object> g = find(goods, "id", p.get("type_id"));
			// Code 2 unless the user and the goods exist and the content is not blank.
			if (user(uid) == null || g == null || empty(p.get("content")))
				return code(2, "评论失败");
			// The comment takes the goods' e_uid, so it shows up under that merchant, and the
			// user's img as its icon.
			comments.add(rec("id", newId(), "uid", uid, "type", p.get("type"), "type_id", g.get("id"),
					"e_uid", g.get("e_uid"), "infoId", p.get("infoId"), "member_name", p.get("name"),
					"icon", user(uid).get("img"), "content", p.get("content"), "create_time", now()));
			// Line ids are unique, so at most one order line has this infoId; that line's comment
			// flag is set to "1".
			for (Map<String, Object> o : orders)
				for (Map<String, Object> line : lines(o))
					if (line.get("infoId").equals(p.get("infoId")))
						line.put("comment", "1");
			return code(1, "评论成功");
		}
		case "getCommentList":
			// Comments for merchant_id, newest first.
			return ok(merchantComments(p.get("merchant_id")));
		case "addAddress": { // 1 added, 2 failed, 3 same address exists
			// The duplicate check only covers this user's addresses and compares contact, address,
			// tel and area.
			if (user(uid) == null || empty(p.get("contact")) || empty(p.get("address")))
				return code(2, "添加失败");
			boolean first = true;
			for (Map<String, Object> a : addresses)
				if (uid.equals(a.get("uid"))) {
					first = false;
					if (a.get("contact").equals(p.get("contact")) && a.get("address").equals(p.get("address"))
							&& String.valueOf(a.get("tel")).equals(p.get("tel")) && String.valueOf(a.get("area")).equals(p.get("area")))
						return code(3, "地址已存在");
				}
			addresses.add(rec("id", newId(), "uid", uid, "contact", p.get("contact"), "tel", p.get("tel"),
					"province", p.get("province"), "city", p.get("city"), "area", p.get("area"),
					"address", p.get("address"), "def", first ? "1" : "0"));
			return code(1, "添加成功");
		}
		case "changeAddress": {
			Map<String, Object> a = find(addresses, "id", p.get("id"));
			if (a == null || !a.get("uid").equals(uid))
				return code(2, "修改失败");
			// Only the keys sent are replaced; def and uid can't be changed here.
			for (String k : new String[] { "contact", "tel", "province", "city", "area", "address" })
				if (p.get(k) != null)
					a.put(k, p.get(k));
			return code(1, "修改成功");
		}
		case "deleteAddress": {
			Map<String, Object> a = find(addresses, "id", p.get("id"));
			// Only the address's owner may delete it; no other address becomes default afterwards.
			if (a == null || !a.get("uid").equals(uid))
				return code(2, "删除失败");
			addresses.remove(a);
			return code(1, "删除成功");
		}
		case "getAddressList": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> a : addresses)
				if (a.get("uid").equals(uid))
					l.add(a);
			return ok(l);
		}
		case "changeCart": { // cartInfo [{"gid","count"}]: sets each count, 0 or less removes
			// Counts are set, not added. Every gid is checked before any change, so one unknown
			// gid leaves the cart untouched. For example,
			// [{"gid":"107","count":"2"},{"gid":"108","count":"0"}] sets 107 to 2 and removes 108.
			List<Map<String, String>> info = Json.readFlatArray(p.get("cartInfo"));
			if (user(uid) == null || info == null)
				return code(2, "操作失败");
			for (Map<String, String> c : info)
				if (find(goods, "id", c.get("gid")) == null)
					return code(2, "商品不存在");
			Map<String, Integer> cart = cart(uid);
			for (Map<String, String> c : info) {
				int n = num(c.get("count"), 0);
				if (n > 0)
					cart.put(c.get("gid"), n);
				else
					cart.remove(c.get("gid"));
			}
			return code(1, "操作成功");
		}
		case "getCartList": {
			List<Map<String, Object>> lines = new ArrayList<>();
			// Each line's id is its gid and its state is "". With 107 at count 2 and 108 at count
			// 1, merchant 1's group totals 198 with freight 20, and merchant 2's totals 168 with
			// freight 10.
			for (Map.Entry<String, Integer> e : cart(String.valueOf(uid)).entrySet())
				lines.add(item(e.getKey(), e.getKey(), e.getValue(), ""));
			return ok(byMerchant(lines, rec("uid", uid)));
		}
		case "submitOrder": { // creates an unpaid order of the posted goods
			// All posted lines go into one unpaid order (state 1) with the posted claim, and each
			// posted gid leaves the caller's cart.
			List<Map<String, String>> info = Json.readFlatArray(p.get("cartInfo"));
			if (user(uid) == null || info == null || info.isEmpty())
				return code(2, "提交失败");
			List<Map<String, Object>> cart = new ArrayList<>();
			for (Map<String, String> c : info) {
				if (find(goods, "id", c.get("gid")) == null || num(c.get("count"), 0) <= 0)
					return code(2, "商品不存在");
				cart.add(rec("gid", c.get("gid"), "count", c.get("count")));
				cart(uid).remove(c.get("gid"));
			}
			orders.add(newOrder(uid, "1", cart, p.get("claim"), now()));
			return code(1, "提交成功");
		}
		case "getOrderList": { // the user's orders in state type, a group per merchant and order
			List<Map<String, Object>> l = new ArrayList<>();
			// Walking backwards lists the newest orders first. The type param is matched against
			// the order state.
			for (int i = orders.size() - 1; i >= 0; i--) {
				Map<String, Object> o = orders.get(i);
				if (!o.get("uid").equals(uid) || !o.get("state").equals(p.get("type")))
					continue;
				// The group prototype drops "lines"; byMerchant adds the merchant's share of them
				// as orderList.
				Map<String, Object> proto = new LinkedHashMap<>(o);
				proto.remove("lines");
				l.addAll(byMerchant(lines(o), proto));
			}
			return ok(l);
		}
		case "information_list": {
			// Reversed so the last seeded (newest) information comes first, then paged.
			List<Map<String, Object>> l = new ArrayList<>(infos);
			Collections.reverse(l);
			return ok(page(l, p));
		}
		case "information_info": {
			Map<String, Object> i = find(infos, "id", p.get("information_id"));
			return i == null ? code(0, "资讯不存在") : ok(i);
		}
		default:
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> lines(Map<String, Object> order) {
		return (List<Map<String, Object>>) order.get("lines");
	}

	private List<Map<String, Object>> merchantComments(String merchantId) {
		List<Map<String, Object>> l = new ArrayList<>();
		// Newest first by insertion order. Comments match by merchant e_uid, so a comment on any
		// of the merchant's goods appears here.
		for (int i = comments.size() - 1; i >= 0; i--)
			if (comments.get(i).get("e_uid").equals(merchantId))
				l.add(comments.get(i));
		return l;
	}

	/** Goods of category cid (null: all) in a place (city id or area id). */
	private int count(String cid, String place) {
		// A null cid skips the category test, and an empty place matches every merchant.
		int n = 0;
		for (Map<String, Object> g : goods)
			if ((cid == null || inClass(g, cid)) && inPlace(merchant(str(g, "e_uid")), place))
				n++;
		return n;
	}

	/** A category with its count in the city and per-area counts (citylist: cityid is the area id). */
	private Map<String, Object> classOut(Map<String, Object> cls, Map<String, Object> city) {
		// citylist lists the city first and then its areas. The count field repeats the city's
		// total when a city is given, otherwise it counts across every place.
		String cid = str(cls, "id");
		List<Map<String, Object>> citylist = new ArrayList<>();
		if (city != null) {
			citylist.add(rec("cityid", city.get("id"), "count", String.valueOf(count(cid, str(city, "id")))));
			for (Map<String, Object> a : areas)
				if (city.get("id").equals(a.get("city")))
					citylist.add(rec("cityid", a.get("id"), "count", String.valueOf(count(cid, str(a, "id")))));
		}
		return rec("id", cid, "name", cls.get("name"), "icon", cls.get("icon"),
				"count", String.valueOf(city == null ? count(cid, null) : count(cid, str(city, "id"))), "citylist", citylist);
	}
}
