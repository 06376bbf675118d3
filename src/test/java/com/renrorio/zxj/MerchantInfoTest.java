/*
 * Robolectric tests that drive the merchant list, merchant details, comment list, map hand-off and
 * information screens against an ApiServer that is started before and stopped after each test.
 * Screens load their data off the main thread, so the helpers poll with Host.await until names or
 * rows appear. Logging in is done by writing a user straight into SharePerfenceUtil; where a
 * screen is already open, a test then sets an update flag and pauses and resumes it so the screen
 * reloads. The network is switched off and back on through the shadow ConnectivityManager, using
 * the network info saved in setUp.
 */
package com.renrorio.zxj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrorio.zxj.activity.*;
import com.renrorio.zxj.adapter.CollectListAdapter;
import com.renrorio.zxj.adapter.CommentListAdapter;
import com.renrorio.zxj.adapter.GoodsListAdapter;
import com.renrorio.zxj.adapter.MerchantListAdapter;
import com.renrorio.zxj.beans.CollectListBean;
import com.renrorio.zxj.beans.Comment;
import com.renrorio.zxj.beans.GoodsListBean;
import com.renrorio.zxj.beans.ClassBeans;
import com.renrorio.zxj.beans.LoginInfo;
import com.renrorio.zxj.beans.MerchantListBean;
import com.renrorio.zxj.constant.Constant;
import com.renrorio.zxj.db.MerchantSqliteHelper;
import com.renrorio.zxj.server.ApiServer;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.view.MyViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test gets a fresh application and shared preferences from the runner, so login state does
 * not carry over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantInfoTest {
	private Application app;
	/**
	 * The active network as first seen, kept so network(true) can restore that same object after
	 * network(false) cleared it.
	 */
	private android.net.NetworkInfo net;

	@Before
	public void setUp() throws Exception {
		// Paused before any activity is built, so endless animations such as the progress dialog
		// do not keep the main looper drawing during setup; Host.await pauses it again on each
		// wait.
		ShadowChoreographer.setPaused(true);
		// Every screen under test reads from this server, so it must be running before any
		// activity is created.
		ApiServer.start();
		app = RuntimeEnvironment.getApplication();
		// Read here, before any test turns the network off; reading it later could return the null
		// that network(false) sets.
		net = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	@After
	public void tearDown() throws Exception {
		ApiServer.stop();
	}

	/**
	 * Only the id and name are set; the screens under test appear to depend on nothing more than a
	 * stored user to unmask numbers and allow collecting.
	 */
	private void login() {
		LoginInfo u = new LoginInfo();
		u.setId("1");
		u.setName("test");
		SharePerfenceUtil.setUserInfo(app, u);
	}

	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the screens detect being offline.
		shadowOf(cm).setActiveNetworkInfo(on ? net : null);
	}

	/**
	 * Returns the row adapter without any header or footer wrapper, so counts and getView
	 * positions cover data rows only.
	 */
	private static Adapter rows(ListView lv) {
		Adapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Fails the test if the list has no adapter with at least one row within ten seconds; returns
	 * the list so callers can go on to read its rows.
	 */
	private static ListView awaitRows(Activity a, int id) {
		final ListView lv = (ListView) a.findViewById(id);
		assertTrue(Host.await(10000, () -> lv.getAdapter() != null && rows(lv).getCount() > 0));
		return lv;
	}

	/**
	 * Builds a real MainActivity as the parent and starts cls as its child, which is how the tabs
	 * run inside the app.
	 */
	private ActivityController<? extends Activity> tab(Class<?> cls) {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		return Host.startChild(main.get(), new Intent(app, cls));
	}

	/**
	 * Starts MerchantInfoActivity for one merchant id without waiting; callers follow with
	 * awaitName or their own wait.
	 */
	private MerchantInfoActivity info(String id) {
		final MerchantInfoActivity a = Robolectric.buildActivity(MerchantInfoActivity.class,
				new Intent(app, MerchantInfoActivity.class).putExtra("merchant_id", id)).setup().get();
		return a;
	}

	private void awaitName(final Activity a) {
		// An empty merchant name means the details have not arrived yet.
		assertTrue(Host.await(10000, () -> text(a.getWindow().getDecorView(), R.id.merchant_name).length() > 0));
	}

	/** Tab 1: the city's merchants masked until login, the link's prompt, a row opens the merchant, reloads on login and city change. */
	@Test
	public void merchantListOfCityMaskedReloadsAndOpensMerchant() {
		ActivityController<? extends Activity> c = tab(MerchantListActivity.class);
		Activity a = c.get();
		// Logged out, each row masks the phone and address to their first three characters plus
		// stars.
		ListView lv = awaitRows(a, R.id.merchant_listView);
		assertEquals(2, rows(lv).getCount());
		View row = rows(lv).getView(0, null, lv);
		assertEquals("幸福时光婚礼策划", text(row, R.id.merchant_name_id));
		assertEquals("028***", text(row, R.id.merchant_tel));
		assertEquals("成都市***", text(row, R.id.merchant_address));
		// The row's login link is expected to open a dialog instead of starting an activity.
		row.findViewById(R.id.to_login_tv).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The click uses the ListView's own position, not the unwrapped adapter's; the test
		// expects the started intent to carry merchant id "2".
		lv.performItemClick(null, 2, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MerchantInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("merchant_id"));

		login();
		// The flag tells the tab to reload on its next resume; without it the pause and resume
		// would keep the masked rows.
		SharePerfenceUtil.setListUpdate(true, app);
		c.pause().resume();
		// This wait's result is not asserted; the two assertions after it fail if the phone never
		// becomes unmasked.
		Host.await(10000, () -> "02888880001".equals(text(rows(lv).getView(0, null, lv), R.id.merchant_tel)));
		row = rows(lv).getView(0, null, lv);
		assertEquals("02888880001", text(row, R.id.merchant_tel));
		assertEquals(View.GONE, row.findViewById(R.id.to_login_tv).getVisibility());

		// Switching the chosen city and flagging merchant data for update makes the next resume
		// refetch the list for that city, which the server answers with one merchant.
		ClassBeans city = new ClassBeans();
		city.setName("北京");
		city.setId("1");
		SharePerfenceUtil.setChooseTargetCity(app, city);
		SharePerfenceUtil.setUpdateMerchantData(app);
		c.pause().resume();
		assertTrue(Host.await(10000, () -> rows(lv).getCount() == 1));
		assertEquals("花嫁礼服馆", text(rows(lv).getView(0, null, lv), R.id.merchant_name_id));
	}

	/** Offline the tab shows the list cached by the last online load, phone as the API gave it. */
	@Test
	public void merchantListOfflineFromCache() {
		// A first online load fills the local merchant table that the offline load reads from
		// later.
		awaitRows(tab(MerchantListActivity.class).get(), R.id.merchant_listView);
		final MerchantSqliteHelper db = new MerchantSqliteHelper(app);
		// Writing the cache can finish after the rows show, so the test waits for both rows to
		// reach the database before cutting the network.
		assertTrue(Host.await(10000, () -> db.getMerchantList().size() == 2));
		network(false);
		// Logged in before the offline load, so the cached phone shows as stored instead of
		// masked.
		login();
		Activity a = tab(MerchantListActivity.class).get();
		ListView lv = (ListView) a.findViewById(R.id.merchant_listView);
		// No wait here: offline, the rows are expected to be in place as soon as setup returns.
		assertEquals(2, rows(lv).getCount());
		View row = rows(lv).getView(0, null, lv);
		assertEquals("幸福时光婚礼策划", text(row, R.id.merchant_name_id));
		assertEquals("02888880001", text(row, R.id.merchant_tel));
	}

	/** Masking keeps at most three characters; a short value keeps all and gets the stars too. */
	@Test
	public void maskingOfShortAndLongValues() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<MerchantListBean> l = new ArrayList<MerchantListBean>();
		// The first pair is longer than three characters and gets cut; the second is shorter, so
		// "12" and "AB" stay whole and still get "***" appended.
		String[][] v = { { "02888880001", "成都市武侯区" }, { "12", "AB" } };
		for (String[] s : v) {
			MerchantListBean b = new MerchantListBean();
			b.setCompany("c");
			b.setTel(s[0]);
			b.setAddress(s[1]);
			l.add(b);
		}
		MerchantListAdapter ad = new MerchantListAdapter(a, l, ImageLoader.getInstance(), new DisplayImageOptions.Builder().build());
		View r0 = ad.getView(0, null, null), r1 = ad.getView(1, null, null);
		assertEquals(Arrays.asList("028***", "成都市***", "12***", "AB***"), Arrays.asList(text(r0, R.id.merchant_tel),
				text(r0, R.id.merchant_address), text(r1, R.id.merchant_tel), text(r1, R.id.merchant_address)));
		// The adapter was built while logged out; a fresh getView after login shows the full "12",
		// so the login state is read on each bind.
		login();
		assertEquals("12", text(ad.getView(1, null, null), R.id.merchant_tel));
	}

	/** A recycled row bound to an entry with an empty intro, comment or name shows none of the previous entry's. */
	@Test
	public void recycledRowsShowOnlyTheirOwnTexts() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ImageLoader il = ImageLoader.getInstance();
		DisplayImageOptions o = new DisplayImageOptions.Builder().build();
		List<CollectListBean> collects = new ArrayList<CollectListBean>();
		List<Comment> comments = new ArrayList<Comment>();
		List<GoodsListBean> goods = new ArrayList<GoodsListBean>();
		// Entry 0 has text and entry 1 has the empty string, so a row built for entry 0 and reused
		// for entry 1 shows whether stale text survives.
		for (String t : new String[] { "有内容", "" }) {
			CollectListBean c = new CollectListBean();
			c.setName("n");
			c.setTel_intro(t);
			c.setAddr_price("1");
			collects.add(c);
			Comment m = new Comment();
			m.setMember_name("u");
			m.setContent(t);
			comments.add(m);
			GoodsListBean g = new GoodsListBean();
			g.setName(t);
			goods.add(g);
		}
		CollectListAdapter ca = new CollectListAdapter(a, collects, il, o);
		// The view made for position 0 is passed back as convertView for position 1, as a ListView
		// does when recycling rows.
		assertEquals("", text(ca.getView(1, ca.getView(0, null, null), null), R.id.goods_content));
		CommentListAdapter ma = new CommentListAdapter(a, comments, il, o);
		assertEquals("", text(ma.getView(1, ma.getView(0, null, null), null), R.id.textView_comment_content));
		GoodsListAdapter ga = new GoodsListAdapter(a, goods, il, o, true);
		assertEquals("", text(ga.getView(1, ga.getView(0, null, null), null), R.id.goods_name_id));
	}

	/** Details logged out: masked, pager dots, goods, intro, note, comments; taps ask to log in; a login elsewhere unmasks on resume. */
	@Test
	public void merchantInfoDetailsAndLinks() {
		ActivityController<MerchantInfoActivity> c = Robolectric.buildActivity(MerchantInfoActivity.class,
				new Intent(app, MerchantInfoActivity.class).putExtra("merchant_id", "1")).setup();
		MerchantInfoActivity a = c.get();
		awaitName(a);
		final ListView goods = awaitRows(a, R.id.goods_listView);
		View root = a.getWindow().getDecorView();
		assertEquals("幸福时光婚礼策划", text(root, R.id.merchant_name));
		assertEquals("成都市***", text(root, R.id.merchant_address));
		assertEquals("028***", text(root, R.id.merchant_tel));
		assertEquals("每天 9:00-18:00 营业", text(root, R.id.merchant_note));
		// The intro is loaded into a WebView as data, so the test checks the last data string
		// handed to it.
		assertTrue(shadowOf((WebView) a.findViewById(R.id.merchant_info_intro)).getLastLoadDataWithBaseURL().data.contains("十年婚礼策划经验"));
		assertEquals(3, goods.getAdapter().getCount());
		// The dot row is filled after the photos arrive, hence a separate wait; merchant "1" has
		// two images.
		assertTrue(Host.await(10000, () -> ((ViewGroup) a.findViewById(R.id.merchant_viewGroup)).getChildCount() == 2));
		assertEquals("test", text(((ListView) a.findViewById(R.id.goods_comment_listView)).getAdapter().getView(0, null, null), R.id.textView_comment_username));
		a.findViewById(R.id.merchant_tel_icon).performClick();
		assertEquals("您还未登录，现在去登录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Logged out, tapping the phone icon must only show the prompt and start no dial activity.
		assertNull(shadowOf(a).getNextStartedActivity());

		login();
		SharePerfenceUtil.setListUpdate(true, app);
		c.pause().resume();
		// Checked straight after resume without a wait, so the unmasked phone is expected as soon
		// as onResume returns.
		assertEquals("02888880001", text(root, R.id.merchant_tel));
		assertEquals(View.GONE, a.findViewById(R.id.to_login_all_tel).getVisibility());
		a.findViewById(R.id.merchant_tel_icon).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02888880001", dial.getDataString());
		a.findViewById(R.id.merchant_location).performClick();
		Intent nav = shadowOf(a).getNextStartedActivity();
		assertEquals(MerchantNavigaionActivity.class.getName(), nav.getComponent().getClassName());
		// The navigation screen receives the point as "longitude,latitude" exactly as the merchant
		// data gives it.
		assertEquals("104.07,30.63", nav.getStringExtra("long_lat"));
		a.findViewById(R.id.layout_allcomment).performClick();
		Intent all = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsCommentListActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("1", all.getStringExtra("merchant_id"));
		goods.performItemClick(null, 0, 0);
		Intent g = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), g.getComponent().getClassName());
		// Only the presence of a goods id is checked, not its value.
		assertNotNull(g.getStringExtra("goods_id"));
	}

	/** Dots: one per image, hidden for a single image; no images gives the one no-image page. */
	@Test
	public void imageDotCount() {
		// Each row is {dot count, dot visibility or -1 to skip that check, pager page count} for
		// merchants "1", "2" and "3"; for "3", with no images, there are 0 dots and 1 page.
		int[][] want = { { 2, View.VISIBLE, 2 }, { 1, View.GONE, 1 }, { 0, -1, 1 } };
		for (int i = 0; i < 3; i++) {
			final MerchantInfoActivity a = info(String.valueOf(i + 1));
			final MyViewPager pager = (MyViewPager) a.findViewById(R.id.merchant_viewpager);
			// The pager's adapter is only set once images are loaded, so it marks the moment the
			// dots are final.
			assertTrue(Host.await(10000, () -> pager.getAdapter() != null));
			ViewGroup dots = (ViewGroup) a.findViewById(R.id.merchant_viewGroup);
			assertEquals(want[i][0], dots.getChildCount());
			if (want[i][1] >= 0)
				assertEquals(want[i][1], dots.getVisibility());
			assertEquals(want[i][2], pager.getAdapter().getCount());
		}
	}

	/** Collect toggles with the server (seeded as collected), logged out asks to log in, no details gives the toast. */
	@Test
	public void collectStateToggling() {
		// Logged out, tapping the star must show the login prompt rather than call the server.
		MerchantInfoActivity out = info("1");
		awaitName(out);
		out.findViewById(R.id.search_img_id).performClick();
		assertEquals("您还未登录，现在去登录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		login();
		final MerchantInfoActivity a = info("1");
		awaitName(a);
		View star = a.findViewById(R.id.search_img_id);
		// The server seeds merchant "1" as already collected, so the star starts on collect1.
		assertEquals(R.drawable.collect1, shadowOf(star.getBackground()).getCreatedFromResId());
		// Three taps alternate cancel, collect, cancel, with the icon going collect2, collect1,
		// collect2 in the same order.
		String[] toasts = { "已取消收藏", "收藏成功", "已取消收藏" };
		int[] icons = { R.drawable.collect2, R.drawable.collect1, R.drawable.collect2 };
		for (int i = 0; i < 3; i++) {
			final String t = toasts[i];
			// Cleared before each tap so the wait cannot match the previous tap's identical toast.
			ShadowToast.reset();
			star.performClick();
			assertTrue(Host.await(10000, () -> t.equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(icons[i], shadowOf(star.getBackground()).getCreatedFromResId());
		}
		// The server has no details for id "99", so loading ends in a toast instead of a name, and
		// tapping the star then fails locally.
		final MerchantInfoActivity none = info("99");
		assertTrue(Host.await(10000, () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast())));
		none.findViewById(R.id.search_img_id).performClick();
		assertEquals("当前没有商铺详情，收藏失败", ShadowToast.getTextOfLatestToast());
	}

	/** Without a network the panel shows; the reload button loads details, photos and goods once the network is back. */
	@Test
	public void merchantInfoNoNetworkAndReload() {
		network(false);
		MerchantInfoActivity a = info("1");
		// Checked right after setup: the offline panel is shown at once without a load attempt.
		assertEquals(View.VISIBLE, a.findViewById(R.id.show_noNetwork).getVisibility());
		network(true);
		// The reload button only works if the network is back, so it is restored first.
		a.findViewById(R.id.update_data).performClick();
		awaitName(a);
		assertEquals(View.GONE, a.findViewById(R.id.show_noNetwork).getVisibility());
		assertEquals("幸福时光婚礼策划", text(a.getWindow().getDecorView(), R.id.merchant_name));
		assertEquals(3, awaitRows(a, R.id.goods_listView).getAdapter().getCount());
		final MyViewPager pager = (MyViewPager) a.findViewById(R.id.merchant_viewpager);
		assertTrue(Host.await(10000, () -> pager.getAdapter() != null));
		assertEquals(2, pager.getAdapter().getCount());
	}

	/** All comments: the merchant's comments, an empty name shown anonymous, the date. */
	@Test
	public void commentListAnonymousAndDates() {
		Activity a = Robolectric.buildActivity(GoodsCommentListActivity.class,
				new Intent(app, GoodsCommentListActivity.class).putExtra("merchant_id", "2")).setup().get();
		ListView lv = awaitRows(a, R.id.comment_listView);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("匿名用户", text(row, R.id.textView_comment_username));
		assertEquals("摄影师很专业，推荐。", text(row, R.id.textView_comment_content));
		// The comment time is 1700007200000 ms, formatted in the default time zone as the screen
		// does, so the check holds in any zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1700007200000L)), text(row, R.id.textView_comment_time));
	}

	/** The point goes to a map app as geo:lat,lon; no map app or no point gives a toast. */
	@Test
	public void navigationHandsPointToMapApp() {
		// With this on, starting an intent that no activity resolves fails, which gives the first
		// launch no map app to reach.
		shadowOf(app).checkActivities(true);
		Intent in = new Intent(app, MerchantNavigaionActivity.class).putExtra("long_lat", "104.07,30.63");
		Robolectric.buildActivity(MerchantNavigaionActivity.class, in).setup();
		assertEquals("没有可以处理此操作的应用", ShadowToast.getTextOfLatestToast());
		// An intent without the long_lat extra yields the toast for a merchant that cannot be
		// located.
		Robolectric.buildActivity(MerchantNavigaionActivity.class, new Intent(app, MerchantNavigaionActivity.class)).setup();
		assertEquals("暂时无法定位该商家", ShadowToast.getTextOfLatestToast());
		// The input "104.07,30.63" is longitude then latitude; the map intent swaps them into
		// geo:30.63,104.07 with the same point as the query.
		Intent geo = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:30.63,104.07?q=30.63,104.07"));
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "map.app";
		ri.activityInfo.name = "Map";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(geo, ri);
		Activity a = Robolectric.buildActivity(MerchantNavigaionActivity.class, in).setup().get();
		assertEquals("geo:30.63,104.07?q=30.63,104.07", shadowOf(a).getNextStartedActivity().getDataString());
		// After handing the point off, the navigation screen finishes itself.
		assertTrue(a.isFinishing());
	}

	/** Tab 3: items newest first with "new" marks and dates; a row opens the item, which shows it. */
	@Test
	public void informationListAndItem() {
		Activity a = tab(InformationListActivity.class).get();
		ListView lv = awaitRows(a, R.id.information_listView);
		Adapter ad = rows(lv);
		assertEquals(4, ad.getCount());
		View first = ad.getView(0, null, lv), last = ad.getView(3, null, lv);
		assertEquals("婚礼当天注意事项", text(first, R.id.information_name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.information_isnew).getVisibility());
		assertEquals(View.INVISIBLE, last.findViewById(R.id.information_isnew).getVisibility());
		// The newest item's time is 1700000000 + 3 × 86400 = 1700259200 seconds, multiplied by
		// 1000 for the Date constructor and formatted as the list does.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date((1700000000L + 3 * 86400L) * 1000));
		assertEquals(day, text(first, R.id.information_time));
		// Position 1 is expected to open item "4", the newest one, since the list is ordered
		// newest first.
		lv.performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("4", next.getStringExtra("information_id"));
		Activity info = Robolectric.buildActivity(InformationInfoActivity.class, next).setup().get();
		View root = info.getWindow().getDecorView();
		assertTrue(Host.await(10000, () -> text(root, R.id.information_title).length() > 0));
		assertEquals("婚礼当天注意事项", text(root, R.id.information_title));
		assertEquals(day, text(root, R.id.information_date));
		// Trimmed because the shown body may carry surrounding whitespace from its source.
		assertEquals("证件、戒指、红包，一个都不能少。", text(root, R.id.information_text).trim());
	}
}
