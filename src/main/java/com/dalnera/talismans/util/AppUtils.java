package com.dalnera.talismans.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.ui.ghost_followers.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small UI helpers shared across screens: toasts, message dialogs, links and icons.
 */
public class AppUtils {

    private static final String PROFILE_URL = "https://www.dalnera.com/";

    /**
     * Safe from any thread: the toast is shown on the main thread.
     */
    public static void showToast(final Context context, final String message) {
        Tasks.runOnMain(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    public static void showGenericError() {
        showToast(App.appContext, App.appContext.getString(R.string.generic_error_text));
    }

    public static void showMessage(Context context, String message) {
        showTitledMessage(context, null, message);
    }

    /**
     * A null title shows the message alone.
     */
    public static void showTitledMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showDialog(Context context, String message, DialogInterface.OnClickListener listener, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    public static void showDialogWithButton(Context context, String message, DialogInterface.OnClickListener listener, String buttonText) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, listener)
                .show();
    }

    public static void showFeedbackDialog(Activity activity) {
        FeedbackDialog.show(activity);
    }

    public static void showLimitReachedDialog(Context context) {
        showMessage(context, context.getString(R.string.limit_reached_msg));
    }

    /**
     * Does nothing for a null or closed dialog, or one whose window is already gone.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                AppLog.error("APP_UTILS", "Dialog was not attached", e);
            }
        }
    }

    public static void setProgressColor(ProgressBar progressBar, int color) {
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void openInstagramProfile(Context context, String username) {
        openUrl(context, PROFILE_URL + username);
    }

    /**
     * A URL that no app can open shows the generic error.
     */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showGenericError();
        }
    }

    public static void rateApp(Context context) {
        openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    public static Bitmap getAppIconBitmap(Context context) {
        return toBitmap(context.getApplicationInfo().loadIcon(context.getPackageManager()));
    }

    public static Bitmap getAppLogoBitmap(Context context) throws PackageManager.NameNotFoundException {
        return toBitmap(context.getPackageManager().getApplicationIcon(context.getPackageName()));
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Test-keys builds and devices with a su binary or Superuser.apk count as rooted.
     */
    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy ordered from the largest value down, e.g. {A:3, B:5} gives B then A.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValueDescending(Map<K, V> map) {
        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, (a, b) -> b.getValue().compareTo(a.getValue()));
        Map<K, V> sorted = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }
}
