/*
 * Runs the app's home screen: a goods list, an auto-scrolling carousel of ad images with dot
 * indicators, a category grid, two bottom ad images, a random platform popup ad, city selection
 * and a search box. Each server fetch runs as a task on the shared ThreadPoolManager, writes its
 * parsed result into a field, and posts a Message whose what code (such as 1000, 11, 21 or 900)
 * picks a branch of handler, which updates views on the main thread. Without network, goods and
 * carousel ads are read back from the SQLite cache that those branches fill. A ScrollTask
 * scheduled in onStart and stopped in onStop advances the carousel. Taps reach detail screens
 * through intent extras or, for categories, through static Constant fields.
 */
package com.renrorio.zxj.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.zxj.R;
import com.renrorio.zxj.adapter.GoodsListAdapter;
import com.renrorio.zxj.adapter.HomeClassAdapter;
import com.renrorio.zxj.adapter.MypageAdapter;
import com.renrorio.zxj.beans.AdvertisementBean;
import com.renrorio.zxj.beans.ClassBeans;
import com.renrorio.zxj.beans.GoodsListBean;
import com.renrorio.zxj.beans.PlatformAdBean;
import com.renrorio.zxj.beans.SearchList;
import com.renrorio.zxj.beans.Version;
import com.renrorio.zxj.constant.Constant;
import com.renrorio.zxj.db.HomeSqliteHelper;
import com.renrorio.zxj.utils.AnimateFirstDisplayListener;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.utils.UpdateUtil;
import com.renrorio.zxj.utils.Utils;
import com.renrorio.zxj.view.CusGroupListView;
import com.renrorio.zxj.view.MyGridView;
import com.renrorio.zxj.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * The activity is itself the click listener for the person icon, the two bottom ad images, and the
 * popup ad's frame and close button; onClick tells them apart by view id.
 */
public class HomeActivity extends StsActivity implements OnClickListener {

	CusGroupListView listView;
	/**
	 * Created anew by showPictByTurns on each onStart and shut down in onStop, because a shut-down
	 * executor cannot accept new tasks.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	ImageView img_person;
	ImageView title_menu_left;
	TextView update_data;
	private TextView selectCity;
	LinearLayout show_img;
	private EditText keyword;
	private String userName;
	// 地址
	String coordinates;

	RelativeLayout show_noData, show_noNetwork;
	GoodsListAdapter adapter;
	HomeSqliteHelper sqliteHelper;
	MyGridView gridview_class;
	HomeClassAdapter homeClassAdapter;
	ImageView img_ad1, img_ad2;
	WindowManager wm;
	private String cityName;
	private String searchName;
	List<SearchList> searchLists;
	UpdateUtil updateUtil;
	// 多线程管理
	ThreadPoolManager manager;
	Version versionBean;
	// 默认-1，接收广告
	int adindex = -1;

	// 商品列表数据
	List<GoodsListBean> goodsListBeans = new ArrayList<GoodsListBean>();

	// 轮播图列表
	List<AdvertisementBean> advertisementBeans = new ArrayList<AdvertisementBean>();

	// 底部广告图列表
	List<AdvertisementBean> smallAdBeans = new ArrayList<AdvertisementBean>();
	// 广告图
	List<AdvertisementBean> adBeans = new ArrayList<AdvertisementBean>();

	// 商品图片
	MyViewPager goods_viewpager;

	ImageView point;
	/**
	 * One dot per carousel bean, rebuilt by setPoint; ScrollTask uses its length as the page count
	 * when wrapping currentItem.
	 */
	ImageView[] points;
	// 父视图
	ViewGroup group;
	ViewGroup localViewGroup;
	PopupWindow popupWindow;
	// 当前页
	int currentItem = 0;
	// 商品搜索类型
	String type = "0";

	ArrayAdapter<CharSequence> adpter;
	// 类型
	List<ClassBeans> classBeans = new ArrayList<ClassBeans>();
	/**
	 * Raw category list from the server; handler case 21 rearranges it into classBeans for the
	 * grid, moving entry 0 into the grid and relabelling it as the 'other' category.
	 */
	List<ClassBeans> goodsClass = new ArrayList<ClassBeans>();

