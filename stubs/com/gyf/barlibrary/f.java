// Stand-in for a status-bar helper library (outside code under an obfuscated name; see README).
// It only models the dark status-bar font: b() applies it to the window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.view.View;

public class f {
    private final Activity activity;
    private boolean darkFont;

    private f(Activity activity) {
        this.activity = activity;
    }

    public static f a(Activity activity) {
        return new f(activity);
    }

    /** Asks for a dark status-bar font. */
    public f a(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    /** A layout option of the library that this stand-in does not model. */
    public f b(boolean enable) {
        return this;
    }

    /** A layout option of the library that this stand-in does not model. */
    public f a() {
        return this;
    }

    public void b() {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
