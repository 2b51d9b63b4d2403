/*
 * IM natives of com.prirabex.voicegames.voip.ImSession (part of libImsession.so).
 *
 * Speaks the project's line protocol (TCP, UTF-8 lines, TAB-separated fields, free-text
 * fields percent-encoded) with the IM server: Login connects to yuai.im / YUAI_IM (host:port)
 * when set, else to the host and port Java gives, and sends LOGIN. A detached reader thread per
 * connection, attached to the JVM as a daemon, turns server lines into ImSession's static on*
 * callbacks. The class and its method ids are cached on load (FindClass on a native thread
 * would not see the class loader that loaded ImSession). Writes are serialised by one mutex.
 * A connection that can't be made, or ends before the login answer or while logged in (not
 * after KICKOFF or Close), calls onTransportFailed: the service then tries the next server.
 *
 * GetLoginStatus: 0 idle, 1 logged in, 2 connecting, 3 failed.
 */
#include "jnicommon.h"

#include <ctype.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define CONNECT_TIMEOUT_MS 10000
#define SEND_TIMEOUT_S 10
#define MAX_MISSED_PINGS 3
#define PONG_GRACE_S 5   /* a burst of pings is no proof of a dead link */
#define MAX_FIELDS 16

enum { ST_IDLE = 0, ST_LOGGED_IN = 1, ST_CONNECTING = 2, ST_FAILED = 3 };

typedef struct conn {
	int fd;
	int closed;   /* Close/LoginOut/a newer Login dropped it: report nothing more */
	int kicked;   /* KICKOFF seen: its end is no transport failure */
	char *host;
	char *port;
	char *login_line;
} conn;

static JavaVM *g_vm;

static pthread_mutex_t g_cache_mu = PTHREAD_MUTEX_INITIALIZER;
static jclass g_cls;
static jmethodID m_onLoginResp, m_onKickOff, m_onRecvMsg, m_onSendMsgFailed, m_onNatRequest,
		m_onNatReply, m_onNatStop, m_onRtpStart, m_onTalkRegistResp, m_onTalkRandomFriend,
		m_onRecvCall, m_onClearCall, m_onTalkQueryResp, m_onlineQueryResp, m_onTransportFailed;

static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static conn *g_conn;
static int g_status = ST_IDLE;
static int g_missed_pings;
static time_t g_first_missed;   /* when the oldest unanswered PING went out */
static jlong g_last_msgid;

/* ---- class cache ---- */

static jmethodID static_method(JNIEnv *env, jclass cls, const char *name, const char *sig)
{
	jmethodID id = (*env)->GetStaticMethodID(env, cls, name, sig);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		id = NULL;
	}
	return id;
}

static void cache_class(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&g_cache_mu);
	if (g_cls == NULL && cls != NULL) {
		g_cls = (jclass)(*env)->NewGlobalRef(env, cls);
		m_onLoginResp = static_method(env, cls, "onLoginResp", "(ILjava/lang/String;)V");
		m_onKickOff = static_method(env, cls, "onKickOff", "(Ljava/lang/String;)V");
		m_onRecvMsg = static_method(env, cls, "onRecvMsg",
				"(Ljava/lang/String;JLjava/lang/String;Ljava/lang/String;II)V");
		m_onSendMsgFailed = static_method(env, cls, "onSendMsgFailed",
				"(Ljava/lang/String;Ljava/lang/String;)V");
		m_onNatRequest = static_method(env, cls, "onNatRequest", "(Ljava/lang/String;I)V");
		m_onNatReply = static_method(env, cls, "onNatReply", "(Ljava/lang/String;)V");
		m_onNatStop = static_method(env, cls, "onNatStop", "(I)V");
		m_onRtpStart = static_method(env, cls, "onRtpStart", "(Ljava/lang/String;III)V");
		m_onTalkRegistResp = static_method(env, cls, "onTalkRegistResp", "(ILjava/lang/String;)V");
		m_onTalkRandomFriend = static_method(env, cls, "onTalkRandomFriend", "(Ljava/lang/String;)V");
		m_onRecvCall = static_method(env, cls, "onRecvCall", "(Ljava/lang/String;II)V");
		m_onClearCall = static_method(env, cls, "onClearCall", "(II)V");
		m_onTalkQueryResp = static_method(env, cls, "onTalkQueryResp", "(ILjava/lang/String;)V");
		m_onlineQueryResp = static_method(env, cls, "onlineQueryResp", "(ILjava/lang/String;)V");
		m_onTransportFailed = static_method(env, cls, "onTransportFailed", "()V");
	}
	pthread_mutex_unlock(&g_cache_mu);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	jclass cls;

	g_vm = vm;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_VERSION_1_6;
	/* here FindClass uses the loader of the class that loads the library */
	cls = (*env)->FindClass(env, "com/prirabex/voicegames/voip/ImSession");
	if (cls != NULL) {
		cache_class(env, cls);
		(*env)->DeleteLocalRef(env, cls);
	} else {
		(*env)->ExceptionClear(env);
	}
	return JNI_VERSION_1_6;
}

