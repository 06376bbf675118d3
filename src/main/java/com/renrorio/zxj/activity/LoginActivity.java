/*
 * Signs the user in with phone number and password, or through Sina Weibo or QQ via Frontia
 * authorization. Password login posts on a pool thread, parses the reply into LoginInfo and hands
 * it to the main-thread handler as message 1000. The handler saves the user and closes the screen
 * only when the callback is "1". A third-party login skips the server and saves the returned
 * profile straight away. Both successful paths end in jumpPage, which also flags lists for
 * refresh. The register button opens one of two screens, chosen by the SMS-code flag that
 * LoadingActivity saves.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.LoginInfo;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class LoginActivity extends StsActivity {
	private TextView title;
	private ImageView backImageView;// 返回按钮
	private EditText userName;// 用户名
	private EditText passWord;// 密码
	private TextView loginButton;// 登录按钮
	private ImageView sinaButton;// 新浪微博登录
	private ImageView qqButton;// qq登录
	private TextView registerButton;// 注册按钮
	private FrontiaAuthorization mAuthorization;
	String type;
	String name;
	/**
	 * Copies of the field text, kept by the two watchers.
	 */
	private String uName;
	private String pWd;
	/**
	 * Written by the worker thread or a Frontia callback and read by the handler. Each login path
	 * replaces it before use.
	 */
	private LoginInfo loginInfo;// 返回数据对象;
	ThreadPoolManager manager;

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
		setContentView(R.layout.login);
		init();
		// Authorization is set up after init. This works because the listeners set there use it
		// only when a button is clicked.
		mAuthorization = Frontia.getAuthorization();
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImageView = (ImageView) findViewById(R.id.back_img_id);
		userName = (EditText) findViewById(R.id.user_name_edit);
		passWord = (EditText) findViewById(R.id.user_pass_edit);
		loginButton = (TextView) findViewById(R.id.login_button_id);
		sinaButton = (ImageView) findViewById(R.id.sina_login_user);
		qqButton = (ImageView) findViewById(R.id.qq_login_user);
		registerButton = (TextView) findViewById(R.id.register_word);
		setEvent();
		Log.i("wowo", "init");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After destroy, the activity no longer holds the shared pool.
		manager = null;
	}

	// 设置事件
	private void setEvent() {
		title.setText(getResources().getString(R.string.my_order_login));
		backImageView.setOnClickListener(backOnClickListener);
		userName.addTextChangedListener(editUserTextWatcherListener);
		passWord.addTextChangedListener(passWordWatcherListener);
		loginButton.setOnClickListener(loginOnClickListener);
		sinaButton.setOnClickListener(sinaButtonOnClickListener);
		qqButton.setOnClickListener(qqButtonOnClickListener);
		registerButton.setOnClickListener(registerClickListener);
	}

	// 返回按钮点击事件
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};
	// 用户名输入监听
	private TextWatcher editUserTextWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			uName = s.toString();
		}
	};
	// 密码输入监听
	private TextWatcher passWordWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			pWd = s.toString();
		}
	};
	// 注册按钮
	private View.OnClickListener registerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// True means registration must go through the SMS-code screen.
			if (SharePerfenceUtil.getNeedVercode(LoginActivity.this)) {
				intent.setClass(LoginActivity.this,
						RegisterWithVercodeActivity.class);
			} else {
				intent.setClass(LoginActivity.this,
								RegisterActivity.class);
			}
			startActivity(intent);
			// Applies a slide-left transition to the register screen as it opens.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	// 第三方登录点击事件
	private View.OnClickListener sinaButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startSinaWeiboLogin();

		}
	};
	private View.OnClickListener qqButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startQQZone();

		}
	};
	// 登录按钮点击事件
	private View.OnClickListener loginOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (isNetworkConnected(getApplicationContext())) {
				// Only the user name is checked here; an empty password is still sent to the
				// server.
				if ("".equals(userName.getText().toString())) {
					showToast(getString(R.string.username_not_null));
				} else {
					loginVer();
				}
			} else {
				showToast(getString(R.string.net_work_not_use));
				stopProgressDialog();
			}
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1000:
				loginInfo = (LoginInfo) msg.obj;

				// The "" comparison never matches a LoginInfo. Null comes when the request
				// produced no parsed result.
				if ("".equals(loginInfo) || loginInfo == null) {
					showToast(getString(R.string.login_fial));

				} else if ("1".equals(loginInfo.getCallback())) {
					showToast(getString(R.string.login_succeed));
					// 储存登录信息
					SharePerfenceUtil.setUserInfo(LoginActivity.this,
							loginInfo);
					jumpPage();
					
				} else {
					showToast(getString(R.string.login_fial));
				}
				// Runs after every outcome, so any progress dialog is closed whether the login
				// succeeded or not.
				stopProgressDialog();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 新浪微博授权
	 */
	private void startSinaWeiboLogin() {
		// Single sign-on is enabled for Weibo with an app key before authorizing. The QQ path
		// below has no such step.
		mAuthorization.enableSSO(FrontiaAuthorization.MediaType.SINAWEIBO
				.toString(), "YOUR_SINA_WEIBO_APP_KEY");
		mAuthorization.authorize(LoginActivity.this,
				FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
				new FrontiaAuthorizationListener.AuthorizationListener() {
					public void onSuccess(FrontiaUser result) {
						// On success the Frontia account is set and then the profile is fetched.
						// Failure and cancel do nothing, so the user stays on this screen.
						Frontia.setCurrentAccount(result);
						userinfo(FrontiaAuthorization.MediaType.SINAWEIBO
								.toString());
						
					}
					public void onFailure(int errCode, String errMsg) {
					}
					public void onCancel() {
					}
				});

	}
	private void startQQZone() {

		mAuthorization.authorize(LoginActivity.this,
				FrontiaAuthorization.MediaType.QZONE.toString(),
				new FrontiaAuthorizationListener.AuthorizationListener() {
					public void onSuccess(FrontiaUser result) {
						Frontia.setCurrentAccount(result);
						userinfo(FrontiaAuthorization.MediaType.QZONE
								.toString());
					}
					public void onFailure(int errCode, String errMsg) {
					}
					public void onCancel() {
					}
				});

	}

	/**
	 * The argument is a media type name such as SINAWEIBO. A third-party login saves
	 * only name, id and picture, with no callback field, and skips the server check.
	 */
	public void userinfo(String mediaType) {

		// Fetches the profile for the given media type. On success a fresh LoginInfo is stored and
		// the screen closes; on failure nothing happens.
		mAuthorization.getUserInfo(mediaType,
			 	new FrontiaAuthorizationListener.UserInfoListener() {
					public void onSuccess(FrontiaUser.FrontiaUserDetail result) {
						loginInfo = new LoginInfo();
						loginInfo.setName(result.getName());
						loginInfo.setId(result.getId());
						loginInfo.setImg(result.getHeadUrl());
						SharePerfenceUtil.setUserInfo(LoginActivity.this,
								loginInfo);
						jumpPage();
					}
					public void onFailure(int errCode, String errMsg) {
					}
				});

	}

	
	// 开启线程登录验证
	private void loginVer() {

		manager.addTask(new Runnable() {

			@Override
			public void run() {

				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// The phone number and password are read from the EditTexts on the worker thread
				// when the task runs, not when the button was pressed.
				pram.put("tel", userName.getText().toString());
				pram.put("pwd", passWord.getText().toString());
				String res = httpUtil.doPost(getString(R.string.ip)
						+ getString(R.string.login_url), pram);
				// loginInfo is a field, cleared first: an empty response or parse error sends
				// null.
				loginInfo = null;
				if (res != null && !"".equals(res)) {
					try {
						loginInfo = Utils.analyLoginInfo(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = loginInfo;
				msg.what = 1000;
				// One message is sent per attempt, carrying either the parsed LoginInfo or null.
				handler.sendMessage(msg);

			}
		});

	}
	
	
	
	// 登录成功后关闭页面并标记列表需要刷新
	private void jumpPage() {

		// finish only schedules the close, so the refresh flag below is still written.
		finish();
		SharePerfenceUtil.setListUpdate(true,LoginActivity.this);
	}
	/**
	 * On Back, result 101 is set with an intent naming MyActivity, so a caller that started this
	 * screen for a result can tell a Back exit apart. The key event then passes on to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MyActivity.class);
			setResult(101, intent);
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
