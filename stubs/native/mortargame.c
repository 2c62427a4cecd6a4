/*
 * Stand-in for libmortargame, the game's native engine, which this project does not have.
 * It defines every native method of the Java classes with plain results, so that the
 * Java shell runs: step() returns true so the frame loop goes on, until a quit is confirmed
 * (confirmQuitRequest(true)): then the next step() returns false, the game has ended. A resume
 * (onResume) ends after one onResumeStep(), which returns false. GLESVersion() reports
 * GLES 2, the OpenSL sound manager is declined (the Java SoundManager is used), and the
 * callbacks into the engine (ResultPurchase, OnShareFinished, ...) do nothing more.
 * It draws nothing and keeps no game state, except a quit request: the Back key (keycode 4)
 * pressed asks to quit, until confirmQuitRequest answers; an ended game, cleared at GameInit, since
 * the library stays loaded across tests in one JVM.
 * It records the calls it gets as text lines ("name(args)"), which the tests read and clear
 * with com.taltatia.mortar.EngineCalls.take().
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static char calls[65536];
static size_t ncalls = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jboolean quitRequested = JNI_FALSE;
static jboolean ended = JNI_FALSE;

static void rec(const char *fmt, ...) {
    va_list ap;
    pthread_mutex_lock(&lock);
    if (ncalls < sizeof calls - 512) {
        va_start(ap, fmt);
        int n = vsnprintf(calls + ncalls, sizeof calls - ncalls - 2, fmt, ap);
        va_end(ap);
        if (n > 0) {
            ncalls += (size_t)n < sizeof calls - ncalls - 2 ? (size_t)n : sizeof calls - ncalls - 2;
            calls[ncalls++] = '\n';
            calls[ncalls] = 0;
        }
    }
    pthread_mutex_unlock(&lock);
}

/* A Java string as C text, in a caller's buffer. */
static const char *str(JNIEnv *e, jstring s, char *buf, size_t len) {
    if (s == NULL) return "null";
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    snprintf(buf, len, "%s", c);
    (*e)->ReleaseStringUTFChars(e, s, c);
    return buf;
}
#define S(s) str(e, s, (char[256]){0}, 256)

JNIEXPORT jstring JNICALL Java_com_taltatia_mortar_EngineCalls_take(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&lock);
    jstring r = (*e)->NewStringUTF(e, calls);
    ncalls = 0;
    calls[0] = 0;
    pthread_mutex_unlock(&lock);
    return r;
}

#define NGL(ret, name) JNIEXPORT ret JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1##name

