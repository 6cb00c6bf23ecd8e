/*
 * Stand-in for the engine's native libraries (autoupdater, gnustl_shared, compress, curl,
 * openal, script, iconv, ogg, vorbis, vorbisfile, speex, mqdb, CrashHandler). build.sh compiles
 * this one file under every one of those names. It implements the native methods the Java code
 * declares:
 * - SLaunchActivity's updater calls. No update is needed unless the Java system property
 *   "updater.stub.size" holds a byte count > 0: then chkNeedUpdate asks for an update and
 *   startUpdate replays the updater's events in order: start, download wait (2 files, the size,
 *   and a go-ahead flag the launcher sets through modifyLatestUpdateEventParamAsPointer), for
 *   each file its start, progress and end, then file start (applying) and success. A refused
 *   go-ahead ends with the user-abort event.
 * - SUtility.preInitEngine and CrashHandler.jniInit: accepted; the engine and its signal-based
 *   crash catcher are not rebuilt (the JVM owns the signals).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

enum { DOWNLOAD_EVENT = 0, UPDATE_EVENT = 1 };
enum { EV_FAILED = 0, EV_START = 1, EV_FILESTART = 2, EV_SUCESS = 4, EV_USERABORT = 5, EV_DOWNLOADWAIT = 6 };
enum { DL_FILESTAT = 2, DL_PROCESS = 3, DL_FILE_END = 4 };
#define SPEED 102400

typedef struct { int type, sub, p[3]; } Event;

static Event events[16];
static int nEvents = 0, nCur = -1;
static int goAhead = -1; /* the download wait's flag: -1 waiting, 0 refused, 1 go on */
static int versionCode = 0, prepared = 0;

static int stubSize(JNIEnv *env)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "updater.stub.size"));
	int n = 0;
	if (v != NULL) {
		const char *s = (*env)->GetStringUTFChars(env, v, NULL);
		n = atoi(s);
		(*env)->ReleaseStringUTFChars(env, v, s);
	}
	return n;
}

static void add(int type, int sub, int p0, int p1, int p2)
{
	Event e = { type, sub, { p0, p1, p2 } };
	events[nEvents++] = e;
}

static void reset(void)
{
	nEvents = 0;
	nCur = -1;
	goAhead = -1;
}

#define LAUNCH(name) Java_com_pelredor_lib_SLaunchActivity_##name

JNIEXPORT jboolean JNICALL LAUNCH(prepareUpdate)(JNIEnv *env, jclass c, jstring dataPath, jstring libPath,
		jstring logPath, jstring pkgName, jstring abi, jint nVersionCode)
{
	versionCode = nVersionCode;
	prepared = dataPath != NULL;
	return prepared;
}

/* 0: check failed, 1: update needed, 2: up to date */
JNIEXPORT jint JNICALL LAUNCH(chkNeedUpdate)(JNIEnv *env, jclass c)
{
	if (!prepared)
		return 0;
	return stubSize(env) > 0 ? 1 : 2;
}

JNIEXPORT jboolean JNICALL LAUNCH(startUpdate)(JNIEnv *env, jclass c, jboolean bTryMulSedownload)
{
	int size = stubSize(env), a = size / 2, b = size - a;
	if (!prepared)
		return JNI_FALSE;
	reset();
	add(UPDATE_EVENT, EV_START, 0, 0, 0);
	if (size > 0) {
		add(UPDATE_EVENT, EV_DOWNLOADWAIT, 2, size, 1);
		add(DOWNLOAD_EVENT, DL_FILESTAT, 0, a, 0);
		add(DOWNLOAD_EVENT, DL_PROCESS, a, a, SPEED);
		add(DOWNLOAD_EVENT, DL_FILE_END, a, a, 0);
		add(DOWNLOAD_EVENT, DL_FILESTAT, 0, b, 0);
		add(DOWNLOAD_EVENT, DL_PROCESS, b, b, SPEED);
		add(DOWNLOAD_EVENT, DL_FILE_END, b, b, 0);
		add(UPDATE_EVENT, EV_FILESTART, 0, 0, 0);
	}
	add(UPDATE_EVENT, EV_SUCESS, 0, 0, 0);
	return JNI_TRUE;
}

