package com.pelnora.mobile.ui.activity;

import android.content.Intent;

import com.pelnora.mobile.base.BaseActivity;
import com.pelnora.mobile.react.ReactMainActivity;

/**
 * The launcher: opens ReactMainActivity with its own extras (notificationData) and finishes.
 */
public class SplashActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
        Intent intent = new Intent(this, ReactMainActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
