/*
 * Lists the logged-in user's delivery addresses and fetches them again each time the screen
 * resumes. onResume reads the stored user id; when it is present and the device is online, getData
 * posts the ids on a background task. The parsed list reaches the main thread through the handler,
 * which fills the list or shows the empty view and closes the progress dialog. Without a user id
 * the empty view and a login prompt appear instead.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.adapter.MyAddressAdapter;
import com.renrorio.zxj.beans.Address;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.SysUtils;
import com.renrorio.zxj.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 收货地址列表；删除、修改由 MyAddressAdapter 完成，返回本页时重新加载
 */
@SuppressLint("HandlerLeak")
public class MyAddressActivity extends StsActivity {

	ImageView back_img_id;
	TextView page_title, add_address;
	ListView listView;
	RelativeLayout show_noData;
	/**
	 * type only passes through to AddAddressActivity unchanged; uid is set in onResume and read by
	 * the click listener and the background task.
	 */
	String type, uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_list);
		type = getIntent().getStringExtra("type");
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		add_address = (TextView) findViewById(R.id.title_right_btn);
		listView = (ListView) findViewById(R.id.content_listView);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		page_title.setText(getString(R.string.address_title));
		add_address.setText(getString(R.string.add_address));
		add_address.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		add_address.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// uid is checked at click time because it is filled in onResume, so a login made
				// after this screen opened is picked up.
				if (TextUtils.isEmpty(uid)) {
					SysUtils.loginAlertDialog(MyAddressActivity.this);
				} else {
					Intent it = new Intent(getApplicationContext(), AddAddressActivity.class);
					it.putExtra("type", type);
					startActivity(it);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The id is re-read on every resume, so logging in elsewhere and coming back reloads the
		// list without recreating the activity.
		uid = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
		if (TextUtils.isEmpty(uid)) {
			show_noData.setVisibility(View.VISIBLE);
			SysUtils.loginAlertDialog(this);
		} else if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getData();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void getData() {
		// The request runs on the task manager's thread; views must not be touched here, which is
		// why the result goes through the handler.
		manager.addTask(new Runnable() {
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", uid);
				String res = new HttpUtil().doPost(
						getString(R.string.ip).concat(getString(R.string.getAddressList_url)), pram);
				List<Address> list = null;
				// A null, empty or unparsable response leaves list null, which the handler shows
				// as the empty view.
				if (res != null && !"".equals(res)) {
					try {
						list = Utils.analyAddressList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = list;
				// 11 is the only code the handler reacts to.
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may update the list and empty
	 * view.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				List<Address> list = (List<Address>) msg.obj;
				if (list != null && list.size() > 0) {
					show_noData.setVisibility(View.GONE);
					listView.setAdapter(new MyAddressAdapter(MyAddressActivity.this, list, listView, uid, "1"));
				} else {
					show_noData.setVisibility(View.VISIBLE);
				}
				// Runs for both outcomes, so the dialog opened in onResume always closes once a
				// reply is handled.
				stopProgressDialog();
			}
		}
	};
}
