/*
 * Runs a search for the name and type received from the launching page and lists the results.
 * onCreate reads the extras, wires the views and immediately queues the request. The worker thread
 * parses the reply into SearchList items and posts them as message 1000, which the handler turns
 * into a list adapter or a no-data panel. Tapping a row opens a merchant, goods or information
 * detail page depending on that row's type.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.zxj.R;
import com.renrorio.zxj.adapter.SearchListAdapter;
import com.renrorio.zxj.beans.SearchList;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SearchActivity extends StsActivity {
	private ImageView backImage;
	private TextView title;
	ListView listView;
	String name;
	List<SearchList> searchLists;
	SearchListAdapter adapter;
	ThreadPoolManager manager;
	RelativeLayout show_noData;
	String type;

	@Override
	protected void onResume() {
		
		super.onResume();
		// Lifecycle hook reported to the JPush SDK; onPause below is its counterpart.
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.search_list);
		getIntentData();
		init();
		// Called only from onCreate, so the list is not reloaded when the page returns to the
		// front.
		getdataformnet();
	}

	private void getIntentData() {
		name = getIntent().getStringExtra("name");
		type = getIntent().getStringExtra("type");
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);
		listView = (ListView) findViewById(R.id.listView_search);

		show_noData = (RelativeLayout) findViewById(R.id.show_noData);

		setEvent();
	}

	private void setEvent() {

		title.setText(getResources().getString(R.string.search_title));

		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		listView.setOnItemClickListener(listOnItemClickListener);
	}

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			finish();
		}
	};

	private AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the tapped position, used directly as an index into searchLists, which the
			// handler sets before the adapter exists.
			if (searchLists.get(arg2) != null) {
				Intent in = new Intent();

				// The row type picks the target: "1" merchant, "2" goods (with type "1" also
				// passed), "3" information. "1".contains also returns true for an empty type, so
				// an empty string takes the merchant branch.
				if ("1".contains(searchLists.get(arg2).getType())) {
					in.setClass(getApplicationContext(),
							MerchantInfoActivity.class);
					in.putExtra("merchant_id", searchLists.get(arg2).getId());
				} else if ("2".contains(searchLists.get(arg2).getType())) {
					in.setClass(getApplicationContext(),
							GoodsInfoActivity.class);
					in.putExtra("goods_id", searchLists.get(arg2).getId());
					in.putExtra("type", "1");
				} else if ("3".contains(searchLists.get(arg2).getType())) {
					in.setClass(getApplicationContext(),
							InformationInfoActivity.class);
					in.putExtra("information_id", searchLists.get(arg2).getId());
				}
				startActivity(in);

			}
		}
	};



	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				// Replaces the field with the list carried in the message, the same list the
				// worker already stored.
				searchLists = (List<SearchList>) msg.obj;
				Log.i("wowo","wowo"+searchLists);
				// Null covers an empty reply or a parse failure; both show the no-data panel
				// instead of a list.
				if (searchLists != null && !searchLists.isEmpty()) {
					adapter = new SearchListAdapter(getApplicationContext(),
							searchLists);
					listView.setAdapter(adapter);
					show_noData.setVisibility(View.GONE);
				} else {
					show_noData.setVisibility(View.VISIBLE);
				}
				// Stops the dialog opened in getdataformnet on both paths.
				stopProgressDialog();
			}
		};

	};

	private void getdataformnet() {
		startProgressDialog();
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// The launching page must supply the "name" extra, since trim is called on it
				// without a null check; surrounding spaces are dropped from the search term.
				pram.put("name", name.trim());
				pram.put("type", type);

				Log.v("upload",
						"search_url:"
								+ getString(R.string.ip).concat(
										getString(R.string.search_url)));
				for (Map.Entry<String, String> prams : pram.entrySet()) {
					Log.v("upload", prams.getKey() + "<--->"
							+ prams.getValue());
				}

				String res = httpUtil.doPost(
						getString(R.string.ip).concat(
								getString(R.string.search_url)), pram);
				Log.i("wowo", "searchLists" + res);
				// The literal text "null" is also treated as no data; otherwise analySearchList
				// parses the reply into items.
				if (res != null && !"".equals(res)&&!"null".equals(res)) {
					try {
						searchLists = Utils.analySearchList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = searchLists;
				msg.what = 1000;
				// The list goes back to the main thread, where the adapter and views are updated.
				handler.sendMessage(msg);
			}
		});
	}

}
