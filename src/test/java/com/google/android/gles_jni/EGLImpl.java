/*
 * Answers every EGL10 call with fixed values and does no native work. Setup calls such as
 * eglInitialize, eglTerminate, eglReleaseThread and the two waits report success. Config lookups
 * succeed with zero configs, creation calls hand back the EGL_NO_* constants, and calls that would
 * act on a context or surface report failure. The only state is the display that eglGetDisplay
 * returns. The only argument any method uses is the count array, which the two config lookups
 * write.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stands in for the device's GPU (EGL), which the JVM has not got: one display with no configs.
 * Robolectric never loads javax.* classes itself, so EGLContext.getEGL() and the EGLImpl it makes
 * come from the plain class path, where this class goes before android-all's native one and no
 * shadow reaches them.
 */
public class EGLImpl implements EGL10 {
    /**
     * Built once per EGLImpl, so every eglGetDisplay call on the same instance returns this same
     * object, whatever native display is passed.
     */
    private final EGLDisplay display = new EGLDisplayImpl(1);

    /**
     * The version array is left as the caller filled it, so any major/minor numbers read back from
     * it are the caller's own.
     */
    public boolean eglInitialize(EGLDisplay display, int[] version) {
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        // Reports success with no configs and leaves the configs array untouched. A null or
        // zero-length count array throws here.
        count[0] = 0;
        return true;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        count[0] = 0;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        return false;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) {
        // Callers that compare the result with EGL_NO_CONTEXT see a failure, yet eglGetError still
        // gives EGL_SUCCESS.
        return EGL_NO_CONTEXT;
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        return EGL_NO_SURFACE;
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) {
        return EGL_NO_SURFACE;
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
        return EGL_NO_SURFACE;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return false;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return false;
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return false;
    }

    public EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    public EGLSurface eglGetCurrentSurface(int readDraw) {
        return EGL_NO_SURFACE;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return false;
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        // Every name, such as vendor or extensions, yields an empty string rather than null.
        return "";
    }

    public boolean eglReleaseThread() {
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return false;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return false;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
