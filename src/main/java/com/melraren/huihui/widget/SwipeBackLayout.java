/*
 * Lets the user drag an activity's content to the right and release it, either to finish the
 * activity or to slide the content back. attachToActivity moves the window decor's first child
 * into this layout and puts the layout into the decor. onInterceptTouchEvent and trackMove watch
 * for a clear rightward drag. onTouchEvent then scrolls the layout to a negative scrollX and
 * tracks velocity, and on release a Scroller animates to 0 or to about -width. computeScroll steps
 * that animation each frame and finishes the activity when an exit ends, while dispatchDraw draws
 * a black overlay that fades as the drag grows.
 */
package com.melraren.huihui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.melraren.huihui.R;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.util.CommonUtils;

/**
 * 向右滑动返回
 */
public class SwipeBackLayout extends FrameLayout {

	private static final int INVALID_POINTER_ID = -1;
	private static final int DEFAULT_EDGE_DP = 24;//距离边界的距离

	/**
	 * Set only by finger drags: 0 at rest and -width when dragged fully; dispatchDraw derives the
	 * overlay alpha from it.
	 */
	private int scrollOffsetX;
	/**
	 * Layout width, 0 until the first changed layout; it bounds drags and sets the exit distance.
	 */
	private int width;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private float lastX;
	private float lastY;
	/**
	 * X at the down event; getDragDistance measures the release distance from this point.
	 */
	private float downX;
	private VelocityTracker velocityTracker;
	private Scroller scroller;

	private int activePointerId = INVALID_POINTER_ID;
	private boolean isDragging = false;
	/**
	 * While isAnimating or isExiting is set, both touch handlers pass events straight to
	 * FrameLayout; isExiting also makes computeScroll finish the activity when the animation ends.
	 */
	private boolean isAnimating = false;
	private boolean isExiting = false;
	private boolean swipeEnabled = true;
	private ViewGroup content;
	private View slidingView;
	private int shadowAlpha = 0;
	private Activity activity;
	private Rect clipRect = new Rect();
	private static final int EDGE_SIZE_DP = 24;
	private int edgeSizePx;
	private int dragThresholdPx;
	private int minFlingDistance;

	public SwipeBackLayout(Context context) {
		super(context);
		initialize(context);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * initialize variables
	 */
	private void initialize(Context context) {
		edgeSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				EDGE_SIZE_DP,
				getResources().getDisplayMetrics());
		// With factor 1.5, the animation reaches its end after about 60% of the scroller's
		// duration.
		scroller = new Scroller(context, new ClampInterpolator(1.5f));
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop() * 2;
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		// 24dp in pixels, e.g. 72px at density 3; trackMove starts a drag only after more
		// rightward travel than this.
		dragThresholdPx = (int) (DEFAULT_EDGE_DP * context.getResources().getDisplayMetrics().density);
		minFlingDistance = CommonUtils.getScreenWidth(context) / 4;//屏幕宽度除以4
	}

