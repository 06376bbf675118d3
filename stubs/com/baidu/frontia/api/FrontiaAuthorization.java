// Stand-in for Baidu Frontia (com.baidu.frontia.api.FrontiaAuthorization), third-party sign-in.
// There is no account service here, so it answers onFailure, unless a test has called
// setNextUser: then the next sign-in succeeds as that user.
package com.baidu.frontia.api;

import android.app.Activity;

import com.baidu.frontia.FrontiaUser;

public class FrontiaAuthorization {
	private static FrontiaUser.FrontiaUserDetail nextUser;

	public enum MediaType {
		SINAWEIBO, QZONE, QQFRIEND, QQWEIBO, WEIXIN, WEIXIN_FRIEND, BAIDU
	}

	/** Test hook: the next authorize and getUserInfo answer with this user. */
	public static void setNextUser(FrontiaUser.FrontiaUserDetail user) {
		nextUser = user;
	}

	public void enableSSO(String mediaType, String appKey) {
	}

	public void authorize(Activity activity, String mediaType,
			FrontiaAuthorizationListener.AuthorizationListener listener) {
		// Answers before authorize returns, while Frontia answers only after its sign-in screen
		// closes.
		if (nextUser != null)
			listener.onSuccess(new FrontiaUser());
		else
			listener.onFailure(-1, "no account service");
	}

	public void getUserInfo(String mediaType,
			FrontiaAuthorizationListener.UserInfoListener listener) {
		FrontiaUser.FrontiaUserDetail user = nextUser;
		nextUser = null;
		if (user != null)
			listener.onSuccess(user);
		else
			listener.onFailure(-1, "no account service");
	}
}
