/*
 * Singleton around the system DownloadManager that saves a file into the public Downloads
 * directory and reports its state to one DownloadListener. startDownload enqueues the request and,
 * for a nonzero id, starts a loop that queries status once a second on the main thread. The loop
 * reports progress and pause, and stops after success, failure or a missing row. mDownloadId,
 * fileName, context, mDownloadManager and downloading are shared across calls, so a new download
 * replaces the one being tracked. queryDownLoadId restarts polling for an id supplied through
 * setmDownloadId and needs a context from setContext or an earlier startDownload.
 */
package org.apache.weex.commons.https;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

public class OSDownloadHelper {

  private DownloadManager mDownloadManager;
  private long mDownloadId;
  private Context context;
  /**
   * Bound to the main looper, so polling and the listener callbacks it triggers run on the UI
   * thread.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Created lazily in getInstance without synchronization.
   */
  private static OSDownloadHelper helper;
  private DownloadListener downloadListener;
  private boolean downloading;
  private BroadcastReceiver mDownloadDetailsReceiver;
  private String fileName;
  private String downloadUrl;

  public void setDownloadListener(DownloadListener listener) {
    this.downloadListener = listener;
  }

  private OSDownloadHelper() {
  }

  public static OSDownloadHelper getInstance() {
    if (helper == null) {
      helper = new OSDownloadHelper();
    }
    return helper;
  }

  private void registerReceiver() {

    mDownloadDetailsReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
          showDownloadList();
        }
      }
    };

    context.registerReceiver(mDownloadDetailsReceiver,
            new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
  }

  /**
   * Returns quietly when no activity handles ACTION_VIEW_DOWNLOADS instead of calling
   * startActivity.
   */
  public void showDownloadList() {

    Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);

    if (intent.resolveActivity(context.getPackageManager()) == null) {

      return;
    }

    context.startActivity(intent);
  }

  public void setmDownloadId(long mDownloadId) {
    this.mDownloadId = mDownloadId;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void startDownload(Context context, String fileName, String downloadUrl) {
    this.context = context;
    this.fileName = fileName;
    this.downloadUrl = downloadUrl;
    if (mDownloadManager == null) {
      mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
    Uri uri = Uri.parse(downloadUrl);
    DownloadManager.Request request = new DownloadManager.Request(uri);
    // Allows mobile or Wi-Fi and keeps the notification visible during and after the download;
    // fileName names both the title and the file, and queryProgress later rebuilds the reported
    // path from it.
    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
            DownloadManager.Request.NETWORK_WIFI)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setTitle(fileName)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
    try {
      mDownloadId = mDownloadManager.enqueue(request);
      if (downloadListener != null) {
        downloadListener.onStart(mDownloadId);
      }
      Log.e("Wann", "startDownload mDownloadId: " + mDownloadId);
      // An id of 0 is treated as no download, so polling is not started for it.
      if (mDownloadId != 0) {
        startQueryProgress();
      }
    } catch (IllegalArgumentException e) {

      // When enqueue throws IllegalArgumentException, the listener gets onFailed and the user is
      // taken to the app details settings for the system downloads provider package, if any
      // activity handles that.
      if (downloadListener != null) {
        downloadListener.onFailed();
      }

      Intent download = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

      download.setData(Uri.parse("package:" + "com.android.providers.downloads"));

      if (download.resolveActivity(context.getPackageManager()) != null) {

        context.startActivity(download);
      }
    }
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * Needs context and mDownloadId set beforehand; the direct queryProgress runs before the
   * runnable posted by startQueryProgress, so status is queried twice in quick succession.
   */
  public void queryDownLoadId() {
    if (mDownloadManager == null) {
      mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
    startQueryProgress();
    queryProgress();
  }

  private void queryProgress() {
    Cursor cursor = mDownloadManager
            .query(new DownloadManager.Query().setFilterById(mDownloadId));
    // No row for the id, for example after removal, counts as failure and ends polling.
    if (cursor != null && cursor.moveToFirst()) {
      int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
      switch (status) {
        case DownloadManager.STATUS_PAUSED:
          if (downloadListener != null) downloadListener.onPause();
          break;
        case DownloadManager.STATUS_FAILED:
          stopQueryProgress();
          if (downloadListener != null) downloadListener.onFailed();
          break;
        case DownloadManager.STATUS_SUCCESSFUL:
          stopQueryProgress();
          // The reported path is rebuilt from the public Downloads directory and fileName, not
          // read from the cursor.
          File externalPublicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
          long fileSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
          if (downloadListener != null) {
            String path = externalPublicDir.getPath() + File.separator + fileName;
            downloadListener.onFinish(path, fileSize);
          }
          break;
        case DownloadManager.STATUS_RUNNING:
          long downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
          long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
          // Progress is reported only once the total is positive; with an unknown total, as with
          // pending or unlisted statuses, nothing is reported and polling continues.
          if (totalBytes > 0) {
            if (downloadListener != null)
              downloadListener.onProgress(downloadedBytes, totalBytes);
          }
      }
    } else {
      stopQueryProgress();
      if (downloadListener != null) downloadListener.onFailed();
    }
    closeCursor(cursor);
  }

  private void closeCursor(Cursor cursor) {
    if (cursor != null && !cursor.isClosed()) cursor.close();
  }

  /**
   * Uses mDownloadManager directly, so it must already exist from startDownload or
   * queryDownLoadId.
   */
  public void removeDownload() {
    mDownloadManager.remove(mDownloadId);
    stopQueryProgress();
  }

  /**
   * Creates the manager from context if needed; any exception is logged and swallowed.
   */
  public void removeDownloadId(long downloadId) {
    try {
      if (mDownloadManager == null) {
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
      }
      mDownloadManager.remove(downloadId);
    } catch (Exception e) {
      Log.e("Wann", "removeDownloadId Error:" + e.getMessage());
    }
  }

  /**
   * Reschedules itself every 1000 ms only while downloading is still true after the query, so a
   * terminal status seen in queryProgress ends the loop after that pass.
   */
  private final Runnable mQueryProgressRunnable = new Runnable() {
    @Override
    public void run() {
      queryProgress();
      if (downloading) mHandler.postDelayed(mQueryProgressRunnable, 1000);
    }
  };

  private void startQueryProgress() {
    downloading = true;
    // Removing first keeps at most one pending runnable, so repeated starts do not stack parallel
    // polling loops.
    mHandler.removeCallbacks(mQueryProgressRunnable);
    mHandler.post(mQueryProgressRunnable);
  }

  private void stopQueryProgress() {
    downloading = false;
    mHandler.removeCallbacks(mQueryProgressRunnable);
  }

  public boolean isDownloading() {
    return downloading;
  }

  /**
   * Exceptions are swallowed, including the one unregisterReceiver throws for a receiver that was
   * never registered.
   */
  public void onDestroy() {
    try {
      stopQueryProgress();
      context.unregisterReceiver(mDownloadDetailsReceiver);
    } catch (Exception e) {
    }
  }

  /**
   * onStart and the enqueue-failure onFailed run on the thread that called startDownload; every
   * callback that comes from polling runs on the main thread.
   */
  public interface DownloadListener {
    void onStart(long downloadId);
    void onFailed();
    void onPause();
    void onFinish(String path, long downloadFileSize);
    void onProgress(long currentSize, long totalBytes);
  }
}
