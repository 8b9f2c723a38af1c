/*
 * Exposes device helpers to Weex pages: launching dialer, mail, map, store and settings screens,
 * reading network, cache, notification and status-bar state, signing JWTs, checking permissions
 * and downloading then installing an APK. Methods marked with JSMethod or WXModuleAnno are called
 * from script, and several report back through a JSCallback. The download path runs downloadApp,
 * then downloadApk, which enqueues a request and registers downloadCompleteReceiver; the receiver
 * then calls callListener and installApk. Static fields carry state between calls: the last
 * download id, the last permission callback and the finish listener. Permission results come back
 * through onRequestPermissionsResult.
 */
package course.lf.app.extend.module;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.taobao.weex.utils.WXViewUtils;

import course.lf.app.BuildConfig;
import course.lf.app.WXApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.commons.util.JWTUtils;
import org.apache.weex.commons.util.StatusBarUtils;
import org.apache.weex.commons.view.IToast;
import org.json.JSONObject;

public class UtilsModule extends WXModule {
    /**
     * Holds only the most recent callback from either permission check; a newer check replaces an
     * older one before its result arrives.
     */
    private static JSCallback permissionCallback;
    /**
     * Id of the most recently enqueued download, so the receiver only queries that one request.
     */
    private static long downloadId;
    public static String lastDownloadFilePath;  //最新下载的文件名
    private static final String MAC_INSTANCE_NAME = "HMacSHA256";
    /**
     * Cleared and used only for its runtime class, which tells Gson to parse the JWT payload into
     * a HashMap.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * One map reused by every getNetWorkStatus call, so each call clears and refills the same
     * instance it returns.
     */
    private Map<String, Object> netMap = new HashMap<>();
    /**
     * Set by getCacheSize; clearCache depends on it, so it stays null until the size has been read
     * once.
     */
    private File cacheFile;
    public static OnDownloadFinishListener listener;
    private ClipboardManager cmb;

    /**
     * Handles the download-complete broadcast. It unregisters itself only on success or failure,
     * so paused, pending or running rows leave it registered for the next broadcast.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor c = dm.query(query);
            while (c.moveToNext()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        break;
                    case DownloadManager.STATUS_PENDING:
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        context.getApplicationContext().unregisterReceiver(this);
                        callListener(status);
                        // 安装APK
                        String fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        File file = new File(fileName);
                        String downloadFile = file.getName();
                        String unzip = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + downloadFile)
                                .getAbsolutePath();
                        installApk(context, unzip);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        context.getApplicationContext().unregisterReceiver(this);
                        Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                        callListener(status);
                        break;
                }

            }
            // Closed after the loop so the cursor is released whichever status was found.
            c.close();
        }
    };

    /**
     * APP应用
     */

