/*
 * Lets the user drag the topmost visible list to the right to dismiss it. After inflation the
 * children are taken by position: 0 is the brand layout, 1 the series list and 2 the model list.
 * onInterceptTouchEvent claims a gesture once the finger moves more than 10 px right of where it
 * went down. onTouchEvent then slides the chosen list with the finger and, on release, either
 * animates it off and hides it or animates it back to 0. DownX is shared by both methods, so
 * onTouchEvent measures from the down position recorded during interception.
 */
package soltarex.app.page.my.car;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * 实现拖动效果
 * 
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class CarViewGroup extends RelativeLayout{
	
	 private RelativeLayout mBrandLayout;
	 private ListView       mSeriesList;
	 private ListView       mModelList; 
	 private float          DownX,CurrentX,temmoveX;
	 private ListView       mView; 
	 private static final int ANIMATOR_DURATION = 600;
	 
	 public CarViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	 }
	 public CarViewGroup(Context context) {
		 this(context,null);
	 }
	 
	 protected void onFinishInflate() {
			super.onFinishInflate();
			// The layout must have at least three children in this order, with children 1 and 2
			// being ListViews, or these casts fail.
			mBrandLayout = (RelativeLayout) getChildAt(0);
			mSeriesList = (ListView) getChildAt(1);
			mModelList = (ListView) getChildAt(2);
	 }
	 
	 /**
	  * 拦截向右拖动事件.
	  * 
	  */
	 public boolean onInterceptTouchEvent(MotionEvent event) {
			boolean inter = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				DownX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only rightward movement past 10 px is intercepted; leftward or smaller moves
				// stay with the children.
				if (event.getX() - DownX > 10) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				inter = false;
				break;
			}
			return inter;
	}


		 @Override
		 public boolean onTouchEvent(MotionEvent event) {
			 // When both lists are visible, the upper one (child 2) is dragged. If neither is
			 // visible, the previous mView is kept.
			 if(mSeriesList.getVisibility()==View.VISIBLE&&mModelList.getVisibility()==View.VISIBLE){
				 mView=mModelList;
			 }else if(mSeriesList.getVisibility()==View.VISIBLE){
				 mView=mSeriesList; 
			 }
			 if (mView != null) {
				 mView.setId(1);
			 }
			 switch (event.getAction()) {
			 case MotionEvent.ACTION_DOWN:
				 DownX = event.getX();
				 break;
			 case MotionEvent.ACTION_MOVE:
				 float moveX = event.getX() - DownX;
				 temmoveX=moveX;
				 if (mView != null) {
					 // Leftward drags are clamped so the list never moves left of its resting
					 // place. temmoveX keeps the unclamped value for the release decision.
					 moveX = moveX >0 ? moveX : 0;
					 mView.setTranslationX(moveX);
				 }
				 break;
			 case MotionEvent.ACTION_UP:
				 if (mView != null) {
					 final float mWidth = mView.getWidth();
					 // The threshold is 45% of the width. For example, a width of 400 gives 180,
					 // so a 300 px drag closes in (400-300)*600/180 = 333 ms and a 90 px drag
					 // returns in 90*600/180 = 300 ms.
					 final float halfwidth =(float) (mWidth *0.45);
					 temmoveX=temmoveX<0?0:temmoveX;
					 if (temmoveX > halfwidth) {                  
						 //执行关闭动画
						 startanim(mView, mWidth, (int) ((mWidth-temmoveX)*ANIMATOR_DURATION/halfwidth), true);
					 }else{
						 //复原动画            		  
						 startanim(mView, 0, (int) ((temmoveX*ANIMATOR_DURATION)/halfwidth) , false);            		  
					 }
				 }
		    break;
		 } 
		 return super.onTouchEvent(event); 
	}
	 
	 AccelerateInterpolator  interpolator = new AccelerateInterpolator();  
	 private void startanim(final View view,float dis,int duration,final boolean istoend){		 
		 ObjectAnimator animator = ObjectAnimator.ofFloat(view, "TranslationX", dis);  
		 animator.setDuration(duration);  
		 animator.setInterpolator(interpolator);  
		 animator.start();  
		 animator.addListener(new AnimatorListenerAdapter() {
		  public void onAnimationEnd(Animator animation) {
		   if(istoend){
			  
			   // The translation is reset before hiding, so the list sits in place when it is
			   // shown again.
			   view.setTranslationX(0);
			   view.setVisibility(View.GONE);
		   }
		   super.onAnimationEnd(animation);  
		  }	 
		 });
	 }

}
