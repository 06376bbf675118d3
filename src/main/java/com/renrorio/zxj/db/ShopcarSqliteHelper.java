/*
 * Keeps a shopping cart in two SQLite files. Shopcar holds one row per merchant, user and single
 * value, with that merchant's total and postage. ShopcarItem holds the goods rows, linked to those
 * merchant rows by e_uid, uid and single. addOrderList merges an incoming merchant order and its
 * goods into these rows, summing totals, counts and freight with what is already stored. getOrder
 * rebuilds the nested Order lists, and deleteOrderItem removes goods and then corrects or removes
 * the merchant row. Every method opens connections into the shared database fields and closes them
 * itself, so a method called from another reopens the field it needs.
 */
package com.renrorio.zxj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.renrorio.zxj.beans.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单表（Shopcar）: _id,name,totalPrice,e_uid,tel,time,postage,pay,orderNum,orderInfo,address,single,uid
 *         单品订单表（ShopcarItem）: _id,id,gid,uid,comment,goodsName,number,time,state,infoId,path,nature,price,e_uid,className,single,postage
 *         
 *         订单表（按商家），含有若干单品，以 single 和 uid 区分
 */
public class ShopcarSqliteHelper {

	/**
	 * There are two helpers because merchant rows and goods rows live in separate database files.
	 * No query joins them; they are matched in Java by e_uid, uid and single.
	 */
	SqlitOpenHelper helper;
	SqlitOpenHelper2 helper2;
	/**
	 * These fields are shared by all methods and reassigned on every call. changeOrder and
	 * changeOrderItem reopen these fields themselves after a caller such as addOrderList has
	 * closed its own connection.
	 */
	SQLiteDatabase database,database2;
	public ShopcarSqliteHelper(Context context) {
		helper = new SqlitOpenHelper(context, "Shopcar.db", null, 1);
		helper2 = new SqlitOpenHelper2(context, "ShopcarItem.db", null, 1);
	}
	
	public class SqlitOpenHelper extends SQLiteOpenHelper{
		public SqlitOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// unique (e_uid,uid,single) allows only one merchant row per merchant, user and single
			// value. A second insert with the same three values fails, and insert then returns -1.
			// addOrderList looks for an existing row first and updates it rather than inserting.
			db.execSQL("create table Shopcar(_id integer primary key autoincrement," +
			"name txt,totalPrice varchar(32),e_uid txt,tel txt,time txt,postage varchar(32),pay txt,orderNum txt,orderInfo txt,address txt," +
			"single integer ,uid txt,unique (e_uid,uid,single))");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
	
