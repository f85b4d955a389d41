/*
 * Stand-in for the maker's native XSync20 engine and its test library (libXSync20Test.so): the
 * XSync20APIJNI natives that the project calls, over xsync20_engine.c, and
 * performTest.nativeExternalCall.
 */
#include <jni.h>
#include <errno.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <zlib.h>
#include "xsync20_engine.h"

#define ADDR(p) ((jlong) (intptr_t) (p))
#define PTR(t, a) ((t *) (intptr_t) (a))

static void set_address(JNIEnv *env, jobject wrapper, jlong address)
{
	jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, wrapper), "swigCPtr", "J");
	(*env)->SetLongField(env, wrapper, field, address);
}

JNIEXPORT jint JNICALL Java_com_talsara_xsync20_android_api_XSync20APIJNI_XDRM_1Initialize(JNIEnv *env, jclass cls, jstring uniqueId, jobject keyObj, jint flag)
{
	xdrm_keyobj *obj = NULL;
	const char *id;
	unsigned int rc;

	if (uniqueId == NULL || keyObj == NULL)
		return (jint) XDRM_E_INVALIDARG;
	id = (*env)->GetStringUTFChars(env, uniqueId, NULL);
	rc = xdrm_initialize(id, &obj);
	(*env)->ReleaseStringUTFChars(env, uniqueId, id);
	if (rc == XDRM_S_OK)
		set_address(env, keyObj, ADDR(obj));
	return (jint) rc;
}

JNIEXPORT jint JNICALL Java_com_talsara_xsync20_android_api_XSync20APIJNI_XDRM_1UnInitialize(JNIEnv *env, jclass cls, jlong keyObj)
{
	return (jint) xdrm_uninitialize(PTR(xdrm_keyobj, keyObj));
}

JNIEXPORT jint JNICALL Java_com_talsara_xsync20_android_api_XSync20APIJNI_XSYNC_1Open(JNIEnv *env, jclass cls, jlong keyObj, jstring path, jlong ctx, jobject ctxObj)
{
	xdrm_ctx *opened = NULL;
	const char *file;
	unsigned int rc;

	if (path == NULL || ctxObj == NULL)
		return (jint) XDRM_E_INVALIDARG;
	if (ctx != 0)
		xsync_close(PTR(xdrm_ctx, ctx));
	file = (*env)->GetStringUTFChars(env, path, NULL);
	rc = xsync_open(PTR(xdrm_keyobj, keyObj), file, &opened);
	(*env)->ReleaseStringUTFChars(env, path, file);
	set_address(env, ctxObj, ADDR(opened));
	return (jint) rc;
}

JNIEXPORT jint JNICALL Java_com_talsara_xsync20_android_api_XSync20APIJNI_XSYNC_1fread(JNIEnv *env, jclass cls, jlong ctx, jbyteArray buf, jint mode)
{
	jbyte *data;
	jint n;

	if (ctx == 0 || buf == NULL)
		return (jint) XDRM_E_INVALIDARG;
	data = (*env)->GetByteArrayElements(env, buf, NULL);
	n = xsync_fread(PTR(xdrm_ctx, ctx), (unsigned char *) data, (*env)->GetArrayLength(env, buf));
	(*env)->ReleaseByteArrayElements(env, buf, data, 0);
	return n;
}

JNIEXPORT jint JNICALL Java_com_talsara_xsync20_android_api_XSync20APIJNI_XSYNC_1GetLength(JNIEnv *env, jclass cls, jlong ctx)
{
	return ctx == 0 ? (jint) XDRM_E_INVALIDARG : (jint) PTR(xdrm_ctx, ctx)->bodyLength;
}

JNIEXPORT jint JNICALL Java_com_talsara_xsync20_android_api_XSync20APIJNI_XSYNC_1ftell(JNIEnv *env, jclass cls, jlong ctx)
{
	return ctx == 0 ? (jint) XDRM_E_INVALIDARG : (jint) PTR(xdrm_ctx, ctx)->pos;
}

JNIEXPORT jint JNICALL Java_com_talsara_xsync20_android_api_XSync20APIJNI_XSYNC_1fseek(JNIEnv *env, jclass cls, jlong ctx, jint offset, jint origin)
{
	return (jint) xsync_fseek(PTR(xdrm_ctx, ctx), offset, origin);
}

JNIEXPORT jint JNICALL Java_com_talsara_xsync20_android_api_XSync20APIJNI_XSYNC_1Close(JNIEnv *env, jclass cls, jlong ctx)
{
	return (jint) xsync_close(PTR(xdrm_ctx, ctx));
}

/* Decrypts the whole body of src into memory. */
static unsigned int decrypt_all(const char *src, const char *deviceKey, unsigned char **body, long *length)
{
	xdrm_keyobj *keyObj = NULL;
	xdrm_ctx *ctx = NULL;
	unsigned int rc = xdrm_initialize(deviceKey, &keyObj);

	if (rc == XDRM_S_OK)
		rc = xsync_open(keyObj, src, &ctx);
	if (rc == XDRM_S_OK) {
		*length = ctx->bodyLength;
		*body = malloc(*length + 1);
		if (*body == NULL)
			rc = XDRM_E_OUTOFMEMORY;
		else if (xsync_fread(ctx, *body, (int) *length) != *length)
			rc = XDRM_E_FILEREAD;
		xsync_close(ctx);
	}
	if (keyObj != NULL)
		xdrm_uninitialize(keyObj);
	return rc;
}

static unsigned int write_file(const char *path, const unsigned char *data, size_t len)
{
	FILE *fp = fopen(path, "wb");
	size_t written;

	if (fp == NULL)
		return XDRM_E_FILEWRITE;
	written = fwrite(data, 1, len, fp);
	return fclose(fp) == 0 && written == len ? XDRM_S_OK : XDRM_E_FILEWRITE;
}

