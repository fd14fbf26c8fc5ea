/*
 * Process-wide entry point for WeChat payments: getInstance builds one helper and reuses it. pay
 * registers the request's app id with the WeChat API, stores the id for AppRegister, then sends
 * the request.
 */
package com.pelnora.mobile.pay.wechatpy;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatPayHelper {
    private IWXAPI api;
    private static WechatPayHelper instance;

    private String appId;//微信支付的appId

    public static WechatPayHelper getInstance(Context context){
        // The helper keeps the application context, so it does not hold on to the calling
        // activity.
        if (instance == null) {
            instance = new WechatPayHelper(context.getApplicationContext());
        }

        return instance;
    }

    private WechatPayHelper(Context context) {
        //创建微信API实例
        api = WXAPIFactory.createWXAPI(context, null);
    }

    public void pay(PayReq payReq){
        this.appId = payReq.appId;//保存一下，之后通过broadcast注册的时候使用
        api.registerApp(payReq.appId);
        api.sendReq(payReq);
    }

    public String getAppId() {
        return appId;
    }
}
