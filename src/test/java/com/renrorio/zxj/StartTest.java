/*
 * Tests the splash screen's route to MainActivity online and offline, and the helpers beneath it:
 * HttpUtil.doPost, the Utils reply parsers and the two SQLite goods caches. Each test runs against
 * the local ApiServer, started in setUp and stopped in tearDown. Parser tests feed the parsers
 * real server replies obtained through post(), so they check both the server's JSON and the
 * parsing.
 */
package com.renrorio.zxj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.renrorio.zxj.activity.LoadingActivity;
import com.renrorio.zxj.activity.MainActivity;
import com.renrorio.zxj.beans.AdvertisementBean;
import com.renrorio.zxj.beans.GoodsListBean;
import com.renrorio.zxj.beans.LoginInfo;
import com.renrorio.zxj.db.GoodsSqliteHelper;
import com.renrorio.zxj.db.HomeSqliteHelper;
import com.renrorio.zxj.server.ApiServer;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.Utils;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The splash start, and the parsing, HTTP and cache rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ApiServer.start();
	}

	@After
	public void tearDown() {
		ApiServer.stop();
	}

	/**
	 * Measures wall time from just before the splash is built until it finishes, so the result is
	 * at least the splash's delay.
	 */
	private long splash() {
		long t0 = System.currentTimeMillis();
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// jump() runs on the timer's thread: it starts MainActivity, then finishes the splash.
		assertTrue(Host.await(10000, loading::isFinishing));
		// The finished splash must have started MainActivity before finishing.
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		return System.currentTimeMillis() - t0;
	}

	/** Online: the register check runs and MainActivity follows after 6 s; offline: a toast and 3 s. */
	@Test
	public void splashReachesMainOnlineAndOffline() {
		// The flag is set first, so the online register check can be seen clearing it.
		SharePerfenceUtil.needVercode(true, ctx);
		long online = splash();
		// 5900 leaves 100 ms slack below the 6 s online delay.
		assertTrue("online after " + online, online >= 5900);
		assertFalse(SharePerfenceUtil.getNeedVercode(ctx));

		SharePerfenceUtil.needVercode(true, ctx);
		// A null active network is what the splash reads as offline.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		long offline = splash();
		// Offline, the delay is 3 s, so the time must be at least 2900 and well short of the 6 s
		// online path.
		assertTrue("offline after " + offline, offline >= 2900 && offline < 5500);
		assertEquals(ctx.getString(R.string.net_work_not_use), ShadowToast.getTextOfLatestToast());
		// Offline, the register check is skipped and the flag stays set.
		assertTrue(SharePerfenceUtil.getNeedVercode(ctx));
	}

	private String post(String url, String... kv) {
		// kv holds alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException
		// at the last key.
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		// The URL is the ip string resource with the path appended.
		return new HttpUtil().doPost(ctx.getString(R.string.ip) + url, p);
	}

	/** Replies of the server parse to what the screens read; a malformed reply throws. */
	@Test
	public void utilsParsesRepliesAndRejectsMalformedOnes() throws Exception {
		// The right password gives callback "1" with the user's id and name. The wrong one ("x")
		// gives callback "0" and no id.
		LoginInfo in = Utils.analyLoginInfo(post(ctx.getString(R.string.login_url), "tel", "test", "pwd", "123456"));
		assertEquals("1", in.getCallback());
		assertEquals("1", in.getId());
		assertEquals("test", in.getName());
		LoginInfo out = Utils.analyLoginInfo(post(ctx.getString(R.string.login_url), "tel", "test", "pwd", "x"));
		assertEquals("0", out.getCallback());
		assertNull(out.getId());

		// home=1 with city 36 asks for the home goods, each of which must carry a name.
		List<GoodsListBean> home = Utils.analyGoodsList(post(ctx.getString(R.string.goods_list_url), "home", "1", "city", "36"));
		assertTrue(home.size() > 0);
		for (GoodsListBean g : home)
			assertNotNull(g.getName());
		// An unknown category parses to null, not to an empty list.
		assertNull(Utils.analyGoodsList(post(ctx.getString(R.string.goods_list_url), "cid", "no-such-class")));

		// Parsing the version reply also stores a version time greater than 0 in preferences.
		assertEquals("1.1", Utils.analyversion(post(ctx.getString(R.string.get_version_url)), ctx).getVersion());
		assertTrue(SharePerfenceUtil.getVersionTime(ctx) > 0);
		assertNull(Utils.analyversion(null, ctx));
		// Both a null reply and a reply with code 0 give null.
		assertNull(Utils.analyversion("{\"code\":0,\"msg\":\"no\"}", ctx));
		// A non-JSON body and JSON without a code field must both throw JSONException. fail(bad)
		// runs only if nothing is thrown.
		for (String bad : new String[] { "<html>502</html>", "{\"msg\":\"no code\"}" }) {
			try {
				Utils.analyCheck(bad);
				fail(bad);
			} catch (JSONException expected) {
			}
		}
	}

	/** A refused connection and a non-200 reply both give null. */
	@Test
	public void doPostGivesNullOnFailure() throws Exception {
		int port;
		// Binding port 0 gets a free port. Closing the socket at once leaves nothing listening
		// there, so the connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		assertNull(new HttpUtil().doPost("http://127.0.0.1:" + port + "/api/login", new HashMap<String, String>()));
		// An unknown API path returns a non-200 status, which also gives null.
		assertNull(post("api/no_such_call"));
	}

	private static GoodsListBean goods(String id, String name, double juli) {
		GoodsListBean g = new GoodsListBean();
		g.setId(id);
		g.setName(name);
		// Every goods item gets price "9.5", so the round trip of a string field is checked
		// alongside the double juli.
		g.setPrice("9.5");
		g.setJuli(juli);
		return g;
	}

	/** Each add replaces the cached list; GoodsSqliteHelper reads the home cache's goods. */
	@Test
	public void cachesRoundTrip() {
		HomeSqliteHelper home = new HomeSqliteHelper(ctx);
		home.addGoods(Arrays.asList(goods("1", "a", 1), goods("2", "b", 2)));
		// The second add replaces the first list, so only goods "3" remains, with every field read
		// back unchanged.
		home.addGoods(Arrays.asList(goods("3", "c", 3.5)));
		List<GoodsListBean> got = home.getGoods();
		assertEquals(1, got.size());
		assertEquals("3", got.get(0).getId());
		assertEquals("c", got.get(0).getName());
		assertEquals("9.5", got.get(0).getPrice());
		assertEquals(3.5, got.get(0).getJuli(), 0);
		// GoodsSqliteHelper reads the rows that HomeSqliteHelper wrote.
		assertEquals("c", new GoodsSqliteHelper(ctx).getGoodsList().get(0).getName());

		AdvertisementBean ad = new AdvertisementBean();
		ad.setId("7");
		ad.setPath("http://x/a.png");
		// The same ad twice, then once: the replace leaves a single row.
		home.addAd(Arrays.asList(ad, ad));
		home.addAd(Arrays.asList(ad));
		assertEquals(1, home.getAd().size());
		assertEquals("http://x/a.png", home.getAd().get(0).getPath());
	}
}
