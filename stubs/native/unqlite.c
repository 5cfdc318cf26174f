/*
 * Stand-in for the native unqlite store of com.obleren.unqlite (libunqlite.so): keeps the
 * strings of an UnqliteArray (ordered list) or an UnqliteObject (key -> value map) in memory
 * and in a small binary file at the opened path, written back on commit and on close.
 *
 * File format: 4-byte magic ("UQA1" array, "UQO1" object), 4-byte big-endian count of
 * elements (array) or pairs (object), then entries of a 4-byte big-endian length and that many
 * bytes (object: key entry, then value entry). Strings are kept as JNI modified UTF-8, which
 * has no NUL byte and round-trips every Java String exactly.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ARRAY_MAGIC "UQA1"
#define OBJECT_MAGIC "UQO1"

typedef struct {
    char *data;         /* modified UTF-8, NUL-terminated */
    uint32_t len;       /* bytes, without the NUL */
} Str;

typedef struct {
    pthread_mutex_t lock;
    char *path;
    const char *magic;
    size_t per;         /* Str per element: 1 for the array, 2 (key, value) for the object */
    Str *items;
    size_t count;       /* number of Str in items */
    size_t cap;
} Store;

static Store *store_of(jlong handle)
{
    return (Store *)(intptr_t)handle;
}

static int str_from_java(JNIEnv *env, jstring s, Str *out)
{
    if (s == NULL)
        return -1;
    jsize chars = (*env)->GetStringLength(env, s);
    jsize len = (*env)->GetStringUTFLength(env, s);
    out->data = malloc((size_t)len + 1);
    if (out->data == NULL)
        return -1;
    (*env)->GetStringUTFRegion(env, s, 0, chars, out->data);
    out->data[len] = '\0';
    out->len = (uint32_t)len;
    return 0;
}

static void free_items(Str *items, size_t count)
{
    for (size_t i = 0; i < count; i++)
        free(items[i].data);
    free(items);
}

static int reserve(Store *s, size_t extra)
{
    if (s->count + extra <= s->cap)
        return 0;
    size_t cap = s->cap ? s->cap * 2 : 16;
    while (cap < s->count + extra)
        cap *= 2;
    Str *items = realloc(s->items, cap * sizeof(Str));
    if (items == NULL)
        return -1;
    s->items = items;
    s->cap = cap;
    return 0;
}

static void put32(unsigned char *p, uint32_t v)
{
    p[0] = v >> 24;
    p[1] = v >> 16;
    p[2] = v >> 8;
    p[3] = v;
}

static uint32_t get32(const unsigned char *p)
{
    return (uint32_t)p[0] << 24 | (uint32_t)p[1] << 16 | (uint32_t)p[2] << 8 | p[3];
}

/* Writes the items to path through a temp file and a rename. */
static int write_file(const Store *s, const char *path)
{
    size_t n = strlen(path);
    char *tmp = malloc(n + 5);
    if (tmp == NULL)
        return -1;
    memcpy(tmp, path, n);
    memcpy(tmp + n, ".tmp", 5);

    FILE *f = fopen(tmp, "wb");
    if (f == NULL) {
        free(tmp);
        return -1;
    }
    unsigned char head[8];
    memcpy(head, s->magic, 4);
    put32(head + 4, (uint32_t)(s->count / s->per));
    int ok = fwrite(head, 1, 8, f) == 8;
    for (size_t i = 0; ok && i < s->count; i++) {
        put32(head, s->items[i].len);
        ok = fwrite(head, 1, 4, f) == 4
            && fwrite(s->items[i].data, 1, s->items[i].len, f) == s->items[i].len;
    }
    ok = (fclose(f) == 0) && ok;
    if (ok)
        ok = rename(tmp, path) == 0;
    if (!ok)
        remove(tmp);
    free(tmp);
    return ok ? 0 : -1;
}

/* Reads a file written by write_file into a new item list. Missing or invalid file: -1. */
static int read_file(const Store *s, const char *path, Str **items_out, size_t *count_out)
{
    FILE *f = fopen(path, "rb");
    if (f == NULL)
        return -1;
    unsigned char *buf = NULL;
    long size = -1;
    if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) >= 8 && fseek(f, 0, SEEK_SET) == 0) {
        buf = malloc((size_t)size);
        if (buf != NULL && fread(buf, 1, (size_t)size, f) != (size_t)size) {
            free(buf);
            buf = NULL;
        }
    }
    fclose(f);
    if (buf == NULL)
        return -1;
    if (memcmp(buf, s->magic, 4) != 0) {
        free(buf);
        return -1;
    }

    size_t count = (size_t)get32(buf + 4) * s->per;
    size_t pos = 8;
    /* Every entry takes at least 4 bytes, which bounds the allocation for a corrupt count. */
    if (count > ((size_t)size - pos) / 4) {
        free(buf);
        return -1;
    }
    Str *items = calloc(count ? count : 1, sizeof(Str));
    if (items == NULL) {
        free(buf);
        return -1;
    }
    size_t i;
    for (i = 0; i < count; i++) {
        if ((size_t)size - pos < 4)
            break;
        uint32_t len = get32(buf + pos);
        pos += 4;
        if ((size_t)size - pos < len)
            break;
        items[i].data = malloc((size_t)len + 1);
        if (items[i].data == NULL)
            break;
        memcpy(items[i].data, buf + pos, len);
        items[i].data[len] = '\0';
        items[i].len = len;
        pos += len;
    }
    free(buf);
    if (i < count) {
        free_items(items, i);
        return -1;
    }
    *items_out = items;
    *count_out = count;
    return 0;
}

