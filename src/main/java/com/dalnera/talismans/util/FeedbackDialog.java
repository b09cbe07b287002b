/*
 * Builds the rating prompt on the given activity and keeps it in one static field, so show and
 * dismissFeedbackDialog act on the same dialog.
 */
package com.dalnera.talismans.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.dalnera.talismans.R;

/**
 * Asks the user to rate the app. Either answer turns the prompt off through
 * AppPreferences.disableFeedback; only the latest dialog is held, so dismissFeedbackDialog closes
 * that one.
 */
public class FeedbackDialog {

    /**
     * Set only by show and cleared only by dismissFeedbackDialog, so it stays set while the prompt
     * is up.
     */
    private static AlertDialog sDialog;

    static void show(final Activity activity) {
        // Closing the previous prompt first keeps at most one on screen; otherwise its reference
        // would be overwritten and no later call could close it.
        dismissFeedbackDialog();
        sDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.feedback_msg)
                .setPositiveButton(R.string.settings_rate_us, (dialog, which) -> {
                    // Disabling runs before rateApp, so the prompt is already off even if rateApp
                    // throws.
                    AppPreferences.getInstance().disableFeedback();
                    AppUtils.rateApp(activity);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> AppPreferences.getInstance().disableFeedback())
                .show();
    }

    public static void dismissFeedbackDialog() {
        AppUtils.dismissSafely(sDialog);
        sDialog = null;
    }
}
