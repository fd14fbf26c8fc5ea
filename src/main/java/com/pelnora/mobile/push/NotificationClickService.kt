/*
 * Handles a notification tap on a worker thread. If the intent carries a NotificationEvent under
 * "notificationData", it opens ReactMainActivity when this app owns the top task and
 * SplashActivity otherwise, passing the event on. Any other payload is ignored.
 */
package com.pelnora.mobile.push

import android.app.ActivityManager
import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.pelnora.mobile.react.ReactMainActivity
import com.pelnora.mobile.ui.activity.SplashActivity

class NotificationClickService : IntentService("NotificationClick") {
    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            //获取通知传递过来的数据
            val data = it.getSerializableExtra("notificationData")
            val newIntent: Intent
            if (data is NotificationEvent) {
                newIntent = if (isAppInForeground(this)) {
                    //如果此时app打开着，则打开常规界面
                    Intent(this, ReactMainActivity::class.java)
                } else {
                    //如果app处于关闭状态，则打开缺省界面
                    Intent(this, SplashActivity::class.java)
                }
                newIntent.putExtra("notificationData", data)
                // NEW_TASK is needed because the activity is started from a service context, not
                // an activity.
                newIntent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(newIntent)
            }
        }
    }

    private fun <T : Context> isAppInForeground(context: T): Boolean {
        val activityManger = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the single topmost task is checked, and a null or empty list counts as not in
        // foreground.
        activityManger.getRunningTasks(1)?.takeIf { it.isNotEmpty() }?.let {
            val cn = it[0].topActivity
            if (cn?.getPackageName() == context.packageName) {
                return true
            }
        }
        return false
    }
}
