/*
 * Downloads an APK with the system DownloadManager into the app's external Downloads directory and
 * starts the package installer once it succeeds. downloadApk registers downloadCompleteReceiver,
 * enqueues the request and stores its id in downloadId, which the receiver reads. On a completion
 * broadcast the receiver queries that id; success or failure unregisters the receiver and passes
 * the status to callListener, and success also opens the installer. The instance is a lazily
 * created singleton, so a second download replaces the tracked id.
 */
package org.apache.weex.commons.https;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

import org.apache.weex.commons.module.AppModule;

public class OsDownloadManager {

  private static OsDownloadManager manager;
  /**
   * Id of the latest enqueue; the receiver always queries this id whichever download's broadcast
   * arrived.
   */
  private long downloadId;
  private String lastDownloadFilePath;
  private AppModule.OnDownloadFinishListener listener;

  //监听下载完成的广播
  private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
      DownloadManager.Query queryBuilder = new DownloadManager.Query();
      queryBuilder.setFilterById(downloadId);
      Cursor cur = downManager.query(queryBuilder);
      String apkPath;
      while (cur != null && cur.moveToNext()) {
        int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cur.getInt(columnIndex);
        switch (status) {
          case DownloadManager.STATUS_FAILED:
            // Unregistering here means one terminal outcome is handled and later broadcasts are
            // ignored.
            context.unregisterReceiver(this);
            Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
            callListener(status);
            break;
          case DownloadManager.STATUS_SUCCESSFUL:
            context.unregisterReceiver(this);
            callListener(status);
            // Only the file name is taken from the local URI; the path is rebuilt under the app's
            // external Downloads directory, where downloadApk saved the file.
            int uriIndex = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            String uriString = cur.getString(uriIndex);
            File apk = new File(uriString);
            final String name = apk.getName();
            apkPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + name).getAbsolutePath();
            installApk(context, apkPath);
            break;
        }
      }
      if (cur != null) cur.close();
    }
  };

  public static OsDownloadManager getDownloadInstance() {
    if (manager == null) {
      manager = new OsDownloadManager();
    }
    return manager;
  }

  /**
   * 利用系统自带的下载器，更新APK
   *
   * @param downloadUrl 下载APK的地址
   * @param apkName     保存到本地的文件名（不带.apk）
   */
  public void downloadApk(Context context, String downloadUrl, String apkName) {
    Uri downloadUri = Uri.parse(downloadUrl);
    DownloadManager.Request request = new DownloadManager.Request(downloadUri);
    // apkName is given without extension, for example "app" becomes "app.apk".
    String apkFileName = apkName + ".apk";
    File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + apkFileName);
    //如果文件已经存在，就删除
    if (file != null && file.exists()) {
      file.delete();
    }
    //保存最近一次下载的App路径
    lastDownloadFilePath = apkFileName;
    //设置文件存放目录
    request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkFileName);
    //下载时、下载完成后，通知栏是否显示
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.setVisibleInDownloadsUi(true);
    //设置一些基本显示信息
    request.setTitle(apkName);
    // Registered before enqueue so a completion broadcast cannot arrive before the receiver
    // exists.
    context.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));  //注册广播接收者，监听下载状态
    DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    // The id is stored for the receiver's query filter.
    downloadId = downManager.enqueue(request);  //获取下载任务的id，可以根据此id进行一系列的操作。
  }

  /**
   * 安装App
   */
  private void installApk(Context context, String apkFilePath) {
    if (apkFilePath != null) {
      try {
        File file = new File(apkFilePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context can come from a broadcast receiver rather than an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          String authority = context.getPackageName() + ".fileprovider";
          data = FileProvider.getUriForFile(context, authority, file);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.setDataAndType(data, "application/vnd.android.package-archive");
        }
        else {
          data = Uri.fromFile(file);
          intent.setDataAndType(data, "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  private static boolean isHasInstallPermissionWithO(Context context) {
    if (context == null) {
      return false;
    }
    return context.getPackageManager().canRequestPackageInstalls();
  }

  private static void startInstallPermissionSettingActivity(Context context) {
    if (context == null) {
      return;
    }
    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ((Activity) context).startActivityForResult(intent, 2332);
  }

  /**
   * The listener receives the raw DownloadManager status, STATUS_SUCCESSFUL or STATUS_FAILED.
   */
  protected void callListener(int status) {
    if (listener != null) {
      listener.onFinish(status);
    }
  }
}
