/*
 * Stand-in for the native S.L.A.S. library (libslas-admin), the maker's own part that can't be
 * had: see README.md. It implements the native methods of
 * com.ti.et.sda.activation.ActivationJNI. It stands for a licence component, so it holds no
 * licence data: getLicenseData answers an empty string and doInventory reports nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_ti_et_sda_activation_ActivationJNI_initS(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_ti_et_sda_activation_ActivationJNI_doInventory(JNIEnv *env, jclass cls,
                                                                               jstring jarDir)
{
}

JNIEXPORT jstring JNICALL Java_com_ti_et_sda_activation_ActivationJNI_getLicenseData(JNIEnv *env, jclass cls,
                                                                                     jstring name)
{
    return (*env)->NewStringUTF(env, "");
}
