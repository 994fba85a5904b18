/*
 * Plain stand-in for the engine's SDK library libApplicationAPI.so, which can't be had here: the
 * natives of com.brilabex.sdk.api.Api. Each reports its call with its arguments (see report.h) and
 * answers its type's plain default; nInitApi answers 1 (the API is up).
 */
#include "report.h"

JNIEXPORT void JNICALL Java_com_brilabex_sdk_api_Api_nInitJavaObjects(JNIEnv *env, jclass cls, jobject callback)
{
	report(env, "nInitJavaObjects(%s)", text(env, callback));
}

JNIEXPORT jint JNICALL Java_com_brilabex_sdk_api_Api_nInitApi(JNIEnv *env, jclass cls, jstring libDir, jboolean flag)
{
	report(env, "nInitApi(%s, %s)", text(env, libDir), B(flag));
	return 1;
}

JNIEXPORT void JNICALL Java_com_brilabex_sdk_api_Api_nCloseApi(JNIEnv *env, jclass cls)
{
	report(env, "nCloseApi()");
}

JNIEXPORT void JNICALL Java_com_brilabex_sdk_api_Api_nEndApplication(JNIEnv *env, jclass cls, jint code)
{
	report(env, "nEndApplication(%d)", code);
}

JNIEXPORT void JNICALL Java_com_brilabex_sdk_api_Api_nOnMenuCommand(JNIEnv *env, jclass cls, jint menuId, jint command, jboolean b, jint flags)
{
	report(env, "nOnMenuCommand(%d, %d, %s, %d)", menuId, command, B(b), flags);
}

JNIEXPORT jstring JNICALL Java_com_brilabex_sdk_api_Api_nGetApplicationOptions(JNIEnv *env, jclass cls, jint option)
{
	report(env, "nGetApplicationOptions(%d)", option);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_brilabex_sdk_api_Api_nSetApplicationOptions(JNIEnv *env, jclass cls, jstring json, jint option)
{
	report(env, "nSetApplicationOptions(%s, %d)", text(env, json), option);
}

JNIEXPORT jobject JNICALL Java_com_brilabex_sdk_api_Api_nChangeApplicationOptions(JNIEnv *env, jclass cls, jobject options, jint option)
{
	report(env, "nChangeApplicationOptions(%s, %d)", text(env, options), option);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_brilabex_sdk_api_Api_nSetDefaultValues(JNIEnv *env, jclass cls, jint option)
{
	report(env, "nSetDefaultValues(%d)", option);
}

JNIEXPORT jstring JNICALL Java_com_brilabex_sdk_api_Api_nAddPoi(JNIEnv *env, jclass cls, jobject poi, jint formatFlag)
{
	report(env, "nAddPoi(%s, %d)", text(env, poi), formatFlag);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_brilabex_sdk_api_Api_nAddPoiCategory(JNIEnv *env, jclass cls, jstring language, jstring category, jstring iconName, jint flags)
{
	report(env, "nAddPoiCategory(%s, %s, %s, %d)", text(env, language), text(env, category), text(env, iconName), flags);
}

JNIEXPORT void JNICALL Java_com_brilabex_sdk_api_Api_nDeletePoiCategory(JNIEnv *env, jclass cls, jstring language, jstring category, jint flags)
{
	report(env, "nDeletePoiCategory(%s, %s, %d)", text(env, language), text(env, category), flags);
}

JNIEXPORT jstring JNICALL Java_com_brilabex_sdk_api_Api_nDeletePoi(JNIEnv *env, jclass cls, jobject poi, jint formatFlag)
{
	report(env, "nDeletePoi(%s, %d)", text(env, poi), formatFlag);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_brilabex_sdk_api_Api_nMakeUserPoiVisible(JNIEnv *env, jclass cls, jint category, jstring language, jboolean isVisible, jint flags)
{
	report(env, "nMakeUserPoiVisible(%d, %s, %s, %d)", category, text(env, language), B(isVisible), flags);
}

JNIEXPORT jobjectArray JNICALL Java_com_brilabex_sdk_api_Api_nGetPoiList(JNIEnv *env, jclass cls, jstring language, jboolean visible, jint flags)
{
	report(env, "nGetPoiList(%s, %s, %d)", text(env, language), B(visible), flags);
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_brilabex_sdk_api_Api_nGetPoiOnRoute(JNIEnv *env, jclass cls, jint category, jint option, jint routeID, jint destinationIndex, jint maxPOICount)
{
	report(env, "nGetPoiOnRoute(%d, %d, %d, %d, %d)", category, option, routeID, destinationIndex, maxPOICount);
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_brilabex_sdk_api_Api_nFindNearbyPoi(JNIEnv *env, jclass cls, jint category, jstring expectedName, jint latitude, jint longitude, jint radius)
{
	report(env, "nFindNearbyPoi(%d, %s, %d, %d, %d)", category, text(env, expectedName), latitude, longitude, radius);
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_brilabex_sdk_api_Api_nFindNearbyPoi2(JNIEnv *env, jclass cls, jint category, jstring expectedName, jint latitude, jint longitude, jint radius, jint poiCount)
{
	report(env, "nFindNearbyPoi2(%d, %s, %d, %d, %d, %d)", category, text(env, expectedName), latitude, longitude, radius, poiCount);
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_brilabex_sdk_api_Api_nGetPoiCategoryList(JNIEnv *env, jclass cls, jint type)
{
	report(env, "nGetPoiCategoryList(%d)", type);
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_brilabex_sdk_api_Api_nSetPoiWarning(JNIEnv *env, jclass cls, jobject category, jint warningMode)
{
	report(env, "nSetPoiWarning(%s, %d)", text(env, category), warningMode);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_brilabex_sdk_api_Api_nHighlightPoi(JNIEnv *env, jclass cls, jstring expectedName, jstring language, jstring category, jobject position, jint timeout)
{
	report(env, "nHighlightPoi(%s, %s, %s, %s, %d)", text(env, expectedName), text(env, language), text(env, category), text(env, position), timeout);
}

JNIEXPORT jstring JNICALL Java_com_brilabex_sdk_api_Api_nUpdatePois(JNIEnv *env, jclass cls, jstring jsonPoiPack, jint format, jint flags)
{
	report(env, "nUpdatePois(%s, %d, %d)", text(env, jsonPoiPack), format, flags);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_brilabex_sdk_api_Api_nTripStart(JNIEnv *env, jclass cls, jstring description, jint options, jint flags)
{
	report(env, "nTripStart(%s, %d, %d)", text(env, description), options, flags);
}

JNIEXPORT void JNICALL Java_com_brilabex_sdk_api_Api_nTripAddUserEvent(JNIEnv *env, jclass cls, jstring description, jint options, jint flags)
{
	report(env, "nTripAddUserEvent(%s, %d, %d)", text(env, description), options, flags);
}

JNIEXPORT void JNICALL Java_com_brilabex_sdk_api_Api_nTripEnd(JNIEnv *env, jclass cls, jint flags)
{
	report(env, "nTripEnd(%d)", flags);
}

