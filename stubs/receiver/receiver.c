/*
 * Stand-in for the mirroring receiver library (libreceiver) that com.telverel.receiverutil.MOPReceiver
 * loads; it is not the real one. It has every native MOPReceiver declares, and MstarJNIWrapper's
 * closeTVSurface, which does nothing (there is no MStar TV surface here). Init calls up
 * onReceiverReady; ConnectSenderByIP (and ConnectSenderAndStartPlayImageByIP, the same here) connects
 * on a thread of its own to the PC's screen sender at that address, TCP port 5159, and calls up
 * onLogin, onStartPlayImage, then for each picture block it puts the block into the buffer that
 * InitJpgDirectBuffer registered and calls up DecodeJpg and RenderJpg. The input natives go to the
 * sender. LZO is not decoded (the stand-in's sender sends JPEG only): DeodeLzo answers -1.
 *
 * The link, both ways: messages of [u8 type][u32 length][length bytes]; every number little-endian.
 * Receiver -> sender:
 *   'H' hello, sent on connect: u16 width, u16 height (SetScreenSize), u8 max fps, u8 flags (1 H.264
 *       supported, 2 H.264 preferred, 4 full-screen JPEG, 8 input injection), then the name (UTF-8)
 *   'Z' new frame size: u16 width, u16 height          'N' new name: UTF-8
 *   'P' play (sent at once after an accepted login, and by StartPlayImage)   'S' stop playing
 *   'R' refresh the screen      'O' log out (then the link closes)      'A' side bar: i32 x
 *   'M' mouse move: u16 x, u16 y (0..65535 of the sender's screen), u8 left, u8 right
 *   'B' button: u8 0 release (TouchEnd), 1 left down, 2 right down, 3 wheel up, 4 wheel down
 *   'K' key: u8 1 down / 0 up, u16 PC scan code      'T' typed text: UTF-16LE
 *   'F' touch: u8 finger, u16 x, u16 y, u8 action (1 down, 2 move, 3 up)
 *   'W' forward message: i32 recipient, the message
 * Sender -> receiver:
 *   'L' login: i32 input type, OS type, app type, primary key, SDK -> onLogin; refused: 'O', close
 *   'S' playing started -> onStartPlayImage(OS, app, input type, key)
 *   'I' picture block: u16 left, top, right, bottom (inclusive), u8 last block of the frame, u8 codec
 *       (4 JPEG, 7 H.264, 2 LZO), then the compressed block -> (ChangeFrameBuf when the size or codec
 *       changes) DecodeJpg, RenderJpg
 *   'E' playing stopped -> onStopPlayImage, DisplayStandbyScreen
 *   'W' forward message: i32 recipient, the message -> OnForwardMessage
 * When the link ends: onStopPlayImage and DisplayStandbyScreen if it was playing, onLogout if logged in.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <sys/time.h>

#define SENDER_PORT 5159
#define RCV(ret, name) JNIEXPORT ret JNICALL Java_com_telverel_receiverutil_MOPReceiver_##name

static JavaVM *g_vm;
static jobject g_self, g_buf;
static unsigned char *g_bufAddr;
static jlong g_bufCap;
static jmethodID m_Ready, m_Login, m_Start, m_Stop, m_Logout, m_Decode, m_Render, m_Change, m_Standby, m_Forward;
static pthread_mutex_t g_sendLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t g_thread;
static int g_threadOn, g_stop, g_sock = -1;
static int g_w, g_h, g_fps = 30, g_flags, g_alive, g_playing, g_logged, g_key, g_os, g_app, g_input;
static int g_projW, g_projH, g_codec;
static char g_name[256], g_ip[64];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	g_vm = vm;
	return JNI_VERSION_1_6;
}

static void put16(unsigned char *p, int v) { p[0] = v & 0xFF; p[1] = (v >> 8) & 0xFF; }
static void put32(unsigned char *p, int v) { put16(p, v); put16(p + 2, v >> 16); }
static int get16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static int get32(const unsigned char *p) { return get16(p) | (get16(p + 2) << 16); }

static int Send(int type, const void *data, int len)
{
	unsigned char head[5];
	int ret = -1;
	head[0] = type;
	put32(head + 1, len);
	pthread_mutex_lock(&g_sendLock);
	if (g_sock >= 0 && send(g_sock, head, 5, MSG_NOSIGNAL) == 5
			&& (len == 0 || send(g_sock, data, len, MSG_NOSIGNAL) == len))
		ret = 0;
	pthread_mutex_unlock(&g_sendLock);
	return ret;
}

static int ReadFully(int fd, void *buf, int len)
{
	int got = 0;
	while (got < len) {
		int n = recv(fd, (char *) buf + got, len - got, 0);
		if (n <= 0)
			return -1;
		got += n;
	}
	return 0;
}

static int Skip(int fd, int len)
{
	char tmp[4096];
	while (len > 0) {
		int n = len > (int) sizeof tmp ? (int) sizeof tmp : len;
		if (ReadFully(fd, tmp, n))
			return -1;
		len -= n;
	}
	return 0;
}

static void Check(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static void SendHello(void)
{
	unsigned char msg[6 + sizeof g_name];
	int n = strlen(g_name);
	put16(msg, g_w);
	put16(msg + 2, g_h);
	msg[4] = g_fps > 255 ? 255 : g_fps;
	msg[5] = g_flags;
	memcpy(msg + 6, g_name, n);
	Send('H', msg, 6 + n);
}

static void Block(JNIEnv *env, int fd, int len)
{
	unsigned char head[10];
	int l, t, r, b, last, codec, n = len - 10;
	if (len < 10 || ReadFully(fd, head, 10))
		return;
	l = get16(head); t = get16(head + 2); r = get16(head + 4); b = get16(head + 6);
	last = head[8]; codec = head[9];
	if (g_bufAddr == NULL || n > g_bufCap) {
		Skip(fd, n);
		return;
	}
	if (ReadFully(fd, g_bufAddr, n))
		return;
	if (r - l + 1 != g_projW || b - t + 1 != g_projH || codec != g_codec) {
		g_projW = r - l + 1;
		g_projH = b - t + 1;
		g_codec = codec;
		(*env)->CallIntMethod(env, g_self, m_Change, g_projW, g_projH, codec);
		Check(env);
	}
	(*env)->CallIntMethod(env, g_self, m_Decode, l, t, r, b, n, (jboolean) last, codec);
	Check(env);
	(*env)->CallIntMethod(env, g_self, m_Render, l, t, r, b, n, (jboolean) last, codec);
	Check(env);
}

static void Message(JNIEnv *env, int fd, int type, int len)
{
	unsigned char *p;
	if (type == 'I') {
		Block(env, fd, len);
		return;
	}
	p = malloc(len + 1);
	if (p == NULL || ReadFully(fd, p, len)) {
		free(p);
		return;
	}
	if (type == 'L' && len >= 20) {
		jboolean ok;
		g_input = get32(p); g_os = get32(p + 4); g_app = get32(p + 8); g_key = get32(p + 12);
		ok = (*env)->CallBooleanMethod(env, g_self, m_Login, g_input, g_os, g_app, g_key, get32(p + 16));
		Check(env);
		if (ok) {
			g_logged = 1;
			Send('P', NULL, 0);
		} else {
			Send('O', NULL, 0);
			shutdown(fd, SHUT_RDWR);
		}
	} else if (type == 'S') {
		g_playing = 1;
		(*env)->CallVoidMethod(env, g_self, m_Start, g_os, g_app, g_input, g_key);
		Check(env);
	} else if (type == 'E') {
		g_playing = 0;
		(*env)->CallVoidMethod(env, g_self, m_Stop, g_key);
		(*env)->CallVoidMethod(env, g_self, m_Standby);
		Check(env);
	} else if (type == 'W' && len >= 4) {
		jbyteArray msg = (*env)->NewByteArray(env, len - 4);
		(*env)->SetByteArrayRegion(env, msg, 0, len - 4, (jbyte *) p + 4);
		(*env)->CallVoidMethod(env, g_self, m_Forward, g_key, get32(p), len - 4, msg);
		Check(env);
		(*env)->DeleteLocalRef(env, msg);
	}
	free(p);
}

static void *Run(void *arg)
{
	JNIEnv *env;
	struct sockaddr_in sa;
	unsigned char head[5];
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	(*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
	memset(&sa, 0, sizeof sa);
	sa.sin_family = AF_INET;
	sa.sin_port = htons(SENDER_PORT);
	if (fd < 0 || inet_pton(AF_INET, g_ip, &sa.sin_addr) != 1 || connect(fd, (struct sockaddr *) &sa, sizeof sa)) {
		fprintf(stderr, "[receiver] no sender at %s:%d\n", g_ip, SENDER_PORT);
		if (fd >= 0)
			close(fd);
		(*g_vm)->DetachCurrentThread(g_vm);
		return NULL;
	}
	if (g_alive > 0) {
		struct timeval tv = { g_alive, 0 };
		setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
	}
	pthread_mutex_lock(&g_sendLock);
	if (!g_stop)
		g_sock = fd;
	pthread_mutex_unlock(&g_sendLock);
	if (g_sock < 0) {
		close(fd);
		(*g_vm)->DetachCurrentThread(g_vm);
		return NULL;
	}
	SendHello();
	while (ReadFully(fd, head, 5) == 0 && get32(head + 1) >= 0)
		Message(env, fd, head[0], get32(head + 1));
	pthread_mutex_lock(&g_sendLock);
	g_sock = -1;
	close(fd);
	pthread_mutex_unlock(&g_sendLock);
	if (g_playing) {
		g_playing = 0;
		(*env)->CallVoidMethod(env, g_self, m_Stop, g_key);
		(*env)->CallVoidMethod(env, g_self, m_Standby);
		Check(env);
	}
	if (g_logged) {
		g_logged = 0;
		(*env)->CallVoidMethod(env, g_self, m_Logout, g_key);
		Check(env);
	}
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

/* Ends the link and waits for its thread. */
static void Disconnect(void)
{
	pthread_mutex_lock(&g_sendLock);
	g_stop = 1;
	if (g_sock >= 0)
		shutdown(g_sock, SHUT_RDWR);
	pthread_mutex_unlock(&g_sendLock);
	if (g_threadOn) {
		pthread_join(g_thread, NULL);
		g_threadOn = 0;
	}
}

