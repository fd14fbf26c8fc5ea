package com.pelnora.mobile.react.preloadreact;

import android.os.Bundle;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.pelnora.mobile.base.BaseActivity;

/**
 * Hosts a ReactRootView running getMainComponentName() on the app's ReactInstanceManager, and tells
 * the manager of resume, pause and destroy so that bridge modules see the current activity.
 */
public abstract class PreLoadReactActivity extends BaseActivity {
    public abstract String getMainComponentName();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactRootView reactRootView = new ReactRootView(this);
        reactRootView.startReactApplication(getReactInstanceManager(), getMainComponentName());
        setContentView(reactRootView);
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }

    protected void onPause() {
        super.onPause();
        getReactInstanceManager().onHostPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        getReactInstanceManager().onHostDestroy(this);
    }

    /**
     * Bridge methods don't run on the UI thread, so the dialog is shown there.
     */
    public void showHud() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
    }

    public void dismissHud() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }
}
