package com.renrorio.zxj.beans;

/**
 * A city from the API, or the located position (lat/lon kept as strings).
 */
public class City {
	/**
	 * Every field is null when the reply lacks the key or gives JSON null, because Utils reads
	 * them through s().
	 */
	private String id;
	private String name;
	private String lat;
	private String lon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