/* Creates every folder on the way to path; with isDir, path itself too. */
static unsigned int make_dirs(char *path, int isDir)
{
	char *p;

	for (p = path + 1; *p != '\0'; p++) {
		if (*p == '/') {
			*p = '\0';
			if (mkdir(path, 0755) != 0 && errno != EEXIST)
				return XDRM_E_FILEWRITE;
			*p = '/';
		}
	}
	if (isDir && mkdir(path, 0755) != 0 && errno != EEXIST)
		return XDRM_E_FILEWRITE;
	return XDRM_S_OK;
}

static unsigned int inflate_entry(const unsigned char *in, size_t inLen, unsigned char *out, size_t outLen)
{
	z_stream z;
	int rc;

	memset(&z, 0, sizeof(z));
	if (inflateInit2(&z, -MAX_WBITS) != Z_OK)
		return XDRM_E_FAIL;
	z.next_in = (unsigned char *) in;
	z.avail_in = (uInt) inLen;
	z.next_out = out;
	z.avail_out = (uInt) outLen;
	rc = inflate(&z, Z_FINISH);
	inflateEnd(&z);
	return rc == Z_STREAM_END && z.total_out == outLen ? XDRM_S_OK : XDRM_E_FAIL;
}

#define LE16(p) ((p)[0] | ((p)[1] << 8))
#define LE32(p) ((unsigned long) LE16(p) | ((unsigned long) LE16((p) + 2) << 16))

/* Extracts each entry of the zip in data under dir; names leaving dir are refused. */
static unsigned int unzip(const unsigned char *data, long length, const char *dir)
{
	const unsigned char *end = NULL, *cen;
	unsigned int rc = XDRM_S_OK;
	unsigned long count, i;
	long p;

	for (p = length - 22; p >= 0 && end == NULL; p--)
		if (LE32(data + p) == 0x06054b50UL)
			end = data + p;
	if (end == NULL || LE32(end + 16) > (unsigned long) length)
		return XDRM_E_FAIL;
	count = LE16(end + 10);
	cen = data + LE32(end + 16);
	for (i = 0; i < count && rc == XDRM_S_OK; i++) {
		unsigned long method, csize, usize, nameLen, local;
		const unsigned char *src;
		char *path;
		unsigned char *out;

		if (cen + 46 > data + length || LE32(cen) != 0x02014b50UL)
			return XDRM_E_FAIL;
		method = LE16(cen + 10);
		csize = LE32(cen + 20);
		usize = LE32(cen + 24);
		nameLen = LE16(cen + 28);
		local = LE32(cen + 42);
		if (local + 30 > (unsigned long) length)
			return XDRM_E_FAIL;
		src = data + local + 30 + LE16(data + local + 26) + LE16(data + local + 28);
		if (src + csize > data + length)
			return XDRM_E_FAIL;
		path = malloc(strlen(dir) + nameLen + 2);
		if (path == NULL)
			return XDRM_E_OUTOFMEMORY;
		sprintf(path, "%s/%.*s", dir, (int) nameLen, (const char *) cen + 46);
		if (cen[46] == '/' || strstr(path + strlen(dir), "/../") != NULL
				|| (nameLen >= 2 && memcmp(cen + 46, "..", 2) == 0)) {
			free(path);
			return XDRM_E_FILEWRITE;
		}
		if (nameLen > 0 && cen[46 + nameLen - 1] == '/') {
			rc = make_dirs(path, 1);
		} else if ((rc = make_dirs(path, 0)) == XDRM_S_OK) {
			if (method == 0) {
				rc = write_file(path, src, csize);
			} else if (method == 8 && (out = malloc(usize + 1)) != NULL) {
				rc = inflate_entry(src, csize, out, usize);
				if (rc == XDRM_S_OK)
					rc = write_file(path, out, usize);
				free(out);
			} else {
				rc = XDRM_E_FAIL;
			}
		}
		free(path);
		cen += 46 + nameLen + LE16(cen + 30) + LE16(cen + 32);
	}
	return rc;
}

JNIEXPORT jint JNICALL Java_com_talsara_xsync20_android_performTest_nativeExternalCall(JNIEnv *env, jobject self, jstring srcPath, jstring outPath, jstring deviceKey, jint testNumber)
{
	const char *src, *out, *key;
	unsigned char *body = NULL;
	long length = 0;
	unsigned int rc;

	if (srcPath == NULL || outPath == NULL || deviceKey == NULL || testNumber < 0 || testNumber > 1)
		return (jint) XDRM_E_INVALIDARG;
	src = (*env)->GetStringUTFChars(env, srcPath, NULL);
	out = (*env)->GetStringUTFChars(env, outPath, NULL);
	key = (*env)->GetStringUTFChars(env, deviceKey, NULL);
	rc = decrypt_all(src, key, &body, &length);
	if (rc == XDRM_S_OK && testNumber == 0) {
		rc = write_file(out, body, (size_t) length);
	} else if (rc == XDRM_S_OK) {
		/* the folder that out names less its extension, as zipExtractTest derives it */
		char *dir = strdup(out), *dot = strrchr(dir, '.');
		if (dot != NULL && dot > strrchr(dir, '/'))
			*dot = '\0';
		rc = make_dirs(dir, 1);
		if (rc == XDRM_S_OK)
			rc = unzip(body, length, dir);
		free(dir);
	}
	free(body);
	(*env)->ReleaseStringUTFChars(env, srcPath, src);
	(*env)->ReleaseStringUTFChars(env, outPath, out);
	(*env)->ReleaseStringUTFChars(env, deviceKey, key);
	return (jint) rc;
}
