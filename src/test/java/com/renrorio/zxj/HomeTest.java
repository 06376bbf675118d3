/*
 * Runs Robolectric tests of the tab host and its home tab against the local API server: loaded
 * goods, carousel and category tiles, taps that open other screens, the pop-up ad and its show
 * interval, offline content from HomeSqliteHelper's cache, the city label and the version check
 * with its download. up() starts the server, saves the active network so online() can take it away
 * and give it back, resets shared Constant fields and stamps the version time. Each home tab is
 * built by starting MainActivity and then its current tab through Host, and most assertions read
 * adapter counts, visibility, stored preferences and the activities started on the application.
 */
package com.renrorio.zxj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.zxj.activity.*;
import com.renrorio.zxj.beans.*;
import com.renrorio.zxj.constant.Constant;
import com.renrorio.zxj.db.HomeSqliteHelper;
import com.renrorio.zxj.server.ApiServer;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.utils.UpdateUtil;
import com.renrorio.zxj.view.MyViewPager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private Context ctx;
	/**
	 * Network info captured before any test changes it, so online(true) can restore it.
	 */
	private NetworkInfo net;

	@Before
	public void up() throws Exception {
		ApiServer.start();
		org.robolectric.shadows.ShadowChoreographer.setPaused(true); // no endless frames from the progress dialog's flip
		ctx = RuntimeEnvironment.getApplication();
		net = ctx.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		// Constant fields are static and keep values across tests, so each test resets them;
		// tableindex 0 makes the tab host open on home.
		Constant.dbadlocked = false;
		Constant.tableindex = 0;
		SharePerfenceUtil.setVersionTime(ctx, System.currentTimeMillis()); // no update dialog unless a test asks
	}

	@After
	public void down() {
		ApiServer.stop();
	}

	private void online(boolean on) {
		// A null active network is how these tests go offline.
		shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? net : null);
	}

	/**
	 * Opens on home because up() set tableindex to 0.
	 */
	private HomeActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (HomeActivity) Host.startCurrentTab(main).get();
	}

	/** A home tab with its goods (5 on the home page), carousel (3) and category tiles (4) loaded. */
	private HomeActivity home() {
		final HomeActivity h = start();
		// Polls until the goods list holds 5, the carousel 3 pages and the tile grid 4.
		assertTrue(Host.await(8000, () -> count(h, R.id.search_goods_listView) == 5
				&& count(h, R.id.home_goods_viewpager) == 3 && count(h, R.id.gridview_class) == 4));
		return h;
	}

	/**
	 * A pager or adapter view counts its adapter's items (0 while it has none); any other view is
	 * treated as a ViewGroup and counts its children, as for the carousel dots.
	 */
	private static int count(Activity a, int id) {
		View v = a.findViewById(id);
		if (v instanceof MyViewPager)
			return ((MyViewPager) v).getAdapter() == null ? 0 : ((MyViewPager) v).getAdapter().getCount();
		if (v instanceof AdapterView)
			return ((AdapterView<?>) v).getAdapter() == null ? 0 : ((AdapterView<?>) v).getAdapter().getCount();
		return ((ViewGroup) v).getChildCount();
	}

	private Intent next() {
		// Each call takes one started intent off the queue and returns null once it is empty, so a
		// loop on it drains earlier starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static int res(View dot) {
		Drawable d = ((ImageView) dot).getDrawable();
		return shadowOf(d).getCreatedFromResId();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test // the tab host's five tabs, opening on Constant.tableindex
	public void mainOpensOnTableIndex() {
		// Tab 3 is the information list; the loop then checks each of the five tabs starts its own
		// activity.
		Constant.tableindex = 3;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(3, main.getTabHost().getCurrentTab());
		Class<?>[] tabs = { HomeActivity.class, MerchantListActivity.class, BuyGoodsActivity.class,
				InformationListActivity.class, MoreActivity.class };
		for (int i = 0; i < 5; i++) {
			main.getTabHost().setCurrentTab(i);
			assertEquals(tabs[i], Host.startCurrentTab(main).get().getClass());
		}
	}

	@Test // tiles 1..3 of the API's list, then item 0 as the "other" tile; a tile opens the goods tab
	public void categoryTilesAndOther() {
		HomeActivity h = home();
		AdapterView<?> grid = (AdapterView<?>) h.findViewById(R.id.gridview_class);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 4; i++)
			names.add(((TextView) grid.getAdapter().getView(i, null, (ViewGroup) grid).findViewById(R.id.class_name)).getText().toString());
		assertEquals(List.of("婚礼策划", "摄影摄像", "婚纱礼服", h.getString(R.string.category_other)), names);
		// Tile 3, the "other" tile, maps to API item 0: categoryindex 0 and id "0"; tile 1 maps to
		// item 2, so categoryindex 2 and id "2".
		grid.performItemClick(null, 3, 0);
		assertEquals(0, Constant.categoryindex);
		assertEquals("0", Constant.id);
		grid.performItemClick(null, 1, 0);
		assertEquals(2, Constant.categoryindex);
		assertEquals("2", Constant.id);
		assertEquals("摄影摄像", Constant.name);
		assertTrue(Constant.fromhome);
		// The first intent is the one the earlier tile tap started; the second belongs to tile 1.
		next();
		Intent in = next();
		assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, in).setup().get();
		// The new tab host opens on the goods tab, index 2.
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	@Test // goods of the home page, carousel with dots that follow the auto-scroll
	public void homeOnline() {
		HomeActivity h = home();
		List<String> texts = Host.visibleTexts(h);
		assertTrue(texts.contains("浪漫主题婚礼布置") && texts.contains("创意请柬（10张）"));
		assertFalse(texts.contains("手工定制婚纱")); // not a home-page goods
		final MyViewPager pager = (MyViewPager) h.findViewById(R.id.home_goods_viewpager);
		ViewGroup dots = (ViewGroup) h.findViewById(R.id.home_goods_viewGroup);
		// One dot per carousel page; the marked dot follows the auto-scroll to page 1.
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.home_img_point_yes, res(dots.getChildAt(0)));
		assertTrue(Host.await(8000, () -> pager.getCurrentItem() == 1));
		assertEquals(R.drawable.home_img_point_yes, res(dots.getChildAt(1)));
		assertEquals(R.drawable.home_img_point_no, res(dots.getChildAt(0)));
	}

	@Test // goods row, carousel pages, person icon, keyword search
	public void homeTaps() {
		HomeActivity h = home();
		AdapterView<?> list = (AdapterView<?>) h.findViewById(R.id.search_goods_listView);
		list.performItemClick(null, 0, 0);
		Intent in = next();
		assertEquals(GoodsInfoActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("101", in.getStringExtra("goods_id"));
		Host.visibleTexts(h); // lays the pager out
		MyViewPager pager = (MyViewPager) h.findViewById(R.id.home_goods_viewpager);
		List<String> opened = new ArrayList<String>();
		// Each carousel page opens either a goods page or an information page; the label keeps the
		// class's last segment and its id extra.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			in = next();
			opened.add(in.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":"
					+ in.getStringExtra(in.hasExtra("goods_id") ? "goods_id" : "information_id"));
		}
		assertTrue(opened.toString(), opened.contains("GoodsInfoActivity:101") && opened.contains("InformationInfoActivity:1"));

		// Logged out, the person icon asks to log in, and confirming opens the login screen; once
		// logged in it opens MyActivity straight away.
		h.findViewById(R.id.shopcar_ivid).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未登录，现在去登录吗？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.await(3000, () -> !d.isShowing())); // the click's message ran
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		LoginInfo u = new LoginInfo();
		u.setId("1");
		u.setName("test");
		SharePerfenceUtil.setUserInfo(ctx, u);
		h.findViewById(R.id.shopcar_ivid).performClick();
		assertEquals(MyActivity.class.getName(), next().getComponent().getClassName());

		EditText key = (EditText) h.findViewById(R.id.merchant_search_id2);
		key.setText("婚纱");
		// Enter on key-up searches the typed keyword, passed as "name".
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		in = next();
		assertEquals(SearchActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("婚纱", in.getStringExtra("name"));
		// The second Enter is refused with the empty-search toast and starts nothing.
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test // the platform pop-up ad shows its image, links out and closes for its interval
	public void platformAd() {
		final HomeActivity h = home();
		// The ad panel appears after the home tab loads; tapping it opens a link ending in
		// "/about" while the ad may still show.
		assertTrue(Host.await(5000, () -> shown(h, R.id.home_showad_rlayid)));
		assertTrue(shown(h, R.id.home_showad_ivid));
		h.findViewById(R.id.home_showad_rlayid).performClick();
		Intent in = next();
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertTrue(in.getDataString().endsWith("/about"));
		assertTrue(SharePerfenceUtil.getShouldAdShow(ctx));
		h.findViewById(R.id.home_closead_ivid).performClick();
		assertFalse(shown(h, R.id.home_showad_rlayid));
		assertFalse(SharePerfenceUtil.getShouldAdShow(ctx)); // the ad's 24 hours
	}

	@Test // the ad shows again once its hours since the close have passed; 0 hours never holds it back
	public void adShowInterval() {
		long hour = 3600 * 1000L;
		android.content.SharedPreferences sp = ctx.getSharedPreferences("saveAdTime", Context.MODE_PRIVATE);
		// Saving the interval also stamps the close time, so 24 hours right away means hidden.
		SharePerfenceUtil.saveAdTime(ctx, 24);
		assertFalse(SharePerfenceUtil.getShouldAdShow(ctx));
		// Back-dating the close by 25 hours passes the 24-hour interval.
		sp.edit().putLong("currenttime", System.currentTimeMillis() - 25 * hour).commit();
		assertTrue(SharePerfenceUtil.getShouldAdShow(ctx));
		SharePerfenceUtil.saveAdTime(ctx, 0);
		assertTrue(SharePerfenceUtil.getShouldAdShow(ctx));
		SharePerfenceUtil.saveAdTime(ctx, 30 * 24); // a month: past an int's milliseconds
		// 720 hours is 2,592,000,000 ms, past Integer.MAX_VALUE (2,147,483,647); 700 hours since
		// the close is still inside it.
		sp.edit().putLong("currenttime", System.currentTimeMillis() - 700 * hour).commit();
		assertFalse(SharePerfenceUtil.getShouldAdShow(ctx));
	}

	@Test // offline, goods and carousel come from what the online start cached; reload when back online
	public void offlineFromCache() {
		home();
		final HomeSqliteHelper db = new HomeSqliteHelper(ctx);
		// The online start writes 3 ads and 5 goods into the cache.
		assertTrue(Host.await(5000, () -> db.getAd().size() == 3 && db.getGoods().size() == 5));
		online(false);
		// Offline, the new tab fills from the cache and hides the no-network panel.
		HomeActivity h = start();
		assertEquals(5, count(h, R.id.search_goods_listView));
		assertEquals(3, count(h, R.id.home_goods_viewpager));
		assertFalse(shown(h, R.id.show_noNetwork));
		h.findViewById(R.id.update_data).performClick(); // offline reload: cache again, dialog closes
		assertTrue(Host.await(3000, () -> h.dialog == null));
		online(true);
		// Back online, the reload fetches fresh goods and carousel, with one dot per page.
		h.findViewById(R.id.update_data).performClick();
		assertTrue(Host.await(5000, () -> h.dialog == null && count(h, R.id.search_goods_listView) == 5));
		assertTrue(Host.await(5000, () -> !shown(h, R.id.show_img))); // the carousel reply came
		assertEquals(3, count(h, R.id.home_goods_viewpager));
		assertEquals(3, count(h, R.id.home_goods_viewGroup));
	}

	@Test // offline content only when both caches hold something, else the "no network" panel
	public void offlineCacheChoice() {
		online(false);
		HomeSqliteHelper db = new HomeSqliteHelper(ctx);
		// An empty cache shows the no-network panel, and so does goods without ads; only both
		// together show cached content.
		assertTrue(shown(start(), R.id.show_noNetwork));
		GoodsListBean g = new GoodsListBean();
		g.setId("101");
		g.setName("缓存商品");
		db.addGoods(List.of(g));
		assertTrue(shown(start(), R.id.show_noNetwork));
		AdvertisementBean a = new AdvertisementBean();
		a.setId("1");
		a.setType("2");
		db.addAd(List.of(a));
		HomeActivity h = start();
		assertFalse(shown(h, R.id.show_noNetwork));
		assertTrue(Host.visibleTexts(h).contains("缓存商品"));
	}

	@Test // the city label opens CityActivity; a pick sets label, stored city and refresh flags
	public void chooseCity() {
		HomeActivity h = home();
		// The label opens CityActivity with the current city under the city_name key.
		h.findViewById(R.id.selectCity).performClick();
		Intent req = next();
		assertEquals(CityActivity.class.getName(), req.getComponent().getClassName());
		assertEquals("成都", req.getStringExtra(h.getString(R.string.city_name)));
		final CityActivity c = Robolectric.buildActivity(CityActivity.class, req).setup().get();
		assertTrue(Host.await(5000, () -> count(c, R.id.city_listView) == 3));
		((AdapterView<?>) c.findViewById(R.id.city_listView)).performItemClick(null, 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		Intent data = shadowOf(c).getResultIntent();
		result(h, data);
		assertEquals("北京", ((TextView) h.findViewById(R.id.selectCity)).getText().toString());
		assertEquals("1", SharePerfenceUtil.getChooseTargetCity(ctx).getId());
		// A new city sets both refresh flags; they are cleared so the repeat pick can show it sets
		// neither.
		assertTrue(SharePerfenceUtil.getUpdateGoodsData(ctx) && SharePerfenceUtil.getUpdateMerchantData(ctx));
		SharePerfenceUtil.clearUpdateGoodsData(ctx);
		SharePerfenceUtil.clearUpdateMerchantData(ctx);
		result(h, data); // the same city again: nothing to refresh
		assertFalse(SharePerfenceUtil.getUpdateGoodsData(ctx) || SharePerfenceUtil.getUpdateMerchantData(ctx));
	}

	private static void result(Activity a, Intent data) {
		// Called by reflection because onActivityResult is protected; request code 1 is passed.
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "onActivityResult", ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
	}

	@Test // the label shows the chosen city, else the located one, else the default
	public void cityPrecedence() {
		online(false);
		// Nothing stored gives the default 成都; a stored location gives its name; a chosen city
		// wins over both.
		assertEquals("成都", label(start()));
		City loc = new City();
		loc.setName("北京");
		loc.setLat("39.9");
		loc.setLon("116.4");
		SharePerfenceUtil.setLocationInfo(ctx, loc);
		assertEquals("北京", label(start()));
		ClassBeans chosen = new ClassBeans();
		chosen.setName("上海");
		chosen.setId("2");
		SharePerfenceUtil.setChooseTargetCity(ctx, chosen);
		assertEquals("上海", label(start()));
	}

	private static String label(Activity a) {
		return ((TextView) a.findViewById(R.id.selectCity)).getText().toString();
	}

	@Test // the 3-day rule, the dialog for version 1.1, and its download from the API server
	public void versionCheck() throws Exception {
		home();
		// The version time stamped in up() is inside the 3-day window, so no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // checked a moment ago
		// Four days back is past the window; the check shows the 1.1 dialog and restamps the time.
		SharePerfenceUtil.setVersionTime(ctx, System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
		start();
		assertTrue(Host.await(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.1", shadowOf(d).getTitle().toString());
		assertTrue(System.currentTimeMillis() - SharePerfenceUtil.getVersionTime(ctx) < 60000);
		// Drains earlier starts so the next intent is the installer's.
		while (next() != null)
			;
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] in = new Intent[1];
		assertTrue(Host.await(5000, () -> (in[0] = next()) != null));
		// The installer intent carries the package MIME type and a file holding the server's
		// bytes.
		assertEquals("application/vnd.android.package-archive", in[0].getType());
		assertEquals("zxj update package\n", new String(Files.readAllBytes(new File(in[0].getData().getPath()).toPath())));
	}

	@Test // a cancelled download leaves no package and starts no installer
	public void versionDownloadCancelled() throws Exception {
		// Version time 0 makes the first home tab show the update dialog.
		SharePerfenceUtil.setVersionTime(ctx, 0);
		HomeActivity h = home();
		assertTrue(Host.await(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		final File apk = new File(h.getExternalFilesDir(null), "update.apk");
		// A stub package is written first; the cancel must delete it.
		Files.write(apk.toPath(), new byte[] { 1 });
		final CountDownLatch hold = new CountDownLatch(1);
		for (int i = 0; i < 5; i++) // keeps the pool busy until the cancel
			ThreadPoolManager.getInstance().addTask(() -> {
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
			});
		while (next() != null)
			;
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.await(3000, () -> !d.isShowing())); // the click's message ran: the download waits for the pool
		// Cancels while the download still waits behind the blocked tasks, then lets the pool run:
		// the file goes and no installer starts.
		UpdateUtil.UserCancleDownload();
		hold.countDown();
		assertTrue(Host.await(5000, () -> !apk.exists()));
		assertNull(next());
	}
}
