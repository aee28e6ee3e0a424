/*
 * Stand-in for the maker's native office library libfidooffice, which can't be had here. It
 * exports the functions of InpFidoPrint and does their plain work on files in its working folder
 * (<current folder>/work). JNA calls it with W32APIOptions.UNICODE_OPTIONS: strings are wchar_t*,
 * booleans int, a Java char one wchar_t.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include <wchar.h>

#define MAX_SLOTS 256
#define PATH_LEN 4096

typedef struct { char *key; char *value; } pair_t;
typedef struct { pair_t items[MAX_SLOTS]; int count; } pairs_t;

typedef struct { int id; char name[512]; int version; unsigned char *data; size_t len; } template_t;
typedef struct { int id; char ext[64]; } written_t;
typedef struct { int id, dep, type, version; } version_t;

static template_t templates[MAX_SLOTS];
static int template_count, current_template = -1;
static pairs_t qr_data, items;
static char qr_file[PATH_LEN];

static FILE *out_file;
static written_t written[MAX_SLOTS];
static int written_count;
static version_t versions[MAX_SLOTS];
static int version_count;
static char save_as[PATH_LEN];
static char selected[PATH_LEN];
static int selected_id = -1;
static char selected_ext[64];
static char default_printer[512];

static FILE *printer;
static char *params[MAX_SLOTS];
static int param_index[MAX_SLOTS], param_count;

static wchar_t wide_result[PATH_LEN];

/* UTF-8 of a wide string, in a new buffer. */
static char *utf8(const wchar_t *w) {
    size_t n = w ? wcslen(w) : 0, o = 0;
    char *s = malloc(n * 4 + 1);
    for (size_t i = 0; i < n; i++) {
        unsigned c = (unsigned) w[i];
        if (c < 0x80) s[o++] = (char) c;
        else if (c < 0x800) { s[o++] = (char) (0xC0 | c >> 6); s[o++] = (char) (0x80 | (c & 0x3F)); }
        else if (c < 0x10000) { s[o++] = (char) (0xE0 | c >> 12); s[o++] = (char) (0x80 | (c >> 6 & 0x3F)); s[o++] = (char) (0x80 | (c & 0x3F)); }
        else { s[o++] = (char) (0xF0 | c >> 18); s[o++] = (char) (0x80 | (c >> 12 & 0x3F)); s[o++] = (char) (0x80 | (c >> 6 & 0x3F)); s[o++] = (char) (0x80 | (c & 0x3F)); }
    }
    s[o] = 0;
    return s;
}

/* A UTF-8 string as the wide string handed back to the caller. */
static const wchar_t *wide(const char *s) {
    size_t o = 0;
    const unsigned char *p = (const unsigned char *) s;
    while (*p && o < PATH_LEN - 1) {
        unsigned c = *p++;
        int more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
        if (more) c &= 0x3F >> more;
        while (more-- && (*p & 0xC0) == 0x80) c = c << 6 | (*p++ & 0x3F);
        wide_result[o++] = (wchar_t) c;
    }
    wide_result[o] = 0;
    return wide_result;
}

static const char *work_dir(void) {
    static char dir[PATH_LEN];
    if (!getcwd(dir, PATH_LEN - 8)) strcpy(dir, ".");
    strcat(dir, "/work");
    mkdir(dir, 0755);
    return dir;
}

static void put_pair(pairs_t *pairs, const wchar_t *key, const wchar_t *value) {
    char *k = utf8(key);
    for (int i = 0; i < pairs->count; i++)
        if (strcmp(pairs->items[i].key, k) == 0) {
            free(k);
            free(pairs->items[i].value);
            pairs->items[i].value = utf8(value);
            return;
        }
    if (pairs->count == MAX_SLOTS) { free(k); return; }
    pairs->items[pairs->count].key = k;
    pairs->items[pairs->count++].value = utf8(value);
}

static void clear_pairs(pairs_t *pairs) {
    for (int i = 0; i < pairs->count; i++) { free(pairs->items[i].key); free(pairs->items[i].value); }
    pairs->count = 0;
}

/* Writes data to path with every key of pairs replaced by its value; 1 on success. */
static int write_replaced(const char *path, const unsigned char *data, size_t len, const pairs_t *pairs) {
    FILE *f = fopen(path, "wb");
    if (!f) return 0;
    for (size_t i = 0; i < len;) {
        int hit = -1;
        for (int p = 0; p < pairs->count && hit < 0; p++) {
            size_t kl = strlen(pairs->items[p].key);
            if (kl && kl <= len - i && memcmp(data + i, pairs->items[p].key, kl) == 0) hit = p;
        }
        if (hit < 0) { fputc(data[i++], f); continue; }
        fputs(pairs->items[hit].value, f);
        i += strlen(pairs->items[hit].key);
    }
    return fclose(f) == 0;
}

