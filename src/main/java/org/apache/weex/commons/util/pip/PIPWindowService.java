/*
 * Bound service that owns the overlay window used for picture-in-picture. PIPVideoManager reaches
 * it through PIPServiceBinder and calls addView and removeView, which post the actual
 * WindowManager calls to the main thread. A static reference, set in onCreate and cleared in
 * onDestroy, lets isServiceRunning answer without a binding.
 */
package org.apache.weex.commons.util.pip;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

public class PIPWindowService extends Service {
    private Handler mainHandler;
    private WindowManager windowManager;
    private static volatile PIPWindowService service;

    @Override
    public IBinder onBind(Intent intent) {
        return new PIPServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        service = null;
    }

    /**
     * Stores the params on the view before the add is posted, so the view already holds them when
     * it is attached.
     */
    public void addView(PIPLayout myView, int x,int y,int width,int height) {
        WindowManager.LayoutParams params = buildLayoutParams(x,y,width,height);
        myView.setViewParams(params);
        addViewToWindow(myView, params);
    }


    /**
     * Posted to the main thread, so a removal queued after an add runs after it.
     */
    public void removeView(final PIPLayout myView) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getWindowManager().removeView(myView);
            }
        });
    }

    private void addViewToWindow(final PIPLayout myView, final WindowManager.LayoutParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getWindowManager().addView(myView, params);
            }
        });
    }

    private WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Gravity TOP|LEFT makes x and y offsets from the top-left corner. Not focusable and not touch
     * modal, the window leaves key events and touches outside it to the windows beneath, while
     * WATCH_OUTSIDE_TOUCH still reports outside taps to it.
     */
    private WindowManager.LayoutParams buildLayoutParams(int x,int y,int width,int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android O on, apps must use TYPE_APPLICATION_OVERLAY for such windows instead of
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        params.width = width;
        params.height = height;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        params.format = PixelFormat.RGB_888;
        return params;
    }

    public static boolean isServiceRunning(){
        return  service!=null;
    }

    /**
     * Local binder: the caller casts it and gets this instance directly, which works only inside
     * the same process.
     */
    public class PIPServiceBinder extends Binder {
        public PIPWindowService getService (){
            return PIPWindowService.this;
        }
    }
}
