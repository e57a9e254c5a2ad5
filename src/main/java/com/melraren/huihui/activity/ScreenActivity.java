/*
 * Shows a full-screen page inside a SwipeBackLayout and swallows every key event.
 */
package com.melraren.huihui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.melraren.huihui.R;
import com.melraren.huihui.widget.SwipeBackLayout;

public class ScreenActivity extends BaseActivity {
    private static final String TAG = ScreenActivity.class.getSimpleName();
    protected SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setupSwipeBack();
    }

    private void initData() {

    }

    private void setupSwipeBack() {
        // The full-screen flag and the SwipeBackLayout are both set up before setContentView.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.attachToActivity(this);
        swipeBackLayout.clearBackground();
        setContentView(R.layout.activity_screen);
    }

    /**
     * Because true is returned for each key, the default back handling never runs, so the back key
     * does not finish this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consume every key press, including back
        return true;
    }
}
