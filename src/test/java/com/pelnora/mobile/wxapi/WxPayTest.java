/*
 * Runs WeChat pay through ActivityModule.rnWxPay, with ReactMainActivity set up first, and checks
 * three steps: the PayReq built from the JS map, the pay responses given to WXPayEntryActivity
 * reaching the JS callback, and the refresh broadcast registering the app id of the latest pay.
 * The test reaches WechatPayHelper's SDK object by reflection to record the request. It builds
 * each response as an intent in the SDK's message format.
 */
package com.pelnora.mobile.wxapi;

import static com.pelnora.mobile.AppTestSupport.idle;
import static com.pelnora.mobile.AppTestSupport.reactContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.pelnora.mobile.pay.wechatpy.WechatPayHelper;
import com.pelnora.mobile.react.ReactMainActivity;
import com.pelnora.mobile.react.communication.ActivityModule;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** WeChat pay from rnWxPay to the JS callback; WeChat itself is missing here. */
@RunWith(RobolectricTestRunner.class)
public class WxPayTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();

    @Before
    public void startReactHost() {
        Robolectric.buildActivity(ReactMainActivity.class).setup();
    }

    /**
     * Every field but appId is fixed, and the callback keeps only the first argument of each call
     * in results.
     */
    private void pay(String appId) {
        WritableMap map = Arguments.createMap();
        map.putString("appId", appId);
        map.putString("partnerId", "1900000109");
        map.putString("prepayId", "wx201410272009");
        map.putString("package", "Sign=WXPay");
        map.putString("timeStamp", "1412000000");
        map.putString("nonceStr", "5K8264ILTKCH");
        map.putString("paySign", "C380BEC2BFD7");
        reactContext().getNativeModule(ActivityModule.class).rnWxPay(map, args -> results.add(args[0]));
    }

    /** The intent with which WeChat hands a pay response back to the app. */
    private static Intent payResponse(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The content names the app id used by pay, and the checksum extra comes from the SDK's
        // own helper over the same content, SDK version and package set in the other extras.
        String content = "weixin://sendresp?appid=wx1234";
        return new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
    }

    @Test
    public void payRequestIsBuiltFromTheMapAndSent() {
        List<PayReq> sent = new ArrayList<>();
        WechatPayHelper helper = WechatPayHelper.getInstance(app);
        // The helper's private api field is swapped for a proxy that records each PayReq passed to
        // sendReq and forwards every call to the real SDK object. The real object is put back
        // right after pay, before any assertion.
        Object sdk = ReflectionHelpers.getField(helper, "api");
        ReflectionHelpers.setField(helper, "api", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((PayReq) args[0]);
                    }
                    return method.invoke(sdk, args);
                }));
        pay("wx1234");
        ReflectionHelpers.setField(helper, "api", sdk);
        PayReq req = sent.get(0);
        // The map's package key lands in packageValue, and paySign lands in sign.
        assertEquals(Arrays.asList("wx1234", "1900000109", "wx201410272009", "Sign=WXPay", "1412000000", "5K8264ILTKCH", "C380BEC2BFD7"),
                Arrays.asList(req.appId, req.partnerId, req.prepayId, req.packageValue, req.timeStamp, req.nonceStr, req.sign));
    }

    @Test
    public void payResponseReachesTheJsCallback() {
        pay("wx1234");
        // Two responses follow one pay call: ERR_OK reaches the callback as 1 and ERR_USER_CANCEL
        // as 3, and the entry activity finishes after passing a response on.
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class, payResponse(BaseResp.ErrCode.ERR_OK)).create().get();
        assertTrue(paid.isFinishing());
        Robolectric.buildActivity(WXPayEntryActivity.class, payResponse(BaseResp.ErrCode.ERR_USER_CANCEL)).create();
        assertEquals(Arrays.<Object>asList(1, 3), results);
    }

    @Test
    public void refreshBroadcastRegistersTheLastPaysAppId() {
        pay("wx5678");
        // Logs are cleared so that the receiver's line is the first one under its tag.
        ShadowLog.clear();
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idle();
        assertEquals("AppRegister--------->onReceive", ShadowLog.getLogsForTag("debugTag").get(0).msg);
        // The registered id is the one from the latest pay, wx5678, read back from the helper.
        assertEquals("wx5678", WechatPayHelper.getInstance(app).getAppId());
    }
}