static int hex_digit(wchar_t c) {
    if (c >= L'0' && c <= L'9') return c - L'0';
    if (c >= L'a' && c <= L'f') return c - L'a' + 10;
    if (c >= L'A' && c <= L'F') return c - L'A' + 10;
    return -1;
}

/* A template is known by its name when it has one, else by its id. */
static int is_template(const template_t *t, int id, const char *name) {
    return name ? strcmp(t->name, name) == 0 : (!t->name[0] && t->id == id);
}

/* Keeps a template (hex text of a document) under an id or a name; 1 on success, 0 for bad hex. */
static int keep_template(int id, const wchar_t *name, int version, const wchar_t *hex) {
    size_t n = wcslen(hex), len = 0;
    unsigned char *data = malloc(n / 2 + 1);
    int high = -1;
    for (size_t i = 0; i < n; i++) {
        if (hex[i] == L' ' || hex[i] == L'\r' || hex[i] == L'\n' || hex[i] == L'\t') continue;
        int d = hex_digit(hex[i]);
        if (d < 0) { free(data); return 0; }
        if (high < 0) high = d;
        else { data[len++] = (unsigned char) (high << 4 | d); high = -1; }
    }
    if (high >= 0) { free(data); return 0; }
    char *key = name ? utf8(name) : NULL;
    int slot = -1;
    for (int i = 0; i < template_count && slot < 0; i++)
        if (is_template(&templates[i], id, key)) slot = i;
    if (slot < 0) {
        if (template_count == MAX_SLOTS) { free(data); free(key); return 0; }
        slot = template_count++;
    }
    template_t *t = &templates[slot];
    free(t->data);
    t->id = id;
    snprintf(t->name, sizeof t->name, "%s", key ? key : "");
    t->version = version;
    t->data = data;
    t->len = len;
    current_template = slot;
    free(key);
    return 1;
}

/* The version of a kept template, 0 when unknown; a known one becomes the template that f_action_qr writes. */
static int template_version(int id, const wchar_t *name) {
    char *key = name ? utf8(name) : NULL;
    int version = 0;
    for (int i = 0; i < template_count; i++)
        if (is_template(&templates[i], id, key)) {
            current_template = i;
            version = templates[i].version;
        }
    free(key);
    return version;
}

int f_create_qr(int qrId, int v, const wchar_t *p) { return keep_template(qrId, NULL, v, p); }

int f_create_qr_by_name(const wchar_t *qrName, int v, const wchar_t *p) { return keep_template(0, qrName, v, p); }

int f_get_version_qr(int qrId) { return template_version(qrId, NULL); }

int f_get_version_qr_by_name(const wchar_t *qrName) { return template_version(0, qrName); }

int f_put_data_qr(int dataType, const wchar_t *k, const wchar_t *v) {
    (void) dataType;
    put_pair(&qr_data, k, v);
    return 1;
}

/* Writes the current template, each key replaced by its value, as <working folder>/<name or qr_id>.doc. */
int f_action_qr(int act) {
    (void) act;
    if (current_template < 0) return 0;
    template_t *t = &templates[current_template];
    char path[PATH_LEN];
    if (t->name[0]) snprintf(path, sizeof path, "%s/%s.doc", work_dir(), t->name);
    else snprintf(path, sizeof path, "%s/qr_%d.doc", work_dir(), t->id);
    if (!write_replaced(path, t->data, t->len, &qr_data)) return 0;
    strcpy(qr_file, path);
    return 1;
}

const wchar_t *f_get_file_path(void) { return wide(qr_file); }

void f_close_qr(void) {
    clear_pairs(&qr_data);
    current_template = -1;
}

static version_t *find_version(int fileId, int depId, int fileType) {
    for (int i = 0; i < version_count; i++)
        if (versions[i].id == fileId && versions[i].dep == depId && versions[i].type == fileType) return &versions[i];
    return NULL;
}

int f_get_file_version(int fileId, int depId, int fileType, int lang) {
    (void) lang;
    version_t *v = find_version(fileId, depId, fileType);
    return v ? v->version : 0;
}

/* Starts <working folder>/<file id>.<ext>; f_put_byte and f_put_buffer append to it. */
int f_create_file(int fileId, int depId, const wchar_t *ext, int fileType, int lang) {
    (void) depId; (void) fileType; (void) lang;
    if (out_file) fclose(out_file);
    char *e = utf8(ext);
    snprintf(save_as, sizeof save_as, "%s/%d.%s", work_dir(), fileId, e);
    out_file = fopen(save_as, "wb");
    int slot = 0;
    while (slot < written_count && written[slot].id != fileId) slot++;
    if (slot == written_count && written_count < MAX_SLOTS) written_count++;
    if (slot < MAX_SLOTS) {
        written[slot].id = fileId;
        snprintf(written[slot].ext, sizeof written[slot].ext, "%s", e);
    }
    free(e);
    return out_file != NULL;
}

