/*
 * Checks connectivity and turns API reply strings into beans. Private helpers do the shared steps:
 * data and list pick out the data field only when code is "1", with list turning any failure into
 * an empty array; s reads a key as text or null; goods, classList, orders, order, information and
 * comments map JSON objects to beans. Most list parsers return an empty list on failure, but
 * analyGoodsList and analySearchList return null when empty. analyGoodsInfo, analyMerchantInfo,
 * analyInformationInfo, analyAboatWe and analyversion return null. Malformed JSON throws
 * JSONException to the caller.
 */
package com.renrorio.zxj.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renrorio.zxj.beans.AboatWe;
import com.renrorio.zxj.beans.Address;
import com.renrorio.zxj.beans.AdvertisementBean;
import com.renrorio.zxj.beans.City;
import com.renrorio.zxj.beans.CityArea;
import com.renrorio.zxj.beans.ClassBeans;
import com.renrorio.zxj.beans.CollectListBean;
import com.renrorio.zxj.beans.Comment;
import com.renrorio.zxj.beans.GoodsListBean;
import com.renrorio.zxj.beans.ImgBean;
import com.renrorio.zxj.beans.InformationBean;
import com.renrorio.zxj.beans.LoginInfo;
import com.renrorio.zxj.beans.MerchantInfoBean;
import com.renrorio.zxj.beans.MerchantListBean;
import com.renrorio.zxj.beans.Order;
import com.renrorio.zxj.beans.PlatformAdBean;
import com.renrorio.zxj.beans.SearchList;
import com.renrorio.zxj.beans.Version;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Network check and the parsers of the API replies. Every reply is
 * {"code":1,"msg":"..","data":...}: code 1 is success, data an object or an array of objects
 * whose keys are the bean field names. Only the two class lists carry their array under the key
 * the caller names instead of "data". The cartInfo param of changeCart_url and submitOrder_url is
 * a JSON array of {"gid":..,"count":..}.
 */
public class Utils {

