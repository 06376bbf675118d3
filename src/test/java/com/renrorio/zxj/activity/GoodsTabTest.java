/*
 * Tests the goods tab (BuyGoodsActivity) as MainActivity hosts it: first load, paging, the area,
 * category and sort pop-ups, the offline cache and the search screen. The class sits in the
 * activity package, so it reads the tab's package-private fields directly. Static state outlives
 * activity instances, so setUp resets the Constant fields, the static list adapter and the chosen
 * city before every test. Server replies arrive asynchronously, and each check waits with
 * Host.await until the list, pop-up or toast shows the expected result. Names and counts expected
 * here are those of the local ApiServer's data.
 */
package com.renrorio.zxj.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrorio.zxj.Host;
import com.renrorio.zxj.R;
import com.renrorio.zxj.adapter.PopAdapter;
import com.renrorio.zxj.beans.ClassBeans;
import com.renrorio.zxj.beans.GoodsListBean;
import com.renrorio.zxj.constant.Constant;
import com.renrorio.zxj.db.HomeSqliteHelper;
import com.renrorio.zxj.server.ApiServer;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsTabTest {
	/**
	 * Set by goodsTab(), or directly by a test, to the MainActivity hosting the tab under test.
	 */
	Context app;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		ApiServer.start();
		ShadowChoreographer.setPaused(true); // the progress dialog's endless flip would keep setup() drawing
		app = RuntimeEnvironment.getApplication();
		// Constant values are statics shared by the activities and kept across tests in one JVM.
		// tableindex 2 makes MainActivity open on the goods tab that goodsTab() casts to.
		Constant.fromhome = false;
		Constant.id = "";
		Constant.name = "";
		Constant.categoryindex = 0;
		Constant.tableindex = 2;
		// The list adapter is static, and it is cleared so names() cannot see a list left by an
		// earlier test.
		BuyGoodsActivity.adapter = null;
		// City "36" is the default choice, so every list request carries city=36 unless a test
		// changes it.
		choose("36", "成都");
	}

	void choose(String id, String name) {
		ClassBeans city = new ClassBeans();
		city.setId(id);
		city.setName(name);
		// The goods tab reads the chosen city from preferences on load.
		SharePerfenceUtil.setChooseTargetCity(app, city);
	}

	@After
	public void tearDown() {
		ApiServer.stop();
	}

	BuyGoodsActivity goodsTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Host.startCurrentTab starts the activity of MainActivity's current tab and returns its
		// controller.
		return (BuyGoodsActivity) Host.startCurrentTab(main).get();
	}

	static List<String> names(BuyGoodsActivity a) {
		List<String> l = new ArrayList<String>();
		// Reads the static adapter, and gives an empty list while it is null.
		for (int i = 0; BuyGoodsActivity.adapter != null && i < BuyGoodsActivity.adapter.getCount(); i++)
			l.add(((GoodsListBean) BuyGoodsActivity.adapter.getItem(i)).getName());
		return l;
	}

	static boolean loaded(BuyGoodsActivity a, int n) {
		// Loaded means the list has an adapter with n rows and the progress dialog has been
		// cleared to null.
		return a.listView.getAdapter() != null && names(a).size() == n && a.dialog == null;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks row pos of the list view with the id in the pop-up shown last, then waits out its dismiss. */
	static PopupWindow pick(int listId, int pos) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pop.getContentView().findViewById(listId);
		// The row view passed is freshly built by the adapter. The caller must wait for the pop-up
		// to stop showing before checking results.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return pop;
	}

	static int grey(Context c) {
		// The colour resource is read as its string form and parsed to the colour int.
		return Color.parseColor(c.getString(R.color.forget_textcolor));
	}

	static String row(PopupWindow pop, int listId, int textId, int pos, boolean color) {
		ListView lv = (ListView) pop.getContentView().findViewById(listId);
		TextView t = (TextView) lv.getAdapter().getView(pos, null, lv).findViewById(textId);
		// Builds a fresh row view for pos and returns either its text colour as a decimal string
		// (comparable with blue()) or its text.
		return color ? String.valueOf(t.getCurrentTextColor()) : t.getText().toString();
	}

	static String blue(Context c) {
		return String.valueOf(Color.parseColor(c.getString(R.color.select_blue)));
	}

	static List<String> counts(BuyGoodsActivity a) {
		List<String> l = new ArrayList<String>();
		// Takes the count of each area entry, in the area list's order.
		for (ClassBeans b : a.areaClass)
			l.add(b.getCount());
		return l;
	}

	// A home grid tile hands its category over; the tab opens on it in the chosen city.
	@Test
	public void firstLoadTakesHomeCategoryAndChosenCity() {
		// City "1" and tableindex 0 start on the home tab, so the goods tab must take its city and
		// category from the hand-over.
		choose("1", "北京");
		Constant.tableindex = 0;
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		final Activity home = Host.startCurrentTab(first).get();
		final android.widget.GridView grid = (android.widget.GridView) home.findViewById(R.id.gridview_class);
		// Waits for the home grid to load its 4 category tiles.
		assertTrue(Host.await(10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
		// Tile 2 carries category id "3", checked below as cid.
		grid.performItemClick(null, 2, 2); // 婚纱礼服
		Intent next = shadowOf(home).getNextStartedActivity();
		// The start may come from the tab activity or from its host, so both are checked.
		if (next == null)
			next = shadowOf(first).getNextStartedActivity();
		// A new MainActivity built with the tile's intent opens the goods tab on that category.
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final BuyGoodsActivity a = (BuyGoodsActivity) Host.startCurrentTab(main).get();
		assertTrue(Host.await(10000, () -> loaded(a, 2) && a.goodsClass.size() > 0));
		assertEquals("[手工定制婚纱, 中式敬酒礼服]", names(a).toString());
		assertEquals("婚纱礼服", a.text_class.getText().toString());
		assertEquals("北京", a.text_area.getText().toString());
		assertEquals("3", a.currentMap.get("cid"));
		// the category pop-up opens on the handed-over category, its sub-categories shown
		a.findViewById(R.id.layout_class).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Row 3 of the category list is drawn blue as the current pick, and its 3 sub-categories
		// show.
		assertEquals(blue(a), row(pop, R.id.list_id, R.id.pop_item_name, 3, true));
		ListView sub = (ListView) pop.getContentView().findViewById(R.id.item_list_id);
		assertEquals(3, sub.getAdapter().getCount());
	}

	// Pull to refresh (tag 2), the refresh-time label, load more to the end (tag 3).
	@Test
	public void pullRefreshAndLoadMoreToTheEnd() {
		final BuyGoodsActivity a = goodsTab();
		assertTrue(Host.await(10000, () -> loaded(a, 6)));
		// The adapter is cleared so the wait below sees the refresh rebuild it.
		BuyGoodsActivity.adapter = null;
		long t = SystemClock.uptimeMillis();
		// A downward drag from y 10 to 300 pulls the list header far enough to refresh.
		a.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		a.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		a.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
		assertTrue(Host.await(10000, () -> names(a).size() == 6));
		TextView time = (TextView) a.listView.findViewById(R.id.xlistview_header_time);
		// The header's time label reads as just updated after the refresh.
		assertEquals("上次更新：刚刚", time.getText().toString());
		TextView footer = (TextView) a.listView.findViewById(R.id.xlistview_footer_hint);
		// The footer click loads more. The server has no further page, so the list stays at 6,
		// now_page stays "1" and the footer text returns.
		footer.performClick();
		assertTrue(Host.await(10000, () -> "没有更多商品了".equals(toast())));
		assertEquals("1", a.currentMap.get("now_page"));
		assertEquals(6, names(a).size());
		assertEquals("点击查看更多", footer.getText().toString());
	}

	// Load more asks for the next page and appends it; refresh starts again from page 0.
	@Test
	public void pagingOffsetAdvancesAndRefreshResets() throws Exception {
		final BuyGoodsActivity a = goodsTab();
		assertTrue(Host.await(10000, () -> loaded(a, 6)));
		java.lang.reflect.Field count = BuyGoodsActivity.class.getDeclaredField("count");
		count.setAccessible(true);
		// The private page size is set to 4 by reflection, so the server's 6 goods span two pages:
		// 4, then 2.
		count.setInt(a, 4);
		a.onRefresh();
		assertTrue(Host.await(10000, () -> names(a).size() == 4));
		List<String> first = names(a);
		a.onLoadMore();
		assertTrue(Host.await(10000, () -> names(a).size() == 6));
		// Load more appends: the first 4 names keep their order, and all 6 are distinct.
		assertEquals(first, names(a).subList(0, 4));
		assertEquals(6, new java.util.HashSet<String>(names(a)).size());
		assertEquals("1", a.currentMap.get("now_page"));
		// Refresh asks for page "0" again and replaces the list with 4 goods.
		a.onRefresh();
		assertTrue(Host.await(10000, () -> names(a).size() == 4));
		assertEquals("0", a.currentMap.get("now_page"));
	}

	// Area, category and sort pop-ups each reload the list with their parameter; tabs turn grey again.
	@Test
	public void filtersReloadWithCityCidAndOrder() {
		final BuyGoodsActivity a = goodsTab();
		assertTrue(Host.await(10000, () -> loaded(a, 6) && a.goodsClass.size() > 0 && a.areaClass.size() > 0));
		a.findViewById(R.id.layout_area).performClick();
		// The tab's arrow is selected while its pop-up is open.
		assertTrue(a.findViewById(R.id.img_area).isSelected());
		final PopupWindow area = pick(R.id.pop_list, 3); // 武侯区
		assertTrue(Host.await(10000, () -> !area.isShowing() && loaded(a, 3)));
		// Area row 3 sets city "3603" and reloads 3 goods. The arrow deselects and the text
		// returns to grey.
		assertEquals("3603", a.currentMap.get("city"));
		assertEquals("武侯区", a.text_area.getText().toString());
		assertFalse(a.findViewById(R.id.img_area).isSelected());
		assertEquals(grey(a), a.text_area.getCurrentTextColor());

		a.findViewById(R.id.layout_class).performClick();
		pick(R.id.list_id, 1); // 婚礼策划: opens its sub-categories
		// Row 0 of the sub-list chooses the whole category, cid "1", and keeps the city picked
		// above.
		final PopupWindow cls = pick(R.id.item_list_id, 0); // 全部 (of 婚礼策划)
		assertTrue(Host.await(10000, () -> !cls.isShowing() && loaded(a, 2)));
		assertEquals("1", a.currentMap.get("cid"));
		assertEquals("3603", a.currentMap.get("city"));
		assertFalse(a.findViewById(R.id.img_class).isSelected());

		a.findViewById(R.id.layout_other).performClick();
		assertEquals(blue(a), String.valueOf(a.text_other.getCurrentTextColor()));
		final PopupWindow sort = pick(R.id.pop_list, 1); // 价格最低
		assertTrue(Host.await(10000, () -> !sort.isShowing() && loaded(a, 2) && "1".equals(a.currentMap.get("order"))));
		// Sort row 1 sets order "1", with the two goods in this order.
		assertEquals("[金牌司仪主持, 浪漫主题婚礼布置]", names(a).toString());
		assertEquals("价格最低", a.text_other.getText().toString());
		assertEquals(grey(a), a.text_other.getCurrentTextColor());
	}

	// refreshCityData sets area counts from the picked (sub-)category; pop-ups reopen on the last pick.
	@Test
	public void areaCountsFollowCategoryAndPopupsReopenOnPick() {
		final BuyGoodsActivity a = goodsTab();
		assertTrue(Host.await(10000, () -> loaded(a, 6) && a.goodsClass.size() > 0 && a.areaClass.size() > 0));
		// Area counts for the whole category: 6, 3, 0, 3.
		assertEquals("[6, 3, 0, 3]", counts(a).toString());
		a.findViewById(R.id.layout_class).performClick();
		pick(R.id.list_id, 1);
		final PopupWindow cls = pick(R.id.item_list_id, 2); // 主持司仪
		assertTrue(Host.await(10000, () -> !cls.isShowing() && loaded(a, 1)));
		// classindex is the category row and index2 the sub-category row picked.
		assertEquals(1, a.classindex);
		assertEquals(2, a.index2);
		a.findViewById(R.id.layout_area).performClick();
		// After the sub-category pick, the area counts become the sub-category's: 1, 0, 0, 1. Area
		// row 3 shows "1".
		assertEquals("[1, 0, 0, 1]", counts(a).toString());
		PopupWindow area = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("1", row(area, R.id.pop_list, R.id.item_count, 3, false));
		final PopupWindow picked = pick(R.id.pop_list, 3);
		assertTrue(Host.await(10000, () -> !picked.isShowing() && loaded(a, 1)));
		// areaindex keeps the area row, which is drawn blue when the pop-up reopens.
		assertEquals(3, a.areaindex);
		a.findViewById(R.id.layout_area).performClick();
		area = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(blue(a), row(area, R.id.pop_list, R.id.item_name, 3, true));
		area.dismiss();

		a.findViewById(R.id.layout_class).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(blue(a), row(pop, R.id.list_id, R.id.pop_item_name, 1, true));
		// Choosing the whole category sets index2 to -1, and the counts become the category's own:
		// 2, 0, 0, 2.
		final PopupWindow all = pick(R.id.item_list_id, 0); // 全部: index2 -1, the category's own counts
		assertTrue(Host.await(10000, () -> !all.isShowing() && loaded(a, 2)));
		assertEquals(-1, a.index2);
		a.findViewById(R.id.layout_area).performClick();
		assertEquals("[2, 0, 0, 2]", counts(a).toString());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		a.findViewById(R.id.layout_other).performClick();
		final PopupWindow sort = pick(R.id.pop_list, 2);
		assertTrue(Host.await(10000, () -> !sort.isShowing() && "2".equals(a.currentMap.get("order"))));
		// Sort row 2 sets order "2" and choice2index 2.
		assertEquals(2, a.choice2index);
	}

	// With no city chosen, a filter change asks for the area list's first entry, the default city as a whole.
	@Test
	public void noChosenCityFiltersByTheAreaListsCity() {
		// With no stored city, the filter request falls back to the first area entry, id "36".
		SharePerfenceUtil.clearChooseTargetCity(app);
		final BuyGoodsActivity a = goodsTab();
		assertTrue(Host.await(10000, () -> a.areaClass.size() > 0 && a.dialog == null));
		a.findViewById(R.id.layout_other).performClick();
		final PopupWindow sort = pick(R.id.pop_list, 1);
		assertTrue(Host.await(10000, () -> !sort.isShowing() && "1".equals(a.currentMap.get("order"))));
		assertEquals("36", a.currentMap.get("city"));
	}

	// An area with no goods: the no-data text shows and the filter bar stays to change the pick back.
	@Test
	public void emptyAreaKeepsTheFilterBarAndShowsNoData() {
		final BuyGoodsActivity a = goodsTab();
		assertTrue(Host.await(10000, () -> loaded(a, 6) && a.areaClass.size() > 0));
		a.findViewById(R.id.layout_area).performClick();
		// Area row 2 has no goods. The no-data text shows while the filter bar and the picked area
		// stay visible.
		final PopupWindow area = pick(R.id.pop_list, 2); // 青羊区, no goods
		assertTrue(Host.await(10000, () -> !area.isShowing() && a.show_noData.getVisibility() == View.VISIBLE));
		List<String> texts = Host.visibleTexts(a);
		assertTrue(texts.contains("青羊区"));
		assertTrue(texts.contains(a.getString(R.string.not_hint_data)));
		assertTrue(a.findViewById(R.id.layout_area).isShown());
	}

	// Without the API: no list, and the category and area tabs say they have no data.
	@Test
	public void noCategoryOrAreaDataToasts() {
		// Server stopped before the tab opens: no goods, categories or areas load, so each tab
		// click only toasts.
		ApiServer.stop();
		final BuyGoodsActivity a = goodsTab();
		assertTrue(Host.await(10000, () -> a.show_noData.getVisibility() == View.VISIBLE));
		a.findViewById(R.id.layout_class).performClick();
		assertEquals("暂无分类数据", toast());
		a.findViewById(R.id.layout_area).performClick();
		assertEquals("暂无区域数据", toast());
	}

	// Offline the cached home goods show; the reload button loads from the API
	// (its dialog on the tab host); back twice exits.
	@Test
	public void offlineCacheReloadAndDoubleBackExit() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("home", "1");
		// Fetches the home goods straight from the server and caches them, giving the offline path
		// data to show.
		List<GoodsListBean> home = Utils.analyGoodsList(new HttpUtil().doPost(ApiServer.BASE + "api/goods_list", p));
		new HomeSqliteHelper(app).addGoods(home);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		// The old network info is kept so it can be restored further down.
		shadowOf(cm).setActiveNetworkInfo(null);
		final BuyGoodsActivity a = goodsTab();
		// Offline with a cache, the cached goods show and the no-network panel stays hidden.
		assertEquals(View.GONE, a.show_noNetwork.getVisibility());
		assertEquals(home.size(), names(a).size());

		// With the cache emptied, a reload while offline can only show the no-network panel.
		new HomeSqliteHelper(app).addGoods(new ArrayList<GoodsListBean>());
		a.update_data.performClick();
		assertEquals(View.VISIBLE, a.show_noNetwork.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(net);
		a.update_data.performClick();
		// Online again, the reload's progress dialog is built on the hosting MainActivity, whose
		// context the dialog wraps.
		assertSame(main, ((android.content.ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		assertTrue(Host.await(10000, () -> loaded(a, 6)));
		assertEquals(View.GONE, a.show_noNetwork.getVisibility());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", toast());
		assertFalse(a.isFinishing());
		// A second back press finishes both the tab and its host.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
		assertTrue(main.isFinishing());
	}

	static Intent enter(Activity from, int editId, String text) {
		EditText e = (EditText) from.findViewById(editId);
		e.setText(text);
		// An ENTER key-up on the search field starts the search.
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent in = shadowOf(from).getNextStartedActivity();
		// The search may be started by the tab or by its hosting parent.
		return in != null ? in : shadowOf(from.getParent()).getNextStartedActivity();
	}

	static SearchActivity search(Intent in) {
		final SearchActivity s = Robolectric.buildActivity(SearchActivity.class, in).setup().get();
		// The search is done once its progress dialog has been cleared.
		assertTrue(Host.await(10000, () -> s.dialog == null));
		return s;
	}

	// The goods tab's search bar (type 2, the goods module) lists only the goods the API finds.
	@Test
	public void searchFromGoodsTabListsGoodsOnly() {
		final BuyGoodsActivity a = goodsTab();
		// The title button reveals the search bar.
		a.findViewById(R.id.title_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_search).getVisibility());
		Intent in = enter(a, R.id.search_edt, "礼服");
		assertEquals(SearchActivity.class.getName(), in.getComponent().getClassName());
		// The goods tab searches with type "2", and only the one goods found is listed.
		assertEquals("2", in.getStringExtra("type"));
		SearchActivity s = search(in);
		assertEquals(View.GONE, s.show_noData.getVisibility());
		assertEquals(1, s.listView.getAdapter().getCount());
		s.listView.performItemClick(null, 0, 0);
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), open.getComponent().getClassName());
		// A goods row opens GoodsInfoActivity with that goods' id.
		assertEquals("106", open.getStringExtra("goods_id"));
	}

	// Search from home finds every kind, each row opens its screen; nothing found shows the no-data text.
	@Test
	public void searchFromHomeOpensEachKindAndNothingFound() {
		Constant.tableindex = 0;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = Host.startCurrentTab(main).get();
		Intent in = enter(home, R.id.merchant_search_id2, "婚礼");
		// The home tab searches with type "0", which lists every kind, 5 rows here.
		assertEquals("0", in.getStringExtra("type"));
		SearchActivity s = search(in);
		assertEquals(5, s.listView.getAdapter().getCount());
		View first = s.listView.getAdapter().getView(0, null, s.listView);
		assertEquals("幸福时光婚礼策划", ((TextView) first.findViewById(R.id.search_item_name)).getText().toString());
		// Each entry gives the row, the screen it opens, the extra name and its value: merchants,
		// goods and information rows open different screens.
		String[][] opens = { { "0", MerchantInfoActivity.class.getName(), "merchant_id", "1" },
				{ "2", GoodsInfoActivity.class.getName(), "goods_id", "104" },
				{ "3", InformationInfoActivity.class.getName(), "information_id", "1" } };
		for (String[] o : opens) {
			int pos = Integer.parseInt(o[0]);
			s.listView.performItemClick(null, pos, pos);
			Intent open = shadowOf(s).getNextStartedActivity();
			assertEquals(o[1], open.getComponent().getClassName());
			assertEquals(o[3], open.getStringExtra(o[2]));
		}
		// Re-running the same intent with a name the server does not know shows the no-data text.
		in.putExtra("name", "无此物");
		s = search(in);
		assertEquals(View.VISIBLE, s.show_noData.getVisibility());
		assertTrue(Host.visibleTexts(s).contains(s.getString(R.string.not_hint_data)));
	}
}