/* Moves to the next event; holds at the download wait until the launcher has answered. */
JNIEXPORT jboolean JNICALL LAUNCH(peekUpdateEvent)(JNIEnv *env, jclass c)
{
	if (nCur >= 0 && events[nCur].sub == EV_DOWNLOADWAIT && events[nCur].type == UPDATE_EVENT) {
		if (goAhead < 0)
			return JNI_FALSE;
		if (goAhead == 0) {
			Event e = { UPDATE_EVENT, EV_USERABORT, { 0, 0, 0 } };
			events[nCur + 1] = e;
			nEvents = nCur + 2;
		}
	}
	if (nCur + 1 >= nEvents)
		return JNI_FALSE;
	nCur++;
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL LAUNCH(getLatestUpdateEventType)(JNIEnv *env, jclass c)
{
	return nCur >= 0 ? events[nCur].type : -1;
}

JNIEXPORT jint JNICALL LAUNCH(getLatestUpdateEventSubType)(JNIEnv *env, jclass c)
{
	return nCur >= 0 ? events[nCur].sub : -1;
}

JNIEXPORT jint JNICALL LAUNCH(getLatestUpdateEventParam)(JNIEnv *env, jclass c, jint nIdx)
{
	return (nCur >= 0 && nIdx >= 0 && nIdx < 3) ? events[nCur].p[nIdx] : 0;
}

/* Param 2 of the download wait stands for the updater's go-ahead flag. */
JNIEXPORT void JNICALL LAUNCH(modifyLatestUpdateEventParamAsPointer)(JNIEnv *env, jclass c, jint nIdx, jint target)
{
	if (nCur >= 0 && nIdx == 2 && events[nCur].sub == EV_DOWNLOADWAIT && events[nCur].type == UPDATE_EVENT)
		goAhead = target;
}

JNIEXPORT jstring JNICALL LAUNCH(getLatestUpdateEventDesc)(JNIEnv *env, jclass c)
{
	char buf[64];
	if (nCur < 0)
		return (*env)->NewStringUTF(env, "");
	snprintf(buf, sizeof buf, "%s %d", events[nCur].type == DOWNLOAD_EVENT ? "download" : "update", events[nCur].sub);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT void JNICALL LAUNCH(doneUpdate)(JNIEnv *env, jclass c)
{
	reset();
}

JNIEXPORT jboolean JNICALL LAUNCH(isUpdateStoped)(JNIEnv *env, jclass c)
{
	return nCur + 1 >= nEvents;
}

JNIEXPORT jboolean JNICALL LAUNCH(stopUpdate)(JNIEnv *env, jclass c)
{
	reset();
	return JNI_TRUE;
}

/* Versions are the package's version code; an update pending means the next one. */
JNIEXPORT jstring JNICALL LAUNCH(getlocalVersion)(JNIEnv *env, jclass c)
{
	char buf[16];
	snprintf(buf, sizeof buf, "%d", versionCode);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL LAUNCH(getLatestVersion)(JNIEnv *env, jclass c)
{
	char buf[16];
	snprintf(buf, sizeof buf, "%d", versionCode + (stubSize(env) > 0 ? 1 : 0));
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jboolean JNICALL LAUNCH(isSupperVersion)(JNIEnv *env, jclass c)
{
	return JNI_FALSE;
}

/* No config server in the stand-in: nothing is fetched. */
JNIEXPORT jboolean JNICALL LAUNCH(chkUpdateCfg)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d,
		jstring e, jstring f, jint nForce)
{
	return JNI_FALSE;
}

/* The engine keeps the server list itself; the stand-in has none to fetch. */
JNIEXPORT void JNICALL LAUNCH(downloadSvrList)(JNIEnv *env, jclass c)
{
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SUtility_preInitEngine(JNIEnv *env, jclass c, jstring dataPath,
		jobject surface, jboolean bMemLow)
{
}

JNIEXPORT void JNICALL Java_com_taltevel_helper_exception_CrashHandler_jniInit(JNIEnv *env, jobject self)
{
}
