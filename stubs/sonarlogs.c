/*
 * Stand-in for the native sonar-log library (libsonarlogs.so), which cannot be had.
 * It implements the native methods of galberio.NavGeoPoint and
 * galberio.sonarlogs.NavSonarLogHandler that their Java code calls, so the app can run
 * on a plain JVM:
 * points are plain {x, y} pairs in metres of spherical Mercator, and the
 * track is kept as a text file "track.txt" in the working path, one entry a line:
 *   T <key> <value>            track info (written by setTracksInfo)
 *   P <x> <y> <depth> <date>   track point (addPoint)
 *   I <key> <value>            info about the last point (addPointInfo)
 * Nothing is ever uploaded: uploadSonarLogs always returns false.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            stubs/sonarlogs.c -lm -o libsonarlogs.so
 */
#define _POSIX_C_SOURCE 200809L /* strdup */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define EARTH_R 6378137.0
#define PI 3.14159265358979323846
#define MAX_MERCATOR_LAT 85.05112878
#define TRACK_KEYS 8 /* TrackField values 0..7 */
#define POINT_KEYS 10 /* PointField values 0..9 */

typedef struct { double x, y; } GeoPoint;

typedef struct { int key; char *value; } Entry;

typedef struct {
    char *trackFile;             /* working path + "track.txt" */
    char *server, *login, *app;  /* upload configuration */
    float altitudeOffset;
    int degreeOffset;
    Entry *pending;              /* track info waiting for setTracksInfo */
    int pendingCount;
    int pointAdded;              /* a point was added since init */
} Handler;

/* ---------- helpers ---------- */

static jlong getHandle(JNIEnv *env, jobject obj) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, "nativeHandle", "J");
    return fid ? (*env)->GetLongField(env, obj, fid) : 0;
}

static void setHandle(JNIEnv *env, jobject obj, jlong value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, "nativeHandle", "J");
    if (fid) (*env)->SetLongField(env, obj, fid, value);
}

/* Copy of a Java string (never NULL; "" for a null reference), newlines flattened. */
static char *copyString(JNIEnv *env, jstring s) {
    const char *utf = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    char *copy = strdup(utf ? utf : "");
    if (utf) (*env)->ReleaseStringUTFChars(env, s, utf);
    for (char *c = copy; c && *c; c++)
        if (*c == '\n' || *c == '\r') *c = ' ';
    return copy;
}

static Handler *handler(JNIEnv *env, jobject obj) {
    return (Handler *)(intptr_t)getHandle(env, obj);
}

static jboolean appendLine(Handler *h, const char *type, int key, const char *value) {
    FILE *f = fopen(h->trackFile, "a");
    if (!f) return JNI_FALSE;
    int ok = fprintf(f, "%s %d %s\n", type, key, value) > 0;
    return (fclose(f) == 0 && ok) ? JNI_TRUE : JNI_FALSE;
}

/* ---------- galberio.NavGeoPoint ---------- */

static GeoPoint *newPoint(JNIEnv *env, jobject self, double x, double y) {
    GeoPoint *p = malloc(sizeof *p);
    if (p) { p->x = x; p->y = y; }
    setHandle(env, self, (jlong)(intptr_t)p);
    return p;
}

static GeoPoint *point(JNIEnv *env, jobject obj) {
    return obj ? (GeoPoint *)(intptr_t)getHandle(env, obj) : NULL;
}

JNIEXPORT void JNICALL Java_galberio_NavGeoPoint_initNavGeoPoint(JNIEnv *env, jobject self, jfloat x, jfloat y) {
    newPoint(env, self, x, y);
}

JNIEXPORT void JNICALL Java_galberio_NavGeoPoint_initNavGeoPointP(JNIEnv *env, jobject self, jlong ptr) {
    GeoPoint *src = (GeoPoint *)(intptr_t)ptr;
    newPoint(env, self, src ? src->x : 0, src ? src->y : 0);
}

