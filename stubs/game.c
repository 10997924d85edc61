/* Stand-in for the game's native library, which is not rebuilt here: it implements the native
 * methods that PlatformAndroid calls and logs each call with its arguments through android.util.Log
 * under the tag "game". */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void logCall(JNIEnv *env, const char *method, jstring arg, jstring arg2) {
    const char *a = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : "";
    const char *b = arg2 ? (*env)->GetStringUTFChars(env, arg2, NULL) : NULL;
    char message[1024];
    snprintf(message, sizeof message, "%s(%s%s%s)", method, a, b ? ", " : "", b ? b : "");
    if (arg) (*env)->ReleaseStringUTFChars(env, arg, a);
    if (arg2) (*env)->ReleaseStringUTFChars(env, arg2, b);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL Java_com_lanrovio_common_PlatformAndroid_nativeInit(JNIEnv *env, jobject self) {
    logCall(env, "nativeInit", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_lanrovio_common_PlatformAndroid_nativePaymentEnd(JNIEnv *env, jobject self,
        jstring productId, jstring result) {
    logCall(env, "nativePaymentEnd", productId, result);
}

JNIEXPORT void JNICALL Java_com_lanrovio_common_PlatformAndroid_nativeTakePhotoResult(JNIEnv *env, jobject self,
        jstring filePath) {
    logCall(env, "nativeTakePhotoResult", filePath, NULL);
}

JNIEXPORT jstring JNICALL Java_com_lanrovio_common_PlatformAndroid_nativeGetTextById(JNIEnv *env, jobject self,
        jstring id) {
    logCall(env, "nativeGetTextById", id, NULL);
    const char *key = (*env)->GetStringUTFChars(env, id, NULL);
    const char *text = !strcmp(key, "platform_picture_form_camera") ? "Camera"
            : !strcmp(key, "platform_picture_form_album") ? "Album" : NULL;
    (*env)->ReleaseStringUTFChars(env, id, key);
    return text ? (*env)->NewStringUTF(env, text) : id;
}
