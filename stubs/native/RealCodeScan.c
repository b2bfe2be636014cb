/*
 * Stand-in for the native library RealCodeScan, which can't be had.
 * It holds only what the app reaches: the natives of jp.solnono.gs1encoders.jni.GS1Encoder
 * (splitting GS1 element strings, scan data and GS1 Digital Link URIs into elements by the AI
 * table below), the scanner's licence check OCRIMG.RealCodeScanRegister, which always refuses,
 * and the MicroPDF417 row decoder of jp.solnono.bar.jni.BARJNI, a plain stand-in that decodes
 * nothing (the engine's own codeword recognition and error correction are not rebuilt).
 * Content faults (characters, lengths, digits) are not refused here; libGS1Checker.so reports them
 * from the elements of the data last given to an encoder (gs1_last_elems).
 */
#include <jni.h>
#include <ctype.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "gs1.h"

#define GS 0x1d			/* FNC1 in scan data */

#define FN(ai, n, g) { ai, 1, n, 1, g }
#define VN(ai, n, g) { ai, 0, n, 1, g }
#define VX(ai, n, g) { ai, 0, n, 0, g }

/* The AIs: fixed or variable length, maximum length, numeric, needs 01 or 02. First match wins. */
static const gs1_ai table[] = {
	FN("00", 18, 0), FN("01", 14, 0), FN("02", 14, 0),
	VX("10", 20, 1), FN("11", 6, 1), FN("12", 6, 0), FN("13", 6, 1), FN("15", 6, 1), FN("16", 6, 1), FN("17", 6, 1),
	FN("20", 2, 1), VX("21", 20, 1), VX("22", 20, 1), VX("235", 28, 1),
	VX("240", 30, 1), VX("241", 30, 1), VN("242", 6, 1), VX("243", 20, 1), VX("250", 30, 1), VX("251", 30, 1),
	VX("253", 30, 0), VX("254", 20, 0), VN("255", 25, 0),
	VN("30", 8, 1), FN("31nn", 6, 1), FN("32nn", 6, 1), FN("33nn", 6, 1), FN("34nn", 6, 1), FN("35nn", 6, 1),
	FN("36nn", 6, 1), VN("37", 8, 0),
	VN("390n", 15, 0), VN("391n", 18, 0), VN("392n", 15, 0), VN("393n", 18, 0), FN("394n", 4, 0), FN("395n", 6, 0),
	VX("400", 30, 0), VX("401", 30, 0), FN("402", 17, 0), VX("403", 30, 0), FN("41n", 13, 0),
	VX("420", 20, 0), VX("421", 12, 0), FN("422", 3, 1), VN("423", 15, 0), FN("424", 3, 0), VN("425", 15, 0),
	FN("426", 3, 0), VX("427", 3, 0),
	FN("7001", 13, 0), VX("7002", 30, 0), FN("7003", 10, 1), VN("7004", 4, 0), VX("7005", 12, 0), FN("7006", 6, 0),
	VN("7007", 12, 0), VX("7008", 3, 0), VX("7009", 10, 0), VX("7010", 2, 0), VX("7020", 20, 0), VX("7021", 20, 0),
	VX("7022", 20, 0), VX("7023", 30, 0), VX("703n", 30, 0), VX("71n", 20, 0),
	FN("8001", 14, 0), VX("8002", 20, 0), VX("8003", 30, 0), VX("8004", 30, 0), FN("8005", 6, 0), FN("8006", 18, 0),
	VX("8007", 34, 0), VN("8008", 12, 0), VX("8009", 50, 0), VX("8010", 30, 0), VN("8011", 12, 0), VX("8012", 20, 1),
	VX("8013", 25, 0), FN("8017", 18, 0), FN("8018", 18, 0), VN("8019", 10, 0), VX("8020", 25, 0), FN("8026", 18, 0),
	VX("8110", 70, 0), FN("8111", 4, 0), VX("8112", 70, 0), VX("8200", 70, 1),
	VX("90", 30, 0), VX("9n", 90, 0),
};

