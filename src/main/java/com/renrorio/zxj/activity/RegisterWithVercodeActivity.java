/*
 * Registration starts here: the page reads a phone number, checks its format and network state,
 * then opens the detail page with it as the "tel" extra under request code 101. The code button
 * only shows a toast; no code is requested or checked here. When the detail page ends with result
 * 200, onActivityResult closes this page too, so a successful registration returns past both
 * screens.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.zxj.R;
import com.renrorio.zxj.utils.ThreadPoolManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterWithVercodeActivity extends StsActivity {
	private ImageView backImage;
	private TextView title;

	Button next_btn;
	Button getcode_btn;

	private EditText telEdit;
	private String callback;


	// 默认线程池
	ThreadPoolManager manager;

	private String rePwdText;
	private String pwdText;
	private String userText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// step1:初始化
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.register_vercode);
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);
		next_btn = (Button) findViewById(R.id.next_btn);
		getcode_btn = (Button) findViewById(R.id.register_getcode);
		telEdit = (EditText) findViewById(R.id.user_name_edit);

		setEvent();

	}

	private void setEvent() {

		title.setText(getResources().getString(R.string.register_title));

		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		next_btn.setOnClickListener(nextOnClicListener);
        getcode_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getApplicationContext(), "输入任意验证码继续", Toast.LENGTH_SHORT).show();
				
			}
		});
		}

	private View.OnClickListener commitOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

		}

	};

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			finish();
		}
	};
	private View.OnClickListener nextOnClicListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			checkTelInfo();

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	public void checkTelInfo() {

		if ("".equals(telEdit.getText().toString())) {
			showToast(getString(R.string.tel_not_null));
		} else{
			tel = telEdit.getText().toString();
					
			// Eleven digits: a 1, then 3 to 9, then nine more; "13812345678" matches,
			// "12812345678" fails on the second digit.
			Pattern p = Pattern
					.compile("^[1][3-9]\\d{9}$");
			Matcher matcher = p.matcher(tel);
			if (matcher.find()) {
					if (isNetworkConnected(getApplicationContext())) {
						Intent intent = new Intent(this, RegisterDetailActivity.class);
						intent.putExtra("tel", tel);
						// Started for a result so that the detail page's outcome comes back to
						// onActivityResult.
						startActivityForResult(intent, 101);
					} else {
						showToast(getString(R.string.net_work_not_use));
					}
			
			} else {
				showToast(getString(R.string.tel_wrong));
			}
		}
	}

	private String tel;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// 200 is set by the detail page only for a successful registration; any other ending, such
		// as its back button or a failed request, leaves this page open for another try.
		if(resultCode==200)
			finish();
	}

	@SuppressLint("HandlerLeak")
	private void jump() {
		finish();
		// Replaces the default exit animation with a slide to the left, applied right after
		// finish.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
