/*
 * Calls ActivityModule's methods the way JS would, on the module from the live React context,
 * after a ReactMainActivity has been set up before each test. The effects are checked through
 * Robolectric shadows: dialogs, toasts, pending transitions, started intents, the clipboard, cache
 * files and the emitted-event log. Work that the module posts to the UI thread is flushed with
 * idle before it is read. The last two tests change the context's current activity: with none, no
 * call has an effect; with another activity, the HUD and quick pay do nothing.
 */
package com.pelnora.mobile.react.communication;

import static com.pelnora.mobile.AppTestSupport.idle;
import static com.pelnora.mobile.AppTestSupport.jsCalls;
import static com.pelnora.mobile.AppTestSupport.reactContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.pelnora.mobile.R;
import com.pelnora.mobile.react.ReactMainActivity;
import com.pelnora.mobile.widget.LoadingDialog;
import com.sobot.chat.SobotChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ActivityModule's methods called as JS calls them, on the React host's module. */
@RunWith(RobolectricTestRunner.class)
public class ActivityModuleTest {
    private ReactMainActivity activity;
    private ActivityModule module;
    private final List<Object> callbackArgs = new ArrayList<>();
    /**
     * Each invocation adds its arguments as one list, so a call with no arguments shows up as an
     * empty list.
     */
    private final Callback callback = args -> callbackArgs.add(Arrays.asList(args));

    @Before
    public void startReactHost() {
        // setup takes the host through create, start and resume, which makes it the React
        // context's current activity.
        activity = Robolectric.buildActivity(ReactMainActivity.class).setup().get();
        module = reactContext().getNativeModule(ActivityModule.class);
    }

    /**
     * Toasts are posted to the UI thread, so the looper is idled before the latest one is read,
     * and the duration check tells long toasts from short ones.
     */
    private static void assertToast(String text, int duration) {
        idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(duration, ShadowToast.getLatestToast().getDuration());
    }

