// Stand-in for a logging library (outside code under an obfuscated name; see README). a(tag) gives
// a printer; the printer is its own type, so that its a(String, Object...) is not hidden behind
// the static a(String).
package com.e.a;

import android.util.Log;

import java.util.Arrays;

public class f {
    public static Printer a(String tag) {
        return new Printer(tag);
    }

    public static class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        public void a(String message, Object... args) {
            Log.d(tag, args.length == 0 ? message : message + " " + Arrays.toString(args));
        }

        public void b(String message) {
            Log.e(tag, message);
        }

        public void c(String message) {
            Log.w(tag, message);
        }
    }
}
