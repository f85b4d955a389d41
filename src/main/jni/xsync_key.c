#include "xsync_key.h"

void xsync_derive_key(const unsigned char *info, size_t len, unsigned char key[XSYNC_KEY_SIZE])
{
	unsigned char s[256];
	unsigned int i, j = 0, k, n;
	size_t p;

	for (i = 0; i < 256; i++)
		s[i] = (unsigned char) i;
	/* every byte of info, and its length, stirs the table */
	for (p = 0; p < len || p < 256; p++) {
		i = p & 0xFF;
		j = (j + s[i] + (len ? info[p % len] : 0) + (unsigned int) (len >> (8 * (p & 3)))) & 0xFF;
		k = s[i];
		s[i] = s[j];
		s[j] = (unsigned char) k;
	}
	/* drop the first 256 bytes of the stream, then take the key */
	i = j = 0;
	for (n = 0; n < 256 + XSYNC_KEY_SIZE; n++) {
		i = (i + 1) & 0xFF;
		j = (j + s[i]) & 0xFF;
		k = s[i];
		s[i] = s[j];
		s[j] = (unsigned char) k;
		if (n >= 256)
			key[n - 256] = s[(s[i] + s[j]) & 0xFF];
	}
}

void xsync_state_init(unsigned char state[256], const unsigned char *key, size_t keyLen)
{
	unsigned int i, j = 0, t;
	size_t k = 0;

	for (i = 0; i < 256; i++)
		state[i] = (unsigned char) i;
	for (i = 0; i < 256; i++) {
		t = state[i];
		j = (j + t + key[k]) & 0xFF;
		state[i] = state[j];
		state[j] = (unsigned char) t;
		k = (k + 1) & (keyLen - 1);
	}
}

void xsync_cipher(unsigned char state[256], unsigned char *buf, size_t start, size_t size)
{
	unsigned int i = 0, j = 0, v;
	size_t p;

	for (p = start; p < start + size; p++) {
		i = (i + 1) & 0xFF;
		v = state[i];
		j = (j + v) & 0xFF;
		state[i] = state[j];
		state[j] = (unsigned char) v;
		buf[p] ^= state[(state[i] + v) & 0xFF];
	}
}
