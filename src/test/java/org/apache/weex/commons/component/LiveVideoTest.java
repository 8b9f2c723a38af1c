/*
 * Robolectric tests of the liveVideo component and its picture-in-picture window. Before each
 * test, the index activity is opened, a liveVideo component with an rtmp source is created on the
 * newest page, and its host view is added to the index container so it sits in a laid-out view
 * tree. Tests then drive the component through playStatus property updates and
 * startPictureInPicture calls, and check the private np player, the wake locks, the floating
 * window and the events sent to JS. Setup also resets the static PIPVideoManager singleton and
 * binds a real PIPWindowService, so every test starts from the same picture-in-picture state.
 */
package org.apache.weex.commons.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import cn.nodemedia.NodePlayer;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;

import course.lf.app.StartTest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.commons.R;
import org.apache.weex.commons.util.pip.PIPLayout;
import org.apache.weex.commons.util.pip.PIPVideoManager;
import org.apache.weex.commons.util.pip.PIPWindowService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The liveVideo component and its picture-in-picture window. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
    /**
     * Shared SDK manager singleton; tests read the last message sent to JS under a given name
     * through last(name).
     */
    private final WXSDKManager js = WXSDKManager.getInstance();
    private Application app;
    private WXSDKInstance page;
    private WXComponent live;

    @Before
    public void openPage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // INSTANCE is static, so set takes null as its target; clearing it means the next use
        // builds a fresh manager instead of reusing one from an earlier test.
        Field manager = PIPVideoManager.class.getDeclaredField("INSTANCE");
        manager.setAccessible(true);
        manager.set(null, null);
        // A real service instance is built and created, and its binder is registered with the
        // shadow application, so a bindService call for PIPWindowService in this process is given
        // that binder.
        PIPWindowService service = Robolectric.buildService(PIPWindowService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PIPWindowService.class), service.onBind(null));
        Activity activity = StartTest.openIndex();
        page = StartTest.newestPage();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("src", "rtmp://localhost/live/demo");
        // The rtmp src is the only attribute; playback is driven later through the playStatus
        // property.
        live = page.createComponent("liveVideo", attrs);
        ((android.view.ViewGroup) activity.findViewById(course.lf.app.R.id.index_container)).addView(live.getHostView());
    }

    /**
     * Reads the component's private np field by reflection, so tests can ask the underlying
     * NodePlayer whether it is playing.
     */
    private NodePlayer player() throws Exception {
        Field np = LiveVideo.class.getDeclaredField("np");
        np.setAccessible(true);
        return (NodePlayer) np.get(live);
    }

    /**
     * Each call sends a one-entry property update and then waits through StartTest.idle(600)
     * before the caller asserts on its effects.
     */
    private void status(String status) {
        live.updateProperties(java.util.Collections.<String, Object>singletonMap("playStatus", status));
        StartTest.idle(600);
    }

    /**
     * Yields null when no onPictureInPictureStatus message has been sent, which the
     * picture-in-picture test uses to show that nothing happened.
     */
    private String pipStatus() {
        WXSDKManager.Sent sent = js.last("onPictureInPictureStatus");
        return sent == null ? null : (String) ((Map<?, ?>) sent.data).get("status");
    }

    /**
     * Scans the views added through the shadow WindowManager and returns the first PIPLayout, or
     * null when no floating window is shown.
     */
    private PIPLayout floatingWindow() {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof PIPLayout) {
                return (PIPLayout) view;
            }
        }
        return null;
    }

    @Test
    public void playStatusPlaysAndStopsThePlayer() throws Exception {
        // The rl_live cover is expected to hide while playing and to show again after a stop.
        View cover = live.getHostView().findViewById(R.id.rl_live);
        status("play");
        assertTrue(player().isPlaying());
        // The last start message sent to JS is expected to carry code 1001.
        assertEquals(1001, ((Map<?, ?>) js.last("start").data).get("code"));
        assertEquals(View.GONE, cover.getVisibility());

        status("stop");
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    @Test
    public void theScreenIsKeptOnUntilTheComponentGoes() {
        // Two plays in a row: the second must hold a new wake lock and the first must be released,
        // so only one lock is held at a time.
        status("play");
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        status("play");
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertTrue(second.isHeld());
        assertFalse(first.isHeld());

        // Destroying the page must release the lock still held.
        page.onActivityDestroy();
        assertFalse(second.isHeld());
    }

    @Test
    public void pictureInPictureNeedsTheOverlayPermissionAndComesBack() throws Exception {
        status("play");
        // Without the overlay permission, startPictureInPicture must send no status and open no
        // window.
        ShadowSettings.setCanDrawOverlays(false);
        page.callComponentMethod(live, "startPictureInPicture");
        StartTest.idle(100);
        assertNull(pipStatus());
        assertNull(floatingWindow());

        ShadowSettings.setCanDrawOverlays(true);
        page.callComponentMethod(live, "startPictureInPicture");
        StartTest.idle(100);
        // Entering picture-in-picture reports play, stops the inline player and shows the floating
        // window.
        assertEquals("play", pipStatus());
        assertFalse(player().isPlaying());
        PIPLayout window = floatingWindow();
        assertNotNull(window);

        // The restore button must close the window, report pause, send onClosePictureInPicture and
        // resume the inline player.
        window.findViewById(R.id.pip_restore_btn).performClick();
        StartTest.idle(100);
        assertNull(floatingWindow());
        assertEquals("pause", pipStatus());
        assertNotNull(js.last("onClosePictureInPicture"));
        assertTrue(player().isPlaying());

        page.callComponentMethod(live, "startPictureInPicture");
        StartTest.idle(100);
        // The close button must also remove the floating window.
        floatingWindow().findViewById(R.id.pip_close_btn).performClick();
        StartTest.idle(100);
        assertNull(floatingWindow());

        // Creating and destroying a fresh service instance must leave the static running flag
        // false.
        Robolectric.buildService(PIPWindowService.class).create().destroy();
        assertFalse(PIPWindowService.isServiceRunning());
    }
}
