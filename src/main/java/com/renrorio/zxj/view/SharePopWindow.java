/*
 * A full-screen popup that shares an image and a link through Frontia social share. The
 * constructor registers a client id for each media type, then inflates the layout, looks up the
 * target rows and attaches click listeners, in that order, since each step uses the one before. A
 * tap on a target row runs saveIMG through initFrontia. saveIMG writes either the given bitmap or
 * a capture of the activity window to a PNG file. initFrontia then fills the share content with
 * apkName, a fixed text, the link path and the image, and the matching media type is shared before
 * the popup closes. ShareListener toasts each outcome and calls callback.isDone(true) for success,
 * failure and cancel alike.
 */
package com.renrorio.zxj.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.renrorio.zxj.R;
import com.renrorio.zxj.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePopWindow extends PopupWindow implements android.view.View.OnClickListener {

	private View mMenuView;
	private int width;
	private int hight;
	LinearLayout llay_wx_id, llay_qq_id, llay_tenxun_id, llay_sina_id;
	public ImageView btn_share_cancel_id;
	private ShareListener shareListener;
	Bitmap bitmap = null;
	/**
	 * Stays as the empty string unless the constructor receives a non-null, non-empty name.
	 */
	String apkName = "";
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	private FrontiaSocialShare mSocialShare;
	Activity activity;
	String path;
	File file;

	PopCallback callback;

	public SharePopWindow(Activity act, Bitmap map, String apkName,
			String path, PopCallback callback) {
		super(act);
		this.activity = act;
		this.path = path;
		this.bitmap = map;
		if (null != apkName && !apkName.equals("")) {
			this.apkName = apkName;
		}

		// Client ids are registered for every media type up front, before any share call that
		// needs them.
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(activity);

		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.WEIXIN.toString(),
				"YOUR_WEIXIN_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(),
				"YOUR_QQ_APP_ID");
		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.QQFRIEND.toString(),
				"YOUR_QQ_APP_ID");
		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
				"YOUR_SINA_APP_KEY");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.BAIDU.toString(),
				"YOUR_BAIDU_API_KEY");
		this.callback = callback;
		// Order matters: initfindviewbyid reads mMenuView, which initpopwindow inflates, and
		// initlistener uses the rows that initfindviewbyid finds.
		initpopwindow();
		initfindviewbyid();
		initlistener();
	}

	private void initFrontia() {
		// Must run first, because it sets file, which the exists() check below dereferences, and
		// it sets the image URI on mImageContent.
		saveIMG();
		mImageContent.setTitle(apkName);
		mImageContent.setContent(Constant.SHOW_CONTENT);// 文本内容
		mImageContent.setLinkUrl(path);// 点击后跳转的url
		// Bitmap data is attached only when the PNG file exists, for example after createNewFile
		// or the write succeeded.
		if (file.exists()) {
			mImageContent.setImageData(bitmap);
		}
	}

	/**
	 * Only the four target rows get this listener; the cancel button is not wired here and is
	 * exposed as a public field.
	 */
	private void initlistener() {
		llay_qq_id.setOnClickListener(this);
		llay_tenxun_id.setOnClickListener(this);
		llay_sina_id.setOnClickListener(this);
		llay_wx_id.setOnClickListener(this);
	}

	private void initfindviewbyid() {
		shareListener = new ShareListener();

		btn_share_cancel_id = (ImageView) mMenuView
				.findViewById(R.id.btn_share_cancel_id);
		llay_wx_id = (LinearLayout) mMenuView.findViewById(R.id.llay_wx_id);
		llay_qq_id = (LinearLayout) mMenuView.findViewById(R.id.llay_qq_id);
		llay_tenxun_id = (LinearLayout) mMenuView
				.findViewById(R.id.llay_tenxun_id);
		llay_sina_id = (LinearLayout) mMenuView.findViewById(R.id.llay_sina_id);

	}

	private void initpopwindow() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		mMenuView = inflater.inflate(R.layout.share, null);
		// The popup takes the full size of the default display.
		this.width = wm.getDefaultDisplay().getWidth();
		this.hight = wm.getDefaultDisplay().getHeight();

		this.setContentView(mMenuView);
		this.setWidth(width);
		this.setHeight(hight);
		this.setFocusable(true);
		// A default ColorDrawable is transparent; giving the popup a background lets it respond to
		// outside touches and the back key.
		ColorDrawable dw = new ColorDrawable();
		this.setBackgroundDrawable(dw);
	}

	

	public interface PopCallback {
		public void isDone(boolean bool);
	}

	public boolean isSDCardAvailable() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	public void saveIMG() {
		// Writes to Constant.PRINTSCREEN_PATH when external storage is mounted, otherwise to
		// PrintScreen.png in the app's private files directory. The image URI follows the same
		// choice.
		if (isSDCardAvailable()) {
			file = new File(Constant.PRINTSCREEN_PATH);
			mImageContent.setImageUri(Uri.parse(Constant.PRINTSCREEN_PATH));
		} else {
			String apkpath = activity.getFilesDir().getAbsolutePath()
					+ "/PrintScreen.png";
			file = new File(apkpath);
			mImageContent.setImageUri(Uri.parse(apkpath));
		}

		try {
			// Creates any missing parent directories and an empty file before writing.
			if (!file.exists()) {
				File dir = file.getParentFile();
				dir.mkdirs();
				file.createNewFile();
			}
			// With no bitmap supplied, the decor view is laid out to the display size and captured
			// from its drawing cache. The result is kept in the field, so later clicks reuse that
			// capture instead of taking a new one.
			if (null == bitmap) {
				View decorView = activity.getWindow().getDecorView();
				Display display = activity.getWindowManager()
						.getDefaultDisplay();
				decorView
						.layout(0, 0, display.getWidth(), display.getHeight());
				decorView.setDrawingCacheEnabled(true);
				bitmap = Bitmap.createBitmap(decorView.getDrawingCache());
				decorView.setDrawingCacheEnabled(false);
			}

			// PNG is lossless, so the quality value of 100 has no effect. An IOException is only
			// printed, which can leave an empty or partial file behind.
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Runs on every tap, so the PNG is rewritten and the content rebuilt before each share.
		initFrontia();
		try {
			// Row to media type: llay_sina_id shares to SINAWEIBO, llay_wx_id to WEIXIN_FRIEND,
			// llay_tenxun_id to QQWEIBO and llay_qq_id to QZONE. Any other id skips straight to
			// dismiss.
			switch (v.getId()) {
			case R.id.llay_sina_id:
				mSocialShare.share(mImageContent,
						FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
						new ShareListener(), true);
				break;

			case R.id.llay_wx_id:
				mSocialShare.share(mImageContent,
						FrontiaAuthorization.MediaType.WEIXIN_FRIEND
								.toString(), new ShareListener(), true);
				break;

			case R.id.llay_tenxun_id:

				mSocialShare.share(mImageContent,
						FrontiaAuthorization.MediaType.QQWEIBO.toString(),
						new ShareListener(), true);
				break;

			case R.id.llay_qq_id:
				mSocialShare.share(mImageContent,
						FrontiaAuthorization.MediaType.QZONE.toString(),
						new ShareListener(), true);
				break;
			}
			// Reached only if share does not throw; otherwise the exception message is logged and
			// the popup stays open.
			dismiss();
		} catch (Exception e) {
			Log.v("exception", e.getMessage());
		}
	}

	/**
	 * Each outcome shows a toast, logs it and reports isDone(true), so callers learn that sharing
	 * has ended but not whether it succeeded.
	 */
	private class ShareListener implements FrontiaSocialShareListener {

		@Override
		public void onSuccess() {
			toast("分享成功");
			Log.d("msg", "分享成功");
			callback.isDone(true);
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			toast("分享失败");
			Log.d("msg", "分享失败");
			callback.isDone(true);
		}

		@Override
		public void onCancel() {
			toast("取消分享");
			Log.d("msg", "取消分享");
			callback.isDone(true);
		}
	}

	private void toast(String string) {
		Toast.makeText(activity.getApplicationContext(), string,
				Toast.LENGTH_SHORT).show();
	}
}