RCV(jint, Init)(JNIEnv *env, jobject self, jint w, jint h, jstring dir, jchar blackStart, jchar stringInput,
		jchar inputMethod, jchar pauseAudio, jboolean serviceMode, jstring decodeMethod)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	Disconnect();
	if (g_self)
		(*env)->DeleteGlobalRef(env, g_self);
	g_self = (*env)->NewGlobalRef(env, self);
	m_Ready = (*env)->GetMethodID(env, cls, "onReceiverReady", "()V");
	m_Login = (*env)->GetMethodID(env, cls, "onLogin", "(IIIII)Z");
	m_Start = (*env)->GetMethodID(env, cls, "onStartPlayImage", "(IIII)V");
	m_Stop = (*env)->GetMethodID(env, cls, "onStopPlayImage", "(I)V");
	m_Logout = (*env)->GetMethodID(env, cls, "onLogout", "(I)V");
	m_Decode = (*env)->GetMethodID(env, cls, "DecodeJpg", "(IIIIIZI)I");
	m_Render = (*env)->GetMethodID(env, cls, "RenderJpg", "(IIIIIZI)I");
	m_Change = (*env)->GetMethodID(env, cls, "ChangeFrameBuf", "(III)I");
	m_Standby = (*env)->GetMethodID(env, cls, "DisplayStandbyScreen", "()V");
	m_Forward = (*env)->GetMethodID(env, cls, "OnForwardMessage", "(III[B)V");
	g_w = w;
	g_h = h;
	g_projW = g_projH = g_codec = 0;
	(*env)->CallVoidMethod(env, self, m_Ready);
	return 0;
}

