/*
 * Stand-in for the maker's native XSync20 engine, which can't be had: opens XSync files with a
 * key object made from the device key and reads their plain body. Only what the project calls.
 */
#ifndef XSYNC20_ENGINE_H
#define XSYNC20_ENGINE_H

#include <stdio.h>
#include "xsync_key.h"

#define XDRM_S_OK                   0x00000000u
#define XDRM_E_FAIL                 0x80004005u
#define XDRM_E_INVALIDARG           0x80070057u
#define XDRM_E_OUTOFMEMORY          0x80000002u
#define XDRM_E_FILENOTFOUND         0x80030002u
#define XDRM_E_FILEREAD             0x8004C502u
#define XDRM_E_FILEWRITE            0x8004C503u
#define XDRM_E_KEY_NOTINITED        0x8004C103u
#define XDRM_ERR_NOTPROTECTED       0x8004C301u
#define XDRM_ERR_NOTSUPPORTED       0x8004C302u
#define XDRM_ERR_LIC_INVALIDRIGHT   0x8004C601u
#define XDRM_ERR_LIC_EXPIRED        0x8004C602u
#define XDRM_INVALID_DEVICEKEY      0x8004C701u
#define XDRM_ERR_LIC_NOT_YET_VALID  0x8004C702u

#define XSYNC_BLOCK 512

typedef struct {
	unsigned char key[XSYNC_KEY_SIZE];
} xdrm_keyobj;

typedef struct {
	FILE *fp;
	long bodyOffset;
	long bodyLength;
	long pos;
	int skipOffset;
	int cipherSize;
	unsigned char cekState[256];
} xdrm_ctx;

unsigned int xdrm_initialize(const char *uniqueId, xdrm_keyobj **keyObj);
unsigned int xdrm_uninitialize(xdrm_keyobj *keyObj);
unsigned int xsync_open(const xdrm_keyobj *keyObj, const char *path, xdrm_ctx **ctx);
/* Returns the count read, 0 at the end, or an error code (negative as an int). */
int xsync_fread(xdrm_ctx *ctx, unsigned char *buf, int len);
unsigned int xsync_fseek(xdrm_ctx *ctx, long offset, int origin);
unsigned int xsync_close(xdrm_ctx *ctx);

#endif
