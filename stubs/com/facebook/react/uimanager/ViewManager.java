// Stand-in for React Native (outside code; see README): a native view exposed to JS.
package com.facebook.react.uimanager;

public abstract class ViewManager<T, C> {
}
