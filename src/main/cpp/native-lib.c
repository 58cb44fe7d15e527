/* native-lib: the key that MainActivity.stringFromJNI reads. The original key is not part of
 * this source, so the library hands back an empty string; nothing in the app reads the key. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_calvolia_samrajya_armystatus_activity_MainActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}