RCV(jint, Release)(JNIEnv *env, jobject self)
{
	Disconnect();
	if (g_buf)
		(*env)->DeleteGlobalRef(env, g_buf);
	g_buf = NULL;
	g_bufAddr = NULL;
	return 0;
}

RCV(jint, TestByteBuffer)(JNIEnv *env, jobject self, jobject buf)
{
	return (jint) (*env)->GetDirectBufferCapacity(env, buf);
}

static jint Connect(JNIEnv *env, jstring ip)
{
	const char *s;
	if (ip == NULL)
		return -1;
	Disconnect();
	s = (*env)->GetStringUTFChars(env, ip, NULL);
	snprintf(g_ip, sizeof g_ip, "%s", s);
	(*env)->ReleaseStringUTFChars(env, ip, s);
	g_stop = 0;
	g_threadOn = pthread_create(&g_thread, NULL, Run, NULL) == 0;
	return g_threadOn ? 0 : -1;
}

RCV(jint, ConnectSenderByIP)(JNIEnv *env, jobject self, jstring ip) { return Connect(env, ip); }
RCV(jint, ConnectSenderAndStartPlayImageByIP)(JNIEnv *env, jobject self, jstring ip) { return Connect(env, ip); }

RCV(jint, ForceSenderLogoutAll)(JNIEnv *env, jobject self)
{
	int ret = Send('O', NULL, 0);
	Disconnect();
	return ret;
}

