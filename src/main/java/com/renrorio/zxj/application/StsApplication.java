/*
 * Holds process-wide setup and bookkeeping. onCreate initialises the image loader singleton and
 * the push service, then creates a location client whose results are saved as a City through
 * SharePerfenceUtil. Callers of register and unregister maintain activityList, and exitSystem
 * finishes every activity still listed.
 */
package com.renrorio.zxj.application;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renrorio.zxj.beans.City;
import com.renrorio.zxj.utils.SharePerfenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局对象：记录打开的Activity，初始化图片加载、推送和定位
 */
public class StsApplication extends Application {
	public LocationClient mLocationClient;
	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
		// 定位结果保存到SharePerfenceUtil
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				City city = new City();
				// Latitude and longitude are stored as decimal strings made by concatenation.
				city.setLat("" + location.getLatitude());
				city.setLon("" + location.getLongitude());
				city.setName(location.getCity());
				SharePerfenceUtil.setLocationInfo(StsApplication.this, city);
			}
		});
	}

	public void register(Activity activity) {
		activityList.add(activity);
	}

	public void unregister(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 退出系统：关闭所有打开的Activity
	 */
	public void exitSystem(Activity activity) {
		// It iterates over a copy, so if finishing an activity leads it to call unregister, the
		// loop still does not modify the list it walks.
		for (Activity a : new ArrayList<Activity>(activityList))
			a.finish();
	}
}
