package org.apache.weex.commons;

import android.app.Application;

/**
 * The application that the Weex pages run in.
 */
public class WXBaseApplication extends Application {
    private static WXBaseApplication instance;

    /**
     * True while an activity of the app is started.
     */
    public boolean appInForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static WXBaseApplication getInstance() {
        return instance;
    }
}
