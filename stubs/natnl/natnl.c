/*
 * Stand-in for the NAT-traversal library (libnatnl-1.7.3.0) that com.teltario.natapi.NatNativeAPI
 * loads; it is not the real one. NatLibInit keeps the callback and the first SIP server of the
 * config (host:port, the relay's call server: stubs/relay). Init (register this device), make call
 * (to a device id), hang up and deinit (unregister) each ask that server over HTTP on a thread of
 * their own and then report through the callback's on_natnl_tnl_event, as the library does from
 * its thread: event_code the OK or FAILED code of lib.relay.Natnl_Event, call_id the call's id. A
 * call to an id the server does not know (or not online) fails. No tunnel is built: its local
 * ports are the PC's own ports, so on this machine they are the PC stand-in's on 127.0.0.1. The
 * other natives answer plain results (0 = OK, the version string).
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define NAT(name) JNIEXPORT jint JNICALL Java_com_teltario_natapi_NatNativeAPI_##name

/* lib.relay.Natnl_Event: OK is the operation's first code, FAILED the next one */
enum { EVENT_INIT_OK = 1, EVENT_MAKECALL_OK = 3, EVENT_HANGUP_OK = 5, EVENT_DEINIT_OK = 7 };

static JavaVM *vm = NULL;
static jobject callback = NULL;
static char srv_host[256] = "", srv_port[16] = "", device_id[256] = "", device_pwd[256] = "";

struct job {
	jobject cb;
	int ok_code;
	char path[1024];
};

static void copy_field(JNIEnv *env, jobject obj, const char *name, char *out, size_t size)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Ljava/lang/String;");
	jstring value = (*env)->GetObjectField(env, obj, id);
	out[0] = 0;
	if (value != NULL) {
		const char *s = (*env)->GetStringUTFChars(env, value, NULL);
		snprintf(out, size, "%s", s);
		(*env)->ReleaseStringUTFChars(env, value, s);
	}
}

/* appends "&name=value" to path, the value percent-encoded */
static void add_param(char *path, size_t size, const char *name, const char *value)
{
	size_t n = strlen(path);
	n += snprintf(path + n, n < size ? size - n : 0, "%s%s=", strchr(path, '?') ? "&" : "?", name);
	for (; *value && n + 4 < size; value++) {
		unsigned char c = *value;
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || strchr("-_.~", c))
			path[n++] = c;
		else
			n += sprintf(path + n, "%%%02X", c);
	}
	path[n < size ? n : size - 1] = 0;
}

/* GETs path from the server: the HTTP status (-1 when unreachable), the body into body */
static int http_get(const char *path, char *body, size_t size)
{
	struct addrinfo hints = {0}, *ai = NULL;
	char buf[4096];
	int fd, status = -1;
	size_t len = 0;
	ssize_t got;
	body[0] = 0;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(srv_host, srv_port, &hints, &ai) != 0)
		return -1;
	fd = socket(ai->ai_family, SOCK_STREAM, 0);
	if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
		int n = snprintf(buf, sizeof buf, "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", path, srv_host);
		if (write(fd, buf, n) == n) {
			while (len + 1 < sizeof buf && (got = read(fd, buf + len, sizeof buf - 1 - len)) > 0)
				len += got;
			buf[len] = 0;
			if (sscanf(buf, "HTTP/%*s %d", &status) != 1)
				status = -1;
			if (strstr(buf, "\r\n\r\n"))
				snprintf(body, size, "%s", strstr(buf, "\r\n\r\n") + 4);
		}
	}
	if (fd >= 0)
		close(fd);
	freeaddrinfo(ai);
	return status;
}

static void set_int(JNIEnv *env, jobject obj, const char *name, int value)
{
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"), value);
}

static void set_string(JNIEnv *env, jobject obj, const char *name, const char *value)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Ljava/lang/String;");
	(*env)->SetObjectField(env, obj, id, (*env)->NewStringUTF(env, value));
}

