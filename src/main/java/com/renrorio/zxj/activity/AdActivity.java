/*
 * Shows a full-screen ad in a ViewPager with a row of indicator dots, then moves on to
 * MainActivity. initviewpage builds one image page and a listener that keeps the dots and isLast
 * in step with the selected page. setPoint builds the same number of dots. trigger sends touches
 * on the pager to a gesture detector whose listener is this activity. While the last page is
 * showing, a touch down or a leftward fling starts MainActivity. With one page, page 0 is the last
 * page.
 */
package com.renrorio.zxj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.zxj.R;
import com.renrorio.zxj.adapter.MypageAdapter;

import java.util.ArrayList;

public class AdActivity extends StsActivity implements GestureDetector.OnGestureListener{
	ViewPager ad_viewpager_id;
	ViewGroup group;//底部小点图片  
    ImageView points[]; 
    int total;
    ImageView point ;
    /**
     * isLast starts true because with a single page the last page already shows before any page
     * change is reported.
     */
    boolean isLast=true;
    RelativeLayout jump;
    ImageView ajump;
	ArrayList<View> viewlist;   //这些view将会被展示在viewPager中  
	private GestureDetector gestureDetector;
	
	@Override
	protected void onResume() {
		super.onResume();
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
		setContentView(R.layout.activity_ad);
		
		// The activity itself is the listener, so onDown and onFling below receive the gestures
		// that trigger forwards.
		gestureDetector = new GestureDetector(this);
		 
        group = (ViewGroup) findViewById(R.id.viewGroup);  
        jump = (RelativeLayout) findViewById(R.id.layout_jump);
        ad_viewpager_id = (ViewPager) findViewById(R.id.ad_viewpager_id);  
        initviewpage();
        setPoint();
        
        trigger();
	}
	
	
	 private void setPoint() {  
	        points = new ImageView[1];  
	  
	        // The loop bound of 1 must match the page count in initviewpage, or onPageSelected
	        // indexes past points.
	        for (int i = 0; i <1; i++) {  
	            point = new ImageView(this);  
	            point.setLayoutParams(new ViewGroup.LayoutParams(  
	                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
	            // An 8-pixel right padding spaces the dots apart.
	            point.setPadding(0, 0, 8, 0);  
	            points[i] = point;  
	  
	            // Only the first dot starts selected, which matches the pager opening on page 0.
	            if (i == 0) {  
	            	points[i].setImageResource(R.drawable.home_img_point_yes);  
	            } else {  
	            	points[i].setImageResource(R.drawable.home_img_point_no);  
	            }  
	  
	            group.addView(points[i]);  
	        }  
	    }  
	
	private void trigger() {
		ad_viewpager_id.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isConsumed = false;
				// While the last page (page 0) is showing, a touch starts MainActivity once, on its
				// first (down) event.
				if(isLast==true){
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
						 Intent intent = new Intent(AdActivity.this, MainActivity.class);
						 startActivity(intent);
					 }
	            	 // Events reach the gesture detector only while isLast is true; otherwise this
	            	 // returns false.
	            	 isConsumed=gestureDetector.onTouchEvent(event);
	            }  
				return isConsumed;
			}
		});
	}
	
	private void initviewpage() {
		viewlist = new ArrayList<View>();
		// With a bound of 1 only the ad_1 page is built; the ad_2 and ad_3 branches are reached
		// only with a larger bound, and setPoint's bound must match it.
		for(int i=0;i<1;i++){
			ImageView view = new ImageView(getApplicationContext());
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			// FIT_XY stretches the image to fill the whole page and ignores its aspect ratio.
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(layout);
			if(i==0){
				view.setImageResource(R.drawable.ad_1);
			}else if(i==1){
				view.setImageResource(R.drawable.ad_2);
			}else if(i==2){
				view.setImageResource(R.drawable.ad_3);
			}
			viewlist.add(view);
		}
		
		MypageAdapter adapter = new MypageAdapter(viewlist);
		ad_viewpager_id.setAdapter(adapter);
		
		ad_viewpager_id.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				 
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < points.length; i++) {  
                    // Across the loop the selected dot is set to the "yes" image and every other
                    // dot to "no"; with three dots and page 0 selected, dot 0 is yes and dots 1
                    // and 2 are no.
                    points[arg0].setImageResource(R.drawable.home_img_point_yes);  
                    if (arg0 != i) {  
                        points[i].setImageResource(R.drawable.home_img_point_no);  
                    }  
                }  
				if(arg0==0){
					isLast=true;
					
					total = arg0;
				}else{
					isLast=false;
				}
				
				
			}
			
		});
		
		
	}
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown lets the detector keep tracking the gesture, so it can report
		// a fling.
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		 // A fling counts as leftward when it ends more than 40 pixels left of its start; from x
		 // 300 to 250 is 50, so on the last page it starts MainActivity. A rightward fling returns
		 // false.
		 if (e1.getX() - e2.getX() > 40) { 
			if(isLast==true){
				 Intent intent = new Intent(AdActivity.this, MainActivity.class);
				 startActivity(intent);
		            return true;  
				 }else{
				 return true;
			  }  
		 }else if (e2.getX() - e1.getX() > 40) {  
             return false;  
         }  
		 return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
