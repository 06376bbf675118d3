/*
 * Persists small pieces of app state in Android SharedPreferences through static getter and setter
 * pairs. Most pairs own a private named preference file, so a clear method wipes every key in that
 * file. User info, location and caller-keyed update times instead share the default preferences,
 * with keys taken from string resources or from the caller. Every write uses commit(), which
 * writes to disk synchronously before returning. Readers pass a default when nothing is stored, so
 * callers see false, 0, null or empty strings until the matching setter runs.
 */
package com.renrorio.zxj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.City;
import com.renrorio.zxj.beans.ClassBeans;
import com.renrorio.zxj.beans.LoginInfo;

public class SharePerfenceUtil {
	/**
	 * Stores the flag read by getStateIsUpdating.
	 */
	public static void saveState(Context con, boolean state) {
		SharedPreferences sp = con.getSharedPreferences("UpdateState",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("state", state).commit();
	}

	public static boolean getStateIsUpdating(Context con) {
		SharedPreferences sp = con.getSharedPreferences("UpdateState",
				Context.MODE_PRIVATE);
		return sp.getBoolean("state", false);
	}

	/**
	 * Removes every key in the "UpdateState" file, so getStateIsUpdating falls back to false.
	 */
	public static void clear(Context con) {
		SharedPreferences sp = con.getSharedPreferences("UpdateState",
				Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * Writes to the "UnLoginCollect" file that HasUnLoginUser, getUnLoginUser and clearUnLoginUser
	 * use.
	 */
	public static void saveUnLoginUser(Context con, String name) {
		SharedPreferences sp = con.getSharedPreferences("UnLoginCollect",
				Context.MODE_PRIVATE);
		sp.edit().putString("unloginUser", name).commit();
	}

	/**
	 * Reads the same key as getUnLoginUser and returns the stored name itself, or null when none
	 * was saved or after clearUnLoginUser, so callers test the result for null rather than getting
	 * a boolean.
	 */
	public static String HasUnLoginUser(Context con) {
		SharedPreferences sp = con.getSharedPreferences("UnLoginCollect",
				Context.MODE_PRIVATE);
		return sp.getString("unloginUser", null);
	}

	public static String getUnLoginUser(Context con) {
		SharedPreferences sp = con.getSharedPreferences("UnLoginCollect",
				Context.MODE_PRIVATE);
		return sp.getString("unloginUser", null);
	}

	public static void clearUnLoginUser(Context con) {
		SharedPreferences sp = con.getSharedPreferences("UnLoginCollect",
				Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * This pair and the ADTime pair both use the key "time" but in separate files, so they never
	 * overwrite each other; 0 means never set.
	 */
	public static long getVersionTime(Context con) {
		SharedPreferences sp = con.getSharedPreferences("VersionTime",
				Context.MODE_PRIVATE);
		return sp.getLong("time", 0);
	}

	public static void setVersionTime(Context con, long time) {
		SharedPreferences sp = con.getSharedPreferences("VersionTime",
				Context.MODE_PRIVATE);
		sp.edit().putLong("time", time).commit();
	}

	public static long getADTime(Context con) {
		SharedPreferences sp = con.getSharedPreferences("ADTime",
				Context.MODE_PRIVATE);
		return sp.getLong("time", 0);
	}

	public static void setADTime(Context con, long time) {
		SharedPreferences sp = con.getSharedPreferences("ADTime",
				Context.MODE_PRIVATE);
		sp.edit().putLong("time", time).commit();
	}

	/**
	 * Builds a new LoginInfo from four default-preference keys whose names come from string
	 * resources; it never returns null, but any field not saved by setUserInfo is null.
	 */
	public static LoginInfo getUserInfo(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		LoginInfo userinfo = new LoginInfo();
		userinfo.setId(preferences.getString(
				context.getString(R.string.user_id_key_token), null));
		userinfo.setName(preferences.getString(
				context.getString(R.string.user_name_key_token), null));
		userinfo.setImg(preferences.getString(
				context.getString(R.string.user_img_key_token), null));
		userinfo.setTel(preferences.getString(
				context.getString(R.string.user_mobile_key_token), null));
		return userinfo;
	}

	/**
	 * Stores under a caller-chosen key in the default preferences, the same file that holds user
	 * and location data, so the key must differ from those resource-defined keys.
	 */
	public static void setUpdateTime(Context context, long updateTime,
			String key) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		preferences.edit().putLong(key, updateTime).commit();
	}

	public static long getUpdateTime(Context context, String key) {
		long updateTime = 0;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns 0 when the key has never been written.
		updateTime = preferences.getLong(key, 0);
		return updateTime;
	}

	public static void setUserInfo(Context context, LoginInfo userInfo) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (userInfo != null && !"".equals(userInfo)) {
			preferences
					.edit()
					.putString(
							context.getString(R.string.user_id_key_token),
							userInfo.getId())
					.putString(
							context.getString(R.string.user_name_key_token),
							userInfo.getName())
					.putString(
							context.getString(R.string.user_img_key_token),
							userInfo.getImg())
					.putString(
							context.getString(R.string.user_mobile_key_token),
							userInfo.getTel()).commit();
		} else {
			// Passing null to putString removes the key, so after this branch getUserInfo returns
			// a LoginInfo with all four fields null.
			preferences
					.edit()
					.putString(context.getString(R.string.user_id_key_token),
							null)
					.putString(
							context.getString(R.string.user_name_key_token),
							null)
					.putString(
							context.getString(R.string.user_mobile_key_token),
							null)
					.putString(context.getString(R.string.user_img_key_token),
							null).commit();
		}
	}

	public static void setLocationInfo(Context context, City cityInfo) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (cityInfo != null && !"".equals(cityInfo)) {
			preferences
					.edit()
					.putString(context.getString(R.string.location_lat),
							cityInfo.getLat())
					.putString(context.getString(R.string.location_name),
							cityInfo.getName())
					.putString(context.getString(R.string.location_lon),
							cityInfo.getLon()).commit();
		} else {
			// Same pattern as setUserInfo: a null city removes the three location keys, and
			// getLocationInfo then returns a City whose latitude, longitude and name are null.
			preferences
					.edit()
					.putString(context.getString(R.string.location_lat), null)
					.putString(context.getString(R.string.location_lon), null)
					.putString(context.getString(R.string.location_name), null)
					.commit();
		}
	}

	/**
	 * Latitude and longitude come back as the stored strings, unparsed.
	 */
	public static City getLocationInfo(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		City cityInfo = new City();
		cityInfo.setLat(preferences.getString(
				context.getString(R.string.location_lat), null));
		cityInfo.setName(preferences.getString(
				context.getString(R.string.location_name), null));
		cityInfo.setLon(preferences.getString(
				context.getString(R.string.location_lon), null));
		return cityInfo;
	}

	/**
	 * Records the display interval in hours together with the current time, so getShouldAdShow
	 * measures elapsed time from this call; it uses its own file, separate from setADTime.
	 */
	public static void saveAdTime(Context context, int time) {
		SharedPreferences sp = context.getSharedPreferences("saveAdTime",
				Activity.MODE_PRIVATE);
		sp.edit().putInt("hour", time)
				.putLong("currenttime", System.currentTimeMillis()).commit();
	}

	public static boolean getShouldAdShow(Context context) {
		SharedPreferences sp = context.getSharedPreferences("saveAdTime",
				Activity.MODE_PRIVATE);
		// Example: with hour 2 saved at time t, a call at t + 7,200,000 ms returns false and one
		// at t + 7,200,001 ms returns true; the 1000L factor makes the last multiplication and the
		// comparison use long arithmetic.
		int time = sp.getInt("hour", 0);
		long lasttime = sp.getLong("currenttime", 0);
		// A stored hour of 0 or below, or no stored value, always shows the ad.
		if (time <= 0 || (System.currentTimeMillis() - lasttime) > time * 60 * 60 * 1000L) {
			
			return true;
		} else {
			return false;
		}
	}

	public static void savePushState(Context context, boolean pushstate) {
		SharedPreferences sp = context.getSharedPreferences("savePushState",
				Activity.MODE_PRIVATE);
		sp.edit().putBoolean("canreceive", pushstate).commit();
	}

	/**
	 * Defaults to true, so push is treated as allowed until savePushState(false) is called.
	 */
	public static boolean getPushState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("savePushState",
				Activity.MODE_PRIVATE);
		return sp.getBoolean("canreceive", true);
	}

	/**
	 * Logs the incoming id and name, then saves them only when both are non-empty; a null or
	 * incomplete city leaves the previously saved choice unchanged.
	 */
	public static void setChooseTargetCity(Context context, ClassBeans city) {
		if (city != null) {
			Log.v("Message",
					""
							+ (city.getId() + "[[[[["
									+ String.valueOf(city.getName())));
		}
		SharedPreferences sp = context.getSharedPreferences(
				"setChooseTargetCity", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		if (city != null && !TextUtils.isEmpty(city.getName())
				&& !TextUtils.isEmpty(city.getId())) {
			edit.putString("cityName", city.getName());
			edit.putString("cityId", city.getId());
			edit.commit();
		}

	}

	/**
	 * Always returns a new ClassBeans; with nothing saved, or after clearChooseTargetCity, both id
	 * and name are empty strings rather than null.
	 */
	public static ClassBeans getChooseTargetCity(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"setChooseTargetCity", Activity.MODE_PRIVATE);
		ClassBeans classbeans = new ClassBeans();
		classbeans.setName(sp.getString("cityName", ""));
		classbeans.setId(sp.getString("cityId", ""));
		Log.v("Message", "get data:" + classbeans.getId() + "]]]]]"
				+ classbeans.getName());
		return classbeans;
	}

	/**
	 * One-way flag: this only ever writes true, and getUpdateGoodsData keeps returning true until
	 * clearUpdateGoodsData wipes the file. The merchant methods follow the same set, read and
	 * clear cycle with their own file.
	 */
	public static void setUpdateGoodsData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"setUpdateGoodsData", Activity.MODE_PRIVATE);
		sp.edit().putBoolean("goodsupdate", true).commit();
	}

	public static void setUpdateMerchantData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"setUpdateMerchantData", Activity.MODE_PRIVATE);
		sp.edit().putBoolean("merchantupdate", true).commit();
	}

	public static boolean getUpdateGoodsData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"setUpdateGoodsData", Activity.MODE_PRIVATE);
		return sp.getBoolean("goodsupdate", false);
	}

	public static boolean getUpdateMerchantData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"setUpdateMerchantData", Activity.MODE_PRIVATE);
		return sp.getBoolean("merchantupdate", false);
	}

	public static void clearUpdateGoodsData(Context con) {
		SharedPreferences sp = con.getSharedPreferences("setUpdateGoodsData",
				Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	public static void clearUpdateMerchantData(Context con) {
		SharedPreferences sp = con.getSharedPreferences(
				"setUpdateMerchantData", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	public static void clearChooseTargetCity(Context con) {
		SharedPreferences sp = con.getSharedPreferences("setChooseTargetCity",
				Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * Stores the flag in the "register" file; getNeedVercode reads false until this is called with
	 * true.
	 */
	public static void needVercode(boolean need, Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences("register",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("vercode", need).commit();
	}

	public static boolean getNeedVercode(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences("register",
				Context.MODE_PRIVATE);
		return sp.getBoolean("vercode", false);
	}

	/**
	 * Unlike the goods and merchant flags, this one is reset by passing false rather than by
	 * clearing its file; getListUpdate defaults to false.
	 */
	public static void setListUpdate(boolean need, Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(
				"merchant_list_update", Context.MODE_PRIVATE);
		sp.edit().putBoolean("update", need).commit();
	}

	public static boolean getListUpdate(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(
				"merchant_list_update", Context.MODE_PRIVATE);
		return sp.getBoolean("update", false);
	}
}
