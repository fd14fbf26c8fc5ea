// Stand-in for React Native (outside code; see README): a JS object read by native code.
package com.facebook.react.bridge;

public interface ReadableMap {
    String getString(String name);
}
