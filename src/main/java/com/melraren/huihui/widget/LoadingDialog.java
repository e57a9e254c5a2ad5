/*
 * A dialog with no title, built from the dialog_progressbar layout, that shows an optional message
 * and is 85% of the screen width.
 */
package com.melraren.huihui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melraren.huihui.R;
import com.melraren.huihui.config.AppSettings;

/**
 * LoadingDialog
 * 自定义Dialog  显示一个progressbar
 */
public class LoadingDialog extends Dialog {
	private Context context = null;
	private String message;

	public LoadingDialog(Context context){
		super(context);
		this.context = context;
	}

	public LoadingDialog(Context context, int theme){
		super(context, theme);
		this.context = context;
	}

	public LoadingDialog(
			Context context,
			boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_progressbar);
		TextView msg=(TextView) findViewById(R.id.msg);
		// The message is read only here, when the dialog is first created, so setMessage must come
		// before the first show; later calls leave the shown text unchanged.
		if(message!=null) msg.setText(message);
		Window window=this.getWindow();
		WindowManager.LayoutParams lay=window.getAttributes();
		// For example, a 1080px wide screen gives a dialog 918px wide.
		lay.width= (int) (AppSettings.getScreenWidth()*0.85F);
		window.setAttributes(lay);
	}

	/**
	 * Returns this so the call can be chained before show.
	 */
	public LoadingDialog setMessage(String message){
		this.message=message;
		return this;
	}
}
