/*
 * Stand-in for the app's native library native_lib (not the real one): a small JNI
 * implementation of org.brividex.android.others.MainNative so the Java side can run.
 *  - initialize: returns true; checkEncryptionMethod and setupProtector do nothing.
 *  - getEncryptionMethods: returns {"methods":["log_template.html"]}.
 *  - decrypt: decodes nothing; a JSON object input comes back as {"success":true,"data":<input>},
 *    anything else as {"success":false,"error_message":..,"error_raw":<input string or null>}.
 *  - checkMd5: real MD5 of the file (OpenSSL EVP), compared case-insensitively with the first
 *    whitespace-delimited token of the expected value.
 *  - createSession: no sign-in; key/user_id/password/session_id are derived from the MD5 of the input.
 *  - writeConfigFile: writes (truncates) the content to the path.
 *  - startLeaf: false if the config file is not a JSON object, else blocks until stopLeaf, then true.
 *  - startDoh: blocks until stopDoh, then true (no DNS server runs).
 *  - stopLeaf/stopDoh: release the running start call (a stop with nothing running is ignored).
 *  - testOutbound: TCP connect time in whole ms (at least 1) to settings.address/port of the outbound with the given
 *    tag in the config file (5 s timeout), or -1 on any failure.
 */
#define _POSIX_C_SOURCE 200809L /* strdup, getaddrinfo, clock_gettime under -std=c11 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>
#include <openssl/evp.h>

#define JNI_FN(name) Java_org_brividex_android_others_MainNative_##name
#define MAX_DEPTH 256

/* ---------- small helpers ---------- */

