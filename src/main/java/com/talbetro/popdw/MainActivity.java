/*
 * Hosts a Cocos2d-x game view and connects it to Android services: interstitial ads, a background
 * update check, share and store intents, and quit, description and network dialogs. Other code
 * reaches the UI through four public static methods that post message codes to a static Handler
 * built in onCreate. That handler's handleMessage then runs the matching dialog, ad or share
 * action on the main thread. When the device has a network, onCreate also starts a thread that
 * fetches update content and passes any non-empty reply through a second handler to UpdateManager.
 * onStop records, through a native call, whether music was on, and onResume restarts the music and
 * creates or shows the interstitial.
 */
package com.talbetro.popdw;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity{

    static {
        // The native library must be loaded before any native method below is called, so it is
        // loaded once when the class is first initialised.
        System.loadLibrary("cocos2dcpp");
    }

    /**
     * Its returned string decides in onStop whether music is restarted on the next resume.
     */
    public native String callMusicOff();

    public native String callMusicOnResume();

    private SharedPreferences userInfo;
    /**
     * Starts true so that a resume with no earlier stop still calls callMusicOnResume.
     */
    private boolean isMusicOn = true;
    private UpdateManager mUpdateManager;

    /**
     * Holds the single update-check thread of this activity instance, so a second pass through the
     * check code cannot start another.
     */
    private Thread mThread;

    /* Ads codes start */
    private InterstitialAd mInterstitialAd;

    /**
     * Builds a fresh InterstitialAd and starts loading it at once, so a later call to
     * showInterstitial_Admob usually finds it ready.
     */
    public void My_Ads_Admob_init_new2016() {
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // After each ad is dismissed a new request is issued, so the same object is ready to show
        // again on the next attempt.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * There are three cases. A loaded ad is shown. An idle ad that is not loaded gets a new
     * request. An ad that is still loading is left alone, so no second request overlaps the first.
     */
    private void showInterstitial_Admob() {
        // Show the ad if it's ready. Otherwise reload the ad.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (mInterstitialAd != null && !mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /* Ads codes end */

    public void My_Ads_XINGADS_init() {
        Log.i("init---------", "yes------000---20170116");

        // The flag is static, so an activity recreated in the same process still has no ad of its
        // own: the first call for each activity creates and loads it, later calls try to show it.
        if (!isInitOk_XINGADS || mInterstitialAd == null) {
            My_Ads_Admob_init_new2016();
            isInitOk_XINGADS = true;

            Log.e("MainActivity", "---go---isInit");
        } else {
            showInterstitial_Admob();
        }
    }

    /**
     * Returns isAvailable() of the active network, or false when there is none. When isTipSet is
     * true and there is no network, it also opens a dialog that links to system settings.
     */
    private boolean JudgeNetWorkStatus(boolean isTipSet) {
        boolean netStatus = false;
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = conManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, so netStatus stays false in
        // that case.
        if (info != null) {
            netStatus = info.isAvailable();
        }

        if(!netStatus && isTipSet) {	// if only for check, then no pop tip dialog; otherwise, pop tip dialog.
            AlertDialog.Builder b = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.network_settings))
                    .setMessage(getString(R.string.network_settings_content));

            b.setPositiveButton(getString(R.string.set_up),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // On API levels above 10 (GINGERBREAD_MR1) the general settings screen
                            // opens, and on older devices the wireless settings screen opens.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                startActivity(new Intent(
                                        Settings.ACTION_SETTINGS));
                            } else {
                                startActivity(new Intent(
                                        Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        }
                    }).setNeutralButton(getString(R.string.cancle),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();// cancel dialog
                        }
                    }).show();
        }

        return netStatus;
    }

    /**
     * Always returns true, and the dialog only offers a confirm button that dismisses it.
     */
    private boolean showGameDescription() {
        AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.game_description))
                .setMessage(getString(R.string.game_description_content));

        b.setPositiveButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();// cancel dialog
                    }
                }).show();
        return true;
    }

    /**
     * Goes through My_Ads_XINGADS_init, so the first request of an activity only creates and loads
     * the ad, and later requests try to show it.
     */
    private boolean showInterstitialAd() {
        My_Ads_XINGADS_init();
        return true;
    }

    /**
     * Passes a null image path, so share sends plain text only.
     */
    private boolean shareGame() {
        share("A very fun new game [Pop Animals], Let's challenge it.   https://play.google.com/store/apps/details?id=com.talbetro.popdw", null);

        return true;
    }

    /**
     * Static and assigned in onCreate, so the static post methods below must not run before an
     * activity has been created. After recreation they reach the newest instance.
     */
    private static Handler handler;

    /**
     * The what codes that the static methods post and the handler in onCreate switches on. Each
     * code maps to exactly one action.
     */
    private static final int HANDLER_GOTO_GameDescription = 0x000A;
    private static final int HANDLER_GOTO_InterstitialAd = 0x000B;
    private static final int HANDLER_GOTO_ShareGame = 0x000C;
    private static final int HANDLER_GOTO_CloseWindow = 0x0309;

    /**
     * The message code of a successful update fetch, which is the only code the update handler
     * acts on.
     */
    private static final int MSG_SUCCESS = 0;// update check content received
    private static final int MSG_FAILURE = 1;// update check failed

    public static boolean isInitOk_XINGADS = false;

    public static boolean isOnStartApp = true;

    /**
     * Always sends an ACTION_SEND through a chooser, with the fixed subject and the given text.
     * The image path is resolved inside the app's external files directory.
     */
    public void share(String shareContent, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A null or empty image path means a text-only share with the text/plain type.
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // Plain text without img
        } else {
            File f = new File(getExternalFilesDir(null), imgPath);
            if (f != null) {
                // The image is attached as a file URI stream only when the path names an existing
                // regular file.
                if (f.exists() && f.isFile()) {
                    intent.setType("image/*");
                    Uri u = Uri.fromFile(f);
                    intent.putExtra(Intent.EXTRA_STREAM, u);
                }
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "A very fun new game [Pop Animals]");
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Shows the quit dialog with rating, share and exit options.
     */
    public void dialogForExitXing() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Quit this game?");

        builder.setNegativeButton("Rating", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                openMarket(MainActivity.this);
            }
        }).setNeutralButton("Share", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                share("A very fun new game [Pop Animals], Let's challenge it.   https://play.google.com/store/apps/details?id=com.talbetro.popdw", null);
            }
        }).setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            // finish() closes the activity, and System.exit(0) then ends the whole process,
            // including the native game.
            public void onClick(DialogInterface dialog, int i) {
                finish();
                System.exit(0);
            }
        }).show();
    }

    /**
     * Opens this app's store page; the update dialog of UpdateManager uses it too.
     */
    static void openMarket(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the market URI, startActivity throws
            // ActivityNotFoundException, and a short toast is shown in place of the store.
            Toast.makeText(context, "Sorry, you have not installed the application market!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //keep screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (true) {
            switch (0) {
                case 1001:
                    String XZAppNameStr = null;
                    String XZUrlStr = "";
                    Boolean XZOpenFlag = false;
                    try {
                        JSONObject jsoObj = new JSONObject(XZUrlStr);

                        XZAppNameStr = jsoObj.getString("data");    // AppName for the project
                        XZOpenFlag = jsoObj.getBoolean("isclose");  // False/True
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    KeyValueStore.set(null, "", XZAppNameStr);
                    break;
                default:
                    break;
            }
        }

        // A private preferences file holds the first-launch time and the update tip time across
        // launches.
        userInfo = getSharedPreferences("user_info_xz", Context.MODE_PRIVATE);

        //check first time
        String firsttime = userInfo.getString("firsttime", "");
        // The first-launch time is written once, as epoch milliseconds, and is then reused on
        // every later launch. For example, it stays "1500000000000" while thistime changes each
        // run.
        if (firsttime.equals("")) {
            firsttime = String.valueOf(System.currentTimeMillis());
            userInfo.edit().putString("firsttime", firsttime).commit();
        }

        String thistime = String.valueOf(System.currentTimeMillis());

        // Passing false only checks connectivity, so no dialog appears at startup. Without a
        // network the whole update check is skipped.
        if (JudgeNetWorkStatus(false)) //check network status when open
        {
            //For check update  Start
            mUpdateManager = new UpdateManager(this);

            //update tip time
            String update_tip_time = userInfo.getString("update_tip_time", "");
            // Like firsttime, this is seeded with the current time only when empty. Nothing in
            // this class changes it afterwards.
            if (update_tip_time.equals("")) {
                update_tip_time = String.valueOf(System.currentTimeMillis());
                userInfo.edit().putString("update_tip_time", update_tip_time).commit();
            }

            //get app version code
            int appversion = mUpdateManager.getAppVersionCode(this);

            //get android Build version code
            String systemversion = String.valueOf(Build.VERSION.SDK_INT);

            // Launch timing, the app version code and the SDK level are sent as query parameters,
            // so the check URL is rebuilt on each launch.
            mUpdateManager.versionUrlPath =
                    "http://updates.example/com.talbetro.popdw/update.php?firsttime=" + firsttime
                            + "&thistime=" + thistime + "&update_tip_time=" + update_tip_time
                            + "&appversion=" + appversion + "&systemversion=" + systemversion;

            //create handler
            Handler myHandler = new Handler() {
                // A no-argument Handler is bound to the looper of the thread that creates it, here
                // the main thread. That lets isHasNewVersion run on the UI thread.
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SUCCESS:
                            mUpdateManager.isHasNewVersion((String) msg.obj);//check has new version
                            break;
                        default:
                            break;
                    }
                }
            };

            Runnable fetchUpdate = new Runnable() {
                public void run() {
                    String content = mUpdateManager.GetUrlContent();
                    // The network read runs off the main thread. An empty reply is taken as
                    // failure, and no message is posted for it.
                    if (content.length() != 0) {
                        myHandler.obtainMessage(MSG_SUCCESS, content)
                                .sendToTarget();
                    }
                }

            };
            //init thread
            if (mThread == null) {
                mThread = new Thread(fetchUpdate);
                mThread.start();//start thread
            }
            //For check update  END
        }

        // dispatches requests posted by the static methods below onto the UI thread
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Each case calls the matching private method. Codes with no case are ignored.
                switch (msg.what) {
                    case HANDLER_GOTO_CloseWindow:
                        dialogForExitXing();
                        break;
                    case HANDLER_GOTO_GameDescription: {
                        showGameDescription();
                        break;
                    }
                    case HANDLER_GOTO_InterstitialAd: {
                        showInterstitialAd();
                        break;
                    }
                    case HANDLER_GOTO_ShareGame: {
                        shareGame();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    public static void closeOtherWindowStatic() {
        Message msg = handler.obtainMessage();
        msg.what = HANDLER_GOTO_CloseWindow;
        handler.sendMessage(msg);
    }

    /**
     * Despite its name, this posts the game-description request and does not post an ad request.
     */
    public static void showInsertAdStatic() {
        Message msg = handler.obtainMessage();
        msg.what = HANDLER_GOTO_GameDescription;
        handler.sendMessage(msg);
    }

    /**
     * Posts the interstitial request, which then follows the create-then-show logic of
     * My_Ads_XINGADS_init.
     */
    public static void showInsertAdStatic2() {
        Message msg = handler.obtainMessage();
        msg.what = HANDLER_GOTO_InterstitialAd;
        handler.sendMessage(msg);
    }

    /**
     * Posts the share request, which sends the fixed plain-text message.
     */
    public static void showInsertAdStatic3() {
        Message msg = handler.obtainMessage();
        msg.what = HANDLER_GOTO_ShareGame;
        handler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Only a case-insensitive "musicon" reply marks music as on. Any other reply turns off the
        // restart in onResume.
        if (callMusicOff().equalsIgnoreCase("musicon")) {
            isMusicOn = true;
        } else {
            isMusicOn = false;
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the first resume of an activity creates and loads the ad, and
        // each later resume tries to show it.
        My_Ads_XINGADS_init(); //call method named init
        if (isMusicOn) {
            callMusicOnResume();
        }
    }

    /**
     * called when GLView is created
     **/
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // The arguments request 5-6-5 red, green and blue bits, no alpha, a 16-bit depth buffer
        // and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * The empty body consumes the back key, so it neither closes the activity nor reaches the
     * default handling.
     */
    @Override
    public void onBackPressed() {
        // do not use the functon 'onBackPressed'
    }
}
