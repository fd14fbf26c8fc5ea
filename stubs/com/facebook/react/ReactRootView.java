// Stand-in for React Native (outside code; see README): the view that hosts a JS component. With
// no JS engine it stays empty and only records which component it runs.
package com.facebook.react;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private String jsModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        jsModuleName = moduleName;
        Log.i("ReactNative", "Running application " + moduleName);
    }

    public String getJSModuleName() {
        return jsModuleName;
    }
}
