/*
 * Builds a vertical list of views from message segments once, in the constructor. Each segment is
 * a String array: the first element names its kind and the second holds the text or image URL.
 * Text segments become styled TextViews, image segments become full-width ImageViews that Glide
 * fills, and any other kind is ignored.
 */
package com.melraren.huihui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * RichContentLayout
 * 动态显示消息内容的文字样式
 */
public class RichContentLayout extends LinearLayout {
	private int imageIndex = 0;
	private ArrayList<String[]> segments;//消息体内容
	private Context context;

	public RichContentLayout(Context context, ArrayList<String[]> segments) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		this.segments = segments;
		this.context = context;
		populateContent();
	}

	private void populateContent() {
		for (int i = 0; i < segments.size(); i++) {
			String[] item = segments.get(i);
			// Text segments whose value is the literal string "null" are skipped.
			if (item[0] != null && item[0].equals("text")
					&& !"null".equals(item[1])) {
				TextView textView = new TextView(context);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				textView.setTextColor(Color.parseColor("#505050"));
				// Doubling line breaks turns "a\nb" into "a\n\nb", which leaves a blank line
				// between paragraphs.
				textView.setText(item[1].replace("\n","\n\n"));
				addView(textView);
			} else if (item[0] != null && item[0].equals("img")) {
				ImageView imageView = new ImageView(context);
				Glide.with(context).load(item[1])
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(imageView);

				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setAdjustViewBounds(true); // set the ImageView bounds to match the Drawable's dimensions
				LayoutParams linearLayoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT
				);
				linearLayoutParams.setMargins(0,10,0,10);
				addView(imageView, linearLayoutParams);
				// The tag counts images only: for segments text, img, text, img, the two images
				// get tags 0 and 1.
				imageView.setTag(imageIndex);
				imageIndex  ++;
			}
		}
	}
}
