/* Stand-in for the cocos2d-x game's native library (libcocos2dcpp.so), which is not rebuilt here:
 * it only holds the engine's music state for MainActivity's two native methods. */
#include <jni.h>

static int music_on = 1;

JNIEXPORT jstring JNICALL Java_com_talbetro_popdw_MainActivity_callMusicOff(JNIEnv *env, jobject self)
{
    const char *found = music_on ? "musicon" : "musicoff";
    music_on = 0;
    return (*env)->NewStringUTF(env, found);
}

JNIEXPORT jstring JNICALL Java_com_talbetro_popdw_MainActivity_callMusicOnResume(JNIEnv *env, jobject self)
{
    music_on = 1;
    return (*env)->NewStringUTF(env, "musicon");
}
