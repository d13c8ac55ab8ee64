/*
 * Stand-in helpers for the liveness SDK's native libraries (outside code that can't be had):
 * a small JSON text builder over JNI values. Java objects (beans, lists, arrays) are written
 * through Gson's toJson, which the app has on its class path.
 */
#ifndef LV5JSON_H
#define LV5JSON_H

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char *text;
    size_t length;
    size_t capacity;
    int fields;
} lv5_json;

static void lv5_append(lv5_json *json, const char *part, size_t length) {
    if (json->length + length + 1 > json->capacity) {
        size_t capacity = (json->capacity + length + 1) * 2;
        char *grown = realloc(json->text, capacity);
        if (grown == NULL) {
            return;
        }
        json->text = grown;
        json->capacity = capacity;
    }
    memcpy(json->text + json->length, part, length);
    json->length += length;
    json->text[json->length] = '\0';
}

static void lv5_puts(lv5_json *json, const char *part) {
    lv5_append(json, part, strlen(part));
}

static void lv5_begin(lv5_json *json) {
    json->text = NULL;
    json->length = 0;
    json->capacity = 0;
    json->fields = 0;
    lv5_puts(json, "{");
}

/* A JSON string literal, escaping quotes, backslashes and control characters. */
static void lv5_quoted(lv5_json *json, const char *value) {
    char escape[8];
    lv5_puts(json, "\"");
    for (const unsigned char *c = (const unsigned char *) value; *c; c++) {
        if (*c == '"' || *c == '\\') {
            escape[0] = '\\';
            escape[1] = (char) *c;
            lv5_append(json, escape, 2);
        } else if (*c < 0x20) {
            snprintf(escape, sizeof escape, "\\u%04x", *c);
            lv5_puts(json, escape);
        } else {
            lv5_append(json, (const char *) c, 1);
        }
    }
    lv5_puts(json, "\"");
}

static void lv5_key(lv5_json *json, const char *key) {
    if (json->fields++ > 0) {
        lv5_puts(json, ",");
    }
    lv5_quoted(json, key);
    lv5_puts(json, ":");
}

static void lv5_string(JNIEnv *env, lv5_json *json, const char *key, jstring value) {
    lv5_key(json, key);
    if (value == NULL) {
        lv5_puts(json, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    lv5_quoted(json, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void lv5_long(lv5_json *json, const char *key, long long value) {
    char number[32];
    lv5_key(json, key);
    snprintf(number, sizeof number, "%lld", value);
    lv5_puts(json, number);
}

static void lv5_double(lv5_json *json, const char *key, double value) {
    char number[64];
    lv5_key(json, key);
    snprintf(number, sizeof number, "%g", value);
    lv5_puts(json, number);
}

static void lv5_bool(lv5_json *json, const char *key, jboolean value) {
    lv5_key(json, key);
    lv5_puts(json, value ? "true" : "false");
}

/* Any Java object as JSON through com.google.gson.Gson#toJson(Object); null when it fails. */
static void lv5_object(JNIEnv *env, lv5_json *json, const char *key, jobject value) {
    lv5_key(json, key);
    jclass gsonClass = (*env)->FindClass(env, "com/google/gson/Gson");
    if (value == NULL || gsonClass == NULL) {
        (*env)->ExceptionClear(env);
        lv5_puts(json, "null");
        return;
    }
    jmethodID init = (*env)->GetMethodID(env, gsonClass, "<init>", "()V");
    jmethodID toJson = (*env)->GetMethodID(env, gsonClass, "toJson", "(Ljava/lang/Object;)Ljava/lang/String;");
    jobject gson = (*env)->NewObject(env, gsonClass, init);
    jstring text = (jstring) (*env)->CallObjectMethod(env, gson, toJson, value);
    if ((*env)->ExceptionCheck(env) || text == NULL) {
        (*env)->ExceptionClear(env);
        lv5_puts(json, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    lv5_puts(json, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

static jstring lv5_end(JNIEnv *env, lv5_json *json) {
    lv5_puts(json, "}");
    jstring result = (*env)->NewStringUTF(env, json->text == NULL ? "{}" : json->text);
    free(json->text);
    return result;
}

#endif
