/*
 * Stand-in for the sonar device's native engine and renderer (libfishfinder.so),
 * which cannot be had. It implements the native methods of
 * brilelio.fishfinder.config.JNICall that the app calls, so the app can run on a plain
 * JVM: it keeps what the app writes (menu options, Wi-Fi state, MAC, master password,
 * view size, touches) and hands it back, and plays the demo samples handed to NDKSetDemoData,
 * one sample a line: "depth_m temp_c battery" ('#' starts a comment line).
 * No device is ever attached: no packet arrives outside the samples.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            stubs/fishfinder.c -o libfishfinder.so
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(name) JNICALL Java_brilelio_fishfinder_config_JNICall_##name
#define NOPT 0x67         /* option ids 0x00..0x66 */
#define OPTION_COUNT 0x18
#define OPT_GAIN 0x00
#define OPT_RANGE 0x01
#define OPT_SIMULATOR 0x06
#define OPT_UNIT 0x07
#define OPT_TRANSPARENCY 0x0d
#define OPT_LANGUAGE 0x12
#define OPT_SHARE_TRACKS 0x64
#define OPT_TEMP_OFFSET 0x65
#define KEY_ENTER 13
#define KEY_ESC 27
#define KEY_LOCK 114
#define COLOR_WATER ((jint)0xFF1E5AA0)
#define COLOR_BED ((jint)0xFF8B5A2B)
#define COLOR_CURSOR ((jint)0xFFFFFFFF)

typedef struct { float depth, temp; int battery; } Sample;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static volatile int stopFlag;  /* network task stop request */

/* Defaults are set here once, at load; NDKMenuOption(0) never resets them. */
static int options[NOPT] = {
    [0x00] = 49, [0x01] = 2, [0x02] = 0, [0x03] = 20, [0x0e] = 30, [0x65] = 5
};

static Sample *samples;
static int sampleCount, current;
static int runMode, wifiState, zoomState, lockState;
static int deviceType; /* no device tells it here: stays 0 */
static int viewW, viewH;
static unsigned char mac[6], masterMac[6], lostMac[6], password[8];
static int macSet, masterSet, lostSet, passwordSet;
static int touchHeld;
static float touchY;

static const float rangeMetres[6] = { 3, 5, 10, 20, 30, 40 };
static const float rangeFeet[6] = { 9, 15, 30, 60, 90, 120 };

/* ---------- helpers (call with the lock held where they touch state) ---------- */

static int unitOption(void) {
    int u = options[OPT_UNIT];
    return u < 0 ? 0 : u > 3 ? 3 : u;
}

static int isMetric(void) { return unitOption() < 2; }
static int isCelsius(void) { return unitOption() % 2 == 0; }

/* Current sample's depth in the chosen unit; 0 with no samples. */
static float depthInUnit(void) {
    float d = sampleCount ? samples[current].depth : 0;
    return isMetric() ? d : d / 0.3048f;
}

static float rangeInUnit(void) {
    int i = options[OPT_RANGE];
    i = i < 0 ? 0 : i > 5 ? 5 : i;
    return isMetric() ? rangeMetres[i] : rangeFeet[i];
}

static int isMasterLocked(void) {
    return masterSet && macSet && memcmp(masterMac, mac, 6) == 0;
}

/* This phone lost the master role and has not been told yet. */
static int isLostHere(void) {
    return lostSet && macSet && memcmp(lostMac, mac, 6) == 0;
}

static void setInt(JNIEnv *env, jclass cls, jobject obj, const char *name, jint v) {
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "I");
    if (fid) (*env)->SetIntField(env, obj, fid, v);
    else (*env)->ExceptionClear(env);
}

static void setFloat(JNIEnv *env, jclass cls, jobject obj, const char *name, jfloat v) {
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "F");
    if (fid) (*env)->SetFloatField(env, obj, fid, v);
    else (*env)->ExceptionClear(env);
}

static void putLE(unsigned char *p, unsigned v, int n) {
    for (int i = 0; i < n; i++) p[i] = (unsigned char)(v >> (8 * i));
}

