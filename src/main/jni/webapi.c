/*
 * Web natives of AccountApi, ServerApi and DictionariesApi (part of libImsession.so).
 *
 * Each web native POSTs application/x-www-form-urlencoded (UTF-8, every byte outside the
 * RFC 3986 unreserved set percent-encoded) to <yuai.server>/api (setting: system property
 * yuai.server, else env YUAI_SERVER, e.g. http://127.0.0.1:18080) over plain HTTP/1.1, and
 * returns the reply body as a Java String decoded from UTF-8. A socket error, a timeout or a
 * status other than 2xx returns NULL (Java reports code 101). Numbers are sent in decimal;
 * a null String is sent as an empty field. "b64" = already Base64-encoded by the Java caller.
 *
 * native                      service (the uri Java passes)  fields after service=
 * --------------------------  -----------------------------  ------------------------------------
 * GetPPCoins                  User.PPCoins (fixed here)      userid
 * SetUserHead                 User.SetHead (fixed here)      userid (photo owner), imageid
 * GetRegistrationCode         Passport.RegCode               mobile
 * GetRetrievePasswordCode     Passport.FindPassword          mobile
 * CheckCode                   Passport.Checkcode             mobile, code
 * ResetPassword               Passport.SetPassByFind         mobile, password (hex MD5), code
 * UserLogin                   Passport.LoginMobile           mobile, password (hex MD5), uuid,
 *                                                            channelId, ver (apk version), plat
 * CheckThirdRegister          Passport.CheckThird            type, openId
 * LoginThird                  Passport.LoginThird            openId, type, uuid, channelId, ver, plat
 * GetOnlineUserList           User.Onlinelist                id, sortkey, count, sex, auth
 * GetConcernFollowUserList    User.Concernlist               id, sortkey, count, type
 * GetLookUserInfo             User.Info                      id (viewer), userid (viewed), type
 * GetRankList                 User.BillboardList             sortkey, type, count
 * UpdateUserInfo              User.ModifyInfo                id, nickname (b64), birthday,
 *                                                            signtext (b64), hometown (b64), job,
 *                                                            hobbies (b64)
 * UpdateFollowState           User.Concern                   id, userid, type
 * UpdateBlockState            User.Block                     id, userid, type
 * GetGoldHistoryList          User.GoldcoinHistorylist       id, sortkey, count
 * GetAccesHistoryList         User.Visitlist                 id, sortkey, type, count
 * GetAccesHistoryCount        User.Visitcount                id
 * FeedBack                    User.FeedBack                  id, contact (b64), content (b64)
 * GetBlackList                User.Blocklist                 id, sortkey, count
 * NewMessageStateSetting      User.Notify                    id, flags
 * DndstdStateSetting          User.Dndst                     id, dndst
 * VIPPrivatySetting           User.Privilege                 id, flags
 * CheckUserExist              User.Exist                     userid
 * DeleteImage                 User.DeleteImage               id, imageid
 * InitializeList              Dic.Initialize                 sortkey
 * UserPresent                 User.Present                   id, userid (receiver), giftid, count
 * ImageView                   User.ImageView                 id, imageid
 * UserLike                    User.Like                      id, imageid, imagetype, userid (owner)
 * UserImageReport             User.Report                    id, userID, imageid, reason (plain), type
 * GallerySort                 User.GallerySort               id, ids
 * ImageLock                   User.ImageLock                 id, imageid, lock
 * UpdateCallPrice             User.Callprice                 id, callprice
 * PPEncryption                Encryption.encrypt             code
 * GetDuihuanCodeExchange      activity.exchange              id, code
 * UserShared                  User.Share                     id, platform
 * ServerApi.GetServerList     Dic.ServerList                 id, type
 * ServerApi.GetModelList      Dic.Getmodel                   (none)
 * DictionariesApi.GetAppUpgrade  Passport.Version            plat, curver
 *
 * Signature natives do no I/O: lowercase hex MD5 of the arguments in declaration order
 * (timestamp and rand included, decimal) joined by "|", then "|yuai-sign".
 */
#include "jnicommon.h"

#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <unistd.h>

#define HTTP_TIMEOUT_MS 15000

static const char SIGN_SECRET[] = "yuai-sign";

/* ---- form building ---- */