/* ---- helpers ---- */

static char *pct_decode(const char *s)
{
	char *out = malloc(strlen(s) + 1), *o = out;

	while (*s) {
		if (s[0] == '%' && isxdigit((unsigned char)s[1]) && isxdigit((unsigned char)s[2])) {
			char hex[3] = { s[1], s[2], 0 };
			*o++ = (char)strtol(hex, NULL, 16);
			s += 3;
			continue;
		}
		/* a '+' is a space, as Java's URLEncoder writes it (RFC 3986 encoding sends %2B) */
		*o++ = *s == '+' ? ' ' : *s;
		s++;
	}
	*o = 0;
	return out;
}

/* a field as sent: TAB, CR and LF would break the line, so they become spaces */
static void line_field(strbuf *line, const char *v)
{
	sb_append(line, "\t", 1);
	for (; *v; v++)
		sb_append(line, (*v == '\t' || *v == '\r' || *v == '\n') ? " " : v, 1);
}

static void line_jstr(JNIEnv *env, strbuf *line, jstring s)
{
	char *u = jstring_utf8(env, s);
	line_field(line, u);
	free(u);
}

static void line_long(strbuf *line, jlong v)
{
	char num[32];
	snprintf(num, sizeof num, "%lld", (long long)v);
	line_field(line, num);
}

/* call with g_mu held: write one line to the current connection; a failed write ends it */
static int write_line_locked(strbuf *line)
{
	if (g_conn == NULL || g_conn->fd < 0)
		return -1;
	sb_append(line, "\n", 1);
	if (send_all(g_conn->fd, line->data, line->len) != 0) {
		shutdown(g_conn->fd, SHUT_RDWR);   /* the reader sees the end and reports it */
		return -1;
	}
	return 0;
}

/* send a command when logged in; frees the line */
static int send_command(strbuf *line)
{
	int rc = -1;

	pthread_mutex_lock(&g_mu);
	if (g_status == ST_LOGGED_IN)
		rc = write_line_locked(line);
	pthread_mutex_unlock(&g_mu);
	sb_free(line);
	return rc;
}

static void cmd_begin(strbuf *line, const char *cmd)
{
	sb_init(line);
	sb_puts(line, cmd);
}

/* a command without fields */
static void send_bare(const char *cmd)
{
	strbuf line;
	cmd_begin(&line, cmd);
	send_command(&line);
}

/* a command with a number and a text */
static void send_num_text(JNIEnv *env, const char *cmd, jlong num, jstring text)
{
	strbuf line;
	cmd_begin(&line, cmd);
	line_long(&line, num);
	line_jstr(env, &line, text);
	send_command(&line);
}

/* call with g_mu held: drop the current connection without any callback */
static void drop_conn_locked(void)
{
	if (g_conn != NULL) {
		g_conn->closed = 1;
		if (g_conn->fd >= 0)
			shutdown(g_conn->fd, SHUT_RDWR);
		g_conn = NULL;
	}
	g_status = ST_IDLE;
}

/* ---- callbacks (reader thread) ---- */

