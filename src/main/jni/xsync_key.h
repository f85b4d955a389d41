/*
 * Key derivation and the RC4 transform of XSync, shared by libxsync-keygen and the engine
 * stand-in.
 */
#ifndef XSYNC_KEY_H
#define XSYNC_KEY_H

#include <stddef.h>

#define XSYNC_KEY_SIZE 256

/* Derives XSYNC_KEY_SIZE bytes from every byte of info. */
void xsync_derive_key(const unsigned char *info, size_t len, unsigned char key[XSYNC_KEY_SIZE]);

/* The state table of XSyncCipherState: the key's length must be a power of two. */
void xsync_state_init(unsigned char state[256], const unsigned char *key, size_t keyLen);

/* XSyncCipher.cipherJava: ciphers buf[start, start + size) and moves the state on. */
void xsync_cipher(unsigned char state[256], unsigned char *buf, size_t start, size_t size);

#endif