NGL(void, threadEntry)(JNIEnv *e, jclass c, jint threadId) {}
NGL(void, SystemInit)(JNIEnv *e, jclass c, jint a, jint b, jstring s) { rec("SystemInit(%d,%d,%s)", a, b, S(s)); }
NGL(void, InitDeviceProperties)(JNIEnv *e, jclass c) { rec("InitDeviceProperties()"); }
NGL(void, GameInit)(JNIEnv *e, jclass c) { rec("GameInit()"); ended = JNI_FALSE; }
NGL(jint, GLESVersion)(JNIEnv *e, jclass c) { return 2; }
NGL(jboolean, step)(JNIEnv *e, jclass c) { rec("step()"); return !ended; }
NGL(void, InitFileManager)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jboolean g) { rec("InitFileManager(%s,%s,%s)", S(a), S(b), S(d)); }
NGL(void, InitJavaSoundManager)(JNIEnv *e, jclass c) { rec("InitJavaSoundManager()"); }
NGL(jboolean, InitOpenSLSoundManager)(JNIEnv *e, jclass c, jobject am) { return JNI_FALSE; }
NGL(void, touchEvent)(JNIEnv *e, jclass c, jint a, jlong t, jint p, jfloat x, jfloat y, jfloat pr, jfloat s) { rec("touchEvent(%d,%d,%.2f,%.2f)", a, p, x, y); }
NGL(void, keyEvent)(JNIEnv *e, jclass c, jint k, jboolean down, jboolean cancel, jint id) {
    rec("keyEvent(%d,%d,%d,%d)", k, down, cancel, id);
    if (k == 4 && down) quitRequested = JNI_TRUE;
}
NGL(void, motionEvent)(JNIEnv *e, jclass c, jint a, jint id, jfloat x, jfloat y) { rec("motionEvent(%d,%d,%.2f,%.2f)", a, id, x, y); }
NGL(void, onGameControllerAttach)(JNIEnv *e, jclass c, jint id, jstring name) { rec("onGameControllerAttach(%d,%s)", id, S(name)); }
NGL(void, onGameControllerDetach)(JNIEnv *e, jclass c, jint id) { rec("onGameControllerDetach(%d)", id); }
NGL(void, onPause)(JNIEnv *e, jclass c) { rec("onPause()"); }
NGL(void, onResume)(JNIEnv *e, jclass c, jintArray px, jint w, jint h, jboolean noScale) { rec("onResume(%dx%d)", w, h); }
NGL(jboolean, onResumeStep)(JNIEnv *e, jclass c) { rec("onResumeStep()"); return JNI_FALSE; }
NGL(void, onFocusRetrieved)(JNIEnv *e, jclass c) { rec("onFocusRetrieved()"); }
NGL(void, onFocusLost)(JNIEnv *e, jclass c) { rec("onFocusLost()"); }
NGL(void, pauseAudioSL)(JNIEnv *e, jclass c) { rec("pauseAudioSL()"); }
NGL(void, resumeAudioSL)(JNIEnv *e, jclass c) { rec("resumeAudioSL()"); }
NGL(void, saveOnExit)(JNIEnv *e, jclass c) {}
NGL(void, keyboardUpdateText)(JNIEnv *e, jclass c, jstring t, jint a, jint b, jint d, jint f) { rec("keyboardUpdateText(%s,%d,%d,%d,%d)", S(t), a, b, d, f); }
NGL(jboolean, keyboardProcessDone)(JNIEnv *e, jclass c) { rec("keyboardProcessDone()"); return JNI_TRUE; }
NGL(void, keyboardProcessCancelled)(JNIEnv *e, jclass c) { rec("keyboardProcessCancelled()"); }
NGL(void, LaunchedFromUrl)(JNIEnv *e, jclass c, jstring url) { rec("LaunchedFromUrl(%s)", S(url)); }
NGL(void, locationCallback)(JNIEnv *e, jclass c, jdouble lat, jdouble lon) { rec("locationCallback(%.4f,%.4f)", lat, lon); }
NGL(void, userRewardPointsCallback)(JNIEnv *e, jclass c, jint p) {}
NGL(void, userRewardSubmittedCallback)(JNIEnv *e, jclass c, jint v) {}
NGL(jint, getSettingValue)(JNIEnv *e, jclass c, jstring n) { return 0; }
NGL(jint, getSettingControl)(JNIEnv *e, jclass c, jstring n) { return 0; }
NGL(jstring, getSettingDescription)(JNIEnv *e, jclass c, jstring n) { return NULL; }
NGL(jboolean, setSettingValue)(JNIEnv *e, jclass c, jstring n, jint v) { return JNI_FALSE; }
NGL(void, SetAppLicensed)(JNIEnv *e, jclass c, jboolean l) {}
NGL(jboolean, GetIsAppLicensed)(JNIEnv *e, jclass c) { return JNI_FALSE; }
NGL(jboolean, gameRequestedQuit)(JNIEnv *e, jclass c) { return quitRequested; }
NGL(jboolean, gameRequestedRestart)(JNIEnv *e, jclass c) { return JNI_FALSE; }
NGL(void, confirmQuitRequest)(JNIEnv *e, jclass c, jboolean ok) { rec("confirmQuitRequest(%d)", ok); quitRequested = JNI_FALSE; if (ok) ended = JNI_TRUE; }
NGL(void, PushRegisterSuccess)(JNIEnv *e, jclass c, jstring s) {}
NGL(void, StoragePermissionResult)(JNIEnv *e, jclass c, jboolean ok) { rec("StoragePermissionResult(%d)", ok); }
NGL(void, PushReceived)(JNIEnv *e, jclass c, jboolean n) {}
NGL(void, SetStartupTexture)(JNIEnv *e, jclass c, jintArray px, jint w, jint h, jboolean noScale) { rec("SetStartupTexture(%dx%d)", w, h); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_MortarGameActivity_NotifyHandleOpenURLNative(JNIEnv *e, jclass c, jstring url) { rec("NotifyHandleOpenURLNative(%s)", S(url)); }
JNIEXPORT void JNICALL Java_com_taltatia_mortar_MortarDialog_ButtonWasPressedNative(JNIEnv *e, jclass c, jint ptr, jint button) { rec("ButtonWasPressedNative(%d,%d)", ptr, button); }
JNIEXPORT void JNICALL Java_com_taltatia_mortar_YoutubeEmbedded_FinishedLoading(JNIEnv *e, jobject self) { rec("FinishedLoading()"); }
JNIEXPORT void JNICALL Java_com_taltatia_mortar_Provider_1TalraTor_ResultPurchase(JNIEnv *e, jclass c, jstring orderId, jint code) { rec("ResultPurchase(%s,%d)", S(orderId), code); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_Provider_1HelpshiftBackend_UpdateMetadata(JNIEnv *e, jclass c) { rec("UpdateMetadata()"); }
JNIEXPORT jint JNICALL Java_com_taltatia_mortar_Provider_1HelpshiftBackend_GetMetadataCount(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jstring JNICALL Java_com_taltatia_mortar_Provider_1HelpshiftBackend_GetMetadataKey(JNIEnv *e, jclass c, jint i) { return NULL; }
JNIEXPORT jstring JNICALL Java_com_taltatia_mortar_Provider_1HelpshiftBackend_GetMetadataValue(JNIEnv *e, jclass c, jint i) { return NULL; }
JNIEXPORT jint JNICALL Java_com_taltatia_mortar_Provider_1HelpshiftBackend_GetUserTagCount(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jstring JNICALL Java_com_taltatia_mortar_Provider_1HelpshiftBackend_GetUserTag(JNIEnv *e, jclass c, jint i) { return NULL; }

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_AndroidShareService_OnShareFinished(JNIEnv *e, jclass c, jint ok) { rec("OnShareFinished(%d)", ok); }
JNIEXPORT void JNICALL Java_com_taltatia_bricknet_AndroidWebViewSession_OnBackButtonPressedNative(JNIEnv *e, jclass c, jint p) { rec("OnBackButtonPressedNative(%d)", p); }
JNIEXPORT void JNICALL Java_com_taltatia_bricknet_AndroidWebViewSession_OnURLChangedNative(JNIEnv *e, jclass c, jstring u, jint p) { rec("OnURLChangedNative(%s,%d)", S(u), p); }
JNIEXPORT void JNICALL Java_com_taltatia_bricknet_AndroidWebViewSession_OnURLLoadedNative(JNIEnv *e, jclass c, jstring u, jint p) { rec("OnURLLoadedNative(%s,%d)", S(u), p); }
JNIEXPORT void JNICALL Java_com_taltatia_bricknet_AndroidWebViewSession_OnCloseButtonPressedNative(JNIEnv *e, jclass c, jint p) { rec("OnCloseButtonPressedNative(%d)", p); }
