/*
 * Stand-in for the native game engine libClient. Each native method of MainActivity and
 * RenderView writes its name and arguments to Android's log under the tag "Client", and does
 * nothing else.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *message) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Client"), (*env)->NewStringUTF(env, message));
}

/* String.valueOf(object), copied into buffer */
static const char *string_of(JNIEnv *env, jobject object, char *buffer, size_t size) {
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring value = (*env)->CallStaticObjectMethod(env, string, valueOf, object);
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(buffer, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return buffer;
}

#define FN(cls, name, ...) JNIEXPORT void JNICALL Java_com_game_##cls##_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define SAY(...) { char t[4][1024], m[4200]; snprintf(m, sizeof m, __VA_ARGS__); say(env, m); (void) t; }
#define T(i, object) string_of(env, object, t[i], sizeof t[i])
#define B(value) ((value) ? "true" : "false")

FN(MainActivity, nativeSetAssetsManager, jobject manager) SAY("nativeSetAssetsManager(%s)", T(0, manager))
FN(MainActivity, nativeSetMainActivity, jobject activity) SAY("nativeSetMainActivity(%s)", T(0, activity))
FN(MainActivity, nativeReleaseMainActivity) SAY("nativeReleaseMainActivity()")

FN(RenderView, nativeViewOption, jint width, jint height, jstring language)
	SAY("nativeViewOption(%d, %d, %s)", width, height, T(0, language))
FN(RenderView, nativeTouch, jint kind, jint id, jint x, jint y) SAY("nativeTouch(%d, %d, %d, %d)", kind, id, x, y)
FN(RenderView, nativeInputText, jstring text) SAY("nativeInputText(%s)", T(0, text))
FN(RenderView, nativeHttpResponse, jstring event, jboolean success, jint status, jstring body)
	SAY("nativeHttpResponse(%s, %s, %d, %s)", T(0, event), B(success), status, T(1, body))
FN(RenderView, nativeLoginInfo, jstring type, jstring token, jstring uid, jstring ext)
	SAY("nativeLoginInfo(%s, %s, %s, %s)", T(0, type), T(1, token), T(2, uid), T(3, ext))
FN(RenderView, nativeLoginVerify, jboolean isVerify) SAY("nativeLoginVerify(%s)", B(isVerify))
FN(RenderView, nativeLoginResponse, jboolean isSuccess) SAY("nativeLoginResponse(%s)", B(isSuccess))
FN(RenderView, nativeLogout) SAY("nativeLogout()")
FN(RenderView, nativeResume) SAY("nativeResume()")
FN(RenderView, nativePause) SAY("nativePause()")
FN(RenderView, nativeDestroy) SAY("nativeDestroy()")
FN(RenderView, nativeSurfaceCreated) SAY("nativeSurfaceCreated()")
FN(RenderView, nativeSurfaceChanged, jint width, jint height) SAY("nativeSurfaceChanged(%d, %d)", width, height)
FN(RenderView, nativeDrawFrame) SAY("nativeDrawFrame()")
