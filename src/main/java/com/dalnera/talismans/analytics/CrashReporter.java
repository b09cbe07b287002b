/*
 * Forwards a throwable to Crashlytics as a non-fatal report.
 */
package com.dalnera.talismans.analytics;

import com.crashlytics.android.Crashlytics;

public class CrashReporter {

    public static void logException(Throwable t) {
        Crashlytics.logException(t);
    }
}
