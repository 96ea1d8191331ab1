/*
 * Stand-in for the app's absent native library "command" (libcommand.so), which
 * ReelCommand/NativeInterface loads with System.loadLibrary("command"). The original is not
 * available; this one uses a plain URL scheme of its own that the device stand-in
 * (stubs/device) understands:
 *
 *   getUrl(index, version)      -> "cmd/<index>/v<version>"
 *   constructUrl(hash, timestamp, version, index, requestType, root, query)
 *                               -> "<root>cmd/<index>/%s<query>?hash=<hash>&ts=<timestamp>&type=<requestType>"
 *                                  (AuthCommand replaces %s with the command's version, e.g. "v7")
 *   sharedKey()                 -> the key the device stand-in uses to check the hash
 *
 * Built by the pom with gcc into target/native; tests and the start put that folder on
 * java.library.path.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define STANDIN_KEY "stand-in-shared-key"

JNIEXPORT jstring JNICALL
Java_com_jalrerel_hqxlivestream_ReelCommand_NativeInterface_getUrl(JNIEnv *env, jobject self, jint index, jint version) {
    char buf[64];
    snprintf(buf, sizeof buf, "cmd/%d/v%d", (int) index, (int) version);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL
Java_com_jalrerel_hqxlivestream_ReelCommand_NativeInterface_constructUrl(JNIEnv *env, jobject self,
        jstring hash, jstring timestamp, jint version, jint index, jint requestType, jstring root, jstring query) {
    const char *h = (*env)->GetStringUTFChars(env, hash, NULL);
    const char *t = (*env)->GetStringUTFChars(env, timestamp, NULL);
    const char *r = (*env)->GetStringUTFChars(env, root, NULL);
    const char *q = query ? (*env)->GetStringUTFChars(env, query, NULL) : "";
    size_t len = strlen(h) + strlen(t) + strlen(r) + strlen(q) + 96;
    char *buf = malloc(len);
    snprintf(buf, len, "%scmd/%d/%%s%s?hash=%s&ts=%s&type=%d", r, (int) index, q, h, t, (int) requestType);
    jstring out = (*env)->NewStringUTF(env, buf);
    free(buf);
    (*env)->ReleaseStringUTFChars(env, hash, h);
    (*env)->ReleaseStringUTFChars(env, timestamp, t);
    (*env)->ReleaseStringUTFChars(env, root, r);
    if (query) (*env)->ReleaseStringUTFChars(env, query, q);
    return out;
}

JNIEXPORT jstring JNICALL
Java_com_jalrerel_hqxlivestream_ReelCommand_NativeInterface_sharedKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, STANDIN_KEY);
}
