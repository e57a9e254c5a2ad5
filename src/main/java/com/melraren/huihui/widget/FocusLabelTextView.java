/*
 * A TextView that always reports itself as focused, so any TextView behaviour that checks
 * isFocused acts as if it had focus, whatever the real focus is.
 */
package com.melraren.huihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FocusLabelTextView extends TextView {

	public FocusLabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FocusLabelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusLabelTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
