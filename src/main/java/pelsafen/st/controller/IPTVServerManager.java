package pelsafen.st.controller;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class IPTVServerManager {

    // Asks the panel to change the password; on OK the listener is told (the caller reloads).
    public static void changePassword(Activity activity, String url, View.OnClickListener onChanged) {
        try {
            String output = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
            output = output.replaceAll("(\\r|\\n)", "");
            if (output.equals("OK")) {
                Toast.makeText(activity, "Password Changed", Toast.LENGTH_LONG).show();
                onChanged.onClick(null);
            } else if (output.equals("FAILED")) {
                Toast.makeText(activity, "Incorrect Password", Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
