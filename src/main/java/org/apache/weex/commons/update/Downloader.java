/*
 * Sends a GET through one shared OkHttp client and answers on OkHttp's callback thread through a
 * DownloadCallback. A callback built without a file name receives the raw Response, and closing it
 * is up to the caller. A callback built with a folder and a name gets a successful body streamed
 * to that file, with progress after each chunk and the File at the end. A request failure, a
 * non-2xx status in file mode, or an I/O error while writing goes to onError.
 */
package org.apache.weex.commons.update;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fetches a URL off the main thread. A callback made with no arguments gets the response; one made
 * with a folder and a file name gets the file the body was saved to.
 */
public class Downloader {
    /**
     * One client shared by all downloads, so they reuse its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void download(String url, final DownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // With no file name, the response is handed over as it is, whatever its status.
                if (callback.fileName == null) {
                    callback.onResponse(response);
                    return;
                }
                if (!response.isSuccessful()) {
                    // The body is closed before reporting so its connection is released.
                    response.body().close();
                    callback.onError(new IOException("HTTP " + response.code()));
                    return;
                }
                File file = new File(callback.folder, callback.fileName);
                // The result is not checked; if the folder cannot be made, opening the stream
                // throws and the catch reports it.
                file.getParentFile().mkdirs();
                // OkHttp gives -1 when the length is unknown, so onProgress can receive a total of
                // -1.
                long total = response.body().contentLength();
                long done = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Reported after every read; if reads fill the buffer, a 20000-byte body
                        // reports 8192, 16384, then 20000.
                        callback.onProgress(done, total);
                    }
                } catch (IOException e) {
                    callback.onError(e);
                    return;
                }
                // Reached only after try-with-resources has closed both streams, so the file is
                // complete.
                callback.onResponse(file);
            }
        });
    }

    public abstract static class DownloadCallback {
        private final String folder;
        private final String fileName;

        public DownloadCallback() {
            this(null, null);
        }

        /**
         * A null fileName selects response mode; folder is used only together with a name.
         */
        public DownloadCallback(String folder, String fileName) {
            this.folder = folder;
            this.fileName = fileName;
        }

        public abstract void onResponse(Response response);

        public abstract void onResponse(File file);

        public abstract void onError(Exception e);

        public abstract void onProgress(float progress, float total);
    }
}
