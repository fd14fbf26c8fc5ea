/*
 * React Native host activity that passes push notification taps and payment results back to
 * JavaScript. onCreate registers it on the default EventBus and onDestroy unregisters it, so
 * wxPaySuccess gets IntHolder events only while it is alive. startWxPay and startCardPay store the
 * JavaScript callback that wxPaySuccess later invokes. A reused instance forwards notification
 * taps in onNewIntent.
 */
package com.pelnora.mobile.react;

import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.dravivio.csequickpaysdk.CardNoInputActivity;
import com.e.a.f;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.umeng.socialize.UMShareAPI;
import com.pelnora.mobile.holder.IntHolder;
import com.pelnora.mobile.pay.wechatpy.WechatPayHelper;
import com.pelnora.mobile.react.communication.GetuiModule;
import com.pelnora.mobile.react.preloadreact.PreLoadReactActivity;

import java.io.Serializable;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class ReactMainActivity extends PreLoadReactActivity implements ReactHostView {
    public static final ReactMainActivity.Companion Companion = new ReactMainActivity.Companion(null);
    private static final String TAG = "ReactMainActivity";

   
    private ReactPresenter presenter;

    private Callback successCallback;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new ReactPresenter(this);
        EventBus.getDefault().register(this);
    }
    
    
    /**
     * Only the fact of a tap goes to JavaScript: the event carries type notificationClicked and
     * none of the notificationData contents.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Serializable notificationData = intent.getSerializableExtra("notificationData");
        f.a("ReactMainActivity").a("onNewIntent:notificationData", notificationData);
        if(notificationData != null) {
            WritableMap params = Arguments.createMap();
            params.putString("type", "notificationClicked");
            GetuiModule.sendEvent("receiveRemoteNotification", params);
        }

    }

    @Override
    public void initView() {

    }

    /**
     * Passing results on to UMShareAPI lets Umeng share and login flows started from here finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);


    }


    public void onDestroy( )
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    
    public void onBackPressed() {
        super.onBackPressed();
    }

    
    /**
     * Calls the framework's back handling directly, skipping the override in this class.
     */
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * The component name "Root" that this activity gives the superclass for its React root.
     */
    @Override
    public String getMainComponentName() {
        return "Root";
    }
    
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Runs on the main thread. The callback stays stored after use, so a later IntHolder event
     * calls whichever callback was set last.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void wxPaySuccess(IntHolder paySuccess) {
        Callback callback = this.successCallback;
        if(callback != null) {
            callback.invoke(paySuccess.getValue());
        }

    }


    @Override
    public void initStatusBar() {
        com.gyf.barlibrary.f.a(this).a(true).a().b();
    }

    /**
     * @function  微信支付
     *
     */
    public final void startWxPay(PayReq req, Callback success) {
        // Both payment paths share successCallback, so starting one payment replaces the callback
        // of any pending one.
        this.successCallback = success;
        WechatPayHelper.getInstance(this).pay(req);
    }
    
    
    public final void startCardPay(String payOrderNo, Callback success) {
        this.successCallback = success;
        CardNoInputActivity.startQuickPay(this,payOrderNo);
    }

    /**
     * Returning 0 makes BaseActivity skip layout inflation while still running its hooks.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Empty companion; only the marker constructor, which delegates to the private one, can create
     * it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