/* AI pairs that must not appear together (MutexAIs). */
static const char *const mutex[][2] = { { "01", "02" }, { "01", "37" } };

#define MAXE 64
enum { MUTEX, REQUISITE, REPEATED, UNKNOWN_DL, NVALID };	/* GS1Encoder.ValidationType ordinals */

typedef struct {
	int permit;		/* unknown AIs permitted */
	int valid[NVALID];
	char err[160];		/* why the last setter refused; empty when it accepted the data */
	int n;
	gs1_elem e[MAXE];
	char *vals;		/* the element values, one after another */
	signed char *memo;	/* for splitting the data (splitter) */
	size_t used;
} encoder;

static encoder *last;		/* the encoder last given data, read by libGS1Checker.so */

/* Length of pat when s starts with the AI pat, else 0. */
static int match(const char *pat, const char *s)
{
	int i;
	for (i = 0; pat[i]; i++)
		if (pat[i] == 'n' ? !isdigit((unsigned char)s[i]) : pat[i] != s[i])
			return 0;
	return i;
}

static const gs1_ai *find_at(const char *s)
{
	size_t i;
	for (i = 0; i < sizeof table / sizeof *table; i++)
		if (match(table[i].ai, s))
			return &table[i];
	return NULL;
}

const gs1_ai *gs1_ai_find(const char *ai)
{
	const gs1_ai *d = find_at(ai);
	return d && !ai[strlen(d->ai)] ? d : NULL;
}

int gs1_last_elems(const gs1_elem **elems)
{
	if (!last)
		return 0;
	*elems = last->e;
	return last->n;
}

static int fail(encoder *c, const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(c->err, sizeof c->err, fmt, ap);
	va_end(ap);
	return 0;
}

static int digits(const char *p, const char *q)
{
	for (; p < q; p++)
		if (!isdigit((unsigned char)*p))
			return 0;
	return 1;
}

static const char *next_char(const char *p)
{
	for (p++; (*p & 0xC0) == 0x80; p++)
		;
	return p;
}

/* Java chars between p and q (modified UTF-8: one lead byte a char). */
static int nchars(const char *p, const char *q)
{
	int n = 0;
	for (; p < q; p = next_char(p))
		n++;
	return n;
}

/* "(" + 2 to 4 digits + ")": an AI whose parentheses were encoded. */
static int paren_ai(const char *p)
{
	int i = 1;
	if (*p != '(')
		return 0;
	while (i < 6 && isdigit((unsigned char)p[i]))
		i++;
	return i >= 3 && i <= 5 && p[i] == ')';
}

/* End of the value at p: at most max chars (max < 0: no limit), stopping at FNC1, the end, or an
 * AI in parentheses while parentheses are in use. */
static const char *value_end(const char *p, int max, int paren)
{
	while (*p && *p != GS && max-- != 0 && !(paren && paren_ai(p)))
		p = next_char(p);
	return p;
}

/* Digits of an AI missing from the table, by its first two digits. */
static int ai_digits(const char *p)
{
	int x = (p[0] - '0') * 10 + p[1] - '0';
	if (x <= 22 || x == 30 || x == 37 || x >= 90)
		return 2;
	if (x <= 29 || (x >= 40 && x <= 42) || x == 71)
		return 3;
	return 4;
}

/* Value length that GS1 predefines for an AI's first two digits, or -1 (variable). */
static int predefined(const char *ai)
{
	int x = (ai[0] - '0') * 10 + ai[1] - '0';
	if (x == 0)
		return 18;
	if (x <= 3)
		return 14;
	if (x == 4)
		return 16;
	if (x >= 11 && x <= 19)
		return 6;
	if (x == 20)
		return 2;
	if (x >= 31 && x <= 36)
		return 6;
	return x == 41 ? 13 : -1;
}

/* Splitting a variable value that runs over its maximum because the FNC1 after it is missing:
 * memo[i] caches whether the data from offset i splits cleanly (-1: not known yet). */
