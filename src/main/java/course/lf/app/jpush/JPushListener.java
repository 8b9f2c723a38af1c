/*
 * Callbacks that MessageReceiver forwards JPush operation results to; JPushModule's PushListener
 * turns each one into a JavaScript callback reply.
 */
package course.lf.app.jpush;

import cn.jpush.android.api.JPushMessage;

public interface JPushListener {
    void onNotificationSettingsCheck(boolean isOn, int source);
    void onMobileNumber(JPushMessage jPushMessage);
    void onCheckTag(JPushMessage jPushMessage);
    void onAlias(JPushMessage jPushMessage);
    void onTag(JPushMessage jPushMessage);
}
