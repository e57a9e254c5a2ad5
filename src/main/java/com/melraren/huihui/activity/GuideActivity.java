/*
 * Shows a first-launch guide of six pages in a ViewPager, with a row of indicator images below.
 * The indicator of the current page is disabled and all others are enabled; onPageSelected keeps
 * that in step. The guide is left in two ways: the start button on the last page, or a leftward
 * fling on the last page. Both clear the first-start flag, open MainActivity and finish the guide.
 * All touches pass through a gesture detector first, and a fling it accepts turns the event into a
 * cancel so the pager does not also act on it.
 */
package com.melraren.huihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melraren.huihui.R;
import com.melraren.huihui.adapter.ContextPagerAdapter;
import com.melraren.huihui.config.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private ContextPagerAdapter pagerAdapter;
	private List<View> pageViews;
	private GestureDetector gestureDetector;
	/**
	 * A quarter of the screen width in pixels, e.g. 1080 wide gives 270; a fling must cover at
	 * least this much horizontally to count.
	 */
	private int swipeThreshold;

	/**
	 * Index of the page whose indicator is disabled; starts at 0.
	 */
	private int currentPage;
	private ImageView[] indicators;

	private View guideOneView;
	private View guideTwoView;
	private View guideThreeView;
	private View guideFourView;
	private View guideFiveView;
	private View guideSixView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		// 隐藏状态栏，全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		initViews();

		initIndicators();
	};

	private void initViews() {
		gestureDetector = new GestureDetector(new SwipeToEnterListener());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		swipeThreshold = dm.widthPixels / 4;

		pageViews = new ArrayList<>();
		LayoutInflater inflater = LayoutInflater.from(this);

		// 根据实际条目更改
		guideOneView = inflater.inflate(R.layout.layout_guide_one, null);
		guideTwoView = inflater.inflate(R.layout.layout_guide_two, null);
		guideThreeView = inflater.inflate(R.layout.layout_guide_three, null);
		guideFourView = inflater.inflate(R.layout.layout_guide_four, null);
		guideFiveView = inflater.inflate(R.layout.layout_guide_five, null);
		guideSixView = inflater.inflate(R.layout.layout_guide_six, null);

		pageViews.add(guideOneView);
		pageViews.add(guideTwoView);
		pageViews.add(guideThreeView);
		pageViews.add(guideFourView);
		pageViews.add(guideFiveView);
		pageViews.add(guideSixView);

		pagerAdapter = new ContextPagerAdapter(pageViews, this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		// The start button is shown only on the sixth page, the one exit besides the fling.
		guideSixView.findViewById(R.id.start_bt).setVisibility(View.VISIBLE);
		guideSixView.findViewById(R.id.start_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSettings.setFirstStart(false);
				goToMain();
			}
		});
	}

	/**
	 * 初始化导航页面指示图标
	 */
	private void initIndicators() {
		LinearLayout indicatorGroup = (LinearLayout) findViewById(R.id.viewGroup);
		indicators = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			// The i-th child of the indicator group is taken as the i-th page's indicator, so the
			// layout needs one ImageView per page, in page order.
			indicators[i] = (ImageView) indicatorGroup.getChildAt(i);
			indicators[i].setEnabled(true);
		}

		currentPage = 0;
		// Disabling marks the current page; the first page starts selected.
		indicators[currentPage].setEnabled(false);
	}

	/**
	 * 更新导航页面指示图标
	 * 
	 * @param position
	 */
	private void updateIndicator(int position) {
		// Out-of-range positions and the already current page are ignored; otherwise the new
		// indicator is disabled and the old one re-enabled.
		if (position < 0 || position > pageViews.size() - 1 || currentPage == position) {
			return;
		}
		indicators[position].setEnabled(false);
		indicators[currentPage].setEnabled(true);
		currentPage = position;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			// When the detector accepts a fling, the event is turned into a cancel so the views
			// below drop the gesture instead of scrolling.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	private class SwipeToEnterListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean change = false;
			// Only on the last page, and only when horizontal travel exceeds vertical travel by at
			// least the threshold. For example, with a threshold of 270, going from x 900 to 500
			// (400) enters the main screen. Going from 300 to 800 (-500) passes this check, but
			// fails the leftward test and returns false.
			if (currentPage == 5 && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())
					&& (e1.getX() - e2.getX() <= -swipeThreshold || e1.getX() - e2.getX() >= swipeThreshold)) {
				if (e1.getX() - e2.getX() >= swipeThreshold) {// 左滑
					AppSettings.setFirstStart(false);
					change = true;
					goToMain();
				}
			}
			return change;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		updateIndicator(position);
	}

	/**
	 * 跳转到主界面
	 */
	private void goToMain() {
		// Finishing the guide means Back from the main screen does not return here.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