typedef struct {
	const char *s;
	signed char *memo;
	int paren;
	const encoder *c;
} splitter;

static int clean(splitter *t, const char *p);

/* 1 when an AI already read starts at p. */
static int seen(const encoder *c, const char *p)
{
	int i;
	for (i = 0; i < c->n; i++)
		if (!strncmp(c->e[i].ai, p, strlen(c->e[i].ai)))
			return 1;
	return 0;
}

/* The last cut within the value of d at p after which the rest splits cleanly, starting with a
 * fixed-length AI not read yet (a variable one could be any part of the value), or NULL. */
static const char *cut(splitter *t, const char *p, const gs1_ai *d)
{
	const char *c = p, *best = NULL;
	int k;
	for (k = 0; k < d->max && *c && *c != GS && (!d->numeric || isdigit((unsigned char)*c)); k++) {
		c = next_char(c);
		if (*c && clean(t, c) && find_at(c + t->paren)->fixed && !seen(t->c, c + t->paren))
			best = c;
	}
	return best;
}

/* 1 when the data from p splits to its end into AIs of the table with whole values (digits where
 * they must be), a variable value running into the next AI only where it is over its maximum.
 * The company-internal AIs 90 to 99 take any value, so they never tell where an AI starts. */
static int clean(splitter *t, const char *p)
{
	signed char *m = &t->memo[p - t->s];
	const gs1_ai *d;
	const char *q;
	int n;
	if (!*p)
		return 1;
	if (*m >= 0)
		return *m;
	*m = 0;
	if (t->paren && *p++ != '(')
		return 0;
	if (!(d = find_at(p)) || *p == '9')
		return 0;
	p += strlen(d->ai);
	if (t->paren && *p++ != ')')
		return 0;
	q = value_end(p, d->fixed ? d->max : -1, t->paren);
	n = nchars(p, q);
	if (!d->fixed && n > d->max)
		return *m = cut(t, p, d) != NULL;
	if (!n || (d->fixed && n < d->max) || (d->numeric && !digits(p, q)))
		return 0;
	if (*q == GS) {
		if (d->fixed)
			return 0;
		q++;
	}
	return *m = clean(t, q);
}

static int hex(int ch)
{
	return isdigit(ch) ? ch - '0' : isxdigit(ch) ? toupper(ch) - 'A' + 10 : -1;
}

/* Copies s[0..len) to the values, decoding %XX where it gives an ASCII character. */
static int pct(char *out, const char *s, int len)
{
	int i, n = 0;
	for (i = 0; i < len; i++) {
		int a = i + 2 < len ? hex((unsigned char)s[i + 1]) : -1;
		int b = i + 2 < len ? hex((unsigned char)s[i + 2]) : -1;
		if (s[i] == '%' && a >= 0 && a < 8 && b >= 0 && (a || b)) {
			out[n++] = (char)(a * 16 + b);
			i += 2;
		} else
			out[n++] = s[i];
	}
	return n;
}

static gs1_elem *add(encoder *c, const char *ai, const char *v, int len, int dl)
{
	gs1_elem *x;
	char *out = c->vals + c->used;
	if (c->n == MAXE)
		return NULL;
	x = &c->e[c->n++];
	strcpy(x->ai, ai);
	x->def = gs1_ai_find(ai);
	x->flags = 0;
	x->val = out;
	if (dl)
		len = pct(out, v, len);
	else
		memcpy(out, v, len);
	out[len] = 0;
	c->used += len + 1;
	return x;
}

