/*
 * Bridges React Native calls to native actions on the current activity: the loading HUD and
 * toasts, closing the activity with a transition, WeChat sharing and payment, card payment,
 * customer-service chat, the clipboard, the cache, and dialing. Most methods that use
 * currentActivity read it at call time and do nothing if it is null or not a ReactMainActivity.
 * The sharing methods and the chat method do not check it. Share outcomes go to UrlShareListener
 * or ImageShareListener, and the dial button goes to DialPhoneListener. sendEvent works the other
 * way, emitting a map to JavaScript through RCTDeviceEventEmitter.
 */
package com.pelnora.mobile.react.communication

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.sobot.chat.SobotApi
import com.sobot.chat.api.model.Information
import com.tencent.mm.opensdk.modelpay.PayReq
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.pelnora.mobile.MainApplication
import com.pelnora.mobile.R
import com.pelnora.mobile.react.ReactMainActivity
import com.pelnora.mobile.util.CacheUtils
import com.pelnora.mobile.util.ToastUtils
import java.io.File
import java.net.URI

class ActivityModule : ReactContextBaseJavaModule {
    private val reactContext: ReactApplicationContext
    private var defaultSharedPreferences: SharedPreferences? = null

    /**
     * JavaScript reaches this module through NativeModules under this name, so renaming it breaks
     * every JS caller.
     */
    override fun getName(): String {
        return "ActivityModule"
    }

    constructor(reactContext: ReactApplicationContext) : super(reactContext) {
        this.reactContext = reactContext
    }

    /**
     * enableLiveReload returns false, so the HUD shows whenever the current activity is a
     * ReactMainActivity.
     */
    @ReactMethod
    fun rnShowHUD() {
        val activity = currentActivity
        if (activity is ReactMainActivity && !this.enableLiveReload()) {
            activity.showHud()
        }
    }

    @ReactMethod
    fun rnDismissHUD() {
        val activity = currentActivity
        if (activity is ReactMainActivity && !this.enableLiveReload()) {
            activity.dismissHud()
        }
    }

    /**
     * Any loading HUD is dismissed before the toast. The success variant behaves the same, and the
     * info variant uses a short toast.
     */
    @ReactMethod
    fun rnShowErrorHUD(message: String) {
        if (currentActivity != null) {
            rnDismissHUD()
            ToastUtils.showLong(message)
        }
    }

    @ReactMethod
    fun rnShowSuccessHUD(message: String) {
        if (currentActivity != null) {
            rnDismissHUD()
            ToastUtils.showLong(message)
        }
    }

    @ReactMethod
    fun rnShowInfoHUD(message: String) {
        if (currentActivity != null) {
            rnDismissHUD()
            ToastUtils.showShort(message)
        }
    }

    @ReactMethod
    fun rnActivityRightDismiss() {
        val mActivity = currentActivity
        if (mActivity != null) {
            // overridePendingTransition has to come right after finish so that Android applies it
            // to this exit.
            mActivity.finish()
            mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        }
    }

