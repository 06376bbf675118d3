package com.renrorio.zxj.beans;

/**
 * Goods count of one category in one area (cityid is the area id).
 */
public class CityArea {
	private String cityid;
	/**
	 * Kept as the reply's text and null when the key is absent.
	 */
	private String count;

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
