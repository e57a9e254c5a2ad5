/*
 * Shows a dialog whose ViewPager holds a single image page, with a row of indicator dots taken
 * from the layout and a close button. onCreate builds the page list before initDots, because the
 * dot array is sized from that list. The pager's page-selected callback then goes through
 * setCurrentDot, so the current page's dot is the disabled one. The close button dismisses after a
 * short delay, and show() skips showing while the owning Activity is finishing.
 */
package com.melraren.huihui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melraren.huihui.R;
import com.melraren.huihui.adapter.ContextPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PowerSavingDialog extends Dialog {
	
	private Context context = null;
	private ViewPager viewPager;
	private ContextPagerAdapter adapter;
	private List<View> pages;
	private ImageView[] dots;
	
	/**
	 * Index of the page whose dot is disabled; setCurrentDot keeps it in step with the pager.
	 */
	private int currentPage;

	public PowerSavingDialog(Context context) {
		super(context, R.style.select_dialog);
		this.context = context;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_powersaving);
		
		pages = new ArrayList<View>();
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.tips4);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setTag(0);
		pages.add(imageView);
		
		adapter = new ContextPagerAdapter(pages, context);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				setCurrentDot(pos);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
		});
		
		initDots();

		findViewById(R.id.close_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissal runs 100 ms later on a Handler bound to this thread's Looper; the
				// isShowing check skips it if the dialog was already closed in the meantime.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (PowerSavingDialog.this.isShowing()) {
							PowerSavingDialog.this.dismiss();
						}
					}
				}, 100);
			}
		});
	}
	
	/**
	 * Takes the first pages.size() children of the viewGroup layout as dots, so it needs at least
	 * one ImageView child per page. All start enabled, then page 0's dot is disabled to mark it
	 * current.
	 */
	private void initDots() {
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.viewGroup);
		dots = new ImageView[pages.size()];
		for (int i = 0; i < pages.size(); i++) {
			dots[i] = (ImageView) dotLayout.getChildAt(i);
			dots[i].setEnabled(true);
		}

		currentPage = 0;
		dots[currentPage].setEnabled(false);
	}
	
	/**
	 * Ignores positions outside the page list and repeats of the current page. Otherwise it
	 * disables the new page's dot and re-enables the old one.
	 */
	private void setCurrentDot(int pos) {
		if (pos < 0 || pos > pages.size() - 1 || currentPage == pos) {
			return;
		}
		dots[pos].setEnabled(false);
		dots[currentPage].setEnabled(true);

		currentPage = pos;
	}
	
	@Override
	public void setTitle(CharSequence title) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void show() {
		// A null context still shows the dialog; a non-null one is cast to Activity, so it must be
		// one.
		if (context == null || !((Activity) context).isFinishing()) {
			super.show();
		}
	}
}
