package pelsafen.st;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.TextView;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TimePicker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import pelsafen.st.controller.Constants;
import pelsafen.st.fire.Shared;

public class MainActivityTest extends PortalHost {

    @Test
    public void startLoadsPortalFullScreenWithMacSerialAndBridge() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        assertEquals("http://player.example/c2/", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("Model: MAG260", shadowOf(webView()).getLastAdditionalHttpHeaders().get("X-User-Agent"));
        controller.start().resume().visible();
        assertNotNull(shadowOf(webView()).getJavascriptInterface("Android"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(Constants.mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals(Constants.mac, Shared.SN);
        assertEquals("mac=" + Constants.mac + "; serial=" + SERIAL, CookieManager.getInstance().getCookie("http://player.example/c2/"));
        assertEquals(Constants.mac, ((TextView) activity.findViewById(R.id.namex)).getText().toString());
    }

    @Test
    public void newerVersionAtStartOffersUpdateThatDownloadsAndStartsInstaller() throws Exception {
        server.start(8080);
        open(MainActivity.class);
        waitFor(() -> dialog() != null);
        assertEquals("New version available", shadowOf(dialog()).getTitle());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent installer = installerStarted();
        byte[] served = Files.readAllBytes(new File("stubs/operator/pelsafen-st-2.apk").toPath());
        assertEquals("content://pelsafen.st.updates/updates/update.apk", installer.getDataString());
        assertArrayEquals(served, Files.readAllBytes(new File(activity.getCacheDir(), "update.apk").toPath()));
    }

    @Test
    public void versionThatIsNotNewerShowsNothing() throws Exception {
        server.start(8080);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("pelsafen.st").versionCode = 2;
        open(MainActivity.class);
        waitFor(() -> server.requests.contains("http://update.example:8080/updateinfo.xml"));
        Thread.sleep(1000);
        idle();
        assertNull(dialog());
    }

    @Test
    public void liveChannelPlaysResolvedStreamInSmallWindowAndFilmLinkGoesToPlayer() throws Exception {
        open(MainActivity.class);
        page("showToast", "ffmpeg http://portal.example/play/live.php?chid=1", "One");
        waitFor(() -> playing() != null);
        assertEquals("http://portal.example/stream/play/live.php?chid=1&sn2=" + SERIAL, playing());
        View video = activity.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(850, video.getLayoutParams().width);

        page("showToast", "ffmpeg http://portal.example/play/movie.php?id=7", "Film");
        assertEquals("http://portal.example/stream/play/movie.php?id=7", started().getDataString());
    }

    @Test
    public void streamWithoutRedirectIsPlayedAsGiven() throws Exception {
        open(MainActivity.class);
        page("showToast", "http://portal.example/stream/one.ts?chid=1", "One");
        waitFor(() -> playing() != null);
        assertEquals("http://portal.example/stream/one.ts?chid=1&sn2=" + SERIAL, playing());
    }

    @Test
    public void filmStartsPlayerWithResolvedLink() throws Exception {
        open(MainActivity.class);
        page("vod", "ffmpeg http://portal.example/play/movie.php?id=7", "Film");
        Intent player = started();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("http://portal.example/stream/play/movie.php?id=7", player.getDataString());
        assertEquals(100, Constants.minseek);
    }

    @Test
    public void portalSetsWindowStopsAndPlaysTimeshift() throws Exception {
        open(MainActivity.class);
        View video = activity.findViewById(R.id.video_view);
        page("showToast", "http://portal.example/play/live.php?chid=1", "One");
        waitFor(() -> playing() != null);
        page("SetTopWin", 0);
        assertEquals(1080, video.getLayoutParams().height);
        page("SetTopWin", 1);
        assertEquals(478, video.getLayoutParams().height);
        page("stop");
        assertEquals(View.GONE, video.getVisibility());
        page("showTime", "ffmpeg http://portal.example/play/timeshift.php?chid=1 position:0");
        assertEquals("http://portal.example/play/timeshift.php?chid=1", playing());
        assertEquals(View.VISIBLE, video.getVisibility());
    }

    @Test
    public void radioPlaysWithoutShowingVideo() throws Exception {
        open(MainActivity.class);
        View video = activity.findViewById(R.id.video_view);
        page("radi");
        page("showToast", "http://portal.example/play/live.php?chid=2", "Radio");
        waitFor(() -> playing() != null);
        assertEquals(View.GONE, video.getVisibility());
        page("radistop");
        page("showToast", "http://portal.example/play/live.php?chid=1", "One");
        waitFor(() -> video.getVisibility() == View.VISIBLE);
    }

    @Test
    public void killerReloadsTheActivity() throws Exception {
        open(MainActivity.class);
        page("killer");
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void channelNumberShowsUpToFourDigitsAndHideClearsThem() throws Exception {
        open(MainActivity.class);
        TextView chnum = activity.findViewById(R.id.chnum);
        for (int digit = 1; digit <= 5; digit++) {
            page("chch", digit);
        }
        assertEquals("1234", chnum.getText().toString());
        assertEquals(View.VISIBLE, chnum.getVisibility());
        page("hide");
        assertEquals(View.GONE, chnum.getVisibility());
        page("chch", 7);
        assertEquals("7", chnum.getText().toString());
    }

    @Test
    public void passwordPopupChecksLengthAndMatchThenAsksPanel() throws Exception {
        open(MainActivity.class);
        int[] form = {R.id.op, R.id.np, R.id.cp, R.id.dismiss};
        activity.findViewById(R.id.pass).performClick();
        changePassword(form, "123", "abcd", "abcd");
        assertEquals("Password Must Be 4 Characters", toast());
        activity.findViewById(R.id.pass).performClick();
        changePassword(form, "1234", "abcd", "abce");
        assertEquals("New Password Does Not Match", toast());
        activity.findViewById(R.id.pass).performClick();
        changePassword(form, "9999", "abcd", "abcd");
        // the UI thread doesn't wait for the panel
        assertEquals("New Password Does Not Match", toast());
        waitForToast("Incorrect Password");
        assertFalse(activity.isDestroyed());
        activity.findViewById(R.id.pass).performClick();
        changePassword(form, "1234", "abcd", "abcd");
        waitForToast("Password Changed");
        assertTrue(activity.isDestroyed());
        assertTrue(server.requests.contains("http://panel.example/c2/apk_pw.php?mac=" + Constants.mac + "&pw=1234&newpw=abcd"));
    }

    @Test
    public void settingsMenuOpensSettingsAndWifiAndReloads() throws Exception {
        open(MainActivity.class);
        page("settings");
        pickFromMenu(R.id.settings);
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
        activity.findViewById(R.id.button1).performClick();
        pickFromMenu(R.id.wifi);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
        activity.findViewById(R.id.button1).performClick();
        pickFromMenu(R.id.password);
        assertNotNull(popup().getContentView().findViewById(R.id.op));
        activity.findViewById(R.id.button1).performClick();
        pickFromMenu(R.id.reload);
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void settingsPopUpOffersTheSameAndChangesPasswordThroughServerManager() throws Exception {
        MainActivity main = open(MainActivity.class);
        main.showSettingsPopUp();
        pickFromSupportMenu(R.id.settings);
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
        main.showSettingsPopUp();
        pickFromSupportMenu(R.id.wifi);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
        main.showSettingsPopUp();
        pickFromSupportMenu(R.id.password);
        int[] form = {R.id.old_password, R.id.new_password, R.id.confirm_password, R.id.submit};
        changePassword(form, "1234", "ab", "ab");
        assertEquals("Password Must Be 4 Characters", toast());
        main.showSettingsPopUp();
        pickFromSupportMenu(R.id.password);
        changePassword(form, "1234", "abcd", "abcx");
        assertEquals("New Password Does Not Match", toast());
        main.showSettingsPopUp();
        pickFromSupportMenu(R.id.password);
        changePassword(form, "0000", "abcd", "abcd");
        waitForToast("Incorrect Password");
        main.showSettingsPopUp();
        pickFromSupportMenu(R.id.password);
        changePassword(form, "1234", "abcd", "abcd");
        waitForToast("Password Changed");
        assertTrue(main.isDestroyed());
    }

    @Test
    public void settingsPopUpReloads() throws Exception {
        MainActivity main = open(MainActivity.class);
        main.showSettingsPopUp();
        pickFromSupportMenu(R.id.reload);
        assertTrue(main.isDestroyed());
    }

    /** Full-screen live video of the channel, as the portal leaves it before the timeshift key. */
    void fullScreenLive(String chid) throws Exception {
        page("showToast", "ffmpeg http://portal.example/play/live.php?chid=" + chid, "One");
        waitFor(() -> playing() != null);
        page("SetTopWin", 0);
    }

    @Test
    public void timeshiftKeyKeepsTidAndOpensMenuWhoseItemsGoBackToLiveOrToHours() throws Exception {
        open(MainActivity.class);
        fullScreenLive("1");
        timeshiftKey();
        assertTrue(server.requests.contains("http://timeshift.example/ts.php?mac=" + Constants.mac + "&chid=1&sys=ns"));
        assertEquals("1001", Constants.tid);
        pickFromMenu(R.id.tm);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timePicker1).getVisibility());
        activity.findViewById(R.id.button2).performClick();
        pickFromMenu(R.id.et);
        assertEquals("http://portal.example/play/live.php?chid=1", playing());
    }

    @Test
    public void timeshiftKeyOnChannelWithoutTimeshiftSaysSo() throws Exception {
        open(MainActivity.class);
        fullScreenLive("9");
        timeshiftKeyWithoutTimeshift();
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
    }

    static String hourBack(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR, -hours);
        return new SimpleDateFormat("yyyyMMdd-HH").format(c.getTime());
    }

    @Test
    public void archiveMenuPlaysThatHourOfTheChannel() throws Exception {
        open(MainActivity.class);
        fullScreenLive("2");
        timeshiftKey();
        activity.findViewById(R.id.button3).performClick();
        pickFromMenu(R.id.three);
        assertEquals("http://archive.example/stream/archive/1002/" + hourBack(3) + ".mpg?mac=" + Constants.mac, started().getDataString());
        assertEquals(View.GONE, activity.findViewById(R.id.video_view).getVisibility());
    }

    @Test
    public void archiveByTimePlaysThePickedHourAndSeeksToItsMinute() throws Exception {
        open(MainActivity.class);
        fullScreenLive("1");
        timeshiftKey();
        pickFromMenu(R.id.tm);
        Calendar now = Calendar.getInstance();
        TimePicker picker = activity.findViewById(R.id.timePicker1);
        picker.setHour(now.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(now.get(Calendar.MINUTE));
        activity.findViewById(R.id.button11).performClick();
        idle();
        assertEquals("http://archive.example/stream/archive/1001/" + hourBack(0) + ".mpg?mac=" + Constants.mac, started().getDataString());
        assertEquals(now.get(Calendar.MINUTE), Constants.minseek);
        assertEquals(View.GONE, picker.getVisibility());
        // 12:00 is noon, not midnight
        picker.setHour(12);
        picker.setMinute(0);
        activity.findViewById(R.id.button11).performClick();
        now = Calendar.getInstance();
        int sinceNoon = (now.get(Calendar.HOUR_OF_DAY) - 12) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        assertEquals("Hours : " + sinceNoon / 3600 + " Minutes : 0", toast());
    }

    @Test
    public void subtitlesAndAudioOpenLiveActivityWithCurrentChannel() throws Exception {
        open(MainActivity.class);
        fullScreenLive("1");
        activity.findViewById(R.id.button4).performClick();
        pickFromMenu(R.id.SubAud);
        assertEquals("http://portal.example/play/live.php?chid=1", started().getDataString());
        assertTrue(key(KeyEvent.KEYCODE_BUTTON_MODE));
        assertEquals("http://portal.example/play/live.php?chid=1", started().getDataString());
        assertTrue(key(KeyEvent.KEYCODE_F2));
        assertEquals("http://portal.example/play/live.php?chid=1", started().getDataString());
    }

    @Test
    public void subtitleKeyDoesNothingOnSmallVideo() throws Exception {
        open(MainActivity.class);
        page("showToast", "http://portal.example/play/live.php?chid=1", "One");
        waitFor(() -> playing() != null);
        key(KeyEvent.KEYCODE_BUTTON_MODE);
        assertNull(started());
    }

    @Test
    public void colourAndMenuKeysSendFunctionKeys() throws Exception {
        open(MainActivity.class);
        assertColourAndMenuKeysSendFunctionKeys();
    }

    @Test
    public void rightKeyHidesSmallVideoAndRaisesVolumeOnFullScreen() throws Exception {
        open(MainActivity.class);
        View video = activity.findViewById(R.id.video_view);
        fullScreenLive("1");
        assertTrue(key(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(View.VISIBLE, video.getVisibility());
        page("SetTopWin", 1);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void backAsksToCloseTheApp() throws Exception {
        open(MainActivity.class);
        activity.onBackPressed();
        AlertDialog close = dialog();
        assertEquals("Close App", shadowOf(close).getTitle());
        close.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageErrorOffersRetry() throws Exception {
        open(MainActivity.class);
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "net::ERR_NAME_NOT_RESOLVED", "http://player.example/c2/");
        AlertDialog retry = dialog();
        assertEquals("No Internet Connection", shadowOf(retry).getTitle());
        assertEquals(View.GONE, webView().getVisibility());
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent again = started();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void portalHelpersOpenYoutubeKeyboardAndToasts() throws Exception {
        open(MainActivity.class);
        installYoutube();
        page("youtube");
        assertEquals("com.google.android.youtube", started().getComponent().getPackageName());
        page("ShowVirtualKeyboard");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        page("Auth");
        assertEquals("Login Error", toast());
        page("code", "Code 42");
        assertEquals("Code 42", toast());
        page("Arr", "{\"name\": ");
        page("Arr", "{\"name\": \"One\", \"id\": 1}");
    }

    @Test
    public void prepareVideoToPlayPreviewsThenHandsToPlayer() throws Exception {
        MainActivity main = open(MainActivity.class);
        View video = main.findViewById(R.id.video_view);
        main.prepareVideoToPlay("http://portal.example/play/live.php?chid=3", "Three", true);
        idle();
        assertEquals("http://portal.example/play/live.php?chid=3&mac=" + Constants.mac, playing());
        assertEquals(View.VISIBLE, video.getVisibility());
        main.prepareVideoToPlay("http://portal.example/play/live.php?chid=3", "Three", true);
        idle();
        assertEquals(View.GONE, video.getVisibility());
        assertEquals("http://portal.example/play/live.php?chid=3", started().getDataString());
        main.prepareVideoToPlay("http://portal.example/play/movie.php?id=1", "Film", false);
        idle();
        assertEquals("http://portal.example/play/movie.php?id=1", started().getDataString());
        main.vv("http://portal.example/stream/two.ts");
        waitFor(() -> "http://portal.example/stream/two.ts".equals(playing()));
    }

    @Test
    public void resolveRedirectFollowsOnlyAnHttpRedirect() throws Exception {
        assertEquals("rtsp://portal.example/one", MainActivity.resolveRedirect("rtsp://portal.example/one"));
        assertEquals("http://portal.example/stream/play/live.php?chid=1", MainActivity.resolveRedirect("http://portal.example/play/live.php?chid=1"));
        assertThrows(IOException.class, () -> MainActivity.resolveRedirect("http://portal.example/nothing"));
    }

    @Test
    public void extractUrlsFindsEachLink() {
        assertEquals(Arrays.asList("http://a.example/x?y=1", "https://b.example/"),
                MainActivity.extractUrls("see http://a.example/x?y=1 and https://b.example/ now"));
    }
}