/* Each character carries one byte of the file. */
void f_put_byte(wchar_t b) {
    if (out_file) fputc(b & 0xFF, out_file);
}

void f_put_buffer(const wchar_t *b) {
    for (; out_file && *b; b++) fputc(*b & 0xFF, out_file);
}

void f_close_file(void) {
    if (out_file) fclose(out_file);
    out_file = NULL;
}

void f_content_changed(int fileId, int version, const wchar_t *isExcel, const wchar_t *ext, int depId, int flag, int fileType, int lang) {
    (void) isExcel; (void) ext; (void) flag; (void) lang;
    version_t *v = find_version(fileId, depId, fileType);
    if (!v && version_count < MAX_SLOTS) {
        v = &versions[version_count++];
        v->id = fileId;
        v->dep = depId;
        v->type = fileType;
    }
    if (v) v->version = version;
}

/* Picks a file written by f_create_file; 1 when it is there. */
int f_select_file(int fileId, int depId, const wchar_t *sheet, int fileType, int lang) {
    (void) depId; (void) sheet; (void) fileType; (void) lang;
    for (int i = 0; i < written_count; i++)
        if (written[i].id == fileId) {
            snprintf(selected, sizeof selected, "%s/%d.%s", work_dir(), fileId, written[i].ext);
            selected_id = fileId;
            snprintf(selected_ext, sizeof selected_ext, "%s", written[i].ext);
            return access(selected, R_OK) == 0;
        }
    return 0;
}

int f_add_item(const wchar_t *item, const wchar_t *text) {
    put_pair(&items, item, text);
    return 1;
}

void f_make_default_print(const wchar_t *printerName, int normal) {
    (void) normal;
    char *p = utf8(printerName);
    snprintf(default_printer, sizeof default_printer, "%s", p);
    free(p);
}

/* Writes the picked file, each item replaced by its text, as <working folder>/<file id>_result.<ext>. */
int f_execute_cmd(int isPrint) {
    (void) isPrint;
    if (selected_id < 0) return 0;
    FILE *f = fopen(selected, "rb");
    if (!f) return 0;
    fseek(f, 0, SEEK_END);
    long len = ftell(f);
    rewind(f);
    unsigned char *data = malloc(len > 0 ? len : 1);
    size_t read = fread(data, 1, len, f);
    fclose(f);
    char path[PATH_LEN];
    snprintf(path, sizeof path, "%s/%d_result.%s", work_dir(), selected_id, selected_ext);
    int ok = write_replaced(path, data, read, &items);
    free(data);
    if (ok) strcpy(save_as, path);
    return ok;
}

void f_open_file(void) {
}

const wchar_t *f_get_working_folder(void) { return wide(work_dir()); }

const wchar_t *f_get_fileSaveas(void) { return wide(save_as); }

/* Opens the printer as the file <working folder>/<printer name>.prn. */
int f_init_printer(const wchar_t *driver, const wchar_t *printerName) {
    if (printer) fclose(printer);
    char *name = utf8(printerName && *printerName ? printerName : driver && *driver ? driver : L"printer");
    for (char *c = name; *c; c++)
        if (*c == '/' || *c == '\\') *c = '_';
    char path[PATH_LEN];
    snprintf(path, sizeof path, "%s/%s.prn", work_dir(), name);
    free(name);
    printer = fopen(path, "ab");
    return printer != NULL;
}

/* Appends the text (UTF-8) to the open printer and answers how many bytes it wrote. */
int f_print(const wchar_t *data) {
    if (!printer) return 0;
    char *text = utf8(data);
    int written_bytes = (int) fwrite(text, 1, strlen(text), printer);
    fflush(printer);
    free(text);
    return written_bytes;
}

void f_close_printer(void) {
    if (printer) fclose(printer);
    printer = NULL;
}

void f_set_params(int index, int data2, const wchar_t *data3) {
    (void) data2;
    int i = 0;
    while (i < param_count && param_index[i] != index) i++;
    if (i == MAX_SLOTS) return;
    if (i == param_count) param_count++;
    else free(params[i]);
    param_index[i] = index;
    params[i] = utf8(data3);
}

const wchar_t *f_get_params(int index) {
    for (int i = 0; i < param_count; i++)
        if (param_index[i] == index) return wide(params[i]);
    return NULL;
}
