/*
 * Builds a static about screen: after the base set-up it inflates the layout, installs the
 * toolbar, which the base class gives a back arrow, and fills the logo from the app's own icon and
 * the version line from AppUtil's version name.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.utils.AppUtil;

/**
 * 关于我们：应用图标、名称、当前版本和简介。
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("关于我们");

        ((ImageView) findViewById(R.id.about_logo)).setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.current_version, AppUtil.getAppInfo(this).getVersionName()));
    }
}
