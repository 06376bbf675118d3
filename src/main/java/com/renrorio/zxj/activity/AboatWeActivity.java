/*
 * Shows an "about us" screen. onCreate binds the views, wires the back, phone and email rows, then
 * queues a background request on the shared thread pool. The worker posts the platform and
 * business ids, parses the reply into an AboatWe and passes it to the main thread through the
 * handler with code 1000. The handler fills the texts and image, or shows a no-data toast, and
 * closes the progress dialog in either case. The phone and email rows act on the last loaded
 * AboatWe and do nothing until one with that field has arrived.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.AboatWe;
import com.renrorio.zxj.utils.AnimateFirstDisplayListener;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 关于我们
 */
public class AboatWeActivity extends StsActivity{	
	private TextView title;
	private ImageView backImage;
	TextView content,user,tel,email,show_app_version;
	RelativeLayout layoutTel,layoutEmail;
	ImageView img;
	AboatWe aboatWe;//关于我们实体
	ThreadPoolManager manager;
	/**
	 * 初始化控件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pool must be set before getdataformnet queues its task at the end of onCreate.
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.about_us);
		init();
		getdataformnet();
	}
	private void init(){
		title = (TextView) this.findViewById(R.id.page_title);
		backImage = (ImageView) this.findViewById(R.id.back_img_id);
		content = (TextView) this.findViewById(R.id.aboat_content);
		img = (ImageView) this.findViewById(R.id.aboat_we_img);
		user = (TextView) this.findViewById(R.id.contact_user);
		tel = (TextView) this.findViewById(R.id.contact_tel);
		email = (TextView) this.findViewById(R.id.contact_email);
		layoutEmail = (RelativeLayout) this.findViewById(R.id.layout_contact_email);
		layoutTel = (RelativeLayout) this.findViewById(R.id.layout_contact_tel);
		show_app_version = (TextView) this.findViewById(R.id.show_app_version);
		setEvent();
	}
	private void setEvent(){
		title.setText(this.getResources().getString(R.string.app_name));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		
		layoutTel.setOnClickListener(telOnClickListener);
		layoutEmail.setOnClickListener(emailOnClickListener);
		// The label is the version name with a "V" prefix, so a version name of 1.2 shows as V1.2.
		show_app_version.setText("V" + getAppVersionName(this));
	}
	/**
	 * 获取应用程序版本名称信息
	 * @param context
	 * @return 当前应用的版本名称
	 */
	public static String getAppVersionName(Context context) {
		// An empty string is returned when the lookup throws or the package has no version name.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			 
		}
		return versionName;
	}
	/**
	 * 返回键事件
	 */
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener telOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This returns early until a reply with a phone number has been stored by the handler.
			if(aboatWe==null||"".equals(aboatWe)||aboatWe.getTel()==null){
				return;
			}
			Intent intent = new Intent();
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			intent.setAction(Intent.ACTION_DIAL);Uri data=Uri.parse("tel:"+aboatWe.getTel());
			intent.setData(data);
			startActivity(intent);
		}
	};
	private View.OnClickListener emailOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if("".equals(aboatWe)||aboatWe==null||aboatWe.getEmail()==null||"".equals(aboatWe.getEmail())){
				return;
			}
			try{  
			    Intent intent= new Intent(android.content.Intent.ACTION_SENDTO);  
			    intent .setType("text/html");   
			    intent.setData(Uri.parse("mailto:"+aboatWe.getEmail())); 
			    intent.putExtra (android.content.Intent.EXTRA_SUBJECT, "");
			    intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			    // Any exception from starting the chooser is caught below and shown as a toast.
			    startActivity(Intent.createChooser(intent, getString(R.string.choose_software_email)));
			}catch(Exception e){
			    showToast(getString(R.string.no_activity_handle_intent));
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1000 matches the what value set by the worker in getdataformnet.
			if(msg.what == 1000){
				aboatWe = (AboatWe) msg.obj;
				if(aboatWe != null&&!"".equals(aboatWe)){
					user.setText(aboatWe.getContact());
					tel.setText(aboatWe.getTel());
					email.setText(aboatWe.getEmail());
					content.setText("    "+aboatWe.getContent());
					imageloader.displayImage(aboatWe.getPath(), img,aboutOptions, new AnimateFirstDisplayListener());
				}else{
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
			}
		}
	};
	/**
	 * 从网络获取数据
	 */
	private void getdataformnet() {
		// The dialog is opened before the task is queued and is closed by the handler when code
		// 1000 arrives.
		startProgressDialog();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				String res = httpUtil.doPost(getString(R.string.ip)
						.concat(getString(R.string.regarding_url)), pram);
				if (res != null) {
					try {
						// On a null, empty or unparsable reply, aboatWe keeps its earlier value,
						// which is null on the first load, so the handler shows the no-data toast.
						if (!"".equals(res)) {
							aboatWe = Utils.analyAboatWe(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				//告诉主线程更新
				Message msg = Message.obtain();
				msg.obj = aboatWe;
				msg.what = 1000;
				// The handler was created on the main thread, so the view updates in handleMessage
				// run there and not on the pool thread.
				handler.sendMessage(msg);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The activity reports its resume and pause to JPush in matching pairs.
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
