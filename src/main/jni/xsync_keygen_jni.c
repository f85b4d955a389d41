/*
 * libxsync-keygen: the natives of KeyGenerator and XSyncCipher.
 */
#include <jni.h>
#include <stdlib.h>
#include "xsync_key.h"

#define SUCCESS 0
#define INVALID_KEY_SIZE 1

JNIEXPORT jint JNICALL Java_com_talsara_xsync_core_KeyGenerator_generateKey(JNIEnv *env, jobject self, jbyteArray userInfo, jint keySize)
{
	unsigned char key[XSYNC_KEY_SIZE];
	jsize len;
	jbyte *info;
	jbyteArray out;
	jmethodID setKey;

	if (keySize != XSYNC_KEY_SIZE)
		return INVALID_KEY_SIZE;
	if (userInfo == NULL) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "userInfo is null");
		return INVALID_KEY_SIZE;
	}
	len = (*env)->GetArrayLength(env, userInfo);
	info = (*env)->GetByteArrayElements(env, userInfo, NULL);
	xsync_derive_key((const unsigned char *) info, (size_t) len, key);
	(*env)->ReleaseByteArrayElements(env, userInfo, info, JNI_ABORT);

	out = (*env)->NewByteArray(env, XSYNC_KEY_SIZE);
	(*env)->SetByteArrayRegion(env, out, 0, XSYNC_KEY_SIZE, (const jbyte *) key);
	setKey = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "setKey", "([B)V");
	(*env)->CallVoidMethod(env, self, setKey, out);
	return SUCCESS;
}

JNIEXPORT void JNICALL Java_com_talsara_xsync_core_XSyncCipher_cipherNative(JNIEnv *env, jclass cls, jbyteArray rc4Status, jint encSize, jint encStartPosition, jbyteArray buff)
{
	unsigned char state[256];
	jbyte *data;
	jsize len;

	if (rc4Status == NULL || buff == NULL) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "array is null");
		return;
	}
	len = (*env)->GetArrayLength(env, buff);
	if ((*env)->GetArrayLength(env, rc4Status) < 256 || encSize < 0 || encStartPosition < 0
			|| (jlong) encStartPosition + encSize > len) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException"), "cipher range outside the array");
		return;
	}
	(*env)->GetByteArrayRegion(env, rc4Status, 0, 256, (jbyte *) state);
	data = (*env)->GetByteArrayElements(env, buff, NULL);
	xsync_cipher(state, (unsigned char *) data, (size_t) encStartPosition, (size_t) encSize);
	(*env)->ReleaseByteArrayElements(env, buff, data, 0);
	(*env)->SetByteArrayRegion(env, rc4Status, 0, 256, (const jbyte *) state);
}
