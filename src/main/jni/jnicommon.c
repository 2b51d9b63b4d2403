/*
 * Shared helpers of libImsession.so (see jnicommon.h).
 */
#include "jnicommon.h"

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

void sb_init(strbuf *sb)
{
	sb->cap = 256;
	sb->len = 0;
	sb->data = malloc(sb->cap);
	sb->data[0] = 0;
}

void sb_append(strbuf *sb, const char *s, size_t n)
{
	if (sb->len + n + 1 > sb->cap) {
		while (sb->len + n + 1 > sb->cap)
			sb->cap *= 2;
		sb->data = realloc(sb->data, sb->cap);
	}
	memcpy(sb->data + sb->len, s, n);
	sb->len += n;
	sb->data[sb->len] = 0;
}

void sb_puts(strbuf *sb, const char *s)
{
	sb_append(sb, s, strlen(s));
}

void sb_free(strbuf *sb)
{
	free(sb->data);
	sb->data = NULL;
	sb->len = sb->cap = 0;
}

/* ---- MD5 (RFC 1321) ---- */

static const uint32_t md5_k[64] = {
	0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
	0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
	0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
	0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
	0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
	0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
	0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
	0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
};

static const int md5_r[64] = {
	7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
	5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
	4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
	6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
};

static void md5_block(uint32_t h[4], const unsigned char *p)
{
	uint32_t w[16], a = h[0], b = h[1], c = h[2], d = h[3];
	int i;

	for (i = 0; i < 16; i++)
		w[i] = (uint32_t)p[i * 4] | (uint32_t)p[i * 4 + 1] << 8
			| (uint32_t)p[i * 4 + 2] << 16 | (uint32_t)p[i * 4 + 3] << 24;
	for (i = 0; i < 64; i++) {
		uint32_t f, t;
		int g;
		if (i < 16) {
			f = (b & c) | (~b & d);
			g = i;
		} else if (i < 32) {
			f = (d & b) | (~d & c);
			g = (5 * i + 1) % 16;
		} else if (i < 48) {
			f = b ^ c ^ d;
			g = (3 * i + 5) % 16;
		} else {
			f = c ^ (b | ~d);
			g = (7 * i) % 16;
		}
		t = d;
		d = c;
		c = b;
		f = a + f + md5_k[i] + w[g];
		b = b + ((f << md5_r[i]) | (f >> (32 - md5_r[i])));
		a = t;
	}
	h[0] += a;
	h[1] += b;
	h[2] += c;
	h[3] += d;
}

void md5_hex(const unsigned char *data, size_t n, char out[33])
{
	static const char hex[] = "0123456789abcdef";
	uint32_t h[4] = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
	unsigned char tail[128];
	size_t i, full = n & ~(size_t)63, rest = n - full, tlen;
	uint64_t bits = (uint64_t)n * 8;

	for (i = 0; i < full; i += 64)
		md5_block(h, data + i);
	memset(tail, 0, sizeof tail);
	memcpy(tail, data + full, rest);
	tail[rest] = 0x80;
	tlen = rest < 56 ? 64 : 128;
	for (i = 0; i < 8; i++)
		tail[tlen - 8 + i] = (unsigned char)(bits >> (8 * i));
	md5_block(h, tail);
	if (tlen == 128)
		md5_block(h, tail + 64);
	for (i = 0; i < 16; i++) {
		unsigned char byte = (unsigned char)(h[i / 4] >> (8 * (i % 4)));
		out[i * 2] = hex[byte >> 4];
		out[i * 2 + 1] = hex[byte & 15];
	}
	out[32] = 0;
}

/* ---- Java String <-> UTF-8 (real UTF-8, not JNI's modified UTF-8) ---- */

char *jstring_utf8(JNIEnv *env, jstring s)
{
	jsize n, i;
	jchar *u;
	char *out, *o;

	if (s == NULL)
		return strdup("");
	n = (*env)->GetStringLength(env, s);
	u = malloc(sizeof(jchar) * (n + 1));
	(*env)->GetStringRegion(env, s, 0, n, u);
	out = o = malloc((size_t)n * 3 + 1);
	for (i = 0; i < n; i++) {
		uint32_t c = u[i];
		if (c >= 0xd800 && c < 0xdc00 && i + 1 < n && u[i + 1] >= 0xdc00 && u[i + 1] < 0xe000) {
			c = 0x10000 + ((c - 0xd800) << 10) + (u[i + 1] - 0xdc00);
			i++;
		} else if (c >= 0xd800 && c < 0xe000) {
			c = 0xfffd;
		}
		if (c < 0x80) {
			*o++ = (char)c;
		} else if (c < 0x800) {
			*o++ = (char)(0xc0 | c >> 6);
			*o++ = (char)(0x80 | (c & 0x3f));
		} else if (c < 0x10000) {
			*o++ = (char)(0xe0 | c >> 12);
			*o++ = (char)(0x80 | ((c >> 6) & 0x3f));
			*o++ = (char)(0x80 | (c & 0x3f));
		} else {
			*o++ = (char)(0xf0 | c >> 18);
			*o++ = (char)(0x80 | ((c >> 12) & 0x3f));
			*o++ = (char)(0x80 | ((c >> 6) & 0x3f));
			*o++ = (char)(0x80 | (c & 0x3f));
		}
	}
	*o = 0;
	free(u);
	return out;
}

