/*
 * Stand-in for the native libraries that protected builds load before their root check
 * (libc++_shared and libkonyjsvm). The JavaScript VM of this runtime runs on Rhino, in Java, so
 * these libraries hold no VM: the build compiles this file into both so that the given loading
 * code runs as written.
 *
 * It also stands in for the JS engine's inspector behind JSDebugAgent's native methods: connect,
 * sendCommand and disconnect hand the session and each command to the VM's debugger
 * (com.solvavo.vmintf.RhinoDebugger, on Rhino's debug interface), and sendCommand hands the
 * answer back to the agent through handleMessage.
 */
#include <jni.h>

static jclass debugger(JNIEnv *env) {
    return (*env)->FindClass(env, "com/solvavo/vmintf/RhinoDebugger");
}

JNIEXPORT void JNICALL Java_com_solvavo_js_debug_JSDebugAgent_connect(JNIEnv *env, jobject agent) {
    jclass vm = debugger(env);
    jmethodID connect = (*env)->GetStaticMethodID(env, vm, "connect", "(Lcom/solvavo/js/debug/JSDebugAgent;)V");
    (*env)->CallStaticVoidMethod(env, vm, connect, agent);
}

JNIEXPORT void JNICALL Java_com_solvavo_js_debug_JSDebugAgent_sendCommand(JNIEnv *env, jobject agent, jstring command) {
    jclass vm = debugger(env);
    jmethodID dispatch = (*env)->GetStaticMethodID(env, vm, "dispatch", "(Ljava/lang/String;)Ljava/lang/String;");
    jobject answer = (*env)->CallStaticObjectMethod(env, vm, dispatch, command);
    if (answer != NULL) {
        jmethodID handle = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, agent), "handleMessage", "(Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, agent, handle, answer);
    }
}

JNIEXPORT void JNICALL Java_com_solvavo_js_debug_JSDebugAgent_disconnect(JNIEnv *env, jobject agent) {
    jclass vm = debugger(env);
    jmethodID disconnect = (*env)->GetStaticMethodID(env, vm, "disconnect", "()V");
    (*env)->CallStaticVoidMethod(env, vm, disconnect);
}
