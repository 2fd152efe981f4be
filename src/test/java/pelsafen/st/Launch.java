package pelsafen.st;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import operator.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: Robolectric is this app's host here. Builds MainActivity (or MainBack with
 * -Dactivity=MainBack) against the operator's stand-in, lets it run a few seconds, prints what
 * the screen holds and writes a PNG of the window to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        OperatorServer server = new OperatorServer(new File("stubs/operator"), "1234").start(80, 8080);
        String name = System.getProperty("activity", "MainActivity");
        Class<? extends Activity> type = name.equals("MainBack") ? MainBack.class : MainActivity.class;
        // the device's id, which a real box has
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, PortalHost.SERIAL);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).create();
        Activity activity = controller.get();
        ShadowWebView web = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview));
        System.out.println("Activity: " + name);
        System.out.println("Portal loaded: " + web.getLastLoadedUrl() + " with headers " + web.getLastAdditionalHttpHeaders());
        controller.start().resume().visible();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("Last URL loaded: " + web.getLastLoadedUrl());
        System.out.println("Cookies of the portal: " + CookieManager.getInstance().getCookie("http://portal.example/c2/"));
        System.out.println("Bridge 'Android' registered: " + (web.getJavascriptInterface("Android") != null));
        for (int id : new int[] {R.id.namex, R.id.chnum, R.id.textView1}) {
            TextView label = activity.findViewById(id);
            System.out.println("Label " + activity.getResources().getResourceEntryName(id) + ": '" + label.getText() + "'"
                    + (label.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        System.out.println("Requests to the operator's stand-in: " + server.requests);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        server.stop();
    }
}
