/*
 * Shows a paged list of goods posted from a server, with three filter tabs (category, area, sort
 * order) whose choices come back through broadcasts. Each choice updates fields such as classType,
 * areaType and otherType, and getData rebuilds currentMap from them. fullDate then posts
 * currentMap on the ThreadPoolManager and hands the parsed list to handler as message 100. That
 * message carries tag 1 to replace the list, tag 2 for a pull refresh, or tag 3 to append a page.
 * Category and area lists load in background tasks into goodsClass and areaClass, or come from
 * GoodsSqliteHelper when offline. Receivers are registered in onCreate and unregistered in
 * onDestroy.
 */
package com.renrorio.zxj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.zxj.R;
import com.renrorio.zxj.adapter.GoodsListAdapter;
import com.renrorio.zxj.beans.CityArea;
import com.renrorio.zxj.beans.ClassBeans;
import com.renrorio.zxj.beans.GoodsListBean;
import com.renrorio.zxj.constant.Constant;
import com.renrorio.zxj.db.GoodsSqliteHelper;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.StringUtil;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.utils.Utils;
import com.renrorio.zxj.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Serves as the XListView refresh and load-more listener and as the click listener for the filter
 * tabs, the retry button, the title button and the search layout.
 */
public class BuyGoodsActivity extends StsActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	TextView page_title;
	ImageView back_img_id;
	XListView listView;
	private LinearLayout layout_class, layout_area, layout_other;
	LinearLayout llay_version_id;
	TextView text_class, text_area, text_other;

	/**
	 * Static, so every instance of this activity shares it; item clicks read from it and tag-3
	 * results are appended to it.
	 */
	static GoodsListAdapter adapter;
	RelativeLayout show_noData;

	RelativeLayout title_btn;

	RelativeLayout show_noNetwork;
	TextView update_data;

	GoodsSqliteHelper sqliteHelper;

	ThreadPoolManager manager;

	/**
	 * Page index sent as now_page; getData and onRefresh reset it to 0, and onLoadMore increments
	 * it before each request.
	 */
	private int offset = 0;

	/**
	 * Page size sent as page_num with every list request.
	 */
	private int count = 10;

	EditText search_edt;
	TextView s_button_id;
	RelativeLayout layout_search;
	ImageView search_img_id;// 搜索图片
	/**
	 * Flipped by each title_btn click to show or hide the search bar.
	 */
	boolean isSearch;
	boolean isSellData, isBuyData;

	String title = "";
	String buyType = "1";
	String classType = "";
	String areaType = "";
	/**
	 * Sort order sent as the order parameter; the Choice broadcast replaces it with its int id as
	 * a string, e.g. id 2 becomes "2".
	 */
	String otherType = "0";
	String coordinates = "";
	/**
	 * Request parameters shared by every list request; onRefresh and onLoadMore update keys in
	 * place, so a key such as cid stays until getData swaps in a new map.
	 */
	Map<String, String> currentMap = new HashMap<String, String>();
	List<ClassBeans> goodsClass = new ArrayList<ClassBeans>();
	List<ClassBeans> areaClass = new ArrayList<ClassBeans>();
	List<ClassBeans> other;
	boolean fromhome = false;

	/**
	 * 跳转商品详情页面
	 */
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
			// Position 0 is skipped and other positions shift down by one to index the adapter, so
			// position 3 opens adapter item 2.
			if (arg2 - 1 > -1) {

				GoodsListBean goodsListBean = (GoodsListBean) adapter
						.getItem(arg2 - 1);
				Intent in = new Intent(getApplicationContext(),
						GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBean.getId());
				// buyType travels with the id so the detail screen gets the same type value as the
				// list request.
				in.putExtra("type", buyType);
				startActivity(in);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("msg", "popup windwon");
		JPushInterface.onResume(this);

		// 当用户更改定位中的城市时间并刷新分类列表 ，自动刷新数据列表
		if (SharePerfenceUtil.getUpdateGoodsData(getApplicationContext())) {
			if (isNetworkConnected(getApplicationContext())) {
				// Fresh empty lists replace the old ones; until the background tasks assign new
				// lists, the category and area tabs show their no-data toast.
				areaClass = new ArrayList<ClassBeans>();
				goodsClass = new ArrayList<ClassBeans>();
				getCityAreaList();
				getGoodsSubClassList();
			}
		}

		// 用户选择的城市
		if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
				&& !TextUtils.isEmpty(SharePerfenceUtil
				.getChooseTargetCity(getApplicationContext()).getName())) {
			// The tab shows the stored city name, and areaType takes that city's id, which getData
			// sends as the city parameter.
			text_area.setText(SharePerfenceUtil
					.getChooseTargetCity(
							getApplicationContext()).getName());
			areaType = SharePerfenceUtil.getChooseTargetCity(
					BuyGoodsActivity.this).getId();
		} else {
			text_area.setText(getString(R.string.uses_city));
		}

		// onResume also runs right after onCreate, so a first start queues the class and area
		// loads and a tag-1 list request from both methods.
		if (isNetworkConnected(getApplicationContext())) {

			startProgressDialog();
			getGoodsSubClassList();
			getCityAreaList();

			show_noNetwork.setVisibility(View.GONE);
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("type", buyType);
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", "0");
			currentMap.put("order", otherType);
			currentMap.put("page_num", String.valueOf(count));
			try {
				// Builds "lon,lat" from the stored location; if reading it throws, the exception
				// is caught and coordinates keeps its previous value.
				coordinates = SharePerfenceUtil
						.getLocationInfo(getApplicationContext()).getLon()
						+ ","
						+ SharePerfenceUtil.getLocationInfo(
								getApplicationContext()).getLat();

				// Both parts empty give just ",", which is not sent.
				if (!",".equals(coordinates)) {
					currentMap.put("coordinates", coordinates);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!"".equals(classType) && classType != null) {
				currentMap.put("cid", classType);
			}

			if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
					&& !TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName())) {
				currentMap.put("city", SharePerfenceUtil
						.getChooseTargetCity(getApplicationContext()).getName());
			} else {
				currentMap.put("city", getString(R.string.uses_city));
			}

			// getData resets offset to 0 and posts a tag-1 request that replaces the list.
			getData();

		} else {
			// Offline path: category, area and goods lists come from the SQLite cache, and the
			// no-network panel shows only when the cached goods list is empty.
			goodsClass = sqliteHelper.getGoodsClass();
			areaClass = sqliteHelper.getArea();
			if (sqliteHelper.getGoodsList().size() > 0) {
				show_noNetwork.setVisibility(View.GONE);
				adapter = new GoodsListAdapter(getApplicationContext(),
						sqliteHelper.getGoodsList(), imageloader, listItemOptions, false);
				listView.setAdapter(adapter);
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
			}
			stopProgressDialog();

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);

		// The pool must exist before the loads below, because getGoodsSubClassList,
		// getCityAreaList and fullDate all queue tasks on it.
		manager = ThreadPoolManager.getInstance();
		// Runs before initView so that setEvent can put the incoming title on the category tab.
		getIntentData();
		initView();
		initClass();
		//注册广播接收者
		registerBoradcastReceiver();
        // Seeds the city id that getData, onRefresh and onLoadMore prefer over the city name.
        areaType = SharePerfenceUtil.getChooseTargetCity(BuyGoodsActivity.this).getId();
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getGoodsSubClassList();
			getCityAreaList();
			show_noNetwork.setVisibility(View.GONE);
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("type", buyType);
			currentMap.put("business_id", getString(R.string.business_id));
			if (classType != null && !"".equals(classType)) {
				currentMap.put("cid", classType);
			}
			currentMap.put("now_page", "0");
			currentMap.put("page_num", String.valueOf(count));
			currentMap.put("order", otherType);
			if (classType != null && !"".equals(classType)) {
				currentMap.put("cid", classType);
			}
			if (coordinates != null && !"".equals(coordinates)) {
				currentMap.put("coordinates", coordinates);
			}
			if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
					&& !TextUtils.isEmpty(SharePerfenceUtil
					.getChooseTargetCity(getApplicationContext())
					.getName())) {
				currentMap.put("city", SharePerfenceUtil
						.getChooseTargetCity(getApplicationContext()).getName());
			} else {
				currentMap.put("city", getString(R.string.uses_city));
			}
			// Tag 1: the handler replaces the list with this first page.
			fullDate(1, currentMap);

		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			stopProgressDialog();
		}
	}

	/**
	 * 获取传递进来的数据
	 */
	private void getIntentData() {
		// Values in Constant are read first and intent extras then override them, so an id extra
		// wins over Constant.id.
		fromhome = false;
		if (Constant.fromhome) {
			if (!Constant.id.equals("")) {
				classType = Constant.id;
				// classindex picks the category whose city counts refreshCityData applies to the
				// area list.
				classindex = Constant.categoryindex;
			}
			title = Constant.name;
		}

		Intent in = getIntent();
		if (in.hasExtra("id")) {
			classType = getIntent().getStringExtra("id");
		}
		if (in.hasExtra("name")) {
			title = getIntent().getStringExtra("name");
		}
		if (in.hasExtra("fromhome")) {
			fromhome = true;
		}

	}

	/**
	 * 初始化智能排序数据
	 */
	private void initClass() {
		// Sort options carry only names from the resource array; their list order matches the
		// index the sort popup receives.
		other = new ArrayList<ClassBeans>();
		String[] str = getResources().getStringArray(R.array.orderlist);
		for (int i = 0; i < str.length; i++) {
			ClassBeans temp = new ClassBeans();
			temp.setName(str[i]);
			other.add(temp);
		}
	}

	private void initView() {
		page_title = (TextView) findViewById(R.id.page_title);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		listView = findViewById(R.id.goods_listView);
		layout_class = findViewById(R.id.layout_class);
		layout_area = findViewById(R.id.layout_area);
		layout_other = findViewById(R.id.layout_other);

		text_class = findViewById(R.id.text_class);
		text_area = findViewById(R.id.text_area);
		text_other = findViewById(R.id.text_other);

		// Created here so that onResume's offline path and the retry button can read the cache.
		sqliteHelper = new GoodsSqliteHelper(this);

		show_noData = findViewById(R.id.show_noData);
		show_noNetwork = findViewById(R.id.show_noNetwork);
		update_data = findViewById(R.id.update_data);

		llay_version_id = findViewById(R.id.llay_version_id);

		title_btn = findViewById(R.id.title_btn);
		layout_search = findViewById(R.id.layout_search);
		search_img_id = findViewById(R.id.search_img_id);
		s_button_id = (TextView) findViewById(R.id.s_button_id);
		search_edt = (EditText) findViewById(R.id.search_edt);
		setEvent();
	}

	/**
	 * 设置事件
	 */
	private void setEvent() {
		search_edt.setHint(getString(R.string.search_hint_goods));
		page_title.setText(getString(R.string.goods_title));
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(listOnItemClickListener);

		layout_class.setOnClickListener(this);
		layout_area.setOnClickListener(this);
		layout_other.setOnClickListener(this);
		update_data.setOnClickListener(this);
		title_btn.setOnClickListener(this);
		layout_search.setOnClickListener(this);

		// 初始化当前地理坐标
		try {
			// Same "lon,lat" string as in onResume; a thrown exception leaves coordinates empty,
			// and the later request code then shows a location-failure toast.
			coordinates = "" + SharePerfenceUtil
					.getLocationInfo(getApplicationContext()).getLon() + ","
					+ SharePerfenceUtil.getLocationInfo(getApplicationContext())
					.getLat() + "";
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A title equal to the category_all string shows the category_other text on the tab
		// instead; an empty title leaves the tab text as laid out.
		if (title != null && !"".equals(title)) {
			if (getString(R.string.category_all).equals(title)) {
				text_class.setText(getString(R.string.category_other));
			} else {
				text_class.setText("" + title);
			}
		}

		revampSoftKeyboardButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate. Nulling manager makes getGoodsSubClassList
		// and getCityAreaList skip queuing after destruction.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(mBroadcastReceiver);
		manager = null;
	}

	/**
	 * Posts map to the goods list URL on a pool thread and parses the reply; an empty reply or a
	 * JSON error yields a null list. The result goes to handler as message 100 with tag in arg1 (1
	 * replace, 2 refresh, 3 append). If doPost itself throws, the exception is caught and no
	 * message is sent.
	 */
	private void fullDate(final int tag, final Map<String, String> map) {
		this.manager.addTask(new Runnable() {

			@Override
			public void run() {
				try {
					HttpUtil httpUtil = new HttpUtil();
					String res = httpUtil
							.doPost(
									getString(R.string.ip)
											+ getString(R.string.goods_list_url),
									map);
					Log.v("return", "goods:" + res);
					List<GoodsListBean> goodsListBeans = null;
					if (res != null && !"".equals(res)) {
						try {
							goodsListBeans = Utils.analyGoodsList(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message message = handler.obtainMessage();
					message.what = 100;
					message.arg1 = tag;
					message.obj = goodsListBeans;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// 下拉刷新数据
		offset = 0;
		if (isNetworkConnected(getApplicationContext())) {

			// 消费、供货、求购类别
			if (buyType != null && !"".equals(buyType)) {
				currentMap.put("type", buyType);
			}
			// 类别
			if (classType != null && !"".equals(classType)) {
				currentMap.put("cid", classType);
			}

			// 当期选择的城市
			if (areaType != null && !"".equals(areaType)) {
				// The city parameter prefers the area id in areaType. It falls back to the chosen
				// city's name when that city has a non-empty id, and otherwise to the default city
				// string.
				currentMap.put("city", areaType);
			} else if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
					&& !TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getId())) {
				currentMap.put("city", SharePerfenceUtil
						.getChooseTargetCity(getApplicationContext()).getName());
			} else {
				currentMap.put("city", getString(R.string.uses_city));
			}

			if (coordinates != null && !"".equals(coordinates)) {
				currentMap.put("coordinates", coordinates);
			} else {
				// The request still goes out without coordinates; only the toast marks the
				// failure.
				showToast("定位当前位置失败");
			}
			// 智能排序
			if (otherType != null && !"".equals(otherType)) {
				currentMap.put("order", otherType);
			}
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			// 当前页面
			currentMap.put("now_page", String.valueOf(offset));
			// 每页显示多少条
			currentMap.put("page_num", String.valueOf(count));

			// Tag 2: the handler rebuilds the adapter with this page and stops the refresh header.
			fullDate(2, currentMap);

		} else {
			listView.stopRefresh();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		if (isNetworkConnected(getApplicationContext())) {
			// 消费、供货、求购类别
			if (buyType != null && !"".equals(buyType)) {
				currentMap.put("type", buyType);
			}
			// 类别
			if (classType != null && !"".equals(classType)) {
				currentMap.put("cid", classType);
			}

			// 当期选择的城市
			if (areaType != null && !"".equals(areaType)) {
				currentMap.put("city", areaType);
			} else if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
					&& !TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getId())) {
				currentMap.put("city", SharePerfenceUtil
						.getChooseTargetCity(getApplicationContext()).getName());
			} else {
				currentMap.put("city", getString(R.string.uses_city));
			}

			if (coordinates != null && !"".equals(coordinates)) {
				currentMap.put("coordinates", coordinates);
			} else {
				showToast("定位当前位置失败");
			}
			// 智能排序
			if (otherType != null && !"".equals(otherType)) {
				currentMap.put("order", otherType);
			}
			// Incremented before the request, so the first load-more sends now_page "1" and the
			// second "2".
			offset++;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			// 当前页面
			currentMap.put("now_page", "" + offset);
			// 每页显示多少条
			currentMap.put("page_num", "" + count);
			// Tag 3: the handler appends these rows to the existing adapter.
			fullDate(3, currentMap);
		} else {
			// Stops the footer spinner, since no request will call onLoad.
			listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * Stops both list indicators and sets the refresh label from the time stored under key "2". If
	 * that time is more than 180000 ms old the label shows it formatted, else a fixed recent text.
	 * For example, a time 5 minutes old gives 300000 > 180000, so it is formatted. The current
	 * time is then stored for the next call.
	 */
	private void onLoad() {
		// 停止刷新和加载更多,设置更新时间
		listView.stopRefresh();
		listView.stopLoadMore();
		long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(), "2");
		long nowTime = System.currentTimeMillis();
		if (nowTime - time > 3 * 60 * 1000) {
			listView.setRefreshTime(StringUtil.pareHMSData(time));
		} else {
			listView.setRefreshTime("刚刚");
		}
		SharePerfenceUtil.setUpdateTime(getApplicationContext(),
				System.currentTimeMillis(), "2");
	}

	/**
	 * 注册广播接收者
	 */
	public void registerBoradcastReceiver() {
		// "Choice" and "dis_choicepop" go to the sort receiver; "classical_goods" and
		// "dis_classpop" go to the category/area receiver.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("Choice");
		myIntentFilter.addAction("dis_choicepop");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("classical_goods");
		intentFilter.addAction("dis_classpop");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 重新请求数据
	 */
	public void getData() {

		// Every filter change restarts paging at page 0.
		offset = 0;

		// A new map drops earlier keys, so a filter that is now empty (e.g. classType "") is
		// simply not sent.
		currentMap = new HashMap<String, String>();
		currentMap.put("platform_id", getString(R.string.platform_id));
		currentMap.put("business_id", getString(R.string.business_id));
		currentMap.put("now_page", "0");
		if (buyType != null && !"".equals(buyType)) {
			currentMap.put("type", buyType);
		}
		if (classType != null && !"".equals(classType)) {
			currentMap.put("cid", classType);
		}
		if (areaType != null && !"".equals(areaType)) {
			currentMap.put("city", areaType);
		} else if (areaClass != null && areaClass.size() > 0) {
			areaType = areaClass.get(0).getId();
			currentMap.put("city", areaType);
		} else if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
				&& !TextUtils.isEmpty(SharePerfenceUtil
				.getChooseTargetCity(getApplicationContext())
				.getName())) {
			currentMap.put("city", SharePerfenceUtil
					.getChooseTargetCity(getApplicationContext()).getName());
		} else {
			currentMap.put("city", getString(R.string.uses_city));
		}

		Log.v("postMap", "goods: -->" + areaType);
		if (coordinates != null && !"".equals(coordinates)) {
			currentMap.put("coordinates", coordinates);
		} else {
			showToast("定位当前位置失败");
		}
		if (otherType != null && !"".equals(otherType)) {
			currentMap.put("order", otherType);
		}
		// The loop below only logs the final parameters.
		currentMap.put("page_num", String.valueOf(count));
		for (Map.Entry<String, String> entry : currentMap.entrySet()) {
			Log.v("postMap", "goods: " + entry.getKey() + "--->"
					+ entry.getValue());
		}
		// Tag 1 replaces the list with the first page of the new filter.
		fullDate(1, currentMap);

	}

	/**
	 * 获取商品列表的子分类列表
	 */
	private void getGoodsSubClassList() {
		// manager is null after onDestroy, and then nothing is queued.
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));

					// City parameter: the chosen city's name, else the located city's name, else
					// the default city string.
					if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
							&& !TextUtils.isEmpty(SharePerfenceUtil
							.getChooseTargetCity(getApplicationContext())
							.getName())) {
						pram.put("city", SharePerfenceUtil
								.getChooseTargetCity(getApplicationContext()).getName());
					} else if (!TextUtils.isEmpty(SharePerfenceUtil.getLocationInfo(
							getBaseContext()).getName())) {
						pram.put("city", SharePerfenceUtil.getLocationInfo(
								getBaseContext()).getName());
					} else {
						pram.put("city", getString(R.string.uses_city));
					}
					String res = httpUtil.doPost(
							getString(R.string.ip)
									+ getString(R.string.getGoodsMultilevelClassification_url),
							pram);
					Log.e("msg", "multipleClass:" + res);
					if (res != null && !"".equals(res)) {

						try {
							// Assigned from the pool thread; the category tab and refreshCityData
							// read this list on the UI thread.
							goodsClass = Utils.analygetInforClassList(res,
									"getGoodsMultilevelClassification");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * 键盘搜索事件
	 */
	private void revampSoftKeyboardButton() {
		// 键盘回车搜索事件
		search_edt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-up event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					colseKey();
					search();
				}
				return false;
			}

		});
	}

	/**
	 * 收键盘
	 * */
	private void colseKey() {
		// Hides the soft keyboard using the search field's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_edt.getWindowToken(), 0);
	}

	/**
	 * 进行搜索
	 */
	private void search() {

		// 获取搜索的内容
		String searchName = search_edt.getText().toString();
		// getText().toString() does not return null, so only empty input reaches the toast branch.
		if (searchName != null && !"".equals(searchName)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SearchActivity.class);
			// 搜索内容
			intent.putExtra("name", searchName);
			// 搜索模块类型
			intent.putExtra("type", "2");

			// Search results open in SearchActivity with the text and a type extra of "2".
			startActivity(intent);
		} else {
			showToast("搜索内容不能为空");
		}
		// The field is cleared whether or not a search started.
		search_edt.setText("");
	}


	/**
	 * 请求城市区域数据
	 */
	private void getCityAreaList() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {

					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("type", "1");
					try {
						// Clears the flag that makes onResume reload these lists; a failure is
						// only logged.
						SharePerfenceUtil
								.clearUpdateGoodsData(getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
							&& !TextUtils.isEmpty(SharePerfenceUtil
							.getChooseTargetCity(getApplicationContext())
							.getName())) {
						// The "id" parameter carries the city name, not an id, or the default city
						// string.
						pram.put("id", SharePerfenceUtil
								.getChooseTargetCity(getApplicationContext()).getName());
					} else {
						pram.put("id", getResources().getString(
								R.string.uses_city));
					}
					String res = httpUtil
							.doPost(
									getString(R.string.ip)
											+ getString(R.string.getCityAreaList_url),
									pram);
					Log.v("Message", "cityArea:" + res);
					if (res != null && !"".equals(res)) {
						try {
							// Assigned from the pool thread; the area tab, getData's fallback and
							// refreshCityData read this list.
							areaClass = Utils.analygetInforClassList(res,
									"getCityAreaList");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down asks to exit the app and is consumed; other keys keep their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 准备退出
			exitSystem();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Current popup selections; -1 means none yet for area and category, while choice2index starts
	 * at 0. Each is passed to its popup and updated from the broadcasts.
	 */
	int choice2index, areaindex = -1, classindex = -1;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.update_data:
				// 如果没有网络的时候从新进行加载按钮
				startProgressDialog(BuyGoodsActivity.this.getParent());
				if (isNetworkConnected(getApplicationContext())) {
					getGoodsSubClassList();
					getCityAreaList();
					show_noNetwork.setVisibility(View.GONE);
					currentMap.put("platform_id",
							getString(R.string.platform_id));
					currentMap.put("type", buyType);
					currentMap.put("business_id",
							getString(R.string.business_id));
					currentMap.put("now_page", "0");
					currentMap.put("page_num", String.valueOf((count)));
					if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
							&& !TextUtils.isEmpty(SharePerfenceUtil
							.getChooseTargetCity(getApplicationContext())
							.getId())) {
						currentMap.put("city", SharePerfenceUtil
								.getChooseTargetCity(getApplicationContext())
								.getName());
					} else {
						currentMap.put("city", getString(R.string.uses_city));
					}
					// Tag 1 replaces the list; this path does not reset offset.
					fullDate(1, currentMap);
				} else {
					goodsClass = sqliteHelper.getGoodsClass();
					areaClass = sqliteHelper.getArea();
					if (sqliteHelper.getGoodsList().size() > 0) {
						show_noNetwork.setVisibility(View.GONE);
						adapter = new GoodsListAdapter(getApplicationContext(),
								sqliteHelper.getGoodsList(), imageloader, listItemOptions, false);
						listView.setAdapter(adapter);
					} else {
						show_noNetwork.setVisibility(View.VISIBLE);
						// Message 0 stops the progress dialog after a 500 ms timer.
						handler.sendEmptyMessage(0);
					}
				}

				break;
			case R.id.layout_class:

				// The popup needs the loaded category list; while it is empty only a toast shows.
				if (null == goodsClass || goodsClass.size() == 0) {
					showToast("暂无分类数据");
					break;
				} else {

					if (goodsClass.size() != 0) {
						// Type "2" here matches the category branch that broadcastReceiver checks;
						// the selected tab is highlighted and the other two reset.
						SubClassPop(findViewById(R.id.layout_menu), goodsClass,
								"2", classindex);
						findViewById(R.id.img_class).setSelected(true);
						text_class.setTextColor(Color
								.parseColor(getString(R.color.select_blue)));
						findViewById(R.id.img_area).setSelected(false);
						text_area.setTextColor(Color
								.parseColor(getString(R.color.content)));
						findViewById(R.id.img_other).setSelected(false);
						text_other.setTextColor(Color
								.parseColor(getString(R.color.content)));
					}
					break;
				}

			case R.id.layout_area:
				if (null == areaClass || areaClass.size() == 0) {
					showToast("暂无区域数据");
					break;
				} else {

					// Updates each area's count for the selected category before the area popup
					// shows them.
					refreshCityData();
					if (areaClass.size() != 0) {
						// Type "3" matches broadcastReceiver's area branch.
						showClassPop(findViewById(R.id.layout_menu), areaClass, "3", areaindex);
						findViewById(R.id.img_area).setSelected(true);
						text_area.setTextColor(Color
								.parseColor(getString(R.color.select_blue)));
						findViewById(R.id.img_class).setSelected(false);
						text_class.setTextColor(Color
								.parseColor(getString(R.color.content)));
						findViewById(R.id.img_other).setSelected(false);
						text_other.setTextColor(Color
								.parseColor(getString(R.color.content)));
					}
					break;
				}

			case R.id.layout_other:

				// Type "2" is the only value the dis_choicepop handler acts on.
				showChoicePop(findViewById(R.id.layout_menu), other, "2", choice2index);
				findViewById(R.id.img_other).setSelected(true);
				text_other.setTextColor(Color.parseColor(getString(R.color.select_blue)));
				findViewById(R.id.img_class).setSelected(false);
				text_class.setTextColor(Color.parseColor(getString(R.color.content)));
				findViewById(R.id.img_area).setSelected(false);
				text_area.setTextColor(Color.parseColor(getString(R.color.content)));
				break;

			case R.id.title_btn:
				// 切换搜索界面的显示
				if (isSearch) {
					layout_search.setVisibility(View.GONE);
					s_button_id.setVisibility(View.GONE);
					search_img_id.setVisibility(View.VISIBLE);
					page_title.setVisibility(View.VISIBLE);

					// 设置搜索界面为消失
					colseKey();
				} else {
					layout_search.setVisibility(View.VISIBLE);
					s_button_id.setVisibility(View.VISIBLE);
					search_img_id.setVisibility(View.GONE);
					page_title.setVisibility(View.GONE);

				}

				isSearch = !isSearch;
				break;
		}

	}

	/**
	 * Copies per-city counts of the selected category, or of its subcategory when index2 is set,
	 * onto areaClass. Every area is first set to "0"; then each city entry sets the first area
	 * with the same id. For example, entry {cityid "12", count "4"} with area ids "11","12" gives
	 * counts "0","4". Any exception, such as a stale index, is caught and the dialog still stops.
	 */
	private void refreshCityData() {
		startProgressDialog();
		try {
			Log.v("print", "goodsClass.size" + goodsClass.size() + "\tclassIndex:" + classindex + "\tindex2:" + index2);
			// With no category chosen (classindex -1) or no categories loaded, area counts stay as
			// they were.
			if (goodsClass.size() > 0 && classindex != -1) {

				if (index2 != -1) {
					ArrayList<CityArea> citylist = goodsClass.get(classindex).getSubclass().get(index2).getCitylist();
					if (citylist != null)
						for (CityArea cityArea : citylist) {
							Log.v("msg", "class_city:" + cityArea.getCityid() + "   //   " + cityArea.getCount());
						}
					// An empty or missing city list leaves every area at count "0".
					if (citylist == null || citylist.size() <= 0) {
						for (ClassBeans beans : areaClass) {
							beans.setCount("0");
						}
					} else {

						for (ClassBeans beans : areaClass) {
							beans.setCount("0");
						}

						for (int i = 0; i < citylist.size(); i++) {
							for (int j = 0; j < areaClass.size(); j++) {
								Log.v("msg", "class_city:" + areaClass.get(j).getId() + "  == " + citylist.get(i).getCityid() + "   " + citylist.get(i).getCount());
								if (citylist.get(i) != null && citylist.get(i).getCityid() != null
										&& areaClass.get(j) != null && areaClass.get(j).getId() != null
										&& citylist.get(i).getCityid().equals(areaClass.get(j).getId()) && citylist.get(i).getCount() != null) {
									areaClass.get(j).setCount(citylist.get(i).getCount());
									// Stops at the first matching area, so duplicate area ids get
									// only the first match.
									break;
								}
							}
						}

					}

				} else {

					Log.v("print", "classindex:" + classindex + " name:" + goodsClass.get(classindex).getName());

					// classindex and index2 come from the same broadcast, so both must refer to
					// the current goodsClass order.
					List<CityArea> list = goodsClass.get(classindex).getCitylist();
					if (list == null) {
						Log.v("print", "the list of class-all is null");
					} else {
						Log.v("print", "the list of class-all size:" + list.size());
					}

					ArrayList<CityArea> citylist = goodsClass.get(classindex).getCitylist();

					Log.v("print", "classname:" + goodsClass.get(classindex).getName() + "  cityIdList:" + (citylist == null ? 0 : citylist.size()));

					if (citylist == null || citylist.size() <= 0) {
						for (ClassBeans beans : areaClass) {
							beans.setCount("0");
						}
					} else {

						for (ClassBeans beans : areaClass) {
							beans.setCount("0");
						}

						for (int i = 0; i < citylist.size(); i++) {
							for (int j = 0; j < areaClass.size(); j++) {
								if (citylist.get(i) != null && citylist.get(i).getCityid() != null
										&& areaClass.get(j) != null && areaClass.get(j).getId() != null
										&& citylist.get(i).getCityid().equals(areaClass.get(j).getId()) && citylist.get(i).getCount() != null) {
									areaClass.get(j).setCount(citylist.get(i).getCount());
									Log.v("print", "id:" + areaClass.get(j).getId() + " name:" + areaClass.get(j).getName() + " count:" + areaClass.get(j).getCount());
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopProgressDialog();
	}

	/**
	 * Subcategory index inside classindex; -1 means the top-level category itself is selected.
	 */
	int index2 = -1;

	/***
	 * 接收分类传过来的选定变量
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 显示加载对话框
			if (action.equals("classical_goods")) {

				startProgressDialog();
				String name = intent.getStringExtra("name");

				// Type "2" selects a category and type "3" an area; any other type does nothing
				// after the dialog starts.
				if ("2".equals(intent.getStringExtra("type"))) {
					if (isNetworkConnected(getApplicationContext())) {

						// The category id goes out as cid in getData; the name only labels the
						// tab.
						classType = intent.getStringExtra("id");
						text_class.setText("" + name);

						if (intent.hasExtra("index")) {
							// Indexes are updated only when the extras exist, so an older
							// selection can remain if one is missing.
							classindex = intent.getIntExtra("index", -1);
						}
						if (intent.hasExtra("index2")) {
							index2 = intent.getIntExtra("index2", -1);
						}

						offset = 0;
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}

				} else if ("3".equals(intent.getStringExtra("type"))) {
					if (isNetworkConnected(getApplicationContext())) {

						// The area id takes priority in getData's city fallback chain.
						areaType = intent.getStringExtra("id");
						text_area.setText("" + name);

						Log.v("print", "receiver:" + areaType + "\t" + intent.getStringExtra("id") + "  ||" + name);
						if (intent.hasExtra("index")) {
							areaindex = intent.getIntExtra("index", -1);
						}

						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}

				}

				// 分类popWin消失操作
			} else if (action.equals("dis_classpop")) {
				if (intent.hasExtra("type")) {
					String type = intent.getStringExtra("type");
					// Only dismissals of the category ("2") or area ("3") popups reset the tab
					// highlights.
					if (type == null || type.equals("") || (!type.equals("2") && !type.equals("3"))) {
						return;
					} else {
						findViewById(R.id.img_other).setSelected(false);
						findViewById(R.id.img_class).setSelected(false);
						findViewById(R.id.img_area).setSelected(false);
						// Clearing all three tabs leaves no tab highlighted after a popup closes.
						text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
						text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
						text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
					}
				}
			}
		}
	};

	/***
	 * 接收智能排序popWin传过来的值
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 显示加载对话框
			if (action.equals("Choice")) {
				startProgressDialog();

				String name = intent.getStringExtra("name");

				if (isNetworkConnected(getApplicationContext())) {

					// A missing id extra gives order "0".
					otherType = intent.getIntExtra("id", 0) + "";
					text_other.setText("" + name);

					if (intent.hasExtra("index")) {
						choice2index = intent.getIntExtra("index", -1);
					}

					getData();

				} else {
					showToast(getString(R.string.net_work_not_use));
					stopProgressDialog();
				}

				// 智能排序popWin消失操作
			} else if (action.equals("dis_choicepop")) {
				if (intent.hasExtra("type")) {
					String type = intent.getStringExtra("type");
					// Only the sort popup's dismissal with type "2" resets the tabs.
					if (type == null || type.equals("") || !type.equals("2")) {
						return;
					} else {
						findViewById(R.id.img_other).setSelected(false);
						findViewById(R.id.img_class).setSelected(false);
						findViewById(R.id.img_area).setSelected(false);
						text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
						text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
						text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
					}

				}
			}
		}

	};
	/**
	 * Created during activity construction, so its messages run on that thread, the UI thread,
	 * where fullDate's results meet the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					@SuppressWarnings("unchecked")
					List<GoodsListBean> result = (List<GoodsListBean>) msg.obj;
					int tag = msg.arg1;
					// An empty or null result gives toasts for refresh (tag 2) and load-more (tag
					// 3), with indicators stopped. For tag 1 it shows the no-data panel, hides
					// llay_version_id and clears the list adapter.
					if (null == result || result.size() == 0) {
						if (tag == 2) {
							showToast(getString(R.string.goods_not_data));
							onLoad();
						} else if (tag == 3) {
							showToast(getString(R.string.goods_not_more_data));
							onLoad();
						} else {

							show_noData.setVisibility(View.VISIBLE);
							llay_version_id.setVisibility(View.GONE);

							stopProgressDialog();
							listView.setAdapter(null);
						}
					} else {
						show_noData.setVisibility(View.GONE);
						llay_version_id.setVisibility(View.VISIBLE);
						// Refresh results replace the adapter so the list restarts from the new
						// page.
						if (tag == 2) {
							adapter = new GoodsListAdapter(
									getApplicationContext(), result, imageloader, listItemOptions, false);
							listView.setAdapter(adapter);
							onLoad();
						} else if (tag == 1) {

							if (null == result || result.size() == 0) {

								adapter = new GoodsListAdapter(getApplicationContext(), null, imageloader, listItemOptions, false);
								listView.setAdapter(adapter);
							} else {

								adapter = new GoodsListAdapter(getApplicationContext(), result, imageloader, listItemOptions, false);
								listView.setAdapter(adapter);
								stopProgressDialog();
								onLoad();
							}

						} else if (tag == 3) {
							// Load-more appends to the shared adapter; if no adapter exists the
							// rows are dropped and the footer keeps spinning.
							if (adapter != null) {
								adapter.setMoreMerchantInfo(result);
								adapter.notifyDataSetChanged();
								onLoad();
							}
						}
					}
					break;
				case 0:
					// Delays stopping the progress dialog by 500 ms after the retry shows the
					// no-network panel.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							stopProgressDialog();
						}
					}, 500);
					break;
			}

		}
	};
}