static void check_exception(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static jstring jtext(JNIEnv *env, const char *s)
{
	return utf8_jstring(env, s, strlen(s));
}

static jstring jfree_text(JNIEnv *env, const char *s)
{
	char *d = pct_decode(s);
	jstring r = jtext(env, d);
	free(d);
	return r;
}

static int to_int(const char *s)
{
	return (int)strtol(s, NULL, 10);
}

static void cb_int_text(JNIEnv *env, jmethodID m, const char *num, const char *freetext)
{
	if (m != NULL) {
		(*env)->CallStaticVoidMethod(env, g_cls, m, (jint)to_int(num), jfree_text(env, freetext));
		check_exception(env);
	}
}

static void cb_text(JNIEnv *env, jmethodID m, jstring s)
{
	if (m != NULL) {
		(*env)->CallStaticVoidMethod(env, g_cls, m, s);
		check_exception(env);
	}
}

/* one server line; f[0] is the command, n the number of fields */
static void dispatch(JNIEnv *env, conn *c, char **f, int n)
{
	const char *cmd = f[0];
	int i;
	static const char *empty = "";

	for (i = n; i < MAX_FIELDS; i++)
		f[i] = (char *)empty;   /* missing fields read as "" */
	if ((*env)->PushLocalFrame(env, 16) != 0) {
		(*env)->ExceptionClear(env);
		return;
	}
	if (strcmp(cmd, "LOGINRESP") == 0) {
		int result = to_int(f[1]);
		pthread_mutex_lock(&g_mu);
		if (g_conn == c) {
			g_status = result == 1 ? ST_LOGGED_IN : ST_FAILED;
			g_missed_pings = 0;
		}
		pthread_mutex_unlock(&g_mu);
		cb_int_text(env, m_onLoginResp, f[1], f[2]);
	} else if (strcmp(cmd, "PONG") == 0) {
		pthread_mutex_lock(&g_mu);
		if (g_conn == c)
			g_missed_pings = 0;
		pthread_mutex_unlock(&g_mu);
	} else if (strcmp(cmd, "KICKOFF") == 0) {
		pthread_mutex_lock(&g_mu);
		c->kicked = 1;
		if (g_conn == c)
			g_status = ST_IDLE;
		pthread_mutex_unlock(&g_mu);
		cb_text(env, m_onKickOff, jfree_text(env, f[1]));
	} else if (strcmp(cmd, "RECVMSG") == 0) {
		if (m_onRecvMsg != NULL) {
			(*env)->CallStaticVoidMethod(env, g_cls, m_onRecvMsg, jtext(env, f[1]),
					(jlong)strtoll(f[2], NULL, 10), jtext(env, f[3]), jtext(env, f[4]),
					(jint)to_int(f[5]), (jint)to_int(f[6]));
			check_exception(env);
		}
	} else if (strcmp(cmd, "MSGNACK") == 0) {
		if (m_onSendMsgFailed != NULL) {
			(*env)->CallStaticVoidMethod(env, g_cls, m_onSendMsgFailed, jtext(env, f[1]),
					jtext(env, f[2]));
			check_exception(env);
		}
	} else if (strcmp(cmd, "NATREQUEST") == 0) {
		if (m_onNatRequest != NULL) {
			(*env)->CallStaticVoidMethod(env, g_cls, m_onNatRequest, jtext(env, f[1]),
					(jint)to_int(f[2]));
			check_exception(env);
		}
	} else if (strcmp(cmd, "NATREPLY") == 0) {
		cb_text(env, m_onNatReply, jtext(env, f[1]));
	} else if (strcmp(cmd, "NATSTOP") == 0) {
		if (m_onNatStop != NULL) {
			(*env)->CallStaticVoidMethod(env, g_cls, m_onNatStop, (jint)to_int(f[1]));
			check_exception(env);
		}
	} else if (strcmp(cmd, "RTPSTART") == 0) {
		if (m_onRtpStart != NULL) {
			(*env)->CallStaticVoidMethod(env, g_cls, m_onRtpStart, jtext(env, f[1]),
					(jint)to_int(f[2]), (jint)to_int(f[3]), (jint)to_int(f[4]));
			check_exception(env);
		}
	} else if (strcmp(cmd, "TALKREGRESP") == 0) {
		cb_int_text(env, m_onTalkRegistResp, f[1], f[2]);
	} else if (strcmp(cmd, "TALKFRIEND") == 0) {
		cb_text(env, m_onTalkRandomFriend, jtext(env, f[1]));
	} else if (strcmp(cmd, "RECVCALL") == 0) {
		if (m_onRecvCall != NULL) {
			(*env)->CallStaticVoidMethod(env, g_cls, m_onRecvCall, jtext(env, f[1]),
					(jint)to_int(f[2]), (jint)to_int(f[3]));
			check_exception(env);
		}
	} else if (strcmp(cmd, "CLEARCALL") == 0) {
		if (m_onClearCall != NULL) {
			(*env)->CallStaticVoidMethod(env, g_cls, m_onClearCall, (jint)to_int(f[1]),
					(jint)to_int(f[2]));
			check_exception(env);
		}
	} else if (strcmp(cmd, "TALKQUERYRESP") == 0) {
		cb_int_text(env, m_onTalkQueryResp, f[1], f[2]);
	} else if (strcmp(cmd, "ONLINEQUERYRESP") == 0) {
		cb_int_text(env, m_onlineQueryResp, f[1], f[2]);
	}
	/* MSGACK and unknown commands: nothing */
	(*env)->PopLocalFrame(env, NULL);
}

static void report_transport_failed(JNIEnv *env)
{
	if (m_onTransportFailed != NULL) {
		(*env)->CallStaticVoidMethod(env, g_cls, m_onTransportFailed);
		check_exception(env);
	}
}

static void free_conn(conn *c)
{
	free(c->host);
	free(c->port);
	free(c->login_line);
	free(c);
}

static int conn_closed(conn *c)
{
	int closed;
	pthread_mutex_lock(&g_mu);
	closed = c->closed;
	pthread_mutex_unlock(&g_mu);
	return closed;
}

static void *reader_main(void *arg)
{
	conn *c = arg;
	JNIEnv *env = NULL;
	JavaVMAttachArgs aa = { JNI_VERSION_1_6, "ImSession-reader", NULL };
	strbuf in;
	char buf[4096];
	int fd, was_status = ST_IDLE, report = 0;

	if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, &aa) != JNI_OK) {
		pthread_mutex_lock(&g_mu);
		if (g_conn == c) {
			g_conn = NULL;
			g_status = ST_FAILED;
		}
		pthread_mutex_unlock(&g_mu);
		goto done;
	}

	fd = tcp_connect(c->host, c->port, CONNECT_TIMEOUT_MS, SEND_TIMEOUT_S, 0);
	pthread_mutex_lock(&g_mu);
	if (fd >= 0 && !c->closed) {
		strbuf login;
		c->fd = fd;
		sb_init(&login);
		sb_puts(&login, c->login_line);
		if (write_line_locked(&login) != 0)
			fd = -2;
		sb_free(&login);
	} else if (fd >= 0) {
		close(fd);
		fd = -2;
	}
	if (fd == -1 && g_conn == c) {
		g_conn = NULL;
		g_status = ST_FAILED;
		report = 1;
	}
	pthread_mutex_unlock(&g_mu);
	if (fd == -1) {
		/* an unreachable server is a transport failure: the service moves on to the next server */
		if (report)
			report_transport_failed(env);
		goto detach;
	}

	sb_init(&in);
	while (c->fd >= 0) {
		ssize_t r = recv(c->fd, buf, sizeof buf, 0);
		char *nl;
		if (r < 0 && errno == EINTR)
			continue;
		if (r <= 0)
			break;
		sb_append(&in, buf, (size_t)r);
		while ((nl = memchr(in.data, '\n', in.len)) != NULL) {
			char *f[MAX_FIELDS], *p = in.data;
			int n = 0;
			size_t used = (size_t)(nl - in.data) + 1;
			*nl = 0;
			if (nl > in.data && nl[-1] == '\r')
				nl[-1] = 0;
			f[n++] = p;
			while (n < MAX_FIELDS && (p = strchr(p, '\t')) != NULL) {
				*p++ = 0;
				f[n++] = p;
			}
			if (!conn_closed(c) && f[0][0] != 0)
				dispatch(env, c, f, n);
			memmove(in.data, in.data + used, in.len - used);
			in.len -= used;
			in.data[in.len] = 0;
		}
		if (conn_closed(c))
			break;
	}
	sb_free(&in);

	pthread_mutex_lock(&g_mu);
	if (g_conn == c) {
		was_status = c->kicked ? ST_IDLE : g_status;
		g_conn = NULL;
		g_status = was_status == ST_CONNECTING ? ST_FAILED : (g_status == ST_FAILED ? ST_FAILED : ST_IDLE);
	}
	pthread_mutex_unlock(&g_mu);
	if (c->fd >= 0)
		close(c->fd);
	/* closed before the login answer: a broken server, as unreachable as one that refuses */
	if (was_status == ST_LOGGED_IN || was_status == ST_CONNECTING)
		report_transport_failed(env);