static char *bak_path(const Store *s)
{
    size_t n = strlen(s->path);
    char *p = malloc(n + 5);
    if (p != NULL) {
        memcpy(p, s->path, n);
        memcpy(p + n, ".bak", 5);
    }
    return p;
}

static jlong store_open(JNIEnv *env, jstring jpath, const char *magic, size_t per)
{
    if (jpath == NULL)
        return 0;
    Store *s = calloc(1, sizeof(Store));
    if (s == NULL)
        return 0;
    s->magic = magic;
    s->per = per;
    const char *p = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (p == NULL) {
        free(s);
        return 0;
    }
    s->path = strdup(p);
    (*env)->ReleaseStringUTFChars(env, jpath, p);
    if (s->path == NULL) {
        free(s);
        return 0;
    }

    Str *items;
    size_t count;
    if (read_file(s, s->path, &items, &count) == 0) {
        s->items = items;
        s->count = s->cap = count;
    } else if (write_file(s, s->path) != 0) {
        /* Absent (or unreadable) and cannot be created. */
        free(s->path);
        free(s);
        return 0;
    }
    pthread_mutex_init(&s->lock, NULL);
    return (jlong)(intptr_t)s;
}

static jint store_commit(Store *s)
{
    pthread_mutex_lock(&s->lock);
    int r = write_file(s, s->path);
    pthread_mutex_unlock(&s->lock);
    return r;
}

static void store_close(Store *s)
{
    if (s == NULL)
        return;
    write_file(s, s->path);
    pthread_mutex_destroy(&s->lock);
    free_items(s->items, s->count);
    free(s->path);
    free(s);
}

/* ---- UnqliteArray ---- */

JNIEXPORT jlong JNICALL Java_com_obleren_unqlite_UnqliteArray_jniOpen(JNIEnv *env, jobject obj,
    jstring path)
{
    return store_open(env, path, ARRAY_MAGIC, 1);
}

/* Puts the value at index (replacing), or appends it when index is -1 or the size. */
static jint array_put(JNIEnv *env, jlong handle, jint index, jstring value)
{
    Store *s = store_of(handle);
    Str v;
    if (s == NULL || index < -1 || str_from_java(env, value, &v) != 0)
        return -1;
    int r = -1;
    pthread_mutex_lock(&s->lock);
    size_t at = index == -1 ? s->count : (size_t)index;
    if (at < s->count) {
        free(s->items[at].data);
        s->items[at] = v;
        r = 0;
    } else if (at == s->count && reserve(s, 1) == 0) {
        s->items[s->count++] = v;
        r = 0;
    }
    pthread_mutex_unlock(&s->lock);
    if (r != 0)
        free(v.data);
    return r;
}

JNIEXPORT jint JNICALL Java_com_obleren_unqlite_UnqliteArray_jniSet(JNIEnv *env, jobject obj,
    jlong handle, jint index, jstring value)
{
    return index < 0 ? -1 : array_put(env, handle, index, value);
}

JNIEXPORT jint JNICALL Java_com_obleren_unqlite_UnqliteArray_jniAdd(JNIEnv *env, jobject obj,
    jlong handle, jstring value)
{
    return array_put(env, handle, -1, value);
}

