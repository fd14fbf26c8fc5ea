/*
 * Handles the dial button of the dialog opened by rnCallPhone, opening the dialer with the number
 * filled in.
 */
package com.pelnora.mobile.react.communication

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

internal class DialPhoneListener(private val phoneNum: String, private val mActivity: Activity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // ACTION_DIAL only fills in the number, so no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mActivity.startActivity(intent)
    }
}
