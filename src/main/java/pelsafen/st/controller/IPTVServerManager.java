package pelsafen.st.controller;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class IPTVServerManager {

    // Asks the panel to change the password off the UI thread; on OK the listener is told (the caller reloads).
    public static void changePassword(Activity activity, String url, View.OnClickListener onChanged) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    String output = EntityUtils.toString(httpClient.execute(new HttpGet(url)).getEntity()).replaceAll("(\\r|\\n)", "");
                    httpClient.getConnectionManager().shutdown();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (output.equals("OK")) {
                                Toast.makeText(activity, "Password Changed", Toast.LENGTH_LONG).show();
                                onChanged.onClick(null);
                            } else if (output.equals("FAILED")) {
                                Toast.makeText(activity, "Incorrect Password", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}
