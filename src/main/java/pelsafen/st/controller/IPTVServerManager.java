package pelsafen.st.controller;

import android.app.Activity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Toast;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class IPTVServerManager {

    // Asks the operator off the UI thread and hands the reply to onReply on the UI thread. A connection that
    // fails is told with a toast; a server that breaks the protocol was reached, so that is only logged.
    public static void request(Activity activity, HttpUriRequest request, ValueCallback<String> onReply) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    String reply = EntityUtils.toString(httpClient.execute(request).getEntity());
                    httpClient.getConnectionManager().shutdown();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            onReply.onReceiveValue(reply);
                        }
                    });
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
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

    // Asks the panel to change the password; on OK the listener is told (the caller reloads).
    public static void changePassword(Activity activity, String url, View.OnClickListener onChanged) {
        request(activity, new HttpGet(url), new ValueCallback<String>() {
            public void onReceiveValue(String reply) {
                String output = reply.replaceAll("(\\r|\\n)", "");
                if (output.equals("OK")) {
                    Toast.makeText(activity, "Password Changed", Toast.LENGTH_LONG).show();
                    onChanged.onClick(null);
                } else if (output.equals("FAILED")) {
                    Toast.makeText(activity, "Incorrect Password", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