JNIEXPORT jstring JNICALL Java_com_obleren_unqlite_UnqliteArray_jniGet(JNIEnv *env, jobject obj,
    jlong handle, jint index)
{
    Store *s = store_of(handle);
    if (s == NULL)
        return NULL;
    jstring r = NULL;
    pthread_mutex_lock(&s->lock);
    if (index >= 0 && (size_t)index < s->count)
        r = (*env)->NewStringUTF(env, s->items[index].data);
    pthread_mutex_unlock(&s->lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_obleren_unqlite_UnqliteArray_jniRemove(JNIEnv *env, jobject obj,
    jlong handle, jint index)
{
    Store *s = store_of(handle);
    if (s == NULL)
        return -1;
    int r = -1;
    pthread_mutex_lock(&s->lock);
    if (index >= 0 && (size_t)index < s->count) {
        free(s->items[index].data);
        memmove(s->items + index, s->items + index + 1, (s->count - index - 1) * sizeof(Str));
        s->count--;
        r = 0;
    }
    pthread_mutex_unlock(&s->lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_obleren_unqlite_UnqliteArray_jniSize(JNIEnv *env, jobject obj,
    jlong handle)
{
    Store *s = store_of(handle);
    if (s == NULL)
        return 0;
    pthread_mutex_lock(&s->lock);
    jint n = (jint)s->count;
    pthread_mutex_unlock(&s->lock);
    return n;
}

JNIEXPORT jint JNICALL Java_com_obleren_unqlite_UnqliteArray_jniClear(JNIEnv *env, jobject obj,
    jlong handle)
{
    Store *s = store_of(handle);
    if (s == NULL)
        return -1;
    pthread_mutex_lock(&s->lock);
    for (size_t i = 0; i < s->count; i++)
        free(s->items[i].data);
    s->count = 0;
    pthread_mutex_unlock(&s->lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obleren_unqlite_UnqliteArray_jniCommit(JNIEnv *env, jobject obj,
    jlong handle)
{
    Store *s = store_of(handle);
    return s == NULL ? -1 : store_commit(s);
}

JNIEXPORT jint JNICALL Java_com_obleren_unqlite_UnqliteArray_jniSave(JNIEnv *env, jobject obj,
    jlong handle)
{
    Store *s = store_of(handle);
    if (s == NULL)
        return -1;
    char *bak = bak_path(s);
    if (bak == NULL)
        return -1;
    pthread_mutex_lock(&s->lock);
    int r = write_file(s, bak);
    pthread_mutex_unlock(&s->lock);
    free(bak);
    return r;
}

JNIEXPORT jint JNICALL Java_com_obleren_unqlite_UnqliteArray_jniRestore(JNIEnv *env, jobject obj,
    jlong handle)
{
    Store *s = store_of(handle);
    if (s == NULL)
        return -1;
    char *bak = bak_path(s);
    if (bak == NULL)
        return -1;
    Str *items;
    size_t count;
    pthread_mutex_lock(&s->lock);
    int r = read_file(s, bak, &items, &count);
    if (r == 0) {
        free_items(s->items, s->count);
        s->items = items;
        s->count = s->cap = count;
    }
    pthread_mutex_unlock(&s->lock);
    free(bak);
    return r;
}

JNIEXPORT void JNICALL Java_com_obleren_unqlite_UnqliteArray_jniClose(JNIEnv *env, jobject obj,
    jlong handle)
{
    store_close(store_of(handle));
}

/* ---- UnqliteObject: items hold key, value, key, value, ... ---- */

/* Index of the key's Str in items, or -1. Called with the lock held. */
static long find_key(const Store *s, const Str *key)
{
    for (size_t i = 0; i < s->count; i += 2) {
        if (s->items[i].len == key->len && memcmp(s->items[i].data, key->data, key->len) == 0)
            return (long)i;
    }
    return -1;
}

JNIEXPORT jlong JNICALL Java_com_obleren_unqlite_UnqliteObject_jniOpen(JNIEnv *env, jobject obj,
    jstring path)
{
    return store_open(env, path, OBJECT_MAGIC, 2);
}

JNIEXPORT jint JNICALL Java_com_obleren_unqlite_UnqliteObject_jniSet(JNIEnv *env, jobject obj,
    jlong handle, jstring key, jstring value)
{
    Store *s = store_of(handle);
    Str k, v;
    if (s == NULL || str_from_java(env, key, &k) != 0)
        return -1;
    if (str_from_java(env, value, &v) != 0) {
        free(k.data);
        return -1;
    }
    int r = -1;
    pthread_mutex_lock(&s->lock);
    long i = find_key(s, &k);
    if (i >= 0) {
        free(s->items[i + 1].data);
        s->items[i + 1] = v;
        free(k.data);
        r = 0;
    } else if (reserve(s, 2) == 0) {
        s->items[s->count++] = k;
        s->items[s->count++] = v;
        r = 0;
    }
    pthread_mutex_unlock(&s->lock);
    if (r != 0) {
        free(k.data);
        free(v.data);
    }
    return r;
}

JNIEXPORT jstring JNICALL Java_com_obleren_unqlite_UnqliteObject_jniGet(JNIEnv *env, jobject obj,
    jlong handle, jstring key)
{
    Store *s = store_of(handle);
    Str k;
    if (s == NULL || str_from_java(env, key, &k) != 0)
        return NULL;
    jstring r = NULL;
    pthread_mutex_lock(&s->lock);
    long i = find_key(s, &k);
    if (i >= 0)
        r = (*env)->NewStringUTF(env, s->items[i + 1].data);
    pthread_mutex_unlock(&s->lock);
    free(k.data);
    return r;
}

JNIEXPORT jint JNICALL Java_com_obleren_unqlite_UnqliteObject_jniRemove(JNIEnv *env, jobject obj,
    jlong handle, jstring key)
{
    Store *s = store_of(handle);
    Str k;
    if (s == NULL || str_from_java(env, key, &k) != 0)
        return -1;
    pthread_mutex_lock(&s->lock);
    long i = find_key(s, &k);
    if (i >= 0) {
        free(s->items[i].data);
        free(s->items[i + 1].data);
        memmove(s->items + i, s->items + i + 2, (s->count - i - 2) * sizeof(Str));
        s->count -= 2;
    }
    pthread_mutex_unlock(&s->lock);
    free(k.data);
    return i >= 0 ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_obleren_unqlite_UnqliteObject_jniClose(JNIEnv *env, jobject obj,
    jlong handle)
{
    store_close(store_of(handle));
}
