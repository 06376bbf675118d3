/*
 * Runs Robolectric tests of the cart, checkout, order list and comment screens against the local
 * API server, which setUp starts and tearDown stops around every test. Cart rows are seeded
 * straight into ShopcarSqliteHelper, with type 1 for the cart and 2 for buy-now (per the test's
 * own comment), and user "1", which login() also stores as the signed-in user. Screens are opened
 * through open(), which keeps the latest ActivityController so a test can drive its lifecycle.
 * Assertions read toasts, dialogs, the intents an activity started, the shared
 * Constant.cacheOrderlist and the database rows.
 */
package com.renrorio.zxj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.zxj.activity.GoodsInfoActivity;
import com.renrorio.zxj.activity.MyOrderActivity;
import com.renrorio.zxj.activity.MyShopCarActivity;
import com.renrorio.zxj.activity.SendCommentActivity;
import com.renrorio.zxj.activity.SubmitOrderActivity;
import com.renrorio.zxj.beans.LoginInfo;
import com.renrorio.zxj.beans.Order;
import com.renrorio.zxj.db.ShopcarSqliteHelper;
import com.renrorio.zxj.server.ApiServer;
import com.renrorio.zxj.utils.SharePerfenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {
	/**
	 * The Robolectric application, shared by SharePerfenceUtil, the database helper and the
	 * broadcasts the tests send.
	 */
	Context ctx = org.robolectric.RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// With frames paused, frame callbacks wait for the looper clock to move instead of running
		// on their own.
		ShadowChoreographer.setPaused(true);
		// Started before each test so every screen's requests get replies;
		// cartReloadAndSubmitReplies also stops it partway to force a failed submit.
		ApiServer.start();
	}

	@After
	public void tearDown() {
		ApiServer.stop();
	}

	/**
	 * Stores user id "1", the same id cart() and the seeding calls use, so the screens see the
	 * seeded cart as this user's.
	 */
	void login() {
		LoginInfo u = new LoginInfo();
		u.setId("1");
		u.setName("test");
		SharePerfenceUtil.setUserInfo(ctx, u);
	}

	<T extends Activity> T open(Class<T> cls, String... extras) {
		// Extras are read as key/value pairs, so an odd count would index past the end on the last
		// key.
		Intent it = new Intent(ctx, cls);
		for (int i = 0; i < extras.length; i += 2)
			it.putExtra(extras[i], extras[i + 1]);
		return open(it, cls);
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T open(Intent it, Class<T> cls) {
		// Kept in the field so a test can later pause, stop and restart this same activity; each
		// open replaces it.
		ActivityController<T> c = Robolectric.buildActivity(cls, it);
		controller = c;
		// setup() takes the activity through create, start, post-create, resume and visible before
		// it is returned.
		return c.setup().get();
	}

	/**
	 * Controller of the activity opened last, used by
	 * checkoutSubmitsTheSelectionAndOpensUnpaidOrders to cycle its lifecycle.
	 */
	ActivityController<? extends Activity> controller;

	static String toast() {
		// Null when no toast has been shown, so an equals check against an expected string fails
		// rather than throwing.
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	/**
	 * Walks the tree depth-first, parent before children, so list indexes follow layout order: in
	 * a cart of goods 101 then 103, index 1 of the tick views is the 103 row.
	 */
	static List<View> views(View root, int id, List<View> out) {
		if (root.getId() == id)
			out.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				views(((ViewGroup) root).getChildAt(i), id, out);
		return out;
	}

	// Lets the window lay itself out: a layout at another size rebinds the rows (select-all would select them again).
	static List<View> views(Activity a, int id) {
		Host.await(200, () -> false);
		// Searching from the content root keeps dialogs and popups out of the result.
		return views(a.findViewById(android.R.id.content), id, new ArrayList<View>());
	}

	/**
	 * Builds one merchant group holding a single goods line; the goods name is "g" plus the gid,
	 * the text the tests look for on screen.
	 */
	static Order goods(String eUid, String name, String gid, String price, String count, String nature) {
		Order item = new Order();
		item.setGid(gid);
		item.setGoodsName("g" + gid);
		item.setCount(count);
		item.setPrice(price);
		item.setNature(nature);
		item.setE_uid(eUid);
		item.setFreight("0");
		Order o = new Order();
		o.setName(name);
		o.setE_uid(eUid);
		o.setFreight("0");
		// Total is price times count as a double string: "3999" and "2" give "7998.0"; a
		// non-numeric price or count throws NumberFormatException here.
		o.setTotalPrice("" + Double.parseDouble(price) * Integer.parseInt(count));
		o.setOrderList(new ArrayList<Order>(Arrays.asList(item)));
		return o;
	}

	List<Order> cart() {
		// Reads the cart of type 1 for user "1" fresh from the database on every call.
		return new ShopcarSqliteHelper(ctx).getOrder(1, "1");
	}

	@Test
	public void goodsInfoAddsToCartCollectsAndShares() {
		// Clearing the user makes the screen open logged out, so the first add asks to log in and
		// writes nothing.
		SharePerfenceUtil.setUserInfo(ctx, null);
		GoodsInfoActivity a = open(GoodsInfoActivity.class, "goods_id", "101", "type", "1");
		assertTrue(Host.await(5000, () -> Host.visibleTexts(a).contains("浪漫主题婚礼布置")));
		a.findViewById(R.id.goods_info_add_cart).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("您还未登录，现在去登录吗？", shadowOf(d).getMessage().toString());
		assertTrue(cart().isEmpty());
		login();
		// Two adds after login merge into one line: count "2" and total 2 × 5999 = 11998.
		a.findViewById(R.id.goods_info_add_cart).performClick();
		a.findViewById(R.id.goods_info_add_cart).performClick();
		assertEquals(a.getString(R.string.add_cart_ok), toast());
		List<Order> c = cart();
		assertEquals(1, c.size());
		assertEquals(1, c.get(0).getOrderList().size());
		assertEquals("2", c.get(0).getOrderList().get(0).getCount());
		assertEquals(11998.0, Double.parseDouble(c.get(0).getTotalPrice()), 0.001);
		// seeded as collected (the screen opened logged out): first tap collects, server says "2", so it uncollects
		a.findViewById(R.id.search_img_id).performClick();
		assertTrue(Host.await(5000, () -> a.getString(R.string.cancelcollect_successd).equals(toast())));
		a.findViewById(R.id.search_img_id).performClick();
		assertTrue(Host.await(5000, () -> a.getString(R.string.collect_successd).equals(toast())));
		a.findViewById(R.id.goods_info_share).performClick();
		// Sharing disables the button until the share attempt ends, when it is enabled again.
		assertFalse(a.findViewById(R.id.goods_info_share).isEnabled());
		View wx = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llay_wx_id);
		java.io.File shot = new java.io.File(com.renrorio.zxj.constant.Constant.PRINTSCREEN_PATH);
		// Removed first so its existence afterwards shows this run wrote it.
		shot.delete();
		// The screenshot is only written while external storage reads as mounted.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		wx.performClick();
		// "分享失败" is the share-failed toast.
		assertTrue(Host.await(2000, () -> "分享失败".equals(toast())));
		assertTrue(shot.exists()); // the screenshot goes to the mounted storage
		assertTrue(a.findViewById(R.id.goods_info_share).isEnabled());
	}

	static void tap(View v) {
		// The 300 ms wait gives the looper time to run work the click posted before the caller
		// asserts.
		v.performClick();
		Host.await(300, () -> false);
	}

	static String total(Activity a) {
		return ((TextView) a.findViewById(R.id.shopcar_totalprice)).getText().toString();
	}

	static int icon(Activity a, int id) {
		// The resource the drawable came from tells a ticked icon from an unticked one.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void cartSelectsChangesCountsAndDeletes() {
		login();
		ShopcarSqliteHelper h = new ShopcarSqliteHelper(ctx);
		// User "1" gets merchant 1 with 101 at 5999 × 1 and merchant 2 with 103 at 3999 × 2; user
		// "2" gets its own 103, which the delete below must leave alone.
		h.addOrderList(goods("1", "幸福时光婚礼策划", "101", "5999", "1", "1"), 1, "1");
		h.addOrderList(goods("2", "蓉城光影摄影", "103", "3999", "2", "1"), 1, "1");
		h.addOrderList(goods("2", "蓉城光影摄影", "103", "3999", "1", "1"), 1, "2");
		MyShopCarActivity a = open(MyShopCarActivity.class);
		assertTrue(Host.visibleTexts(a).containsAll(Arrays.asList("幸福时光婚礼策划", "蓉城光影摄影", "g101", "g103")));
		// Delete with nothing ticked only shows the "select goods" toast.
		tap(a.findViewById(R.id.search_img_id));
		assertEquals(a.getString(R.string.select_goods_delete), toast());
		// Ticking the 103 row: 3999 × 2 = 7998.0.
		tap(views(a, R.id.img_select).get(1));
		assertEquals("7998.0", total(a));
		tap(views(a, R.id.goods_count).get(1));
		Dialog d = ShadowDialog.getLatestDialog();
		EditText et = d.findViewById(R.id.et_numbercount_id);
		// An empty count and a zero count are each refused with their own toast and change
		// nothing.
		et.setText("");
		d.findViewById(R.id.submit).performClick();
		assertEquals("数量不能为空", toast());
		et.setText("0");
		d.findViewById(R.id.submit).performClick();
		assertEquals("数量不能为负数或0", toast());
		// Count 3 gives a row total of 3999 × 3 = 11997.0, shown in the row, in the cart total
		// since the row is ticked, and saved to the database.
		et.setText("3");
		tap(d.findViewById(R.id.submit));
		assertEquals("11997.0", ((TextView) views(a, R.id.totalPrice).get(1)).getText().toString());
		assertEquals("11997.0", total(a));
		Order m2 = cart().get(1);
		assertEquals("3", m2.getOrderList().get(0).getCount());
		assertEquals(11997.0, Double.parseDouble(m2.getTotalPrice()), 0.001);
		// Select-all adds 101's 5999: 11997 + 5999 = 17996.0, and the select-all icon turns
		// ticked.
		tap(a.findViewById(R.id.img_shopcar_select));
		assertEquals("17996.0", total(a));
		assertEquals(R.drawable.select_goods_btn, icon(a, R.id.img_shopcar_select));
		// Unticking one row drops its 5999 and clears the select-all icon; ticking it again sets
		// the icon back.
		tap(views(a, R.id.img_select).get(0));
		assertEquals("11997.0", total(a));
		assertEquals(R.drawable.unselect_goods_btn, icon(a, R.id.img_shopcar_select));
		tap(views(a, R.id.img_select).get(0));
		assertEquals(R.drawable.select_goods_btn, icon(a, R.id.img_shopcar_select));
		// Unticks 101 again so only 103 is marked for deletion.
		tap(views(a, R.id.img_select).get(0));
		Host.await(1500, () -> false); // past the double-click guard
		tap(a.findViewById(R.id.search_img_id));
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.dia_goods), shadowOf(ad).getMessage().toString());
		// Confirming removes 103 from user "1"'s cart only; user "2"'s 103 is checked to remain.
		tap(ad.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(a.getString(R.string.del_succeed), toast());
		List<Order> c = cart();
		assertEquals(1, c.size());
		assertEquals("101", c.get(0).getOrderList().get(0).getGid());
		assertEquals("103", h.getOrder(1, "2").get(0).getOrderList().get(0).getGid());
		// A tap on a goods line in the remaining row's inner list opens that goods' page with its
		// gid.
		ListView inner = (ListView) views(a, R.id.shopcar_listView).get(0);
		inner.performItemClick(inner.getChildAt(0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("goods_id"));
	}

	/** Select all, untick one, change another's count: the ticks, the total and the goods handed to checkout agree. */
	@Test
	public void countChangeAfterSelectAllKeepsTheTickedGoods() {
		login();
		ShopcarSqliteHelper h = new ShopcarSqliteHelper(ctx);
		// Two merchants with two goods each, all count 1: 5999, 1999, 3999 and 168.
		h.addOrderList(goods("1", "幸福时光婚礼策划", "101", "5999", "1", "1"), 1, "1");
		h.addOrderList(goods("1", "幸福时光婚礼策划", "102", "1999", "1", "1"), 1, "1");
		h.addOrderList(goods("2", "蓉城光影摄影", "103", "3999", "1", "1"), 1, "1");
		h.addOrderList(goods("2", "蓉城光影摄影", "108", "168", "1", "2"), 1, "1");
		MyShopCarActivity a = open(MyShopCarActivity.class);
		Host.visibleTexts(a);
		// Select-all gives 12165; unticking the fourth goods (168) leaves 11997.0.
		tap(a.findViewById(R.id.img_shopcar_select));
		tap(views(a, R.id.img_select).get(3));
		assertEquals("11997.0", total(a));
		// Changing 101 to 2: 11998 + 1999 + 3999 = 17996.0, and the unticked goods must stay
		// unticked after the rows rebind.
		tap(views(a, R.id.goods_count).get(0));
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_numbercount_id)).setText("2");
		tap(d.findViewById(R.id.submit));
		assertEquals("17996.0", total(a));
		assertEquals(R.drawable.unselect_goods_btn,
				shadowOf(((ImageView) views(a, R.id.img_select).get(3)).getDrawable()).getCreatedFromResId());
		// Pay hands the total and, through Constant.cacheOrderlist, the ticked goods to checkout;
		// summing price × count there must reach the same 17996.
		tap(a.findViewById(R.id.layout_pay));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(17996.0, it.getDoubleExtra("totalPrice", 0), 0.001);
		List<String> gids = new ArrayList<String>();
		double sum = 0;
		for (Order m : com.renrorio.zxj.constant.Constant.cacheOrderlist)
			for (Order g : m.getOrderList()) {
				gids.add(g.getGid());
				sum += Double.parseDouble(g.getPrice()) * Integer.parseInt(g.getCount());
			}
		assertEquals(Arrays.asList("101", "102", "103"), gids);
		assertEquals(17996.0, sum, 0.001);
	}

	/** Each row's inner list is as tall as its own goods; a count change adds to its merchant's total once, however often
	 * the rows bind again; goods without a price change count too; a group deleted by broadcast leaves each row its own
	 * goods; a replaced adapter leaves no receivers. */
	@Test
	public void cartRowsKeepTheirOwnGroupsAndTotals() {
		login();
		ShopcarSqliteHelper h = new ShopcarSqliteHelper(ctx);
		// Merchant 1 holds 101 and 102, merchant 2 holds 103.
		h.addOrderList(goods("1", "幸福时光婚礼策划", "101", "5999", "1", "1"), 1, "1");
		h.addOrderList(goods("1", "幸福时光婚礼策划", "102", "1999", "1", "1"), 1, "1");
		h.addOrderList(goods("2", "蓉城光影摄影", "103", "3999", "1", "1"), 1, "1");
		MyShopCarActivity a = open(MyShopCarActivity.class);
		Host.visibleTexts(a);
		List<View> inner = views(a, R.id.shopcar_listView);
		// Inner list heights are set in layout params from their own goods count, so the two-goods
		// row must be taller than the one-goods row.
		int two = inner.get(0).getLayoutParams().height, one = inner.get(1).getLayoutParams().height;
		assertTrue(two + " > " + one + " > 0", two > one && one > 0);
		// Index 2 of the count views is 103; count 3 makes its merchant total 3999 × 3 = 11997.
		tap(views(a, R.id.goods_count).get(2));
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_numbercount_id)).setText("3");
		tap(d.findViewById(R.id.submit));
		ListView outer = a.findViewById(R.id.myShopcar_lv_id);
		((android.widget.BaseAdapter) outer.getAdapter()).notifyDataSetChanged();
		Host.visibleTexts(a);
		assertEquals("11997.0", ((TextView) views(a, R.id.totalPrice).get(1)).getText().toString());
		assertEquals(11997.0, Double.parseDouble(cart().get(1).getTotalPrice()), 0.001);

		tap(views(a, R.id.img_select).get(2));
		// Blanking the cached price of the just-ticked 103 checks that its count still saves.
		com.renrorio.zxj.constant.Constant.cacheOrderlist.get(1).getOrderList().get(0).setPrice("");
		tap(views(a, R.id.goods_count).get(2));
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_numbercount_id)).setText("4");
		tap(d.findViewById(R.id.submit));
		assertEquals("4", cart().get(1).getOrderList().get(0).getCount());

		// The "shopcar_del" broadcast with id "0" removes the first group; the only row left must
		// show merchant 2's goods and total.
		ctx.sendBroadcast(new Intent("shopcar_del").putExtra("id", "0"));
		Host.await(300, () -> false);
		List<String> texts = Host.visibleTexts(a);
		assertTrue(texts.contains("g103"));
		assertFalse(texts.contains("g101"));
		assertEquals("11997.0", ((TextView) views(a, R.id.totalPrice).get(0)).getText().toString());

		Intent update = new Intent("shopcar_update");
		// Counts the receivers registered for the update action before select-all is toggled
		// twice; the count must be unchanged after.
		int before = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getReceiversForIntent(update).size();
		tap(a.findViewById(R.id.img_shopcar_select));
		tap(a.findViewById(R.id.img_shopcar_select));
		assertEquals(before, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getReceiversForIntent(update).size());
	}

	/** The reload button shows the cart the API holds; each reply to a cart submit is its own (none: failure). */
	@Test
	public void cartReloadAndSubmitReplies() throws Exception {
		login();
		// The extra key "josn" is used as it stands; the broadcast makes the screen submit this
		// one-line change to the API.
		Intent change = new Intent("shopcar_submit_back").putExtra("josn", "[{\"gid\":\"101\",\"count\":\"2\"}]");
		MyShopCarActivity a = open(MyShopCarActivity.class);
		ctx.sendBroadcast(change);
		assertTrue(Host.await(5000, () -> a.getString(R.string.do_succeed).equals(toast())));
		// The reload button replaces the local rows with the API's cart.
		a.findViewById(R.id.update_data).performClick();
		assertTrue(Host.await(5000, () -> Host.visibleTexts(a).contains("浪漫主题婚礼布置")));
		// Resetting toasts keeps the earlier success toast from matching; with the server stopped,
		// the next submit gets no reply and shows the failure toast.
		ShadowToast.reset();
		ApiServer.stop();
		ctx.sendBroadcast(change);
		assertTrue(Host.await(5000, () -> a.getString(R.string.do_fial).equals(toast())));
	}

	@Test
	public void checkoutSubmitsTheSelectionAndOpensUnpaidOrders() {
		login();
		ShopcarSqliteHelper h = new ShopcarSqliteHelper(ctx);
		// Merchant 1: 101 at 5999 × 1 with nature "1" and 107 at 99 × 2 with nature "2"; merchant
		// 2: 108 at 168 × 1 with nature "2".
		h.addOrderList(goods("1", "幸福时光婚礼策划", "101", "5999", "1", "1"), 1, "1");
		h.addOrderList(goods("1", "幸福时光婚礼策划", "107", "99", "2", "2"), 1, "1");
		h.addOrderList(goods("2", "蓉城光影摄影", "108", "168", "1", "2"), 1, "1");
		MyShopCarActivity a = open(MyShopCarActivity.class);
		Host.visibleTexts(a);
		tap(a.findViewById(R.id.layout_pay));
		assertEquals(a.getString(R.string.select_goods_pay), toast());
		// Only 107 ticked: totalPrice 99 × 2 = 198, and claim "2" matches its nature here.
		tap(views(a, R.id.img_select).get(1));
		tap(a.findViewById(R.id.layout_pay));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(198.0, it.getDoubleExtra("totalPrice", 0), 0.001);
		assertEquals("1", it.getStringExtra("fromCart"));
		assertEquals("2", it.getStringExtra("claim"));
		// After stopping and restarting, nothing counts as ticked: pay only toasts and starts no
		// screen.
		controller.pause().stop().restart().start().resume();
		ShadowToast.reset();
		tap(a.findViewById(R.id.layout_pay));
		assertEquals(a.getString(R.string.select_goods_pay), toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Only 101 ticked: total 5999, claim "1", and Constant.cacheOrderlist holds one group with
		// one goods line.
		tap(views(a, R.id.img_select).get(0));
		tap(a.findViewById(R.id.layout_pay));
		it = shadowOf(a).getNextStartedActivity();
		assertEquals("1", it.getStringExtra("claim"));
		assertEquals(5999.0, it.getDoubleExtra("totalPrice", 0), 0.001);
		assertEquals(1, com.renrorio.zxj.constant.Constant.cacheOrderlist.size());
		Order sel = com.renrorio.zxj.constant.Constant.cacheOrderlist.get(0);
		assertEquals(1, sel.getOrderList().size());
		assertEquals(5999.0, Double.parseDouble(sel.getTotalPrice()), 0.001);
		SubmitOrderActivity s = open(it, SubmitOrderActivity.class);
		List<String> texts = Host.visibleTexts(s);
		assertTrue(texts.contains("g101"));
		assertFalse(texts.contains("g107"));
		// A successful submit finishes the screen and opens the order list of type "1"; 101 leaves
		// the cart while 107 (total 198) and 108 stay.
		s.findViewById(R.id.submit_order).performClick();
		assertTrue(Host.await(5000, () -> s.isFinishing()));
		Intent o = shadowOf(s).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), o.getComponent().getClassName());
		assertEquals("1", o.getStringExtra("type"));
		List<Order> c = cart();
		assertEquals(2, c.size());
		assertEquals("107", c.get(0).getOrderList().get(0).getGid());
		assertEquals(1, c.get(0).getOrderList().size());
		assertEquals(198.0, Double.parseDouble(c.get(0).getTotalPrice()), 0.001);
		MyOrderActivity m = open(o, MyOrderActivity.class);
		assertTrue(Host.await(5000, () -> Host.visibleTexts(m).contains("浪漫主题婚礼布置")));
	}

	Intent commentIntent() {
		// Type "3" lists the orders shown with the name "used"; the first row's tap yields the
		// intent returned.
		MyOrderActivity m = open(MyOrderActivity.class, "type", "3", "name", "used");
		assertTrue(Host.await(5000, () -> Host.visibleTexts(m).contains("金牌司仪主持")));
		ListView lv = m.findViewById(R.id.content_listView);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		return shadowOf(m).getNextStartedActivity();
	}

	@Test
	public void ordersOfEachStateAndUsedRowOpensComment() {
		login();
		// Types 1 and 2 each show their own goods, never the type-3 goods, and a row tap starts
		// nothing.
		String[][] cases = { { "1", "创意请柬（10张）" }, { "2", "经典婚纱照套系" } };
		for (String[] t : cases) {
			MyOrderActivity m = open(MyOrderActivity.class, "type", t[0], "name", "n");
			assertTrue(Host.await(5000, () -> Host.visibleTexts(m).contains(t[1])));
			assertFalse(Host.visibleTexts(m).contains("金牌司仪主持"));
			ListView lv = m.findViewById(R.id.content_listView);
			lv.performItemClick(lv.getChildAt(0), 0, 0);
			assertNull(shadowOf(m).getNextStartedActivity());
		}
		Intent it = commentIntent();
		assertEquals(SendCommentActivity.class.getName(), it.getComponent().getClassName());
		// A used-order row opens the comment screen with its gid and an order info id.
		assertEquals("102", it.getStringExtra("gid"));
		assertNotNull(it.getStringExtra("infoId"));
	}

	@Test
	public void sendCommentChecksCountsAndPosts() throws Exception {
		login();
		SendCommentActivity a = open(commentIntent(), SendCommentActivity.class);
		// Sending with no text only shows the "leave a message first" toast.
		a.findViewById(R.id.send).performClick();
		assertEquals(a.getString(R.string.leave_msg_first), toast());
		EditText et = a.findViewById(R.id.editText_write_comment);
		TextView counter = a.findViewById(R.id.show_count);
		et.setText("很好");
		// The counter shows the text length over the 40 limit.
		assertEquals("2/40", counter.getText().toString());
		String forty = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
		et.setText(forty);
		assertEquals("40/40", counter.getText().toString());
		assertEquals(40, et.length());
		// Two characters past forty are cut off, leaving the text and counter at forty.
		et.setText(forty + "多出");
		assertEquals(forty, et.getText().toString());
		assertEquals("40/40", counter.getText().toString());
		a.findViewById(R.id.send).performClick();
		// A post finishes the screen, shows the success toast and returns to the order list with
		// no type extra.
		assertTrue(Host.await(5000, () -> a.isFinishing()));
		assertEquals(a.getString(R.string.comment_success), toast());
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), back.getComponent().getClassName());
		assertFalse(back.hasExtra("type"));
		java.util.Map<String, String> p = new java.util.HashMap<String, String>();
		p.put("merchant_id", "1");
		// Reads merchant 1's comments straight from the API: the posted text comes back first.
		String res = new com.renrorio.zxj.utils.HttpUtil().doPost(a.getString(R.string.ip) + a.getString(R.string.getCommentList_url), p);
		assertEquals(forty, com.renrorio.zxj.utils.Utils.analyCommentList(res).get(0).getContent());
	}

	@Test
	public void addOrderListMergesPerMerchantAndUser() {
		ShopcarSqliteHelper h = new ShopcarSqliteHelper(ctx);
		// 101 × 1 at 10, 102 × 2 at 2.5, then 101 × 3 again merge into one group: 101 reaches
		// count 4 and the total 4 × 10 + 2 × 2.5 = 45.
		h.addOrderList(goods("1", "m1", "101", "10", "1", "1"), 1, "1");
		h.addOrderList(goods("1", "m1", "102", "2.5", "2", "1"), 1, "1");
		h.addOrderList(goods("1", "m1", "101", "10", "3", "1"), 1, "1");
		// The same goods for user "2" stay in their own cart with count 1.
		h.addOrderList(goods("1", "m1", "101", "10", "1", "1"), 1, "2");
		List<Order> c = cart();
		assertEquals(1, c.size());
		assertEquals(45.0, Double.parseDouble(c.get(0).getTotalPrice()), 0.001);
		assertEquals("4", c.get(0).getOrderList().get(0).getCount());
		assertEquals("2", c.get(0).getOrderList().get(1).getCount());
		assertEquals("1", h.getOrder(1, "2").get(0).getOrderList().get(0).getCount());
		assertTrue(h.checkOrderbyId("1"));
		// the same goods bought now (single 2) and in the cart: more in the cart leaves the buy-now rows as they are
		h.addOrderList(goods("2", "m2", "103", "5", "1", "1"), 2, "1");
		h.addOrderList(goods("2", "m2", "103", "5", "1", "1"), 1, "1");
		h.addOrderList(goods("2", "m2", "103", "5", "2", "1"), 1, "1");
		Order now = h.getOrder(2, "1").get(0);
		assertEquals("1", now.getOrderList().get(0).getCount());
		assertEquals(5.0, Double.parseDouble(now.getTotalPrice()), 0.001);
		Order inCart = cart().get(1);
		assertEquals(1, inCart.getOrderList().size());
		assertEquals("3", inCart.getOrderList().get(0).getCount());
		assertEquals(15.0, Double.parseDouble(inCart.getTotalPrice()), 0.001);
	}
}
