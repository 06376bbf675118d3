/*
 * Collects a user name and password for the phone number passed in by the previous page, checks
 * them locally and posts a registration request on a pooled worker thread. checkInfo validates the
 * fields and calls register. register's background task sends the form and hands the parsed status
 * code to the main-thread handler as message 1000. The handler shows a toast for the code, sets
 * result 200 only on success, and then closes the page in every case through jump.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class RegisterDetailActivity extends StsActivity {

	private ImageView backImage;
	private TextView title;
	private EditText pwd;
	private EditText repeatPwd;

	private Button commit;
	/**
	 * Status code parsed from the server reply; written on the worker thread and read back through
	 * the message object.
	 */
	private String callback;
	private EditText userName;
	/**
	 * Phone number received from the launching page under the "tel" extra; it is sent unchanged
	 * with the registration.
	 */
	private String tel;

	// 默认线程池
	ThreadPoolManager manager;
	private String pwdText;
	private String rePwdText;
	private String userText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// step1:初始化
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.register_detail);
		// Must run before any click can reach register, since the request reads tel.
		getIntentDate();
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);

		commit = (Button) findViewById(R.id.commit);
		pwd =(EditText) findViewById( R.id.register_edit_pwd);
		repeatPwd =(EditText) findViewById( R.id.register_reedit_pwd);
		userName =(EditText) findViewById( R.id.register_user_name);
		
		setEvent();

	}

	private void setEvent() {

		title.setText(getResources().getString(R.string.complete_message));

		backImage.setOnClickListener(backOnClickListener);
		commit.setOnClickListener(commitOnClickListener);


	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With manager null, register queues no further tasks after the page is gone.
		manager = null;
	}

	private View.OnClickListener commitOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			checkInfo();
			

		}

	};

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			finish();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Codes come from Utils.analyCheck: "1" name taken, "2" phone not usable, "3" success;
			// "4", any other value and null all show the failure toast.
			case 1000:
				String code=(String) msg.obj;
				if ("1".equals(code)) {
					showToast(getString(R.string.username_is_uesd));
				} else if ("2".equals(code)) {
					showToast(getString(R.string.register_tel_notuse));
				} else if ("3".equals(code)) {
					showToast(getString(R.string.register_succeed));
					// 200 is the value the phone-entry page checks in onActivityResult to close
					// itself as well.
					setResult(200);
				} else if ("4".equals(code)) {
					showToast(getString(R.string.register_fial));
				} else {
					showToast(getString(R.string.register_fial));
				}
				// Runs for every code, so a failed attempt also leaves the page rather than
				// staying for a retry here.
				jump();
				stopProgressDialog();
				break;
			}

		}
	};

	/**
	 * 注册
	 * 
	 */
	private void register() {

		startProgressDialog();
		// Network state is checked again here; when offline, the dialog opened just above is
		// closed again.
		if (isNetworkConnected(getApplicationContext())) {
			if (manager != null)
				manager.addTask(new Runnable() {

					@Override
					public void run() {
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("name", userText);
						// The repeated password is sent; checkInfo has already required it to
						// equal pwdText.
						pram.put("pwd", rePwdText);
						pram.put("tel", tel);
						String res = httpUtil.doPost(
								getString(R.string.ip).concat(getString(R.string.register_url)),
								pram);
						Log.i("wowo", "t" + res);
						// An empty reply or a JSONException leaves callback unchanged, and while
						// it is null the handler falls to the failure toast.
						if (res != null && !"".equals(res)) {
							try {
								callback = Utils.analyCheck(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = Message.obtain();
						msg.obj = callback;
						msg.what = 1000;
						// The result is posted back to the handler so the toast and dialog are
						// handled on the main thread, not this pool thread.
						handler.sendMessage(msg);

					}
				});
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}

	}

	public void checkInfo() {

		 // Checks run in order and stop at the first failure: empty name, empty password, name
		 // characters, password pattern, match, network.
		 userText = userName.getText().toString();
		 if ("".equals(userText)) {
	          showToast(getResources().getString(R.string.username_not_null));
	        
	         } else if ("".equals(pwd.getText().toString())){
	        	 showToast(getResources().getString(R.string.userpwd_not_null));
	         }
	        else{
		
		
		pwdText = pwd.getText().toString();
		rePwdText = repeatPwd.getText().toString();
		userText = userName.getText().toString();
		
				// Name must be one or more CJK ideographs, underscores, ASCII letters or digits;
				// for example "li_2" passes and "li 2" fails on the space.
				Pattern p = Pattern.compile("^[\u4E00-\u9FA5_a-zA-Z0-9]+$");
				Matcher matcher = p.matcher(userText);
				if (matcher.find()) {
					// Password must be 6 to 16 characters from letters, digits and @!#$%^&*._~;
					// "abc12" is too short, "abc123" passes.
					Pattern pn = Pattern
							.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\_\\~]{6,16}$");
					Matcher mcher = pn.matcher(pwdText);
					if (mcher.find()) {
						if (pwdText.equals(rePwdText)) {
								// 网络连接 可用
								if (isNetworkConnected(getApplicationContext())) {
									register();
								} else {
									showToast(getString(R.string.net_work_not_use));
								}
							}
						else {
							showToast(getResources().getString(
									R.string.register_pwd));
						}
					} else {
						showToast(getResources().getString(
								R.string.register_pwd_tip));
					}
				} else {
					showToast(getResources().getString(
							R.string.register_user_tip));
				}
			
		
	}

	}

	private void getIntentDate() {
		Intent in = getIntent();
		tel = in.getStringExtra("tel");
		Log.i("www","---"+tel);
	}
	
	/**
	 * 注册请求结束后关闭页面
	 */

	private void jump() {
		this.finish();
		SharePerfenceUtil.setListUpdate(true, this);

	}

}
