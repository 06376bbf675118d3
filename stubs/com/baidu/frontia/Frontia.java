// Stand-in for Baidu Frontia (com.baidu.frontia.Frontia), the sign-in and social share services
// no registry here serves.
package com.baidu.frontia;

import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {
	private static FrontiaUser currentAccount;

	public static FrontiaAuthorization getAuthorization() {
		return new FrontiaAuthorization();
	}

	public static FrontiaSocialShare getSocialShare() {
		return new FrontiaSocialShare();
	}

	public static void setCurrentAccount(FrontiaUser user) {
		currentAccount = user;
	}
}
