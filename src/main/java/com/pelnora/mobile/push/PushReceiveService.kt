/*
 * Receives push SDK callbacks. A transmitted payload is decoded as UTF-8 JSON into a
 * NotificationEvent and shown as a local notification whose tap is routed through
 * NotificationClickService. Arrival and click of SDK-shown notifications are forwarded to the
 * React side through GetuiModule.sendEvent as "receiveRemoteNotification" maps, told apart by a
 * type field. The notification manager and its channel are set up on the first shown notification
 * and then reused. Several callbacks are left empty.
 */
package com.pelnora.mobile.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import com.e.a.f
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.pelnora.mobile.R
import com.pelnora.mobile.react.communication.GetuiModule

class PushReceiveService : GTIntentService() {
    /**
     * Stays null until the first showNotification call, which fetches the manager and registers
     * the channel and group.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Gson is built on first use only, through gson.
     */
    private val gsonLazy = lazy { Gson() }
    private val channelId = "com.example.app"
    /**
     * The group reuses the channel's id string, so setGroup and the registered channel group get
     * the same value.
     */
    private val groupId = channelId

    override fun onReceiveServicePid(context: Context, pid: Int) {
    }

    override fun onReceiveMessageData(context: Context, gtTransmitMessage: GTTransmitMessage) {
        val pushMsgStr = String(gtTransmitMessage.payload, Charsets.UTF_8)
        f.a("PushReceiverService").a("PushMsgStr======$pushMsgStr")
        val params: WritableMap = Arguments.createMap()
        params.putString("type", "notificationArrived")
        // The arrival event is sent before parsing, carries only the type, and goes out even when
        // the payload is not valid JSON.
        GetuiModule.sendEvent("receiveRemoteNotification", params)
        // A payload that fails to parse makes fromJson return null, so no notification is shown.
        fromJson(pushMsgStr, NotificationEvent::class.java)?.let {
            //启动服务来处理点击事件
            val toIntent = Intent(context, NotificationClickService::class.java)
            toIntent.putExtra("notificationData", it)
            // increaseId is both the PendingIntent request code and the notification id. Distinct
            // ids therefore get separate intents. A repeated id replaces the earlier notification,
            // and FLAG_UPDATE_CURRENT swaps in the new event as the extras.
            val toService = PendingIntent.getService(context, it.increaseId, toIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            showNotification(context, it.increaseId, it.title, it.content, toService)
        }
    }

    /**
     * 通知到达回调函数
     *
     * @param message 通知消息
     */
    override fun onNotificationMessageArrived(context: Context, message: GTNotificationMessage) {
        f.a("GTIntentService")
                .a("onNotificationMessageArrived -> "
                        + "appid = " + message.appid
                        + "\ntaskid = " + message.taskId
                        + "\nmessageid = " + message.messageId
                        + "\npkg = " + message.pkgName
                        + "\ncid = " + message.clientId
                        + "\ntitle = " + message.title
                        + "\ncontent = " + message.content)
        // Unlike the transmitted-payload path, this map also carries the task id, message id,
        // title and content.
        val params: WritableMap = Arguments.createMap()
        params.putString("type", "notificationArrived")
        params.putString("taskId", message.taskId)
        params.putString("messageId", message.messageId)
        params.putString("title", message.title)
        params.putString("content", message.content)
        GetuiModule.sendEvent("receiveRemoteNotification", params)
    }

    /**
     * 通知点击回调函数
     *
     * @param message 通知消息
     */
    override fun onNotificationMessageClicked(context: Context, message: GTNotificationMessage) {
        f.a("GTIntentService")
                .a("onNotificationMessageClicked -> "
                        + "appid = " + message.appid
                        + "\ntaskid = " + message.taskId
                        + "\nmessageid = " + message.messageId
                        + "\npkg = " + message.pkgName
                        + "\ncid = " + message.clientId
                        + "\ntitle = " + message.title
                        + "\ncontent = " + message.content)
        val params: WritableMap = Arguments.createMap()
        // The event name is the same as for arrival, so the React side can tell a click from an
        // arrival only by this type.
        params.putString("type", "notificationClicked")
        params.putString("taskId", message.taskId)
        params.putString("messageId", message.messageId)
        params.putString("title", message.title)
        params.putString("content", message.content)
        GetuiModule.sendEvent("receiveRemoteNotification", params)
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
    }

    override fun onReceiveCommandResult(context: Context, gtCmdMessage: GTCmdMessage) {
    }

    override fun onReceiveClientId(context: Context, s: String) {
    }

    private fun showNotification(context: Context, id: Int, contentTitle: String, contentText: String, intent: PendingIntent) {
        val notification = NotificationCompat.Builder(context, channelId)
            .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setGroup(groupId)
            .setColor(ContextCompat.getColor(context, R.color.C2))
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.push)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.drawable.push_small))
            .setContentIntent(intent)
            .build()
        // The channel and group are created only on the branch that first obtains the manager, so
        // they are registered at most once per service instance.
        if (notificationManager == null) {
            notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (notificationManager == null) {
                f.a("PushReceiverService").b("NotificationManager object get fail")
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later, a notification posted to a channel that was never
                // created is not shown, so this must run before notify.
                notificationManager!!.createNotificationChannel(NotificationChannel(channelId, "消息通知", NotificationManager.IMPORTANCE_HIGH))
                notificationManager!!.createNotificationChannelGroup(NotificationChannelGroup(groupId, "消息通知"))
            }
        }
        notificationManager!!.notify(id, notification)
    }

    /**
     * Any exception from parsing is logged with the raw JSON and the target class name, then
     * turned into null, so callers need only a null check.
     */
    private fun <T> fromJson(json: String, clazz: Class<T>): T? {
        try {
            return gson.fromJson(json, clazz)
        } catch (e: Exception) {
            f.a("PushReceiverService").c("json Error----$json--to--${clazz.simpleName}")
        }
        return null
    }

    private val gson: Gson
        get() = gsonLazy.value
}
