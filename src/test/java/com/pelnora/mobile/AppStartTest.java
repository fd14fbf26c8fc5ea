/*
 * Drives the app's start under Robolectric: the launcher intent runs SplashActivity, whose next
 * started intent runs ReactMainActivity. The test then reads the React root view, the native
 * modules, the context's current activity, the status bar flag and the service the app started. A
 * second test creates the React host with a saved-state bundle and checks that it restarts through
 * the splash screen.
 */
package com.pelnora.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.pelnora.mobile.push.GTPushService;
import com.pelnora.mobile.react.ReactMainActivity;
import com.pelnora.mobile.react.communication.ActivityModule;
import com.pelnora.mobile.react.communication.GetuiModule;
import com.pelnora.mobile.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start; the README's start command runs the first test, which prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Builds whichever Activity subclass the intent's component names and runs it through
     * Robolectric's setup (create, start, resume and show), so an intent taken from a shadow can
     * be followed on. A finishing activity is marked in the printed line because the splash screen
     * hands off and ends.
     */
    private static Activity launch(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        System.out.println("Started " + activity.getClass().getName() + (activity.isFinishing() ? ", which finished" : ""));
        return activity;
    }

    @Test
    public void launcherOpensTheReactHost() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The splash screen must have finished after it queued the next screen's intent on its
        // shadow.
        assertTrue(splash instanceof SplashActivity && splash.isFinishing());
        Activity main = launch(shadowOf(splash).getNextStartedActivity());
        assertTrue(main instanceof ReactMainActivity);

        // The React root is taken as the first child of the content frame, and the cast fails if
        // anything else is there first.
        ReactRootView root = (ReactRootView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        ActivityModule activityModule = AppTestSupport.reactContext().getNativeModule(ActivityModule.class);
        GetuiModule getuiModule = AppTestSupport.reactContext().getNativeModule(GetuiModule.class);
        // The light-status-bar flag gives dark icons and text, hence the name.
        boolean darkFont = (main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
        System.out.println("On screen: " + main.getClass().getSimpleName() + " hosting the React component " + root.getJSModuleName()
                + "; native modules " + activityModule.getName() + ", " + getuiModule.getName()
                + "; status bar font " + (darkFont ? "dark" : "light"));
        assertEquals("Root", root.getJSModuleName());
        assertNotNull(getuiModule);
        assertEquals(main, AppTestSupport.reactContext().getCurrentActivity());
        assertTrue(darkFont);
        // Only the next started service is read, so GTPushService must be the first service
        // started during launch.
        assertEquals(GTPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenRecreatedWithSavedStateRestartsTheApp() {
        // A non-null saved-state Bundle passed to create makes this a recreated screen, and only
        // create runs.
        ReactMainActivity main = Robolectric.buildActivity(ReactMainActivity.class).create(new Bundle()).get();
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masking with the three flags checks that each one is set, while other flags on the
        // intent are allowed.
        assertEquals(flags, restart.getFlags() & flags);
    }
}