	/**
	 * 设置要滑动的布局
	 */
	public void attachToActivity(Activity act) {
		// On any failure, swipe is disabled, so onInterceptTouchEvent never starts a drag.
		try {
			activity = act;
			Window w = act.getWindow();
			// A transparent window lets whatever lies behind this activity show where the content
			// has slid away.
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			ViewGroup decor = (ViewGroup) w.getDecorView();
			content = (ViewGroup) decor.getChildAt(0);
			decor.removeView(content);
			// A clickable content view consumes the down event, so later moves keep passing
			// through onInterceptTouchEvent.
			content.setClickable(true);
			addView(content);
			// content was just added here, so this is the layout itself, and scrolling it moves
			// the content.
			slidingView = (View) content.getParent();
			decor.addView(this);
		} catch (Exception e) {
			swipeEnabled = false;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		super.dispatchDraw(canvas);
		if (slidingView == null) return;

		int clipRight = scrollOffsetX;
		int clipBottom = slidingView.getBottom();

		clipRect.top = 0;
		clipRect.bottom = clipBottom;
		clipRect.left = 0;
		clipRect.right = clipRight;

		canvas.clipRect(clipRect);

		if (width != 0) {
			// With width 1000, offset 0 gives 100 and -250 gives 70; near -834 the value reaches
			// 0, and anything lower is clamped.
			shadowAlpha = 100 - (int) ((float) -scrollOffsetX / width * 120.0f);
		}
		if (shadowAlpha > 100) shadowAlpha = 100;
		if (isExiting) shadowAlpha = 0;

		if (shadowAlpha < 0) {
			shadowAlpha = 0;
		}
		canvas.drawARGB(shadowAlpha, 0, 0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!swipeEnabled) return super.onInterceptTouchEvent(event);
		if (isExiting || isAnimating) return super.onInterceptTouchEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				int i = MotionEventCompat.getActionIndex(event);
				activePointerId = MotionEventCompat.getPointerId(event, i);
				if (!isInvalidPointer(event, i, activePointerId)) {
					lastX = MotionEventCompat.getX(event, i);
					lastY = MotionEventCompat.getY(event, i);
					downX = MotionEventCompat.getX(event, i);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				trackMove(event);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				resetDrag();
				return super.onInterceptTouchEvent(event);
		}
		// Returning true once trackMove sets isDragging takes the rest of the gesture away from
		// the children.
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (isExiting || isAnimating) return super.onTouchEvent(event);

		// Created lazily and recycled by resetDrag, so each gesture starts with a fresh tracker.
		if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				stopScrollAnimation();
				int i = MotionEventCompat.getActionIndex(event);
				activePointerId = MotionEventCompat.getPointerId(event, i);
				lastX = event.getX();
				downX = MotionEventCompat.getX(event, i);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (!isDragging) {
					trackMove(event);
				}

				if (isDragging) {
					int i = findPointerIndex(event, activePointerId);
					if (!isInvalidPointer(event, i, activePointerId)) {
						float x = MotionEventCompat.getX(event, i);
						// Moving the finger right makes dx negative, so scrollX decreases and the
						// content shifts right.
						float dx = lastX - x;
						lastX = x;
						float oldScrollX = getScrollX();
						float scrollX = oldScrollX + dx;

						// Clamped to the range -width through 0: the content can move right by up
						// to one full width but never left.
						if (scrollX < -width) {
							scrollX = -width;
						} else if (scrollX > 0) {
							scrollX = 0;
						}

						// Carries over the fraction that the int cast drops, so slow drags do not
						// lose movement.
						lastX += scrollX - (int) scrollX;

						scrollOffsetX = (int) scrollX;
						slidingView.scrollTo((int) scrollX, getScrollY());
					}
				}

				break;
			}

			case MotionEvent.ACTION_CANCEL:
				resetDrag();
				scrollBack();
				break;

			case MotionEvent.ACTION_UP:
				// Velocity is in pixels per second, capped at the system maximum fling velocity.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				xVelocity = velocityTracker.getXVelocity();
				//速度超过最小甩动速度且滑动距离超过屏幕宽度1/4时，按方向直接滑出或滑回
				int dis = getDragDistance(event);
				// Velocity and distance are read first because resetDrag recycles the tracker and
				// clears the active pointer.
				resetDrag();
				if (Math.abs(xVelocity) > minFlingVelocity && dis > minFlingDistance) {
					// Positive velocity means the finger was moving right, toward exit.
					if (xVelocity > 0) {
						isExiting = true;
						scrollOut();
						return true;
					} else {
						scrollBack();
						isExiting = false;
						return true;
					}
				}
				// Without a qualifying fling, the half-width rule decides: with width 1080, a
				// scrollX of -540 or less exits.
				if (slidingView.getScrollX() <= -width / 2) {
					isExiting = true;
					scrollOut();
					break;
				} else {
					scrollBack();
					isExiting = false;
				}
				break;
			default:
				break;
		}

