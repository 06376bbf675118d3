/*
 * Shows a modal loading dialog whose image flips in an endless 3D loop, with an optional message
 * line. createDialog builds the dialog, keeps it and its image and text views in static fields,
 * and builds four quarter-turn animations, then starts the first one. MyAnimationListener chains
 * each quarter to the next when it ends, and swaps the image background twice per turn. Because
 * the fields are static, setMessage and DisableMessage act on the dialog most recently built by
 * createDialog, whichever instance they are called on.
 */
package com.renrorio.zxj.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.zxj.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CustomProgressDialog extends Dialog {
	
	/**
	 * Static and shared by all instances: createDialog fills it, and setMessage and DisableMessage
	 * fill it lazily if it is still null.
	 */
	private static TextView textView;

	private static ImageView imageView;

	private static Rotate3dAnimation animation1;
	private static Rotate3dAnimation animation2;
	private static Rotate3dAnimation animation3;
	private static Rotate3dAnimation animation4;

	/**
	 * Overwritten by each constructor and read by initAnimation to convert dp to pixels, so it
	 * holds the context of the last dialog constructed.
	 */
	private static Context context = null;

	/**
	 * Set only by createDialog; the lazy lookups in setMessage and DisableMessage need
	 * createDialog to have run first.
	 */
	private static CustomProgressDialog customProgressDialog = null;

	public CustomProgressDialog(Context context) {

		super(context);
		CustomProgressDialog.context = context;
	}

	public CustomProgressDialog(Context context, int theme) {

		super(context, theme);
		CustomProgressDialog.context = context;
	}

	/**
	 * Builds the dialog, finds its image and text views, and starts the endless flip loop.
	 * Animations must be built before startAnimation starts the first one.
	 */
	public static CustomProgressDialog createDialog(Context context) {

		customProgressDialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);

		customProgressDialog.setCanceledOnTouchOutside(false);
		customProgressDialog.setContentView(R.layout.customprogressdialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		imageView = (ImageView) customProgressDialog
				.findViewById(R.id.img);
		textView = (TextView) customProgressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		// Must follow the view lookups, because initAnimation reads imageView, and must precede
		// startAnimation, or animation1 would still be null.
		initAnimation(new MyAnimationListener());
		imageView.startAnimation(animation1);
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	

	public CustomProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	/**
	 * 
	 * [Summary] setMessage 提示内容
	 * 
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		// Looks the view up again only when the static field is empty, using the last dialog built
		// by createDialog.
		if (textView == null) {
			textView = (TextView) customProgressDialog
					.findViewById(R.id.id_tv_loadingmsg);
		}

		textView.setText(strMessage);

		return customProgressDialog;
	}
	
	public CustomProgressDialog DisableMessage() {
		if (textView == null) {
			textView = (TextView) customProgressDialog
					.findViewById(R.id.id_tv_loadingmsg);
		}

		textView.setVisibility(View.GONE);
		return customProgressDialog;
	}
	
	/*
	 * 设置动画.
	 */
	@SuppressLint("NewApi")
	private static void initAnimation(MyAnimationListener listener) {
		Log.v("print", "top" + imageView.getTop() + " x:" + imageView.getX()
				+ " y:" + imageView.getY() + " widht:" + imageView.getWidth()
				+ " height:" + imageView.getHeight());
		// The four animations differ only in their angle ranges, 0-90, 90-180, 180-270 and
		// 270-360. Each lasts 300 ms, so one full turn takes 1200 ms. fillAfter keeps the end pose
		// shown until the next quarter starts.
		animation1 = new Rotate3dAnimation(0, 90, dpTopx(context, 33),
				dpTopx(context, 50), 0, true);
		animation1.setDuration(300);
		animation1.setFillAfter(true);
		animation1.setAnimationListener(listener);
		animation2 = new Rotate3dAnimation(90, 180, dpTopx(context, 33),
				dpTopx(context, 50), 0, true);
		animation2.setDuration(300);
		animation2.setFillAfter(true);
		animation2.setAnimationListener(listener);
		animation3 = new Rotate3dAnimation(180, 270, dpTopx(context, 33),
				dpTopx(context, 50), 0, true);
		animation3.setDuration(300);
		animation3.setFillAfter(true);
		animation3.setAnimationListener(listener);
		animation4 = new Rotate3dAnimation(270, 360, dpTopx(context, 33),
				dpTopx(context, 50), 0, true);
		animation4.setDuration(300);
		animation4.setFillAfter(true);
		animation4.setAnimationListener(listener);
	}

	/**
	 * Rounds to the nearest pixel for positive input: at density 2.0, 33 dp gives 66.0 + 0.5 =
	 * 66.5, which truncates to 66.
	 */
	public static int dpTopx(Context context, int dp) {
		float temp = context.getResources().getDisplayMetrics().density;
		return (int) (dp * temp + 0.5f);
	}

	static class MyAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Matches by identity against the static animations, so the loop runs 1, 2, 3, 4, 1
			// for as long as the view keeps animating.
			if (animation == animation1) {
				// The background switches to loading_f after the 0-90 quarter and back to
				// loading_b after the 180-270 quarter, so the two images alternate on each turn.
				imageView.setBackgroundResource(R.drawable.loading_f);
				imageView.startAnimation(animation2);
			}
			if (animation == animation2) {
				imageView.startAnimation(animation3);
			}
			if (animation == animation3) {
				imageView.setBackgroundResource(R.drawable.loading_b);
				imageView.startAnimation(animation4);
			}
			if (animation == animation4) {
				imageView.startAnimation(animation1);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}
}