RCV(jint, ForwardMessage)(JNIEnv *env, jobject self, jint key, jint recipient, jbyteArray msg, jstring extra)
{
	int n = msg ? (*env)->GetArrayLength(env, msg) : 0, ret;
	unsigned char *p = malloc(4 + n);
	put32(p, recipient);
	if (n)
		(*env)->GetByteArrayRegion(env, msg, 0, n, (jbyte *) p + 4);
	ret = Send('W', p, 4 + n);
	free(p);
	return ret;
}

RCV(jint, SetPlayImageOverride)(JNIEnv *env, jobject self, jboolean b) { return 0; }
RCV(jint, GetCurPrimaryKey)(JNIEnv *env, jobject self) { return g_key; }
RCV(jint, IsAnyonePlayImage)(JNIEnv *env, jobject self) { return g_playing; }
RCV(jint, GetAnnounceWidth)(JNIEnv *env, jobject self) { return g_w; }
RCV(jint, GetAnnounceHeight)(JNIEnv *env, jobject self) { return g_h; }
RCV(jint, GetMaxFPS)(JNIEnv *env, jobject self) { return g_fps; }
RCV(jint, SetMaxFPS)(JNIEnv *env, jobject self, jint fps) { g_fps = fps; return 0; }
RCV(jint, SetAliveTimeout)(JNIEnv *env, jobject self, jint s) { g_alive = s; return 0; }

RCV(jint, SetScreenSize)(JNIEnv *env, jobject self, jint w, jint h)
{
	unsigned char msg[4];
	g_w = w;
	g_h = h;
	put16(msg, w);
	put16(msg + 2, h);
	Send('Z', msg, 4);
	return 0;
}

RCV(jint, GetProjectionSize)(JNIEnv *env, jobject self, jintArray w, jintArray h)
{
	jint pw = g_projW, ph = g_projH;
	(*env)->SetIntArrayRegion(env, w, 0, 1, &pw);
	(*env)->SetIntArrayRegion(env, h, 0, 1, &ph);
	return 0;
}

RCV(jint, InitJpgDirectBuffer)(JNIEnv *env, jobject self, jobject buf)
{
	if (g_buf)
		(*env)->DeleteGlobalRef(env, g_buf);
	g_buf = (*env)->NewGlobalRef(env, buf);
	g_bufAddr = (*env)->GetDirectBufferAddress(env, buf);
	g_bufCap = (*env)->GetDirectBufferCapacity(env, buf);
	return g_bufAddr ? 0 : -1;
}

RCV(jint, StartPlayImage__)(JNIEnv *env, jobject self) { return Send('P', NULL, 0); }
RCV(jint, StartPlayImage__IB)(JNIEnv *env, jobject self, jint key, jbyte type) { return Send('P', NULL, 0); }
RCV(jint, StopPlayImageAll)(JNIEnv *env, jobject self) { return Send('S', NULL, 0); }
RCV(jint, StopPlayImage)(JNIEnv *env, jobject self, jint key) { return Send('S', NULL, 0); }
RCV(jint, SenderRefreshScreen)(JNIEnv *env, jobject self) { return Send('R', NULL, 0); }

RCV(jint, BringSidebar)(JNIEnv *env, jobject self, jint x)
{
	unsigned char msg[4];
	put32(msg, x);
	return Send('A', msg, 4);
}

static jint Key(int down, int code)
{
	unsigned char msg[3];
	msg[0] = down;
	put16(msg + 1, code);
	return Send('K', msg, 3);
}

RCV(jint, KeyboardDown)(JNIEnv *env, jobject self, jshort code) { return Key(1, code); }
RCV(jint, KeyboardUp)(JNIEnv *env, jobject self, jshort code) { return Key(0, code); }

RCV(jint, SendStringInput)(JNIEnv *env, jobject self, jbyteArray text, jstring str)
{
	int n = (*env)->GetArrayLength(env, text), ret;
	jbyte *p = malloc(n + 1);
	(*env)->GetByteArrayRegion(env, text, 0, n, p);
	ret = Send('T', p, n);
	free(p);
	return ret;
}

