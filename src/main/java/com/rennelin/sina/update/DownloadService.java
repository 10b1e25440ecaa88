/*
 * Fetches a URL named in the start intent into the app's external cache directory on a worker
 * thread, then hands the saved file to the package installer. The start intent supplies the extras
 * "download_url" and "filename". When the download ends, the result goes back to the main looper.
 * On the main thread the service opens the installer, but only on success, and then stops itself
 * with that request's start id. Download and install failures are logged, never thrown.
 */
package com.rennelin.sina.update;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件并交给安装器打开
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("download_url");
        final File file = new File(getExternalCacheDir(), intent.getStringExtra("filename"));
        // Network I/O cannot run on the main thread, so the fetch runs on a new thread for each
        // start request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    download(url, file);
                    ok = true;
                } catch (Exception e) {
                    Log.e(TAG, "download " + url + " failed: " + e.toString());
                }
                // Copies the result into an effectively final local so the posted Runnable can
                // capture it.
                final boolean downloaded = ok;
                // Hops back to the main looper so the installer is started and the service stopped
                // on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloaded) {
                            install(file);
                        }
                        // Runs after both success and failure. Passing startId stops the service
                        // only if no newer start request has arrived since.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // If the process is killed, the system does not restart the service for this request.
        return START_NOT_STICKY;
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match the app's FileProvider declaration, and the file must lie under
        // a path that provider shares, or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(this, "com.rennelin.sina.fileprovider", file),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK is required because the
        // activity is started from a Service context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Catches failures such as no activity handling the package-archive type, so a missing
            // installer doesn't crash the service.
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "install " + file + " failed: " + e.toString());
        }
    }

    private void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = conn.getResponseCode();
            // Any status but 200, for example 404, throws. No file is written, and the caller
            // skips the install.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // Both streams close even if the copy fails midway. An IOException here still leaves
            // ok false, so a partial file is never installed.
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
        } finally {
            // Releases the connection on every path, including the status check throwing.
            conn.disconnect();
        }
    }
}
