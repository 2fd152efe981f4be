// Stand-in for the snowdream Android updater (not served here): reads the update info off the main thread
// and tells the listener on the main thread whether the installed version is the newest.
package com.github.snowdream.android.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public class UpdateManager {

    public UpdateManager(Context context) {
    }

    public void check(final Context context, final UpdateOptions options, final AbstractUpdateListener listener) {
        listener.setContext(context);
        listener.onStart();
        new Thread(() -> {
            UpdateInfo newer = null;
            try (InputStream in = new URL(options.checkUrl).openStream()) {
                UpdateInfo info = new UpdateInfo(in);
                int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                boolean samePackage = !options.checkPackageName || context.getPackageName().equals(info.packageName);
                if (samePackage && info.versionCode > installed) {
                    newer = info;
                }
            } catch (Exception e) {
                Log.w("UpdateManager", "No update info from " + options.checkUrl, e);
            }
            final UpdateInfo update = newer;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (update != null) {
                    listener.onShowUpdateUI(update);
                } else {
                    listener.onShowNoUpdateUI();
                }
                listener.onFinish();
            });
        }).start();
    }
}
