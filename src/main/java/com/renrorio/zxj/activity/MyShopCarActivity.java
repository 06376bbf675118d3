/*
 * Shows the signed-in user's shopping cart, which is loaded from a local SQLite store on every
 * resume and bound to a ShopcarAdapter. The displayed total lives in `count`: select-all sets it
 * to the sum of every merchant group's total, and "shopcar_update" broadcasts of type "2" add
 * amounts to it. Deleting runs setDelJs to check for a selection, then a confirm dialog,
 * deleteCart, setOrderDeleteList and a SQLite delete, and ends with a reload. Checkout runs
 * checkListSize, then setOrderList, then starts SubmitOrderActivity. Network calls run on the
 * ThreadPoolManager pool and report back through `handler` with what codes 12 and 13.
 */
package com.renrorio.zxj.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.zxj.R;
import com.renrorio.zxj.adapter.ShopcarAdapter;
import com.renrorio.zxj.beans.Order;
import com.renrorio.zxj.constant.Constant;
import com.renrorio.zxj.db.ShopcarSqliteHelper;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.SysUtils;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopCarActivity extends StsActivity implements View.OnClickListener{
	ListView myShopcar_lv_id;
	ImageView img_shopcar_select,back_img_id,shopcar_edit;
	TextView page_title,shopcar_totalprice,update_data;
	ShopcarAdapter adapter;
	/**
	 * These flags are static, so all instances of this activity share them; isSelect is written by
	 * checkListSize and the select-all broadcast and read by the pay click.
	 */
	static Boolean isAllSelect=false,isSelect=false ,flag ;
	LinearLayout layout_pay;
	ShopcarSqliteHelper sqliteHelper;
	private ShopcarSqliteHelper shopcarSqliteHelper;
	RelativeLayout show_noData,show_noNetwork;
	String uid;
	/**
	 * Holds the cart currently shown; it is replaced by the network loader, onResume and
	 * deleteCart, and Constant.cacheOrderlist is usually pointed at this same list.
	 */
	List<Order> list=new ArrayList<Order>();
	ThreadPoolManager manager;
	/**
	 * count is the total shown in shopcar_totalprice and the value sent to checkout.
	 */
	Double count=0.0,totalPrice=0.0 ;
	/**
	 * claim starts as "2" and becomes "1" when any selected goods item has nature "1"; js holds
	 * the cart JSON received from the submit-back broadcast.
	 */
	String claim="2",callback,delCallback,js;
	JSONArray delJs;
	Double delCount=0.0;
	public List<Order> cacheOrderlist = new ArrayList<Order>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager=ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_myshopcar);
		findViewById();//获取控件id
		registerBoradcastReceiver();
		initview();
		initlistener();//监听控件	
	}
	/**
	 * 网络请求获取购物车列表
	 */
	private void getShopcarlist() {
		// Runs on a pool thread; the result is handed to the UI thread by message rather than
		// touching views here.
		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
				HttpUtil httpUtil=new HttpUtil();
				Map<String, String> pram=new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", ""+uid);
				String res=httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getCartList_url)), pram);
				if (res!=null&&!"".equals(res)) {
					try {
						// The list is reset before parsing, so a JSONException leaves an empty
						// list, while an empty response keeps and resends the previous list.
						list=new ArrayList<Order>();
						list = Utils.analygetCartList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj=list;
				// what 12 makes the handler rebind the list and close the progress dialog.
				msg.what=12;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * 清除购物车数据
	 */
	private void deleteCart() {
		// Fills Constant.cacheDeletelist with copies holding only the selected goods;
		// deleteOrderItem removes those for the current user id.
		setOrderDeleteList();
		ShopcarSqliteHelper shopcarSqliteHelper = new ShopcarSqliteHelper(MyShopCarActivity.this);
		boolean flag;
		flag = shopcarSqliteHelper.deleteOrderItem(Constant.cacheDeletelist,SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
		if(flag){
			// On success the cart is reread from SQLite and assigned to both list and the shared
			// cache, so the adapter and later total, delete and checkout code read the same
			// objects.
			list=Constant.cacheOrderlist = sqliteHelper.getOrder(1, SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
			initShopcarList();
			showToast(getString(R.string.del_succeed));
			// The deleted items were the selected ones, so the running total restarts at zero.
			count=0.0;
			shopcar_totalprice.setText(""+subTwoNum(count));
		}else{
			showToast(getString(R.string.del_fial));
		}
		// The delete button's state is restored whether the delete succeeds or fails. The dialog's
		// OK button turned it off.
		shopcar_edit.setEnabled(true);
		shopcar_edit.setFocusable(true);
		shopcar_edit.setClickable(true);
	}
	/**
	 * 网络请求提交购物车信息
	 */
	private void submitShopcarInfo() {
		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
				HttpUtil httpUtil=new HttpUtil();
				Map<String, String> pram=new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", uid);
				// js is the string the sender put under the extra key "josn".
				pram.put("cartInfo", js);
				String res=httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.changeCart_url)), pram);
				// An empty or unparsable response leaves callback null: a failure.
				callback = null;
				if (res!=null&&!"".equals(res)) {
					try {
						callback = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj=callback;
				// what 13 makes the handler toast success only when the parsed result is "1".
				msg.what=13;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * 计算全选的总价
	 */
	private void showTotalPrice() {
		// Sums each merchant group's totalPrice whatever its selection state; e.g. groups "12.5",
		// "" and "7" give 19.5, the empty one being skipped.
		Double totalPrice=0.0;
		for (int i = 0; i < Constant.cacheOrderlist.size(); i++) {
			if(!"".equals(Constant.cacheOrderlist.get(i).getTotalPrice())){
				Double price=Double.parseDouble(Constant.cacheOrderlist.get(i).getTotalPrice());
				totalPrice+=price;
			}
		}
		shopcar_totalprice.setText(""+subTwoNum(totalPrice));
		// Stored in count so later "shopcar_update" amounts add onto the select-all total.
		count = totalPrice;
	}
	/**
	 * 购物车列表观察者，监听购物车数据更改刷新数据
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("shopcar_update")) {
				String type = intent.getStringExtra("type");
				if ("2".equals(type)) {
					// The amount is added as is; e.g. count 10.0 plus money 2.5 shows 12.5.
					Double tempprice = intent.getDoubleExtra("money", 0);
					count += tempprice;
					shopcar_totalprice.setText(""+subTwoNum(count));
				} else if ("3".equals(type)) {
					boolean flag = intent.getBooleanExtra("state", false);// 返回值为true则为全选
					// The select-all icon and both flags follow the state the sender reports.
					if (flag) {
						img_shopcar_select.setImageResource(R.drawable.select_goods_btn);
						isAllSelect = true;
						isSelect = true;
					} else {
						img_shopcar_select.setImageResource(R.drawable.unselect_goods_btn);
						isAllSelect = false;
						isSelect = false;
					}
				}
			}
		}
	};
	/**
	 *注册购物车广播监听
	 */
	public void registerBoradcastReceiver() {
		// Two separate filters: cart updates go to mBroadcastReceiver and submit results to
		// broadcastReceiver; onDestroy unregisters both.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("shopcar_update");
		// 注册广播
		SysUtils.registerNotExported(this, mBroadcastReceiver, myIntentFilter);
		//注册购物车提交接口返回广播监听
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("shopcar_submit_back");
		SysUtils.registerNotExported(this, broadcastReceiver, intentFilter);
	}
	/**
	 * 购物车提交接口返回广播
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("shopcar_submit_back")) {
				// The extra key must be spelled "josn" exactly as here to match the sender.
				js=intent.getStringExtra("josn");
				submitShopcarInfo();
			}
		}
	};	
	private void initlistener() {
		back_img_id.setOnClickListener(this);
		shopcar_edit.setOnClickListener(this);
		layout_pay.setOnClickListener(this);
		img_shopcar_select.setOnClickListener(this);
		update_data.setOnClickListener(this);
		
	}
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pontion,long arg3) {		
				// Stashes the current cart in Constant.cacheShopcarlist before the details screen
				// opens.
				Constant.cacheShopcarlist = Constant.cacheOrderlist;
				Intent intent = new Intent(MyShopCarActivity.this,GoodsInfoActivity.class);
				if(isNetworkConnected(getApplicationContext())){
					// The position indexes the top-level list; the size check skips taps whose
					// position is past its end.
					if (list != null && list.size()>pontion) {
						intent.putExtra("type", "1");// 1为从普通列表进去  2为从订单进去的  
						intent.putExtra("goodsid", list.get(pontion).getId());
						startActivity(intent);
					}
				}else{
					showToast(getString(R.string.net_work_not_use));
				}
		}
	};
	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		shopcar_edit.setVisibility(View.VISIBLE);
		shopcar_edit.setImageResource(R.drawable.delete_shop_btn);
		page_title.setText(R.string.my_shop_car);
		myShopcar_lv_id.setOnItemClickListener(listViewOnItemClickListener);
		// This helper is kept in a field, while loading uses sqliteHelper and deleteCart creates
		// its own instance.
		shopcarSqliteHelper=new ShopcarSqliteHelper(this);
	}
	/**
	 * 初始化购物车列表数据
	 */
	private void initShopcarList() {
		// A non-empty list enables pay, delete and select-all and binds the list itself; null or
		// empty binds a fresh empty list, disables those controls and shows the no-data panel.
		if (list != null && list.size() != 0) {
			if (list != null&&list.size() >0) {
				show_noData.setVisibility(View.GONE);
				layout_pay.setEnabled(true);
				shopcar_edit.setEnabled(true);
				img_shopcar_select.setEnabled(true);
				adapter = new ShopcarAdapter(this, list,"3",imageloader,listItemOptions);
				myShopcar_lv_id.setAdapter(adapter);
				// Keeps the shared cache pointing at the exact list given to the adapter.
				Constant.cacheOrderlist = list;
				Log.v("local", "list.size()="+list.size());
			}
		}else {
			// A new empty list is bound rather than null, so the adapter always gets a list.
			adapter = new ShopcarAdapter(this, new ArrayList<Order>(),"3",imageloader,listItemOptions);
			myShopcar_lv_id.setAdapter(adapter);
			layout_pay.setEnabled(false);
			shopcar_edit.setEnabled(false);
			img_shopcar_select.setEnabled(false);
			show_noData.setVisibility(View.VISIBLE);
			Log.v("local", "list is null");
		}
		
	}
	private void findViewById() {
		myShopcar_lv_id = (ListView) findViewById(R.id.myShopcar_lv_id);
		img_shopcar_select=(ImageView)findViewById(R.id.img_shopcar_select);
		back_img_id=(ImageView)findViewById(R.id.back_img_id);
		page_title=(TextView)findViewById(R.id.page_title);
		// The delete button uses the view id search_img_id, which is why onClick matches that id
		// for deletion.
		shopcar_edit =(ImageView)findViewById(R.id.search_img_id);
		shopcar_totalprice=(TextView)findViewById(R.id.shopcar_totalprice);
		layout_pay=(LinearLayout)findViewById(R.id.layout_pay);
		// uid is read once here for network calls; deleteCart and onResume read the user id again
		// each time.
		uid=SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
		sqliteHelper=new ShopcarSqliteHelper(this);
		show_noData=(RelativeLayout)findViewById(R.id.show_noData);
		show_noNetwork=(RelativeLayout)findViewById(R.id.show_noNetwork);
		update_data=(TextView)findViewById(R.id.update_data);
		// flag is set true here and false in onStop.
		flag=true;
		isAllSelect=false;
	}
	public void deleteAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dia_goods));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Disabling the button before deleteCart stops repeated taps; deleteCart turns it
				// back on.
				shopcar_edit.setEnabled(false);
				shopcar_edit.setFocusable(false);
				shopcar_edit.setClickable(false);
				deleteCart();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(broadcastReceiver);
		manager=null;
	}
	@Override
	protected void onStop() {
		super.onStop();
		flag=false;
		// The total is zeroed on stop; onResume rebinds the list without recomputing count, so it
		// stays 0 until select-all or a broadcast changes it.
		count=0.0;
		shopcar_totalprice.setText("0.0");
	}
	/**
	 * Builds Constant.cacheDeletelist from copies of the selected goods, then strips unselected
	 * goods from Constant.cacheOrderlist itself, so the shared cache holds only the checked-out
	 * items when SubmitOrderActivity starts.
	 */
	public void setOrderList(){
		claim="2";
		Constant.cacheDeletelist = new ArrayList<Order>();
		for(Order order : Constant.cacheOrderlist){
			Order merchant_order = new Order();
			merchant_order.setName(order.getName());
			merchant_order.setFreight(order.getFreight());
			merchant_order.setTotalPrice(order.getTotalPrice());
			merchant_order.setE_uid(order.getE_uid());
			merchant_order.setTel(order.getTel());
			
			// Goods are copied into new Order objects, so removing them from this copy leaves the
			// cache untouched.
			List<Order> goodsOrderlist = new ArrayList<Order>();
			for(Order itemorder : order.getOrderList()){
				Order goods_order = new Order();
				goods_order.setCount(itemorder.getCount());
				goods_order.setGoodsName(itemorder.getGoodsName());
				goods_order.setPrice(itemorder.getPrice());
				goods_order.setIcon(itemorder.getIcon());
				goods_order.setNature(itemorder.getNature());
				goods_order.setE_uid(itemorder.getE_uid());
				goods_order.setGid(itemorder.getGid());
				goods_order.setIsselect(itemorder.getIsselect());
				goods_order.setFreight(itemorder.getFreight());
				goods_order.setIcon(itemorder.getIcon());
				goodsOrderlist.add(goods_order);
			}
			merchant_order.setOrderList(goodsOrderlist);
			Log.v("print", "del_goods_size:"+goodsOrderlist.size());
			Constant.cacheDeletelist.add(merchant_order);
		}
		Log.v("print", "del_size:"+Constant.cacheDeletelist.size());
		if(Constant.cacheDeletelist.size()>0){
			// clear unchecked data
			Iterator<Order> iterator = Constant.cacheDeletelist.iterator();
			while(iterator.hasNext()){
				Order order = iterator.next();
				List<Order> list = order.getOrderList();
				Iterator<Order> iterator2 = list.iterator();
				while(iterator2.hasNext()){
					Order order2 = iterator2.next();
					if(order2.getIsselect()){
						if ("1".equals(order2.getNature())) {// 是否有虚拟商品
							claim="1";
						}
					}else{
						
						iterator2.remove();
						// When a merchant's last goods item is removed, the merchant itself is
						// dropped through the outer iterator.
						if(list == null || list.size() < 1)
							iterator.remove();
					}
				}
			}
		}
		if(Constant.cacheOrderlist.size()>0){
			Iterator<Order> iterator = Constant.cacheOrderlist.iterator();
			while(iterator.hasNext()){
				Order order = iterator.next();
				List<Order> list = order.getOrderList();
				Iterator<Order> iterator2 = list.iterator();
				while(iterator2.hasNext()){
					Order order2 = iterator2.next();
					if(order2.getIsselect()){
						if ("1".equals(order2.getNature())) {// 是否有虚拟商品
							claim="1";
						}
						continue;
					}
					
					// Removing an unselected item also lowers its merchant's total by price times
					// count; e.g. total "30" with price "5" and count "2" becomes "20.0". An empty
					// price or count skips the subtraction, but the item is still removed.
					if(!"".equals(order2.getPrice()) & !"".equals(order2.getCount())) {
						order.setTotalPrice(""+(Double.parseDouble(order.getTotalPrice())
								- (Double.parseDouble(order2.getPrice())*Integer.parseInt(order2.getCount()))));
					}
					
					iterator2.remove();
					if(list == null || list.size() < 1)
						iterator.remove();
				}
			}
		}
	}
	/**
	 * Same copy-and-filter as the first half of setOrderList, but Constant.cacheOrderlist is left
	 * as is, so a failed delete keeps the visible cart.
	 */
	public void setOrderDeleteList(){
		claim="2";
		Constant.cacheDeletelist = new ArrayList<Order>();
		for(Order order : Constant.cacheOrderlist){
			Order merchant_order = new Order();
			merchant_order.setName(order.getName());
			merchant_order.setFreight(order.getFreight());
			merchant_order.setTotalPrice(order.getTotalPrice());
			merchant_order.setE_uid(order.getE_uid());
			merchant_order.setTel(order.getTel());
			
			List<Order> goodsOrderlist = new ArrayList<Order>();
			for(Order itemorder : order.getOrderList()){
				Order goods_order = new Order();
				goods_order.setCount(itemorder.getCount());
				goods_order.setGoodsName(itemorder.getGoodsName());
				goods_order.setPrice(itemorder.getPrice());
				goods_order.setIcon(itemorder.getIcon());
				goods_order.setNature(itemorder.getNature());
				goods_order.setE_uid(itemorder.getE_uid());
				goods_order.setGid(itemorder.getGid());
				goods_order.setIsselect(itemorder.getIsselect());
				goods_order.setFreight(itemorder.getFreight());
				goods_order.setIcon(itemorder.getIcon());
				goodsOrderlist.add(goods_order);
			}
			merchant_order.setOrderList(goodsOrderlist);
			Log.v("print", "del_goods_size:"+goodsOrderlist.size());
			Constant.cacheDeletelist.add(merchant_order);
		}
		Log.v("print", "del_size:"+Constant.cacheDeletelist.size());
		if(Constant.cacheDeletelist.size()>0){
			// clear unchecked data
			Iterator<Order> iterator = Constant.cacheDeletelist.iterator();
			while(iterator.hasNext()){
				Order order = iterator.next();
				List<Order> list = order.getOrderList();
				Iterator<Order> iterator2 = list.iterator();
				while(iterator2.hasNext()){
					Order order2 = iterator2.next();
					if(order2.getIsselect()){
						if ("1".equals(order2.getNature())) {// 是否有虚拟商品
							claim="1";
						}
					}else{
						
						iterator2.remove();
						if(list == null || list.size() < 1)
							iterator.remove();
					}
				}
			}
		}
		Log.v("print", "del_size_afterOperate:"+Constant.cacheDeletelist.size());
	}
	public void setDelJs(){
		// Collects one {"id": ...} object for each selected goods item; onClick treats an empty
		// array as nothing selected.
		delJs = new JSONArray();
		if(Constant.cacheOrderlist!=null){
			for(int i=0;i<Constant.cacheOrderlist.size();i++){
				if(Constant.cacheOrderlist.get(i).getOrderList()!=null){
					for(int j=0;j<Constant.cacheOrderlist.get(i).getOrderList().size();j++){
						if(Constant.cacheOrderlist.get(i).getOrderList().get(j).getIsselect()){
							if(!"".equals(Constant.cacheOrderlist.get(i).getOrderList().get(j).getPrice())){
								// Adds each selected item's unit price to delCount without
								// multiplying by its count.
								delCount+=Double.parseDouble(Constant.cacheOrderlist.get(i).getOrderList().get(j).getPrice());
							}
							JSONObject jso=new JSONObject();
							try {
								jso.put("id", Constant.cacheOrderlist.get(i).getOrderList().get(j).getId());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							delJs.put(jso);
						}
					}
				}
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// JPush pause and resume calls are paired with this activity's own lifecycle.
		JPushInterface.onPause(this);  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// The cart is reread from SQLite on every resume, so changes made on other screens show
		// here.
		list=Constant.cacheOrderlist = sqliteHelper.getOrder(1, SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
		initShopcarList();
		// The select-all icon and flag are reset to unselected because the reloaded adapter starts
		// from stored state.
		img_shopcar_select.setImageResource(R.drawable.unselect_goods_btn);
		isAllSelect = false;
	}
	/**
	 * 检测选中列表总数
	 */
	private void checkListSize(){
			// The break leaves the inner loop only, so the outer loop keeps running.
			isSelect=false;
			// An empty cache leaves isSelect false, which makes checkout show the select-goods
			// toast.
			for(int i=0;i<Constant.cacheOrderlist.size();i++){				
				for(int j=0;j< Constant.cacheOrderlist.get(i).getOrderList().size();j++){
						if(Constant.cacheOrderlist.get(i).getOrderList().get(j).getIsselect()){
							isSelect=true;
							break;
						}
						
					}
			}
	}
	@Override
	public void onClick(View v) {
		// Only the pay branch uses this intent.
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.update_data://加载提示重新加载数据
			// The dialog is closed by message 12 after a load, or by message 0 after a delay when
			// offline.
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				layout_pay.setEnabled(true);
				shopcar_edit.setEnabled(true);
				img_shopcar_select.setEnabled(true);
				getShopcarlist();//获取购物车列表
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				layout_pay.setEnabled(false);
				shopcar_edit.setEnabled(false);
				img_shopcar_select.setEnabled(false);
				handler.sendEmptyMessage(0);
			}
			break;
		case R.id.back_img_id:
			finish();
			break;
		case R.id.search_img_id://删除选中的购物车商品
			// isFastDoubleClick filters rapid repeat taps before the delete flow starts.
			if(!SysUtils.isFastDoubleClick()){
					setDelJs();
					if (delJs.length()!=0) {	
						deleteAlertDialog();
					}else {
						showToast(getString(R.string.select_goods_delete));
					}
			}
			break;
		case R.id.img_shopcar_select:
			// Toggles select-all: when turned on, the adapter is rebuilt with mode "1" and the
			// full total is computed; when turned off, mode "2" is used and the total is cleared.
			isAllSelect = !isAllSelect;

			if (isAllSelect) {
				img_shopcar_select.setImageResource(R.drawable.select_goods_btn);
				adapter = new ShopcarAdapter(this, Constant.cacheOrderlist,"1",imageloader,listItemOptions);
				myShopcar_lv_id.setAdapter(adapter);
				showTotalPrice();
			}else {
				img_shopcar_select.setImageResource(R.drawable.unselect_goods_btn);
				adapter = new ShopcarAdapter(this, Constant.cacheOrderlist,"2",imageloader,listItemOptions);
				myShopcar_lv_id.setAdapter(adapter);
				count = 0.0;
				shopcar_totalprice.setText(""+subTwoNum(count));
			}
			break;
		case R.id.layout_pay://去结算点击
			checkListSize();
			// Checkout proceeds only when checkListSize found at least one selected goods item.
			if (!isSelect) {
				showToast(getString(R.string.select_goods_pay));
			}else {
				setOrderList();
				// The total is sent as a double extra, with claim marking whether a nature "1"
				// item is among the selected goods.
				it.putExtra("totalPrice", count);
				it.putExtra("fromCart", "1");
				it.putExtra("claim", claim);
				it.setClass(this, SubmitOrderActivity.class);
				startActivity(it);
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * handel操作
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 14:
				// "1" means success: the total is cleared and the cart is refetched if online; any
				// other value, null included, shows the failure toast.
				if ("1".equals(delCallback)) {
					count=0.0;
					shopcar_totalprice.setText(""+subTwoNum(count));
					showToast(getString(R.string.do_succeed));
					//获取购物车列表数据
					if (isNetworkConnected(getApplicationContext())) {
						getShopcarlist();
					}else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();//关闭进度条
					}
					
				}else if ("2".equals(delCallback)) {
					showToast(getString(R.string.do_fial));
				}else {
					showToast(getString(R.string.do_fial));
				}
				// The delete button is re-enabled whatever the result.
				shopcar_edit.setEnabled(true);
				shopcar_edit.setFocusable(true);
				shopcar_edit.setClickable(true);
				break;
			case 15:
				showToast(getString(R.string.net_work_not_use));
				stopProgressDialog();//关闭进度条
				break;
			case 13:
				// A null callback from an empty or unparsable response falls through to the
				// failure toast.
				if ("1".equals(callback)) {
					showToast(getString(R.string.do_succeed));
				}else if ("2".equals(callback)) {
					showToast(getString(R.string.do_fial));
				}else{
					showToast(getString(R.string.do_fial));
				}
				break;
			case 0:// 延时关闭进度条
				// Closes the progress dialog 500 ms later from a Timer thread.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
					}	
				}, 500);
				break;
			case 12:
				// msg.obj is the list sent by getShopcarlist, which may be the previous list or an
				// empty one.
				list = (List<Order>) msg.obj;
				initShopcarList();
				stopProgressDialog();//关闭进度条
				break;
			default:
				break;
			}
		};
	};
}
