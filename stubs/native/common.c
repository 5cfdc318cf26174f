/*
 * Stand-in for the native backend client of com.rallavex.pk10.Pk10 (libcommon.so): keeps the
 * base URL and version, hands each request call to the Java class
 * com.rallavex.pk10.Pk10Backend (which POSTs it on a worker thread) and, through
 * Pk10Backend.deliver, calls the reply back into Pk10.onJniDataCallBack.
 */
#include <jni.h>
#include <pthread.h>
#include <stddef.h>

#define BACKEND "com/rallavex/pk10/Pk10Backend"
#define POST_SIG "(Lcom/rallavex/pk10/Pk10;Ljava/lang/String;Ljava/lang/String;" \
    "Ljava/lang/String;Ljava/lang/String;)I"

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static jobject g_base_url;      /* global refs to Strings, or NULL */
static jobject g_version;
static jclass g_backend;        /* global ref to Pk10Backend */

/* Only called from native methods of Pk10, so FindClass uses the loader that loaded Pk10. */
static jclass backend(JNIEnv *env)
{
    pthread_mutex_lock(&g_lock);
    jclass cls = g_backend;
    pthread_mutex_unlock(&g_lock);
    if (cls != NULL)
        return cls;

    jclass local = (*env)->FindClass(env, BACKEND);
    if (local == NULL)
        return NULL;
    pthread_mutex_lock(&g_lock);
    if (g_backend == NULL)
        g_backend = (*env)->NewGlobalRef(env, local);
    cls = g_backend;
    pthread_mutex_unlock(&g_lock);
    (*env)->DeleteLocalRef(env, local);
    return cls;
}

static void set_global(JNIEnv *env, jobject *slot, jstring value)
{
    jobject ref = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
    pthread_mutex_lock(&g_lock);
    jobject old = *slot;
    *slot = ref;
    pthread_mutex_unlock(&g_lock);
    if (old != NULL)
        (*env)->DeleteGlobalRef(env, old);
}

static jint post(JNIEnv *env, jobject self, const char *type, jstring request)
{
    jclass cls = backend(env);
    if (cls == NULL)
        return -1;
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "post", POST_SIG);
    if (mid == NULL)
        return -1;
    jstring jtype = (*env)->NewStringUTF(env, type);
    if (jtype == NULL)
        return -1;

    pthread_mutex_lock(&g_lock);
    jobject url = g_base_url != NULL ? (*env)->NewLocalRef(env, g_base_url) : NULL;
    jobject version = g_version != NULL ? (*env)->NewLocalRef(env, g_version) : NULL;
    pthread_mutex_unlock(&g_lock);

    jint r = (*env)->CallStaticIntMethod(env, cls, mid, self, url, version, jtype, request);
    (*env)->DeleteLocalRef(env, jtype);
    if (url != NULL)
        (*env)->DeleteLocalRef(env, url);
    if (version != NULL)
        (*env)->DeleteLocalRef(env, version);
    return r;
}

JNIEXPORT void JNICALL Java_com_rallavex_pk10_Pk10_initAll(JNIEnv *env, jobject self)
{
    backend(env);
}

JNIEXPORT void JNICALL Java_com_rallavex_pk10_Pk10_SetVersion(JNIEnv *env, jobject self,
    jstring version)
{
    set_global(env, &g_version, version);
}

JNIEXPORT void JNICALL Java_com_rallavex_pk10_Pk10_SetBaseUrl(JNIEnv *env, jobject self,
    jstring url)
{
    set_global(env, &g_base_url, url);
}

JNIEXPORT jstring JNICALL Java_com_rallavex_pk10_Pk10_EncodePassword(JNIEnv *env, jobject self,
    jstring pwd)
{
    if (pwd == NULL)
        return NULL;
    jclass cls = backend(env);
    if (cls == NULL)
        return NULL;
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "encodePassword",
        "(Ljava/lang/String;)Ljava/lang/String;");
    if (mid == NULL)
        return NULL;
    return (*env)->CallStaticObjectMethod(env, cls, mid, pwd);
}

#define CALL(name) \
    JNIEXPORT jint JNICALL Java_com_rallavex_pk10_Pk10_##name(JNIEnv *env, jobject self, \
        jstring request) \
    { \
        return post(env, self, #name, request); \
    }

CALL(Register)
CALL(Login)
CALL(UserInfo)
CALL(Upgrade)
CALL(AddRecoverList)
CALL(SMSCode)
CALL(ResetPassword)
CALL(Feedback)
CALL(Logout)
CALL(Order)
CALL(Order1)
CALL(Pay)
CALL(Pay1)
CALL(PayOrderList)
CALL(PayOrderInfo)

/* Pk10Backend.deliver: calls the target's private onJniDataCallBack(type, reply, request). */
JNIEXPORT void JNICALL Java_com_rallavex_pk10_Pk10Backend_deliver(JNIEnv *env, jclass cls,
    jobject target, jstring type, jstring reply, jstring request)
{
    if (target == NULL)
        return;
    jclass tcls = (*env)->GetObjectClass(env, target);
    jmethodID mid = (*env)->GetMethodID(env, tcls, "onJniDataCallBack",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->DeleteLocalRef(env, tcls);
    if (mid == NULL)
        return;
    (*env)->CallVoidMethod(env, target, mid, type, reply, request);
}
