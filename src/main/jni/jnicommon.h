/*
 * Shared helpers of libImsession.so: MD5, Java String <-> UTF-8, the settings
 * (system property first, then the environment variable), a growable buffer and TCP.
 */
#ifndef JNICOMMON_H
#define JNICOMMON_H

#include <jni.h>
#include <stddef.h>

typedef struct {
	char *data;
	size_t len;
	size_t cap;
} strbuf;

void sb_init(strbuf *sb);
void sb_append(strbuf *sb, const char *s, size_t n);
void sb_puts(strbuf *sb, const char *s);
void sb_free(strbuf *sb);

/* lowercase hex MD5 of n bytes into out (33 bytes with the NUL) */
void md5_hex(const unsigned char *data, size_t n, char out[33]);

/* UTF-8 copy of a Java String (malloc'd, NUL-terminated; "" for null) */
char *jstring_utf8(JNIEnv *env, jstring s);
/* Java String from n bytes of UTF-8 (bad bytes become U+FFFD) */
jstring utf8_jstring(JNIEnv *env, const char *s, size_t n);

/* the setting: System.getProperty(prop), else getenv(envname); malloc'd or NULL */
char *read_setting(JNIEnv *env, const char *prop, const char *envname);

/* blocking TCP socket to host:port, connected within connect_ms; sends and receives then give
 * up after send_s and recv_s seconds (0: no limit). -1 when no address connects. */
int tcp_connect(const char *host, const char *port, int connect_ms, int send_s, int recv_s);
/* all n bytes, or -1 */
int send_all(int fd, const char *p, size_t n);

#endif