    // 查询是否安装
    @JSMethod(uiThread = false)
    public boolean isInstallApp(String packageName) {
        // Returns true if the package manager resolves the name. GET_UNINSTALLED_PACKAGES also
        // matches packages removed while their data was kept, and an unknown name lands in the
        // catch and returns false.
        ApplicationInfo packageInfo;
        try {
            packageInfo = mWXSDKInstance.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    // 拨打电话
    @JSMethod(uiThread = true)
    public void makeCall(String phoneNumber) {
        //用intent启动拨打电话
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                .parse("tel:" + phoneNumber));
        // The new-task flag lets the dialer start even if the Weex context is not an Activity.
        // ACTION_DIAL only fills in the number and does not place the call.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    // QQ产生会话窗口
    @JSMethod(uiThread = true)
    public void openQQ(String qq) {
        try {
            //指定QQ聊天窗口
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            IToast.showLong(mWXSDKInstance.getContext(), "应用程序未安装");
        }

    }

    // Email
    @JSMethod(uiThread = true)
    public void openEmail(String address) {
        Uri uri = Uri.parse("mailto:" + address);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // Wrapping the intent in a chooser lets the user pick a mail app instead of going straight
        // to a default.
        mWXSDKInstance.getContext().startActivity(Intent.createChooser(intent, "请选择邮件类应用"));

    }

    //地图定位
    @JSMethod(uiThread = true)
    public void openMap(String address) {
        // Expects "lat,lng" or "lat,lng,label". For example, "39.9,116.4,Park" becomes
        // "geo:39.9,116.4?q=Park". Input without a comma throws on index 1 and ends in the same
        // catch and toast.
        if (TextUtils.isEmpty(address)) return;
        try {
            String[] addressArray = address.split(",");
            String geoString = "geo:" + addressArray[0] + "," + addressArray[1] + "?q=";
            if (addressArray.length >= 3) {
                geoString += addressArray[2];
            }
            Uri uri = Uri.parse(geoString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            IToast.showLong(mWXSDKInstance.getContext(), "应用程序未安装");
        }
    }

    //地图查询
    @JSMethod(uiThread = true)
    public void searchMap(String key) {
        try {
            // Coordinates 0,0 mean no fixed point, so the map app searches for the key text alone.
            String geoString = "geo:0,0?q=" + key;
            Uri mUri = Uri.parse(geoString);
            Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            IToast.showLong(mWXSDKInstance.getContext(), "应用程序未安装");
        }
    }

    //跳转到MT5
    @JSMethod(uiThread = false)
    public void openMt5() {
        // Launches a fixed package if it is installed, and otherwise sends the user to that
        // package's store page.
        if (isInstallApp("net.metaquotes.metatrader5")) {
            PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage("net.metaquotes.metatrader5");
            mWXSDKInstance.getContext().startActivity(intent);
        } else {
            openStore("market://details?id=net.metaquotes.metatrader5");
        }
    }

    //打开应用商城
    private void openStore(String address) {
        // Any failure to resolve the market URI, such as no store app being installed, is shown as
        // a long toast instead of crashing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(address));
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mWXSDKInstance.getContext(), "应用程序未安装", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Weex设置
     */

    //获取缓存大小
    @JSMethod(uiThread = false)
    public long getCacheSize() {
        // The size reported is only that of the Weex storage database file, measured in bytes. It
        // is 0 when the file is missing or is not a regular file.
        String path = mWXSDKInstance.getContext().getDatabasePath("WXStorage").getPath();
        cacheFile = new File(path);
        long size;
        if (cacheFile != null && cacheFile.exists() && cacheFile.isFile()) {
            size = cacheFile.length();
        } else {
            size = 0;
        }
        return size;
    }

    //清除缓存
    @WXModuleAnno(runOnUIThread = true)
    public void clearCache(JSCallback callback) {
        // Fills cacheFile through getCacheSize when it has not yet been read, so clearing works
        // even before the size was queried.
        if (cacheFile == null) getCacheSize();
        if (cacheFile != null) {
            cacheFile.delete();
        }
        // Success is judged by whether the file still exists after deletion, so a file that was
        // already absent also reports "Success".
        boolean exists = cacheFile != null && cacheFile.exists();
        if (callback != null) {
            if (exists) {
                callback.invoke("Failure");
            } else {
                callback.invoke("Success");
            }
        }
    }

    //JWT签名
    @JSMethod(uiThread = false)
    public String JWTCode(String options) {
        // Returns an empty string on any parse or signing error, so callers must treat an empty
        // result as failure.
        String token = "";
        map.clear();
        try {
            JSONObject json = new JSONObject(options);
            String payLoad = json.getString("payload");
            // The input timestamp is in seconds and is converted to milliseconds, so 1500 becomes
            // 1500000.
            long timestamp = json.getLong("timeStamp") * 1000;
            String secret = json.getString("secret").trim();
            Gson gson = new Gson();
            token = JWTUtils.createJWT("jwt", timestamp, gson.fromJson(payLoad, map.getClass()), secret);
        } catch (Exception e) {
            Log.e("Acetop Error", "JWT Error:" + e.getMessage());
        }
        return token;
    }

    //显示与隐藏状态栏
    @JSMethod(uiThread = true)
    public void showStatusBar(boolean enable) {
        // Casts the context to Activity, so this only works when the Weex instance was created
        // from an Activity.
        if (enable) ((Activity) mWXSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else ((Activity) mWXSDKInstance.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //获取网络状态
    @JSMethod(uiThread = false)
    public Object getNetWorkStatus() {
        ConnectivityManager connMgr = (ConnectivityManager) mWXSDKInstance.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        netMap.clear();
        if (networkInfo == null) {
            netMap.put("netStatus", "NONE");
        } else {
            // Only Wi-Fi and mobile types set netStatus. Other active types, such as Ethernet,
            // leave the key absent.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netMap.put("netStatus", "WIFI");
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netMap.put("netStatus", "WWAN");
            }

        }
        // oldStatus is always a single space, so the map keeps the same shape for the script side.
        netMap.put("oldStatus", " ");
        return netMap;
    }

    //设置状态栏颜色
    @JSMethod(uiThread = true)
    public void setStatusBarStyle(int style) {
        // Style 1 gives a black bar, 0 a white bar with dark icons, 2 a fixed blue, and any other
        // value sets fullscreen. Every branch acts only on API 23 and above. Failures such as a
        // non-Activity context are logged.
        try {
            if (style == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) mWXSDKInstance.getContext()).getWindow().
                            getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    ((Activity) mWXSDKInstance.getContext()).getWindow().setStatusBarColor(Color.BLACK);
                }
            } else if (style == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) mWXSDKInstance.getContext()).getWindow().
                            getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    ((Activity) mWXSDKInstance.getContext()).getWindow().setStatusBarColor(Color.WHITE);
                }
            } else if (style == 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) mWXSDKInstance.getContext()).getWindow().
                            getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    ((Activity) mWXSDKInstance.getContext()).getWindow().setStatusBarColor(Color.parseColor("#518deb"));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) mWXSDKInstance.getContext()).getWindow().
                            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        } catch (Exception e) {
            Log.e("Acetop", "Acetop setStatusBarStyle:" + e.getMessage());
        }
    }

    //检查摄像头权限
    @WXModuleAnno(runOnUIThread = true)
    public void isCheckCameraPermission(JSCallback callback) {
        // Stored before the check so that the asynchronous system prompt can answer through
        // onRequestPermissionsResult.
        permissionCallback = callback;
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 18 is shared with the storage check, and the result handler does not
            // tell them apart.
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                    new String[]{Manifest.permission.CAMERA}, 18);
        } else {
            permissionCallback.invoke(true);
        }
    }

    /**
     * 下载APK
     */

    @JSMethod(uiThread = true)
    public void downloadApp(String url) {
        // Uses "Acetop" as the title, and so as the base of the APK file name.
        downloadApk(mWXSDKInstance.getContext(), url, "Acetop");
    }

    //下载APK-自定义名称
    @JSMethod(uiThread = true)
    public void downloadApp(String url, String title) {
        // An empty or null title falls back to the default, so the file name never becomes just
        // ".apk".
        if (TextUtils.isEmpty(title))
            title = "Acetop";
        downloadApk(mWXSDKInstance.getContext(), url, title);
    }

    //下载APK-具体实现
    private void downloadApk(Context context, String url, String title) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        String fileName = title + ".apk";
        // Resolves the target under the app-specific external downloads directory and deletes any
        // existing entry there before the new download is written.
        File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
        if (file != null && file.exists()) file.delete();
        // Records the bare file name, such as "Acetop.apk", not a full path.
        lastDownloadFilePath = fileName;
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        request.setTitle(title);
        // The receiver is registered on the application context before enqueueing, so a fast
        // completion is not missed. Registering there also lets it outlive this page.
        WXApplication.getInstance().getApplicationContext().registerReceiver(downloadCompleteReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Overwrites the previous id, so only the latest download is tracked by the receiver.
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Same flow as the camera check but for storage writes, and it reuses the shared callback and
     * request code.
     */
    @WXModuleAnno(runOnUIThread = true)
    public void isCheckPhotoPermission(JSCallback callback) {
        permissionCallback = callback;
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 18);
        } else {
            permissionCallback.invoke(true);
        }
    }

    //是否安装覆盖层权限
    @WXModuleAnno(runOnUIThread = true)
    public boolean isCheckWindowPermission() {
        // Below API 23 the overlay permission is granted at install time, so the method returns
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(mWXSDKInstance.getContext())) {
            return false;
        } else {
            return true;
        }
    }

    //通知完成
    protected static void callListener(int status) {
        // The listener is a public static set from outside this module, and a null listener is
        // skipped without error.
        if (UtilsModule.listener != null) {
            UtilsModule.listener.onFinish(status);
        }
    }

    /**
     * 通过程序安装apk
     *
     * @param apkPath
     */
    private void installApk(Context context, String apkPath) {
        // A null path returns without starting anything.
        if (apkPath == null) return;

        File file = new File(apkPath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The new-task flag is needed because the receiver's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 判读版本是否在7.0以上
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件 Provider 指定目录的姓名
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // On API 24 and above a file URI cannot be shared with another app, so a content
                // URI from the FileProvider authority is used with read permission granted. The
                // authority must match the provider declared in the manifest.
                Uri apkUri =
                        FileProvider.getUriForFile(context, "course.lf.app.fileprovider", file);//在AndroidManifest中的android:authorities值
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            // Any failure, such as the file lying outside the provider's paths, is only printed
            // and the install silently does not start.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //是否申请权限
    @JSMethod(uiThread = true)
    public void startInstallPermissionSettingActivity() {
        // Opens the system screen where the user allows installing unknown apps. Request code 2332
        // identifies the result when the Activity receives it.
        if (null == mWXSDKInstance.getContext()) return;
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 2332);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean isHasInstallPermissionWithO(Context context) {
        // Returns false for a null context. Otherwise it asks the package manager whether this app
        // may request package installs, which requires API 26.
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    @JSMethod(uiThread = true)
    public void openAppOSSetting() {
        // Despite its name, this opens the Wi-Fi settings screen.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @JSMethod(uiThread = true)
    public void openAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package URI for this app so the settings screen opens on its own details page.
        Uri uri = Uri.fromParts("package", mWXSDKInstance.getContext().getPackageName(), null);
        intent.setData(uri);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    //剪贴板
    @JSMethod(uiThread = false)
    public String copyPasteboard(String pasteboard) {
        // Trims the text before copying and returns that same trimmed text to the caller.
        cmb = (ClipboardManager) mWXSDKInstance.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(pasteboard.trim());
        return pasteboard.trim();
    }

    //获取状态栏高度
    @JSMethod(uiThread = false)
    public int getStatusBarHeight() {
        // Converts the status bar height from device pixels into Weex pixels scaled to the screen
        // width.
        return (int) WXViewUtils.getWebPxByWidth(StatusBarUtils.getStatusBarHeight(mWXSDKInstance.getContext()));
    }


    //判断是否支持通知权限
    @JSMethod(uiThread = false)
    public int notificationSettingTypes() {  //0为不支持推送 1为支持
        // Returns 1 when notifications are enabled for this app and 0 otherwise, so script can
        // test it as a number.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mWXSDKInstance.getContext());
        if (notificationManagerCompat.areNotificationsEnabled()) return 1;
        else return 0;
    }

    /**
     * Callback for the end of a download; it receives the DownloadManager status, either
     * STATUS_SUCCESSFUL or STATUS_FAILED.
     */
    public interface OnDownloadFinishListener {
        void onFinish(int status);
    }

    //请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read and the request code is not checked. Both permission
        // checks end here and report true or false to the latest stored callback.
        if (grantResults.length > 0) {
            if (permissionCallback != null) permissionCallback.invoke(grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    //获取插件版本号
    @JSMethod(uiThread = false)
    public String bundleVersion() {
        // Appends the build channel to a fixed prefix, so a channel "abc" gives "1.1.0.abc".
        return "1.1.0." + channelName();
    }

    //获取渠道号
    @JSMethod(uiThread = false)
    public String channelName() {
        return BuildConfig.channel;
    }
}
