/*
 * Keeps the one Application object reachable from static code, gives React Native a host whose
 * only package is GetuiPackage, and starts Getui push when the app is created.
 */
package com.pelnora.mobile;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.igexin.sdk.PushManager;
import com.pelnora.mobile.push.GTPushService;
import com.pelnora.mobile.push.PushReceiveService;
import com.pelnora.mobile.react.communication.GetuiPackage;

import java.util.Collections;
import java.util.List;

/**
 * The app: hosts React Native with GetuiPackage and connects push to its host.
 */
public class MainApplication extends Application implements ReactApplication {
    /**
     * Set in onCreate, so getInstance returns null until then; ToastUtils shows its toasts on this
     * object.
     */
    private static MainApplication instance;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new GetuiPackage());
        }
    };

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Push is initialized with GTPushService first, then PushReceiveService is registered with
        // the same manager.
        PushManager.getInstance().initialize(this, GTPushService.class);
        PushManager.getInstance().registerPushIntentService(this, PushReceiveService.class);
    }
}