/* An element string with GS as FNC1. */
static int parse_elements(encoder *c, const char *s)
{
	const char *p = s;
	splitter t;
	while (*p == GS)
		p++;
	t.s = s;
	t.c = c;
	t.memo = memset(c->memo, -1, strlen(s) + 1);
	t.paren = paren_ai(p);	/* the data opens with an AI in parentheses */
	for (;;) {
		const gs1_ai *d;
		const char *q, *cutp;
		char ai[5];
		int alen, br = 0, fixed, max, flags = 0;
		gs1_elem *x;
		while (*p == GS)	/* FNC1 in first position, or doubled */
			p++;
		if (!*p)
			break;
		if (paren_ai(p)) {
			br = 1;
			p++;
			alen = strchr(p, ')') - p;
		} else if ((d = find_at(p)))
			alen = strlen(d->ai);
		else
			alen = isdigit((unsigned char)p[0]) && isdigit((unsigned char)p[1]) ? ai_digits(p) : 0;
		if (!alen || !digits(p, p + alen))
			return fail(c, "No AI found where one must start (character %d)", nchars(s, p) + 1);
		memcpy(ai, p, alen);
		ai[alen] = 0;
		d = gs1_ai_find(ai);
		if (!d && !c->permit)
			return fail(c, "Unknown AI (%s)", ai);
		p += alen + br;
		fixed = d ? d->fixed : predefined(ai) >= 0;
		max = d ? d->max : fixed ? predefined(ai) : 90;
		q = value_end(p, fixed ? max : -1, t.paren);
		if (!fixed && d && nchars(p, q) > max && (cutp = cut(&t, p, d))) {
			q = cutp;
			flags |= 2;
		}
		if (!(x = add(c, ai, p, q - p, 0)))
			return fail(c, "Too many AIs");
		x->flags = flags | (br ? 16 : 0);
		p = q;
		if (*p == GS && fixed && nchars(x->val, x->val + strlen(x->val)) == max && p[1])
			x->flags |= 1;
	}
	return c->n ? 1 : fail(c, "The data holds no AI");
}

/* A whole known AI as a path segment of a Digital Link URI. */
static int dl_key(const char *s, int len)
{
	char ai[5];
	if (len < 2 || len > 4 || !digits(s, s + len))
		return 0;
	memcpy(ai, s, len);
	ai[len] = 0;
	return gs1_ai_find(ai) != NULL;
}

/* A GS1 Digital Link URI: (AI, value) pairs closing the path, then ?AI=value attributes. */
static int parse_dl(encoder *c, const char *s)
{
	const char *seg[64], *p, *end;
	int len[64], ns = 0, i, k;
	char ai[5];
	if (strncasecmp(s, "http://", 7) && strncasecmp(s, "https://", 8))
		return fail(c, "The data is not a GS1 Digital Link URI");
	p = strchr(strstr(s, "//") + 2, '/');
	end = p ? p + strcspn(p, "?#") : s + strlen(s);
	while (p && p < end && ns < 64) {
		seg[ns] = ++p;
		len[ns] = strcspn(p, "/?#");
		p += len[ns];
		if (len[ns])
			ns++;
	}
	for (i = 0; i < ns; i++) {
		for (k = i; k + 1 < ns && dl_key(seg[k], len[k]); k += 2)
			;
		if (k == ns)
			break;
	}
	if (i >= ns)
		return fail(c, "No GS1 Digital Link AIs in the URI path");
	for (k = i; k < ns; k += 2) {
		memcpy(ai, seg[k], len[k]);
		ai[len[k]] = 0;
		if (!add(c, ai, seg[k + 1], len[k + 1], 1))
			return fail(c, "Too many AIs");
	}
	if (*end == '?') {
		for (p = end + 1; *p && *p != '#';) {
			int n = strcspn(p, "&#"), kl = strcspn(p, "=&#");
			if (kl < n && kl >= 2 && kl <= 4 && digits(p, p + kl)) {
				memcpy(ai, p, kl);
				ai[kl] = 0;
				if (!gs1_ai_find(ai) && c->valid[UNKNOWN_DL])
					return fail(c, "Unknown AI (%s) is not permitted as a DL URI data attribute", ai);
				if (!gs1_ai_find(ai) && !c->permit)
					return fail(c, "Unknown AI (%s)", ai);
				if (!add(c, ai, p + kl + 1, n - kl - 1, 1))
					return fail(c, "Too many AIs");
			}
			p += n;
			if (*p == '&')
				p++;
		}
	}
	return 1;
}

