/*
 * Stand-in for the maker's native XSync20 engine (see xsync20_engine.h): the XSync file format
 * as XSyncSimplePackager writes it, with the license rules of XSyncLicense.usable.
 */
#define _GNU_SOURCE
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "xsync20_engine.h"

#define SIGN_SIZE 32

unsigned int xdrm_initialize(const char *uniqueId, xdrm_keyobj **keyObj)
{
	xdrm_keyobj *obj;

	if (uniqueId == NULL || keyObj == NULL)
		return XDRM_E_INVALIDARG;
	obj = malloc(sizeof(*obj));
	if (obj == NULL)
		return XDRM_E_OUTOFMEMORY;
	xsync_derive_key((const unsigned char *) uniqueId, strlen(uniqueId), obj->key);
	*keyObj = obj;
	return XDRM_S_OK;
}

unsigned int xdrm_uninitialize(xdrm_keyobj *keyObj)
{
	if (keyObj == NULL)
		return XDRM_E_KEY_NOTINITED;
	free(keyObj);
	return XDRM_S_OK;
}

static unsigned long little_endian(const unsigned char *b)
{
	return b[0] | (b[1] << 8) | (b[2] << 16) | ((unsigned long) b[3] << 24);
}

/* Reads a 4-byte length and that many bytes, decrypted with a state made from key. */
static char *read_block(FILE *fp, const unsigned char *key, size_t keyLen, unsigned long len)
{
	unsigned char state[256];
	char *data = malloc(len + 1);

	if (data == NULL || fread(data, 1, len, fp) != len) {
		free(data);
		return NULL;
	}
	xsync_state_init(state, key, keyLen);
	xsync_cipher(state, (unsigned char *) data, 0, len);
	data[len] = '\0';
	return data;
}

/* The text of <name>...</name>, or NULL. */
static char *element(const char *xml, const char *name, char *out, size_t size)
{
	char tag[64];
	const char *begin, *end;

	snprintf(tag, sizeof(tag), "<%s>", name);
	begin = strstr(xml, tag);
	if (begin == NULL)
		return NULL;
	begin += strlen(tag);
	snprintf(tag, sizeof(tag), "</%s>", name);
	end = strstr(begin, tag);
	if (end == NULL || (size_t) (end - begin) >= size)
		return NULL;
	memcpy(out, begin, end - begin);
	out[end - begin] = '\0';
	return out;
}

/* The value of attribute name inside the tag that starts at tag, or NULL. */
static char *attribute(const char *tag, const char *name, char *out, size_t size)
{
	char key[64];
	const char *end = strchr(tag, '>'), *begin, *quote;

	snprintf(key, sizeof(key), "%s=\"", name);
	begin = strstr(tag, key);
	if (begin == NULL || end == NULL || begin > end)
		return NULL;
	begin += strlen(key);
	quote = strchr(begin, '"');
	if (quote == NULL || (size_t) (quote - begin) >= size)
		return NULL;
	memcpy(out, begin, quote - begin);
	out[quote - begin] = '\0';
	return out;
}

/* yyyy-MM-dd-HH-mm-ss in local time, as LicenseInfo reads it; -1 when it doesn't parse. */
static time_t license_date(const char *text)
{
	struct tm tm;

	memset(&tm, 0, sizeof(tm));
	if (sscanf(text, "%d-%d-%d-%d-%d-%d", &tm.tm_year, &tm.tm_mon, &tm.tm_mday,
			&tm.tm_hour, &tm.tm_min, &tm.tm_sec) != 6)
		return (time_t) -1;
	tm.tm_year -= 1900;
	tm.tm_mon -= 1;
	tm.tm_isdst = -1;
	return mktime(&tm);
}

/* The rule of XSyncLicense.usable: a SUBSCRIPTION window, else COUNT -1, else refused. */
static unsigned int check_license(const char *license, time_t now)
{
	char value[64];
	const char *p = license, *subscription = NULL, *count = NULL;

	while ((p = strstr(p, "<PERMISSION")) != NULL) {
		if (attribute(p, "NAME", value, sizeof(value)) != NULL) {
			if (strcmp(value, "SUBSCRIPTION") == 0 && subscription == NULL)
				subscription = p;
			else if (strcmp(value, "COUNT") == 0 && count == NULL)
				count = p;
		}
		p++;
	}
	if (subscription != NULL) {
		time_t begin, end;
		if (attribute(subscription, "BEGINDATE", value, sizeof(value)) == NULL
				|| (begin = license_date(value)) == (time_t) -1)
			return XDRM_ERR_LIC_INVALIDRIGHT;
		if (attribute(subscription, "ENDDATE", value, sizeof(value)) == NULL
				|| (end = license_date(value)) == (time_t) -1)
			return XDRM_ERR_LIC_INVALIDRIGHT;
		if (begin > now)
			return XDRM_ERR_LIC_NOT_YET_VALID;
		if (end < now)
			return XDRM_ERR_LIC_EXPIRED;
		return XDRM_S_OK;
	}
	if (count != NULL && attribute(count, "VALUE", value, sizeof(value)) != NULL && atoi(value) == -1)
		return XDRM_S_OK;
	return XDRM_ERR_LIC_EXPIRED;
}

