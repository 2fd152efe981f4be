/*
 * Turns the activity into a set-top-box style shell that hosts a web portal and plays the streams
 * the portal asks for. onCreate fixes the mac, checks for an update, loads the portal with a mac
 * cookie and a model X-User-Agent header, and wires three popup-menu buttons. Page JavaScript
 * calls the "Android" bridge, whose methods post to the main-thread handler and route into
 * openPlayerActivity, playTimeshiftPath, handleTopWindow or stopVideo. Remote keys pass through
 * dispatchKeyEvent: colour keys become synthetic F-keys for the page, and F1 during fullscreen
 * playback starts the timeshift chain tmenu → button2 menu → button3 hour menu → playStream. The
 * fields mac, chid, memo, tid, videoMode, islive and isvod carry state between these paths and
 * decide layout and back-key behaviour.
 */
package pelsafen.st;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.github.snowdream.android.app.AbstractUpdateListener;
import com.github.snowdream.android.app.DownloadTask;
import com.github.snowdream.android.app.UpdateFormat;
import com.github.snowdream.android.app.UpdateInfo;
import com.github.snowdream.android.app.UpdateManager;
import com.github.snowdream.android.app.UpdateOptions;
import com.github.snowdream.android.app.UpdatePeriod;

import pelsafen.st.controller.Constants;
import pelsafen.st.controller.GeneralUtils;
import pelsafen.st.controller.IPTVServerManager;
import pelsafen.st.fire.Shared;

import im.delight.android.webview.AdvancedWebView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdvancedWebView.Listener so the page lifecycle callbacks below (start, finish, error,
 * download, external request) arrive here once initWebView registers the activity as listener.
 */
public class MainBack extends Activity implements AdvancedWebView.Listener {

    /**
     * Portal view created in initWebView; onStart, onResume and the key and back handlers all
     * dereference it, so initWebView must run in onCreate before any of them.
     */
    private AdvancedWebView mWebView;


    public static String x;
    Button btnOpenPopupnews;
    /**
     * Filled each time the pass popup opens, so they always point at the EditTexts of the most
     * recently shown popup.
     */
    EditText op, np, cp;
    Button button1, button2, button3;


    private String currentUri;
    /**
     * Set once in onCreate and appended to every stream, archive, timeshift and password URL and
     * to the portal cookie, so all server requests identify the same device.
     */
    public String mac;
    /**
     * Platform video view used by playVod; its visibility is what onBackPressed and the F1 key
     * check test to decide whether VOD playback is on screen.
     */
    private android.widget.VideoView vod;
    /**
     * Video view for live and timeshift playback; handleTopWindow switches it between full screen
     * and an 850x478 window in the bottom-right corner.
     */
    private VideoView videoView;
    /**
     * Stays false until the first live or timeshift play moves the video into the corner window;
     * only after that does handleTopWindow with a nonzero argument restore that window instead of
     * just setting the flag.
     */
    private boolean islive;
    private AudioManager audioManager;
    /**
     * Screen width and height read once in onCreate; used as the fullscreen size of the video
     * view.
     */
    private int width;
    private int height;
    /**
     * True after playStream handles a name not ending in "Hour"; onBackPressed then returns to the
     * portal instead of replaying memo, and the second F1 clause is disabled while it is true.
     */
    private boolean isvod;
    /**
     * 0 means the video fills the screen, 1 means the corner window; F1 and DPAD_RIGHT are only
     * intercepted when it is 0, and the channel-name banner only shows then.
     */
    private int videoMode;


    /**
     * Set to 1 when a stream is started and back to 0 by stopVideo or the bridge stop call.
     */
    public int playing;
    /**
     * Last stream path received through the bridge's showToast; the timeshift menu's "et" item,
     * the back key and VOD completion all replay it through playTimeshiftPath.
     */
    private String memo;
    /**
     * Bound to the main looper because bridge methods are invoked off the UI thread and must post
     * all view work here.
     */
    public Handler handler;
    /**
     * Whole response body of the timeshift server from tmenu; used as the path segment of every
     * archive URL the hour menu builds.
     */
    private String tid;
    /**
     * chid query parameter of the last URL opened; tmenu sends it to the timeshift server.
     */
    private String chid;
    /**
     * Overlay that shows the digits collected by ch_num.
     */
    private static TextView chnum;

    /**
     * Text forms of the collected digits; ch_num concatenates them in order for display.
     */
    private String digitText1 = null;
    private String digitText2 = null;
    private String digitText3 = null;
    private String digitText4 = null;

    /**
     * Up to four channel digits; ch_num always fills the first slot that is still null, and in the
     * shown code only onCreate clears them.
     */
    private Integer digit1;
    private Integer digit2;
    private Integer digit3;
    private Integer digit4;

    private boolean isChannelInput;


