/*
 * Shows the user's profile screen, with the name, avatar and a login/logout label read from the
 * user info stored by SharePerfenceUtil, plus rows that open collections, the cart, addresses and
 * three order lists. The activity itself receives every click and routes it by view id in onClick.
 * cheakLogin runs from setEvent and again in each onResume, so the header reflects a login or
 * logout done on other screens.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.LoginInfo;
import com.renrorio.zxj.utils.AnimateFirstDisplayListener;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.view.ProfileImageView;

public class MyActivity extends StsActivity implements View.OnClickListener {
	ProfileImageView userImg;
	TextView userName;
	TextView userState;
	String memberName;
	RelativeLayout layout_goods_collect;
	RelativeLayout layout_my_shopcar;
	RelativeLayout layout_nopay_order;
	RelativeLayout layout_nouse_order;

	RelativeLayout layout_use_order;
	/**
	 * Taken from ThreadPoolManager.getInstance in onCreate and set to null in onDestroy.
	 */
	ThreadPoolManager manager;
	RelativeLayout layout_my_address;
	LoginInfo loginInfo;

	private ImageView backs_img_id;

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		manager = ThreadPoolManager.getInstance();
		init();
		if (!isNetworkConnected(getApplicationContext())) {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void init() {
		userImg = (ProfileImageView) findViewById(R.id.user_img);
		userName = (TextView) findViewById(R.id.user_name);
		userState = (TextView) findViewById(R.id.user_state);
		layout_goods_collect = (RelativeLayout) findViewById(R.id.layout_goods_collect);
		layout_my_shopcar = (RelativeLayout) findViewById(R.id.layout_my_shopcar);
		layout_nopay_order = (RelativeLayout) findViewById(R.id.layout_nopay_order);
		layout_nouse_order = (RelativeLayout) findViewById(R.id.layout_nouse_order);
		layout_use_order = (RelativeLayout) findViewById(R.id.layout_use_order);
		layout_my_address = (RelativeLayout) findViewById(R.id.layout_my_address);
		backs_img_id = (ImageView) findViewById(R.id.backs_img_id);
		setEvent();
	}

	private void setEvent() {
		loginInfo = SharePerfenceUtil.getUserInfo(getApplicationContext());
		userState.setOnClickListener(this);
		layout_goods_collect.setOnClickListener(this);
		layout_my_shopcar.setOnClickListener(this);
		layout_nopay_order.setOnClickListener(this);
		layout_nouse_order.setOnClickListener(this);
		layout_use_order.setOnClickListener(this);
		layout_my_address.setOnClickListener(this);
		backs_img_id.setOnClickListener(this);
		cheakLogin();
	}

	/**
	 * A non-empty stored name counts as logged in: the name is shown and the state label offers
	 * logout. Otherwise the not-logged-in text and the login label appear. The avatar address is
	 * loaded through the inherited imageloader with headOptions.
	 */
	private void cheakLogin() {
		memberName = SharePerfenceUtil.getUserInfo(getApplicationContext())
				.getName();
		Log.i("wowo", "memberName" + memberName);
		if (!"".equals(memberName) && memberName != null) {
			userName.setText(memberName);
			userState.setText(getString(R.string.cancel_login));
		} else {
			userName.setText(getString(R.string.member_isnot_login));
			userState.setText(getString(R.string.my_order_login));
		}

		String pics = SharePerfenceUtil.getUserInfo(getApplicationContext())
				.getImg();
	
		imageloader.displayImage(pics, userImg,
				headOptions, new AnimateFirstDisplayListener());

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		manager = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Re-reads the stored user info so that returning from LoginActivity shows the new state.
		cheakLogin();
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.backs_img_id:
			finish();
			break;
		// One view serves both login and logout: it opens LoginActivity, then clears the stored
		// user info and sets the list-update flag, so a logged-in user is logged out by this tap.
		case R.id.user_state:
			it.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(it);
			SharePerfenceUtil.setUserInfo(getApplicationContext(), null);
			SharePerfenceUtil.setListUpdate(true, this);
			break;
		case R.id.layout_goods_collect:
			it.setClass(getApplicationContext(), CollectListActivity.class);
			// CollectListActivity receives type "2" and a title, while the address row below
			// passes type "1".
			it.putExtra("type", "2");
			it.putExtra("title", getString(R.string.my_collect_goods));
			startActivity(it);
			break;
		case R.id.layout_my_shopcar:
			it.setClass(getApplicationContext(), MyShopCarActivity.class);
			startActivity(it);
			break;
		
		case R.id.layout_my_address:
			it.setClass(getApplicationContext(), MyAddressActivity.class);
			it.putExtra("type", "1");
			startActivity(it);
			break;
		// Each of the three order rows opens MyOrderActivity with type "1", "2" or "3" and a
		// matching name string.
		case R.id.layout_nopay_order:
			it.setClass(getApplicationContext(), MyOrderActivity.class);
			it.putExtra("type", "1");
			it.putExtra("name", getString(R.string.nopay_order));
			startActivity(it);
			break;
		case R.id.layout_nouse_order:
			it.setClass(getApplicationContext(), MyOrderActivity.class);
			it.putExtra("type", "2");
			it.putExtra("name", getString(R.string.nouse_order));
			startActivity(it);
			break;
		case R.id.layout_use_order:
			it.setClass(getApplicationContext(), MyOrderActivity.class);
			it.putExtra("type", "3");
			it.putExtra("name", getString(R.string.use_order));
			startActivity(it);
			break;

		default:
			break;
		}
	}
}
