/*
 * Downloads an installer file from a given address on a background thread, then hands it to the
 * system installer on the main thread. The worker thread only writes the file. Both the failure
 * toast and the install step are posted through a handler on the main looper, because they touch
 * UI and start an activity.
 */
package com.dormelix.sangye.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包，下载完成后交给系统安装
 */
public class AppUpdateService {

    /**
     * Holds the application context, so a long download does not keep a caller's activity
     * reachable.
     */
    private Context context;
    /**
     * Bound to the main looper, so the work posted from the download thread runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AppUpdateService(Context context) {
        this.context = context.getApplicationContext();
    }

    public void downloadAndInstall(final String downurl) {
        // A fixed name in the app's internal files directory, so each download overwrites the
        // previous file.
        final File apk = new File(context.getFilesDir(), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(downurl).openConnection();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    int len;
                    // Copies in 8 KB chunks until read returns -1 at end of stream. For example, a
                    // 20000-byte body is written as 8192 + 8192 + 3616.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Leaving here means install is never posted for a failed download.
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        install(apk);
                    }
                });
            }
        }).start();
    }

    private void install(File apk) {
        // The authority is the package name plus ".fileprovider"; it must match a FileProvider
        // declared for this app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the context is an application context, not an activity. The
        // read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
