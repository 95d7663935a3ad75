package com.daltara.app;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's GPU (EGL), which the JVM has not got: one display with no configs.
 */
@Implements(className = "com.google.android.gles_jni.EGLImpl", isInAndroidSdk = false)
public class ShadowEGL {
    @Implementation
    protected static void _nativeClassInit() {
    }

    @Implementation
    protected long _eglGetDisplay(Object nativeDisplay) {
        return 1;
    }

    @Implementation
    protected boolean eglInitialize(EGLDisplay display, int[] version) {
        return true;
    }

    @Implementation
    protected boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        count[0] = 0;
        return true;
    }

    @Implementation
    protected boolean eglTerminate(EGLDisplay display) {
        return true;
    }
}