	/**
	 * Hands the tapped category to MainActivity through static Constant fields rather than intent
	 * extras, and marks the jump as coming from home.
	 */
	AdapterView.OnItemClickListener gridView_ItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Keeps the previously stored Constant.id when the tapped category's id is empty or
			// null.
			if (!"".equals(classBeans.get(position).getId())
					&& classBeans.get(position).getId() != null)
				Constant.id = classBeans.get(position).getId();
			Constant.name = classBeans.get(position).getName();
			Constant.tableindex = 2;
			// A cell whose name equals the category_other string maps to categoryindex 0, and any
			// other cell at position p maps to p+1. For example, tapping the second cell (position
			// 1) gives 2.
			if (getString(R.string.category_other).equals(
					classBeans.get(position).getName()))
				Constant.categoryindex = 0;
			else
				Constant.categoryindex = position + 1;
			Constant.fromhome = true;
			Intent in = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(in);
		}
	};

	/**
	 * Opens CityActivity with request code 1 and passes the currently shown city; onActivityResult
	 * matches that code. Without network it only shows a toast.
	 */
	View.OnClickListener selectCityOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isNetworkConnected(getApplicationContext())) {

				Intent intent = new Intent();
				intent.putExtra(getString(R.string.city_name), selectCity
						.getText().toString());
				intent.setClass(HomeActivity.this, CityActivity.class);
				HomeActivity.this.startActivityForResult(intent, 1);
			} else {
				showToast(getString(R.string.net_work_not_use));
			}
		}
	};

	// 广告平台
	ArrayList<PlatformAdBean> PlatformAdBeans = new ArrayList<PlatformAdBean>();

	// 初始化Ui界面
	private void init() {
		// Must run before any loading: it binds every view and creates the SQLite helper that the
		// offline path and AddAdTask use, and it calls setEvent last because that method sets
		// listeners on these views.
		listView = (CusGroupListView) findViewById(R.id.search_goods_listView);
		keyword = (EditText) findViewById(R.id.merchant_search_id2);
		group = (ViewGroup) findViewById(R.id.home_goods_viewGroup);
		goods_viewpager = (MyViewPager) findViewById(R.id.home_goods_viewpager);
		selectCity = (TextView) findViewById(R.id.selectCity);
		sqliteHelper = new HomeSqliteHelper(this);
		gridview_class = (MyGridView) findViewById(R.id.gridview_class);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		img_ad1 = (ImageView) findViewById(R.id.img_ad1);
		img_ad2 = (ImageView) findViewById(R.id.img_ad2);
		img_person = (ImageView) findViewById(R.id.shopcar_ivid);
		update_data = (TextView) findViewById(R.id.update_data);
		show_img = (LinearLayout) findViewById(R.id.show_img);
		update_data.setOnClickListener(updateOnClickListener);
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		home_showad_rlayid=(RelativeLayout) findViewById(R.id.home_showad_rlayid);
		home_showad_ivid=(ImageView) findViewById(R.id.home_showad_ivid);
		home_closead_ivid=(ImageView) findViewById(R.id.home_closead_ivid);

		setEvent();
	}

	/**
	 * Wires listeners, decides whether the city picker can be used, seeds the chosen-city
	 * preference and builds the coordinates string, all from shared preferences.
	 */
	private void setEvent() {
		listView.setOnItemClickListener(listOnItemClickListener);
		gridview_class.setOnItemClickListener(gridView_ItemClickListener);
		img_ad1.setOnClickListener(this);
		img_ad2.setOnClickListener(this);
		img_person.setOnClickListener(this);
		
		home_closead_ivid.setOnClickListener(this);
		home_showad_rlayid.setOnClickListener(this);
		// 选择城市
		selectCity.setVisibility(View.VISIBLE);

		// When the uses_permission resource equals "3", the city label is shown but not tappable,
		// so no city can be picked.
		if ("3".equals(getString(R.string.uses_permission))) {
			selectCity.setEnabled(false);
		} else {
			selectCity.setEnabled(true);
			selectCity.setOnClickListener(selectCityOnClick);
		}

		// 获得默认位置
		cityName = SharePerfenceUtil.getLocationInfo(getApplicationContext())
				.getName();
		// An exception while reading the chosen city is caught and logged, leaving cityName as the
		// located city's name from the line above.
		try {
			// 获得新选定的地址，会覆盖getLocationInfo(getApplicationContext())获得的地址
			cityName = SharePerfenceUtil.getChooseTargetCity(
					getApplicationContext()).getName();
			if (cityName != null)
				selectCity.setText(cityName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 默认
		ClassBeans cityBean = new ClassBeans();
		// Seeds a chosen city only when none is stored: the located city's name, or else the
		// uses_city string with id "36".
		if (SharePerfenceUtil.getChooseTargetCity(this) == null) {
			if (SharePerfenceUtil.getLocationInfo(this) != null) {
				cityBean.setName(SharePerfenceUtil.getLocationInfo(this)
						.getName());
			} else {
				cityBean.setName(getString(R.string.uses_city));
				cityBean.setId("36");
			}
			SharePerfenceUtil.setChooseTargetCity(this, cityBean);
		}
		SharePerfenceUtil.setChooseTargetCity(getApplicationContext(), cityBean);

		// Longitude first, then latitude, joined by a comma. getNetData leaves out the coordinates
		// parameter when this is empty or null.
		coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext())
				.getLon()
				+ ","
				+ SharePerfenceUtil.getLocationInfo(getApplicationContext())
						.getLat();

		// After this, pressing Enter in the search box hides the keyboard and starts a search.
		revampSoftKeyboardButton();

	}

	ArrayList<View> viewlist;

	/**
	 * Opens GoodsInfoActivity for the tapped row with its goods_id and type. arg2 indexes
	 * goodsListBeans directly, so the adapter must be built from that same list, as every
	 * setAdapter call here does.
	 */
	private OnItemClickListener listOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (goodsListBeans.get(arg2) != null) {
				Intent in = new Intent(getApplicationContext(),
						GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBeans.get(arg2).getId());
				Log.v("print", "goods_id:" + goodsListBeans.get(arg2).getId());
				in.putExtra("type", goodsListBeans.get(arg2).getType());
				startActivity(in);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Refreshes the city label on every resume. It prefers the chosen city, then the located
		// city (also saved as the chosen city with id "36"), then the uses_city default, which is
		// saved without an id.
		if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
				&& !TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(
						getApplicationContext()).getName())) {

			selectCity.setText(SharePerfenceUtil.getChooseTargetCity(
					getApplicationContext()).getName());

		} else if (SharePerfenceUtil.getLocationInfo(getApplicationContext()) != null
				&& !TextUtils.isEmpty(SharePerfenceUtil.getLocationInfo(
						getApplicationContext()).getName())) {

			selectCity.setText(SharePerfenceUtil.getLocationInfo(
					getApplicationContext()).getName());

			ClassBeans cityBean = new ClassBeans();
			cityBean.setName(SharePerfenceUtil.getLocationInfo(
					getApplicationContext()).getName());
			cityBean.setId("36");

			SharePerfenceUtil.setChooseTargetCity(getApplicationContext(),
					cityBean);

		} else {

			selectCity.setText(getString(R.string.uses_city));
			ClassBeans cityBean = new ClassBeans();
			cityBean.setName(getString(R.string.uses_city));
			SharePerfenceUtil.setChooseTargetCity(getApplicationContext(),
					cityBean);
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
		setContentView(R.layout.activity_home);

		// The pool must exist before the loaders below, since each fetch is queued on it and
		// skipped when manager is null.
		manager = ThreadPoolManager.getInstance();
		init();

		// Online, four fetches run in parallel and report back through handler: 1000 for goods, 11
		// for the carousel, 21 for categories and 900 for the popup ad. Offline, cached goods and
		// ads are read from SQLite instead.
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			getNetData();
			getImgData();
			getGoodsClassList();
			getPlatformAdNetData();

			// Checks for a new version at most once every three days: 3 × 24 × 60 × 60 × 1000 =
			// 259,200,000 ms must have passed since the stored version time.
			if (System.currentTimeMillis()
					- SharePerfenceUtil
							.getVersionTime(getApplicationContext()) > (3 * 24 * 60 * 60 * 1000)) {
				// 首次判断是否需要更新
				versionUpdate();
			}

		} else {
			// The cache is shown only when both goods and ads are non-empty; otherwise the
			// no-network panel appears.
			goodsListBeans = sqliteHelper.getGoods();
			advertisementBeans = sqliteHelper.getAd();

			if (goodsListBeans.size() > 0 && advertisementBeans.size() > 0) {
				show_noNetwork.setVisibility(View.GONE);
				adapter = new GoodsListAdapter(getApplicationContext(),
						goodsListBeans, imageloader, listItemOptions, true);
				listView.setAdapter(adapter);

				if (advertisementBeans != null
						&& advertisementBeans.size() != 0) {
					// With a single carousel image the dot row is hidden, since there is nothing
					// to page between.
					if (advertisementBeans.size() == 1)
						group.setVisibility(View.GONE);
					else
						group.setVisibility(View.VISIBLE);
					// initviewpage and setPoint both read advertisementBeans, so it must be filled
					// first.
					initviewpage();
					setPoint();
				}
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
			}

			// Same category layout as handler case 21, where the rearrangement is traced with an
			// example.
			classBeans = new ArrayList<ClassBeans>();
			if (goodsClass.size() > 0) {
				if (goodsClass.size() <= 4) {
					for (int i = 0; i < goodsClass.size() - 1; i++) {
						classBeans.add(i, goodsClass.get(i + 1));
					}
					classBeans.add(goodsClass.size() - 1, goodsClass.get(0));
				} else {
					// 存储商品类型的前四项
					for (int i = 0; i < 4; i++) {

						if (!TextUtils.isEmpty(goodsClass.get(i + 1).getName())
								&& goodsClass.get(i + 1).getName()
										.contains("全部")) {
							goodsClass.get(i + 1).setId("-1");
							goodsClass.get(i + 1).setName(
									getString(R.string.category_other));
						}
						classBeans.add(i, goodsClass.get(i + 1));
					}
				}

				// 第四项为其他选项
				goodsClass.get(0).setName(getString(R.string.category_other));
				classBeans.set(3, goodsClass.get(0));
				Log.v("print", "size:" + classBeans.size());

				// 更新Adapter
				homeClassAdapter = new HomeClassAdapter(getApplicationContext(),
						classBeans, wm, imageloader, classOptions);
				// 设置显示商品类型
				gridview_class.setAdapter(homeClassAdapter);
				gridview_class.setNumColumns(4);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the carousel timer on every start, pairing with the shutdown in onStop.
		showPictByTurns();
	}

	@Override
	public void onStop() {
		// Stops further ScrollTask runs while the activity is hidden.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Request code 1 is the city picker started by selectCityOnClick. With no data, the
		// previous city label is restored.
		if (arg0 == 1) {
			if (arg2 == null || "".equals(arg2)) {
				selectCity.setText(cityName);
			} else {
				// A changed city, or a null cityName, flags the goods and merchant data for
				// refresh. Picking the same city leaves those flags alone.
				if (cityName == null
						|| !cityName.equals(arg2.getStringExtra(getString(R.string.city_name)))) {
					SharePerfenceUtil.setUpdateGoodsData(getApplicationContext());
					SharePerfenceUtil.setUpdateMerchantData(getApplicationContext());
				}

				cityName = arg2.getStringExtra(getString(R.string.city_name));

				Log.v("print", "cityname:" + cityName);

				// Saves the picked name and the cityId extra as the chosen city, which onResume
				// and getGoodsClassList read later.
				ClassBeans cb = new ClassBeans();
				cb.setName(cityName);
				cb.setId(arg2.getStringExtra("cityId"));
				SharePerfenceUtil.setChooseTargetCity(getApplicationContext(),
						cb);
				Log.i("msg", "c" + cityName);
				Log.v("print",
						(cityName == null) + "?" + ("".equals(cityName))
								+ SharePerfenceUtil.getChooseTargetCity(this)
										.getName());
				if (cityName != null && !"".equals(cityName)) {
					selectCity.setText(cityName);
				}
			}
		}
	}

	// 触摸屏幕，监听popupWindow是否消失
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the popup is showing, plays the select_up animation, then a pool task waits 400 ms
		// and sends message 211 to handler. popupWindow is cleared at once, so the next touch does
		// not start the animation again.
		if (popupWindow != null && popupWindow.isShowing()) {
			localViewGroup.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.select_up));
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(211);
				}
			});
			popupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	// 初始化viewpage轮播效果

	final void initviewpage() {
		// Builds one ImageView per non-null carousel bean, each with a ViewOnClick holding that
		// bean's index, and has imageloader load its image.
		viewlist = new ArrayList<View>();
		for (int i = 0; i < advertisementBeans.size(); i++) {
			if (advertisementBeans.get(i) != null) {
				ImageView view = new ImageView(getApplicationContext());
				ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				view.setScaleType(ScaleType.CENTER);
				view.setLayoutParams(layout);

				// i indexes advertisementBeans, not viewlist, so a click stays tied to its own
				// bean even when null entries are skipped.
				view.setOnClickListener(new ViewOnClick(i));

				imageloader.displayImage(advertisementBeans.get(i).getPath(),
						view, adBigOptions, new AnimateFirstDisplayListener());
				viewlist.add(view);
			}
		}
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
		goods_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Marks the selected dot and clears the rest. For example, with 3 dots and page 1,
				// points[1] is 'yes' while points[0] and points[2] are 'no'.
				for (int i = 0; i < points.length; i++) {
					points[arg0].setImageResource(R.drawable.home_img_point_yes);
					if (arg0 != i) {
						points[i].setImageResource(R.drawable.home_img_point_no);
					}
				}
				// Keeping currentItem in step means ScrollTask continues from the page the user
				// swiped to.
				currentItem = arg0;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	
	/**
	 * Popup platform ad: its frame, image and close button, bound in init and made visible by
	 * showAdImgView.
	 */
	RelativeLayout home_showad_rlayid;
	ImageView home_showad_ivid;
	ImageView home_closead_ivid;

	/*************************************************** 逻辑方法 开始 ***************************************************/
	/****************************************
	 * 获取商品列表数据 开始
	 ****************************************/
	private void getNetData() {
		// 显示进度条
		startProgressDialog();

		// The progress dialog opened above is closed by handler case 1000 once the goods response
		// has been handled.
		if (isNetworkConnected(getApplicationContext())) {
			if (manager != null) {
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("home", "1");
						if (!"".equals(coordinates) && coordinates != null)
							pram.put("coordinates", coordinates);
						else
							showToast("定位当前位置失败");
						String res = httpUtil.doPost(getString(R.string.ip)
								.concat(getString(R.string.goods_list_url)),
								pram);
						// On a null, empty or unparsable response, goodsListBeans keeps its
						// previous list, and that list is still sent with code 1000.
						if (res != null) {
							try {
								if (!"".equals(res)) {
									goodsListBeans = Utils.analyGoodsList(res);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = Message.obtain();
						msg.obj = goodsListBeans;
						msg.what = 1000;
						handler.sendMessage(msg);
					}
				});
			}
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

	// 平台广告
	private void getPlatformAdNetData() {
		// 显示进度条
		startProgressDialog();

		// Fetches the popup ad list and sends 900 with no payload. showAdImgView then reads
		// PlatformAdBeans directly, so the field must be written before the message is sent, as it
		// is here.
		if (isNetworkConnected(getApplicationContext())) {
			if (manager != null) {
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						String res = httpUtil.doPost(
								getString(R.string.ip).concat(
										getString(R.string.getPlatformAd_url)),
								pram);
						Log.i("wowo", "x" + res);
						if (res != null) {
							try {
								if (!"".equals(res)) {
									PlatformAdBeans = Utils
											.analyPlatformAdBeanList(res);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(900);
					}
				});
			}
		} else {
			showToast(getString(R.string.net_work_not_use));
		}

	}

	// 显示广告图的方法
	private void showAdImgView() {
		// Shows one randomly picked platform ad, only when the list is non-empty and the ad-show
		// preference allows it. For example, with 3 ads nextInt(3) picks 0, 1 or 2.
		if (PlatformAdBeans != null && PlatformAdBeans.size() > 0
				&& SharePerfenceUtil.getShouldAdShow(HomeActivity.this)) {

			int index = new Random().nextInt(PlatformAdBeans.size());
			if (PlatformAdBeans.get(index).getShowonce() != null) {
				// Only a pick whose showonce is "2" is displayed and remembered; any other pick
				// shows nothing this time.
				if (PlatformAdBeans.get(index).getShowonce().equals("2")) {
					if (PlatformAdBeans.get(index).getPath() != null) {
						Log.i("wowo", "a"
								+ PlatformAdBeans.get(index).getPath());
						home_showad_rlayid.setVisibility(View.VISIBLE);
						imageloader.displayImage(PlatformAdBeans.get(index)
								.getPath(), home_showad_ivid, adSmallOptions);
					}
					// onClick reads adindex to open this ad's jump URL or to save its hour when
					// the popup is closed.
					adindex = index;

				}

			}
		}
	}

	// 获取商品类型集合
	private void getGoodsClassList() {
		// Requests the category tree for one city and sends the result to handler with code 21.
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {

					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));

					// City order: the stored chosen city's name, then the located city's name,
					// then the uses_city string.
					if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
							&& !TextUtils.isEmpty(SharePerfenceUtil
									.getChooseTargetCity(
											getApplicationContext()).getName())) {
						pram.put("city", SharePerfenceUtil
								.getChooseTargetCity(getApplicationContext())
								.getName());
					} else if (!TextUtils.isEmpty(SharePerfenceUtil
							.getLocationInfo(getBaseContext()).getName())) {
						pram.put(
								"city",
								SharePerfenceUtil.getLocationInfo(
										getBaseContext()).getName());

					} else {
						pram.put("city", getString(R.string.uses_city));
					}

					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.getGoodsMultilevelClassification_url)), pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								goodsClass = Utils.analygetInforClassList(res,"getGoodsMultilevelClassification");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// When the response is null, empty or unparsable, the previous goodsClass is
					// sent unchanged.
					Message msg = Message.obtain();
					msg.obj = goodsClass;
					msg.what = 21;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/****************************************
	 * 获取商品列表数据 结束
	 ****************************************/

	/****************************************
	 * 获取轮播图片 开始
	 ****************************************/
	private void getImgData() {
		// Carousel ad fetch. The parsed list goes to handler code 11, which copies it into
		// advertisementBeans.
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.advertisement_url)),
							pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								adBeans = Utils.analyAdvertisement(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = adBeans;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/****************************************
	 * 获取轮播图片 结束
	 ****************************************/

	// handler机制
	private Handler handler = new Handler() {
		// Created as a field initializer, so it is bound to the main thread's Looper. Every view
		// update from the pool tasks goes through here, keyed by msg.what.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Closes the progress dialog after 500 ms; the TimerTask runs on the Timer's own
			// thread.
			case 0:
				// 延时关闭进度条
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
					}
				}, 500);
				break;
			case 900:
				// 展示广告图片的方法

				showAdImgView();

				break;
			// advertisementBeans is replaced in place only when the new list has entries, so an
			// empty fetch keeps the current carousel.
			case 11:
				// 显示轮播区域内容
				adBeans = (List<AdvertisementBean>) msg.obj;
				Log.v("print", "ad-size:" + adBeans.size());
				show_img.setVisibility(View.GONE);

				// 购物广告图
				if (adBeans != null && !adBeans.isEmpty())
					advertisementBeans.clear();
				if (adBeans != null && !adBeans.isEmpty())
					for (int i = 0; i < adBeans.size(); i++) {
						advertisementBeans.add(i, adBeans.get(i));
					}

				// With nothing to show, returns before touching the dots, the cache or the pager.
				if (advertisementBeans == null
						|| advertisementBeans.size() == 0)
					return;

				if (advertisementBeans.size() == 1)
					group.setVisibility(View.GONE);
				else
					group.setVisibility(View.VISIBLE);
				// 持久化数据
				if (!Constant.dbadlocked && manager != null)
					manager.addTask(new AddAdTask(HomeActivity.this));

				// Once this flag is set, later loads skip queuing AddAdTask for as long as it
				// stays true.
				Constant.dbadlocked = true;

				// 显示底部广告图
				if (smallAdBeans.size() > 0) {
					// Bottom images: item 0 goes into img_ad1, and item 1 into img_ad2 when
					// present.
					String imageUrl = smallAdBeans.get(0).getPath();
					imageloader.displayImage(imageUrl, img_ad1, adSmallOptions);

					if (smallAdBeans.size() > 1) {
						String image = smallAdBeans.get(1).getPath();
						imageloader.displayImage(image, img_ad2, adSmallOptions);
					}
				} else
					show_img.setVisibility(View.GONE);
				// The pager and dots are rebuilt from the whole advertisementBeans list on each
				// load.
				initviewpage();
				setPoint();
				break;

			// Posted by ScrollTask every 4 seconds to show currentItem.
			case 100:
				goods_viewpager.setCurrentItem(currentItem);
				break;
			// Rearranges categories for the grid. With n ≤ 4 items, entries 1..n-1 fill cells
			// 0..n-2 and entry 0 takes the last cell, so [A,B,C] becomes [B,C,A]. With more items,
			// entries 1..4 fill cells 0..3, then cell 3 is replaced by entry 0 renamed to the
			// 'other' category, so [X,A,B,C,D,E] becomes [A,B,C,X].
			case 21:
				classBeans = new ArrayList<ClassBeans>();
				goodsClass = (List<ClassBeans>) msg.obj;
				classBeans = new ArrayList<ClassBeans>();
				if (goodsClass.size() > 0) {
					if (goodsClass.size() <= 4) {
						for (int i = 0; i < goodsClass.size() - 1; i++) {
							classBeans.add(i, goodsClass.get(i + 1));
						}
						classBeans.add(goodsClass.size() - 1, goodsClass.get(0));
					} else {
						// 存储商品类型的前四项
						for (int i = 0; i < 4; i++) {
							// Any of entries 1..4 whose name contains 全部 becomes an 'other' cell
							// with id "-1". Because it then matches category_other by name, the
							// grid click gives it categoryindex 0.
							if (!TextUtils.isEmpty(goodsClass.get(i + 1).getName())
									&& goodsClass.get(i + 1).getName().contains("全部")) {

								goodsClass.get(i + 1).setId("-1");
								goodsClass.get(i + 1).setName(
										getString(R.string.category_other));
							}

							classBeans.add(i, goodsClass.get(i + 1));
						}
						Log.v("print", "insert--size:" + classBeans.size());

						// 第四项为其他选项
						goodsClass.get(0).setName(getString(R.string.category_other));
						classBeans.set(3, goodsClass.get(0));
					}
					Log.v("print", "size:" + classBeans.size());

					// 更新Adapter
					homeClassAdapter = new HomeClassAdapter(
							getApplicationContext(), classBeans, wm,
							imageloader, classOptions);
					for (ClassBeans cl : classBeans) {
						Log.v("Message", cl.getName() + "----" + cl.getId()
								+ "----" + cl.getIcon());
					}
					// 设置显示商品类型
					gridview_class.setAdapter(homeClassAdapter);
					gridview_class.setNumColumns(4);
				}
				break;
			// Sent by versionUpdate when the server version equals the installed one; it stores a
			// true state flag.
			case 201:
				SharePerfenceUtil.saveState(getApplicationContext(), true);
				break;
			// When the server version differs from getClientVersion, UpdateUtil takes over the
			// update flow; when it is equal, the no-update toast shows.
			case 202:

				if (!"".equals(versionBean) && versionBean != null) {
					if (!getClientVersion().equals(versionBean.getVersion())) {
						updateUtil = new UpdateUtil(HomeActivity.this,
								versionBean);
					} else if (getClientVersion().equals(
							versionBean.getVersion())) {
						showToast(getString(R.string.version_noupdate));
						if (updateUtil != null)
							UpdateUtil.UserCancleDownload();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				} else {
					showToast(getString(R.string.version_noupdate));
				}
				break;
			// Search results: a null list shows the no-data hint, and the dialog closes in either
			// case.
			case 300:
				searchLists = (List<SearchList>) msg.obj;
				if (searchLists == null || "".equals(searchLists)) {
					showToast(getString(R.string.not_aboat_hint_data));
				} 
				stopProgressDialog();
				break;
			// A null list shows the no-data panel. Otherwise a new adapter replaces the list's
			// adapter, and the goods are cached unless Constant.dbgoodslocked is set.
			case 1000:
				goodsListBeans = (List<GoodsListBean>) msg.obj;
				if (goodsListBeans == null || "".equals(goodsListBeans)) {
					show_noData.setVisibility(View.VISIBLE);
				} else {
					show_noData.setVisibility(View.GONE);
					adapter = new GoodsListAdapter(getApplicationContext(),
							goodsListBeans, imageloader, listItemOptions, true);
					listView.setAdapter(adapter);

					// 持久化数据
					if (!Constant.dbgoodslocked && manager != null)
						manager.addTask(new Runnable() {
							// Reads goodsListBeans when the task runs, so it stores whatever list
							// the field holds at that time.
							public void run() {
								sqliteHelper.addGoods(goodsListBeans);
							}
						});
				}
				// Closes the dialog opened by getNetData.
				stopProgressDialog();
				break;
			}
		}

	};

	// 为左右轮播视图加标签
	final void setPoint() {
		// Old dots are cleared first so repeated loads don't add to them. The first dot starts
		// selected, matching the freshly set pager.
		group.removeAllViews();
		points = new ImageView[advertisementBeans.size()];
		for (int i = 0; i < advertisementBeans.size(); i++) {
			point = new ImageView(this);
			point.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			// 8 px of right padding spaces the dots apart.
			point.setPadding(0, 0, 8, 0);
			points[i] = point;
			if (i == 0) {
				points[i].setImageResource(R.drawable.home_img_point_yes);
			} else {
				points[i].setImageResource(R.drawable.home_img_point_no);
			}
			group.addView(points[i]);
		}
	}

	/**
	 * Click handler for one carousel image, bound to its index in advertisementBeans.
	 */
	class ViewOnClick implements OnClickListener {
		int currentIndex = -1;

		public ViewOnClick(int index) {
			currentIndex = index;
		}

		@Override
		public void onClick(View v) {
			if (currentIndex != -1) {
				Intent in = null;
				int adType = 0;
				// A null or non-numeric type stays 0 and falls to default, so the tap does
				// nothing. Type 1 opens goods details with type "1"; type 2 opens information
				// details.
				if (advertisementBeans.get(currentIndex).getType() != null)
					try {
						adType = Integer.valueOf(advertisementBeans
								.get(currentIndex).getType());
						Log.i("id", adType + "");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				switch (adType) {
				case 1:
					in = new Intent(HomeActivity.this, GoodsInfoActivity.class);
					in.putExtra("type", "1");
					in.putExtra("goods_id", advertisementBeans.get(currentIndex)
							.getId());
					break;
				case 2:
					in = new Intent(HomeActivity.this,
							InformationInfoActivity.class);
					in.putExtra("information_id",
							advertisementBeans.get(currentIndex).getId());
					break;
				default:
					break;
				}
				if (in != null)
					startActivity(in);
			}
		}
	}

	private OnClickListener informationOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(getApplicationContext(), MyActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * On a refresh tap, if online, it reloads the goods and carousel but not the categories or
	 * popup ad, and checks versions at most once a week: 7 × 24 × 3600 × 1000 = 604,800,000 ms.
	 * Offline, it repeats onCreate's cache fallback.
	 */
	private OnClickListener updateOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {

				show_noNetwork.setVisibility(View.GONE);
				getNetData();
				getImgData();
				if (System.currentTimeMillis()
						- SharePerfenceUtil
								.getVersionTime(getApplicationContext()) > 604800000L) {
					versionUpdate();
				}
			} else {
				goodsListBeans = sqliteHelper.getGoods();
				advertisementBeans = sqliteHelper.getAd();

				if (goodsListBeans.size() > 0 && advertisementBeans.size() > 0) {
					show_noNetwork.setVisibility(View.GONE);
					adapter = new GoodsListAdapter(getApplicationContext(),
							goodsListBeans, imageloader, listItemOptions, true);
					listView.setAdapter(adapter);

					if (advertisementBeans == null
							|| advertisementBeans.size() == 0)
						return;
					if (advertisementBeans.size() == 1)
						group.setVisibility(View.GONE);
					else
						group.setVisibility(View.VISIBLE);
					initviewpage();
					setPoint();
				} else {
					show_noNetwork.setVisibility(View.VISIBLE);
				}
				// Message 0 closes the dialog opened above.
				handler.sendEmptyMessage(0);
			}
		}
	};

	// 开启图片轮播线程
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor thread; currentItem wraps, e.g. with 3 dots 0→1→2→0. The dots
			// follow on the UI thread (onPageSelected); nothing moves before the first load.
			if (points == null)
				return;
			synchronized (goods_viewpager) {
				if ((points.length - 1) > currentItem)
					currentItem += 1;
				else
					currentItem = 0;
				handler.sendEmptyMessage(100);// 这里通过UI线程更新主界面
			}
		}
	}

	// 开启循环广告语图片
	public void showPictByTurns() {
		// The first advance comes after 1 s, then one every 4 s at a fixed rate on a single
		// background thread.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
				TimeUnit.SECONDS);
	}

	// 修改回车，点击回车键，关闭输入键盘 搜索
	private void revampSoftKeyboardButton() {
		// Acts only on the key-up of Enter, so one press starts one search. Returning false lets
		// the EditText still handle the key.
		keyword.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 回车键
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& event.getAction() == KeyEvent.ACTION_UP) {
					colseKey();
					search();
				}
				return false;
			}
		});
	}

	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0); // 隐藏键盘
	}

	private void search() {
		searchName = keyword.getText().toString();
		// Non-empty text opens SearchActivity with the text and the type field ("0" unless
		// changed). The box is cleared in either case.
		if (searchName != null && !"".equals(searchName)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SearchActivity.class);
			intent.putExtra("name", searchName);
			intent.putExtra("type", type);
			startActivity(intent);
		} else {
			showToast("搜索内容不能为空");
		}
		keyword.setText("");
	}

	/**
	 * Queries the server version and reports 200 when nothing was parsed, 201 when it equals the
	 * installed version and 202 otherwise. A parse exception leaves versionBean at its previous
	 * value.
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
					String result = req.doPost(getString(R.string.ip)
							.concat(getString(R.string.get_version_url)), pram);

					// 解析版本信息
					try {
						versionBean = Utils.analyversion(result, HomeActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (versionBean == null || "".equals(versionBean)) {
						handler.sendEmptyMessage(200);
					} else if (getClientVersion().equals(
							versionBean.getVersion())) {
						handler.sendEmptyMessage(201);
					} else {
						handler.sendEmptyMessage(202);
					}
				}
			});
		}
	}

	// 获取当前版本名
	public String getClientVersion() {
		// Reads versionName of this app's own package. versionUpdate and handler case 202 compare
		// it with the server's version string.
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back's down event, calls exitSystem; the default back handling is skipped below.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
		}
		// Consumes BACK only; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Positive button opens LoginActivity with type "1"; negative just dismisses the dialog.
	 */
	public void loginAlertDialog(ComponentName cn) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(getApplicationContext(),
								LoginActivity.class);
						it.putExtra("type", "1");
						startActivity(it);
					}
				});
		builder.setNegativeButton("稍后再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		Intent in = new Intent();
		// The shared Intent in is only filled and started by the two bottom-ad branches.
		switch (v.getId()) {
		case R.id.shopcar_ivid:

			// A non-null, non-empty saved user id counts as logged in and opens MyActivity;
			// otherwise the login prompt shows.
			if (SharePerfenceUtil.getUserInfo(getApplicationContext()).getId() != null
					&& !"".equals(SharePerfenceUtil.getUserInfo(
							getApplicationContext()).getId())) {

				startActivity(new Intent(this, MyActivity.class));
			} else {
				loginAlertDialog(new ComponentName(HomeActivity.this,
						MyShopCarActivity.class));
			}
			break;
		case R.id.home_showad_rlayid:// 点击打开广告链接
			// Opens the popup ad's jumpurl with ACTION_VIEW only when adindex is set and in range
			// and the URL is non-null and non-empty. A failure to start the activity is caught and
			// logged.
			if (adindex != -1
					&& !(PlatformAdBeans == null
							|| PlatformAdBeans.size() <= adindex
						|| PlatformAdBeans.get(adindex).getJumpurl()==null)) {
				if (PlatformAdBeans.get(adindex).getJumpurl()==null || PlatformAdBeans.get(adindex).getJumpurl().equals("")) {
					return ;
				}
				try {
					 Intent intent = new  Intent();  
			         intent.setAction(Intent.ACTION_VIEW);  
			         Uri content_url = Uri.parse(PlatformAdBeans.get(adindex).getJumpurl());  
			         intent.setData(content_url);  
			         startActivity(intent);  
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			break;
		case R.id.home_closead_ivid:// 点击X号关闭广告
			// Saves the ad's hour value before hiding. With adindex still -1, get throws; the
			// exception is caught and the frame is hidden anyway.
			try {
				SharePerfenceUtil.saveAdTime(getApplicationContext(), PlatformAdBeans.get(adindex).getHour());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			home_showad_rlayid.setVisibility(View.GONE);
			break;
		// Bottom ad 1: type "1" opens goods details. Any other or null type opens information
		// details, with information_id added only when the id is non-null.
		case R.id.img_ad1:
			if (smallAdBeans == null || smallAdBeans.size() <= 0)
				return;
			if (smallAdBeans.get(0) != null
					&& smallAdBeans.get(0).getType() != null
					&& "1".equals(smallAdBeans.get(0).getType())) {
				in.setClass(getApplicationContext(), GoodsInfoActivity.class);
				in.putExtra("type", "1");
				in.putExtra("goods_id", smallAdBeans.get(0).getId());
			} else {
				in.setClass(getApplicationContext(),
						InformationInfoActivity.class);
				if (smallAdBeans.get(0).getId() != null)
					in.putExtra("information_id", smallAdBeans.get(0).getId());
			}
			startActivity(in);
			break;
		case R.id.img_ad2:
			// Same as img_ad1 for the second bottom ad, which needs at least two entries.
			if (smallAdBeans == null || smallAdBeans.size() <= 1)
				return;
			if (smallAdBeans.get(1) != null
					&& smallAdBeans.get(1).getType() != null
					&& "1".equals(smallAdBeans.get(1).getType())) {
				in.setClass(getApplicationContext(), GoodsInfoActivity.class);
				in.putExtra("type", "1");
				in.putExtra("goods_id", smallAdBeans.get(1).getId());
			} else {
				in.setClass(getApplicationContext(),
						InformationInfoActivity.class);
				if (smallAdBeans.get(1).getId() != null)
					in.putExtra("information_id", smallAdBeans.get(1).getId());
			}
			startActivity(in);
			break;
		}
	}

}
