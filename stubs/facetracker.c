/* Stand-in for the face tracker's native library, which the app downloads with its setup file and
 * loads with System.load. The trackers are Java stand-ins (DetectionBasedTracker), so this library
 * only has to load on the host machine. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
