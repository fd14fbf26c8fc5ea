/*
 * Runs on the UI thread from statusBarDarkFont and passes the activity and the darkFont flag into
 * a chain of f calls.
 */
package com.pelnora.mobile.react.communication

import android.app.Activity
import com.gyf.barlibrary.f

internal class StatusBarFontRunnable(private val mActivity: Activity, private val darkFont: Boolean) : Runnable {

    override fun run() {
        f.a(mActivity).a(darkFont).a().b()
    }
}
