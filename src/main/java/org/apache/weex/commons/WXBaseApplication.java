package org.apache.weex.commons;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * The application that the Weex pages run in. It tracks whether an activity of the app is started
 * and, on each change, broadcasts ACTION_RUN_BACK with the boolean extra "RunBack" (true when the
 * app went to the background).
 */
public class WXBaseApplication extends Application {
    public static final String ACTION_RUN_BACK = "course.lf.app.action.RUN_BACK";
    private static WXBaseApplication instance;

    /**
     * True while an activity of the app is started.
     */
    public boolean appInForeground;
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity starts, so activities never see getInstance return null.
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: only the step from 0 to 1 counts as coming to the foreground.
                if (startedActivities++ == 0) {
                    setInForeground(true);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Only the step from 1 to 0 counts as the background; a switch between own
                // activities starts the next before stopping the last.
                if (--startedActivities == 0) {
                    setInForeground(false);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void setInForeground(boolean inForeground) {
        appInForeground = inForeground;
        // setPackage keeps the broadcast inside this app; RunBack is the inverse of inForeground.
        sendBroadcast(new Intent(ACTION_RUN_BACK).setPackage(getPackageName()).putExtra("RunBack", !inForeground));
    }

    public static WXBaseApplication getInstance() {
        return instance;
    }
}
