/*
 * Reports the outcome of an image share started by rnShareImageWithTypeNum. Success and cancel
 * show long toasts, and start, error and cancel details are passed to f.a.
 */
package com.pelnora.mobile.react.communication

import com.e.a.f
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelnora.mobile.util.ToastUtils

internal class ImageShareListener : UMShareListener {
    override fun onStart(share_media: SHARE_MEDIA) {
        f.a(ActivityModule.TAG + ",onStart() called with: " + "share_media = [" + share_media + "]")
    }

    override fun onResult(share_media: SHARE_MEDIA) {
        ToastUtils.showLong("分享成功")
    }

    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
        f.a(ActivityModule.TAG + ",onError() called with: " + "share_media = [" + share_media +
                "], throwable = [" + throwable + "]")
        val msg = throwable.message
        // Only errors whose message contains that code show a toast. A null message or any other
        // error shows the user nothing.
        if (msg != null && msg.contains("2008") /*未安装微信*/) {
            ToastUtils.showShort("未安装微信")
        }
    }

    override fun onCancel(share_media: SHARE_MEDIA) {
        ToastUtils.showLong("取消分享")
        f.a(ActivityModule.TAG + ",onCancel() called with: " + "share_media = [" + share_media + "]")
    }

}
