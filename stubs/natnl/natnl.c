/*
 * Stand-in for the NAT-traversal library (libnatnl-1.7.3.0) that com.teltario.natapi.NatNativeAPI
 * loads; it is not the real one. Every native answers a plain result (0 = OK, the version string),
 * calls no callback and reaches no network. Its behaviour comes with the issue on the relay.
 */
#include <jni.h>

#define NAT(name) JNIEXPORT jint JNICALL Java_com_teltario_natapi_NatNativeAPI_##name

NAT(NatLibInit)(JNIEnv *env, jobject self, jobject callback, jobject config) { return 0; }
NAT(NatDeinit__)(JNIEnv *env, jobject self) { return 0; }
NAT(NatDeinit__I)(JNIEnv *env, jobject self, jint flag) { return 0; }

JNIEXPORT jstring JNICALL Java_com_teltario_natapi_NatNativeAPI_NatGetVersion(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "1.7.3.0");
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
		jobject self, jstring peer_id, jstring my_id, jint mode, jint media_id, jobjectArray ports) { return 0; }
NAT(NatMakeCall__Ljava_lang_String_2Ljava_lang_String_2II_3Lcom_teltario_natapi_SrvPort_2I)(JNIEnv *env,
		jobject self, jstring peer_id, jstring my_id, jint mode, jint media_id, jobjectArray ports, jint flag) { return 0; }
NAT(NatHangupcall__I)(JNIEnv *env, jobject self, jint calltype) { return 0; }
NAT(NatHangupcall__II)(JNIEnv *env, jobject self, jint calltype, jint flag) { return 0; }
NAT(NatAddUpnpMapping)(JNIEnv *env, jobject self, jstring eth, jstring local_addr,
		jstring external_port, jstring protocol) { return 0; }
NAT(NatDelUpnpMapping)(JNIEnv *env, jobject self, jstring external_port, jstring protocol) { return 0; }
NAT(NatPoolDump__I)(JNIEnv *env, jobject self, jint instances) { return 0; }
NAT(NatPoolDump__II)(JNIEnv *env, jobject self, jint instances, jint flag) { return 0; }
NAT(NatDeinitAll)(JNIEnv *env, jobject self) { return 0; }
