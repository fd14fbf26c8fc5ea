// Stand-in for React Native (outside code; see README): an Application that hosts React.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
