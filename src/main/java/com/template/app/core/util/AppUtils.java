/*
 * Static helpers for screen code: count formatting, dp-to-pixel conversion, connectivity and
 * installed-package checks, event logging and the video folder path. It also holds one static slot
 * for the current template, which clearCache empties.
 */
package com.template.app.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.obvevex.model.mini.bean.TemplateBean;

import java.io.File;
import java.util.Locale;
import java.util.Map;

public class AppUtils {
    private static TemplateBean currentTemplate;

    /** Below 1000 as it is, then thousands with one decimal and "K", millions with "M". */
    public static String formatCount(long count) {
        // Worked values: 999 gives "999", 12800 gives "12.8K" and 2500000 gives "2.5M".
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            // Locale.US keeps the decimal mark a dot in every device language. 999999 divides to
            // 999.999, which rounds up and prints as "1000.0K".
            return String.format(Locale.US, "%.1fK", count / 1000.0);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000.0);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network means there is no connection at all, so the method reports false
        // without asking anything else.
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details, because only whether the lookup succeeds
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** No analytics service is here: the event and its parameters go to the log. */
    public static void logEvent(Map<String, String> params, String event) {
        // The map's toString produces the {key=value} form, so an exposure event logs as
        // template_detail_exposure_rate {template_id=1459}.
        Log.i("AppUtils", event + " " + params);
    }

    /** The app's folder for videos. */
    public static String getVideoDir(Context context) {
        // The path is in internal storage rather than the external folders that FileUtils hands
        // out, and it has no trailing separator.
        return new File(context.getFilesDir(), "video").getAbsolutePath();
    }

    /** The template that the files screen is opened for. */
    public static void setCurrentTemplate(TemplateBean template) {
        currentTemplate = template;
    }

    public static void clearCache() {
        currentTemplate = null;
    }
}
