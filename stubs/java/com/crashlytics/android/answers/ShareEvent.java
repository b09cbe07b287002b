// Stand-in for the Answers SDK (Fabric), which no registry serves: a share event, reported to the
// log by Answers.
package com.crashlytics.android.answers;

public class ShareEvent {

    @Override
    public String toString() {
        return "ShareEvent";
    }
}
