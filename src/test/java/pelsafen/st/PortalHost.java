package pelsafen.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import operator.OperatorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Plays the host's and the portal page's part for the activities, against the operator's stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalHost {
    OperatorServer server;
    Activity activity;

    static final String SERIAL = "5a1e7b0c93d2f461";

    @Before
    public void startOperator() throws Exception {
        // the device's id, which a real box has
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, SERIAL);
        // a box starts each run in a new process; Robolectric keeps FileProvider's static paths across tests
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        server = new OperatorServer(new File("stubs/operator"), "1234").start(80);
    }

    @After
    public void stopOperator() {
        server.stop();
    }

    <T extends Activity> T open(Class<T> type) {
        T opened = Robolectric.buildActivity(type).create().start().resume().visible().get();
        activity = opened;
        idle();
        return opened;
    }

    WebView webView() {
        return activity.findViewById(R.id.webview);
    }

    /** What the portal's page does: a call on the bridge registered as "Android". */
    void page(String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView()).getJavascriptInterface("Android");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                idle();
                return;
            }
        }
        fail("no bridge method " + method);
    }

    void idle() {
        // a frame's time, so that layout passes run too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }

    boolean key(int code) {
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle();
        return handled;
    }

    /** The remote's colour keys and menu key send F1-F4 and F11 to the box's input manager. */
    void assertColourAndMenuKeysSendFunctionKeys() throws Exception {
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_F2, KeyEvent.KEYCODE_F3, KeyEvent.KEYCODE_F4, KeyEvent.KEYCODE_F11),
                keysSentFor(KeyEvent.KEYCODE_PROG_RED, KeyEvent.KEYCODE_PROG_GREEN, KeyEvent.KEYCODE_PROG_YELLOW, KeyEvent.KEYCODE_PROG_BLUE, KeyEvent.KEYCODE_MENU));
    }

    /** The keys that the activity sends to the box's input manager for the keys pressed, in order of code. */
    List<Integer> keysSentFor(int... pressed) throws Exception {
        List<Integer> sent = new CopyOnWriteArrayList<>();
        InputManagerGlobal input = InputManagerGlobal.getInstance();
        Object inputManager = ReflectionHelpers.getField(input, "mIm");
        ReflectionHelpers.setField(input, "mIm", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IInputManager.class},
                (proxy, method, args) -> {
                    if (args != null && args[0] instanceof KeyEvent && ((KeyEvent) args[0]).getAction() == KeyEvent.ACTION_DOWN) {
                        sent.add(((KeyEvent) args[0]).getKeyCode());
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        try {
            for (int code : pressed) {
                assertTrue(key(code));
            }
            waitFor(() -> sent.size() == pressed.length);
        } finally {
            ReflectionHelpers.setField(input, "mIm", inputManager);
        }
        List<Integer> sorted = new ArrayList<>(sent);
        Collections.sort(sorted);
        return sorted;
    }

    /** The stream the ExoMedia video view was handed. */
    String playing() {
        ViewGroup video = activity.findViewById(R.id.video_view);
        android.widget.VideoView inner = (android.widget.VideoView) video.getChildAt(0);
        String path = shadowOf(inner).getVideoPath();
        return path != null ? path : shadowOf(inner).getVideoURIString();
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The package installer, started once the confirmed update is downloaded. */
    Intent installerStarted() throws InterruptedException {
        Intent[] installer = new Intent[1];
        waitFor(() -> {
            for (Intent next = started(); next != null && installer[0] == null; next = started()) {
                if ("application/vnd.android.package-archive".equals(next.getType())) {
                    installer[0] = next;
                }
            }
            return installer[0] != null;
        });
        return installer[0];
    }

    /** A box with the YouTube app installed. */
    void installYoutube() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.youtube");
        ResolveInfo youtube = new ResolveInfo();
        youtube.activityInfo = new ActivityInfo();
        youtube.activityInfo.packageName = "com.google.android.youtube";
        youtube.activityInfo.name = "com.google.android.youtube.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, youtube);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    PopupWindow popup() {
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    /** Fills the password popup's three fields and presses its button; the server's answer is handled later (waitForToast). */
    void changePassword(int[] ids, String old, String fresh, String confirm) {
        View form = popup().getContentView();
        ((EditText) form.findViewById(ids[0])).setText(old);
        ((EditText) form.findViewById(ids[1])).setText(fresh);
        ((EditText) form.findViewById(ids[2])).setText(confirm);
        form.findViewById(ids[3]).performClick();
    }

    void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(toast()));
    }

    /** The timeshift key on full-screen video, until the operator's answer has opened the timeshift menu. */
    void timeshiftKey() throws InterruptedException {
        assertTrue(key(KeyEvent.KEYCODE_F1));
        waitFor(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
    }

    /** The timeshift key on a channel without timeshift: the UI thread doesn't wait for ts.php, whose ERR is toasted. */
    void timeshiftKeyWithoutTimeshift() throws InterruptedException {
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1)));
        assertNull(toast());
        waitForToast("Channel No Timeshift");
    }

    /** Picks an item of the support library's popup menu (showSettingsPopUp), as a click on its list would. */
    void pickFromSupportMenu(int item) {
        ListView list = (ListView) popup().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == item) {
                list.performItemClick(list.getChildAt(i), i, item);
            }
        }
        idle();
    }

    void pickFromMenu(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }
}
