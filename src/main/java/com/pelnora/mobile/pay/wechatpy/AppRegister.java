/*
 * When its broadcast arrives, registers the app with WeChat using the app id that WechatPayHelper
 * saved in its last pay call; before any payment that id is null.
 */
package com.pelnora.mobile.pay.wechatpy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */

    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        WXAPIFactory.createWXAPI(context, null).registerApp(WechatPayHelper.getInstance(context).getAppId());
        Log.e("debugTag","AppRegister--------->onReceive");
    }
}