static unsigned int parse(FILE *fp, const xdrm_keyobj *keyObj, xdrm_ctx *ctx)
{
	unsigned char sign[SIGN_SIZE], size[4], cek[XSYNC_BLOCK];
	char version[12], value[2 * XSYNC_BLOCK + 1];
	char *meta, *license, *text;
	unsigned long metaLen, licLen;
	size_t cekLen, i;
	unsigned int rc;

	if (fread(sign, 1, SIGN_SIZE, fp) != SIGN_SIZE || memcmp(sign, "XsYnCdRm", 8) != 0)
		return XDRM_ERR_NOTPROTECTED;
	memcpy(version, sign + 8, 11);
	version[11] = '\0';
	if (strcmp("02.00.01.00", version) < 0)
		return XDRM_ERR_NOTSUPPORTED;
	ctx->cipherSize = sign[19] == 0 ? 64 : XSYNC_BLOCK;
	metaLen = little_endian(sign + 28);

	meta = read_block(fp, keyObj->key, XSYNC_KEY_SIZE, metaLen);
	if (meta == NULL)
		return XDRM_E_FILEREAD;
	for (text = meta; *text != '\0' && (unsigned char) *text <= ' '; text++)
		;
	if (strncmp(text, "<MADRMCONTENT>", 14) != 0) {
		free(meta);
		return XDRM_INVALID_DEVICEKEY;
	}
	ctx->skipOffset = element(text, "SKIPOFFSET", value, sizeof(value)) ? atoi(value) : 0;
	free(meta);

	if (fread(size, 1, 4, fp) != 4)
		return XDRM_E_FILEREAD;
	licLen = little_endian(size);
	license = read_block(fp, keyObj->key, XSYNC_KEY_SIZE, licLen);
	if (license == NULL)
		return XDRM_E_FILEREAD;
	text = element(license, "PACKKEY", value, sizeof(value));
	cekLen = text ? strlen(text) / 2 : 0;
	if (cekLen == 0 || (cekLen & (cekLen - 1)) != 0) {
		free(license);
		return XDRM_ERR_LIC_INVALIDRIGHT;
	}
	for (i = 0; i < cekLen; i++) {
		unsigned int byte;
		sscanf(text + 2 * i, "%2x", &byte);
		cek[i] = (unsigned char) byte;
	}
	rc = check_license(license, time(NULL));
	free(license);
	if (rc != XDRM_S_OK)
		return rc;

	xsync_state_init(ctx->cekState, cek, cekLen);
	ctx->bodyOffset = SIGN_SIZE + metaLen + 4 + licLen;
	fseek(fp, 0, SEEK_END);
	ctx->bodyLength = ftell(fp) - ctx->bodyOffset;
	ctx->pos = 0;
	return XDRM_S_OK;
}

unsigned int xsync_open(const xdrm_keyobj *keyObj, const char *path, xdrm_ctx **ctx)
{
	xdrm_ctx *opened;
	unsigned int rc;

	if (keyObj == NULL)
		return XDRM_E_KEY_NOTINITED;
	if (path == NULL || ctx == NULL)
		return XDRM_E_INVALIDARG;
	opened = calloc(1, sizeof(*opened));
	if (opened == NULL)
		return XDRM_E_OUTOFMEMORY;
	opened->fp = fopen(path, "rb");
	if (opened->fp == NULL) {
		free(opened);
		return XDRM_E_FILENOTFOUND;
	}
	rc = parse(opened->fp, keyObj, opened);
	if (rc != XDRM_S_OK) {
		fclose(opened->fp);
		free(opened);
		return rc;
	}
	*ctx = opened;
	return XDRM_S_OK;
}

int xsync_fread(xdrm_ctx *ctx, unsigned char *buf, int len)
{
	unsigned char block[XSYNC_BLOCK], state[256];
	int done = 0;

	if (ctx == NULL || buf == NULL || len < 0)
		return (int) XDRM_E_INVALIDARG;
	while (done < len && ctx->pos < ctx->bodyLength) {
		long index = ctx->pos / XSYNC_BLOCK;
		int inBlock = (int) (ctx->pos % XSYNC_BLOCK), start = ctx->skipOffset % XSYNC_BLOCK;
		size_t got, n;

		if (fseek(ctx->fp, ctx->bodyOffset + index * XSYNC_BLOCK, SEEK_SET) != 0)
			return (int) XDRM_E_FILEREAD;
		got = fread(block, 1, XSYNC_BLOCK, ctx->fp);
		if (got <= (size_t) inBlock)
			break;
		/* as XSyncInputStream: blocks before the skip block stay plain */
		if (index >= ctx->skipOffset / XSYNC_BLOCK && start < XSYNC_BLOCK) {
			memcpy(state, ctx->cekState, sizeof(state));
			xsync_cipher(state, block, start,
					start + ctx->cipherSize > XSYNC_BLOCK ? XSYNC_BLOCK - start : ctx->cipherSize);
		}
		n = got - inBlock;
		if (n > (size_t) (len - done))
			n = len - done;
		memcpy(buf + done, block + inBlock, n);
		done += (int) n;
		ctx->pos += (long) n;
	}
	return done;
}

unsigned int xsync_fseek(xdrm_ctx *ctx, long offset, int origin)
{
	long base;

	if (ctx == NULL)
		return XDRM_E_INVALIDARG;
	base = origin == SEEK_CUR ? ctx->pos : origin == SEEK_END ? ctx->bodyLength : 0;
	if (base + offset < 0)
		return XDRM_E_INVALIDARG;
	ctx->pos = base + offset > ctx->bodyLength ? ctx->bodyLength : base + offset;
	return XDRM_S_OK;
}

unsigned int xsync_close(xdrm_ctx *ctx)
{
	if (ctx == NULL)
		return XDRM_E_INVALIDARG;
	fclose(ctx->fp);
	free(ctx);
	return XDRM_S_OK;
}
