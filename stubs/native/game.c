/* Stand-in for the game's native code (the Cocos2d-x game itself is not rebuilt): it tells through
   android.util.Log what the game was told about a purchase. */
#include <jni.h>
#include <stdio.h>

static void tell(JNIEnv *env, const char *what) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, what));
}

JNIEXPORT void JNICALL Java_com_dorrotix_pnm_AppA_setChargeSucc(JNIEnv *env, jclass cls, jint index) {
    char what[64];
    snprintf(what, sizeof what, "charge succeeded: product %d", (int) index);
    tell(env, what);
}

JNIEXPORT void JNICALL Java_com_dorrotix_pnm_AppA_setChargeFail(JNIEnv *env, jclass cls) {
    tell(env, "charge failed");
}

JNIEXPORT void JNICALL Java_com_dorrotix_pnm_AppA_setChargeCancel(JNIEnv *env, jclass cls) {
    tell(env, "charge cancelled");
}
