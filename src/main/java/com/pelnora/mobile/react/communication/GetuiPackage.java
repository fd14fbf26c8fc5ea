/*
 * React Native package that exposes ActivityModule and GetuiModule to JavaScript and adds no view
 * managers.
 */
package com.pelnora.mobile.react.communication;

import kotlin.collections.CollectionsKt;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public final class GetuiPackage implements ReactPackage {
    /**
     * Each call builds a new list and new module instances, bound to the given context.
     */
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        ArrayList<NativeModule> modules = new ArrayList<>();
        modules.add(new ActivityModule(reactContext));
        modules.add(new GetuiModule(reactContext));

        return modules;
    }
    
    
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
        return CollectionsKt.emptyList();
    }
}
