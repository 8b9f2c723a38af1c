/*
 * Bridges Weex JavaScript calls to native Android services: it launches system intents (dialer,
 * mail, maps, browser, store, settings screens), reports network, permission, notification and
 * install state, adjusts status bar and navigation bar flags, measures and deletes the WXStorage
 * database, builds JWT strings and appends log lines. Several methods share fields: netMap is
 * cleared and refilled by the network and permission-check methods, cacheFile is resolved by
 * getCacheSize and reused by clearCache, and sExecutor is created lazily by writeLog. Permission
 * requests store their JS callback in the static permissionCallback, and Android later delivers
 * the user's answer to onRequestPermissionsResult, which invokes whichever callback was stored
 * last.
 */
package org.apache.weex.commons.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.taobao.weex.utils.WXViewUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.weex.commons.https.OsDownloadManager;
import org.apache.weex.commons.util.JWTUtils;
import org.apache.weex.commons.util.StatusBarUtils;
import org.apache.weex.commons.view.IToast;

/**
 * Every method that casts mWXSDKInstance.getContext() to Activity needs the instance to be hosted
 * by an Activity, or the cast throws ClassCastException.
 */
public class AppModule extends WXModule {
    /**
     * Static, so one slot is shared by every AppModule instance; each permission method overwrites
     * it, and a request still waiting for an answer has its callback replaced by the newest one.
     */
    private static JSCallback permissionCallback;
    private ClipboardManager cmb;
    /**
     * One map is reused by getNetWorkStatus, setNetwork and the permission-check methods; most of
     * them clear it first, so its contents only reflect the latest of those calls.
     */
    private Map<String, Object> netMap = new HashMap<>();
    /**
     * JWTCode uses only its runtime class, HashMap, to tell fastjson what type to parse the
     * payload into; its entries are never read.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * Set by getCacheSize and read by clearCache, so clearCache can delete the same file that was
     * measured.
     */
    private File cacheFile;

    /**
     * Created on the first writeLog call and reused by every later call.
     */
    private ScheduledExecutorService sExecutor = null;
    /**
     * Overwritten by every writeLog call, so it only refers to the most recent write.
     */
    private Future<Boolean> submit;

