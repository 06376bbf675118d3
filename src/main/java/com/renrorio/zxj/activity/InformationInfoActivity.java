/*
 * Loads one news item by the "information_id" extra and shows its title, date and body, with a
 * retry link when offline. getData checks the network before it opens the progress dialog. It then
 * queues the request with manager and sends the parsed bean to handler as message 1000. handler
 * fills the text views or shows the no-data view, then closes the dialog. Retry taps go through
 * the same getData.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.InformationBean;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.StringUtil;
import com.renrorio.zxj.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 资讯详情（extra "information_id"）：标题、日期、内容。
 */
public class InformationInfoActivity extends StsActivity {

	ImageView back_img_id;
	TextView page_title, information_title, information_date, information_text, update_data;
	RelativeLayout show_noData, show_noNetwork;
	String informationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_info);
		// Read once; retries send this same id.
		informationId = getIntent().getStringExtra("information_id");
		init();
		getData();
	}

	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		information_title = (TextView) findViewById(R.id.information_title);
		information_date = (TextView) findViewById(R.id.information_date);
		information_text = (TextView) findViewById(R.id.information_text);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);

		page_title.setText(getString(R.string.information_info_title));
		back_img_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		update_data.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void getData() {
		if (!isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.VISIBLE);
			// Leaving before startProgressDialog means no dialog is left open without a reply to
			// close it.
			return;
		}
		show_noNetwork.setVisibility(View.GONE);
		startProgressDialog();
		manager.addTask(new Runnable() {
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("information_id", informationId);
				String res = httpUtil.doPost(getString(R.string.ip)
						.concat(getString(R.string.information_info_url)), pram);
				// Stays null on a null or empty reply or a parse error, and handler then shows the
				// no-data view.
				InformationBean bean = null;
				if (res != null && !"".equals(res)) {
					try {
						bean = Utils.analyInformationInfo(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = 1000;
				msg.obj = bean;
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// The single-argument Html.fromHtml used below is deprecated on newer Android releases,
		// hence the suppression.
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				InformationBean bean = (InformationBean) msg.obj;
				if (bean == null) {
					// Text from an earlier successful load stays in the views behind the no-data
					// view.
					show_noData.setVisibility(View.VISIBLE);
				} else {
					show_noData.setVisibility(View.GONE);
					information_title.setText(bean.getTitle());
					// The literal text "null" is skipped as well as an empty time, so the date
					// view keeps its layout text rather than passing that string to
					// StringUtil.pareData.
					if (!TextUtils.isEmpty(bean.getTime()) && !"null".equals(bean.getTime()))
						information_date.setText(StringUtil.pareData(bean.getTime()));
					// 详情（HTML）优先，没有时显示摘要
					if (!TextUtils.isEmpty(bean.getDetails()))
						information_text.setText(Html.fromHtml(bean.getDetails()));
					else
						information_text.setText(bean.getContent());
				}
				// Closes the dialog on both branches.
				stopProgressDialog();
			}
		}
	};
}
