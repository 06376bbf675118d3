/*
 * Groups app-wide helpers: reading the installed version name, throttling repeated clicks through
 * one static timestamp, prompting a logged-out user to open the login screen, and registering
 * broadcast receivers that only this app can reach. The click check shares its timestamp across
 * every caller in the process.
 */
package com.renrorio.zxj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renrorio.zxj.activity.LoginActivity;

public class SysUtils {
	private static SysUtils instance = null;

	/**
	 * Creates the instance lazily on first call and returns that same object afterwards.
	 */
	public static SysUtils getInstance() {
		if (null == instance)
			instance = new SysUtils();
		return instance;
	}

	/**
	 * Looks up this app's own package with flags 0 and returns the versionName declared in its
	 * manifest.
	 */
	public String getClientVersion(Context ctxt) {
		PackageManager packageManager = ctxt.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(ctxt.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return packageInfo.versionName;
	}

	//判断是否快速点击
	private static long lastClickTime;

    /**
     * A click within 800 ms of the last accepted one returns true without moving the timestamp, so
     * the window runs from the accepted click. Example: accepted at 1000 ms, a click at 1500
     * returns true, one at 1900 returns false and becomes the new reference. The first call
     * compares against 0 and returns false.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
           return true;
        }else{
	        lastClickTime = time;
	        return false; 
        }     
    }
    
    //需要登录弹窗
	public static void loginAlertDialog(final Activity ctxt){
		AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去",
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface,
						int i) {
					// Opens LoginActivity from the given activity with extra "type" set to "1";
					// the negative button only closes the dialog.
					Intent it=new Intent(ctxt.getApplicationContext(), LoginActivity.class);
					it.putExtra("type", "1");
					ctxt.startActivity(it);		
				}
			});
		builder.setNegativeButton("稍后再说",
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface,
						int i) {
					dialogInterface.dismiss();
				}
			});
		builder.create().show();
	}

	//注册只接收本应用广播的接收者
	public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// Not exported: on API 33 and higher by the flag, below it by a signature permission that
		// only this app holds, so only this app's broadcasts reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// The null scheduler runs onReceive on the main thread.
			context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}
}
