// Stand-in for Crashlytics Answers (retired analytics service): events go to the device log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers sInstance = new Answers();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logLevelStart(LevelStartEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logLevelEnd(LevelEndEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
