/*
 * Calls the jpush, firebase and oaid modules through the page by their registered names, the way
 * page scripts would. Answers are read back from the data WXSDKManager last recorded under each
 * callback id. The jpush test relies on call order. Its calls before firebase's initSDK check
 * behaviour with the SDK not yet started, and those after it check the tag, alias and sequence
 * answers. Firebase logging is also called both before and after initSDK. oaid is called once and
 * answers at once.
 */
package course.lf.app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.umeng.commonsdk.UMConfigure;

import course.lf.app.StartTest;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The `jpush`, `firebase` and `oaid` modules, called by their registered names. */
@RunWith(RobolectricTestRunner.class)
public class PushAndAnalyticsModulesTest {
    /**
     * Set fresh before each test from the newest page after openIndex. Every module call and
     * callback here is bound to its instance id.
     */
    private WXSDKInstance page;
    private final WXSDKManager js = WXSDKManager.getInstance();

    @Before
    public void openPage() {
        StartTest.openIndex();
        page = StartTest.newestPage();
    }

    private SimpleJSCallback callback(String id) {
        // Ties the callback to this page's instance. The id names the slot that answer and js.last
        // read back.
        return new SimpleJSCallback(page.getInstanceId(), id);
    }

    private Map<?, ?> answer(String id) {
        // Throws NullPointerException when nothing was recorded under id, so checks that expect
        // silence call js.last directly instead.
        return (Map<?, ?>) js.last(id).data;
    }

    @Test
    public void jpushWaitsForInitSdkThenAnswersThroughTheMessageReceiver() {
        page.callModule("jpush", "setBadgeNumber", 5);
        // The badge count is stored in the "jpush" preferences under "badge" even before initSDK.
        // The read defaults to 0 if the key is missing.
        assertEquals(5, RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE).getInt("badge", 0));
        // Before initSDK the registration ID comes back as an empty string.
        assertEquals("", page.callModule("jpush", "getJpushRegistrationID"));
        page.callModule("jpush", "setTags", Arrays.asList("vip"), callback("early"));
        StartTest.idle(0);
        // A tag call made before initSDK gets no answer at all, even after idling.
        assertNull(js.last("early"));

        // jpush only starts working after firebase's initSDK. The string passed here shows up in
        // no assertion.
        page.callModule("firebase", "initSDK", "ignored");
        // Once started, the registration ID is 19 characters long.
        assertEquals(19, ((String) page.callModule("jpush", "getJpushRegistrationID")).length());
        // The sequence set here returns as "sequence" 7 in the getAllTags answer below.
        page.callModule("jpush", "setSequence", 7);
        page.callModule("jpush", "setTags", Arrays.asList("vip", "eu"), callback("set"));
        StartTest.idle(0);
        page.callModule("jpush", "getAllTags", callback("all"));
        StartTest.idle(0);
        // Tags are compared as sets, so their order in the answer does not matter. Each successful
        // answer in this test carries code 0.
        assertEquals(new HashSet<>(Arrays.asList("vip", "eu")), new HashSet<>((Collection<?>) answer("all").get("tags")));
        assertEquals(7, answer("all").get("sequence"));
        assertEquals(0, answer("all").get("code"));

        // setAlias takes its own sequence as the first argument, and the answer echoes 3 rather
        // than the 7 set earlier.
        page.callModule("jpush", "setAlias", 3, "trader", callback("alias"));
        StartTest.idle(0);
        assertEquals("trader", answer("alias").get("alias"));
        assertEquals(3, answer("alias").get("sequence"));

        page.callModule("jpush", "deleteTags", Arrays.asList("vip"), callback("delete"));
        // There is no idle before the read, so deleteTags answers during the call itself.
        assertEquals(0, answer("delete").get("code"));

        page.callModule("jpush", "filterValidTags", Arrays.asList("ok_1", "no space"), callback("valid"));
        // Only "ok_1" survives and "no space" is dropped. The answer is a set, compared here with
        // a singleton set.
        assertEquals(Collections.singleton("ok_1"), js.last("valid").data);
    }

    @Test
    public void firebaseInitSdkTakesTheAppChannelAndOpensAnalytics() {
        HashMap<String, String> values = new HashMap<>();
        values.put("symbol", "XAUUSD");
        page.callModule("firebase", "logEventWithName", "open_quote");
        page.callModule("firebase", "logUMEvent", "quote", values);
        FirebaseModule firebase = (FirebaseModule) page.getModule("firebase");
        // Logging before initSDK throws nothing and creates no analytics object. The field is read
        // directly because the test shares the module's package.
        assertNull(firebase.mFirebaseAnalytics);

        page.callModule("firebase", "initSDK", "ignored");
        // The channel comes out as "Huawei" whatever string initSDK was given.
        assertEquals("Huawei", AppData.channelName);
        assertTrue(UMConfigure.getInitStatus());
        page.callModule("firebase", "logEventWithName", "open_quote");
        page.callModule("firebase", "logUMEvent", "quote", values);
        page.callModule("firebase", "setUserID", "u7");
        // Only after initSDK does the module hold an analytics object.
        assertNotNull(firebase.mFirebaseAnalytics);
    }

    @Test
    public void oaidHandsTheDeviceIdsToTheCallback() {
        page.callModule("oaid", "getDeviceIds", callback("ids"));

        Map<?, ?> ids = answer("ids");
        // support and limit come back as the strings "false", not booleans. Only the presence of
        // the three id keys is checked, not their values.
        assertEquals("false", ids.get("support"));
        assertEquals("false", ids.get("limit"));
        assertTrue(ids.keySet().containsAll(Arrays.asList("OAID", "VAID", "AAID")));
    }
}
