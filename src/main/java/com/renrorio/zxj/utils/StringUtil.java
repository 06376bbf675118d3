/*
 * Stateless helpers that turn epoch timestamps into date strings, find a map key by its value,
 * round or truncate numbers and test discount strings; each method works only on its arguments.
 */
package com.renrorio.zxj.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class StringUtil {

	@SuppressLint("SimpleDateFormat")
	public static String pareYMDData(String temp) {
		String str = "";
		if (null != temp && !temp.equals("")) {
			// The input is seconds since the epoch as a decimal string, scaled to milliseconds; a
			// non-numeric string makes Long.valueOf throw NumberFormatException.
			Date date = new Date(Long.valueOf(temp) * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			str = sdf.format(date);
		}
		return str;
	}

	public static String pareData(String temp) {
		String str = "";
		if (null != temp && !temp.equals("")) {
			Date date = new Date(Long.valueOf(temp) * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			str = sdf.format(date);
		}
		return str;
	}
	
	/**
	 * Takes milliseconds directly, unlike the two methods above, and treats 0 as no value.
	 */
	public static String pareHMSData(long temp) {
		String str = "";
		if (0 == temp) {
			str = "";
		} else {
			Date date = new Date(temp);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			str = sdf.format(date);
		}
		return str;
	}

	/**
	 * 根据map的值获取key
	 * 
	 * @param map
	 * @param value
	 * @return
	 */
	public static String getKeyByValuesInMap(Map<String, String> map,
			String value) {
		if (null == value || null == map) {
			return "";
		}
		// Returns the first matching entry in the map's iteration order, so with duplicate values
		// the key depends on the map type.
		for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it
				.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return "";
	}
	//保留两位小数
	public static float dealWithFloat(float distance) {
		BigDecimal bd = new BigDecimal(distance);
		// Example: 3.14159f becomes 3.14.
		return bd.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
	}
	//获得除小数点整数
	public static String dealWithPrice(String price){
		// Truncates rather than rounds: "12.99" gives "12"; null, empty or dot-free input is
		// returned unchanged.
		if (!TextUtils.isEmpty(price)&&price.contains(".")) {
			String priceinteger=price.substring(0, price.indexOf("."));
			return priceinteger;
		}
		return price;
	}
	
	//判断是否有折扣
	public static boolean hasDiscount(String discount){
		// Compares strings exactly, not numerically: "8.5" counts as a discount, while "10",
		// "10.0", "0", "0.0", empty and null do not.
		if (!TextUtils.isEmpty(discount)&&!"10.0".equals(discount)&&!"10".equals(discount)&&!"0".equals(discount)&&!"0.0".equals(discount)) {
			return true;
		}
		return false;
	}
}
