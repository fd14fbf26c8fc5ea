package com.pelnora.mobile.react.communication;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Emits push events to JS through the React context it was made with, the latest one made. A push
 * that comes before any React context exists is not sent.
 */
public class GetuiModule extends ReactContextBaseJavaModule {
    private static ReactApplicationContext reactContext;

    public GetuiModule(ReactApplicationContext reactContext) {
        super(reactContext);
        GetuiModule.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "GetuiModule";
    }

    public static void sendEvent(String eventName, WritableMap params) {
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }
}
