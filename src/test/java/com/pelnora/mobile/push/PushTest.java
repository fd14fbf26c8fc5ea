/*
 * Calls PushReceiveService's callbacks directly and checks what reaches JS, through the
 * ReactNativeJS log that AppTestSupport reads, and what the NotificationManager shadow holds. A
 * transmitted payload becomes a notification keyed by its increaseId, and tapping it sends an
 * intent to NotificationClickService. The tap tests run that service by hand and follow the
 * activity it starts: ReactMainActivity when it tops the running tasks, and SplashActivity when no
 * tasks are set.
 */
package com.pelnora.mobile.push;

import static com.pelnora.mobile.AppTestSupport.jsCalls;
import static com.pelnora.mobile.AppTestSupport.reactContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.pelnora.mobile.react.ReactMainActivity;
import com.pelnora.mobile.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** Push callbacks as the push host calls them, and taps on the notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * increaseId 7 becomes the notification id and the NotificationEvent id checked below, and
     * title and content become the notification's title and text.
     */
    private static final String PAYLOAD = "{\"increaseId\":7,\"bizType\":2,\"title\":\"到账提醒\",\"content\":\"您有一笔退款已到账\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private PushReceiveService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        reactContext();
        // setupService runs the service's onCreate before any callback is called on it.
        service = Robolectric.setupService(PushReceiveService.class);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void transmittedPayloadNotifiesJsAndPostsANotification() {
        service.onReceiveMessageData(app, new GTTransmitMessage(PAYLOAD.getBytes()));
        // For a transmitted payload the arrived event carries only its type, not the payload's
        // fields.
        assertTrue(jsCalls().contains("emit receiveRemoteNotification {type=notificationArrived}"));
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("到账提醒", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一笔退款已到账", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.example.app", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationClickService.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the whole NotificationEvent as a Serializable extra, not just its
        // id.
        assertEquals(7, ((NotificationEvent) tap.getSerializableExtra("notificationData")).getIncreaseId());
    }

    @Test
    public void malformedPayloadNotifiesJsOnly() {
        // The JSON is truncated and its increaseId is a string, so JS still hears of the arrival
        // but no notification is posted.
        service.onReceiveMessageData(app, new GTTransmitMessage("{\"increaseId\":\"seven\"".getBytes()));
        assertTrue(jsCalls().contains("emit receiveRemoteNotification {type=notificationArrived}"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void shownNotificationsReachJs() {
        GTNotificationMessage message = new GTNotificationMessage("app1", "task1", "msg1", app.getPackageName(), "cid1", "活动", "周末满减");
        service.onNotificationMessageArrived(app, message);
        service.onNotificationMessageClicked(app, message);
        // For a message shown by the push host, both events carry its task id, message id, title
        // and content.
        assertTrue(jsCalls().contains("emit receiveRemoteNotification {type=notificationArrived, taskId=task1, messageId=msg1, title=活动, content=周末满减}"));
        assertTrue(jsCalls().contains("emit receiveRemoteNotification {type=notificationClicked, taskId=task1, messageId=msg1, title=活动, content=周末满减}"));
    }

    /**
     * Posts the sample payload, takes the PendingIntent saved in its notification, and runs
     * NotificationClickService's onHandleIntent on it directly. It returns the activity intent the
     * service started, or null if the service started none.
     */
    private Intent tap() {
        service.onReceiveMessageData(app, new GTTransmitMessage(PAYLOAD.getBytes()));
        Intent tap = shadowOf(shadowOf(notifications).getNotification(7).contentIntent).getSavedIntent();
        NotificationClickService clickService = Robolectric.setupService(NotificationClickService.class);
        clickService.onHandleIntent(tap);
        return shadowOf(clickService).getNextStartedActivity();
    }

    @Test
    public void tapWithTheAppInFrontOpensTheReactHost() {
        ActivityController<ReactMainActivity> host = Robolectric.buildActivity(ReactMainActivity.class).setup();
        // A single running task topped by ReactMainActivity is what sets this case apart from the
        // closed-app test, where no tasks are set.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ReactMainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent open = tap();
        assertEquals(ReactMainActivity.class.getName(), open.getComponent().getClassName());
        // Delivering the intent to the live host with newIntent is what emits the clicked event,
        // which carries only its type.
        host.newIntent(open);
        assertTrue(jsCalls().contains("emit receiveRemoteNotification {type=notificationClicked}"));
    }

    @Test
    public void tapWithTheAppClosedGoesThroughTheSplash() {
        Intent open = tap();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // The splash passes the NotificationEvent extra on to the React host it starts.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ReactMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, ((NotificationEvent) next.getSerializableExtra("notificationData")).getIncreaseId());
    }

    @Test
    public void tapWithoutANotificationEventOpensNothing() {
        NotificationClickService clickService = Robolectric.setupService(NotificationClickService.class);
        // The extra has the right key but holds a String, not a NotificationEvent, and no activity
        // is started.
        clickService.onHandleIntent(new Intent(app, NotificationClickService.class).putExtra("notificationData", "7"));
        assertNull(shadowOf(clickService).getNextStartedActivity());
    }
}
