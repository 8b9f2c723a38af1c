package course.lf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.taobao.weex.WXSDKManager;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Before
    public void freshApp() {
        StartTest.reset();
    }

    private static Intent link() {
        // The query's type and data parameters are the values both tests expect to reach the app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("courself://open?type=news&data=42"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves through the package manager, so the tests use the manifest's real intent filter
        // and not just the class.
        assertEquals(SchemeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    @Test
    public void withNoLivePageTheLinkStartsIndexActivityWithItsExtras() {
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, link()).setup().get();

        Intent started = shadowOf(scheme).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("news", started.getStringExtra("type"));
        assertEquals("42", started.getStringExtra("data"));
        assertTrue(scheme.isFinishing());
        // Nothing is sent to JS while no page is live.
        assertNull(WXSDKManager.getInstance().last("callApp"));
    }

    @Test
    public void withALivePageTheLinkGoesToTheNewestPageAsCallApp() {
        // Opens a page first so one is live; openIndex resets state itself.
        StartTest.openIndex();
        String newest = StartTest.newestPage().getInstanceId();

        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, link()).setup().get();
        // Lets posted work up to 500 ms of simulated time run so callApp has been sent before the
        // checks.
        StartTest.idle(500);

        WXSDKManager.Sent sent = WXSDKManager.getInstance().last("callApp");
        assertEquals(newest, sent.instanceId);
        assertEquals("news", ((Map<?, ?>) sent.data).get("type"));
        assertEquals("42", ((Map<?, ?>) sent.data).get("data"));
        assertTrue(scheme.isFinishing());
        assertNull(shadowOf(scheme).getNextStartedActivity());
    }
}