    /**
     * Reads the first item of the primary clip, and throws if nothing was ever copied.
     */
    private String clipboard() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Installing a package under this name on the package manager shadow is all the share paths
     * see of WeChat being present.
     */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    @Test
    public void hudShowsThenGoes() {
        module.rnShowHUD();
        idle();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud instanceof LoadingDialog && hud.isShowing());
        module.rnDismissHUD();
        idle();
        assertFalse(hud.isShowing());
    }

    @Test
    public void messageHudsCloseTheHudAndToast() {
        module.rnShowHUD();
        // An error HUD first closes the spinner shown above and then shows a long toast; success
        // is long too, and info is short.
        module.rnShowErrorHUD("网络错误");
        assertToast("网络错误", Toast.LENGTH_LONG);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        module.rnShowSuccessHUD("保存成功");
        assertToast("保存成功", Toast.LENGTH_LONG);
        module.rnShowInfoHUD("请稍候");
        assertToast("请稍候", Toast.LENGTH_SHORT);
    }

    @Test
    public void dismissFinishesWithItsAnimations() {
        ShadowActivity screen = shadowOf(activity);
        // A right dismiss finishes the screen and sets its pending transition, and the bottom
        // dismiss then overwrites both animation ids on the same shadow.
        module.rnActivityRightDismiss();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.in_from_right, screen.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.out_to_left, screen.getPendingTransitionExitAnimationResourceId());
        module.rnActivityBottomDismiss();
        assertEquals(R.anim.push_bottom_in, screen.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_bottom_out, screen.getPendingTransitionExitAnimationResourceId());
    }

    private void shareUrl(int typeNum, String url) {
        // The thumbnail URL is derived from the page URL, and the callback collects whatever the
        // module reports.
        module.rnShareUrlWithTypeNum(typeNum, url, "标题", "副标题", url + ".png", callback);
    }

    @Test
    public void shareUrlByTypeNum() {
        // Type 1 copies the URL and toasts; type 3 without the package toasts that WeChat is
        // missing; after the install, type 4 reports success with a long toast.
        shareUrl(1, "https://example.com/a");
        assertEquals("https://example.com/a", clipboard());
        assertToast("复制成功!", Toast.LENGTH_SHORT);
        shareUrl(3, "https://example.com/b");
        assertToast("未安装微信", Toast.LENGTH_SHORT);
        installWeChat();
        shareUrl(4, "https://example.com/c");
        assertToast("分享成功", Toast.LENGTH_LONG);

        // Toasts are reset so that the null check proves type 2 shows none, and the clipboard
        // still holds the first URL, so type 2 copies nothing either.
        ShadowToast.reset();
        shareUrl(2, "https://example.com/d");
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("https://example.com/a", clipboard());
    }

    @Test
    public void shareImageByTypeNum() {
        installWeChat();
        // Sharing an image with type 4 ends in the same success toast as sharing a URL.
        module.rnShareImageWithTypeNum(4, "file:///sdcard/share.png", "副标题", callback);
        assertToast("分享成功", Toast.LENGTH_LONG);
    }

    @Test
    public void statusBarFont() {
        View decor = activity.getWindow().getDecorView();
        // false clears the light-status-bar flag and true sets it, giving a dark font. Each change
        // is posted, hence the idles.
        module.statusBarDarkFont(false);
        idle();
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        module.statusBarDarkFont(true);
        idle();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void customerServiceChatOpensForTheUid() {
        module.rnPushIntoCustomerServiceChatVC("user-42");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(SobotChatActivity.class.getName(), chat.getComponent().getClassName());
        // The uid from JS is passed on as the chat activity's uid extra.
        assertEquals("user-42", chat.getStringExtra("uid"));
    }

    @Test
    public void setClipboardString() {
        module.setClipboardString("订单号 A1");
        assertEquals("订单号 A1", clipboard());
    }

    @Test
    public void cacheSizeAndCleaning() throws Exception {
        // One file goes in the internal cache and one in an img folder of the external cache, so
        // the size covers both directories.
        File images = new File(activity.getExternalCacheDir(), "img");
        images.mkdirs();
        for (File file : new File[]{new File(activity.getCacheDir(), "http.tmp"), new File(images, "a.jpg")}) {
            RandomAccessFile data = new RandomAccessFile(file, "rw");
            // 524288 + 1310720 = 1835008 bytes, which divided by 1048576 gives the 1.75MB
            // reported; after cleaning, the same call reports 0.00MB, with two decimals.
            data.setLength(file.getName().equals("a.jpg") ? 524288 : 1310720);
            data.close();
        }
        module.rnGetCacheAndTempMB(callback);
        module.rnCleanCacheAndTemp(callback);
        module.rnGetCacheAndTempMB(callback);
        // The clean call invokes its callback with no arguments, seen as the empty list between
        // the two sizes.
        assertEquals(Arrays.asList(Arrays.asList("1.75MB"), Arrays.asList(), Arrays.asList("0.00MB")), callbackArgs);
        // Cleaning empties the cache directory but leaves it in place.
        assertTrue(activity.getCacheDir().isDirectory());
    }

    @Test
    public void callPhoneAsksFirst() {
        // The number is shown first in a dialog that can't be cancelled, and only its positive
        // button starts the intent, which is a dial intent that opens the dialer rather than
        // placing the call.
        module.rnCallPhone("10086");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("10086", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("拨打", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        module.rnCallPhone("95588");
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The first call's dial intent was already taken off the queue, so null here means the
        // cancelled call started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sendEventEmitsTypeAndValue() {
        // The first argument is the event name, and the rest become the type plus one key and its
        // value in the map sent to JS.
        module.sendEvent("payResult", "pay", "status", "ok");
        assertTrue(jsCalls().contains("emit payResult {type=pay, status=ok}"));
    }

    @Test
    public void withoutCurrentActivityNothingHappens() {
        // onHostDestroy leaves the context without a current activity, so none of these calls
        // shows a dialog, toasts or finishes the screen.
        reactContext().onHostDestroy(activity);
        module.rnShowHUD();
        module.rnShowErrorHUD("网络错误");
        module.rnActivityRightDismiss();
        module.rnCallPhone("10086");
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otherCurrentActivityHasNoHudAndNoPay() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity becomes current: the HUD and quick pay start nothing on either
        // activity, while an info toast still shows.
        reactContext().onHostResume(other);
        module.rnShowHUD();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        module.rnQuickPay("Q1", callback);
        assertNull(shadowOf(other).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
        module.rnShowInfoHUD("仍有提示");
        assertToast("仍有提示", Toast.LENGTH_SHORT);
    }
}
