/*
 * Shows one product, fetched by the "goods_id" extra, and lets a logged-in user add it to the
 * local cart, mark or unmark it as a favourite, and open a share window. Each server call runs
 * inside a task given to manager and reports back to handler. getNetData sends the bean as message
 * 1000. collect and deleteCollect store their parsed result in callback and delcallback, then send
 * 12 and 14. The field collect holds the favourite state ("1" is on) and decides which request a
 * tap sends. goods stays null until message 1000 brings a bean, and the buttons check it first.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.GoodsListBean;
import com.renrorio.zxj.beans.Order;
import com.renrorio.zxj.db.ShopcarSqliteHelper;
import com.renrorio.zxj.utils.AnimateFirstDisplayListener;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.StringUtil;
import com.renrorio.zxj.utils.SysUtils;
import com.renrorio.zxj.utils.Utils;
import com.renrorio.zxj.view.SharePopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 商品详情：加入购物车（本地）、收藏、分享。
 * handler: 1000 详情, 12 收藏结果, 14 取消收藏结果
 */
@SuppressLint("HandlerLeak")
public class GoodsInfoActivity extends StsActivity {

	ImageView back_img_id, goods_collect, goods_img;
	TextView page_title, goods_name, goods_price, goods_merchant, goods_details;
	TextView goods_share, goods_add_cart;
	String goodsId;
	/**
	 * collect mirrors the favourite icon; callback and delcallback are written inside the queued
	 * task and read by handler once the matching empty message arrives.
	 */
	String collect, callback, delcallback;
	GoodsListBean goods;
	SharePopWindow sharePopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info);
		getIntentData();
		init();
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getNetData();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	// 调用方还会带 type（进入来源），本页不区分
	private void getIntentData() {
		goodsId = getIntent().getStringExtra("goods_id");
	}

	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		goods_collect = (ImageView) findViewById(R.id.search_img_id);
		goods_img = (ImageView) findViewById(R.id.goods_info_img);
		goods_name = (TextView) findViewById(R.id.goods_info_name);
		goods_price = (TextView) findViewById(R.id.goods_info_price);
		goods_merchant = (TextView) findViewById(R.id.goods_info_merchant);
		goods_details = (TextView) findViewById(R.id.goods_info_details);
		goods_share = (TextView) findViewById(R.id.goods_info_share);
		goods_add_cart = (TextView) findViewById(R.id.goods_info_add_cart);

		page_title.setText(getString(R.string.goods_info_title));
		back_img_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		goods_collect.setOnClickListener(collectOnClickListener);
		goods_add_cart.setOnClickListener(addCartOnClickListener);
		goods_share.setOnClickListener(shareOnClickListener);
	}

	/**
	 * Read fresh on every call, so a login made while this page is open is seen by the next tap.
	 */
	private String getUid() {
		return SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
	}

	private void showText() {
		goods_name.setText(goods.getName());
		if (!TextUtils.isEmpty(goods.getPrice())) {
			// A non-empty price is formatted by StringUtil and given a currency suffix; an empty
			// one shows the fixed 面议 label instead.
			goods_price.setText(StringUtil.dealWithPrice(goods.getPrice()) + "元");
		} else {
			goods_price.setText("面议");
		}
		if (!TextUtils.isEmpty(goods.getCompany())) {
			goods_merchant.setText(getString(R.string.goods_merchant, goods.getCompany()));
		}
		// HTML details take priority over the plain intro; if both are empty, the view keeps its
		// layout text.
		if (!TextUtils.isEmpty(goods.getDetails())) {
			goods_details.setText(Html.fromHtml(goods.getDetails()));
		} else if (!TextUtils.isEmpty(goods.getIntro())) {
			goods_details.setText(goods.getIntro());
		}
		imageloader.displayImage(goods.getIcon(), goods_img, detailsOptions,
				new AnimateFirstDisplayListener());
		collect = goods.getCollect();
		// Anything other than "1", including null, shows the unmarked icon, and the next tap then
		// calls collect().
		goods_collect.setBackgroundResource("1".equals(collect) ? R.drawable.collect1 : R.drawable.collect2);
	}

	/**
	 * 加入购物车：一个商家订单，含本商品一件
	 */
	private void addCart() {
		// An empty freight becomes "0", and the same value is set on both the item and the order.
		String freight = TextUtils.isEmpty(goods.getFreight()) ? "0" : goods.getFreight();
		Order item = new Order();
		item.setGid(goods.getId());
		item.setGoodsName(goods.getName());
		item.setCount("1");
		item.setPrice(goods.getPrice());
		item.setIcon(goods.getIcon());
		item.setNature(goods.getNature());
		item.setClassName(goods.getClassName());
		item.setE_uid(goods.getE_uid());
		item.setFreight(freight);
		List<Order> items = new ArrayList<Order>();
		items.add(item);

		Order order = new Order();
		order.setName(goods.getCompany());
		order.setE_uid(goods.getE_uid());
		order.setTel(goods.getTel());
		order.setFreight(freight);
		// With a single item of count 1, the order total is just the unit price; e.g. price "12.5"
		// gives totalPrice "12.5".
		order.setTotalPrice(goods.getPrice());
		order.setOrderList(items);
		// A result of -1 counts as failure; any other id counts as added.
		int id = new ShopcarSqliteHelper(this).addOrderList(order, 1, getUid());
		showToast(getString(id != -1 ? R.string.add_cart_ok : R.string.add_cart_fail));
	}

	private View.OnClickListener addCartOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Login is checked before goods, so a guest sees the login prompt even while the
			// details are still loading.
			if (TextUtils.isEmpty(getUid())) {
				SysUtils.loginAlertDialog(GoodsInfoActivity.this);
			} else if (goods != null) {
				addCart();
			} else {
				showToast(getString(R.string.goods_not_data));
			}
		}
	};

	private View.OnClickListener collectOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (TextUtils.isEmpty(getUid())) {
				SysUtils.loginAlertDialog(GoodsInfoActivity.this);
			} else if (goods != null) {
				// The dialog opened here is closed by handler under case 12 or 14.
				startProgressDialog();
				if ("1".equals(collect)) {
					deleteCollect();
				} else {
					collect();
				}
			} else {
				showToast(getString(R.string.goods_not_data));
			}
		}
	};

	private View.OnClickListener shareOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The button stays disabled until the window reports done or its cancel button is
			// tapped, so repeated taps cannot stack share windows.
			goods_share.setEnabled(false);
			sharePopWindow = new SharePopWindow(GoodsInfoActivity.this, null,
					goods != null ? goods.getName() : "",
					getString(R.string.ip), new SharePopWindow.PopCallback() {
						public void isDone(boolean bool) {
							goods_share.setEnabled(true);
						}
					});
			sharePopWindow.btn_share_cancel_id.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sharePopWindow.dismiss();
					goods_share.setEnabled(true);
				}
			});
			// Anchored at the bottom edge of the page root.
			sharePopWindow.showAtLocation((View) findViewById(R.id.goods_info_root), Gravity.BOTTOM, 0, 0);
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				// goods is replaced by whatever arrives, null included, so after a failed load the
				// buttons report no data.
				goods = (GoodsListBean) msg.obj;
				if (goods != null) {
					showText();
				} else {
					showToast(getString(R.string.goods_not_data));
				}
				stopProgressDialog();
				break;
			case 12:
				// 与商户收藏相同：1 成功，2 已收藏则取消收藏
				if ("1".equals(callback)) {
					showToast(getString(R.string.collect_successd));
					collect = "1";
					goods_collect.setBackgroundResource(R.drawable.collect1);
				} else if ("2".equals(callback)) {
					// The break skips stopProgressDialog, so the dialog stays open through the
					// chained removal until message 14 closes it.
					deleteCollect();
					break;
				} else {
					// A null callback, from no reply or bad JSON, also lands here.
					showToast(getString(R.string.collect_fial));
				}
				stopProgressDialog();
				break;
			case 14:
				if ("1".equals(delcallback)) {
					showToast(getString(R.string.cancelcollect_successd));
					// After a removal collect becomes "2", so the next tap adds the favourite
					// again.
					collect = "2";
					goods_collect.setBackgroundResource(R.drawable.collect2);
				} else {
					showToast(getString(R.string.cancelcollect_fial));
				}
				stopProgressDialog();
				break;
			}
		}
	};

	/**
	 * 获取商品详情
	 */
	private void getNetData() {
		manager.addTask(new Runnable() {
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("goods_id", goodsId);
				// uid is sent only for a logged-in user; guests send the request without it.
				if (!TextUtils.isEmpty(getUid())) {
					pram.put("uid", getUid());
				}
				String res = new HttpUtil().doPost(
						getString(R.string.ip).concat(getString(R.string.goods_info_url)), pram);
				GoodsListBean bean = null;
				if (res != null && !"".equals(res)) {
					try {
						bean = Utils.analyGoodsInfo(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = bean;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 收藏
	 */
	private void collect() {
		manager.addTask(new Runnable() {
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", getUid());
				pram.put("type_id", goodsId);
				// type "2" is the same value CollectListActivity sends by default for its goods
				// favourites.
				pram.put("type", "2");
				String res = new HttpUtil().doPost(
						getString(R.string.ip).concat(getString(R.string.collect_url)), pram);
				// Cleared before the request, so a result from an earlier tap cannot be mistaken
				// for this one.
				callback = null;
				if (res != null && !"".equals(res)) {
					try {
						callback = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(12);
			}
		});
	}

	/**
	 * 取消收藏
	 */
	private void deleteCollect() {
		manager.addTask(new Runnable() {
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", getUid());
				pram.put("type", "2");
				// Removal sends the goods id as "id", while adding sends it as "type_id".
				pram.put("id", goodsId);
				String res = new HttpUtil().doPost(
						getString(R.string.ip).concat(getString(R.string.delete_collect_url)), pram);
				// Reset for the same reason as callback in collect().
				delcallback = null;
				if (res != null && !"".equals(res)) {
					try {
						delcallback = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(14);
			}
		});
	}
}
