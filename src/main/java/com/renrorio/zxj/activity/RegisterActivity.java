/*
 * Reuses the whole verification-code registration screen and only hides its get-code button after
 * the parent has built the layout.
 */
package com.renrorio.zxj.activity;

import android.os.Bundle;
import android.view.View;

/**
 * 不需要短信验证码的注册：与 RegisterWithVercodeActivity 相同，只是隐藏获取验证码按钮
 */
public class RegisterActivity extends RegisterWithVercodeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getcode_btn.setVisibility(View.GONE);
	}
}
