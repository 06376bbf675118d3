/*
 * Shows the logged-in user's favourites of one kind, chosen by the "type" extra, and opens the
 * detail page of a tapped entry. onCreate only wires the views. onResume reads the user id each
 * time the page comes back, so returning from login or from a detail page reloads the list.
 * getData posts uid and type in a task handed to manager and sends the parsed list to handler as
 * message 11, which stores it in collectList and builds the adapter. The click listener reads
 * collectList by position, so rows and list must stay aligned.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.adapter.CollectListAdapter;
import com.renrorio.zxj.beans.CollectListBean;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.SysUtils;
import com.renrorio.zxj.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的收藏：type 1 商户，2 商品
 */
@SuppressLint("HandlerLeak")
public class CollectListActivity extends StsActivity {

	ImageView back_img_id;
	TextView page_title;
	ListView listView;
	RelativeLayout show_noData;
	String type, uid;
	List<CollectListBean> collectList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_list);
		// With no extra the page lists type "2", and a tap then opens GoodsInfoActivity.
		type = getIntent().hasExtra("type") ? getIntent().getStringExtra("type") : "2";
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		listView = (ListView) findViewById(R.id.content_listView);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		String title = getIntent().getStringExtra("title");
		page_title.setText(title != null ? title : getString(R.string.collect_title));
		back_img_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(listOnItemClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read here rather than in onCreate, so a login done on another screen takes effect when
		// the user returns.
		uid = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
		if (TextUtils.isEmpty(uid)) {
			show_noData.setVisibility(View.VISIBLE);
			// With no user, the empty view and the login prompt replace the request; no progress
			// dialog is opened.
			SysUtils.loginAlertDialog(this);
		} else if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getData();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void getData() {
		manager.addTask(new Runnable() {
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// uid and type are fields read when the task runs, because the parameter map is
				// built inside run.
				pram.put("uid", uid);
				pram.put("type", type);
				String res = new HttpUtil().doPost(
						getString(R.string.ip).concat(getString(R.string.getCollectList_url)), pram);
				List<CollectListBean> list = null;
				if (res != null && !"".equals(res)) {
					try {
						list = Utils.analyCollectList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				// collectList is replaced by whatever arrives; null comes from a missing, empty or
				// unparseable reply.
				collectList = (List<CollectListBean>) msg.obj;
				if (collectList != null && collectList.size() > 0) {
					show_noData.setVisibility(View.GONE);
					listView.setAdapter(new CollectListAdapter(CollectListActivity.this,
							collectList, imageloader, listItemOptions));
				} else {
					show_noData.setVisibility(View.VISIBLE);
				}
				// Runs on both branches, closing the dialog opened in onResume.
				stopProgressDialog();
			}
		}
	};

	/**
	 * 商户收藏打开商户详情，商品收藏打开商品详情
	 */
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent in = new Intent();
			// Only "1" opens the merchant page; any other type, including the default "2", opens
			// the goods page and passes type "1".
			if ("1".equals(type)) {
				in.setClass(getApplicationContext(), MerchantInfoActivity.class);
				in.putExtra("merchant_id", collectList.get(arg2).getId());
			} else {
				in.setClass(getApplicationContext(), GoodsInfoActivity.class);
				in.putExtra("goods_id", collectList.get(arg2).getId());
				in.putExtra("type", "1");
			}
			startActivity(in);
		}
	};
}
