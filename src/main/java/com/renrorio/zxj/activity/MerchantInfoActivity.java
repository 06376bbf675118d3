/*
 * Shows one merchant's page: details, an image carousel with dot indicators, a goods list and
 * comments, plus buttons to call, locate and bookmark the merchant. onCreate reads the merchant id
 * from the intent, binds the views and, when online, queues three requests on the shared thread
 * pool. Each background task writes its parsed result into a field and posts it to the handler
 * under a code (1000 details, 11 images, 13 goods, 12 and 14 for bookmark and unbookmark), so all
 * view updates run on the main thread. Whether the user is logged in decides if the address and
 * phone are masked and if the call, location and bookmark actions proceed.
 */
package com.renrorio.zxj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.zxj.R;
import com.renrorio.zxj.adapter.CommentListAdapter;
import com.renrorio.zxj.adapter.GoodsListAdapter;
import com.renrorio.zxj.adapter.MypageAdapter;
import com.renrorio.zxj.beans.Comment;
import com.renrorio.zxj.beans.GoodsListBean;
import com.renrorio.zxj.beans.ImgBean;
import com.renrorio.zxj.beans.MerchantInfoBean;
import com.renrorio.zxj.constant.Constant;
import com.renrorio.zxj.utils.AnimateFirstDisplayListener;
import com.renrorio.zxj.utils.HttpUtil;
import com.renrorio.zxj.utils.ImageUtil;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.SysUtils;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.utils.Utils;
import com.renrorio.zxj.view.CusGroupListView;
import com.renrorio.zxj.view.CustomProgressDialog;
import com.renrorio.zxj.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class MerchantInfoActivity extends StsActivity {

	ImageView back_img_id,merchant_collect;
	TextView page_title,merchant_name,to_login_all_tel,merchant_note,to_login_all_address,update_data,merchant_address,merchant_tel,show_nocomment;
	TextView goodsinfo_show_count;
	CusGroupListView listView,goods_comment_listView;
	GoodsListAdapter adapter;
	RelativeLayout linear_merchant,layout_merchant_name,layout_merchant_tel,show_noNetwork,layout_allcomment;
	/**
	 * Read once from the "merchant_id" extra; every request sends it, and it stays null if the
	 * extra is absent.
	 */
	String merchantId;
	/**
	 * callback and delcallback hold the last parsed bookmark and unbookmark results; collect is
	 * "1" when the merchant is bookmarked and decides which request a tap sends.
	 */
	String callback,collect,delcallback;
	public CustomProgressDialog dialog;
	WebView merchant_info_intro;
	ThreadPoolManager manager;
	/**
	 * Written by the details task on a worker thread, then read on the main thread after the
	 * handler receives code 1000.
	 */
	MerchantInfoBean merchantInfoBeans;
	List<GoodsListBean> goodsListBeans;
	LinearLayout show_img_layout,merchant_note_layout;
	List<ImgBean> imgBeans;
	MyViewPager goods_viewpager;
	ImageView show_more_img;
	ViewGroup group;
	ImageView point;
	/**
	 * One dot per carousel image, kept in the same order as imgBeans so a page index picks its
	 * dot.
	 */
	ImageView[] points;
	ArrayList<View> viewlist;
	boolean isShowAll;
	private List<Comment> comments = new ArrayList<Comment>();
	private CommentListAdapter goodsCommentAdapter;
	/**
	 * Set only by showText, so the call and location buttons count as logged out until details
	 * have loaded.
	 */
	private boolean isLogin = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Re-renders the loaded details when the stored flag is set, so returning from the login
		// screen can unmask the address and phone without a new request.
		if(SharePerfenceUtil.getListUpdate(getApplicationContext())){
			showText();
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_info);
		manager=ThreadPoolManager.getInstance();
		// The intent is read before any request is queued, because the tasks send merchantId.
		getIntentData();
		// Views must be bound first, because both branches below change their enabled state and
		// visibility.
		init();
		if (this.isNetworkConnected(getApplicationContext())) {
			this.show_noNetwork.setVisibility(View.GONE);
			layout_merchant_name.setEnabled(true);
			layout_merchant_tel.setEnabled(true);
			merchant_collect.setEnabled(true);
			// The dialog opened here is closed by the handler when the details (1000) or goods
			// (13) result arrives.
			startProgressDialog();
			getNetData();
			getImgData();
			getGoodsData();
		} else {
			this.show_noNetwork.setVisibility(View.VISIBLE);
			layout_merchant_name.setEnabled(false);
			layout_merchant_tel.setEnabled(false);
			merchant_collect.setEnabled(false);
		}
	}
	
	/**
	 *设置小点点
	 */
	private void setPoint(){
		// Builds the dots from scratch each time; for three images it makes three dots with the
		// first one marked as selected.
		points=new ImageView[imgBeans.size()];
		for(int i=0;i<imgBeans.size();i++){
			point=new ImageView(this);
			point.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			point.setPadding(10, 0, 10, 0);
			points[i]=point;
			if (i==0){
				points[i].setImageResource(R.drawable.img_point_yes);
			}else{
				points[i].setImageResource(R.drawable.img_point_no);
			}
			group.addView(points[i]);
		}
	}
	private void initviewpage() {
		viewlist = new ArrayList<View>();
		for (int i = 0; i < imgBeans.size(); i++) {
			// The tag records the local cache path, made from the cache folder and the MD5 of the
			// image URL.
			String  path = Constant.IMG_CACHE_PATH+ ImageUtil.md5(imgBeans.get(i).getPath());
			ImageView view = new ImageView(getApplicationContext());
			ViewGroup.LayoutParams	 layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);                                                                       
			view.setScaleType(ImageView.ScaleType.CENTER); 
			view.setLayoutParams(layout);
			view.setTag(path);
			// Loading is asynchronous, so a page can appear before its image has finished loading.
			imageloader.displayImage(imgBeans.get(i).getPath(), view, detailsOptions,new AnimateFirstDisplayListener());
			viewlist.add(view);
		}
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
		goods_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			// Marks the dot of the selected page and clears every other dot; for position 2 of 4,
			// dot 2 turns on and dots 0, 1 and 3 turn off.
			public void onPageSelected(int position) {
				for(int i=0;i<points.length; i++){
					points[position].setImageResource(R.drawable.img_point_yes);
					if(position!=i){
						points[i].setImageResource(R.drawable.img_point_no);
					}
				}
			}
		});
	}
	private void getIntentData(){
		if(getIntent().hasExtra("merchant_id")){
			merchantId=getIntent().getStringExtra("merchant_id");
		}
	}
	private void init() {
		back_img_id=(ImageView) findViewById(R.id.back_img_id);
		page_title=(TextView) findViewById(R.id.page_title);
		merchant_name=(TextView) findViewById(R.id.merchant_name); 
		merchant_address=(TextView) findViewById(R.id.merchant_address);
		merchant_tel=(TextView) findViewById(R.id.merchant_tel);
		merchant_collect = (ImageView) findViewById(R.id.search_img_id);
		listView = (CusGroupListView) findViewById(R.id.goods_listView);
		layout_merchant_name=(RelativeLayout) findViewById(R.id.merchant_location);
		layout_merchant_tel=(RelativeLayout) findViewById(R.id.merchant_tel_icon);
		show_noNetwork=(RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data=(TextView) findViewById(R.id.update_data);
		merchant_info_intro=(WebView) findViewById(R.id.merchant_info_intro);
		show_img_layout=(LinearLayout) findViewById(R.id.show_img_layout);
		goods_viewpager=(MyViewPager) findViewById(R.id.merchant_viewpager);
		show_more_img=(ImageView) findViewById(R.id.show_more_img);
		group=(ViewGroup) findViewById(R.id.merchant_viewGroup);
		goods_comment_listView=(CusGroupListView) findViewById(R.id.goods_comment_listView);
		layout_allcomment=(RelativeLayout) findViewById(R.id.layout_allcomment);
		show_nocomment=(TextView) findViewById(R.id.show_nocomment);
		to_login_all_tel=(TextView) findViewById(R.id.to_login_all_tel);
		to_login_all_address=(TextView) findViewById(R.id.to_login_all_address);
		merchant_note=(TextView) findViewById(R.id.merchant_note);
		merchant_note_layout=(LinearLayout) findViewById(R.id.merchant_note_layout);
		// Listeners are attached last, once every view they use has been found.
		setEvent();
	}
	
	private void showText(){
		// Runs both when details arrive and from onResume; with no details it only shows a toast.
		if(merchantInfoBeans!=null){
			merchant_name.setText(merchantInfoBeans.getCompany());
			if(!TextUtils.isEmpty(merchantInfoBeans.getNote())){
				merchant_note.setText(merchantInfoBeans.getNote());
			}else{
				merchant_note_layout.setVisibility(View.GONE);
			}
			
			//判断是否登录
			if(SharePerfenceUtil.getUserInfo(this).getId()==null||"".equals(SharePerfenceUtil.getUserInfo(this).getId())){
				to_login_all_address.setVisibility(View.VISIBLE);
				to_login_all_tel.setVisibility(View.VISIBLE);
				//未登录只显示地址前几位
				if(!TextUtils.isEmpty(merchantInfoBeans.getAddress())){
					// Keeps at most the first three characters; an address "ABCDEFG" shows as
					// "ABC***", and "AB" shows as "AB***" because Math.min stops substring from
					// overrunning.
					merchant_address.setText(merchantInfoBeans.getAddress().substring(0, Math.min(3, merchantInfoBeans.getAddress().length()))+"***");
				}
				//未登录只显示电话前几位
				if(!TextUtils.isEmpty(merchantInfoBeans.getTel())){
					merchant_tel.setText(merchantInfoBeans.getTel().substring(0, Math.min(3, merchantInfoBeans.getTel().length()))+"***");
				}
				// This flag, not a new login check, is what the call and location buttons consult.
				isLogin = false;
			}else{
				merchant_address.setText(merchantInfoBeans.getAddress());
				merchant_tel.setText(merchantInfoBeans.getTel());
				to_login_all_address.setVisibility(View.GONE);
				to_login_all_tel.setVisibility(View.GONE);
				isLogin = true;
			}
			// Relative image sources in the HTML details get a fixed host prefix, so the WebView
			// can load them without a base URL.
			merchant_info_intro.loadDataWithBaseURL(null,merchantInfoBeans.getDetails().replaceAll("img src=\"","img src=\"http://www.merchant.example"),"text/html", "utf-8", null);
			collect = merchantInfoBeans.getCollect();
			// for comment list
			comments = merchantInfoBeans.getCommentList();
			if(comments!=null&&comments.size()!=0){
				show_nocomment.setVisibility(View.GONE);
				layout_allcomment.setVisibility(View.VISIBLE);
				goodsCommentAdapter = new CommentListAdapter(this,comments,imageloader,headIconOptions);
				goods_comment_listView.setAdapter(goodsCommentAdapter);
			}else{
				show_nocomment.setVisibility(View.VISIBLE);
				layout_allcomment.setVisibility(View.GONE);
			}
			
			// The icon follows the server's bookmark state; anything other than "1" shows as not
			// bookmarked.
			if("1".equals(collect)){
				merchant_collect.setBackgroundResource(R.drawable.collect1);
			}else{
				merchant_collect.setBackgroundResource(R.drawable.collect2);
			}
		}else{
			showToast("没有商铺信息");
		}
	}
	private void setEvent(){
		page_title.setText(getString(R.string.merchant_info_title));
		// The listener fields are set by field initializers, which run before onCreate, so they
		// are non-null here.
		layout_merchant_name.setOnClickListener(locationOnClickListener);
		layout_merchant_tel.setOnClickListener(telOnClickListener);
		merchant_collect.setOnClickListener(collectOnClickListener);
		listView.setOnItemClickListener(listOnItemClickListener);
		back_img_id.setOnClickListener(backOnClickListener);
		update_data.setOnClickListener(updateOnClickListener);
		layout_allcomment.setOnClickListener(showCommentOnClickListener);
	}
	
	/**
	 * With no images the carousel gets a single placeholder page and no dots are built.
	 */
	private void setNoImg() {
		viewlist = new ArrayList<View>();
		ImageView view = new ImageView(getApplicationContext());
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(layout);
		view.setImageResource(R.drawable.nopicture);
		viewlist.add(view);
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
	}
	
	/**
	 * 取消收藏
	 */
	public void deleteCollect() {
		// Once onDestroy has nulled the manager, nothing is queued; a task already queued still
		// posts its result.
		if(manager!=null){
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					pram.put("type", "1");
					pram.put("id", merchantId);
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.delete_collect_url)), pram);
					// Cleared before parsing, so an empty or unparseable response reaches the
					// handler as null and is reported as a failed unbookmark.
					delcallback = null;
					if (res != null&&!"".equals(res)) {
						try {
							delcallback = Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The fields merchantInfoBeans, imgBeans and goodsListBeans are overwritten
					// only on a non-empty, parseable response. A failed request therefore re-sends
					// whatever value an earlier call left behind; callback and delcallback are
					// cleared first, so a failed (un)collect shows as failed.
					Message msg = Message.obtain();
					msg.obj = delcallback;
					msg.what = 14;
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	/**
	 * 收藏
	 */
	private void collect(){
		// Sends the bookmark request with the merchant id as type_id; the handler treats a result
		// of "1" as success and "2" as a cue to unbookmark.
		if(manager!=null){
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					pram.put("type_id", merchantId);
					pram.put("type", "1");
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.collect_url)), pram);
					// Reset so a failed request never replays an earlier success.
					callback = null;
					if (res != null&&!"".equals(res)) {
						try {
							callback = Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = callback;
					msg.what = 12;
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	/**
	 * 弹出登录对话框
	 */
	public void loginAlertDialog(){
		 // Offers to open LoginActivity; only the bookmark button uses this dialog, while the call
		 // and location buttons use SysUtils.loginAlertDialog.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage("您还未登录，现在去登录吗？");  
		 builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener(){  
            @Override  
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(it);
            }
         });  
		 
		 builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {  	                  
	                @Override  
	                public void onClick(DialogInterface dialog, int which) { 
	                	dialog.dismiss();  
	                }  
	            });  
	    builder.create().show();  
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there, and each background task posts its
	 * result to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Used when a reload finds no network: the progress dialog closes 500 ms later from a
			// Timer task rather than at once.
			case 0:
				// 实现定时器的调度
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						stopProgressDialog();
					}
				}, 500);
				break;
			case 1000:
				// Replaces the field with the value the task sent, which may be null when the
				// request never produced a result.
				merchantInfoBeans = (MerchantInfoBean) msg.obj;
				if (merchantInfoBeans != null&&!"".equals(merchantInfoBeans)) {
					showText();
				} else {
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
				break;
				case 11://商户图片列表
					// A single image hides the dot row; an empty or null list falls back to the
					// placeholder page.
					imgBeans=(List<ImgBean>) msg.obj;
				if (imgBeans != null&&imgBeans.size()!=0) {
					if(imgBeans.size()==1){
						group.setVisibility(View.GONE);
					}else{
						group.setVisibility(View.VISIBLE);
					}
					initviewpage();
					setPoint();
				} else {
					setNoImg();
				}
				break;
				case 12:
					callback = (String) msg.obj;
					// "1" means bookmarked; "2" sends an unbookmark request, so a second code 14
					// message reports the final state; any other value, including null, is a
					// failure.
					if ("1".equals(callback)) {
						showToast(getString(R.string.collect_successd));
						collect="1";
						merchant_collect.setBackgroundResource(R.drawable.collect1);
					} else if("2".equals(callback)){
						deleteCollect();
					} else {
						showToast(getString(R.string.collect_fial));
					}
					stopProgressDialog();
				break;
				case 13:
					// The goods adapter is rebuilt only when a list arrived; otherwise the
					// previous list, if any, stays on screen.
					goodsListBeans=(List<GoodsListBean>) msg.obj;
					if (goodsListBeans != null&&!"".equals(goodsListBeans)) {
						adapter = new GoodsListAdapter(getApplicationContext(),goodsListBeans, imageloader,listItemOptions,false);
						listView.setAdapter(adapter);
					}
					stopProgressDialog();
				break;
				
				case 14:
					delcallback = (String) msg.obj;
					// On success collect becomes "2", so the next tap sends a bookmark request.
					if ("1".equals(delcallback)) {
						showToast(getString(R.string.cancelcollect_successd));
						collect="2";
						merchant_collect.setBackgroundResource(R.drawable.collect2);
					} else {
						showToast(getString(R.string.cancelcollect_fial));
					}
					stopProgressDialog();
					break;
			}
		}
	};
	/**
	 *获取店铺具体信息 
	 */
	private void getNetData() {
		if(manager!=null){
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("id", merchantId);
					// The uid is sent only for a logged-in user, so the server can include that
					// user's bookmark state in the details.
					if(!"".equals(SharePerfenceUtil.getUserInfo(getApplicationContext()).getId())&&SharePerfenceUtil.getUserInfo(getApplicationContext()).getId()!=null){
						pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					}
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.subbranch_info_url)), pram);
					try {
						Log.v("return", "res:"+res);
						// merchantInfoBeans keeps its old value when the response is empty or
						// fails to parse.
						if (res != null&&!"".equals(res)) {
							merchantInfoBeans = Utils.analyMerchantInfo(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = Message.obtain();
					// The field itself is posted, so the handler reads the same object the worker
					// thread wrote.
					msg.obj = merchantInfoBeans;
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});
		}

	}
	/**
	 *商户下所有产品信息 
	 */
	private void getGoodsData() {
		if(manager!=null){
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					// This endpoint takes the merchant id as e_uid, while the image and bookmark
					// endpoints take it as type_id.
					pram.put("e_uid", merchantId);
					pram.put("type", "1");
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.goods_list_url)), pram);
					Log.i("wowo", "t"+res);
					// goodsListBeans keeps its old value when the response is empty or fails to
					// parse.
					if (res != null&&!"".equals(res)) {
						try {
							goodsListBeans = Utils.analyGoodsList(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = goodsListBeans;
					msg.what = 13;
					handler.sendMessage(msg);
				}
			});
		}

	}
	/**
	 *获取店铺轮播图  
	 */
	private void getImgData() {
		if(manager!=null){
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("type", "1");
					pram.put("type_id", merchantId);
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.get_fiel_url)), pram);
					Log.i("wowo", "img"+res);
					// imgBeans keeps its old value when the response is empty or fails to parse.
					if (res != null&&!"".equals(res)) {
						try {
							imgBeans = Utils.analyImgBean(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = imgBeans;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}

	}
	/**
	 * 未登录时弹出登录提示
	 */
	View.OnClickListener loginClick = new View.OnClickListener() {
		public void onClick(View arg0) {
			SysUtils.loginAlertDialog(MerchantInfoActivity.this);
		}
	};
	
	/**
	 * 拨打店铺电话
	 */
	private View.OnClickListener telOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Dialing needs both a login and a non-empty phone number; ACTION_DIAL opens the
			// dialer with the number filled in and does not place the call.
			if(isLogin){
				if(merchantInfoBeans!=null&&!TextUtils.isEmpty(merchantInfoBeans.getTel())){
					Intent intent = new Intent();
		            intent.setAction(Intent.ACTION_DIAL);//android.intent.action.DIAL
		            intent.setData(Uri.parse("tel:"+merchantInfoBeans.getTel()));
		            startActivity(intent);
				}else{
					showToast("暂时无法联系该策划师");
				}
			} else{
				SysUtils.loginAlertDialog(MerchantInfoActivity.this);
			}
		}
	};
	
	
	/**
     * 收藏
     */
    private View.OnClickListener collectOnClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            String str = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
            // Checks the stored user id directly rather than isLogin, so a login made after the
            // details loaded still works here.
            if ("".equals(str) || str == null) {
                loginAlertDialog();
            } else {
            	if(merchantInfoBeans!=null){
            		// Toggles the bookmark based on the last known state in collect.
            		if("1".equals(collect)){
                		deleteCollect();
                	}else{
                		collect();
                	}
            	}else{
            		showToast("当前没有商铺详情，收藏失败");
            	}
            }

        }

    };
    
    /**
	 * 店铺定位
	 */
	private View.OnClickListener locationOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if(isLogin){
				// Passes the raw coordinate string to the navigation screen under "long_lat"; an
				// empty value blocks navigation and shows a toast.
				if(merchantInfoBeans!=null&&!TextUtils.isEmpty(merchantInfoBeans.getCoordinates())){
					Intent intent=new Intent();
					intent.setClass(getApplicationContext(), MerchantNavigaionActivity.class);
					intent.putExtra("long_lat",merchantInfoBeans.getCoordinates());
					startActivity(intent);
				}else{
					showToast("暂时无法定位该策划师");
				}
			} else{
				SysUtils.loginAlertDialog(MerchantInfoActivity.this);
			}
		}
	};
	
	/**
	 * 产品列表
	 */
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// The clicked position indexes goodsListBeans directly, so it assumes the adapter
			// shows that same list in the same order.
			if(goodsListBeans.get(arg2)!=null){
				Intent in = new Intent(getApplicationContext(),GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBeans.get(arg2).getId());
				in.putExtra("type", "1");
				startActivity(in);
			}
		}
	};
	/**
	 * 返回事件
	 */
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			finish();
		}
	};
	
	/**
	 * 显示店铺评论
	 */
	private View.OnClickListener showCommentOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Uses the id from the loaded details rather than the intent's merchantId.
			if(merchantInfoBeans!=null&&!TextUtils.isEmpty(merchantInfoBeans.getId())){
				Intent intent=new Intent();
				intent.putExtra("merchant_id",merchantInfoBeans.getId());
				intent.setClass(getApplicationContext(), GoodsCommentListActivity.class);
				startActivity(intent);
			}else{
				showToast("暂无法查看该商铺相关评论");
			}
			
		}
	};
	
	/**
	 * 重新加载
	 */
	private View.OnClickListener updateOnClickListener=new View.OnClickListener() {
		// Reload refetches the merchant details, its images and its goods, as onCreate does.
		@Override
		public void onClick(View v) {
			// The dialog opens before the network check, so the offline branch must close it
			// through the handler.
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				layout_merchant_name.setEnabled(true);
				layout_merchant_tel.setEnabled(true);
				merchant_collect.setEnabled(true);
				getNetData();
				getImgData();
				getGoodsData();
			}else{
				show_noNetwork.setVisibility(View.VISIBLE);
				layout_merchant_name.setEnabled(false);
				layout_merchant_tel.setEnabled(false);
				merchant_collect.setEnabled(false);
				// Code 0 closes the progress dialog after a short delay.
				handler.sendEmptyMessage(0);
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the manager makes later fetch or bookmark calls skip queuing their requests.
		manager = null;
	}
}
