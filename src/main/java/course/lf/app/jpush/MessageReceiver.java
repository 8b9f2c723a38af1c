/*
 * Receives JPush's results for tag, alias, mobile-number and notification-setting operations and
 * passes each one to a single shared listener. Every override runs the superclass handler first,
 * then calls the matching JPushListener method if a listener is set. With no listener set, the
 * result is dropped. The listener is static, so the latest setJPushListener call from any
 * JPushModule instance decides who hears the results.
 */
package course.lf.app.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class MessageReceiver extends JPushMessageReceiver {
    public static void setJPushListener(JPushListener listener){
        MessageReceiver.listener = listener;
    }

    /**
     * Null until setJPushListener is first called; each later call replaces the listener rather
     * than adding another.
     */
    private static JPushListener listener = null;
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        if (listener != null){
            listener.onTag(jPushMessage);
        }
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        if (listener != null){
            listener.onCheckTag(jPushMessage);
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        if (listener != null){
            listener.onAlias(jPushMessage);
        }
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        if (listener != null){
            listener.onMobileNumber(jPushMessage);
        }
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        if (listener != null){
            listener.onNotificationSettingsCheck(isOn,source);
        }
    }
}
