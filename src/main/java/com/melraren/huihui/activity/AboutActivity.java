/*
 * Shows the installed version name, with a V in front, in the about screen's version label.
 */
package com.melraren.huihui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.melraren.huihui.R;

/**
 * About screen: shows the app's version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {
            // Looks up this app's own package. If the lookup throws, the label keeps its layout
            // text.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText("V" + version);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
