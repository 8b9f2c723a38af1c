package course.lf.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, under Robolectric: the application from the manifest, then the
 * launcher activity. Prints the bundle it rendered and what it sent to the page.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Prints only and asserts nothing.
     */
    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(IndexActivity.class, launcher).setup();
        // Two seconds of main-looper time let the delayed work after launch run before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The last entry of pushList is the newest page. An empty list throws.
        WXSDKInstance page = AppData.pushList.get(AppData.pushList.size() - 1);
        System.out.println("started " + app.getClass().getSimpleName() + ", " + launcher.getComponent().getShortClassName());
        System.out.println("rendered " + page.getBundleUrl());
        System.out.println("sent to the page: " + WXSDKManager.getInstance().getSent());
    }
}