	/**
	 * True only when a ConnectivityManager exists and reports an active network that is available;
	 * it does not show that the API can be reached.
	 */
	public static boolean isNetworkEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			return ni != null && ni.isAvailable();
		}
		return false;
	}

	/** The reply's code as text: "1" done; other values as each call defines them. */
	public static String analyCheck(String res) throws JSONException {
		// getString throws JSONException when code is missing and coerces a numeric 1 to "1", so
		// callers can compare against "1".
		return new JSONObject(res).getString("code");
	}

	/**
	 * Returns the data object only for code "1"; optString coerces a numeric 1 to "1", and a
	 * missing or non-object data gives null rather than an exception.
	 */
	private static JSONObject data(String res) throws JSONException {
		JSONObject obj = new JSONObject(res);
		return "1".equals(obj.optString("code")) ? obj.optJSONObject("data") : null;
	}

	/**
	 * Like data, but a failed code or a missing array yields a new empty JSONArray, so callers can
	 * loop without null checks.
	 */
	private static JSONArray list(String res) throws JSONException {
		JSONObject obj = new JSONObject(res);
		JSONArray arr = "1".equals(obj.optString("code")) ? obj.optJSONArray("data") : null;
		return arr == null ? new JSONArray() : arr;
	}

	/**
	 * isNull is true for a missing key and for JSON null, so both become Java null instead of the
	 * text optString would return; numbers and booleans come back as their text.
	 */
	private static String s(JSONObject o, String key) {
		return o.isNull(key) ? null : o.optString(key);
	}

	/** Always a LoginInfo: callback holds the code, the user fields come with code 1. */
	public static LoginInfo analyLoginInfo(String res) throws JSONException {
		LoginInfo info = new LoginInfo();
		// analyCheck parses the reply again and throws when code is absent, so a reply without
		// code never yields a LoginInfo.
		info.setCallback(analyCheck(res));
		JSONObject d = data(res);
		// User fields are filled only when data finds an object, so a failed login leaves id,
		// name, img and tel null.
		if (d != null) {
			info.setId(s(d, "id"));
			info.setName(s(d, "name"));
			info.setImg(s(d, "img"));
			info.setTel(s(d, "tel"));
		}
		return info;
	}

	/** Null when there is no reply or no record; a record stores the check time. */
	public static Version analyversion(String res, Context context) throws JSONException {
		// Checked before parsing, since an empty reply would make the JSONObject constructor
		// throw; a reply like {"code":0} returns null without touching the stored time.
		if (res == null || "".equals(res))
			return null;
		JSONObject d = data(res);
		if (d == null)
			return null;
		Version v = new Version();
		v.setId(s(d, "id"));
		v.setName(s(d, "name"));
		v.setVersion(s(d, "version"));
		v.setPath(s(d, "path"));
		v.setContent(s(d, "content"));
		// Reached only after a version record has been parsed, so the saved time is set only by a
		// successful check.
		SharePerfenceUtil.setVersionTime(context, System.currentTimeMillis());
		return v;
	}

	public static AboatWe analyAboatWe(String res) throws JSONException {
		JSONObject d = data(res);
		if (d == null)
			return null;
		// Only for code "1" with a data object; any other reply returned null above.
		AboatWe a = new AboatWe();
		a.setContact(s(d, "contact"));
		a.setTel(s(d, "tel"));
		a.setEmail(s(d, "email"));
		a.setContent(s(d, "content"));
		a.setPath(s(d, "path"));
		return a;
	}

	/**
	 * Shared by list rows and the detail reply, so a list row also picks up keys such as details
	 * or collect when they are present.
	 */
	private static GoodsListBean goods(JSONObject d) {
		GoodsListBean g = new GoodsListBean();
		g.setId(s(d, "id"));
		g.setType(s(d, "type"));
		g.setName(s(d, "name"));
		g.setIcon(s(d, "icon"));
		g.setIntro(s(d, "intro"));
		g.setPrice(s(d, "price"));
		g.setOriginalPrice(s(d, "originalPrice"));
		g.setDiscount(s(d, "discount"));
		// Defaults to 0 when juli is missing or not a number, so "abc" gives 0.0, while a numeric
		// string such as "120.5" parses to 120.5.
		g.setJuli(d.optDouble("juli", 0));
		g.setE_uid(s(d, "e_uid"));
		g.setCompany(s(d, "company"));
		g.setTel(s(d, "tel"));
		g.setFreight(s(d, "freight"));
		g.setNature(s(d, "nature"));
		g.setClassName(s(d, "className"));
		g.setDetails(s(d, "details"));
		g.setCollect(s(d, "collect"));
		return g;
	}

	/** Null when the page holds no goods (the callers' "no data" case). */
	public static List<GoodsListBean> analyGoodsList(String res) throws JSONException {
		JSONArray arr = list(res);
		// An empty page, a failed code and a missing array all return null here, so the caller
		// cannot tell them apart.
		if (arr.length() == 0)
			return null;
		List<GoodsListBean> l = new ArrayList<GoodsListBean>();
		// Each element must be an object; otherwise getJSONObject throws JSONException and the
		// whole parse is abandoned.
		for (int i = 0; i < arr.length(); i++)
			l.add(goods(arr.getJSONObject(i)));
		return l;
	}

	public static GoodsListBean analyGoodsInfo(String res) throws JSONException {
		JSONObject d = data(res);
		// Single-record parse: null when code is not "1" or data is not an object.
		return d == null ? null : goods(d);
	}

	public static List<AdvertisementBean> analyAdvertisement(String res) throws JSONException {
		// Unlike analyGoodsList, an empty result comes back as an empty list, not null.
		JSONArray arr = list(res);
		List<AdvertisementBean> l = new ArrayList<AdvertisementBean>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject d = arr.getJSONObject(i);
			AdvertisementBean a = new AdvertisementBean();
			a.setId(s(d, "id"));
			a.setType(s(d, "type"));
			a.setName(s(d, "name"));
			a.setPath(s(d, "path"));
			l.add(a);
		}
		return l;
	}

	public static ArrayList<PlatformAdBean> analyPlatformAdBeanList(String res) throws JSONException {
		JSONArray arr = list(res);
		// Returns an ArrayList rather than a List; it is new and empty when the reply fails.
		ArrayList<PlatformAdBean> l = new ArrayList<PlatformAdBean>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject d = arr.getJSONObject(i);
			PlatformAdBean p = new PlatformAdBean();
			p.setId(s(d, "id"));
			p.setPath(s(d, "path"));
			p.setJumpurl(s(d, "jumpurl"));
			p.setShowonce(s(d, "showonce"));
			// optInt gives 0 for a missing or unparsable hour, while a string "2" still parses to
			// 2.
			p.setHour(d.optInt("hour"));
			l.add(p);
		}
		return l;
	}

	/**
	 * Recursive on subclass, so the nesting depth follows the reply. An empty or missing subclass
	 * array leaves subclass null, while citylist is always set, possibly to an empty list.
	 */
	private static List<ClassBeans> classList(JSONArray arr) throws JSONException {
		List<ClassBeans> l = new ArrayList<ClassBeans>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject d = arr.getJSONObject(i);
			ClassBeans c = new ClassBeans();
			c.setId(s(d, "id"));
			c.setName(s(d, "name"));
			c.setIcon(s(d, "icon"));
			c.setCount(s(d, "count"));
			JSONArray sub = d.optJSONArray("subclass");
			if (sub != null && sub.length() > 0)
				c.setSubclass(classList(sub));
			ArrayList<CityArea> cities = new ArrayList<CityArea>();
			JSONArray ca = d.optJSONArray("citylist");
			// The null test sits in the loop condition, so a missing citylist runs the loop zero
			// times.
			for (int j = 0; ca != null && j < ca.length(); j++) {
				CityArea area = new CityArea();
				area.setCityid(s(ca.getJSONObject(j), "cityid"));
				area.setCount(s(ca.getJSONObject(j), "count"));
				cities.add(area);
			}
			c.setCitylist(cities);
			l.add(c);
		}
		return l;
	}

	/** The list under the given key ("getGoodsMultilevelClassification", "getCityAreaList"); empty if absent. */
	public static List<ClassBeans> analygetInforClassList(String res, String key) throws JSONException {
		// Reads the key at top level, not inside data, and ignores code, so a reply that lacks the
		// key returns an empty list.
		JSONArray arr = new JSONObject(res).optJSONArray(key);
		return classList(arr == null ? new JSONArray() : arr);
	}

	/** Null when nothing matches (SearchActivity's "no data"). */
	public static List<SearchList> analySearchList(String res) throws JSONException {
		JSONArray arr = list(res);
		// Returns null instead of an empty list; a failed code is treated the same as no matches.
		if (arr.length() == 0)
			return null;
		List<SearchList> l = new ArrayList<SearchList>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject d = arr.getJSONObject(i);
			SearchList sl = new SearchList();
			sl.setId(s(d, "id"));
			sl.setType(s(d, "type"));
			sl.setName(s(d, "name"));
			sl.setPath(s(d, "path"));
			l.add(sl);
		}
		return l;
	}

	public static MerchantInfoBean analyMerchantInfo(String res) throws JSONException {
		JSONObject d = data(res);
		if (d == null)
			return null;
		MerchantInfoBean m = new MerchantInfoBean();
		m.setId(s(d, "id"));
		m.setCompany(s(d, "company"));
		m.setNote(s(d, "note"));
		m.setAddress(s(d, "address"));
		m.setTel(s(d, "tel"));
		m.setDetails(s(d, "details"));
		m.setCollect(s(d, "collect"));
		m.setCoordinates(s(d, "coordinates"));
		JSONArray c = d.optJSONArray("commentList");
		// Comments are read from the merchant's own data object, with the same mapping that
		// analyCommentList uses.
		m.setCommentList(comments(c == null ? new JSONArray() : c));
		return m;
	}

	public static List<ImgBean> analyImgBean(String res) throws JSONException {
		JSONArray arr = list(res);
		List<ImgBean> l = new ArrayList<ImgBean>();
		for (int i = 0; i < arr.length(); i++) {
			ImgBean img = new ImgBean();
			img.setId(s(arr.getJSONObject(i), "id"));
			img.setPath(s(arr.getJSONObject(i), "path"));
			l.add(img);
		}
		return l;
	}

	/** Merchant orders, each with its goods in orderList. */
	private static List<Order> orders(JSONArray arr) throws JSONException {
		List<Order> l = new ArrayList<Order>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject d = arr.getJSONObject(i);
			Order o = order(d);
			List<Order> items = new ArrayList<Order>();
			// Each top-level entry gets a fresh list, empty when orderList is missing. Lines are
			// mapped with order only, so orderList keys inside them are not followed.
			JSONArray ia = d.optJSONArray("orderList");
			for (int j = 0; ia != null && j < ia.length(); j++)
				items.add(order(ia.getJSONObject(j)));
			o.setOrderList(items);
			l.add(o);
		}
		return l;
	}

	/**
	 * Reads every field for both levels; keys that belong to the other level are simply missing
	 * and become null.
	 */
	private static Order order(JSONObject d) {
		Order o = new Order();
		o.setId(s(d, "id"));
		o.setUid(s(d, "uid"));
		o.setName(s(d, "name"));
		o.setTotalPrice(s(d, "totalPrice"));
		o.setE_uid(s(d, "e_uid"));
		o.setTel(s(d, "tel"));
		o.setTime(s(d, "time"));
		o.setFreight(s(d, "freight"));
		o.setPay(s(d, "pay"));
		o.setOrderNum(s(d, "orderNum"));
		o.setAddress(s(d, "address"));
		o.setGid(s(d, "gid"));
		o.setComment(s(d, "comment"));
		o.setGoodsName(s(d, "goodsName"));
		o.setCount(s(d, "count"));
		o.setState(s(d, "state"));
		o.setInfoId(s(d, "infoId"));
		o.setIcon(s(d, "icon"));
		o.setPrice(s(d, "price"));
		o.setNature(s(d, "nature"));
		o.setClassName(s(d, "className"));
		return o;
	}

	/**
	 * Cart and order replies share one shape, so both go through orders(list(res)) and differ only
	 * in name.
	 */
	public static List<Order> analygetCartList(String res) throws JSONException {
		return orders(list(res));
	}

	public static List<Order> analyOrderList(String res) throws JSONException {
		return orders(list(res));
	}

	/**
	 * lat and lon stay text exactly as the reply gives them.
	 */
	public static List<City> analyCityList(String res) throws JSONException {
		JSONArray arr = list(res);
		List<City> l = new ArrayList<City>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject d = arr.getJSONObject(i);
			City c = new City();
			c.setId(s(d, "id"));
			c.setName(s(d, "name"));
			c.setLat(s(d, "lat"));
			c.setLon(s(d, "lon"));
			l.add(c);
		}
		return l;
	}

	private static InformationBean information(JSONObject d) {
		InformationBean b = new InformationBean();
		b.setId(s(d, "id"));
		b.setTitle(s(d, "title"));
		b.setContent(s(d, "content"));
		b.setTime(s(d, "time"));
		b.setIsnew(s(d, "isnew"));
		b.setPath(s(d, "path"));
		b.setDetails(s(d, "details"));
		return b;
	}

	public static List<InformationBean> analyInformationList(String res) throws JSONException {
		JSONArray arr = list(res);
		List<InformationBean> l = new ArrayList<InformationBean>();
		for (int i = 0; i < arr.length(); i++)
			l.add(information(arr.getJSONObject(i)));
		return l;
	}

	public static InformationBean analyInformationInfo(String res) throws JSONException {
		JSONObject d = data(res);
		return d == null ? null : information(d);
	}

	public static List<MerchantListBean> analyMerchantList(String res) throws JSONException {
		JSONArray arr = list(res);
		List<MerchantListBean> l = new ArrayList<MerchantListBean>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject d = arr.getJSONObject(i);
			MerchantListBean m = new MerchantListBean();
			m.setId(s(d, "id"));
			m.setPlatform_id(s(d, "platform_id"));
			m.setBusiness_id(s(d, "business_id"));
			m.setAddress(s(d, "address"));
			m.setCompany(s(d, "company"));
			m.setTel(s(d, "tel"));
			m.setIntro(s(d, "intro"));
			m.setAdmin(s(d, "admin"));
			m.setIcon(s(d, "icon"));
			l.add(m);
		}
		return l;
	}

	public static List<CollectListBean> analyCollectList(String res) throws JSONException {
		JSONArray arr = list(res);
		List<CollectListBean> l = new ArrayList<CollectListBean>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject d = arr.getJSONObject(i);
			CollectListBean c = new CollectListBean();
			c.setId(s(d, "id"));
			c.setType(s(d, "type"));
			c.setName(s(d, "name"));
			c.setPath(s(d, "path"));
			c.setTel_intro(s(d, "tel_intro"));
			c.setAddr_price(s(d, "addr_price"));
			l.add(c);
		}
		return l;
	}

	public static List<Address> analyAddressList(String res) throws JSONException {
		JSONArray arr = list(res);
		List<Address> l = new ArrayList<Address>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject d = arr.getJSONObject(i);
			Address a = new Address();
			a.setId(s(d, "id"));
			a.setContact(s(d, "contact"));
			a.setTel(s(d, "tel"));
			a.setProvince(s(d, "province"));
			a.setCity(s(d, "city"));
			// the screens show and edit the region whole ("四川省成都市武侯区"), as they post it
			a.setArea(d.optString("province") + d.optString("city") + d.optString("area"));
			a.setAddress(s(d, "address"));
			a.setDef(s(d, "def"));
			l.add(a);
		}
		return l;
	}

	/**
	 * Builds a fresh list even for an empty array, so analyCommentList's result and a parsed
	 * merchant's commentList are never null.
	 */
	private static List<Comment> comments(JSONArray arr) throws JSONException {
		List<Comment> l = new ArrayList<Comment>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject d = arr.getJSONObject(i);
			Comment c = new Comment();
			c.setId(s(d, "id"));
			c.setMember_name(s(d, "member_name"));
			c.setIcon(s(d, "icon"));
			c.setContent(s(d, "content"));
			c.setCreate_time(s(d, "create_time"));
			l.add(c);
		}
		return l;
	}

	public static List<Comment> analyCommentList(String res) throws JSONException {
		return comments(list(res));
	}
}
