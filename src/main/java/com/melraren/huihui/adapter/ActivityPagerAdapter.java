/*
 * Pages a list of prebuilt views through a ViewPager. Each page object is the view itself: it is
 * added to the pager when instantiated and removed when destroyed. No paging state is saved or
 * restored.
 */
package com.melraren.huihui.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Activity ViewPager适配器
 */
public class ActivityPagerAdapter extends PagerAdapter{
	private List<View> views;
	private Activity activity;

	public ActivityPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override  
	public void destroyItem(ViewGroup container, int position, Object object) {  
		((ViewPager) container).removeView((View) object);
	}

	@Override  
	public void finishUpdate(View container) {}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the pager that every existing page is gone. After
		// notifyDataSetChanged, all pages are destroyed and rebuilt from the list.
		return POSITION_NONE;
	}
	
	@Override  
	public int getCount() {  
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {  
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);  
	}

	@Override  
	public boolean isViewFromObject(View view, Object object) {  
		return view == (object);  
	}

	@Override  
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override  
	public Parcelable saveState() {  
		return null;  
	}

	@Override  
	public void startUpdate(View container) {}
}