		return super.onTouchEvent(event);
	}

	private float xVelocity;

	private void trackMove(MotionEvent event) {
		int pointerId = activePointerId;
		int i = findPointerIndex(event, pointerId);
		if (!isInvalidPointer(event, i, pointerId)) {
			float x = MotionEventCompat.getX(event, i);
			float xDiff = x - lastX;
			float xDiffAbs = Math.abs(xDiff);
			float y = MotionEventCompat.getY(event, i);
			float yDiff = Math.abs(y - lastY);

			// 右滑动
			if (xDiff > 0 && xDiffAbs > dragThresholdPx && xDiffAbs > yDiff) {
				isDragging = true;
				lastX = x;
				lastY = y;
			}
		}
	}

	/**
	 * @return 返回Action down 到 Up 之间滑动的距离
	 */
	private int getDragDistance(MotionEvent event) {
		// Returns 0 when the active pointer is no longer in the event.
		int pointerId = activePointerId;
		int i = findPointerIndex(event, pointerId);
		if (isInvalidPointer(event, i, pointerId)) {
			return 0;
		}
		float x = MotionEventCompat.getX(event, i);
		return (int) Math.abs(x - downX);
	}


	private void resetDrag() {
		isDragging = false;
		activePointerId = INVALID_POINTER_ID;
		releaseVelocityTracker();
	}

	private boolean isInvalidPointer(MotionEvent event, int pointerIndex, int pointerId) {
		if (event == null) return true;
		if (pointerId == INVALID_POINTER_ID) return true;
		if (pointerIndex == -1) return true;
		if (pointerIndex >= event.getPointerCount()) return true;
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// width changes only on layouts that change bounds, so drags use the latest size.
		if (changed) {
			width = getWidth();
		}
	}

	private int findPointerIndex(MotionEvent event, int pointerId) {
		int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
		if (pointerIndex == -1) {
			// Losing the pointer also clears activePointerId, so later checks in the same gesture
			// treat it as invalid.
			activePointerId = INVALID_POINTER_ID;
		}
		return pointerIndex;
	}


	// 滑出屏幕
	private void scrollOut() {
		isAnimating = true;
		// Ends one pixel short of -width: with width 1080 and scrollX -300, the distance is 780
		// and the delta -779, ending at -1079.
		int distanceX = width + slidingView.getScrollX();
		scroller.startScroll(slidingView.getScrollX(), 0,
				-distanceX + 1, 0);
		postInvalidate();
	}

	// 滑回屏幕
	private void scrollBack() {
		isAnimating = true;
		int distanceX = slidingView.getScrollX();
		scroller.startScroll(slidingView.getScrollX(), 0, -distanceX, 0);
		postInvalidate();
	}

	private void stopScrollAnimation() {
		if (isAnimating) {
			// abortAnimation jumps the scroller to its final position, so the view snaps to the
			// animation's target.
			scroller.abortAnimation();
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			if (oldX != x || oldY != y) {
				slidingView.scrollTo(x, y);
			}
		}
		isAnimating = false;
	}

	@Override
	public void computeScroll() {
		if (!scroller.isFinished()) {
			// Each frame scrolls to the scroller's current position and invalidates to request the
			// next frame.
			if (scroller.computeScrollOffset()) {
				int oldX = getScrollX();
				int oldY = getScrollY();
				int x = scroller.getCurrX();
				int y = scroller.getCurrY();

				if (oldX != x || oldY != y) {
					slidingView.scrollTo(x, y);
				}
				invalidate();
			}
		}
		// An exit ends the activity with no transition animation once the scroller stops.
		if (scroller.isFinished() && isExiting) {
			AppSettings.setScreenModeEnabled(false);
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
		if (scroller.isFinished()) {
			stopScrollAnimation();
		}
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * 滚动插值器 <br>
	 * 按插值因子线性放大进度，超过0.9时直接到达终点。
	 */
	private static class ClampInterpolator implements Interpolator {

		private final float factor;

		/**
		 * @param factor 插值因子
		 */
		public ClampInterpolator(final float factor) {
			this.factor = factor;
		}

		@Override
		public float getInterpolation(final float time) {
			// With factor 1.5, time 0.5 gives 0.75, and time 0.61 gives 0.915, which is clamped to
			// 1.
			final float value = this.factor * time;
			return value > .9 ? 1 : value;
		}
	}

	public boolean isSwipeBackEnabled() {
		return swipeEnabled;
	}

	public void setSwipeBackEnabled(boolean enabled) {
		this.swipeEnabled = enabled;
	}

	/**
	 * 将内容布局的背景设为透明
	 */
	public void clearBackground() {
		if (content != null) {
			content.setBackgroundResource(R.color.transparent);
		}
	}

	public static interface SwipeBackListener {
		void onSwipeBack();

		void onSwipeCancel();
	}
}
