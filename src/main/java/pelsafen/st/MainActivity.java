/*
 * Hosts a web portal in an AdvancedWebView and plays the streams that the page asks for, bridging
 * the page's JavaScript and the native video players. The page calls methods on the object bound
 * as "Android" to start or stop channels, request on-demand titles, resize the video window, show
 * typed channel digits or reload. Those calls are posted to the main-thread handler before they
 * touch views. Live channels play in the embedded exomedia VideoView, while on-demand and archive
 * links go through resolveRedirect and open a separate player activity. Shared fields (islive,
 * isradio, layoutMode, chid, tid, memo, digits) link these paths, so tid exists only after tmenu's
 * reply arrives.
 */
package pelsafen.st;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.TimePicker;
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
import com.google.android.exoplayer2.upstream.HttpDataSource;

import pelsafen.st.controller.Constants;
import pelsafen.st.controller.GeneralUtils;
import pelsafen.st.controller.IPTVServerManager;
import pelsafen.st.fire.Shared;

import im.delight.android.webview.AdvancedWebView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdvancedWebView.Listener, so the web view reports page start, finish, error and
 * external-page events back to this activity, which re-adds its identity headers there.
 */
public class MainActivity extends Activity implements AdvancedWebView.Listener{


    /**
     * Static label for typed channel digits. It is looked up again in every onCreate, so after
     * recreate() it points at the new layout's view rather than the old one.
     */
    private static TextView chnum ;
    public static String x;
    /**
     * Read by onBackPressed and the F1 key branch to tell whether the plain platform vod view is
     * the active player.
     */
    private boolean isvod;
    /**
     * Set and cleared by the page through radi() and radistop(). While true, PlayVideo applies the
     * corner layout but does not make the video view visible.
     */
    private boolean isradio;
    /**
     * Platform VideoView kept separate from the exomedia videoView. The back key stops it and then
     * resumes the remembered live channel.
     */
    private android.widget.VideoView vod;
    /**
     * 0 means the live video fills the screen using width and height, 1 means the fixed 850x478
     * corner window. It gates the F1 timeshift key and the channel-name banner in PlayVideo and
     * playVideoPath.
     */
    private int layoutMode;
    /**
     * Display size in pixels, captured once in onCreate and used only for the full-screen layout.
     */
    private int width, height;
    /**
     * Channel id read from the "chid" query parameter of the last live URL, before any redirect.
     * tmenu sends it to ask whether the channel has timeshift.
     */
    private String chid;
    /**
     * Whatever tmenu's server reply was, when it did not contain "ERR". It is inserted as a path
     * segment into every archive URL built from the time picker or the hours menu.
     */
    private String tid;
    private String currentUri;
    /**
     * Last live channel URL from showToast, without the serial suffix. The "et" menu item and the
     * back key replay it in the embedded view.
     */
    private String memo;
    private AdvancedWebView mWebView;
    private AudioManager audioManager;
    /**
     * Becomes true once a play method has applied the corner layout, which stops later plays from
     * reapplying it. The page's stop() clears it, so the next channel sets the corner layout
     * again.
     */
    private boolean islive;
    /**
     * 1 after a stream is handed to the embedded view, 0 after stopVideo or the page's stop().
     */
    public int playing;
    /**
     * Bound to the main looper. Bridge calls arrive on a WebView thread and post through it before
     * changing views.
     */
    public Handler handler;
    public String mac;
    public String serial;
    /**
     * Up to four typed channel digits, filled in order by ch_num. null marks a slot that has not
     * been entered yet, and only hide_ch empties them again.
     */
    private Integer firstDigit;
    private Integer secondDigit;
    private Integer thirdDigit;
    private Integer fourthDigit;
    /**
     * Cached string forms of the digits, concatenated for the chnum label so earlier digits need
     * not be converted again.
     */
    private String firstDigitText = null;
    private String secondDigitText = null;
    private String thirdDigitText = null;
    private String fourthDigitText = null;

    // Number entry state
    private boolean channelEntryPending;

    /**
     * exomedia VideoView used for live channels and the resumed memo channel. Archive and
     * on-demand content go to the player activity instead.
     */
    private VideoView videoView;


    /**
     * Anchors for the settings, timeshift, hours and audio popup menus. button1 and button2 are
     * also clicked from code, by set() and by tmenu.
     */
    Button button1,button2,button3,button4;
    Button btnOpenPopupnews;

    /**
     * Time-picker overlay (picker, confirm button, caption) that hourmenu shows and the confirm
     * handler hides again.
     */
    Button btnGet;
    EditText op;
    EditText np;
    EditText cp;
    TimePicker picker;
    TextView tvw;