    /**
     * Builds the whole screen: window flags, fixed identity, web portal, cookies, screen size and
     * the popup buttons. It ends by clearing the playback and digit state, so recreate() through
     * reload() returns the activity to a clean state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Hide the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sets the window type to TYPE_KEYGUARD_DIALOG in addition to the fullscreen flag above.
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Lifts the StrictMode thread checks for the main thread, so blocking work done there is
        // not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // The same mac is copied into Shared.SN and Constants.mac so code outside this activity
        // reads the identical value.
        mac = "00:1A:79:00:00:00";
        Shared.SN = mac;
        Constants.mac = mac;
        playing = 0;

        videoView = findViewById(R.id.video_view);

        vod = findViewById(R.id.vod);

        // Created before initWebView so the handler exists once the page can call the bridge.
        handler = new Handler(Looper.getMainLooper());


        // Starts the update check first; its dialog can appear over the portal while it loads.
        checkForUpdate();

        // Must precede saveDataToCookies, which passes mWebView to setAcceptThirdPartyCookies on
        // Lollipop and later and would otherwise receive null.
        initWebView();

        saveDataToCookies();


        // Get screen size.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        MediaController vodcontroller = new MediaController(this);
        vodcontroller.setAnchorView(vod);


        // The pass button opens the password popup; password() and the button1 menu reuse this
        // handler by calling callOnClick on it.
        btnOpenPopupnews = findViewById(R.id.pass);

        btnOpenPopupnews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Inflated without a parent, so the popup sizes itself from the layout's
                // wrap_content values.
                LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupViewnew = layoutInflater.inflate(R.layout.password, null);

                final PopupWindow popupWindownew = new PopupWindow(
                        popupViewnew,
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                Button btnDismiss = popupViewnew.findViewById(R.id.dismiss);
                op = popupViewnew.findViewById(R.id.op);
                np = popupViewnew.findViewById(R.id.np);
                cp = popupViewnew.findViewById(R.id.cp);

                btnDismiss.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-enables the pass button, which is disabled while the popup is open so
                        // a second popup cannot be stacked on top.
                        btnOpenPopupnews.setEnabled(true);

                        String opass = op.getText().toString();
                        String npass = np.getText().toString();
                        String cpass = cp.getText().toString();

                        // All three fields need at least four characters, then confirm must equal
                        // new: e.g. old "1234", new "abcd", confirm "abce" passes the length test
                        // but shows the mismatch toast.
                        if (opass.length() >= 4 && npass.length() >= 4 && cpass.length() >= 4) {
                            if (cpass.equals(npass)) {
                                // Uri.encode escapes the passwords so a value such as "a&b=1"
                                // stays a single query parameter instead of splitting the URL.
                                String url = "http://account.example/c2/apk_pw.php?mac=" + mac + "&pw=" + Uri.encode(opass) + "&newpw=" + Uri.encode(npass);
                                // The listener handed to changePassword calls reload(), which
                                // recreates the activity so the portal is loaded again.
                                IPTVServerManager.changePassword(MainBack.this, url, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        reload();
                                    }
                                });
                            } else {
                                Toast.makeText(MainBack.this, "New Password Does Not Match", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(MainBack.this, "Password Must Be 4 Characters", Toast.LENGTH_LONG).show();
                        }
                        // The popup closes on every outcome, including failed validation, so the
                        // user must reopen it to retry.
                        popupWindownew.dismiss();

                    }
                });
                // Focus is enabled after showing and applied with update() so the EditTexts can
                // receive key input; op gets focus so typing starts in the old-password field.
                popupWindownew.showAtLocation(btnOpenPopupnews, Gravity.CENTER, 0, 0);
                popupWindownew.setFocusable(true);
                popupViewnew.setFocusable(true);
                popupWindownew.update();
                op.requestFocus();
                btnOpenPopupnews.setEnabled(false);
            }

        });

        // Settings menu: password reuses the pass popup, reload recreates the activity, settings
        // and wifi open the system screens. The bridge settings() call opens it through set().
        button1 = findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(MainBack.this, button1, Gravity.CENTER);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.password:
                                password();
                                break;
                            case R.id.reload:
                                reload();
                                break;
                            case R.id.settings:
                                ASettings();
                                break;
                            case R.id.wifi:
                                wifi();
                                break;
                        }
                        return true;
                    }
                });

                popup.show(); //showing popup menu
            }
        });
        // Timeshift menu opened by tmenu once a tid is known: "et" stops VOD and replays memo,
        // "tm" moves on to the hour menu through hourmenu().
        button2 = findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup2 = new PopupMenu(MainBack.this, button2, Gravity.CENTER);
                //Inflating the Popup using xml file
                popup2.getMenuInflater().inflate(R.menu.popup_menu2, popup2.getMenu());

                //registering popup with OnMenuItemClickListener
                popup2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.et:
                                vod.setVisibility(View.GONE);
                                vod.stopPlayback();
                                playTimeshiftPath(memo);
                                break;
                            case R.id.tm:
                                hourmenu();
                                break;
                        }
                        return true;
                    }
                });

                popup2.show(); //showing popup menu
            }
        });
        // Hour menu: each item plays the archive recording that started a given number of hours
        // before now for the current tid.
        button3 = findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup3 = new PopupMenu(MainBack.this, button3, Gravity.CENTER);
                //Inflating the Popup using xml file
                popup3.getMenuInflater().inflate(R.menu.popup_menu3, popup3.getMenu());

                //registering popup with OnMenuItemClickListener
                popup3.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Base archive address; each case appends tid, the target hour stamp and
                        // the mac.
                        String url = "http://archive.example/archive/";
                        SimpleDateFormat sdf1;
                        Calendar c;

                        switch (item.getItemId()) {

                            // Calendar.add rolls across midnight and month ends, so at 01:xx the
                            // three-hour item yields the previous day with hour 22, and at 14:xx
                            // this one-hour item yields hour 13.
                            case R.id.one:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -1);
                                Date d = c.getTime();
                                // SimpleDateFormat uses the device's default time zone, so the
                                // hour in the stamp is local time and minutes are dropped,
                                // pointing at the whole-hour segment.
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                String formatted = sdf1.format(d.getTime());


                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                Log.d("TIME", url);
                                // The live view is hidden and stopped before playStream so it does
                                // not keep playing behind the player that openPlayerActivity
                                // launches.
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                // The name ends with "Hour", which is what playStream checks to
                                // treat this as an archive play: isvod false and Constants.isTime
                                // true.
                                playStream(url, "1 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            // The items below repeat the same steps with offsets from 2 to 24
                            // hours; only the offset and the label passed to playStream differ,
                            // and every label ends with "Hour", including the one without a space.
                            case R.id.two:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -2);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());

                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                playStream(url, "2 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.three:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -3);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());

                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                playStream(url, "3 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.four:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -4);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());

                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                playStream(url, "4 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.five:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -5);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());

                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                playStream(url, "5 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.six:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -6);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());

                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                playStream(url, "6 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.seven:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -7);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());

                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                playStream(url, "7 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.eight:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -8);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "8 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.nine:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -9);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "9 Hour");
                                break;
                            case R.id.ten:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -10);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "10 Hour");
                                break;

                            case R.id.eleven:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -11);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "11 Hour");
                                break;
                            case R.id.twelve:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -12);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "9 Hour");
                                break;
                            case R.id.thir:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -13);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "13 Hour");
                                break;
                            case R.id.fourt:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -14);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "14 Hour");
                                break;
                            case R.id.fift:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -15);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "15Hour");
                                break;
                            case R.id.sixt:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -16);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());

                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "16 Hour");
                                break;
                            case R.id.sevent:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -17);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "17 Hour");
                                break;
                            case R.id.eightt:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -18);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "18 Hour");
                                break;
                            case R.id.ninet:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -19);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "19 Hour");
                                break;
                            case R.id.twenty:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -20);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "20 Hour");
                                break;
                            case R.id.tone:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -21);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "21 Hour");
                                break;
                            case R.id.ttwo:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -22);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "22 Hour");
                                break;
                            case R.id.tthree:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -23);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "23 Hour");
                                break;
                            case R.id.tfour:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR, -24);
                                d = c.getTime();
                                sdf1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = sdf1.format(d.getTime());


                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url += tid + "/" + formatted + ".mpg?mac=" + mac;
                                playStream(url, "24 Hour");
                        }

                        // Returning true marks the click as handled whether or not an id matched.
                        return true;
                    }
                });


                popup3.show(); //showing popup menu


            }
        });
        // Playback and digit state is reset last so a recreated activity starts with no live
        // window, fullscreen videoMode 0 and empty digits.
        chnum = findViewById(R.id.chnum);
        islive = false;
        digit1 = null;
        digit2 = null;
        digit3 = null;
        digit4 = null;
        isChannelInput = false;
    }

    /**
     * Opens the system Wi-Fi settings screen over this activity.
     */
    private void wifi() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * Opens the system settings with request code 0; its result comes back through
     * onActivityResult and is forwarded to the web view.
     */
    private void ASettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivityForResult(intent, 0);
    }

    /**
     * Reuses the pass button's handler instead of duplicating the popup code.
     */
    private void password() {
        btnOpenPopupnews.callOnClick();
    }

    /**
     * On every return to the foreground, runs the page's stb.player.show_prev_layer and
     * stb.watchdog.send_request functions, the same pair used when leaving VOD playback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mWebView.loadUrl("javascript:stb.player.show_prev_layer();");
        mWebView.loadUrl("javascript:stb.watchdog.send_request();");

    }

    /**
     * Registers the bridge objects each time the activity starts; page script reaches
     * JavaScriptInterface1 as window.Android and JavaScriptInterface2 as window.stb, and WebView
     * exposes them to pages loaded after registration.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mWebView.addJavascriptInterface(new JavaScriptInterface1(), "Android");
        mWebView.addJavascriptInterface(new JavaScriptInterface2(), "stb");
    }

    /**
     * Forwarded so AdvancedWebView can complete any activity it started; the settings screen
     * launched with code 0 also arrives here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        mWebView.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Three cases in priority order: after a non-archive playStream (isvod) the VOD view is closed
     * and the portal told to restore its layer; if the VOD view is visible otherwise, VOD stops
     * and memo is replayed as timeshift; with nothing playing, a confirmation dialog guards
     * finish().
     */
    @Override
    public void onBackPressed() {

        if (isvod) {
            isvod = false;


            vod.setVisibility(View.GONE);
            vod.stopPlayback();

            mWebView.loadUrl("javascript:stb.player.show_prev_layer();");
            mWebView.loadUrl("javascript:stb.watchdog.send_request();");

        } else if (MainBack.this.findViewById(R.id.vod).getVisibility() == View.VISIBLE) {
            vod.setVisibility(View.GONE);
            vod.stopPlayback();
            playTimeshiftPath(memo);
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Close App")
                    .setMessage("Are you sure you want to close this App?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }

                    })
                    .setNegativeButton("No", null)
                    .show();
        }

    }

    /**
     * Remote keys are handled on ACTION_DOWN only; the matching ACTION_UP falls through to super.
     * Colour keys and MENU are turned into synthetic F-keys through red(), green(), yellow(),
     * blue() and home(), which the page then receives.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                green();
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_RED) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                red();
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_YELLOW) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                yellow();
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_BLUE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                blue();
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                home();
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_F1 && videoMode == 0 && findViewById(R.id.video_view).getVisibility() == View.VISIBLE || event.getKeyCode() == KeyEvent.KEYCODE_F1 && videoMode == 0 && isvod != true && MainBack.this.findViewById(R.id.vod).getVisibility() == View.VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    tmenu();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && videoMode == 0 && findViewById(R.id.video_view).getVisibility() == View.VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {

                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                } catch (Exception e) {

                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Registers the mac cookie header and the fixed model X-User-Agent on the view at each page
     * start, so requests the view makes carry the same device identity as the initial load.
     */
    @SuppressWarnings("ResourceType")
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        mWebView.addHttpHeader("Cookie", "mac=" + mac);
        mWebView.addHttpHeader("X-User-Agent", "Model: MAG260; Link: WiFi");
    }

    /**
     * Repeats the headers after load and, on KitKat or later where evaluateJavascript exists, logs
     * the page's stb.mac value; the callback receives it JSON-encoded, so a string arrives quoted.
     */
    @Override
    public void onPageFinished(String url) {
        mWebView.addHttpHeader("Cookie", "mac=" + mac);
        mWebView.addHttpHeader("X-User-Agent", "Model: MAG260; Link: WiFi");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            mWebView.evaluateJavascript("stb.mac;", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.d("MAC2", s);
                }
            });

        }
    }

    /**
     * Any page load error hides the portal and asks to retry: Yes starts MainBack again with
     * FLAG_ACTIVITY_CLEAR_TOP, No finishes the activity.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

        mWebView.setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("No Internet Connection")
                .setMessage("Would you like to retry?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent disconnected = new Intent(MainBack.this, MainBack.class);
                        disconnected.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MainBack.this.startActivity(disconnected);
                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();

    }

    /**
     * Download requests from the page are ignored; nothing is fetched or saved.
     */
    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    /**
     * Only re-adds the X-User-Agent header; the external URL itself is not opened here.
     */
    @Override
    public void onExternalPageRequest(String url) {
        mWebView.addHttpHeader("X-User-Agent", "Model: MAG260; Link: WiFi");
    }

    /**
     * Hands a stream URL to GeneralUtils.openPlayActivity; a null URL is ignored. chid is taken
     * from the URL's query first, so tmenu later asks about this channel. An .m3u8 URL without a
     * mac gets "&mac=" appended, which assumes it already has a query: "x.m3u8?chid=7" becomes
     * "x.m3u8?chid=7&mac=…". Other URLs pass unchanged.
     */
    private void openPlayerActivity(String url) {
        if (url != null) {
            chid = Uri.parse(url).getQueryParameter("chid");
            if (url.contains(".m3u8") && !url.contains("mac=")) {
                GeneralUtils.openPlayActivity(this, url + "&mac=" + mac);
            } else {
                GeneralUtils.openPlayActivity(this, url);
            }
        }
    }

    /**
     * Asks the update library to read an XML update description and to check the package name;
     * only onShowUpdateUI does anything, the other callbacks leave the library's behaviour
     * untouched or do nothing.
     */
    private void checkForUpdate() {
        UpdateManager manager = new UpdateManager(this);
        UpdateOptions options = new UpdateOptions.Builder(this)
                .checkUrl("http://update.example:8080/updateinfo.xml")//your update info url
                .updateFormat(UpdateFormat.XML)
                .updatePeriod(new UpdatePeriod(0))
                .checkPackageName(true)
                .build();


        manager.check(this, options, new AbstractUpdateListener() {

            @Override
            public void onShowUpdateUI(final UpdateInfo info) {
                // No dialog when the library reports no info or the listener has no context.
                if (info != null) {
                    Context mContext = getContext();
                    if (mContext != null) {
                        // The dialog is not cancelable and has only the confirm button, so the
                        // user can leave it only by starting the update through informUpdate.
                        android.app.AlertDialog downloadDialog = new android.app.AlertDialog.Builder(mContext)
                                .setTitle(mContext.getText(R.string.autoupdate_update_tips))
                                .setMessage(getUpdateTips(info))

                                .setPositiveButton(mContext.getText(R.string.autoupdate_confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        informUpdate(info);
                                    }
                                }).setCancelable(false).create();

                        downloadDialog.show();
                    }
                }
            }


            @Override
            public void ExitApp() {
            }

            @Override
            public void onShowNoUpdateUI() {

            }

            @Override
            public void onShowUpdateProgressUI(UpdateInfo info, DownloadTask task, int progress) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Registers this activity as listener, makes the page fit the screen width, enables JavaScript
     * (needed for the bridge) and clears cache and history so every start fetches the portal
     * afresh. Both loads carry the extra X-User-Agent header, the loader first and then the
     * portal.
     */
    private void initWebView() {


        mWebView = findViewById(R.id.webview);

        mWebView.setListener(this, this);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("X-User-Agent", "Model: MAG260");
        mWebView.loadUrl("http://loader.example/server/load.php", extraHeaders);
        mWebView.loadUrl("http://portal.example/c2/", extraHeaders);
        mWebView.requestFocus();

    }

    /**
     * Wipes every stored cookie and sets a single mac cookie for the loader and portal URLs.
     * CookieSyncManager.createInstance must precede CookieManager use on versions before Lollipop;
     * on Lollipop and later third-party cookies are also accepted for mWebView.
     */
    @SuppressWarnings("deprecation")
    private void saveDataToCookies() {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        } else {
            CookieManager.getInstance().removeAllCookie();
            cookieManager.setAcceptCookie(true);
        }
        String macCookie = "mac=" + mac;
        CookieManager.getInstance().setCookie("http://loader.example/server/load.php", macCookie);
        CookieManager.getInstance().setCookie("http://portal.example/c2/", macCookie);
    }


    /**
     * Support-library variant of the settings menu anchored at anchor_button; same four items as
     * button1, but password opens showPasswordPopup and the system screens open through
     * GeneralUtils.
     */
    public void showSettingsPopUp() {

        final Button button = findViewById(R.id.anchor_button);

        //Creating the instance of PopupMenu
        android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(this, button, Gravity.CENTER);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.settings_popup_menu, popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.password:
                        showPasswordPopup();
                        break;
                    case R.id.reload:
                        // The popup is dismissed before recreate() so its window is not left
                        // attached to the activity being destroyed.
                        popup.dismiss();
                        reload();
                        break;
                    case R.id.settings:
                        GeneralUtils.openSettings(MainBack.this);
                        break;
                    case R.id.wifi:
                        GeneralUtils.openWifiSettings(MainBack.this);
                        break;
                }
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    /**
     * Same validation and request as the pass popup but with its own layout and local final
     * fields, and no button is disabled while it is shown.
     */
    private void showPasswordPopup() {

        final Button button = findViewById(R.id.anchor_button);

        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupViewnew = layoutInflater.inflate(R.layout.dialog_password, null);

        final PopupWindow popupWindownew = new PopupWindow(
                popupViewnew,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        Button btnDismiss = popupViewnew.findViewById(R.id.submit);
        final EditText oldPassword = popupViewnew.findViewById(R.id.old_password);
        final EditText newPassword = popupViewnew.findViewById(R.id.new_password);
        final EditText confirmPassword = popupViewnew.findViewById(R.id.confirm_password);

        btnDismiss.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                String opass = oldPassword.getText().toString();
                String npass = newPassword.getText().toString();
                String cpass = confirmPassword.getText().toString();

                // At least four characters in each field, then confirm must equal new; otherwise a
                // toast and no request.
                if (opass.length() >= 4 && npass.length() >= 4 && cpass.length() >= 4) {
                    if (cpass.equals(npass)) {
                        String url = "http://account.example/c2/apk_pw.php?mac=" + mac + "&pw=" + Uri.encode(opass) + "&newpw=" + Uri.encode(npass);

                        IPTVServerManager.changePassword(MainBack.this, url, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reload();
                            }
                        });
                    } else {
                        Toast.makeText(MainBack.this, "New Password Does Not Match", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MainBack.this, "Password Must Be 4 Characters", Toast.LENGTH_LONG).show();
                }
                // Dismissed after every submit, successful or not.
                popupWindownew.dismiss();
            }
        });
        popupWindownew.showAtLocation(button, Gravity.CENTER, 0, 0);
        popupWindownew.setFocusable(true);
        popupViewnew.setFocusable(true);
        popupWindownew.update();
        oldPassword.requestFocus();
    }

    /**
     * recreate() runs the whole onCreate again: update check, portal reload, cookie reset and
     * state reset.
     */
    private void reload() {
        recreate();
    }


    /**
     * Appends one digit to the on-screen channel number, filling the first empty slot: 1, 2, 3
     * show "1", "12", "123". A fifth digit is dropped and only logged because all four slots are
     * taken.
     */
    private void ch_num(Integer x) {
        if (digit1 == null) {
            digit1 = x;
            digitText1 = String.valueOf(digit1);
            chnum.setText(digitText1);
            chnum.setVisibility(View.VISIBLE);
        } else if (digit2 == null) {
            digit2 = x;
            digitText2 = String.valueOf(digit2);
            chnum.setText(digitText1 + digitText2);
            chnum.setVisibility(View.VISIBLE);
        } else if (digit3 == null) {
            digit3 = x;
            digitText3 = String.valueOf(digit3);
            chnum.setText(digitText1 + digitText2 + digitText3);
            chnum.setVisibility(View.VISIBLE);
        } else if (digit4 == null) {
            digit4 = x;
            digitText4 = String.valueOf(digit4);
            chnum.setText(digitText1 + digitText2 + digitText3 + digitText4);
            chnum.setVisibility(View.VISIBLE);
        } else {
            Log.d("FULL", "a");
        }
    }

    /**
     * Passes the package name to GeneralUtils.openApp; the bridge's youtube() call reaches here.
     */
    private void openYouTube() {
        String packageName = "com.google.android.youtube";// Package name of the another app.
        GeneralUtils.openApp(this, packageName);
    }

    /**
     * Opens the button1 settings menu; reached from the bridge's settings() call.
     */
    private void set() {
        button1.callOnClick();
    }

    /**
     * Asks the timeshift server whether the channel in chid has an archive. A response containing
     * "ERR" shows a toast; anything else is taken whole as tid, mirrored to Constants.tid, and the
     * button2 timeshift menu opens so the hour menu can build URLs with it.
     */
    private void tmenu() throws IOException {
        Constants.timereq = "http://timeshift.example/ts.php?";
        IPTVServerManager.request(this, new HttpPost(Constants.timereq + "mac=" + mac + "&chid=" + chid + "&sys=ns"), new ValueCallback<String>() {
            public void onReceiveValue(String myResponseString) {
                if (myResponseString.contains("ERR")) {
                    Toast.makeText(MainBack.this, "Channel No Timeshift", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("xox", Constants.timereq + "mac=" + mac + "&chid=" + chid);
                    Log.d("xox", myResponseString);

                    tid = myResponseString;
                    Constants.tid = tid;
                    button2.callOnClick();
                }
            }
        });
    }

    private void hourmenu() {
        button3.callOnClick();
    }

    /**
     * Plays a channel URL in the live view; the name "VOD" is also handed to playStream and then
     * played here unchanged, any other name gets "&mac=" appended. The first call moves the view
     * into the corner window, so the name banner below only appears on later plays after the page
     * made the video fullscreen.
     */
    private void playChannel(String path, String name) {
        chid = Uri.parse(path).getQueryParameter("chid");

        Log.d("VIDEO", path);


        if ("VOD".equals(name)) {
            playStream(path, "VOD");
        } else {
            path += "&mac=" + mac;
        }

        playing = 1;
        Log.d("islive", String.valueOf(islive));
        Log.d("CC", String.valueOf(videoMode));
        startVideo(path);

        // Removing ALIGN_PARENT_TOP and LEFT (verb 0) while adding BOTTOM and RIGHT anchors the
        // 850x478 window 450 px above the bottom and 120 px from the right; setting videoMode 1
        // and islive true makes this a one-time move.
        if (!islive) {
            RelativeLayout.LayoutParams vid = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            vid.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            vid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vid.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setScaleType(ScaleType.NONE);
            vid.bottomMargin = 450;
            vid.rightMargin = 120;
            vid.width = 850;
            vid.height = 478;
            videoView.setLayoutParams(vid);
            videoMode = 1;
            islive = true;
        }
        videoView.setVisibility(View.VISIBLE);


       mWebView.requestFocus();

        if (videoMode == 0) {
            final TextView t = findViewById(R.id.namex);
            t.setText(name);
            // Alpha goes from 1 to 0 after a 5000 ms offset over 400 ms, so the name stays fully
            // visible for five seconds, fades in 0.4 s, and the end listener then removes it from
            // layout.
            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setStartOffset(5000);
            alphaAnim.setDuration(400);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    t.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    t.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            t.setAnimation(alphaAnim);
        }
    }

    /**
     * Plays a timeshift path in the live view after appending "?mac=" and turning every "-00" into
     * "-01": "…/ch-00.mpg" becomes "…/ch-01.mpg?mac=…". Unlike startVideo it only sets the path
     * without calling start(), and the banner text is fixed.
     */
    private void playTimeshiftPath(String path) {

        path += "?mac=" + mac;
        path=path.replace("-00","-01");
         Log.d("VIDEO1", path);


        playing = 1;
        videoView.setVideoPath(path);

        // Same one-time move to the corner window as playChannel, but without changing the scale
        // type.
        if (!islive) {
            RelativeLayout.LayoutParams vid = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            vid.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            vid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vid.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            vid.bottomMargin = 450;
            vid.rightMargin = 120;
            vid.width = 850;
            vid.height = 478;
            videoView.setLayoutParams(vid);
            videoMode = 1;
            islive = true;
        }
        videoView.setVisibility(View.VISIBLE);


       mWebView.requestFocus();

        if (videoMode == 0) {
            final TextView t = findViewById(R.id.namex);
            t.setText("ime");
            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setStartOffset(5000);
            alphaAnim.setDuration(400);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    t.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    t.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            t.setAnimation(alphaAnim);
        }
    }

    /**
     * Hides and stops the live view and returns focus to the portal so remote keys reach the page
     * again; playing drops to 0.
     */
    private void stopVideo() {
        videoView.setVisibility(View.GONE);
        videoView.stopPlayback();


        mWebView.requestFocus();
        playing = 0;
    }

    /**
     * Same layout switch as handleTopWindow: 0 makes the video cover the full screen size read in
     * onCreate, any other value restores the corner window, but only once islive is true; before
     * that only videoMode changes.
     */
    private void resizeVideoView(int x) {
        if (x == 0) {
            videoMode = 0;
            RelativeLayout.LayoutParams vid = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            // Aligning to all four parent edges with zero margins stretches the view over the
            // whole parent.
            vid.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            vid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vid.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            vid.topMargin = 0;
            vid.bottomMargin = 0;
            vid.rightMargin = 0;
            vid.width = width;
            vid.height = height;
            videoView.setLayoutParams(vid);


            mWebView.requestFocus();

        } else {
            if (islive) {
                videoMode = 1;
                RelativeLayout.LayoutParams vid = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                vid.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                vid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                vid.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                vid.bottomMargin = 450;
                vid.rightMargin = 120;
                vid.width = 850;
                vid.height = 478;
                videoView.setLayoutParams(vid);

                mWebView.requestFocus();
            } else {
                videoMode = 1;
            }
        }
        mWebView.requestFocus();

    }

    /**
     * Driven by the page through the bridge's SetTopWin: 0 switches to fullscreen, which enables
     * the F1 and DPAD_RIGHT handling in dispatchKeyEvent, while any other value returns to the
     * 850x478 corner window once a stream has gone live.
     */
    private void handleTopWindow(int x) {
        if (x == 0) {
            videoMode = 0;
            RelativeLayout.LayoutParams vid = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            vid.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            vid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vid.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            vid.topMargin = 0;
            vid.bottomMargin = 0;
            vid.rightMargin = 0;
            vid.width = width;
            vid.height = height;
            videoView.setLayoutParams(vid);


            mWebView.requestFocus();

        } else {
            // Before any live play the view keeps its layout; only videoMode is set, so key
            // handling still treats the video as windowed.
            if (islive) {
                videoMode = 1;
                RelativeLayout.LayoutParams vid = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                vid.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                vid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                vid.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                vid.bottomMargin = 450;
                vid.rightMargin = 120;
                vid.width = 850;
                vid.height = 478;
                videoView.setLayoutParams(vid);

                mWebView.requestFocus();
            } else {
                videoMode = 1;
            }
        }
        mWebView.requestFocus();

    }


    /**
     * Sorts plays into archive or VOD before launching the player: names ending in "Hour" (the
     * hour menu) clear isvod, set Constants.isTime and hide the live view; anything else sets
     * isvod so the back key returns to the portal. Both then go through openPlayerActivity.
     */
    private void playStream(String path, String name) {


        if (name.endsWith("Hour")) {
            Log.d("", "Ends Hour");
            isvod = false;
            Constants.isTime = true;
            videoView.setVisibility(View.GONE);

        } else {
            isvod = true;
            Constants.isTime = false;

        }
        openPlayerActivity(path);

    }

    /**
     * Plays a VOD URL in the platform video view with its own MediaController. The completion
     * listener is replaced several times: the one set at the end is active until onPrepared
     * installs one that replays memo, so a stream that completes after preparing falls back to
     * timeshift, while one ending before that returns to the portal.
     */
    private void playVod(String path, String name) {
        // isvod is cleared, so the back key takes the visible-VOD branch and replays memo instead
        // of just returning to the portal.
        isvod = false;
        vod.setVisibility(View.VISIBLE);
        final ProgressDialog pDialog = new ProgressDialog(this);

        try {
            MediaController mediacontroller = new MediaController(this);
            mediacontroller.setAnchorView(vod);


            // Get the URL from String VideoURL
            Uri video = Uri.parse(path);
            vod.setMediaController(mediacontroller);
            vod.setVideoURI(video);
            vod.start();
            vod.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playTimeshiftPath(memo);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();

        }


        vod.requestFocus();
        vod.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                pDialog.dismiss();
                vod.start();
                vod.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        playTimeshiftPath(memo);


                    }
                });
            }
        });
        vod.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                vod.setVisibility(View.GONE);


                mWebView.loadUrl("javascript:stb.player.show_prev_layer();");
                mWebView.loadUrl("javascript:stb.watchdog.send_request();");

            }
        });
    }

    /**
     * Public entry for starting live playback from any thread; the work is posted to the main
     * looper.
     */
    public void vv(final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startVideo(path);
            }
        });
    }

    /**
     * Sets the path and starts at once, so callers must be on the main thread.
     */
    public void startVideo(String path) {
        videoView.setVideoPath(path);
        videoView.start();
    }

    /**
     * Instrumentation refuses to inject keys from the main thread, so each call starts a new
     * thread; the synthetic key is delivered to this app's focused window and passes through
     * dispatchKeyEvent like a real one. MENU becomes F11 here.
     */
    public void home() {
        final Instrumentation instrumentation = new Instrumentation();
        new Thread(new Runnable() {
            @Override
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_F11);
                Log.d("GREEN", "CLICKED");
            }
        }).start();
    }

    /**
     * Injects DPAD_RIGHT, which dispatchKeyEvent turns into a volume raise when the live video is
     * fullscreen.
     */
    public void right() {
        final Instrumentation instrumentation = new Instrumentation();
        new Thread(new Runnable() {
            @Override
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_RIGHT);
                Log.d("RIGHT", "CLICKED");
            }
        }).start();
    }

    /**
     * Red becomes F1; the injected F1 can itself trigger tmenu through dispatchKeyEvent when
     * fullscreen video is showing.
     */
    public void red() {
        final Instrumentation instrumentation = new Instrumentation();
        new Thread(new Runnable() {
            @Override
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_F1);
                Log.d("GREEN", "CLICKED");
            }
        }).start();
    }

    /**
     * Green becomes F2, which dispatchKeyEvent passes on to the page.
     */
    public void green() {
        final Instrumentation instrumentation = new Instrumentation();
        new Thread(new Runnable() {
            @Override
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_F2);
                Log.d("GREEN", "CLICKED");
            }
        }).start();
    }

    /**
     * Injects F8, which also goes on to the page.
     */
    public void seekb() {
        final Instrumentation instrumentation = new Instrumentation();
        new Thread(new Runnable() {
            @Override
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_F8);
                Log.d("Seek", "CLICKED");
            }
        }).start();
    }

    /**
     * Yellow becomes F3 for the page.
     */
    public void yellow() {
        final Instrumentation instrumentation = new Instrumentation();
        new Thread(new Runnable() {
            @Override
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_F3);
                Log.d("GREEN", "CLICKED");
            }
        }).start();
    }

    /**
     * Blue becomes F4 for the page.
     */
    public void blue() {
        final Instrumentation instrumentation = new Instrumentation();
        new Thread(new Runnable() {
            @Override
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_F4);
                Log.d("GREEN", "CLICKED");
            }
        }).start();
    }

    private class JavaScriptInterface2 {
        Context mContext;
    }

    /**
     * Methods the portal script calls as window.Android.*; WebView runs them on a background
     * thread, so every method that touches views posts its work through handler.
     */
    private class JavaScriptInterface1 {
        Context mContext = MainBack.this;

        @JavascriptInterface
        public void showToast(final String toast, final String name) {

            // Strips the "ffmpeg " prefix the page puts before stream URLs: "ffmpeg X" becomes
            // "X". The name argument is not used.
            final String finalToast = toast.replace("ffmpeg ", "");

            Log.d("NUll", "showToast");
            // A JavaScript undefined arrives as the text "undefined"; such calls are only logged
            // and never open a player. The check ignores case.
            if (finalToast.toLowerCase().contains("undefined")) {
                Log.d("NUll", "NULL");
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // memo is stored on the main thread before opening the player, so later
                        // back presses, VOD completion and the "et" item replay this same path.
                        memo = finalToast;
                        openPlayerActivity(finalToast);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showTime(final String toast) {

            // Removes both the "ffmpeg " prefix and a trailing " position:0" so only the path
            // reaches playTimeshiftPath.
            final String finalToast = toast.replace("ffmpeg ", "").replace(" position:0", "");

            Log.d("NUll", "showTime");
            if (finalToast.toLowerCase().contains("undefined")) {
                Log.d("NUll", "NULL");
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playTimeshiftPath(finalToast);
                    }
                });
            }
        }

        @JavascriptInterface
        public void Auth() {
            // The page calls this to report a failed login.
            Toast.makeText(MainBack.this, "Login Error", Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void Arr(String js) {
            Log.d("KK", js);
            JSONObject myJson = null;
            try {
                myJson = new JSONObject(js);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("JSON", "ERROR");
            }
            // optString and optInt return "" and 0 when the key is absent, so only the parse
            // itself can fail here.
            String name = myJson.optString("name");
            int id = myJson.optInt("id");
            Log.d("JSON", name);
            Log.d("JSON", String.valueOf(id));
        }

        @JavascriptInterface
        public void code(String js) {
            // Shows any text the page passes as a long toast.
            Toast.makeText(mContext, js, Toast.LENGTH_LONG).show();
        }

        /**
         * Layout changes are posted so handleTopWindow resizes the video on the main thread.
         */
        @JavascriptInterface
        public void SetTopWin(final int tt) {
            Log.d("STB", String.valueOf(tt));
            Log.d("NUll", "SetTopWin");
            Log.d("null", String.valueOf(tt));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleTopWindow(tt);
                }
            });


        }

        @JavascriptInterface
        public void stop() {
            Log.d("STB", "STOPP");
            Log.d("NUll", "stop");
            // playing is cleared at once on the bridge thread; stopVideo clears it again when it
            // runs on the main thread.
            playing = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                }
            });
        }

        @JavascriptInterface
        public void killer() {
            // Recreating the activity reloads the portal and resets all playback state, as
            // reload() does.
            Log.d("NUll", "killer");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        }


        /**
         * The page's VOD request; the name decides in playStream whether this counts as archive
         * ("…Hour") or VOD.
         */
        @JavascriptInterface
        public void vod(String toast, final String name) {

            final String finalToast = toast.replace("ffmpeg ", "");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playStream(finalToast, name);
                }
            });
        }

        /**
         * Posted because opening another app starts an activity, which is done from the main
         * thread.
         */
        @JavascriptInterface
        public void youtube() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openYouTube();
                }
            });
        }

        /**
         * Posted so the button1 settings menu is built and shown on the main thread.
         */
        @JavascriptInterface
        public void settings() {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    set();
                }
            });
        }
    }
}
