/*
 * Opens a Weex page activity on a bundled file and checks that sending it to the background and
 * back gives viewPause and then viewResume for that page's instance, as recorded by WXSDKManager.
 * A BroadcastReceiver shadow swaps the delivery context for BackgroundReceiver with the activity
 * held in registeredBy. The test sets registeredBy after the activity is created and before it
 * starts. StartTest.reset clears app state before the test.
 */
package course.lf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taobao.weex.WXSDKManager;

import course.lf.app.receiver.BackgroundReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/** The app going to the background and back, as a live page activity hears it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.ShadowRegisteredReceiver.class)
public class BackgroundTest {
    private final WXSDKManager js = WXSDKManager.getInstance();

    /**
     * Android hands a receiver that an activity registered that activity as its context;
     * Robolectric hands it the sender's. This hands the BackgroundReceiver its page activity.
     */
    @Implements(BroadcastReceiver.class)
    public static class ShadowRegisteredReceiver extends ShadowBroadcastReceiver {
        /**
         * Static because Robolectric builds shadows itself; the test fills it in before the
         * activity starts.
         */
        static Activity registeredBy;
        @RealObject
        private BroadcastReceiver realReceiver;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            // Any other receiver keeps the context Robolectric passes in.
            super.onReceive(realReceiver instanceof BackgroundReceiver ? registeredBy : context, intent, abort);
        }
    }

    @Before
    public void freshApp() {
        StartTest.reset();
    }

    @Test
    public void thePageHearsOfBackgroundAndForeground() {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("file://assets/bundlejs/xystartup.js"))
                .addCategory("com.taobao.android.intent.category.WEEX");
        // Created but not yet started, so registeredBy can hold the activity before its receiver
        // might hear anything.
        ActivityController<WXPageActivity> controller = Robolectric.buildActivity(WXPageActivity.class, open).create();
        ShadowRegisteredReceiver.registeredBy = controller.get();
        controller.start().resume().visible();
        String page = StartTest.newestPage().getInstanceId();
        assertNotNull(StartTest.newestPage().getTemplate());
        // Runs main-thread work that is due now, so messages queued during start-up are sent
        // before the checks.
        StartTest.idle(0);
        // A fresh start sends no pause; clearing afterwards means later checks see only what the
        // steps below send.
        assertNull(js.last("viewPause"));
        js.clearSent();

        // Going to the background: pause, then stop.
        controller.pause().stop();
        StartTest.idle(0);
        assertEquals(page, js.last("viewPause").instanceId);
        // Only the pause is expected after stopping.
        assertNull(js.last("viewResume"));

        // Back to the foreground.
        controller.start().resume();
        StartTest.idle(0);
        assertEquals(page, js.last("viewResume").instanceId);
    }
}