static int is_mutex(const char *a, const char *b)
{
	size_t i;
	for (i = 0; i < sizeof mutex / sizeof *mutex; i++)
		if ((!strcmp(a, mutex[i][0]) && !strcmp(b, mutex[i][1])) || (!strcmp(a, mutex[i][1]) && !strcmp(b, mutex[i][0])))
			return 1;
	return 0;
}

/* The enabled validations on the split data. */
static int validate(encoder *c)
{
	int i, j, gtin = 0;
	for (i = 0; i < c->n; i++)
		gtin |= !strcmp(c->e[i].ai, "01") || !strcmp(c->e[i].ai, "02");
	for (i = 0; i < c->n; i++) {
		gs1_elem *x = &c->e[i];
		for (j = i + 1; j < c->n; j++) {
			if (c->valid[REPEATED] && !strcmp(x->ai, c->e[j].ai) && strcmp(x->val, c->e[j].val))
				return fail(c, "Multiple instances of AI (%s) have different values", x->ai);
			if (c->valid[MUTEX] && is_mutex(x->ai, c->e[j].ai))
				return fail(c, "It is invalid to pair AI (%s) with AI (%s)", x->ai, c->e[j].ai);
		}
		if (c->valid[REQUISITE] && x->def && x->def->gtin && !gtin)
			return fail(c, "Required AIs for AI (%s) are not satisfied: 01 or 02", x->ai);
	}
	return 1;
}

/* Starts a setter: forgets the previous data and makes this encoder the one GS1Checker reads. */
static encoder *begin(JNIEnv *env, jlong h, jstring s, const char **str)
{
	encoder *c = (encoder *)(intptr_t)h;
	*str = (*env)->GetStringUTFChars(env, s, NULL);
	c->err[0] = 0;
	c->n = 0;
	c->used = 0;
	free(c->vals);
	free(c->memo);
	c->vals = malloc(2 * strlen(*str) + 2);
	c->memo = malloc(strlen(*str) + 1);
	last = c;
	return c;
}

static jboolean finish(JNIEnv *env, encoder *c, jstring s, const char *str, int ok)
{
	(*env)->ReleaseStringUTFChars(env, s, str);
	return ok && validate(c) ? JNI_TRUE : JNI_FALSE;
}

#define ENC(f) Java_jp_solnono_gs1encoders_jni_GS1Encoder_##f

JNIEXPORT jlong JNICALL ENC(gs1encoderInitJNI)(JNIEnv *env, jclass cls)
{
	encoder *c = calloc(1, sizeof *c);
	int i;
	if (!c)
		return 0;
	for (i = 0; i < NVALID; i++)
		c->valid[i] = 1;
	return (jlong)(intptr_t)c;
}

JNIEXPORT jstring JNICALL ENC(gs1encoderGetErrMsgJNI)(JNIEnv *env, jclass cls, jlong h)
{
	return (*env)->NewStringUTF(env, ((encoder *)(intptr_t)h)->err);
}

/* "^" stands for FNC1; the string must open with it. */
JNIEXPORT jboolean JNICALL ENC(gs1encoderSetDataStrJNI)(JNIEnv *env, jclass cls, jlong h, jstring s)
{
	const char *str;
	encoder *c = begin(env, h, s, &str);
	int ok;
	if (*str != '^')
		ok = fail(c, "A GS1 data string must start with ^ (FNC1)");
	else {
		char *t = strdup(str), *q;
		for (q = t; *q; q++)
			if (*q == '^')
				*q = GS;
		ok = parse_elements(c, t);
		free(t);
	}
	return finish(env, c, s, str, ok);
}

