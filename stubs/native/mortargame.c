/*
 * Stand-in for libmortargame, the game's native engine, which this project does not have.
 * It defines every native method of the Java classes with plain results, so that the
 * Java shell runs: step() returns true so the frame loop goes on, GLESVersion() reports
 * GLES 2, the OpenSL sound manager is declined (the Java SoundManager is used), and the
 * callbacks into the engine (ResultPurchase, OnShareFinished, ...) just return.
 * It draws nothing and keeps no game state.
 */
#include <jni.h>

#define NGL(ret, name) JNIEXPORT ret JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1##name

NGL(void, threadEntry)(JNIEnv *e, jclass c, jint threadId) {}
NGL(void, SystemInit)(JNIEnv *e, jclass c, jint a, jint b, jstring s) {}
NGL(void, InitDeviceProperties)(JNIEnv *e, jclass c) {}
NGL(void, GameInit)(JNIEnv *e, jclass c) {}
NGL(jint, GLESVersion)(JNIEnv *e, jclass c) { return 2; }
NGL(jboolean, step)(JNIEnv *e, jclass c) { return JNI_TRUE; }
NGL(void, InitFileManager)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jboolean g) {}
NGL(void, InitJavaSoundManager)(JNIEnv *e, jclass c) {}
NGL(jboolean, InitOpenSLSoundManager)(JNIEnv *e, jclass c, jobject am) { return JNI_FALSE; }
NGL(void, touchEvent)(JNIEnv *e, jclass c, jint a, jlong t, jint p, jfloat x, jfloat y, jfloat pr, jfloat s) {}
NGL(void, keyEvent)(JNIEnv *e, jclass c, jint k, jboolean up, jboolean cancel, jint id) {}
NGL(void, motionEvent)(JNIEnv *e, jclass c, jint a, jint id, jfloat x, jfloat y) {}
NGL(void, onGameControllerAttach)(JNIEnv *e, jclass c, jint id, jstring name) {}
NGL(void, onGameControllerDetach)(JNIEnv *e, jclass c, jint id) {}
NGL(void, onPause)(JNIEnv *e, jclass c) {}
NGL(void, onResume)(JNIEnv *e, jclass c, jintArray px, jint w, jint h, jboolean noScale) {}
NGL(jboolean, onResumeStep)(JNIEnv *e, jclass c) { return JNI_TRUE; }
NGL(void, onFocusRetrieved)(JNIEnv *e, jclass c) {}
NGL(void, onFocusLost)(JNIEnv *e, jclass c) {}
NGL(void, pauseAudioSL)(JNIEnv *e, jclass c) {}
NGL(void, resumeAudioSL)(JNIEnv *e, jclass c) {}
NGL(void, saveOnExit)(JNIEnv *e, jclass c) {}
NGL(void, keyboardUpdateText)(JNIEnv *e, jclass c, jstring t, jint a, jint b, jint d, jint f) {}
NGL(jboolean, keyboardProcessDone)(JNIEnv *e, jclass c) { return JNI_TRUE; }
NGL(void, keyboardProcessCancelled)(JNIEnv *e, jclass c) {}
NGL(void, LaunchedFromUrl)(JNIEnv *e, jclass c, jstring url) {}
NGL(void, locationCallback)(JNIEnv *e, jclass c, jdouble lat, jdouble lon) {}
NGL(void, userRewardPointsCallback)(JNIEnv *e, jclass c, jint p) {}
NGL(void, userRewardSubmittedCallback)(JNIEnv *e, jclass c, jint v) {}
NGL(jint, getSettingValue)(JNIEnv *e, jclass c, jstring n) { return 0; }
NGL(jint, getSettingControl)(JNIEnv *e, jclass c, jstring n) { return 0; }
NGL(jstring, getSettingDescription)(JNIEnv *e, jclass c, jstring n) { return NULL; }
NGL(jboolean, setSettingValue)(JNIEnv *e, jclass c, jstring n, jint v) { return JNI_FALSE; }
NGL(void, SetAppLicensed)(JNIEnv *e, jclass c, jboolean l) {}
NGL(jboolean, GetIsAppLicensed)(JNIEnv *e, jclass c) { return JNI_FALSE; }
NGL(jboolean, gameRequestedQuit)(JNIEnv *e, jclass c) { return JNI_FALSE; }
NGL(jboolean, gameRequestedRestart)(JNIEnv *e, jclass c) { return JNI_FALSE; }
NGL(void, confirmQuitRequest)(JNIEnv *e, jclass c, jboolean ok) {}
NGL(void, PushRegisterSuccess)(JNIEnv *e, jclass c, jstring s) {}
NGL(void, StoragePermissionResult)(JNIEnv *e, jclass c, jboolean ok) {}
NGL(void, PushReceived)(JNIEnv *e, jclass c, jboolean n) {}
NGL(void, SetStartupTexture)(JNIEnv *e, jclass c, jintArray px, jint w, jint h, jboolean noScale) {}

JNIEXPORT void JNICALL Java_com_taltatia_mortar_MortarGameActivity_NotifyHandleOpenURLNative(JNIEnv *e, jclass c, jstring url) {}
JNIEXPORT void JNICALL Java_com_taltatia_mortar_MortarDialog_ButtonWasPressedNative(JNIEnv *e, jclass c, jint ptr, jint button) {}
JNIEXPORT void JNICALL Java_com_taltatia_mortar_YoutubeEmbedded_FinishedLoading(JNIEnv *e, jobject self) {}
JNIEXPORT void JNICALL Java_com_taltatia_mortar_Provider_1TalraTor_ResultPurchase(JNIEnv *e, jclass c, jstring orderId, jint code) {}

JNIEXPORT void JNICALL Java_com_taltatia_mortar_Provider_1HelpshiftBackend_UpdateMetadata(JNIEnv *e, jclass c) {}
JNIEXPORT jint JNICALL Java_com_taltatia_mortar_Provider_1HelpshiftBackend_GetMetadataCount(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jstring JNICALL Java_com_taltatia_mortar_Provider_1HelpshiftBackend_GetMetadataKey(JNIEnv *e, jclass c, jint i) { return NULL; }
JNIEXPORT jstring JNICALL Java_com_taltatia_mortar_Provider_1HelpshiftBackend_GetMetadataValue(JNIEnv *e, jclass c, jint i) { return NULL; }
JNIEXPORT jint JNICALL Java_com_taltatia_mortar_Provider_1HelpshiftBackend_GetUserTagCount(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jstring JNICALL Java_com_taltatia_mortar_Provider_1HelpshiftBackend_GetUserTag(JNIEnv *e, jclass c, jint i) { return NULL; }

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_AndroidShareService_OnShareFinished(JNIEnv *e, jclass c, jint ok) {}
JNIEXPORT void JNICALL Java_com_taltatia_bricknet_AndroidWebViewSession_OnBackButtonPressedNative(JNIEnv *e, jclass c, jint p) {}
JNIEXPORT void JNICALL Java_com_taltatia_bricknet_AndroidWebViewSession_OnURLChangedNative(JNIEnv *e, jclass c, jstring u, jint p) {}
JNIEXPORT void JNICALL Java_com_taltatia_bricknet_AndroidWebViewSession_OnURLLoadedNative(JNIEnv *e, jclass c, jstring u, jint p) {}
JNIEXPORT void JNICALL Java_com_taltatia_bricknet_AndroidWebViewSession_OnCloseButtonPressedNative(JNIEnv *e, jclass c, jint p) {}
