/*
 * Shows a fixed guide of 15 full-screen images in a ViewPager, with a row of dot indicators.
 * initViews builds one ImageView per page and hands the list to the pager adapter. initIndicators
 * then takes the matching children of the indicator layout, so it must run after initViews. Each
 * page change calls setCurrentIndicator, which keeps exactly one dot disabled, the current page's,
 * and all the others enabled.
 */
package com.melraren.huihui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melraren.huihui.R;
import com.melraren.huihui.adapter.ContextPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DirectionActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ContextPagerAdapter pagerAdapter;
    private List<View> pageViews;
    private ImageView[] indicators;
    /**
     * Index of the page whose indicator is disabled; starts at 0.
     */
    private int currentIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        initIndicators();
    }

    private void initData() {

    }

    private void initViews() {
        setContentView(R.layout.activity_direction);
        pageViews = new ArrayList<View>();
        // The loop bound fixes the page count at 15. The switch maps page index n to drawable
        // direction(n+1), so index 0 gets direction1 and index 14 gets direction15.
        for (int pageIndex = 0; pageIndex < 15; pageIndex++) {
            ImageView img = new ImageView(getActivity());
            switch (pageIndex) {
                case 0:
                    img.setImageResource(R.drawable.direction1);
                    break;
                case 1:
                    img.setImageResource(R.drawable.direction2);
                    break;
                case 2:
                    img.setImageResource(R.drawable.direction3);
                    break;
                case 3:
                    img.setImageResource(R.drawable.direction4);
                    break;
                case 4:
                    img.setImageResource(R.drawable.direction5);
                    break;
                case 5:
                    img.setImageResource(R.drawable.direction6);
                    break;
                case 6:
                    img.setImageResource(R.drawable.direction7);
                    break;
                case 7:
                    img.setImageResource(R.drawable.direction8);
                    break;
                case 8:
                    img.setImageResource(R.drawable.direction9);
                    break;
                case 9:
                    img.setImageResource(R.drawable.direction10);
                    break;
                case 10:
                    img.setImageResource(R.drawable.direction11);
                    break;
                case 11:
                    img.setImageResource(R.drawable.direction12);
                    break;
                case 12:
                    img.setImageResource(R.drawable.direction13);
                    break;
                case 13:
                    img.setImageResource(R.drawable.direction14);
                    break;
                case 14:
                    img.setImageResource(R.drawable.direction15);
                    break;
            }
            // FIT_XY stretches each image to fill the page whatever its aspect ratio; the tag
            // records the page index.
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setTag(pageIndex);
            pageViews.add(img);
        }
        pagerAdapter = new ContextPagerAdapter(pageViews, this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // The activity listens for itself so that onPageSelected can move the indicator.
        viewPager.setOnPageChangeListener(this);
    }

    private void initIndicators() {
        LinearLayout indicatorLayout = (LinearLayout) this.findViewById(R.id.viewGroup);
        // The indicator layout must hold at least as many ImageView children as there are pages,
        // one per page, in page order.
        indicators = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            //得到一个LinearLayout下面的每一个子元素
            indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
            // An enabled dot means a page that is not current; the current page is marked by
            // disabling its dot.
            indicators[i].setEnabled(true);
            //给每个小圆点一个初始值
        }
        currentIndex = 0;
        //设置当面默认的位置
        indicators[currentIndex].setEnabled(false);

    }

    /**
     * 当滑动状态改变时调用
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 当当前页面被滑动时调用
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    /**
     * 当新的页面被选中时调用
     */
    @Override
    public void onPageSelected(int position) {

        // position is the index of the newly selected page, reported by the pager.
        setCurrentIndicator(position);
    }

    private void setCurrentIndicator(int indicatorIndex) {
        // Out-of-range positions and a reselect of the current page are ignored.
        if (indicatorIndex < 0 || indicatorIndex > pageViews.size() - 1
                || currentIndex == indicatorIndex) {
            return;
        }
        // Moving from page 0 to page 3 disables dot 3, re-enables dot 0 and sets currentIndex to
        // 3.
        indicators[indicatorIndex].setEnabled(false);
        indicators[currentIndex].setEnabled(true);
        currentIndex = indicatorIndex;
    }
}
