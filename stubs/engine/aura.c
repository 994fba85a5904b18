/*
 * Plain stand-in for the native navigation engine libAura.so, which can't be had here: the natives of
 * com.brilabex.aura.BrilabexMain and com.brilabex.aura.sidebar.SidebarServiceImpl. Each reports its
 * call with its arguments (see report.h) and answers its type's plain default; HelperWinMain, the
 * engine's main loop, blocks until Quit is called. nCheckLicenseKey always refuses.
 */
#include <pthread.h>
#include "report.h"

static pthread_mutex_t loop_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t loop_quit = PTHREAD_COND_INITIALIZER;
static int loops_running;
static int quit_requested;

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_Force3DBlit(JNIEnv *env, jobject self)
{
	report(env, "Force3DBlit()");
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_Quit(JNIEnv *env, jobject self, jboolean finishApp)
{
	report(env, "Quit(%s)", B(finishApp));
	/* Ends the running main loop; with none running there is nothing to end. */
	pthread_mutex_lock(&loop_lock);
	if (loops_running > 0) {
		quit_requested = 1;
		pthread_cond_broadcast(&loop_quit);
	}
	pthread_mutex_unlock(&loop_lock);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_SetEcoDriving(JNIEnv *env, jobject self, jobject ecoDriving)
{
	report(env, "SetEcoDriving(%s)", text(env, ecoDriving));
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_SetBatteryInfo(JNIEnv *env, jobject self, jint percentShl8OrStatus)
{
	report(env, "SetBatteryInfo(%d)", percentShl8OrStatus);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_PostCommand(JNIEnv *env, jobject self, jint commandId, jshort param1, jshort param2)
{
	report(env, "PostCommand(%d, %d, %d)", commandId, (int) param1, (int) param2);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_SurfaceRotate(JNIEnv *env, jobject self, jint width, jint height, jint orientation)
{
	report(env, "SurfaceRotate(%d, %d, %d)", width, height, orientation);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_RequestSurfaceReset(JNIEnv *env, jobject self)
{
	report(env, "RequestSurfaceReset()");
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_OnDrivingStatsReceived(JNIEnv *env, jobject self, jobject stats)
{
	report(env, "OnDrivingStatsReceived(%s)", text(env, stats));
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_OnDrivingStatsError(JNIEnv *env, jobject self, jint code)
{
	report(env, "OnDrivingStatsError(%d)", code);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_AddDataTraffic(JNIEnv *env, jobject self, jint module, jint sentBytes, jint receivedBytes)
{
	report(env, "AddDataTraffic(%d, %d, %d)", module, sentBytes, receivedBytes);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_UpdateHttpRequestState(JNIEnv *env, jobject self, jint requestId, jint state, jint total)
{
	report(env, "UpdateHttpRequestState(%d, %d, %d)", requestId, state, total);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_HttpOnReceive(JNIEnv *env, jobject self, jint requestId, jbyteArray data, jint dataSize)
{
	report(env, "HttpOnReceive(%d, byte[%d], %d)", requestId, data ? (*env)->GetArrayLength(env, data) : -1, dataSize);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_SetHttpResultCode(JNIEnv *env, jobject self, jint requestId, jint resultCode)
{
	report(env, "SetHttpResultCode(%d, %d)", requestId, resultCode);
}

JNIEXPORT jboolean JNICALL Java_com_brilabex_aura_BrilabexMain_GetUploadData(JNIEnv *env, jobject self, jint requestId, jobject uploadData)
{
	report(env, "GetUploadData(%d, %s)", requestId, text(env, uploadData));
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_OpenMyBrilabex(JNIEnv *env, jobject self, jstring extra, jint mode)
{
	report(env, "OpenMyBrilabex(%s, %d)", text(env, extra), mode);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_GpsSetData(JNIEnv *env, jobject self, jobject locInfo)
{
	report(env, "GpsSetData(%s)", text(env, locInfo));
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_GpsSetSatellites(JNIEnv *env, jobject self, jobject satellites)
{
	report(env, "GpsSetSatellites(%s)", text(env, satellites));
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_GpsSetStatus(JNIEnv *env, jobject self, jint status)
{
	report(env, "GpsSetStatus(%d)", status);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_GpsSetCompassHeading(JNIEnv *env, jobject self, jfloat heading, jint accuracy)
{
	report(env, "GpsSetCompassHeading(%g, %d)", (double) heading, accuracy);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_AccSetData(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
	report(env, "AccSetData(%g, %g, %g)", (double) x, (double) y, (double) z);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_KeybSetHidden(JNIEnv *env, jobject self)
{
	report(env, "KeybSetHidden()");
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_KeybSetHeight(JNIEnv *env, jobject self, jint height)
{
	report(env, "KeybSetHeight(%d)", height);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_KeyMessage(JNIEnv *env, jobject self, jint code, jint action, jboolean unicode)
{
	report(env, "KeyMessage(%d, %d, %s)", code, action, B(unicode));
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_TouchMessage(JNIEnv *env, jobject self, jint action, jint x, jint y)
{
	report(env, "TouchMessage(%d, %d, %d)", action, x, y);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_SetDPI(JNIEnv *env, jobject self, jfloat dpi)
{
	report(env, "SetDPI(%g)", (double) dpi);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_InitJavaObjects(JNIEnv *env, jobject self)
{
	report(env, "InitJavaObjects()");
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_SetSwRenderer(JNIEnv *env, jobject self, jboolean enable)
{
	report(env, "SetSwRenderer(%s)", B(enable));
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_HelperWinMain(JNIEnv *env, jobject self, jstring args)
{
	report(env, "HelperWinMain(%s)", text(env, args));
	/* The engine's main loop: it runs until Quit is called. */
	pthread_mutex_lock(&loop_lock);
	loops_running++;
	while (!quit_requested) {
		pthread_cond_wait(&loop_quit, &loop_lock);
	}
	if (--loops_running == 0) {
		quit_requested = 0;
	}
	pthread_mutex_unlock(&loop_lock);
	report(env, "HelperWinMain returned");
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_TakeScreenshot(JNIEnv *env, jobject self, jstring path)
{
	report(env, "TakeScreenshot(%s)", text(env, path));
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_ActivityResult(JNIEnv *env, jobject self, jint requestCode, jint resultCode, jobject data)
{
	report(env, "ActivityResult(%d, %d, %s)", requestCode, resultCode, text(env, data));
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_BrilabexMain_HandleUrl(JNIEnv *env, jobject self, jstring url)
{
	report(env, "HandleUrl(%s)", text(env, url));
}

JNIEXPORT jint JNICALL Java_com_brilabex_aura_sidebar_SidebarServiceImpl_nInit(JNIEnv *env, jobject self)
{
	report(env, "nInit()");
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_brilabex_aura_sidebar_SidebarServiceImpl_nCheckLicenseKey(JNIEnv *env, jobject self, jstring licenseKey)
{
	report(env, "nCheckLicenseKey(%s)", text(env, licenseKey));
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_sidebar_SidebarServiceImpl_nDeinit(JNIEnv *env, jobject self)
{
	report(env, "nDeinit()");
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_sidebar_SidebarServiceImpl_nShow(JNIEnv *env, jobject self, jboolean show)
{
	report(env, "nShow(%s)", B(show));
}

JNIEXPORT jobjectArray JNICALL Java_com_brilabex_aura_sidebar_SidebarServiceImpl_nGetWidgets(JNIEnv *env, jobject self)
{
	report(env, "nGetWidgets()");
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_brilabex_aura_sidebar_SidebarServiceImpl_nSetWidget(JNIEnv *env, jobject self, jint id, jobject widget)
{
	report(env, "nSetWidget(%d, %s)", id, text(env, widget));
	return 0;
}

JNIEXPORT jint JNICALL Java_com_brilabex_aura_sidebar_SidebarServiceImpl_nUpdateWidget(JNIEnv *env, jobject self, jobject widget)
{
	report(env, "nUpdateWidget(%s)", text(env, widget));
	return 0;
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_sidebar_SidebarServiceImpl_nAddLogo(JNIEnv *env, jobject self, jstring file, jint minVersion, jint maxVersion, jint align, jint margin)
{
	report(env, "nAddLogo(%s, %d, %d, %d, %d)", text(env, file), minVersion, maxVersion, align, margin);
}

JNIEXPORT void JNICALL Java_com_brilabex_aura_sidebar_SidebarServiceImpl_nRemoveLogos(JNIEnv *env, jobject self)
{
	report(env, "nRemoveLogos()");
}

