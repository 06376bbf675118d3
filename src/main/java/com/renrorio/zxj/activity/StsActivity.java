/*
 * Base Activity that gathers shared setup and helpers. onCreate fetches the thread pool, the
 * application object and the image loader, registers this activity with the application and builds
 * eight image display option sets; onDestroy unregisters it. onResume and onPause forward to
 * JPush. The helpers open category popups that broadcast when dismissed, offer two exit paths (a
 * confirmation dialog and a double back press within two seconds) and check the network. A single
 * progress dialog in the dialog field is shared by the start and stop methods, so calls to them
 * should be paired.
 */
package com.renrorio.zxj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.zxj.R;
import com.renrorio.zxj.application.StsApplication;
import com.renrorio.zxj.beans.ClassBeans;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.ThreadPoolManager;
import com.renrorio.zxj.view.ChoicePopWindow;
import com.renrorio.zxj.view.ClassPopWindow;
import com.renrorio.zxj.view.CustomProgressDialog;
import com.renrorio.zxj.view.SubClassPopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.math.BigDecimal;
import java.util.List;

public class StsActivity extends Activity {
	/**
	 * Time in milliseconds of the last press that showed the exit toast; starting at 0 makes the
	 * first exitSystem call always show the toast.
	 */
	private long exitTime = 0;
	/**
	 * Created lazily by either startProgressDialog and set back to null by stopProgressDialog, so
	 * the next start builds a new dialog.
	 */
	public CustomProgressDialog dialog;
	public StsApplication app;
	public ImageLoader imageloader;
	public DisplayImageOptions headOptions, headIconOptions, adSmallOptions,
			adBigOptions, detailsOptions, listItemOptions, classOptions,
			aboutOptions;
	ThreadPoolManager manager;
	String callback="1";

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the push SDK is told each time this activity
		// enters and leaves the foreground.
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
		// 初始化全局变量
		initGlobalVariable();
	};

	/**
	 * 初始化全局变量
	 */
	private void initGlobalVariable() {
		manager = ThreadPoolManager.getInstance();
		app = (StsApplication) getApplication();
		app.register(this);
		imageloader = ImageLoader.getInstance();
		// Every option set here turns memory caching off and disk caching on, and uses one
		// drawable for an empty URI, a failure and loading alike; RoundedBitmapDisplayer(0) gives
		// a corner radius of 0, so images keep square corners.
		headOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.no_head)
				.showImageOnFail(R.drawable.no_head)
				.showImageOnLoading(R.drawable.no_head)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		headIconOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.head_icon)
				.showImageOnFail(R.drawable.head_icon)
				.showImageOnLoading(R.drawable.head_icon)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		// The small and big ad option sets have identical settings.
		adSmallOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.ad_big_default)
				.showImageOnFail(R.drawable.ad_big_default)
				.showImageOnLoading(R.drawable.ad_big_default)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		adBigOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.ad_big_default)
				.showImageOnFail(R.drawable.ad_big_default)
				.showImageOnLoading(R.drawable.ad_big_default)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		detailsOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.details_default)
				.showImageOnFail(R.drawable.details_default)
				.showImageOnLoading(R.drawable.details_default)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		listItemOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.list_item_default)
				.showImageOnFail(R.drawable.list_item_default)
				.showImageOnLoading(R.drawable.list_item_default)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		classOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.home_class_default)
				.showImageOnFail(R.drawable.home_class_default)
				.showImageOnLoading(R.drawable.home_class_default)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		aboutOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.about_default)
				.showImageOnFail(R.drawable.about_default)
				.showImageOnLoading(R.drawable.about_default)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.unregister(this);
	}

	/**
	 * 判断网络连接是否有问题
	 * 
	 * @param context
	 * @return true 有网络 false 没有网咯
	 */
	public boolean isNetworkConnected(Context context) {
		// Stays false when the connectivity service is missing or no network is active.
		boolean netstate = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// isAvailable is already true inside this branch, so netstate can become true only
			// here.
			if (ni != null && ni.isAvailable()) {
				netstate = ni.isAvailable();
			}
		}
		return netstate;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME: // Home键
			// The user is first sent to the launcher and then shown the exit dialog;
			// super.onKeyDown still runs, so the event is not consumed here.
			backHome();
			BackAlertDialog();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 保留2位小数
	 * 
	 * @param number
	 */
	public double subTwoNum(double number) {
		// Going through the string form keeps the short decimal text of the double: 2.675 becomes
		// "2.675" and HALF_UP rounds it to 2.68, whereas the exact binary value 2.67499… would
		// round to 2.67.
		BigDecimal bigDecimal = new BigDecimal("" + number);
		return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 返回到系统首页
	 */
	private void backHome() {
		// 返回系统首页
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// ACTION_MAIN with CATEGORY_HOME resolves to the device's home screen.
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	/**
	 * 打开菜单目录分类列表
	 * 
	 * @param v
	 * @param list
	 * @param type
	 * @param areaindex
	 */
	public void showClassPop(View v, List<ClassBeans> list, final String type,
			int areaindex) {
		// Built with the application context; the type is passed on to the popup and reused in the
		// dismiss broadcast.
		ClassPopWindow morePopWindow = new ClassPopWindow(
				getApplicationContext(), list, type, areaindex);
		morePopWindow.setOutsideTouchable(false);
		morePopWindow.showAsDropDown(v, 0, 0);
		// update() is called after showing so the popup's current settings take effect on screen.
		morePopWindow.update();
		morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 发送广播
				Intent it = new Intent();
				// On dismissal, receivers of "dis_classpop" get the type extra to tell which list
				// closed.
				it.setAction("dis_classpop");
				it.putExtra("type", type);
				sendBroadcast(it);
			}
		});
	}

	/**
	 * 打开二级菜单目录分类列表
	 * 
	 * @param v
	 * @param list
	 * @param type
	 * @param chooseindex
	 */
	public void SubClassPop(View v, List<ClassBeans> list,
			final String type, int chooseindex) {
		SubClassPopWindow morePopWindow = new SubClassPopWindow(
				getApplicationContext(), list, type, chooseindex);
		morePopWindow.setOutsideTouchable(false);
		morePopWindow.showAsDropDown(v, 0, 0);
		morePopWindow.update();
		morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 发送广播
				Intent it = new Intent();
				// Uses the same action as showClassPop, so receivers can tell this popup apart
				// only by the type extra.
				it.setAction("dis_classpop");
				it.putExtra("type", type);
				sendBroadcast(it);
			}
		});
	}

	/**
	 * 打开三级菜单目录分类列表
	 * 
	 * @param v
	 * @param list
	 * @param type
	 * @param choice2index
	 */
	public void showChoicePop(View v, List<ClassBeans> list,
			final String type, int choice2index) {
		ChoicePopWindow choicePopWindow = new ChoicePopWindow(
				getApplicationContext(), list, type, choice2index);
		choicePopWindow.setOutsideTouchable(false);
		choicePopWindow.showAsDropDown(v, 0, 0);
		choicePopWindow.update();
		choicePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 发送广播
				Intent it = new Intent();
				// Third-level popups use their own action, "dis_choicepop".
				it.setAction("dis_choicepop");
				it.putExtra("type", type);
				sendBroadcast(it);
			}
		});
	}

	/**
	 * 提示是否退出系统
	 */
	public void BackAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出系统吗？");
		builder.setTitle("提示");

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						// The application's exit routine gets this activity, then the activity
						// finishes itself; unlike exitSystem(), this path does not clear shared
						// preferences.
						app.exitSystem(StsActivity.this);
						finish();

					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		builder.create().show();
	}

	/**
	 * 退出系统
	 */
	public void exitSystem() {
		// Exit needs two presses within 2000 ms: a press at t=10000 shows the toast and stores
		// 10000; one at 11500 gives 1500, so it exits; one at 12500 gives 2500, so the toast shows
		// again and the timer resets.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.exit_back), Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// 退出应用
			app.exitSystem(this);
			// Shared preferences are cleared only on this double-press exit path.
			SharePerfenceUtil.clear(getApplicationContext());
			finish();
		}
	}

	/**
	 * 
	 * [Summary] startProgressDialog method_name: startProgressDialog 开启加载进度条
	 */
	public void startProgressDialog() {
		// An existing dialog is reused, and the isShowing check skips show() when it is already
		// visible.
		if (dialog == null) {
			dialog = CustomProgressDialog.createDialog(this);
			dialog.setMessage(getString(R.string.load_ing));
		}

		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 
	 * [Summary] startProgressDialog method_name: startProgressDialog 开始刷新加载
	 * 
	 * @param c
	 */
	public void startProgressDialog(Context c) {
		if (dialog == null) {
			// The given context is used only when a dialog is created; if one already exists, c is
			// ignored and show() is called with no isShowing check.
			dialog = CustomProgressDialog.createDialog(c);
			dialog.setMessage(getString(R.string.load_ing));
		}
		dialog.show();
	}

	/**
	 * 
	 * [Summary] stopProgressDialog method_name: stopProgressDialog
	 * 关闭ProgressDialog
	 */
	public void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Setting the field to null forces the next start call to create a new dialog,
			// possibly with a different context.
			dialog = null;
		}
	}

	public void showToast(String content) {
		// Uses the activity context and LENGTH_LONG, while the exit toast uses the application
		// context and LENGTH_SHORT.
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}

}
