/* libnative: ScanActivity.start(-layout) sets the activity's content view to the layout it is handed
   (negated back) and returns true. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_fenmenix_iwscan_ScanActivity_start(JNIEnv *env, jobject activity, jint layout)
{
	jclass cls = (*env)->GetObjectClass(env, activity);
	jmethodID setContentView = (*env)->GetMethodID(env, cls, "setContentView", "(I)V");

	(*env)->CallVoidMethod(env, activity, setContentView, -layout);
	return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}
