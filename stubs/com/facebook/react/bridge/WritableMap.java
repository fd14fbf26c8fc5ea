// Stand-in for React Native (outside code; see README): a JS object built by native code.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);
}
