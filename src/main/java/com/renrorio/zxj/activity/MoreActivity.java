/*
 * Drives the "more" settings screen, with rows for the version check, about, leave message, cache
 * clearing and user settings, a push on/off switch and a label showing the cached data size. When
 * the network is up at creation, a background task on the inherited manager fetches the server
 * version into versionBean. That task then posts a result code to the handler, which dismisses the
 * progress dialog. The version row reads versionBean later, so it only has data once that fetch
 * has finished. The cache label is recomputed in setEvent, after each clearing and on each resume.
 */
package com.renrorio.zxj.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.Version;
import com.renrorio.zxj.switchbutton.SwitchButton;
import com.renrorio.zxj.utils.ClearData;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.UpdateUtil;
import com.renrorio.zxj.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MoreActivity extends StsActivity {

	private RelativeLayout version;
	private RelativeLayout aboat;
	private RelativeLayout layout_more_leave_message;
	private RelativeLayout layout_more_showdata;
	private RelativeLayout layout_more_set_user;
	private TextView title;
	private SwitchButton setPush;

	/**
	 * Cleared by handler code 201 once the installed version matches the server's; together with
	 * count it bounds the loop in logicProgress.
	 */
	boolean islistening = true;

	/**
	 * Starting at 1 with the count < 4 test, the logicProgress loop runs at most three rounds.
	 */
	int count = 1;

	TextView showdata;

	UpdateUtil updateUtil;
	Version versionBean;
	ImageView back_img_id;
	RelativeLayout title_btn;
	/**
	 * Built on the main thread, so versionUpdate's worker can report back to the UI through it.
	 * Codes: 200 means no version was parsed, 201 the server version equals the installed one, 202
	 * they differ; each dismisses the progress dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				stopProgressDialog();
				break;
			case 201:
				islistening = false;
				// Stores a true flag in shared preferences so the matching-version result outlives
				// this activity.
				SharePerfenceUtil.saveState(getApplicationContext(), true);
				stopProgressDialog();
				break;
			case 202:
				stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		init();
		if (isNetworkConnected(getApplicationContext())) {
			versionUpdate();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		title = (TextView) findViewById(R.id.page_title);
		setPush = (SwitchButton) findViewById(R.id.set_push);
		version = (RelativeLayout) findViewById(R.id.layout_more_banben);
		aboat = (RelativeLayout) findViewById(R.id.layout_more_aboat);
		layout_more_leave_message = (RelativeLayout) findViewById(R.id.layout_more_leave_message);
		layout_more_showdata = (RelativeLayout) findViewById(R.id.layout_more_showdata);
		showdata = (TextView) findViewById(R.id.showdata);
		title_btn = (RelativeLayout) findViewById(R.id.title_btn);
		layout_more_set_user = (RelativeLayout) findViewById(R.id.layout_more_set_user);
		setEvent();
	}

	private void setEvent() {
		title_btn.setVisibility(View.GONE);
		title.setText(getResources().getString(R.string.more_title));
		version.setOnClickListener(versionClick);
		aboat.setOnClickListener(aboatClick);
		layout_more_leave_message.setOnClickListener(leaveClick);

		layout_more_showdata.setOnClickListener(showdataClick);
		layout_more_set_user.setOnClickListener(userSetClick);
		// Divides the ClearData.showLength value by 1024 and rounds half-up to two decimals;
		// doubleValue drops trailing zeros, so 2560 gives 2.5 and the label reads "2.5MB".
		showdata.setText(new BigDecimal("" + ClearData
				.showLength(getApplicationContext()).doubleValue() / 1024.0).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");

		// The saved state is applied before the listener is attached, so restoring it calls
		// neither resumePush nor stopPush.
		setPush.setChecked(SharePerfenceUtil
				.getPushState(getApplicationContext()));

		setPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The choice is persisted first, then JPush is resumed or stopped, so the saved
				// flag and the push service agree.
				SharePerfenceUtil.savePushState(getApplicationContext(),
						isChecked);

				if (isChecked) {
					JPushInterface.resumePush(getApplicationContext());
				} else {
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		});

	}

	private View.OnClickListener versionClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isNetworkConnected(getApplicationContext())) {
				// Works only after versionUpdate has filled versionBean; before that, or if
				// parsing never succeeded, the else branch shows the no-update toast.
				if (!"".equals(versionBean) && versionBean != null) {
					// UpdateUtil is created only when the server version differs and canUpdate
					// finds it numerically higher.
					if (!getClientVersion().equals(versionBean.getVersion())
							&& canUpdate(getClientVersion(),
									versionBean.getVersion())) {
						updateUtil = new UpdateUtil(MoreActivity.this,
								versionBean);
					} else {
						if (getClientVersion().equals(versionBean.getVersion())) {
							showToast(getString(R.string.version_noupdate));
							
							if (updateUtil != null) {
								UpdateUtil.UserCancleDownload();
							}
						} else {
							showToast(getString(R.string.net_work_not_use));
							stopProgressDialog();
						}
					}
				} else {
					showToast(getString(R.string.version_noupdate));
				}

			}
		}
	};

	private View.OnClickListener leaveClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, LeaveMessageActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener userSetClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			String userName = SharePerfenceUtil
					.getUserInfo(getApplicationContext()).getName();
			if (!"".equals(userName) && userName != null) {
				startActivity(new Intent(getApplicationContext(),
						MyActivity.class));
			} else {
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
			}
		}
	};
	private View.OnClickListener showdataClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Size is read before cleanDatabases runs, so the toast reports the amount being
			// cleared, formatted like the label.
			if (ClearData.showLength(getApplicationContext()).doubleValue() == 0.0) {
				showToast("暂无需要清除的缓存");
			} else {
				showToast("已为您清除缓存"
						+ new BigDecimal("" + ClearData
								.showLength(getApplicationContext()).doubleValue() / 1024.0)
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.doubleValue() + "MB");
			}
			// Clearing runs even when the size is zero; the label is then recomputed from a fresh
			// showLength call.
			ClearData.cleanDatabases(getApplicationContext());
			showdata.setText(new BigDecimal("" + ClearData
					.showLength(getApplicationContext()).doubleValue() / 1024.0).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
		}
	};

	private View.OnClickListener aboatClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, AboatWeActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Schedules a loop that sleeps and then repeats versionUpdate while islistening holds, ending
	 * once count reaches 4 or code 201 clears the flag.
	 */
	private void logicProgress() {

		if (manager != null) {
			manager.addTask(new Runnable() {
				public void run() {

					while (islistening && count < 4) {
						count++;
						try {
							Thread.sleep(1000 * 150000);
							if (islistening && count < 4) {
								versionUpdate();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Does nothing if the inherited manager is null. Otherwise, on a worker thread, posts the
	 * platform_id and business_id resources to the ip plus get_version_url address, parses the
	 * reply with Utils.analyversion and reports the outcome through handler.
	 */
	private void versionUpdate() {

		if (manager != null) {
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil req = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					String result = req.doPost((getString(R.string.ip)
							+ getString(R.string.get_version_url)), pram);
					try {
						// A JSONException is only logged and the assignment is skipped, so
						// versionBean keeps any value from an earlier fetch.
						versionBean = Utils.analyversion(result,MoreActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (versionBean != null && !"".equals(versionBean)) {
						if (getClientVersion().equals(versionBean.getVersion())) {
							handler.sendEmptyMessage(201);
						} else {
							handler.sendEmptyMessage(202);
						}
					} else {
						handler.sendEmptyMessage(200);
					}

				}
			});
		}
	}

	/**
	 * Reads versionName of the installed package; the result is compared with the server string
	 * both by equals and by canUpdate.
	 */
	public String getClientVersion() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	/**
	 * Compares dot-separated numeric parts left to right and returns true at the first part where
	 * newVersion is larger; for 1.2.3 against 1.3.0, the first parts are equal, then 3 > 2 gives
	 * true. Parts beyond the shorter string are ignored, so 1.2 against 1.2.1 gives false. Empty
	 * input gives false, and a non-numeric part makes parseInt throw NumberFormatException.
	 */
	private boolean canUpdate(String oldVersion, String newVersion) {
		if (TextUtils.isEmpty(oldVersion) || TextUtils.isEmpty(newVersion)) {
			return false;
		}
		String[] oldV = oldVersion.split("\\.");
		String[] newV = newVersion.split("\\.");
		for (int i = 0; i < oldV.length && i < newV.length; i++) {
			int oldint = Integer.parseInt(oldV[i]);
			int newint = Integer.parseInt(newV[i]);
			if (newint > oldint) {
				return true;
			}
			if (newint < oldint) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns true for every key, so no key event reaches default handling; only a back press
	 * calls exitSystem.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
		}
		return true;
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Refreshes the cache label each time the screen comes back to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		showdata.setText(new BigDecimal("" + ClearData
				.showLength(getApplicationContext()).doubleValue() / 1024.0).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
	}
}
