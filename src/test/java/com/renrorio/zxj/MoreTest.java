/*
 * Tests the more screen and the screens it opens, each one run by Robolectric against the local
 * ApiServer that setUp starts and tearDown stops. A test builds an activity, clicks its rows or
 * sends it keys, then checks toasts, started intents, preferences, database files and drawn
 * pixels. Server replies arrive off the main thread, so those checks poll with Host.await until
 * they hold or time out. Private state of MoreActivity is reached by reflection through field()
 * and getDeclaredMethod.
 */
package com.renrorio.zxj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.zxj.activity.AboatWeActivity;
import com.renrorio.zxj.activity.AdActivity;
import com.renrorio.zxj.activity.LeaveMessageActivity;
import com.renrorio.zxj.activity.LoginActivity;
import com.renrorio.zxj.activity.MainActivity;
import com.renrorio.zxj.activity.MoreActivity;
import com.renrorio.zxj.activity.MyActivity;
import com.renrorio.zxj.beans.LoginInfo;
import com.renrorio.zxj.server.ApiServer;
import com.renrorio.zxj.utils.ClearData;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.view.ProfileImageView;
import com.renrorio.zxj.wxapi.WXEntryActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The more tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * The activities under test read the preferences, package info and database paths that the
	 * tests set through this application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// While the choreographer is paused, frames are not driven on their own, so setup() is not
		// kept busy redrawing animated views.
		ShadowChoreographer.setPaused(true);
		// The server must be up before any activity is built, because the more and about screens
		// request data as soon as they open.
		ApiServer.start();
	}

	@After
	public void tearDown() {
		ApiServer.stop();
	}

	private void setVersion(String name) {
		// Overwrites the versionName that the package manager reports for this app, which is the
		// installed version the version check compares with the server's. The server answers "1.1"
		// (see StartTest).
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only in the object's own class, so a field inherited from a
			// superclass is not found here.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// Reflection failures are rethrown unchecked so this can be called inside Host.await
			// lambdas.
			throw new IllegalStateException(e);
		}
	}

	private static String toast() {
		// Returns null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	private void logIn() {
		// Stores a user with id "1" and name "test" in preferences, so the screens behave as
		// logged in.
		LoginInfo u = new LoginInfo();
		u.setId("1");
		u.setName("test");
		SharePerfenceUtil.setUserInfo(app, u);
	}

	/** Open checks the version; the row gives the update dialog (download to installer), "no update", or the lower-version toast. */
	@Test
	public void versionCheckOnOpenAndOnRow() {
		// With the installed version equal to the server's "1.1", opening the screen loads
		// versionBean and sets the updating state, and a row click reports no update.
		setVersion("1.1");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertTrue(Host.await(5000, () -> field(more, "versionBean") != null));
		assertTrue(Host.await(2000, () -> SharePerfenceUtil.getStateIsUpdating(app)));
		View row = more.findViewById(R.id.layout_more_banben);
		row.performClick();
		assertEquals(app.getString(R.string.version_noupdate), toast());
		// "1.2" is above the server's version. The test expects the net_work_not_use text and no
		// dialog at all.
		setVersion("1.2");
		row.performClick();
		assertEquals(app.getString(R.string.net_work_not_use), toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// "1.0.9" against "1.1": the first segments match (1 = 1), then 0 < 1, so an update exists
		// and the dialog opens.
		setVersion("1.0.9");
		row.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda keep the intent it polled for, since a lambda may
		// only capture effectively final locals.
		Intent[] next = new Intent[1];
		assertTrue(Host.await(5000, () -> (next[0] = shadowOf(more).getNextStartedActivity()) != null));
		// Once the download finishes, an ACTION_VIEW intent is started whose data path is the
		// downloaded file, and that file must not be empty.
		assertEquals(Intent.ACTION_VIEW, next[0].getAction());
		assertTrue(new File(next[0].getData().getPath()).length() > 0);
	}

	@Test
	public void canUpdateComparesNumericSegments() throws Exception {
		// The activity is only created, not set up, because canUpdate needs no views. The private
		// method is called by reflection.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).get();
		Method m = MoreActivity.class.getDeclaredMethod("canUpdate", String.class, String.class);
		m.setAccessible(true);
		// Segments compare as numbers: "1.9" against "1.10" is an update because 9 < 10, although
		// "1.9" > "1.10" as strings.
		String[][] yes = { { "1.2.9", "1.3.0" }, { "1.9", "1.10" }, { "1.0", "2" } };
		// An equal prefix with an extra segment ("1.2" against "1.2.1"), an empty version and a
		// null version all give false.
		String[][] no = { { "1.3", "1.2.9" }, { "1.2", "1.2.1" }, { "1.10", "1.9" }, { "", "1.1" }, { "1.0", null } };
		// Each failure message names the pair as first<second.
		for (String[] v : yes)
			assertTrue(v[0] + "<" + v[1], (Boolean) m.invoke(more, v[0], v[1]));
		for (String[] v : no)
			assertFalse(v[0] + "<" + v[1], (Boolean) m.invoke(more, v[0], v[1]));
	}

	/** The label shows the databases' size in MB (2 decimals); the row clears them, then says there is nothing to clear. */
	@Test
	public void cacheSizeAndClearing() throws Exception {
		// The file sits in the app's databases directory, so it counts toward the cache the screen
		// reports.
		File db = app.getDatabasePath("big.db");
		db.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(db, "rw")) {
			// setLength makes a 2560 × 1024 = 2,621,440 byte file without writing data. showLength
			// reports it as 2560.0 (KB), which the label shows as 2560 / 1024 = 2.5MB.
			f.setLength(2560 * 1024);
		}
		assertEquals(2560.0, ClearData.showLength(app), 0.001);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		TextView label = more.findViewById(R.id.showdata);
		assertEquals("2.5MB", label.getText().toString());
		// Clearing deletes the database files, shows the freed size in a toast and resets the
		// label to 0.0MB. A second click then finds nothing to clear.
		more.findViewById(R.id.layout_more_showdata).performClick();
		assertEquals("已为您清除缓存2.5MB", toast());
		assertFalse(db.exists());
		assertEquals("0.0MB", label.getText().toString());
		more.findViewById(R.id.layout_more_showdata).performClick();
		assertEquals("暂无需要清除的缓存", toast());
	}

	/** The push switch is stored and passed to JPush; user, about and feedback rows open their screens. */
	@Test
	public void pushSwitchAndRows() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		CheckBox push = more.findViewById(R.id.set_push);
		// Push starts enabled when nothing has been stored yet.
		assertTrue(push.isChecked());
		push.setChecked(false);
		assertFalse(SharePerfenceUtil.getPushState(app));
		assertTrue(JPushInterface.isPushStopped(app));
		// A freshly built MoreActivity reads the stored state, so its switch comes up unchecked.
		assertFalse(((CheckBox) Robolectric.buildActivity(MoreActivity.class).setup().get().findViewById(R.id.set_push)).isChecked());
		push.setChecked(true);
		assertTrue(SharePerfenceUtil.getPushState(app));
		assertFalse(JPushInterface.isPushStopped(app));

		// Rows and expected screens are paired by index. The set-user row appears twice: logged
		// out it opens LoginActivity, and after logIn() at i == 3 it opens MyActivity.
		int[] rows = { R.id.layout_more_set_user, R.id.layout_more_aboat, R.id.layout_more_leave_message, R.id.layout_more_set_user };
		Class<?>[] opens = { LoginActivity.class, AboatWeActivity.class, LeaveMessageActivity.class, MyActivity.class };
		for (int i = 0; i < rows.length; i++) {
			if (i == 3)
				logIn();
			more.findViewById(rows[i]).performClick();
			// getNextStartedActivity consumes the intent, so each check sees only its own click's
			// start.
			assertEquals(opens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Back once: a toast; again within 2 s: every open screen closes and the update state is cleared; after 2 s: the toast again. */
	@Test
	public void backKeyDoublePressExits() throws InterruptedException {
		// The updating flag is set first, so the test can see the exit clear it.
		SharePerfenceUtil.saveState(app, true);
		// A second open screen, to check that exiting finishes every screen and not only this one.
		Activity other = Robolectric.buildActivity(AboatWeActivity.class).setup().get();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		more.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(app.getString(R.string.exit_back), toast());
		// Waiting past the 2 s window makes the next press count as a first press again. Resetting
		// toasts ensures the following check sees a new toast.
		Thread.sleep(2100);
		ShadowToast.reset();
		more.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(app.getString(R.string.exit_back), toast());
		assertFalse(more.isFinishing());
		more.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(more.isFinishing());
		assertTrue(other.isFinishing());
		assertFalse(SharePerfenceUtil.getStateIsUpdating(app));
	}

	/** About us shows the server's contact and text and the app version; phone dials; mail opens a chooser or the "no app" toast. */
	@Test
	public void aboutUs() {
		AboatWeActivity about = Robolectric.buildActivity(AboatWeActivity.class).setup().get();
		// These texts come from the test server's about reply, plus the app's own version shown as
		// "V1.0".
		assertTrue(Host.await(5000, () -> Host.visibleTexts(about).containsAll(Arrays.asList("客服小张", "4008880000",
				"service@zxj.example", "我们为新人提供婚礼策划、摄影、礼服等一站式服务。", "V1.0"))));
		about.findViewById(R.id.layout_contact_tel).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone row dials the server's number as a tel: URI.
		assertEquals("tel:4008880000", dial.getDataString());
		about.findViewById(R.id.layout_contact_email).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail row wraps a mailto: intent in a chooser, so the address is read from
		// EXTRA_INTENT.
		assertEquals("mailto:service@zxj.example",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		// With activity checking on, Robolectric resolves started intents against declared
		// activities. None handles the chooser here, and the screen answers with the
		// no_activity_handle_intent toast.
		shadowOf(app).checkActivities(true);
		about.findViewById(R.id.layout_contact_email).performClick();
		assertEquals(app.getString(R.string.no_activity_handle_intent), toast());
	}

	/** Feedback: empty text toast, the 80 counter, a failed send clears and stays, a sent one closes. */
	@Test
	public void leaveMessage() {
		// Feedback is sent as the stored user.
		logIn();
		LeaveMessageActivity leave = Robolectric.buildActivity(LeaveMessageActivity.class).setup().get();
		EditText edit = leave.findViewById(R.id.editText_write_comment);
		TextView count = leave.findViewById(R.id.tv_et_count_id);
		View send = leave.findViewById(R.id.commit_message);
		// Sending with empty text only toasts.
		send.performClick();
		assertEquals(app.getString(R.string.leave_msg_first), toast());
		// A string of 95 'a' characters, built by replacing NULs. The counter still shows 80/80,
		// so it never goes past the 80 limit.
		edit.setText(new String(new char[95]).replace('\0', 'a'));
		assertEquals("80/80", count.getText().toString());
		edit.setText("很好用");
		assertEquals("3/80", count.getText().toString());
		// With the server stopped the send fails: the text is cleared and the screen stays open.
		ApiServer.stop();
		send.performClick();
		assertTrue(Host.await(5000, () -> app.getString(R.string.commit_fail).equals(toast())));
		assertEquals("", edit.getText().toString());
		assertFalse(leave.isFinishing());
		try {
			// start() throws a checked exception that this test method does not declare, so the
			// exception is wrapped.
			ApiServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		edit.setText("很好用");
		send.performClick();
		assertTrue(Host.await(5000, () -> app.getString(R.string.commit_success).equals(toast())));
		assertTrue(leave.isFinishing());
	}

	/** The intro page: a touch (once, whatever its moves) or a left swipe opens MainActivity. */
	@Test
	public void introPageOpensMain() {
		AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
		long t = SystemClock.uptimeMillis();
		View pager = ad.findViewById(R.id.ad_viewpager_id);
		// The down, move and up sequence shifts by 1 px only, so the pager takes it as a touch,
		// not a swipe.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 101, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 101, 100, 0));
		assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
		// Only one MainActivity start follows the touch, however many events it contains.
		assertNull(shadowOf(ad).getNextStartedActivity());
		// onFling is called directly: x goes from 200 to 150 with x velocity -1000, a left swipe,
		// and the call returns true.
		assertTrue(ad.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0),
				MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 100, 0), -1000, 0));
		assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
	}

	/** WeChat's entry screen loads and closes; the avatar on my page is drawn inside a circle. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wxEntryAndProfileImage() {
		// WXEntryActivity is already finishing once setup() returns.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
		logIn();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		ProfileImageView img = my.findViewById(R.id.user_img);
		// NATIVE graphics mode makes the draw produce real pixels. A solid red drawable at 100 ×
		// 100 px has a red centre.
		img.setImageDrawable(new ColorDrawable(Color.RED));
		img.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		img.layout(0, 0, 100, 100);
		Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		img.draw(new Canvas(bmp));
		assertEquals(Color.RED, bmp.getPixel(50, 50));
		// Pixel (2, 2) is about 67.9 px from the centre (48√2), outside the 50 px radius circle,
		// so it stays transparent (0).
		assertEquals(0, bmp.getPixel(2, 2));
	}
}