static void form_field(strbuf *f, const char *name, const char *value)
{
	static const char hex[] = "0123456789ABCDEF";
	const unsigned char *p;

	if (f->len > 0)
		sb_append(f, "&", 1);
	sb_puts(f, name);
	sb_append(f, "=", 1);
	for (p = (const unsigned char *)value; *p; p++) {
		if ((*p >= 'A' && *p <= 'Z') || (*p >= 'a' && *p <= 'z') || (*p >= '0' && *p <= '9')
				|| *p == '-' || *p == '_' || *p == '.' || *p == '~') {
			sb_append(f, (const char *)p, 1);
		} else {
			char esc[3] = { '%', hex[*p >> 4], hex[*p & 15] };
			sb_append(f, esc, 3);
		}
	}
}

static void form_jstr(JNIEnv *env, strbuf *f, const char *name, jstring value)
{
	char *v = jstring_utf8(env, value);
	form_field(f, name, v);
	free(v);
}

static void form_long(strbuf *f, const char *name, jlong value)
{
	char num[32];
	snprintf(num, sizeof num, "%lld", (long long)value);
	form_field(f, name, num);
}

static void form_begin(JNIEnv *env, strbuf *f, jstring service)
{
	sb_init(f);
	form_jstr(env, f, "service", service);
}

static void form_begin_fixed(strbuf *f, const char *service)
{
	sb_init(f);
	form_field(f, "service", service);
}

/* ---- HTTP ---- */

/* de-chunk a chunked body in place; returns the new length or -1 */
static long dechunk(char *body, size_t n)
{
	size_t in = 0, out = 0;

	for (;;) {
		char *end;
		unsigned long size;
		char *eol = memchr(body + in, '\n', n - in);
		if (eol == NULL)
			return -1;
		size = strtoul(body + in, &end, 16);
		in = (size_t)(eol - body) + 1;
		if (size == 0)
			return (long)out;
		if (in + size > n)
			return -1;
		memmove(body + out, body + in, size);
		out += size;
		in += size;
		if (in < n && body[in] == '\r')
			in++;
		if (in < n && body[in] == '\n')
			in++;
	}
}

static const char *find_header(const char *headers, size_t hlen, const char *name)
{
	size_t nl = strlen(name);
	const char *p = headers, *end = headers + hlen;

	while (p < end) {
		const char *eol = memchr(p, '\n', (size_t)(end - p));
		if (eol == NULL)
			eol = end;
		if ((size_t)(eol - p) > nl && strncasecmp(p, name, nl) == 0 && p[nl] == ':')
			return p + nl + 1;
		p = eol + 1;
	}
	return NULL;
}

