// Stand-in for the snowdream Android updater (not served here): downloads an update's apk, telling the
// listener the progress on the main thread, and hands the file to the installer.
package com.github.snowdream.android.app;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {
    private final AbstractUpdateListener listener;
    private final UpdateInfo info;
    private final File apk;
    private final Handler main = new Handler(Looper.getMainLooper());

    DownloadTask(AbstractUpdateListener listener, UpdateInfo info, File apk) {
        this.listener = listener;
        this.info = info;
        this.apk = apk;
    }

    @Override
    public void run() {
        try {
            URLConnection connection = new URL(info.apkUrl).openConnection();
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int progress = length > 0 ? (int) (100 * done / length) : 0;
                    main.post(() -> listener.onShowUpdateProgressUI(info, this, progress));
                }
            }
            main.post(() -> listener.install(apk));
        } catch (IOException e) {
            Log.w("DownloadTask", "Download of " + info.apkUrl + " failed", e);
        }
    }
}
