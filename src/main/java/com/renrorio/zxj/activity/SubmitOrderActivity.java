/*
 * Confirms an order built from the goods in the static Constant.cacheOrderlist, showing them and
 * the rounded total passed in the intent. Submitting checks login, a non-empty list and network in
 * that order, then posts a cart JSON array and the total on a background task. The server's check
 * result is stored in submitCallback, and the handler reads it on the main thread. On success it
 * removes the bought goods from the local cart when the screen came from the cart, then opens the
 * unpaid orders list and closes.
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
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.Order;
import com.renrorio.zxj.constant.Constant;
import com.renrorio.zxj.db.ShopcarSqliteHelper;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.SysUtils;
import com.renrorio.zxj.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单：显示购物车结算的商品（Constant.cacheOrderlist）和总价，提交后从购物车移除并打开未付款订单
 */
@SuppressLint("HandlerLeak")
public class SubmitOrderActivity extends StsActivity {

	ImageView back_img_id;
	TextView page_title, total_tv, submit;
	ListView listView;
	/**
	 * Comes from the intent extra and defaults to 0; it is never recomputed from the listed goods.
	 */
	double totalPrice;
	/**
	 * submitCallback is written by the background task and read only after the handler receives
	 * message 11.
	 */
	String fromCart, claim, submitCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_list);
		totalPrice = getIntent().getDoubleExtra("totalPrice", 0);
		fromCart = getIntent().getStringExtra("fromCart");
		claim = getIntent().getStringExtra("claim");
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		listView = (ListView) findViewById(R.id.content_listView);
		total_tv = (TextView) findViewById(R.id.order_totalprice);
		submit = (TextView) findViewById(R.id.submit_order);
		findViewById(R.id.order_bottom_bar).setVisibility(View.VISIBLE);
		page_title.setText(getString(R.string.submit_order_title));
		total_tv.setText(getString(R.string.order_total, "" + subTwoNum(totalPrice)));
		// The caller must fill Constant.cacheOrderlist before starting this screen; the adapter
		// and the submit path both read it.
		listView.setAdapter(new MyOrderActivity.OrderGoodsAdapter(this, Constant.cacheOrderlist,
				imageloader, listItemOptions));
		back_img_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(submitOnClickListener);
	}

	/**
	 * Read fresh on each call, so a login made while this screen is open counts at submit time.
	 */
	private String getUid() {
		return SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
	}

	/**
	 * 购物车格式：[{"gid":"101","count":2}]
	 */
	private String getCartInfo() {
		// Emits one object per goods item across all orders; two orders with one and two goods
		// give a three-element array. If a put throws, the array built so far is still returned.
		JSONArray js = new JSONArray();
		try {
			for (Order order : Constant.cacheOrderlist) {
				for (Order item : order.getOrderList()) {
					JSONObject obj = new JSONObject();
					obj.put("gid", item.getGid());
					obj.put("count", item.getCount());
					js.put(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	private View.OnClickListener submitOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (TextUtils.isEmpty(getUid())) {
				SysUtils.loginAlertDialog(SubmitOrderActivity.this);
			} else if (Constant.cacheOrderlist == null || Constant.cacheOrderlist.size() == 0) {
				showToast(getString(R.string.select_goods_pay));
			} else if (!isNetworkConnected(getApplicationContext())) {
				showToast(getString(R.string.net_work_not_use));
			} else {
				// Disabled until the handler runs, so repeated taps cannot send the same order
				// twice.
				submit.setEnabled(false);
				startProgressDialog();
				submitOrder();
			}
		}
	};

	private void submitOrder() {
		// Built on the main thread before the task is queued.
		final String cartInfo = getCartInfo();
		manager.addTask(new Runnable() {
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", getUid());
				pram.put("cartInfo", cartInfo);
				// Sends the same two-decimal total that is shown in total_tv.
				pram.put("total_price", "" + subTwoNum(totalPrice));
				// When no claim extra was given, "2" is sent.
				pram.put("claim", claim == null ? "2" : claim);
				String res = new HttpUtil().doPost(
						getString(R.string.ip).concat(getString(R.string.submitOrder_url)), pram);
				// Reset first so a "1" from an earlier attempt cannot count as success for this
				// one.
				submitCallback = null;
				if (res != null && !"".equals(res)) {
					try {
						submitCallback = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The message carries no data; the result travels in submitCallback.
				handler.sendEmptyMessage(11);
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				stopProgressDialog();
				submit.setEnabled(true);
				// Only the exact string "1" counts as success; null or any other value shows the
				// failure toast.
				if ("1".equals(submitCallback)) {
					showToast(getString(R.string.submit_order_ok));
					// 购物车结算时 MyShopCarActivity.setOrderList 已把选中的商品（含原总价）放进 cacheDeletelist
					if ("1".equals(fromCart)) {
						// Only when fromCart is "1" are the items in Constant.cacheDeletelist
						// removed from this user's local cart.
						new ShopcarSqliteHelper(SubmitOrderActivity.this).deleteOrderItem(
								Constant.cacheDeletelist, getUid());
					}
					Intent it = new Intent(getApplicationContext(), MyOrderActivity.class);
					it.putExtra("type", "1");
					it.putExtra("name", getString(R.string.nopay_order));
					startActivity(it);
					// Finishing means back from the unpaid orders list does not return to this
					// confirmed form.
					finish();
				} else {
					showToast(getString(R.string.submit_order_fail));
				}
			}
		}
	};
}