/* POST the form to <base>/api; returns the body or NULL. Frees the form. */
static jstring web_call(JNIEnv *env, strbuf *form)
{
	char *base = read_setting(env, "yuai.server", "YUAI_SERVER");
	char host[256], port[16] = "80", hosthdr[300];
	const char *hs, *he, *path;
	strbuf req, resp;
	char buf[8192];
	char *hdr_end, *body;
	size_t hlen, blen;
	int fd, status;
	jstring result = NULL;

	if (base == NULL || strncmp(base, "http://", 7) != 0) {
		free(base);
		sb_free(form);
		return NULL;
	}
	hs = base + 7;
	he = hs + strcspn(hs, ":/");
	if ((size_t)(he - hs) >= sizeof host || he == hs) {
		free(base);
		sb_free(form);
		return NULL;
	}
	memcpy(host, hs, (size_t)(he - hs));
	host[he - hs] = 0;
	path = he;
	if (*he == ':') {
		size_t pl = strcspn(he + 1, "/");
		if (pl == 0 || pl >= sizeof port) {
			free(base);
			sb_free(form);
			return NULL;
		}
		memcpy(port, he + 1, pl);
		port[pl] = 0;
		path = he + 1 + pl;
	}
	snprintf(hosthdr, sizeof hosthdr, "%s:%s", host, port);

	sb_init(&req);
	sb_puts(&req, "POST ");
	sb_append(&req, path, strlen(path));
	while (req.len > 5 && req.data[req.len - 1] == '/')
		req.data[--req.len] = 0;
	sb_puts(&req, "/api HTTP/1.1\r\nHost: ");
	sb_puts(&req, hosthdr);
	sb_puts(&req, "\r\nContent-Type: application/x-www-form-urlencoded; charset=UTF-8\r\n"
			"Connection: close\r\nContent-Length: ");
	snprintf(buf, sizeof buf, "%zu\r\n\r\n", form->len);
	sb_puts(&req, buf);
	sb_append(&req, form->data, form->len);
	sb_free(form);
	free(base);

	fd = tcp_connect(host, port, HTTP_TIMEOUT_MS, HTTP_TIMEOUT_MS / 1000, HTTP_TIMEOUT_MS / 1000);
	if (fd < 0) {
		sb_free(&req);
		return NULL;
	}
	if (send_all(fd, req.data, req.len) != 0) {
		close(fd);
		sb_free(&req);
		return NULL;
	}
	sb_free(&req);

	sb_init(&resp);
	for (;;) {
		ssize_t r = recv(fd, buf, sizeof buf, 0);
		if (r < 0 && errno == EINTR)
			continue;
		if (r < 0) {
			close(fd);
			sb_free(&resp);
			return NULL;
		}
		if (r == 0)
			break;
		sb_append(&resp, buf, (size_t)r);
		/* stop early once a Content-Length body is complete */
		hdr_end = strstr(resp.data, "\r\n\r\n");
		if (hdr_end != NULL) {
			const char *cl = find_header(resp.data, (size_t)(hdr_end - resp.data), "Content-Length");
			if (cl != NULL && resp.len >= (size_t)(hdr_end + 4 - resp.data) + strtoul(cl, NULL, 10))
				break;
		}
	}
	close(fd);

	hdr_end = strstr(resp.data, "\r\n\r\n");
	if (hdr_end == NULL || sscanf(resp.data, "HTTP/%*s %d", &status) != 1 || status < 200 || status > 299) {
		sb_free(&resp);
		return NULL;
	}
	hlen = (size_t)(hdr_end - resp.data);
	body = hdr_end + 4;
	blen = resp.len - hlen - 4;
	{
		const char *te = find_header(resp.data, hlen, "Transfer-Encoding");
		const char *cl = find_header(resp.data, hlen, "Content-Length");
		if (te != NULL && strncasecmp(te + strspn(te, " \t"), "chunked", 7) == 0) {
			long n = dechunk(body, blen);
			if (n < 0) {
				sb_free(&resp);
				return NULL;
			}
			blen = (size_t)n;
		} else if (cl != NULL) {
			size_t want = strtoul(cl, NULL, 10);
			if (want > blen) {
				sb_free(&resp);
				return NULL;
			}
			blen = want;
		}
	}
	result = utf8_jstring(env, body, blen);
	sb_free(&resp);
	return result;
}

/* ---- signatures ---- */

static void sig_str(JNIEnv *env, strbuf *s, jstring v)
{
	char *u = jstring_utf8(env, v);
	sb_puts(s, u);
	sb_append(s, "|", 1);
	free(u);
}

static void sig_int(strbuf *s, jint v)
{
	char num[16];
	snprintf(num, sizeof num, "%d", (int)v);
	sb_puts(s, num);
	sb_append(s, "|", 1);
}

static jstring sig_done(JNIEnv *env, strbuf *s)
{
	char hex[33];
	sb_puts(s, SIGN_SECRET);
	md5_hex((const unsigned char *)s->data, s->len, hex);
	sb_free(s);
	return (*env)->NewStringUTF(env, hex);
}

static void sig_begin(strbuf *s, jint timestamp, jint rand)
{
	sb_init(s);
	sig_int(s, timestamp);
	sig_int(s, rand);
}

/* ---- what more than one native sends ---- */

static jstring post_mobile(JNIEnv *env, jstring uri, jstring mobile)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_jstr(env, &f, "mobile", mobile);
	return web_call(env, &f);
}

static jstring post_id_userid_type(JNIEnv *env, jstring uri, jlong id, jlong userid, jstring type)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "userid", userid);
	form_jstr(env, &f, "type", type);
	return web_call(env, &f);
}

static jstring post_id_sortkey_count(JNIEnv *env, jstring uri, jlong id, jlong sortkey, jint count)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "sortkey", sortkey);
	form_long(&f, "count", count);
	return web_call(env, &f);
}

static jstring post_id_flags(JNIEnv *env, jstring uri, jlong id, jstring flags)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_jstr(env, &f, "flags", flags);
	return web_call(env, &f);
}

static jstring post_id_imageid(JNIEnv *env, jstring uri, jlong id, jlong imageid)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "imageid", imageid);
	return web_call(env, &f);
}

