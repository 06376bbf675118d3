// Stand-in for JPush's client SDK (cn.jpush.android.api.JPushInterface), a push service no
// registry here serves. It keeps only whether push is stopped.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean stopped;

	/**
	 * Empty here, while JPush starts its push service on init.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}
}
