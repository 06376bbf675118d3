/*
 * Binds one seller group's cart rows, each with name, price, image, count and a select toggle, and
 * keeps the shared Constant.cacheOrderlist in step with every change. The group is picked by
 * position, a numeric string used as an index into Constant.cacheOrderlist, and allSelect lets the
 * host force every row on or off when rows are drawn. Toggling a row or editing its count in a
 * dialog updates the in-memory orders and sends "shopcar_update" broadcasts whose type extra tells
 * the receiver what changed: "1" a count change, "2" a money delta for selected rows, "3" whether
 * every item in all groups is selected. A count edit is written to sqlite, and its type "1"
 * broadcast goes out only when that write succeeds.
 */
package com.renrorio.zxj.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.Order;
import com.renrorio.zxj.constant.Constant;
import com.renrorio.zxj.db.ShopcarSqliteHelper;
import com.renrorio.zxj.utils.AnimateFirstDisplayListener;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopcarItemAdapter extends BaseAdapter {

	/**
	 * Holder of the row bound most recently by getView; setListener and its click handlers read
	 * this field rather than a per-row copy.
	 */
	ViewHolder h = null;
	Context con;
	List<Order> orderlist;
	/**
	 * Index of this group in Constant.cacheOrderlist as a decimal string; it is parsed with
	 * Integer.parseInt wherever the cache is touched, so a non-numeric value throws
	 * NumberFormatException.
	 */
	String position = "-1";
	/**
	 * "1" marks every row selected and "2" clears every row each time it is drawn; any other
	 * value, such as "3" set on a manual toggle, leaves the stored selection alone.
	 */
	public String allSelect;
	/**
	 * Result code from the last server reply in submitShopcarInfo, read by handler; it keeps its
	 * previous value when a reply is empty or fails to parse.
	 */
	String callback;
	JSONArray jsChange;
	JSONArray js = new JSONArray();

	private ImageLoader imageloader;
	public List<Order> cacheOrderlist = new ArrayList<Order>();

	private DisplayImageOptions options;
	/**
	 * Quantity last typed or stepped in the count dialog; it is shared by all rows and read by the
	 * TextWatcher to enable or disable the step buttons.
	 */
	int count = 0;
	boolean isall = true;

	/**
	 * Receives the posted result of submitShopcarInfo: message 13 shows the success toast only for
	 * callback "1", and the failure toast for "2", null or anything else.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 13:

				if ("1".equals(callback)) {
					showToast(con.getString(R.string.do_succeed));
				} else if ("2".equals(callback)) {
					showToast(con.getString(R.string.do_fial));
				} else {
					showToast(con.getString(R.string.do_fial));
				}
				break;
			}
		}
	};

	public static Boolean flag = true;
	ThreadPoolManager manager = ThreadPoolManager.getInstance();

	public ShopcarItemAdapter(Context mcon, List<Order> orderlist,
			String position, String allSelect, ImageLoader imageloader,
			DisplayImageOptions options) {
		this.orderlist = orderlist;
		con = mcon;
		this.position = position;
		this.allSelect = allSelect;
		// Same list object as orderlist, not a copy, so the gid search in the select handler looks
		// within this group only.
		cacheOrderlist = orderlist;
		this.imageloader = imageloader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return orderlist.size();
	}

	@Override
	public Object getItem(int index) {
		return orderlist.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int pos, View conventview, ViewGroup parent) {
		if (conventview == null) {
			conventview = LayoutInflater.from(con).inflate(
					R.layout.myshopcar_item, null);
			h = new ViewHolder();
			h.goods_price = (TextView) conventview
					.findViewById(R.id.goods_price);
			h.goods_name = (TextView) conventview.findViewById(R.id.goods_name);
			h.goods_image_view_id = (ImageView) conventview
					.findViewById(R.id.goods_image_view_id);
			h.img_select = (ImageView) conventview
					.findViewById(R.id.img_select);
			h.show_update = (LinearLayout) conventview
					.findViewById(R.id.show_update);
			h.goods_count = (LinearLayout) conventview
					.findViewById(R.id.goods_count);
			h.goods_count_edit = (TextView) conventview
					.findViewById(R.id.goods_count_edit);
			conventview.setTag(h);
		} else {
			h = (ViewHolder) conventview.getTag();
		}
		// The forced state is written to the shared cache entry for this group, not to orderlist;
		// the icon below reads orderlist, so it shows the change only when both hold the same
		// Order objects.
		if ("1".equals(allSelect)) {
			Constant.cacheOrderlist.get(Integer.parseInt(position))
					.getOrderList().get(pos).setIsselect(true);
		} else if ("2".equals(allSelect)) {
			Constant.cacheOrderlist.get(Integer.parseInt(position))
					.getOrderList().get(pos).setIsselect(false);
		}
		// Empty branch: with no orders nothing is bound, but the select check below still calls
		// get(pos).
		if (orderlist == null || orderlist.size() == 0) {

		} else {

			if (orderlist.get(pos).getGoodsName() != null) {
				h.goods_name.setText(orderlist.get(pos).getGoodsName());
			}
			if (orderlist.get(pos).getCount() != null && count == 0) {
				h.goods_count_edit
						.setText(orderlist.get(pos).getCount() + "");
			} else {
				h.goods_count_edit.setText(orderlist.get(pos).getCount() + "");
			}
			if (orderlist.get(pos).getPrice() != null) {
				h.goods_price.setText(orderlist.get(pos).getPrice());
			}
			String imageUrl = orderlist.get(pos).getIcon();
			imageloader.displayImage(imageUrl, h.goods_image_view_id, options,
					new AnimateFirstDisplayListener());
		}
		if (orderlist.get(pos).getIsselect()) {
			h.img_select.setImageResource(R.drawable.select_goods_btn);
		} else {
			h.img_select.setImageResource(R.drawable.unselect_goods_btn);
		}

		// Listeners are rebound on every getView call so a recycled view acts on its current pos.
		setListener(pos);

		return conventview;
	}

	private void setListener(final int pos) {
		h.img_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning a row on by hand ends any forced select-all or clear-all (see allSelect).
				allSelect = "3";
				Intent it = new Intent();
				it.setAction("shopcar_update");
				it.putExtra("type", "2");
				// Selecting: the row's subtotal count × price goes out as a positive money delta,
				// e.g. count "3" and price "10.5" send 31.5; no freight is sent on this branch.
				if (!orderlist.get(pos).getIsselect()) {
					for (int i = 0; i < cacheOrderlist.size(); i++) {
						if (cacheOrderlist.get(i).getGid()
								.equals(orderlist.get(pos).getGid())) {
							orderlist.get(pos).setIsselect(true);
							ShopcarItemAdapter.this.notifyDataSetChanged();
							h.img_select
									.setImageResource(R.drawable.unselect_goods_btn);
							final int posi = Integer.parseInt(position);
							// Bounds check skips the cache write when the group index lies past
							// the end of Constant.cacheOrderlist.
							if (Constant.cacheOrderlist.size() > posi)
								Constant.cacheOrderlist.get(posi)
										.getOrderList().get(pos)
										.setIsselect(true);
						}
					}
					if (!"".equals(orderlist.get(pos).getCount())
							&& !"".equals(orderlist.get(pos).getPrice())) {
						it.putExtra("money",
								(Double.parseDouble(orderlist.get(pos)
										.getCount()) * Double
										.parseDouble(orderlist.get(pos)
												.getPrice())));
					}

				} else {
					// Deselecting: money and freight go out negated, e.g. count 3 and freight 2
					// send freight -6.0, so the receiver can subtract them from running totals.
					h.img_select.setImageResource(R.drawable.select_goods_btn);
					orderlist.get(pos).setIsselect(false);
					ShopcarItemAdapter.this.notifyDataSetChanged();
					Constant.cacheOrderlist.get(Integer.parseInt(position))
							.getOrderList().get(pos).setIsselect(false);
					if (!"".equals(orderlist.get(pos).getCount())
							&& !"".equals(orderlist.get(pos).getPrice())) {
						it.putExtra("money",
								(-Double.parseDouble(orderlist.get(pos)
										.getCount()) * Double
										.parseDouble(orderlist.get(pos)
												.getPrice())));
						it.putExtra("freight", (-Double.parseDouble(orderlist
								.get(pos).getCount()) * Double
								.parseDouble(orderlist.get(pos).getFreight())));
					}
				}
				// Runs after the cache update so the type "3" broadcast sees the new selection,
				// and it is sent before the type "2" broadcast below.
				changeState();
				// 发送计算余额的更新
				con.sendBroadcast(it);
			}
		});
		/****************************************** 修改商品数量 ********************************************************************/
		h.goods_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored count string must parse as an int for the dialog to open.
				changeNumDialog(pos, Integer.parseInt(orderlist.get(pos)
						.getCount()));
			}
		});
	}

	/**
	 * 更换状态
	 */
	private void changeState() {
		// m counts every item in every cached group and n the selected ones; state is true when
		// they match, which also holds for an empty cache (0 == 0).
		int m = 0, n = 0;
		for (int i = 0; i < Constant.cacheOrderlist.size(); i++) {
			for (int j = 0; j < Constant.cacheOrderlist.get(i).getOrderList()
					.size(); j++) {
				m++;
				if (Constant.cacheOrderlist.get(i).getOrderList().get(j)
						.getIsselect())
					n++;
			}
		}
		Intent it = new Intent();
		it.setAction("shopcar_update");
		it.putExtra("type", "3");
		if (m == n) {
			it.putExtra("state", true);
		} else {
			it.putExtra("state", false);
		}
		con.sendBroadcast(it);
	}

	/**
	 * 修改商品数量
	 * 
	 * @param pos
	 * @param tempCount
	 */
	public void changeNumDialog(final int pos, int tempCount) {

		LayoutInflater inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.change_num_dialog, null);
		final Dialog dialog = new Dialog(con, R.style.dialog);
		view.setMinimumHeight(200);
		view.setMinimumWidth(500);
		// Touches outside are ignored, so the dialog closes only by the cancel image or a
		// successful submit.
		dialog.setCanceledOnTouchOutside(false);
		ImageView img_cancl = (ImageView) view.findViewById(R.id.img_cancl);
		ImageView add_iv_id = (ImageView) view.findViewById(R.id.add_iv_id);
		ImageView plus_iv_id = (ImageView) view.findViewById(R.id.plus_iv_id);
		final EditText et_numbercount_id = (EditText) view
				.findViewById(R.id.et_numbercount_id);
		TextView show_textname = (TextView) view
				.findViewById(R.id.show_textname);
		RelativeLayout submit = (RelativeLayout) view
				.findViewById(R.id.submit);
		show_textname.setVisibility(View.VISIBLE);
		show_textname.setText("修改数量:");

		dialog.setContentView(view);
		et_numbercount_id.setText(tempCount + "");
		img_cancl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(et_numbercount_id.getText().toString())) {
					// Only positive whole numbers pass; text that is not an int makes parseInt
					// throw.
					if (Integer.parseInt(et_numbercount_id.getText().toString()) > 0) {
						count = Integer.parseInt(et_numbercount_id.getText()
								.toString());
						// mCount is the change from the count the dialog opened with, e.g. 2
						// raised to 5 gives 3; with price 4.0 the money extra is the string
						// "12.0".
						int mCount = Integer
								.parseInt(et_numbercount_id.getText()
										.toString())
								- tempCount;
						Log.i("wowo", "mCount"
								+ et_numbercount_id.getText().toString()
								+ "tempCount" + tempCount);
						Intent it = new Intent();
						it.setAction("shopcar_update");
						it.putExtra("type", "1");
						it.putExtra("tag", position);
						// 卖家不存在的商品收不到广播，所以判断price不为空
						if (!"".equals(orderlist.get(pos).getPrice())) {
							it.putExtra("money", (mCount * Double
									.parseDouble(orderlist.get(pos).getPrice()))
									+ "");

							it.putExtra("freight", mCount
									* Double.parseDouble(orderlist.get(pos)
											.getFreight()) + "");
						}
						// The new count is written to both orderlist and the cache entry before
						// sqlite is updated, so both keep it even when the sqlite write fails.
						orderlist.get(pos).setCount(count + "");
						Constant.cacheOrderlist.get(Integer.parseInt(position))
								.getOrderList().get(pos).setCount(count + "");
						// The group total grows by mCount × price, e.g. total "20.0" plus 3 × 4.0
						// becomes "32.0"; this is skipped when either value is empty.
						if (!"".equals(Constant.cacheOrderlist.get(
								Integer.parseInt(position)).getTotalPrice())
								&& !"".equals(orderlist.get(pos).getPrice())) {
							Constant.cacheOrderlist
									.get(Integer.parseInt(position))
									.setTotalPrice(
											(Double.parseDouble(Constant.cacheOrderlist
													.get(Integer
															.parseInt(position))
													.getTotalPrice()) + mCount
													* Double.parseDouble(orderlist
															.get(pos)
															.getPrice())) + "");
						}

						// jsChange is replaced with an empty array here; submitShopcarInfo posts
						// it as cartInfo.
						jsChange = new JSONArray();
						JSONObject obj = new JSONObject();
						Order o_goods = orderlist.get(pos);
						// 需要在编辑数量时把数量存入sqlite中
						if (new ShopcarSqliteHelper(con).changeOrderItem(
								o_goods, SharePerfenceUtil.getUserInfo(con)
										.getId()) > 0) {
							con.sendBroadcast(it);
						} else {
							showToast(con.getString(R.string.do_fial));
						}

						// 发送改完数量之后的修改
						if (orderlist.get(pos).getIsselect() && !"".equals(orderlist.get(pos).getPrice())) {
							// For a selected row the same price delta is also sent as type "2", as
							// a double, so the selected total follows the new count.
							Intent intent3 = new Intent();
							intent3.setAction("shopcar_update");
							intent3.putExtra("type", "2");
							intent3.putExtra(
									"money",
									(mCount * Double.parseDouble(orderlist.get(
											pos).getPrice())));
							con.sendBroadcast(intent3);
						}

						// The row is redrawn with its new count and the dialog closes only after
						// all broadcasts are sent.
						notifyDataSetChanged();
						dialog.cancel();
					} else {
						showToast("数量不能为负数或0");
					}
				} else {
					showToast("数量不能为空");
				}
			}
		});
		add_iv_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(et_numbercount_id.getText().toString())) {
					// Steps the typed value up by one; setText fires the TextWatcher, which copies
					// the result back into count.
					count = Integer.valueOf(
							et_numbercount_id.getText().toString().trim())
							.intValue() + 1;
					et_numbercount_id.setText(count + "");
				}
			}
		});
		plus_iv_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(et_numbercount_id.getText().toString())) {
					// Steps down by one; no lower bound is checked here, only the clickable state
					// set in afterTextChanged.
					count = Integer.valueOf(
							et_numbercount_id.getText().toString().trim())
							.intValue() - 1;
					et_numbercount_id.setText(count + "");
				}
			}
		});
		et_numbercount_id.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(et_numbercount_id.getText().toString().trim())) {
					// The parameter named count shadows the field, hence the explicit outer
					// reference.
					ShopcarItemAdapter.this.count = Integer.valueOf(
							et_numbercount_id.getText().toString().trim())
							.intValue();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Here count is the adapter field set in onTextChanged: at 1 the decrementing
				// button stops responding, at 99 the incrementing one, and any other value enables
				// both.
				if (count == 1) {
					plus_iv_id.setClickable(false);
					add_iv_id.setClickable(true);
				} else if (count == 99) {
					add_iv_id.setClickable(false);
					plus_iv_id.setClickable(true);
				} else {
					add_iv_id.setClickable(true);
					plus_iv_id.setClickable(true);
				}
				if (count <= 99) {
				}
			}
		});
		dialog.show();
	}

	/**
	 * 更改商品数量
	 */
	private void submitShopcarInfo() {
		// Posts the change on a ThreadPoolManager worker, then hands the parsed result to handler
		// with what 13, which shows the toast.
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", con.getString(R.string.platform_id)); // 平台ID
				pram.put("business_id", con.getString(R.string.business_id)); // 业务ID
				pram.put("uid", SharePerfenceUtil.getUserInfo(con).getId());
				pram.put("cartInfo", jsChange.toString());
				String cacheStr = con.getString(R.string.ip).concat(
						con.getString(R.string.changeCart_url));
				String res = httpUtil.doPost(cacheStr, pram);
				Log.i("wowo", res + "res" + jsChange);
				// An empty or null reply skips parsing and leaves callback as it was.
				if (res != null && !"".equals(res)) {
					try {
						callback = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = callback;
				msg.what = 13;
				handler.sendMessage(msg);
			}
		});
	}

	public void showToast(String content) {
		Toast.makeText(con, content, Toast.LENGTH_LONG).show();
	}

	/**
	 * Caches the row views, looked up once per inflated view and stored as its tag.
	 */
	class ViewHolder {
		LinearLayout slayout_select;
		LinearLayout show_update, goods_count;
		TextView goods_name, goods_price, goods_count_edit;
		ImageView goods_image_view_id, img_select;
	}
}
