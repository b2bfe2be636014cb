/*
 * Stand-in for the native libraries RealCodeScan and GS1Checker, which can't be had.
 * Shared declarations: the AI table and the element list of the data last given to a GS1Encoder
 * live in libRealCodeScan.so; libGS1Checker.so is linked against it and reads them.
 */
#ifndef GS1_H
#define GS1_H

typedef struct {
	const char *ai;		/* the AI's digits; 'n' stands for any digit ("310n") */
	unsigned char fixed;	/* 1: the value has exactly max characters */
	unsigned char max;	/* longest value */
	unsigned char numeric;	/* 1: digits only */
	unsigned char gtin;	/* 1: needs AI 01 or 02 in the same data (RequisiteAIs) */
} gs1_ai;

typedef struct {
	char ai[5];
	const gs1_ai *def;	/* NULL for an AI missing from the table */
	const char *val;	/* NUL-terminated, modified UTF-8 as JNI gives it */
	int flags;		/* faults found while splitting: 1 needless FNC1, 2 FNC1 missing, 16 parentheses */
} gs1_elem;

/* The table row for a whole AI such as "3103", or NULL. */
const gs1_ai *gs1_ai_find(const char *ai);

/* The elements of the data last given to any encoder (also when it was refused); returns the count. */
int gs1_last_elems(const gs1_elem **elems);

#endif
