// Stand-in for Baidu Frontia (com.baidu.frontia.api.FrontiaAuthorizationListener).
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaUser;

public interface FrontiaAuthorizationListener {
	interface AuthorizationListener {
		void onSuccess(FrontiaUser result);

		void onFailure(int errCode, String errMsg);

		void onCancel();
	}

	interface UserInfoListener {
		void onSuccess(FrontiaUser.FrontiaUserDetail result);

		void onFailure(int errCode, String errMsg);
	}
}