    /**
     * weex 打电话
     */
    @WXModuleAnno(runOnUIThread = true)
    public void makeCall(String phoneNumber) {

        // ACTION_DIAL with a tel: URI only opens the dialer with the number filled in; the user
        // still has to place the call. NEW_TASK lets startActivity succeed when the instance
        // context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @WXModuleAnno(runOnUIThread = true)
    public void openQQ(String qq) {
        // startActivity throws ActivityNotFoundException when no installed app handles the URI
        // scheme; the catch turns that into a "not installed" toast.
        try {
            // The id is appended as is, without URL encoding, so it should contain only characters
            // that are valid in a query string.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            IToast.showLong(mWXSDKInstance.getContext(), "应用程序未安装");
        }
    }

    /**
     * 搜索地图
     * @param map    导航：geo:latitude,longitude?z=zoom   如：geo:38.899533,-77.036476
     *               搜索：geo:0,0?q=经纬度area
     */
    @JSMethod(uiThread = true)
    public void searchMap(String map) {
        try {
            // The fixed 0,0 coordinates plus q= make this a search rather than a position, e.g.
            // map "Park" gives geo:0,0?q=Park.
            Uri uri = Uri.parse("geo:0,0?q=" + map);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            IToast.showLong(mWXSDKInstance.getContext(), "应用程序未安装");
        }
    }

    /**
     * 获取网络状态
     */
    @JSMethod(uiThread = false)
    public Object getNetWorkStatus() {
        // getActiveNetworkInfo returns null when there is no active connection, which is reported
        // as NONE.
        ConnectivityManager manager = (ConnectivityManager) mWXSDKInstance.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        //避免重复充值数据
        netMap.clear();
        // Connection types other than Wi-Fi and mobile, such as ethernet, put no netStatus key at
        // all, so the caller then sees only oldStatus.
        if (info == null) netMap.put("netStatus", "NONE");
        else if (info.getType() == ConnectivityManager.TYPE_WIFI) netMap.put("netStatus", "WIFI");
        else if (info.getType() == ConnectivityManager.TYPE_MOBILE) netMap.put("netStatus", "WWAN");
        // oldStatus is always a single space; no method in this class ever gives it another value.
        netMap.put("oldStatus", " ");
        return netMap;
    }

    /**
     * 发送email
     */
    @WXModuleAnno(runOnUIThread = true)
    public void openEmail(String email) {


        Uri uri = Uri.parse("mailto:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // The chooser is shown even when only one mail app is installed.
        mWXSDKInstance.getContext().startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    /**
     * 是否安装某个应用
     * @param packageName 应用包名
     */
    @JSMethod(uiThread = false)
    public boolean isInstallApp(String packageName) {
        ApplicationInfo packageInfo;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package name, and
            // that case is mapped to false.
            packageInfo = mWXSDKInstance.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 调用地图
     */
    @JSMethod(uiThread = true)
    public void openMap(String parameters) {
        // A null or empty string returns without opening anything.
        if (TextUtils.isEmpty(parameters)) return;
        // Input "lat,lng[,query]"; e.g. "39.9,116.4,Park" gives geo:39.9,116.4?q=Park, while with
        // two parts the query stays empty. A single part makes strings[1] throw
        // ArrayIndexOutOfBoundsException, which the catch reports as the "not installed" toast.
        String[] strings = parameters.split(",");
        try {
            String str = "geo:" + strings[0] + "," + strings[1] + "?q=";
            if (strings.length >= 3) str += strings[2];
            Uri uri = Uri.parse(str);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            IToast.showLong(mWXSDKInstance.getContext(), "应用程序未安装");
        }

    }

    /**
     * 是否安装某个应用
     */

    public boolean isAvilible(Context context, String packageName) {
        //获取手机安装应用包名信息
        final PackageManager packageManager = context.getPackageManager();
        // This scans the full list of installed packages and then does a linear contains, unlike
        // isInstallApp, which looks up one name directly.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                //遍历所有包名然后添加到List中
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * Bundle版本号
     */

    @JSMethod(uiThread = false)
    public String bundleVersion() {
        // Returns the version name held in AppData, not a value read from the PackageManager.
        return AppData.VERSION_NAME;
    }

    /**
     * 获取是否已授权悬浮窗权限
     */

    @JSMethod(uiThread = false)
    public boolean isCheckWindowPermission() {
        // Before API 23 the overlay permission is granted at install time, so it is reported as
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0 以上，调用isCanDrawOverlays判断
            return Settings.canDrawOverlays(mWXSDKInstance.getContext());
        } else {
            return true;
        }
    }

    /**
     * 打开系统授权窗口
     */

    @JSMethod(uiThread = false)
    public void openOSWindowPermission() {
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mWXSDKInstance.getContext().getPackageName())), 0);
    }

    /**
     * 获取缓存大小
     */

    @JSMethod(uiThread = false)
    public long getCacheSize() {
        // Only the main WXStorage database file is measured; the size is that file's length in
        // bytes.
        String dbPath = mWXSDKInstance.getContext().getDatabasePath("WXStorage").getPath();
        cacheFile = new File(dbPath);

        // A missing path or a directory counts as 0 bytes.
        if (cacheFile.exists() && cacheFile.isFile()) {
            return cacheFile.length();
        }
        return 0;
    }

    /**
     * 获取渠道值名
     */

    @JSMethod(uiThread = false)
    public String channelName() {
        // A null or empty channel falls back to the literal "android".
        if (!TextUtils.isEmpty(AppData.channelName)) return AppData.channelName;
        else return "android";
    }


    /**
     * 安装apk
     *
     * @param apkPath 安装包的路径
     */

    @JSMethod(uiThread = true)
    public void installApk(String apkPath) {
        // A null path is ignored silently; a path to a missing file fails later and is caught
        // below.
        if(apkPath == null)  return;
        Intent intent;
        try {
            File file = new File(apkPath);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(
                        mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getPackageName() + ".fileprovider", file);
                // Without the read grant the package installer cannot open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri,
                        "application/vnd.android.package-archive");
            } else {
                // Before API 24 a plain file URI is accepted.
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
            }
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            // Any failure, including a path the FileProvider does not cover, is only printed; the
            // JS side gets no error.
            try{
                e.printStackTrace();
            }catch (Exception ex){
                Log.e(getAppName(), "installApk Error: " + ex.getMessage());
            }
        }
    }

    /**
     * 获取设备id
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @JSMethod(uiThread = false)
    public String deviceId() {
        // Returns "" whenever the id cannot be read, including the first call made without
        // READ_PHONE_STATE.
        String deviceId = "";
        int readPhoneStatePermission = ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_PHONE_STATE);
        if (readPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) mWXSDKInstance.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                deviceId = telephonyManager.getDeviceId();
                // A null device id from TelephonyManager falls back to Build.SERIAL.
                if (deviceId == null) deviceId = Build.SERIAL;
            } catch (Exception e) {
                // Exceptions from getDeviceId, such as a SecurityException, are logged and "" is
                // returned.
                Log.e(getAppName(), "UtilsModule  deviceId Error :" + e.getMessage());
            }
        } else {
            // The request is asynchronous and "" is returned at once, so the caller has to call
            // again after the grant. Its answer also reaches onRequestPermissionsResult, which
            // fires whatever permissionCallback is stored at that time.
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        return deviceId;
    }

    /**
     * js调用amdroid执行删除缓存
     * 参数是js回调
     */
    @WXModuleAnno(runOnUIThread = true)
    public void clearCache(JSCallback jsCallback) {
        // Resolves cacheFile through getCacheSize when clearCache runs before any size query.
        if (cacheFile == null) getCacheSize();
        //缓存不为空
        if (cacheFile != null) {
            // The boolean result of delete is not checked; success is judged by whether the file
            // still exists afterwards.
            cacheFile.delete();
        }
        // A file that never existed also gives exists == false, so the callback gets "Success".
        boolean exists = cacheFile != null && cacheFile.exists();
        //回调数据给js
        if (jsCallback != null) {
            if (exists) {
                jsCallback.invoke("Failure");
            } else {
                jsCallback.invoke("Success");
            }
        }
    }

    /**
     * 退出应用
     */
    @JSMethod(uiThread = true)
    public void exitApp(int status) {
        // Ends the whole process with the given exit code; no Activity lifecycle callbacks run.
        System.exit(status);
    }

    /**
     * 打开应用商店
     */
    @WXModuleAnno(runOnUIThread = true)
    public void openAppStore(String url) {
        // Same behavior as openStore, except that the error is shown with a plain Toast.
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mWXSDKInstance.getContext(), "应用程序未安装", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 打开指定的 URL
     */

    @WXModuleAnno(runOnUIThread = true)
    public void openURL(String url) {
        // Any URL, not only a store link, is opened with ACTION_VIEW through openStore, including
        // its "not installed" toast.
        openStore(url);

    }

    /**
     * 使用系统浏览器打开
     */

    @WXModuleAnno(runOnUIThread = true)
    public void openOsBrowser(String url) {
        // Whichever app is registered for the URL's scheme handles it, so an http(s) URL opens in
        // the default browser.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * 复制到系统剪切板
     */

    @JSMethod(uiThread = false)
    public String copyPasteboard(final String msg) {
        //获取剪贴板管理器：
        cmb = (ClipboardManager) mWXSDKInstance.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Leading and trailing whitespace is removed both in the clipboard and in the return
        // value, e.g. " abc " becomes "abc".
        cmb.setText(msg.trim());
        return msg.trim();
    }

    /**
     * 下载
     */
    @JSMethod(uiThread = true)
    public void downloadApp(String url,String fileName) {
        // A null or empty file name falls back to the app label from getAppName.
        if (TextUtils.isEmpty(fileName) || fileName == null)
            OsDownloadManager.getDownloadInstance().downloadApk(mWXSDKInstance.getContext(), url, getAppName());
        else
            OsDownloadManager.getDownloadInstance().downloadApk(mWXSDKInstance.getContext(), url, fileName);

    }

    /**
     * 判断应用是否存在
     */
    @SuppressLint("NewApi")
    @JSMethod(uiThread = true)
    public boolean isExistApp(String packageName) {
        // Same lookup as isInstallApp, but any exception, not only NameNotFoundException, counts
        // as not installed and is logged.
        ApplicationInfo packageInfo;
        try {
            packageInfo = mWXSDKInstance.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            packageInfo = null;
            Log.e(getAppName(), "UtilsModule  isExistApp Error :" + e.getMessage());
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 调转到设置
     */

    @JSMethod(uiThread = false)
    public void startInstallPermissionSettingActivity() {
        // ACTION_MANAGE_UNKNOWN_APP_SOURCES is an API 26 action; the package: URI opens the entry
        // for this app directly.
        Uri packageURI = Uri.parse("package:" + mWXSDKInstance.getContext().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        if(mWXSDKInstance == null) return;
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 2332);
    }

    /**
     * 8.0安装权限判断
     */

    @JSMethod(uiThread = false)
    public void isHasInstallPermissionWithO(JSCallback jsCallback) {
        //Android8.0以上的是否开as启了未知来源，需要打开未知来源
        this.permissionCallback = jsCallback;
        // From API 26 installing from unknown sources is granted per app and is checked through
        // canRequestPackageInstalls; on older versions it is reported as true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isHasInstallPermission = mWXSDKInstance.getContext().getPackageManager().canRequestPackageInstalls();
            // On the settings path the callback is stored in permissionCallback but is not invoked
            // here.
            if (isHasInstallPermission) {
                permissionCallback.invoke(true);
            } else {
                //到设置页面去设置未知来源
                startInstallPermissionSettingActivity();
            }

        } else {
            permissionCallback.invoke(true);

        }
    }

    /**
     * 获取App的应用名
     */
    @JSMethod(uiThread = true)
    public String getAppName() {
        // Reads the label from the manifest's labelRes; a label given as a literal string has
        // labelRes 0, getString then throws, and null is returned.
        Context context = null;
        try {
            context = mWXSDKInstance.getContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(mWXSDKInstance.getContext().getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return mWXSDKInstance.getContext().getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 打开系统WiFi设置。
     */

    @JSMethod(uiThread = true)
    public void openAppOSSetting() {
        // Opens the Wi-Fi settings page, not this app's own settings page.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        mWXSDKInstance.getContext().startActivity(intent);
    }


    /**
     * 是否已安装MT4应用软件
     */
    private boolean isInstallMT4() {
        // The package id is hard-coded; the lookup works like isExistApp.
        ApplicationInfo packageInfo;
        try {
            packageInfo = mWXSDKInstance.getContext().getPackageManager().getApplicationInfo("net.metaquotes.metatrader4", PackageManager.GET_META_DATA);
        } catch (Exception e) {
            packageInfo = null;
            Log.e(getAppName(), "UtilsModule  isInstallMT4 Error :" + e.getMessage());
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取是否开启相机 权限
     */
    @WXModuleAnno(runOnUIThread = true)
    public void isCheckCameraPermission(JSCallback jsCallback) {
        // When the permission is missing, the callback fires later from
        // onRequestPermissionsResult; when it is already granted, the callback gets true at once.
        // Request code 18 is also used by requestPermission and both storage checks.
        this.permissionCallback = jsCallback;
        //检查权限(NEED_PERMISSION)是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.CAMERA}, 18);
        } else {
            permissionCallback.invoke(true);
        }
    }

    /**
     * 检查权限
     */
    @WXModuleAnno(runOnUIThread = true)
    public void getCameraPermission(JSCallback jsCallback) {
        //避免重复充值数据
        netMap.clear();
        // Only checks the permission and never prompts; the callback gets {"result": 0} when it is
        // not granted and {"result": 3} when it is.
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            netMap.put("result", 0);//无权限
        } else {
            netMap.put("result", 3);//有权限
        }
        jsCallback.invoke(netMap);
    }

    /**
     * 申请指定权限
     */
    @WXModuleAnno(runOnUIThread = true)
    public void requestPermission(String permission, JSCallback jsCallback) {
        // Takes any manifest permission name, e.g. "android.permission.RECORD_AUDIO"; the flow
        // otherwise matches isCheckCameraPermission.
        this.permissionCallback = jsCallback;
        //检查权限(NEED_PERMISSION)是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), permission)
                != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{permission}, 18);
        } else {
            permissionCallback.invoke(true);
        }
    }

    /**
     * 获取是否 权限
     */
    @WXModuleAnno(runOnUIThread = true)
    public void checkPermission(String permission, JSCallback jsCallback) {
        //避免重复充值数据
        netMap.clear();
        // ContextCompat.checkSelfPermission throws IllegalArgumentException for a null permission;
        // the catch only logs it, so the callback is not invoked in that case.
        try {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                netMap.put("result", 0);//无权限
            } else {
                netMap.put("result", 3);//有权限
            }
            jsCallback.invoke(netMap);
        } catch (Exception e) {
            Log.e(getAppName(), "检查权限出错 Error :" + e.getMessage());
        }
    }

    /**
     * 获取是否打电话 权限
     */

    @WXModuleAnno(runOnUIThread = true)
    public void isCheckPhonePermission(JSCallback jsCallback) {
        // Uses request code 19, but onRequestPermissionsResult does not check the code, so the
        // answer is handled the same way as for code 18.
        this.permissionCallback = jsCallback;
        //检查权限(NEED_PERMISSION)是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.CALL_PHONE}, 19);
        } else {
            permissionCallback.invoke(true);
        }
    }

    @WXModuleAnno(runOnUIThread = true)
    public void getPhonePermission(JSCallback jsCallback) {
        // Check-only counterpart of isCheckPhonePermission, using the same 0 / 3 result values as
        // getCameraPermission.
        netMap.clear();
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            netMap.put("result", 0);
        } else {
            netMap.put("result", 3);
        }
        jsCallback.invoke(netMap);
    }

    @WXModuleAnno(runOnUIThread = true)
    public void getStorgePermission(JSCallback jsCallback) {
        // Check-only counterpart for WRITE_EXTERNAL_STORAGE, using the same 0 / 3 result values.
        netMap.clear();
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            netMap.put("result", 0);//无权限
        } else {
            netMap.put("result", 3);//有权限
        }
        jsCallback.invoke(netMap);
    }

    /**
     * 获取是否开启本地写权限
     */
    @WXModuleAnno(runOnUIThread = true)
    public void isCheckStorgePermission(JSCallback jsCallback) {
        // Requests WRITE_EXTERNAL_STORAGE; when it is already granted, the stored callback is
        // invoked with true at once.
        this.permissionCallback = jsCallback;
        //检查权限(NEED_PERMISSION)是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 18);
        } else {
            permissionCallback.invoke(true);
        }
    }

    @WXModuleAnno(runOnUIThread = true)
    public void isCheckPhotoPermission(JSCallback jsCallback) {
        // Checks the same WRITE_EXTERNAL_STORAGE permission as isCheckStorgePermission, so the two
        // calls behave the same.
        this.permissionCallback = jsCallback;
        //检查权限(NEED_PERMISSION)是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 18);
        } else {
            permissionCallback.invoke(true);
        }
    }

    /**
     * 启动MT4
     */
    @WXModuleAnno(runOnUIThread = true)
    public void openMt4() {
        if (isInstallMT4()) {
            PackageManager pm = mWXSDKInstance.getContext().getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage("net.metaquotes.metatrader4");
            mWXSDKInstance.getContext().startActivity(launchIntent);
        } else {
            openStore("market://details?id=net.metaquotes.metatrader4");
        }
    }


    /**
     * 启动MT5
     */
    @JSMethod(uiThread = false)
    public void openMt5() {
        // Same flow as openMt4, but the install check uses isExistApp with a different hard-coded
        // package id.
        if (isExistApp("net.metaquotes.metatrader5")) {
            PackageManager pm = mWXSDKInstance.getContext().getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage("net.metaquotes.metatrader5");
            mWXSDKInstance.getContext().startActivity(launchIntent);
        } else {
            openStore("market://details?id=net.metaquotes.metatrader5");
        }

    }


    /**
     * 打开应用商店
     */

    @JSMethod(uiThread = true)
    public void openStore(String url) {
        // ActivityNotFoundException, raised when no app handles the URI, is turned into a "not
        // installed" toast.
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            IToast.showLong(mWXSDKInstance.getContext(), "应用程序未安装");
        }

    }

    /**
     * 显示隐藏状态栏（沉浸模式）字符串
     *
     * @param show 显示状态栏
     */

    @JSMethod(uiThread = true)
    public void showStatusBar(String show) {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // Only the exact string "NO" hides the status bar; any other value shows it.
        if (show.equals("NO")) {
            // requestWindowFeature throws once content has been added, and peekDecorView returns
            // null only before the decor view exists, so the title bar is removed only when that
            // is still allowed.
            if (activity.getWindow().peekDecorView() == null) activity.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏，只能在内容加入之前
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 设置底部导航栏背景颜色
     */
    @JSMethod(uiThread = true)
    public void setNavigationBarColor(String color) {
        // Color.parseColor accepts values such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for other input.
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // setNavigationBarColor exists from API 21; on older versions the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(Color.parseColor(color));
        }
    }

    /**
     * 显示隐藏状态栏（沉浸模式）
     *
     * @param show true 显示状态栏
     */

    @JSMethod(uiThread = true)
    public void showStatusBar(boolean show) {

        // Boolean overload of showStatusBar: true clears FLAG_FULLSCREEN and false sets it,
        // without the title-bar handling of the string version.
        if (show) {
            ((Activity) mWXSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ((Activity) mWXSDKInstance.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // 跳转到设置页面 系统应用信息
    @JSMethod(uiThread = true)
    public void openAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds the URI package:<this package> so the settings screen opens on this app's detail
        // page.
        Uri uri = Uri.fromParts("package", mWXSDKInstance.getContext().getPackageName(), null);
        intent.setData(uri);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * 获取是否允许画中画
     */

    @JSMethod(uiThread = false)
    public boolean getPictureInPictureAllowed() {
        Context context = mWXSDKInstance.getContext();

        AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        // The && order makes the SDK check run before checkOpNoThrow, because
        // OPSTR_PICTURE_IN_PICTURE only exists from API 26; older devices and a null service
        // return false, and any mode other than MODE_ALLOWED also counts as false.
        return appOpsManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;

    }

    @JSMethod
    public void openPictureInPictureSetting() {
        final Context context = mWXSDKInstance.getContext();
        // The package: URI scopes the picture-in-picture settings screen to this app.
        Intent intent = new Intent(Settings.ACTION_PICTURE_IN_PICTURE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }


    /**
     * 获取是否开启通知权限
     */

    @JSMethod(uiThread = false)
    public  int notificationSettingTypes() {
        // Maps the notification switch to an int: 1 when notifications are enabled, 0 when they
        // are off.
        boolean isOpened = NotificationManagerCompat.from(mWXSDKInstance.getContext()).areNotificationsEnabled();
        if (isOpened) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * 生成JWTtoken
     */
    @JSMethod(uiThread = false)
    public String JWTCode(String obj) {
        // The result stays "" when any step fails, because every exception is caught and only
        // logged.
        String rest = "";
        map.clear();
        try {
            // Expects {"payload": "<JSON object as a string>", "timeStamp": seconds, "secret":
            // "..."}; the payload is parsed again into a HashMap of claims.
            JSONObject json = JSONObject.parseObject(obj);
            String claimsStr = json.getString("payload");
            // Seconds are turned into milliseconds, e.g. 60 becomes 60000; a missing timeStamp
            // makes getLong return null, and unboxing it throws inside the try.
            Long timeStamp = json.getLong("timeStamp") * 1000L;
            String key = json.getString("secret");
            // Leading and trailing spaces are removed from the key before it is passed on; a
            // missing secret throws here and yields "".
            key=key.trim();//去除空格
            rest = JWTUtils.createJWT("jwt", timeStamp, JSONObject.parseObject(claimsStr, map.getClass()), key);
        } catch (Exception e) {
            Log.e(getAppName(), "JWT Error:" + e.getMessage());
        }
        return rest;
    }

    @JSMethod(uiThread = true)
    public void setStatusBarStyle(int statusBarStyle) {
        // setSystemUiVisibility replaces the whole flag set, so styles 1 and 2 drop
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (light icons), while any other value sets it (dark
        // icons). LIGHT_STATUS_BAR needs API 23, hence the version checks.
        try {
            if (statusBarStyle == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) mWXSDKInstance.getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            } else if (statusBarStyle == 2) {//白字
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) mWXSDKInstance.getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//黑字
                    ((Activity) mWXSDKInstance.getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                }
            }
        } catch (Exception e) {
            Log.e(getAppName(), "AppModule setStatusBarStyle:" + e.getMessage());
        }
    }

    /**
     * 获取状态栏高度
     */
    @JSMethod(uiThread = false)
    public int getStatusBarHeight() {
        // The status bar height in device pixels is scaled into Weex units based on screen width
        // and truncated to int; e.g. with a 750-unit viewport on a 1080 px wide screen, 72 px
        // gives 50.
        return (int) WXViewUtils.getWebPxByWidth(StatusBarUtils.getStatusBarHeight(mWXSDKInstance.getContext()));

    }

    @JSMethod(uiThread = false)
    public int getStatusbarHeight() {
        // Alias with a lower-case "b" that returns the same value as getStatusBarHeight.
        return getStatusBarHeight();

    }

    /**
     * 设置状态栏背景色
     */
    @JSMethod(uiThread = true)
    public void setStatusBarColor(String color) {
        try {
            if (color != null) {
                // Only a non-null value starting with "#" has an effect: on API 23+ it resets the
                // system UI flags to fullscreen layout plus stable, which also clears a light
                // status bar set by setStatusBarStyle.
                if (color.startsWith("#")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((Activity) mWXSDKInstance.getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }

                }
            }

        } catch (Exception e) {
            Log.e(getAppName(), "AppModule setStatusBarStyle:" + e.getMessage());
        }

    }


    @JSMethod(uiThread = true)
    public void setNetwork() {
        // netMap is not cleared here, so keys left by an earlier netStatus or permission call are
        // sent along with "net".
        if (mWXSDKInstance.getContext() != null) {
            if (isWifi(mWXSDKInstance.getContext()))
                netMap.put("net", "WIFI");
            else if (isMobile(mWXSDKInstance.getContext()))
                netMap.put("net", "MOBILE");
            else netMap.put("net", "ERROR");

            // The event goes to the last instance in AppData.pushList; the list must not be empty,
            // because get(size() - 1) throws IndexOutOfBoundsException on an empty list.
            WXSDKInstance mb = AppData.pushList.get(AppData.pushList.size() - 1);
            if (mb != null) {
                mb.fireGlobalEventCallback("netStatus", netMap);
            }

        }

    }

    /**
     * 判断WIFI网络是否可用
     */
    public boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network counts: a device connected to both Wi-Fi and mobile data reports
        // whichever one is active.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }


    /**
     * 判断MOBILE网络是否可用
     */
    public static boolean isMobile(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Static counterpart of isWifi for TYPE_MOBILE; it needs only a Context, not the module
        // instance.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }


    @JSMethod(uiThread = false)
    public void writeLog(String msg) {

        // The pool of five threads is created once and reused by every later call.
        if (sExecutor == null) {
            sExecutor = Executors.newScheduledThreadPool(5);
        }

        // Each call adds one task, so with up to five threads running, lines from calls made close
        // together may be written out of order.
        submit = sExecutor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                BufferedWriter out = null;
                try {
                    // The second FileWriter argument, true, appends to weexlog.txt instead of
                    // truncating it.
                    FileWriter fileWriter = new FileWriter(
                            "/data/data/" + mWXSDKInstance.getContext().getPackageName() + "/files/weexlog.txt", true);
                    out = new BufferedWriter(fileWriter);
                    out.write(msg);
                    out.newLine();//换行
                    // The finally block still runs after this return, and close flushes the
                    // BufferedWriter; without it the text could stay in the buffer and never reach
                    // the file.
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            Log.e(getAppName(), "writeLog  Error: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //动态权限申请回调
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, which Android sends when a request is interrupted, invokes
        // no callback.
        if (grantResults.length > 0) {
            // Only the first permission is checked; PERMISSION_GRANTED is 0 and PERMISSION_DENIED
            // is -1, so >= 0 means granted. The request code is not checked, so every request made
            // through this module ends up here.
            if (grantResults[0] >= 0 && permissionCallback != null) {
                permissionCallback.invoke(true);
            } else {
                // Permission Denied
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mWXSDKInstance.getContext(), permissions[0])) {
                    // 用户曾经拒绝过权限
                } else {
                    //用户拒绝权限并且选择了"不再提醒"的选项
                }
                // A denial, or a grant when no callback is stored, reaches this branch; false is
                // sent only when a callback exists.
                if (permissionCallback != null) permissionCallback.invoke(false);

            }
        }

    }

    @JSMethod(uiThread = false)
    public boolean isSilentMode() {
        // Always returns false; the device's ringer mode is not queried.
        return false;
    }

    public interface OnDownloadFinishListener {
        void onFinish(int state);
    }
}