jstring utf8_jstring(JNIEnv *env, const char *s, size_t n)
{
	const unsigned char *p = (const unsigned char *)s, *end = p + n;
	jchar *u = malloc(sizeof(jchar) * (n + 1));
	jsize k = 0;
	jstring r;

	while (p < end) {
		uint32_t c = *p;
		int more;
		if (c < 0x80) {
			more = 0;
		} else if ((c & 0xe0) == 0xc0) {
			more = 1;
			c &= 0x1f;
		} else if ((c & 0xf0) == 0xe0) {
			more = 2;
			c &= 0x0f;
		} else if ((c & 0xf8) == 0xf0) {
			more = 3;
			c &= 0x07;
		} else {
			u[k++] = 0xfffd;
			p++;
			continue;
		}
		if (end - p <= more) {
			u[k++] = 0xfffd;
			break;
		}
		{
			int j, ok = 1;
			for (j = 1; j <= more; j++) {
				if ((p[j] & 0xc0) != 0x80) {
					ok = 0;
					break;
				}
				c = (c << 6) | (p[j] & 0x3f);
			}
			if (!ok) {
				u[k++] = 0xfffd;
				p++;
				continue;
			}
		}
		p += more + 1;
		if (c >= 0x10000) {
			c -= 0x10000;
			u[k++] = (jchar)(0xd800 + (c >> 10));
			u[k++] = (jchar)(0xdc00 + (c & 0x3ff));
		} else {
			u[k++] = (jchar)c;
		}
	}
	r = (*env)->NewString(env, u, k);
	free(u);
	return r;
}

/* ---- settings ---- */

char *read_setting(JNIEnv *env, const char *prop, const char *envname)
{
	char *value = NULL;
	const char *e;
	jclass sys = (*env)->FindClass(env, "java/lang/System");

	if (sys != NULL) {
		jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
				"(Ljava/lang/String;)Ljava/lang/String;");
		if (get != NULL) {
			jstring key = (*env)->NewStringUTF(env, prop);
			jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key);
			if ((*env)->ExceptionCheck(env))
				(*env)->ExceptionClear(env);
			else if (v != NULL) {
				value = jstring_utf8(env, v);
				(*env)->DeleteLocalRef(env, v);
			}
			(*env)->DeleteLocalRef(env, key);
		}
		(*env)->DeleteLocalRef(env, sys);
	}
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	if (value != NULL && value[0] != 0)
		return value;
	free(value);
	e = getenv(envname);
	if (e != NULL && e[0] != 0)
		return strdup(e);
	return NULL;
}

/* ---- TCP ---- */

static void set_timeout(int fd, int opt, int seconds)
{
	struct timeval tv = { seconds, 0 };

	if (seconds > 0)
		setsockopt(fd, SOL_SOCKET, opt, &tv, sizeof tv);
}

int tcp_connect(const char *host, const char *port, int connect_ms, int send_s, int recv_s)
{
	struct addrinfo hints, *res, *ai;
	int fd = -1;

	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &res) != 0)
		return -1;
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		int flags, err = 0;
		socklen_t elen = sizeof err;
		struct pollfd pfd;

		fd = socket(ai->ai_family, ai->ai_socktype | SOCK_CLOEXEC, ai->ai_protocol);
		if (fd < 0)
			continue;
		flags = fcntl(fd, F_GETFL);
		fcntl(fd, F_SETFL, flags | O_NONBLOCK);
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
			fcntl(fd, F_SETFL, flags);
			break;
		}
		if (errno == EINPROGRESS) {
			pfd.fd = fd;
			pfd.events = POLLOUT;
			if (poll(&pfd, 1, connect_ms) == 1
					&& getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &elen) == 0 && err == 0) {
				fcntl(fd, F_SETFL, flags);
				break;
			}
		}
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	if (fd >= 0) {
		set_timeout(fd, SO_RCVTIMEO, recv_s);
		set_timeout(fd, SO_SNDTIMEO, send_s);
	}
	return fd;
}

int send_all(int fd, const char *p, size_t n)
{
	while (n > 0) {
		ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
		if (w < 0 && errno == EINTR)
			continue;
		if (w <= 0)
			return -1;
		p += w;
		n -= (size_t)w;
	}
	return 0;
}
