/*
 * A ScrollView that takes over a touch gesture only when its own rule allows it and the gesture
 * moves more vertically than horizontally, which leaves mostly horizontal gestures to its
 * children.
 */
package com.melraren.huihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * TouchScrollView
 * 自定义ScrollView  设置可滚动条件
 */
public class TouchScrollView extends ScrollView {

	View.OnTouchListener touchListener;

	private GestureDetector gestureDetector;

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		// 参数解释：
		// e1：第1个ACTION_DOWN MotionEvent
		// e2：当前的ACTION_MOVE MotionEvent
		// distanceX：X轴上自上次回调以来滚动的距离
		// distanceY：Y轴上自上次回调以来滚动的距离
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// For example, distanceX 5 and distanceY 12 return true.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}

	public TouchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureListener());
		this.setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because of the &&, the detector receives an event only when the ScrollView already wants
		// to intercept it.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}

}
