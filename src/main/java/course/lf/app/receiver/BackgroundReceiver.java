/*
 * Forwards a background/foreground broadcast to the activity it was delivered to, calling that
 * activity's pause or resume hook. The receiving Context is cast to Activity and kept in the
 * public field. Only LandScapeActivity and WXPageActivity react, so the receiver must be
 * registered with an Activity context or the cast fails.
 */
package course.lf.app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import course.lf.app.LandScapeActivity;
import course.lf.app.WXPageActivity;

/**
 * 进入后台 生命周期回调
 */
public class BackgroundReceiver extends BroadcastReceiver {
    public Activity context;
    @Override
    public void onReceive(Context c, Intent intent) {
        context = (Activity) c;
        if(context==null) {
            return;
        }

        // A true "RunBack" extra means the app went to the background (pause); false or a missing
        // extra means resume.
        boolean isRunBackground = intent.getBooleanExtra("RunBack", false);
        if(context instanceof LandScapeActivity) {
            if (isRunBackground) {
                ((LandScapeActivity) context).sendViewPause();
            } else {
                ((LandScapeActivity) context).sendViewResume();
            }
        }else if (context instanceof WXPageActivity) {
            if (isRunBackground) {
                ((WXPageActivity) context).sendViewPause();
            } else {
                ((WXPageActivity) context).sendViewResume();
            }

        }




    }
}
