/*
 * Drives the app's push handling end to end. A broadcast carrying a JSON payload goes to the app's
 * own package. Each test then reads the last "notification" event that WXSDKManager recorded for
 * the newest page. Being in front or in the background is faked by giving the ActivityManager
 * shadow a one-process list, set before the push because both the received and opened paths read
 * it. Four cases are pinned: received while in front (event plus emptied tray), opened while in
 * front, opened with no task (the app starts first and the event comes later), and a payload that
 * is not JSON.
 */
package course.lf.app.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import cn.jpush.android.api.JPushInterface;

import com.taobao.weex.WXSDKManager;

import course.lf.app.IndexActivity;
import course.lf.app.StartTest;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push broadcasts reach the app's JPushReceiver from the manifest and turn into the "notification" event. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * "data" is a nested object here, and the received test expects it passed on as its JSON text,
     * "{\"id\":3}", not as a map.
     */
    private static final String PAYLOAD = "{\"title\":\"Gold\",\"content\":\"Up 2%\",\"data\":{\"id\":3}}";
    private Application app;

    @Before
    public void freshApp() {
        // Shared start state is reset before the application is fetched, so pages or events left
        // by an earlier test cannot satisfy this one's assertions.
        StartTest.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private void appInForeground(boolean foreground) {
        // A single process under this app's package and pid, with IMPORTANCE_FOREGROUND for "in
        // front" and IMPORTANCE_CACHED otherwise.
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private void push(String action, String payload) {
        // setPackage limits delivery to receivers of this app, and the payload rides in
        // JPushInterface.EXTRA_EXTRA.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, payload));
        StartTest.idle(0);
    }

    private Map<?, ?> notification() {
        WXSDKManager.Sent sent = WXSDKManager.getInstance().last("notification");
        // Checks that the event went to the newest page's instance, not just that it was sent. A
        // missing event throws NullPointerException here.
        assertEquals(StartTest.newestPage().getInstanceId(), sent.instanceId);
        return (Map<?, ?>) sent.data;
    }

    @Test
    public void receivedInTheForegroundTellsThePageAndClearsTheTray() {
        Robolectric.buildActivity(IndexActivity.class, StartTest.launcher()).setup();
        appInForeground(true);
        NotificationManager tray = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is posted first, so the size check below can show that a received push
        // empties the tray.
        tray.notify(1, new Notification());

        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, PAYLOAD);

        Map<?, ?> event = notification();
        assertEquals("Gold", event.get("title"));
        assertEquals("Up 2%", event.get("content"));
        assertEquals("{\"id\":3}", event.get("data"));
        assertEquals(false, event.get("clicked"));
        // The tray held one notification before the push and none after it.
        assertEquals(0, shadowOf(tray).size());
    }

    @Test
    public void openedInTheForegroundSendsClicked() {
        Robolectric.buildActivity(IndexActivity.class, StartTest.launcher()).setup();
        appInForeground(true);

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, PAYLOAD);

        assertEquals(true, notification().get("clicked"));
        assertEquals("Gold", notification().get("title"));
    }

    @Test
    public void openedWithNoTaskStartsTheAppThenSends() {
        // No activity is built in this test, so the opened push finds no running task.
        appInForeground(false);

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, PAYLOAD);

        // The opened push itself must start IndexActivity. Building the activity from that exact
        // intent plays the system's part.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), start.getComponent().getClassName());
        Robolectric.buildActivity(IndexActivity.class, start).setup();
        // The event is held back: nothing after 7000 of idle time, then present after 1000 more,
        // so its delay lies above 7000 and at most 8000.
        StartTest.idle(7000);
        assertNull(WXSDKManager.getInstance().last("notification"));
        StartTest.idle(1000);
        assertEquals(true, notification().get("clicked"));
        assertEquals("Up 2%", notification().get("content"));
    }

    @Test
    public void aMalformedPayloadSendsClickedAlone() {
        Robolectric.buildActivity(IndexActivity.class, StartTest.launcher()).setup();
        appInForeground(true);

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "not json");

        // With an unparsable payload the event carries only clicked, with no title, content or
        // data keys.
        assertEquals(Collections.singletonMap("clicked", true), notification());
    }
}
