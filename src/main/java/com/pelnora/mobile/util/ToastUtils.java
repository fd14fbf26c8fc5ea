package com.pelnora.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelnora.mobile.MainApplication;

/**
 * Toasts on the application context. Callable from any thread: the toast is posted to the UI
 * thread.
 */
public class ToastUtils {
    public static void showLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void showShort(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    private static void show(final String message, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.getInstance(), message, duration).show();
            }
        });
    }
}
