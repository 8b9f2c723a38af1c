/*
 * Stand-in for the Weex SDK (no registry serves it): the engine set-up and the registry of the
 * modules and components that JS reaches by name. It registers the built-in "storage" module.
 */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.appfram.storage.WXStorageModule;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static volatile boolean sInitialized;
    static final Map<String, Class<? extends WXModule>> MODULES = new HashMap<>();
    static final Map<String, Class<? extends WXComponent>> COMPONENTS = new HashMap<>();

    public static void initialize(Application application) {
        WXEnvironment.sApplication = application;
        registerModule("storage", WXStorageModule.class);
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        MODULES.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        COMPONENTS.put(type, componentClass);
        return true;
    }
}
