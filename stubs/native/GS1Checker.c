/*
 * Stand-in for the native library GS1Checker, which can't be had.
 * The natives of jp.solnono.realcodescan.gs1jpscan.GS1Checker: the check digit, AI value lengths,
 * date/count and unit formatting, and the error report on the data last given to a GS1Encoder,
 * read from libRealCodeScan.so (linked with rpath $ORIGIN), which also holds the AI table.
 * Error bits: 1 FNC1 after a fixed-length AI; 2 FNC1 missing after a variable-length AI that is
 * not last; 4 value shorter than its fixed length; 8 non-digit in a numeric AI; 16 parentheses
 * encoded around an AI; 32 characters outside the GS1 set (CSET 82); 64 value over its maximum.
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "gs1.h"

#define CHK(f) Java_jp_solnono_realcodescan_gs1jpscan_GS1Checker_##f
#define MAXERR 128

typedef struct {
	int code, ai, start, end;	/* start and end: Java char indexes in the value, end excluded */
} ai_error;

static ai_error errs[MAXERR];
static int nerr;

/* Units of the 6-digit measures 310n to 369n (n decimals). */
static const char *const units[60] = {
	"kg", "m", "m", "m", "m2", "L", "m3", 0, 0, 0,
	"lb", "in", "ft", "yd", "in", "ft", "yd", "in", "ft", "yd",
	"kg", "m", "m", "m", "m2", "L", "m3", "kg/m2", 0, 0,
	"lb", "in", "ft", "yd", "in", "ft", "yd", "in", "ft", "yd",
	"in2", "ft2", "yd2", "in2", "ft2", "yd2", "ozt", "oz", 0, 0,
	"qt", "gal", "qt", "gal", "in3", "ft3", "yd3", "in3", "ft3", "yd3",
};

static int cset82(int ch)
{
	return ch > 0 && ch < 128 && (isalnum(ch) || strchr("!\"%&'()*+,-./:;<=>?_", ch));
}

static void add_error(int code, const gs1_elem *x, int start, int end)
{
	if (nerr < MAXERR) {
		errs[nerr].code = code;
		errs[nerr].ai = atoi(x->ai);
		errs[nerr].start = start;
		errs[nerr].end = end;
		nerr++;
	}
}

/* The error bits of one element; with record, its AI errors go to errs (runs of characters
 * outside the GS1 set, then the part past the maximum length). */
static int bits(const gs1_elem *x, int record)
{
	const unsigned char *p = (const unsigned char *)x->val;
	int i, b = x->flags, bad = -1;
	for (i = 0;; i++) {
		int ok = cset82(*p);
		if (*p && x->def && x->def->numeric && !isdigit(*p))
			b |= 8;
		if (*p && !ok && bad < 0)
			bad = i;
		if ((ok || !*p) && bad >= 0) {
			b |= 32;
			if (record)
				add_error(32, x, bad, i);
			bad = -1;
		}
		if (!*p)
			break;
		for (p++; (*p & 0xC0) == 0x80; p++)
			;
	}
	if (x->def && x->def->fixed && i < x->def->max)
		b |= 4;
	if (x->def && i > x->def->max) {
		b |= 64;
		if (record)
			add_error(64, x, x->def->max, i);
	}
	return b;
}

/* Reads the encoder's last data again: fills errs and returns the error mask. */
static int report(void)
{
	const gs1_elem *e;
	int i, n = gs1_last_elems(&e), mask = 0;
	nerr = 0;
	for (i = 0; i < n; i++)
		mask |= bits(&e[i], 1);
	return mask;
}

JNIEXPORT jint JNICALL CHK(GS1STRGetLastError)(JNIEnv *env, jclass cls)
{
	return report();
}

JNIEXPORT jint JNICALL CHK(GS1GetAIErrorCount)(JNIEnv *env, jclass cls)
{
	report();
	return nerr;
}