detach:
	(*g_vm)->DetachCurrentThread(g_vm);
done:
	free_conn(c);
	return NULL;
}

/* ---- natives ---- */

#define IMS(ret, name) JNIEXPORT ret JNICALL Java_com_prirabex_voicegames_voip_ImSession_##name

IMS(void, Login)(JNIEnv *env, jobject thiz, jstring userName, jstring passWord, jstring openId,
		jstring serverHost, jint port, jint connectType)
{
	char *im = read_setting(env, "yuai.im", "YUAI_IM");
	char *pw = jstring_utf8(env, passWord);
	char pwmd5[33] = "";
	char portbuf[16];
	conn *c;
	strbuf line;
	pthread_t th;
	pthread_attr_t attr;
	jclass cls = (*env)->GetObjectClass(env, thiz);

	cache_class(env, cls);
	(*env)->DeleteLocalRef(env, cls);

	c = calloc(1, sizeof *c);
	c->fd = -1;
	if (im != NULL && strrchr(im, ':') != NULL) {
		char *colon = strrchr(im, ':');
		*colon = 0;
		c->host = strdup(im);
		c->port = strdup(colon + 1);
	} else {
		c->host = jstring_utf8(env, serverHost);
		snprintf(portbuf, sizeof portbuf, "%d", (int)port);
		c->port = strdup(portbuf);
	}
	free(im);
	/* the IM server checks the same lowercase hex MD5 the HTTP login sends */
	if (pw[0] != 0)
		md5_hex((const unsigned char *)pw, strlen(pw), pwmd5);
	free(pw);
	cmd_begin(&line, "LOGIN");
	line_jstr(env, &line, userName);
	line_field(&line, pwmd5);
	line_jstr(env, &line, openId);
	line_long(&line, connectType);
	c->login_line = line.data;

	pthread_mutex_lock(&g_mu);
	drop_conn_locked();
	g_conn = c;
	g_status = ST_CONNECTING;
	g_missed_pings = 0;
	pthread_attr_init(&attr);
	pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
	if (pthread_create(&th, &attr, reader_main, c) != 0) {
		g_conn = NULL;
		g_status = ST_FAILED;
		free_conn(c);
	}
	pthread_attr_destroy(&attr);
	pthread_mutex_unlock(&g_mu);
}

