/*
 * Stand-in for the splash screen plug-in (no registry serves it): covers the activity with a plain
 * coloured screen that closes by itself once the page has had time to come up.
 */
package com.xy.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

public class SplashScreen {
    private static final long SHOW_MILLIS = 1500;

    public static void show(Activity activity, boolean fullScreen) {
        final Dialog dialog = new Dialog(activity, fullScreen
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar);
        View view = new View(activity);
        view.setBackgroundColor(Color.rgb(0x51, 0x8d, 0xeb));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, SHOW_MILLIS);
    }
}