/* the fields that end both logins */
static void form_client(JNIEnv *env, strbuf *f, jstring uuid, jint channelId, jstring apkVer, jint plat)
{
	form_jstr(env, f, "uuid", uuid);
	form_long(f, "channelId", channelId);
	form_jstr(env, f, "ver", apkVer);
	form_long(f, "plat", plat);
}

/* timestamp|rand|userid|value| */
static jstring sig_user_value(JNIEnv *env, jint timestamp, jint rand, jstring userid, jstring value)
{
	strbuf s;
	sig_begin(&s, timestamp, rand);
	sig_str(env, &s, userid);
	sig_str(env, &s, value);
	return sig_done(env, &s);
}

/* the fields that follow the account in both registrations */
static void sig_register(JNIEnv *env, strbuf *s, jstring uuid, jstring channelId, jstring ver, jint plat,
		jstring nick, jint sex, jstring birth, jstring invitationcode)
{
	sig_str(env, s, uuid);
	sig_str(env, s, channelId);
	sig_str(env, s, ver);
	sig_int(s, plat);
	sig_str(env, s, nick);
	sig_int(s, sex);
	sig_str(env, s, birth);
	sig_str(env, s, invitationcode);
}

#define ACC(name) JNIEXPORT jstring JNICALL Java_com_prirabex_voicegames_webapi_AccountApi_##name

/* ---- AccountApi ---- */

ACC(GetPPCoins)(JNIEnv *env, jobject thiz, jstring userid)
{
	strbuf f;
	form_begin_fixed(&f, "User.PPCoins");
	form_jstr(env, &f, "userid", userid);
	return web_call(env, &f);
}

ACC(SetUserHead)(JNIEnv *env, jobject thiz, jstring userid, jstring imageid)
{
	strbuf f;
	form_begin_fixed(&f, "User.SetHead");
	form_jstr(env, &f, "userid", userid);
	form_jstr(env, &f, "imageid", imageid);
	return web_call(env, &f);
}

ACC(GetRegistrationCode)(JNIEnv *env, jobject thiz, jstring uri, jstring number)
{
	return post_mobile(env, uri, number);
}

ACC(GetRetrievePasswordCode)(JNIEnv *env, jobject thiz, jstring uri, jstring number)
{
	return post_mobile(env, uri, number);
}

ACC(CheckCode)(JNIEnv *env, jobject thiz, jstring uri, jstring mobile, jstring code)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_jstr(env, &f, "mobile", mobile);
	form_jstr(env, &f, "code", code);
	return web_call(env, &f);
}

ACC(ResetPassword)(JNIEnv *env, jobject thiz, jstring uri, jstring mobile, jstring pwdMd5, jstring code)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_jstr(env, &f, "mobile", mobile);
	form_jstr(env, &f, "password", pwdMd5);
	form_jstr(env, &f, "code", code);
	return web_call(env, &f);
}

ACC(UserLogin)(JNIEnv *env, jobject thiz, jstring uri, jstring mobile, jstring pwdMd5, jstring uuid,
		jint channelId, jstring apkVer, jint plat)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_jstr(env, &f, "mobile", mobile);
	form_jstr(env, &f, "password", pwdMd5);
	form_client(env, &f, uuid, channelId, apkVer, plat);
	return web_call(env, &f);
}

ACC(CheckThirdRegister)(JNIEnv *env, jobject thiz, jstring uri, jint type, jstring openId)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "type", type);
	form_jstr(env, &f, "openId", openId);
	return web_call(env, &f);
}

ACC(LoginThird)(JNIEnv *env, jobject thiz, jstring uri, jstring openId, jint type, jstring uuid,
		jint channelId, jstring apkVer, jint plat)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_jstr(env, &f, "openId", openId);
	form_long(&f, "type", type);
	form_client(env, &f, uuid, channelId, apkVer, plat);
	return web_call(env, &f);
}

ACC(GetOnlineUserList)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jlong sortkey, jint count,
		jint sex, jint auth)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "sortkey", sortkey);
	form_long(&f, "count", count);
	form_long(&f, "sex", sex);
	form_long(&f, "auth", auth);
	return web_call(env, &f);
}

ACC(GetConcernFollowUserList)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jlong sortkey,
		jint count, jint type)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "sortkey", sortkey);
	form_long(&f, "count", count);
	form_long(&f, "type", type);
	return web_call(env, &f);
}

ACC(GetLookUserInfo)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jlong userid, jstring type)
{
	return post_id_userid_type(env, uri, id, userid, type);
}