IMS(void, Close)(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&g_mu);
	drop_conn_locked();
	pthread_mutex_unlock(&g_mu);
}

IMS(void, LoginOut)(JNIEnv *env, jobject thiz)
{
	strbuf line;

	cmd_begin(&line, "LOGOUT");
	pthread_mutex_lock(&g_mu);
	if (g_status == ST_LOGGED_IN)
		write_line_locked(&line);
	drop_conn_locked();
	pthread_mutex_unlock(&g_mu);
	sb_free(&line);
}

IMS(void, Ping)(JNIEnv *env, jobject thiz)
{
	strbuf line;

	cmd_begin(&line, "PING");
	pthread_mutex_lock(&g_mu);
	if (g_status == ST_LOGGED_IN && g_conn != NULL && g_conn->fd >= 0) {
		time_t now = time(NULL);
		if (g_missed_pings >= MAX_MISSED_PINGS && now - g_first_missed >= PONG_GRACE_S) {
			shutdown(g_conn->fd, SHUT_RDWR);   /* dead: the reader reports onTransportFailed */
		} else if (write_line_locked(&line) == 0) {
			if (g_missed_pings++ == 0)
				g_first_missed = now;
		}
	}
	pthread_mutex_unlock(&g_mu);
	sb_free(&line);
}