    @ReactMethod
    fun rnActivityBottomDismiss() {
        val mActivity = currentActivity
        if (mActivity != null) {
            // Same as the right dismiss, but with the bottom push animations.
            mActivity.finish()
            mActivity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out)
        }
    }

    /**
     * Fixed at false, so the HUD methods never skip because of it.
     */
    private fun enableLiveReload(): Boolean {
        return false
    }

    /**
     * @param typeNum 微信好友是3，微信朋友圈是4，复制链接是1
     * @param title 分享标题
     * @param subtitle 分享副标题
     * @param imgUrl 分享图片
     * @param url 链接地址
     * @param callback 回调
     */
    @ReactMethod
    fun rnShareUrlWithTypeNum(typeNum: Int, url: String, title: String, subtitle: String, imgUrl: String, callback: Callback) {
        // The web card uses subtitle as its description and imgUrl as its thumbnail. It is built
        // before typeNum is checked.
        val thumb = UMImage(currentActivity, imgUrl)
        val web = UMWeb(url)
        web.title = title
        web.setThumb(thumb)
        web.description = subtitle

        // With 3 the card goes to WeChat friends and with 4 to Moments. With 1 the url is copied
        // and a toast is shown. Any other number does nothing.
        when (typeNum) {
            3, 4 -> ShareAction(currentActivity).setPlatform(if (typeNum == 3) SHARE_MEDIA.WEIXIN else SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(UrlShareListener()).share()
            1 -> {
                setClipboardString(url)
                ToastUtils.showShort("复制成功!")
            }
        }
    }

    @ReactMethod
    fun rnShareImageWithTypeNum(typeNum: Int, imgPath: String, subtitle: String, callback: Callback) {
        // imgPath must be an absolute file URI, for example a file: path; File(URI) throws
        // IllegalArgumentException for other schemes. The image also serves as its own thumbnail.
        val image = UMImage(currentActivity, File(URI(imgPath)))
        image.setThumb(image)

        when (typeNum) {
            3, 4 -> ShareAction(currentActivity).setPlatform(if (typeNum == 3) SHARE_MEDIA.WEIXIN else SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(image).setCallback(ImageShareListener()).share()
        }
    }

    @ReactMethod
    fun statusBarDarkFont(darkFont: Boolean) {
        val mActivity = currentActivity
        if (mActivity != null) {
            // React methods run off the main thread, and status bar changes must run on the UI
            // thread.
            mActivity.runOnUiThread(StatusBarFontRunnable(mActivity, darkFont))
        }
    }

    /**
     * @param wxPay 微信支付所需的基本信息
     * @param success 成功回调
     */
    @ReactMethod
    fun rnWxPay(wxPay: ReadableMap, success: Callback) {
        // The JS keys "package" and "paySign" map onto packageValue and sign; the other keys keep
        // their names.
        val wxInfo = PayReq()
        wxInfo.appId = wxPay.getString("appId")
        wxInfo.partnerId = wxPay.getString("partnerId")
        wxInfo.prepayId = wxPay.getString("prepayId")
        wxInfo.packageValue = wxPay.getString("package")
        wxInfo.timeStamp = wxPay.getString("timeStamp")
        wxInfo.nonceStr = wxPay.getString("nonceStr")
        wxInfo.sign = wxPay.getString("paySign")

        // The success callback is handed to the activity only here. In any other activity it is
        // never invoked.
        if (currentActivity is ReactMainActivity) {
            (currentActivity as ReactMainActivity).startWxPay(wxInfo, success)
        }
    }

    /**
     * @param payInfo 卡支付信息,一键支付
     * @param success 成功回调
     */
    @ReactMethod
    fun rnQuickPay(payInfo: String, success: Callback) {
        // payInfo is passed through unparsed, and success is never invoked unless the activity is
        // a ReactMainActivity.
        if (currentActivity is ReactMainActivity) {
            (currentActivity as ReactMainActivity).startCardPay(payInfo, success)
        }
    }

    @ReactMethod
    fun rnPushIntoCustomerServiceChatVC(sid: String) {
        val info = Information()
        // sid becomes the chat user id.
        info.uid = sid
        // Sobot app key
        info.appkey = "YOUR_SOBOT_APP_KEY"
        SobotApi.startSobotChat(currentActivity, info)
    }

    @ReactMethod
    @SuppressLint("DeprecatedMethod")
    fun setClipboardString(text: String) {
        val cm = reactContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // HONEYCOMB is API 11. Older devices fall back to the deprecated text setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text))
        } else {
            //noinspection deprecation
            cm.text = text
        }
    }

    @ReactMethod
    fun rnGetCacheAndTempMB(success: Callback) {
        val context = MainApplication.getInstance()
        // The callback is invoked once, with whatever CacheUtils.getCacheSize returns.
        success.invoke(CacheUtils.getCacheSize(context))
    }

    @ReactMethod
    fun rnCleanCacheAndTemp(success: Callback) {
        try {
            val context = MainApplication.getInstance()
            CacheUtils.clearHttpCache(context)
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            // Because this is in finally, JS gets its single callback even if clearing throws. The
            // exception is only printed.
            success.invoke()
        }
    }

    @ReactMethod
    fun rnCallPhone(phoneNum: String) {
        val activity = currentActivity
        if (activity != null) {
            // The dialog can't be dismissed by tapping outside it. Cancel just closes it, and the
            // dial button hands the number to DialPhoneListener.
            AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(phoneNum)
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setPositiveButton(R.string.dialog_tel, DialPhoneListener(phoneNum, activity))
                    .show()
        }
    }

    /**
     * For example, ("evt", "login", "token", "abc") emits {type: "login", token: "abc"}. If key is
     * "type", value replaces the type.
     */
    fun sendEvent(eventName: String, type: String, key: String, value: String) {
        val event = Arguments.createMap()
        event.putString("type", type)
        event.putString(key, value)

        sendEvent(eventName, event)
    }

    fun sendEvent(eventName: String, params: WritableMap) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, params)
    }

    companion object {
        /**
         * Used as the prefix of the strings the share listeners build.
         */
        @JvmField
        var TAG = "ActivityModule"
    }

}
