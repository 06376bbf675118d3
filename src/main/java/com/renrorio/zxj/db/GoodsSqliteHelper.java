/*
 * Read-only view of home.db for the goods screen. The goods list comes from HomeSqliteHelper,
 * while the class and area tables are read here through a second open helper on the same file.
 * Both table reads share getClassList, which returns rows in insertion order.
 */
package com.renrorio.zxj.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrorio.zxj.beans.ClassBeans;
import com.renrorio.zxj.beans.GoodsListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品页离线数据，读取首页缓存库（home.db）：商品列表、商品分类、区域
 */
public class GoodsSqliteHelper {

	HomeSqliteHelper homeSqliteHelper;
	HomeSqliteHelper.HomeSqlitOpenHelper goodshelper;
	SQLiteDatabase goodsdatabase;
	public GoodsSqliteHelper(Context context) {
		homeSqliteHelper = new HomeSqliteHelper(context);
		goodshelper = new HomeSqliteHelper.HomeSqlitOpenHelper(context);
	}

	//获取首页缓存的商品列表
	public List<GoodsListBean> getGoodsList(){
		return homeSqliteHelper.getGoods();
	}

	//获取商品分类
	public List<ClassBeans> getGoodsClass(){
		return getClassList("goods_class");
	}

	//获取区域
	public List<ClassBeans> getArea(){
		return getClassList("area");
	}

	/**
	 * Any failure is printed and swallowed, so a caller gets an empty or partial list rather than
	 * an exception; the result is never null.
	 */
	private List<ClassBeans> getClassList(String table){
		List<ClassBeans> list = new ArrayList<ClassBeans>();
		try{
			goodsdatabase = goodshelper.getReadableDatabase();
			Cursor c = goodsdatabase.query(table, null, null, null, null, null, "_id");
			while(c.moveToNext()){
				ClassBeans bean = new ClassBeans();
				bean.setId(c.getString(c.getColumnIndex("id")));
				bean.setName(c.getString(c.getColumnIndex("name")));
				list.add(bean);
			}
			c.close();
			goodsdatabase.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
}
