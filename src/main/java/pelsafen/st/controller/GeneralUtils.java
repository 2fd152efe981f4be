package pelsafen.st.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class GeneralUtils {

    // The MAC of the box's first network interface that has one, as XX:XX:XX:XX:XX:XX.
    public static String getMacAddr() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null || bytes.length != 6) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : bytes) {
                    mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return mac.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    public static String getUniqueIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // No player activity is in the app: the link is handed to the box's video player.
    public static void openPlayActivity(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
    }

    public static void openLiveActivity(Activity activity, String url) {
        openPlayActivity(activity, url);
    }

    public static void openSettings(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
    }

    public static void openWifiSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void openApp(Activity activity, String packageName) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
        }
    }
}
