/*
 * Stand-in for the native JPEG finder of org.tormevex.Image (libjpeg-mini.so): reads a file and
 * finds every complete JPEG embedded in it, giving for each the offset of its FF D8 (head) and
 * of the FF of the FF D9 that ends it (tail). JPEGs nested inside another one's segments (such
 * as an EXIF thumbnail) are skipped with that segment and not counted separately.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    long *head;
    long *tail;
    size_t count;
    size_t cap;
} Found;

static Found *found_of(jlong handle)
{
    return (Found *)(intptr_t)handle;
}

static int add(Found *f, long head, long tail)
{
    if (f->count == f->cap) {
        size_t cap = f->cap ? f->cap * 2 : 16;
        long *h = realloc(f->head, cap * sizeof(long));
        if (h == NULL)
            return -1;
        f->head = h;
        long *t = realloc(f->tail, cap * sizeof(long));
        if (t == NULL)
            return -1;
        f->tail = t;
        f->cap = cap;
    }
    f->head[f->count] = head;
    f->tail[f->count] = tail;
    f->count++;
    return 0;
}

/*
 * b[p] is the FF of an FF D8 FF. Walks the marker segments and the entropy-coded data after each
 * SOS. Returns the offset of the FF of the ending FF D9, or -1 if the JPEG is truncated or invalid.
 */
static long jpeg_end(const unsigned char *b, long len, long p)
{
    long i = p + 2;
    int scanned = 0;
    for (;;) {
        if (i + 1 >= len || b[i] != 0xFF)
            return -1;
        while (i + 1 < len && b[i + 1] == 0xFF)     /* fill bytes before a marker */
            i++;
        if (i + 1 >= len)
            return -1;
        unsigned char m = b[i + 1];
        if (m == 0xD9)
            return scanned ? i : -1;
        if (m == 0x01 || (m >= 0xD0 && m <= 0xD7)) {    /* markers without a length */
            i += 2;
            continue;
        }
        if (m == 0x00 || m == 0xD8 || i + 3 >= len)
            return -1;
        long seg = (long)b[i + 2] << 8 | b[i + 3];
        if (seg < 2)
            return -1;
        i += 2 + seg;
        if (m != 0xDA)
            continue;

        /* Entropy-coded data after SOS, up to the next real marker. */
        scanned = 1;
        for (;;) {
            const unsigned char *ff = i < len ? memchr(b + i, 0xFF, len - i) : NULL;
            if (ff == NULL)
                return -1;
            i = ff - b;
            if (i + 1 >= len)
                return -1;
            unsigned char n = b[i + 1];
            if (n == 0x00 || (n >= 0xD0 && n <= 0xD7))
                i += 2;
            else if (n == 0xFF)
                i++;
            else
                break;
        }
    }
}

static void find_jpegs(Found *f, const unsigned char *b, long len)
{
    long i = 0;
    while (i + 2 < len) {
        const unsigned char *ff = memchr(b + i, 0xFF, len - 2 - i);
        if (ff == NULL)
            return;
        i = ff - b;
        if (b[i + 1] == 0xD8 && b[i + 2] == 0xFF) {
            long end = jpeg_end(b, len, i);
            if (end >= 0) {
                if (add(f, i, end) != 0)
                    return;
                i = end + 2;
                continue;
            }
        }
        i++;
    }
}

JNIEXPORT jlong JNICALL Java_org_tormevex_Image_nativeInit(JNIEnv *env, jobject obj)
{
    return (jlong)(intptr_t)calloc(1, sizeof(Found));
}

JNIEXPORT void JNICALL Java_org_tormevex_Image_nativeRelease(JNIEnv *env, jobject obj,
    jlong handle)
{
    Found *f = found_of(handle);
    if (f != NULL) {
        free(f->head);
        free(f->tail);
        free(f);
    }
}

JNIEXPORT void JNICALL Java_org_tormevex_Image_nativeRead(JNIEnv *env, jobject obj,
    jlong handle, jstring file)
{
    Found *f = found_of(handle);
    if (f == NULL)
        return;
    f->count = 0;
    if (file == NULL)
        return;
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    if (path == NULL)
        return;
    FILE *fp = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (fp == NULL)
        return;

    unsigned char *buf = NULL;
    long len = -1;
    if (fseek(fp, 0, SEEK_END) == 0 && (len = ftell(fp)) > 0 && fseek(fp, 0, SEEK_SET) == 0) {
        buf = malloc((size_t)len);
        if (buf != NULL && fread(buf, 1, (size_t)len, fp) != (size_t)len) {
            free(buf);
            buf = NULL;
        }
    }
    fclose(fp);
    if (buf != NULL) {
        find_jpegs(f, buf, len);
        free(buf);
    }
}

JNIEXPORT jlong JNICALL Java_org_tormevex_Image_nativeSize(JNIEnv *env, jobject obj,
    jlong handle)
{
    Found *f = found_of(handle);
    return f == NULL ? 0 : (jlong)f->count;
}

JNIEXPORT jboolean JNICALL Java_org_tormevex_Image_nativeIsImage(JNIEnv *env, jobject obj,
    jlong handle)
{
    Found *f = found_of(handle);
    return f != NULL && f->count > 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_org_tormevex_Image_nativeHi(JNIEnv *env, jobject obj,
    jlong handle, jlong i)
{
    Found *f = found_of(handle);
    return f != NULL && i >= 0 && (size_t)i < f->count ? f->head[i] : -1;
}

JNIEXPORT jlong JNICALL Java_org_tormevex_Image_nativeTi(JNIEnv *env, jobject obj,
    jlong handle, jlong i)
{
    Found *f = found_of(handle);
    return f != NULL && i >= 0 && (size_t)i < f->count ? f->tail[i] : -1;
}