/* Copies a Java string into a malloc'd C string (modified UTF-8); NULL for a null string. */
static char *jstr_dup(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return NULL;
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

/* Reads a whole file into a NUL-terminated malloc'd buffer; NULL on failure. */
static char *read_file(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    size_t cap = 4096, len = 0, n;
    char *buf = malloc(cap);
    while (buf != NULL && (n = fread(buf + len, 1, cap - len - 1, f)) > 0) {
        len += n;
        if (cap - len - 1 == 0) {
            char *bigger = realloc(buf, cap * 2);
            if (bigger == NULL) { free(buf); buf = NULL; break; }
            buf = bigger;
            cap *= 2;
        }
    }
    if (buf != NULL && ferror(f)) { free(buf); buf = NULL; }
    fclose(f);
    if (buf != NULL) buf[len] = '\0';
    return buf;
}

/* Lower-case hex MD5 of a memory block (out needs 33 bytes). */
static void md5_hex(const void *data, size_t len, char out[33]) {
    unsigned char d[EVP_MAX_MD_SIZE];
    unsigned int dlen = 0;
    EVP_Digest(data, len, d, &dlen, EVP_md5(), NULL);
    for (unsigned int i = 0; i < 16; i++) sprintf(out + 2 * i, "%02x", d[i]);
    out[32] = '\0';
}

/* Appends s as a quoted JSON string to buf (buf must have room for 6*strlen(s)+3 bytes). */
static char *json_quote(char *buf, const char *s) {
    *buf++ = '"';
    for (; *s; s++) {
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') { *buf++ = '\\'; *buf++ = (char)c; }
        else if (c == '\n') { *buf++ = '\\'; *buf++ = 'n'; }
        else if (c == '\r') { *buf++ = '\\'; *buf++ = 'r'; }
        else if (c == '\t') { *buf++ = '\\'; *buf++ = 't'; }
        else if (c < 0x20) buf += sprintf(buf, "\\u%04x", c);
        else *buf++ = (char)c;
    }
    *buf++ = '"';
    *buf = '\0';
    return buf;
}

/* ---------- minimal JSON scanner ---------- */

static const char *skip_ws(const char *p) {
    while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') p++;
    return p;
}

/* p points at '"'; returns the position after the closing quote, or NULL. */
static const char *skip_string(const char *p) {
    for (p++; *p; p++) {
        if (*p == '\\') { if (*++p == '\0') return NULL; }
        else if (*p == '"') return p + 1;
    }
    return NULL;
}

/* Skips one JSON value starting at p (no leading whitespace); returns the end or NULL. */
static const char *skip_value(const char *p, int depth) {
    if (depth > MAX_DEPTH) return NULL;
    if (*p == '"') return skip_string(p);
    if (*p == '{' || *p == '[') {
        char close = (*p == '{') ? '}' : ']';
        p = skip_ws(p + 1);
        if (*p == close) return p + 1;
        for (;;) {
            if (close == '}') {
                if (*p != '"' || (p = skip_string(p)) == NULL) return NULL;
                p = skip_ws(p);
                if (*p != ':') return NULL;
                p = skip_ws(p + 1);
            }
            if ((p = skip_value(p, depth + 1)) == NULL) return NULL;
            p = skip_ws(p);
            if (*p == close) return p + 1;
            if (*p != ',') return NULL;
            p = skip_ws(p + 1);
        }
    }
    /* number, true, false, null: a run of literal characters */
    const char *start = p;
    while ((*p >= '0' && *p <= '9') || (*p >= 'a' && *p <= 'z') || *p == '-' || *p == '+' || *p == '.' || *p == 'E')
        p++;
    return p > start ? p : NULL;
}

/* True when text (after trimming whitespace) is exactly one JSON object. */
static int is_json_object(const char *text) {
    const char *p = skip_ws(text);
    if (*p != '{') return 0;
    p = skip_value(p, 0);
    return p != NULL && *skip_ws(p) == '\0';
}

/* Decodes the JSON string at p (pointing at '"') into a malloc'd C string, or NULL. */
static char *string_value(const char *p) {
    if (p == NULL || *p != '"') return NULL;
    const char *end = skip_string(p);
    if (end == NULL) return NULL;
    char *out = malloc((size_t)(end - p)), *o = out;
    if (out == NULL) return NULL;
    for (p++; p < end - 1; p++) {
        if (*p != '\\') { *o++ = *p; continue; }
        switch (*++p) {
        case 'n': *o++ = '\n'; break;
        case 'r': *o++ = '\r'; break;
        case 't': *o++ = '\t'; break;
        case 'b': *o++ = '\b'; break;
        case 'f': *o++ = '\f'; break;
        case 'u': {
            unsigned int cp = 0;
            for (int i = 0; i < 4; i++) {
                char h = *++p;
                if (p >= end - 1) { free(out); return NULL; }
                if (h >= '0' && h <= '9') cp = cp * 16 + (unsigned)(h - '0');
                else if ((h | 0x20) >= 'a' && (h | 0x20) <= 'f') cp = cp * 16 + (unsigned)((h | 0x20) - 'a' + 10);
                else { free(out); return NULL; }
            }
            if (cp < 0x80) *o++ = (char)cp;          /* surrogate pairs are not combined */
            else if (cp < 0x800) { *o++ = (char)(0xC0 | cp >> 6); *o++ = (char)(0x80 | (cp & 0x3F)); }
            else { *o++ = (char)(0xE0 | cp >> 12); *o++ = (char)(0x80 | ((cp >> 6) & 0x3F)); *o++ = (char)(0x80 | (cp & 0x3F)); }
            break;
        }
        default: *o++ = *p; break; /* \" \\ \/ */
        }
    }
    *o = '\0';
    return out;
}

/* In the object at obj (pointing at '{'), returns the start of the value for key, or NULL. */
static const char *object_get(const char *obj, const char *key) {
    if (obj == NULL || *obj != '{') return NULL;
    const char *p = skip_ws(obj + 1);
    while (*p == '"') {
        char *name = string_value(p);
        if ((p = skip_string(p)) == NULL) { free(name); return NULL; }
        p = skip_ws(p);
        if (*p != ':') { free(name); return NULL; }
        p = skip_ws(p + 1);
        int match = name != NULL && strcmp(name, key) == 0;
        free(name);
        if (match) return p;
        if ((p = skip_value(p, 0)) == NULL) return NULL;
        p = skip_ws(p);
        if (*p != ',') return NULL;
        p = skip_ws(p + 1);
    }
    return NULL;
}

/* ---------- simple methods ---------- */

JNIEXPORT jboolean JNICALL JNI_FN(initialize)(JNIEnv *env, jclass cls, jobject context) {
    (void)env; (void)cls; (void)context;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL JNI_FN(checkEncryptionMethod)(JNIEnv *env, jclass cls, jstring name) {
    (void)env; (void)cls; (void)name;
}

JNIEXPORT jstring JNICALL JNI_FN(getEncryptionMethods)(JNIEnv *env, jclass cls) {
    (void)cls;
    return (*env)->NewStringUTF(env, "{\"methods\":[\"log_template.html\"]}");
}

JNIEXPORT void JNICALL JNI_FN(setupProtector)(JNIEnv *env, jclass cls) {
    (void)env; (void)cls;
}

JNIEXPORT jstring JNICALL JNI_FN(decrypt)(JNIEnv *env, jclass cls, jstring data, jstring key, jstring iv) {
    (void)cls; (void)key; (void)iv;
    char *in = jstr_dup(env, data);
    size_t len = in ? strlen(in) : 0;
    char *out = malloc(6 * len + 128);
    if (out == NULL) { free(in); return (*env)->NewStringUTF(env, "{\"success\":false,\"error_message\":\"out of memory\",\"error_raw\":null}"); }
    if (in != NULL && is_json_object(in)) {
        const char *start = skip_ws(in);
        size_t n = len - (size_t)(start - in);
        while (n > 0 && strchr(" \t\r\n", start[n - 1]) != NULL) n--;
        sprintf(out, "{\"success\":true,\"data\":%.*s}", (int)n, start);
    } else {
        char *o = out + sprintf(out, "{\"success\":false,\"error_message\":\"%s\",\"error_raw\":",
                                in == NULL ? "no data" : "data is not a JSON object");
        if (in == NULL) o += sprintf(o, "null");
        else o = json_quote(o, in);
        strcpy(o, "}");
    }
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    free(in);
    return result;
}

JNIEXPORT jboolean JNICALL JNI_FN(checkMd5)(JNIEnv *env, jclass cls, jstring filePath, jstring md5) {
    (void)cls;
    char *path = jstr_dup(env, filePath), *expected = jstr_dup(env, md5);
    jboolean ok = JNI_FALSE;
    FILE *f = (path && expected) ? fopen(path, "rb") : NULL;
    if (f != NULL) {
        EVP_MD_CTX *ctx = EVP_MD_CTX_new();
        unsigned char buf[65536], d[EVP_MAX_MD_SIZE];
        unsigned int dlen = 0;
        size_t n;
        int good = ctx != NULL && EVP_DigestInit_ex(ctx, EVP_md5(), NULL);
        while (good && (n = fread(buf, 1, sizeof buf, f)) > 0) good = EVP_DigestUpdate(ctx, buf, n);
        good = good && !ferror(f) && EVP_DigestFinal_ex(ctx, d, &dlen);
        EVP_MD_CTX_free(ctx);
        fclose(f);
        if (good) {
            char hex[33], token[64];
            for (unsigned int i = 0; i < 16; i++) sprintf(hex + 2 * i, "%02x", d[i]);
            if (sscanf(expected, "%63s", token) == 1 && strcasecmp(hex, token) == 0) ok = JNI_TRUE;
        }
    }
    free(path);
    free(expected);
    return ok;
}

JNIEXPORT jstring JNICALL JNI_FN(createSession)(JNIEnv *env, jclass cls, jstring deviceJson) {
    (void)cls;
    char *in = jstr_dup(env, deviceJson);
    if (in == NULL) return (*env)->NewStringUTF(env, "{\"success\":false,\"error_message\":\"no device info\"}");
    char hex[33], out[256];
    md5_hex(in, strlen(in), hex);
    snprintf(out, sizeof out,
             "{\"success\":true,\"key\":\"%s\",\"user_id\":\"%.8s\",\"password\":\"%.16s\",\"session_id\":\"%.16s\"}",
             hex, hex, hex + 8, hex + 16);
    free(in);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jboolean JNICALL JNI_FN(writeConfigFile)(JNIEnv *env, jclass cls, jstring content, jstring filePath) {
    (void)cls;
    char *text = jstr_dup(env, content), *path = jstr_dup(env, filePath);
    jboolean ok = JNI_FALSE;
    FILE *f = (text && path) ? fopen(path, "wb") : NULL;
    if (f != NULL) {
        size_t len = strlen(text);
        int good = fwrite(text, 1, len, f) == len;
        ok = (fclose(f) == 0 && good) ? JNI_TRUE : JNI_FALSE;
    }
    free(text);
    free(path);
    return ok;
}

/* ---------- blocking start/stop pairs ---------- */

/* A start call waits until the generation changes; a stop only bumps it while someone waits,
 * so a stop with nothing running never releases a later start. */
struct blocker {
    pthread_mutex_t lock;
    pthread_cond_t cond;
    unsigned long generation;
    int waiters;
};

static struct blocker leaf = { PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER, 0, 0 };
static struct blocker doh = { PTHREAD_MUTEX_INITIALIZER, PTHREAD_COND_INITIALIZER, 0, 0 };

static void block_until_stopped(struct blocker *b) {
    pthread_mutex_lock(&b->lock);
    unsigned long gen = b->generation;
    b->waiters++;
    while (b->generation == gen) pthread_cond_wait(&b->cond, &b->lock);
    b->waiters--;
    pthread_mutex_unlock(&b->lock);
}

static void release(struct blocker *b) {
    pthread_mutex_lock(&b->lock);
    if (b->waiters > 0) {
        b->generation++;
        pthread_cond_broadcast(&b->cond);
    }
    pthread_mutex_unlock(&b->lock);
}

JNIEXPORT jboolean JNICALL JNI_FN(startLeaf)(JNIEnv *env, jclass cls, jstring configPath) {
    (void)cls;
    char *path = jstr_dup(env, configPath);
    char *text = path ? read_file(path) : NULL;
    int valid = text != NULL && is_json_object(text);
    free(text);
    free(path);
    if (!valid) return JNI_FALSE;
    block_until_stopped(&leaf);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_FN(stopLeaf)(JNIEnv *env, jclass cls) {
    (void)env; (void)cls;
    release(&leaf);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_FN(startDoh)(JNIEnv *env, jclass cls, jstring dohServerName, jint dohServerPort,
                                            jstring localServerName, jint localServerPort,
                                            jstring remoteUDPServerName, jstring remoteTCPServerName,
                                            jstring securityHeader, jstring securityKey, jstring remoteDNSQuery,
                                            jint remoteServerPort, jstring ipv4Service, jstring logLevel,
                                            jboolean ipv6Support) {
    (void)env; (void)cls; (void)dohServerName; (void)dohServerPort; (void)localServerName;
    (void)localServerPort; (void)remoteUDPServerName; (void)remoteTCPServerName; (void)securityHeader;
    (void)securityKey; (void)remoteDNSQuery; (void)remoteServerPort; (void)ipv4Service; (void)logLevel;
    (void)ipv6Support;
    block_until_stopped(&doh);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_FN(stopDoh)(JNIEnv *env, jclass cls) {
    (void)env; (void)cls;
    release(&doh);
    return JNI_TRUE;
}

/* ---------- testOutbound ---------- */

static long now_us(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000000L + ts.tv_nsec / 1000L;
}

static long now_ms(void) {
    return now_us() / 1000L;
}

/* Connects to host:port with a 5 s overall timeout; returns elapsed ms (rounded up, as the app reads 0 as
 * "not checked") or -1. */
static long tcp_connect_ms(const char *host, long port) {
    char service[16];
    struct addrinfo hints, *list = NULL;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%ld", port);
    long start = now_ms(), start_us = now_us(), result = -1;
    if (getaddrinfo(host, service, &hints, &list) != 0) return -1;
    for (struct addrinfo *ai = list; ai != NULL && result < 0; ai = ai->ai_next) {
        long left = 5000 - (now_ms() - start);
        if (left <= 0) break;
        int fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        fcntl(fd, F_SETFL, fcntl(fd, F_GETFL, 0) | O_NONBLOCK);
        int rc = connect(fd, ai->ai_addr, ai->ai_addrlen);
        if (rc != 0 && errno == EINPROGRESS) {
            struct pollfd pfd = { fd, POLLOUT, 0 };
            int err = 0;
            socklen_t elen = sizeof err;
            rc = (poll(&pfd, 1, (int)left) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &elen) == 0 && err == 0)
                     ? 0 : -1;
        }
        if (rc == 0) result = (now_us() - start_us + 999) / 1000;
        close(fd);
    }
    freeaddrinfo(list);
    return result;
}

JNIEXPORT jlong JNICALL JNI_FN(testOutbound)(JNIEnv *env, jclass cls, jstring configPath, jstring tag, jboolean flag) {
    (void)cls; (void)flag;
    char *path = jstr_dup(env, configPath), *wanted = jstr_dup(env, tag);
    char *text = path ? read_file(path) : NULL;
    char *address = NULL;
    long port = -1, result = -1;
    if (text != NULL && wanted != NULL && is_json_object(text)) {
        const char *p = object_get(skip_ws(text), "outbounds");
        if (p != NULL && *p == '[') {
            p = skip_ws(p + 1);
            while (p != NULL && *p != ']' && *p != '\0') {
                char *name = string_value(object_get(p, "tag"));
                int match = name != NULL && strcmp(name, wanted) == 0;
                free(name);
                if (match) {
                    const char *settings = object_get(p, "settings");
                    const char *port_value = object_get(settings, "port");
                    address = string_value(object_get(settings, "address"));
                    if (port_value != NULL && *port_value >= '0' && *port_value <= '9') port = strtol(port_value, NULL, 10);
                    break;
                }
                p = skip_value(p, 0);
                if (p != NULL) p = skip_ws(p);
                if (p != NULL && *p == ',') p = skip_ws(p + 1);
            }
        }
    }
    if (address != NULL && *address != '\0' && port > 0 && port <= 65535) result = tcp_connect_ms(address, port);
    free(address);
    free(text);
    free(path);
    free(wanted);
    return (jlong)result;
}
