/*
 * Stand-in for the card terminal's native library arccom: the terminal is a device that can't be
 * had here. It exports the functions of ArccomLibrary; names and values are ASCII C strings.
 * A terminal object keeps the parameters set on it, and a run needs an amount and hands back a
 * new reference number (rrn).
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_PARAMS 64

typedef struct {
    char *names[MAX_PARAMS];
    char *values[MAX_PARAMS];
    int count;
} pos_t;

static unsigned long runs;

static char *copy(const char *s) {
    char *c = malloc(strlen(s) + 1);
    strcpy(c, s);
    return c;
}

static int find(pos_t *pos, const char *name) {
    for (int i = 0; i < pos->count; i++)
        if (strcmp(pos->names[i], name) == 0) return i;
    return -1;
}

static int set(pos_t *pos, const char *name, const char *value) {
    int i = find(pos, name);
    if (i < 0) {
        if (pos->count == MAX_PARAMS) return 2;
        i = pos->count++;
        pos->names[i] = copy(name);
    } else {
        free(pos->values[i]);
    }
    pos->values[i] = copy(value);
    return 0;
}

void *CreateITPos(void) {
    return calloc(1, sizeof(pos_t));
}

void DeleteITPos(void *obj) {
    pos_t *pos = obj;
    for (int i = 0; pos && i < pos->count; i++) {
        free(pos->names[i]);
        free(pos->values[i]);
    }
    free(pos);
}

/* Keeps a parameter's value: 0 on success, 1 for an empty name. */
int ITPosSet(void *posObj, const char *paramName, const char *paramValue, int command) {
    (void) command;
    if (!posObj || !paramName || !*paramName) return 1;
    return set(posObj, paramName, paramValue ? paramValue : "");
}

/* Copies a kept value into the buffer of the given length: 0 on success, -1 for an unknown name. */
int ITPosGet(void *posObj, const char *paramName, char *paramValue, int length) {
    if (!posObj || !paramName || length <= 0) return -1;
    int i = find(posObj, paramName);
    if (i < 0) return -1;
    snprintf(paramValue, (size_t) length, "%s", ((pos_t *) posObj)->values[i]);
    return 0;
}

/* Runs an operation: 1 unless an amount was set; on success rrn is a new reference number. */
int ITPosRun(void *posObj, int operType) {
    (void) operType;
    pos_t *pos = posObj;
    if (!pos) return -1;
    int amount = find(pos, "amount");
    if (amount < 0 || !*pos->values[amount]) return 1;
    char rrn[32];
    snprintf(rrn, sizeof rrn, "%06lu%06lu", (unsigned long) time(NULL) % 1000000, ++runs % 1000000);
    return set(pos, "rrn", rrn);
}
