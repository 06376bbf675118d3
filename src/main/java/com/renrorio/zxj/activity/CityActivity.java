/*
 * Lets the user pick a city from a list fetched from the server and hands the choice back to the
 * caller. onCreate wires the views, then, when the network is up, getNetData posts the request
 * inside a task given to manager. The parsed list comes back to handler as message 1000, which
 * stores it in cityList and fills the list view with the city names. A tap returns the City at the
 * tapped position, so cityList and the adapter's names must stay in the same order.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.City;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 选择城市：选中后以 RESULT_OK 返回城市名（键为 R.string.city_name）和 cityId。
 */
public class CityActivity extends StsActivity {

	ImageView back_img_id;
	TextView page_title, city_current;
	ListView city_listView;
	RelativeLayout show_noData;
	/**
	 * Starts empty and is replaced only by a non-empty server list; the click listener indexes
	 * into it, so it must match the adapter row for row.
	 */
	List<City> cityList = new ArrayList<City>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select);
		init();
		if (isNetworkConnected(getApplicationContext())) {
			getNetData();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		city_current = (TextView) findViewById(R.id.city_current);
		city_listView = (ListView) findViewById(R.id.city_listView);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);

		page_title.setText(getString(R.string.city_title));
		// HomeActivity passes the city label it shows now.
		String current = getIntent().getStringExtra(getString(R.string.city_name));
		// Without the extra, the current-city line keeps its layout text.
		if (current != null)
			city_current.setText(getString(R.string.city_current, current));
		back_img_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		city_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position; this ListView has no header, so it maps straight onto
				// cityList, whose order is also the order of names.
				City city = cityList.get(arg2);
				Intent data = new Intent();
				// The name is stored under the same resource-string key that init reads for the
				// incoming label, so callers read it back with getString(R.string.city_name).
				data.putExtra(getString(R.string.city_name), city.getName());
				data.putExtra("cityId", city.getId());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void getNetData() {
		startProgressDialog();
		manager.addTask(new Runnable() {
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				String res = httpUtil.doPost(getString(R.string.ip)
						.concat(getString(R.string.getCityList_url)), pram);
				// Stays null when the reply is null, empty or fails to parse; handler treats null
				// like an empty list and shows the no-data view.
				List<City> list = null;
				if (res != null && !"".equals(res)) {
					try {
						list = Utils.analyCityList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				List<City> list = (List<City>) msg.obj;
				// On an empty result cityList keeps its earlier contents.
				if (list == null || list.size() == 0) {
					show_noData.setVisibility(View.VISIBLE);
				} else {
					show_noData.setVisibility(View.GONE);
					cityList = list;
					List<String> names = new ArrayList<String>();
					for (City c : cityList)
						names.add(c.getName());
					city_listView.setAdapter(new ArrayAdapter<String>(
							CityActivity.this, R.layout.city_select_item, names));
				}
				// Runs on both branches, so the dialog opened in getNetData closes once the reply
				// arrives.
				stopProgressDialog();
			}
		}
	};
}
