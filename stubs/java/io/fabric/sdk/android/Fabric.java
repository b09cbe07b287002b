// Stand-in for the Fabric SDK, which no registry serves: reports to the log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    /**
     * Nothing needs setting up: the stand-ins report straight to the log. Logs the kits it is
     * given.
     */
    public static void with(Context context, Object... kits) {
        // Takes any objects, where the library takes Kit instances.
        for (Object kit : kits) {
            Log.i(TAG, "Started " + kit.getClass().getSimpleName());
        }
    }
}