static int Clamp(float v) { return v < 0 ? 0 : v > 65535 ? 65535 : (int) v; }

RCV(jint, MouseMove)(JNIEnv *env, jobject self, jfloat x, jfloat y, jboolean left, jboolean right)
{
	unsigned char msg[6];
	put16(msg, Clamp(x));
	put16(msg + 2, Clamp(y));
	msg[4] = left;
	msg[5] = right;
	return Send('M', msg, 6);
}

static jint Button(int code)
{
	unsigned char b = code;
	return Send('B', &b, 1);
}

RCV(jint, TouchEnd)(JNIEnv *env, jobject self) { return Button(0); }
RCV(jint, LeftButtonPressBegan)(JNIEnv *env, jobject self) { return Button(1); }
RCV(jint, RightButtonPressBegan)(JNIEnv *env, jobject self) { return Button(2); }
RCV(jint, WheelUpBegan)(JNIEnv *env, jobject self) { return Button(3); }
RCV(jint, WheelDownBegan)(JNIEnv *env, jobject self) { return Button(4); }

RCV(jint, setName)(JNIEnv *env, jobject self, jstring name)
{
	const char *s = (*env)->GetStringUTFChars(env, name, NULL);
	snprintf(g_name, sizeof g_name, "%s", s);
	(*env)->ReleaseStringUTFChars(env, name, s);
	Send('N', g_name, strlen(g_name));
	return 0;
}

static jint Flag(int bit, jboolean on)
{
	g_flags = on ? (g_flags | bit) : (g_flags & ~bit);
	return 0;
}

RCV(jint, SetSupport264)(JNIEnv *env, jobject self, jboolean b) { return Flag(1, b); }
RCV(jint, SetPrefer264)(JNIEnv *env, jobject self, jboolean b) { return Flag(2, b); }
RCV(jint, SetJPGFullScreen)(JNIEnv *env, jobject self, jboolean b) { return Flag(4, b); }
RCV(jint, SetInputInjection)(JNIEnv *env, jobject self, jboolean b) { return Flag(8, b); }
/* The sender is a PC: which sender systems are taken does not change this link. */
RCV(jint, setSupportAndroid)(JNIEnv *env, jobject self, jchar c) { return 0; }
RCV(jint, setSupportIOS)(JNIEnv *env, jobject self, jchar c) { return 0; }
RCV(jint, setSupportWindows)(JNIEnv *env, jobject self, jchar c) { return 0; }
RCV(jint, setSupportBlackBerry)(JNIEnv *env, jobject self, jchar c) { return 0; }

RCV(jint, SendTouchEvent)(JNIEnv *env, jobject self, jchar finger, jshort x, jshort y, jchar action)
{
	unsigned char msg[6];
	msg[0] = finger;
	put16(msg + 1, (unsigned short) x);
	put16(msg + 3, (unsigned short) y);
	msg[5] = action;
	return Send('F', msg, 6);
}

RCV(jint, DeodeLzo)(JNIEnv *env, jobject self, jobject buf, jint len, jint w, jint h, jbyteArray rgb, jint depth)
{
	return -1;
}

/*
 * Turns what Bitmap.copyPixelsToBuffer gave (the bitmap's own bytes, read as ints) into the ARGB ints
 * Bitmap.setPixels takes. Skia keeps ARGB_8888 as R, G, B, A bytes on Android, so there R and B are
 * swapped; built elsewhere (as here, under Robolectric on a little-endian host) it keeps B, G, R, A,
 * which read as little-endian ints are ARGB already.
 */
RCV(jint, BGRAtoRGBA)(JNIEnv *env, jobject self, jintArray pixels, jint w, jint h)
{
#ifdef __ANDROID__
	jint n = (*env)->GetArrayLength(env, pixels), i;
	jint *p = (*env)->GetPrimitiveArrayCritical(env, pixels, NULL);
	if (w * h < n)
		n = w * h;
	for (i = 0; i < n; i++) {
		unsigned int v = (unsigned int) p[i];
		p[i] = (jint) ((v & 0xFF00FF00u) | ((v >> 16) & 0xFF) | ((v & 0xFF) << 16));
	}
	(*env)->ReleasePrimitiveArrayCritical(env, pixels, p, 0);
#endif
	return 0;
}

JNIEXPORT jint JNICALL Java_com_telverel_util_MstarJNIWrapper_closeTVSurface(JNIEnv *env, jclass cls)
{
	return 0;
}
