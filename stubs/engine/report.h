/*
 * Shared part of the engine stand-in (libAura.so, libApplicationAPI.so). The real native navigation
 * engine can't be had here: each stand-in entry point reports its call with its arguments through
 * android.util.Log under the tag "EngineStub" and answers its type's plain default.
 */
#ifndef ENGINE_STUB_REPORT_H
#define ENGINE_STUB_REPORT_H

#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define STUB_TAG "EngineStub"

/* Logs one line through android.util.Log.i so that the host (and ShadowLog) sees it. */
static void report(JNIEnv *env, const char *fmt, ...)
{
	char line[2048];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, STUB_TAG);
	jstring msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, log);
}

/* The text of a Java object (its toString(), "null" for null), in one of a few rotating buffers. */
static const char *text(JNIEnv *env, jobject obj)
{
	static char buffers[8][512];
	static int next;
	char *out = buffers[next++ % 8];
	if (obj == NULL) {
		return "null";
	}
	jclass cls = (*env)->FindClass(env, "java/lang/Object");
	jmethodID toString = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
	jstring str = (jstring) (*env)->CallObjectMethod(env, obj, toString);
	const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
	snprintf(out, 512, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, str, chars);
	(*env)->DeleteLocalRef(env, str);
	(*env)->DeleteLocalRef(env, cls);
	return out;
}

#define B(x) ((x) ? "true" : "false")

#endif
