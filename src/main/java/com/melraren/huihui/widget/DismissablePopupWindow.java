/*
 * A popup window that always calls the listener given at construction when dismiss is called,
 * before the window itself closes.
 */
package com.melraren.huihui.widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * DismissablePopupWindow
 * 弹出框
 */
public class DismissablePopupWindow extends PopupWindow {

	public interface OnDismissListener {
		void onDismiss();
	}

	private OnDismissListener dismissListener;

	public DismissablePopupWindow(View view, int width, int height, OnDismissListener l) {
		super(view, width, height);
		dismissListener = l;
	}

	@Override
	public void dismiss() {
		dismissListener.onDismiss();
		super.dismiss();
	}
}