ACC(GetRankList)(JNIEnv *env, jobject thiz, jstring uri, jlong sortkey, jint type, jint count)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "sortkey", sortkey);
	form_long(&f, "type", type);
	form_long(&f, "count", count);
	return web_call(env, &f);
}

ACC(UpdateUserInfo)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jstring nickname,
		jstring birthday, jstring signtext, jstring hometown, jstring job, jstring hobbies)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_jstr(env, &f, "nickname", nickname);
	form_jstr(env, &f, "birthday", birthday);
	form_jstr(env, &f, "signtext", signtext);
	form_jstr(env, &f, "hometown", hometown);
	form_jstr(env, &f, "job", job);
	form_jstr(env, &f, "hobbies", hobbies);
	return web_call(env, &f);
}

ACC(UpdateFollowState)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jlong userid, jstring type)
{
	return post_id_userid_type(env, uri, id, userid, type);
}

ACC(UpdateBlockState)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jlong userid, jstring type)
{
	return post_id_userid_type(env, uri, id, userid, type);
}

ACC(GetGoldHistoryList)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jlong sortkey, jint count)
{
	return post_id_sortkey_count(env, uri, id, sortkey, count);
}

ACC(GetAccesHistoryList)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jlong sortkey, jint type,
		jint count)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "sortkey", sortkey);
	form_long(&f, "type", type);
	form_long(&f, "count", count);
	return web_call(env, &f);
}

ACC(GetAccesHistoryCount)(JNIEnv *env, jobject thiz, jstring uri, jlong id)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	return web_call(env, &f);
}

/* Java passes (contact, content) into (subject, xcontact) */
ACC(FeedBack)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jstring contact, jstring content)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_jstr(env, &f, "contact", contact);
	form_jstr(env, &f, "content", content);
	return web_call(env, &f);
}

ACC(GetBlackList)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jlong sortkey, jint count)
{
	return post_id_sortkey_count(env, uri, id, sortkey, count);
}

ACC(NewMessageStateSetting)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jstring flags)
{
	return post_id_flags(env, uri, id, flags);
}

ACC(DndstdStateSetting)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jint dndst)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "dndst", dndst);
	return web_call(env, &f);
}

ACC(VIPPrivatySetting)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jstring flags)
{
	return post_id_flags(env, uri, id, flags);
}

ACC(CheckUserExist)(JNIEnv *env, jobject thiz, jstring uri, jstring userid)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_jstr(env, &f, "userid", userid);
	return web_call(env, &f);
}

ACC(DeleteImage)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jint imageid)
{
	return post_id_imageid(env, uri, id, imageid);
}

ACC(InitializeList)(JNIEnv *env, jobject thiz, jstring uri, jlong sortkey)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "sortkey", sortkey);
	return web_call(env, &f);
}

ACC(UserPresent)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jlong userid, jlong giftid,
		jint count)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "userid", userid);
	form_long(&f, "giftid", giftid);
	form_long(&f, "count", count);
	return web_call(env, &f);
}

ACC(ImageView)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jlong imageid)
{
	return post_id_imageid(env, uri, id, imageid);
}

ACC(UserLike)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jlong imageid, jlong imagetype,
		jlong userid)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "imageid", imageid);
	form_long(&f, "imagetype", imagetype);
	form_long(&f, "userid", userid);
	return web_call(env, &f);
}

ACC(UserImageReport)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jlong userid, jlong imageid,
		jstring reason, jint type)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "userID", userid);
	form_long(&f, "imageid", imageid);
	form_jstr(env, &f, "reason", reason);
	form_long(&f, "type", type);
	return web_call(env, &f);
}

ACC(GallerySort)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jstring ids)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_jstr(env, &f, "ids", ids);
	return web_call(env, &f);
}

ACC(ImageLock)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jlong imageid, jint lock)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "imageid", imageid);
	form_long(&f, "lock", lock);
	return web_call(env, &f);
}

ACC(UpdateCallPrice)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jint callprice)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "callprice", callprice);
	return web_call(env, &f);
}

ACC(PPEncryption)(JNIEnv *env, jobject thiz, jstring uri, jstring code)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_jstr(env, &f, "code", code);
	return web_call(env, &f);
}

ACC(GetDuihuanCodeExchange)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jstring code)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_jstr(env, &f, "code", code);
	return web_call(env, &f);
}