JNIEXPORT void JNICALL CHK(GS1GetAIError)(JNIEnv *env, jclass cls, jintArray codes, jintArray ais, jintArray starts, jintArray ends)
{
	jint v[4][MAXERR];
	int i, n;
	report();
	n = (*env)->GetArrayLength(env, codes);
	n = n < nerr ? n : nerr;
	for (i = 0; i < n; i++) {
		v[0][i] = errs[i].code;
		v[1][i] = errs[i].ai;
		v[2][i] = errs[i].start;
		v[3][i] = errs[i].end;
	}
	(*env)->SetIntArrayRegion(env, codes, 0, n, v[0]);
	(*env)->SetIntArrayRegion(env, ais, 0, n, v[1]);
	(*env)->SetIntArrayRegion(env, starts, 0, n, v[2]);
	(*env)->SetIntArrayRegion(env, ends, 0, n, v[3]);
}

static int listed(const char *list, int len, const char *ai)
{
	int i = 0, k = strlen(ai);
	while (i < len) {
		int j = i;
		while (j < len && list[j] != ',')
			j++;
		if (j - i == k && !memcmp(list + i, ai, k))
			return 1;
		i = j + 1;
	}
	return 0;
}

/* The AIs having the error bit mode, comma-separated, each once, as far as buf holds whole AIs;
 * returns the bytes written. */
JNIEXPORT jint JNICALL CHK(GS1GetErrorAIList)(JNIEnv *env, jclass cls, jint mode, jbyteArray buf)
{
	const gs1_elem *e;
	int i, n = gs1_last_elems(&e), len = 0, cap = (*env)->GetArrayLength(env, buf);
	char *out = malloc(cap + 1);
	for (i = 0; i < n; i++) {
		int k = strlen(e[i].ai) + (len > 0);
		if (!(bits(&e[i], 0) & mode) || listed(out, len, e[i].ai))
			continue;
		if (len + k > cap)
			break;
		sprintf(out + len, "%s%s", len ? "," : "", e[i].ai);
		len += k;
	}
	if (len)
		(*env)->SetByteArrayRegion(env, buf, 0, len, (const jbyte *)out);
	free(out);
	return len;
}

/* Non-zero when the last digit is the GS1 check digit of the others. */
JNIEXPORT jint JNICALL CHK(GS1STRCheckDigit)(JNIEnv *env, jclass cls, jbyteArray data, jint len)
{
	jbyte d[64];
	int i, sum = 0;
	if (len < 2 || len > 64 || len > (*env)->GetArrayLength(env, data))
		return 0;
	(*env)->GetByteArrayRegion(env, data, 0, len, d);
	for (i = 0; i < len; i++) {
		if (d[i] < '0' || d[i] > '9')
			return 0;
		sum += (d[i] - '0') * ((len - 1 - i) % 2 ? 3 : 1);
	}
	return sum % 10 == 0;
}

/* The maximum value length of an AI given as a number (1 for "01"), or 0 for an unknown AI. */
JNIEXPORT jint JNICALL CHK(GS1STRGetValLenFromAI)(JNIEnv *env, jclass cls, jint ai)
{
	char s[16];
	const gs1_ai *d;
	snprintf(s, sizeof s, ai < 10 ? "%02d" : "%d", (int)ai);
	d = gs1_ai_find(s);
	return d ? d->max : 0;
}

/* Copies len bytes of a to s as a C string, if they fit and are digits. */
static int digits_of(JNIEnv *env, jbyteArray a, jint len, char *s, int size)
{
	int i;
	if (len < 1 || len >= size || len > (*env)->GetArrayLength(env, a))
		return 0;
	(*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *)s);
	s[len] = 0;
	for (i = 0; i < len; i++)
		if (!isdigit((unsigned char)s[i]))
			return 0;
	return 1;
}

static int num2(const char *s)
{
	return (s[0] - '0') * 10 + s[1] - '0';
}

