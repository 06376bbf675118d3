/*
 * Reads a "longitude,latitude" extra, swaps it into a geo: URI with a matching query and hands it
 * to any app that handles ACTION_VIEW. It shows a toast when the point is malformed or no app can
 * open it, and closes itself on every path.
 */
package com.renrorio.zxj.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renrorio.zxj.R;

/**
 * 商家导航（extra "long_lat" = "经度,纬度"）：把位置交给地图应用，然后关闭。
 */
public class MerchantNavigaionActivity extends StsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String longLat = getIntent().getStringExtra("long_lat");
		// A null extra becomes an empty array so it falls into the length check; values such as
		// "5" or "1,2,3" also fail it.
		String[] point = longLat == null ? new String[0] : longLat.split(",");
		if (point.length != 2) {
			showToast(getString(R.string.navigation_no_point));
		} else {
			// geo: takes latitude first
			String latLon = point[1].trim() + "," + point[0].trim();
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("geo:" + latLon + "?q=" + latLon));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showToast(getString(R.string.no_activity_handle_intent));
			}
		}
		finish();
	}
}
