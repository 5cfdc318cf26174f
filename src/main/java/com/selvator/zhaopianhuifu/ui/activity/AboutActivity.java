package com.selvator.zhaopianhuifu.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.R;
import com.selvator.zhaopianhuifu.util.PublicUtil;

/**
 * Shows the app's name and version under a fixed action bar title.
 */
public class AboutActivity extends BaseActivity {

    private TextView tvVersion;
    private TextView tv_appname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setTitle("关于我们");

        tvVersion = findViewById(R.id.tv_version);
        tv_appname = findViewById(R.id.tv_appname);
        // Both values come from PublicUtil.
        tvVersion.setText(PublicUtil.getAppVersionName());
        tv_appname.setText(PublicUtil.getAppName());
    }
}
