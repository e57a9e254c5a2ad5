/*
 * Pages a list of prebuilt views in a ViewPager. Each view serves as its own page object, and
 * isViewFromObject matches it by identity.
 */
package com.melraren.huihui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Context ViewPager适配器
 */
public class ContextPagerAdapter extends PagerAdapter {

    private List<View> views;
    private Context context;

    public ContextPagerAdapter(List<View> views, Context context) {
        this.views = views;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the list's view at position rather than the passed object. The two are the same
        // view as long as the list has not changed since the page was created.
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        if (views != null) {
            return views.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }
}