	public class SqlitOpenHelper2 extends SQLiteOpenHelper{
		public SqlitOpenHelper2(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// ShopcarItem has no unique constraint. addOrderList merges repeated goods by first
			// querying gid, uid and single.
			db.execSQL("create table ShopcarItem(_id integer primary key autoincrement," +
			"id txt,gid txt,uid txt,comment txt,goodsName txt,number txt,time txt,state txt,infoId txt," +
			"path txt,nature txt,price varchar(32),e_uid txt,className txt," +
			"single integer,postage varchar(32))");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
	
	
	//添加订单
	public int addOrderList(Order orderlist,int single,String uid){
		int id = -1;
		try{
			database= helper.getWritableDatabase();
			database2 = helper2.getWritableDatabase();
			//当single=2，先清空该用户single=2的ShopcarItem和Shopcar记录
			if(single==2){
				database.delete("Shopcar", "single=? and uid=?",new String[]{String.valueOf(single),uid});
				database2.delete("ShopcarItem", "single=? and uid=?",new String[]{String.valueOf(single),uid});
			}
			// After the single=2 clear above, this finds nothing for single=2, so that case goes
			// on to insert.
			Cursor c = database.query("Shopcar", null, "single=? and e_uid=? and uid=?", new String[]{String.valueOf(single),orderlist.getE_uid(),uid}, null, null, null);

			if(c.getCount()>0){//如果有这个商家
				// The stored total is added to the incoming one: an incoming "30.0" with a stored
				// "20.0" gives "50.0". A non-numeric total throws, and the outer catch returns -1.
				while(c.moveToNext()){
					//update
					orderlist.setTotalPrice(String.valueOf(Double.parseDouble(
							orderlist.getTotalPrice())+Double.parseDouble(c.getString(c.getColumnIndex("totalPrice")))));
				}
				// Closing here lets changeOrder reopen database by itself. The guarded closes
				// below then see it already closed and skip.
				c.close();
				database.close();
				// changeOrder writes only the single=1 row, so the merged total reaches only the
				// cart. If the sum is zero or less, it deletes that row instead.
				id = changeOrder(orderlist,uid);
			}else{
				//insert
				Log.v("print", "insert_freight:"+orderlist.getFreight());
				ContentValues values = new ContentValues();
				values.put("name", orderlist.getName());
				values.put("time", orderlist.getTime());
				values.put("e_uid", orderlist.getE_uid());
				values.put("tel", orderlist.getTel());
				values.put("address", orderlist.getAddress());
				values.put("orderNum", orderlist.getOrderNum());
				values.put("postage", orderlist.getFreight());
				values.put("pay", orderlist.getPay());
				values.put("single", single);
				values.put("uid", uid);
				values.put("totalPrice", orderlist.getTotalPrice());
				id=(int) (database.insert("Shopcar", null, values));
			}
			if(!c.isClosed()){
				c.close();
			}
			if(database.isOpen()){
				database.close();
			}
			//商品！
			if(orderlist.getE_uid()!=null){
				if(orderlist.getOrderList().size()>0){
					for (int j = 0; j < orderlist.getOrderList().size(); j++) {
						Order order_item = orderlist.getOrderList().get(j);
						//上一轮循环结束时已关闭database2，需重新获取
						database2 = helper2.getWritableDatabase();
						// This looks for an earlier row of the same goods for this user and
						// single, whatever merchant it was saved under.
						Cursor cu = database2.query("ShopcarItem", null, "gid=? and uid=? and single=? ",
								new String[]{order_item.getGid(),uid,String.valueOf(single)}, null, null, null);
						Log.v("local", "count--:::"+cu.getCount());
						if(cu.getCount()>0){//如果有这个集合（商品），更新					
							// Counts add up: a stored number "2" and an incoming count "3" become
							// "5". The item's freight is set to the merchant order's freight plus
							// the stored postage. A count that is not an integer throws, and the
							// save ends with -1.
							while(cu.moveToNext()){
								order_item.setCount(""+(Integer.parseInt(cu.getString(cu.getColumnIndex("number")))+Integer.parseInt(order_item.getCount())));
								order_item.setE_uid(orderlist.getE_uid());
								//运费
								order_item.setFreight(String.valueOf(Double.parseDouble(orderlist.getFreight())
										+Double.parseDouble(cu.getString(cu.getColumnIndex("postage")))));
								
							}
							// changeOrderItem selects the cart's (single=1) rows by gid and uid.
							id = changeOrderItem(order_item,uid);
							database2.close();
							cu.close();
						}else{//否则，插入
							ContentValues values2 = new ContentValues();
							values2.put("gid", order_item.getGid());
							values2.put("id", order_item.getId());
							values2.put("comment", order_item.getComment());
							values2.put("goodsName", order_item.getGoodsName());
							values2.put("number", order_item.getCount());
							values2.put("time", order_item.getTime());
							values2.put("state", order_item.getState());
							values2.put("infoId", order_item.getInfoId());
							values2.put("path", order_item.getIcon());
							// The merchant's e_uid and the caller's uid and single are written on
							// the goods row. getOrder later finds the row under this merchant by
							// those values.
							values2.put("e_uid", orderlist.getE_uid());
							values2.put("uid", uid);
							values2.put("nature", order_item.getNature());
							values2.put("price", order_item.getPrice());
							values2.put("single", single);
							values2.put("postage", order_item.getFreight());
							Log.i("wowo", "price"+order_item.getPrice());
							values2.put("className", order_item.getClassName());
							// An exception from insert is logged here and does not stop the loop.
							// In that case id keeps its previous value.
							try{
								id=(int) (database2.insert("ShopcarItem", null, values2));
							}catch(Exception e){
								Log.v("local", e.getMessage());
							}
							
						}
						if(!cu.isClosed()){
							cu.close();
						}
						if(database2.isOpen()){
							database2.close();
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// A count or freight that does not parse stops the save part way: not a success.
			id = -1;
		}
		// Returns the result of the last write. That is a row id after an insert, an affected-row
		// count after an update, or -1 if nothing was written or the save stopped part way.
		return id;
	} 	
	
	//常规查询
	public boolean checkOrderbyId(String id){
		// Reports whether a Shopcar row with this _id exists. If the query throws, c stays null,
		// getCount throws, and the outer catch returns false.
		boolean ret = false;
		try{
			database= helper.getReadableDatabase();
			Cursor c = null;
			try{
				c = database.rawQuery("select * from Shopcar where _id=?", new String[]{id});
			}catch (Exception e) {
				e.printStackTrace();
			}
			if(c.getCount()>0){
				ret = true;
				c.close();
			}else{
				ret = false;
				c.close();
			}
			database.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	//获取列表
	public List<Order> getOrder(int single,String uid){
		// Builds one Order per merchant row for this single and uid. Each gets, as its order list,
		// the goods rows that share its e_uid, single and uid. An empty result means either no
		// rows or a failed read.
		List<Order> list = new ArrayList<Order>();
		HashMap<String, String> hm = new HashMap<String, String>();
		HashMap<String, Double> hm2 = new HashMap<String, Double>();
		Double orderprice = 0.0;
		try{
			database= helper.getReadableDatabase();
			database2 = helper2.getReadableDatabase();
			Cursor c = database.query("Shopcar", null, "single=? and uid=?", new String[]{String.valueOf(single),uid}, null, null, null);
			Log.v("local", "merchant:"+c.getCount());
			Cursor cu = null;
			if(c.getCount()>0){
				while(c.moveToNext()){
					//order_price = 0,清零
					orderprice = 0.0;
					//商家
					Order orderlist = new Order();
					orderlist.setName(c.getString(c.getColumnIndex("name")));
					Log.v("db", "name:"+orderlist.getName());
					orderlist.setE_uid(c.getString(c.getColumnIndex("e_uid")));
					orderlist.setTime(c.getString(c.getColumnIndex("time")));
					//商品
					if(orderlist.getE_uid()!=""&&orderlist.getE_uid()!=null){
						// Goods are matched by merchant, single and user, so goods saved under
						// another single value stay out of this order.
						cu = database2.query("ShopcarItem", null, "e_uid=? and single=? and uid=?", new String[]{orderlist.getE_uid(),String.valueOf(single),uid}, null, null, null, null);
						List<Order> o = new ArrayList<Order>();
						Log.v("local", "goods:"+cu.getCount());
						if(cu.getCount()>0){
							while(cu.moveToNext()){
								//单品
								Order order_item = new Order();
								order_item.setId(cu.getString(cu.getColumnIndex("id")));
								order_item.setGid(cu.getString(cu.getColumnIndex("gid")));
								order_item.setComment(cu.getString(cu.getColumnIndex("comment")));
								order_item.setGoodsName(cu.getString(cu.getColumnIndex("goodsName")));
								order_item.setCount(cu.getString(cu.getColumnIndex("number")));
								order_item.setTime(cu.getString(cu.getColumnIndex("time")));
								order_item.setState(cu.getString(cu.getColumnIndex("state")));
								order_item.setInfoId(cu.getString(cu.getColumnIndex("infoId")));
								order_item.setIcon(cu.getString(cu.getColumnIndex("path")));
								order_item.setUid(cu.getString(cu.getColumnIndex("uid")));
								order_item.setPrice(cu.getString(cu.getColumnIndex("price"))+"");
								order_item.setNature(cu.getString(cu.getColumnIndex("nature"))+"");
								order_item.setE_uid(cu.getString(cu.getColumnIndex("e_uid")));
								order_item.setClassName(cu.getString(cu.getColumnIndex("className")));
								order_item.setFreight(cu.getString(cu.getColumnIndex("postage")));
								o.add(order_item);
							}
							Log.v("local", "sublist:"+o.size());
							// setOrderList runs only when goods were found. A merchant without
							// goods keeps the list its Order was constructed with.
							orderlist.setOrderList(o);
						}
						cu.close();
					}
					//商家详情
					orderlist.setTel(c.getString(c.getColumnIndex("tel")));
					orderlist.setAddress(c.getString(c.getColumnIndex("address")));
					orderlist.setOrderNum(c.getString(c.getColumnIndex("orderNum")));
					orderlist.setFreight(c.getString(c.getColumnIndex("postage")));
					orderlist.setPay(c.getString(c.getColumnIndex("pay")));
					orderlist.setUid(c.getString(c.getColumnIndex("uid")));
					// The stored totalPrice and postage are returned as saved. Nothing is
					// recomputed from the goods here.
					orderlist.setTotalPrice(c.getString(c.getColumnIndex("totalPrice")));
					list.add(orderlist);
				}
			}
			if (cu!=null && !cu.isClosed()) {
				cu.close();
			}
			if(database2!=null){
				database2.close();
			}
			c.close();
			database.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		Log.v("local", "list:"+list.size());
		return list; 
	}
	
	//删除某个商家的订单
	public void deleteOrder(String e_uid,String uid){
		// Removes only the single=1 merchant row and leaves goods rows to the caller. There is no
		// try/catch, so a database error reaches the caller.
		database = helper.getWritableDatabase();
		
		database.delete("Shopcar", "e_uid=? and uid=? and single=?", new String[]{e_uid,uid,"1"});
		
		database.close();
	}
	
	//更新商家订单
	public int changeOrder(Order order,String uid){
		// Writes the given totals over the single=1 merchant row and returns how many rows
		// changed. A null order or a total that does not parse returns -1.
		int id = -1;
			if(order!=null){
				Log.v("local", "order is not null");
				try{
					database = helper.getWritableDatabase();
					if(!TextUtils.isEmpty(order.getTotalPrice())){
						double orderprice = Double.parseDouble(order.getTotalPrice());
						Log.v("local", "totalPrice:"+orderprice);
						// A total of zero or less deletes the cart's (single=1) merchant row instead
						// of updating it. An empty total skips both, and id stays -1.
						if(orderprice<=0){
							database.delete("Shopcar", "e_uid=? and uid=? and single=?", new String[]{order.getE_uid(),uid,"1"});
						}else{
							Log.v("print", "update_freight:"+order.getFreight());
							ContentValues values = new ContentValues();
							values.put("name", order.getName());
							values.put("time", order.getTime());
							values.put("e_uid", order.getE_uid());
							values.put("tel", order.getTel());
							values.put("address", order.getAddress());
							values.put("orderNum", order.getOrderNum());
							values.put("postage", order.getFreight());//运费
							values.put("pay", order.getPay());
							// Only the cart's (single=1) row is updated; a buy-now row stays as it is.
							values.put("single", "1");
							values.put("totalPrice", order.getTotalPrice());
								// id is the number of rows that matched e_uid, uid and single=1.
								id=database.update("Shopcar", values, "e_uid=? and uid=? and single=?", new String[]{order.getE_uid(),uid,"1"});
						}
					}
					database.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				Log.v("local", "order is null");
			}
		return id;
	}
	
	//更改商品个数
	public int changeOrderItem(Order order_item,String uid){
		// Overwrites the single=1 goods rows for this gid and user with the item's fields and
		// returns the affected-row count. A null item or an empty gid returns -1. uid is used only
		// for matching and is not written.
		int id = -1;
		try{
			if(order_item!=null){
				database2 = helper2.getWritableDatabase();
				if(!TextUtils.isEmpty(order_item.getGid())){
					ContentValues values2 = new ContentValues();
					values2.put("gid", order_item.getGid());
					values2.put("id", order_item.getId());
					values2.put("comment", order_item.getComment());
					values2.put("goodsName", order_item.getGoodsName());
					Log.v("local", "num-count:"+order_item.getCount());
					values2.put("number", order_item.getCount());
					values2.put("time", order_item.getTime());
					values2.put("state", order_item.getState());
					values2.put("infoId", order_item.getInfoId());
					values2.put("path", order_item.getIcon());
					values2.put("e_uid", order_item.getE_uid());
					values2.put("nature", order_item.getNature());
					values2.put("price", order_item.getPrice());
					values2.put("postage", order_item.getFreight());
					values2.put("single", "1");
					Log.i("wowo", "price"+order_item.getPrice());
					values2.put("className", order_item.getClassName());
					
					// Matches the cart's (single=1) rows of this gid and uid, whatever their e_uid;
					// a buy-now row stays as it is.
					id=database2.update("ShopcarItem", values2, "gid=? and uid=? and single=?", new String[]{order_item.getGid(),uid,"1"});
				}else{
					Log.i("local", "gid is null");
				}
				database2.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return id;
	}
	
	
	//删除订单中的单品，并更新或删除对应商家订单
	public boolean deleteOrderItem(List<Order> orderlist,String uid){
		Log.v("print", "delete");
		// id and count both start at -1, so they can be compared directly. id adds each delete's
		// row count, and count adds the number of goods. Two goods that each remove one row give
		// count -1+2=1 and id -1+1+1=1, so true is returned. If one gid matched rows under two
		// single values, id exceeds count and false is returned.
		int id = -1;
		int count = -1;
		if(orderlist!=null){
			Log.v("local", "del-orderlist-size:"+orderlist.size());
			try{
				for(Order orders : orderlist){
					count += orders.getOrderList().size();
					for(Order order_item : orders.getOrderList()){
						// The log line already parses the total and the price. A non-numeric value
						// therefore throws here, before this item's delete, and the rest of the
						// list is left as it is.
						Log.v("local", orders.getE_uid()+"/"+orders.getName()+"-total"+orders.getTotalPrice()+"(double:"+Double.parseDouble(orders.getTotalPrice())+")"
								+"{"+order_item.getGoodsName()+","
								+"goodsprice"+order_item.getPrice()+"(double:"+Double.parseDouble(order_item.getPrice())+" X "+order_item.getCount()+")"+"}");
						//数据库删除单品
						database2 = helper2.getWritableDatabase();
						
						// Deletion matches gid, e_uid and uid, so rows with those values are
						// removed for every single.
						id += database2.delete("ShopcarItem", "gid=? and e_uid=? and uid=?", new String[]{order_item.getGid(),orders.getE_uid(),uid});
						//更新订单总金额和运费
						orders.setTotalPrice(String.valueOf(Double.parseDouble(orders.getTotalPrice())-Double.parseDouble(order_item.getPrice())*Integer.parseInt(order_item.getCount())));
						// The total and the freight each drop by the item's value times its count.
						// For example, a total "100.0" with price "25.0" and count "2" becomes
						// "50.0". The freight falls in the same way, by the item freight times the
						// count.
						orders.setFreight(String.valueOf(Double.parseDouble(orders.getFreight())-Double.parseDouble(order_item.getFreight())*Integer.parseInt(order_item.getCount())));
						Log.v("local", "totalprice:"+orders.getTotalPrice());
					}
					database2 = helper2.getWritableDatabase();
					// Checks whether this merchant still has cart (single=1) goods after the
					// deletes. If none are left, the merchant row is removed. Otherwise
					// changeOrder writes the reduced total and freight, and it deletes the row if
					// the total reached zero or less.
					Cursor cur_afterDelete = database2.query("ShopcarItem", null, "e_uid=? and single=? and uid=?", 
							new String[]{orders.getE_uid(),String.valueOf(1),uid}, null, null, null, null);
					//cur_afterDelete有数据时，代表数据库中仍然存在该店铺下某个商品，即更改订单orders
					if(cur_afterDelete==null||cur_afterDelete.getCount()<=0){
						deleteOrder(orders.getE_uid(),uid);
					}else{
						changeOrder(orders,uid);
					}
					if(cur_afterDelete!=null){
						cur_afterDelete.close();
					}
					database2.close();
					
				}
			}catch(Exception e){
				// An exception stops the whole list. Merchants already handled keep their changes.
				e.printStackTrace();
			}
		}else{
			Log.v("local", "del-orderlist is null");
			return false;
		}
		if(id == count){
			return true;
		}else{
			return false;
		}
	}
	
}
