/*
 * Exercises login, third-party login, registration, the my page, collections and addresses under
 * Robolectric. An ApiServer is started before and stopped after each test, and the assertions
 * expect its starting data, such as user 1 with two addresses. Screens are built through their
 * full lifecycle with open, driven with type and click, and judged by the latest toast, by started
 * intents and result codes, and by querying the server directly with post. Steps that wait on a
 * server reply are checked with Host.await and an 8000 ms limit, while toasts from local
 * validation are asserted at once.
 */
package com.renrorio.zxj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.renrorio.zxj.activity.*;
import com.renrorio.zxj.beans.LoginInfo;
import com.renrorio.zxj.server.ApiServer;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ShadowChoreographer.setPaused(true);
		ctx = RuntimeEnvironment.getApplication();
		ApiServer.start();
	}

	@After
	public void tearDown() {
		ApiServer.stop();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent in) {
		// setup() takes the activity through create, start, resume and visible, so its views and
		// click handlers exist before any test step.
		return Robolectric.buildActivity(cls, in).setup().get();
	}

	private static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private String str(int id) {
		return ctx.getString(id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Succeeds as soon as the latest toast has this text, including one left from an earlier step,
	 * so two checks in a row for the same text cannot tell the toasts apart.
	 */
	private boolean awaitToast(int id) {
		return Host.await(8000, () -> str(id).equals(toast()));
	}

	private static Intent next(Activity a) {
		// Removes the intent it returns and gives null once none is left, so each call sees only
		// activities started since the previous call.
		return shadowOf(a).getNextStartedActivity();
	}

	private void logIn() {
		// Id "1" and this tel are the values the server's test user logs in with, so server
		// queries by uid 1 return this user's data.
		LoginInfo u = new LoginInfo();
		u.setId("1");
		u.setName("test");
		u.setTel("13800000000");
		SharePerfenceUtil.setUserInfo(ctx, u);
	}

	private String post(String api, String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		// Arguments are key, value pairs: post("login", "tel", "x", "pwd", "y") sends {tel=x,
		// pwd=y} to BASE + "api/login"; an odd count throws ArrayIndexOutOfBoundsException at the
		// last key.
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		return new HttpUtil().doPost(ApiServer.BASE + "api/" + api, p);
	}

	/** Login: empty name and wrong password toast; the right one stores the user and closes; back gives 101. */
	@Test
	public void login() {
		LoginActivity a = open(LoginActivity.class);
		// The empty-name check is local, so its toast exists right after the click without
		// waiting.
		click(a, R.id.login_button_id);
		assertEquals(str(R.string.username_not_null), toast());
		type(a, R.id.user_name_edit, "test");
		type(a, R.id.user_pass_edit, "wrong");
		click(a, R.id.login_button_id);
		assertTrue(awaitToast(R.string.login_fial));
		assertNull(SharePerfenceUtil.getUserInfo(ctx).getId());
		type(a, R.id.user_pass_edit, "123456");
		click(a, R.id.login_button_id);
		assertTrue(Host.await(8000, a::isFinishing));
		assertEquals(str(R.string.login_succeed), toast());
		SharePerfenceUtil.saveUnLoginUser(ctx, "访客");
		assertEquals("访客", SharePerfenceUtil.getUnLoginUser(ctx));
		LoginInfo u = SharePerfenceUtil.getUserInfo(ctx);
		assertEquals("1", u.getId());
		assertEquals("13800000000", u.getTel());

		LoginActivity b = open(LoginActivity.class);
		// A fresh screen is needed because a is already finishing; on it the back key sets result
		// 101 and finishes.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(101, shadowOf(b).getResultCode());
		assertTrue(b.isFinishing());
	}

	/** Sina and QQ go through Frontia: failure by default keeps the screen; a set user is stored. */
	@Test
	public void thirdPartyLogin() {
		LoginActivity a = open(LoginActivity.class);
		click(a, R.id.sina_login_user);
		click(a, R.id.qq_login_user);
		assertFalse(a.isFinishing());
		assertNull(SharePerfenceUtil.getUserInfo(ctx).getId());
		// setNextUser queues the user that the next authorization returns, and the stored id and
		// name come straight from it.
		FrontiaAuthorization.setNextUser(new FrontiaUser.FrontiaUserDetail("sina7", "微博用户", "http://x/h.png"));
		click(a, R.id.sina_login_user);
		assertTrue(a.isFinishing());
		assertEquals("sina7", SharePerfenceUtil.getUserInfo(ctx).getId());
		assertEquals("微博用户", SharePerfenceUtil.getUserInfo(ctx).getName());
		LoginActivity b = open(LoginActivity.class);
		FrontiaAuthorization.setNextUser(new FrontiaUser.FrontiaUserDetail("qq9", "QQ用户", null));
		click(b, R.id.qq_login_user);
		assertTrue(b.isFinishing());
		assertEquals("qq9", SharePerfenceUtil.getUserInfo(ctx).getId());
	}

	/** Register: the phone screen (by needVercode) opens the detail screen, whose success closes both. */
	@Test
	public void register() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.register_word);
		// This intent comes from the path without vercode and is kept to open the plain phone
		// screen later.
		Intent in = next(login);
		assertEquals(RegisterActivity.class.getName(), in.getComponent().getClassName());
		SharePerfenceUtil.needVercode(true, ctx);
		click(login, R.id.register_word);
		assertEquals(RegisterWithVercodeActivity.class.getName(), next(login).getComponent().getClassName());

		RegisterActivity phone = open(RegisterActivity.class, in);
		assertEquals(View.GONE, phone.findViewById(R.id.register_getcode).getVisibility());
		type(phone, R.id.user_name_edit, "15912345678");
		click(phone, R.id.next_btn);
		Intent toDetail = next(phone);
		assertEquals("15912345678", toDetail.getStringExtra("tel"));
		RegisterDetailActivity d = open(RegisterDetailActivity.class, toDetail);
		type(d, R.id.register_user_name, "新人");
		type(d, R.id.register_edit_pwd, "abc123");
		type(d, R.id.register_reedit_pwd, "abc123");
		click(d, R.id.commit);
		assertTrue(Host.await(8000, d::isFinishing));
		assertEquals(str(R.string.register_succeed), toast());
		assertEquals(200, shadowOf(d).getResultCode());
		// Activities built separately do not pass results to each other, so the detail screen's
		// result is handed to the phone screen, which finishes on 200.
		shadowOf(phone).receiveResult(toDetail, shadowOf(d).getResultCode(), null);
		assertTrue(phone.isFinishing());
		// Logging in with the new phone and password returns a reply that contains the new name,
		// so the server stored the account.
		assertTrue(post("login", "tel", "15912345678", "pwd", "abc123").contains("新人"));
	}

	/** The phone pattern (1, then 3 to 9, then nine digits) and the empty check. */
	@Test
	public void phonePattern() {
		RegisterWithVercodeActivity a = open(RegisterWithVercodeActivity.class);
		click(a, R.id.next_btn);
		assertEquals(str(R.string.tel_not_null), toast());
		// Each bad number breaks one rule: a second digit of 2, ten digits, twelve digits, or a
		// letter; none of them starts an activity.
		for (String bad : new String[] { "12812345678", "1381234567", "138123456789", "1381234567a" }) {
			type(a, R.id.user_name_edit, bad);
			click(a, R.id.next_btn);
			assertEquals(bad, str(R.string.tel_wrong), toast());
			assertNull(next(a));
		}
		// Second digits 3, 4, 5, 8, 6, 7 and 9 cover the allowed range, and each valid number
		// reaches the next screen as the tel extra.
		for (String good : new String[] { "13012345678", "14012345678", "15012345678", "18012345678", "16612345678", "17012345678", "19912345678" }) {
			type(a, R.id.user_name_edit, good);
			click(a, R.id.next_btn);
			assertEquals(good, next(a).getStringExtra("tel"));
		}
	}

	/** Name, password pattern (6-16 of letters, digits, @!#$%^&*._~) and repeat, checked before any post. */
	@Test
	public void registerDetailRules() {
		Intent in = new Intent(ctx, RegisterDetailActivity.class).putExtra("tel", "15912345678");
		RegisterDetailActivity d = open(RegisterDetailActivity.class, in);
		// Each row is name, password, repeat, and the name of the string expected as toast; for
		// example, "abc12" has 5 characters, one short of 6, and "abcdefgh12345678x" has 17, one
		// over 16.
		String[][] cases = { { "", "abc123", "abc123", "username_not_null" },
				{ "amy", "", "", "userpwd_not_null" }, { "#amy", "abc123", "abc123", "register_user_tip" },
				{ "amy", "abc12", "abc12", "register_pwd_tip" },
				{ "amy", "abcdefgh12345678x", "abcdefgh12345678x", "register_pwd_tip" },
				{ "amy", "abc 123", "abc 123", "register_pwd_tip" }, { "amy", "abc123", "abc124", "register_pwd" } };
		for (String[] c : cases) {
			type(d, R.id.register_user_name, c[0]);
			type(d, R.id.register_edit_pwd, c[1]);
			type(d, R.id.register_reedit_pwd, c[2]);
			click(d, R.id.commit);
			// The resource is found by name through getIdentifier, and the name also serves as the
			// failure message.
			assertEquals(c[3], ctx.getString(ctx.getResources().getIdentifier(c[3], "string", ctx.getPackageName())),
					toast());
		}
		// A name that starts with an underscore is accepted, and the 14-character password uses
		// each of the eleven allowed symbols once, so this submission reaches the server.
		type(d, R.id.register_user_name, "_amy");
		type(d, R.id.register_edit_pwd, "a@b.c_~!#$%^&*");
		type(d, R.id.register_reedit_pwd, "a@b.c_~!#$%^&*");
		click(d, R.id.commit);
		assertTrue(awaitToast(R.string.register_succeed));
	}

	/** Each reply code of register_url shows its own toast and closes the detail screen. */
	@Test
	public void registerReplyCodes() {
		// "test" is a name already taken, and 13800000000 is a phone already registered, the same
		// values logIn stores.
		String[][] cases = { { "test", "15900000001", "username_is_uesd" },
				{ "bob", "13800000000", "register_tel_notuse" } };
		for (String[] c : cases) {
			Intent in = new Intent(ctx, RegisterDetailActivity.class).putExtra("tel", c[1]);
			RegisterDetailActivity d = open(RegisterDetailActivity.class, in);
			type(d, R.id.register_user_name, c[0]);
			type(d, R.id.register_edit_pwd, "abc123");
			type(d, R.id.register_reedit_pwd, "abc123");
			click(d, R.id.commit);
			assertTrue(c[2], Host.await(8000, d::isFinishing));
			assertEquals(str(ctx.getResources().getIdentifier(c[2], "string", ctx.getPackageName())), toast());
			assertNotEquals(200, shadowOf(d).getResultCode());
		}
	}

	/** My page: name and login/logout button, the links, and logout clearing the user. */
	@Test
	public void myPage() {
		// The controller is kept so that pause and resume rerun onResume after the stored user
		// changes.
		ActivityController<MyActivity> c = Robolectric.buildActivity(MyActivity.class).setup();
		MyActivity a = c.get();
		List<String> texts = Host.visibleTexts(a);
		assertTrue(texts.contains(str(R.string.member_isnot_login)));
		assertTrue(texts.contains(str(R.string.my_order_login)));
		logIn();
		c.pause().resume();
		texts = Host.visibleTexts(a);
		assertTrue(texts.contains("test"));
		assertTrue(texts.contains(str(R.string.cancel_login)));
		// Each row is the view clicked, the activity expected and the type extra expected; null
		// means the intent carries no type.
		Object[][] links = { { R.id.layout_goods_collect, CollectListActivity.class, "2" },
				{ R.id.layout_my_shopcar, MyShopCarActivity.class, null },
				{ R.id.layout_my_address, MyAddressActivity.class, "1" },
				{ R.id.layout_nopay_order, MyOrderActivity.class, "1" },
				{ R.id.layout_nouse_order, MyOrderActivity.class, "2" },
				{ R.id.layout_use_order, MyOrderActivity.class, "3" } };
		for (Object[] l : links) {
			click(a, (Integer) l[0]);
			Intent in = next(a);
			assertEquals(((Class<?>) l[1]).getName(), in.getComponent().getClassName());
			assertEquals(l[2], in.getStringExtra("type"));
		}
		// While logged in, this button logs out: it clears the stored user and opens the login
		// screen.
		click(a, R.id.user_state);
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		assertNull(SharePerfenceUtil.getUserInfo(ctx).getId());
		c.pause().resume();
		assertTrue(Host.visibleTexts(a).contains(str(R.string.member_isnot_login)));
	}

	/** Collections: the user's list of each type from the server; a row opens the merchant or the goods. */
	@Test
	public void collections() {
		logIn();
		// Each row is the collection type, the screen a row opens, the extra key it sets and the
		// expected id.
		String[][] cases = { { "1", MerchantInfoActivity.class.getName(), "merchant_id", "1" },
				{ "2", GoodsInfoActivity.class.getName(), "goods_id", "101" } };
		for (String[] c : cases) {
			CollectListActivity a = open(CollectListActivity.class,
					new Intent(ctx, CollectListActivity.class).putExtra("type", c[0]).putExtra("title", "t"));
			ListView list = a.findViewById(R.id.content_listView);
			assertTrue(Host.await(8000, () -> list.getAdapter() != null));
			assertEquals(1, list.getAdapter().getCount());
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			Intent in = next(a);
			assertEquals(c[1], in.getComponent().getClassName());
			assertEquals(c[3], in.getStringExtra(c[2]));
		}
	}

	private ListView addressList(MyAddressActivity a, int rows) {
		ListView list = a.findViewById(R.id.content_listView);
		// Waits for both an adapter and the exact row count, so a list still showing another count
		// keeps the wait going.
		assertTrue(Host.await(8000, () -> list.getAdapter() != null && list.getAdapter().getCount() == rows));
		return list;
	}

	private void fillAddress(Activity a, String name, String tel, String area, String info) {
		type(a, R.id.add_address_name, name);
		type(a, R.id.add_address_tel, tel);
		type(a, R.id.add_address_area, area);
		type(a, R.id.add_address_info, info);
		click(a, R.id.add_commit);
	}

	/** Address list and add: empty, phone and province/city checks, the split posted, "exists" and no reply, a municipality. */
	@Test
	public void addAddress() throws Exception {
		logIn();
		MyAddressActivity list = open(MyAddressActivity.class,
				new Intent(ctx, MyAddressActivity.class).putExtra("type", "1"));
		ListView rows = addressList(list, 2);
		View row = rows.getAdapter().getView(0, null, rows);
		// The row joins contact, tel, the three area parts run together, and the street address,
		// with two spaces between them.
		assertEquals("张三  13800000000  四川省成都市武侯区  人民南路四段1号",
				((android.widget.TextView) row.findViewById(R.id.address_info)).getText().toString());
		click(list, R.id.title_right_btn);
		Intent in = next(list);
		assertEquals(AddAddressActivity.class.getName(), in.getComponent().getClassName());

		AddAddressActivity a = open(AddAddressActivity.class, in);
		assertEquals("13800000000", ((EditText) a.findViewById(R.id.add_address_tel)).getText().toString());
		fillAddress(a, "王五", "13800000000", "广东省深圳市福田区", "");
		assertEquals(str(R.string.add_address_not_null), toast());
		fillAddress(a, "王五", "12800000000", "广东省深圳市福田区", "深南大道1号");
		assertEquals("请输入正确的手机号码", toast());
		// An area lacking a province and a city, or giving the city before the province, is
		// rejected; both toasts are literal text rather than resources.
		fillAddress(a, "王五", "13800000000", "深圳福田区", "深南大道1号");
		assertEquals("必须填写完整的省市区县", toast());
		fillAddress(a, "王五", "13800000000", "深圳市广东省福田区", "深南大道1号");
		assertEquals("必须填写完整的省市区县", toast());
		// With the server down the submit fails, and the button is enabled again so the same form
		// can be resent.
		ApiServer.stop();
		fillAddress(a, "王五", "13800000000", "广东省深圳市福田区", "深南大道1号");
		assertTrue(awaitToast(R.string.do_fial));
		assertTrue(a.findViewById(R.id.add_commit).isEnabled());
		ApiServer.start();
		fillAddress(a, "王五", "13800000000", "广东省深圳市福田区", "深南大道1号");
		assertTrue(Host.await(8000, a::isFinishing));
		assertEquals(str(R.string.do_succeed), toast());
		// Before posting, the area text was split into province, city and area parts.
		assertTrue(post("getAddressList", "uid", "1")
				.contains("\"province\":\"广东省\",\"city\":\"深圳市\",\"area\":\"福田区\",\"address\":\"深南大道1号\""));

		// The same intent opens a second form, and resubmitting the same address keeps that screen
		// open.
		AddAddressActivity again = open(AddAddressActivity.class, in);
		fillAddress(again, "王五", "13800000000", "广东省深圳市福田区", "深南大道1号");
		assertTrue(awaitToast(R.string.this_address_have));
		assertFalse(again.isFinishing());
		fillAddress(again, "赵六", "17712345678", "北京市朝阳区", "建国路1号");
		assertTrue(Host.await(8000, again::isFinishing));
		// A municipality is stored with an empty province and the municipality itself as the city.
		assertTrue(post("getAddressList", "uid", "1").contains("\"province\":\"\",\"city\":\"北京市\",\"area\":\"朝阳区\""));
	}

	/** Edit through UpdateAddressActivity (area handed over whole, Enter submits once, no reply lets it retry) and delete after the confirm dialog. */
	@Test
	public void editAndDeleteAddress() throws Exception {
		logIn();
		MyAddressActivity list = open(MyAddressActivity.class);
		ListView rows = addressList(list, 2);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.revise).performClick();
		Intent in = next(list);
		// Revising hands the row to UpdateAddressActivity and finishes the list screen.
		assertTrue(list.isFinishing());
		UpdateAddressActivity u = open(UpdateAddressActivity.class, in);
		type(u, R.id.add_address_name, "张三丰");
		ApiServer.stop();
		click(u, R.id.add_commit);
		assertTrue(awaitToast(R.string.do_fial));
		assertTrue(u.findViewById(R.id.add_commit).isEnabled());
		ApiServer.start();
		type(u, R.id.add_address_area, "北京市朝阳区");
		View info = u.findViewById(R.id.add_address_info);
		// Enter arrives as a down and an up event on the last field; one press must submit the
		// form once.
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(Host.await(8000, u::isFinishing));
		assertEquals(str(R.string.do_succeed), toast());
		assertEquals(MyAddressActivity.class.getName(), next(u).getComponent().getClassName());
		// An always-false condition makes this a plain 500 ms wait, long enough for a second
		// submission to start another activity.
		Host.await(500, () -> false);
		assertNull(next(u));
		// The municipality is stored with an empty province, and the name edit made before the
		// failed attempt was kept.
		assertTrue(post("getAddressList", "uid", "1").contains(
				"\"contact\":\"张三丰\",\"tel\":\"13800000000\",\"province\":\"\",\"city\":\"北京市\",\"area\":\"朝阳区\""));

		MyAddressActivity l2 = open(MyAddressActivity.class);
		ListView rows2 = addressList(l2, 2);
		// Row 1 holds the 李四 address, and deleting it asks for confirmation first.
		rows2.getAdapter().getView(1, null, rows2).findViewById(R.id.address_del).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.dia_address), shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.await(8000, () -> rows2.getAdapter().getCount() == 1));
		assertEquals(str(R.string.del_succeed), toast());
		assertFalse(post("getAddressList", "uid", "1").contains("李四"));
		ApiServer.stop();
		Host.await(1500, () -> false); // past the double-click guard
		rows2.getAdapter().getView(0, null, rows2).findViewById(R.id.address_del).performClick();
		// With the server down, the confirmed delete fails and the row stays in the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(awaitToast(R.string.del_fial));
		assertEquals(1, rows2.getAdapter().getCount());
	}
}
