/*
 * Edits an existing delivery address: the values arrive as intent extras, are shown in editable
 * fields, and on submit are checked, split into province, city and area, and posted to the server
 * on a pooled worker thread. The worker stores the parsed reply in the shared callback field and
 * sends message 11 to the handler. On the main thread the handler shows the outcome, turns the
 * submit button back on and closes the progress dialog. The fields name, tel, info and
 * provinceCityArea first hold the intent values; cheakInfo overwrites them with the trimmed input
 * before commit reads them.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.zxj.R;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class UpdateAddressActivity extends StsActivity implements
		View.OnClickListener {
	ImageView back_img_id;
	TextView page_title, add_commit;
	// 输入框
	EditText add_address_name, add_address_tel, add_address_info,
			add_address_area;
	ThreadPoolManager manager;
	String name;
	String tel;
	String provinceCityArea;
	String info;
	String province, city, area;
	String callback;
	String id;
	/**
	 * Created on the main thread, so it handles messages there. The progress dialog is closed for
	 * any message, while only what 11 picks a toast and turns the submit button back on.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				// callback is the field set by the worker thread, not msg.obj; "1" means success,
				// "2" failure and "3" that the address already exists. No reply counts as a failure.
				if ("1".equals(callback)) {
					showToast(getString(R.string.do_succeed));
					// On success the address list screen opens and this one closes.
					Intent intent = new Intent(getApplicationContext(),
							MyAddressActivity.class);
					startActivity(intent);
					finish();
				} else if ("2".equals(callback)) {
					showToast(getString(R.string.do_fial));
				} else if ("3".equals(callback)) {
					showToast(getString(R.string.this_address_have));
				} else {
					showToast(getString(R.string.do_fial));
				}
				// Runs for every outcome, including success just before the screen closes.
				add_commit.setEnabled(true);
			}
			stopProgressDialog();
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.add_address);
		// Order matters: getIntentData fills the fields and findViewById finds the views, and
		// showAddress needs both before it can put the values on screen.
		getIntentData();
		findViewById();
		showAddress();
		initview();
		initlistener();
	}

	private void initlistener() {
		back_img_id.setOnClickListener(this);
		add_commit.setOnClickListener(this);
		revampSoftKeyboardButton();
	}

	/**
	 * A field whose extra is absent keeps its previous value, which is null on a fresh screen. The
	 * area extra holds the whole province-city-area text, which is split only at submit.
	 */
	private void getIntentData() {
		Intent in = getIntent();
		if (in.hasExtra("name")) {
			name = in.getStringExtra("name");
		}
		if (in.hasExtra("tel")) {
			tel = getIntent().getStringExtra("tel");
		}
		if (in.hasExtra("area")) {
			provinceCityArea = getIntent().getStringExtra("area");
		}
		if (in.hasExtra("info")) {
			info = getIntent().getStringExtra("info");
		}
		if (in.hasExtra("id")) {
			id = getIntent().getStringExtra("id");
		}
	}

	/**
	 * 初始化页面
	 */
	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示收货人信息
	 */
	private void showAddress() {
		add_address_name.setText(name);
		add_address_tel.setText(tel);
		add_address_info.setText(info);
		add_address_area.setText(provinceCityArea);
	}

	private void findViewById() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		add_commit = (TextView) findViewById(R.id.add_commit);
		add_address_name = (EditText) findViewById(R.id.add_address_name);
		add_address_tel = (EditText) findViewById(R.id.add_address_tel);
		add_address_info = (EditText) findViewById(R.id.add_address_info);
		add_address_area = (EditText) findViewById(R.id.add_address_area);
		// The saved user's phone is put in the tel field here, but showAddress runs after this in
		// onCreate and sets the field again from the intent's tel.
		String utel = SharePerfenceUtil.getUserInfo(getApplicationContext()).getTel();
		if (!"".equals(utel) && utel!=null) {
			add_address_tel.setText(utel+"");
		} else {
			add_address_tel.setText("");
		}
		page_title.setText(getString(R.string.address_update_title));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	private void revampSoftKeyboardButton() {
		add_address_info.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 按下回车键时关闭输入法并提交 (once, on the key-up)
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					colseKey();
					cheakInfo();
				}
				// Returning false leaves the key event unconsumed, so the field still handles the
				// key as usual.
				return false;
			}
		});

	}

	/**
	 * 关闭输入法
	 */
	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(add_address_info.getWindowToken(), 0);
	}

	/**
	 * 发送更改的收货地址
	 */
	private void commit() {

		// 打开进度条
		startProgressDialog();
		// The request runs on a pool thread. It reads the fields that cheakInfo set just before,
		// and the uid comes from the stored user info.
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("province", province);
				pram.put("city", city);
				pram.put("area", area);
				pram.put("contact", name);
				pram.put("address", info);
				pram.put("tel", tel);
				pram.put("id", id);
				// A blocking call, made on the worker thread. Its reply is turned into the code
				// kept in callback.
				String res = httpUtil.doPost(
						getString(R.string.ip) + getString(R.string.changeAddress_url),
						pram);
				Log.i("wowo", "call"+res);
				// callback stays null when the response is null, empty or not valid JSON.
				callback = null;
				if (res != null) {
					try {
						if (!"".equals(res)) {
							callback = Utils.analyCheck(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				// msg.obj carries the same code, but the handler reads the callback field instead.
				msg.obj = callback;
				msg.what = 11;
				handler.sendMessage(msg);

			}
		});

	}

	/**
	 * 检查输入信息
	 */
	public void cheakInfo() {

		// Reads and trims all four inputs into the fields that commit sends. If any of them is
		// empty, a toast is shown and the phone check is never reached.
		name = add_address_name.getText().toString().trim();
		tel = add_address_tel.getText().toString().trim();
		info = add_address_info.getText().toString().trim();
		provinceCityArea = add_address_area.getText().toString().trim();
		if ("".equals(name) || "".equals(provinceCityArea)
				|| "".equals(tel) || "".equals(info)) {
			showToast(getString(R.string.add_address_not_null));
		} else {
			// Accepts exactly 11 digits, starting with 1 and with a second digit from 3 to 9:
			// 13812345678 passes, while 12345678901 fails on its second digit. The anchors make
			// find act as a full match.
			Pattern p = Pattern
					.compile("^[1][3-9]\\d{9}$");
			Matcher m = p.matcher(tel);
			if (!m.find()) {
				showToast("请输入正确的手机号码");
			} else {
				// The city marker must follow the province marker, or the split below cannot be
				// made; a municipality ("北京市朝阳区") has no province marker and an empty province.
				if (provinceCityArea.indexOf(getString(R.string.add_address_province)) < provinceCityArea.indexOf(getString(R.string.add_address_city))) {
					// "广东省深圳市福田区"
					province = provinceCityArea.substring(0,
							provinceCityArea.indexOf(getString(R.string.add_address_province)) + 1);
					// The +1 after each marker index keeps the marker with the part before it,
					// which splits correctly for one-character markers. With no province marker
					// the index is -1, so the city starts at offset 0.
					city = provinceCityArea.substring(
							provinceCityArea.indexOf(getString(R.string.add_address_province)) + 1,
							provinceCityArea.indexOf(getString(R.string.add_address_city)) + 1);
					// The area is everything after the city marker.
					area = provinceCityArea.substring(
							provinceCityArea.indexOf(getString(R.string.add_address_city)) + 1,
							provinceCityArea.length());
					// Stops a second submit by button while the request runs; the reply turns it on
					// again.
					add_commit.setEnabled(false);
					Log.v("print", province + "-" + city + "-" + area);
					commit();
				}else{
					// Reached when the city marker is missing or does not come after the province
					// marker. Missing both markers also lands here, since -1 is not less than -1.
					showToast("必须填写完整的省市区县");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The back arrow closes the screen without saving. The submit text runs the same checks as
		// the Enter key.
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.add_commit:
			cheakInfo();
			break;
		default:
			break;
		}

	}

}
