/*
 * Lets the logged-in user add an address. onCreate binds views, fills the phone field from the
 * stored user info, reads an optional "type" extra, and wires the back button, the commit button
 * and the Enter key. cheakInfo checks that all fields are filled and the phone matches a mobile
 * pattern. It then splits the region text into province, city and area, disables the commit button
 * and calls commit. commit posts the fields from the thread pool, stores the reply code in
 * callback and sends message 11. The handler shows the outcome and closes the screen on success.
 * The canclick flag blocks new submissions until that reply arrives.
 */
package com.renrorio.zxj.activity;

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

public class AddAddressActivity extends StsActivity implements View.OnClickListener {
	ImageView back_img_id;
	TextView page_title,add_commit;
	EditText add_address_name,add_address_tel,add_address_area,add_address_info;
	ThreadPoolManager manager;
	String name,tel,province,city,area,info;
	String type,callback,provinceCityArea;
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
		// Views are bound first because initview and initlistener use them.
		findViewById();
		getIntentData();
		initview();
		initlistener();
	}

	private void initlistener() {
		back_img_id.setOnClickListener(this);
		add_commit.setOnClickListener(this);
		revampSoftKeyboardButton();
	}


	private void getIntentData() {
		Intent in = getIntent();
		if(in.hasExtra("type")){
			type = in.getExtras().getString("type");
		}
	}


	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
	}
	private void findViewById() {
		back_img_id = (ImageView) this.findViewById(R.id.back_img_id);
		page_title = (TextView) this.findViewById(R.id.page_title);
		add_commit = (TextView) this.findViewById(R.id.add_commit);
		add_address_name = (EditText) this.findViewById(R.id.add_address_name);
		add_address_tel = (EditText) this.findViewById(R.id.add_address_tel);
		add_address_info = (EditText) this.findViewById(R.id.add_address_info);
		add_address_area = (EditText) this.findViewById(R.id.add_address_area);
		// The phone field starts with the stored user's phone, or empty when there is none.
		String utel = SharePerfenceUtil.getUserInfo(getApplicationContext()).getTel();
		if(utel!=null&&!"".equals(utel)){
			add_address_tel.setText(utel+"");
		}else{
			add_address_tel.setText("");
		}
		
		page_title.setText(getString(R.string.address_title_1));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager=null;
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 11){
				// Each reply clears the lock set in commit, so the user can submit again.
				canclick = true;
				// The reply from analyCheck means: "1" success, "2" failure, "3" address already
				// exists. No reply counts as a failure.
				if("1".equals(callback)){
					showToast(getString(R.string.do_succeed));
					finish();
				}else if("2".equals(callback)){
					// The button is enabled again on every outcome except success, where the
					// activity finishes instead.
					add_commit.setEnabled(true);
					showToast(getString(R.string.do_fial));
				}else if("3".equals(callback)){
					add_commit.setEnabled(true);
					showToast(getString(R.string.this_address_have));
				}else{
					add_commit.setEnabled(true);
					showToast(getString(R.string.do_fial));
				}
				stopProgressDialog();
			}
		}
	};
	private void commit() {
		// The lock is taken before the task is queued, so a repeated click or Enter key returns
		// early in cheakInfo until the handler runs.
		canclick = false;
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// The address is saved under the id of the user held in shared preferences.
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("province", province);
				pram.put("city", city);
				pram.put("area", area);
				pram.put("contact", name);
				pram.put("address", info);
				pram.put("tel", tel);
				String res = httpUtil.doPost(getString(R.string.ip)
						.concat(getString(R.string.addAddress_url)), pram);
				// On a null, empty or unparsable response, callback stays null.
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
				//告诉主线程更新
				Message msg = Message.obtain();
				// The handler reads the callback field; msg.obj carries the same value.
				msg.obj = callback;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});
	}
	boolean canclick = true;
	public void cheakInfo() {
		if(canclick == false){
			return;
		}
		name = add_address_name.getText().toString().trim();
		tel = add_address_tel.getText().toString().trim();
		info = add_address_info.getText().toString().trim();
		provinceCityArea = add_address_area.getText().toString().trim();
		// All four fields must be non-empty after trimming.
		if("".equals(name)||"".equals(provinceCityArea)||"".equals(tel)||"".equals(info)){
			showToast(getString(R.string.add_address_not_null));
			return;
		}
		// Accepts 11 digits that start with 1 followed by 3 to 9, for example 13812345678.
		Pattern p = Pattern
				.compile("^[1][3-9]\\d{9}$");
		Matcher m = p.matcher(tel);
		// Because the pattern is anchored at both ends, find succeeds only when the whole trimmed
		// text matches.
		if (!m.find()) {
			showToast("请输入正确的手机号码");
			return;
		}
		// The city marker must follow the province marker; a municipality has no province marker.
		if(provinceCityArea.indexOf(getString(R.string.add_address_province))<provinceCityArea.indexOf(getString(R.string.add_address_city))){
			// Each part keeps its marker character: the province runs up to and including the
			// province marker (empty without one), the city up to and including the city marker,
			// and the area is the remainder.
			province = provinceCityArea.substring(0, provinceCityArea.indexOf(getString(R.string.add_address_province))+1);
			// With markers P and C, "xxPyyCzz" gives province "xxP", city "yyC" and area "zz";
			// "yyCzz" gives province "", city "yyC", area "zz". With neither marker both indexes
			// are -1, so the check above fails.
			city = provinceCityArea.substring(provinceCityArea.indexOf(getString(R.string.add_address_province))+1, provinceCityArea.indexOf(getString(R.string.add_address_city))+1);
			area = provinceCityArea.substring(provinceCityArea.indexOf(getString(R.string.add_address_city))+1, provinceCityArea.length());
		}else{
			showToast("必须填写完整的省市区县");
			return;
		}
		// The button stays disabled while the request runs; the handler enables it again on
		// failure.
		add_commit.setEnabled(false);
		Log.v("print", province+"-"+city+"-"+area);
		commit();
	}
	
	/**
	 * 软键盘回车键时提交
	 */
	private void revampSoftKeyboardButton() {
		add_address_info.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey is called for both key down and key up. When the first call starts a
				// submission, the cleared canclick makes the second return early. Returning false
				// lets the field still handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					colseKey();
					cheakInfo();
				}
				return false;
			}
		});
	}

	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(add_address_info.getWindowToken(), 0);
	}
	@Override
	public void onClick(View v) {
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
