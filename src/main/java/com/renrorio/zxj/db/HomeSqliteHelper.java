/*
 * Caches home-screen data in home.db through one SQLiteOpenHelper. Each add method replaces its
 * whole table (delete all, then insert), and each get method reads the table back in _id order, so
 * a read returns the last saved list in its original order. The four public methods are
 * synchronized on the instance and close the database after use. Failures are printed and
 * swallowed: a read returns what it collected, and a write keeps only the rows inserted before the
 * failure.
 */
package com.renrorio.zxj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrorio.zxj.beans.AdvertisementBean;
import com.renrorio.zxj.beans.GoodsListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页离线缓存：轮播广告（ad）和商品列表（goods）。
 * 同一个库（home.db）里还有商品分类（goods_class）和区域（area）表，由GoodsSqliteHelper读取。
 */
public class HomeSqliteHelper {

	HomeSqlitOpenHelper homehelper;
	/**
	 * Reassigned by every method; synchronized keeps two calls on the same instance from using it
	 * at once.
	 */
	SQLiteDatabase homedatabase;
	public HomeSqliteHelper(Context context) {
		homehelper = new HomeSqlitOpenHelper(context);
	}
	/**
	 * Static and public so GoodsSqliteHelper can open the same file. All four tables are created
	 * here, so the class and area tables exist even though no method of this class touches them.
	 */
	public static class HomeSqlitOpenHelper extends SQLiteOpenHelper{
		public HomeSqlitOpenHelper(Context context) {
			// Version 1: onCreate runs only when home.db does not yet exist, so a schema change in
			// onCreate reaches an existing install only if this version number changes.
			super(context, "home.db", null, 1);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id autoincrement gives each inserted row a rising key, which every read sorts by to
			// keep list order; id holds the bean's id as text, separate from _id.
			db.execSQL("create table ad(_id integer primary key autoincrement," +
					"id text,type text,name text,path text)");
			db.execSQL("create table goods(_id integer primary key autoincrement," +
					"id text,type text,name text,icon text,intro text,price text," +
					"originalPrice text,discount text,juli double)");
			db.execSQL("create table goods_class(_id integer primary key autoincrement," +
					"id text,name text)");
			db.execSQL("create table area(_id integer primary key autoincrement," +
					"id text,name text)");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
	//保存轮播广告（先清空旧数据）
	public synchronized void addAd(List<AdvertisementBean> list){
		try{
			homedatabase = homehelper.getWritableDatabase();
			// Clearing first makes the save a full replace: saving a list of 3 after a list of 5
			// leaves 3 rows, and an empty list leaves none.
			homedatabase.delete("ad", null, null);
			for (AdvertisementBean bean : list) {
				ContentValues values = new ContentValues();
				values.put("id", bean.getId());
				values.put("type", bean.getType());
				values.put("name", bean.getName());
				values.put("path", bean.getPath());
				homedatabase.insert("ad", null, values);
			}
			homedatabase.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//获取轮播广告
	public synchronized List<AdvertisementBean> getAd(){
		List<AdvertisementBean> list = new ArrayList<AdvertisementBean>();
		try{
			homedatabase = homehelper.getReadableDatabase();
			Cursor c = homedatabase.query("ad", null, null, null, null, null, "_id");
			while(c.moveToNext()){
				AdvertisementBean bean = new AdvertisementBean();
				bean.setId(c.getString(c.getColumnIndex("id")));
				bean.setType(c.getString(c.getColumnIndex("type")));
				bean.setName(c.getString(c.getColumnIndex("name")));
				bean.setPath(c.getString(c.getColumnIndex("path")));
				list.add(bean);
			}
			c.close();
			homedatabase.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	//保存商品列表（先清空旧数据）
	public synchronized void addGoods(List<GoodsListBean> list){
		try{
			homedatabase = homehelper.getWritableDatabase();
			// Same full replace as addAd. Only the nine columns of the goods table are written, so
			// the other GoodsListBean fields are not kept.
			homedatabase.delete("goods", null, null);
			for (GoodsListBean bean : list) {
				ContentValues values = new ContentValues();
				values.put("id", bean.getId());
				values.put("type", bean.getType());
				values.put("name", bean.getName());
				values.put("icon", bean.getIcon());
				values.put("intro", bean.getIntro());
				values.put("price", bean.getPrice());
				values.put("originalPrice", bean.getOriginalPrice());
				values.put("discount", bean.getDiscount());
				// Written as a double and read back with getDouble, so 350.5 comes back as 350.5.
				values.put("juli", bean.getJuli());
				homedatabase.insert("goods", null, values);
			}
			homedatabase.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//获取商品列表
	public synchronized List<GoodsListBean> getGoods(){
		List<GoodsListBean> list = new ArrayList<GoodsListBean>();
		try{
			homedatabase = homehelper.getReadableDatabase();
			Cursor c = homedatabase.query("goods", null, null, null, null, null, "_id");
			while(c.moveToNext()){
				GoodsListBean bean = new GoodsListBean();
				bean.setId(c.getString(c.getColumnIndex("id")));
				bean.setType(c.getString(c.getColumnIndex("type")));
				bean.setName(c.getString(c.getColumnIndex("name")));
				bean.setIcon(c.getString(c.getColumnIndex("icon")));
				bean.setIntro(c.getString(c.getColumnIndex("intro")));
				bean.setPrice(c.getString(c.getColumnIndex("price")));
				bean.setOriginalPrice(c.getString(c.getColumnIndex("originalPrice")));
				bean.setDiscount(c.getString(c.getColumnIndex("discount")));
				bean.setJuli(c.getDouble(c.getColumnIndex("juli")));
				list.add(bean);
			}
			c.close();
			homedatabase.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
}
