/*
 * Checks a cold start from the launcher intent and provides helpers the other tests share. reset
 * deletes the bundle installed in app storage, forgets the live pages in AppData.pushList and
 * clears the messages WXSDKManager recorded. newestPage is the last page pushed, and idle advances
 * the main looper's simulated clock. The tests check that launching installs the bundle into app
 * storage and renders it from there. They also check that type and data extras reach the page as
 * callApp, and that a launch without them sends none.
 */
package course.lf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.apache.weex.commons.util.ZipFileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Folder the bundle and its images are installed into; the tests read and delete files there
     * directly.
     */
    public static final File APP_STORAGE = new File("/data/data/course.lf.app/file/res");

    @Before
    public void freshApp() {
        reset();
    }

    /** No bundle in app storage, no live page, nothing sent to JS yet. */
    public static void reset() {
        ZipFileUtils.deleteBundleRes(APP_STORAGE);
        AppData.pushList.clear();
        WXSDKManager.getInstance().clearSent();
    }

    /** A fresh app started from its launcher intent. */
    public static IndexActivity openIndex() {
        // Resets first so newestPage is the page this call opens.
        reset();
        return Robolectric.buildActivity(IndexActivity.class, launcher()).setup().get();
    }

    public static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public static WXSDKInstance newestPage() {
        // Throws when no page is live, since the index would be -1.
        return AppData.pushList.get(AppData.pushList.size() - 1);
    }

    public static void idle(long millis) {
        // Runs main-looper work due within this much simulated time; idle(0) runs only what is due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launcherRendersTheBundleInstalledIntoAppStorage() throws Exception {
        Robolectric.buildActivity(IndexActivity.class, launcher()).setup();

        File bundle = new File(APP_STORAGE, "bundlejs/xystartup.js");
        // The page must load from the installed copy in app storage.
        assertEquals("file://" + bundle.getAbsolutePath(), newestPage().getBundleUrl());
        // Compares the full text, so the page renders exactly the installed file.
        assertEquals(new String(Files.readAllBytes(bundle.toPath()), "UTF-8"), newestPage().getTemplate());
        // The install also places the images next to the bundle.
        assertTrue(new File(APP_STORAGE, "images/placeholder.png").isFile());
    }

    @Test
    public void launchExtrasReachThePageAsCallApp() {
        Intent intent = launcher().putExtra("type", "quote").putExtra("data", "EURUSD");
        Robolectric.buildActivity(IndexActivity.class, intent).setup();
        // Lets posted work up to 800 ms run so callApp has been sent before reading it.
        idle(800);

        WXSDKManager.Sent sent = WXSDKManager.getInstance().last("callApp");
        assertEquals(newestPage().getInstanceId(), sent.instanceId);
        Map<?, ?> data = (Map<?, ?>) sent.data;
        assertEquals("quote", data.get("type"));
        assertEquals("EURUSD", data.get("data"));
    }

    @Test
    public void launchWithoutTypeOrDataSendsNothing() {
        Robolectric.buildActivity(IndexActivity.class, launcher().putExtra("other", "x")).setup();
        // Waits longer than the positive case, so a late send would have had time to show up.
        idle(2000);

        assertNull(WXSDKManager.getInstance().last("callApp"));
    }
}