static jstring keyed_md5(JNIEnv *env, jstring s, const char *suffix)
{
	char *u = jstring_utf8(env, s);
	char hex[33];
	strbuf b;

	sb_init(&b);
	sb_puts(&b, u);
	sb_puts(&b, suffix);
	md5_hex((const unsigned char *)b.data, b.len, hex);
	sb_free(&b);
	free(u);
	return (*env)->NewStringUTF(env, hex);
}

IMS(jstring, Md5UserName)(JNIEnv *env, jobject thiz, jstring username)
{
	return keyed_md5(env, username, "|yuai-name");
}

IMS(jstring, Md5UserMall)(JNIEnv *env, jobject thiz, jstring userid)
{
	return keyed_md5(env, userid, "|yuai-mall");
}

/* Java passes (natServerList, wantedSex) */
IMS(void, TalkRegist)(JNIEnv *env, jobject thiz, jstring natList, jint wantedSex)
{
	send_num_text(env, "TALKREG", wantedSex, natList);
}

IMS(void, TalkLeave)(JNIEnv *env, jobject thiz)
{
	send_bare("TALKLEAVE");
}

IMS(void, TalkNextFriend)(JNIEnv *env, jobject thiz)
{
	send_bare("TALKNEXT");
}

/* Java passes (peerId, base64 content, type); returns the new message id, 0 when not sent */
IMS(jlong, SendMessage)(JNIEnv *env, jobject thiz, jstring peerId, jstring content, jstring type)
{
	char *peer = jstring_utf8(env, peerId);
	char *body = jstring_utf8(env, content);
	char *kind = jstring_utf8(env, type);
	struct timespec ts;
	jlong id = 0, now;
	strbuf line;

	clock_gettime(CLOCK_REALTIME, &ts);
	now = (jlong)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
	pthread_mutex_lock(&g_mu);
	if (g_status == ST_LOGGED_IN) {
		id = now > g_last_msgid ? now : g_last_msgid + 1;
		cmd_begin(&line, "MSG");
		line_long(&line, id);
		line_field(&line, peer);
		line_field(&line, kind);
		line_field(&line, body);
		if (write_line_locked(&line) == 0)
			g_last_msgid = id;
		else
			id = 0;
		sb_free(&line);
	}
	pthread_mutex_unlock(&g_mu);
	free(peer);
	free(body);
	free(kind);
	return id;
}

IMS(void, TalkCallReply)(JNIEnv *env, jobject thiz, jint talkId, jstring retval)
{
	send_num_text(env, "TALKREPLY", talkId, retval);
}

IMS(void, TalkHungup)(JNIEnv *env, jobject thiz, jint talkId)
{
	strbuf line;
	cmd_begin(&line, "TALKHUNGUP");
	line_long(&line, talkId);
	send_command(&line);
}

IMS(void, TalkQuery)(JNIEnv *env, jobject thiz)
{
	send_bare("TALKQUERY");
}

IMS(void, OnlineQuery)(JNIEnv *env, jobject thiz, jstring friends)
{
	strbuf line;
	cmd_begin(&line, "ONLINEQUERY");
	line_jstr(env, &line, friends);
	send_command(&line);
}

IMS(jint, GetLoginStatus)(JNIEnv *env, jobject thiz)
{
	int st;
	pthread_mutex_lock(&g_mu);
	st = g_status;
	pthread_mutex_unlock(&g_mu);
	return st;
}

/* Java passes (natServerList, peerId, scene) */
IMS(void, NatRequest)(JNIEnv *env, jobject thiz, jstring natList, jstring peerId, jint scene)
{
	strbuf line;
	cmd_begin(&line, "NATREQ");
	line_jstr(env, &line, peerId);
	line_long(&line, scene);
	line_jstr(env, &line, natList);
	send_command(&line);
}

/* Java passes (natServerList or "", 0 accept / 1 refuse / 2 busy) */
IMS(void, NatReply)(JNIEnv *env, jobject thiz, jstring natList, jint code)
{
	send_num_text(env, "NATREPLY", code, natList);
}

IMS(void, NatStop)(JNIEnv *env, jobject thiz)
{
	send_bare("NATSTOP");
}

/* legacy: call audio goes through MediaEngine, nothing feeds this */
IMS(void, WriteRtpData)(JNIEnv *env, jobject thiz, jbyteArray data)
{
}
