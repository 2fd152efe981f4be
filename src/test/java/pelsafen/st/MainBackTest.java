package pelsafen.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pelsafen.st.controller.Constants;
import pelsafen.st.fire.Shared;

/** MainBack's own variants of the jobs. */
public class MainBackTest extends PortalHost {
    static final String MAC = "00:1A:79:00:00:00";

    @Test
    public void startLoadsPortalWithFixedMacAndBridge() {
        ActivityController<MainBack> controller = Robolectric.buildActivity(MainBack.class).create();
        activity = controller.get();
        assertEquals("http://portal.example/c2/", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("Model: MAG260", shadowOf(webView()).getLastAdditionalHttpHeaders().get("X-User-Agent"));
        controller.start().resume().visible();
        assertNotNull(shadowOf(webView()).getJavascriptInterface("Android"));
        assertEquals(MAC, Constants.mac);
        assertEquals(MAC, Shared.SN);
        assertEquals("mac=" + MAC, CookieManager.getInstance().getCookie("http://loader.example/server/load.php"));
    }

    @Test
    public void newerVersionAtStartOffersUpdate() throws Exception {
        server.start(8080);
        open(MainBack.class);
        waitFor(() -> dialog() != null);
        assertEquals("New version available", shadowOf(dialog()).getTitle());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(installerStarted());
    }

    @Test
    public void liveChannelGoesToPlayer() throws Exception {
        open(MainBack.class);
        page("showToast", "ffmpeg http://portal.example/play/live.php?chid=1", "One");
        assertEquals("http://portal.example/play/live.php?chid=1", started().getDataString());
        page("showToast", "undefined", "None");
        assertNull(started());
    }

    @Test
    public void filmGoesToPlayerAndBackLeavesItBeforeAskingToClose() throws Exception {
        open(MainBack.class);
        page("vod", "ffmpeg http://portal.example/play/movie.php?id=7", "Film");
        assertEquals("http://portal.example/play/movie.php?id=7", started().getDataString());
        assertFalse(Constants.isTime);
        activity.onBackPressed();
        assertNull(dialog());
        assertEquals("javascript:stb.watchdog.send_request();", shadowOf(webView()).getLastLoadedUrl());
        activity.onBackPressed();
        assertEquals("Close App", shadowOf(dialog()).getTitle());
    }

    @Test
    public void portalSetsWindowAndPlaysTimeshiftWithMac() throws Exception {
        open(MainBack.class);
        View video = activity.findViewById(R.id.video_view);
        page("showTime", "ffmpeg http://portal.example/archive/1001/20261215-10-00.mpg position:0");
        assertEquals("http://portal.example/archive/1001/20261215-10-01.mpg?mac=" + MAC, playing());
        assertEquals(478, video.getLayoutParams().height);
        page("SetTopWin", 0);
        assertEquals(1080, video.getLayoutParams().height);
        page("SetTopWin", 1);
        assertEquals(478, video.getLayoutParams().height);
        page("stop");
        assertEquals(View.GONE, video.getVisibility());
        page("killer");
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void passwordPopupsAskTheAccountServer() throws Exception {
        MainBack back = open(MainBack.class);
        activity.findViewById(R.id.pass).performClick();
        changePassword(new int[] {R.id.op, R.id.np, R.id.cp, R.id.dismiss}, "1234", "abcd", "abcd");
        // the UI thread doesn't wait for the account server
        assertNull(toast());
        waitForToast("Password Changed");
        assertTrue(server.requests.contains("http://account.example/c2/apk_pw.php?mac=" + MAC + "&pw=1234&newpw=abcd"));
        back = open(MainBack.class);
        back.showSettingsPopUp();
        pickFromSupportMenu(R.id.password);
        changePassword(new int[] {R.id.old_password, R.id.new_password, R.id.confirm_password, R.id.submit}, "1234", "wxyz", "wxyz");
        waitForToast("Incorrect Password");
        back.showSettingsPopUp();
        pickFromSupportMenu(R.id.password);
        changePassword(new int[] {R.id.old_password, R.id.new_password, R.id.confirm_password, R.id.submit}, "abcd", "wxyz", "wxyz");
        waitForToast("Password Changed");
        assertTrue(back.isDestroyed());
    }

    @Test
    public void settingsMenusOpenSettingsAndWifi() throws Exception {
        MainBack back = open(MainBack.class);
        page("settings");
        pickFromMenu(R.id.settings);
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
        activity.findViewById(R.id.button1).performClick();
        pickFromMenu(R.id.wifi);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
        back.showSettingsPopUp();
        pickFromSupportMenu(R.id.wifi);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
    }

    /** Full-screen timeshift video of the channel the portal last played, as before the timeshift key. */
    void fullScreenTimeshift(String chid) throws Exception {
        page("showToast", "http://portal.example/play/live.php?chid=" + chid, "One");
        started();
        page("showTime", "http://portal.example/play/timeshift.php?chid=" + chid);
        page("SetTopWin", 0);
    }

    @Test
    public void timeshiftKeyOpensMenuAndArchiveHoursGoToPlayer() throws Exception {
        open(MainBack.class);
        fullScreenTimeshift("3");
        timeshiftKey();
        assertEquals("http://timeshift.example/ts.php?", Constants.timereq);
        assertEquals("1003", Constants.tid);
        pickFromMenu(R.id.tm);
        pickFromMenu(R.id.two);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR, -2);
        String hour = new SimpleDateFormat("yyyyMMdd-HH").format(c.getTime());
        assertEquals("http://archive.example/archive/1003/" + hour + ".mpg?mac=" + MAC, started().getDataString());
        assertTrue(Constants.isTime);
        activity.findViewById(R.id.button2).performClick();
        pickFromMenu(R.id.et);
        assertEquals("http://portal.example/play/live.php?chid=3?mac=" + MAC, playing());
    }

    @Test
    public void timeshiftKeyOnChannelWithoutTimeshiftSaysSo() throws Exception {
        open(MainBack.class);
        fullScreenTimeshift("8");
        timeshiftKeyWithoutTimeshift();
    }

    @Test
    public void colourAndMenuKeysSendFunctionKeys() throws Exception {
        open(MainBack.class);
        assertColourAndMenuKeysSendFunctionKeys();
    }

    @Test
    public void rightKeyRaisesVolumeOnlyOnFullScreenVideo() throws Exception {
        open(MainBack.class);
        fullScreenTimeshift("1");
        assertTrue(key(KeyEvent.KEYCODE_DPAD_RIGHT));
        page("SetTopWin", 1);
        assertFalse(key(KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void pageErrorOffersRetry() throws Exception {
        open(MainBack.class);
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "net::ERR_NAME_NOT_RESOLVED", "http://portal.example/c2/");
        assertEquals("No Internet Connection", shadowOf(dialog()).getTitle());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainBack.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void portalHelpersOpenYoutubeAndToast() throws Exception {
        MainBack back = open(MainBack.class);
        page("youtube");
        assertNull(started());
        installYoutube();
        page("youtube");
        assertEquals("com.google.android.youtube", started().getComponent().getPackageName());
        page("Auth");
        assertEquals("Login Error", toast());
        page("code", "Code 7");
        assertEquals("Code 7", toast());
        back.vv("http://portal.example/stream/two.ts");
        idle();
        assertEquals("http://portal.example/stream/two.ts", playing());
    }
}