/* the library's thread: asks the server, then reports the event */
static void *run_job(void *arg)
{
	struct job *job = arg;
	JNIEnv *env = NULL;
	char body[1024], *call = NULL;
	int status = http_get(job->path, body, sizeof body), ok = (status == 200);
	if ((*vm)->AttachCurrentThread(vm, (void **)&env, NULL) == 0) {
		call = strstr(body, "\"call_id\":");
		if (call != NULL)
			set_int(env, job->cb, "call_id", atoi(call + 10));
		set_int(env, job->cb, "status_code", status);
		set_int(env, job->cb, "event_code", ok ? job->ok_code : job->ok_code + 1);
		set_string(env, job->cb, "event_text", ok ? "OK" : "FAILED");
		set_string(env, job->cb, "status_text", status < 0 ? "server unreachable" : body);
		set_string(env, job->cb, "CalleeSDKVersion", "1.7.3.0");
		set_string(env, job->cb, "CallerSDKVersion", "1.7.3.0");
		(*env)->CallVoidMethod(env, job->cb, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, job->cb), "on_natnl_tnl_event", "()V"));
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionDescribe(env);
		(*env)->DeleteGlobalRef(env, job->cb);
		(*vm)->DetachCurrentThread(vm);
	}
	free(job);
	return NULL;
}

/* starts the job on its own thread; -1 before init */
static jint start_job(JNIEnv *env, int ok_code, const char *path)
{
	pthread_t thread;
	struct job *job;
	if (callback == NULL)
		return -1;
	job = calloc(1, sizeof *job);
	job->cb = (*env)->NewGlobalRef(env, callback);
	job->ok_code = ok_code;
	snprintf(job->path, sizeof job->path, "%s", path);
	if (pthread_create(&thread, NULL, run_job, job) != 0) {
		(*env)->DeleteGlobalRef(env, job->cb);
		free(job);
		return -1;
	}
	pthread_detach(thread);
	return 0;
}

NAT(NatLibInit)(JNIEnv *env, jobject self, jobject cb, jobject config)
{
	char path[1024] = "/natnl/register", sip[256] = "";
	jobjectArray servers = (*env)->GetObjectField(env, config,
			(*env)->GetFieldID(env, (*env)->GetObjectClass(env, config), "sip_srv", "[Ljava/lang/String;"));
	jstring first = (servers != NULL && (*env)->GetArrayLength(env, servers) > 0) ? (*env)->GetObjectArrayElement(env, servers, 0) : NULL;
	if (first != NULL) {
		const char *s = (*env)->GetStringUTFChars(env, first, NULL);
		snprintf(sip, sizeof sip, "%s", s);
		(*env)->ReleaseStringUTFChars(env, first, s);
	}
	srv_host[0] = srv_port[0] = 0;
	if (strrchr(sip, ':') != NULL) {
		snprintf(srv_port, sizeof srv_port, "%s", strrchr(sip, ':') + 1);
		*strrchr(sip, ':') = 0;
		snprintf(srv_host, sizeof srv_host, "%s", sip);
	}
	copy_field(env, config, "device_id", device_id, sizeof device_id);
	copy_field(env, config, "device_pwd", device_pwd, sizeof device_pwd);
	(*env)->GetJavaVM(env, &vm);
	if (callback != NULL)
		(*env)->DeleteGlobalRef(env, callback);
	callback = (*env)->NewGlobalRef(env, cb);
	add_param(path, sizeof path, "device_id", device_id);
	add_param(path, sizeof path, "device_pwd", device_pwd);
	return start_job(env, EVENT_INIT_OK, path);
}

static jint deinit(JNIEnv *env)
{
	char path[1024] = "/natnl/unregister";
	add_param(path, sizeof path, "device_id", device_id);
	return start_job(env, EVENT_DEINIT_OK, path);
}

