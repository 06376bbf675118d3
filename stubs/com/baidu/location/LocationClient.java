// Stand-in for Baidu's location SDK (com.baidu.location.LocationClient), a device service. start()
// hands the listeners the fix given by the system properties location.latitude,
// location.longitude and location.city when they are set, and nothing otherwise.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		String lat = System.getProperty("location.latitude");
		String lon = System.getProperty("location.longitude");
		String city = System.getProperty("location.city");
		if (lat == null || lon == null || city == null)
			return;
		BDLocation location = new BDLocation(Double.parseDouble(lat),
				Double.parseDouble(lon), city);
		// Gives one fix inside start, while Baidu's client reports fixes later, after start
		// returns.
		for (BDLocationListener l : listeners)
			l.onReceiveLocation(location);
	}

	public void stop() {
	}
}