JNIEXPORT void JNICALL Java_galberio_NavGeoPoint_free(JNIEnv *env, jobject self) {
    free(point(env, self));
    setHandle(env, self, 0);
}

JNIEXPORT jfloat JNICALL Java_galberio_NavGeoPoint_getX(JNIEnv *env, jobject self) {
    GeoPoint *p = point(env, self);
    return p ? (jfloat)p->x : 0;
}

JNIEXPORT jfloat JNICALL Java_galberio_NavGeoPoint_getY(JNIEnv *env, jobject self) {
    GeoPoint *p = point(env, self);
    return p ? (jfloat)p->y : 0;
}

JNIEXPORT jboolean JNICALL Java_galberio_NavGeoPoint_setCoords(JNIEnv *env, jobject self, jfloat x, jfloat y) {
    GeoPoint *p = point(env, self);
    if (!p) return JNI_FALSE;
    p->x = x;
    p->y = y;
    return JNI_TRUE;
}

JNIEXPORT jfloat JNICALL Java_galberio_NavGeoPoint_distanceTo(JNIEnv *env, jobject self, jobject other) {
    GeoPoint *a = point(env, self), *b = point(env, other);
    return (a && b) ? (jfloat)hypot(a->x - b->x, a->y - b->y) : 0;
}

JNIEXPORT jfloat JNICALL Java_galberio_NavGeoPoint_distanceMultiFactor(JNIEnv *env, jobject self) {
    GeoPoint *p = point(env, self);
    if (!p) return 1;
    double lat = 2 * atan(exp(p->y / EARTH_R)) - PI / 2;
    return (jfloat)(1 / cos(lat));
}

/* ---------- galberio.sonarlogs.NavSonarLogHandler ---------- */

#define H(name) Java_galberio_sonarlogs_NavSonarLogHandler_##name

static void clearPending(Handler *h) {
    for (int i = 0; i < h->pendingCount; i++) free(h->pending[i].value);
    free(h->pending);
    h->pending = NULL;
    h->pendingCount = 0;
}

JNIEXPORT void JNICALL H(init)(JNIEnv *env, jobject self, jstring workingPath) {
    Handler *h = calloc(1, sizeof *h);
    char *path = copyString(env, workingPath);
    size_t len = strlen(path);
    h->trackFile = malloc(len + 12);
    sprintf(h->trackFile, "%s%s%s", path, (len && path[len - 1] != '/') ? "/" : "", "track.txt");
    free(path);
    setHandle(env, self, (jlong)(intptr_t)h);
}

JNIEXPORT void JNICALL H(abort)(JNIEnv *env, jobject self) {
    Handler *h = handler(env, self);
    if (!h) return;
    clearPending(h);
    free(h->trackFile);
    free(h->server);
    free(h->login);
    free(h->app);
    free(h);
    setHandle(env, self, 0);
}

JNIEXPORT jintArray JNICALL H(latLongToMm)(JNIEnv *env, jobject self, jdouble lat, jdouble lon) {
    if (lat > MAX_MERCATOR_LAT) lat = MAX_MERCATOR_LAT;
    if (lat < -MAX_MERCATOR_LAT) lat = -MAX_MERCATOR_LAT;
    jint xy[2];
    xy[0] = (jint)lround(EARTH_R * lon * PI / 180);
    xy[1] = (jint)lround(EARTH_R * log(tan(PI / 4 + lat * PI / 360)));
    jintArray result = (*env)->NewIntArray(env, 2);
    if (result) (*env)->SetIntArrayRegion(env, result, 0, 2, xy);
    return result;
}

