/*
 * Lets a signed-in user write a comment of at most 40 characters and posts it with the stored
 * user's id and name. A text watcher keeps the content field and the counter current and trims
 * longer input. The send button or the Enter key runs checkInfo, which opens the progress dialog
 * and queues send on the pool. The worker posts the parsed status as message 11, and on "1" the
 * handler opens MyOrderActivity and closes this page.
 */
package com.renrorio.zxj.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.zxj.R;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SendCommentActivity extends StsActivity {
	ImageView back_img_id;
	TextView page_title;
	TextView send;
	/**
	 * Id sent as type_id; stays null when the "gid" extra is absent, as infoId does without its
	 * extra.
	 */
	String gid;
	String infoId;
	private ThreadPoolManager manager;

	String content;
	String memberId;
	private EditText contentEdt;
	/**
	 * Status parsed from the server reply; send resets it to null before each request.
	 */
	private String callback = "";
	LinearLayout indus_backivid;
	TextView show_count;
	/**
	 * Limit enforced by the text watcher and shown in the counter as "n/40".
	 */
	int maxContent = 40;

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
		setContentView(R.layout.send_comment);
		getIntentData();
		init();
		initview();
	}

	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		send = (TextView) findViewById(R.id.send);
		send.setVisibility(View.VISIBLE);
		page_title.setText(R.string.send_comment_title);
		contentEdt = (EditText) findViewById(R.id.editText_write_comment);
		show_count = (TextView) findViewById(R.id.show_count);
		back_img_id.setOnClickListener(backOnClickListener);

		setEvent();
	}

	private void getIntentData() {
		Intent in = getIntent();
		if(in.hasExtra("gid")){
		gid = in.getStringExtra("gid");}
		if(in.hasExtra("infoId")){
		infoId = in.getStringExtra("infoId");}
	}

	private void initview() {

		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			checkInfo();
		}
	};

	private void setEvent() {
		revampSoftKeyboardButton();
		// Takes the starting text so checkInfo sees a value before any edit; the watcher keeps it
		// current afterwards.
		content = contentEdt.getText().toString();
		contentEdt.addTextChangedListener(editCommentTextWatcherListener);
		send.setOnClickListener(sendOnClickListener);
	}

	private TextWatcher editCommentTextWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			content = contentEdt.getText().toString();
			show_count.setText(content.length() + "/" + maxContent);
			show_count.setTextColor(Color.BLACK);
			// Over-limit input is cut to the first 40 characters. setText inside onTextChanged
			// runs this watcher again for the shortened text, after which the outer call marks the
			// counter red; pasting 45 characters leaves 40 and shows "40/40" in red.
			if (contentEdt.length() > maxContent) {
				String str = content.substring(0, maxContent);
				contentEdt.setText(str);
				show_count.setText(maxContent + "/" + maxContent);
				show_count.setTextColor(Color.RED);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int len,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				// Only "1" counts as success; null from an empty or unparsable reply shows the
				// failure toast and keeps the page open for another try.
				if ("1".equals(callback)) {
					showToast(getString(R.string.comment_success));
					jump();
				} else {
					showToast(getString(R.string.comment_fals));
				} 
				stopProgressDialog();
				break;

			default:
				break;
			}
		}
	};

	private void revampSoftKeyboardButton() {
		contentEdt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release submits, so one press does not send twice; returning false
				// leaves the event unconsumed for the EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					colseKey();
					checkInfo();
				}
				return false;
			}
		});
	}

	private void checkInfo() {
		// content comes from the watcher, so text of only spaces still counts as a comment.
		if ("".equals(content) || content == null) {
			showToast(getString(R.string.leave_msg_first));
		} else {
			if (isNetworkConnected(getApplicationContext())) {
				// The dialog is closed in the handler when message 11 arrives.
				startProgressDialog();
				send();
			} else {
				showToast(getString(R.string.net_work_not_use));
			}
		}
	}

	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);
	}

	private void send() {
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// User id and name come from the stored login info, so a user must be signed in
				// before this runs.
				pram.put("uid",
						SharePerfenceUtil.getUserInfo(getApplicationContext())
								.getId());
				pram.put("type", "2");
				pram.put("type_id", gid);
				pram.put("infoId", infoId);
				// The text is read from the field directly rather than from content; the watcher
				// keeps both the same.
				pram.put("content", contentEdt.getText().toString());
				pram.put("name",
						SharePerfenceUtil.getUserInfo(getApplicationContext())
								.getName());
				for(Map.Entry<String,String> upload:pram.entrySet()){
					Log.v("upload","sendComment:"+upload.getKey()+" <<<>>> "+upload.getValue());
				}
				
				String res = httpUtil.doPost(
						getString(R.string.ip).concat(
								getString(R.string.comment_url)), pram);
				Log.i("wowo","call"+ res);
				// Reset so that a status left over from an earlier send cannot be read as this
				// one's result.
				callback = null;
				if (res != null && !"".equals(res)) {
					try {
						callback = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = callback;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});

	}
	// 跳转
		private void jump() {
			Intent it = new Intent();
			it.setClass(getApplicationContext(), MyOrderActivity.class);
			startActivity(it);
			// finish follows startActivity so the order page takes this page's place in the back
			// stack.
			finish();

		}

}