JNIEXPORT jboolean JNICALL ENC(gs1encoderSetScanDataJNI)(JNIEnv *env, jclass cls, jlong h, jstring s)
{
	const char *str;
	encoder *c = begin(env, h, s, &str);
	int ok;
	if (strlen(str) < 3 || str[0] != ']')
		ok = fail(c, "Scan data must start with a symbology identifier");
	else if (!strncmp(str, "]C1", 3) || !strncmp(str, "]e0", 3) || !strncmp(str, "]d2", 3) || !strncmp(str, "]Q3", 3))
		ok = parse_elements(c, str + 3);
	else if (!strncmp(str, "]Q1", 3) || !strncmp(str, "]d1", 3))
		ok = parse_dl(c, str + 3);
	else
		ok = fail(c, "Unsupported symbology identifier");
	return finish(env, c, s, str, ok);
}

/* "(01)...(10)...", or "" without accepted data. */
JNIEXPORT jstring JNICALL ENC(gs1encoderGetAIdataStrJNI)(JNIEnv *env, jclass cls, jlong h)
{
	encoder *c = (encoder *)(intptr_t)h;
	int i, n = c->err[0] ? 0 : c->n;
	char *buf = malloc(c->used + 6 * n + 1), *p = buf;
	jstring r;
	*p = 0;
	for (i = 0; i < n; i++)
		p += sprintf(p, "(%s)%s", c->e[i].ai, c->e[i].val);
	r = (*env)->NewStringUTF(env, buf);
	free(buf);
	return r;
}

/* One "(AI) value" line per element, in order; empty without accepted data. */
JNIEXPORT jobjectArray JNICALL ENC(gs1encoderGetHRIJNI)(JNIEnv *env, jclass cls, jlong h)
{
	encoder *c = (encoder *)(intptr_t)h;
	int i, n = c->err[0] ? 0 : c->n;
	jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (i = 0; i < n; i++) {
		char *line = malloc(strlen(c->e[i].val) + 8);
		jstring js;
		sprintf(line, "(%s) %s", c->e[i].ai, c->e[i].val);
		js = (*env)->NewStringUTF(env, line);
		(*env)->SetObjectArrayElement(env, a, i, js);
		(*env)->DeleteLocalRef(env, js);
		free(line);
	}
	return a;
}

JNIEXPORT jboolean JNICALL ENC(gs1encoderSetPermitUnknownAIsJNI)(JNIEnv *env, jclass cls, jlong h, jboolean permit)
{
	((encoder *)(intptr_t)h)->permit = permit;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL ENC(gs1encoderSetValidationEnabledJNI)(JNIEnv *env, jclass cls, jlong h, jint v, jboolean flag)
{
	encoder *c = (encoder *)(intptr_t)h;
	if (v < 0 || v >= NVALID) {
		fail(c, "Unknown validation type %d", (int)v);
		return JNI_FALSE;
	}
	c->valid[v] = flag;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL ENC(gs1encoderGetValidationEnabledJNI)(JNIEnv *env, jclass cls, jlong h, jint v)
{
	encoder *c = (encoder *)(intptr_t)h;
	return v >= 0 && v < NVALID && c->valid[v] ? JNI_TRUE : JNI_FALSE;
}

/* The scanner's licence check. This stand-in has no licence to grant: it refuses every call. */
JNIEXPORT jint JNICALL Java_jp_solnono_ocr_jni_OCRIMG_RealCodeScanRegister(JNIEnv *env, jclass cls, jobject context,
		jbyteArray packName, jint packLen, jintArray regStatus,
		jbyteArray key1, jbyteArray key2, jbyteArray key3, jbyteArray key4)
{
	return -1;
}

/* BARJNI: MicroPdf417Reader's row decoder. A plain stand-in: there is nothing to set up, and no
 * row of runs decodes, so every MicroPDF417 read fails as "not this symbology". */
JNIEXPORT void JNICALL Java_jp_solnono_bar_jni_BARJNI_InitDCDU2D(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jboolean JNICALL Java_jp_solnono_bar_jni_BARJNI_Dcdu2dDecode(JNIEnv *env, jclass cls, jintArray image,
		jint size, jintArray result, jintArray status, jintArray info)
{
	return JNI_FALSE;
}
