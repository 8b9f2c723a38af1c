/*
 * Runs the hot update against a MockWebServer that plays the CMS, then checks what the next start
 * of IndexActivity renders. The dispatcher answers the bundle list query with an iOS entry and an
 * Android entry. Tests steer the Android entry's MD5 through publishedMd5, serve bundleZip at
 * /bundle.zip, and get 404 for any other path. Each test stores CMS settings and a bundleVersion
 * through the page's storage module and calls HotUpdate.updateZipFile. Tests then poll the stored
 * version, the request count or files instead of reading them straight after the call. Also
 * covered are the silent setting, missing settings, an older stored bundle at start, and zips
 * opened with a key.
 */
package course.lf.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.storage.WXStorageModule;

import course.lf.app.IndexActivity;
import course.lf.app.StartTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Buffer;

import org.apache.weex.commons.util.ZipFileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hot update against a CMS on loopback, and the bundle that the next start renders. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    /**
     * The next start's rendered template is compared with this text character for character.
     */
    private static final String NEW_PAGE = "// { \"framework\": \"Vue\" }\nnew Vue({ el: '#root' }) // 20240101\n";
    private final MockWebServer cms = new MockWebServer();
    /**
     * Rebuilt in startCmsAndApp for each test, with publishedMd5 set to its digest. A test may
     * overwrite publishedMd5 before the list is requested, because the dispatcher reads both
     * fields on every request.
     */
    private byte[] bundleZip;
    private String publishedMd5;
    private WXSDKInstance page;

    @Before
    public void startCmsAndApp() throws Exception {
        StartTest.reset();
        bundleZip = bundleWithMd5StartingWithZero();
        publishedMd5 = md5(bundleZip);
        cms.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A prefix match, so a request with further query parameters after FileType=List
                // still takes this branch.
                if (request.getPath().startsWith("/Proxy/SiteDataSearch?SiteId=12&FileName=bundle&FileType=List")) {
                    String ios = "{\"Title\":\"iOS bundle\",\"BundleVersion\":\"20250101\"}";
                    // Each result is a JSON object encoded as a string inside Results.
                    // BundleVersion 20240101 is newer than the 20230315 the tests store, and
                    // BundleForce 20230101 is older than both.
                    String android = "{\"Title\":\"Android bundle\",\"BundleVersion\":\"20240101\",\"MD5\":\"" + publishedMd5
                            + "\",\"BundleUrl\":\"" + cms.url("/bundle.zip") + "\",\"BundleForce\":\"20230101\"}";
                    return new MockResponse().setBody("{\"IsOK\":true,\"Results\":[" + quote(ios) + "," + quote(android) + "]}");
                }
                if (request.getPath().equals("/bundle.zip")) {
                    return new MockResponse().setBody(new Buffer().write(bundleZip));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        cms.start();
        // Starts the app once so there is a page whose storage module the tests can call.
        Robolectric.buildActivity(IndexActivity.class, StartTest.launcher()).setup();
        page = StartTest.newestPage();
    }

    @After
    public void stopCms() throws Exception {
        cms.shutdown();
    }

    private static String quote(String json) {
        // Escapes double quotes only, which is enough because no input here contains a backslash.
        // For example, {"a":1} becomes "{\"a\":1}".
        return "\"" + json.replace("\"", "\\\"") + "\"";
    }

    private static String md5(byte[] bytes) throws Exception {
        // BigInteger with signum 1 reads the digest as positive, and %032x pads it to 32 hex
        // digits. A digest whose first byte is below 0x10 therefore still prints with a leading
        // "0".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /** A zip with a new xystartup.js, whose MD5 text starts with 0, as one in sixteen do. */
    private static byte[] bundleWithMd5StartingWithZero() throws Exception {
        // Only the zip comment changes between tries, which changes the bytes and so the digest.
        // The loop has no bound and ends at the first match.
        for (int variant = 0; ; variant++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.setComment("variant " + variant);
            zip.putNextEntry(new ZipEntry("bundlejs/xystartup.js"));
            zip.write(NEW_PAGE.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("images/placeholder.png"));
            zip.write(new byte[]{1, 2, 3});
            zip.close();
            // Read after close, so the hashed and returned bytes include the central directory and
            // comment.
            if (md5(bytes.toByteArray()).startsWith("0")) {
                return bytes.toByteArray();
            }
        }
    }

    private void pageStores(String key, String value) {
        // Stored through the page's "storage" module with a null callback, so no answer is
        // recorded.
        page.callModule("storage", "setItem", key, value, null);
    }

    private void pageStoresCmsSettings() {
        // cms.url("") ends in "/", which is stripped so the stored host has no trailing slash.
        pageStores("commonUrl", "{\"cmsApiHost\":\"" + cms.url("").toString().replaceAll("/$", "") + "\"}");
        pageStores("cmsConfig", "{\"SiteId\":12,\"appVerUpdate\":\"bundle\"}");
    }

    private static String storedVersion() {
        // getItemSync gives null when nothing is stored. Otherwise the value sits under "data".
        java.util.Map<String, Object> item = new WXStorageModule().getItemSync("bundleVersion");
        return item == null ? null : (String) item.get("data");
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls up to 100 times, 50 ms apart (about five seconds), and returns quietly on timeout,
        // leaving the assertions that follow to report the failure.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void aNewerBundleIsDownloadedCheckedKeptAndRenderedAtTheNextStart() throws Exception {
        pageStoresCmsSettings();
        pageStores("bundleVersion", "20230315");
        // The stored 20230315 is older than the listed 20240101, so an update is due.
        HotUpdate.updateZipFile(RuntimeEnvironment.getApplication());
        waitFor(() -> "20240101".equals(storedVersion()));

        assertEquals("20240101", storedVersion());
        // The checked zip is kept under zipName until the next start.
        assertTrue(new File(StartTest.APP_STORAGE, ZipFileUtils.zipName).isFile());

        Robolectric.buildActivity(IndexActivity.class, StartTest.launcher()).setup();
        // The next start renders the new xystartup.js from the kept zip and removes the zip.
        assertEquals(NEW_PAGE, StartTest.newestPage().getTemplate());
        assertFalse(new File(StartTest.APP_STORAGE, ZipFileUtils.zipName).exists());
    }

    @Test
    public void aWrongMd5KeepsNothing() throws Exception {
        // Well-formed MD5 text that does not match bundleZip's digest.
        publishedMd5 = "0123456789abcdef0123456789abcdef";
        pageStoresCmsSettings();
        pageStores("bundleVersion", "20230315");
        HotUpdate.updateZipFile(RuntimeEnvironment.getApplication());
        // At least two requests means the list and the download were both fetched, and a missing
        // temp.zip means the rejected download was removed. The sleep gives any late write time to
        // show before the asserts.
        waitFor(() -> cms.getRequestCount() >= 2 && !new File(StartTest.APP_STORAGE, "temp.zip").exists());
        Thread.sleep(200);

        assertFalse(new File(StartTest.APP_STORAGE, ZipFileUtils.zipName).exists());
        assertEquals("20230315", storedVersion());
    }

    @Test
    public void aBundleThatCannotBeKeptLeavesTheVersion() throws Exception {
        // A directory sits where the zip would be kept, so keeping it fails after the download.
        new File(StartTest.APP_STORAGE, ZipFileUtils.zipName + "/in-the-way").mkdirs();
        pageStoresCmsSettings();
        pageStores("bundleVersion", "20230315");
        HotUpdate.updateZipFile(RuntimeEnvironment.getApplication());
        // Waits until the download has been written to temp.zip, then sleeps so the failed keep is
        // over before the version is read.
        waitFor(() -> cms.getRequestCount() >= 2 && new File(StartTest.APP_STORAGE, "temp.zip").exists());
        Thread.sleep(300);

        assertEquals("20230315", storedVersion());
    }

    @Test
    public void silentMakesNoRequest() throws Exception {
        pageStoresCmsSettings();
        // With silent true in updateConfig, no request is made even after 30000 of idle time.
        pageStores("updateConfig", "{\"silent\":true}");
        HotUpdate.updateZipFile(RuntimeEnvironment.getApplication());
        StartTest.idle(30000);
        Thread.sleep(300);

        assertEquals(0, cms.getRequestCount());
    }

    @Test
    public void missingSettingsMakeNoRequestAndTheCheckComesBack() throws Exception {
        // cmsConfig is not stored yet, and this URL keeps its trailing slash. No request is
        // expected.
        pageStores("commonUrl", "{\"cmsApiHost\":\"" + cms.url("") + "\"}");
        StartTest.idle(10000);
        Thread.sleep(300);
        assertEquals(0, cms.getRequestCount());

        // updateZipFile is not called again, yet storing full settings and idling leads to a
        // request, so the check comes back by itself.
        pageStoresCmsSettings();
        StartTest.idle(10000);
        waitFor(() -> cms.getRequestCount() > 0);
        assertTrue(cms.getRequestCount() > 0);
    }

    @Test
    public void atStartAnOlderStoredBundleGivesWayToTheApks() throws Exception {
        File installed = new File(StartTest.APP_STORAGE, "bundlejs/xystartup.js");
        // Its current text is kept as apkPage for the comparison at the end.
        String apkPage = new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8);

        Files.write(installed.toPath(), NEW_PAGE.getBytes(StandardCharsets.UTF_8));
        // With a stored version of 20240101, the start keeps and renders the edited file.
        pageStores("bundleVersion", "20240101");
        Robolectric.buildActivity(IndexActivity.class, StartTest.launcher()).setup();
        assertEquals(NEW_PAGE, StartTest.newestPage().getTemplate());

        // With 20220101 stored, the start renders apkPage again instead of the edited file.
        pageStores("bundleVersion", "20220101");
        Robolectric.buildActivity(IndexActivity.class, StartTest.launcher()).setup();
        assertEquals(apkPage, StartTest.newestPage().getTemplate());
    }

    @Test
    public void zipWithAKeyOpensOnlyWithThatKey() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The files go under zipPATH/assets, and compressionZIP is then given that folder name.
        File folder = new File(ZipFileUtils.zipPATH, "assets");
        folder.mkdirs();
        Files.write(new File(folder, "a.txt").toPath(), "quote".getBytes(StandardCharsets.UTF_8));
        try {
            // The key set by initZipUtils holds for every later ZipFileUtils call until it is set
            // again.
            ZipFileUtils.initZipUtils("k3y", context);
            ZipFileUtils.compressionZIP("assets");
            ZipFileUtils.deleteBundleRes(folder);

            ZipFileUtils.initZipUtils("wrong", context);
            // With the wrong key upZip returns false. The folder is then cleared again, so a.txt
            // can only come back from the right-key unzip.
            assertFalse(ZipFileUtils.upZip(context, ZipFileUtils.zipPATH));
            ZipFileUtils.deleteBundleRes(folder);

            ZipFileUtils.initZipUtils("k3y", context);
            assertTrue(ZipFileUtils.upZip(context, ZipFileUtils.zipPATH));
            assertEquals("quote", new String(Files.readAllBytes(new File(folder, "a.txt").toPath()), StandardCharsets.UTF_8));
        } finally {
            // Resets the shared key so later tests do not run with "k3y".
            ZipFileUtils.initZipUtils("", context);
        }
    }
}
