/*
 * Constructing it shows the update dialog at once, so it must be created on the UI thread.
 * Confirming clears the cancel flag and queues download on the shared thread pool. download copies
 * the file at version.getPath() to update.apk in the app's external files folder, deletes it if
 * cancelled, and otherwise posts an install intent back to the UI thread.
 */
package com.renrorio.zxj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renrorio.zxj.beans.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：询问是否更新，确定后在后台下载新版本的安装包并交给系统安装
 */
public class UpdateUtil {
	/**
	 * Static and volatile, so UserCancleDownload, called from any thread or instance, stops the
	 * running copy loop at its next check.
	 */
	private static volatile boolean cancelDownload;
	private Activity activity;
	private Version version;

	public UpdateUtil(Activity activity, Version version) {
		this.activity = activity;
		this.version = version;
		showUpdateDialog();
	}

	/**
	 * 用户取消下载
	 */
	public static void UserCancleDownload() {
		cancelDownload = true;
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("发现新版本" + version.getVersion());
		builder.setMessage(version.getContent());
		builder.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Reset before each start so that an earlier cancel does not stop the new
						// download.
						cancelDownload = false;
						ThreadPoolManager.getInstance().addTask(new Runnable() {
							@Override
							public void run() {
								download();
							}
						});
					}
				});
		builder.setNegativeButton("以后再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void download() {
		final File apk = new File(activity.getExternalFilesDir(null), "update.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(
					version.getPath()).openConnection();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int len;
			// The flag is checked before each read of up to 8192 bytes, so a cancel stops the copy
			// within one buffer.
			while (!cancelDownload && (len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			out.close();
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (cancelDownload) {
			apk.delete();
			return;
		}
		// 下载完成，交给系统安装
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		});
	}
}
