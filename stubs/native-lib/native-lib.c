/*
 * Stand-in for the app's native library "native-lib", which is not in the sources. It holds no
 * key: keyFromJNI returns an empty string. baseUrlFromJNI has no caller and is not written.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_ralrizo_vibrasenset_utils_GlobalVar_keyFromJNI(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "");
}
