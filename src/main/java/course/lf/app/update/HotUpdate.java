/*
 * Keeps the Weex bundle resources (bundlejs and images under ZipFileUtils.zipPATH) current.
 * checkBundle first unpacks a pending zip if one exists. It copies the APK's assets instead when
 * no unpacked bundle is found, when the stored bundleVersion is invalid, or when the stored
 * version is older than the APK build. It then calls updateZipFile, which reads the version and
 * server settings from Weex storage and asks the CMS for the Android entry. If that entry is
 * newer, it downloads it, checks its MD5, renames it into place and stores the new version. The
 * static context, storage module and bundleVersion are shared across calls, and mHandle retries
 * the check after checkInterval when settings are missing.
 */
package course.lf.app.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.taobao.weex.appfram.storage.WXStorageModule;

import course.lf.app.BuildConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import org.apache.weex.commons.Bean.AcetopUpdateBean;
import org.apache.weex.commons.update.Downloader;
import org.apache.weex.commons.util.ZipFileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HotUpdate {
    /**
     * Set by checkBundle so the delayed retry in mHandle can call updateZipFile again; if
     * checkBundle never ran, retry messages do nothing.
     */
    private static Context mContext;
    /**
     * Retry delay in milliseconds (10 s), used when storage does not yet hold the URL or CMS
     * settings.
     */
    private static long checkInterval=10000;
    /**
     * Local version as a numeric string; its length also sets how many leading digits of the
     * server versions are compared.
     */
    private static String bundleVersion;
    private static WXStorageModule module;
    /**
     * A Handler built with only a Callback binds to the Looper of the thread that first loads this
     * class, so that thread must have one (for example the main thread).
     */
    private static Handler mHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mContext!=null) {
                updateZipFile (mContext);
            }
            return false;
        }
    });

    public HotUpdate() {


    }

    public static void checkBundle(Context context) {
        mContext = context;
        // A zip here is a download that already passed the MD5 check; old bundlejs and images are
        // cleared first so files from two versions never mix.
        File zipFile=new File(ZipFileUtils.zipPATH+ZipFileUtils.zipName);
        if (zipFile.exists()) {
            ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"bundlejs"));
            ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"images"));

            // If unzipping fails, partial output is removed so the asset-copy branch below
            // restores a complete bundle.
            if (!ZipFileUtils.upZip(context,ZipFileUtils.zipPATH)) {
                ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"bundlejs"));
                ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"images"));
            }
        }
        // The zip is deleted whether or not unzipping worked, so a bad archive is not retried on
        // every launch.
        ZipFileUtils.deleteBundleRes(zipFile);

        //不存在，说明zip并没解压，则把asset的 bundlejs移动到files/res
        if (!new File(ZipFileUtils.zipPATH+"/bundlejs/xystartup.js").exists()) {
            try {
                ZipFileUtils.copyAssets(context,"bundlejs",ZipFileUtils.zipPATH + "bundlejs");
                ZipFileUtils.copyAssets(context,"images",ZipFileUtils.zipPATH + "images");
            } catch (Exception e) {
                // A failed copy leaves both directories empty; nothing retries it within this
                // call.
                ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"bundlejs"));
                ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"images"));
            }
        }else {
            module = new WXStorageModule();
            //版本号取缓存中的最新值，比较当前沙箱资源与 apk 里的资源
            Map<String,Object> item = module.getItemSync("bundleVersion");
            // With no stored version entry the method returns here and skips the update check
            // entirely.
            if(item==null) {
                return;
            }
            Object ver = item.get("data");
            String strVer = ver == null ? null : ver.toString();
            // A missing, empty or "undefined" stored version falls to the else branch and forces a
            // fresh asset copy; a non-numeric value makes Long.parseLong throw out of checkBundle.
            if (ver != null && !TextUtils.isEmpty(strVer) && !strVer.equals("undefined")) {
                //如果 apk 里的版本号大于 沙箱资源里的版本号，把 apk里的资源强制覆盖到沙箱资源目录中
                if(Long.parseLong(BuildConfig.buildTime) > Long.parseLong(strVer)) {
                    try {
                        ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"bundlejs"));
                        ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"images"));
                        ZipFileUtils.copyAssets(context,"bundlejs",ZipFileUtils.zipPATH + "bundlejs");
                        ZipFileUtils.copyAssets(context,"images",ZipFileUtils.zipPATH + "images");
                    } catch (Exception e) {
                        ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"bundlejs"));
                        ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"images"));
                    }
                }
            }else {
                try {
                    ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"bundlejs"));
                    ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"images"));
                    ZipFileUtils.copyAssets(context,"bundlejs",ZipFileUtils.zipPATH + "bundlejs");
                    ZipFileUtils.copyAssets(context,"images",ZipFileUtils.zipPATH + "images");
                } catch (Exception e) {
                    ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"bundlejs"));
                    ZipFileUtils.deleteBundleRes(new File(ZipFileUtils.zipPATH+"images"));
                }
            }
        }
        //检测bundle更新
        updateZipFile (context);


    }

    public static void updateZipFile(final Context context) {

        // checkBundle only creates the module on one branch, and retries arrive through mHandle,
        // so it may still be null here.
        if (module == null) {
            module = new WXStorageModule();
        }
        //版本号取缓存中的最新值，方便快速检测更新
        Map<String,Object> item = module.getItemSync("bundleVersion");
        // Falls back to BuildConfig.buildTime when storage has no usable version, treating the
        // strings "undefined" and "null" as absent.
        if (item != null) {
            Object ver = item.get("data");
            if (ver != null && !ver.equals("undefined") && !ver.equals("null")) {
                bundleVersion = ver.toString();
            }else {
                bundleVersion = BuildConfig.buildTime;
            }
        }else {
            bundleVersion = BuildConfig.buildTime;
        }

        Map<String,Object> urlItem = module.getItemSync("commonUrl");
        Map<String,Object> cmsConfigItem = module.getItemSync("cmsConfig");
        Map<String,Object> updateItem = module.getItemSync("updateConfig");

        Object obj = updateItem == null ? null : updateItem.get("data");
        // A true "silent" flag in updateConfig stops the check without rescheduling a retry.
        if (updateItem != null && Boolean.valueOf(getValue(obj,"silent"))) {
            return;
        }
        if (urlItem == null || cmsConfigItem==null) {
            // The settings may not be stored yet, so the check is retried after checkInterval
            // through mHandle.
            mHandle.sendEmptyMessageDelayed(0,checkInterval);
            return;
        }
        Object urlData = urlItem.get("data");
        String cmsUrl = getValue(urlData,"cmsApiHost");
        // getValue yields null for a missing key, so "cmsApiHost" is preferred and "cmsApi" is the
        // fallback.
        if (cmsUrl == null) {
            cmsUrl = getValue(urlData,"cmsApi");
        }
        Object cmsData = cmsConfigItem.get("data");
        String siteId = getValue(cmsData,"SiteId");
        String appVerUpdate = getValue(cmsData,"appVerUpdate");
        // All three values are needed to build the list request; otherwise the same delayed retry
        // is scheduled.
        if (cmsUrl== null || siteId == null || appVerUpdate==null) {
            mHandle.sendEmptyMessageDelayed(0,checkInterval);
            return;
        }

        // Destination of the verified download, built from the package name.
        final File zipFile=new File("/data/data/" + context.getPackageName() + "/file/res/" + ZipFileUtils.zipName);
        //请求列表
        Downloader.download(cmsUrl+"/Proxy/SiteDataSearch?SiteId="+siteId+"&FileName="+appVerUpdate+"&FileType=List", new Downloader.DownloadCallback(){
            @Override
            public void onResponse(File filedata) {

            }
            @Override
            public void onResponse(Response response) {
                try {
                    String strData = response.body().string();
                    Gson gson = new Gson();
                    // Bodies shorter than five characters are treated as carrying no data.
                    if (TextUtils.isEmpty(strData) || strData.length() <5) {
                        return;
                    }
                    AcetopUpdateBean results = gson.fromJson(strData, AcetopUpdateBean.class);
                    if (results!=null && results.isIsOK() && results.getResults().size() >0) {



                        AcetopUpdateBean.ResultsBean resultsBean=null;
                        // Each result is a JSON string of its own; the first whose title contains
                        // "Android" or "android" wins, and resetting to null after each miss makes
                        // a null after the loop mean no match.
                        for (String result : results.getResults()) {
                            resultsBean = gson.fromJson(result, AcetopUpdateBean.ResultsBean.class);
                            String title = resultsBean.getTitle();
                            if (title.contains("Android") || title.contains("android")) {

                                break;
                            }
                            resultsBean = null;
                        }

                        if (resultsBean==null) {
                            return;
                        }

                        String curVer = resultsBean.getBundleVersion();
                        String md5=resultsBean.getMD5();

                        String downloadUrl = resultsBean.getBundleUrl();


                        // Server versions longer than the local one are cut to the local length so
                        // both compare the same leading digits. For example, local "1050" and
                        // server "105317" give "1053", which is greater, so the update proceeds.
                        int apkCode = bundleVersion.length();

                        //目标版本长于本地版本号，进行切片
                        if (curVer ==null) {
                            return;
                        }
                        if(curVer.length() > apkCode) {
                            curVer = curVer.substring(0,apkCode);
                        }

                        if (TextUtils.isEmpty(curVer)) {
                            return;
                        }
                        //对比版本我，如果 apk版本号小于 正式最新版本号，则可以更新
                        if (Long.parseLong(bundleVersion) >= Long.parseLong(curVer)) {
                            return;
                        }

                        String rollVer = resultsBean.getBundleForce();
                        if (rollVer ==null) {
                            return;
                        }

                        if(rollVer.length() > apkCode) {
                            rollVer = rollVer.substring(0,apkCode);
                        }

                        // If the local version is below the truncated bundleForce value, no hot
                        // update is applied. For example, local 1050 with bundleForce "1100"
                        // returns here.
                        if (!TextUtils.isEmpty(rollVer) && Long.parseLong(bundleVersion) < Long.parseLong(rollVer)) {
                            return;
                        }

                        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(downloadUrl)) {
                            return;
                        }


                        // A final copy lets the inner download callback read the truncated
                        // version.
                        final String fileVersion = curVer;

                        //开始下载资源包
                        Downloader.download(downloadUrl, new Downloader.DownloadCallback(ZipFileUtils.zipPATH,"temp.zip") {
                            @Override
                            public void onResponse(Response response) {

                            }
                            @Override
                            public void onResponse(File file) {
                                String fileMD5 = getFileMD5(file);
                                Log.d("Fantasy", "updateZipFile: fileMD5" + fileMD5);
                                //md5校验通过后，如果目标存在，会覆盖；改名失败则不记新版本号
                                if (!TextUtils.isEmpty(fileMD5) && fileMD5.contains(md5)) {
                                    if (file.renameTo(zipFile)) {
                                        module.setItem("bundleVersion",fileVersion,null);
                                    }
                                }else {
                                    // A file that fails the check is deleted, and the stored
                                    // version stays unchanged.
                                    file.delete();
                                }

                            }

                            @Override
                            public void onError(Exception e) {

                            }

                            @Override
                            public void onProgress(float progress, float total) {

                            }
                        });

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onProgress(float progress, float total) {

            }
        });

    }

    /**
     * Streams the file in 1024-byte chunks into an MD5 digest; it returns null for a path that is
     * not a regular file or on any read or digest error.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            try {
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The signum of 1 keeps the value positive, and %032x pads leading zeros, so the result is
        // always 32 hex characters; a digest starting with byte 0x0a gives "0a…" rather than "a…".
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * Parses obj's string form as a JSON object and returns the named member; a parse failure or
     * missing key is caught as JSONException and yields null.
     */
    public  static String getValue(Object obj,String valName) {
        String outValue = null;
        try {
            outValue = new JSONObject(obj.toString()).getString(valName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outValue;
    }
}
