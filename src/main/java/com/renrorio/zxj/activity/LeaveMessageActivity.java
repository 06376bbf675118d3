/*
 * Lets the logged-in user send written feedback to the server. The Send button and the Enter key
 * both check that the text is not empty and then call fillData. fillData posts the text on a pool
 * thread and returns the parsed result code to the main thread through the handler as message
 * 1000. A code of "1" shows a success toast and closes the screen. Any other result shows a
 * failure toast and keeps the screen open. A text watcher keeps the "n/80" counter in step with
 * what is typed.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

import org.json.JSONException;

public class LeaveMessageActivity extends StsActivity {
	private ImageView backImage;
	private TextView title;
	/**
	 * Counter label. It reads "n/80" in blue and switches to "80/80" in red once the text reaches
	 * 80 characters.
	 */
	TextView tv_et_count_id;
	/**
	 * Latest text, refreshed on every change. fillData declares its own local of the same name, so
	 * the request does not use this field.
	 */
	String content;
	private EditText contentEdt;
	private TextView send;
	String memberId;
	/**
	 * Result code stored by the worker thread. It is not reset before a request, so an empty
	 * response or a parse error sends on whatever an earlier request stored, which is null the
	 * first time.
	 */
	private String callback;
	private ThreadPoolManager manager;// 请求线程池
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};
	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only exactly empty text is rejected; text made only of spaces still goes to
			// fillData.
			if("".equals(contentEdt.getText().toString())){
				showToast(getString(R.string.leave_msg_first));
			} else {
				fillData();
			}

		}
	};
	private TextWatcher editCommentTextWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Example: typing five characters shows "5/80" in blue, and 85 characters shows
			// "80/80" in red.
			content = contentEdt.getText().toString();
			tv_et_count_id.setText(content.length()+"/80");
			tv_et_count_id.setTextColor(Color.parseColor(getString(R.color.select_blue)));
			 if(content.length()>=80){
				  	tv_et_count_id.setText("80/80");
				  	tv_et_count_id.setTextColor(Color.RED);
			 }
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}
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
		 // The pool is fetched before init so that fillData has a manager to queue work on.
		 manager =ThreadPoolManager.getInstance();
		setContentView(R.layout.leave_message);
		init();
	}

	private void init() {
		tv_et_count_id=(TextView)findViewById(R.id.tv_et_count_id);
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);
		send = (TextView) findViewById(R.id.commit_message);
		contentEdt = (EditText) findViewById(R.id.editText_write_comment);
		setEvent();
	}

	private void setEvent() {
		title.setText(getResources().getString(R.string.leave_message_title));
		contentEdt.setHint("请在这里填写您对" + getString(R.string.app_name) + "的意见或建议");
		memberId = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
		content = contentEdt.getText().toString();
		send.setOnClickListener(sendOnClickListener);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		contentEdt.addTextChangedListener(editCommentTextWatcherListener);
		revampSoftKeyboardButton();
	}

	// 重写软键盘回车事件
	private void revampSoftKeyboardButton() {
		contentEdt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Acts only on key release, so one Enter press sends once rather than twice (down
				// and up). Returning false still lets the EditText handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					// The keyboard is hidden before the check, so it also closes when the
					// empty-text toast is shown.
					colseKey();
					if("".equals(contentEdt.getText().toString())){
						showToast(getString(R.string.leave_msg_first));
					} else {
						fillData();
					}
				}

				return false;
			}
		});
	}

	// 关闭输入法
	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				String code = (String) msg.obj;

				// The "2" branch and the fallback do the same thing, so every result other than
				// "1", including null, counts as a failure.
				if("1".equals(code)){
					showToast(getString(R.string.commit_success));
					finish();
				} else if("2".equals(code)){
					showToast(getString(R.string.commit_fail));
				} else {
					showToast(getString(R.string.commit_fail));
				}
				
				// The input is cleared on failure too, so the user must type again after a failed
				// send.
				contentEdt.setText("");
				stopProgressDialog();
				break;
			}

		}

	};
	
	private void fillData( ) {
		if(isNetworkConnected(getApplicationContext())){
			// With no pool, nothing is sent and no message arrives.
			if (manager != null) {
				// The text is read here, on the main thread, as it is when the user sends it.
				final String content = contentEdt.getText().toString();
				manager.addTask(new Runnable() {
					@Override
					public void run() {
					HttpUtil httpUtil=new HttpUtil();
					Map<String, String> pram=new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					pram.put("content", content);
					String res=httpUtil.doPost(	getString(R.string.ip)+getString(R.string.
							feedback_url), pram);
					// A null or empty response skips parsing and leaves callback as it was.
					if (res != null && !"".equals(res)) {
						try {
							callback=Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The message is sent whatever the outcome, so the handler always gets a reply
					// for each queued send.
					Message msg = Message.obtain();
					msg.obj =callback;
				    msg.what = 1000;
					handler.sendMessage(msg);
						
					}
				});
			}
		} else {
			// When offline nothing is queued, so the handler never runs for this attempt.
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
		
	}


	
	
	
}
