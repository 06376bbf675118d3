/*
 * Lists the comments for the merchant id passed as "merchant_id", with a retry link when offline.
 * getData checks the network first. When offline it shows the no-network view and returns before
 * the progress dialog opens. When online it hides that view, queues the request with manager and
 * posts the parsed list as message 1000 to handler. handler fills the list or shows the no-data
 * view and closes the dialog. The same getData serves the first load and every retry tap.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.adapter.CommentListAdapter;
import com.renrorio.zxj.beans.Comment;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 商家的全部评论（extra "merchant_id"）。
 */
public class GoodsCommentListActivity extends StsActivity {

	ImageView back_img_id;
	TextView page_title, update_data;
	ListView listView;
	RelativeLayout show_noData, show_noNetwork;
	String merchantId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_comment_list);
		// Read once here; every request, including retries, posts this value.
		merchantId = getIntent().getStringExtra("merchant_id");
		init();
		getData();
	}

	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		listView = (ListView) findViewById(R.id.comment_listView);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);

		page_title.setText(getString(R.string.comment_list_title));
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
			// Returning before startProgressDialog keeps the dialog paired with a reply: it opens
			// only when a message 1000 will follow to close it.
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
				pram.put("merchant_id", merchantId);
				String res = httpUtil.doPost(getString(R.string.ip)
						.concat(getString(R.string.getCommentList_url)), pram);
				List<Comment> list = null;
				if (res != null && !"".equals(res)) {
					try {
						// Any JSONException leaves list null, which handler shows as no data.
						list = Utils.analyCommentList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = 1000;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				List<Comment> list = (List<Comment>) msg.obj;
				// A null list means the reply was null, empty or failed to parse; an adapter set
				// by an earlier load stays attached.
				if (list == null || list.size() == 0) {
					show_noData.setVisibility(View.VISIBLE);
				} else {
					show_noData.setVisibility(View.GONE);
					listView.setAdapter(new CommentListAdapter(GoodsCommentListActivity.this,
							list, imageloader, headIconOptions));
				}
				// Closes the dialog on both branches.
				stopProgressDialog();
			}
		}
	};
}
