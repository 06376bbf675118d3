/*
 * Lists the user's saved addresses with a default-address mark, an edit button that opens
 * UpdateAddressActivity, and a delete button that confirms, posts the deletion to the server on a
 * pool thread and reports back through a Handler. Deletion runs in order: deleteAlertDialog shows
 * progress, disables the tapped row's delete button and calls del; del either queues the HTTP
 * request or posts message 12 when there is no network; the handler then removes the row on
 * success, shows a toast and re-enables the button. The fields callback, position, canClick and h
 * carry state between the worker thread, the handler and the click listeners.
 */
package com.renrorio.zxj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.zxj.R;
import com.renrorio.zxj.activity.UpdateAddressActivity;
import com.renrorio.zxj.beans.Address;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.SysUtils;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.utils.Utils;
import com.renrorio.zxj.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyAddressAdapter extends BaseAdapter {

	List<Address> addresslist;
	Context con;
	LayoutInflater inflater;
	ListView listView;
	private CustomProgressDialog progressDialog;
	String uid;
	/**
	 * Result code parsed from the delete response by Utils.analyCheck, written on the pool thread
	 * and read by the handler; "1" means success.
	 */
	String callback;
	/**
	 * Index of the row whose deletion was last answered; it is set just before message 11 is sent,
	 * so the handler removes the matching entry.
	 */
	int position = 0;
	/**
	 * Holds the holder of the row bound most recently, until a delete tap points it at the tapped
	 * row; the handler re-enables that holder's delete button.
	 */
	ViewHolder h = null;
	JSONArray js = new JSONArray();
	/**
	 * Cleared once a delete is confirmed and set again when the handler finishes, so further
	 * delete taps are ignored while a request is pending.
	 */
	private boolean canClick = true;
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that builds
	 * the adapter; that thread must have a looper, such as the UI thread, for the view updates
	 * below to run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11:// 删除地址结果
				// callback is cleared before each request; no answer is reported as a failure.
				if ("1".equals(callback)) {
					showToast(con.getString(R.string.del_succeed));
					// The bound check skips removal when the index no longer exists, e.g. position
					// 3 in a list now of size 3, but the list is still redrawn.
					if (addresslist != null && position <= addresslist.size() - 1) {
						addresslist.remove(position);
					}
					notifyDataSetChanged();
				} else {
					showToast(con.getString(R.string.del_fial));
				}
				break;
			case 12:
				Toast.makeText(
						con,
						con.getResources().getString(R.string.net_work_not_use),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Runs after either message, so progress is dismissed and the delete button re-enabled
			// whether the request succeeded, failed or never ran for lack of network.
			canClick = true;
			progressDialog.dismiss();
			h.address_del.setClickable(true);
			h.address_del.setEnabled(true);
			h.address_del.setFocusable(true);
		};
	};
	ThreadPoolManager manager = ThreadPoolManager.getInstance();

	public MyAddressAdapter(Context con, List<Address> aList, ListView l,
			String uid, String pageIndex) {
		addresslist = aList;
		inflater = LayoutInflater.from(con);
		listView = l;
		// One progress dialog is built here and reused for every deletion.
		progressDialog = new CustomProgressDialog(con);
		progressDialog.setMessage(con.getResources().getString(R.string.load_ing));
		this.con = con;
		this.uid = uid;
	}

	@Override
	public int getCount() {
		return addresslist.size();
	}

	@Override
	public Object getItem(int pos) {
		return addresslist.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int pos, View conventview, ViewGroup parent) {

		// Every bind overwrites the shared h with this row's holder; a delete tap sets h back to
		// its own row's holder so the handler re-enables the right button.
		if (conventview == null) {
			conventview = inflater.inflate(R.layout.myaddress_item, null);
			h = new ViewHolder();
			h.address_info = (TextView) conventview.findViewById(R.id.address_info);
			h.address_del = (ImageView) conventview.findViewById(R.id.address_del);
			h.address_select = (ImageView) conventview.findViewById(R.id.address_select);
			h.revise = (ImageView) conventview.findViewById(R.id.revise);
			conventview.setTag(h);
		} else {
			h = (ViewHolder) conventview.getTag();
		}
		// The text is set only when a contact is present, so a row with an empty contact keeps a
		// recycled row's text.
		if (addresslist.size() > 0) {
			if (addresslist.get(pos).getContact() != null	&& !"".equals(addresslist.get(pos).getContact())) {
				h.address_info	.setText(addresslist.get(pos).getContact()
						+ "  "+ addresslist.get(pos).getTel()
						+ "  "+ addresslist.get(pos).getArea()
						+ "  "+ addresslist.get(pos).getAddress());
			}
			// A def of "1" marks the default address with the selected drawable; any other value,
			// including null, shows the unselected one.
			if ("1".equals(addresslist.get(pos).getDef())){
				h.address_select.setImageResource(R.drawable.select_goods_btn);
			}else {
				h.address_select.setImageResource(R.drawable.unselect_goods_btn);
			}
		}
		// Final copy captured by the delete listener, because h itself changes as other rows are
		// bound.
		final ViewHolder holder = h;
		h.address_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while a deletion is pending or when SysUtils reports a double
				// tap.
				if (canClick && !SysUtils.isFastDoubleClick()) {
					h = holder;
					deleteAlertDialog(pos);
				} else {
					Log.v("print", "click too fast");
				}

			}
		});
		
		h.revise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the row's fields as extras, then finishes the hosting activity; this cast
				// requires con to be an Activity, and any other Context makes it throw
				// ClassCastException.
				Intent it = new Intent();
				it.setClass(con, UpdateAddressActivity.class);
				it.putExtra("name", addresslist.get(pos).getContact());
				it.putExtra("tel", addresslist.get(pos).getTel());
				it.putExtra("area", addresslist.get(pos).getArea());
				it.putExtra("info", addresslist.get(pos).getAddress());
				it.putExtra("id", addresslist.get(pos).getId());
				con.startActivity(it);
				((Activity) con).finish();
			}
		});

		return conventview;
	}

	/**
	 * Alternative confirm dialog with a custom layout; unlike deleteAlertDialog it does not show
	 * progress or disable clicks.
	 */
	public void delDialog(final int pos) {
		final AlertDialog builder = new AlertDialog.Builder(con).create();
		LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.del_dialog, null);
		view.setMinimumHeight(200);
		view.setMinimumWidth(500);
		LinearLayout layout_cancl = (LinearLayout) view.findViewById(R.id.layout_cancl);
		LinearLayout layout_sure = (LinearLayout) view.findViewById(R.id.layout_sure);
		TextView show_hint = (TextView) view.findViewById(R.id.show_hint);
		show_hint.setText(con.getString(R.string.dia_address));
		builder.setView(view);

		layout_cancl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		layout_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				del(pos);
				builder.cancel();
			}
		});
		if (!builder.isShowing()) {
			builder.show();
		}
	}

	public void deleteAlertDialog(final int pos) {

		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setMessage(con.getString(R.string.dia_address));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Progress is shown and the button disabled before the request starts. canClick is
				// cleared after del returns, which still comes before the handler runs, because
				// del only queues the request or posts a message.
				progressDialog.show();
				h.address_del.setClickable(false);
				h.address_del.setEnabled(false);
				h.address_del.setFocusable(false);
				del(pos);
				canClick = false;
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();			
			}
		});	
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	private void del(final int pos) {
		// Without network no request is made; message 12 shows the network toast and still runs
		// the handler's common reset.
		if (Utils.isNetworkEnable(con)) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", con.getString(R.string.platform_id));
					pram.put("business_id", con.getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(con).getId());
					// The id is looked up by index when the task runs on the pool thread, not when
					// the dialog was confirmed.
					pram.put("id", addresslist.get(pos).getId() + "");
					String res = httpUtil
							.doPost(
									con.getString(R.string.ip)
											.concat(con.getString(R.string.deleteAddress_url)),
									pram);
					callback = null;
					if (res != null) {
						try {
							// An empty or null response leaves callback null; a JSON error is
							// only logged.
							if (!"".equals(res)) {
								callback = Utils.analyCheck(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					position = pos;
					Message msg = Message.obtain();
					// The handler reads the callback field rather than msg.obj, so obj only
					// mirrors it.
					msg.obj = callback;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		} else {
			Message msg = Message.obtain();
			msg.what = 12;
			handler.sendMessage(msg);
		}

	}

	class ViewHolder {
		ImageView address_del;
		ImageView address_select;
		ImageView revise;
		TextView address_info;
	}

	/**
	 * Uses the long toast duration, unlike the short one used for the network message.
	 */
	public void showToast(String content) {
		Toast.makeText(con, content, Toast.LENGTH_LONG).show();
	}

}
