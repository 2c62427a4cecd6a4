// Stand-in for the Crashlytics native-crash kit (retired service).
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
