/*
 * Picks the first real screen from the first-start flag, opens it and finishes itself, so pressing
 * back there does not return here.
 */
package com.melraren.huihui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melraren.huihui.R;
import com.melraren.huihui.config.AppSettings;

/**
 * Launcher: the guide on the first start, the main screen after that.
 */
public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        Class<?> next = AppSettings.isFirstStart() ? GuideActivity.class : MainActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
