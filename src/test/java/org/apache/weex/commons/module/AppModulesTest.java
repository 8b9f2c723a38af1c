/*
 * Robolectric tests that call the app and utils modules by their registered names through
 * page.callModule, as the JS side does, on the newest page of the index activity opened before
 * each test. Many checks make the same call under both module names and expect the same answer;
 * where the two answers differ, the test checks each one separately. Results are read in three
 * ways: the value callModule returns, the intents the activity's shadow captured, and the last
 * message sent to JS through the shared WXSDKManager under the id given to a SimpleJSCallback.
 * Download, permission and broadcast flows are completed by hand through Robolectric shadows,
 * because nothing outside the process answers them.
 */
package org.apache.weex.commons.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.SimpleJSCallback;

import course.lf.app.StartTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.weex.commons.https.OSDownloadHelper;
import org.apache.weex.commons.util.ZipFileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

/** The `app` and `utils` modules, called by their registered names as the JS side does. */
@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {
    private Activity activity;
    private WXSDKInstance page;
    private final WXSDKManager js = WXSDKManager.getInstance();

    @Before
    public void openPage() {
        activity = StartTest.openIndex();
        page = StartTest.newestPage();
    }

    /**
     * Robolectric removes each intent it returns, so every call consumes one started activity, and
     * the order of calls must match the order of launches; it returns null when none is left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The id passed here is the key answer(id) later looks up among the messages sent to JS.
     */
    private SimpleJSCallback callback(String id) {
        return new SimpleJSCallback(page.getInstanceId(), id);
    }

    /**
     * Throws NullPointerException when nothing was sent under that id, so a callback that was
     * never invoked fails the test.
     */
    private Object answer(String id) {
        return js.last(id).data;
    }

    @Test
    public void externalAppsStartWithTheirData() {
        // ACTION_DIAL is expected, not a direct call, with the number as a tel: URI.
        page.callModule("app", "makeCall", "10086");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // The argument is split as latitude,longitude,label: "22.5,114.1,Harbour" becomes
        // geo:22.5,114.1?q=Harbour.
        page.callModule("utils", "openMap", "22.5,114.1,Harbour");
        assertEquals("geo:22.5,114.1?q=Harbour", started().getDataString());
        // An empty location must start nothing at all.
        page.callModule("app", "openMap", "");
        assertNull(started());

        page.callModule("app", "openStore", "market://details?id=x.y");
        assertEquals("market://details?id=x.y", started().getDataString());
        page.callModule("app", "openOsBrowser", "https://example.org/a");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/a", browser.getDataString());

        // While that package is not installed, openMt5 must send the user to its store page.
        page.callModule("utils", "openMt5");
        assertEquals("market://details?id=net.metaquotes.metatrader5", started().getDataString());
        // Registers the package's main activity with a launcher filter in the shadow
        // PackageManager; after that, openMt5 must launch that component directly.
        ComponentName mt5 = new ComponentName("net.metaquotes.metatrader5", "net.metaquotes.metatrader5.Main");
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(mt5);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(mt5, launcher);
        page.callModule("app", "openMt5");
        assertEquals(mt5, started().getComponent());
    }

    @Test
    public void deviceAndAppFacts() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network maps to NONE, a Wi-Fi network to WIFI and a mobile network to WWAN.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NONE", ((Map<?, ?>) page.callModule("app", "getNetWorkStatus")).get("netStatus"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", ((Map<?, ?>) page.callModule("utils", "getNetWorkStatus")).get("netStatus"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WWAN", ((Map<?, ?>) page.callModule("app", "getNetWorkStatus")).get("netStatus"));

        // The test app's own package counts as installed; an unknown package does not.
        assertTrue((Boolean) page.callModule("app", "isInstallApp", "course.lf.app"));
        assertFalse((Boolean) page.callModule("utils", "isInstallApp", "no.such.app"));
        // The two modules answer channelName differently, so each is checked by itself, while
        // bundleVersion must match under both names.
        assertEquals("android", page.callModule("app", "channelName"));
        assertEquals("Huawei", page.callModule("utils", "channelName"));
        assertEquals("1.1.0.Huawei", page.callModule("app", "bundleVersion"));
        assertEquals("1.1.0.Huawei", page.callModule("utils", "bundleVersion"));
        assertEquals("LF Course", page.callModule("app", "getAppName"));
    }

    @Test
    public void copyPasteboardTrimsCopiesAndReturns() {
        // Leading and trailing spaces and the newline are trimmed; the trimmed text is both placed
        // on the clipboard and returned.
        assertEquals("EURUSD 1.08", page.callModule("app", "copyPasteboard", "  EURUSD 1.08 \n"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("EURUSD 1.08", clipboard.getText().toString());
    }

    @Test
    public void cacheSizeIsTheStorageDatabaseAndClearingSucceeds() {
        // Storing one item creates the WXStorage database, whose file length both modules must
        // report as the cache size.
        page.callModule("storage", "setItem", "k", "v", null);
        long size = activity.getDatabasePath("WXStorage").length();
        assertTrue(size > 0);
        assertEquals(size, page.callModule("utils", "getCacheSize"));
        assertEquals(size, page.callModule("app", "getCacheSize"));

        // clearCache answers through the callback with the string Success.
        page.callModule("app", "clearCache", callback("cleared"));
        assertEquals("Success", answer("cleared"));
    }

    @Test
    public void permissionsAreCheckedAndRequested() {
        // Before the grant the check is expected to answer result 0, and after the grant
        // getCameraPermission is expected to answer 3.
        page.callModule("app", "checkPermission", Manifest.permission.CAMERA, callback("check"));
        assertEquals(0, ((Map<?, ?>) answer("check")).get("result"));
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        page.callModule("app", "getCameraPermission", callback("camera"));
        assertEquals(3, ((Map<?, ?>) answer("camera")).get("result"));

        String[] phone = {Manifest.permission.CALL_PHONE};
        // The module is expected to request with code 18. Robolectric shows no dialog, so the test
        // delivers the outcome to the activity itself, which must answer true for a grant and
        // false for a denial.
        page.callModule("app", "requestPermission", phone[0], callback("granted"));
        assertEquals(18, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(18, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, answer("granted"));

        page.callModule("app", "requestPermission", phone[0], callback("denied"));
        activity.onRequestPermissionsResult(18, phone, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(false, answer("denied"));

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The photo check goes through the same request code 18 with the storage permission, and a
        // denial must answer false.
        page.callModule("utils", "isCheckPhotoPermission", callback("photo"));
        activity.onRequestPermissionsResult(18, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(false, answer("photo"));

        // The answer follows the shadow overlay setting, which is false until it is set.
        assertFalse((Boolean) page.callModule("utils", "isCheckWindowPermission"));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue((Boolean) page.callModule("utils", "isCheckWindowPermission"));
        // The unknown-sources settings screen must be started for a result, not with a plain
        // start.
        page.callModule("utils", "startInstallPermissionSettingActivity");
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void jwtIsSignedWithTheSecretAndHoldsTheClaims() throws Exception {
        // The payload is passed as a JSON string, and the secret has spaces around it. The test
        // signs with the trimmed s3cret, so a token only verifies if the module trims the secret.
        JSONObject options = new JSONObject();
        options.put("payload", "{\"uid\":\"u7\",\"role\":\"vip\"}");
        options.put("timeStamp", 1700000000L);
        options.put("secret", " s3cret ");
        for (String module : new String[]{"app", "utils"}) {
            // A JWT has three dot-separated parts: header, payload and signature.
            String[] token = ((String) page.callModule(module, "JWTCode", options.toJSONString())).split("\\.");
            assertEquals(3, token.length);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("s3cret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Recomputes HMAC-SHA256 over header.payload; the result must equal the signature
            // encoded as URL-safe Base64 without padding or line breaks.
            byte[] signature = mac.doFinal((token[0] + "." + token[1]).getBytes(StandardCharsets.UTF_8));
            assertEquals(Base64.encodeToString(signature, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), token[2]);
            JSONObject payload = JSONObject.parseObject(new String(Base64.decode(token[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            assertEquals("u7", payload.getString("uid"));
            assertEquals("vip", payload.getString("role"));
            // timeStamp must appear in the payload as the iat claim, next to the given claims.
            assertEquals(1700000000L, (long) payload.getLong("iat"));
            assertEquals("HS256", JSONObject.parseObject(new String(Base64.decode(token[0], Base64.URL_SAFE))).getString("alg"));
        }
        // Options that are not valid JSON must give an empty string under both names, not an
        // error.
        assertEquals("", page.callModule("app", "JWTCode", "{not json"));
        assertEquals("", page.callModule("utils", "JWTCode", "{not json"));
    }

    @Test
    public void writeLogAppendsALineAndSetNetworkTellsTheNewestPage() throws Exception {
        // The file is deleted first so only this test's lines are counted.
        File log = new File("/data/data/course.lf.app/files/weexlog.txt");
        log.getParentFile().mkdirs();
        log.delete();
        page.callModule("app", "writeLog", "first");
        page.callModule("app", "writeLog", "second");
        // Polls up to 50 times at 100 ms, about 5 seconds, until both lines are in the file, which
        // allows the writes to finish after the calls return.
        for (int i = 0; i < 50 && (!log.exists() || Files.readAllLines(log.toPath()).size() < 2); i++) {
            Thread.sleep(100);
        }
        List<String> lines = Files.readAllLines(log.toPath());
        assertTrue(lines.contains("first"));
        assertTrue(lines.contains("second"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // setNetwork must send netStatus to the newest page's instance, with the current network
        // type under net.
        page.callModule("app", "setNetwork");
        WXSDKManager.Sent sent = js.last("netStatus");
        assertEquals(page.getInstanceId(), sent.instanceId);
        assertEquals("WIFI", ((Map<?, ?>) sent.data).get("net"));
    }

    @Test
    public void appDownloadAppEnqueuesAndACompletedDownloadOpensTheInstaller() throws Exception {
        downloadOpensTheInstaller("app");
    }

    @Test
    public void utilsDownloadAppEnqueuesAndACompletedDownloadOpensTheInstaller() throws Exception {
        downloadOpensTheInstaller("utils");
    }

    /**
     * Shared by both module names, since downloadApp must behave the same under each.
     */
    private void downloadOpensTheInstaller(String module) throws Exception {
        // FileProvider keeps its roots in a static cache; each Robolectric test has other folders.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Arguments are the URL and a title; the request must carry that title and target a file
        // named after it, here update.apk.
        page.callModule(module, "downloadApp", "https://example.org/app.apk", "update");
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(0));
        assertEquals("update", request.getTitle().toString());
        File apk = new File(request.getDestination().getPath());
        assertEquals("update.apk", apk.getName());

        // The shadow download manager fetches nothing, so the test writes a small file at the
        // destination, marks the request successful and sends the completion broadcast itself.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        StartTest.idle(100);

        // A VIEW intent with the package-archive type must point at the file through the app's
        // FileProvider downloads root, and the completion receiver must be unregistered
        // afterwards.
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://course.lf.app.fileprovider/downloads/update.apk", install.getDataString());
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void statusBarHidesAfterThePageIsShown() {
        // NO sets FLAG_FULLSCREEN on the activity window and YES clears it.
        page.callModule("app", "showStatusBar", "NO");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        page.callModule("app", "showStatusBar", "YES");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void osDownloadHelperReportsProgressThenFinish() {
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, which the helper takes for "none"; a real one never does.
        dm.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://example.org/other")));
        final List<String> reports = new ArrayList<>();
        // The helper is a shared singleton; the listener records each event as a string, so order
        // and values can be checked afterwards.
        OSDownloadHelper helper = OSDownloadHelper.getInstance();
        helper.setDownloadListener(new OSDownloadHelper.DownloadListener() {
            public void onStart(long id) { reports.add("start " + id); }
            public void onFailed() { reports.add("failed"); }
            public void onPause() { reports.add("pause"); }
            public void onFinish(String path, long size) { reports.add("finish " + path + " " + size); }
            public void onProgress(long current, long total) { reports.add("progress " + current + "/" + total); }
        });
        // This is the second enqueued request, so it is index 1 in the shadow and download id 1,
        // which the first report must show.
        helper.startDownload(activity, "report.pdf", "https://example.org/report.pdf");
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(1));
        // Sets 50 of 200 bytes in a running state, then waits, so the helper can report that
        // progress before the download completes.
        request.setTotalSize(200);
        request.setBytesSoFar(50);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        StartTest.idle(1000);
        request.setBytesSoFar(200);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        StartTest.idle(1000);

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/report.pdf";
        assertEquals("start 1", reports.get(0));
        assertTrue(reports.contains("progress 50/200"));
        // The finish report must come last, with the public Downloads path and the full size of
        // 200, and the helper must no longer count as downloading.
        assertEquals("finish " + path + " 200", reports.get(reports.size() - 1));
        assertFalse(helper.isDownloading());
    }
}