/* YYMMDD as YYYY/MM/DD (day 00: YYYY/MM), YYMMDDhhmm as YYYY/MM/DD hh:mm; the century by the GS1
 * rule: 51 to 99 years ahead of this year lies in the past century, 50 to 99 behind in the next. */
static int format_date(char *r, const char *v)
{
	static const int days[] = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	time_t t = time(NULL);
	int now = localtime(&t)->tm_year + 1900, len = strlen(v), yy, y, m, d;
	if (len != 6 && len != 10)
		return 0;
	yy = num2(v);
	m = num2(v + 2);
	d = num2(v + 4);
	y = now / 100 * 100 + yy;
	if (yy - now % 100 >= 51)
		y -= 100;
	else if (yy - now % 100 <= -50)
		y += 100;
	if (m < 1 || m > 12 || d > days[m - 1] || (m == 2 && d == 29 && (y % 4 || (y % 100 == 0 && y % 400))))
		return 0;
	if (len == 10)
		return d && num2(v + 6) < 24 && num2(v + 8) < 60 ?
			sprintf(r, "%04d/%02d/%02d %.2s:%.2s", y, m, d, v + 6, v + 8) : 0;
	return d ? sprintf(r, "%04d/%02d/%02d", y, m, d) : sprintf(r, "%04d/%02d", y, m);
}

/* Dates of AIs 11, 15, 17 (YYMMDD) and 7003 (YYMMDDhhmm), and the count of AI 30 without its
 * leading zeros; returns the bytes written to out, 0 when the value does not fit the AI. */
JNIEXPORT jint JNICALL CHK(GS1STRGetValFormat)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray ai, jint ailen, jbyteArray val, jint vallen)
{
	char a[8], v[32], r[32];
	int n = 0;
	if (!digits_of(env, ai, ailen, a, sizeof a) || !digits_of(env, val, vallen, v, sizeof v))
		return 0;
	if (!strcmp(a, "30") && vallen <= 8) {
		const char *p = v;
		while (*p == '0' && p[1])
			p++;
		n = sprintf(r, "%s", p);
	} else if ((!strcmp(a, "11") || !strcmp(a, "15") || !strcmp(a, "17")) && vallen == 6)
		n = format_date(r, v);
	else if (!strcmp(a, "7003") && vallen == 10)
		n = format_date(r, v);
	if (n <= 0 || n > (*env)->GetArrayLength(env, out))
		return 0;
	(*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *)r);
	return n;
}

/* A 6-digit measure of AI 3ABn with n decimals and the AI's unit ("3103", "001250": "1.250kg");
 * returns the bytes written to dst, 0 for other AIs or values. */
JNIEXPORT jint JNICALL CHK(GS1STRMakeUnitVal)(JNIEnv *env, jclass cls, jbyteArray dst, jbyteArray ai, jint ailen, jbyteArray val, jint vallen)
{
	char a[8], v[8], r[32];
	const char *p;
	int k, dec, ip, n;
	if (!digits_of(env, ai, ailen, a, sizeof a) || !digits_of(env, val, vallen, v, sizeof v) || ailen != 4 || vallen != 6)
		return 0;
	k = (a[0] - '0') * 100 + num2(a + 1) - 310;
	dec = a[3] - '0';
	if (k < 0 || k >= 60 || !units[k] || dec > 6)
		return 0;
	ip = 6 - dec;
	for (p = v; p < v + ip - 1 && *p == '0'; p++)
		;
	if (ip)
		n = sprintf(r, "%.*s%s%s%s", (int)(v + ip - p), p, dec ? "." : "", v + ip, units[k]);
	else
		n = sprintf(r, "0.%s%s", v, units[k]);
	if (n > (*env)->GetArrayLength(env, dst))
		return 0;
	(*env)->SetByteArrayRegion(env, dst, 0, n, (const jbyte *)r);
	return n;
}