/* The first finger's row is the cursor; 1 when it lies inside the view. */
static int keepTouch(float x1, float y1) {
    pthread_mutex_lock(&lock);
    touchHeld = 1;
    touchY = y1;
    int inside = x1 >= 0 && x1 < viewW && y1 >= 0 && y1 < viewH;
    pthread_mutex_unlock(&lock);
    return inside;
}

static void releaseTouch(void) {
    pthread_mutex_lock(&lock);
    touchHeld = 0;
    pthread_mutex_unlock(&lock);
}

/* ---------- menu options ---------- */

JNIEXPORT jint FN(NDKMenuOption)(JNIEnv *env, jclass cls, jint op, jint x, jint y) {
    int ret = 0, valid = x >= 0 && x < NOPT;
    pthread_mutex_lock(&lock);
    switch (op) {
    case 0: ret = 0; break;
    case 1: ret = OPTION_COUNT; break;
    case 2: ret = valid ? options[x] : 0; break;
    case 3: ret = valid; break;
    case 4: if (valid) { options[x] = y; ret = y; } break;
    case -1: ret = options[OPT_SIMULATOR]; break;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

static jint getOption(int id) {
    pthread_mutex_lock(&lock);
    int v = options[id];
    pthread_mutex_unlock(&lock);
    return v;
}

static jint setOption(int id, int v) {
    pthread_mutex_lock(&lock);
    options[id] = v;
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jint FN(NDKGetSonarGain)(JNIEnv *env, jclass cls) { return getOption(OPT_GAIN); }

JNIEXPORT jint FN(NDKSetSonarGain)(JNIEnv *env, jclass cls, jint v) {
    pthread_mutex_lock(&lock);
    int max = deviceType == 1 ? 119 : 99;
    options[OPT_GAIN] = v < 0 ? 0 : v > max ? max : v;
    v = options[OPT_GAIN];
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jint FN(NDKGetTransparency)(JNIEnv *env, jclass cls) { return getOption(OPT_TRANSPARENCY); }
JNIEXPORT jint FN(NDKSonarGetLanguage)(JNIEnv *env, jclass cls) { return getOption(OPT_LANGUAGE); }
JNIEXPORT jint FN(NDKSonarSetLanguage)(JNIEnv *env, jclass cls, jint v) { return setOption(OPT_LANGUAGE, v); }
JNIEXPORT jint FN(NDKGetShareTracks)(JNIEnv *env, jclass cls) { return getOption(OPT_SHARE_TRACKS); }
JNIEXPORT jint FN(NDKSetShareTracks)(JNIEnv *env, jclass cls, jint v) { return setOption(OPT_SHARE_TRACKS, v); }
JNIEXPORT jint FN(NDKGetTemperatureCompensation)(JNIEnv *env, jclass cls) { return getOption(OPT_TEMP_OFFSET); }
JNIEXPORT jint FN(NDKSetTemperatureCompensation)(JNIEnv *env, jclass cls, jint v) { return setOption(OPT_TEMP_OFFSET, v); }

/* ---------- demo samples and packets ---------- */

JNIEXPORT void FN(NDKSetDemoData)(JNIEnv *env, jclass cls, jbyteArray buf) {
    jsize n = buf ? (*env)->GetArrayLength(env, buf) : 0;
    char *text = malloc((size_t)n + 1);
    if (!text) return;
    if (n) (*env)->GetByteArrayRegion(env, buf, 0, n, (jbyte *)text);
    text[n] = '\0';

    Sample *list = NULL;
    int count = 0, cap = 0;
    for (char *line = text, *next; line; line = next) {
        next = strchr(line, '\n');
        if (next) *next++ = '\0';
        while (*line == ' ' || *line == '\t' || *line == '\r') line++;
        if (*line == '\0' || *line == '#') continue;
        Sample s;
        if (sscanf(line, "%f %f %d", &s.depth, &s.temp, &s.battery) != 3) continue;
        s.battery = s.battery < 0 ? 0 : s.battery > 9 ? 9 : s.battery;
        if (count == cap) {
            cap = cap ? cap * 2 : 64;
            Sample *grown = realloc(list, (size_t)cap * sizeof(Sample));
            if (!grown) break;
            list = grown;
        }
        list[count++] = s;
    }
    free(text);

    pthread_mutex_lock(&lock);
    free(samples);
    samples = list;
    sampleCount = count;
    current = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint FN(NDKServerUpdatePacket)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int ret = sampleCount > 0;
    if (ret) current = (current + 1) % sampleCount;
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint FN(NDKGetScreenUpdateSeconds)(JNIEnv *env, jclass cls) { return 1000; }

JNIEXPORT jint FN(NDKGetSonarPacket)(JNIEnv *env, jclass cls, jobject info) {
    pthread_mutex_lock(&lock);
    if (!sampleCount || !info) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    int metric = isMetric(), celsius = isCelsius();
    float depth = depthInUnit(), temp = samples[current].temp;
    pthread_mutex_unlock(&lock);
    if (!celsius) temp = temp * 1.8f + 32;

    jclass ic = (*env)->GetObjectClass(env, info);
    setInt(env, ic, info, "IsMetricUnit", metric);
    setInt(env, ic, info, "IsCelsiusUnit", celsius);
    setFloat(env, ic, info, "water_depth", depth);
    setFloat(env, ic, info, "water_depth_origional_reading", depth);
    setFloat(env, ic, info, "temperature", temp);
    setInt(env, ic, info, "depth_reading_state", depth > 0 ? 0 : -1);
    return 0;
}

JNIEXPORT jint FN(NDKServerGetDevicePowerState)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int b = sampleCount ? samples[current].battery : 0;
    pthread_mutex_unlock(&lock);
    return b;
}

JNIEXPORT jint FN(NDKServerGetDeviceType)(JNIEnv *env, jclass cls) { return deviceType; }
JNIEXPORT jint FN(NDKGetFrequencyWorkMode)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint FN(NDKServerDetect)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint FN(NDKServerCheckPacketFromWiFi)(JNIEnv *env, jclass cls) { return 0; }

/* ---------- keys ---------- */

JNIEXPORT jint FN(NDKServerKey)(JNIEnv *env, jclass cls, jint key) {
    int ret = 1;
    pthread_mutex_lock(&lock);
    if (key == KEY_ENTER) zoomState = !zoomState;
    else if (key == KEY_LOCK) lockState = !lockState;
    else if (key == KEY_ESC) zoomState = 0;
    else ret = 0;
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint FN(NDKServerGetZoomState)(JNIEnv *env, jclass cls) { return zoomState; }
JNIEXPORT jint FN(NDKServerGetLockState)(JNIEnv *env, jclass cls) { return lockState; }

/* ---------- Wi-Fi, addresses, master device ---------- */

JNIEXPORT void FN(NDKServerSetWifiState)(JNIEnv *env, jclass cls, jint b) { wifiState = b; }

JNIEXPORT void FN(NDKSetMacAddress)(JNIEnv *env, jclass cls, jbyteArray addr) {
    jsize n = addr ? (*env)->GetArrayLength(env, addr) : 0;
    if (n <= 0) return;
    unsigned char b[6] = { 0 };
    (*env)->GetByteArrayRegion(env, addr, 0, n < 6 ? n : 6, (jbyte *)b);
    pthread_mutex_lock(&lock);
    memcpy(mac, b, 6);
    macSet = 1;
    pthread_mutex_unlock(&lock);
}

/* No device is reached and no file is kept, so neither the address nor the path is used. */
JNIEXPORT void FN(NDKSetIPAddress)(JNIEnv *env, jclass cls, jstring s) {}
JNIEXPORT void FN(NDKSetDataPath)(JNIEnv *env, jclass cls, jstring s) {}

JNIEXPORT jstring FN(NDKGetDeviceSN)(JNIEnv *env, jclass cls) {
    char sn[13] = "";
    pthread_mutex_lock(&lock);
    if (macSet)
        snprintf(sn, sizeof sn, "%02X%02X%02X%02X%02X%02X",
                 mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, sn);
}

JNIEXPORT jint FN(NDKWifiIsValid)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int ret = wifiState == 1 && macSet;
    pthread_mutex_unlock(&lock);
    return ret;
}

/*
 * Both arrays hold the same password (a check, or a change whose two fields agree), so the
 * given password is the first. No password yet: it becomes the password. The current password:
 * this phone becomes the master, and a master that loses the role is told once. Any other, on
 * the master phone: it becomes the new password. Otherwise: refused.
 */
JNIEXPORT jint FN(NDKSetMasterDevice)(JNIEnv *env, jclass cls, jbyteArray a, jbyteArray b) {
    unsigned char given[8];
    if (!a || (*env)->GetArrayLength(env, a) < 8) return 0;
    (*env)->GetByteArrayRegion(env, a, 0, 8, (jbyte *)given);

    int ret = 1;
    pthread_mutex_lock(&lock);
    if (!passwordSet || isMasterLocked()) {
        memcpy(password, given, 8);
        passwordSet = 1;
    } else if (memcmp(password, given, 8) == 0) {
        if (masterSet) {
            memcpy(lostMac, masterMac, 6);
            lostSet = 1;
        }
    } else {
        ret = 0;
    }
    if (ret) {
        memcpy(masterMac, mac, 6);
        masterSet = macSet;
        if (isLostHere()) lostSet = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint FN(NDKIsMasterConfig)(JNIEnv *env, jclass cls) { return passwordSet; }

JNIEXPORT jint FN(NDKIsMasterDevice)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int ret = isMasterLocked();
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint FN(NDKIsSlaveMode)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int ret = passwordSet && !isMasterLocked();
    pthread_mutex_unlock(&lock);
    return ret;
}

/* ---------- lifecycle and network task ---------- */

JNIEXPORT jint FN(NDKLoad)(JNIEnv *env, jclass cls, jint mode) {
    pthread_mutex_lock(&lock);
    runMode = mode;
    stopFlag = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint FN(NDKUnload)(JNIEnv *env, jclass cls, jint n) {
    stopFlag = 1;
    return 0;
}

JNIEXPORT jint FN(NDKServerNetworkMonitor)(JNIEnv *env, jclass cls) {
    int ret = 0;
    pthread_mutex_lock(&lock);
    if (runMode == 1) {
        if (wifiState == 0) ret = -1;
        else if (isLostHere()) {
            ret = -2;
            lostSet = 0; /* told once for each loss */
        }
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT void FN(NDKServerStart)(JNIEnv *env, jclass cls) {
    struct timespec tick = { 0, 20 * 1000 * 1000 };
    while (!stopFlag) nanosleep(&tick, NULL);
}

JNIEXPORT jint FN(NDKServerStopNetworkTask)(JNIEnv *env, jclass cls) {
    stopFlag = 1;
    return 0;
}

/* ---------- view, touches, rendering ---------- */

JNIEXPORT jint FN(NDKServerSetViewMode)(JNIEnv *env, jclass cls, jint mode, jint w, jint h) {
    pthread_mutex_lock(&lock);
    viewW = w;
    viewH = h;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint FN(NDKServerTouchBegin)(JNIEnv *env, jclass cls, jint count,
                                       jfloat x1, jfloat y1, jfloat x2, jfloat y2) {
    return keepTouch(x1, y1);
}

JNIEXPORT jint FN(NDKServerTouchMoved)(JNIEnv *env, jclass cls, jint count,
                                       jfloat x1, jfloat y1, jfloat x2, jfloat y2) {
    return keepTouch(x1, y1);
}

JNIEXPORT jint FN(NDKServerTouchEnded)(JNIEnv *env, jclass cls, jint id) {
    releaseTouch();
    return 1;
}

JNIEXPORT void FN(NDKServerTouchCancelled)(JNIEnv *env, jclass cls, jint id) {
    releaseTouch();
}

JNIEXPORT jint FN(NDKRenderView)(JNIEnv *env, jclass cls, jobject bmp, jlong t) {
    if (!bmp) return 0;
    jclass bc = (*env)->GetObjectClass(env, bmp);
    jmethodID getW = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    jmethodID getH = getW ? (*env)->GetMethodID(env, bc, "getHeight", "()I") : NULL;
    jmethodID setPx = getH ? (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V") : NULL;
    if (!setPx) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jint w = (*env)->CallIntMethod(env, bmp, getW);
    if ((*env)->ExceptionCheck(env)) return 0;
    jint h = (*env)->CallIntMethod(env, bmp, getH);
    if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0) return 0;

    pthread_mutex_lock(&lock);
    if (!sampleCount) {
        pthread_mutex_unlock(&lock);
        return 0;
    }
    int bottom = (int)(h * depthInUnit() / rangeInUnit());
    int cursor = touchHeld ? (int)touchY : -1;
    pthread_mutex_unlock(&lock);
    bottom = bottom < 0 ? 0 : bottom > h - 1 ? h - 1 : bottom;

    jint *px = malloc((size_t)w * h * sizeof(jint));
    if (!px) return 0;
    for (int y = 0; y < h; y++) {
        jint c = y == cursor ? COLOR_CURSOR : y < bottom ? COLOR_WATER : COLOR_BED;
        for (int x = 0; x < w; x++) px[(size_t)y * w + x] = c;
    }
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (arr) {
        (*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
        (*env)->CallVoidMethod(env, bmp, setPx, arr, 0, w, 0, 0, w, h);
        (*env)->DeleteLocalRef(env, arr);
    }
    free(px);
    return arr && !(*env)->ExceptionCheck(env);
}

/* A plain 24-bit BMP of w x h in one colour (the water blue), bottom-up, rows padded to 4. */
JNIEXPORT jboolean FN(NDKLoadBmp)(JNIEnv *env, jclass cls, jobject info, jint resID, jint w, jint h) {
    if (!info || w <= 0 || h <= 0) return JNI_FALSE;
    size_t row = ((size_t)w * 3 + 3) & ~(size_t)3;
    size_t size = 54 + row * (size_t)h;
    if (size > 0x7fffffff) return JNI_FALSE;
    unsigned char *b = calloc(size, 1);
    if (!b) return JNI_FALSE;
    b[0] = 'B'; b[1] = 'M';
    putLE(b + 2, (unsigned)size, 4);      /* bfSize */
    putLE(b + 10, 54, 4);                 /* bfOffBits */
    putLE(b + 14, 40, 4);                 /* biSize */
    putLE(b + 18, (unsigned)w, 4);
    putLE(b + 22, (unsigned)h, 4);        /* positive: bottom-up */
    putLE(b + 26, 1, 2);                  /* biPlanes */
    putLE(b + 28, 24, 2);                 /* biBitCount */
    putLE(b + 34, (unsigned)(row * h), 4); /* biSizeImage */
    putLE(b + 38, 2835, 4);               /* 72 dpi */
    putLE(b + 42, 2835, 4);
    unsigned c = (unsigned)COLOR_WATER;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            unsigned char *p = b + 54 + row * y + (size_t)x * 3;
            p[0] = c & 0xff; p[1] = (c >> 8) & 0xff; p[2] = (c >> 16) & 0xff; /* B G R */
        }

    jboolean ok = JNI_FALSE;
    jbyteArray arr = (*env)->NewByteArray(env, (jsize)size);
    jclass ic = (*env)->GetObjectClass(env, info);
    jfieldID fBuf = (*env)->GetFieldID(env, ic, "m_buf", "[B");
    jfieldID fSize = fBuf ? (*env)->GetFieldID(env, ic, "m_bufSize", "I") : NULL;
    if (arr && fSize) {
        (*env)->SetByteArrayRegion(env, arr, 0, (jsize)size, (const jbyte *)b);
        (*env)->SetObjectField(env, info, fBuf, arr);
        (*env)->SetIntField(env, info, fSize, (jint)size);
        ok = JNI_TRUE;
    } else {
        (*env)->ExceptionClear(env);
    }
    free(b);
    return ok;
}
