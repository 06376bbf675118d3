/*
 * An ImageView that draws its content only inside the largest circle centred in its measured
 * bounds. On API 11 and later it switches to a software layer, because Canvas.clipPath is not
 * supported under hardware acceleration on many platform versions.
 */
package com.renrorio.zxj.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class ProfileImageView extends ImageView {

	public ProfileImageView(Context context) {
		this(context, null);
	}

	public ProfileImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public ProfileImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		Log.i("wowo", "int" + android.os.Build.VERSION.SDK_INT);
		// Strictly greater than GINGERBREAD_MR1 means API 11 or later, the first level where
		// setLayerType exists.
		if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		}
	}

	private Path mPath = new Path();

	@Override
	protected void onDraw(Canvas pCanvas) {
		// The halving is integer division done before the conversion to float: a width of 101
		// gives cX = 50.0.
		float cX = getMeasuredWidth() / 2;
		float cY = getMeasuredHeight() / 2;
		// The smaller half wins, so the circle fits inside the view. For 100x60 that is min(50,
		// 30) = 30.
		float radius = cX < cY ? cX : cY;
		// The path is reset on every draw so that circles from earlier sizes do not build up.
		mPath.reset();
		mPath.addCircle(cX, cY, radius, Path.Direction.CCW);
		// Clips before super.onDraw so the image is drawn only inside the circle.
		pCanvas.clipPath(mPath);
		super.onDraw(pCanvas);
	}

	public static interface LockScreenLayoutListener {
		public void onUnLock();
	}

}