    /**
     * Builds the whole screen in one pass: window flags, device identity, the time-picker handler,
     * the web view and its cookies, the popup-menu buttons, digit state and an update check. mac
     * and serial must be read before initWebView and saveDataToCookies, because both embed them.
     * saveDataToCookies must follow initWebView, because setAcceptThirdPartyCookies takes
     * mWebView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);


        audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Lets network calls run on the main thread. PlayVideo and playVod call resolveRedirect,
        // which runs a blocking OkHttp execute, from main-thread code; under the default policy
        // that would throw NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        chnum = this.findViewById(R.id.chnum);

        // The MAC from GeneralUtils becomes the device identity. The same value goes into
        // Constants.mac and Shared.SN so other classes read it from there.
        mac = GeneralUtils.getMacAddr();
        serial = GeneralUtils.getUniqueIdentifier(getApplicationContext());
        Constants.mac = Shared.SN = mac;
        // Starts at 100. The time picker overwrites it with the chosen minute, and the page's
        // vod() call sets it back to 100.
        Constants.minseek = 100;

        picker=findViewById(R.id.timePicker1);
        picker=findViewById(R.id.timePicker1);
        // Only changes how the widget displays time; getHour and getCurrentHour still return 0 to
        // 23.
        picker.setIs24HourView(false);

        tvw=findViewById(R.id.textView1);
        btnGet=findViewById(R.id.button11);
        btnGet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Turns the picked time of day into a whole-hour offset from now and plays that
                // hour's archive file. The minute is kept separately in Constants.minseek.
                String am_pm ="";
                int hour;
                int minute;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    hour = picker.getHour();
                    minute = picker.getMinute();
                }
                else{
                    hour = picker.getCurrentHour();
                    minute = picker.getCurrentMinute();
                }
                // Converts the 0 to 23 hour into the 1 to 12 form that the "hh:mm:ss a" pattern
                // expects. For example, 14 becomes 2 with "PM" and 9 stays 9 with "AM".
                if(hour >= 12) {
                    am_pm = "PM";
                    hour = hour - 12;
                } else{
                    am_pm = "AM";
                }

                DateFormat df = new SimpleDateFormat("hh:mm:ss a");
                Date d1 = null;
                String NewTime;
                String hh =String.valueOf(hour);
                String mm =String.valueOf(minute);
                // Only the hour is zero-padded; the minute stays as typed. For 2 and 5 the text is
                // "02:5:00 PM", which the default lenient SimpleDateFormat still reads as minute
                // 5.
                if(hour > 9){
                    NewTime = hh + ":" + mm + ":00 " + am_pm;
                } else{
                    NewTime = "0" + hh + ":" + mm + ":00 " + am_pm;
                }
                try {
                    System.out.println("Difference in hours: " + NewTime);
                    d1 = df.parse(NewTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Date d2 = null;
                try {
                    // Formats the current time and parses it back with the same pattern. Both
                    // Dates then hold only a time of day on the same epoch day, so their
                    // difference is a plain clock difference.
                    String currentDateandTime = df.format(new Date());
                    System.out.println("Difference in hours: " + currentDateandTime);
                    d2 = df.parse(currentDateandTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Time difference in whole hours
                int hoursDifference = (int) ((d2.getTime() - d1.getTime()) / (60 * 60 * 1000));
                System.out.println("Difference in hours: " + hoursDifference);
                // The minute the user picked is stored for later playback, since the archive URL
                // below only names a whole hour.
                Constants.minseek = Integer.parseInt(mm);
                Toast.makeText(MainActivity.this, "Hours : "+ hoursDifference + " Minutes : "+ mm, Toast.LENGTH_SHORT).show();
                // Subtracts the hour difference from the real current time; Calendar rolls the
                // date over by itself. Example: picked 14:05 at 17:40 gives a 3h35m difference,
                // truncated to 3. The result is 14:40 today and the file for hour 14. Picked 22:00
                // at 01:30 gives -20, so c.add moves forward by 20 hours.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.HOUR,hoursDifference * -1);
                Date d = c.getTime();
                // Archive files are addressed by date and hour only, so minutes and seconds are
                // dropped from the name.
                SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd-HH");
                String formatted = format1.format(d.getTime());
                String url = "http://archive.example/archive/";
                // Produces base + tid + "/" + date-hour + ".mpg?mac=" + mac. tid must already hold
                // tmenu's reply; before that it concatenates as the text "null".
                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                Log.d("TIME", url);
                // The embedded live stream is hidden and stopped before the archive opens in the
                // player activity, so only one player is active.
                videoView.setVisibility(View.GONE);
                videoView.stopPlayback();
                playVod(url,"1");
                picker.setVisibility(View.GONE);
                btnGet.setVisibility(View.INVISIBLE);
                tvw.setVisibility(View.INVISIBLE);
                // Hides the picker overlay and gives focus back to the page, so remote keys reach
                // the web UI again.
                mWebView.requestFocus();
            }

        });

        playing = 0;


        videoView = this.findViewById(R.id.video_view);


        videoView.setMeasureBasedOnAspectRatioEnabled(false);
        vod = this.findViewById(R.id.vod);

        handler = new Handler(Looper.getMainLooper());

        initWebView();

        saveDataToCookies();


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;


        MediaController vodcontroller = new MediaController(this);
        vodcontroller.setAnchorView(vod);


        btnOpenPopupnews = this.findViewById(R.id.pass);
        //popup password menu for net tv
        btnOpenPopupnews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                LayoutInflater layoutInflaternew = (LayoutInflater)getBaseContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                // Inflates a fresh password layout on each click. op, np and cp are reassigned to
                // this popup's fields, so they always refer to the most recent popup.
                View popupViewnew = layoutInflaternew.inflate(R.layout.password, null);
                final PopupWindow popupWindownew = new PopupWindow(
                        popupViewnew,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);


                Button btnDismiss = popupViewnew.findViewById(R.id.dismiss);
                op = popupViewnew.findViewById(R.id.op);
                np = popupViewnew.findViewById(R.id.np);
                cp = popupViewnew.findViewById(R.id.cp);


                btnDismiss.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Re-enables the opener, which was disabled when the popup was shown so
                        // that a second popup cannot stack on top of this one.
                        btnOpenPopupnews.setEnabled(true);
                        String opass = op.getText().toString();
                        String npass = np.getText().toString();
                        String cpass = cp.getText().toString();
                        // Requires all three fields to have at least four characters and the new
                        // and confirm values to match. For example, "abcd", "wxyz", "wxyz" passes,
                        // but "abc" in any field or "wxyz" vs "wxyy" fails. Both passwords are
                        // URL-encoded into the query, and the listener passed in calls reload()
                        // whenever IPTVServerManager invokes it.
                        if((opass.length() >=4) && (npass.length()>=4) && (cpass.length() >=4)){
                            if(cpass.equals(npass)) {
                                String url = "http://panel.example/c2/apk_pw.php?mac="+mac+"&pw="+Uri.encode(opass)+"&newpw="+Uri.encode(npass);
                                IPTVServerManager.changePassword(MainActivity.this, url, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        reload();
                                    }
                                });
                            }else
                            {
                                Toast.makeText(MainActivity.this, "New Password Does Not Match", Toast.LENGTH_LONG).show();
                            }
                        }else
                        {
                            Toast.makeText(MainActivity.this, "Password Must Be 4 Characters", Toast.LENGTH_LONG).show();
                        }

                        // Dismisses on every outcome, including a failed check, so the user must
                        // reopen the popup to try again.
                        popupWindownew.dismiss();
                    }
                });

                // Shows the popup first, then makes it focusable and calls update(), so the focus
                // change applies to the window already on screen and the cursor lands in the
                // old-password field.
                popupWindownew.showAtLocation(btnOpenPopupnews, Gravity.CENTER, 0, 0);
                popupWindownew.setFocusable(true);
                popupViewnew.setFocusable(true);
                popupWindownew.update();
                op.requestFocus();
                btnOpenPopupnews.setEnabled(false);

            }
        });

        button1 = findViewById(R.id.button1);
        // Settings menu. Its items open system settings, the password popup (by clicking the same
        // button), reload through recreate(), and Wi-Fi settings.
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(MainActivity.this, button1, Gravity.CENTER);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.settings:
                                ASettings();
                                break;
                            case R.id.password:
                                password();
                                break;
                            case R.id.reload:
                                reload();
                                break;
                            case R.id.wifi:
                                wifi();
                                break;
                        }

                        return true;
                    }
                });

                popup.show();//showing popup menu
            }
        });

        button2 = findViewById(R.id.button2);
        // Timeshift menu. tmenu opens it after a successful reply. "et" replays the remembered
        // live channel in the embedded view, and "tm" shows the time picker for a specific hour.
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popup2 = new PopupMenu(MainActivity.this, button2, Gravity.CENTER);
                //Inflating the Popup using xml file
                MenuInflater inflater = popup2.getMenuInflater();
                inflater.inflate(R.menu.popup_menu2, popup2.getMenu());
                popup2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.et:
                                playVideoPath(memo);
                                break;
                            case R.id.tm:
                                hourmenu();
                                break;
                        }
                        return true;
                    }
                });
                popup2.show();//showing popup menu
            }
        });


        button4 = findViewById(R.id.button4);
        // Audio/subtitle menu. Its only item reopens the current channel in the live activity
        // through subaud().
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popup4 = new PopupMenu(MainActivity.this, button4, Gravity.CENTER);
                //Inflating the Popup using xml file
                MenuInflater inflater = popup4.getMenuInflater();
                inflater.inflate(R.menu.popup_menu4, popup4.getMenu());
                popup4.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.SubAud:
                                subaud();
                                break;

                        }
                        return true;
                    }
                });
                popup4.show();//showing popup menu
            }
        });


        button3 = findViewById(R.id.button3);
        // Hours-back menu. Each item subtracts a fixed number of hours from now and plays that
        // hour's archive file for the channel in tid. For example, "three" at 01:30 gives 22:30 on
        // the previous day, because Calendar.add also moves the date, so the file is that day's
        // hour 22.
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popup3 = new PopupMenu(MainActivity.this, button3, Gravity.CENTER);
                //Inflating the Popup using xml file
                MenuInflater inflater = popup3.getMenuInflater();
                inflater.inflate(R.menu.popup_menu3, popup3.getMenu());
                popup3.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // url is a local variable reset on every click, so each case appends to
                        // the base exactly once and earlier selections never pile up.
                        String url = "http://archive.example/archive/";
                        Calendar c ;
                        Date d;
                        SimpleDateFormat format1;
                        String formatted;
                        switch (item.getItemId()) {
                            case R.id.one:
                                 c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-1);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = format1.format(d.getTime());
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                Log.d("TIME", url);
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                playVod(url,"1 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.two:
                                 c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-2);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = format1.format(d.getTime());
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                playVod(url,"2 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.three:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-3);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = format1.format(d.getTime());
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                playVod(url,"3 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.four:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-4);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = format1.format(d.getTime());
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                playVod(url,"4 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.five:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-5);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = format1.format(d.getTime());
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                playVod(url,"5 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.six:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-6);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = format1.format(d.getTime());
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                playVod(url,"6 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.seven:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-7);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted = format1.format(d.getTime());
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                playVod(url,"7 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.eight:

                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-8);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"8 Hour");
                                Log.d("Date", String.valueOf(d));
                                Log.d("Date2", String.valueOf(formatted));
                                Log.d("Date3", String.valueOf(url));
                                break;
                            case R.id.nine:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-9);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"9 Hour");
                                break;

                            case R.id.ten:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-10);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"10 Hour");
                                break;
                            case R.id.eleven:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-11);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"11 Hour");
                                break;
                            case R.id.twelve:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-12);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"9 Hour");
                                break;
                            case R.id.thir:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-13);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"13 Hour");
                                break;
                            case R.id.fourt:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-14);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"14 Hour");
                                break;
                            case R.id.fift:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-15);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"15Hour");
                                break;
                            case R.id.sixt:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-16);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"16 Hour");
                                break;
                            case R.id.sevent:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-17);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"17 Hour");
                                break;
                            case R.id.eightt:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-18);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"18 Hour");
                                break;
                            case R.id.ninet:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-19);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"19 Hour");
                                break;
                            case R.id.twenty:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-20);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"20 Hour");
                                break;
                            case R.id.tone:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-21);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"21 Hour");
                                break;
                            case R.id.ttwo:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-22);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"22 Hour");
                                break;
                            case R.id.tthree:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-23);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"23 Hour");
                                break;
                            case R.id.tfour:
                                c = Calendar.getInstance();
                                c.add(Calendar.HOUR,-24);
                                d= c.getTime();
                                format1 = new SimpleDateFormat("yyyyMMdd-HH");
                                formatted= format1.format(d.getTime());
                                videoView.setVisibility(View.GONE);
                                videoView.stopPlayback();
                                url = url+tid+"/"+formatted+".mpg"+"?mac="+mac;
                                playVod(url,"24 Hour");
                                break;

                        }
                        return true;
                    }
                });

                popup3.show();//showing popup menu
            }
        });




        chnum = this.findViewById(R.id.chnum);
        // Both flags start false, so the first PlayVideo applies the corner layout and marks the
        // stream live.
        islive = false;
        isradio = false;

        // Initialize number tracking
        firstDigit = null;
        secondDigit = null;
        thirdDigit = null;
        fourthDigit = null;
        channelEntryPending = false;

        // Startup update check, the same flow as checkForUpdate with one difference: it also asks
        // for external-storage write permission whenever an update prompt is about to appear.
        UpdateManager manager = new UpdateManager(this);
        UpdateOptions options = new UpdateOptions.Builder(this)
                .checkUrl("http://update.example:8080/updateinfo.xml")
                .updateFormat(UpdateFormat.XML)
                .updatePeriod(new UpdatePeriod(0))
                .checkPackageName(true)
                .build();

        manager.check(this, options, new AbstractUpdateListener() {
            @Override
            public void onShowUpdateUI(final UpdateInfo info) {
                // The permission request is asynchronous and the dialog below does not wait for
                // the answer. The result only reaches onRequestPermissionsResult under
                // REQUEST_CODE.
                if(ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                }

                if (null == info) {
                    return;
                }

                final Context context = this.getContext();

                if (null == context) {
                    return;
                }


                // The dialog cannot be cancelled and has only a confirm button, so the only way
                // out is informUpdate on the chosen update.
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(context.getText(R.string.autoupdate_update_tips))
                        .setMessage(this.getUpdateTips(info))
                        .setPositiveButton(context.getText(R.string.autoupdate_confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                informUpdate(info);
                            }
                        })
                        .setCancelable(false)
                        .create();
                dialog.show();
            }

            @Override
            public void onShowUpdateProgressUI(UpdateInfo info, DownloadTask downloadTask, int progress) {
            }

            @Override
            public void ExitApp(){
            }

            @Override
            public void onStart(){
                // Shows the device mac in the name label. The animation begins once the view next
                // draws, keeps the label for 5000 ms, fades it over 2000 ms, and then sets it
                // GONE.
                TextView t = findViewById(R.id.namex);
                t.setText(Constants.mac);
                AlphaAnimation alphaAnim;
                alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                alphaAnim.setStartOffset(5000);
                alphaAnim.setDuration(2000);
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
                super.onStart();
            }

            @Override
            public void onFinish(){
                super.onFinish();
            }
            @Override
            public void onShowNoUpdateUI() {
            }
        });
    }

    /**
     * Matched in onRequestPermissionsResult against the storage permission request made from the
     * update prompt.
     */
    private final static int REQUEST_CODE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }

        }
    }





    /**
     * Stops the embedded stream, then reopens the channel URL last recorded by showToast in the
     * live activity.
     */
    private void subaud() {
        videoView.stopPlayback();
        openLiveActivity(Constants.current_chan);
    }

    private void wifi() {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private void ASettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        // Launched for a result with code 0. The result returns through onActivityResult and is
        // forwarded to the web view.
        this.startActivityForResult(intent, 0);
    }

    /**
     * Reuses the password button's own click handler, so both entry points share one popup and its
     * validation.
     */
    private void password() { btnOpenPopupnews.callOnClick(); }

    /**
     * Each time the activity returns to the foreground, the page is told to restore its previous
     * layer and send a watchdog request. The same pair is sent after closing VOD and when the
     * preview is hidden.
     */
    protected void onResume() {
        super.onResume();
        mWebView.loadUrl("javascript:stb.player.show_prev_layer();");
        mWebView.loadUrl("javascript:stb.watchdog.send_request();");
    }

    protected void onStart() {
        super.onStart();
        // Registers the bridge objects as window.Android and window.stb. This runs on every start,
        // after initWebView has already issued its page loads.
        mWebView.addJavascriptInterface(new JavaScriptInterface1(), "Android");
        mWebView.addJavascriptInterface(new JavaScriptInterface2(), "stb");
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards results to the web view so it can complete actions it started, such as file
        // choosers.
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns a non-http(s) URL unchanged. Otherwise it makes one request without following
     * redirects, with 2-second connect and read timeouts, and returns the Location header when the
     * status is 302 or 200 and the header is an absolute http(s) URL. Any other status, a missing
     * or relative Location, or a timeout throws IOException. Both callers catch it and keep the
     * original path.
     */
    public static String resolveRedirect(String url) throws IOException {
        // Check if the URL starts with http or https
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }

        Log.i("resolveRedirect", "URL: " + url);

        // For Android versions >= Lollipop, use OkHttp 3
        OkHttpClient httpClient;
        Request request;

        // From API 21 the client is built directly. Below that, the OkHttp 2 client is looked up
        // by name at runtime, and any reflection failure is rethrown as an IOException carrying
        // the cause's message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            httpClient = new OkHttpClient.Builder()
                    .followRedirects(false)
                    .connectTimeout(2, TimeUnit.SECONDS)
                    .readTimeout(2, TimeUnit.SECONDS)
                    .build();
        } else {
            // For Android API levels < 21, use reflection to access OkHttp 2
            try {
                // Dynamically load OkHttp 2 classes using reflection
                Class<?> okhttpClientClass = Class.forName("com.squareup.okhttp.OkHttpClient");
                Object okHttpClientBuilder = okhttpClientClass.getDeclaredConstructor().newInstance();

                // Get methods using reflection
                Method setFollowRedirectsMethod = okhttpClientClass.getMethod("setFollowRedirects", boolean.class);
                Method buildMethod = okhttpClientClass.getMethod("build");

                // Set options for OkHttp using reflection
                setFollowRedirectsMethod.invoke(okHttpClientBuilder, false);
                Method setConnectTimeoutMethod = okhttpClientClass.getMethod("setConnectTimeout", long.class, TimeUnit.class);
                Method setReadTimeoutMethod = okhttpClientClass.getMethod("setReadTimeout", long.class, TimeUnit.class);
                setConnectTimeoutMethod.invoke(okHttpClientBuilder, 2, TimeUnit.SECONDS);
                setReadTimeoutMethod.invoke(okHttpClientBuilder, 2, TimeUnit.SECONDS);

                // Build OkHttpClient
                httpClient = (OkHttpClient) buildMethod.invoke(okHttpClientBuilder);
            } catch (Exception e) {
                throw new IOException("Error creating OkHttpClient: " + e.getMessage());
            }
        }

        // Build the request
        request = new Request.Builder().url(url).build();

        // try-with-resources closes the response and its body on every return and throw path.
        try (Response response = httpClient.newCall(request).execute()) {
            // A 200 is accepted only when it also carries a usable Location header. For example, a
            // 302 to an https stream host returns that host's URL, while a 301 throws with the
            // server's status message.
            if (response.code() == 302 || response.code() == 200) {
                final String Location = response.header("Location");
                if (Location != null && (Location.startsWith("http://") || Location.startsWith("https://"))) {
                    Log.i("TEST!!", Location);
                    return Location;
                } else {
                    throw new IOException("Invalid or missing Location header");
                }
            } else {
                throw new IOException(response.message());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a VOD marked by isvod and returns control to the page. Next, it closes
        // a visible vod view and resumes the remembered channel. Only when neither applies does it
        // ask whether to quit.
        if (isvod) {
            isvod = false;
            vod.setVisibility(View.GONE);
            vod.stopPlayback();
            mWebView.loadUrl("javascript:stb.player.show_prev_layer();");
            mWebView.loadUrl("javascript:stb.watchdog.send_request();");
        } else {
            if (findViewById(R.id.vod).getVisibility() == View.VISIBLE) {
                vod.setVisibility(View.GONE);
                vod.stopPlayback();
                playVideoPath(memo);
            }
            else {

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Close App")
                        .setMessage("Are you sure you want to close this App?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Colour and menu keys are consumed only on ACTION_DOWN, and each is turned into an
        // injected F-key on a background thread. Red becomes F1, green F2, yellow F3, blue F4 and
        // menu F11. The injected keys come back through this method, so red can reach the F1
        // timeshift branch and green the F2 branch.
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
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                green();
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
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_F1 && layoutMode == 0 && findViewById(R.id.video_view).getVisibility() == View.VISIBLE ||
                event.getKeyCode() == KeyEvent.KEYCODE_F1 && layoutMode == 0 && !isvod && findViewById(R.id.vod).getVisibility() == View.VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    tmenu();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && findViewById(R.id.video_view).getVisibility() == View.VISIBLE && findViewById(R.id.video_view).getHeight() < 700) {
            Log.d("Height", String.valueOf(findViewById(R.id.video_view).getHeight()));
            videoView.setVisibility(View.GONE);
            mWebView.loadUrl("javascript:stb.player.show_prev_layer();");
            mWebView.loadUrl("javascript:stb.watchdog.send_request();");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && findViewById(R.id.timePicker1).getVisibility() == View.GONE && findViewById(R.id.video_view).getVisibility() == View.VISIBLE && findViewById(R.id.video_view).getHeight() > 800) {
            try {
                audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception ignored) {
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_MODE && findViewById(R.id.video_view).getVisibility() == View.VISIBLE && findViewById(R.id.video_view).getHeight() > 800) {
            subaud();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_F2 && findViewById(R.id.video_view).getVisibility() == View.VISIBLE && findViewById(R.id.video_view).getHeight() > 800) {
            subaud();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Re-adds the mac and serial Cookie headers and the fixed model X-User-Agent before each
        // page load, so requests the library sends for later navigations carry the same identity.
        mWebView.addHttpHeader("Cookie", "mac=" + mac);
        String cookieStringSerial = "serial=" + serial + ";";
        mWebView.addHttpHeader("Cookie", cookieStringSerial);
        mWebView.addHttpHeader("X-User-Agent", "Model: MAG260; Link: WiFi");
    }

    @Override
    public void onPageFinished(String url) {
        mWebView.addHttpHeader("Cookie", "mac=" + mac);
        String cookieStringSerial = "serial=" + serial + ";";
        mWebView.addHttpHeader("Cookie", cookieStringSerial);
        mWebView.addHttpHeader("X-User-Agent", "Model: MAG260; Link: WiFi");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // evaluateJavascript exists from API 19. The page's stb.mac is logged as the
            // JSON-encoded string the callback receives.
            mWebView.evaluateJavascript("stb.mac;", new ValueCallback<String>() {
                public void onReceiveValue(String s) {
                    Log.d("MAC2", s);
                }
            });
        }

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Hides the page and asks whether to retry. "Yes" starts MainActivity again with
        // CLEAR_TOP; "No" finishes the activity.
        mWebView.setVisibility(View.GONE);

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("No Internet Connection")
                .setMessage("Would you like to retry?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent disconnected = new Intent(MainActivity.this,MainActivity.class);
                        disconnected.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(disconnected);
                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {
        // Only the model header is added; the cookie headers set on page start are not repeated
        // here.
        mWebView.addHttpHeader("X-User-Agent", "Model: MAG260; Link: WiFi");
    }

    public void prepareVideoToPlay(final String path, final String name, final boolean preview) {

        // Moves the work to the UI thread, so callers on bridge or worker threads can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (path != null && preview) {
                    if (videoView.getVisibility() == View.VISIBLE) {
                        videoView.stopPlayback();
                        videoView.setVisibility(View.GONE);
                        openPlayerActivity(path);
                    } else {
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoURI(Uri.parse(path + "&mac=" + mac));
                        videoView.start();
                    }
                } else {
                    videoView.stopPlayback();
                    videoView.setVisibility(View.GONE);
                    openPlayerActivity(path);
                }
            }
        });
    }

    /**
     * Records chid from the URL. It adds "&mac=" only to .m3u8 links that do not yet carry mac=,
     * so "x.m3u8?chid=3" gets the suffix while "x.m3u8?chid=3&mac=..." and non-m3u8 links are
     * passed on unchanged. A null path is ignored.
     */
    private void openLiveActivity(String path) {
        if (path != null) {
            Uri uri = Uri.parse(path);
            chid = uri.getQueryParameter("chid");
            if (path.contains(".m3u8") && !path.contains("mac=")) {
                GeneralUtils.openLiveActivity(this, path + "&mac=" + mac);
            } else {
                GeneralUtils.openLiveActivity(this, path);
            }
        }
    }

    private void openPlayerActivity(String path) {
        if (path != null) {
            Log.d("PLAY VOD", path);
            GeneralUtils.openPlayActivity(this, path);
        }
    }

    /**
     * Update check without the permission request made in onCreate. A null UpdateInfo is logged
     * before returning.
     */
    private void checkForUpdate() {
        UpdateManager manager = new UpdateManager(MainActivity.this);
        UpdateOptions options = new UpdateOptions.Builder(MainActivity.this)
                .checkUrl("http://update.example:8080/updateinfo.xml")
                .updateFormat(UpdateFormat.XML)
                .updatePeriod(new UpdatePeriod(0))
                .checkPackageName(true)
                .build();

        manager.check(MainActivity.this, options, new AbstractUpdateListener() {
            @Override
            public void onShowUpdateUI(final UpdateInfo info) {
                if (null == info) {
                    Log.d("Update Info", "Returned Null");
                    return;
                }


                final Context context = this.getContext();

                if (null == context) {
                    return;
                }


                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(context.getText(R.string.autoupdate_update_tips))
                        .setMessage(this.getUpdateTips(info))
                        .setPositiveButton(context.getText(R.string.autoupdate_confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                informUpdate(info);
                            }
                        })
                        .setCancelable(false)
                        .create();
                dialog.show();
            }

            @Override
            public void onShowUpdateProgressUI(UpdateInfo info, DownloadTask downloadTask, int progress) {
            }

            @Override
            public void ExitApp(){
            }

            @Override
            public void onStart(){
                TextView t = findViewById(R.id.namex);
                t.setText(Constants.mac);
                AlphaAnimation alphaAnim;
                alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                alphaAnim.setStartOffset(5000);
                alphaAnim.setDuration(2000);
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
                super.onStart();
            }

            @Override
            public void onFinish(){
                super.onFinish();
            }
            @Override
            public void onShowNoUpdateUI() {
            }
        });
    }

    /**
     * Sets wide viewport and overview mode so the page is laid out to the screen width. Clears
     * cache and history, then issues two loads with the model header. The second navigation
     * supersedes the first in this single WebView, so the player page is the one that remains.
     */
    private void initWebView() {
        mWebView = findViewById(R.id.webview);
        mWebView.setListener(this, this);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("X-User-Agent", "Model: MAG260");
        mWebView.loadUrl("http://portal.example/server/load.php", extraHeaders);
        mWebView.loadUrl("http://player.example/c2/", extraHeaders);
        mWebView.requestFocus();
    }

    /**
     * CookieSyncManager.createInstance prepares the cookie store on older releases. All cookies
     * are then cleared, and mac and serial are set for both hosts. On API 21 and up, third-party
     * cookies are allowed for mWebView, which must already exist.
     */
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

        String cookieStringMac = "mac=" + mac + ";";
        String cookieStringSerial = "serial=" + serial + ";";

        cookieManager.setCookie("http://portal.example/server/load.php", cookieStringMac);
        cookieManager.setCookie("http://portal.example/server/load.php", cookieStringSerial);
        cookieManager.setCookie("http://player.example/c2/", cookieStringMac);
        cookieManager.setCookie("http://player.example/c2/", cookieStringSerial);
    }

    /**
     * Settings popup anchored to anchor_button. It uses the same item ids as button1's menu, but
     * routes settings and Wi-Fi through GeneralUtils and the password item through
     * showPasswordPopup.
     */
    public void showSettingsPopUp() {
        Button btnOpenPopupSettings = findViewById(R.id.anchor_button);
        android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(this, btnOpenPopupSettings, Gravity.CENTER);
        // Inflate the menu
        popup.getMenuInflater().inflate(R.menu.settings_popup_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.settings:
                        GeneralUtils.openSettings(MainActivity.this);
                        break;
                    case R.id.password:
                        showPasswordPopup();
                        break;
                    case R.id.reload:
                        popup.dismiss();
                        reload();
                        break;
                    case R.id.wifi:
                        GeneralUtils.openWifiSettings(MainActivity.this);
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Same password check as the button popup: each field at least four characters and new equal
     * to confirm. It reads the dialog_password layout's own fields instead of the op, np and cp
     * members, and dismisses on every outcome.
     */
    private void showPasswordPopup() {
        Button btnOpenPopupSettings = findViewById(R.id.anchor_button);
        LayoutInflater layoutInfl = (LayoutInflater)getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupViewnew = layoutInfl.inflate(R.layout.dialog_password, null);
        final PopupWindow popupWindownew = new PopupWindow(
                popupViewnew,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        Button btnDismiss = popupViewnew.findViewById(R.id.submit);
        EditText oldPassword = popupViewnew.findViewById(R.id.old_password);
        EditText newPassword = popupViewnew.findViewById(R.id.new_password);
        EditText confirmPassword = popupViewnew.findViewById(R.id.confirm_password);

        btnDismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String opass = oldPassword.getText().toString();
                String npass = newPassword.getText().toString();
                String cpass = confirmPassword.getText().toString();
                if((opass.length() >=4) && (npass.length()>=4) && (cpass.length() >=4)){
                    if(cpass.equals(npass)) {
                        String url = "http://panel.example/c2/apk_pw.php?mac=" +mac+"&pw="+Uri.encode(opass)+"&newpw="+Uri.encode(npass);
                        IPTVServerManager.changePassword(MainActivity.this, url, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reload();
                            }
                        });

                    }else
                    {
                        Toast.makeText(MainActivity.this, "New Password Does Not Match", Toast.LENGTH_LONG).show();
                    }
                }else
                {
                    Toast.makeText(MainActivity.this, "Password Must Be 4 Characters", Toast.LENGTH_LONG).show();
                }

                popupWindownew.dismiss();
            }
        });

        popupWindownew.showAtLocation(btnOpenPopupSettings, Gravity.CENTER, 0, 0);
        popupWindownew.setFocusable(true);
        popupViewnew.setFocusable(true);
        popupWindownew.update();
        oldPassword.requestFocus();
    }


    public static List<String> extractUrls(String input) {
        List<String> containedUrls = new ArrayList<String>();
        String urlRegex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        Pattern pattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);
        Matcher urlMatcher = pattern.matcher(input);

        while (urlMatcher.find()) {
            containedUrls.add(input.substring(urlMatcher.start(0),
                    urlMatcher.end(0)));
        }

        return containedUrls;
    }

    private void reload(){
        // recreate() runs onCreate again. The page reloads, cookies are rebuilt, the update check
        // runs again, and the digit and playback flags reset.
        recreate();
    }

    /**
     * Fills the first empty slot and shows all digits so far. For example, chch(1), chch(2),
     * chch(7) show "1", "12", then "127". A fifth digit is only logged, and the label stays as it
     * was until hide_ch clears all four slots.
     */
    private void ch_num(Integer x) {
        // Determine which digit we're entering and update accordingly
        if (firstDigit == null) {
            firstDigit = x;
            firstDigitText = String.valueOf(firstDigit);
            chnum.setText(firstDigitText);
            chnum.setVisibility(View.VISIBLE);
        }
        else if (secondDigit == null) {
            secondDigit = x;
            secondDigitText = String.valueOf(secondDigit);
            chnum.setText(firstDigitText + secondDigitText);
            chnum.setVisibility(View.VISIBLE);
        }
        else if (thirdDigit == null) {
            thirdDigit = x;
            thirdDigitText = String.valueOf(thirdDigit);
            chnum.setText(firstDigitText + secondDigitText + thirdDigitText);
            chnum.setVisibility(View.VISIBLE);
        }
        else if (fourthDigit == null) {
            fourthDigit = x;
            fourthDigitText = String.valueOf(fourthDigit);
            // Display the full 4-digit number
            chnum.setText(firstDigitText + secondDigitText + thirdDigitText + fourthDigitText);
            chnum.setVisibility(View.VISIBLE);
        }
        else {
            Log.d("FULL", "a");
        }
    }

    /**
     * Hides the label and empties every digit slot and cached text, so the next ch_num call starts
     * again at the first digit.
     */
    private void hide_ch(){
        Log.d("CH" , "HIDE");
        chnum.setVisibility(View.GONE);
        channelEntryPending = false;

        // Reset number tracking
        firstDigit = null;
        secondDigit = null;
        thirdDigit = null;
        fourthDigit = null;
        firstDigitText = null;
        secondDigitText = null;
        thirdDigitText = null;
        fourthDigitText = null;
    }


    /**
     * Logs every installed package, then launches the first of two package names that has a launch
     * intent, phone first and then TV. If neither is installed, nothing opens.
     */
    private void openYouTube(){
        Log.d("You","YouTube");
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            Log.d("APP", "Installed package :" + packageInfo.packageName);
            Log.d("APP", "Source dir : " + packageInfo.sourceDir);
            Log.d("APP", "Launch Activity :" + pm.getLaunchIntentForPackage(packageInfo.packageName));
        }
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
        Intent launchIntent2 = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube.tv");
        if (launchIntent != null) {
            startActivity(launchIntent);//null pointer check in case package name was not found
        } else if (launchIntent2 != null) {
            startActivity(launchIntent2);//null pointer check in case package name was not found
        }
    }

    private void set(){
        // Opens the settings menu through button1's own click handler.
        button1.callOnClick();
    }

    /**
     * Posts mac and chid to Constants.timereq. A reply containing "ERR" shows a toast. Any other
     * reply is stored whole as tid, mirrored into Constants.tid, and the timeshift menu is opened
     * through button2. chid must come from an earlier live play; otherwise it is sent as "null".
     */
    private void tmenu() throws IOException {
        IPTVServerManager.request(this, new HttpPost(Constants.timereq+"mac="+mac+"&chid="+chid+"&sys=ns"), new ValueCallback<String>() {
            public void onReceiveValue(String myResponseString) {
                if (myResponseString.contains("ERR")) {
                    Toast.makeText(MainActivity.this, "Channel No Timeshift", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("xox", Constants.timereq+"mac="+mac+"&chid="+chid);
                    Log.d("xox", myResponseString);
                    tid = myResponseString;
                    Constants.tid = tid;
                    button2.callOnClick();
                }
            }
        });
    }

    /**
     * Shows the picker, its confirm button and caption, and brings them in front of the video and
     * page so they can be seen and take remote focus.
     */
    private void hourmenu(){
        picker.setVisibility(View.VISIBLE);
        btnGet.setVisibility(View.VISIBLE);
        tvw.setVisibility(View.VISIBLE);
        picker.bringToFront();
        btnGet.bringToFront();
        tvw.bringToFront();
        picker.requestFocus();
    }

    /**
     * Reads chid from the URL before resolveRedirect replaces the path, since a redirect target
     * need not carry that parameter. If resolution fails, the original path is played.
     */
    private void PlayVideo(String path, String name) {
        Uri uri = Uri.parse(path);
        chid = uri.getQueryParameter("chid");
        Log.d("VIDEO", path);
        try {
            path = resolveRedirect(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        playing = 1;

        Log.d("islive", String.valueOf(islive));
        Log.d("CC", String.valueOf(layoutMode));

        startVideo(path);

        // For radio, the corner layout is applied and islive set, but the view is not made visible
        // further down.
        if (isradio) {
            RelativeLayout.LayoutParams vid = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            vid.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            vid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vid.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setScaleType(ScaleType.FIT_XY);
            videoView.setMeasureBasedOnAspectRatioEnabled(false);
            // The corner window is 850x478, anchored bottom-right with a 450 px bottom margin and
            // a 120 px right margin. addRule(..., 0) removes the top and left anchors that the
            // full-screen layout sets.
            vid.bottomMargin = 450;
            vid.rightMargin = 120;
            vid.width = 850;
            vid.height = 478;
            videoView.setLayoutParams(vid);

            layoutMode = 1;
            islive = true;
        }

        // Reached only on the first play since the last stop(). After either branch, layoutMode is
        // 1. It is 0 below only when the page already switched to full screen through SetTopWin(0)
        // while islive stayed true.
        if (!islive) {
            RelativeLayout.LayoutParams vid = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            vid.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            vid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vid.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setScaleType(ScaleType.FIT_XY);
            videoView.setMeasureBasedOnAspectRatioEnabled(false);
            vid.bottomMargin = 450;
            vid.rightMargin = 120;
            vid.width = 850;
            vid.height = 478;
            videoView.setLayoutParams(vid);

            layoutMode = 1;
            islive = true;
        }

        if (!isradio) {
            videoView.setVisibility(View.VISIBLE);
        }

        mWebView.requestFocus();

        // In full-screen mode, shows the channel name for 5000 ms, then fades it over 400 ms and
        // sets it GONE.
        if (layoutMode == 0) {
            final TextView t = findViewById(R.id.namex);
            t.setText(name);
            AlphaAnimation alphaAnim;
            alphaAnim = new AlphaAnimation(1.0f, 0.0f);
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
     * Plays the given path in the embedded view, applying the corner layout the first time since
     * the last stop. In full-screen mode the banner shows the fixed text "ime". A null path fails
     * at the log call.
     */
    private void playVideoPath(String path) {
        Log.d("VIDEO1", path);
        playing = 1;
        videoView.setVideoPath(path);

        if (!islive) {
            RelativeLayout.LayoutParams vid = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            vid.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            vid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vid.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setMeasureBasedOnAspectRatioEnabled(false);
            videoView.setScaleType(ScaleType.FIT_XY);
            vid.bottomMargin = 450;
            vid.rightMargin = 120;
            vid.width = 850;
            vid.height = 478;
            videoView.setLayoutParams(vid);

            layoutMode = 1;
            islive = true;
        }
        videoView.setVisibility(View.VISIBLE);

        mWebView.requestFocus();

        if (layoutMode == 0) {
            final TextView t = findViewById(R.id.namex);
            t.setText("ime");
            AlphaAnimation alphaAnim;
            alphaAnim = new AlphaAnimation(1.0f, 0.0f);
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
     * Hides and stops the embedded view and returns focus to the page, so the next play starts
     * from a hidden view.
     */
    private void stopVideo() {
        videoView.setVisibility(View.GONE);
        videoView.stopPlayback();
        mWebView.requestFocus();
        playing = 0;
    }

    /**
     * new Handler() binds to the calling thread's looper. keyb is only posted through the main
     * handler, so this is the main looper. After one second it toggles the soft keyboard, which
     * also hides it if it is already showing.
     */
    private void keyb() {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        };
        handler.postDelayed(r, 1000);
    }


    /**
     * 0 sets full screen from the stored display size. Any other value applies the corner window,
     * but only while islive; otherwise it just sets layoutMode to 1.
     */
    private void applyTopWindowLayout(int layout) {
        if (layout == 0) {
            layoutMode = 0;

            RelativeLayout.LayoutParams vid = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            vid.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            vid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vid.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setMeasureBasedOnAspectRatioEnabled(false);
            vid.topMargin = 0;
            vid.bottomMargin = 0;
            vid.rightMargin = 0;
            vid.width = width;
            vid.height = height;
            videoView.setLayoutParams(vid);
            mWebView.requestFocus();
        } else {
            if (islive) {
                videoView.setMeasureBasedOnAspectRatioEnabled(false);
                layoutMode = 1;
                RelativeLayout.LayoutParams vid = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                vid.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                vid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                vid.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoView.setScaleType(ScaleType.FIT_XY);
                vid.bottomMargin = 450;
                vid.rightMargin = 120;
                vid.width = 850;
                vid.height = 478;
                videoView.setLayoutParams(vid);
                mWebView.requestFocus();
            } else {
                layoutMode = 1;
            }
        }
        mWebView.requestFocus();
    }

    /**
     * Same steps as applyTopWindowLayout. This is the variant the page's SetTopWin calls.
     */
    private void applyTopWindowLayoutAlt(int layout) {

        if (layout == 0) {
            layoutMode = 0;

            RelativeLayout.LayoutParams vid = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            vid.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            vid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vid.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setMeasureBasedOnAspectRatioEnabled(false);
            vid.topMargin = 0;
            vid.bottomMargin = 0;
            vid.rightMargin = 0;
            vid.width = width;
            vid.height = height;
            videoView.setLayoutParams(vid);
            mWebView.requestFocus();
        } else {
            if (islive) {
                videoView.setMeasureBasedOnAspectRatioEnabled(false);
                layoutMode = 1;
                RelativeLayout.LayoutParams vid = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                vid.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                vid.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                vid.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                vid.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoView.setScaleType(ScaleType.FIT_XY);
                vid.bottomMargin = 450;
                vid.rightMargin = 120;
                vid.width = 850;
                vid.height = 478;
                videoView.setLayoutParams(vid);
                mWebView.requestFocus();
            } else {
                layoutMode = 1;
            }
        }
        mWebView.requestFocus();
    }

    /**
     * Resolves one redirect and opens the player activity on the result. If resolution fails, the
     * original path is opened. minute is only carried along.
     */
    private void playVod(String path,String minute){
        Log.d("VOD LINK" , path);
        Log.d("VOD LINK FINAL" , path);
        try {
            path = resolveRedirect(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("VOD LINK FINAL2" , path);
        openPlayerActivity(path);
    }

    /**
     * Posts startVideo to the main looper, so it may be called from any thread.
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
     * doInBackground returns true every time, so onPostExecute always sets the path and starts
     * playback on the main thread. An InvalidResponseCodeException thrown by those calls shows a
     * toast only for code 509; any other exception shows its message.
     */
    public void startVideo(final String path){
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    try {
                        videoView.setVideoPath(path);
                        videoView.start();
                    } catch (Exception e) {
                        if (e instanceof HttpDataSource.InvalidResponseCodeException) {
                            HttpDataSource.InvalidResponseCodeException ex = (HttpDataSource.InvalidResponseCodeException) e;
                            int responseCode = ex.responseCode;
                            if (responseCode == 509) {
                                Toast.makeText(MainActivity.this, "Error: Network issue. Please try again later.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Can't Play Video", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(path);
    }


    /**
     * Methods the page calls through window.Android. They run on a WebView bridge thread, which is
     * why most of them post to handler before touching views or playback.
     */
    private class JavaScriptInterface1 {


        Context mContext = MainActivity.this;

        @JavascriptInterface
        public void showToast(String toast, String name) {
            Log.d("Show Toast Int 1", toast);
            Log.d("TOAST2", name);
            String s =  toast.replace("ffmpeg ", "");
            Log.d("Final Link", s);
            Log.d("NUll", "showToast");
            if(s.toLowerCase().contains("undefined")) {
                Log.d("NUll", "NULL");
            }
            // Movie and timeshift links go straight to playVod on this bridge thread, so their
            // redirect lookup blocks the bridge rather than the UI.
            if (s.contains("movie.php") || s.contains("timeshift.php")) {
                Log.d("MOVIE or TimeShift", "TRUE");
                playVod(s,name);
            }else{
                Log.d("MOVIE", "FALSE");
                // Live links are remembered for subaud and for the back key. PlayVideo then gets
                // the URL with "&sn2=" and the serial appended, and runs on the main thread
                // through mainHandler.
                Constants.current_chan = s;
                memo = s;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable() {
                    public void run() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                PlayVideo(Constants.current_chan + "&sn2="+serial,name);
                            }
                        });
                    }
                }).start();

            }
        }
        @JavascriptInterface
        public void showTime(String toast) {
            String s =  toast.replace("ffmpeg ", "").replace(" position:0","");
            Log.d("NUll", "showTime");
            if(s.toLowerCase().contains("undefined")) {
                Log.d("NUll", "NULL");
            }else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playVideoPath(s);
                    }
                });
            }
        }

        @JavascriptInterface
        public void Auth() {
            Toast.makeText(MainActivity.this, "Login Error"  ,Toast.LENGTH_LONG).show();
        }

        /**
         * Invalid JSON is logged and ignored. For valid JSON, optString and optInt give "" and 0
         * when name or id is missing.
         */
        @JavascriptInterface
        public void Arr(String js) {
            Log.d("KK",js);
            JSONObject myJson = null;
            try 
            {
                myJson = new JSONObject(js);
            } catch (JSONException e) 
            {
                e.printStackTrace();
                Log.d("JSON","ERROR");
            }
            if (myJson == null) {
                return;
            }

            String name = myJson.optString("name");
            int id = myJson.optInt("id");
            Log.d("JSON", name);
            Log.d("JSON", String.valueOf(id));
        }

        @JavascriptInterface
        public void code(String js) {
            Toast.makeText(mContext,js,Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void SetTopWin(int tt) {
            Log.d("STB" , String.valueOf(tt));
            Log.d("NUll", "SetTopWin");
            Log.d("null", String.valueOf(tt));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyTopWindowLayoutAlt(tt);
                }
            });
        }

        @JavascriptInterface
        public void ShowVirtualKeyboard() {
            Log.d("kayboard", "Active");
            mWebView.requestFocus();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    keyb();
                }
            });

        }

        @JavascriptInterface
        public void stop() {
            Log.d("STB" , "STOPP");
            Log.d("NUll", "stop");
            playing = 0;
            islive = false;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopVideo();
                }
            });

        }

        @JavascriptInterface
        public void radi() {
            Log.d("Radio","Start");
            isradio = true;
        }

        @JavascriptInterface
        public void radistop() {
            Log.d("Radio","Stop");
            isradio = false;
        }

        @JavascriptInterface
        public void killer() {
            Log.d("NUll", "killer");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }

        @JavascriptInterface
        public void vod(String toast, String name) {
            Constants.minseek = 100;
            final String finalToast = toast.replace("ffmpeg ", "");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playVod(finalToast,name);
                }
            });
        }

        @JavascriptInterface
        public void hide() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hide_ch();
                }
            });
        }

        @JavascriptInterface
        public void chch(int x){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ch_num(x);
                }
            });
        }

        @JavascriptInterface
        public void youtube(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openYouTube();
                }
            });
        }

        @JavascriptInterface
        public void settings(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    set();
                }
            });
        }
    }

    private class JavaScriptInterface2 {

        Context mContext;

    }

    /**
     * Instrumentation.sendKeyDownUpSync cannot be called on the main thread, so each of these key
     * methods injects from a new thread. F11 has no branch in dispatchKeyEvent and goes on to the
     * default dispatch.
     */
    public void home() {
        final Instrumentation instrumentation = new Instrumentation();

        new Thread(new Runnable() {
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_F11);
                Log.d("GREEN" , "CLICKED");
            }
        }).start();
    }

    /**
     * Injects a right key press, which then goes through dispatchKeyEvent's preview and volume
     * branches.
     */
    public void right() {
        final Instrumentation instrumentation = new Instrumentation();

        new Thread(new Runnable() {
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_RIGHT);
                Log.d("RIGHT" , "CLICKED");
            }
        }).start();
    }

    /**
     * The injected F1 can open timeshift through tmenu when the F1 branch's full-screen and
     * visibility checks pass.
     */
    public void red() {
        final Instrumentation instrumentation = new Instrumentation();

        new Thread(new Runnable() {
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_F1);
                Log.d("GREEN" , "CLICKED");
            }
        }).start();
    }

    /**
     * The injected F2 reopens the channel in the live activity when a full-size video is showing.
     */
    public void green() {
        final Instrumentation instrumentation = new Instrumentation();

        new Thread(new Runnable() {
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_F2);
                Log.d("GREEN" , "CLICKED");
            }
        }).start();
    }

    /**
     * Injects F8, which has no branch in dispatchKeyEvent and goes on to the default dispatch.
     */
    public void seekb() {
        final Instrumentation instrumentation = new Instrumentation();
        new Thread(new Runnable() {
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_F8);
                Log.d("Seek" , "CLICKED");
            }
        }).start();
    }

    /**
     * Injects F3 for the yellow key; it reaches the page through the default dispatch.
     */
    public void yellow() {
        final Instrumentation instrumentation = new Instrumentation();

        new Thread(new Runnable() {
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_F3);
                Log.d("GREEN" , "CLICKED");
            }
        }).start();
    }

    /**
     * Injects F4 for the blue key; like F3, it is not handled in dispatchKeyEvent.
     */
    public void blue() {
        final Instrumentation instrumentation = new Instrumentation();

        new Thread(new Runnable() {
            public void run() {
                instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_F4);
                Log.d("GREEN" , "CLICKED");
            }
        }).start();
    }

}
