/*
 * Static wrappers over the UMeng SDK: one starts it for a phone with a given app key and channel,
 * and the others record an event either with one label or with a map of attributes.
 */
package org.apache.weex.commons.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

/**
 * UMeng analytics: set-up and events.
 */
public class AppUtils {

    public static void initUMeng(Context context, String appKey, String channel) {
        // The last argument is UMeng's push secret, passed empty.
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void UMengEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void UMengEvent(Context context, String eventId, HashMap values) {
        MobclickAgent.onEvent(context, eventId, values);
    }
}
