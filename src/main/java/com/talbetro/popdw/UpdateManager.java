/*
 * Checks a remote server for a newer build of the installed app and offers an update. A caller
 * sets versionUrlPath, calls GetUrlContent off the main thread, then passes the text to
 * isHasNewVersion. That method compares the server's versionCode with the installed package's and,
 * when the server's is higher, shows a dialog whose Update button hands off to
 * MainActivity.openMarket. Every failure becomes "" or false rather than an exception.
 */
package com.talbetro.popdw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    /**
     * Used both to read the installed version and to build the dialog, so it must be able to show
     * windows, as an Activity can.
     */
    private Context mContext;

    /**
     * The update server's query URL; set before GetUrlContent is called.
     */
    public String versionUrlPath;

    public UpdateManager(Context context) {
        mContext = context;
    }

    public int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returning 0 makes any positive server versionCode count as newer.
            return 0;
        }
    }

    /**
     * Fetches versionUrlPath. Network access, so not on the main thread. Returns "" on any failure.
     */
    public String GetUrlContent() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(versionUrlPath).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any final status other than 200 gives "", the same as a network error, so callers
            // cannot tell them apart.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The server answers e.g. {"versionCode": 3}. A code higher than the app's own offers the
     * update in a dialog and returns true; anything else shows nothing and returns false.
     */
    public boolean isHasNewVersion(String content) {
        int versionCode;
        try {
            versionCode = new JSONObject(content).getInt("versionCode");
        } catch (JSONException e) {
            return false;
        }
        // Equal codes are not an update: app 3 and server 3 give false, while server 4 shows the
        // dialog.
        if (versionCode <= getAppVersionCode(mContext)) {
            return false;
        }
        // show() needs a thread with a Looper, normally the main one, unlike GetUrlContent.
        new AlertDialog.Builder(mContext).setTitle("Update this game?")
                .setMessage("A new version of this game is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        MainActivity.openMarket(mContext);
                    }
                }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                    }
                }).show();
        return true;
    }
}
