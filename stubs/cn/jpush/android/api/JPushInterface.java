/*
 * Stand-in for the JPush client (no registry serves it; no push server can be reached here). It
 * keeps, per app, the registration id, tags, alias, mobile number and badge, and answers each
 * operation on the main thread by calling the app's JPushMessageReceiver declared in the manifest
 * (action cn.jpush.android.intent.RECEIVE_MESSAGE), as the push client does.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import cn.jpush.android.service.JPushMessageReceiver;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    /** Error code of an operation given a tag that filterValidTags would drop. */
    public static final int ERROR_INVALID_TAGS = 6001;

    private static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    private static final int MAX_TAG_BYTES = 40;
    private static final String TAG_PATTERN = "[\\p{L}\\p{N}_!@#$&*+=.|]+";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static SharedPreferences state(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /**
     * In this stub the registration id is made locally from a random UUID, 19 hex characters, and
     * broadcast only on the first init; the JPush client gets its registration id from the push
     * server.
     */
    public static void init(Context context) {
        if (!state(context).contains("registrationId")) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            state(context).edit().putString("registrationId", id).apply();
            context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
                    .putExtra(EXTRA_REGISTRATION_ID, id));
        }
    }

    public static String getRegistrationID(Context context) {
        return state(context).getString("registrationId", "");
    }

    /**
     * Here this is true as soon as an id is stored and stays true; the JPush client reports its
     * live connection to the push server.
     */
    public static boolean getConnectionState(Context context) {
        return state(context).contains("registrationId");
    }

    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<>();
        for (String tag : tags) {
            if (tag != null && tag.matches(TAG_PATTERN) && tag.getBytes(StandardCharsets.UTF_8).length <= MAX_TAG_BYTES) {
                valid.add(tag);
            }
        }
        return valid;
    }

    private static Set<String> tags(Context context) {
        return new LinkedHashSet<>(state(context).getStringSet("tags", Collections.<String>emptySet()));
    }

    private static void changeTags(Context context, int sequence, Set<String> given, int change) {
        if (filterValidTags(given).size() != given.size()) {
            reportTags(context, new JPushMessage(sequence, ERROR_INVALID_TAGS).tags(given));
            return;
        }
        Set<String> tags = tags(context);
        if (change > 0) {
            tags.addAll(given);
        } else if (change < 0) {
            tags.removeAll(given);
        } else {
            tags = new LinkedHashSet<>(given);
        }
        state(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        reportTags(context, new JPushMessage(sequence, 0).tags(tags));
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        changeTags(context, sequence, tags, 0);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        changeTags(context, sequence, tags, 1);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        changeTags(context, sequence, tags, -1);
    }

    public static void cleanTags(Context context, int sequence) {
        changeTags(context, sequence, Collections.<String>emptySet(), 0);
    }

    public static void getAllTags(Context context, int sequence) {
        reportTags(context, new JPushMessage(sequence, 0).tags(tags(context)));
    }

    public static void setAlias(Context context, int sequence, String alias) {
        state(context).edit().putString("alias", alias).apply();
        getAlias(context, sequence);
    }

    public static void getAlias(final Context context, int sequence) {
        final JPushMessage message = new JPushMessage(sequence, 0).alias(state(context).getString("alias", null));
        report(context, new Report() {
            @Override
            public void to(JPushMessageReceiver receiver) {
                receiver.onAliasOperatorResult(context, message);
            }
        });
    }

    public static void deleteAlias(Context context, int sequence) {
        state(context).edit().remove("alias").apply();
        getAlias(context, sequence);
    }

    public static void setMobileNumber(final Context context, int sequence, String mobileNumber) {
        state(context).edit().putString("mobileNumber", mobileNumber).apply();
        final JPushMessage message = new JPushMessage(sequence, 0).mobileNumber(mobileNumber);
        report(context, new Report() {
            @Override
            public void to(JPushMessageReceiver receiver) {
                receiver.onMobileNumberOperatorResult(context, message);
            }
        });
    }

    /**
     * Only stores the number; the JPush client also sets the launcher badge on devices that
     * support it.
     */
    public static void setBadgeNumber(Context context, int number) {
        state(context).edit().putInt("badge", number).apply();
    }

    public static void setPowerSaveMode(Context context, boolean enable) {
        state(context).edit().putBoolean("powerSaveMode", enable).apply();
    }

    /**
     * Only stores a flag; in the JPush client this turns on crash log reporting.
     */
    public static void initCrashHandler(Context context) {
        state(context).edit().putBoolean("crashHandler", true).apply();
    }

    public static void stopCrashHandler(Context context) {
        state(context).edit().putBoolean("crashHandler", false).apply();
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static int isNotificationEnabled(Context context) {
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled() ? 1 : 0;
    }

    /** Opens the app's notification settings; the check follows as the user comes back. */
    public static void goToAppNotificationSettings(final Context context) {
        context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        final boolean isOn = isNotificationEnabled(context) == 1;
        report(context, new Report() {
            @Override
            public void to(JPushMessageReceiver receiver) {
                receiver.onNotificationSettingsCheck(context, isOn, 1);
            }
        });
    }

    private static void reportTags(final Context context, final JPushMessage message) {
        report(context, new Report() {
            @Override
            public void to(JPushMessageReceiver receiver) {
                receiver.onTagOperatorResult(context, message);
            }
        });
    }

    private interface Report {
        void to(JPushMessageReceiver receiver);
    }

    private static void report(Context context, final Report report) {
        for (final JPushMessageReceiver receiver : receivers(context)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    report.to(receiver);
                }
            });
        }
    }

    private static Set<JPushMessageReceiver> receivers(Context context) {
        Set<JPushMessageReceiver> receivers = new LinkedHashSet<>();
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                receivers.add((JPushMessageReceiver) Class.forName(info.activityInfo.name).newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make " + info.activityInfo.name, e);
            }
        }
        return receivers;
    }
}