JNIEXPORT jboolean JNICALL H(configureForSonarLogsUpload)(JNIEnv *env, jobject self,
        jstring server, jstring login, jstring app) {
    Handler *h = handler(env, self);
    if (!h) return JNI_FALSE;
    free(h->server);
    free(h->login);
    free(h->app);
    h->server = copyString(env, server);
    h->login = copyString(env, login);
    h->app = copyString(env, app);
    return (*h->server && *h->app) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL H(setSonarLogsOffset)(JNIEnv *env, jobject self, jfloat altitude, jint degree) {
    Handler *h = handler(env, self);
    if (!h) return;
    h->altitudeOffset = altitude;
    h->degreeOffset = degree;
}

JNIEXPORT jboolean JNICALL H(uploadSonarLogs)(JNIEnv *env, jobject self, jint flag) {
    return JNI_FALSE; /* no server here; the track file stays in place */
}

/* An info value as text, newly allocated. */
static char *doubleText(jdouble v) {
    char buf[64];
    snprintf(buf, sizeof buf, "%.15g", v);
    return strdup(buf);
}

/* Track info: kept pending until setTracksInfo. Takes ownership of value. */
static jboolean addTrack(JNIEnv *env, jobject self, jint key, char *value) {
    Handler *h = handler(env, self);
    Entry *grown = NULL;
    if (h && key >= 0 && key < TRACK_KEYS)
        grown = realloc(h->pending, (h->pendingCount + 1) * sizeof *grown);
    if (!grown) { free(value); return JNI_FALSE; }
    h->pending = grown;
    h->pending[h->pendingCount].key = key;
    h->pending[h->pendingCount++].value = value;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL H(addTracksInfo__ILjava_lang_String_2)(JNIEnv *env, jobject self, jint key, jstring info) {
    if (!info) return JNI_FALSE;
    return addTrack(env, self, key, copyString(env, info));
}

JNIEXPORT jboolean JNICALL H(setTracksInfo)(JNIEnv *env, jobject self) {
    Handler *h = handler(env, self);
    if (!h) return JNI_FALSE;
    FILE *f = fopen(h->trackFile, "a");
    if (!f) return JNI_FALSE;
    int ok = 1;
    for (int i = 0; i < h->pendingCount; i++)
        ok &= fprintf(f, "T %d %s\n", h->pending[i].key, h->pending[i].value) > 0;
    ok &= fclose(f) == 0;
    clearPending(h);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL H(addPoint)(JNIEnv *env, jobject self, jobject location, jdouble depth, jstring date) {
    Handler *h = handler(env, self);
    GeoPoint *p = point(env, location);
    if (!h || !p) return JNI_FALSE;
    char *when = copyString(env, date);
    FILE *f = fopen(h->trackFile, "a");
    int ok = f && fprintf(f, "P %.3f %.3f %.3f %s\n", p->x, p->y, depth, when) > 0;
    if (f) ok &= fclose(f) == 0;
    free(when);
    if (ok) h->pointAdded = 1;
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Point info: written at once, after the last point. Takes ownership of value. */
static jboolean addInfo(JNIEnv *env, jobject self, jint key, char *value) {
    Handler *h = handler(env, self);
    jboolean ok = JNI_FALSE;
    if (h && h->pointAdded && key >= 0 && key < POINT_KEYS)
        ok = appendLine(h, "I", key, value);
    free(value);
    return ok;
}

JNIEXPORT jboolean JNICALL H(addPointInfo__ID)(JNIEnv *env, jobject self, jint key, jdouble info) {
    return addInfo(env, self, key, doubleText(info));
}

JNIEXPORT jboolean JNICALL H(isTrackPresent)(JNIEnv *env, jobject self) {
    Handler *h = handler(env, self);
    FILE *f = h ? fopen(h->trackFile, "r") : NULL;
    if (!f) return JNI_FALSE;
    char line[512];
    int found = 0, atLineStart = 1;
    while (!found && fgets(line, sizeof line, f)) {
        if (atLineStart && strncmp(line, "P ", 2) == 0) found = 1;
        atLineStart = strchr(line, '\n') != NULL;
    }
    fclose(f);
    return found ? JNI_TRUE : JNI_FALSE;
}
