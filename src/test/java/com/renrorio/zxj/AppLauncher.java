package com.renrorio.zxj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renrorio.zxj.activity.LoadingActivity;
import com.renrorio.zxj.activity.MainActivity;
import com.renrorio.zxj.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -q -B test -Dtest=AppLauncher`. Starts the API server, launches LoadingActivity in
 * Robolectric (the host), waits out the splash timer and prints each screen it reaches with its
 * visible texts: MainActivity, then its current tab, started here from that tab's intent as the
 * tab host would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		ApiServer.start();
		try {
			final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			print(loading);
			final Intent[] next = new Intent[1];
			// getNextStartedActivity takes the intent off Robolectric's queue, so the lambda keeps
			// it in next[0]. Polls for up to 10 s while the splash timer runs.
			Host.await(10000, () -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
			if (next[0] == null) {
				System.out.println("The splash screen started no other screen.");
				return;
			}
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
			print(main);
			final Activity tab = Host.startCurrentTab(main).get();
			// More than 12 texts is taken as a sign that the tab's data arrived. The await result
			// is ignored, so the tab is printed even on a timeout.
			Host.await(5000, () -> Host.visibleTexts(tab).size() > 12);
			print(tab);
		} finally {
			// Stopped in finally, so a failure on the way still stops the server.
			ApiServer.stop();
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		for (String text : Host.visibleTexts(activity))
			System.out.println("   " + text);
	}
}
