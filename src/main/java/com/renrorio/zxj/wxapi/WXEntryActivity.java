/*
 * Subclasses the Frontia Weixin share activity without adding any behavior of its own.
 */
package com.renrorio.zxj.wxapi;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

//它是用于回调渠道方返回的数据的类。
public class WXEntryActivity extends FrontiaWeixinShareActivity {

	@Override
	protected boolean handleIntent() {
		// Delegates unchanged, so the result is whatever the parent's intent handling returns.
		return super.handleIntent();
	};
}
