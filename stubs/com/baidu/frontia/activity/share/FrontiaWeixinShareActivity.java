// Stand-in for Baidu Frontia (com.baidu.frontia.activity.share.FrontiaWeixinShareActivity): the
// screen WeChat answers a share to. No share reaches WeChat here, so it handles nothing and closes.
package com.baidu.frontia.activity.share;

import android.app.Activity;
import android.os.Bundle;

public class FrontiaWeixinShareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	protected boolean handleIntent() {
		return false;
	}
}
