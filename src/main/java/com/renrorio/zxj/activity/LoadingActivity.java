/*
 * Splash screen that starts the shared location client and then moves on to MainActivity. When the
 * network is up, it schedules the move for 6 seconds later and asks the login endpoint in the
 * background whether registration needs an SMS code. When the network is down, it shows a toast
 * and moves after 3 seconds. Timer threads and the handler share the isClose flag: jump runs at
 * most once, and not after the activity has been destroyed. Results from the background requests
 * reach the main thread as handler messages 1, 200, 201 and 202.
 */
package com.renrorio.zxj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.Version;
import com.renrorio.zxj.constant.Constant;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.SysUtils;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.utils.UpdateUtil;
import com.renrorio.zxj.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class LoadingActivity extends StsActivity{
	 /**
	  * Set when the jump has happened or the screen is destroyed. Each timer checks it before
	  * jumping.
	  */
	 boolean isClose;
	private LocationClient mLocationClient;
	private Double latitude;
	private Double longitude;
	private String cityLocation;
	Version versionBean;
	ThreadPoolManager manager;
	boolean islistening=true;
	UpdateUtil updateUtil;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Any non-empty reply records that registration needs no SMS code. LoginActivity reads
			// this flag to choose its register screen.
			case 1:
				SharePerfenceUtil.needVercode(false, LoadingActivity.this);
				break;
			// Sent when a request returned nothing or no version could be parsed.
			case 200:
				stopProgressDialog();
				showToast(getString(R.string.server_getfail));
				break;
			case 202:
				stopProgressDialog();
				break;
			// Sent by versionUpdate when the installed version equals the server's. It stops
			// listening and saves state true.
			case 201:
				islistening=false;
				 SharePerfenceUtil.saveState(
						getApplicationContext(), true);
				stopProgressDialog();
				break;
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		manager = ThreadPoolManager.getInstance();
		//初始化下拉数据加载item值
		Constant.dbadlocked = false;
		Constant.dbgoodslocked = false;
		
		//获得定位客户端
		mLocationClient = app.mLocationClient;
		// The location client starts before the network check, so it runs whether or not the
		// network is up.
		mLocationClient.start();
		
		//加载网络数据
		if (isNetworkConnected(getApplicationContext())) {
			
			delayJump();
			shouldVercodeInRegister();
		} else {
			showToast(getString(R.string.net_work_not_use));

			// A one-shot timer thread runs jump after 3 seconds unless isClose was already set.
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					if (! isClose) {
						
						jump();
						isClose = true;
					}
					// Cancelling after the single run ends the timer's thread.
					t.cancel();
				}
			}, 3000);

		}
	}

	// 注册时需要短信验证码
	private void shouldVercodeInRegister() {

		manager.addTask(new Runnable() {
			@Override
			public void run() {
				String result = null;
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));

				HttpUtil util = new HttpUtil();
				result = util.doPost(getString(R.string.ip)
						+ getString(R.string.login_url), pram);

				// Only whether the reply is empty matters here; its content is not parsed.
				if (!TextUtils.isEmpty(result)) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
						handler.sendEmptyMessage(200);
					}
			}
		});

	}

	
	/**
	 * Schedules the 6-second move to MainActivity.
	 */
	private void delayJump( ) {
	
	
			// Runs on the timer's own thread after 6000 ms. This gives the verification-code
			// request time to finish before the screen closes.
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					if (! isClose) {
						jump();
						isClose = true;
					}
					t.cancel();
				}
			}, 6000);
	}

	private void jump() {

		
		Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from MainActivity does not
		// return here.
		this.finish();

	}

	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left before its timer fires opens nothing.
		isClose = true;
	}

	/**
	 * Fetches the server version in the background. It sends 201 when the server version equals
	 * the client version, 202 when they differ, and 200 when nothing could be parsed.
	 */
	private void versionUpdate() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil req = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					String result = req.doPost(getString(R.string.ip)+getString(R.string.get_version_url), pram);
					try {
						versionBean = Utils.analyversion(result,
								LoadingActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (versionBean != null && !"".equals(versionBean)) {
						Log.v("msg", "name:" + versionBean.getName());
						String clientVersion = SysUtils.getInstance()
								.getClientVersion(LoadingActivity.this);
						// Versions are compared as exact strings, so "1.0" and "1.0.0" count as
						// different.
						if (clientVersion.equals(versionBean.getVersion())) {
							handler.sendEmptyMessage(201);
						}else {
							handler.sendEmptyMessage(202);
						}
					} else {
						handler.sendEmptyMessage(200);
						Log.v("msg", "versionBean is null");
					}

				}
			});

		}

	}

	
}
