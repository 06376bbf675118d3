/*
 * Caches a merchant list in one local SQLite table. addMerchantList replaces the whole table with
 * the list it is given, and getMerchantList reads every row back into beans. Each call opens the
 * database through the shared helper and closes it again before it returns.
 */
package com.renrorio.zxj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrorio.zxj.beans.MerchantListBean;

import java.util.ArrayList;
import java.util.List;

public class MerchantSqliteHelper {

	MerchantSqlitOpenHelper merchanthelper ;
	SQLiteDatabase merchantdatabase;
	public MerchantSqliteHelper(Context context) {
		// The file is not opened here. The first getWritableDatabase or getReadableDatabase call
		// creates it and runs onCreate.
		merchanthelper = new MerchantSqlitOpenHelper(context, "merchant_list.db", null, 1);
	}
	public class MerchantSqlitOpenHelper extends SQLiteOpenHelper{
		public MerchantSqlitOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is only the local row key. The bean's own id is stored as text in the separate
			// id column, and the bean's icon is stored in path.
			db.execSQL("create table merchant_list(_id integer primary key autoincrement," +
		    		"id text,platform_id text,business_id text,address text,company text,tel text," +
		    		"intro text,admin text,path text)");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
	//保存商家列表（先清空旧数据）
		public int addMerchantList(List<MerchantListBean> list){
			int id = -1;
			try{
				merchantdatabase= merchanthelper.getWritableDatabase();
				// Deleting every row first makes the table a copy of the last list saved. An empty
				// list leaves the table empty and returns -1. A null list fails after the delete,
				// so the table is cleared and -1 is returned.
				merchantdatabase.delete("merchant_list", null, null);
				for (int i = 0; i < list.size(); i++) {
					MerchantListBean merchantlistbean = list.get(i); 
						ContentValues values = new ContentValues();
						values.put("id", merchantlistbean.getId());
						values.put("platform_id", merchantlistbean.getPlatform_id());
						values.put("business_id", merchantlistbean.getBusiness_id());
						values.put("address", merchantlistbean.getAddress());
						values.put("company", merchantlistbean.getCompany());
						values.put("tel", merchantlistbean.getTel());
						values.put("intro", merchantlistbean.getIntro());
						values.put("admin", merchantlistbean.getAdmin());
						values.put("path", merchantlistbean.getIcon());
						// insert gives the new _id, or -1 on failure, so id reflects only the last
						// row: saving three beans returns the third row's _id.
						id=(int) (merchantdatabase.insert("merchant_list", null, values));
					}
				merchantdatabase.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			return id;
		} 	
		
		//获取列表
		public List<MerchantListBean> getMerchantList(){
			List<MerchantListBean> list = new ArrayList<MerchantListBean>();
			try{
				merchantdatabase = merchanthelper.getReadableDatabase();
				Cursor c = merchantdatabase.query("merchant_list", null, null, null, null, null, null);
				if(c.getCount()>0){
					while(c.moveToNext()){
						MerchantListBean menubean = new MerchantListBean();
						menubean.setId(c.getString(c.getColumnIndex("id")));
						menubean.setPlatform_id(c.getString(c.getColumnIndex("platform_id")));
						menubean.setBusiness_id(c.getString(c.getColumnIndex("business_id")));
						menubean.setAddress(c.getString(c.getColumnIndex("address")));
						menubean.setCompany(c.getString(c.getColumnIndex("company")));
						menubean.setTel(c.getString(c.getColumnIndex("tel")));
						menubean.setIntro(c.getString(c.getColumnIndex("intro")));
						menubean.setAdmin(c.getString(c.getColumnIndex("admin")));
						menubean.setIcon(c.getString(c.getColumnIndex("path")));
						list.add(menubean);
					}
				}
				c.close();
				merchantdatabase.close();
			}catch(Exception e){
				// A failure while reading returns the beans gathered so far, which may be none.
				e.printStackTrace();
			}
			return list; 
		}
}
