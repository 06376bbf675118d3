/*
 * Static fields shared across screens: a value set on one screen stays until it is overwritten,
 * for the life of the process. The order lists are ArrayLists created once, so every caller sees
 * the others' changes.
 */
package com.renrorio.zxj.constant;

import android.os.Environment;

import com.renrorio.zxj.beans.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量与跨页面共享的状态
 */
public class Constant {
	// 首页分类跳转到商品页时带过去的分类
	public static String id = "";
	public static String name = "";
	public static int categoryindex;
	public static boolean fromhome;
	// 主页当前选项卡
	public static int tableindex;
	// 二级分类弹窗选中的一级分类
	public static int chooseindex;
	// 首页广告、商品已写入本地缓存
	public static boolean dbadlocked;
	public static boolean dbgoodslocked;
	// 购物车结算、删除的订单
	public static List<Order> cacheOrderlist = new ArrayList<Order>();
	public static List<Order> cacheDeletelist = new ArrayList<Order>();
	public static List<Order> cacheShopcarlist = new ArrayList<Order>();

	/**
	 * Built once at class load from the external storage root, so both paths below sit in the same
	 * folder under it.
	 */
	private static final String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/renrorio/";
	public static final String IMG_CACHE_PATH = SD_PATH + "imgcache/";
	public static final String PRINTSCREEN_PATH = SD_PATH + "PrintScreen.png";
	// 分享的文字内容
	public static final String SHOW_CONTENT = "我在这里发现了好东西，快来看看吧！";
}
