// Stand-in for Baidu's location SDK (com.baidu.location.BDLocation): one location fix.
package com.baidu.location;

public class BDLocation {
	private double latitude, longitude;
	private String city;

	public BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}
}
