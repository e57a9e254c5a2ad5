/*
 * Lets a caller react to taps on a TextView's left or right compound drawable through
 * DrawableClickListener. onTouchEvent checks each ACTION_DOWN against a hit zone on either side
 * and calls the matching callback. It skips a drawable that equals the target passed to
 * setDrawableClickListener.
 */
package com.melraren.huihui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melraren.huihui.util.CommonUtils;

public class MyTextView extends TextView {

	public DrawableClickListener drawableClickListener;
	private Drawable targetDrawable;


	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DrawableClickListener getDrawableClickListener() {
		return drawableClickListener;
	}
	
	/**
	 * 第二个参数是不响应点击的Drawable
	 */
	public void setDrawableClickListener(DrawableClickListener drawableClickListener,Drawable target) {
		// target may be null, and then no drawable is excluded.
		this.drawableClickListener = drawableClickListener;
		this.targetDrawable = target;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Once a listener is set, a down outside both zones, or on the excluded drawable,
			// returns false, so the view does not receive the rest of that gesture.
			if (drawableClickListener != null) {
				// getCompoundDrawables returns left, top, right, bottom, so index 2 is right and 0
				// is left; the right side is tested first, and a touch inside its zone never
				// reaches the left test.
				Drawable rightDrawable = getCompoundDrawables()[2];
				Drawable leftDrawable = getCompoundDrawables()[0];
				// The hit zone is the drawable's width plus 10 dp, measured from that side's edge in
				// the view's own coordinates.
				if (rightDrawable != null && event.getX() >= (getWidth() - rightDrawable.getBounds().width() - CommonUtils.dpToPx(getContext(), 10))) {
					if(!rightDrawable.equals(targetDrawable)){
						drawableClickListener.onRightDrawableClick(this);
						return true;
					}
				}else if(leftDrawable != null && event.getX() <= (leftDrawable.getBounds().width() + CommonUtils.dpToPx(getContext(), 10))){
					if(!leftDrawable.equals(targetDrawable)){
						drawableClickListener.onLeftDrawableClick(this);
						return true;
					}
				}
				// 返回事件以拦截这一次的事件  true表示拦截  false 表示不拦截
				return false;
			} else {
				return super.onTouchEvent(event);
			}
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * TextView左右图标的点击事件回调接口
	 * 
	 */
	public interface DrawableClickListener {

		void onRightDrawableClick(View view);
		
		void onLeftDrawableClick(View view);
	}

}
