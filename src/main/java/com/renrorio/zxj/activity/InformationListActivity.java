/*
 * Runs the news tab: a paged list with pull-to-refresh and load-more that opens the detail page on
 * tap. Every load goes through fullData, which reads offset and count into the request and queues
 * it with manager. The reply returns to handler as message 100, with arg1 naming the gesture that
 * asked for it. A first load or refresh replaces the adapter, load-more appends to it, and offset
 * is the page index shared by all three paths. Back leaves the whole app through exitSystem.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.adapter.InformationListAdapter;
import com.renrorio.zxj.beans.InformationBean;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.StringUtil;
import com.renrorio.zxj.utils.Utils;
import com.renrorio.zxj.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 资讯列表（第四个标签页），分页加载。
 * message 100 的 arg1：1 首次加载，2 下拉刷新，3 加载更多。
 */
public class InformationListActivity extends StsActivity implements
		XListView.IXListViewListener {

	ImageView back_img_id;
	TextView page_title, update_data;
	XListView listView;
	RelativeLayout show_noData, show_noNetwork;
	InformationListAdapter adapter;
	/**
	 * Page index sent as now_page, not a row offset: 0 is the first page, and each load-more adds
	 * 1.
	 */
	private int offset = 0;
	/**
	 * Rows per page, sent as page_num.
	 */
	private int count = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_list);
		init();
		getData();
	}

	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		listView = (XListView) findViewById(R.id.information_listView);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);

		// A tab page shows no back arrow; the back key is handled in onKeyDown.
		back_img_id.setVisibility(View.GONE);
		page_title.setText(getString(R.string.tab_information));
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(listOnItemClickListener);
		update_data.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void getData() {
		// Every full reload restarts at the first page.
		offset = 0;
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			// Inside the tab host the dialog is built on the parent activity; run on its own, on
			// this one.
			startProgressDialog(getParent() != null ? getParent() : this);
			fullData(1);
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
		}
	}

	private void fullData(final int tag) {
		// Parameters are read now, on the caller's thread, so changing offset later does not alter
		// a request already queued.
		final Map<String, String> pram = new HashMap<String, String>();
		pram.put("platform_id", getString(R.string.platform_id));
		pram.put("business_id", getString(R.string.business_id));
		pram.put("now_page", String.valueOf(offset));
		pram.put("page_num", String.valueOf(count));
		manager.addTask(new Runnable() {
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				String res = httpUtil.doPost(getString(R.string.ip)
						.concat(getString(R.string.information_list_url)), pram);
				List<InformationBean> list = null;
				if (res != null && !"".equals(res)) {
					try {
						list = Utils.analyInformationList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = 100;
				msg.arg1 = tag;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what != 100)
				return;
			List<InformationBean> list = (List<InformationBean>) msg.obj;
			if (msg.arg1 == 3) {
				if (list == null || list.size() == 0) {
					// Undoes the increment made in onLoadMore, so the next attempt asks for the
					// same page again; e.g. offset 2 becomes 3 for the request, then drops back to
					// 2 when nothing returns.
					offset--;
					showToast(getString(R.string.not_more_data));
				} else if (adapter != null) {
					adapter.setMoreMerchantInfo(list);
					adapter.notifyDataSetChanged();
				}
			} else if (list == null || list.size() == 0) {
				// An empty first page or refresh also empties any list already shown before the
				// no-data view appears.
				if (adapter != null) {
					adapter.getMerchantInfoList().clear();
					adapter.notifyDataSetChanged();
				}
				show_noData.setVisibility(View.VISIBLE);
			} else {
				show_noData.setVisibility(View.GONE);
				adapter = new InformationListAdapter(getApplicationContext(), list,
						imageloader, listItemOptions);
				listView.setAdapter(adapter);
			}
			// Both indicators are stopped and the refresh time stamped for every reply, whichever
			// gesture started it.
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(StringUtil.pareHMSData(System.currentTimeMillis()));
			stopProgressDialog();
		}
	};

	@Override
	public void onRefresh() {
		if (isNetworkConnected(getApplicationContext())) {
			// A refresh restarts paging, so the next load-more asks for page 1.
			offset = 0;
			fullData(2);
		} else {
			listView.stopRefresh();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	@Override
	public void onLoadMore() {
		if (isNetworkConnected(getApplicationContext())) {
			offset++;
			fullData(3);
		} else {
			listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * 打开资讯详情；XListView 的表头占第 0 行
	 */
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Data row n sits at position n+1; e.g. a tap at 3 opens adapter item 2, while taps
			// past the last item fail the upper bound.
			if (adapter != null && arg2 - 1 > -1 && arg2 - 1 < adapter.getCount()) {
				InformationBean bean = (InformationBean) adapter.getItem(arg2 - 1);
				Intent in = new Intent(getApplicationContext(), InformationInfoActivity.class);
				in.putExtra("information_id", bean.getId());
				startActivity(in);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
		}
		// Every key is reported as handled; only back on key-down triggers the exit.
		return true;
	}
}
