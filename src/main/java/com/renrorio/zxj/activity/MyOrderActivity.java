/*
 * Shows one category of the user's orders, chosen by the type extra, as a flat list of goods rows.
 * onCreate picks the type and title, checks login and network, and starts getData, which posts uid
 * and type on a background task. The handler builds an OrderGoodsAdapter from the parsed orders on
 * the main thread. The click listener reads rows back from that adapter, and only used orders lead
 * to the comment screen. Unlike the address list, the data loads once in onCreate and is not
 * refreshed on return.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.Order;
import com.renrorio.zxj.utils.AnimateFirstDisplayListener;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.SysUtils;
import com.renrorio.zxj.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的订单：type 1 未付款，2 已付款未使用，3 已使用（可评价）。
 * 不带 type（评价完成后返回）时显示 3。
 */
@SuppressLint("HandlerLeak")
public class MyOrderActivity extends StsActivity {

	ImageView back_img_id;
	TextView page_title;
	ListView listView;
	RelativeLayout show_noData;
	String type, uid;
	OrderGoodsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_list);
		// With a type extra its value is used as is, so an unknown value is sent to the server and
		// titled as used orders.
		type = getIntent().hasExtra("type") ? getIntent().getStringExtra("type") : "3";
		String name = getIntent().getStringExtra("name");
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		listView = (ListView) findViewById(R.id.content_listView);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		// A name extra, such as the one SubmitOrderActivity passes, overrides the title derived
		// from type.
		if (name == null) {
			name = getString("1".equals(type) ? R.string.nopay_order
					: "2".equals(type) ? R.string.nouse_order : R.string.use_order);
		}
		page_title.setText(name);
		back_img_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(listOnItemClickListener);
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
		manager.addTask(new Runnable() {
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", uid);
				// The same type string that picks the title also filters the orders on the server.
				pram.put("type", type);
				String res = new HttpUtil().doPost(
						getString(R.string.ip).concat(getString(R.string.getOrderList_url)), pram);
				List<Order> list = null;
				// A null, empty or unparsable response leaves list null and the empty view is
				// shown.
				if (res != null && !"".equals(res)) {
					try {
						list = Utils.analyOrderList(res);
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
				List<Order> list = (List<Order>) msg.obj;
				if (list != null && list.size() > 0) {
					show_noData.setVisibility(View.GONE);
					// Kept in a field because the item-click listener reads the tapped goods row
					// from it.
					adapter = new OrderGoodsAdapter(MyOrderActivity.this, list, imageloader, listItemOptions);
					listView.setAdapter(adapter);
				} else {
					show_noData.setVisibility(View.VISIBLE);
				}
				stopProgressDialog();
			}
		}
	};

	/**
	 * 已使用的订单：点击商品去评价
	 */
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Rows can only be tapped after the handler has set the adapter, so adapter is
			// non-null here.
			if ("3".equals(type)) {
				// arg2 indexes the flattened goods rows, not the orders; for example, an order
				// with two goods fills positions 0 and 1.
				Order item = (Order) adapter.getItem(arg2);
				Intent it = new Intent(getApplicationContext(), SendCommentActivity.class);
				it.putExtra("gid", item.getGid());
				it.putExtra("infoId", item.getInfoId());
				startActivity(it);
			}
		}
	};

	/**
	 * 按商家分组的订单展开为商品行；SubmitOrderActivity 也用它显示结算的商品
	 */
	public static class OrderGoodsAdapter extends BaseAdapter {
		Context con;
		List<Order> items = new ArrayList<Order>();
		/**
		 * Parallel to items: infos.get(i) is the order label for items.get(i).
		 */
		List<String> infos = new ArrayList<String>();
		ImageLoader imageloader;
		DisplayImageOptions options;

		public OrderGoodsAdapter(Context con, List<Order> orders, ImageLoader imageloader,
				DisplayImageOptions options) {
			this.con = con;
			this.imageloader = imageloader;
			this.options = options;
			// Orders whose orderList is null add no rows. Each goods row copies its order's label,
			// the name plus two spaces and the order number when it has one. For example, an order
			// named "Shop" with number "20" and three goods yields three rows labelled "Shop  20".
			for (Order order : orders) {
				if (order.getOrderList() == null)
					continue;
				// A null name becomes "" so the label is never null.
				String info = order.getName() == null ? "" : order.getName();
				if (!TextUtils.isEmpty(order.getOrderNum()))
					info += "  " + order.getOrderNum();
				for (Order item : order.getOrderList()) {
					items.add(item);
					infos.add(info);
				}
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating with the parent but attachToRoot false keeps the row's layout params
				// from the XML.
				convertView = LayoutInflater.from(con).inflate(R.layout.order_item, parent, false);
			}
			// Every field is set on each call because convertView may be a recycled row still
			// showing another item.
			Order item = items.get(position);
			((TextView) convertView.findViewById(R.id.order_item_name)).setText(item.getGoodsName());
			((TextView) convertView.findViewById(R.id.order_item_price)).setText(
					con.getString(R.string.price_count, item.getPrice(), item.getCount()));
			((TextView) convertView.findViewById(R.id.order_item_info)).setText(infos.get(position));
			imageloader.displayImage(item.getIcon(), (ImageView) convertView.findViewById(R.id.order_item_icon),
					options, new AnimateFirstDisplayListener());
			return convertView;
		}
	}
}