NAT(NatDeinit__)(JNIEnv *env, jobject self) { return deinit(env); }
NAT(NatDeinit__I)(JNIEnv *env, jobject self, jint flag) { return deinit(env); }

JNIEXPORT jstring JNICALL Java_com_teltario_natapi_NatNativeAPI_NatGetVersion(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "1.7.3.0");
}

static jint make_call(JNIEnv *env, jstring callee)
{
	char path[1024] = "/natnl/call", to[256] = "";
	const char *s = (*env)->GetStringUTFChars(env, callee, NULL);
	snprintf(to, sizeof to, "%s", s);
	(*env)->ReleaseStringUTFChars(env, callee, s);
	add_param(path, sizeof path, "from", device_id);
	add_param(path, sizeof path, "to", to);
	return start_job(env, EVENT_MAKECALL_OK, path);
}

static jint hang_up(JNIEnv *env, jint call_id)
{
	char path[1024];
	snprintf(path, sizeof path, "/natnl/hangup?call=%d", (int)call_id);
	return start_job(env, EVENT_HANGUP_OK, path);
}

NAT(NatSetMaxInstances)(JNIEnv *env, jobject self, jint maxinstances) { return 0; }
NAT(NatSetCfg)(JNIEnv *env, jobject self, jobject config) { return 0; }
NAT(NatUpdateCfg__Lcom_teltario_natapi_NatConfig_2)(JNIEnv *env, jobject self, jobject config) { return 0; }
NAT(NatUpdateCfg__Lcom_teltario_natapi_NatConfig_2I)(JNIEnv *env, jobject self, jobject config, jint flag) { return 0; }
NAT(NatRegDevice__)(JNIEnv *env, jobject self) { return 0; }
NAT(NatRegDevice__I)(JNIEnv *env, jobject self, jint flag) { return 0; }
NAT(NatUnRegDevice__)(JNIEnv *env, jobject self) { return 0; }
NAT(NatUnRegDevice__I)(JNIEnv *env, jobject self, jint flag) { return 0; }
NAT(NatTunnelPort__IIILcom_teltario_natapi_NatConfig_2)(JNIEnv *env, jobject self,
		jint local_addr, jint local_port, jint type, jobject config) { return 0; }
NAT(NatTunnelPort__IIILcom_teltario_natapi_NatConfig_2I)(JNIEnv *env, jobject self,
		jint local_addr, jint local_port, jint type, jobject config, jint flag) { return 0; }
NAT(NatMakeCall__Ljava_lang_String_2Ljava_lang_String_2II_3Lcom_teltario_natapi_SrvPort_2)(JNIEnv *env,
		jobject self, jstring peer_id, jstring my_id, jint mode, jint media_id, jobjectArray ports) { return make_call(env, my_id); }
NAT(NatMakeCall__Ljava_lang_String_2Ljava_lang_String_2II_3Lcom_teltario_natapi_SrvPort_2I)(JNIEnv *env,
		jobject self, jstring peer_id, jstring my_id, jint mode, jint media_id, jobjectArray ports, jint flag) { return make_call(env, my_id); }
NAT(NatHangupcall__I)(JNIEnv *env, jobject self, jint calltype) { return hang_up(env, calltype); }
NAT(NatHangupcall__II)(JNIEnv *env, jobject self, jint calltype, jint flag) { return hang_up(env, calltype); }
NAT(NatAddUpnpMapping)(JNIEnv *env, jobject self, jstring eth, jstring local_addr,
		jstring external_port, jstring protocol) { return 0; }
NAT(NatDelUpnpMapping)(JNIEnv *env, jobject self, jstring external_port, jstring protocol) { return 0; }
NAT(NatPoolDump__I)(JNIEnv *env, jobject self, jint instances) { return 0; }
NAT(NatPoolDump__II)(JNIEnv *env, jobject self, jint instances, jint flag) { return 0; }
NAT(NatDeinitAll)(JNIEnv *env, jobject self) { return 0; }
