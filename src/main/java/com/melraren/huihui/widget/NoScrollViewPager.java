/*
 * A ViewPager whose swiping stays off until setCanScroll(true). While canScroll is false, both
 * touch handlers return false, so the pager neither intercepts nor consumes touches and its
 * children still get them. Pages can still change through setCurrentItem.
 */
package com.melraren.huihui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    private boolean canScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setCanScroll(boolean isCanScroll) {
        this.canScroll = isCanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }


    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Passes false, so callers of the one-argument form change page without the scroll
        // animation.
        super.setCurrentItem(item, false);
    }


}
