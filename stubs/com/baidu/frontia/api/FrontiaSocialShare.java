// Stand-in for Baidu Frontia (com.baidu.frontia.api.FrontiaSocialShare), social share. There is
// no share service here, so share answers onFailure, unless a test has called
// setNextSuccess(true): then the next share answers onSuccess.
package com.baidu.frontia.api;

import android.content.Context;

public class FrontiaSocialShare {
	private static boolean nextSuccess;

	/** Test hook: the next share answers onSuccess. */
	public static void setNextSuccess(boolean success) {
		nextSuccess = success;
	}

	public void setContext(Context context) {
	}

	public void setClientId(String mediaType, String clientId) {
	}

	public void share(FrontiaSocialShareContent content, String mediaType,
			FrontiaSocialShareListener listener, boolean isSilent) {
		// Answers before share returns, while Frontia answers only after the share finishes.
		boolean success = nextSuccess;
		nextSuccess = false;
		if (success)
			listener.onSuccess();
		else
			listener.onFailure(-1, "no share service");
	}
}
