/*
 * An update prompt that shows the new version and two buttons: cancel closes it, and download
 * fetches the APK through RequestManager and shows the percent progress in the content text. When
 * the download succeeds, the dialog closes and an install intent starts for the file at
 * AppConstants.apkFilePath. On error, a toast is shown and the dialog closes.
 */
package com.melraren.huihui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.melraren.huihui.R;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.entity.UpdateInfo;
import com.melraren.huihui.download.RequestManager;

import java.io.File;

/**
 * 更新Dialog
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

	private TextView progressText;
	private Context context;
	private UpdateInfo updateInfo;


	public UpdateDialog(Context context, UpdateInfo info) {
		super(context, R.style.select_dialog);
		this.context = context;
		updateInfo = info;

	}

	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update);

		TextView title = (TextView) findViewById(R.id.alertTitle);
		// The title is the update_title string followed by the version from the UpdateInfo given
		// at construction.
		title.setText(getContext().getString(R.string.update_title) + updateInfo.getVersion());
		progressText = (TextView) findViewById(R.id.content);
		progressText.setText(getContext().getString(R.string.update_content));

		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_download).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				dismiss();
				break;
			case R.id.tv_download:
				downloadApk(updateInfo.getUrl());
				break;
		}
	}

	/**
	 * Left empty, so outside calls to setTitle have no effect; the title text comes only from
	 * onCreate.
	 */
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
		// The context is cast to Activity, so a non-null context must be an Activity; the dialog
		// is not shown while that activity is finishing.
		if (context == null || !((Activity) context).isFinishing()) {
			// Tapping outside the dialog cancels it.
			this.setCanceledOnTouchOutside(true);
			super.show();
		}
	}

	/**
	 * 下载APK文件
	 */
	private void downloadApk(String apkUrl) {
		RequestManager.getInstance();
		RequestManager.startDownload(RequestManager.TYPE_DOWNLOAD, apkUrl, new com.duowan.mobile.netroid.Listener<Void>() {

					@Override
					public void onSuccess(Void response) {
						UpdateDialog.this.dismiss();
						// The installer opens AppConstants.apkFilePath, whatever URL was
						// downloaded.
						Uri uri = Uri.fromFile(new File(AppConstants.apkFilePath));
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						UpdateDialog.this.context.startActivity(intent);
					}

					@Override
					public void onError(NetroidError error) {
						super.onError(error);
						Toast.makeText(UpdateDialog.this.context, "网络未知错误", Toast.LENGTH_SHORT).show();
						UpdateDialog.this.dismiss();
					}

					@Override
					public void onProgressChange(long totalSize, long currentSize) {
						super.onProgressChange(totalSize, currentSize);
						UpdateDialog.this.progressText.setGravity(Gravity.CENTER);
						// For example, 512 of 2048 bytes gives 25%; the int cast truncates the
						// float result.
						UpdateDialog.this.progressText.setText((int) (currentSize * 1.0f / totalSize * 100) + "%");
					}


				});

	}
}
