package com.renrorio.zxj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrorio.zxj.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The host's part that Robolectric leaves out, shared by the start and the tests. */
public final class Host {
	private Host() {
	}

	/** Runs the main looper (its clock too) until the condition holds (work on the app's pool comes back through it). */
	public static boolean await(long millis, BooleanSupplier condition) {
		// Frames run only when a test lays views out: the progress dialog's endless flip and the
		// carousel would otherwise keep the looper drawing.
		ShadowChoreographer.setPaused(true);
		// The deadline is wall-clock time, while the looper's clock moves 100 ms per pass. Delayed
		// posts therefore fire sooner than in real time, but pool threads only get the real time
		// that passes.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// This advances the shadow main looper's clock by 100 ms and runs every task due by
			// then, including timers and results posted back from other threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				// This real sleep lets background threads finish and post to the main looper
				// before the next pass.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as not met.
				return false;
			}
		}
	}

	/** Starts the activity that the tab host's current tab names, with the host as its parent. */
	public static ActivityController<? extends Activity> startCurrentTab(MainActivity main) {
		TabHost tabs = main.getTabHost();
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent();
		return startChild(main, intent);
	}

	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> startChild(Activity parent, Intent intent) {
		Class<? extends Activity> cls;
		try {
			// Only explicit intents work here, because getComponent() is null for an intent that
			// names just an action.
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<? extends Activity> child = Robolectric.buildActivity(cls, intent);
		// The parent must be set before setup(), so that onCreate already sees it through
		// getParent().
		shadowOf(child.get()).setParent(parent);
		return child.setup();
	}

	/** The texts of every shown TextView (buttons and edits included), in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		View root = activity.findViewById(android.R.id.content);
		// ListView and other adapter views create their child rows only during layout, so without
		// this their texts would be missing. The size is a fixed 480x1600 area.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden group's whole subtree is skipped, even children that are themselves visible.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Whitespace-only texts are dropped, and kept texts are trimmed.
			if (text != null && text.toString().trim().length() > 0)
				out.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), out);
		}
	}
}