ACC(UserShared)(JNIEnv *env, jobject thiz, jstring uri, jlong id, jint platform)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "platform", platform);
	return web_call(env, &f);
}

/* ---- AccountApi signature natives ---- */

ACC(SendMessageUploadFileSignature)(JNIEnv *env, jobject thiz, jint timestamp, jint rand,
		jstring userid, jstring type)
{
	return sig_user_value(env, timestamp, rand, userid, type);
}

ACC(UploadUserSingSignature)(JNIEnv *env, jobject thiz, jint timestamp, jint rand, jstring userid,
		jstring length)
{
	return sig_user_value(env, timestamp, rand, userid, length);
}

ACC(UserUploadThumbSignature)(JNIEnv *env, jobject thiz, jint timestamp, jint rand, jstring userid,
		jstring lock)
{
	return sig_user_value(env, timestamp, rand, userid, lock);
}

ACC(PerfectUserInfoSignature)(JNIEnv *env, jobject thiz, jint timestamp, jint rand, jstring userid,
		jstring nickname, jstring birthday, jstring signtext, jstring hometown, jstring job,
		jstring hobbies)
{
	strbuf s;
	sig_begin(&s, timestamp, rand);
	sig_str(env, &s, userid);
	sig_str(env, &s, nickname);
	sig_str(env, &s, birthday);
	sig_str(env, &s, signtext);
	sig_str(env, &s, hometown);
	sig_str(env, &s, job);
	sig_str(env, &s, hobbies);
	return sig_done(env, &s);
}

ACC(AuthHeadUploadSignature)(JNIEnv *env, jobject thiz, jint timestamp, jint rand, jstring userid)
{
	strbuf s;
	sig_begin(&s, timestamp, rand);
	sig_str(env, &s, userid);
	return sig_done(env, &s);
}

ACC(RegisterByThirdSignature)(JNIEnv *env, jobject thiz, jint timestamp, jint rand, jstring openId,
		jint type, jstring uuid, jstring channelId, jstring ver, jint plat, jstring nick, jint sex,
		jstring birth, jstring invitationcode)
{
	strbuf s;
	sig_begin(&s, timestamp, rand);
	sig_str(env, &s, openId);
	sig_int(&s, type);
	sig_register(env, &s, uuid, channelId, ver, plat, nick, sex, birth, invitationcode);
	return sig_done(env, &s);
}

ACC(RegisterByMobileSignature)(JNIEnv *env, jobject thiz, jint timestamp, jint rand, jstring mobile,
		jstring uuid, jstring channelId, jstring ver, jint plat, jstring nick, jint sex,
		jstring birth, jstring invitationcode)
{
	strbuf s;
	sig_begin(&s, timestamp, rand);
	sig_str(env, &s, mobile);
	sig_register(env, &s, uuid, channelId, ver, plat, nick, sex, birth, invitationcode);
	return sig_done(env, &s);
}

ACC(UserReportUploadSignature)(JNIEnv *env, jobject thiz, jint timestamp, jint rand, jstring type,
		jstring id, jstring userID, jstring fid, jstring content)
{
	strbuf s;
	sig_begin(&s, timestamp, rand);
	sig_str(env, &s, type);
	sig_str(env, &s, id);
	sig_str(env, &s, userID);
	sig_str(env, &s, fid);
	sig_str(env, &s, content);
	return sig_done(env, &s);
}

/* ---- ServerApi ---- */

JNIEXPORT jstring JNICALL Java_com_prirabex_voicegames_webapi_ServerApi_GetServerList(JNIEnv *env,
		jobject thiz, jstring uri, jlong id, jint type)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "id", id);
	form_long(&f, "type", type);
	return web_call(env, &f);
}

JNIEXPORT jstring JNICALL Java_com_prirabex_voicegames_webapi_ServerApi_GetModelList(JNIEnv *env,
		jobject thiz, jstring uri)
{
	strbuf f;
	form_begin(env, &f, uri);
	return web_call(env, &f);
}

/* ---- DictionariesApi ---- */

JNIEXPORT jstring JNICALL Java_com_prirabex_voicegames_webapi_DictionariesApi_GetAppUpgrade(JNIEnv *env,
		jobject thiz, jstring uri, jint plat, jint curver)
{
	strbuf f;
	form_begin(env, &f, uri);
	form_long(&f, "plat", plat);
	form_long(&f, "curver", curver);
	return web_call(env, &f);
}
